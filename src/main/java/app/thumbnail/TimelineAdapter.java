/*
 * Fills a strip of thumbnail views for a list of frame times, asking the cache for each bitmap and
 * showing a gray placeholder until it arrives. Each view's width follows the gap to the previous
 * frame's time.
 */
package app.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnevex.vizmato.R;

import java.util.ArrayList;

class TimelineAdapter extends ArrayAdapter<FrameItem> {
	private final ThumbnailCache cache;
	private final ArrayList<FrameItem> frames;
	private Bitmap evenPlaceholder, oddPlaceholder;
	private int frameWidth;

	TimelineAdapter(Context context, ArrayList<FrameItem> frames,
			ThumbnailCache cache) {
		super(context, 0, frames);
		this.cache = cache;
		this.frames = frames;
		frameWidth = (int)context.getResources().getDimension(R.dimen.player_timeline_size);
		// Two shades alternate by position so neighbouring empty slots stay distinguishable.
		oddPlaceholder = Bitmap.createBitmap(frameWidth, frameWidth, Bitmap.Config.RGB_565);
		oddPlaceholder.eraseColor(Color.parseColor("#424242"));

		evenPlaceholder = Bitmap.createBitmap(frameWidth, frameWidth, Bitmap.Config.RGB_565);
		evenPlaceholder.eraseColor(Color.parseColor("#616161"));

	}

	/**
	 * The first slot and gaps of 1000 or more get full width, while smaller gaps shrink it; for
	 * example, 500 with a 120-pixel frame gives floor(500 * 120 / 1000) = 60. The thumbnail's
	 * layout params must be FrameLayout params, or the cast fails.
	 */
	private void adjustWidth(ImageView imageView, int position) {
		long delta = 1000;
		if (frames.size() > position) {
			if (position > 0) {
				delta = frames.get(position).timeMs
						- frames
						.get(position - 1).getTimeMs();
			}
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			if (delta < 1000) {
				params.width = (int) (float) Math.floor(delta * frameWidth / 1000f);
				imageView.setLayoutParams(params);
			} else {
				params.width = frameWidth;
				imageView.setLayoutParams(params);
			}
		}
	}

	void clearFrames() {
		// This is the same list given to the superclass, so the adapter empties too.
		this.frames.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.time_line_single_view, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.thumbnail);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (this.frames.size() > 0) {
			// Null means the bitmap is not cached yet; the cache queues it, and a placeholder
			// shows until the view is rebuilt.
			Bitmap thumbnail=cache.getThumbnail(this.frames.get(position).timeMs);
			if (thumbnail == null) {

				if (position % 2 == 0) {
					holder.thumbnail.setImageBitmap(evenPlaceholder);
				} else {
					holder.thumbnail.setImageBitmap(oddPlaceholder);
				}
			} else {
				holder.thumbnail.setImageBitmap(thumbnail);
			}
		}
		adjustWidth(holder.thumbnail,position);
		return convertView;
	}
	private static class ViewHolder {
		ImageView thumbnail;
	}
}
