/*
 * Binds a horizontal list of theme entries, each a string-keyed map, into cells that show an
 * image, a name, a purchase or download badge and download progress. The constructor rotates the
 * list and picks the flavour to highlight from the application's active flavour. Each bind marks
 * the matching entry SELECTED and, only the first time after a substitution, reports it through
 * the callback. Taps go through ThemeHolder: an on-demand theme not yet downloaded starts or
 * cancels its download through the callback, and any other tap moves the selection and reports it.
 * Download progress arrives through updateProgress, which stores one shared value and re-binds the
 * affected cell.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.publicinterface.IOptionSelectionCallback;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownload;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownloadRequest;
import com.obnevex.vizmato_framework.resources.VZOnDemandResourceDownloadRequestInternal;
import com.obnevex.vizmato_framework.translator.VZEffectTranslator;

import java.util.ArrayList;
import java.util.HashMap;

public class DZCustomThemePostEditAdapter extends RecyclerView.Adapter<DZCustomThemePostEditAdapter.ThemeHolder> {


    private static final String TAG = DZCustomThemePostEditAdapter.class.getSimpleName();
    private static final boolean VERBOSE = false;


    /**
     * Maps a FLAVOUR_ID to the VZMovieTheme that mRequest needs both to check whether the theme is
     * present and to build a download request.
     */
    private VZEffectTranslator mEffectTranslator = new VZEffectTranslator();
    /**
     * Same list object the caller passed in, so the reordering in the constructor and the SELECTED
     * flags written later also show up in the caller's list.
     */
    private ArrayList<HashMap<String, Object>> mDataInfo;

    private IOptionSelectionCallback mCallback;
    private Context mContext;

    /**
     * Entry that currently holds SELECTED=true, kept so the next tap can clear its flag before
     * another entry is marked.
     */
    private HashMap<String, Object> mSelectedFlavour;
    /**
     * Its FLAVOUR_ID decides which entry gets highlighted during bind; it starts as the
     * application's active flavour and follows taps.
     */
    private HashMap<String, Object> mActiveFlavour;

    private VZOnDemandResourceDownloadRequest mRequest;

    private int mUnselectedBackgroundColor;
    private int mSelectedBackgroundColor;

    /**
     * True only when the constructor substituted flavour 401; the first bind of that entry reports
     * it through the callback and clears the flag.
     */
    private boolean mFirstTime;

    /**
     * Last value given to updateProgress, shared by all cells; it is -1 until a value arrives, and
     * only values above 0 switch a cell to the determinate ring.
     */
    private int mTemporaryProgress = -1;


    public DZCustomThemePostEditAdapter(FragmentActivity context, ArrayList<HashMap<String, Object>> data, IOptionSelectionCallback callback) {

        // No copy is made, and an empty list fails on the next line because data.get(-1) throws
        // IndexOutOfBoundsException.
        mDataInfo = data;

        // Move the last entry to the front of the list
        mDataInfo.add(0, data.get(data.size() - 1));
        // With [A, B, C] the insert gives [C, A, B, C], and removing the last index leaves [C, A,
        // B].
        mDataInfo.remove(mDataInfo.size() - 1);

        mCallback = callback;

        mContext = context;

        mUnselectedBackgroundColor = Utils.getColor(context, R.color.theme_filter_post_background_unselected);
        mSelectedBackgroundColor = Utils.getColor(mContext, R.color.app_accent_pink);

        mActiveFlavour = DZDazzleApplication.getmActiveFlavourInfo();

        // IDs 0 and 400 both lead to the substitution; 400 is also kept from being highlighted in
        // onBindViewHolder.
        if ((int) mActiveFlavour.get("FLAVOUR_ID") == 0 || (int) mActiveFlavour.get("FLAVOUR_ID") == 400) {
            // No theme active yet: preselect flavour 401 and report it on first bind
            mActiveFlavour = DZDataProvider.flavourInfoForFlavourID(401);
            mFirstTime = true;
        }

        mRequest = new VZOnDemandResourceDownloadRequestInternal();
        mRequest.setServerUrl("https://cdn.example/On_Demand/Themes/");
    }


    /**
     * Linear scan that returns the first index with a matching FLAVOUR_ID. When nothing matches,
     * the loop runs to the end and the result equals getItemCount(), one past the last index. For
     * example, IDs [401, 402, 403] and 403 give 2.
     */
    private int getItemPosition(int flavorId) {
        int position = 0;
        for (HashMap<String, Object> theme : mDataInfo) {
            int currentId = (int) theme.get("FLAVOUR_ID");
            if (currentId == flavorId)
                break;
            position++;
        }
        return position;
    }


    @Override
    public int getItemCount() {
        return mDataInfo.size();
    }


    /**
     * Re-binds only when the value differs from the stored one, so repeated reports of the same
     * percentage cause no redraw; the flavour is mapped to a position because list order does not
     * follow IDs.
     */
    public void updateProgress(int progress, int flavor) {

        if (mTemporaryProgress != progress) {
            mTemporaryProgress = progress;
            int position = getItemPosition(flavor);
            notifyItemChanged(position);
        }
    }


    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {

        // The first cell gets a larger start margin than the 7dp used between the others; params
        // are rewritten on every bind because recycled views keep the previous position's values.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            params.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.player_theme_filter_first_margin_start);
        } else {
            params.leftMargin = (int) Utils.dpToPixels(7);
        }

        holder.itemView.setLayoutParams(params);

        HashMap<String, Object> info = mDataInfo.get(position);
        // ThemeHolder.onClick reads this map back from the tag to learn which entry was tapped.
        holder.mFlavourImage.setTag(info);

        int flavourID = (int) info.get("FLAVOUR_ID");

        // Only entries flagged RESOURCE_IS_ON_DEMAND are checked against local storage; all others
        // count as present.
        boolean needsDownload = false;
        if (info.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) info.get("RESOURCE_IS_ON_DEMAND")) {
            VZMovieTheme theme = mEffectTranslator.getTheme(flavourID);
            needsDownload = !mRequest.isThemeDownloaded(theme);
        }

        boolean filterIsOwned = GateKeepClass.getInstance(mContext).isThemeOwned(flavourID);

        // A theme that is not owned shows the purchase icon even when a download is also needed.
        // One that is owned but missing shows the download icon, and one that is owned and present
        // hides the badge.
        if (!filterIsOwned || needsDownload) {
            if (!filterIsOwned) {
                holder.mDownloadStatus.setBackgroundResource(R.drawable.icon_purchase_record_theme);
            } else {
                holder.mDownloadStatus.setBackgroundResource(R.drawable.icon_download_record_theme);
            }
            holder.mDownloadStatus.setVisibility(View.VISIBLE);
        } else {
            holder.mDownloadStatus.setVisibility(View.GONE);
        }

        // The overlay stays up while the callback reports a download for this flavour. The
        // determinate ring is used only for the active download once a positive progress has
        // arrived; otherwise the spinner shows.
        boolean isDownloading = mCallback.isDownloading((int) info.get("FLAVOUR_ID"));
        if (isDownloading) {
            holder.mDownloadOverlay.setVisibility(View.VISIBLE);
            if (mTemporaryProgress > 0 && mCallback.isActiveDownload((int) info.get("FLAVOUR_ID"))) {
                holder.mProgressIndeterminate.setVisibility(View.GONE);
                holder.mProgressDeterminate.setProgress(mTemporaryProgress);
                holder.mProgressDeterminate.setVisibility(View.VISIBLE);
            } else {
                holder.mProgressIndeterminate.setVisibility(View.VISIBLE);
                holder.mProgressDeterminate.setVisibility(View.GONE);
            }
        } else {
            holder.mDownloadOverlay.setVisibility(View.GONE);
            holder.mProgressIndeterminate.setVisibility(View.GONE);
            holder.mProgressDeterminate.setVisibility(View.GONE);
        }

        // The entry whose ID equals the active flavour gets SELECTED=true and becomes
        // mSelectedFlavour, unless the active ID is 400; the flag lives in the shared map, so it
        // stays set across re-binds.
        if ((int) mActiveFlavour.get("FLAVOUR_ID") != 400
                && (int) mActiveFlavour.get("FLAVOUR_ID") == (int) info.get("FLAVOUR_ID")) {

            info.put("SELECTED", true);
            mSelectedFlavour = info;

            // Runs once per adapter, on the first bind of the substituted flavour 401, so the
            // caller learns of the preselection without a tap.
            if (mFirstTime) {
                mCallback.onSelectingFlavour(info);
                mFirstTime = false;
            }
        }

        holder.mFlavourImage.setOnClickListener(holder);
        // background_color and normal_image hold resource IDs, turned here into a colour and a
        // drawable.
        holder.mFlavourImage.setBackgroundColor(Utils.getColor(mContext, (int) info.get("background_color")));
        holder.mFlavourImage.setImageResource((int) info.get("normal_image"));

        if (info.containsKey("SELECTED") && (boolean) info.get("SELECTED")) { // To re-select the flavour when you navigate between sections
            holder.mFlavourName.setBackgroundColor(mSelectedBackgroundColor);
        } else {
            holder.mParent.setBackground(null);
            holder.mFlavourName.setBackgroundColor(mUnselectedBackgroundColor);
        }

        holder.mFlavourImage.setImageResource((int) info.get("normal_image"));
        holder.mFlavourName.setText((int) info.get("FLAVOUR_NAME_STRING"));
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_filter_single_layout_post_edit, parent, false);

        return new ThemeHolder(view);
    }


    /**
     * An inner class because the constructor and onClick use the adapter's mContext, mRequest,
     * mCallback and selection fields.
     */
    public class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout mParent;

        ImageView mFlavourImage;
        TextView mFlavourName;

        ProgressBar mProgressIndeterminate;

        View mDownloadOverlay;
        DeterminateCircularProgressBar mProgressDeterminate;

        View mDownloadStatus;

        ThemeHolder(View itemView) {
            super(itemView);

            mFlavourImage = (ImageView) itemView.findViewById(R.id.grid_image);
            mFlavourName = (TextView) itemView.findViewById(R.id.grid_text);
            mParent = (FrameLayout) itemView.findViewById(R.id.parent);

            Typeface typeface = DZDazzleApplication.getAppTypeface();
            mFlavourName.setTypeface(typeface);

            mProgressIndeterminate = (ProgressBar) itemView.findViewById(R.id.theme_filter_progress_indeterminate);
            mDownloadOverlay = itemView.findViewById(R.id.theme_filter_progress_overlay);
            mProgressDeterminate = (DeterminateCircularProgressBar) itemView.findViewById(R.id.theme_filter_progress_determinate);
            // Ring colour and stroke widths are set once per holder; bind changes only its
            // progress and visibility.
            mProgressDeterminate.setProgressColor(Utils.getColor(mContext, R.color.app_accent_pink));
            mProgressDeterminate.setInnerStrokeWidth(mContext.getResources().getDimension(R.dimen.edit_download_progress_inner_width));
            mProgressDeterminate.setOuterStrokeWidth(mContext.getResources().getDimension(R.dimen.edit_download_progress_outer_width));

            mDownloadStatus = itemView.findViewById(R.id.theme_filter_download_status);

            itemView.setTag(this);
        }

        @Override
        public void onClick(View v) {
            HashMap<String, Object> data = (HashMap<String, Object>) v.getTag();
            if (data.containsKey("RESOURCE_IS_ON_DEMAND")) {
                if ((boolean) data.get("RESOURCE_IS_ON_DEMAND")) {
                    VZMovieTheme theme = mEffectTranslator.getTheme((int)data.get("FLAVOUR_ID"));
                    {
                        boolean isDownloaded = mRequest.isThemeDownloaded(theme);
                        // A tap on a missing on-demand theme never changes the selection: it
                        // toggles the download, re-binds this cell and returns.
                        if (!isDownloaded) {
                            // Toggle the download: cancel a running one, otherwise start it
                            int flavorId = (int) data.get("FLAVOUR_ID");
                            boolean isDownloading = mCallback.isDownloading(flavorId);
                            if (isDownloading) {
                                mCallback.cancelDownload(flavorId);
                                mProgressDeterminate.setProgress(0);
                            } else {
                                // Shows the spinner and resets the ring at once and hides the ring
                                // on a later UI-thread pass; the notifyItemChanged below then
                                // re-binds the cell from the callback's download state.
                                mProgressIndeterminate.setVisibility(View.VISIBLE);
                                mProgressDeterminate.setProgress(0);
                                mProgressDeterminate.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDeterminate.setVisibility(View.GONE);
                                    }
                                });
                                VZOnDemandResourceDownload download = mRequest.downloadRequestForMovieTheme(theme);
                                mCallback.onStartDownload(download, flavorId);
                            }
                            notifyItemChanged(getAdapterPosition());
                            return;
                        }
                    }
                }

            }



            // A tap on the already selected entry only refreshes the list; otherwise the previous
            // entry's flag is cleared first so its highlight goes away.
            if (!data.containsKey("SELECTED") || !(boolean) data.get("SELECTED")) {

                if (mSelectedFlavour != null) {
                    mSelectedFlavour.put("SELECTED", false);
                }

                data.put("SELECTED", true);
                mSelectedFlavour = data;
                // Later binds highlight this entry instead of the flavour read at construction.
                mActiveFlavour = mSelectedFlavour;
                mCallback.onSelectingFlavour(data);
            }
            // A full refresh, because both the old and the new selected cells need repainting.
            notifyDataSetChanged();
        }
    }
}
