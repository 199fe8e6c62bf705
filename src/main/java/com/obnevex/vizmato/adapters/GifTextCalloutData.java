/*
 * Builds the fixed set of five text-callout options for GIF text, and serves them by index
 * together with their fonts. The constructor fills four parallel sources in order: state icons,
 * callout resources, then one GifCallout per font style, taking the i-th entry of each source.
 * Index order therefore ties together icon, callout resource, text color and font. For example,
 * index 2 gets the callout1 icon, VZCalloutResource.CALLOUT_1, black text and the GRI font.
 * Typefaces are loaded from assets each time they are requested.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.resources.VZCalloutResource;

import java.util.ArrayList;

public class GifTextCalloutData {

    private Context context;
    private ArrayList<StateListDrawable> stateIcons = new ArrayList<>();
    private ArrayList<GifCallout> callouts = new ArrayList<>();
    private ArrayList<VZCalloutResource> calloutResources = new ArrayList<>();

    /**
     * The order of this array, not the enum's declaration order, sets the font for each index; its
     * length drives the buildCallouts loop.
     */
    private GifFontStyle fontStyles[] = {GifFontStyle.IMPACT, GifFontStyle.SPICYGRAIN, GifFontStyle.GRI, GifFontStyle.PORKYS,
            GifFontStyle.CHERRY};
    /**
     * Parallel to fontStyles: white text for the first two entries and black for the remaining
     * three.
     */
    private int[] colorResources = {R.color.color_white, R.color.color_white, R.color.color_black, R.color.color_black,
                                R.color.color_black};

    private Typeface createTextFont(String fontName) {
        return Typeface.createFromAsset(context.getResources().getAssets(), "text_fonts/"+fontName);
    }


    public static Typeface createGifFont(Context context, String gifFontName) {
        // Creates a new Typeface from the "gif_text_fonts" asset folder on every call, with no
        // caching.
        return Typeface.createFromAsset(context.getResources().getAssets(), "gif_text_fonts/"+gifFontName);
    }

    private void addCalloutResources() {
        // The first two options are plain text with no callout resource, so their getResource()
        // returns null.
        calloutResources.add(null);
        calloutResources.add(null);
        calloutResources.add(VZCalloutResource.CALLOUT_1);
        calloutResources.add(VZCalloutResource.CALLOUT_2);
        calloutResources.add(VZCalloutResource.CALLOUT_RAINBOW);
    }

    private void buildCallouts() {
        // Reads index i from stateIcons and calloutResources, so both lists must already hold at
        // least fontStyles.length entries; the constructor guarantees this by running the loaders
        // first.
        for (int i=0; i<fontStyles.length; i++) {
            GifCallout callout = new GifCallout();
            callout.setResource(calloutResources.get(i));
            callout.setColorRes(colorResources[i]);
            callout.setFontStyle(fontStyles[i]);
            callout.setIcon(stateIcons.get(i));
            callouts.add(callout);
        }
    }

    private void loadStateIcons() {
        // Each drawable switches between an off image and an on image, and its list position
        // matches the callout index.
        stateIcons.add(SelectorDrawables.createToggleDrawable(context, R.drawable.icon_generictext1_off, R.drawable.icon_generictext1_on));
        stateIcons.add(SelectorDrawables.createToggleDrawable(context, R.drawable.icon_generictext2_off, R.drawable.icon_generictext2_on));
        stateIcons.add(SelectorDrawables.createToggleDrawable(context, R.drawable.icon_callout1_off, R.drawable.icon_callout1_on));
        stateIcons.add(SelectorDrawables.createToggleDrawable(context, R.drawable.icon_callout2_off, R.drawable.icon_callout2_on));
        stateIcons.add(SelectorDrawables.createToggleDrawable(context, R.drawable.icon_animatedtext_off, R.drawable.icon_animatedtext_on));
    }

    public GifTextCalloutData(Context context) {
        this.context = context;
        // The order matters: buildCallouts reads the lists that the two calls before it fill.
        loadStateIcons();
        addCalloutResources();
        buildCallouts();
    }

    public enum GifFontStyle {
        IMPACT("Impact"), SPICYGRAIN("Spicy Grain"), CHERRY("Cherry"), PORKYS("Porkys"), GRI("Gri");
        private final String displayName;

        GifFontStyle(String s) {
            displayName = s;
        }
    }

    public GifCallout getCallout(int position) {
        // callouts is set when the object is created, so the null branch is not reached in
        // practice; a position outside 0 to 4 throws IndexOutOfBoundsException from the list.
        if (callouts!=null)
            return callouts.get(position);
        return null;
    }

    public int getCalloutCount() {
        // The count comes from calloutResources, which holds five entries, the same number as
        // callouts.
        return calloutResources.size();
    }

    public Typeface getGifFont(String name) {
        return createGifFont(context, name);
    }

    public class GifCallout {

        private VZCalloutResource resource;
        private StateListDrawable icon;

        private int colorRes;
        private GifFontStyle fontStyle;

        public Typeface getTypeface() {
            // Maps each style to its font file. SPICYGRAIN alone is loaded from the "text_fonts"
            // folder, and CHERRY is the fallthrough case.
            if (GifFontStyle.IMPACT == fontStyle)
                return getGifFont("impact.ttf");
            else if (GifFontStyle.GRI == fontStyle)
                return getGifFont("GrinchedRegular.otf");
            else if (GifFontStyle.PORKYS == fontStyle)
                return getGifFont("porkys.TTF");
            else if (GifFontStyle.SPICYGRAIN == fontStyle)
                return createTextFont("SpicyRice-Regular.otf");
            else
                return getGifFont("cherry.TTF");
        }

        public VZCalloutResource getResource() {
            return resource;
        }

        public StateListDrawable getIcon() {
            return icon;
        }

        public int getTextColor() {
            return Utils.getColor(context, colorRes);
        }

        public GifFontStyle getFontStyle() {
            return fontStyle;
        }

        /**
         * The font's name as shown to the user, e.g. "Spicy Grain".
         */
        public String getName() {
            // Returns the label given to the enum constant, for example "Gri" for GRI.
            return fontStyle.displayName;
        }

        void setResource(VZCalloutResource callout) {
            this.resource = callout;
        }

        void setIcon(StateListDrawable icon) {
            this.icon = icon;
        }

        void setColorRes(int colorRes) {
            this.colorRes = colorRes;
        }

        void setFontStyle(GifFontStyle fontStyle) {
            this.fontStyle = fontStyle;
        }
    }
}
