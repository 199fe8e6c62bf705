package com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator;

/**
 * Each constant carries an int code from 0 to 3, in declaration order; toString reads the code
 * back through describeDirection.
 */
public enum CollisionDirection {
    negativeX(0),
    negativeY(1),
    positiveX(2),
    positiveY(3);

    int dir;

    CollisionDirection(int val) {
        dir = val;
    }

    /**
     * The heading, in radians, after bouncing off a wall with this normal: a wall across x
     * mirrors the heading about the y axis, a wall across y mirrors it about the x axis.
     */
    public float getTangentDirection(float direction) {
        if (this == negativeX || this == positiveX) {
            return (float) Math.PI - direction;
        }
        return -direction;
    }

    /**
     * Codes outside 0 to 3 produce "Invalid direction" rather than throwing.
     */
    private String describeDirection(int position) {
        switch (position) {
            case 0:
                return "Negative x";
            case 1:
                return "Negative y";
            case 2:
                return "Positive x";
            case 3:
                return "Positive y";
            default:
                return "Invalid direction " + position;
        }
    }

    @Override
    public String toString() {
        return "CollisionDirection: " + describeDirection(dir);
    }
}
