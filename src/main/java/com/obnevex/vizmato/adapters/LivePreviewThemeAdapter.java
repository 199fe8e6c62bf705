/*
 * Binds a grid of theme cells from a list of maps keyed by FLAVOUR_ID, overlay_image,
 * FLAVOUR_NAME_STRING and optional RESOURCE_IS_ON_DEMAND and SELECTED flags. getView inflates each
 * cell once, caches its views in a ThemeViewHolder kept as the view tag, and sizes the cell so
 * three fit across and three fit down. On every bind it redraws the cell's purchase or download
 * badge, its download indicator and its selection highlight. The holder is also the cell's click
 * listener. A click on an on-demand theme that is not on the device starts or cancels its
 * download, and any other click toggles selection and reports it to the listener. Download
 * progress reaches the grid through updateProgress, which also records it in an adapter field that
 * later binds read.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import app.playlist.PlaylistFilterListener;
import app.player.Exporter;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;

import java.util.HashMap;
import java.util.List;

public class LivePreviewThemeAdapter extends BaseGridAdapter {
    /**
     * Last progress passed to updateProgress while its item was downloading. It is one value for
     * the whole adapter, so getView shows it only on the cell the listener reports as the active
     * download. Zero or less means nothing has been reported yet, and the cell shows the
     * indeterminate spinner.
     */
    private int downloadProgress = 0;

    public LivePreviewThemeAdapter ( Context context, List<HashMap<String, Object>> items, PlaylistFilterListener flavourListener ) {
        super(context, items, flavourListener, 3, 3, true);
    }

    /**
     * Sets the cell's width and height to a third of the space left on the full display after
     * fixed margins. getRealMetrics includes the system bar areas. The view's layout params must
     * already be FrameLayout.LayoutParams or the cast throws. It is called only for freshly
     * inflated cells, so recycled cells keep their size.
     */
    protected void applyItemSize(View layout) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) ;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displaymetrics);
        // Example: 1080 px wide with a 16 px theme margin and 8 px horizontal spacing gives 1080 -
        // (32 + 16) = 1032, so each cell is 344 px wide. The margin is truncated to int before
        // doubling, the spacing after.
        int width = displaymetrics.widthPixels - ((int) context.getResources().getDimension(R.dimen.live_preview_theme_margin) * 2
                + (int) (context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal) * 2)) ;
        int margin;
        int height;
        // Both branches compute the same margin. Tablets subtract it once and also remove
        // bottom_margin, while phones subtract it twice. Example on a 1920 px tall phone with
        // margin 100 and vertical spacing 10: 1920 - 200 - 20 = 1700, so cells are 566 px high
        // after integer division.
        if(Utils.isTablet(context)) {
            margin = (int) context.getResources().getDimension(R.dimen.tool_height) + (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme);
            height = displaymetrics.heightPixels - margin - (int) (context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2) - (int) context.getResources().getDimension(R.dimen.bottom_margin);
        }else {
            margin = (int) context.getResources().getDimension(R.dimen.tool_height) + (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme);
            height = displaymetrics.heightPixels - (margin * 2) - (int) (context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2);
        }
        layoutParams.width = width / 3;
        layoutParams.height = height / 3;

        layout.setLayoutParams(layoutParams);
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        // Cell views are created only when no recycled view is offered. The holder is stored as
        // the view tag so later binds skip the findViewById lookups.
        ThemeViewHolder holder;
        if ( convertView == null ) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.single_theme_grid, null);

            holder = new ThemeViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.grid_text);
            holder.badge = (ImageView) convertView.findViewById(R.id.overlay_image);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.grid_image);
            holder.container = (FrameLayout) convertView.findViewById(R.id.parent);
            holder.tick = (ImageView) convertView.findViewById(R.id.grid_tick);
            holder.placeholder = convertView.findViewById(R.id.live_preview_progress_overlay);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.live_preview_progress_indeterminate);
            holder.downloadProgress = (DeterminateCircularProgressBar) convertView.findViewById(R.id.live_preview_progress_determinate);
            holder.downloadStatus = (ImageView) convertView.findViewById(R.id.live_preview_download_status);

            // Font, text size, alignment, ring colour and stroke widths do not vary by item, so
            // they are applied once per new view rather than on every bind.
            Typeface typeface = DZDazzleApplication.getAppTypeface();
            holder.label.setTypeface(typeface);
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.live_preview_text_size));
            holder.label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.downloadProgress.setProgressColor(Utils.getColor(context, R.color.app_accent_pink) );
            holder.downloadProgress.setInnerStrokeWidth(context.getResources().getDimension(R.dimen.recording_download_progress_inner_width));
            holder.downloadProgress.setOuterStrokeWidth(context.getResources().getDimension(R.dimen.recording_download_progress_outer_width));
            applyItemSize(convertView.findViewById(R.id.parent));
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }

        // Values are unboxed through casts, so overlay_image, FLAVOUR_ID and FLAVOUR_NAME_STRING
        // must be present as Integers or binding throws.
        HashMap<String, Object> item = items.get(position);
        holder.badge.setImageResource((Integer) item.get("overlay_image"));
        // Refreshed on every bind because a recycled holder is reused for other items, and both
        // onClick and updateProgress look the item up by this position.
        holder.position = position;

        int flavourId = (int) item.get("FLAVOUR_ID");
        // Becomes 1 when the theme still needs action: it is an on-demand theme whose files are
        // not available on the device, or it is not owned.
        int isTOadd = 0;
        if( item.containsKey("RESOURCE_IS_ON_DEMAND") && ((Boolean) item.get("RESOURCE_IS_ON_DEMAND")) ) {
            VZMovieTheme mediaFlavour = itemCache.codeToTheme(flavourId);
            if (!pathBuilder.isThemeAvailable(mediaFlavour))
                isTOadd = 1;
        }

        // Unowned themes always show the purchase icon; owned ones show the download icon only while not yet downloaded
        boolean themeOwned = GateKeepClass.getInstance(context).isThemeOwned(flavourId);
        if (!themeOwned)
            isTOadd = 1;

         if (isTOadd!=0) {
             if (!themeOwned)
                 holder.downloadStatus.setBackgroundResource(R.drawable.icon_purchase_record_theme);
             else
                 holder.downloadStatus.setBackgroundResource(R.drawable.icon_download_record_theme);
             holder.downloadStatus.setVisibility(View.VISIBLE);
         }
         else
             holder.downloadStatus.setVisibility(View.GONE);

        int id = (int)item.get("FLAVOUR_ID");
        // Set progress visibility
        if (flavourListener.isDownloading(id)) {
            holder.placeholder.setVisibility(View.VISIBLE);
            // The determinate ring needs both a positive recorded progress and this item being the
            // active download. Any other downloading item, or one with no progress yet, shows the
            // spinner. Example: with two downloads queued and downloadProgress at 40, only the
            // active one shows the ring at 40.
            if (this.downloadProgress <= 0 || !flavourListener.isActiveDownload(id)) {
                holder.progress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.GONE);
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.downloadProgress.setProgress(this.downloadProgress);
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }
        } else {
            // All three indicators are hidden, so a recycled cell drops whatever its previous item
            // showed.
            holder.placeholder.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
        }

        // The cell whose FLAVOUR_ID matches selectedFlavour gets the white background, pink label
        // and pink badge tint. Every other cell is reset to white text and no background, which
        // also clears highlights left on recycled views.
        if( selectedFlavour != null && selectedFlavour.containsKey("FLAVOUR_ID")) {
            if (((int) item.get("FLAVOUR_ID")) == ((int) selectedFlavour.get("FLAVOUR_ID"))) {
                holder.container.setBackgroundResource(R.drawable.white_background);

                holder.label.setTextColor(Utils.getColor(context, R.color.app_accent_pink));
                androidx.core.graphics.drawable.DrawableCompat.setTint(holder.badge.getDrawable(), androidx.core.content.ContextCompat.getColor(context, R.color.app_accent_pink));
                holder.tick.setVisibility(View.VISIBLE);

            } else {
                holder.label.setTextColor(Utils.getColor(context, R.color.color_white));
                holder.container.setBackground(null);
                holder.tick.setVisibility(View.GONE);
                androidx.core.graphics.drawable.DrawableCompat.setTint(holder.badge.getDrawable(), androidx.core.content.ContextCompat.getColor(context, R.color.color_white));
            }
        } else if ( (((int)item.get("FLAVOUR_ID")) == 0) ) {
            // Reached only when nothing is selected yet: the item whose FLAVOUR_ID is 0 gets the
            // selected look.
            holder.container.setBackgroundResource(R.drawable.white_background);
            holder.label.setTextColor(Utils.getColor(context, R.color.app_accent_pink));
            androidx.core.graphics.drawable.DrawableCompat.setTint(holder.badge.getDrawable(), androidx.core.content.ContextCompat.getColor(context, R.color.app_accent_pink));
            holder.tick.setVisibility(View.VISIBLE);
        }
        else {
            holder.container.setBackground(null);
            holder.tick.setVisibility(View.GONE);
            holder.label.setTextColor(Utils.getColor(context, R.color.color_white));
            androidx.core.graphics.drawable.DrawableCompat.setTint(holder.badge.getDrawable(), androidx.core.content.ContextCompat.getColor(context, R.color.color_white));
        }

        // The holder is the listener, so a click acts on whatever position was last bound to this
        // view.
        convertView.setOnClickListener(holder);
        // FLAVOUR_NAME_STRING holds a string resource id, which setText(int) resolves to text.
        holder.label.setText(((Integer) item.get("FLAVOUR_NAME_STRING")).intValue());
        holder.tick.setVisibility(View.INVISIBLE);
        applyRotatedLayout(holder.label, holder.tick, holder.badge, holder.downloadStatus, holder.spacer);
        return convertView;
    }

    /**
     * Holds one cell's views, which it inherits from GridViewHolder, plus the bound position, and
     * handles that cell's clicks and progress updates.
     */
    public class ThemeViewHolder extends GridViewHolder implements View.OnClickListener {
        int position;
        /**
         * Redraws this cell's badge and download indicators for the given progress without a full
         * rebind. The badge logic repeats getView's so both paths give the same result. It does
         * not check isActiveDownload, so any positive progress shows the ring here.
         */
        public void updateProgress(int progress) {
            HashMap<String, Object> item = items.get(position);
            int flavourId = (int) item.get("FLAVOUR_ID");
            int isTOadd = 0;
            if( item.containsKey("RESOURCE_IS_ON_DEMAND") && ((Boolean) item.get("RESOURCE_IS_ON_DEMAND")) ) {
                VZMovieTheme mediaFlavour = itemCache.codeToTheme(flavourId);
                if (!pathBuilder.isThemeAvailable(mediaFlavour))
                    isTOadd = 1;
            }

            boolean themeOwned = GateKeepClass.getInstance(context).isThemeOwned(flavourId);
            if (!themeOwned)
                isTOadd = 1;

            if (isTOadd != 0) {
                if (!themeOwned)
                    downloadStatus.setBackgroundResource(R.drawable.icon_purchase_record_theme);
                else
                    downloadStatus.setBackgroundResource(R.drawable.icon_download_record_theme);
                downloadStatus.setVisibility(View.VISIBLE);
            } else
                downloadStatus.setVisibility(View.GONE);
            // Set progress visibility
            if (flavourListener.isDownloading((int) item.get("FLAVOUR_ID"))) {
                this.placeholder.setVisibility(View.VISIBLE);
                if (progress <= 0) {
                    this.progress.setVisibility(View.VISIBLE);
                    this.downloadProgress.setVisibility(View.GONE);
                } else {
                    this.progress.setVisibility(View.GONE);
                    this.downloadProgress.setProgress(progress);
                    this.downloadProgress.setVisibility(View.VISIBLE);
                }

                // Recorded so that the next getView of the active download shows the same value.
                // It is written only while the item is downloading.
                LivePreviewThemeAdapter.this.downloadProgress = progress;
            } else {
                this.placeholder.setVisibility(View.GONE);
                this.progress.setVisibility(View.GONE);
                this.downloadProgress.setVisibility(View.GONE);
            }
        }


        /**
         * A click on an on-demand theme that is not on the device only starts or cancels its
         * download and returns without touching selection. Every other click toggles selection.
         */
        @Override
        public void onClick(View view) {

            HashMap<String, Object> item = items.get(position);

            if( item.containsKey("RESOURCE_IS_ON_DEMAND") && ((Boolean) item.get("RESOURCE_IS_ON_DEMAND")) ) {
                VZMovieTheme mediaFlavour = itemCache.codeToTheme((int)item.get("FLAVOUR_ID"));
                if (!pathBuilder.isThemeAvailable(mediaFlavour)) {
                    int id = (int)item.get("FLAVOUR_ID");

                    if (flavourListener.isDownloading(id)) {
                        // After cancelling, updateProgress(0) redraws the cell. It shows the
                        // spinner if the listener still reports a download, and otherwise hides
                        // all indicators.
                        flavourListener.cancelDownload(id);
                        this.updateProgress(0);
                    }
                    else {
                        // The spinner is shown at once so the cell reacts before any progress
                        // arrives. requestTheme's Exporter and the id are passed to the listener
                        // to start the download.
                        this.progress.setVisibility(View.VISIBLE);
                        Exporter flavour = pathBuilder.requestTheme(mediaFlavour);
                        flavourListener.onStartDownload(flavour, id);
                    }
                    // A full refresh rebinds every cell, so badges and indicators are recomputed
                    // by getView.
                    notifyDataSetChanged();
                    return;
                }
            }

            // Clicking an item already flagged SELECTED clears the flag without calling the
            // listener.
            if( item.containsKey("SELECTED") && ((Boolean) item.get("SELECTED")) ) {
                item.put("SELECTED", false);
            }
            else {
                // Only one item carries SELECTED at a time. The previous selection's flag is
                // cleared before this item becomes selectedFlavour and is reported to
                // onSelectingFlavour.
                if( selectedFlavour != null ) {
                    selectedFlavour.put("SELECTED", false);
                }
                item.put("SELECTED", true);
                selectedFlavour = item;
                flavourListener.onSelectingFlavour(item);
            }
            notifyDataSetChanged();
        }
    }
}
