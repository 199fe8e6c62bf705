/*
 * Builds the text and title used when sharing to another app, choosing the caption by the target
 * package name, and answers small checks about a target package. The caption and title getters
 * read string resources from the given context. If a NullPointerException occurs, they fall back
 * to fixed English text.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.R;

public class ShareCaption {

    public static String getCaptionFor(Context context, String action) {
        try {
            // A null action makes the string switch throw NullPointerException, and so does a null
            // context. Either case returns the fixed caption below. Any package not listed gets
            // the default share text plus a link.
            switch (action) {
                case "com.whatsapp":
                    return context.getString(R.string.whatsapp_share_text) + "\nhttps://goo.gl/t6ZeqV";

                case "com.facebook.katana":
                    return context.getString(R.string.facebook_share_text) + "\nhttps://goo.gl/cwTZk9";

                case "com.obnevex.vizmato":
                    return context.getString(R.string.vizmato_share_text);

                case "com.twitter.android":
                    return context.getString(R.string.twitter_share_text) + "\nhttps://goo.gl/xCJzWP";

                case "com.google.android.youtube":
                    // This is the only case that joins a second resource string before its link.
                    return context.getString(R.string.youtube_share_text) +"\n"+ context.getString(R.string.try_app_now) +" - https://goo.gl/sbrY44";


                default:
                    return context.getString(R.string.default_share_text) + "\nhttps://goo.gl/snvzcl";
            }
        } catch (NullPointerException nE) {
            return "Check out my latest creation using #Vizmato.";
        }
    }

    public static String getYoutubeTitle(Context context) {
        try {
            return context.getString(R.string.youtube_share_title);
        } catch (NullPointerException Ne) {
            return "Create awesome videos with #vizmato!";
        }
    }
    /**
     * A null package throws NullPointerException, and the match is exact and case-sensitive.
     */
    public static boolean isYoutube(String strPackage) {
        return strPackage.equals("com.google.android.youtube");
    }


    public static boolean isFacebook(String strPackage) {
        return strPackage.equals("com.facebook.katana");
    }

    /**
     * Asks the Facebook share SDK whether a dialog for link content can be shown on this device.
     */
    public static boolean canShowFacebookDialog() {
        return ShareDialog.canShow(ShareLinkContent.class);
    }
}
