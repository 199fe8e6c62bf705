package com.obnevex.vizmato.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.capability.DeviceCapability;
import app.social.UrlParams;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewFragment extends Fragment {
    private final static String TAG = WebViewFragment.class.getSimpleName();
    private final static boolean VERBOSE = false;
    private RelativeLayout mActionBar;
    private WebView mWebView;
    private boolean mHasActionBar;
    private TextView mToolbarTitle;
    private String mUrl;
    private String mToolbarText;
    private CustomWebClient mCustomWebClient;
    /**
     * Given in milliseconds, so the monitor scheduled by setupTimeout fires after 35 seconds.
     */
    private static final int PAGE_LOAD_TIMEOUT = 35000;
    private Timer mTimeOutMonitor;
    /**
     * Latches to true on the first showNetworkError call and is never reset, so each fragment
     * instance shows the dialog at most once.
     */
    private boolean isNoNetworkAlertShown;

    public void enableActionBar(boolean HasActionBar) {
        mHasActionBar = HasActionBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.webview_fragment, container, false);
        // The back button and action bar are wired only when enableActionBar(true) ran before this
        // view was created. Otherwise mActionBar stays null, and onPageLoaded checks mHasActionBar
        // before touching it.
        if (mHasActionBar) {
            mActionBar = (RelativeLayout) mRootView.findViewById(R.id.web_view_action_bar);
            mRootView.findViewById(R.id.back_button_web_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            mActionBar.setVisibility(View.VISIBLE);
        }
        mWebView = (WebView) mRootView.findViewById(R.id.web_view);
        mToolbarTitle = (TextView) mRootView.findViewById(R.id.toolbar_title);
        mToolbarTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mToolbarTitle.setText(mToolbarText);

        RelativeLayout loadingLayout = (RelativeLayout) mRootView.findViewById(R.id.webview_progress_layout);
        ProgressBar progressBar = (ProgressBar) mRootView.findViewById(R.id.webview_progress_bar);
        mCustomWebClient = new CustomWebClient(new CustomWebClient.INativeInterface() {
            @Override
            public boolean onNativeMethodInvoked(String path) {
                // The close link is matched exactly and ignoring case, while the writeToUs link is
                // matched by a case-sensitive prefix so it can carry a query string. Returning
                // true tells the WebView not to load the URL itself, and false lets it navigate
                // normally.
                if (path.equalsIgnoreCase("native://close")) {
                    finishActivity();
                    return true;
                } else if (path.startsWith("native://writeToUs")) {
                    HashMap<String, String> params = UrlParams.parseQuery(path);
                    // A missing category or faqId parameter arrives here as null and is appended
                    // to the mail body as the text "null".
                    handleWriteToUs(params.get("category"), params.get("faqId"));
                    return true;
                }
                return false;
            }

            @Override
            public void onNetworkError() {
                showNetworkError();
            }

            @Override
            public void onPageLoaded() {
                if (mHasActionBar)
                    mActionBar.setVisibility(View.GONE);
            }

            @Override
            public void onStopTimeoutMonitor() {
                stopTimeoutMonitor();
            }
        }, loadingLayout, progressBar);
        mWebView.setWebViewClient(mCustomWebClient);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // When there is no connection, the error dialog is shown and nothing is loaded. The
        // progress overlay keeps whatever state the layout gives it.
        if(!Utils.isNetworkConnected(getActivity())){
            showNetworkError();
            return mRootView;
        }
        reloadWebView();
        return mRootView;
    }

    /**
     * This is not a Fragment override, so a caller has to forward key events here. It returns true
     * only when it consumed Back by stepping back in the WebView history, and false means the
     * caller should handle the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Before onCreateView, mWebView is null and reloadWebView does nothing, so the stored URL is
     * loaded later when the view is created. After that, the new URL loads at once.
     */
    public void setUrl(String url) {
        mUrl = url;
        reloadWebView();
    }

    public void setmToolbarTitle(String title) {
        mToolbarText = title;
    }

    @Override
    public void onStop() {
        // Cancels any pending page-load timer so it cannot fire while the fragment is stopped.
        stopTimeoutMonitor();
        super.onStop();
    }

    private void finishActivity() {
        getActivity().finish();
        // Called right after finish so that the fade animations replace the default exit
        // transition.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void handleWriteToUs(String category, String faqId) {
        final Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
        PackageManager pm = getActivity().getPackageManager();
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("*/*");
        // Lists every activity that can handle ACTION_SEND for any MIME type, so the loop below
        // can search them by package name.
        List<ResolveInfo> list = pm.queryIntentActivities(mIntent, 0);
        StringBuilder message = new StringBuilder();
        message.append(this.getResources().getString(R.string.feedback_one_liner));
        message.append("\n\n---------------------------------");
        message.append(DeviceCapability.buildDeviceInfo(getActivity()));
        message.append("\n\nCategory : ");
        message.append(category);
        message.append("\nFAQ Id : ");
        message.append(faqId);
        message.append("\n---------------------------------\n\n\n");
        // Direct the feedback mail to the Gmail app when it is installed
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.contains("android.gm")) {
                feedbackIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                feedbackIntent.setAction(Intent.ACTION_SEND);
                feedbackIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                feedbackIntent.setType("message/rfc822");
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.write_to_us_subject));
                feedbackIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
            }
        }
        startActivity(feedbackIntent);
    }

    private void reloadWebView() {
        // Both must be set: the URL from setUrl and the WebView from onCreateView. Whichever of
        // the two happens last triggers the load.
        if (mUrl != null && mWebView != null) {
            mWebView.loadUrl(mUrl);
            mCustomWebClient.showProgressBar();
        }

    }

    private void setupTimeout() {
        Log.i(TAG, "setupTimeout: ");
        stopTimeoutMonitor();
        mTimeOutMonitor = new Timer();
        mTimeOutMonitor.schedule(new TimeoutTask(), PAGE_LOAD_TIMEOUT);
    }

    /**
     * Cancelling the Timer drops any TimeoutTask still scheduled on it. This runs from onStop and,
     * through the client callback, whenever a page finishes.
     */
    private void stopTimeoutMonitor() {
        if (mTimeOutMonitor != null) {
            Log.d(TAG, "stopTimeoutMonitor: ");
            mTimeOutMonitor.cancel();
        } else {
            mTimeOutMonitor = new Timer();
        }
    }

    void showNetworkError() {
        // Several triggers can call this: the offline check, each received error and the timeout.
        // The flag keeps them from stacking dialogs.
        if(isNoNetworkAlertShown){
            return;
        }
        try {
            // The flag is set before the dialog is attempted, so a dialog that failed with an
            // exception is not retried either.
            isNoNetworkAlertShown = true;
            DialogUtils.showAlertDialog(getActivity(), getResources().getString(R.string.no_internet_connection),
                    getResources().getString(R.string.no_internet_connection_des), -1, new DialogUtils.PositiveClickListener() {
                @Override
                public void onPositiveClicked() {
                    finishActivity();
                }
            });
        } catch (WindowManager.BadTokenException |IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's background thread, and views may only be touched on
            // the UI thread, so the work is posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) mWebView.setVisibility(View.INVISIBLE);
                    showNetworkError();
                }
            });
        }
    }

    /**
     * Being static, the class holds no implicit fragment reference. It reaches the fragment only
     * through INativeInterface.
     */
    static class CustomWebClient extends WebViewClient {
        private static final long PAGE_LOAD_DELAY = 200;
        private INativeInterface mNativeInterface;
        private RelativeLayout mProgressLayout;
        private ProgressBar mProgressBar;
        /**
         * Set by the first finished page or by any error. After that, later finishes only hide the
         * progress bar and leave the overlay as it is.
         */
        private boolean isVisible;

        CustomWebClient(INativeInterface nativeInterface, RelativeLayout loadingLayout, ProgressBar progressBar) {
            mNativeInterface = nativeInterface;
            mProgressLayout = loadingLayout;
            mProgressBar = progressBar;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request overload is called on newer platforms, and its default super
            // implementation forwards to the String overload. The version checks in both overloads
            // make sure handleOverrideUrl runs only once per link.
            if (Build.VERSION.SDK_INT > 23) {
                if (handleOverrideUrl(request.getUrl().toString())) return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        // API 23 and below deliver links through this deprecated overload
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Build.VERSION.SDK_INT <= 23) {
                if (handleOverrideUrl(url)) return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        void showProgressBar() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        void hideProgressBar() {
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);
        }

        private boolean handleOverrideUrl(String path) {
            if (mNativeInterface != null)
                return mNativeInterface.onNativeMethodInvoked(path);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mNativeInterface != null) {
                mNativeInterface.onStopTimeoutMonitor();
            }
            super.onPageFinished(view, url);
            // Example: with an error first, onReceivedError sets isVisible and shows the overlay.
            // The next finish takes the else branch, so the error overlay stays visible and only
            // the spinner is hidden.
            if (!isVisible) {
                isVisible = true;
                // Hiding the overlay and calling onPageLoaded are delayed by 200 ms after the
                // first successful finish.
                mProgressLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressLayout.setVisibility(View.GONE);
                        hideProgressBar();
                        if (mNativeInterface != null) mNativeInterface.onPageLoaded();
                    }
                }, PAGE_LOAD_DELAY);
            } else {
                hideProgressBar();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            isVisible = true;
            // The loading overlay is reused as an error backdrop behind the no-internet dialog.
            mProgressLayout.setVisibility(View.VISIBLE);
            if (mNativeInterface != null) mNativeInterface.onNetworkError();
        }

        interface INativeInterface {
            boolean onNativeMethodInvoked(String path);

            void onNetworkError();

            void onPageLoaded();

            void onStopTimeoutMonitor();
        }
    }
}
