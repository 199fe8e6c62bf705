/*
 * Exposes Mixpanel A/B test tweaks that supply strings for the home screen button backgrounds,
 * icons, the slideshow label and the trial product id. Each tweak is declared with a local
 * default, which is used until Mixpanel delivers a variant, and each getter returns the tweak's
 * current value. The slideshow label tweak is created only by the first getInstance call, because
 * its default comes from a string resource and needs a Context.
 */
package com.obnevex.vizmato.helper;

import android.content.Context;

import com.obnevex.vizmato.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;

public class MixpanelABTestHelper {

    /**
     * Tweak names as Mixpanel sees them. Several use the record_ prefix even for buttons other
     * than record, so match these strings rather than the constant names when configuring
     * experiments.
     */
    private static final String RECORD_BG_COLOR = "record_bg_color";
    private static final String STUDIO_BG_COLOR = "record_studio_color";
    private static final String EXPLORE_BG_COLOR = "record_explore_color";
    private static final String EDIT_BG_COLOR = "record_edit_color";
    private static final String GIF_BG_COLOR = "record_gif_color";
    private static final String SLIDESHOW_BG_COLOR = "record_slideshow_color";
    private static final String GIF_ICON = "gif_icon";
    private static final String SLIDESHOW_ICON = "slideshow_icon";
    private static final String SLIDESHOW_TEXT = "slideshowText";
    private static final String TRIAL_PRODUCT_NAME = "Trial Product Name";

    /**
     * Static tweaks are declared when the class is initialized, before any getInstance call.
     */
    private static final Tweak<String> recordButtonBg = MixpanelAPI.stringTweak(RECORD_BG_COLOR, "main_record_background");
    private static final Tweak<String> myStudioButtonBg = MixpanelAPI.stringTweak(STUDIO_BG_COLOR, "main_my_videos_background");
    private static final Tweak<String> exploreButtonBg = MixpanelAPI.stringTweak(EXPLORE_BG_COLOR, "main_explore_background");
    private static final Tweak<String> editButtonBg = MixpanelAPI.stringTweak(EDIT_BG_COLOR, "main_edit_background");
    private static final Tweak<String> gifButtonBg = MixpanelAPI.stringTweak(GIF_BG_COLOR, "main_gif_background");
    private static final Tweak<String> slideshowButtonBg = MixpanelAPI.stringTweak(SLIDESHOW_BG_COLOR, "main_slideshow_background");
    private static final Tweak<String> slideshowIcon = MixpanelAPI.stringTweak(SLIDESHOW_ICON, "icon_slideshow");
    private static final Tweak<String> gifIcon = MixpanelAPI.stringTweak(GIF_ICON, "icon_gif");
    /**
     * Not final and null until getInstance runs; it is set once, using the first caller's context
     * for its default.
     */
    private static Tweak<String> slideshowText;
    /**
     * The default is a full product id string, which trialProduct returns unchanged until a
     * variant overrides it.
     */
    private static final Tweak<String> trialProduct = MixpanelAPI.stringTweak(TRIAL_PRODUCT_NAME, "com.obnevex.vizmato.prosubscription_12months_trial7");

    private static MixpanelABTestHelper sAbTestHelper;

    public static MixpanelABTestHelper getInstance(Context context) {

        if (sAbTestHelper == null) {

            sAbTestHelper = new MixpanelABTestHelper();
            slideshowText = MixpanelAPI.stringTweak(SLIDESHOW_TEXT, context.getResources().getString(R.string.slideshow));
        }

        return sAbTestHelper;
    }

    public String editButtonBackground() {
        return editButtonBg.get();
    }

    public String exploreButtonBackground() {
        return exploreButtonBg.get();
    }

    public String gifButtonBackground() {
        return gifButtonBg.get();
    }

    public String gifIcon() {
        return gifIcon.get();
    }

    public String myStudioButtonBackground() {
        return myStudioButtonBg.get();
    }

    public String recordButtonBackground() {
        return recordButtonBg.get();
    }

    public String slideshowButtonBackground() {
        return slideshowButtonBg.get();
    }

    public String slideshowIcon() {
        return slideshowIcon.get();
    }

    /**
     * Throws NullPointerException if getInstance has never been called, because slideshowText is
     * still null.
     */
    public String slideshowText() {
        return slideshowText.get();
    }

    public String trialProduct() {
        return trialProduct.get();
    }
}
