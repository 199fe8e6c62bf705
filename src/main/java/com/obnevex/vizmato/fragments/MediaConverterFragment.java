/*
 * Runs a progress screen that converts a batch of video clips and then rewrites the shared
 * timeline to use the converted files. onCreateView checks free space, reads the clip paths and
 * per-clip conversion flags from the arguments, and works out an output size for each clip. It
 * then creates temp output files and starts a MediaConverter whose listener forwards progress to
 * the text view. When the converter finishes, the listener edits DZDazzleApplication.getMovie()
 * and posts onCompletion(mErrorCode) to the main thread. The close button, stop() and the storage
 * monitor's low-memory call each set an error code and cancel the converter. If no converter
 * exists, they call the completion callback directly instead, so setOnCompletionCallback must be
 * called before any of these paths run.
 */
package com.obnevex.vizmato.fragments;

import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.media.convert.ConversionListener;
import app.media.convert.MediaConverter;
import app.audio.EffectsPlayer;
import app.audio.ResolutionChecker;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.effectplayer.MediaValidator;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.Utils;

import java.io.IOException;
import java.util.Locale;

/**
 * Progress fragment that drives the conversion and reports its outcome as one of the ERROR_* codes
 * below.
 */
public class MediaConverterFragment extends Fragment  implements StorageMonitor.LowMemoryListener {
    private static final String TAG = MediaConverterFragment.class.getSimpleName();

    private final static boolean VERBOSE = false;

    /**
     * Member variables
     */

    private MediaConverter mMediaConverter;
    /**
     * Read at completion time, not at construction, so it can be set any time before a result is
     * reported.
     */
    private CompletionCallback mCompletionCallback;
    /**
     * Source paths from the "INVALID_CLIPS" argument; index i lines up with mDestinationClips, the
     * output size arrays and the conversion flags.
     */
    private String[] mInvalidClips;
    private String[] mDestinationClips;
    /**
     * Stays -1 until onCreateView sets it to 0 just before the views show their first progress
     * text.
     */
    private long mCurrentProgress = -1;
    /**
     * Result passed to the completion callback; it is reset to ERROR_OK in onCreateView and later
     * overwritten by cancel, disk-full or failure paths.
     */
    private int mErrorCode;
    public final static int ERROR_OK = 0;
    public final static int ERROR_CONVERSION_FAILED = -1;
    public final static int ERROR_DISK_FULL = -2;
    public final static int ERROR_CANCELED = -3;
    /**
     * Kept so that a color set before the views exist is still applied in setupViews.
     */
    private int mBackgroundColor = 0;
    private ImageButton mCloseButton;
    private TextView mProgressText, mMessage;
    private View mProgressParentLayout;
    private StorageMonitor mMemoryAnalyser;
    /**
     * Makes stop() act only on its first call.
     */
    private boolean mStopCalled = false;

    public interface CompletionCallback {
        void onCompletion(int errorCode);
    }

    private void cancelNotification() {
        mProgressText.setVisibility(View.INVISIBLE);
        mMessage.setText(R.string.progress_cancel_message);
    }

    /**
     * Rounds each side up to the next multiple of 16 and leaves exact multiples unchanged, e.g.
     * 1080x720 becomes 1088x720 because 1080 % 16 = 8 adds 8, while 720 % 16 = 0.
     */
    private int[] getClosest16MultipleResolution(int videoWidth, int videoHeight) {
        int[] downscaleWindow = {
                videoWidth,
                videoHeight
        };
        if (downscaleWindow[0] % 16 != 0) {
            downscaleWindow[0] += 16 - (downscaleWindow[0] % 16);
        }
        if (downscaleWindow[1] % 16 != 0) {
            downscaleWindow[1] += 16 - (downscaleWindow[1] % 16);
        }
        return downscaleWindow;
    }

    /**
     * Returns the rotation in degrees from the file's metadata, or 0 when the file can't be opened
     * or the rotation entry is missing or not a number.
     */
    private int getMediaRotation(String filepath) {
        int rotation = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filepath);
            try {
                rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                retriever.release();
            }
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Returns {width, height} from metadata; any entry that can't be parsed stays 0, and both stay
     * 0 if the file can't be opened.
     */
    private int[] getResolution(String filepath) {
        int[] resolution = new int[2];
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filepath);
            try {
                resolution[0] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                resolution[1] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            retriever.release();
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }
        return resolution;
    }


    private void setupViews(View rootView) {

        mCloseButton = (ImageButton) rootView.findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button stops repeated taps from cancelling again; reset() enables
                // it again.
                v.setEnabled(false);
                closeFragment();
            }
        });

        mProgressText = (TextView) rootView.findViewById(R.id.textview_progress_value);
        mMessage = (TextView) rootView.findViewById(R.id.message);
        // The "message" argument is the text shown while the conversion runs.
        mMessage.setText(getArguments().getString("message"));

        Runnable run = new Runnable() {
            public void run() {
                // Skips the update if the fragment is no longer attached, since getActivity()
                // would then be null.
                if (isAdded())
                    mProgressText.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.progress_text), mCurrentProgress));
            }
        };
        mProgressText.post(run);
        mProgressParentLayout = rootView.findViewById(R.id.progress_parent_layout);
        mProgressParentLayout.setBackgroundColor(mBackgroundColor);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.save_progress_bar);
        int color = Utils.getColor(getActivity(), R.color.app_accent_pink);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * With a converter, only cancel is called here and the callback is left to
     * onConversionFinished; without one, the callback gets the current mErrorCode right away.
     */
    private void stopConversion() {
        if (mMemoryAnalyser != null)
            mMemoryAnalyser.stop();
        if (mMediaConverter != null) {
            mMediaConverter.cancel();
        } else if (mCompletionCallback != null) {
            mCompletionCallback.onCompletion(mErrorCode);
        }
    }

    public void closeFragment() {
        cancelNotification();
        // Set before stopping so that the failure branch of the listener, which keeps
        // ERROR_CANCELED, does not report ERROR_CONVERSION_FAILED.
        mErrorCode = ERROR_CANCELED;
        stopConversion();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mErrorCode = ERROR_OK;
        // A fresh StorageMonitor checks space once; with no space, no view is built and the
        // callback, if set, gets ERROR_DISK_FULL.
        if (!new StorageMonitor().hasEnoughSpace()) {
            Log.e(TAG, "onCreateView: no space available");
            mErrorCode = ERROR_DISK_FULL;
            stopConversion();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        mMemoryAnalyser = new StorageMonitor();
        // Keeps watching storage during conversion; low space calls back onMemoryError on this
        // fragment.
        mMemoryAnalyser.start(new Handler(), this);
        mInvalidClips = getArguments().getStringArray("INVALID_CLIPS");
        boolean[] isVideoConversionNeeded = getArguments().getBooleanArray("INVALID_VIDEO");
        // Without clips or flags there is nothing to convert, so the monitor is stopped and no
        // view is returned.
        if (mInvalidClips == null ||
                mInvalidClips.length <= 0 ||
                isVideoConversionNeeded == null) {
            mMemoryAnalyser.stop();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        mDestinationClips = new String[mInvalidClips.length];
        int[] destWidths = new int[mInvalidClips.length];
        int[] destHeights = new int[mInvalidClips.length];

        // Sized from the flags array and never filled in, so every clip is passed to the converter
        // with its audio not muted.
        boolean[] isAudioMuted = new boolean[isVideoConversionNeeded.length];

        // The loop reads isVideoConversionNeeded[i] for each clip, so the flags array must be at
        // least as long as the clip array.
        for (int i = 0; i < mInvalidClips.length; i++) {
            int[] srcRes = getResolution(mInvalidClips[i]);
            int srcWidth = srcRes[0];
            int srcHeight = srcRes[1];
            int videoRotation = getMediaRotation(mInvalidClips[i]);
            // A 90 or 270 degree rotation means the stored frame is displayed sideways, so width
            // and height are swapped to match the displayed shape.
            if (videoRotation == 90 || videoRotation == 270) {
                srcWidth = srcRes[1];
                srcHeight = srcRes[0];
            }
            // Clips that only need other changes keep their displayed size unchanged.
            if (!isVideoConversionNeeded[i]) {
                destWidths[i] = srcWidth;
                destHeights[i] = srcHeight;
            } else {
                // Only the first entry of the best resolution is used; it sets the longer side,
                // and the shorter side is scaled to keep the aspect ratio and truncated by the int
                // cast. For example, a 1920x1080 source with a first entry of 1280 gives 1080 /
                // 1.5 = 720, so the output is 1280x720.
                if (srcWidth > srcHeight) {
                    int[] bestRes = ResolutionChecker.getBestResolution(srcWidth, srcHeight, DZDazzleApplication.getUnSupportedFeatures());
                    destWidths[i] = bestRes[0];
                    destHeights[i] = (int) (srcHeight / ((float) srcWidth / bestRes[0]));
                } else {
                    int[] bestRes = ResolutionChecker.getBestResolution(srcWidth, srcHeight, DZDazzleApplication.getUnSupportedFeatures());
                    destHeights[i] = bestRes[0];
                    destWidths[i] = (int) (srcWidth / ((float) srcHeight / bestRes[0]));
                }
                // The scaled size is then rounded up to multiples of 16.
                int[] destRes = getClosest16MultipleResolution(destWidths[i], destHeights[i]);
                destWidths[i] = destRes[0];
                destHeights[i] = destRes[1];
            }

            mDestinationClips[i] = Utils.createTempVideoFile().getPath();
        }

        mMediaConverter = new MediaConverter(mInvalidClips, mDestinationClips, destWidths, destHeights, isAudioMuted, new ConversionListener() {
            // Holds the latest progress value the converter reported.
            int mProgress = 0;

            @Override
            public void onProgress(int progress) {
                mProgress = progress;
                setProgressDirect(mProgress);
            }

            @Override
            public void onConversionFinished(boolean success, int convertedClipIdx) {
                if (mMemoryAnalyser != null)
                    mMemoryAnalyser.stop();
                // On success, each source is replaced at the first timeline position with the same
                // path, keeping that position.
                if (success) {
                    Timeline movie = DZDazzleApplication.getMovie();
                    for (int i = 0; i < mInvalidClips.length; i++) {

                        //Check if this clip is present in movie object
                        for (int moviePos = 0; moviePos < movie.getClipCount(); moviePos++) {
                            VideoClip clip = movie.getClipAt(moviePos);

                            if (mInvalidClips[i].equals(clip.getPath())) { //If present get its duration get delete it from movie object and
                                long durationMs = EffectsPlayer.getDurationUs(mDestinationClips[i]); //Insert the converted clip to its position
                                movie.removeClip(moviePos);
                                // If the converted file reports no duration, the source duration
                                // is used instead; if both are 0, the clip is removed and not put
                                // back.
                                if (durationMs == 0)
                                    durationMs = EffectsPlayer.getDurationUs(mInvalidClips[i]);
                                if (durationMs > 0) {
                                    VideoClip newClip = new VideoClip(mDestinationClips[i], durationMs);
                                    movie.insertClip(newClip, moviePos);
                                }
                                break;
                            }
                        }
                    }

                } else {
                    if (mErrorCode != ERROR_CANCELED)
                        mErrorCode = ERROR_CONVERSION_FAILED;
                    Timeline movie = DZDazzleApplication.getMovie();
                    String brokenClipPath = mInvalidClips[convertedClipIdx];
                    for (int i = 0; i < mInvalidClips.length; i++) {
                        for (int moviePos = 0; moviePos < movie.getClipCount(); moviePos++) {
                            VideoClip clip = movie.getClipAt(moviePos);
                            // found a corrupted clip, delete it and any subsequent clips
                            if (mInvalidClips[i].equals(clip.getPath()) && mInvalidClips[i].equals(brokenClipPath)) {
                                // The broken clip and every timeline clip after it are removed,
                                // and setting i past the end stops the outer scan too.
                                while (moviePos < movie.getClipCount()) {
                                    movie.removeClip(moviePos);
                                }
                                // bail out of outer loop
                                i = mInvalidClips.length;
                                break;
                            } else if (mInvalidClips[i].equals(clip.getPath())) { //If present get its duration get delete it from movie object and
                                long durationMs = EffectsPlayer.getDurationUs(mDestinationClips[i]); //Insert the converted clip to its position
                                movie.removeClip(moviePos);
                                if (durationMs > 0) {
                                    VideoClip newClip = new VideoClip(mDestinationClips[i], durationMs);
                                    movie.insertClip(newClip, moviePos);
                                }
                                break;
                            }
                        }
                    }
                }

                // Posting to the main looper makes the callback run on the main thread, whatever
                // thread the converter reports from.
                if (mCompletionCallback != null)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mCompletionCallback.onCompletion(mErrorCode);
                        }
                    });
            }

        });
        // Conversion starts before the view is inflated, so progress may arrive before
        // mProgressText exists; setProgressDirect drops those updates.
        mMediaConverter.start();

        View rootView = inflater.inflate(R.layout.fragment_converter, container, false);
        if (getActivity() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCurrentProgress = 0;
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mMemoryAnalyser != null)
            mMemoryAnalyser.stop();
        // Clearing this makes later setProgressDirect calls do nothing.
        mProgressText = null;
        super.onDestroy();
    }

    @Override
    public void onMemoryError() {
        // Low storage during conversion marks the result as disk full before cancelling.
        mErrorCode = ERROR_DISK_FULL;
        stopConversion();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void reset() {
        if (mCloseButton != null)
            mCloseButton.setEnabled(true);
    }

    public void setBackgroundColor(int backgroundColor) {
        // Applied now if the layout exists, otherwise later in setupViews.
        mBackgroundColor = backgroundColor;
        if (mProgressParentLayout != null)
            mProgressParentLayout.setBackgroundColor(backgroundColor);
    }

    public void setOnCompletionCallback(CompletionCallback completionCallback) {
        mCompletionCallback = completionCallback;
    }

    public void setProgressDirect(final long progress) {
        if (mProgressText != null)
            mProgressText.post(new Runnable() {
                public void run() {
                    if (isAdded())
                        mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), progress));
                }
            });
    }

    public void stop() {
        // Only the first call acts; later calls return at once.
        if (mStopCalled) return;
        mStopCalled = true;
        if (mMemoryAnalyser != null)
            mMemoryAnalyser.stop();
        if (mMediaConverter != null) {
            mMediaConverter.cancel();
            mErrorCode = ERROR_CANCELED;
        } else if (mCompletionCallback != null) {
            // With no converter, the callback gets ERROR_CANCELED directly rather than the stored
            // mErrorCode.
            mCompletionCallback.onCompletion(ERROR_CANCELED);
        }
    }

    /**
     * ERROR_OK and ERROR_CANCELED map to null instead of a message, and any code outside the four
     * constants maps to "Unknown".
     */
    public static String getConversionErrorString(int errorCode) {
        switch (errorCode) {
            case MediaConverterFragment.ERROR_OK:
                return null;
            case MediaConverterFragment.ERROR_CANCELED:
                return null;
            case MediaConverterFragment.ERROR_CONVERSION_FAILED:
                return "Conversion Failed";
            case MediaConverterFragment.ERROR_DISK_FULL:
                return "Disk Full";
            default:
                return "Unknown";
        }
    }

    /**
     * Maps MediaValidator error codes to display text; other codes give "Unknown".
     */
    public static String getValidationErrorString(int errorCode) {
        switch (errorCode) {
            case MediaValidator.ERR_AUDIO_SAMPLE_RATE:
                return "Unsupported Audio Sample Rate";
            case MediaValidator.ERR_UN_SUPPORTED_RESOLUTION:
                return "Unsupported Resolution";
            case MediaValidator.ERR_INVALID_FILE_FORMAT:
                return "Unsupported File Format";
            case MediaValidator.ERR_VIDEO_THUMBNAIL:
                return "Thumbnail not supported";
            default:
                return "Unknown";
        }
    }
}
