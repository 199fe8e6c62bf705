/*
 * Names the four right-angle frame rotations, each with its angle in radians and whether it is a
 * landscape angle. Each also carries mutable flags for a realLandscape recording, camera,
 * mirroring and an extra rotation. Each constant is one shared instance, so a setter on, say,
 * ANGLE_90 changes what every holder of ANGLE_90 reads. The query methods combine the fixed aspect
 * with the realLandscape flag.
 */
package com.obnevex.vizmato.videoEffect;

public enum Orientation {
    ANGLE_0((float) 0.0     , 1), // NO_ROTATION
    ANGLE_90((float) 1.570795, 0), // ROTATION_90
    ANGLE_180((float) 3.14159, 1), // ROTATION_180
    ANGLE_270((float) 4.712385,0); // ROTATION_270

    private float angleRadians;
    // 0 marks a landscape orientation
    private int aspectFlag;
    /**
     * These start false or 0 and keep whatever a setter last stored, across every use of the
     * constant.
     */
    private boolean realLandscape = false;
    private boolean inverted = false;
    private boolean frontCamera = false;
    private boolean mirrored = false;
    private float rotation = 0;

    Orientation(float angle, int aspectFlag) {
        this.angleRadians = angle;
        this.aspectFlag = aspectFlag;
    }

    /**
     * Only exact 90, 180 or 270 map to other constants; anything else, such as 360, -90 or 45,
     * gives ANGLE_0.
     */
    public static Orientation fromDegrees(int degrees) {
        switch (degrees) {
            case 90:
                return ANGLE_90;
            case 180:
                return ANGLE_180;
            case 270:
                return ANGLE_270;
            default:
                return ANGLE_0;
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setRealLandscape(boolean realLandscape) {
        this.realLandscape = realLandscape;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAngleRadians() {
        return angleRadians;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    @Override
    public String toString() {
        // Leaves out mirrored and rotation.
        return new StringBuilder("Orientation:[ ").append(angleRadians).append(", Real Landscape:").append(realLandscape).append(", Landscape:").append(isLandscape()).append(", Front Camera:").append(frontCamera).append(", Inverted:").append(inverted).append(" ]").toString();
    }

    public boolean isInverted() {
        return inverted;
    }

    public boolean isLandscape(){
        // True for ANGLE_90 and ANGLE_270, whatever realLandscape holds.
        return aspectFlag == 0;
    }

    /**
     * Equals realLandscape && aspectFlag != 0, so it is true only for a landscape recording at
     * ANGLE_0 or ANGLE_180.
     */
    public boolean isTrueLandscape() { return !(!realLandscape || aspectFlag == 0); }

    public boolean isRealLandscape() {
        return realLandscape;
    }

    /**
     * True for ANGLE_0 and ANGLE_180.
     */
    public boolean isPortrait() {
        return aspectFlag != 0;
    }

    /**
     * True for ANGLE_180, the upside-down frame.
     */
    public boolean isFlippedVertically() {
        return this == ANGLE_180;
    }

    /**
     * True when the frame's width and height are exchanged against the recording: a landscape
     * angle on a portrait recording, or a portrait angle on a landscape one.
     */
    public boolean isSwapped() {
        return isLandscape() != realLandscape;
    }

    /**
     * True while no extra rotation is set.
     */
    public boolean isCentered() {
        return rotation == 0;
    }
}
