/*
 * Shared base for grid adapters whose cells are turned to match the device angle. The constructor
 * stores the item maps, the grid size and the lock flag, reads two margins from dimension
 * resources, and sets the resource request's destination from the remote storage bucket setting. A
 * listener registered through setGridListener is told the columns, rows, lock state and check flag
 * at once, and again each time setCheckEnabled changes that flag. Subclasses build cells in
 * getView and call applyRotatedLayout to place the label, tick, badge and pro overlay.
 * selectedFlavour is static, so every instance shares one selection until clearSelection resets
 * it.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;

import app.media.player.RemoteConfigManager;
import app.mapping.VzEnumMapper;
import app.player.OnDemandResourceRequest;
import app.player.PlayerFactory;
import app.playlist.PlaylistFilterListener;

import java.util.HashMap;
import java.util.List;

public abstract class BaseGridAdapter extends BaseAdapter {


	/**
	 * Each map holds one cell's data, and getCount returns the list's size; subclasses read the
	 * maps directly rather than through getItem.
	 */
	protected List<HashMap<String,Object>> items;
	private final int columns;
	private final int rows;
	protected PlaylistFilterListener flavourListener;
	protected OnDemandResourceRequest pathBuilder;
	protected Context context;
	protected boolean checkEnabled;
	private boolean lockedMode;
	private final int textBottomMargin;
	private final int proTopMargin;
	/**
	 * Because this is static, the selected map is shared by all adapters of this type and outlives
	 * any single grid.
	 */
	protected static HashMap<String,Object> selectedFlavour;
	protected GridSizeListener gridListener;
	protected VzEnumMapper itemCache = new VzEnumMapper();

	public BaseGridAdapter(Context con, List<HashMap<String, Object>> items,
						   PlaylistFilterListener flavourListener,int columns , int rows,boolean lockedMode) {
		this.context = con;
		this.items = items;
		this.flavourListener = flavourListener;
		this.columns = columns;
		this.rows = rows;
		this.lockedMode = lockedMode;
		// Both dimensions are read once and cast to int, which drops fractional pixels.
		// textBottomMargin keeps the label off the cell edge, and proTopMargin pushes the pro
		// overlay down in the upright and angle 1 layouts.
		this.textBottomMargin = (int) con.getResources().getDimension(R.dimen.grid_text_margin_bottom);
		this.proTopMargin = (int) con.getResources().getDimension(R.dimen.live_preview_pro_top_margin);
		// The base path depends on the remote storage bucket setting. A value of 1 uses a local
		// relative folder, and any other value uses a remote https base.
		pathBuilder = PlayerFactory.createResourceRequest();
		if(RemoteConfigManager.INSTANCE.getStorageBucket() == 1)
			pathBuilder.setDestination("/instant_fx/");
		else
			pathBuilder.setDestination("https://cdn.example/On_Demand/Themes/");
	}
	
	/**
	 * No redraw is requested here, so visible cells keep their highlight until the adapter is next
	 * refreshed.
	 */
	public void clearSelection() {
		selectedFlavour = null;
		
	}
	
	/**
	 * Holds one cell's view references so a recycled cell skips findViewById. Fields a subclass
	 * does not fill stay null; applyRotatedLayout accepts null for badge, pro overlay and spacer.
	 */
	protected class GridViewHolder {
		
		public ImageView thumbnail;
		public TextView label;
		public ImageView tick;
		public ImageView downloadStatus;
		public FrameLayout container;
		public ImageView badge;
		ProgressBar progress;
		public View spacer;
		DeterminateCircularProgressBar downloadProgress;
		View placeholder;
	}

	public interface GridSizeListener {

		void onGridSize(int columns, int rows, boolean lockedMode, boolean checkEnabled);
		void onItemSizeChanged(int width, int height);
		void onProgressUpdate(int itemPosition, int progress);
	}

	/**
	 * The immediate call lets the listener size the grid without waiting for a later change.
	 * Passing null only clears the listener.
	 */
	public void setGridListener(GridSizeListener gridListener) {
		this.gridListener = gridListener;
		if(this.gridListener!=null)
			this.gridListener.onGridSize(columns, rows, lockedMode, checkEnabled);
	}

	/**
	 * The listener is notified again with unchanged dimensions so it can react to the new check
	 * flag.
	 */
	public void setCheckEnabled( boolean enabled) {
		this.checkEnabled = enabled;
		if(this.gridListener!=null)
			this.gridListener.onGridSize(columns, rows, lockedMode, checkEnabled);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * getItem and getItemId carry no data; cells get their item straight from the list.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	
	// Turns the cell's label and overlays to follow the current device angle.
	protected void applyRotatedLayout(TextView label , ImageView tick , @Nullable ImageView badge,  View ic_pro, View spacer) {
		// measure(0, 0) is an unspecified measure, so the measured width and height are the
		// label's natural size. Rotation leaves these sizes unchanged, so after a 90 or 270 degree
		// turn the visible width equals the measured height. Offsetting by height/2 - width/2
		// lines the turned edge up with the cell edge. For a label 120 px wide and 30 px high, the
		// margin becomes 15 - 60 + textBottomMargin, which moves the view 45 px outward so the
		// text sits textBottomMargin from the edge.
		label.measure(0, 0);
		// These params belong to the label. The casts require the label, ic_pro and badge to sit
		// directly in a FrameLayout.
		FrameLayout.LayoutParams thumbnailParams =  (FrameLayout.LayoutParams) label.getLayoutParams();
		FrameLayout.LayoutParams proParams = null;
		FrameLayout.LayoutParams badgeParam = null;
		if(ic_pro != null) {
			ic_pro.measure(0, 0);
			proParams =  (FrameLayout.LayoutParams) ic_pro.getLayoutParams();
		}
		if(badge != null)
			badgeParam = (FrameLayout.LayoutParams)badge.getLayoutParams();
		// Angle 0 turns the contents 270 degrees, angle 1 turns them 90 and angle 3 turns them
		// 180; any other value keeps them upright. Each branch zeroes every margin it does not
		// set, so a recycled cell carries no margins over from an earlier angle.
		if ( (com.obnevex.vizmato.activity.DZDazzleApplication.getDeviceAngle() == 0)) {
			label.setRotation(270);
			tick.setRotation(270);
			if(spacer != null)
				spacer.setRotation(270);
			if(badge != null){
				badge.setRotation(270);
				badgeParam.gravity = Gravity.TOP|Gravity.START;
			}
			if(ic_pro != null){
				ic_pro.setRotation(270);
				proParams.gravity = Gravity.BOTTOM|Gravity.START;
				// The pro overlay gets the same half-height minus half-width correction as the
				// label, applied on both the bottom and the start edge.
				proParams.bottomMargin = -ic_pro.getMeasuredHeight()/2+ic_pro.getMeasuredWidth()/2;
				proParams.leftMargin = ic_pro.getMeasuredHeight()/2-ic_pro.getMeasuredWidth()/2;
				proParams.rightMargin = 0;
				proParams.topMargin = 0;
			}
			thumbnailParams.gravity = Gravity.CENTER|Gravity.END;
			thumbnailParams.rightMargin = label.getMeasuredHeight()/2-label.getMeasuredWidth()/2 + textBottomMargin;
			thumbnailParams.leftMargin = 0;
			thumbnailParams.topMargin = 0;
			thumbnailParams.bottomMargin = 0;
		}
		else if (com.obnevex.vizmato.activity.DZDazzleApplication.getDeviceAngle() == 1) {
			label.setRotation(90);
			tick.setRotation(90);
			if(spacer != null)
				spacer.setRotation(90);
			if(badge != null){
				badge.setRotation(90);
				badgeParam.gravity = Gravity.BOTTOM|Gravity.END;
			}
			if(ic_pro != null){
				ic_pro.setRotation(90);
				proParams.gravity = Gravity.TOP|Gravity.END;
				proParams.topMargin = -ic_pro.getMeasuredHeight()/2+ic_pro.getMeasuredWidth()/2 + proTopMargin;
				proParams.rightMargin = -ic_pro.getMeasuredHeight()/2;
				proParams.leftMargin = 0;
				proParams.bottomMargin = 0;
			}
			thumbnailParams.gravity = Gravity.CENTER|Gravity.START;
			thumbnailParams.leftMargin = label.getMeasuredHeight()/2-label.getMeasuredWidth()/2 + textBottomMargin;
			thumbnailParams.rightMargin = 0;
			thumbnailParams.topMargin = 0;
			thumbnailParams.bottomMargin = 0;
		}
		else if (com.obnevex.vizmato.activity.DZDazzleApplication.getDeviceAngle() == 3) {
			label.setRotation(180);
			tick.setRotation(180);
			if(spacer != null)
				spacer.setRotation(180);
			if(badge != null){
				badge.setRotation(180);
				badgeParam.gravity = Gravity.BOTTOM|Gravity.START;
			}
			if(ic_pro != null){
				// A 180 degree turn keeps width and height in place, so this branch needs no
				// centering correction.
				proParams.gravity = Gravity.BOTTOM|Gravity.END;
				ic_pro.setRotation(180);
				proParams.bottomMargin = 0;
				proParams.leftMargin = 0;
				proParams.rightMargin = ic_pro.getMeasuredHeight()/2;
				proParams.topMargin = 0;
			}
			thumbnailParams.gravity = Gravity.CENTER_HORIZONTAL |Gravity.TOP;
			thumbnailParams.topMargin =  textBottomMargin;
			thumbnailParams.leftMargin = 0;
			thumbnailParams.rightMargin = 0;
			thumbnailParams.bottomMargin = 0;
		}
		else {
			label.setRotation(0);
			tick.setRotation(0);
			if(spacer != null)
				spacer.setRotation(0);
			if(badge != null){
				badge.setRotation(0);
				badgeParam.gravity = Gravity.TOP|Gravity.END;
			}
			if(ic_pro != null){
				ic_pro.setRotation(0);
				proParams.gravity = Gravity.TOP|Gravity.START;
				proParams.topMargin = proTopMargin;
				proParams.leftMargin = 0;
				proParams.rightMargin = 0;
				proParams.bottomMargin = 0;
			}
			thumbnailParams.gravity = Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM;
			thumbnailParams.bottomMargin = textBottomMargin;
			thumbnailParams.leftMargin = 0;
			thumbnailParams.rightMargin = 0;
			thumbnailParams.topMargin = 0;
		}

		// Assigning the params back triggers a new layout with the changed gravity and margins.
		label.setLayoutParams(thumbnailParams);
		if(ic_pro != null)
			ic_pro.setLayoutParams(proParams);
		if(badge != null)
			badge.setLayoutParams(badgeParam);
	}
}
