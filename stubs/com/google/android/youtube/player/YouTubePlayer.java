// Stand-in for the YouTube Android Player API's YouTubePlayer (not served by the registry): a
// Provider initialises a player and reports to an OnInitializedListener. The player service comes
// with the YouTube app, which is never installed here, so only the failure is reported.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
