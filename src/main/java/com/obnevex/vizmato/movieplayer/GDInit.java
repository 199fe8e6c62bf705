/*
 * Initial state of the player state machine, with all behaviour inherited from GDPlayerBaseState.
 */
package com.obnevex.vizmato.movieplayer;

public class GDInit extends GDPlayerBaseState {

	public GDInit(GDMoviePlayerStateMachine playerControllerState) {
		super(playerControllerState);
	}

}
