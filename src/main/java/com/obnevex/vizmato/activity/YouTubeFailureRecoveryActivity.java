/*
 * Base activity that handles YouTube player initialization failures. Recoverable errors show the
 * library's error dialog under RECOVERY_DIALOG_REQUEST, and other errors show a toast with the
 * result text. When the dialog's activity returns, the player is initialized again through the
 * provider that subclasses supply.
 */
package com.obnevex.vizmato.activity;

import android.content.Intent;
import android.widget.Toast;

import com.obnevex.multimedia.utils.CipherHelper;
import com.obnevex.vizmato.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(getString(R.string.error_player), result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the recovery request retries initialization with the decrypted developer
        // key, whatever the resultCode is; other request codes are ignored.
        if (requestCode == RECOVERY_DIALOG_REQUEST )
        {
            getYouTubePlayerProvider().initialize(CipherHelper.getInstance().decryptBase64("j45HY1Nozcz28u0Dvv6S4uNCuAqylXCdfqC3SDDtZQmvocWMvHo2wCOJ+S7WAVlh"), this);
        }
    }

    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();

}
