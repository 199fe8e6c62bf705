/*
 * A ResolveInfo carrying a fixed share-to-popular-videos label and a given icon, so it can be
 * listed among resolved app entries. Both loaders return the stored values without consulting the
 * PackageManager.
 */
package com.obnevex.vizmato.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

public class ShareToExplore extends ResolveInfo {
    private Drawable icon;
    /**
     * Resolved once when the class loads, so the application context must already exist.
     */
    public static final String LABEL=  DZDazzleApplication.getAppContext().getString(R.string.share_to_popular_videos);

    public ShareToExplore(Drawable drawable)
    {
        this.resolvePackageName = LABEL;
        icon = drawable;
    }

    @Override
    public Drawable loadIcon(PackageManager packageManager){
        return icon;
    }

    @Override
    public CharSequence loadLabel(PackageManager packageManager)
    {
        return resolvePackageName;
    }

}
