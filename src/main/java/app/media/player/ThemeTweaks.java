package app.media.player;

import android.content.Context;

import com.obnevex.vizmato.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

/**
 * Reads string settings from Mixpanel tweaks, each with a name and a default that Mixpanel may
 * replace at run time. Most tweaks are made at class initialization. The slideshow text tweak is
 * made on the first getInstance call, with its default taken from the app's string resources.
 */
public class ThemeTweaks {

    private static ThemeTweaks instance;
    private static Tweak<String> recordBgColorTweak = MixpanelAPI.stringTweak("record_bg_color", "main_record_background");
    private static Tweak<String> studioColorTweak = MixpanelAPI.stringTweak("record_studio_color", "main_my_videos_background");
    private static Tweak<String> exploreColorTweak = MixpanelAPI.stringTweak("record_explore_color", "main_explore_background");
    private static Tweak<String> editColorTweak = MixpanelAPI.stringTweak("record_edit_color", "main_edit_background");
    private static Tweak<String> gifColorTweak = MixpanelAPI.stringTweak("record_gif_color", "main_gif_background");
    private static Tweak<String> slideshowColorTweak = MixpanelAPI.stringTweak("record_slideshow_color", "main_slideshow_background");
    private static Tweak<String> slideshowIconTweak = MixpanelAPI.stringTweak("slideshow_icon", "icon_slideshow");
    private static Tweak<String> gifIconTweak = MixpanelAPI.stringTweak("gif_icon", "icon_gif");
    private static Tweak<String> slideshowTextTweak;

    // Trial id

    private static Tweak<String> trialProductNameTweak = MixpanelAPI.stringTweak("Trial Product Name", "com.obnevex.vizmato.prosubscription_12months_trial7");

    public static ThemeTweaks getInstance(Context context) {

        if (instance == null) {
            instance = new ThemeTweaks();
            // Only the first call's context is used. Later calls return the same instance without
            // touching the tweak.
            slideshowTextTweak = MixpanelAPI.stringTweak("slideshowText", context.getResources().getString(R.string.slideshow));
        }
        return instance;
    }

    public String getEditColor() {
        return editColorTweak.get();
    }

    public String getExploreColor() {
        return exploreColorTweak.get();
    }

    public String getGifColor() {
        return gifColorTweak.get();
    }

    public String getGifIcon() {
        return gifIconTweak.get();
    }

    public String getStudioColor() {
        return studioColorTweak.get();
    }

    public String getBgColor() {
        return recordBgColorTweak.get();
    }

    public String getSlideshowColor() {
        return slideshowColorTweak.get();
    }

    public String getSlideshowIcon() {
        return slideshowIconTweak.get();
    }

    /**
     * Reads a static field that stays null until getInstance has run, so call getInstance first.
     */
    public String getSlideshowText() {
        return slideshowTextTweak.get();
    }
}
