/*
 * Declares an abstract base type whose only member is an empty nested abstract Listener class.
 */
package com.obnevex.vizmato.model;

public abstract class MediaItemBase {
    public abstract static class Listener {
    }
}
