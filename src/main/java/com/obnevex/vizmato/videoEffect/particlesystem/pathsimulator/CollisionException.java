/*
 * A checked exception with an optional message and no behaviour of its own.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator;

public class CollisionException extends Exception {
    public CollisionException() {
    }

    public CollisionException(String detailMessage) {
        super(detailMessage);
    }
}
