/*
 * Converts one media file by wrapping it as a single-clip Timeline and passing that to a
 * VideoReverser, which calls back into this same object for progress, completion and errors that
 * are relayed to the ConvertListener as VZPlayerError values. A run is one-shot: an undecodable
 * source or a completed run nulls the timeline, output path and reverser, and the unsupported flag
 * is never reset.
 */
package app.convert;

import java.io.File;

import app.audio.player.DeviceCaps;
import app.effects.MediaUtils;
import com.obnevex.vizmato_framework.exceptions.VZException;
import app.player.MediaConverter;
import app.preset.FeatureCache;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import video.gl.VideoReverser;

import com.obnevex.vizmato_framework.constants.VZPlayerError;

public class ConverterImpl implements MediaConverter, VideoReverser.Listener {
    private boolean unsupported = false;
    private boolean cancelled = false;
    private Timeline timeline;
    private ConvertListener listener;
    private VideoReverser reverser;
    private String outputPath;
    public ConverterImpl() {
        reverser = new VideoReverser(this);
    }

    @Override
    public void setConvertListener(ConvertListener listener) {
        this.listener = listener;
        // A listener attached after convert has already rejected the source still gets the
        // unsupported result at once.
        if(unsupported && listener != null) {
            listener.onResult(VZPlayerError.VZUnsupportedFileError);
        }
    }

    @Override
    public void convert(String source, String dest) {

        if(!new File(source).exists()) {
           throw new VZException(3);
        }

        // On an undecodable source the reverser is dropped without starting, and because
        // unsupported is now set, a later cancel throws instead of reporting anything.
        if(!DeviceCaps.canDecodeVideo(source, null, FeatureCache.getFeatures(null))) {

            unsupported = true;
            if(listener != null) {
                listener.onResult(VZPlayerError.VZUnsupportedFileError);
            }
            timeline = null;
            reverser = null;
            outputPath = null;
            return;
        }

        // The whole source becomes a single clip at index 0, using the file's duration in
        // microseconds.
        timeline = new Timeline();
        long duration = MediaUtils.getDurationUs(source);
        VideoClip clip = new VideoClip(source, duration);
        timeline.insertClip(clip, 0);
        outputPath = dest;
        reverser.start(timeline, dest);
    }

    @Override
    public void cancel() {
        if(unsupported) throw new VZException(0);
        cancelled = true;
        // The reverser is null after completion, so cancelling then reports a cancelled result
        // straight to the listener instead of going through the reverser.
        if(reverser == null) {
            if(listener != null) {
                listener.onResult(VZPlayerError.VZCancelledOperation);
            }
        } else {
            reverser.cancel();
        }
    }

    @Override
    public void onCompletion() {
        timeline = null;
        outputPath = null;
        reverser = null;
        if(listener != null) listener.onResult(VZPlayerError.VZNoError);
    }

    @Override
    public void onError(String err) {
        if(listener != null) {
            // The cancelled flag set by cancel turns a reverser error into a cancelled result
            // rather than an unknown error.
            if(cancelled) {
                listener.onResult(VZPlayerError.VZCancelledOperation);
            } else {
                listener.onResult(VZPlayerError.VZUnknownError);
            }
        }
    }

    @Override
    public void onProgress(int percentage) {
        if (listener != null) {
            listener.onProgress(percentage);
        }
    }
}
