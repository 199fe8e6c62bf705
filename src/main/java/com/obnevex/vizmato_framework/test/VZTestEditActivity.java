/*
 * Hosts an editing screen. It creates a movie player, puts the player's fragment in the preview
 * container, and wires six horizontal lists and a set of buttons that call the player directly.
 * The player and exporter fields are package-visible because the adapters and export classes reach
 * them through their stored activity reference. Speed is tracked as a level clamped to -1..1 and
 * mapped to a playback rate, while the reverse button drives a separate converter with its own
 * progress dialog. Of the PlayerListener callbacks, only the load-failure and ready-to-play
 * handlers act.
 */
package com.obnevex.vizmato_framework.test;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.AssetLoader;
import app.player.MediaConverter;
import app.player.MoviePlayer;
import app.player.PlayerFactory;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZPlayerError;

import java.util.Locale;

public class VZTestEditActivity extends AppCompatActivity implements MoviePlayer.PlayerListener {
    /**
     * Shared with all six adapters, which apply their selections to it; created in onCreate and
     * released in onDestroy.
     */
    MoviePlayer player;
    /**
     * Replaced with a new controller on each save tap; the export dialog's cancel handler checks
     * it for null before cancelling.
     */
    AssetLoader exporter;
    private TextView speedText;
    private TextView durationText;
    /**
     * Starts at 0 and is kept within -1 to 1 by the speed buttons.
     */
    private int speedLevel;
    /**
     * Replaced on every reverse tap; the dialog's cancel handler reads this field at click time.
     */
    private MediaConverter reverser;

    private void setupLists() {
        // Stored for applySpeed, which writes the current rate label into it.
        speedText = (TextView) findViewById(R.id.current_speed);
        RecyclerView themesList = (RecyclerView) findViewById(R.id.themes_list);
        themesList.setAdapter(new ThemeAdapter(this));
        // Every list uses a horizontal, non-reversed LinearLayoutManager, so its rows scroll
        // sideways as one strip.
        themesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        RecyclerView filtersList = (RecyclerView) findViewById(R.id.filters_list);
        filtersList.setAdapter(new FilterAdapter(this));
        filtersList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        RecyclerView visualFxList = (RecyclerView) findViewById(R.id.ia_visual_list);
        visualFxList.setAdapter(new VisualEffectAdapter(this));
        visualFxList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        RecyclerView stickersList = (RecyclerView) findViewById(R.id.ia_stickers_list);
        stickersList.setAdapter(new StickerAdapter(this));
        stickersList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        RecyclerView audioFxList = (RecyclerView) findViewById(R.id.ia_audio_list);
        audioFxList.setAdapter(new AudioEffectAdapter(this));
        audioFxList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        RecyclerView audioClipsList = (RecyclerView) findViewById(R.id.ia_clips_list);
        audioClipsList.setAdapter(new AudioClipAdapter(this));
        audioClipsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    }

    // speedLevel: 1 = fast forward, -1 = slow motion, 0 = normal
    private void applySpeed() {
        // Tests the sign rather than exact values; e.g. two taps on increase from 0 still leave 1
        // after clamping, giving VZFastForward and the label "FF".
        if (speedLevel > 0) {
            player.applyPlaybackRate(VZMovieRate.VZFastForward);
            speedText.setText("FF");
        } else if (speedLevel < 0) {
            player.applyPlaybackRate(VZMovieRate.VZSlowMotion);
            speedText.setText("SM");
        } else {
            player.applyPlaybackRate(VZMovieRate.VZNormal);
            speedText.setText("Normal");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_framework_edit_test);

        String url = Environment.getExternalStorageDirectory() + "/test.mp4";
        player = PlayerFactory.createPlayer();

        player.setMovieList(url);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edit_preview, player.asFragment());
        // commit only schedules the transaction, so the player fragment is attached after this
        // method returns.
        transaction.commit();

        final View effectsLayout = findViewById(R.id.effects_layout);

        // Runs after setContentView, since it looks up the current-speed text and the six lists in
        // that layout.
        setupLists();

        findViewById(R.id.show_effects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between VISIBLE and GONE; unlike INVISIBLE, GONE also frees the panel's
                // space in the layout.
                if (effectsLayout.getVisibility() == View.VISIBLE) {
                    effectsLayout.setVisibility(View.GONE);
                } else {
                    effectsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        final TextView currentTimeText = (TextView) findViewById(R.id.current_time);
        durationText = (TextView) findViewById(R.id.duration);

        findViewById(R.id.increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped to 1, so extra taps keep fast forward but still reapply it; from -1, one
                // tap returns to 0 and normal speed.
                speedLevel++;
                if (speedLevel > 1) {
                    speedLevel = 1;
                }
                applySpeed();
            }
        });

        findViewById(R.id.decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped to -1, mirroring the increase button.
                speedLevel--;
                if (speedLevel < -1) {
                    speedLevel = -1;
                }
                applySpeed();
            }
        });

        findViewById(R.id.music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String musicUrl = Environment.getExternalStorageDirectory() + "/song.mp3";
                player.setMusicPath(musicUrl);
            }
        });

        findViewById(R.id.no_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.clearMusic();
            }
        });

        findViewById(R.id.endA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.clearAudioEffect();
            }
        });

        findViewById(R.id.endV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.resetVisualEffect();
            }
        });

        findViewById(R.id.endS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.refreshSticker();
            }
        });

        findViewById(R.id.endR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.clearPlaybackRate();
            }
        });

        // The listener creates the exporter, shows the progress dialog and starts writing
        // savedExport.mp4 in external storage.
        findViewById(R.id.save).setOnClickListener(new ExportClickListener(this));

        findViewById(R.id.reverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reverser = PlayerFactory.createConverter();

                final ProgressDialog dialog = new ProgressDialog(VZTestEditActivity.this);
                dialog.setMessage(getString(R.string.toast_reversing));
                // Non-cancelable, so back presses and outside taps do not close it; the result
                // handler below dismisses it.
                dialog.setCancelable(false);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(reverser != null)
                            reverser.cancel();
                    }
                });
                dialog.show();

                // The listener is attached before convert is called, so the result has a receiver.
                reverser.setConvertListener(new MediaConverter.ConvertListener() {
                    @Override
                    public void onResult(final VZPlayerError error) {
                        // Three outcomes: VZNoError shows the finished toast, VZCancelledOperation
                        // the cancelled toast, and any other error the unknown-error toast; each
                        // branch posts its UI work through runOnUiThread.
                        if (error != VZPlayerError.VZNoError) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if(error == VZPlayerError.VZCancelledOperation) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.toast_cancelled), Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getApplicationContext(), getString(R.string.toast_unknown_error), Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_finished), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    // Progress values are ignored; the dialog shows only a message.
                    @Override
                    public void onProgress(int progress) {
                    }
                });

                // Reads test.mp4, the same file the player previews, and writes reversed.mp4
                // beside it in external storage.
                reverser.convert(Environment.getExternalStorageDirectory() + "/test.mp4", Environment.getExternalStorageDirectory() + "/reversed.mp4");
            }
        });

        findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.pause();
            }
        });

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.play();
            }
        });

        // Registered last, after the views the callbacks use, such as durationText, have been
        // assigned.
        player.setPlayerCallback(this);
    }

    /**
     * Required by PlayerListener; this and the other empty handlers take no action.
     */
    @Override
    public void moviePlayerDidStartPlayback() {

    }

    @Override
    public void moviePlayerWillStartLoading() {

    }

    @Override
    public void moviePlayerLoadFailedWithError(VZPlayerError error) {
        // The error is appended to the localized prefix through string concatenation, using its
        // toString form.
        Toast.makeText(VZTestEditActivity.this, getString(R.string.toast_errors) + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void moviePlayerReadyToPlay() {
        // The cast applies to millis before the division. Worked example: 3725 seconds gives
        // millis 3725000 and seconds 3725, so sec = 5, min = 62, hour = 1; min then becomes 2 and
        // the text reads "01:02:05".
        long millis = player.getDurationSeconds() * 1000;
        int seconds = (int) millis / 1000;

        int sec = seconds % 60;
        int min = seconds / 60;
        int hour = min / 60;

        // Reduced only after hour has been taken from the full minute count.
        min = min % 60;

        // Each field is zero-padded to at least two digits, and larger hour counts simply widen.
        String timeString = String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hour, min, sec);
        durationText.setText(timeString);
        // A time listener is attached on each ready event, and its handler ignores the reported
        // time.
        player.setTimeListener(new MoviePlayer.TimeListener() {
            @Override
            public void onTimeChanged(long time) {

            }
        });
    }

    @Override
    public void moviePlayerSeekDidStart() {

    }

    @Override
    public void moviePlayerSeekDidFinish() {

    }

    @Override
    public void moviePlaybackDidReachEnd() {

    }

    @Override
    public void moviePlayerDidPausePlayback() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player created in onCreate after the superclass teardown.
        player.release();
    }
}
