/*
 * Runs the export of a Timeline to a file through MovieGenerator and reports the outcome to a
 * LoadListener. load stops the preview fragment, records the output path and callback, builds a
 * generator whose callbacks reset the preview player, and starts generation with the stored
 * settings. cancel pauses the generator and sets a flag, and the generation callbacks check that
 * flag to report onCancelled instead of onLoaded or onFailed.
 */
package app.export;

import android.net.Uri;

import app.audio.player.MovieGenerator;
import app.camera.recorder.MoviePlayerFragment;
import app.player.AssetLoader;
import app.timeline.Timeline;

import java.util.HashMap;

/**
 * setRenderer must be called before load, because the generator callbacks call
 * renderer.resetPlayerState() without a null check. setSettings is passed through as given.
 */
public class MovieExportPresenter implements AssetLoader {
    private Timeline timeline;
    private MovieGenerator movieGenerator;
    private MoviePlayerFragment renderer;
    private String outputPath;
    private HashMap<String, Object> settings;
    /**
     * started lets cancel act only once load has created a generator; cancelled turns the next
     * completion or failure into onCancelled.
     */
    private boolean started = false;
    private boolean cancelled = false;
    private LoadListener callback;
    /**
     * Latest percentage the generator has reported.
     */
    private int progress;


    public MovieExportPresenter(Timeline timeline) {
        this.timeline = timeline;
    }

    @Override
    public void load(String outputPath, LoadListener callback) {
        try {
            renderer.stopRenderingVideo();
        }catch (Exception e){
            e.printStackTrace();
        }

        this.outputPath = outputPath;
        this.callback = callback;
        started = true;
        // Cleared on each load, so a load that follows a cancel reports its real outcome.
        cancelled = false;

        movieGenerator = new MovieGenerator(timeline,
                new MovieGenerator.GenerationListener() {
                    @Override
                    public void onMovieGenerationComplete(String path, Uri uri) {
                        // Either way the preview player is reset first; after a cancel, even a
                        // finished file is reported as cancelled.
                        renderer.resetPlayerState();
                        if (MovieExportPresenter.this.callback != null) {
                            if (cancelled) {
                                MovieExportPresenter.this.callback.onCancelled();
                            } else {
                                MovieExportPresenter.this.callback.onLoaded();
                            }
                        }
                    }

                    @Override
                    public void onMovieGenerationFailed(String message, boolean didCancelReceive) {
                        // A failure after cancel is reported as a cancellation, because the pause
                        // in cancel can end the run this way.
                        renderer.resetPlayerState();
                        if (MovieExportPresenter.this.callback != null) {
                            if (cancelled) {
                                MovieExportPresenter.this.callback.onCancelled();
                            } else {
                                MovieExportPresenter.this.callback.onFailed();
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        MovieExportPresenter.this.progress = progress;
                    }
                });

        movieGenerator.setFlavourInfo(settings);
        movieGenerator.startGeneration(outputPath, false);
    }

    @Override
    public void cancel() {
        // Before load there is no generator, so cancelling does nothing.
        if (!started)
            return;

        cancelled = true;
        movieGenerator.pause();
    }


    public void setSettings(HashMap<String, Object> extraInfo) {
        this.settings = extraInfo;
    }

    public void setRenderer(MoviePlayerFragment renderer) {
        this.renderer = renderer;
    }
}
