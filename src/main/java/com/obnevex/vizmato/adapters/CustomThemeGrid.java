/*
 * Adapts a list of theme maps into a 3-by-3 grid of tiles. Each tile shows an overlay image, a
 * name, a purchase or download badge, download progress and a selection highlight. getView binds a
 * map to a recycled FlavourInfoHolder, which also acts as the tile's click listener. A click on an
 * on-demand theme that is not yet downloaded starts or cancels its download through mCallback; any
 * other click toggles selection and reports it through onSelectingFlavour.
 * FlavourInfoHolder.update redraws progress on its tile and stores it in mTemporaryProgress, so
 * later getView passes can show it on the active download.
 */
package com.obnevex.vizmato.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.publicinterface.IOptionSelectionCallback;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownload;

import java.util.HashMap;
import java.util.List;

public class CustomThemeGrid extends AbstractCustomGrid {
    private static final String TAG = "CustomThemeGrid";
    private static final boolean VERBOSE = false;
    private static final int COLUMNS = 3;
    private static final int ROWS = 3;
    /**
     * Last progress value that update recorded while a download was running. One value is shared
     * by all tiles, and getView applies it only to the tile whose download mCallback reports as
     * active; at 0 that tile shows the indeterminate spinner instead.
     */
    private int mTemporaryProgress = 0;

    public CustomThemeGrid(Context c, List<HashMap<String,Object>> info,IOptionSelectionCallback gridClickListener ){
        super(c,info,gridClickListener,COLUMNS,ROWS,true);
    }

    /**
     * Lets the inner holder class write the outer grid's shared progress field.
     */
    private static void setTemporaryProgress(CustomThemeGrid grid,int progress) {
        grid.mTemporaryProgress = progress;
    }

    @Override
    protected void setupViewDimensions(View parent) {
        // The view's layout params are cast to FrameLayout.LayoutParams, so the view passed in
        // must sit inside a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics screenMetrics = new DisplayMetrics();
        // Real metrics include the system bars, so the space they take is not removed here.
        wm.getDefaultDisplay().getRealMetrics(screenMetrics);


        int width = screenMetrics.widthPixels;
        width -= (int) mContext.getResources().getDimension(R.dimen.live_preview_theme_margin) * 2;
        width -= (int) (mContext.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal) * 2);

        int height = screenMetrics.heightPixels;
        if (Utils.isTablet(mContext)) {
            // Tablets subtract the tool height plus the grid gap once, then the vertical spacing
            // and a bottom margin.
            height -= ((int) mContext.getResources().getDimension(R.dimen.tool_height) + (int) mContext.getResources().getDimension(R.dimen.total_gap_grid_theme)) ;
            height -= (int) (mContext.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2);
            height -= (int) (mContext.getResources().getDimension(R.dimen.bottom_margin));

        } else {
            // Phones subtract the tool height plus the grid gap twice and have no bottom-margin
            // term.
            height -= ((int) mContext.getResources().getDimension(R.dimen.tool_height) + (int) mContext.getResources().getDimension(R.dimen.total_gap_grid_theme)) *2;
            height -= (int) (mContext.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2);


        }

        // Width and height are split evenly across the three columns and three rows. Integer
        // division drops any remainder.
        params.width = width / 3;
        params.height = height / 3;
        parent.setLayoutParams(params);


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FlavourInfoHolder holder;
        // A new tile is inflated, styled and sized only when no recycled view is given. Recycled
        // views keep their holder, size and progress styling.
        if (convertView == null) {
            // Inflating with a null parent means the root's XML layout params are not applied.
            // Tile size comes from setupViewDimensions on the inner parent view instead.
            convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.single_theme_grid,null);
            holder = new FlavourInfoHolder();
            holder.mFilterName      = (TextView)convertView.findViewById(R.id.grid_text);
            holder.mThemeOverlay    = (ImageView)convertView.findViewById(R.id.overlay_image);
            holder.mFilterImage     = (ImageView)convertView.findViewById(R.id.grid_image);
            holder.mParentLayout    = (FrameLayout) convertView.findViewById(R.id.parent);
            holder.mDoneIcon        = (ImageView)convertView.findViewById(R.id.grid_tick);
            holder.mDownloadOverlay = convertView.findViewById(R.id.live_preview_progress_overlay);
            holder.mProgressIndeterminate   = (ProgressBar)(convertView.findViewById(R.id.live_preview_progress_indeterminate));
            holder.mProgressDeterminate = (DeterminateCircularProgressBar) convertView.findViewById(R.id.live_preview_progress_determinate);
            holder.mProStatus = (ImageView)convertView.findViewById(R.id.live_preview_download_status);
            Typeface face = DZDazzleApplication.getAppTypeface();
            holder.mFilterName.setTypeface(face);
            holder.mFilterName.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.live_preview_text_size));
            holder.mFilterName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            holder.mProgressDeterminate.setProgressColor( Utils.getColor(mContext, R.color.app_accent_pink));
            holder.mProgressDeterminate.setInnerStrokeWidth(mContext.getResources().getDimension(R.dimen.recording_download_progress_inner_width));
            holder.mProgressDeterminate.setOuterStrokeWidth(mContext.getResources().getDimension(R.dimen.recording_download_progress_outer_width));
            setupViewDimensions(convertView.findViewById(R.id.parent));
            convertView.setTag(holder);

        }else{
            holder  = (FlavourInfoHolder)convertView.getTag();
        }
        // The map must hold "overlay_image" and "FLAVOUR_NAME_STRING" as resource ids and
        // "FLAVOUR_ID" as an int. "RESOURCE_IS_ON_DEMAND" is optional and counts as false when
        // absent.
        HashMap<String,Object> info = mInfo.get(position);
        holder.mThemeOverlay.setImageResource((Integer) info.get("overlay_image"));
        // The row index is stored on every bind so that onClick and update on a recycled holder
        // read the current row's map.
        holder.position = position;

        boolean isRecordingDownloadable=false;
        int flavour = (int)info.get("FLAVOUR_ID");

        if(info.containsKey("RESOURCE_IS_ON_DEMAND")) {
            isRecordingDownloadable = (boolean)info.get("RESOURCE_IS_ON_DEMAND");
            if(isRecordingDownloadable){
                VZMovieTheme theme = mEffectTranslator.getTheme(flavour);
                // An on-demand theme still counts as downloadable only while mRequest reports it
                // not yet downloaded.
                isRecordingDownloadable = !mRequest.isThemeDownloaded(theme);
            }
        }

        boolean theme_locked = GateKeepClass.getInstance(mContext).isThemeOwned(flavour);

        // An owned theme shows the download badge only if it still needs downloading. A theme that
        // is not owned always shows the purchase badge.
        if(theme_locked?isRecordingDownloadable:true) {
            if (theme_locked) {
                holder.mProStatus.setBackgroundResource(R.drawable.icon_download_record_theme);
            } else {
                holder.mProStatus.setBackgroundResource(R.drawable.icon_purchase_record_theme);
            }
            holder.mProStatus.setVisibility(View.VISIBLE);
        }
        else {
            holder.mProStatus.setVisibility(View.GONE);
        }



        int resID_ID = (Integer)info.get("FLAVOUR_ID");
        boolean isDownloading = mCallback.isDownloading(resID_ID);

        if (isDownloading) {
            holder.mDownloadOverlay.setVisibility(View.VISIBLE);
            // Determinate progress is shown only once a positive value has been recorded and this
            // tile's download is the active one. Other queued downloads show the spinner.
            if(mTemporaryProgress > 0 && mCallback.isActiveDownload(resID_ID)) {
                holder.mProgressIndeterminate.setVisibility(View.GONE);
                holder.mProgressDeterminate.setProgress(mTemporaryProgress);
                holder.mProgressDeterminate.setVisibility(View.VISIBLE);
            }else {
                holder.mProgressIndeterminate.setVisibility(View.VISIBLE);
                holder.mProgressDeterminate.setVisibility(View.GONE);
            }
        }else{
            holder.mDownloadOverlay.setVisibility(View.GONE);
            holder.mProgressIndeterminate.setVisibility(View.GONE);
            holder.mProgressDeterminate.setVisibility(View.GONE);
        }

        // With a selection present, only the tile whose FLAVOUR_ID matches it is highlighted in
        // pink with a tinted overlay. Every other tile is reset to white, since recycled views may
        // carry an earlier highlight.
        if(sSelectedFlavour != null && sSelectedFlavour.containsKey("FLAVOUR_ID")){
            if ( (int)info.get("FLAVOUR_ID") == ((int)sSelectedFlavour.get("FLAVOUR_ID"))) {
                holder.mParentLayout.setBackgroundResource(R.drawable.white_background);
                holder.mFilterName.setTextColor( Utils.getColor(mContext, R.color.app_accent_pink));
                DrawableCompat.setTint(holder.mThemeOverlay.getDrawable(), ContextCompat.getColor(mContext, R.color.app_accent_pink));
                holder.mDoneIcon.setVisibility(View.VISIBLE);

            }else{
                holder.mFilterName.setTextColor( Utils.getColor(mContext, R.color.color_white));
                holder.mParentLayout.setBackground(null);
                holder.mDoneIcon.setVisibility(View.GONE);
                DrawableCompat.setTint(holder.mThemeOverlay.getDrawable(), ContextCompat.getColor(mContext, R.color.color_white));
            }
        }else {
            // With no selection recorded, the tile with FLAVOUR_ID 0 is highlighted by default.
            if( (int)info.get("FLAVOUR_ID")==0 ) {
                holder.mParentLayout.setBackgroundResource(R.drawable.white_background);
                holder.mFilterName.setTextColor( Utils.getColor(mContext, R.color.app_accent_pink));
                DrawableCompat.setTint(holder.mThemeOverlay.getDrawable(), ContextCompat.getColor(mContext, R.color.app_accent_pink));
                holder.mDoneIcon.setVisibility(View.VISIBLE);
            }else{

                holder.mParentLayout.setBackground(null);
                holder.mDoneIcon.setVisibility(View.GONE);
                holder.mFilterName.setTextColor( Utils.getColor(mContext, R.color.color_white));
                DrawableCompat.setTint(holder.mThemeOverlay.getDrawable(), ContextCompat.getColor(mContext, R.color.color_white));
            }

        }
        // The holder is rebound to this position above, so one listener per view serves whichever
        // row the view shows.
        convertView.setOnClickListener(holder);
        holder.mFilterName.setText((int)info.get("FLAVOUR_NAME_STRING"));
        holder.mDoneIcon.setVisibility(View.INVISIBLE);
        updateOrientation(holder.mFilterName,holder.mDoneIcon, holder.mThemeOverlay, holder.mProStatus, holder.mIconCenter);
        return convertView;

    }

    /**
     * Holds a tile's views and handles its clicks and progress updates. The position field ties it
     * to the map it currently displays.
     */
    public class FlavourInfoHolder extends AbstractCustomGrid.FilterInfoHolder implements View.OnClickListener{
        int position;
        public FlavourInfoHolder(){
            super();
         }
        @Override
        public void onClick(View v) {
            HashMap<String,Object> info = mInfo.get(position);

            boolean isRecordingDownloadable=false;

            // A click on an on-demand theme that is not downloaded only toggles its download and
            // returns before any selection change.
            if(info.containsKey("RESOURCE_IS_ON_DEMAND")) {
                isRecordingDownloadable = (boolean)info.get("RESOURCE_IS_ON_DEMAND");
                if(isRecordingDownloadable){

                    VZMovieTheme  theme = mEffectTranslator.getTheme((int)info.get("FLAVOUR_ID"));
                    isRecordingDownloadable = !mRequest.isThemeDownloaded(theme);
                    if(isRecordingDownloadable) {
                        int resID_ID = (Integer) info.get("FLAVOUR_ID");
                        // A second click on a tile that is already downloading cancels the
                        // download and redraws the tile as idle.
                        if (mCallback.isDownloading(resID_ID)) {
                            mCallback.cancelDownload(resID_ID);
                            update(0);
                        } else {
                            // The spinner is shown at once so the tile reacts before the first
                            // progress update arrives.
                            this.mProgressIndeterminate.setVisibility(View.VISIBLE);
                            VZOnDemandResourceDownload dl = mRequest.downloadRequestForMovieTheme(theme);
                            mCallback.onStartDownload(dl, resID_ID);
                        }
                        notifyDataSetChanged();
                        return;
                    }
                }
            }

            // Clicking the selected tile only clears its flag. sSelectedFlavour keeps pointing at
            // the map, and no callback is made.
            if (info.containsKey("SELECTED")  && (boolean) info.get("SELECTED")) {
                info.put("SELECTED", false);
            } else {
                // The earlier selection's flag is cleared first, so at most one map carries
                // SELECTED set to true.
                if(sSelectedFlavour != null) {
                    sSelectedFlavour.put("SELECTED", false);
                }
                info.put("SELECTED", true);
                sSelectedFlavour = info;
                mCallback.onSelectingFlavour(info);
            }
            notifyDataSetChanged();
        }

        /**
         * Redraws this tile's badge and progress in place, without a full notifyDataSetChanged.
         */
        public void update(int progress){
            HashMap<String,Object> info = mInfo.get(position);
            int flavourID = (int)info.get("FLAVOUR_ID");
            boolean isRecordingDownloadable=false;
            if(info.containsKey("RESOURCE_IS_ON_DEMAND")) {
                isRecordingDownloadable = (boolean)info.get("RESOURCE_IS_ON_DEMAND");
                if(isRecordingDownloadable) {
                    VZMovieTheme theme = mEffectTranslator.getTheme(flavourID);
                    isRecordingDownloadable = !mRequest.isThemeDownloaded(theme);
                }
            }
            boolean theme_locked = GateKeepClass.getInstance(mContext).isThemeOwned(flavourID);

            // This follows the same badge rule as getView: a download badge appears only for an
            // owned theme that is not yet downloaded, and a purchase badge for any theme that is
            // not owned.
            if(theme_locked?isRecordingDownloadable:true) {
                if (theme_locked) {
                    mProStatus.setBackgroundResource(R.drawable.icon_download_record_theme);
                } else {
                    mProStatus.setBackgroundResource(R.drawable.icon_purchase_record_theme);
                }
                mProStatus.setVisibility(View.VISIBLE);
            }
            else {
                mProStatus.setVisibility(View.GONE);
            }
            if(mCallback.isDownloading((Integer)info.get("FLAVOUR_ID"))) {
                mDownloadOverlay.setVisibility(View.VISIBLE);
                // A progress of zero or less means no measurable progress yet, so the
                // indeterminate spinner is shown.
                if(progress <= 0) {
                    mProgressIndeterminate.setVisibility(View.VISIBLE);
                    mProgressDeterminate.setVisibility(View.GONE);
                }else {
                    mProgressIndeterminate.setVisibility(View.GONE);
                    mProgressDeterminate.setProgress(progress);
                    mProgressDeterminate.setVisibility(View.VISIBLE);
                }
                // Progress is recorded only while a download runs. After a cancel or finish, the
                // last value stays in the field.
                setTemporaryProgress(CustomThemeGrid.this,progress);
            } else {
                mDownloadOverlay.setVisibility(View.GONE);
                mProgressIndeterminate.setVisibility(View.GONE);
                mProgressDeterminate.setVisibility(View.GONE);
            }
        }
    }
}
