package com.obnevex.vizmato_framework.movieplayer;

/**
 * Initial state of the player state machine.
 * 
 * @see GDPlayerBaseState
 * 
 */
public class GDInit extends GDPlayerBaseState {

	/**
	 * Parameterized constructor to call Super class
	 * 
	 * @param player
	 *            the state machine context
	 */
	public GDInit(GDMoviePlayerStateMachine player) {
		// This state adds no behaviour beyond the base state.
		super(player);
	}
}
