/*
 * Binds a grid of theme and filter tiles and sizes each tile so ROWS by COLUMNS fill the screen
 * width and a fixed total height. Each tile is described by a HashMap with keys such as
 * FLAVOUR_ID, FILTER_VIDEO_EFFECT, RESOURCE_IS_ON_DEMAND and is_purchasable. getView inflates a
 * tile only when no recycled view is offered and caches its views in a ThemeFilterHolder. It then
 * redraws badges, download progress and the selection highlight from the map and the shared
 * selection sSelectedFlavour. Each holder is also its tile's click listener: tapping an on-demand
 * theme that is not yet downloaded starts or cancels its download, and any other tap selects the
 * item through the callback.
 */
package com.obnevex.vizmato.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.obnevex.vizmato.InApp.BusinessModel2;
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

/**
 * DZLivePreviewAdapter.java - Grid adapter for live preview themes and filters.
 */
public class DZLivePreviewAdapter extends AbstractCustomGrid {

    /**
     * Grid size passed to the base class and used by setupViewDimensions, which divides the free
     * width by COLUMNS and the free height by ROWS.
     */
    private static final int ROWS = 8;
    private static final int COLUMNS = 3;
    private static final String TAG = DZLivePreviewAdapter.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Pixel sizes read once from dimension resources in the constructor; the spacing values feed
     * the tile-size arithmetic in setupViewDimensions and the stroke widths style each tile's
     * determinate progress ring.
     */
    private float mPreviewMarginStart, mPreviewSpacingHorizontal, mPreviewSpacingVertical, mTextSize,
            mProgressInnerWidth, mProgressOuterWidth;
    /**
     * Last progress value that update saw while a download was running; getView shows it only on
     * the tile whose download is the active one, and treats 0 or less as unknown progress.
     */
    private int mTemporaryProgress = 0;
    /**
     * Stays -1 until setupViewDimensions has run for the first inflated tile, so callers of
     * getItemHeight must handle -1.
     */
    private int mItemHeight = -1;
    private int mTotalHeight;
    /**
     * Read once when the adapter is built, so a later change in the business model does not reach
     * the tiles until a new adapter is made.
     */
    private boolean showProTag = BusinessModel2.getInstance().isOldModel();

    /**
     * Caches every dimension here, so getView and setupViewDimensions read no resources per tile.
     */
    public DZLivePreviewAdapter(Context mContext, List<HashMap<String, Object>> list, IOptionSelectionCallback aCallback) {
        super(mContext, list, aCallback, ROWS, COLUMNS, false);
        mPreviewMarginStart = mContext.getResources().getDimension(R.dimen.live_preview_theme_margin);
        mPreviewSpacingHorizontal = mContext.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal);
        mPreviewSpacingVertical = mContext.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical);
        mTextSize = mContext.getResources().getDimension(R.dimen.live_preview_text_size);
        mProgressInnerWidth = mContext.getResources().getDimension(R.dimen.recording_download_progress_inner_width);
        mProgressOuterWidth = mContext.getResources().getDimension(R.dimen.recording_download_progress_outer_width);
        mTotalHeight = mContext.getResources().getDimensionPixelSize(R.dimen.live_preview_total_height);
    }

    /**
     * Null drawables are skipped, since an ImageView with no image returns null from getDrawable.
     */
    private void applyTintDrawable(Drawable drawable, int colorRes) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, colorRes));
        }
    }

    /**
     * Height in pixels of one tile, or -1 before any tile has been inflated.
     */
    public int getItemHeight() {
        return mItemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View filterView;
        ThemeFilterHolder holder;

        // A recycled view already carries its holder as its tag, so every state set below must be
        // set again on each bind, or the recycled view keeps what it last showed.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            filterView = inflater.inflate(R.layout.single_theme_grid, null);
            holder = new ThemeFilterHolder();

            holder.mFilterName = (TextView) filterView.findViewById(R.id.grid_text);
            holder.mThemeOverlay = (ImageView) filterView.findViewById(R.id.overlay_image);
            holder.mFilterImage = (ImageView) filterView.findViewById(R.id.grid_image);
            holder.mParentLayout = (FrameLayout) filterView.findViewById(R.id.parent);
            holder.mDoneIcon = (ImageView) filterView.findViewById(R.id.grid_tick);
            holder.mDownloadOverlay = filterView.findViewById(R.id.live_preview_progress_overlay);
            holder.mIconCenter = filterView.findViewById(R.id.live_preview_center_icon);
            holder.mProgressIndeterminate = (ProgressBar) filterView.findViewById(R.id.live_preview_progress_indeterminate);
            holder.mProgressDeterminate = (DeterminateCircularProgressBar) filterView.findViewById(R.id.live_preview_progress_determinate);
            holder.mProStatus = (ImageView) filterView.findViewById(R.id.live_preview_download_status);

            Typeface mFont = DZDazzleApplication.getAppTypeface();
            holder.mFilterName.setTypeface(mFont);
            holder.mFilterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            holder.mFilterName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.mProgressDeterminate.setProgressColor(Utils.getColor(mContext, R.color.app_accent_pink));
            holder.mProgressDeterminate.setInnerStrokeWidth(mProgressInnerWidth);
            holder.mProgressDeterminate.setOuterStrokeWidth(mProgressOuterWidth);
            // Sizing runs once per inflated view, because recycled views keep their layout params.
            setupViewDimensions(filterView.findViewById(R.id.parent));

            filterView.setTag(holder);

        } else {
            filterView = convertView;
            holder = (ThemeFilterHolder) convertView.getTag();
        }

        HashMap<String, Object> info = mInfo.get(position);
        holder.info = info;
        // Flavour id 404 gets a fixed record icon instead of its own overlay_image; items without
        // overlay_image keep whatever image the recycled view last showed.
        if (info.containsKey("overlay_image")) {
            if (info.containsKey("FLAVOUR_ID") && ((Integer) info.get("FLAVOUR_ID") == 404)) {
                holder.mThemeOverlay.setImageResource(R.drawable.audioicon_themes_normal_record);
            } else {
                holder.mThemeOverlay.setImageResource((Integer) info.get("overlay_image"));
            }
        }
        holder.position = position;
        // Made visible again on each bind, because an earlier bind of this recycled view may have
        // hidden it for an undownloaded theme.
        holder.mThemeOverlay.setVisibility(View.VISIBLE);

        boolean showPro, makeOverLayInvisible, showCurrentTrackStats;
        int FilterId;
        // A missing or null is_purchasable value throws while unboxing and is caught, so it counts
        // as not purchasable.
        try {
            if ((boolean) info.get("is_purchasable") && showProTag) {
                showPro = true;
            } else {
                showPro = false;
            }
        } catch (Exception e) {
            showPro = false;
        }
        if (info.containsKey("FLAVOUR_ID")) {
            FilterId = (int) info.get("FLAVOUR_ID");

            // An on-demand theme whose files are not yet downloaded hides its overlay image and is
            // flagged for the badge logic below.
            if (info.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) info.get("RESOURCE_IS_ON_DEMAND")) {
                VZMovieTheme theme = mEffectTranslator.getTheme(FilterId);
                boolean requestDownload = !mRequest.isThemeDownloaded(theme);
                if (requestDownload) {
                    holder.mThemeOverlay.setVisibility(View.GONE);
                    makeOverLayInvisible = true;
                } else {
                    makeOverLayInvisible = false;
                }
            } else {
                makeOverLayInvisible = false;
            }
            if (405 == FilterId) {// hip hop theme
                // For this theme, ownership comes from a saved preference flag or an active
                // subscription rather than from isThemeOwned as for the other themes.
                SharedPreferences preferences = Utils.getVizmatoPrefs(mContext.getApplicationContext());
                if (preferences.getBoolean("hiphopstatus", false) || GateKeepClass.getInstance(mContext).isSubscribedToVizmato()) {
                    showCurrentTrackStats = true;
                } else {
                    showCurrentTrackStats = false;
                }
            } else {
                showCurrentTrackStats = GateKeepClass.getInstance(mContext).isThemeOwned(FilterId);
            }

        } else {
            // Items without FLAVOUR_ID are filters and must carry FILTER_VIDEO_EFFECT; a filter
            // that is not owned takes the same path as an undownloaded theme below.
            FilterId = (int) info.get("FILTER_VIDEO_EFFECT");
            showCurrentTrackStats = GateKeepClass.getInstance(mContext).isFilterOwned(FilterId);
            makeOverLayInvisible = !showCurrentTrackStats;
        }

        holder.mIconCenter.setVisibility(View.GONE);
        if (makeOverLayInvisible) {
            if (!showCurrentTrackStats) {
                holder.mProStatus.setImageResource(R.drawable.pro_badge_themes);
                holder.mProStatus.setVisibility(View.VISIBLE);
            } else {

                holder.mProStatus.setVisibility(View.GONE);
                holder.mIconCenter.setVisibility(View.VISIBLE);
            }
        } else {

            holder.mProStatus.setVisibility(View.GONE);
        }
// Show the pro label for purchasable items.
        if (showPro) {
            holder.mProStatus.setImageResource(R.drawable.pro_badge_themes);
            holder.mProStatus.setVisibility(View.VISIBLE);
        } else {
            holder.mProStatus.setVisibility(View.GONE);
        }

        // While a download for this id runs, the overlay and centre icon give way to the progress
        // overlay; the numbered ring appears only on the active download once some progress has
        // arrived, and a spinner otherwise.
        if (mCallback.isDownloading(FilterId)) {
            holder.mThemeOverlay.setVisibility(View.GONE);
            holder.mDownloadOverlay.setVisibility(View.VISIBLE);
            holder.mIconCenter.setVisibility(View.GONE);
            if ((mTemporaryProgress > 0) && mCallback.isActiveDownload(FilterId)) {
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

        // Both flags are false when nothing is selected; haveSelection means a theme is selected
        // and noSelection means a filter is, so a tile is only compared with a selection of its
        // own kind.
        boolean haveSelection = sSelectedFlavour != null && sSelectedFlavour.containsKey("FLAVOUR_ID");
        boolean noSelection = sSelectedFlavour != null && !sSelectedFlavour.containsKey("FLAVOUR_ID");
        boolean flavourId = info.containsKey("FLAVOUR_ID");
        boolean noFlavourId = !info.containsKey("FLAVOUR_ID");
//check if the info has the selected theme.
        if ((haveSelection && flavourId)
                || (noSelection && noFlavourId)) {
            boolean setThemeColor = false;

            // Example: with theme 7 selected, the tile whose FLAVOUR_ID is 7 gets the pink border,
            // text, tint and tick, and every other theme tile is reset to white with no border.
            if (flavourId && ((int) info.get("FLAVOUR_ID")) == (int) sSelectedFlavour.get("FLAVOUR_ID")) {
                setThemeColor = true;
            } else if (noFlavourId && ((int) info.get("FILTER_VIDEO_EFFECT")) == (int) sSelectedFlavour.get("FILTER_VIDEO_EFFECT")) {
                setThemeColor = true;
            }

            if (setThemeColor) {
                holder.mParentLayout.setBackgroundResource(R.drawable.app_accent_border);
                holder.mFilterName.setTextColor(Utils.getColor(mContext, R.color.app_accent_pink));
                applyTintDrawable(holder.mThemeOverlay.getDrawable(), R.color.app_accent_pink);
                holder.mDoneIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mFilterName.setTextColor(Utils.getColor(mContext, R.color.color_white));
                holder.mParentLayout.setBackground(null);
                holder.mDoneIcon.setVisibility(View.GONE);
                applyTintDrawable(holder.mThemeOverlay.getDrawable(), R.color.color_white);
            }
        } else if (!noSelection && !haveSelection && flavourId &&
                (int) info.get("FLAVOUR_ID") == 0) {
            // Reached when no selection exists at all: the theme with FLAVOUR_ID 0 is then drawn
            // as the selected one.
            holder.mParentLayout.setBackgroundResource(R.drawable.app_accent_border);
            holder.mFilterName.setTextColor(Utils.getColor(mContext, R.color.app_accent_pink));
            applyTintDrawable(holder.mThemeOverlay.getDrawable(), R.color.app_accent_pink);
            holder.mDoneIcon.setVisibility(View.VISIBLE);
        } else {
            // Tiles of a different kind from the current selection are drawn unselected.
            holder.mParentLayout.setBackground(null);
            holder.mDoneIcon.setVisibility(View.GONE);
            holder.mFilterName.setTextColor(Utils.getColor(mContext, R.color.color_white));
            applyTintDrawable(holder.mThemeOverlay.getDrawable(), R.color.color_white);
        }

        // The holder handles the click and reads the map it was last bound to from its info field.
        filterView.setOnClickListener(holder);
        // FLAVOUR_NAME_STRING holds a string resource id, not text.
        holder.mFilterName.setText((Integer) info.get("FLAVOUR_NAME_STRING"));
        holder.mDoneIcon.setVisibility(View.INVISIBLE);
        updateOrientation(holder.mFilterName, holder.mDoneIcon, holder.mThemeOverlay, holder.mProStatus, holder.mIconCenter);

        return filterView;
    }

    /**
     * Replaces the selection that getView compares against and redraws every tile; passing null
     * makes the theme with FLAVOUR_ID 0 appear selected.
     */
    public void reset(HashMap<String, Object> hashMap) {
        sSelectedFlavour = hashMap;
        notifyDataSetChanged();
    }

    @Override
    protected void setupViewDimensions(View filterView) {
        // The cast requires the view's layout params to be FrameLayout params, as given by its
        // place in the inflated layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterView.getLayoutParams();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics give the full display width, including any area taken by system bars.
        wm.getDefaultDisplay().getRealMetrics(metrics);

        final int width = metrics.widthPixels;

        // Worked example with a 1080 px wide screen, 16 px margins and 8 px spacing: 1080 - 32 -
        // 16 = 1032 px for three columns. Vertically, eight rows have seven gaps, so an 800 px
        // total with 10 px gaps leaves 730 px.
        float availableSpaceX = (float) width - (mPreviewMarginStart * 2f) - (mPreviewSpacingHorizontal * 2);
        int availableSpaceY = mTotalHeight - (int) (mPreviewSpacingVertical * 7);

        // The cast binds before the division, so both sizes use integer division: 1032 / 3 = 344
        // px wide and 730 / 8 = 91 px high, with the remainder dropped.
        params.width = (int) availableSpaceX / COLUMNS;
        params.height = availableSpaceY / ROWS;

        filterView.setLayoutParams(params);
        // Stored for getItemHeight; every tile on a given screen gets the same size, so repeated
        // calls write the same value.
        mItemHeight = params.height;
    }

    /**
     * Forwards the visible range to the listener held by the base class and does nothing when none
     * is set.
     */
    public void updateVisibleItems(int firstVisibleItem, int lastVisibleItem)
    {
        if(mItemDimensionsListener != null){
            mItemDimensionsListener.updateVisibleItems(firstVisibleItem, lastVisibleItem);
        }
    }

    /**
     * Holds one tile's views and the map last bound to it, and acts as that tile's click listener.
     */
    public class ThemeFilterHolder extends FilterInfoHolder implements View.OnClickListener {

        /**
         * Set on every bind, so a click always acts on the map now shown in the tile.
         */
        public HashMap<String, Object> info;
        /**
         * Adapter position of the last bind, used by update to read the map again.
         */
        int position;

        public ThemeFilterHolder() {
            super();
        }

        @Override
        public void onClick(View v) {
            HashMap<String, Object> filterInfo = info;

            // A missing or false RESOURCE_IS_ON_DEMAND flag skips the download path.
            boolean isOnDemanded = filterInfo.containsKey("RESOURCE_IS_ON_DEMAND") && 
                    (Boolean) filterInfo.get("RESOURCE_IS_ON_DEMAND");

            if (isOnDemanded) {
                VZMovieTheme theme = mEffectTranslator.getTheme((int) filterInfo.get("FLAVOUR_ID"));
                boolean isFilterThemeDownloaded = mRequest.isThemeDownloaded(theme);
                // A tap on an undownloaded theme never selects it: it cancels a running download
                // for this id or starts a new one, then redraws all tiles and returns.
                if (!isFilterThemeDownloaded) {
                    int flavourId = (int) filterInfo.get("FLAVOUR_ID");
                    if (mCallback.isDownloading(flavourId)) {
                        mCallback.cancelDownload(flavourId);
                        // Redraws this tile's progress state with zero progress.
                        update(0);
                    } else {
                        // The spinner appears at once on this tile, before the callback and the
                        // full redraw that follows.
                        mProgressIndeterminate.setVisibility(ProgressBar.VISIBLE);
                        VZOnDemandResourceDownload request = mRequest.downloadRequestForMovieTheme(theme);
                        mCallback.onStartDownload(request, flavourId);
                    }
                    notifyDataSetChanged();
                    return;
                }
            }

            // A missing SELECTED flag counts as not selected. Selecting clears the flag on the
            // previous selection, makes this map the shared selection, and reports a theme through
            // onSelectingFlavour or a filter through onFilterSelected.
            if (!filterInfo.containsKey("SELECTED") || !(boolean) filterInfo.get("SELECTED")) {
                if (sSelectedFlavour != null){
                    sSelectedFlavour.put("SELECTED", false
                    );}


                filterInfo.put("SELECTED", true
                );
                sSelectedFlavour = filterInfo;

                if (filterInfo.containsKey("FLAVOUR_ID")){
                    mCallback.onSelectingFlavour(filterInfo);}
                else {
                    mCallback.onFilterSelected(filterInfo);}

            } else {
              // Only the flag is cleared; sSelectedFlavour still refers to this map, so getView
              // keeps drawing the tile as selected.
              filterInfo.put("SELECTED", false
                );
            }
            notifyDataSetChanged();
        }

        /**
         * Pushes download progress into this tile directly, without a full redraw; the map at
         * position must have a FLAVOUR_ID.
         */
        public void update(int progress) {
            HashMap<String, Object> info = mInfo.get(position);
            int filterId = (int) info.get("FLAVOUR_ID");

            boolean isOverlayInvisible = info.containsKey("RESOURCE_IS_ON_DEMAND")
                    && (boolean) info.get("RESOURCE_IS_ON_DEMAND")
                    && !mRequest.isThemeDownloaded(mEffectTranslator.getTheme(filterId));


            if (mCallback.isDownloading((int) info.get("FLAVOUR_ID"))) {
                mDownloadOverlay.setVisibility(View.VISIBLE);
                // Progress of 0 or less shows the spinner; for example, 0 shows the spinner and a
                // later 42 switches to a ring showing 42.
                if (progress <= 0) {
                    mProgressIndeterminate.setVisibility(View.VISIBLE);
                    mProgressDeterminate.setVisibility(View.GONE);
                } else {
                    mProgressIndeterminate.setVisibility(View.GONE);
                    mProgressDeterminate.setProgress(progress);
                    mProgressDeterminate.setVisibility(View.VISIBLE);
                }
                // Stored adapter-wide so a later getView keeps the ring on the active download.
                mTemporaryProgress = progress;
            } else {
                mDownloadOverlay.setVisibility(View.GONE);
                mProgressIndeterminate.setVisibility(View.GONE);
                mProgressDeterminate.setVisibility(View.GONE);
                // With no download running, the overlay image stays hidden only for an on-demand
                // theme that is still not downloaded, matching getView.
                if (isOverlayInvisible) {
                    mThemeOverlay.setVisibility(View.GONE);
                } else {
                    mThemeOverlay.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
