/*
 * Lists three GIF export quality levels, each carrying a localized display label read from string
 * resources when the enum initializes. fromLabel and getGifSizeType both match on that label text:
 * the high and medium labels map to their own levels, and any other string falls through to low.
 * valuesOrdered returns the levels from low to high, the reverse of declaration order.
 */
package com.obnevex.vizmato.model;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.VideoToGifConverter.GIFExporter;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;
import java.util.Arrays;

public enum GIFOutputQuality {
    GIFOutputQualityHigh(DZDazzleApplication.getAppContext().getString(R.string.quality_high)), GIFOutputQualityMedium(DZDazzleApplication.getAppContext().getString(R.string.quality_Medium)), GIFOutputQualityLow(DZDazzleApplication.getAppContext().getString(R.string.quality_low));

    private String label;

    /**
     * These constants are read from the same resources as the per-constant labels, so label
     * comparisons match; both are read when the class loads, so the application context must
     * already exist then.
     */
    private static final String HIGH_LABEL = DZDazzleApplication.getAppContext().getString(R.string.quality_high);
    private static final String MEDIUM_LABEL = DZDazzleApplication.getAppContext().getString(R.string.quality_Medium);
    private static final String LOW_LABEL = DZDazzleApplication.getAppContext().getString(R.string.quality_low);

    private GIFOutputQuality(String label) {
        this.label = label;
    }

    /**
     * Calling equals on the argument means a null label throws NullPointerException; the medium
     * label returns GIFOutputQualityMedium and any unknown text such as "foo" returns
     * GIFOutputQualityLow.
     */
    public static GIFOutputQuality fromLabel(String label) {
        if (label.equals(HIGH_LABEL)) {
            return GIFOutputQualityHigh;
        } else if (label.equals(MEDIUM_LABEL)) {
            return GIFOutputQualityMedium;
        }

        return GIFOutputQualityLow;
    }

    public static ArrayList<GIFOutputQuality> valuesOrdered() {
        GIFOutputQuality[] array = new GIFOutputQuality[]{GIFOutputQualityLow, GIFOutputQualityMedium, GIFOutputQualityHigh};
        return new ArrayList<GIFOutputQuality>(Arrays.asList(array));
    }

    public GIFExporter.GifSizeType getGifSizeType() {
        if (this.label.equals(HIGH_LABEL)) {
            return GIFExporter.GifSizeType.GifSize_High;
        } else if (this.label.equals(MEDIUM_LABEL)) {
            return GIFExporter.GifSizeType.GifSize_Mid;
        }

        return GIFExporter.GifSizeType.GifSize_Low;
    }

    public String getLabel() {
        return label;
    }
}
