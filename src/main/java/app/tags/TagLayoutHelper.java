/*
 * Lays tags out in horizontal rows inside a container, starting a new row once the running width
 * reaches the container's width, and toggles a tag's selection when it is tapped. buildTagViews
 * creates one TextView per tag, measures it, places it, gives it a TagClickListener with its index
 * and records a TagItem at that same index. A tap flips the item's flag and background and reports
 * the index to the shared callback, while setTagSelected changes them without any callback.
 * setCallback must run before the first tap, and buildTagViews before getTagItem or
 * setTagSelected.
 */
package app.tags;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.YouTubeExplorer.TagDownloader;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;

/**
 * Builds rows of tappable tag views and tracks their selection. callback, selectionLocked and
 * tagItems are static, so every instance shares them and the latest setCallback or buildTagViews
 * wins.
 */
class TagLayoutHelper {
    private static TagSelectionCallback callback;
    private static boolean selectionLocked;
    private static ArrayList<TagItem> tagItems;
    /**
     * Size in sp, used both for the shown tags and for measuring them.
     */
    private float textSize = 18.f;
    /**
     * Pixel padding read from resources in buildTagViews; measuring relies on it being set first.
     */
    private int padding;

    /**
     * Measures with a throwaway TextView: AT_MOST caps the result at parentWidth, and the width
     * includes the padding set on it.
     */
    private int measureTextWidth(Context ctx, CharSequence text, float textSize, int parentWidth, Typeface typeface) {
        TextView tv = new TextView(ctx);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTypeface(typeface);
        tv.setText(text, TextView.BufferType.SPANNABLE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return tv.getMeasuredWidth();
    }

    /**
     * Caps the measured width at the full display width, not the container's.
     */
    private int measureTagWidth(Context ctx, String tag){
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return measureTextWidth(ctx, tag, textSize,width, Typeface.DEFAULT);
    }

    TagItem getTagItem(int index){
        return tagItems.get(index);
    }

    /**
     * enabled true clears selectionLocked and lets clicks through. enabled false sets it, and
     * clicks are then ignored.
     */
    void setSelectionEnabled(boolean enabled){
        selectionLocked = !enabled;
    }

    /**
     * Changes the flag and background without calling the callback, so a caller reacting to a
     * callback can use it without looping back.
     */
    void setTagSelected(int position, boolean selected){
        tagItems.get(position).selected = selected;
        if(selected) {
            tagItems.get(position).view.setBackgroundResource(R.drawable.selected_tag_background);
        }else{
            tagItems.get(position).view.setBackgroundResource(R.drawable.unselected_tag_background);
        }
    }

    void setCallback(TagSelectionCallback callback){
        TagLayoutHelper.callback = callback;
    }

    /**
     * Null or empty tags return at once, keeping the previous items and lock state. Existing
     * children of the container are kept, and new rows are appended after them.
     */
    void buildTagViews(Context context, LinearLayout container, TagDownloader.VizmatoTag[] tags){
        if(tags == null || tags.length < 1){
            return;
        }
        tagItems = new ArrayList<>(tags.length);
        selectionLocked = false;
        int margin = (int) context.getResources().getDimension(R.dimen.auto_span_item_spacing);
        padding = (int) context.getResources().getDimension(R.dimen.auto_span_text_item_padding);
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        linLayoutParam.setMargins(margin,margin,margin,margin);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        textLayoutParams.setMarginEnd(margin);
        textLayoutParams.setMarginStart(margin);
        final TextView[] textArray = new TextView[tags.length];

        LinearLayout tagContainer = new LinearLayout(context);
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        tagContainer.setLayoutParams(linLayoutParam);
        container.addView(tagContainer);
        // Running width of the current row, including the tag being placed.
        int nextTagOffset = 0;
        for (int nIndex = 0; nIndex < tags.length; nIndex++) {
            textArray[nIndex] = new TextView(context);
            textArray[nIndex].setText(tags[nIndex].tagName);
            textArray[nIndex].setTextColor(Color.WHITE);
            textArray[nIndex].setLayoutParams(textLayoutParams);
            textArray[nIndex].setPadding(padding, padding, padding, padding);
            textArray[nIndex].setTypeface(DZDazzleApplication.getAppTypeface());
            textArray[nIndex].setTextSize(TypedValue.COMPLEX_UNIT_SP,this.textSize);
            textArray[nIndex].setBackgroundResource(R.drawable.unselected_tag_background);
            textArray[nIndex].setAlpha(0.7f);
            // With padding 10 and text width 100, the measurement including padding is 120, and
            // adding 2 * 10 gives a tagWidth of 140.
            int tagWidth = padding * 2 + measureTagWidth(context, tags[nIndex].tagName);
            nextTagOffset += tagWidth;

            // Before the container is laid out, getWidth() returns 0, so no tag fits and each tag
            // starts its own row.
            int containerWidth = container.getWidth();

            // Start a new row when the tag no longer fits on the current one
            if (containerWidth > nextTagOffset) {
                tagContainer.addView(textArray[nIndex]);
            } else {
                tagContainer = new LinearLayout(context);
                tagContainer.setOrientation(LinearLayout.HORIZONTAL);
                tagContainer.setLayoutParams(linLayoutParam);
                container.addView(tagContainer);
                tagContainer.addView(textArray[nIndex]);
                nextTagOffset = tagWidth;
            }
            textArray[nIndex].setOnClickListener(new TagClickListener(nIndex));
            // Items are added in loop order, so the list index, the listener index and
            // TagItem.position are the same number.
            tagItems.add(new TagItem(tags[nIndex].id, nIndex, tags[nIndex].tagName, textArray[nIndex]));
        }
    }

    private static final class TagClickListener implements View.OnClickListener{
        private final int position;
        TagClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(selectionLocked){
                return;
            }

            // The callback's boolean result is not used, and the flag and background stay flipped
            // either way.
            tagItems.get(position).selected = !tagItems.get(position).selected;
            if(tagItems.get(position).selected){
                v.setBackgroundResource(R.drawable.selected_tag_background);
                callback.onTagSelected(position);
            }else {
                v.setBackgroundResource(R.drawable.unselected_tag_background);
                callback.onTagDeselected(position);
            }
        }
    }

    interface TagSelectionCallback{

        boolean onTagSelected(int position);

        boolean onTagDeselected(int position);
    }
}
