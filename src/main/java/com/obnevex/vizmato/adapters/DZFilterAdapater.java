/*
 * Binds filter entries, each a string-keyed map, into cells that show an image, a name, a purchase
 * badge when the filter is not owned, and a highlight on the selected entry. The constructor
 * rotates the list and takes the active filter's FILTER_VIDEO_EFFECT from the application's active
 * flavour, possibly overriding it to 506. On bind, the matching entry is marked SELECTED, and the
 * first time after an override it is reported through the callback. Taps on the image or anywhere
 * on the cell move the selection, report it through onFilterSelected and re-bind every cell.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.Preferences;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.publicinterface.IOptionSelectionCallback;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the list of filters that can be applied.
 */

public class DZFilterAdapater extends RecyclerView.Adapter<DZFilterAdapater.FilterViewHolder> {


    /**
     * Shared by all instances and read by the static FilterViewHolder, which cannot reach adapter
     * fields; the first constructor call fills it.
     */
    private static Typeface sFlavourNameTypeface;
    private ArrayList<HashMap<String, Object>> mDataInfo;
    private final IOptionSelectionCallback mCallback;

    private int mFirstMargin;
    private int mNormalMargin;
    /**
     * FILTER_VIDEO_EFFECT value of the entry to highlight; entries are matched on this value, not
     * on FLAVOUR_ID.
     */
    private int mActiveFilter;

    private HashMap<String, Object> mSelectedFlavour;

    private int mUnselectedBackgroundColor;
    private int mSelectedBackgroundColor;
    /**
     * Set only when the constructor overrides the active filter; the first bind of that entry
     * reports it through onFilterSelected and clears the flag.
     */
    private boolean mFirsTimeOpenList;
    private Context mContext;

    /**
     * @param context  - the hosting activity
     * @param data     - list of filter info maps
     * @param callback - IOptionSelectionCallback
     */
    public DZFilterAdapater(FragmentActivity context, ArrayList<HashMap<String, Object>> data, IOptionSelectionCallback callback) {

        if (sFlavourNameTypeface == null) {
            sFlavourNameTypeface = DZDazzleApplication.getAppTypeface();
        }

        // The rotation works on the caller's own list: [A, B, C] becomes [C, A, B]. An empty list
        // throws on data.get(-1).
        mDataInfo = data;

        // Move the last entry to the front of the list
        mDataInfo.add(0, data.get(data.size() - 1));
        mDataInfo.remove(mDataInfo.size() - 1);

        mCallback = callback;

        mFirstMargin = context.getResources().getDimensionPixelSize(R.dimen.player_theme_filter_first_margin_start);
        mNormalMargin = (int) Utils.dpToPixels(7);

        mActiveFilter = (int) DZDazzleApplication.getmActiveFlavourInfo().get("FILTER_VIDEO_EFFECT");

        int activeFlavorId = (int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID");

        // When the CoachMarkOverlay preference is true, the active filter becomes 506 if it was
        // 500 or if the active flavour ID is anything but 400. For example, filter 503 with
        // flavour 401 still switches to 506.
        if (Utils.getVizmatoPrefs(context.getApplicationContext()).getBoolean(Preferences.CoachMarkOverlay, false) && (mActiveFilter == 500 || activeFlavorId != 400)) {

            mActiveFilter = 506;
            mFirsTimeOpenList = true;
        }

        mUnselectedBackgroundColor = Utils.getColor(context, R.color.theme_filter_background_unselected);
        mSelectedBackgroundColor = Utils.getColor(context, R.color.app_accent_pink);

        mContext = context;

    }

    static Typeface getFlavourNameTypeface() {
        return sFlavourNameTypeface;
    }

    /**
     * @return items Total count of items for the list.
     */
    @Override
    public int getItemCount() {
        return mDataInfo.size();
    }


    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {

        // Margins are reset on every bind, since recycled views carry the previous position's
        // params.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            params.leftMargin = mFirstMargin;
        } else {
            params.leftMargin = mNormalMargin;
        }

        holder.itemView.setLayoutParams(params);

        if ((int) mDataInfo.get(position).get("FILTER_VIDEO_EFFECT") == 500) {
            holder.mFlavourImage.setImageResource((Integer) mDataInfo.get(position).get("normal_image"));
        } else {
            int resId = (Integer) mDataInfo.get(position).get("normal_image");
            holder.mFlavourImage.setImageResource(resId);
        }

        // The matching entry is flagged SELECTED in the shared map and remembered so a later tap
        // can clear the flag.
        if (mActiveFilter == (int) mDataInfo.get(position).get("FILTER_VIDEO_EFFECT")) {

            mDataInfo.get(position).put("SELECTED", true);
            mSelectedFlavour = mDataInfo.get(position);

            if (mFirsTimeOpenList) {
                mCallback.onFilterSelected(mSelectedFlavour);
                mFirsTimeOpenList = false;
            }
        }

        HashMap<String, Object> data = mDataInfo.get(position);
        // Ownership is checked per filter effect; the badge icon itself was set once in the
        // holder, so here only its visibility changes.
        boolean isOwned = GateKeepClass.getInstance(mContext).isFilterOwned((int) data.get("FILTER_VIDEO_EFFECT"));
        if(!isOwned)
        {
            holder.mDownloadStatus.setVisibility(View.VISIBLE);
        }
        else {
            holder.mDownloadStatus.setVisibility(View.GONE);
        }
        holder.mFlavourName.setText(mDataInfo.get(position).get("FLAVOUR_NAME").toString());
        holder.mFlavourImage.setTag(mDataInfo.get(position));

        // A new listener is attached on each bind; it reads the entry from the image tag set
        // above, not from the bound position.
        holder.mFlavourImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> data = (HashMap<String, Object>) v.getTag();

                // An already selected entry is not reported again. Otherwise the old flag is
                // cleared, the new entry is marked and reported, and mActiveFilter is updated so
                // later binds highlight it.
                if (!data.containsKey("SELECTED") || !(boolean) data.get("SELECTED")) {

                    if (mSelectedFlavour != null) {
                        mSelectedFlavour.put("SELECTED", false);
                    }

                    data.put("SELECTED", true);

                    mSelectedFlavour = data;

                    mCallback.onFilterSelected(data);

                    mActiveFilter = (int) data.get("FILTER_VIDEO_EFFECT");
                }
                // Re-binds all cells so the old and new highlights repaint.
                notifyDataSetChanged();
            }
        });


        if (mDataInfo.get(position).containsKey("SELECTED") && (boolean) mDataInfo.get(position).get("SELECTED")) { // To re-select the flavour when you navigate between sections
            holder.mFlavourName.setBackgroundColor(mSelectedBackgroundColor);
        } else {
            holder.mParent.setBackground(null);
            holder.mFlavourName.setBackgroundColor(mUnselectedBackgroundColor);
        }

        // Forwards taps anywhere on the cell to the image's listener, so both paths select in the
        // same way.
        holder.mRootParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mFlavourImage.callOnClick();
            }
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_filter_single_layout_post_edit, parent, false);

        return new FilterViewHolder(view);
    }

    /*
	 * Holds the views of a single filter item.
	 */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        public ImageView mFlavourImage;
        TextView mFlavourName;
        FrameLayout mParent;
        FrameLayout mRootParent;
        View mDownloadStatus;

        FilterViewHolder(View itemView) {
            super(itemView);
            mFlavourImage = (ImageView) itemView.findViewById(R.id.grid_image);
            mFlavourName = (TextView) itemView.findViewById(R.id.grid_text);

            mParent = (FrameLayout) itemView.findViewById(R.id.parent);

            mRootParent = (FrameLayout) itemView.findViewById(R.id.theme_filter_single_layout);

            mDownloadStatus = itemView.findViewById(R.id.theme_filter_download_status);
            // In this list the badge only ever shows the purchase icon; bind just toggles its
            // visibility.
            mDownloadStatus.setBackgroundResource(R.drawable.icon_purchase_edit_theme);

            // Relies on the adapter constructor having filled the static typeface before any
            // holder is created.
            mFlavourName.setTypeface(getFlavourNameTypeface());

            itemView.setTag(this);

        }

    }


}
