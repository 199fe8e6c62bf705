package com.obnevex.vizmato.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders share targets so that known labels come first in a fixed rank and every other target
 * follows. Each entry's label is loaded through the package manager and looked up in a
 * label-to-rank map. Equal ranks, including two unknown labels, fall back to the platform
 * display-name comparator.
 */
public class ShareListComparator implements Comparator<ResolveInfo> {
    private final HashMap<String, Integer> SHARE_PRIORITIES = new HashMap<>();
    private final int MAX_PRIORITY;


    public ShareListComparator(PackageManager packageManager) {

        String outputName = SaveToGallery.LABEL;
        SHARE_PRIORITIES.put(outputName , 1);
        SHARE_PRIORITIES.put(ShareToExplore.LABEL , 2);
        SHARE_PRIORITIES.put("WhatsApp" , 3);
        SHARE_PRIORITIES.put("YouTube" , 4);
        SHARE_PRIORITIES.put("Facebook" , 5);
        SHARE_PRIORITIES.put("Instagram" , 6);
        SHARE_PRIORITIES.put("Gmail" , 7);
        SHARE_PRIORITIES.put("Messenger" , 8);
        SHARE_PRIORITIES.put("WeChat" , 9);
        // Nine labels take ranks 1 to 9, so unknown labels get 10 and sort after every listed one.
        MAX_PRIORITY = SHARE_PRIORITIES.size() + 1;

        mPackageManager = packageManager;
        mDisplayNameComparator = new ResolveInfo.DisplayNameComparator(packageManager);
    }
    private PackageManager mPackageManager;
    private ResolveInfo.DisplayNameComparator mDisplayNameComparator;

    private int getPriority(ResolveInfo resolveInfo) {
        // A null entry gets rank 1, the same rank as the first listed label.
        if(resolveInfo == null) return 1;

        try {
            // Labels are matched exactly, so a label that differs in case or wording counts as
            // unknown.
            String name = String.valueOf(resolveInfo.loadLabel(mPackageManager));
            Integer priority = SHARE_PRIORITIES.get(name);
            return priority == null ? MAX_PRIORITY : priority;
        } catch (NullPointerException e) {
            return MAX_PRIORITY;
        }
    }

    @Override
    public final int compare(ResolveInfo a, ResolveInfo b) {

        int aP = getPriority(a);
        int bP = getPriority(b);

        if (aP == bP) {
            return mDisplayNameComparator.compare(a, b);
        } else {
            // Ranks are small positive numbers, so the subtraction cannot overflow. For example,
            // WhatsApp (3) against Gmail (7) gives -4, which places WhatsApp first.
            return aP - bP;
        }
    }
}
