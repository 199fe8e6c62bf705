package com.obnevex.vizmato.fragments;

/**
 * Welcome-screen slides that follow the pager: which slide is the settled one, and how far a swipe
 * has moved it (fade and parallax).
 */
public interface WelcomeScreenTransitionHelper {

    /**
     * Called once the pager has settled: true for the slide now shown, false for the one left.
     */
    void setActiveScreen(boolean isActive);

    /**
     * Alpha of the slide's fade overlay for the current swipe offset.
     */
    void updateAlpha(float alpha, boolean reverse);

    /**
     * Moves the slide's text by a share of the swipe; isReverse is true for the outgoing slide.
     */
    void updatePositioning(float percentage, boolean isReverse);
}
