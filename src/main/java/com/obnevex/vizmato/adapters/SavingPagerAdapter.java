/*
 * Pager adapter for a set of caption, description and image pages, with three content sets chosen
 * by two flags. With neither flag it shows five default pages. gifMode switches to three GIF tip
 * pages, and tipMode switches to three slideshow tweak pages; tipMode is applied last, so it wins
 * when both flags are set. Pages are inflated and their text is resolved through the application
 * context, so the adapter holds no context of its own.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.activity.DZDazzleApplication;

public class SavingPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * Five entries, one per page in default mode; tipImages and tweakImages have three each,
     * matching the count of 3 used by both modes.
     */
    private int[] pageImages = new int[] {
            R.drawable.tipgraphic, R.drawable.tipgraphic2,
            R.drawable.tipgraphic3, R.drawable.tipgraphic5,
            R.drawable.tipgraphic4
    };

    private int[] tipImages = new int[] {
            R.drawable.tip1, R.drawable.tip2,
            R.drawable.tip3
    };

    private int[] tweakImages = new int[] {
            R.drawable.tweak_your_slideshow, R.drawable.slideshow_editor,
            R.drawable.change_movie_length
    };

    private boolean gifMode = false;
    private boolean tipMode = false;


    public SavingPagerAdapter(boolean gifModeEnabled, boolean tipModeEnable) {
        gifMode = gifModeEnabled;
        tipMode = tipModeEnable;
    }

    @Override
    public int getCount() {
        // Either mode limits the pager to three pages, so positions 3 and 4 (and their cases
        // below) are only reached in default mode.
        if (gifMode || tipMode)
            return 3;
        else
            return 5;
    }

    private String getResourceString(int resource) {
        return DZDazzleApplication.getAppContext().getResources().getString(resource);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Context mContext = DZDazzleApplication.getAppContext();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.saving_video_single_page, container,
                false);

        TextView savingTitle = (TextView) itemView.findViewById(R.id.saving_pager_caption);
        // Both the caption and the image are rotated with the layout rotation value, which matches
        // the rotation applied to the pager in the onboarding screen.
        savingTitle.setRotationY(LayoutUtils.getLayoutRotationY());
        ImageView savingPagerImage = (ImageView) itemView.findViewById(R.id.saving_pager_img);
        savingPagerImage.setRotationY(LayoutUtils.getLayoutRotationY());
        // Tags the image with its page index, so the page can be identified from the view.
        savingPagerImage.setTag(position);
        (savingTitle).setTypeface(DZDazzleApplication.getLibraryTypeface());

        // Picks the default or GIF image first; tipMode may then replace it. For example, with
        // both flags set, position 1 first gets tipImages[1] and then tweakImages[1].
        if (!gifMode)
            savingPagerImage.setImageResource(pageImages[position]);
        else
            savingPagerImage.setImageResource(tipImages[position]);

        if (tipMode)
            savingPagerImage.setImageResource(tweakImages[position]);

        TextView savingDescription = (TextView) itemView.findViewById(R.id.saving_pager_description);
        savingDescription.setRotationY(LayoutUtils.getLayoutRotationY());
        (savingDescription).setTypeface(DZDazzleApplication.getAppTypeface());

        // Each case sets default or GIF text and then lets tipMode overwrite it, mirroring the
        // image logic; for example, with both flags set, position 2 ends with the tip_three
        // caption.
        switch (position) {
            case 0:
                if (!gifMode) {
                    savingTitle.setText(getResourceString(R.string.slide_one_caption));
                    savingDescription.setText(getResourceString(R.string.slide_one_text));
                } else {
                    savingTitle.setText(getResourceString(R.string.gif_caption1));
                    savingDescription.setText(getResourceString(R.string.gif_tip1));
                }
                if (tipMode) {
                    savingTitle.setText(getResourceString(R.string.tip_one_caption));
                    savingDescription.setText(getResourceString(R.string.tip_one_text));
                }
                break;
            case 1:
                if (!gifMode) {
                    savingTitle.setText(getResourceString(R.string.slide_two_caption));
                    savingDescription.setText(getResourceString(R.string.slide_two_text));
                } else {
                    savingTitle.setText(getResourceString(R.string.gif_caption2));
                    savingDescription.setText(getResourceString(R.string.gif_tip2));
                }
                if (tipMode) {
                    savingTitle.setText(getResourceString(R.string.tip_two_caption));
                    savingDescription.setText(getResourceString(R.string.tip_two_text));
                }
                break;
            case 2:
                if (!gifMode) {
                    savingTitle.setText(getResourceString(R.string.slide_three_caption));
                    savingDescription.setText(getResourceString(R.string.slide_three_text));
                } else {
                    savingTitle.setText(getResourceString(R.string.gif_caption3));
                    savingDescription.setText(getResourceString(R.string.gif_tip3));
                }
                if (tipMode) {
                    savingTitle.setText(getResourceString(R.string.tip_three_caption));
                    savingDescription.setText(getResourceString(R.string.tip_three_text));
                }
                break;
            case 3:
                savingTitle.setText(getResourceString(R.string.slide_four_caption));
                savingDescription.setText(getResourceString(R.string.slide_four_text));
                break;
            case 4:
                savingTitle.setText(getResourceString(R.string.slide_five_caption));
                savingDescription.setText(getResourceString(R.string.slide_five_text));
                break;
        }

        // The view is added to the container and also returned as the page key; isViewFromObject
        // depends on this identity.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of saving_video_single_page to be a LinearLayout.
        LinearLayout savingPager = (LinearLayout) object;
        container.removeView(savingPager);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the page view itself, so the two are matched by reference.
        return view == object;
    }
}
