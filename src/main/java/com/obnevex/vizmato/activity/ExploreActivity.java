package com.obnevex.vizmato.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.social.YouTubePrefs;

import com.obnevex.vizmato.adapters.ExplorePageAdapter;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.ServerApi;

/**
 * The explore community pages (trending, featured and the user's profile) in three web tabs. The
 * profile tab needs the accounts permission; until it is granted the tab shows its permission
 * view. Started with {@link #REQUEST_CHANNEL_ID}, the screen only answers with the signed-in
 * user's YouTube channel id (null when nobody is signed in).
 */
public class ExploreActivity extends AppCompatActivity {

    public static final String REQUEST_CHANNEL_ID = "request_channel_id";
    /** Request code the explore tabs use when they ask for the accounts permission. */
    private static final int ACCOUNTS_PERMISSION_REQUEST = 15;
    private static final String[] ACCOUNTS_PERMISSION = {Manifest.permission.GET_ACCOUNTS};

    private ExplorePageAdapter mPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(REQUEST_CHANNEL_ID)) {
            SharedPreferences prefs = getSharedPreferences("explore_sharedprefs", Context.MODE_PRIVATE);
            String channelId = prefs.getString("youtube_channel_id", null);
            Intent data = new Intent();
            data.putExtra(REQUEST_CHANNEL_ID, channelId);
            setResult(channelId != null ? RESULT_OK : RESULT_CANCELED, data);
            finish();
            return;
        }

        final ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        setContentView(pager);
        mPageAdapter = new ExplorePageAdapter(getSupportFragmentManager(), new WebViewClient());
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(mPageAdapter);
        // The tabs build their web views during the first layout; the pages load after it.
        pager.post(new Runnable() {
            @Override
            public void run() {
                loadPages();
            }
        });
    }

    private void loadPages() {
        String url = ServerApi.EXPLORE_URL + (YouTubePrefs.isLoggedIn(this) ? "1" : "0");
        mPageAdapter.reload(url + "#trending", url + "#featured", url + "#profile");
        if (PermissionUtils.hasAllPermissions(this, ACCOUNTS_PERMISSION)) {
            mPageAdapter.loadProfileWebView();
        } else {
            mPageAdapter.showPermissionDenied(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACCOUNTS_PERMISSION_REQUEST && mPageAdapter != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPageAdapter.loadProfileWebView();
            } else {
                // A refusal that the system will not ask again for sends the user to the settings.
                mPageAdapter.showPermissionDenied(shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS));
            }
        }
    }
}
