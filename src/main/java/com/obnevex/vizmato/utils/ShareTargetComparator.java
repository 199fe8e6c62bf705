/*
 * Orders share targets by a fixed rank of their display labels, lower ranks first. Targets with
 * equal rank fall back to display-name order.
 */
package com.obnevex.vizmato.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;
import java.util.HashMap;

public class ShareTargetComparator implements Comparator<ResolveInfo> {

    /**
     * Keys are exact display labels as returned by loadLabel; values 1 to 9 run from most to least
     * preferred.
     */
    private final HashMap<String, Integer> priorities;
    private final int defaultPriority;
    private ResolveInfo.DisplayNameComparator nameComparator;
    private PackageManager packageManager;

    public ShareTargetComparator(PackageManager packageManager) {
        priorities = new HashMap<>();

        priorities.put(SaveToGallery.LABEL, 1);
        priorities.put(ShareToExplore.LABEL, 2);
        priorities.put("WhatsApp", 3);
        priorities.put("YouTube", 4);
        priorities.put("Facebook", 5);
        priorities.put("Instagram", 6);
        priorities.put("Gmail", 7);
        priorities.put("Messenger", 8);
        priorities.put("WeChat", 9);

        // There are nine ranked labels, so every unranked target gets 10 and sorts after all of
        // them.
        defaultPriority = priorities.size() + 1;

        this.packageManager = packageManager;
        nameComparator = new ResolveInfo.DisplayNameComparator(packageManager);
    }

    private int getPriority(ResolveInfo resolveInfo) {
        if (resolveInfo == null) {
            // A null entry ranks 1, tied with the SaveToGallery label.
            return 1;
        }

        try {
            String label = String.valueOf(resolveInfo.loadLabel(packageManager));
            Integer priority = priorities.get(label);
            return priority == null ? defaultPriority : priority;
        } catch (NullPointerException exception) {
            return defaultPriority;
        }
    }

    @Override
    public final int compare(ResolveInfo lhs, ResolveInfo rhs) {
        int lhsPriority = getPriority(lhs);
        int rhsPriority = getPriority(rhs);
        // Ranks stay between 1 and 10, so the subtraction can't overflow; WhatsApp (3) against
        // Gmail (7) gives -4, which puts WhatsApp first.
        return lhsPriority == rhsPriority ? nameComparator.compare(lhs, rhs) : lhsPriority
                - rhsPriority;
    }

}
