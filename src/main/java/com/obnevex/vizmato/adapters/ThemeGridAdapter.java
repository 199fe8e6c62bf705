/*
 * Fills a grid of theme and filter cells from maps of keyed values. Entries that have FLAVOUR_ID
 * are themes; the rest are filters keyed by FILTER_VIDEO_EFFECT. getView builds or reuses a
 * ThemeViewHolder and sizes new cells for a 3-by-8 layout. It derives each cell's badges, download
 * spinner or ring, and highlight from ownership, on-demand availability, the listener's download
 * state and the shared selectedFlavour. A click on an on-demand theme that is not yet on the
 * device starts or cancels its download through the listener; any other click toggles selection
 * and reports it. Download progress lives in a single adapter field, so every cell that shows the
 * ring draws the same value.
 */
package com.obnevex.vizmato.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;

import java.util.HashMap;
import java.util.List;

import app.playlist.PlaylistFilterListener;
import app.player.Exporter;

public class ThemeGridAdapter extends BaseGridAdapter {
    /**
     * Last value passed to updateDownloadState; getView shows it as a ring only when it is above 0
     * and the flavour is the active download, and shows the indeterminate spinner otherwise.
     */
    private int downloadProgress = 0;
    private float horizontalSpacing;
    private float innerStrokeWidth;
    /**
     * A field initializer, so it is read once, when the adapter is constructed.
     */
    private boolean isProUser = BusinessModel2.getInstance().isOldModel();
    /**
     * Stays -1 until sizeItemView runs for the first new cell, then holds the computed cell height
     * in pixels.
     */
    private int itemHeight = -1;
    private float margin;
    private float outerStrokeWidth;
    private float textSize;
    private int totalHeight;
    private float verticalSpacing;

    /**
     * Does nothing when the view has no drawable, so an empty badge is left alone.
     */
    private void tintDrawable(Drawable drawable, int colorRes) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        }
    }

    /**
     * Holder stored as the row's tag and also used as the row's click listener, so a click acts on
     * whatever item was last bound into data.
     */
    public class ThemeViewHolder extends GridViewHolder implements View.OnClickListener {
        public HashMap<String, Object> data;
        /**
         * Index of the bound item; updateDownloadState looks the item up again in items by this
         * index instead of using data.
         */
        int position;

        /**
         * Refreshes only this cell's download widgets, without a full rebind. A state of 0 or less
         * shows the indeterminate spinner, and a positive state fills the ring. For example, 40
         * hides the spinner, sets the ring to 40 and stores 40 for later getView calls.
         */
        public void updateDownloadState(int downloadState) {
            boolean resourceNotDownloaded;
            HashMap<String, Object> item = items.get(position);
            int id = ((Integer) item.get("FLAVOUR_ID")).intValue();
            // Only on-demand themes can be missing; every other item counts as present.
            if (item.containsKey("RESOURCE_IS_ON_DEMAND") && ((Boolean) item.get("RESOURCE_IS_ON_DEMAND")).booleanValue()) {
                resourceNotDownloaded = !pathBuilder.isThemeAvailable(itemCache.codeToTheme(id));
            } else {
                resourceNotDownloaded = false;
            }
            if (flavourListener.isDownloading(((Integer) item.get("FLAVOUR_ID")).intValue())) {
                placeholder.setVisibility(View.VISIBLE);
                if (downloadState <= 0) {
                    progress.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.GONE);
                    downloadProgress.setProgress(downloadState);
                    downloadProgress.setVisibility(View.VISIBLE);
                }
                // Stored adapter-wide so later getView rebinds draw the same progress.
                ThemeGridAdapter.this.downloadProgress = downloadState;
            } else {
                placeholder.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                // With no download running, the badge is hidden only for on-demand themes that are
                // not yet on the device.
                if (resourceNotDownloaded) {
                    badge.setVisibility(View.GONE);
                } else {
                    badge.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            HashMap<String, Object> item = data;
            // A missing on-demand theme acts as a download toggle instead of being selected.
            if (item.containsKey("RESOURCE_IS_ON_DEMAND") && ((Boolean) item.get("RESOURCE_IS_ON_DEMAND")).booleanValue()) {
                VZMovieTheme themeInfo = itemCache.codeToTheme((Integer) item.get("FLAVOUR_ID"));
                if (!pathBuilder.isThemeAvailable(themeInfo)) {
                    int flavourId = ((Integer) item.get("FLAVOUR_ID")).intValue();
                    if (flavourListener.isDownloading(flavourId)) {
                        flavourListener.cancelDownload(flavourId);
                        // Resets this cell at once; notifyDataSetChanged below then rebinds every
                        // cell.
                        updateDownloadState(0);
                    } else {
                        // Shows the spinner immediately, before the listener reports any progress.
                        progress.setVisibility(View.VISIBLE);
                        Exporter dsi = pathBuilder.requestTheme(themeInfo);
                        flavourListener.onStartDownload(dsi, flavourId);
                    }
                    notifyDataSetChanged();
                    // Returning here skips the selection code, so clicking a missing theme never
                    // selects it.
                    return;
                }
            }
            // Selecting a new item clears SELECTED on the previous map and makes this map the
            // shared selectedFlavour. Clicking an already selected item only clears its flag, and
            // selectedFlavour still points to it.
            if (!item.containsKey("SELECTED") || !((Boolean) item.get("SELECTED")).booleanValue()) {
                if (selectedFlavour != null) {
                    selectedFlavour.put("SELECTED", Boolean.FALSE);
                }
                item.put("SELECTED", Boolean.TRUE);
                selectedFlavour = item;
                // Themes and filters go to different listener callbacks, told apart by the
                // presence of FLAVOUR_ID.
                if (item.containsKey("FLAVOUR_ID")) {
                    flavourListener.onSelectingFlavour(item);
                } else {
                    flavourListener.onFilterSelected(item);
                }
            } else {
                item.put("SELECTED", Boolean.FALSE);
            }
            notifyDataSetChanged();
        }
    }

    public ThemeGridAdapter(Context context, List<HashMap<String, Object>> list, PlaylistFilterListener listener) {
        super(context, list, listener, 8, 3, false);
        margin = context.getResources().getDimension(R.dimen.live_preview_theme_margin);
        horizontalSpacing = context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal);
        verticalSpacing = context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical);
        textSize = context.getResources().getDimension(R.dimen.live_preview_text_size);
        innerStrokeWidth = context.getResources().getDimension(R.dimen.recording_download_progress_inner_width);
        outerStrokeWidth = context.getResources().getDimension(R.dimen.recording_download_progress_outer_width);
        // Read as whole pixels because sizeItemView splits it with integer division into row
        // heights.
        totalHeight = context.getResources().getDimensionPixelSize(R.dimen.live_preview_total_height);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ThemeViewHolder holder;
        // A new row has its child views looked up, styled and sized once. A reused row takes its
        // holder from the tag, so every per-item state below must be set on each call.
        if (convertView == null) {
            rowView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.single_theme_grid, null);
            holder = new ThemeViewHolder();
            holder.label = (TextView) rowView.findViewById(R.id.grid_text);
            holder.badge = (ImageView) rowView.findViewById(R.id.overlay_image);
            holder.thumbnail = (ImageView) rowView.findViewById(R.id.grid_image);
            holder.container = (FrameLayout) rowView.findViewById(R.id.parent);
            holder.tick = (ImageView) rowView.findViewById(R.id.grid_tick);
            holder.placeholder = rowView.findViewById(R.id.live_preview_progress_overlay);
            holder.spacer = rowView.findViewById(R.id.live_preview_center_icon);
            holder.progress = (ProgressBar) rowView.findViewById(R.id.live_preview_progress_indeterminate);
            holder.downloadProgress = (DeterminateCircularProgressBar) rowView.findViewById(R.id.live_preview_progress_determinate);
            holder.downloadStatus = (ImageView) rowView.findViewById(R.id.live_preview_download_status);
            Typeface typeface = DZDazzleApplication.getAppTypeface();
            holder.label.setTypeface(typeface);
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.downloadProgress.setProgressColor(Utils.getColor(context, R.color.app_accent_pink));
            holder.downloadProgress.setInnerStrokeWidth(innerStrokeWidth);
            holder.downloadProgress.setOuterStrokeWidth(outerStrokeWidth);
            sizeItemView(rowView.findViewById(R.id.parent));
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ThemeViewHolder) rowView.getTag();
        }
        int flavourId;
        boolean resourceNotDownloaded;
        boolean isOwned;
        HashMap<String, Object> item = items.get(position);
        holder.data = item;
        // FLAVOUR_ID 404 gets a fixed drawable instead of its own overlay_image. Items without
        // overlay_image keep whatever image the reused row already had.
        if (item.containsKey("overlay_image")) {
            if (!item.containsKey("FLAVOUR_ID") || ((Integer) item.get("FLAVOUR_ID")).intValue() != 404) {
                holder.badge.setImageResource(((Integer) item.get("overlay_image")).intValue());
            } else {
                holder.badge.setImageResource(R.drawable.audioicon_themes_normal_record);
            }
        }
        holder.position = position;
        // The badge starts visible on every bind, and the checks below may hide it.
        holder.badge.setVisibility(View.VISIBLE);

        boolean showProBadge;
        // A missing is_purchasable unboxes null and a non-Boolean fails the cast; both end in the
        // catch and count as false.
        try {
            showProBadge = (((Boolean) item.get("is_purchasable")).booleanValue()) && isProUser;
        } catch (Exception e) {
            showProBadge = false;

        }
        if (item.containsKey("FLAVOUR_ID")) {
            flavourId = ((Integer) item.get("FLAVOUR_ID")).intValue();
            if (item.containsKey("RESOURCE_IS_ON_DEMAND") && ((Boolean) item.get("RESOURCE_IS_ON_DEMAND")).booleanValue()) {
                resourceNotDownloaded = !pathBuilder.isThemeAvailable(itemCache.codeToTheme(flavourId));
            } else {
                resourceNotDownloaded = false;
            }
            if (resourceNotDownloaded) {
                holder.badge.setVisibility(View.GONE);
            }

            // FLAVOUR_ID 405 counts as owned through a preference flag or a subscription; every
            // other theme asks GateKeepClass about its own id.
            if (405 == ((Integer) item.get("FLAVOUR_ID")).intValue()) {
                if (Utils.getVizmatoPrefs(context.getApplicationContext()).getBoolean("hiphopstatus", false) || GateKeepClass.getInstance(context).isSubscribedToVizmato()) {
                    isOwned = true;
                } else {
                    isOwned = false;
                }
            } else {
                isOwned = GateKeepClass.getInstance(context).isThemeOwned(((Integer) item.get("FLAVOUR_ID")).intValue());
            }
        } else {
            // Filters have no on-demand download, so an unowned filter is treated as not
            // downloaded, and an owned one as present.
            flavourId = ((Integer) item.get("FILTER_VIDEO_EFFECT")).intValue();
            isOwned = GateKeepClass.getInstance(context).isFilterOwned(flavourId);
            resourceNotDownloaded = !isOwned;
        }
        // The spacer becomes visible only for an owned item that is not downloaded, and a running
        // download hides it again below.
        holder.spacer.setVisibility(View.GONE);

        if (resourceNotDownloaded) {
            if (!isOwned) {
                holder.downloadStatus.setImageResource(R.drawable.pro_badge_themes);
                holder.downloadStatus.setVisibility(View.VISIBLE);
            } else {
                holder.downloadStatus.setVisibility(View.GONE);
                holder.spacer.setVisibility(View.VISIBLE);
            }
        } else {
            holder.downloadStatus.setVisibility(View.GONE);
        }
        // The purchasable state decides the final visibility of the status badge.
        if (showProBadge) {
            holder.downloadStatus.setImageResource(R.drawable.pro_badge_themes);
            holder.downloadStatus.setVisibility(View.VISIBLE);
        } else {
            holder.downloadStatus.setVisibility(View.GONE);
        }
        // A running download overrides the badge and spacer. The ring appears only for the active
        // download once progress is above 0; other downloading flavours show the spinner.
        if (flavourListener.isDownloading(flavourId)) {
            holder.badge.setVisibility(View.GONE);
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.spacer.setVisibility(View.GONE);
            if (downloadProgress <= 0 || !flavourListener.isActiveDownload(flavourId)) {
                holder.progress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.GONE);
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.downloadProgress.setProgress(downloadProgress);
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }
        } else {
            holder.placeholder.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
        }

        // A highlight needs the selection and the item to be of the same kind, matched by
        // FLAVOUR_ID for themes or by FILTER_VIDEO_EFFECT for filters. With nothing selected, only
        // the theme whose FLAVOUR_ID is 0 reaches the final highlighted else.
        boolean flavourSelected = selectedFlavour != null && selectedFlavour.containsKey("FLAVOUR_ID");
        boolean filterSelected = selectedFlavour != null && !selectedFlavour.containsKey("FLAVOUR_ID");
        boolean isFlavour = item.containsKey("FLAVOUR_ID");
        boolean isFilter = !item.containsKey("FLAVOUR_ID");
        if ((flavourSelected && isFlavour) || (filterSelected && isFilter)) {
            if ((isFlavour && ((Integer) item.get("FLAVOUR_ID")).intValue() == ((Integer) selectedFlavour.get("FLAVOUR_ID")).intValue()) || (isFilter && ((Integer) item.get("FILTER_VIDEO_EFFECT")).intValue() == ((Integer) selectedFlavour.get("FILTER_VIDEO_EFFECT")).intValue())) {
                holder.container.setBackgroundResource(R.drawable.app_accent_border);
                holder.label.setTextColor(Utils.getColor(context, R.color.app_accent_pink));
                tintDrawable(holder.badge.getDrawable(), R.color.app_accent_pink);
                holder.tick.setVisibility(View.VISIBLE);
            } else {
                holder.label.setTextColor(Utils.getColor(context, R.color.color_white));
                holder.container.setBackground(null);
                holder.tick.setVisibility(View.GONE);
                tintDrawable(holder.badge.getDrawable(), R.color.color_white);
            }
        } else if (filterSelected || flavourSelected || !isFlavour || ((Integer) item.get("FLAVOUR_ID")).intValue() != 0) {
            holder.container.setBackground(null);
            holder.tick.setVisibility(View.GONE);
            holder.label.setTextColor(Utils.getColor(context, R.color.color_white));
            tintDrawable(holder.badge.getDrawable(), R.color.color_white);
        } else {
            holder.container.setBackgroundResource(R.drawable.app_accent_border);
            holder.label.setTextColor(Utils.getColor(context, R.color.app_accent_pink));
            tintDrawable(holder.badge.getDrawable(), R.color.app_accent_pink);
            holder.tick.setVisibility(View.VISIBLE);
        }

        rowView.setOnClickListener(holder);
        // FLAVOUR_NAME_STRING holds a string resource id, so setText loads the text from
        // resources.
        holder.label.setText(((Integer) item.get("FLAVOUR_NAME_STRING")).intValue());
        holder.tick.setVisibility(View.INVISIBLE);

        applyRotatedLayout(holder.label, holder.tick, holder.badge, holder.downloadStatus, holder.spacer);
        return rowView;
    }

    public void setSelectedTheme(HashMap<String, Object> selected) {
        // Writes the static field on BaseGridAdapter, so this selection is shared by every
        // instance of that base type.
        BaseGridAdapter.selectedFlavour = selected;
        notifyDataSetChanged();
    }

    // Sizes a cell so that 3 columns and 8 rows fit into the preview area.
    protected void sizeItemView(View container) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics counts the system bar areas, so the width is based on the full display.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        // Width subtracts two outer margins and two horizontal gaps, then splits by 3; height
        // subtracts 7 gaps between the 8 rows, then splits by 8. For example, a 1080 px display
        // with margin 20 and spacing 10 gives 1080 - 60 = 1020, so cells are 340 px wide. A total
        // height of 800 with spacing 8 gives 800 - 56 = 744, so cells are 93 px tall.
        int totalWidth = (int) (((float) displayMetrics.widthPixels) - ((margin * 2.0f) + (horizontalSpacing * 2)));
        int totalHeight = this.totalHeight - ((int) (7 * verticalSpacing));
        params.width = totalWidth / 3;
        params.height = totalHeight / 8;
        container.setLayoutParams(params);
        // Kept so that getItemHeight reports the last computed height.
        itemHeight = params.height;
    }

    /**
     * Only forwards to gridListener when one is set; the adapter's own progress field changes only
     * through updateDownloadState.
     */
    public void updateProgress(int itemPos, int progress) {
        if (gridListener != null) {
            gridListener.onProgressUpdate(itemPos, progress);
        }
    }
}
