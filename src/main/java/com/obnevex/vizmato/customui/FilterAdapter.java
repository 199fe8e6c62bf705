/*
 * Shows a paged horizontal strip of video or audio filters, where the user taps to select,
 * deselect or download one. The constructor takes the filter ID lists from the flavour whose
 * FLAVOUR_ID is 0 and matches them against allFilters. It pads each list with nulls to whole
 * pages, measures item widths and, once onWidthChanged reports a width, computes per-page margins
 * that the strip reads through getItemSize and getPageSize. Selection state is split between
 * selectedVideoPosition/selectedAudioPosition here and the active filters held by
 * DZDazzleApplication; a tap records clickedPosition and rebinds, and the bind then runs
 * updateSelection. setFilterListener must be called before any bind or tap, because those paths
 * call filterListener without a null check.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio2.EffectPipeline;
import app.media.player.RemoteConfigManager;
import app.player.Exporter;
import app.player.OnDemandResourceRequest;
import app.player.PlayerFactory;
import app.mapping.VzEnumMapper;

import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.customui.progress.DownloadProgressTracker;
import com.obnevex.vizmato.fragments.DZPlayerFragment;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZSticker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged adapter for the instant action strip, showing video or audio filters.
 */

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder>
        implements InstantActionRecyclerView.PageListener, EffectPipeline.PlaybackListener {
    private static final String TAG = "FilterAdapter";

    /**
     * Static, so every instance shares it; each constructor sets it to 7 on tablets and 4
     * otherwise. It is both the page size and the unit the lists are padded to.
     */
    public static int columnCount; //Number of column
    private Context context;
    /**
     * Holds the same list object as videoFilters or audioFilters, not a copy, so anything done to
     * the mode's list shows up here; onModeChanged swaps the reference.
     */
    private ArrayList<HashMap<String, Object>> displayedFilters;
    /**
     * Pixel width of each displayed slot, null padding included; recomputeItemWidths keeps its
     * length equal to displayedFilters.size().
     */
    private int[] itemWidths;
    /**
     * Right margin for each item on a page, indexed by position / columnCount. It stays null until
     * a positive width has been reported, and layout code checks for that before using it.
     */
    private int[] rowMargins;
    /**
     * Rotation in degrees applied to each item view; 90 and 270 select the landscape sizes and
     * layout, and any other value uses portrait.
     */
    private float rotation = 0;
    private OnDemandResourceRequest audioDownloader, stickerDownloader;
    private ArrayList<HashMap<String, Object>> videoFilters = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> audioFilters = new ArrayList<>();
    /**
     * Set by a tap to the tapped layout position and put back to -1 by the next updateSelection,
     * which is how the bind tells a tap apart from a plain rebind.
     */
    private int clickedPosition = -1;
    private ArrayList<HashMap<String, Object>> allFilters;
    /**
     * Index into videoFilters of the selected item, or -1 when none is selected.
     */
    private int selectedVideoPosition = -1;
    /**
     * Index into audioFilters of the selected item, or -1 when none is selected.
     */
    private int selectedAudioPosition = -1;

    /**
     * Multiplying by white leaves each pixel as it is, so the "unselected" tint shows the icon's
     * own colors.
     */
    private int unselectedColor = Color.WHITE;
    /**
     * Starts as the resource color; pickSelectedColor replaces it only when the listener is a
     * DZPlayerFragment.
     */
    private int selectedColor;
    /**
     * 0 shows video filters and 1 shows audio filters. applyDefaultFilter sets -1 so that the next
     * onModeChanged always passes its inequality check; getMode reports -1 as 0.
     */
    private int mode = 0;

    private Typeface typeface;
    private float imageSize;
    private float imageSizeLand;
    private Paint textPaint = new Paint();
    /**
     * Stays -1 until onWidthChanged; recomputeRowMargins computes nothing while this is not
     * positive.
     */
    private int availableWidth = -1;
    private int marginNormalHalf, marginNormalHalfLand;
    private int marginEndHalf, marginEndHalfLand;
    private int firstMargin, firstMarginLand;
    /**
     * Page the strip is on; applyItemLayout uses it to give the neighbouring pages' edge items
     * their own margins.
     */
    private int currentPage = 0;
    private int marginStart;
    private int landscapeItemHeight;
    /**
     * Set when nulls were appended to the matching list; recomputeRowMargins reads them to choose
     * the padded last-row formula.
     */
    private boolean paddedVideo = false, paddedAudio = false;
    /**
     * Converts filter IDs into the VZAudioClip or VZSticker values that the downloaders check and
     * request.
     */
    private VzEnumMapper resources = new VzEnumMapper();

    /**
     * Per-filter download progress, stored by setDownloadProgress and read while a row is bound.
     */
    private DownloadProgressTracker progressTracker;
    /**
     * Filled once in the constructor; its resourceId is the ripple background given to clickable
     * items.
     */
    private TypedValue selectableBackground = new TypedValue();
    private int downloadOverlayColor;
    private FilterModeListener filterListener;
    private boolean proUser;
    private boolean showLocked = false;
    private boolean editMode;
    /**
     * When true, the next pickSelectedColor moves the app-wide random color position on by one
     * before reading it, and then clears the flag. Each new selection therefore gets the next
     * color, while rebinds keep the current one.
     */
    private boolean colorPending;
    /**
     * Bound to the looper of the thread that builds the adapter; the end-of-action callbacks post
     * their state changes to it.
     */
    private final Handler handler = new Handler();

    /**
     * Steps run in a fixed order: find the flavour, build and pad the lists, set up the measuring
     * paint, compute widths, then read the margin and size dimensions. Row margins cannot be
     * computed yet because no width is known, so the margin fields being zero at that point has no
     * effect.
     */
    public FilterAdapter(Context context,
                         ArrayList<HashMap<String, Object>> allFilters,
                         boolean forEditScreen) {
        this.context = context;
        // On a tablet 10 filters give 2 pages of 7 slots; on a phone the same 10 give 3 pages of
        // 4.
        columnCount = Utils.isTablet(context) ? 7 : 4;

        HashMap<String, Object> flavour = null;
        // No break here, so if several flavours have FLAVOUR_ID 0 the last one wins; the casts
        // below expect at least one match.
        for (HashMap<String, Object> flavourItem : EffectCatalog.getFlavourList()) {
            if ((Integer) flavourItem.get("FLAVOUR_ID") == 0)
                flavour = flavourItem;
        }
        typeface = DZDazzleApplication.getAppTypeface();
        this.allFilters = allFilters;
        this.editMode = forEditScreen;
        progressTracker = new DownloadProgressTracker();

        int[] videoFilterIDs, audioFilterIDs;
        // The edit screen and the live screen each take their own lists of filter IDs from the
        // same flavour.
        if (editMode)
            videoFilterIDs = (int[]) flavour.get("EDIT_FLAVOUR_VIDEO_FX");
        else
            videoFilterIDs = (int[]) flavour.get("LIVE_FLAVOUR_VIDEO_FX");

        if (editMode)
            audioFilterIDs = (int[]) flavour.get("EDIT_FLAVOUR_AUDIO_FX");
        else
            audioFilterIDs = (int[]) flavour.get("LIVE_FLAVOUR_AUDIO_FX");

        //Prepare list of video filters that are to be shown.
        if (videoFilterIDs != null) {
            // Keeps the order of the ID array and takes the first filter in allFilters with each
            // ID. IDs that match no filter are dropped, and an ID listed twice appears twice.
            for (int filterID : videoFilterIDs) {
                for (HashMap<String, Object> filter : allFilters) {
                    if ((Integer) filter.get("FILTER_ID") == filterID) {
                        videoFilters.add(filter);
                        break;
                    }
                }
            }
        }

        //Prepare list of audio filters that are to be shown.
        if (audioFilterIDs != null) {
            for (int filterID : audioFilterIDs) {
                for (HashMap<String, Object> filter : allFilters) {
                    if ((Integer) filter.get("FILTER_ID") == filterID) {
                        audioFilters.add(filter);
                        break;
                    }
                }
            }
        }

        //Add null filters to fill in space in last page
        if (videoFilters.size() % columnCount != 0) { //Not a multiple of filters per page
            int remainder = (videoFilters.size() % columnCount);
            for (int i = (columnCount - remainder); i > 0; i--) {
                paddedVideo = true;
                videoFilters.add(null);
            }
        }

        //Add null filters to fill in space in last page
        if (audioFilters.size() % columnCount != 0) { //Not a multiple of filters per page
            int remainder = (audioFilters.size() % columnCount);
            for (int i = (columnCount - remainder); i > 0; i--) {
                paddedAudio = true;
                audioFilters.add(null);
            }
        }

        // Resource dimensions come back in pixels for the current display, so all widths and
        // margins below are pixel values.
        float itemTextSize = readDimension(R.dimen.ia_item_text_size);
        imageSize = readDimension(R.dimen.ia_item_image_size);
        imageSizeLand = readDimension(R.dimen.ia_item_image_size_land);
        displayedFilters = videoFilters;

        //Text paint for measuring item width
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(itemTextSize);

        //Update item widths according to texts
        recomputeItemWidths();
        recomputeRowMargins();

        //For portrait
        marginNormalHalf = ((int) readDimension(R.dimen.ia_item_margin_normal_half));
        marginEndHalf = ((int) readDimension(R.dimen.ia_item_margin_end_half));
        firstMargin = ((int) readDimension(R.dimen.ia_item_margin_first_start));

        //For landscape
        marginNormalHalfLand = ((int) readDimension(R.dimen.ia_item_margin_normal_half_land));
        marginEndHalfLand = ((int) readDimension(R.dimen.ia_item_margin_end_half_land));
        firstMarginLand = ((int) readDimension(R.dimen.ia_item_margin_first_start_land));

        //Extra start margin for the first row in landscape
        marginStart = ((int) readDimension(R.dimen.ia_item_margin_start));

        //Height of each item in landscape mode
        landscapeItemHeight = (int) (imageSizeLand
                + readDimension(R.dimen.ia_text_margin_top_land)
                + itemTextSize);

        //Color for Selection
        selectedColor = Utils.getColor(this.context, R.color.ia_selected_color);

        //Preparing Download Status
        audioDownloader = PlayerFactory.createResourceRequest();
        stickerDownloader = PlayerFactory.createResourceRequest();

        // A storage bucket value of 1 uses the same relative folder for both kinds of resource;
        // any other value gives audio clips and stickers separate remote base locations.
        if (RemoteConfigManager.INSTANCE.getStorageBucket() == 1) {
            audioDownloader.setDestination("/instant_fx/");
            stickerDownloader.setDestination("/instant_fx/");
        } else {
            audioDownloader.setDestination("https://cdn.example/OnDemand/AudioClips/");
            stickerDownloader.setDestination("https://cdn.example/OnDemand/Themes/");
        }

        //Selector Background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.context.getTheme().
                    resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);
        } else {
            this.context.getTheme().
                    resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);
        }

        downloadOverlayColor = Utils.getColor(this.context, R.color.effects_image_download_overlay);
        // proUser holds BusinessModel2's isOldModel result and decides whether pro badges may
        // appear.
        proUser = BusinessModel2.getInstance().isOldModel();
    }

    /**
     * Puts a view-level multiply filter in the overlay color over the icon while a download runs;
     * setting the same drawable again makes the view redraw.
     */
    private void applyDownloadTint(ImageView imageView) {
        imageView.clearColorFilter();
        Drawable drawable = imageView.getDrawable();
        imageView.setColorFilter(new PorterDuffColorFilter(downloadOverlayColor, PorterDuff.Mode.MULTIPLY));
        imageView.setImageDrawable(drawable);
    }

    /**
     * Sets the filter on the drawable itself rather than on the ImageView, with a white multiply
     * that leaves the colors unchanged.
     */
    private void applyUnselectedTint(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(unselectedColor, PorterDuff.Mode.MULTIPLY));
        imageView.setImageDrawable(drawable);
    }

    /**
     * Locked items are shown at 40% opacity: icon, name and download badge alike.
     */
    private void dimItem(ImageView imageView, TextView textView, View downloadStatus) {
        imageView.setAlpha(0.4f);
        textView.setAlpha(0.4f);
        downloadStatus.setAlpha(0.4f);
    }

    /**
     * Lays out a null padding slot. The slot keeps its page's spacing but shows nothing and takes
     * no clicks. The last slot of the list gets the end margin, like a real last item. It reads
     * rowMargins for its row, so it relies on a width having been reported.
     */
    private void bindPaddingItem(FilterViewHolder filterViewHolder, int position) {
        if (position == itemWidths.length - 1) {
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) filterViewHolder.container.getLayoutParams();
            params.leftMargin = 0;
            if (rotation == 90 || rotation == 270)
                params.rightMargin = firstMarginLand;
            else
                params.rightMargin = firstMargin;
            filterViewHolder.container.setLayoutParams(params);
        }

        // Position 9 with 4 columns is row 2, the third page.
        int rowNumber = (position / columnCount);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterViewHolder.imageView.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = rowMargins[rowNumber];
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        filterViewHolder.imageView.setLayoutParams(layoutParams);
        filterViewHolder.container.setClickable(false);
        filterViewHolder.imageView.setImageDrawable(null);
        filterViewHolder.nameText.setText("");
        filterViewHolder.downloadStatus.setVisibility(View.GONE);
        filterViewHolder.proBadge.setVisibility(View.INVISIBLE);
    }

    private void undimItem(ImageView imageView, TextView textView, View downloadStatus) {
        imageView.setAlpha(1.0f);
        textView.setAlpha(1.0f);
        downloadStatus.setAlpha(1.0f);
    }

    /**
     * Chooses the highlight color from the app's random color sequence, which is kept separately
     * for audio and for video, and only for a DZPlayerFragment listener. When colorPending is set
     * it first moves that sequence on once, so the color changes for each new selection and not on
     * every rebind.
     */
    private void pickSelectedColor(boolean isAudio) {
        if (filterListener instanceof DZPlayerFragment) {
            if (isAudio) {
                if (colorPending) {
                    DZDazzleApplication.incrementAudioRandomColorPosition();
                    colorPending = false;
                }
                selectedColor = Color.parseColor(EffectCatalog.getHexColor(DZDazzleApplication.getRandomAudioColor()));
            } else {
                if (colorPending) {
                    DZDazzleApplication.incrementRandomColorPosition();
                    colorPending = false;
                }
                selectedColor = Color.parseColor(EffectCatalog.getHexColor(DZDazzleApplication.getRandomColor()));
            }
        }
    }

    private float readDimension(int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * Searches only the list now displayed, skipping null padding. It returns the index of the
     * first slot whose FILTER_ID matches; when nothing matches the counter ends at the list size
     * and the method returns -1. A filter that belongs to the other mode also gives -1.
     */
    private int indexOfFilter(int filterID) {
        int position = 0;
        for (HashMap<String, Object> filter : getDisplayedFilters()) {
            if (filter != null && ((Integer) filter.get("FILTER_ID")) == filterID)
                break;
            position++;
        }
        if (position >= getDisplayedFilters().size()) {
            Log.w(TAG, "Position Out of Bounds:" + position);
            position = -1;
        }
        return position;
    }

    /**
     * Any exception from the store lookup is logged and the filter is treated as owned (true), so
     * a failing check never locks an item.
     */
    private boolean isAudioOwned(int filterId) {
        try {
            return GateKeepClass.getInstance(context).isAudioIAOwned(filterId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store", "Handle this!");
            return true;
        }
    }

    /**
     * Same rule for video: a failed ownership check counts as owned.
     */
    private boolean isVideoOwned(int filterId) {
        try {
            return GateKeepClass.getInstance(context).isVideoIAOwned(filterId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store", "Handle this!");
            return true;
        }
    }

    /**
     * Called from onBindViewHolder only for the row at the selected position of the current mode.
     * A tap toggles the filter: the active one is removed, any other one is activated. A plain
     * rebind only repaints. filterType 1 means video; any other value is handled as audio.
     */
    private void updateSelection(FilterViewHolder holder, HashMap<String, Object> filter,
                                 int filterID, int filterType, int position) {
        //Set Checked Position
        HashMap<String, Object> activeFilter;
        boolean isAudio;
        if (filterType == 1) {
            isAudio = false;
            activeFilter = DZDazzleApplication.getActiveVideoFilter();
        } else {
            isAudio = true;
            activeFilter = DZDazzleApplication.getActiveAudioFilter();
        }

        // Resetting clickedPosition first makes sure the tap is handled once; later rebinds of
        // this row fall through to the repaint-only branch.
        if (clickedPosition != -1) {
            clickedPosition = -1;
            if (activeFilter != null) {
                int id = (Integer) activeFilter.get("FILTER_ID");
                int type = (Integer) activeFilter.get("FILTER_TYPE");
                // Filters with an IMAGE_PRESSED drawable swap images to show selection rather than
                // being tinted.
                boolean isHighlighted = filter.containsKey("IMAGE_PRESSED");
                // Tapping the filter that is already active turns it off: the normal image comes
                // back, the global active filter and the selected position are cleared, and the
                // listener is told to remove that type.
                if (type == filterType && id == filterID) { //Same filter selected
                    if (isHighlighted) {
                        holder.imageView.setImageDrawable(Utils.getDrawableCompat(context, (Integer) filter.get("IMAGE"), context.getResources()));
                        applyUnselectedTint(holder.imageView);
                    } else {
                        applyUnselectedTint(holder.imageView);
                    }
                    holder.nameText.setTextColor(unselectedColor);
                    if (filterType == 1) {
                        DZDazzleApplication.setActiveVideoFilter(null);
                        selectedVideoPosition = -1;
                    } else {
                        DZDazzleApplication.setActiveAudioFilter(null);
                        selectedAudioPosition = -1;
                    }
                    filterListener.onRemoveFilter(filterType);
                } else {//Different filter selected
                    if (isHighlighted) {
                        pickSelectedColor(isAudio);
                        holder.imageView.setImageDrawable(Utils.getDrawableCompat(context, (Integer) filter.get("IMAGE_PRESSED"), context.getResources()));
                        applyUnselectedTint(holder.imageView);
                    } else {
                        applySelectedTint(holder.imageView, isAudio);
                    }
                    holder.nameText.setTextColor(selectedColor);
                    if (filterType == 1) {
                        DZDazzleApplication.setActiveVideoFilter(filter);
                        DZDazzleApplication.setActiveAudioFilter(null);
                        selectedAudioPosition = -1;
                    } else {
                        DZDazzleApplication.setActiveVideoFilter(null);
                        DZDazzleApplication.setActiveAudioFilter(filter);
                        selectedVideoPosition = -1;
                    }
                    filterListener.onSelectingFilter(filter);
                }
            } else {
                if (filter.containsKey("IMAGE_PRESSED")) {
                    pickSelectedColor(isAudio);
                    holder.imageView.setImageDrawable(Utils.getDrawableCompat(context, (Integer) filter.get("IMAGE_PRESSED"), context.getResources()));
                    applyUnselectedTint(holder.imageView);
                } else {
                    applySelectedTint(holder.imageView, isAudio);
                }
                holder.nameText.setTextColor(selectedColor);
                if (filterType == 1) {
                    DZDazzleApplication.setActiveVideoFilter(filter);
                    DZDazzleApplication.setActiveAudioFilter(null);
                    selectedAudioPosition = -1;
                } else {
                    DZDazzleApplication.setActiveVideoFilter(null);
                    DZDazzleApplication.setActiveAudioFilter(filter);
                    selectedVideoPosition = -1;
                }
                filterListener.onSelectingFilter(filter);
            }
        } else {
            if (activeFilter != null) {
                // Compares only FILTER_ID, not the type; the active filter read above already
                // belongs to this filterType's slot.
                if ((Integer) activeFilter.get("FILTER_ID") == filterID) {
                    if (filter.containsKey("IMAGE_PRESSED")) {
                        pickSelectedColor(isAudio);
                        holder.imageView.setImageDrawable(Utils.getDrawableCompat(context, (Integer) filter.get("IMAGE_PRESSED"), context.getResources()));
                        applyUnselectedTint(holder.imageView);
                    } else
                        applySelectedTint(holder.imageView, isAudio);
                    holder.nameText.setTextColor(selectedColor);
                } else {
                    applyUnselectedTint(holder.imageView);
                    holder.nameText.setTextColor(unselectedColor);
                }
            }
        }
    }

    /**
     * Calls pickSelectedColor first, so the tint uses the new color; unlike the unselected tint,
     * this filter is set on the ImageView.
     */
    private void applySelectedTint(ImageView imageView, boolean isAudio) {
        pickSelectedColor(isAudio);
        Drawable drawable = imageView.getDrawable();
        imageView.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY));
        imageView.setImageDrawable(drawable);
    }

    /**
     * Works out, for each page, one right margin per item that spreads the page's items across
     * availableWidth while leaving room at the edges for half of the nearest items on the next and
     * previous pages. It ends with notifyDataSetChanged whether or not a width is known yet.
     */
    private void recomputeRowMargins() {
        if (availableWidth > 0) {
            // Padding makes itemWidths.length a multiple of columnCount, so this divides evenly;
            // an empty list gives 0 rows.
            int totalRows = itemWidths.length / columnCount;
            rowMargins = new int[totalRows];
            for (int row = 0; row < totalRows; row++) {
                // Example: width 1000, firstMargin 40, four items of 150 (600 in total), next
                // page's first item 150 so smallMargin 75, marginEndHalf 20. That gives (1000 - 40
                // - 75 - 600 - 20) / 4 = 265 / 4 = 66 per item, because integer division
                // truncates.
                if (row == 0) { //For first page
                    int totalItemWidth = 0;
                    for (int i = 0; i < columnCount; i++) {
                        totalItemWidth += itemWidths[i];
                    }

                    int smallMargin;
                    // When there is only one page there is no next item to show in part, so the
                    // first margin is reserved instead.
                    if (itemWidths.length > columnCount)
                        smallMargin = itemWidths[columnCount] / 2;
                    else {
                        if (rotation == 90 || rotation == 270) {
                            smallMargin = firstMarginLand;
                        } else
                            smallMargin = firstMargin;
                    }

                    if (rotation == 90 || rotation == 270)
                        rowMargins[row] = (availableWidth - firstMarginLand - smallMargin - totalItemWidth - marginEndHalfLand - marginStart) / columnCount;
                    else
                        rowMargins[row] = (availableWidth - firstMargin - smallMargin - totalItemWidth - marginEndHalf) / columnCount;
                } else if (row == totalRows - 1) {//For last row
                    int totalItemWidth = 0;
                    // The last page holds padding here, so it reserves the start margin and half
                    // of the previous page's last item; itemWidths[row * columnCount - 1] is that
                    // item.
                    if ((mode == 0 && paddedVideo) || (mode == 1 && paddedAudio)) {
                        int fromIndex = row * columnCount;
                        int toIndex = fromIndex + columnCount;
                        for (int i = fromIndex; i < toIndex; i++) {
                            totalItemWidth += itemWidths[i];
                        }

                        int startMargin;
                        int endMargin;
                        if (rotation == 90 || rotation == 270) {
                            startMargin = firstMarginLand;
                            endMargin = marginEndHalfLand + (itemWidths[row * columnCount - 1] / 2);
                        } else {
                            startMargin = firstMargin;
                            endMargin = marginEndHalf + (itemWidths[row * columnCount - 1] / 2);
                        }

                        rowMargins[row] = (availableWidth - startMargin - totalItemWidth - endMargin) / columnCount;
                    } else {
                        // An unpadded last page reserves half of the previous page's last item
                        // and, at the end, the first margin.
                        int margin;
                        if (rotation == 90 || rotation == 270)
                            margin = marginEndHalfLand + (itemWidths[row * columnCount - 1] / 2);
                        else
                            margin = marginEndHalf + (itemWidths[row * columnCount - 1] / 2);

                        if ((row + 1) * columnCount < itemWidths.length) {
                            if (rotation == 90 || rotation == 270)
                                margin += marginEndHalfLand + (itemWidths[(row + 1) * columnCount] / 2);
                            else
                                margin += marginEndHalf + (itemWidths[(row + 1) * columnCount] / 2);
                        }

                        int fromIndex = row * columnCount;
                        int toIndex = fromIndex + columnCount;
                        for (int i = fromIndex; i < toIndex; i++) {
                            margin += itemWidths[i];
                        }

                        if (rotation == 90 || rotation == 270)
                            margin += firstMarginLand;
                        else
                            margin += firstMargin;
                        rowMargins[row] = (availableWidth - margin) / columnCount;
                    }
                } else { //For middle rows
                    int margin;
                    if (rotation == 90 || rotation == 270)
                        margin = marginEndHalfLand + (itemWidths[row * columnCount - 1] / 2);
                    else
                        margin = marginEndHalf + (itemWidths[row * columnCount - 1] / 2);

                    if ((row + 1) * columnCount < itemWidths.length) {
                        if (rotation == 90 || rotation == 270)
                            margin += marginEndHalfLand + (itemWidths[(row + 1) * columnCount] / 2);
                        else
                            margin += marginEndHalf + (itemWidths[(row + 1) * columnCount] / 2);
                    }

                    int fromIndex = row * columnCount;
                    int toIndex = fromIndex + columnCount;
                    for (int i = fromIndex; i < toIndex; i++) {
                        margin += itemWidths[i];
                    }

                    rowMargins[row] = (availableWidth - margin) / columnCount;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the gaps around one item and the container's edge margins. The portrait gaps are first
     * set by fixed groups of four, then replaced with the computed row margins once they exist. In
     * landscape the container width is set as well, because the rotated item's height lies along
     * the strip.
     */
    private void applyItemLayout(FilterViewHolder holder, int position, HashMap<String, Object> filter) {
        int leftBetweenMargin = 0, rightBetweenMargin = 0;
        //Exception for edge items of the each page
        if ((position + 1) % 4 == 0) {
            if (rotation == 90 || rotation == 270)
                leftBetweenMargin = rightBetweenMargin = marginEndHalfLand;
            else
                leftBetweenMargin = rightBetweenMargin = marginEndHalf;
        } else {
            if (rotation == 90 || rotation == 270)
                rightBetweenMargin = marginNormalHalfLand;
            else
                rightBetweenMargin = marginNormalHalf;

            // The first item of each group of four gets no left gap; the others get the normal
            // half gap on both sides.
            if (position != 0 && position % 4 != 0) {
                if (rotation == 90 || rotation == 270)
                    leftBetweenMargin = marginNormalHalfLand;
                else
                    leftBetweenMargin = marginNormalHalf;
            }
        }

        // On the first page, positions 0 to columnCount take rowMargins[0] on the right and
        // nothing on the left. Position columnCount, the first item of the next page, gets the end
        // half margins instead.
        if (rowMargins != null && (currentPage == 0 && position <= columnCount)) {
            rightBetweenMargin = rowMargins[0];
            if (position == columnCount) {
                if (rotation == 90 || rotation == 270)
                    leftBetweenMargin = rightBetweenMargin = marginEndHalfLand;
                else
                    leftBetweenMargin = rightBetweenMargin = marginEndHalf;
            } else
                leftBetweenMargin = 0;
        } else if (rowMargins != null && ((position == (currentPage + 1) * columnCount)
                || (position == currentPage * columnCount - 1))) {
            if (rotation == 90 || rotation == 270)
                leftBetweenMargin = rightBetweenMargin = marginEndHalfLand;
            else
                leftBetweenMargin = rightBetweenMargin = marginEndHalf;
        } else if (rowMargins != null) {
            rightBetweenMargin = rowMargins[position / columnCount];
            leftBetweenMargin = 0;
        }

        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        if (rotation == 0) {
            // Fresh container params are made on every portrait bind, so margins left over from an
            // earlier binding of this holder are dropped.
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // When the width equals the image size the image decides the width and carries the
            // gaps; otherwise the name is wider and carries them. Example: a 120px name with a
            // 96px image puts the gaps on the text.
            if (itemWidths[position] == (int) imageSize) {
                textParams.leftMargin = 0;
                textParams.rightMargin = 0;
                textParams.topMargin = 0;
                textParams.bottomMargin = 0;
                imageParams.leftMargin = leftBetweenMargin;
                imageParams.rightMargin = rightBetweenMargin;
                imageParams.topMargin = 0;
                imageParams.bottomMargin = 0;
            } else {
                textParams.leftMargin = leftBetweenMargin;
                textParams.rightMargin = rightBetweenMargin;
                textParams.topMargin = 0;
                textParams.bottomMargin = 0;

                imageParams.leftMargin = 0;
                imageParams.rightMargin = 0;
                imageParams.topMargin = 0;
                imageParams.bottomMargin = 0;
            }

            // The first item is pushed in by the first margin and the last real or padding slot
            // gets it as its end margin; every other item has zero container margins.
            if (position == 0 && rowMargins != null) {
                if (rotation == 90 || rotation == 270)
                    params.leftMargin = firstMarginLand;
                else
                    params.leftMargin = firstMargin;
                params.rightMargin = 0;
            } else if (position == itemWidths.length - 1) {
                params.leftMargin = 0;
                if (rotation == 90 || rotation == 270)
                    params.rightMargin = firstMarginLand;
                else
                    params.rightMargin = firstMargin;
            } else {
                params.leftMargin = 0;
                params.rightMargin = 0;
            }
        } else if (rotation == 90) {
            imageParams.leftMargin = 0;
            imageParams.rightMargin = 0;
            imageParams.topMargin = 0;
            imageParams.bottomMargin = 0;

            textParams.leftMargin = 0;
            textParams.rightMargin = 0;
            textParams.topMargin = 0;
            textParams.bottomMargin = 0;
            if (position == 0 && rowMargins != null) {
                params.leftMargin = firstMarginLand;
                params.rightMargin = 0;
            } else if (position == itemWidths.length - 1) {
                params.leftMargin = 0;
                params.rightMargin = firstMarginLand;
            } else {
                params.leftMargin = 0;
                params.rightMargin = 0;
            }
            params.width = landscapeItemHeight + leftBetweenMargin + rightBetweenMargin;
        } else if (rotation == 270) {
            imageParams.leftMargin = 0;
            imageParams.rightMargin = 0;
            imageParams.topMargin = 0;
            imageParams.bottomMargin = 0;

            textParams.leftMargin = 0;
            textParams.rightMargin = 0;
            textParams.topMargin = 0;
            textParams.bottomMargin = 0;
            if (position == 0 && rowMargins != null) {
                params.leftMargin = firstMarginLand;
                params.rightMargin = 0;
            } else if (position == itemWidths.length - 1) {
                params.leftMargin = 0;
                params.rightMargin = firstMarginLand;
            } else {
                params.leftMargin = 0;
                params.rightMargin = 0;
            }
            params.width = landscapeItemHeight + leftBetweenMargin + rightBetweenMargin;
        }
        holder.container.setLayoutParams(params);
        holder.nameText.setLayoutParams(textParams);
        holder.imageView.setLayoutParams(imageParams);
    }

    /**
     * In portrait, each real item is as wide as the larger of its measured name and the image.
     * Example: a name measuring 130.4px with a 96px image gives 130. In landscape every real item
     * takes landscapeItemHeight. Null padding takes the image size for the orientation.
     */
    private void recomputeItemWidths() {
        itemWidths = new int[displayedFilters.size()];
        int position = 0;
        for (HashMap<String, Object> filter : displayedFilters) {
            if (filter != null) {
                if (rotation == 90 || rotation == 270)
                    itemWidths[position] = landscapeItemHeight;
                else {
                    float textWidth = textPaint.measureText(context.getResources().getString((Integer) filter.get("FILTER_NAME_STRING")));
                    itemWidths[position] = (int) ((textWidth > imageSize) ? textWidth : imageSize);
                }
                position++;
            } else {
                if (rotation == 90 || rotation == 270) {
                    itemWidths[position] = (int) imageSizeLand;
                    position++;
                } else {
                    itemWidths[position] = (int) imageSize;
                    position++;
                }
            }

        }
    }

    /**
     * Notifies the old rows before clearing the positions; by the time they rebind no position
     * matches, so they draw as unselected. Unlike the end-of-action callbacks, this does not tell
     * filterListener.
     */
    public void clearActiveFilters() {
        DZDazzleApplication.setActiveVideoFilter(null);
        notifyItemChanged(selectedVideoPosition);
        selectedVideoPosition = -1;

        DZDazzleApplication.setActiveAudioFilter(null);
        notifyItemChanged(selectedAudioPosition);
        selectedAudioPosition = -1;
    }

    public float getRotation() {
        return this.rotation;
    }

    public ArrayList<HashMap<String, Object>> getDisplayedFilters() {
        return displayedFilters;
    }

    /**
     * Between applyDefaultFilter and the next mode change the mode is -1; callers see 0 then.
     */
    public int getMode() {
        return mode == -1 ? 0 : mode;
    }

    /**
     * Decides lock and download state, lays out and fills the row, then draws selection, download
     * progress and dimming. Null slots go to bindPaddingItem. Any exception is logged and leaves
     * the row partly bound.
     */
    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        try {
            //Set parameters and bind views
            final HashMap<String, Object> filter = displayedFilters.get(position);
            if (filter != null) {
                holder.container.setTag(filter);
                boolean combinePurchasable = false;
                try {
                    // If is_purchasable is absent, unboxing null throws and the catch leaves the
                    // flag false. A purchasable filter shows the badge only for proUser.
                    combinePurchasable = (boolean) filter.get("is_purchasable") && proUser;
                } catch (Exception e) {
                    // Missing flag: not purchasable
                }

                int filterId = (int) filter.get("FILTER_ID");
                int filterType = (int) filter.get("FILTER_TYPE");
                boolean storeLocked = false, downloadNeeded = false;
                // Type 0 is checked as audio and type 1 as video; an unowned filter counts as both
                // store-locked and needing a download. Other types are neither.
                switch (filterType) {
                    case 0:
                        boolean isAudioOwned = isAudioOwned(filterId);
                        storeLocked = !isAudioOwned;
                        downloadNeeded = storeLocked;
                        break;

                    case 1:
                        boolean isVideoOwned = isVideoOwned(filterId);
                        storeLocked = !isVideoOwned;
                        downloadNeeded = storeLocked;
                        break;
                }

                // The download badge gets no background for an unowned filter. Badge visibility
                // set here is decided again below by combinePurchasable.
                if (downloadNeeded) {
                    holder.downloadStatus.setBackgroundResource(0);
                    if (proUser) {
                        holder.proBadge.setBackgroundResource(R.drawable.pro_badge);
                        holder.proBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An owned on-demand filter still needs a download when the downloader reports
                    // its clip or sticker as not available; the badge then shows the on-demand
                    // icon.
                    if ((filter.containsKey("RESOURCE_IS_ON_DEMAND")) && (boolean) filter.get("RESOURCE_IS_ON_DEMAND")) {
                        if (filterType == 0) {
                            VZAudioClip audioClip = resources.codeToAudioClip((int) filter.get("FILTER_ID"));
                            if (!audioDownloader.isAudioClipAvailable(audioClip)) {
                                downloadNeeded = true;
                                holder.downloadStatus.setBackgroundResource(R.drawable.ondemand);
                            }
                        } else {
                            VZSticker sticker = resources.codeToSticker(filterId);
                            if (!stickerDownloader.isStickerAvailable(sticker)) {
                                downloadNeeded = true;
                                holder.downloadStatus.setBackgroundResource(R.drawable.ondemand);
                            }
                        }
                    }
                }

                if (combinePurchasable) { //Purchasable item shows the pro badge
                    holder.proBadge.setBackgroundResource(R.drawable.pro_badge);
                    holder.proBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.proBadge.setVisibility(View.GONE);
                }

                // Layout comes before the content so the margins match the item's width group and
                // page.
                applyItemLayout(holder, position, filter);
                holder.itemView.setRotation(rotation);
                holder.nameText.setText((int) filter.get("FILTER_NAME_STRING"));
                holder.imageView.setImageDrawable(Utils.getDrawableCompat(context, (Integer) filter.get("IMAGE"), context.getResources()));
                // The badge is placed only when it is hidden, so later rebinds do not move it
                // again. Its coordinates depend on the finished layout, so the work is posted to
                // the container to run after that pass.
                if (downloadNeeded) {
                    if (holder.downloadStatus.getVisibility() == View.GONE) { //Set Position only one time
                        holder.container.post(new Runnable() {
                            @Override
                            public void run() {
                                float defaultX = holder.imageView.getX() + holder.itemHolder.getX() + holder.imageView.getWidth();
                                float defaultY = holder.itemHolder.getY();
                                if (context != null) {
                                    defaultX -= context.getResources().getDimension(R.dimen.ia_download_margin_top);
                                    defaultY -= context.getResources().getDimension(R.dimen.ia_download_margin_start);
                                }
                                // Negative coordinates mean the views are not laid out yet; the
                                // badge then stays hidden, and the next bind tries again.
                                if (defaultX < 0 || defaultY < 0)
                                    return;

                                holder.downloadStatus.setX(defaultX);
                                holder.downloadStatus.setY(defaultY);
                                holder.downloadStatus.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    holder.downloadStatus.setVisibility(View.GONE);
                }
                // Items that are owned, or shown while locks are hidden, get full opacity and a
                // click listener.
                if (!storeLocked || !showLocked) {
                    undimItem(holder.imageView, holder.nameText, holder.downloadStatus);
                    holder.setItemClickable(true);
                }

                // Only the selected row of the current mode goes through updateSelection; every
                // other row is drawn unselected.
                if ((mode == 0 && selectedVideoPosition == position)
                        || (mode == 1 && selectedAudioPosition == position)) {
                    updateSelection(holder, filter, filterId, filterType, position);
                } else {
                    applyUnselectedTint(holder.imageView);
                    holder.nameText.setTextColor(unselectedColor);
                }

                holder.imageView.invalidate();

                // A download in progress darkens the icon; a progress of 0 or less shows the
                // spinning bar, a positive value the circular progress.
                if (filterListener.isDownloading(filterId)) {
                    applyDownloadTint(holder.imageView);
                    int progress = progressTracker.getProgress(filterId);
                    if (progress <= 0) {
                        holder.progressIndeterminate.setVisibility(View.VISIBLE);
                        holder.progressDeterminate.setVisibility(View.GONE);
                    } else {
                        holder.progressIndeterminate.setVisibility(View.GONE);
                        holder.progressDeterminate.setProgress(progress);
                        holder.progressDeterminate.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.progressIndeterminate.setVisibility(View.GONE);
                    holder.progressDeterminate.setVisibility(View.GONE);
                }
                // Done last so that dimming and disabling override the opacity and click state set
                // above.
                if (storeLocked && showLocked) {
                    dimItem(holder.imageView, holder.nameText, holder.downloadStatus);
                    holder.setItemClickable(false);
                }
            } else {
                bindPaddingItem(holder, position);
            }
        } catch (Exception e) {
            Log.w(TAG, "Todo, Handle This!");
            e.printStackTrace();
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // View type 1 is returned for 90 or 270 degrees and selects the landscape item layout.
        if (viewType == 1)
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_ia_layout_landscape, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_ia_layout, parent, false);
        return new FilterViewHolder(itemView);
    }

    /**
     * Widths are rebuilt before margins because the margins are summed from the widths; the same
     * rotation again does nothing.
     */
    public void setRotation(float rotation) {
        if (this.rotation != rotation) {
            this.rotation = rotation;
            recomputeItemWidths();
            recomputeRowMargins();
        }
    }

    /**
     * Every row is rebound so lock dimming and clickability follow the new setting.
     */
    public void setShowLocked(boolean showLocked) {
        this.showLocked = showLocked;
        notifyDataSetChanged();
    }

    public void setFilterListener(FilterModeListener listener) {
        this.filterListener = listener;
    }

    /**
     * Called with the strip's width; margins are recomputed only when the value changes.
     */
    @Override
    public void onWidthChanged(int newWidth) {
        if (availableWidth != newWidth) {
            availableWidth = newWidth;
            recomputeRowMargins();
        }
    }

    /**
     * Clears both selections and notifies the listener, then rebuilds both lists from the given
     * flavour. The flavour's default filter becomes active and its position selected, and the
     * listener is asked to switch mode. Widths and margins are not rebuilt here; the mode of -1
     * lets the following onModeChanged rebuild them.
     */
    public void applyDefaultFilter(HashMap<String, Object> lastUsedFlavour) {
        videoFilters.clear();
        audioFilters.clear();
        currentPage = 0;
        clickedPosition = -1;
        selectedVideoPosition = -1;
        selectedAudioPosition = -1;
        DZDazzleApplication.setActiveVideoFilter(null);
        DZDazzleApplication.setActiveAudioFilter(null);
        filterListener.onRemoveFilter(0);
        filterListener.onRemoveFilter(1);

        // The default filter is looked up with getAudioFilter for every type; FILTER_TYPE then
        // decides whether it is activated as video or as audio.
        HashMap<String, Object> filter = EffectCatalog.getAudioFilter((Integer) lastUsedFlavour.get("default_filter_id"));
        // Set so the first pickSelectedColor below moves the color sequence on; it clears the
        // flag, so if the default matches in both lists only the first match moves it.
        colorPending = true;
        int flavourFilterID = (Integer) filter.get("FILTER_ID");
        int flavourFilterType = (Integer) filter.get("FILTER_TYPE");
        int[] videoFilterIDs, audioFilterIDs;
        if (editMode)
            videoFilterIDs = (int[]) lastUsedFlavour.get("EDIT_FLAVOUR_VIDEO_FX");
        else
            videoFilterIDs = (int[]) lastUsedFlavour.get("LIVE_FLAVOUR_VIDEO_FX");

        if (editMode)
            audioFilterIDs = (int[]) lastUsedFlavour.get("EDIT_FLAVOUR_AUDIO_FX");
        else
            audioFilterIDs = (int[]) lastUsedFlavour.get("LIVE_FLAVOUR_AUDIO_FX");

        if (videoFilterIDs != null) {
            int count = 0;
            for (int filterID : videoFilterIDs) {
                for (HashMap<String, Object> filterLoop : allFilters) {
                    if ((Integer) filterLoop.get("FILTER_ID") == filterID) {
                        if ((Integer) filterLoop.get("FILTER_ID") == flavourFilterID) {
                            // count is the index in the list being built; padding is only appended
                            // after it, so the index still holds afterwards.
                            selectedVideoPosition = count;
                            pickSelectedColor(false);
                            notifyItemChanged(selectedVideoPosition);
                        }
                        videoFilters.add(filterLoop);
                        count++;
                        break;
                    }
                }
            }
        }

        if (audioFilterIDs != null) {
            int count = 0;
            for (int filterID : audioFilterIDs) {
                for (HashMap<String, Object> filterLoop : allFilters) {
                    if ((Integer) filterLoop.get("FILTER_ID") == filterID) {
                        if ((Integer) filterLoop.get("FILTER_ID") == flavourFilterID) {
                            pickSelectedColor(true);
                            selectedAudioPosition = count;
                            notifyItemChanged(selectedAudioPosition);
                        }
                        audioFilters.add(filterLoop);
                        count++;
                        break;
                    }
                }
            }
        }

        //Add null filters to fill in space in last page
        if (videoFilters.size() % columnCount != 0) { //Not a multiple of filters per page
            int remainder = (videoFilters.size() % columnCount);
            for (int i = (columnCount - remainder); i > 0; i--) {
                paddedVideo = true;
                videoFilters.add(null);
            }
        }

        //Add null filters to fill in space in last page
        if (audioFilters.size() % columnCount != 0) { //Not a multiple of filters per page
            int remainder = (audioFilters.size() % columnCount);
            for (int i = (columnCount - remainder); i > 0; i--) {
                paddedAudio = true;
                audioFilters.add(null);
            }
        }

        // Any mode passed to the next onModeChanged now counts as a change.
        mode = -1;
        // A video default switches to mode 0. An audio default switches to mode 1, except
        // FILTER_ID 100, which switches to mode 0.
        if (flavourFilterType == 1) {
            DZDazzleApplication.setActiveVideoFilter(filter);
            filterListener.changeMode(0);
        } else if (flavourFilterType == 0) {
            DZDazzleApplication.setActiveAudioFilter(filter);
            if (flavourFilterID == 100)
                filterListener.changeMode(0);
            else
                filterListener.changeMode(1);
        }
    }

    /**
     * Progress is stored before the row is rebound so the bind reads the new value; a filter not
     * in the displayed list gives index -1.
     */
    public void setDownloadProgress(int progress, int filterID) {
        progressTracker.setProgress(filterID, progress);
        notifyItemChanged(indexOfFilter(filterID));
    }


    /**
     * Width of a slot from itemWidths, so it follows the orientation and padding rules of
     * recomputeItemWidths.
     */
    @Override
    public int getItemSize(int position) {
        return itemWidths[position];
    }

    @Override
    public int getItemCount() {
        return displayedFilters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (rotation == 90 || rotation == 270)
            return 1;
        else
            return 2;
    }

    @Override
    public void onLastVisibleItemChanged(int position) {

    }

    /**
     * Returns the per-item margin computed for that page, not a total width, and it needs
     * rowMargins to have been computed.
     */
    @Override
    public int getPageSize(int pageNumber) {
        return rowMargins[pageNumber];
    }

    /**
     * The posted download-badge task checks for a null context; the other paths that read
     * resources or build holders expect it to still be set.
     */
    public void onDestroy() {
        context = null;
    }

    /**
     * Runs the reset on the handler's looper instead of the calling thread. The row is notified
     * before the position is cleared, so when it rebinds no selection matches and it draws
     * unselected.
     */
    @Override
    public void onEndOfVideoInstantAction() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                clickedPosition = -1;
                notifyItemChanged(selectedVideoPosition);
                selectedVideoPosition = -1;
                DZDazzleApplication.setActiveVideoFilter(null);
                filterListener.onRemoveFilter(1);
            }
        });
    }

    /**
     * Audio version of the reset above, clearing the audio selection and telling the listener to
     * remove type 0.
     */
    @Override
    public void onEndOfAudioInstantAction() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                clickedPosition = -1;
                notifyItemChanged(selectedAudioPosition);
                selectedAudioPosition = -1;
                DZDazzleApplication.setActiveAudioFilter(null);
                filterListener.onRemoveFilter(0);
            }
        });
    }

    @Override
    public void onEndOfTextInstantAction() {

    }

    public void onPurchaseUpdated(StoreProduct storeProduct, boolean done) {
    }

    /**
     * The listener is told about the new mode before the list swap. Widths must be rebuilt before
     * the margins, since each list has its own length and names. The page goes back to 0.
     */
    @Override
    public void onModeChanged(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            switch (mode) {
                case 0:
                    filterListener.updateOnModeChanged(0);
                    displayedFilters = videoFilters;
                    break;

                case 1:
                    filterListener.updateOnModeChanged(1);
                    displayedFilters = audioFilters;
                    break;
            }
            currentPage = 0;
            recomputeItemWidths();
            recomputeRowMargins();
        }
    }

    /**
     * All rows are rebound, because the edge margins in applyItemLayout depend on the current
     * page.
     */
    @Override
    public void onPageChanged(int pageNumber) {
        if (currentPage != pageNumber) {
            currentPage = pageNumber;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the item's child views once. Its constructor uses the outer adapter's typeface and
     * context, so holders must be created while context is still set.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View container;
        View itemHolder;
        public TextView nameText;
        ImageView imageView;
        View downloadStatus;
        ImageView proBadge;
        ProgressBar progressIndeterminate;
        DeterminateCircularProgressBar progressDeterminate;

        FilterViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            itemHolder = itemView.findViewById(R.id.filter_item_holder);
            nameText = (TextView) itemView.findViewById(R.id.filter_name);
            imageView = (ImageView) itemView.findViewById(R.id.filter_image);
            progressIndeterminate = (ProgressBar) itemView.findViewById(R.id.effects_progress_indeterminate);
            progressDeterminate = (DeterminateCircularProgressBar) itemView.findViewById(R.id.effects_progress_determinate);
            downloadStatus = itemView.findViewById(R.id.effects_download_status);
            proBadge = (ImageView) itemView.findViewById(R.id.pro_image);
            nameText.setTypeface(typeface);

            progressDeterminate.setProgressColor(Utils.getColor(context, R.color.app_accent_pink));
            progressDeterminate.setInnerStrokeWidth(context.getResources().getDimension(R.dimen.effects_download_progress_inner_width));
            progressDeterminate.setOuterStrokeWidth(context.getResources().getDimension(R.dimen.effects_download_progress_outer_width));
        }

        /**
         * On Lollipop and later the ripple goes on the inner holder, whose borderless ripple can
         * spread past it; older versions put it on the whole container. The click listener is
         * attached or removed to match.
         */
        private void setItemClickable(boolean isClickable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isClickable)
                    itemHolder.setBackgroundResource(selectableBackground.resourceId);
                else
                    itemHolder.setBackgroundResource(0);
            } else {
                if (isClickable)
                    container.setBackgroundResource(selectableBackground.resourceId);
                else
                    container.setBackgroundResource(0);
            }

            if (isClickable)
                container.setOnClickListener(this);
            else
                container.setOnClickListener(null);
        }

        /**
         * The tag set in onBindViewHolder supplies the filter. An on-demand resource that is not
         * yet local starts or cancels a download; any other tap records the position and rebinds
         * the old and new rows, and updateSelection then does the selection change.
         */
        @Override
        public void onClick(View view) {
            HashMap<String, Object> filter = (HashMap<String, Object>) view.getTag();
            // Set even when the tap only starts a download, so the next color pick moves the
            // sequence on.
            colorPending = true;
            if (filter != null) {
                int filterId = (Integer) filter.get("FILTER_ID");
                int filterType = (Integer) filter.get("FILTER_TYPE");
                boolean storeLocked = false;
                switch (filterType) {
                    case 0:
                        storeLocked = isAudioOwned(filterId);
                        break;

                    case 1:
                        storeLocked = isVideoOwned(filterId);
                        break;
                }
                // storeLocked holds the ownership result here, so the tap is ignored when the
                // filter is not owned and locked items are being shown.
                if (!storeLocked && showLocked) {
                    Log.w(TAG, "Not Owned:" + filter.get("FILTER_NAME").toString());
                    return;
                }
                // A tap on a resource that is not yet local toggles its download: it cancels a
                // running one, or requests the clip or sticker and passes the task to the
                // listener. The row is rebound to show progress, and selection is not changed.
                if ((filter.containsKey("RESOURCE_IS_ON_DEMAND")) && (boolean) filter.get("RESOURCE_IS_ON_DEMAND")) {
                    int resourceId = (int) filter.get("FILTER_ID");
                    if (filterType == 0) {
                        VZAudioClip audioClip = resources.codeToAudioClip(resourceId);
                        if (!audioDownloader.isAudioClipAvailable(audioClip)) { //If not downloaded
                            if (filterListener.isDownloading(resourceId)) {//Cancel ongoing download
                                filterListener.cancelDownload(resourceId);
                            } else {
                                Exporter task = audioDownloader.requestAudioClip(audioClip);
                                filterListener.onStartDownload(task, resourceId);
                            }
                            notifyItemChanged(getAdapterPosition());
                            return;
                        }
                    } else {
                        VZSticker sticker = resources.codeToSticker(filterId);
                        if (!stickerDownloader.isStickerAvailable(sticker)) { //If not downloaded
                            if (filterListener.isDownloading(resourceId)) {//Cancel ongoing download
                                filterListener.cancelDownload(resourceId);
                            } else {
                                Exporter task = stickerDownloader.requestSticker(sticker);
                                filterListener.onStartDownload(task, resourceId);
                            }
                            notifyItemChanged(getAdapterPosition());
                            return;
                        }
                    }
                }

                // Layout position is used because it is what the selection positions compare
                // against at bind time. Tapping the selected row notifies one row twice, and
                // updateSelection then turns the filter off.
                clickedPosition = getLayoutPosition();
                if ((Integer) filter.get("FILTER_TYPE") == 1) {
                    colorPending = true;
                    int oldPosition = selectedVideoPosition;
                    selectedVideoPosition = clickedPosition;
                    notifyItemChanged(oldPosition);
                    notifyItemChanged(selectedVideoPosition);
                } else { // Audio and any other type set the active audio position
                    colorPending = true;
                    int oldPosition = selectedAudioPosition;
                    selectedAudioPosition = clickedPosition;
                    notifyItemChanged(oldPosition);
                    notifyItemChanged(selectedAudioPosition);
                }
            }
        }
    }
}
