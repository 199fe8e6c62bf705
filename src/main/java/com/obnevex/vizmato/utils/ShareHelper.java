/*
 * Picks share text and a title from string resources for a target app's package name, adding a
 * per-app link for most targets. It also checks whether a package is the Facebook or YouTube app,
 * and asks the Facebook SDK's ShareDialog whether it can show link content.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.R;

public class ShareHelper {

    public static String getShareText(Context context, String packageName) {
        try {
            // A null packageName makes the switch throw NullPointerException; like a null context,
            // this is caught below and yields the fixed fallback text.
            switch (packageName) {
                case "com.whatsapp":
                    return context.getString(R.string.whatsapp_share_text) + "\nhttps://links.example/whatsapp";

                case "com.facebook.katana":
                    return context.getString(R.string.facebook_share_text) + "\nhttps://links.example/facebook";

                case "com.twitter.android":
                    return context.getString(R.string.twitter_share_text) + "\nhttps://links.example/twitter";

                // The app's own package gets its text with no link appended.
                case "com.obnevex.vizmato":
                    return context.getString(R.string.vizmato_share_text);

                case "com.google.android.youtube":
                    return context.getString(R.string.youtube_share_text) + "\n" + context.getString(R.string.try_app_now) + " - https://links.example/youtube";

                default:
                    return context.getString(R.string.default_share_text) + "\nhttps://links.example/share";

            }
        } catch (NullPointerException ex) {
            return "Check out my latest creation using #Vizmato.";
        }
    }

    /**
     * Falls back to a fixed title if the lookup throws NullPointerException, e.g. with a null
     * context.
     */
    public static String getShareTitle(Context context) {
        try {
            return context.getString(R.string.youtube_share_title);
        } catch (NullPointerException ex) {
            return "Create awesome videos with #vizmato!";
        }
    }

    public static boolean isFacebookPackage(String packageName) {
        // Exact match only; a null name throws.
        return packageName.equals("com.facebook.katana");
    }

    public static boolean canShowShareDialog() {
        return ShareDialog.canShow(ShareLinkContent.class);
    }

    public static boolean isYouTubePackage(String packageName) {
        return packageName.equals("com.google.android.youtube");
    }
}
