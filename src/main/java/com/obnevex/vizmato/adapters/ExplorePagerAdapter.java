/*
 * Supplies three ExploreTabFragment pages to a FragmentStatePagerAdapter, creating them once in
 * the constructor and returning the same instances from getItem. One WebViewClient is passed to
 * every tab at construction, again on setWebClient, and again each time getItem hands out a page,
 * so a page built later still gets the latest client. The other methods forward work to the tabs:
 * reloadTabs and setTabsVisibility reach all three, while loadWebView, runScript and
 * showPermissionDenied act only on the third.
 */
package com.obnevex.vizmato.adapters;

import android.util.Log;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnevex.vizmato.fragments.ExploreTabFragment;

import java.lang.ref.WeakReference;

public class ExplorePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private final static String LOG_TAG = "ExplorePagerAdapter";

    private ExploreTabFragment firstTab;
    private ExploreTabFragment secondTab;
    private ExploreTabFragment thirdTab;

    /**
     * Held weakly, so getItem may pass null to a tab once the client has been collected.
     */
    private WeakReference<WebViewClient> webClientRef;

    public ExplorePagerAdapter(FragmentManager fm, WebViewClient webViewClient) {
        super(fm);
        webClientRef = new WeakReference<>(webViewClient);
        // The tabs are built here and never replaced, so every call below reaches the same
        // instances the pager shows.
        firstTab = new ExploreTabFragment();
        secondTab = new ExploreTabFragment();
        thirdTab = new ExploreTabFragment();

        firstTab.setWebClient(webViewClient);
        secondTab.setWebClient(webViewClient);
        thirdTab.setWebClient(webViewClient);
    }

    public void loadWebView() {
        // Only the third tab loads its web view, and the same tab also receives runScript and
        // showPermissionDenied.
        thirdTab.loadWebView();
    }

    /**
     * A null argument leaves that tab unchanged. A NullPointerException from any tab is printed
     * and stops the remaining reloads.
     */
    public void reloadTabs(String first, String second, String third) {
        try {
            if (first != null) {
                firstTab.reload(first);
            }
            if (second != null) {
                secondTab.reload(second);
            }
            if (third != null) {
                thirdTab.reload(third);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void runScript(String script) {
        thirdTab.runScript(script);
    }

    public void showPermissionDenied(boolean show) {
        thirdTab.loadPermissionDenyFragment(show);
    }

    /**
     * Applies one View visibility value to all three tabs. A NullPointerException is printed and
     * skips the tabs after it.
     */
    public void setTabsVisibility(int visibility) {
        try {
            firstTab.setVisibility(visibility);
            secondTab.setVisibility(visibility);
            thirdTab.setVisibility(visibility);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setWebClient(WebViewClient webClient) {
        // Stored before the client is pushed to the tabs, so pages returned later by getItem also
        // get this client.
        this.webClientRef = new WeakReference<>(webClient);
        try {
            firstTab.setWebClient(webClient);
            secondTab.setWebClient(webClient);
            thirdTab.setWebClient(webClient);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(LOG_TAG, "getItem: " + position);
        switch (position) {
            case 0:
                // Each page is handed the current client just before the pager uses it.
                firstTab.setWebClient(webClientRef.get());
                return firstTab;
            case 1:
                secondTab.setWebClient(webClientRef.get());
                return secondTab;
            case 2:
                thirdTab.setWebClient(webClientRef.get());
                return thirdTab;
        }
        // Positions outside 0 to 2 return null, and getCount keeps the pager within that range.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
