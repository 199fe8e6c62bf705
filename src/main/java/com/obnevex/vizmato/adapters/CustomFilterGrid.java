/*
 * Binds filter tiles in a fixed four-row, three-column grid and sizes each tile from the screen's
 * real pixel size. getView reuses rows through FilterInfoHolder, sets the label from a string
 * resource id and lays out the label and badges for the current device angle. It shows the pro
 * badge when the filter is not owned and highlights the tile whose FILTER_VIDEO_EFFECT matches the
 * shared sSelectedFlavour. A tap makes the tapped map the new sSelectedFlavour, informs the
 * IOptionSelectionCallback and calls notifyDataSetChanged so every visible tile rebinds against
 * the new selection.
 */
package com.obnevex.vizmato.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.publicinterface.IOptionSelectionCallback;
import com.obnevex.vizmato.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class CustomFilterGrid extends AbstractCustomGrid {

    private static final int ROWS = 4;
    private static final int COLUMNS = 3;


    public CustomFilterGrid(Context context, List<HashMap<String, Object>> info, IOptionSelectionCallback callback) {
        super(context, info, callback, ROWS, COLUMNS, false);
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final FilterInfoHolder holder;
        if (convertView == null) {
            // Only new rows run the lookups, the cell sizing and the typeface setup; recycled rows
            // take the cached holder and keep the size set here.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.single_grid, null);
            holder = new FilterInfoHolder();
            holder.mFilterName = (TextView) convertView.findViewById(R.id.grid_text);
            holder.mFilterImage = (ImageView) convertView.findViewById(R.id.grid_image);
            holder.mParentLayout = (FrameLayout) convertView.findViewById(R.id.parent);
            holder.mDoneIcon = (ImageView) convertView.findViewById(R.id.grid_tick);
            holder.mProStatus = (ImageView) convertView.findViewById(R.id.live_preview_download_status);
            View view = convertView.findViewById(R.id.parent);
            setupViewDimensions(view);
            Typeface type = DZDazzleApplication.getAppTypeface();
            holder.mFilterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.live_preview_text_size));
            holder.mFilterName.setTypeface(type);
            convertView.setTag(holder);
        } else {
            holder = (FilterInfoHolder) convertView.getTag();
        }


        HashMap<String, Object> map = mInfo.get(position);
        // FLAVOUR_NAME_STRING holds a string resource id, so the int overload of setText looks the
        // text up.
        holder.mFilterName.setText((int) map.get("FLAVOUR_NAME_STRING"));
        updateOrientation(holder.mFilterName, holder.mDoneIcon, null, holder.mProStatus, holder.mIconCenter);

        // The row's map is stored on the image's tag so the click handler reads the map of
        // whatever item this recycled view shows now.
        holder.mFilterImage.setTag(mInfo.get(position));

        map = (HashMap<String, Object>) holder.mFilterImage.getTag();

        // FILTER_VIDEO_EFFECT must be a non-null Integer, because it is unboxed here and in the
        // comparisons below.
        if(!GateKeepClass.getInstance(mContext).isFilterOwned((Integer) map.get("FILTER_VIDEO_EFFECT"))){
            holder.mProStatus.setVisibility(View.VISIBLE);
        }else {
            holder.mProStatus.setVisibility(View.GONE);

        }

        // The highlight depends only on comparing effect values with sSelectedFlavour, not on each
        // map's SELECTED flag; a selection map that contains FLAVOUR_ID is treated as if nothing
        // were selected.
        if(sSelectedFlavour!=null&&!sSelectedFlavour.containsKey("FLAVOUR_ID")) {
            if(((Integer)map.get("FILTER_VIDEO_EFFECT")).intValue() == ((Integer)sSelectedFlavour.get("FILTER_VIDEO_EFFECT")).intValue()){
                holder.mParentLayout.setBackgroundResource(R.drawable.white_background);
                holder.mFilterName.setTextColor(Utils.getColor(mContext,R.color.app_accent_pink));
                DrawableCompat.setTint(holder.mDoneIcon.getDrawable(), ContextCompat.getColor(mContext, R.color.app_accent_pink));
                holder.mDoneIcon.setVisibility(View.VISIBLE);
            }else{
                holder.mFilterName.setTextColor(Utils.getColor(mContext,R.color.color_white));
                holder.mParentLayout.setBackground(null);
                holder.mDoneIcon.setVisibility(View.GONE);

            }
        }else {

            // With no filter selected, effect 500 is shown as the selected one
            if ((Integer)map.get("FILTER_VIDEO_EFFECT")==500){
                holder.mParentLayout.setBackgroundResource(R.drawable.white_background);
                holder.mFilterName.setTextColor(Utils.getColor(mContext,R.color.app_accent_pink));
                DrawableCompat.setTint(holder.mDoneIcon.getDrawable(), ContextCompat.getColor(mContext, R.color.app_accent_pink));
                holder.mDoneIcon.setVisibility(View.VISIBLE);
            }else{
                holder.mFilterName.setTextColor(Utils.getColor(mContext,R.color.color_white));
                holder.mParentLayout.setBackground(null);
                holder.mDoneIcon.setVisibility(View.GONE);

            }

        }

        holder.mFilterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, Object> map = (HashMap<String, Object>) view.getTag();
                // A second tap on the selected tile only clears its flag and background and sends
                // no callback; a tap on another tile first clears the previous selection's flag.
                if (map.containsKey("SELECTED") && ((Boolean) map.get("SELECTED"))) {
                    map.put("SELECTED", false);
                    holder.mParentLayout.setBackground(null);

                } else {

                    if (sSelectedFlavour != null)
                        sSelectedFlavour.put("SELECTED", false);
                    map.put("SELECTED", true);
                    sSelectedFlavour = (HashMap<String, Object>) view.getTag();
                    holder.mParentLayout.setBackgroundResource(R.drawable.white_background);
                    mCallback.onSelectingFlavour((HashMap<String, Object>) view.getTag());
                }
                // Rebinds every visible tile so the highlight and the done icon follow
                // sSelectedFlavour.
                notifyDataSetChanged();

            }
        });


        return convertView;
    }



    @Override
    protected void setupViewDimensions(View convertView) {

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) convertView.getLayoutParams();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size including system bars, so the cell size
        // ignores decor insets.
        display.getRealMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;

        // Width loses two outer margins and two horizontal spacings; for example 1080 - 2*24 -
        // 2*12 = 1008, and 1008 / 3 columns gives 336 px per tile.
        int viewWidth = screenWidth - (int) (mContext.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2);
        viewWidth = viewWidth - (int) (mContext.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * 2);

        // Height loses three vertical spacings and two tool heights; for example 1920 - 3*10 -
        // 2*200 = 1490, and 1490 / 4 rows gives 372 px after integer division. Both branches
        // compute the same value.
        int viewHeight;
        if (!Utils.isTablet(mContext)) {
            viewHeight = screenHeight - (3* (int)(mContext.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical)));
            viewHeight =  viewHeight - (int) (mContext.getResources().getDimension(R.dimen.tool_height) * 2);
        } else {
            viewHeight = screenHeight - (3* (int)(mContext.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical)));
            viewHeight =  viewHeight - (int) (mContext.getResources().getDimension(R.dimen.tool_height) * 2);
        }

        // Integer division drops remainders, so the tiles can come up a few pixels short of
        // filling the space.
        lp.width =viewWidth / COLUMNS;
        lp.height = viewHeight / ROWS;

        convertView.setLayoutParams(lp);
    }
}
