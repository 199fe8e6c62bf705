/*
 * A single-method contract for an action that takes no arguments and returns nothing.
 */
package com.obnevex.vizmato_framework.movieplayer;

public interface State {
    void execute();
}
