/*
 * Collects settings for a masked text image through chained setters, each returning the same
 * builder, then build() hands all seven values to a new MaskedImageRenderer, which returns the
 * Bitmap.
 */
package com.obnevex.vizmato.store.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class CustomMaskedImageViewBuilder {

    private String maskImageId;
    private int width;
    private int height;
    private int textSize = 100;
    private String text;
    private String colorCode;
    private Typeface typeface;

    {
        // Defaults that apply before any setter runs: a width or height never set reaches the
        // renderer as 0, and a mask id never set reaches it as null.
        maskImageId = null;
        width = 0;
        height = 0;
        text = "";
        colorCode = "#000000";
        typeface = Typeface.DEFAULT;
    }

    /**
     * Calling this again renders again with the current values, because the builder keeps its
     * settings and a new renderer is made on each call.
     */
    public Bitmap build() {
        return new MaskedImageRenderer()
                .render(maskImageId, width, height, textSize, text, colorCode, typeface);
    }

    public CustomMaskedImageViewBuilder setColorCode(String colorCode) {
        this.colorCode = colorCode;
        return this;
    }

    public CustomMaskedImageViewBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public CustomMaskedImageViewBuilder setMaskImageId(String maskImageId) {
        this.maskImageId = maskImageId;
        return this;
    }

    public CustomMaskedImageViewBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public CustomMaskedImageViewBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public CustomMaskedImageViewBuilder setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public CustomMaskedImageViewBuilder setWidth(int width) {
        this.width = width;
        return this;
    }
}
