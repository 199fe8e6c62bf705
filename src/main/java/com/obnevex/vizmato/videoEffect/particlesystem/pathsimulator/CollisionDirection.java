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
