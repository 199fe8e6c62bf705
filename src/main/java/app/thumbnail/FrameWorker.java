/*
 * Runs a background loop that turns queued timeline times into thumbnail bitmaps for the listener.
 * run reads state on each pass: 0 opens the extractor on the clip at currentIndex, 1 handles one
 * queued item, and 2 releases the extractor and ends. The loop also ends once pending is empty, so
 * addFrames must come before start. Each item moves the tracker to its time, then loads a stored
 * file if one exists, or else decodes the frame.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.audio.TimelineTracker;
import app.timeline.Timeline;

import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videocreation.VideoFrameExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

class FrameWorker implements Runnable {
	private final TimelineTracker timeline;
	private final Timeline project;
	/**
	 * pending is the work order, which prioritizeVisible reshuffles; requested holds the items
	 * still allowed one retry.
	 */
	private final ArrayList<FrameItem> pending;
	private final ArrayList<FrameItem> requested;
	private VideoFrameExtractor.ExtractorListener listener;
	private VideoFrameExtractor extractor;
	private Thread thread;
	private int state = 0, currentIndex;
	private final String cacheDir;
	private boolean highQuality;
	private volatile boolean running;
	private boolean waiting;

	FrameWorker(Timeline tl, VideoFrameExtractor.ExtractorListener listener, boolean highQuality) {
		this.highQuality = highQuality;
		this.timeline = new TimelineTracker(tl);
		this.project = tl;
		this.currentIndex = 0;
		this.listener = listener;
		pending = new ArrayList<>();
		requested = new ArrayList<>();
		state = 0;
        this.cacheDir = Utils.createThumbnailDirectory();
	}

	private void processNextFrame() {
		try {
			// prioritization of visible frames
			prioritizeVisible();
			if (pending.size() > 0) {
				FrameItem curr = pending.remove(0);
				// Milliseconds become microseconds here, so 1500 ms gives 1,500,000.
				long frameTime = curr.getTimeMs() * 1000L;
				Bitmap currentFrame;
				// 3: the extractor has to be reopened on the tracker's next clip
				if (timeline.seekTo(frameTime) == 3)
				{
					refreshGrabber();
				} else {
					timeline.advanceToNextClip();
				}
                currentFrame = null;
                File thmFile = thumbnailFile(curr);
                if(thmFile.exists())
                {
                    currentFrame = loadBitmap(thmFile);
                }else {
                    try {
                        currentFrame = extractor.getFrameAt(timeline.consumePendingPosition());
                    }catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }
				// A failed frame goes to the back of the queue once and is retried after the others;
				// it leaves the requested list, so a second failure drops it. The listener still
				// receives null for it.
				if (currentFrame == null && requested.remove(curr)) {
					pending.add(curr);
				}
				// Delivery stops once stop() has set state 2 and cleared the listener.
				if (state == 1 && listener != null) {
					listener.onFrameReceived(currentFrame, String.valueOf(curr.getTimeMs()), curr.index);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidParameterException e) {
			// An invalid parameter ends the worker: the extractor is released and run exits on its
			// next check.
			if (extractor != null) {
				extractor.release();
			}
			running = false;
		}
	}

	/**
	 * Returns an RGB_565 copy of the decoded file and recycles the decoded original, or returns
	 * null on I/O failure.
	 */
	private Bitmap loadBitmap(File thmFile) {
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(thmFile);
			Bitmap bm = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			Bitmap copy = bm.copy(Bitmap.Config.RGB_565, false);
			bm.recycle();
			return copy;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private File thumbnailFile(FrameItem curr) {

		// Files are named by time in microseconds, so 1500 ms maps to thm1500000.jgp in the
		// thumbnail directory.
		return  new File(cacheDir, "thm"+(curr.getTimeMs() *1000)+".jgp");
	}

	/**
	 * Moves each pending item whose time matches a visible requested item to the front; for
	 * example, pending [A, B, C] with only C visible becomes [C, A, B]. len stays valid because
	 * each move removes one entry and adds one. Exceptions are logged and leave the order as far
	 * as it got.
	 */
	private void prioritizeVisible() {
		Iterator<FrameItem> requestedIterator;
		try {
			int len = pending.size();
			requestedIterator = requested.iterator();
			while (requestedIterator.hasNext()) {
				FrameItem item = requestedIterator.next();
				if (listener.checkForFrameVisibility(item.getTimeMs())) {
					for (int i = 0; i < len; i++) {
						FrameItem pendingItem = pending.get(i);
						if (pendingItem.getTimeMs() == item.getTimeMs()) {
							pending.remove(i);
							pending.add(0, pendingItem);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failure to open is rethrown as a NullPointerException, which run catches before returning.
	 */
	private boolean startGrabber() {
		extractor = new VideoFrameExtractor(cacheDir, highQuality);
		try {
			extractor.open(project.getClipAt(currentIndex).getPath(), listener);
			state = 1;
			return true;
		} catch (InvalidParameterException | IOException e) {
			throw new NullPointerException("not created decoded");
		}
	}

	/**
	 * Reopens the existing extractor on the clip the tracker advances to.
	 */
	private void refreshGrabber() throws IOException {
		if (extractor != null) {
			extractor.release();
			extractor.open(timeline.advanceToNextClip().getPath(), listener);
		}
	}

	/**
	 * Wakes a thread blocked on pending, but only if waiting was set.
	 */
	void resume() {
		if (waiting) {
			waiting = false;
			synchronized (pending) {
				pending.notify();
			}
		}
	}

	void addFrames(ArrayList<FrameItem> frames) {
		Iterator<FrameItem> it = frames.iterator();
		while (it.hasNext()) {
			FrameItem frame = it.next();
			pending.add(frame);
			requested.add(frame);
		}
	}

	void start() {
		if (this.thread != null) {
			return;
		}
		this.state = 0;
		this.waiting = false;
		this.running = true;
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * Pauses the extractor and requests state 2 so run releases it on its next pass; clearing the
	 * listener suppresses further callbacks.
	 */
	void stop() {
		if (extractor != null) {
			extractor.pause();
		}
		this.listener = null;
		this.state = 2;
		if (this.waiting) {
			this.waiting = false;
			synchronized (this.pending) {
				this.pending.notify();
			}
		}
	}

	@Override
	public void run() {
		while (running) {
			int currentState = this.state;
			if (currentState == 0) {
				try {
					if (startGrabber()) {
						this.state = 1;
					} else {
						running = false;
						return;
					}
				} catch (Exception e) {
					return;
				}
			} else if (currentState == 1) {
				try {
					processNextFrame();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (currentState == 2) {
				if (extractor != null) {
					extractor.release();
				}
				running = false;
			}

			// thread stays set after the loop ends, so start() will not run this worker again.
			if (pending.size()<1)
			{
				if (extractor != null) {
					extractor.release();
				}
				running = false;
			}
		}
	}
}
