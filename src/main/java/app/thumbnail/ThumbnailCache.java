/*
 * Supplies timeline thumbnails from a size-limited memory cache that a background worker fills.
 * getThumbnail returns a cached bitmap or null; on a miss it marks the key pending and wakes the
 * worker. onFrameReceived stores each frame and forwards those whose key was pending to the outer
 * listener. In mode 1 keys are plain times; otherwise they are a clip path plus an offset within
 * that clip, which needs setModel first.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.LruCache;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.MediaList;
import com.obnevex.vizmato.model.MediaListHolder;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videocreation.VideoFrameExtractor;

import app.timeline.Timeline;
import com.obnevex.multimedia.imageprocessing.BitmapProcess;

import java.io.File;
import java.util.ArrayList;

public class ThumbnailCache implements VideoFrameExtractor.ExtractorListener {
	private final LruCache<String, Bitmap> memoryCache;
	/**
	 * keyLock guards both lists. failedKeys stops getThumbnail from re-queuing a key: it receives
	 * keys whose frame came back null and keys already delivered, and only clearCache empties it.
	 */
	private ArrayList<String> pendingKeys;
	private ArrayList<String> failedKeys;
	private ArrayList<FrameItem> frames;
	private VideoFrameExtractor.ExtractorListener listener;
	private Bitmap singleFrame;
	private MediaListHolder model;
	private FrameWorker worker;
	private int mode;
	private final Object keyLock = new Object();

	public ThumbnailCache(VideoFrameExtractor.ExtractorListener listener, int mode) {
		this.listener = listener;
		// Get max. available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		this.mode = mode;
		// For example, a 256 MB heap gives 32,768 KB, and a 120x120 RGB_565 thumbnail counts as
		// 28,800 / 1024 = 28 KB, so about 1,170 fit before the least recently used ones are
		// evicted.
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}

		};
		pendingKeys = new ArrayList<>();
		failedKeys = new ArrayList<>();
	}

	/**
	 * Scales the frame to the timeline dimension and recycles the full-size one; any failure
	 * yields null.
	 */
	public static Bitmap extractThumbnail(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap map = null;
		try {
			retriever.setDataSource(path);
			map = retriever.getFrameAtTime(-1);
		} catch (RuntimeException ex) {
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException | java.io.IOException ex) {
			}
		}
		if(map == null)
		{
			return null;
		}
		Bitmap bitmap =  BitmapProcess.scaledBitmap(map,
				DZDazzleApplication.getAppContext().getResources().getDimension(R.dimen.player_timeline_size));
		map.recycle();
		return bitmap;
	}

	/**
	 * Empties the hidden thumbnail directory on a background thread, keeping the directory itself
	 * and ignoring errors.
	 */
	private void clearDiskThumbnails() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(Environment.getExternalStorageDirectory() + "/.thumbnailDirectory");

					File[] folders = file.listFiles();
					if (folders == null)
						return;
					for (File f : folders) {
						if (f.isDirectory()) {
							Utils.deleteRecursively(f);
						} else {
							f.delete();
						}
					}
				} catch (Exception ex) {
				}

			}
		}).start();

	}

	/**
	 * For example, in other modes time 2000 becomes 2,000,000, and the key is the covering clip's
	 * path followed by 2,000,000 minus its start time. A null key, when no clip covers the time,
	 * means that time is never cached or queued.
	 */
	private String cacheKey(long time) {
		if (mode == 1) {
			return String.valueOf(time);
		} else {
			MediaList mediaList=this.model.getMediaList();

			long ms = time * 1000L;

			MediaList.MediaItem currentAt=mediaList.findItemAt(ms);

			if(currentAt!=null && currentAt.getClip()!=null)

			{
				return currentAt.getClip().getPath()+(ms-currentAt.getClip().getStartTime());
			}
		}
		return null;
	}

	private void queueFrames() {
		this.worker.addFrames(this.frames);
	}

	public void reset() {
		// Disk thumbnails are cleared only when a worker exists; failed keys and the memory cache
		// are left for clearCache.
		if (this.worker != null) {
			this.worker.stop();
			this.clearDiskThumbnails();
		}
		synchronized (keyLock) {
			this.pendingKeys.clear();
		}
	}

	@Override
	public boolean checkForFrameVisibility(long time) {
		return (listener != null && listener.checkForFrameVisibility(time));

	}

	public Bitmap getThumbnail(long time) {
		Bitmap image = null;
		// After a non-snapping load, one frame serves every time.
		if (singleFrame != null) {
			return singleFrame;
		}
		String key = cacheKey(time);
		if (key != null) {
			image = memoryCache.get(key);
			if (image == null) {
				boolean queued;
				synchronized (keyLock) {
					// The check and the add happen under one lock, so a key is queued only once.
					queued = !failedKeys.contains(key) && !pendingKeys.contains(key);
					if (queued) {
						pendingKeys.add(key);
					}
				}
				if (queued) {
					if (worker != null) {
						worker.resume();
					}
				}
			}
		}
		return image;
	}

	public void clearCache() {
		memoryCache.evictAll();
		synchronized (keyLock) {
			failedKeys.clear();
		}
	}

	public void setListener(VideoFrameExtractor.ExtractorListener listener) {
		this.listener = listener;
	}

	public void setModel(MediaListHolder model) {
		this.model = model;
	}

	public void load(Timeline tl,
					 ArrayList<FrameItem> frames, boolean highQuality) {
		if (tl.isSnapping() == false) {

			try {
				this.singleFrame = extractThumbnail(tl.getClipAt(0).getPath());
			} catch (Exception e) {
				e.printStackTrace();
				this.singleFrame = null;
			}
			return;
		} else {
			this.singleFrame = null;
		}
		this.frames = frames;
		this.worker = new FrameWorker(tl, this, highQuality);
		queueFrames();
		this.worker.start();
	}

	@Override
	public void onFrameGenerationError() {
		if (listener != null) {
			listener.onFrameGenerationError();

		}
		worker.stop();
	}

	@Override
	public void onFrameReceived(Bitmap frame, String time, int idx) {
		// Null frames are marked failed so getThumbnail won't ask for them again, and an already
		// cached bitmap is kept. The outer listener receives the cache key in place of the time
		// string.
		String key = cacheKey(Long.parseLong(time));
		if (key != null) {
			if (frame == null) {
				synchronized (keyLock) {
					failedKeys.add(key);
				}
			} else {
				Bitmap cached = memoryCache.get(key);
				if (cached == null) {
					memoryCache.put(key, frame);
				}
				boolean wasPending;
				synchronized (keyLock) {
					wasPending = pendingKeys.remove(key);
					if (wasPending) {
						failedKeys.add(key);
					}
				}
				if (wasPending) {
					if (listener != null) {
						listener.onFrameReceived(frame, key, idx);

					}
				}
			}
		}
	}

	@Override
	public void releaseExtractor() {
	}
}
