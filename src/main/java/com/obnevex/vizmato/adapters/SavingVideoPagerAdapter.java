/*
 * Pages a set of tips, each with an image, a caption and a description, for a ViewPager. The two
 * flags pick the set: GIF and slideshow modes have three pages, and the default mode has five.
 * Slideshow is applied after GIF in both the image and the text step, so it wins when both flags
 * are set. Each page is inflated, filled in and added to the container in instantiateItem, and
 * destroyItem removes it again.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.activity.DZDazzleApplication;

public class SavingVideoPagerAdapter extends PagerAdapter {
    /**
     * Default-mode images, one per page for positions 0 to 4.
     */
    private int mImageResources[] = {
        R.drawable.tipgraphic,
        R.drawable.tipgraphic2,
        R.drawable.tipgraphic3,
        R.drawable.tipgraphic5,
        R.drawable.tipgraphic4
    };

    /**
     * GIF-mode images; three entries, matching the count of 3.
     */
    private int mGifImageResources[] = {
            R.drawable.tip1,
            R.drawable.tip2,
            R.drawable.tip3,
    };

    /**
     * Slideshow-mode images; three entries, matching the count of 3.
     */
    private int mSlideshowImageResources[] = {
        R.drawable.tweak_your_slideshow,
        R.drawable.slideshow_editor,
        R.drawable.change_movie_length
    };

    private boolean mIsGif;
    private boolean mIsSlideshow;

    public SavingVideoPagerAdapter(boolean isGif, boolean isSlideshow) {
        mIsGif = isGif;
        mIsSlideshow = isSlideshow;
    }

    /**
     * Resolves strings through the application context, since the adapter holds no context.
     */
    private String getString(int resource) {
        return DZDazzleApplication.getAppContext().getResources().getString(resource);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the root view returned by instantiateItem.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        // 3 matches the length of the GIF and slideshow arrays, so positions never go past index 2
        // in those modes.
        if(mIsGif || mIsSlideshow) {
            return 3;
        }else {
            return 5;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) DZDazzleApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.saving_video_single_page, container, false);

        TextView savingVideoCaption = view.findViewById(R.id.saving_pager_caption);
        // The caption, image and description all get the same rotation from LayoutUtils.
        savingVideoCaption.setRotationY(LayoutUtils.getLayoutRotationY());

        ImageView savingVideoImage = view.findViewById(R.id.saving_pager_img);
        savingVideoImage.setRotationY(LayoutUtils.getLayoutRotationY());
        savingVideoImage.setTag(position);

        savingVideoCaption.setTypeface(DZDazzleApplication.getLibraryTypeface());
        // In slideshow mode without GIF, the default image is set first and is then replaced
        // below. For example, position 1 shows tipgraphic2 and then slideshow_editor.
        if(!mIsGif) {
            savingVideoImage.setImageResource(mImageResources[position]);
        }else{
            savingVideoImage.setImageResource(mGifImageResources[position]);
        }
        if(mIsSlideshow) {
            savingVideoImage.setImageResource(mSlideshowImageResources[position]);
        }

        TextView savingVideoDescription = view.findViewById(R.id.saving_pager_description);
        savingVideoDescription.setRotationY(LayoutUtils.getLayoutRotationY());
        savingVideoDescription.setTypeface(DZDazzleApplication.getAppTypeface());
        // Text follows the same order as the image: the default or GIF strings first, then the
        // slideshow strings over them. For example, position 0 in slideshow mode ends with
        // tip_one_caption and tip_one_text.
        switch (position) {
            case 0:
                if(!mIsGif) {
                    savingVideoCaption.setText(getString(R.string.slide_one_caption));
                    savingVideoDescription.setText(getString(R.string.slide_one_text));
                }else{
                    savingVideoCaption.setText(getString(R.string.gif_caption1));
                    savingVideoDescription.setText(getString(R.string.gif_tip1));
                }
                if(mIsSlideshow) {
                    savingVideoCaption.setText(getString(R.string.tip_one_caption));
                    savingVideoDescription.setText(getString(R.string.tip_one_text));
                }
                break;

            case 1:
                if(!mIsGif) {
                    savingVideoCaption.setText(getString(R.string.slide_two_caption));
                    savingVideoDescription.setText(getString(R.string.slide_two_text));
                }else{
                    savingVideoCaption.setText(getString(R.string.gif_caption2));
                    savingVideoDescription.setText(getString(R.string.gif_tip2));

                }
                if(mIsSlideshow) {
                    savingVideoCaption.setText(getString(R.string.tip_two_caption));
                    savingVideoDescription.setText(getString(R.string.tip_two_text));
                }
                break;

            case 2:
                if(!mIsGif) {
                    savingVideoCaption.setText(getString(R.string.slide_three_caption));
                    savingVideoDescription.setText(getString(R.string.slide_three_text));
                }else{
                    savingVideoCaption.setText(getString(R.string.gif_caption3));
                    savingVideoDescription.setText(getString(R.string.gif_tip3));
                }
                if(mIsSlideshow) {
                    savingVideoCaption.setText(getString(R.string.tip_three_caption));
                    savingVideoDescription.setText(getString(R.string.tip_three_text));
                }
                break;

            // Positions 3 and 4 are reached only in the default mode, the only one with a count of
            // 5.
            case 3:
                savingVideoCaption.setText(getString(R.string.slide_four_caption));
                savingVideoDescription.setText(getString(R.string.slide_four_text));
                break;

            case 4:
                savingVideoCaption.setText(getString(R.string.slide_five_caption));
                savingVideoDescription.setText(getString(R.string.slide_five_text));
                break;

            default:
                break;
        }
        // PagerAdapter expects instantiateItem to add the page to the container itself; the view
        // returned is the key that isViewFromObject and destroyItem use.
        container.addView(view);
        return view;
    }
}
