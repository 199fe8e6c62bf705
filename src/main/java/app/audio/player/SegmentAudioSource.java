/*
 * Reads audio for the clips of a Timeline one segment at a time, remapping each decoded buffer's
 * timestamp from file time to output time before it reaches the caller's listener. Callers run
 * start, then call readSample repeatedly; each call steps the decoder once, and decoderListener
 * decides whether the buffer falls inside the current clip. When a segment ends, ClipTimeline
 * picks the next action: finish the stream, seek within the same decoder, or reopen a decoder on
 * the current clip's file. The seeking and switching flags make decoderListener ignore callbacks
 * raised while the source repositions itself.
 */
package app.audio.player;

import android.media.MediaFormat;
import android.util.Log;

import app.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class SegmentAudioSource {
	private static final String TAG = "SegmentAudioSource";
	private final ClipTimeline segments;
	private final SampleListener listener;
	private AudioDecoder extractor;
	private FallbackDecoder decoder;
	private boolean decoderActive;
	private boolean active;
	/**
	 * Timestamp of the last decoded buffer in file time. It is -1 after a segment end and 0 after
	 * a seek or reopen, so the end check in readSample does not fire again at once.
	 */
	private long position;
	private boolean seeking;
	private boolean switching;
	private boolean ignoreRelease;

	SegmentAudioSource(Timeline timeline, SampleListener listener) {
		timeline.getClipCount();
		this.listener = listener;
		switching = false;
		segments = new ClipTimeline(timeline);
		extractor = new AudioDecoder(decoderListener, 0);
	}

	private boolean readWithDecoder() {
		decoder.extract(1);
		if (position >= segments.segEndUs) {
			Log.e(TAG, "Audio reached end of segment " + position + ">=" + segments.segEndUs);
			decoderListener.onEndOfStream();
		}
		return !active;
	}

	/**
	 * Variant 2 keeps the open decoder and only seeks it. Any other variant closes the decoder and
	 * opens the current clip's file again, with switching set so callbacks caused by the close are
	 * ignored.
	 */
	private void resetToSegment(int variant) {
		if (variant == 2) {
			segments.moveToCurrentClip();
			segments.reloadSegment();
			extractor.seekTo(segments.consumePendingSeek());
			return;
		}
		try {
			switching = true;
			extractor.close();

			segments.reloadSegment();
			segments.moveToCurrentClip();

			try {
				position = 0L;
				extractor = new AudioDecoder(decoderListener, 0);
				extractor.open(new File(segments.moveToCurrentClip().getFilePath()));
				extractor.seekTo(segments.consumePendingSeek());
			} catch (IOException | InvalidParameterException exc) {
				exc.printStackTrace();
				active = false;
				listener.onEndOfStream();
			}
		} finally {
			switching = false;
		}
	}

	/**
	 * Returns true once the source is inactive, which DualTrackPlayer treats as end of data.
	 */
	boolean readSample() {
		if (decoderActive)
			return readWithDecoder();
		extractor.doExtraction();
		if (position >= segments.segEndUs) {
			Log.e(TAG, "Audio reached end of segment " + position + ">=" + segments.segEndUs);
			decoderListener.onEndOfStream();
		}

		return !active;
	}

	public void seekTo(long pos) {
		position = 0L;
		if (switching) {
			Log.w(TAG, "seekTo: seek called while switching");
			return;
		}
		seeking = true;
		int variant = segments.seekTo(pos);
		if (variant == 1) {
			if (decoderActive) decoder.seekTo(pos);
			else extractor.seekTo(segments.consumePendingSeek());
			seeking = false;
			return;
		}
		resetToSegment(variant);
		seeking = false;
	}

	/**
	 * Must be called before readSample, since it opens the decoder and sets active.
	 */
	void start() throws IOException {
		String path = segments.moveToCurrentClip().getFilePath();
		long pos = segments.reloadSegment().getDuration();
		extractor.open(new File(path));
		extractor.seekTo(pos);
		decoder = new FallbackDecoder(DZEffectsPlayer.getAudioDuration(path), listener);
		decoder.seekTo(pos);
		active = true;
	}

	void stop() {
		extractor.close();
	}

	private final SampleListener decoderListener = new SampleListener() {
		@Override
		public void onBufferReleased(int streamId) {
			if (ignoreRelease) {
				ignoreRelease = false;
				Log.v(SegmentAudioSource.TAG, "DZAudioExtractor::onReleaseAudioDecoder");
				return;
			}
			if (!seeking && !switching) {
				active = false;
				listener.onBufferReleased(streamId);
			}
		}

		@Override
		public void onEndOfStream() {
			if (!seeking && !switching) {
				position = -1L;
				int variant = segments.handleEndOfSegment();
				if (variant == 4) listener.onEndOfStream();
				else resetToSegment(variant);
			}
		}

		@Override
		public void onFormatChanged(MediaFormat format) {
			listener.onFormatChanged(format);
		}

		@Override
		public void onFlush() {
			listener.onFlush();
		}


		@Override
		public void onSampleAvailable(byte[] data, int offset, int length, long stamp, int streamId) {
			position = stamp;
			// Maps file time into clip time: stamp 5,000,000 with segStartUs 4,000,000 and
			// clipStartUs 10,000,000 gives 11,000,000. Only results above clipStartUs and up to
			// clipEndUs are passed on. Past clipEndUs, position becomes clipStartUs + segEndUs,
			// which reaches segEndUs for a non-negative clipStartUs, so the next readSample ends
			// the segment.
			long vout = (stamp + segments.clipStartUs) - segments.segStartUs;
			if (vout > segments.clipEndUs) {
				Log.d(SegmentAudioSource.TAG, "reached end of segment lets step out");
				position = segments.clipStartUs + segments.segEndUs;
			} else if (vout > segments.clipStartUs)
				listener.onSampleAvailable(data, offset, length, vout, streamId);
		}
	};

	public interface SampleListener {
		void onBufferReleased(int streamId);

        void onEndOfStream();

		void onFormatChanged(MediaFormat format);

		void onFlush();

		void onSampleAvailable(byte[] data, int offset, int length, long presentationTimeUs, int streamId);
	}
}
