/*
 * Interface with a single execute method that takes and returns nothing.
 */
package com.obnevex.vizmato.movieplayer;

public interface State {
    public void execute();
}
