/*
 * Backs a filter picker grid; the base gets 4 columns, 3 rows and lockedMode false. getView
 * inflates a cell once, sizes it from the display, caches its views in a holder, and on every bind
 * sets the label, the rotation, the download status icon and the highlight. When the shared
 * selectedFlavour is set and has no FLAVOUR_ID key, the cell with the matching FILTER_VIDEO_EFFECT
 * is highlighted; otherwise the cell whose effect is 500 is. Tapping a thumbnail marks its map
 * SELECTED, stores it as the shared selection, passes it to the listener and redraws the grid.
 */
package com.obnevex.vizmato.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.playlist.PlaylistFilterListener;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class FilterGridAdapter extends BaseGridAdapter {

	
	public FilterGridAdapter(Context con, List<HashMap<String, Object>> items,
			PlaylistFilterListener flavourListener) {
		super(con, items, flavourListener,4,3,false);
	}
	
	/**
	 * Cell width is a third of the display width minus twice the filter margin and twice the
	 * horizontal spacing. For example, 1080 px with 40 px margin and 20 px spacing gives (1080 -
	 * 80 - 40) / 3 = 320 px. Height is a quarter of the display height minus three vertical
	 * spacings and twice tool_height, and both device branches compute it the same way.
	 */
	protected void sizeCell(View cell) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cell.getLayoutParams();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics measures the full screen, including the system bar areas.
		wm.getDefaultDisplay().getRealMetrics(metrics);
		int gridWidth = metrics.widthPixels - (int)(2*context.getResources().getDimension(R.dimen.live_preview_filter_margin)) - (int) (2*context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal));
		int gridHeight = 0;
		if (!Utils.isTablet(context)) {
			gridHeight = metrics.heightPixels - ((int) context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical))*3 - (int) (2*context.getResources().getDimension(R.dimen.tool_height));
		}
		else {
			gridHeight = metrics.heightPixels - ((int) context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical))*3 - (int) (2*context.getResources().getDimension(R.dimen.tool_height));
		}
		params.width = gridWidth/3;
		params.height = gridHeight/4;
		cell.setLayoutParams(params);
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		final GridViewHolder viewHolder;

		if (rowView == null) {
			// This cast requires the adapter's context to be an Activity.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.single_grid, null);
			viewHolder = new GridViewHolder();
			viewHolder.label = (TextView) rowView.findViewById(R.id.grid_text);
			viewHolder.thumbnail = (ImageView) rowView
					.findViewById(R.id.grid_image);
			viewHolder.container = (FrameLayout) rowView.findViewById(R.id.parent);
			viewHolder.tick = (ImageView) rowView.findViewById(R.id.grid_tick);
			viewHolder.downloadStatus = (ImageView) rowView.findViewById(R.id.live_preview_download_status);
			// Sizing runs only when a cell is inflated; recycled cells keep their first size.
			sizeCell(rowView.findViewById(R.id.parent));
			Typeface outfitType = DZDazzleApplication.getAppTypeface();
			viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.live_preview_text_size));
			viewHolder.label.setTypeface(outfitType);
			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (GridViewHolder) rowView.getTag();
		}
		// FLAVOUR_NAME_STRING holds a string resource id, so the Integer cast selects
		// setText(int), which resolves that resource.
		viewHolder.label.setText((Integer)items.get(position).get("FLAVOUR_NAME_STRING"));
		// No badge is passed, and the download status icon is laid out as the pro overlay. spacer
		// is never set in this holder, so it stays null.
		applyRotatedLayout(viewHolder.label,viewHolder.tick,null,viewHolder.downloadStatus,viewHolder.spacer);
		// The map is stored on the thumbnail so the click listener reads the item this cell shows
		// now, not the item from when the listener was created.
		viewHolder.thumbnail.setTag(items.get(position));

		HashMap<String,Object> item = items.get(position);
		// The download status icon is shown only for filters that GateKeepClass reports as not
		// owned.
		if(!GateKeepClass.getInstance(context).isFilterOwned((Integer) item.get("FILTER_VIDEO_EFFECT"))){
				viewHolder.downloadStatus.setVisibility(View.VISIBLE);
		}else viewHolder.downloadStatus.setVisibility(View.GONE);

		// Both branches restore white text and clear the background for cells that do not match,
		// because a recycled cell may still carry an earlier highlight.
		if (selectedFlavour != null && !selectedFlavour.containsKey("FLAVOUR_ID")) {
			if (((Integer) item.get("FILTER_VIDEO_EFFECT")).intValue() == ((Integer) selectedFlavour
					.get("FILTER_VIDEO_EFFECT")).intValue()) {
				viewHolder.container.setBackgroundResource(R.drawable.white_background);
				viewHolder.label.setTextColor(Utils.getColor(context, R.color.app_accent_pink));
				DrawableCompat.setTint(viewHolder.tick.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));

				viewHolder.tick.setVisibility(View.VISIBLE);
			} else {
				viewHolder.label.setTextColor(Utils.getColor(context, R.color.color_white));
				viewHolder.container.setBackground(null);
				viewHolder.tick.setVisibility(View.GONE);
			}
		} else {
			if (((Integer) item.get("FILTER_VIDEO_EFFECT")).intValue() == 500) {

				viewHolder.container.setBackgroundResource(R.drawable.white_background);
				viewHolder.label.setTextColor(Utils.getColor(context, R.color.app_accent_pink));
				DrawableCompat.setTint(viewHolder.tick.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
				viewHolder.tick.setVisibility(View.VISIBLE);
			} else {
				viewHolder.label.setTextColor(Utils.getColor(context,R.color.color_white));
				viewHolder.container.setBackground(null);
				viewHolder.tick.setVisibility(View.GONE);
			}
		}
		viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String,Object> selectedItem = (HashMap<String, Object>) v.getTag();

				// An item whose SELECTED flag is already true loses the flag and its background,
				// and the listener is not called. Any other item clears the old selection's flag,
				// becomes selectedFlavour and is passed to the listener. SELECTED must hold a
				// Boolean for this cast.
				if (selectedItem.containsKey("SELECTED") && 
						(Boolean) selectedItem.get("SELECTED")) {
					selectedItem.put("SELECTED", false);
					viewHolder.container.setBackground(null);
				}
				else {
					if (selectedFlavour != null)
						selectedFlavour.put("SELECTED", false);
					selectedItem.put("SELECTED", true);
					selectedFlavour = selectedItem;
					viewHolder.container.setBackgroundResource(R.drawable.white_background);
					flavourListener.onSelectingFlavour(selectedItem);
				}
				// Redraws every cell so highlights follow the shared selection.
				notifyDataSetChanged();
			}
		});
		return rowView;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
}
