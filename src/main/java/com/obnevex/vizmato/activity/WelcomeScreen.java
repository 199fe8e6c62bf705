/*
 * Runs the first-launch onboarding pager: a ViewPager of video slides followed by one final slide,
 * with a TabLayout page indicator that is hidden on the final slide. Devices on Lollipop or later
 * get three video slides and older devices get two, so every index check in the page listener has
 * a pre-Lollipop and a Lollipop branch. The store lookup starts in onCreate, and its answer
 * arrives later in onStoreInfoFetchComplete, which sets mIsSubscribed. That flag decides both
 * which fragment the adapter builds for the last page and whether that page is animated during
 * scrolling. The page listener drives video pause and resume, cross-fades and active-screen flags
 * through the adapter's registry of live fragments.
 */
package com.obnevex.vizmato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.fragments.LaunchSlideTrialFragment;
import com.obnevex.vizmato.fragments.WelcomeScreenFragmentLast;
import com.obnevex.vizmato.fragments.WelcomeScreenFragmentOne;
import com.obnevex.vizmato.fragments.WelcomeScreenTransitionHelper;
import com.google.android.material.tabs.TabLayout;

public class WelcomeScreen extends AppCompatActivity implements StoreHelper.IUIStoreCallback {

    private static final String TAG = WelcomeScreen.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final boolean EXTREME_VERBOSE = false;
    private static final int LAUNCH_SLIDE_COUNT = 4;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Stays false until onStoreInfoFetchComplete runs, so pages built before the store answers use
     * the non-subscribed branches.
     */
    private boolean mIsSubscribed = false;

    /**
     * Parallel to SLIDE_TITLE_LIST and SLIDE_DESCRIPTION_LIST: index i of all three arrays
     * describes video slide i, and getItem only reads indices below getVideoSlideCount().
     */
    private static final int[] DEMO_VIDEO_LIST = {
            R.raw.vizmato_onboarding_slide1,
            R.raw.vizmato_onboarding_slide2,
            R.raw.vizmato_onboarding_slide3
    };

    private static final int[] SLIDE_TITLE_LIST = {
            R.string.slide1_title,
            R.string.slide2_title,
            R.string.slide3_title
    };

    private static final int[] SLIDE_DESCRIPTION_LIST = {
            R.string.slide1_description,
            R.string.slide2_description,
            R.string.slide3_description
    };

    public void updateCameraPermission() {
    }

    /**
     * Sets up the store helper with this activity, registers this activity as its callback, then
     * requests product info; the result comes back asynchronously through
     * onStoreInfoFetchComplete.
     */
    private void fetchStoreInfo() {
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).setHelperCallback(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
    }

    /**
     * returns the number of slides to be shown in the welcome
     * screen based on the android version
     */
    private int getLaunchSlideCount() {
        // The extra slide on Lollipop and later is the third video slide; the final slide is
        // always the last index.
        if (isLollipopOrGreater()) {
            return 4;
        } else {
            return 3;
        }
    }

    /**
     * returns the path of a given video resource id
     */
    private String getVideoPath(int resourceId) {
        return "android.resource://"+ getPackageName() +"/"+ resourceId;
    }

    /**
     * returns number of video slides to be displayed in the
     * welcome screen
     */
    private int getVideoSlideCount() {
        // Every slide except the last one is a video slide: 4 - 1 = 3 on Lollipop and later, 3 - 1
        // = 2 before it.
        return getLaunchSlideCount()-1;
    }

    private boolean isLollipopOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store gatekeeper gets the first chance at the result, and the superclass sees it
        // only when the gatekeeper reports that it did not handle it.
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this and the fullscreen
        // flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(R.style.AppTheme1);
        // Passing null instead of savedInstanceState means no saved fragment state is restored, so
        // the adapter creates every page from scratch.
        super.onCreate(null);
        setContentView(R.layout.activity_welcome_screen);

        // Create the adapter that will return a fragment for each of the
        // slides of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Runs before the pager is attached, so the store request is already in flight while the
        // first slides are built.
        fetchStoreInfo();

        // Set up the ViewPager with the sections adapter.
        ViewPager mainCollectionPager = (ViewPager) findViewById(R.id.container);
        // Uses the layout rotation helper so that the paging direction can be mirrored; the same
        // call appears on the pager pages elsewhere.
        mainCollectionPager.setRotationY(LayoutUtils.getLayoutRotationY());
        mainCollectionPager.setAdapter(mSectionsPagerAdapter);
        // Keeps one page on each side alive, so the next page's fragment is usually registered
        // when updateAnim looks it up; the null checks cover the case where it is not.
        mainCollectionPager.setOffscreenPageLimit(1);

        final TabLayout mainTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mainTabLayout.setupWithViewPager(mainCollectionPager);

        // currentPosition holds the last page reported by onPageSelected; it is read again when
        // scrolling goes idle, to know which fragment became active.
        mainCollectionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int currentPosition = 0;
            private int mPreviousPos = 0;
            Fragment mPreviousFragment;

            // position is the left page of the pair being scrolled and positionOffset runs from 0
            // to 1 toward position + 1. For example, halfway from page 0 to page 1, page 0 gets
            // updateAlpha(0.5, false) and page 1 gets updateAlpha(1 - 0.5 = 0.5, false).
            private void updateAnim(int position, float positionOffset) {
                Fragment currentFrag = mSectionsPagerAdapter.getRegisteredFragment(position);

                // Pages 0 and 1 are video slides on every device, so they are cast to
                // WelcomeScreenFragmentOne directly.
                if (position == 0) {
                    ((WelcomeScreenFragmentOne) currentFrag).updateAlpha(positionOffset, false);
                    ((WelcomeScreenFragmentOne) currentFrag).updatePositioning(positionOffset, true);

                    // updating second fragment
                    WelcomeScreenFragmentOne nextFrag = (WelcomeScreenFragmentOne) mSectionsPagerAdapter.getRegisteredFragment(position + 1);
                    if (nextFrag != null) {
                        // The incoming page receives the complement of the offset, so the two
                        // alpha values always add up to 1.
                        nextFrag.updateAlpha(1f - positionOffset, false);
                        nextFrag.updatePositioning(positionOffset, false);
                    }
                } else if (position == 1) {
                    ((WelcomeScreenFragmentOne) currentFrag).updateAlpha(positionOffset, true);
                    ((WelcomeScreenFragmentOne) currentFrag).updatePositioning(positionOffset, true);

                    // updating third fragment
                    if (isLollipopOrGreater()) {
                        // On Lollipop and later, page 2 is still a video slide, so it fades in the
                        // same way as page 1 did.
                        WelcomeScreenFragmentOne nextFrag = (WelcomeScreenFragmentOne) mSectionsPagerAdapter.getRegisteredFragment(position + 1);
                        if (nextFrag != null) {
                            nextFrag.updateAlpha(1f - positionOffset, false);
                            nextFrag.updatePositioning(positionOffset, false);
                        }
                    } else if (mIsSubscribed) {
                        // Before Lollipop, page 2 is the last slide. The cross-fade only runs when
                        // it is the subscriber variant; the instanceof test also skips a trial
                        // fragment.
                        Fragment lastFrag = mSectionsPagerAdapter.getRegisteredFragment(position + 1);
                        WelcomeScreenFragmentLast nextFrag = lastFrag instanceof WelcomeScreenFragmentLast ? (WelcomeScreenFragmentLast) lastFrag : null;
                        if (nextFrag != null) {
                            nextFrag.updateAlpha(1f - positionOffset);
                            nextFrag.updatePositioning(1f - positionOffset);
                        }
                    }
                } else if (isLollipopOrGreater() && position == 2) {
                    ((WelcomeScreenFragmentOne) currentFrag).updateAlpha(positionOffset, true);
                    ((WelcomeScreenFragmentOne) currentFrag).updatePositioning(positionOffset, true);

                    // updating last fragment
                    if (mIsSubscribed) {
                        // On Lollipop and later the last slide is page 3; the same subscriber-only
                        // rule applies, with alpha and position both driven by 1 - offset.
                        Fragment lastFrag = mSectionsPagerAdapter.getRegisteredFragment(position + 1);
                        WelcomeScreenFragmentLast nextFrag = lastFrag instanceof WelcomeScreenFragmentLast ? (WelcomeScreenFragmentLast) lastFrag : null;
                        if (nextFrag != null) {
                            nextFrag.updateAlpha(1f - positionOffset);
                            nextFrag.updatePositioning(1f - positionOffset);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged (int state){
                // Only acts once the swipe has settled. onPageSelected has already updated
                // currentPosition and mPreviousFragment by then.
                if (state == ViewPager.SCROLL_STATE_IDLE){
                    Fragment currentFrag = mSectionsPagerAdapter.getRegisteredFragment(currentPosition);
                    if (currentFrag instanceof WelcomeScreenTransitionHelper) {
                        ((WelcomeScreenTransitionHelper) currentFrag).setActiveScreen(true);
                    }

                    // Clears the active flag on the page that was left, so only the settled page
                    // is marked active.
                    if (mPreviousFragment instanceof WelcomeScreenTransitionHelper) {
                        ((WelcomeScreenTransitionHelper) mPreviousFragment).setActiveScreen(false);
                    }

                    // Resets the alpha of whichever last-slide variant is showing, once it has
                    // fully settled into view.
                    if (mIsSubscribed) {
                        if (currentFrag instanceof WelcomeScreenFragmentLast) {
                            ((WelcomeScreenFragmentLast)currentFrag).updateAlpha(0f);
                        }
                    } else {
                        if (currentFrag instanceof LaunchSlideTrialFragment) {
                            ((LaunchSlideTrialFragment)currentFrag).updateAlpha(0f);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateAnim(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Records the outgoing page before currentPosition is overwritten at the end of
                // this method.
                final Fragment previousVideoFragment = mSectionsPagerAdapter.getRegisteredFragment(currentPosition);
                mPreviousFragment = previousVideoFragment;
                mPreviousPos = currentPosition;

                final Fragment currentVideoFragment = mSectionsPagerAdapter.getRegisteredFragment(position);
                // Any exception thrown during the casts or the video calls is caught, so
                // currentPosition is still updated below.
                try {
                    // Video pages are 0 to 2 on Lollipop and later and 0 to 1 before it; the page
                    // after the last video page hides the tab indicator.
                    if (isLollipopOrGreater()) {
                        // Pause previous page video
                        if (mPreviousPos == 0 || mPreviousPos ==1 || mPreviousPos == 2) {
                            ((WelcomeScreenFragmentOne) previousVideoFragment).pauseVideo();
                        }

                        // start current video
                        if (position ==0 || position ==1 || position == 2) {
                            ((WelcomeScreenFragmentOne) currentVideoFragment).resumeVideo();
                        }

                        // Page 3 is the final slide here, so the dot indicator is hidden on it and
                        // shown again on any other page.
                        if (position == 3) {
                            mainTabLayout.setVisibility(View.GONE);
                        } else {
                            mainTabLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Pause previous page video
                        if (mPreviousPos == 0 || mPreviousPos == 1) {
                            ((WelcomeScreenFragmentOne) previousVideoFragment).pauseVideo();
                        }

                        // start current video
                        if (position ==0 || position ==1) {
                            ((WelcomeScreenFragmentOne) currentVideoFragment).resumeVideo();
                        }

                        // Before Lollipop the final slide is page 2.
                        if (position == 2) {
                            mainTabLayout.setVisibility(View.GONE);
                        } else {
                            mainTabLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch(Exception e) { }

                // Updated last so that the lookups above still see the page being left.
                currentPosition = position;
            }
        });
    }

    @Override
    public void onStoreInfoFetchComplete(boolean isBillingAvailable) {
        // Only this flag is taken from the store result; slides that were already built are not
        // rebuilt here.
        mIsSubscribed = GateKeepClass.getInstance(this).isSlideshowProOwned(0);
    }

    @Override
    public Context getContext() {
        // Supplies this activity as the context for the store helper callback interface.
        return this;
    }

    @Override
    public void onPurchase(StoreProduct storeProduct) {
    }

    @Override
    public void onConsumed(StoreProduct storeProduct) {
    }

    @Override
    public void onFailed(StoreProduct storeProduct, int i) {
    }

    @Override
    public void onError(StoreProduct storeProduct) {
    }

    /**
     * A pager adapter that returns a fragment corresponding to
     * one of the slides.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds only the fragments that are currently instantiated, keyed by page index: added in
         * instantiateItem and removed in destroyItem.
         */
        private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Indices below the video count map straight into the three slide arrays; any index at
            // or above it gets a last-slide fragment.
            if (position < getVideoSlideCount()) {
                return getWelcomeScreenOneFragment(DEMO_VIDEO_LIST[position], SLIDE_TITLE_LIST[position], SLIDE_DESCRIPTION_LIST[position]);
            } else {
                // for the last page, check for in-app purchase and show appropriate fragment
                Fragment lastFragment;
                // The variant is fixed when this page's fragment is created, using the value
                // mIsSubscribed has at that moment.
                if (mIsSubscribed) {
                    lastFragment = WelcomeScreenFragmentLast.newInstance();
                } else {
                    lastFragment = LaunchSlideTrialFragment.newInstance();
                }
                return lastFragment;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the entry first means getRegisteredFragment returns null for pages that are
            // no longer instantiated.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Must agree with getVideoSlideCount() + 1, which getItem relies on to place the last
            // slide.
            return getLaunchSlideCount();
        }

        Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // super.instantiateItem may return a fragment that already exists instead of calling
            // getItem, so registering here captures reused fragments as well as new ones.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        private WelcomeScreenFragmentOne getWelcomeScreenOneFragment(int resourceId, int slideTitle, int slideDescription) {
            // The video URI goes to newInstance, while the title and description are resolved to
            // strings now and then attached as arguments under the keys "title" and "description".
            WelcomeScreenFragmentOne fragmentOne = WelcomeScreenFragmentOne.newInstance(getVideoPath(resourceId));

            Bundle args = new Bundle();
            args.putString("title", getResources().getString(slideTitle));
            args.putString("description", getResources().getString(slideDescription));
            fragmentOne.setArguments(args);

            return fragmentOne;
        }
    }
}
