/*
 * Shows a list of theme (flavour) and filter entries and lets the user pick one for the current
 * movie. Each entry is a HashMap keyed by strings such as FLAVOUR_ID, FILTER_VIDEO_EFFECT and
 * SELECTED. The constructor orders the list and marks the active flavour. onBindViewHolder then
 * works out each row's badges, download indicator, icons and tint from the map, from ownership
 * checks and from the listener's download state. A tap goes through ThemeViewHolder.onClick. An
 * on-demand theme that is missing locally starts or cancels a download. Otherwise the entry is
 * selected, after a confirmation dialog when hasEntriesWithIds reports true. Selection lives both
 * in each map's SELECTED flag and in selectedItem/selectedPosition, and one downloadProgress value
 * feeds whichever row is the listener's active download.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.media.player.RemoteConfigManager;
import app.mapping.VzEnumMapper;
import app.player.Exporter;
import app.player.OnDemandResourceRequest;
import app.player.PlayerFactory;
import app.playlist.PlaylistFilterListener;

import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.RewardedProductStore;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeFilterAdapter extends RecyclerView.Adapter<ThemeFilterAdapter.ThemeViewHolder> {

    /**
     * Entries in display order. Entries without FLAVOUR_ID are treated as filters and must carry
     * FILTER_VIDEO_EFFECT, because several methods cast that value to int unchecked.
     */
    private ArrayList<HashMap<String, Object>> items;
    private VzEnumMapper themeLookup = new VzEnumMapper();
    private OnDemandResourceRequest themeDownloader;
    private ThemeSelectionListener listener;

    private PorterDuffColorFilter selectedColorFilter;
    private PorterDuffColorFilter unselectedColorFilter;
    private int selectedColor;
    private int unselectedColor;
    private RewardedProductStore adManager;
    private boolean isProUser;

    /**
     * Last value given to updateDownloadProgress, shared by all rows. It is -1 until the first
     * report, and only values above 0 switch a row to the determinate ring.
     */
    private int downloadProgress = -1;
    /**
     * Adapter position of the selected entry, or -1 while none has been matched or picked.
     */
    private int selectedPosition = -1;
    /**
     * Set from the movie's unsaved-change state in selectActiveFlavour and from hasEntriesWithIds
     * on each tap. A tap that finds it true asks for confirmation before selecting.
     */
    private boolean movieChanged;
    /**
     * The map currently flagged SELECTED, kept so its flag can be cleared when another entry is
     * chosen.
     */
    private HashMap<String, Object> selectedItem;
    private Context context;

    public ThemeFilterAdapter(FragmentActivity context, ThemeSelectionListener listener) {
        // The list is a new ArrayList of flavours followed by themes, so the reordering and
        // removals below leave EffectCatalog's lists alone. The maps inside are the same objects,
        // though, so the SELECTED flags written later land in them.
        items = new ArrayList<>(EffectCatalog.getFlavourList());
        items.addAll(EffectCatalog.getThemeList());

        // Runs before the last entry is dropped and before the FLAVOUR_ID 0 move below. When both
        // exist, the list therefore starts with the FLAVOUR_ID 0 entry, followed by the entry
        // whose FILTER_VIDEO_EFFECT is 506.
        moveFilterToFront();

        items.remove(items.size() - 1);
        // The removal inside the for-each is followed at once by break, so the iterator never
        // advances after the change and no ConcurrentModificationException is thrown.
        for (HashMap<String, Object> hashMap : items) {
            if (hashMap.containsKey("FLAVOUR_ID")) {
                int id = (int) hashMap.get("FLAVOUR_ID");
                if (id == 0) {
                    items.remove(hashMap);
                    items.add(0, hashMap);
                    break;
                }
            }
        }

        this.listener = listener;
        this.context = context;
        unselectedColor = Utils.getColor(this.context, R.color.theme_filter_post_background_unselected);
        selectedColor = Utils.getColor(this.context, R.color.app_accent_pink);

        selectedColorFilter = new PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.app_accent_pink),
                PorterDuff.Mode.MULTIPLY);

        unselectedColorFilter = new PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.color_white),
                PorterDuff.Mode.MULTIPLY);


        // Find the active flavour and select
        selectActiveFlavour();

        themeDownloader = PlayerFactory.createResourceRequest();
        // A storage bucket of 1 points the downloader at a local relative folder. Any other value
        // points it at the remote CDN base.
        long mode = RemoteConfigManager.INSTANCE.getStorageBucket();
        if (mode == 1)
            themeDownloader.setDestination("/instant_fx/");
        else // CDN Mode
            themeDownloader.setDestination("https://assets.example/On_Demand/Themes/");

        adManager = AdSessionHelper.getInstance(context).getStore();
        // isProUser decides only whether onBindViewHolder draws the pro badge for unowned or
        // purchasable entries.
        isProUser = BusinessModel2.getInstance().isOldModel();
    }

    /**
     * Used for entries that are owned and not pending download. The badge shows with the unlocked
     * artwork only when the ad store reports this id as unlocked by an ad, and is hidden
     * otherwise.
     */
    private void updateProBadge(ThemeViewHolder holder, int flavourId) {
        if (adManager.isUnlockedByAd(flavourId)) {
            holder.proBadge.setBackgroundResource(R.drawable.pro_badge_themes_unlocked);
            holder.proBadge.setVisibility(View.VISIBLE);
        }
        else {
            holder.proBadge.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, so its handlers can reach the adapter's items, listener, downloader and
     * selection fields. It listens for clicks on the thumbnail, not on the whole row.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView musicIcon;
        public ImageView thumbnailImage;
        TextView titleText;
        FrameLayout itemFrame;
        ImageView proBadge;
        View progressOverlay;
        View downloadStatus;
        ProgressBar indeterminateProgress;
        DeterminateCircularProgressBar determinateProgress;

        ThemeViewHolder(View itemView) {
            super(itemView);

            thumbnailImage = itemView.findViewById(R.id.grid_image);
            musicIcon = itemView.findViewById(R.id.grid_music_image);
            titleText = itemView.findViewById(R.id.grid_text);
            itemFrame = itemView.findViewById(R.id.parent);
            Typeface libraryTypeface = DZDazzleApplication.getLibraryTypeface();
            titleText.setTypeface(libraryTypeface);

            indeterminateProgress = itemView.findViewById(R.id.theme_filter_progress_indeterminate);
            progressOverlay = itemView.findViewById(R.id.theme_filter_progress_overlay);
            determinateProgress = itemView.findViewById(R.id.theme_filter_progress_determinate);
            determinateProgress.setProgressColor(Utils.getColor(context, R.color.app_accent_pink));
            determinateProgress.setInnerStrokeWidth(context.getResources()
                    .getDimension(R.dimen.edit_download_progress_inner_width));
            determinateProgress.setOuterStrokeWidth(context.getResources()
                    .getDimension(R.dimen.edit_download_progress_outer_width));

            downloadStatus = itemView.findViewById(R.id.theme_filter_download_status);
            proBadge = itemView.findViewById(R.id.pro_badge);
            // The row's tag is the holder itself, while the thumbnail's tag is replaced with the
            // entry map on every bind.
            itemView.setTag(this);
        }

        /**
         * Returns true when download handling consumed the tap, so onClick stops, and false to let
         * normal selection go on. An entry flagged on demand must also carry FLAVOUR_ID, which is
         * cast unchecked.
         */
        private boolean handleOnDemandClick(HashMap<String, Object> hashMap) {
            //skip if not a On Demand resource
            if (!hashMap.containsKey("RESOURCE_IS_ON_DEMAND") ||
                    !(boolean) hashMap.get("RESOURCE_IS_ON_DEMAND")) {
                return false;
            }

            VZMovieTheme theme = themeLookup.codeToTheme((int) hashMap.get("FLAVOUR_ID"));
            //skip if resource is available locally
            if (themeDownloader.isThemeAvailable(theme)) {
                return false;
            }

            //cancel a running download
            int flavourId = (int) hashMap.get("FLAVOUR_ID");
            // A tap on an entry that is already downloading cancels the download and rebinds the
            // row, which then draws from the listener's updated download state.
            if (listener.isDownloading(flavourId)) {
                listener.cancelDownload(flavourId);
                determinateProgress.setProgress(0);
                notifyItemChanged(getAdapterPosition());
                return true;
            }

            //start downloading the item
            indeterminateProgress.setVisibility(View.VISIBLE);
            determinateProgress.setProgress(0);
            // The ring is hidden through a post on its own view, so the change runs on a later
            // pass of the main thread's queue.
            determinateProgress.post(new Runnable() {
                @Override
                public void run() {
                    determinateProgress.setVisibility(View.GONE);
                }
            });

            // The Exporter returned for the theme goes to the listener together with the flavour
            // id. The rebind that follows draws the row from the listener's download state.
            Exporter exporter = themeDownloader.requestTheme(theme);
            listener.onStartDownload(exporter, flavourId);

            notifyItemChanged(getAdapterPosition());
            return true;
        }

        /**
         * Moves the SELECTED flag from the previous entry to this one and reports it:
         * onFilterSelected for maps without FLAVOUR_ID, onSelectingFlavour otherwise.
         * notifyDataSetChanged redraws every row because both the old and the new selection
         * change. An exception is printed and leaves the flags as far as they got.
         */
        private void selectItem(HashMap<String, Object> hashMap) {
            try {
                if (selectedItem != null) {
                    selectedItem.put("SELECTED", false);
                }

                hashMap.put("SELECTED", true);
                selectedItem = hashMap;
                selectedPosition = getAdapterPosition();
                if (!hashMap.containsKey("FLAVOUR_ID"))
                    listener.onFilterSelected(hashMap);
                else {
                    listener.onSelectingFlavour(hashMap);
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {

            // The tag is the entry map set in onBindViewHolder, because this listener is attached
            // to the thumbnail view.
            final HashMap<String, Object> hashMap = (HashMap<String, Object>) v.getTag();

            //if this is on demand resource, see if we have to download then select
            if (handleOnDemandClick(hashMap))
                return;

            // Don't select again if already selected theme is clicked
            if (hashMap.containsKey("SELECTED") &&
                    (boolean) hashMap.get("SELECTED")) {
                return;
            }

            // Change the Theme for Movie
            movieChanged = DZDazzleApplication.getMovie().hasEntriesWithIds(
                    (int[]) hashMap.get("SUPPORTED_VIDEO_FX"),
                    (int[]) hashMap.get("SUPPORTED_AUDIO_FX")
            );

            // When hasEntriesWithIds reports true for the entry's SUPPORTED_VIDEO_FX and
            // SUPPORTED_AUDIO_FX arrays, playback is paused and selection waits for the dialog's
            // positive button. Otherwise the entry is selected at once.
            if (movieChanged) {

                // Pause Playback
                try {
                    listener.onPlaybackPaused();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                DialogUtils.showDefaultConfirmDialog(
                        context, R.string.change_theme_alert,
                        new DialogUtils.PositiveClickListener() {
                            @Override
                            public void onPositiveClicked() {
                                movieChanged = false;
                                selectItem(hashMap);
                            }
                        });
            } else {
                selectItem(hashMap);
            }
        }
    }

    /**
     * Reads the current drawable, sets the tint and assigns the same drawable back. With MULTIPLY,
     * the white filter leaves the artwork's colours as they are and the pink one tints it toward
     * the accent.
     */
    private void applyColorFilter(ImageView img, PorterDuffColorFilter filter) {
        Drawable drawable = img.getDrawable();
        img.setColorFilter(filter);
        img.setImageDrawable(drawable);
    }

    /**
     * Moves the first entry whose FILTER_VIDEO_EFFECT is 506 to index 0. The break after the move
     * keeps the for-each off the changed list. Any exception, such as a failed cast, ends the
     * search through the empty catch.
     */
    private void moveFilterToFront() {
        try {
            for (HashMap<String, Object> hashMap : items) {
                if (hashMap.containsKey("FILTER_VIDEO_EFFECT")) {
                    int effect = (int) hashMap.get("FILTER_VIDEO_EFFECT");
                    if (effect == 506) {
                        items.remove(hashMap);
                        items.add(0, hashMap);
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, int position) {

        // The first row gets the wider start margin from resources, and every other row gets 7 dp
        // converted to pixels.
        RecyclerView.MarginLayoutParams marginLayoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            marginLayoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.player_theme_filter_first_margin_start);
        } else {
            marginLayoutParams.leftMargin = (int) Utils.dpToPixels(7f);
        }
        holder.itemView.setLayoutParams(marginLayoutParams);


        HashMap<String, Object> hashMap = items.get(position);
        boolean proAvailable = false;
        try {
            // Any failure, such as a missing is_purchasable key unboxing null, leaves proAvailable
            // false.
            proAvailable = (boolean) items.get(position).get(("is_purchasable")) && isProUser;
        } catch (Exception e) {
        }
        holder.thumbnailImage.setTag(hashMap);

        boolean onDemand = false;
        boolean owned;

        int id;
        boolean showMusicIcon = true;
        // id becomes FLAVOUR_ID for flavours and FILTER_VIDEO_EFFECT for filters. All later
        // checks, including isDownloading and the id == 0 artwork case, use it for both kinds.
        if (hashMap.containsKey("FLAVOUR_ID")) {
            id = (int) hashMap.get("FLAVOUR_ID");
            // onDemand is true only when the flavour is flagged on demand and the downloader
            // cannot find the theme locally yet.
            if (hashMap.containsKey("RESOURCE_IS_ON_DEMAND") &&
                    (boolean) hashMap.get("RESOURCE_IS_ON_DEMAND") &&
                    !themeDownloader.isThemeAvailable(themeLookup.codeToTheme(id))) {
                onDemand = true;
            }

            // Flavour 405 counts as owned if the stored preference flag is set or the subscription
            // check passes. Other flavours ask isThemeOwned.
            if (405 == id) {
                owned = Utils.getVizmatoPrefs(context.getApplicationContext()).getBoolean("hiphopstatus", false)
                        || GateKeepClass.getInstance(context).isSubscribedToVizmato();
            } else {
                owned = GateKeepClass.getInstance(context).isThemeOwned(id);
            }
        } else {
            //filter entry
            id = (int) hashMap.get("FILTER_VIDEO_EFFECT");
            owned = GateKeepClass.getInstance(context).isFilterOwned(id);
        }

        // There are three cases. An unowned entry shows the locked pro badge when isProUser is
        // true, and no download marker. An owned on-demand entry that is not yet local shows the
        // download marker, hides the badge and suppresses the music icon. An owned local entry
        // goes through updateProBadge.
        if (onDemand || !owned) {
            if (!owned) {
                if (isProUser) {
                    holder.proBadge.setBackgroundResource(R.drawable.pro_badge_themes);
                    holder.proBadge.setVisibility(View.VISIBLE);
                }
                holder.downloadStatus.setVisibility(View.GONE);
            } else {
                holder.downloadStatus.setBackgroundResource(R.drawable.ondemand);
                holder.proBadge.setVisibility(View.INVISIBLE);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                showMusicIcon = false;
            }
        } else {
            holder.downloadStatus.setVisibility(View.GONE);
            updateProBadge(holder, id);
        }

        // Applied after the ownership cases, so a purchasable entry for a pro user always ends
        // with the plain pro badge visible.
        if (proAvailable) {
            holder.proBadge.setBackgroundResource(R.drawable.pro_badge);
            holder.proBadge.setVisibility(View.VISIBLE);
        }

        // Example: with downloadProgress at 40 and this id as the listener's active download, the
        // ring shows 40. A downloading id that is not the active one, or any id before the first
        // report above 0, shows the spinner instead.
        if (listener.isDownloading(id)) {
            holder.downloadStatus.setVisibility(View.GONE);
            holder.progressOverlay.setVisibility(View.VISIBLE);
            if (downloadProgress > 0 && listener.isActiveDownload(id)) {
                holder.indeterminateProgress.setVisibility(View.GONE);
                holder.determinateProgress.setProgress(downloadProgress);
                holder.determinateProgress.setVisibility(View.VISIBLE);
            } else {
                holder.indeterminateProgress.setVisibility(View.VISIBLE);
                holder.determinateProgress.setVisibility(View.GONE);
            }
            showMusicIcon = false;
        } else {
            // When not downloading, the music icon is made visible here, and the artwork branch
            // below may hide it again.
            holder.musicIcon.setVisibility(View.VISIBLE);
            holder.progressOverlay.setVisibility(View.GONE);
            holder.indeterminateProgress.setVisibility(View.GONE);
            holder.determinateProgress.setVisibility(View.GONE);
        }

        // The holder handles taps on the thumbnail, whose tag was set to this entry's map above.
        holder.thumbnailImage.setOnClickListener(holder);

        if (hashMap.containsKey("normal_image")) {

            // Entry 0 draws normal_image as the foreground over its background_color, and it is
            // the only entry tinted on the thumbnail itself. Every other entry uses normal_image
            // as the background with no foreground.
            if (id == 0) {
                holder.thumbnailImage.setBackgroundColor(
                        Utils.getColor(context, (int) hashMap.get("background_color")));
                holder.thumbnailImage.setImageResource(
                        (int) hashMap.get("normal_image"));
                holder.musicIcon.setVisibility(View.GONE);
            } else {
                holder.thumbnailImage.setBackgroundResource((int) hashMap.get("normal_image"));
                holder.thumbnailImage.setImageResource(0);
                if (hashMap.containsKey("FLAVOUR_ID")) {

                    if (showMusicIcon) {
                        holder.musicIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.musicIcon.setVisibility(View.GONE);
                    }

                    // Flavour 404 gets the audio icon, a flavour whose FLAVOUR_AUDIO_PATH is a
                    // String gets the music icon, and any other flavour gets no icon.
                    if (hashMap.containsKey("FLAVOUR_ID") && (int) hashMap.get("FLAVOUR_ID") == 404) {
                        holder.musicIcon.setImageResource(R.drawable.audioicon_themes_normal_edit);
                    } else if (hashMap.get("FLAVOUR_AUDIO_PATH") instanceof String) {
                        holder.musicIcon.setImageResource(R.drawable.musicicon_themes_normal_edit);
                    } else {
                        holder.musicIcon.setImageResource(R.color.transparent);
                        holder.musicIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.musicIcon.setVisibility(View.GONE);
                }
            }
        } else {
            holder.thumbnailImage.setBackgroundResource(0);
            holder.thumbnailImage.setImageResource(0);
            holder.musicIcon.setVisibility(View.GONE);
        }

        // Selected rows get the accent title background and the accent tint. Unselected rows clear
        // the frame background and reset the tint, because a recycled holder keeps whatever the
        // previous row set.
        if (hashMap.containsKey("SELECTED") &&
                (boolean) hashMap.get("SELECTED")) {
            holder.titleText.setBackgroundColor(selectedColor);
            if (id == 0) {
                applyColorFilter(holder.thumbnailImage, selectedColorFilter);
            } else if (hashMap.containsKey("FLAVOUR_ID")) {
                applyColorFilter(holder.musicIcon, selectedColorFilter);
            }
        } else {
            if (id == 0) {
                applyColorFilter(holder.thumbnailImage, unselectedColorFilter);
            } else if (hashMap.containsKey("FLAVOUR_ID")) {
                applyColorFilter(holder.musicIcon, unselectedColorFilter);
            }

            holder.itemFrame.setBackground(null);
            holder.titleText.setBackgroundColor(unselectedColor);
        }

        // FLAVOUR_NAME_STRING is cast to a string resource id, so every entry, filters included,
        // must carry it.
        holder.titleText.setText((int) hashMap.get("FLAVOUR_NAME_STRING"));
    }


    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.theme_filter_single_layout_post_edit, parent, false);
        return new ThemeViewHolder(view);
    }

    /**
     * Marks the entry that matches the application's active flavour info as SELECTED and records
     * its position. If the active FLAVOUR_ID is 400, entries without FLAVOUR_ID match on
     * FILTER_VIDEO_EFFECT, while flavour entries always match on FLAVOUR_ID. The first match in
     * list order wins, and with no match the previous selection stays as it was.
     */
    public void selectActiveFlavour() {

        // Here the confirmation flag reflects unsaved changes, until the next tap computes it
        // again.
        movieChanged = DZDazzleApplication.getMovie().hasUnsavedChanges();
        HashMap<String, Object> mActiveFlavourInfo = DZDazzleApplication.getmActiveFlavourInfo();

        boolean isNoMusicFlavour = (int) mActiveFlavourInfo.get("FLAVOUR_ID") == 400;

        for (int i = 0; i < items.size(); i++) {
            HashMap<String, Object> hashMap = items.get(i);
            if (isNoMusicFlavour && !hashMap.containsKey("FLAVOUR_ID")) {
                int effect = (int) hashMap.get("FILTER_VIDEO_EFFECT");
                int activeEffect = (int) mActiveFlavourInfo.get("FILTER_VIDEO_EFFECT");
                if (effect == activeEffect) {
                    if (null != selectedItem)
                        selectedItem.put("SELECTED", false);
                    hashMap.put("SELECTED", true);
                    selectedItem = hashMap;
                    selectedPosition = i;
                    break;
                }
            } else if (hashMap.containsKey("FLAVOUR_ID") &&
                    ((int) hashMap.get("FLAVOUR_ID") ==
                            (int) mActiveFlavourInfo.get("FLAVOUR_ID"))) {
                if (null != selectedItem)
                    selectedItem.put("SELECTED", false);
                hashMap.put("SELECTED", true);
                selectedItem = hashMap;
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void onStoreProductUpdated(StoreProduct item, boolean isPurchased) {
    }

    /**
     * Rebinds only the row for flavourId, and only when the value changed. For example, 40
     * followed by 40 again triggers one rebind, while 40 followed by 41 triggers two.
     */
    public void updateDownloadProgress(int progress, int flavourId) {
        if (downloadProgress != progress) {
            downloadProgress = progress;
            notifyItemChanged(findItemPosition(flavourId));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the index of the first entry whose FLAVOUR_ID, or FILTER_VIDEO_EFFECT for entries
     * without one, equals id. When nothing matches, the loop runs to the end and the list size is
     * returned. Example: with the FLAVOUR_ID 0 entry at index 0 and the 506 filter at index 1,
     * findItemPosition(506) gives 1.
     */
    public int findItemPosition(int id) {
        int pos = 0;
        for (HashMap<String, Object> item : items) {
            if ((item.containsKey("FLAVOUR_ID") &&
                    ((int) item.get("FLAVOUR_ID")) == id) ||
                    (!item.containsKey("FLAVOUR_ID") &&
                            ((int) item.get("FILTER_VIDEO_EFFECT")) == id)) {
                break;
            }
            pos++;
        }
        return pos;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }


    /**
     * Adds a pause callback to PlaylistFilterListener. The download and selection callbacks this
     * adapter calls, such as isDownloading, isActiveDownload, cancelDownload, onStartDownload,
     * onFilterSelected and onSelectingFlavour, come from that parent interface.
     */
    public interface ThemeSelectionListener extends PlaylistFilterListener {
        void onPlaybackPaused();
    }

}
