// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (not served by the registry):
// the base activity of a screen that hosts a YouTube player.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the library's.
 */
public class YouTubeBaseActivity extends Activity {
}
