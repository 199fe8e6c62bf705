/*
 * Hosts a WebView for the explore tab plus a permission overlay, and lets the owning activity
 * switch between them. onCreateView finds both views, configures the WebView through
 * loadExploreView (installing the client passed earlier to setWebClient), then wires the overlay
 * buttons. loadPermissionDenyFragment shows the overlay and hides the page, and loadWebView does
 * the reverse. mToShowPermissionWindow decides whether the turn-on button asks in-app or opens
 * system settings. reload and runScript push URLs into the WebView once it exists.
 */
package com.obnevex.vizmato.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMainActivity;
import com.obnevex.vizmato.utils.PermissionUtils;

import java.lang.ref.WeakReference;

public class ExploreTabFragment extends Fragment {

    private static final String TAG = ExploreTabFragment.class.getSimpleName();

    private WebView mExploreView;
    /**
     * Held weakly so the fragment does not keep the client alive; if the referent is gone when
     * onCreateView runs, get() yields null and no custom client is installed.
     */
    private WeakReference<WebViewClient> mWebClient;

    private View.OnClickListener mOnClickListener = null;

    private FrameLayout mPermissionLayout;

    private TextView permissionDescription;
    private TextView permissionTurnOn, mExitVizmato;

    /**
     * True means the turn-on button shows the runtime permission dialog;
     * loadPermissionDenyFragment(false) flips it so the button opens the app-details screen
     * instead.
     */
    private boolean mToShowPermissionWindow = true;

    /**
     * Sets the application's exit flag, then starts DZMainActivity with FLAG_ACTIVITY_CLEAR_TOP,
     * which finishes any activities stacked above an existing instance of it.
     */
    private void exitVizmato() {
        Intent landingIntent = new Intent(getActivity().getApplicationContext(), DZMainActivity.class);
        landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DZDazzleApplication.setExitStatus(true);
        startActivity(landingIntent);
    }

    private void goToSettingsPermission() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI tells ACTION_APPLICATION_DETAILS_SETTINGS which app's page to open.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1);
    }

    private void initPermissionDenyLayout(View container) {
        TextView permissionTitle = (TextView)container.findViewById(R.id.permission_title);
        permissionDescription = (TextView)container.findViewById(R.id.permission_description);
        permissionTurnOn = (TextView)container.findViewById(R.id.permission_turn_on);
        permissionTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mToShowPermissionWindow) {
                    requestPermission();
                } else {
                    goToSettingsPermission();
                }
            }
        });
        // Posted so the label check runs on a later pass of the UI queue, after any
        // loadPermissionDenyFragment(false) call made in the meantime.
        permissionTurnOn.post(new Runnable() {
            @Override
            public void run() {
                if (!mToShowPermissionWindow) {
                    permissionTurnOn.setText(R.string.app_settings);
                }
            }
        });
        mExitVizmato = (TextView)container.findViewById(R.id.exit_vizmato);
        mExitVizmato.setTypeface(DZDazzleApplication.getAppTypeface());
        mExitVizmato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitVizmato();
            }
        });

        permissionTitle.setTypeface(DZDazzleApplication.getAppTypeface());
        permissionDescription.setTypeface(DZDazzleApplication.getAppTypeface());
        permissionTurnOn.setTypeface(DZDazzleApplication.getAppTypeface());
    }

    /**
     * No URL is loaded here; content arrives through reload or runScript. LOAD_NO_CACHE makes
     * loads skip the cache, and wide viewport with overview mode scales pages to the screen width.
     */
    private void loadExploreView()
    {
        setWebViewClient();
        WebSettings webSettings = mExploreView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        mExploreView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mExploreView.setScrollbarFadingEnabled(true);
        mExploreView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void requestPermission() {
        String[] Permission = {
                Manifest.permission.GET_ACCOUNTS
        };
        // Requests only GET_ACCOUNTS, tagged with request code 15, on behalf of the hosting
        // activity.
        PermissionUtils.requestMissingPermissions(getActivity(), Permission, 15);
    }

    private void setWebViewClient() {
        // If setWebClient was never called, mWebClient is null and this throws; the catch logs it
        // and the WebView keeps its default client.
        try {
            mExploreView.setWebViewClient(mWebClient.get());
        }
        catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Passing false switches the description and button label to the settings variant; a later
     * true changes only the button behaviour, not these texts. Dereferences the views unchecked,
     * so onCreateView must have run.
     */
    public void loadPermissionDenyFragment(boolean value) {
        mToShowPermissionWindow = value;
        if (!mToShowPermissionWindow) {
            permissionDescription.setText(R.string.explore_permission_nag);
            permissionTurnOn.setText(R.string.app_settings);
        }
        mPermissionLayout.setVisibility(View.VISIBLE);
        mExploreView.setVisibility(View.GONE);
    }

    public void loadWebView() {
        // Null checks make a call before the view exists change nothing.
        if(mPermissionLayout != null) {
            mPermissionLayout.setVisibility(View.GONE);
        }
        if(mExploreView != null) {
            mExploreView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_explore, container, false);
        v.setRotationY(LayoutUtils.getRotationAngle());
        mExploreView = (WebView)v.findViewById(R.id.explore_web_view);
        mPermissionLayout = (FrameLayout)v.findViewById(R.id.permission_layout);
        // The two findViewById calls must come first, since both setup methods use those views.
        loadExploreView();
        initPermissionDenyLayout(v);
        return v;
    }

    @Override
    public void onDestroy() {
        try {
            // Frees the WebView's resources; the catch covers a view that was never created.
            mExploreView.destroy();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void reload(String url) {
        try {
            // Clearing the cache, disk files included, forces a fresh fetch; a call before
            // onCreateView is caught and logged.
            mExploreView.clearCache(true);
            mExploreView.loadUrl(url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void runScript(String url) {
        try {
            // Loads the string as-is without clearing cache, so a javascript: URL runs in the
            // current page; any failure is ignored.
            mExploreView.loadUrl(url);
        } catch (Exception e) {

        }
    }

    public void setVisibility(int visible) {
        // No null check, unlike loadWebView, so this must follow onCreateView.
        mExploreView.setVisibility(visible);
    }

    public void setWebClient(WebViewClient webClient) {
        // Must precede onCreateView, the only place the client is read.
        mWebClient = new WeakReference<>(webClient);
    }
}
