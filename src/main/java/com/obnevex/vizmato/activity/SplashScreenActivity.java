/*
 * Runs the launch sequence. On devices whose build properties match emulator patterns, it shows a
 * toast and exits. Otherwise it registers for remote config and starts asset extraction, ad setup
 * and advertising-ID capture on a background thread. It also starts StartupService and plays a
 * logo video from a raw resource. The video view is bound in onCreate and playback starts in
 * onResume. When playback completes, mHomeScreenLauncher is posted, and it opens the next screen
 * or shows an outdated-app dialog depending on UtilsFacade.getAccStatus. Separately, onStart
 * schedules an analytics event that reads the advertising ID the background task stores.
 */
package com.obnevex.vizmato.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.Analytics;
import app.capability.DeviceCapability;
import app.media.player.RemoteConfigManager;

import com.obnevex.multimedia.utils.UtilsFacade;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.customui.RatingDialog;
import com.obnevex.vizmato.services.StartupService;
import com.obnevex.vizmato.utils.DazzlePrefs;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.HashMap;

/****
 * Entry Screen for Vizmato which plays the logo animation video.
 * After the Video is completed, HomeScreen is displayed.
 * In case of a repeated launch from the launcher while the task is already running,
 * it just finishes this activity.
 ****/
public class SplashScreenActivity extends AppCompatActivity implements RemoteConfigManager.RemoteConfigListener {
    /**
     * Resource entry name looked up under raw at play time; if no such entry exists, getIdentifier
     * returns 0 and the URI points at ID 0.
     */
    private static final String SPLASH_SCREEN_VIDEO_NAME = "new_logo_animation_red";
    /**
     * Delay in milliseconds between the player reporting prepared and the video view's background
     * being made transparent.
     */
    private static final int PLAYER_SETUP_DELAY = 200;
    private VideoView videoView;

    /**
     * Returns true as soon as any one pattern matches, e.g. a fingerprint starting with "generic"
     * or a model containing "Emulator", and false only when none do.
     */
    private boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT;
        if (fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The emulator check comes before setContentView, so a rejected launch never inflates the
        // layout or starts any background work.
        if (isEmulator()) {
            Toast.makeText(getApplicationContext(), R.string.unable_to_launch_on_emulator, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.splashscreen_layout);

        // The listener is set before the fetch so this activity is the receiver of whatever
        // fetchRemoteConfig reports.
        RemoteConfigManager remoteConfigManager = RemoteConfigManager.INSTANCE;
        remoteConfigManager.setListener(this);
        remoteConfigManager.fetchRemoteConfig();

        // A repeated launcher tap while the task already exists places this activity above the
        // task's root; finishing here uncovers the activity already running instead of replaying
        // the splash.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        videoView = (VideoView) findViewById(R.id.videoView);
        loadInstalledVersion();
        ContextWrapper cw = new ContextWrapper(this);
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // wait behind other AsyncTasks; the files directory path is the single parameter read as
        // params[0].
        new ResourceExtractionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cw.getFilesDir().getPath());
        DZDazzleApplication.setUnSupportedFeatures();
        startUpService();
        // One reset per app version: the key is the version label and defaults to true, so the
        // first launch of a new version clears the stored product and category, then writes false
        // and sets BranchCreditUpdateRequired.
        SharedPreferences storeFixPref=getSharedPreferences("STORE_FIX",Context.MODE_PRIVATE );
        boolean storeFix=storeFixPref.getBoolean(DeviceCapability.getAppVersionLabel(this),true);
        if(storeFix){
            DazzlePrefs.getInstance(this).setStoreProduct(null);
            DazzlePrefs.getInstance(this).setStoreCategory(null);
            SharedPreferences.Editor prefEditor=storeFixPref.edit();
            prefEditor.putBoolean(DeviceCapability.getAppVersionLabel(this),false);
            prefEditor.putBoolean("BranchCreditUpdateRequired",true);
            prefEditor.apply();
        }
    }

    @Override
    protected void onResume() {
        // Called on every resume, so coming back to this screen sets the URI and listeners again
        // and replays the animation from the start.
        startVizmatoVideo();
        super.onResume();
    }

    /**
     * Static, so it holds no implicit outer reference; the only Context it keeps is the one passed
     * to the constructor, which onCreate passes as the activity itself.
     */
    private static class ResourceExtractionTask extends AsyncTask<String, Void, Boolean> {
        private Context mContext;

        ResourceExtractionTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs in order on the background thread: assets are extracted into the given
            // directory, then the flavour map is loaded, then ads and the ad session are
            // initialised, all before the advertising ID lookup.
            MediaAssetManager.getInstance(params[0]).extractAssets();
            Utils.getFirstFlavourMap();
            DZAdManager.getInstance().initAds(mContext);
            AdSessionHelper.init(mContext);
            SharedPreferences prefs;
            prefs = Utils.getVizmatoPrefs(DZDazzleApplication.getAppContext());

            // Any failure in the lookup, including a null Info, is caught and printed, so the task
            // still returns true and the "advertising_id" preference is left as it was.
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(DZDazzleApplication.getAppContext());
                String advertId = idInfo.getId();
                prefs.edit().putString("advertising_id", advertId).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /* This function stores the installed version if none is stored yet. */
    private void loadInstalledVersion() {
        SharedPreferences sharedPreferences = Utils.getVizmatoPrefs(DZDazzleApplication.getAppContext());
        int storedVersion = sharedPreferences.getInt("key_installed_version", 0);
        // Zero is the read default and means nothing is recorded yet; a true welcomeScreen flag
        // records 220, otherwise 229 is recorded, and once nonzero the value is never rewritten
        // here.
        if (storedVersion == 0) {
            SharedPreferences.Editor editor = Utils.getVizmatoPrefs(this).edit();
            boolean welcome = sharedPreferences.getBoolean("welcomeScreen", false);
            if (welcome) {
                editor.putInt("key_installed_version", 220);
            } else {
                editor.putInt("key_installed_version", 229);
            }
            editor.apply();
        }
    }

    /**
     * Falls back to an empty string when ResourceExtractionTask has not yet saved an ID, and
     * swallows any exception from the analytics call.
     */
    private void sendGoogleAdvertisingIdToMixPanel() {
        try {
            String advertId = Utils.getVizmatoPrefs(this).getString("advertising_id", "");
            Analytics.from(this).logCollectionEvent(advertId);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The read runs 500 ms after each onStart; if the background task has not stored the
            // ID by then, the empty fallback is what gets logged.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendGoogleAdvertisingIdToMixPanel();
                }
            }, 500);

        } catch (Exception e) {
        }
    }

    private void startUpService() {
        try {
            // Each boolean extra asks StartupService for one startup job; any exception from
            // startService is swallowed so the splash carries on.
            Intent mServiceIntent = new Intent(this, StartupService.class);
            mServiceIntent.putExtra("key_update_system_time", true);
            mServiceIntent.putExtra("key_init_recomdded_video_update", true);
            mServiceIntent.putExtra("key_init_server_update", true);
            mServiceIntent.putExtra("key_init_fabric", true);
            mServiceIntent.putExtra("key_thumbnail_download", true);
            mServiceIntent.putExtra("key_init_freebies_reward_config", true);
            startService(mServiceIntent);
        } catch (Exception e) {

        }
    }

    /**
     * This function plays the Animation video of Vizmato.
     * Sets listeners on the player for the prepared and completion events.
     */
    private void startVizmatoVideo() {
        // The raw resource is resolved by name at runtime, and the android.resource URI joins the
        // package name and that numeric ID.
        int id = this.getResources().getIdentifier(SPLASH_SCREEN_VIDEO_NAME, "raw",
                this.getPackageName());

        videoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/" + id));
        videoView.requestFocus();
        videoView.setVisibility(View.VISIBLE);
        // Once prepared, the background is made transparent after PLAYER_SETUP_DELAY ms, so the
        // view keeps its existing background until then.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        if (videoView != null)
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, PLAYER_SETUP_DELAY);
            }
        });
        videoView.start();
        // On completion, the home-screen launch is posted to a new Handler on the current thread's
        // looper instead of running inside the player callback.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Handler handle = new Handler();
                handle.post(mHomeScreenLauncher);
            }
        });
    }

    /**
     * Pauses and then releases playback; mHomeScreenLauncher calls it just before leaving for the
     * next screen.
     */
    private void stopVizmatoVideo() {
        videoView.pause();
        videoView.stopPlayback();
    }

    /**
     * This is HomeScreen Display action which is launched when animation video of vizmato is completed.
     */
    private Runnable mHomeScreenLauncher = new Runnable() {
        @Override
        public void run() {

            // Only a count divisible by 11 proceeds. For example, 0 or 22 opens the next screen. A
            // count of 5 shows the outdated-app dialog, whose OK calls RatingDialog.openMarket and
            // whose cancel button or dismissal finishes the activity.
            int count = UtilsFacade.getAccStatus(SplashScreenActivity.this);
            if (count % 11 == 0) {
                Intent intent;
                // When the welcomeScreen preference is true, DZMainActivity opens with any "url"
                // extra from the launching intent forwarded; otherwise WelcomeScreen opens.
                boolean welcome = Utils.getVizmatoPrefs(SplashScreenActivity.this).getBoolean("welcomeScreen", false);
                if (welcome) {
                    intent = new Intent(SplashScreenActivity.this, DZMainActivity.class);
                    try {
                        String url = getIntent().getStringExtra("url");
                        if (url != null) {
                            intent.putExtra("url", url);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    intent = new Intent(SplashScreenActivity.this, WelcomeScreen.class);
                }
                stopVizmatoVideo();
                startActivity(intent);
                finish();
                // Called after startActivity and finish so the fade animations apply to this
                // switch.
                SplashScreenActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                DialogUtils.showMessageDialog(SplashScreenActivity.this, R.string.outdated_app, R.string.ok_button_text, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RatingDialog.openMarket(SplashScreenActivity.this);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashScreenActivity.this.finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SplashScreenActivity.this.finish();
                    }
                });
            }
        }
    };

    /**
     * Remote config data is not used on this screen; only the storage bucket value is logged.
     */
    @Override
    public void onDataReady(HashMap<String, ArrayList<String>> data) {
        // NOP
    }

    @Override
    public void onStorageBucketValueReceived(long value) {
        Log.i("Splash", "onStorageBucketValueReceived: " + value);

    }
}
