/*
 * Four rotation constants, each with a fixed angle in radians and a landscape code, plus mutable
 * camera settings. Enum constants are single shared instances, so a setter called on one changes
 * it for every holder of that constant. VideoEffect's constructor resets all four.
 */
package com.obnevex.vizmato_framework.videoEffect;

public enum Orientation {
    ANGLE_0( 0f, 1 ), // 0º
    ANGLE_90( 1.570795f, 0 ), // 90º
    ANGLE_180( 3.14159f, 1 ), // 180º
    ANGLE_270( 4.712385f, 0 ); // 270º

    private float angle;
    private float scale;
    private int landscapeCode;
    private boolean realLandscape;
    private boolean frontCamera;
    private boolean inverted;

    /**
     * Landscape code 0 marks landscape, so ANGLE_90 and ANGLE_270 report isLandscape() true.
     */
    Orientation( float angle, int landscape ) {
        realLandscape = false;
        inverted = false;
        frontCamera = false;
        scale = 0;
        this.angle = angle;
        landscapeCode = landscape;
    }

    /**
     * Only exact 90, 180 and 270 match. Any other value, including -90 or 360, yields ANGLE_0.
     */
    public static Orientation fromDegrees( int angle ) {
        switch( angle ) {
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

    public float getAngle() {
        return angle;
    }

    public float getScale() {
        return scale;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isInverted() {
        return inverted;
    }

    public String toString() {
        return "Orientation:[ " + angle + ", Real Landscape:" + realLandscape + ", Landscape:" + isLandscape() + ", Front Camera:" + frontCamera + ", Inverted:" + inverted + " ]";
    }

    public boolean isLandscape() {
        return landscapeCode == 0;
    }

    public boolean isRealLandscape() {
        return realLandscape;
    }

    public void setFrontCamera( boolean frontCamera ) {
        this.frontCamera = frontCamera;
    }

    public void setInverted( boolean inverted ) {
        this.inverted = inverted;
    }

    public void setRealLandscape( boolean realLandscape ) {
        this.realLandscape = realLandscape;
    }

    public void setScale( float scale ) {
        this.scale = scale;
    }
}
