/*
 * Takes a video shared in through EXTRA_STREAM and works through connection and permission checks
 * before handing it to DZPopularUploadTitleActivity for upload. onCreate stops early when offline.
 * Otherwise it starts TagDownloader, builds the HuaweiApiClient with this activity as both
 * callback listeners, and then either connects or goes through handleUpload. A successful
 * connection leads to uploadVideoToYouTube when a user id is stored. Results from the upload
 * screen, connection resolution and permission requests come back through onActivityResult and
 * onRequestPermissionsResult. Most failure paths end in a toast or dialog and then finishActivity.
 */
package com.obnevex.vizmato.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.analytics.Analytics;
import app.audio.EffectsPlayer;
import app.social.YouTubePrefs;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.YouTubeExplorer.TagDownloader;
import com.obnevex.vizmato.YouTubeExplorer.YoutubeUploadFields;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DZPermissionUtility;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.Utils;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;

public class ExploreShareActivity extends AppCompatActivity
        implements HuaweiApiClient.OnConnectionFailedListener,
        HuaweiApiClient.ConnectionCallbacks {
    private static final String TAG = ExploreShareActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * The selector code is used for connection resolution in onConnectionFailed, and the upload
     * code for DZPopularUploadTitleActivity; the authorization code appears only in
     * onActivityResult.
     */
    private static final int ACCOUNT_SELECTOR_REQUEST_ID = 0;
    private static final int ACCOUNT_AUTHORIZATION_REQUEST_ID = 3;
    private static final int UPLOAD_REQUEST_ID = 4;

    private Uri mTargetUri;
    /**
     * Guards showNetworkError so the offline dialog is shown at most once per activity instance.
     */
    private boolean isNoNetworkAlertShown;
    private HuaweiApiClient mGoogleApiClient;
    /**
     * Set in onCreate when a target Uri is found and in handleUpload while a connection is
     * pending; uploadVideoToYouTube clears it after its permission step.
     */
    private Boolean isNativeUploadActive = false;

    /**
     * Returns true when offline, after showing the dialog, so callers treat true as a signal to
     * stop.
     */
    private boolean checkForInternetConnection() {
        if (!Utils.isNetworkConnected(this)) {
            showNetworkError();
            return true;
        }
        return false;
    }

    private void connectToGoogleAccount() {
        // Connects at once only when GET_ACCOUNTS is already held.
        if (PermissionUtils.hasAllPermissions(this, new String[]{"android.permission.GET_ACCOUNTS"})) {
            mGoogleApiClient.connect(ExploreShareActivity.this);
        } else {
            // The request code is handled in onRequestPermissionsResult, which connects the client
            // on grant.
            PermissionUtils.requestMissingPermissions(this, new String[]{"android.permission.GET_ACCOUNTS"}, DZPermissionUtility.REQUEST_CODE_REQUEST_GET_ACCOUNTS);
        }
    }

    private void disconnectGoogleAccount() {
        mGoogleApiClient.disconnect();
    }

    private void finishActivity() {
        // Both animations are zero, so the activity closes without a transition, as it also opened
        // in onCreate.
        overridePendingTransition(0, 0);
        finish();
    }

    private void getChannelId() {
    }

    /**
     * With a live connection the upload starts at once. Otherwise the pending flag is set and a
     * connection is made first, and onConnected uploads if a user id is stored.
     */
    private void handleUpload() {
        if (mGoogleApiClient.isConnected()) {
            uploadVideoToYouTube();
        } else {
            isNativeUploadActive = true;
            connectToGoogleAccount();
        }
    }

    private void logoutGoogleAccount() {
        YouTubePrefs.saveLoginState(this, false);
    }

    /**
     * With exit true, the OK button closes the activity; the dialog cannot be cancelled, so OK is
     * the only way to dismiss it.
     */
    private void showAcknowledgeDialog(int resId, final boolean exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setMessage(resId)
                .setCancelable(false)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exit) {
                            finishActivity();
                        }
                    }
                }).create().show();
    }

    private void showNetworkError() {
        if (isNoNetworkAlertShown)
            return;
        try {
            isNoNetworkAlertShown = true;
            DialogUtils.showMessageDialog(this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des), -1,
                    new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            // From Lollipop on, closing waits 100 ms on a Handler for the current
                            // looper before finishing; earlier versions finish at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.removeCallbacks(this);
                                        finishActivity();
                                    }
                                }, 100);
                            } else {
                                finishActivity();
                            }
                        }
                    });
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            // These are logged, and the flag stays true, so no second attempt to show the dialog
            // is made.
            e.printStackTrace();
        }
    }

    private void signOut() {
        // Signing out clears the stored user id and the login state.
        if (mGoogleApiClient.isConnected()) {
            YouTubePrefs.saveUserId(this, "");
            disconnectGoogleAccount();
            logoutGoogleAccount();
            Analytics.from(getBaseContext()).reportStart();
        } else {
            Log.e(TAG, "logout: not signed in");
        }
    }

    private void uploadVideoToYouTube() {
        // Without a stored user id the flow ends with an error toast and the activity closes.
        if (YouTubePrefs.getUserId(this) == null) {
            getChannelId();
            Toast.makeText(this, R.string.error_upload_no_channel, Toast.LENGTH_SHORT).show();
            finishActivity();
        } else {
            try {
                // Continues only when PermissionUtils.requestMissingPermissions returns true; otherwise
                // the activity closes with a toast.
                if (PermissionUtils.requestMissingPermissions(ExploreShareActivity.this, new String[]{"android.permission.GET_ACCOUNTS"}, DZPermissionUtility.REQUEST_CODE_REQUEST_GET_ACCOUNTS)) {
                    Intent intent = new Intent(this, DZPopularUploadTitleActivity.class);
                    // The duration is read in microseconds and cut to whole seconds; for example,
                    // 12,500,000 µs gives 12.
                    int durationSec = (int) (EffectsPlayer.getDurationUs(Utils.getRealPathFromUri(this, mTargetUri)) / 1000000L);
                    intent.putExtra(YoutubeUploadFields.DURATION_KEY, durationSec);
                    try {
                        // The share intent's EXTRA_TITLE becomes the default description; if the
                        // extra is absent, getStringExtra passes null.
                        intent.putExtra("key_default_description", getIntent().getStringExtra(Intent.EXTRA_TITLE));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    intent.setData(mTargetUri);
                    intent.putExtra("key_clear_back_stack", true);
                    startActivityForResult(intent, UPLOAD_REQUEST_ID);
                } else {
                    Log.e(TAG, "uploadVideoToYouTube: permission denied");
                    Toast.makeText(this, R.string.account_permission_deny, Toast.LENGTH_SHORT).show();
                    finishActivity();
                }
                // Cleared after either branch of the permission check, whether or not the title
                // screen opened.
                isNativeUploadActive = false;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.alert_alert_login_failed, Toast.LENGTH_SHORT).show();
                finishActivity();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        switch (requestCode) {
            case ACCOUNT_AUTHORIZATION_REQUEST_ID:
                if (responseCode == RESULT_OK) {
                    getChannelId();
                } else {
                    showAcknowledgeDialog(R.string.account_permission_deny, true);
                }
                break;
            case ACCOUNT_SELECTOR_REQUEST_ID:
                if (responseCode == RESULT_OK) {
                    // After the user resolves the connection problem, connecting starts over
                    // through the permission check.
                    connectToGoogleAccount();
                } else {
                    showAcknowledgeDialog(R.string.alert_alert_login_failed, true);
                }
                break;
            case UPLOAD_REQUEST_ID:
                if (responseCode == RESULT_OK) {
                    showAcknowledgeDialog(R.string.share_to_explore_success, true);
                } else {
                    finishActivity();
                    showAcknowledgeDialog(R.string.share_to_explore_failed, true);
                }

                break;
            default:
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (VERBOSE) Log.v(TAG, "onDisconnected");
    }

    @Override
    public void onConnected() {
        // A stored user id goes straight to the upload; without one, only getChannelId runs.
        if (YouTubePrefs.getUserId(this) != null) {
            uploadVideoToYouTube();
        } else {
            getChannelId();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (VERBOSE) Log.v(TAG, "onConnectionFailed");
        // A resolvable failure launches the resolution screen under the selector request code, so
        // a RESULT_OK there reconnects through onActivityResult; otherwise an error dialog closes
        // the activity.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, ACCOUNT_SELECTOR_REQUEST_ID);
            } catch (IntentSender.SendIntentException e) {
                Log.e("Google SignIn", e.toString(), e);
            }
        } else {
            DialogUtils.showErrorDialog(this, R.string.alert_alert_login_failed, new DialogUtils.PositiveClickListener() {
                @Override
                public void onPositiveClicked() {
                    finishActivity();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
                // A null extras bundle ends in the caught NullPointerException and leaves
                // mTargetUri null; the upload flag is true only when a Uri was found.
                mTargetUri = getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
                isNativeUploadActive = mTargetUri != null;
                Log.d(TAG, "onCreate:shareData: " + mTargetUri);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        overridePendingTransition(0, 0);
        // When offline nothing else is set up, so the client stays null and the network dialog
        // closes the activity.
        if (checkForInternetConnection())
            return;
        new TagDownloader().execute();
        // Built once per instance, with this activity registered as both the connection callback
        // and the failure listener.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new HuaweiApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        // A saved login connects directly. Otherwise handleUpload runs, which uploads at once only
        // if the client already reports a connection.
        if (YouTubePrefs.isLoggedIn(this)) {
            connectToGoogleAccount();
        } else {
            Log.i(TAG, "initView: handling share target");
            handleUpload();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case DZPermissionUtility.REQUEST_CODE_REQUEST_GET_ACCOUNTS: {
                // Only the first grant result is checked, matching the single permission
                // requested; a grant connects the client, and a denial closes the activity with a
                // toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mGoogleApiClient.connect(this);
                    Analytics.from(this).logPauseState();
                } else {
                    Analytics.from(this).logDismiss();
                    Toast.makeText(this, R.string.account_permission_deny, Toast.LENGTH_LONG).show();
                    finishActivity();
                }
                break;
            }
            case DZPermissionUtility.REQUEST_CODE_REQUEST_STORAGE:
                // An empty result array, as on a cancelled request, counts as denied.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.storage_permission_deny, Toast.LENGTH_LONG).show();
                    finishActivity();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
