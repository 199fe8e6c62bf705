package com.obnevex.vizmato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.obnevex.vizmato.fragments.WebViewFragment;

/**
 * Shows one web page (community links, FAQ, support, terms) in a {@link WebViewFragment}.
 * Extras: "key_url" the page, "key_action_bar" shows the fragment's bar with "toolbar_title",
 * "is_fullscreen" hides the status bar.
 */
public class CommunityActivity extends AppCompatActivity {

    private WebViewFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        mWebViewFragment = new WebViewFragment();
        mWebViewFragment.enableActionBar(intent.getBooleanExtra("key_action_bar", false));
        mWebViewFragment.setmToolbarTitle(intent.getStringExtra("toolbar_title"));
        mWebViewFragment.setUrl(intent.getStringExtra("key_url"));
        getSupportFragmentManager().beginTransaction().replace(container.getId(), mWebViewFragment).commit();
    }

    /**
     * Started again with SINGLE_TOP while on top: the page of the new intent is loaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String url = intent.getStringExtra("key_url");
        if (url != null && mWebViewFragment != null) {
            mWebViewFragment.setUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mWebViewFragment != null && mWebViewFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
