/*
 * Hosts the three ExploreTabFragment web tabs in a state-saving pager and forwards calls from
 * outside to them. A single WebViewClient is held weakly and is pushed into each fragment whenever
 * the pager creates or restores a tab. reload, runScript, visibility and permission calls act on
 * the fragment fields.
 */
package com.obnevex.vizmato.adapters;

import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obnevex.vizmato.fragments.ExploreTabFragment;

import java.lang.ref.WeakReference;

/**
 * Three fixed tabs. Each fragment is created once here and reused by getItem; instantiateItem keeps the
 * fields on the instances the pager shows, including ones restored from saved state.
 */
public class ExplorePageAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "ExplorePageAdapter";
    private ExploreTabFragment mTrendingFragment, mFeaturedFragment, mProfileFragment;
    /**
     * Held weakly, so the adapter does not keep the client alive; once the client is collected,
     * get() returns null and null is what reaches the fragments.
     */
    private WeakReference<WebViewClient> mWebClient;
    private static final int TAB_COUNT = 3;

    public ExplorePageAdapter(FragmentManager fm, WebViewClient webClient) {
        super(fm);
        mWebClient = new WeakReference<>(webClient);
        mTrendingFragment = new ExploreTabFragment();
        mFeaturedFragment = new ExploreTabFragment();
        mProfileFragment = new ExploreTabFragment();
        mTrendingFragment.setWebClient(webClient);
        mFeaturedFragment.setWebClient(webClient);
        mProfileFragment.setWebClient(webClient);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem: " + position);
        switch (position) {
            case 0:
                // The client is set again on each request, so a client replaced through
                // setWebClient reaches the fragment.
                mTrendingFragment.setWebClient(mWebClient.get());
                return mTrendingFragment;
            case 1:
                mFeaturedFragment.setWebClient(mWebClient.get());
                return mFeaturedFragment;
            case 2:
                mProfileFragment.setWebClient(mWebClient.get());
                return mProfileFragment;
            default:
                // Count is 3, so the pager never asks for any other position.
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super either returns a fragment already held or restored from saved state, or calls
        // getItem.
        Object item = super.instantiateItem(container, position);
        if (item instanceof ExploreTabFragment) {
            ExploreTabFragment fragment = (ExploreTabFragment) item;
            fragment.setWebClient(mWebClient.get());
            switch (position) {
                case 0:
                    mTrendingFragment = fragment;
                    break;
                case 1:
                    mFeaturedFragment = fragment;
                    break;
                case 2:
                    mProfileFragment = fragment;
                    break;
            }
        }
        return item;
    }

    public void loadProfileWebView() {
        // Unlike reload and setVisibility, this call and the other profile-only calls below are
        // not wrapped against a null fragment.
        mProfileFragment.loadWebView();
    }

    public void reload(String trendingUrl, String featureUrl, String profileUrl) {
        // A NullPointerException from any tab is printed, and the tabs after it are not handled;
        // for example, a failure on the trending tab leaves featured and profile as they were.
        try {
            if(trendingUrl != null) {
                mTrendingFragment.reload(trendingUrl);
            }
            if(featureUrl != null) {
                mFeaturedFragment.reload(featureUrl);
            }
            if(profileUrl != null) {
                mProfileFragment.reload(profileUrl);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void runScript(String script) {
        mProfileFragment.runScript(script);
    }

    public void showPermissionDenied(boolean canRequestPermission) {
        mProfileFragment.loadPermissionDenyFragment(canRequestPermission);
    }

    public void setVisibility(int visibility) {
        try {
            mTrendingFragment.setVisibility(visibility);
            mFeaturedFragment.setVisibility(visibility);
            mProfileFragment.setVisibility(visibility);
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    public void setWebClient(WebViewClient webClient) {
        // The new reference replaces the old one, so later getItem and instantiateItem calls use
        // this client.
        mWebClient = new WeakReference<>(webClient);
        try {
            mTrendingFragment.setWebClient(webClient);
            mFeaturedFragment.setWebClient(webClient);
            mProfileFragment.setWebClient(webClient);
        }catch (NullPointerException ex){
            ex.printStackTrace();
        }
    }
}
