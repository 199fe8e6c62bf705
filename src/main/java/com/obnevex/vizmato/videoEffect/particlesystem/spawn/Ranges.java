package com.obnevex.vizmato.videoEffect.particlesystem.spawn;

import java.util.Random;

/**
 * Picks a random float between two bounds for the spawn initializers, whichever order the bounds
 * come in.
 */
final class Ranges {
    private Ranges() {
    }

    /** A value between the two bounds, given in either order. */
    static float between(Random random, float a, float b) {
        // Example: a = 3, b = 1 gives 1 + 2 * r, with r from nextFloat in [0, 1). So the upper
        // bound is never returned unless the two bounds are equal, and then no random number is
        // used.
        return a == b ? a : Math.min(a, b) + Math.abs(b - a) * random.nextFloat();
    }
}
