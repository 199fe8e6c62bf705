/*
 * A ResolveInfo that supplies its own label and icon, so a save-to-gallery entry can be listed
 * next to resolved app entries. loadLabel and loadIcon return the stored values instead of
 * querying the PackageManager.
 */
package com.obnevex.vizmato.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

public class SaveToGallery extends ResolveInfo {
    private Drawable icon;
    /**
     * Read at class initialization from the application context, which must exist before this
     * class is first used.
     */
    public static final String LABEL=  DZDazzleApplication.getAppContext().getResources().getString(R.string.save_to_gallery);

    public SaveToGallery(Drawable drawable)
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
