/*
 * Shows themes (entries with FLAVOUR_ID) and filters (entries with only FILTER_VIDEO_EFFECT) as
 * one RecyclerView list, each entry a HashMap from DZDataProvider. The constructor builds and
 * reorders the list, then updateActiveFlavour marks the entry matching the application's active
 * flavour by putting "SELECTED" into that map and remembering it in mSelectedFlavour.
 * onBindViewHolder works out each row's ownership, download and selection state from
 * GateKeepClass, the download request and the callback. Clicks go through the holder: an on-demand
 * theme not yet on disk starts or cancels its download; any other unselected entry becomes
 * selected and the callback is told. Download progress arrives through updateProgress, which keeps
 * one shared value for the active download.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.helper.FirebaseRemoteConfigHelper;
import com.obnevex.vizmato.publicinterface.IOptionSelectionCallback;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.DZAdRewardStrategy;
import com.obnevex.vizmato.vizmato_ads.DZAdStoreHelper;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownload;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownloadRequest;
import com.obnevex.vizmato_framework.resources.VZOnDemandResourceDownloadRequestInternal;
import com.obnevex.vizmato_framework.translator.VZEffectTranslator;

import java.util.ArrayList;
import java.util.HashMap;

public class DZThemeFilterAdapter extends RecyclerView.Adapter<DZThemeFilterAdapter.ThemeFilterHolder> {
    private final static String TAG = "DZThemeFilterAdapter";
    private final static boolean VERBOSE = false;

    /**
     * Used for resources, preferences, GateKeepClass lookups and the confirmation dialog, so it
     * must be an activity context; the constructor stores the FragmentActivity here.
     */
    private Context mContext;
    /**
     * Row data in display order; positions passed to RecyclerView index straight into this list,
     * so any reordering must be followed by a notify call.
     */
    private ArrayList<HashMap<String, Object>> mInfo;
    private ThemeFilterSelection mCallback;
    private PorterDuffColorFilter mSelectedFilter;
    private PorterDuffColorFilter mUnselectedFilter;
    /**
     * Same map object as the selected row in mInfo, kept so the old row's "SELECTED" flag can be
     * cleared in one step when another entry is chosen.
     */
    private HashMap<String, Object> mSelectedFlavour;
    private int mSelectedBackgroundColor;
    private int mUnselectedBackgroundColor;
    private VZEffectTranslator mEffectTranslator = new VZEffectTranslator();
    private VZOnDemandResourceDownloadRequest mRequest;
    /**
     * Last download percentage reported through updateProgress; -1 until the first report. One
     * value serves every row, but only the row for the active download shows it.
     */
    private int mTemporaryProgress = -1;
    /**
     * Index of the selected row, -1 until updateActiveFlavour or a click finds one; if no entry
     * matches, the previous value is kept.
     */
    private int mSelectedPosition = -1;
    private DZAdRewardStrategy mAdRewardStrategy;
    private StoreProduct mProductUnlocked;
    private boolean mDidWatchAd = false;

    private boolean mIsIaEdited;

    private boolean showProTag = false;

    public DZThemeFilterAdapter(FragmentActivity activity, ThemeFilterSelection callback) {
        // The ArrayList is new, so removing or moving entries leaves the provider's list alone;
        // the maps inside are the same objects, so "SELECTED" flags written later land in them.
        mInfo = new ArrayList<>(DZDataProvider.getFlavourInfo());
        mInfo.addAll(DZDataProvider.fetchCustomVideoEffectData());
        // Order matters: moveItem runs first, then the last entry is dropped, then the FLAVOUR_ID
        // 0 entry is moved to the front. For example, if the filter with FILTER_VIDEO_EFFECT 506
        // ends up at index 0, it is pushed to index 1 once the FLAVOUR_ID 0 theme is moved ahead
        // of it.
        moveItem();

        mInfo.remove(mInfo.size() - 1);
        // Entries without FLAVOUR_ID are filters and are skipped. The break right after the
        // remove/add is needed, because continuing a for-each loop over a list that was just
        // changed would throw ConcurrentModificationException.
        for (HashMap<String, Object> info : mInfo) {
            if (!info.containsKey("FLAVOUR_ID"))
                continue;
            int id = (int) info.get("FLAVOUR_ID");
            if (id == 0) {
                mInfo.remove(info);
                mInfo.add(0, info);
                break;
            }
        }
        mCallback = callback;
        mContext = activity;

        mUnselectedBackgroundColor = Utils.getColor(activity,R.color.theme_filter_post_background_unselected);
        mSelectedBackgroundColor = Utils.getColor(mContext, R.color.app_accent_pink);
        mSelectedFilter = new PorterDuffColorFilter(
                ContextCompat.getColor(mContext, R.color.app_accent_pink),
                PorterDuff.Mode.MULTIPLY);

        mUnselectedFilter = new PorterDuffColorFilter(
                ContextCompat.getColor(mContext, R.color.color_white),
                PorterDuff.Mode.MULTIPLY);

        // Runs before mRequest is created, but it only reads the movie and the active flavour, so
        // the order is harmless; it also marks the initial selection and calls
        // notifyDataSetChanged.
        updateActiveFlavour();
        mRequest = new VZOnDemandResourceDownloadRequestInternal();
        // Storage bucket 1 uses a relative path; any other value uses a full HTTPS base URL.
        if(FirebaseRemoteConfigHelper.getInstance().getStorageBucket() == 1) {
            mRequest.setServerUrl("/instant_fx/");
        } else {
            mRequest.setServerUrl("https://ondemand.example/On_Demand/Themes/");
        }

        // updateProBadge uses this strategy to show the "unlocked" badge on owned themes that an
        // ad has unlocked.
        mAdRewardStrategy = DZAdStoreHelper.getInstance(mContext).getAdRewardStrategy();
        // Controls whether the pro badge is drawn for unowned entries and whether is_purchasable
        // entries get the generic pro badge in onBindViewHolder.
        showProTag = BusinessModel2.getInstance().isOldModel();
    }

    /**
     * Sets the tint on the view and then gives it back the same drawable it had before. With
     * MULTIPLY, the white filter leaves the image's colors as they are, while the pink one tints
     * it.
     */
    private void applyFilter(ImageView musicImage, PorterDuffColorFilter filter) {
        Drawable drawable = musicImage.getDrawable();
        musicImage.setColorFilter(filter);
        musicImage.setImageDrawable(drawable);
    }

    /**
     * Moves the filter whose FILTER_VIDEO_EFFECT is 506 to index 0, stopping at the first match.
     * Theme entries without that key are skipped, and any exception, such as a value that will not
     * unbox to int, is swallowed and leaves the order unchanged.
     */
    private void moveItem() {

        try {
            for (HashMap<String, Object> info : mInfo) {
                if (!info.containsKey("FILTER_VIDEO_EFFECT")) continue;
                int id = (int) info.get("FILTER_VIDEO_EFFECT");
                if (id != 506) continue;
                mInfo.remove(info);
                mInfo.add(0, info);
                break;
            }
        }catch (Exception e){

        }
    }

    /**
     * Used only for themes that are owned and already on disk: it shows the unlocked badge if the
     * ad strategy reports the id as unlocked, and hides the badge otherwise.
     */
    private void updateProBadge(ThemeFilterHolder holder, int flavourId) {

            if (mAdRewardStrategy.isUnlockedForAd(flavourId)) {
                holder.mProBadge.setBackgroundResource(R.drawable.pro_badge_themes_unlocked);
                holder.mProBadge.setVisibility(View.VISIBLE);
            } else {
                holder.mProBadge.setVisibility(View.GONE);
            }

    }

    /**
     * Returns the live list rather than a copy, so callers see, and can disturb, the order that
     * positions depend on.
     */
    public ArrayList<HashMap<String, Object>> getInfo() {
        return mInfo;
    }

    @Override
    public int getItemCount() {
        return mInfo.size();
    }

    /**
     * Theme entries match on FLAVOUR_ID and filter entries on FILTER_VIDEO_EFFECT, so an id is
     * compared with whichever key the entry uses. If nothing matches, the loop runs to the end and
     * returns mInfo.size(), which is one past the last valid position.
     */
    public int getItemPosition(int flavourId) {
        int position = 0;
        for (HashMap<String, Object> info : mInfo) {
            boolean forMusic = info.containsKey("FLAVOUR_ID") && ((int) info.get("FLAVOUR_ID")) == flavourId;
            boolean forFilter = !info.containsKey("FLAVOUR_ID") && ((int) info.get("FILTER_VIDEO_EFFECT")) == flavourId;
            if (forMusic || forFilter) {
                break;
            }
            position++;
        }
        return position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void productUnlocked(StoreProduct productUnlocked, boolean didWatchAd) {
        mProductUnlocked = productUnlocked;
        mDidWatchAd = didWatchAd;
    }

    /**
     * Also refreshes mIsIaEdited from the movie before looking for the entry to select.
     */
    public void updateActiveFlavour() {

        mIsIaEdited = DZDazzleApplication.getMovie().hasSelectedItems();
        HashMap<String, Object> activeFlavour = DZDazzleApplication.getmActiveFlavourInfo();
        // When the active flavour's FLAVOUR_ID is 400, filter entries are compared by
        // FILTER_VIDEO_EFFECT with the active flavour's value. Otherwise only theme entries can
        // match, by FLAVOUR_ID. In both cases the first match in list order wins.
        boolean isNoTheme = (int) activeFlavour.get("FLAVOUR_ID") == 400;
        for (int i = 0; i < mInfo.size(); i++) {
            HashMap<String, Object> data = mInfo.get(i);
            if (!isNoTheme || (data.containsKey("FLAVOUR_ID"))) {
                if (data.containsKey("FLAVOUR_ID") && (int) data.get("FLAVOUR_ID") == (int) activeFlavour.get("FLAVOUR_ID")) {
                    if (mSelectedFlavour != null)
                        mSelectedFlavour.put("SELECTED", false);
                    data.put("SELECTED", true);
                    mSelectedFlavour = data;
                    mSelectedPosition = i;
                    break;
                }
            } else {
                if ((int) data.get("FILTER_VIDEO_EFFECT") == (int) activeFlavour.get("FILTER_VIDEO_EFFECT")) {
                    if (mSelectedFlavour != null)
                        mSelectedFlavour.put("SELECTED", false);
                    data.put("SELECTED", true);
                    mSelectedFlavour = data;
                    mSelectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the row for flavourId and only when the value changed, so repeated reports of
     * the same percentage cause no redraws.
     */
    public void updateProgress(int progress, int flavourId) {
        if (mTemporaryProgress != progress) {
            mTemporaryProgress = progress;
            notifyItemChanged(getItemPosition(flavourId));
        }
    }

    @Override
    public void onBindViewHolder(ThemeFilterHolder holder, int position) {
        // The first row gets the larger start margin from resources and every other row 7dp; both
        // branches assign, so recycled holders never keep the wrong margin.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            params.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.player_theme_filter_first_margin_start);
        } else {
            params.leftMargin = (int) Utils.dpToPixels(7);
        }
        holder.itemView.setLayoutParams(params);

        HashMap<String, Object> data = mInfo.get(position);

        // The click listener reads this tag to find which map was tapped, so it has to be set
        // again on every bind.
        holder.mFlavourImage.setTag(data);

        boolean isFree = false;
        try {
            // A missing "is_purchasable" unboxes null and throws; the catch leaves isFree false in
            // that case.
            isFree = (boolean) mInfo.get(position).get("is_purchasable") && showProTag;
        }catch (Exception e){

        }

        int id;
        boolean isDownloadable;
        boolean isBought;
        boolean showMusicIcon = true;

        if (data.containsKey("FLAVOUR_ID")) {
            id = (int) data.get("FLAVOUR_ID");
            // Only themes flagged RESOURCE_IS_ON_DEMAND whose files are not yet downloaded count
            // as downloadable; filters never do.
            isDownloadable = data.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) data.get("RESOURCE_IS_ON_DEMAND") && (!mRequest.isThemeDownloaded(mEffectTranslator.getTheme(id)));
            // Theme 405 counts as bought if the "hiphopstatus" preference is true or the user has
            // a subscription; every other theme and filter asks GateKeepClass about that id.
            isBought = 405 == (id)
                    ? ((Utils.getVizmatoPrefs(mContext.getApplicationContext()).getBoolean("hiphopstatus", false)) || GateKeepClass.getInstance(mContext).isSubscribedToVizmato())
                    : GateKeepClass.getInstance(mContext).isThemeOwned(id);
        } else {
            id = (int) data.get("FILTER_VIDEO_EFFECT");
            isDownloadable = false;
            isBought = GateKeepClass.getInstance(mContext).isFilterOwned(id);
        }



        // Three cases: not owned shows the pro badge (when showProTag is set); owned but not
        // downloaded shows the on-demand icon and suppresses the music icon; owned and on disk
        // hides the status and lets updateProBadge decide the badge.
        if (isDownloadable || !isBought) {

            if (!isBought) {
                // Pro Theme
                if(showProTag) {
                    holder.mProBadge.setBackgroundResource(R.drawable.pro_badge_themes);
                    holder.mProBadge.setVisibility(View.VISIBLE);
                }
                holder.mDownloadStatus.setVisibility(View.GONE);
            } else {
                // Downloadable Theme
                holder.mDownloadStatus.setBackgroundResource(R.drawable.ondemand);
                holder.mProBadge.setVisibility(View.INVISIBLE);
                holder.mDownloadStatus.setVisibility(View.VISIBLE);
                showMusicIcon = false;
            }

        } else {
            // Purchased Theme
            holder.mDownloadStatus.setVisibility(View.GONE);
            updateProBadge(holder, id);
        }

        // Applied after the ownership branch, so for is_purchasable entries the generic pro badge
        // replaces any badge chosen above.
        if(isFree) {
            holder.mProBadge.setBackgroundResource(R.drawable.pro_badge);
            holder.mProBadge.setVisibility(View.VISIBLE);
        }


        // While a download is running, the overlay covers the tile. The determinate ring is shown
        // only if this id is the active download and a positive percentage has arrived; queued or
        // just-started downloads get the spinner.
        if (mCallback.isDownloading(id)) {
            holder.mDownloadStatus.setVisibility(View.GONE);

            holder.mDownloadOverlay.setVisibility(View.VISIBLE);
            if (mTemporaryProgress > 0 && mCallback.isActiveDownload(id)) {
                holder.mProgressIndeterminate.setVisibility(View.GONE);
                holder.mProgressDeterminate.setProgress(mTemporaryProgress);
                holder.mProgressDeterminate.setVisibility(View.VISIBLE);
            } else {
                holder.mProgressIndeterminate.setVisibility(View.VISIBLE);
                holder.mProgressDeterminate.setVisibility(View.GONE);
            }

            showMusicIcon = false;
        } else {
            // Shown by default here; the image branch below may hide it again depending on the
            // entry.
            holder.mMusicImage.setVisibility(View.VISIBLE);
            holder.mDownloadOverlay.setVisibility(View.GONE);
            holder.mProgressIndeterminate.setVisibility(View.GONE);
            holder.mProgressDeterminate.setVisibility(View.GONE);
        }
        holder.mFlavourImage.setOnClickListener(holder);
        if (data.containsKey("normal_image")) {
            // The FLAVOUR_ID 0 entry is drawn differently: its background_color fills the tile and
            // normal_image is the foreground, which is why the selection tint is applied to
            // mFlavourImage for id 0 further down.
            if (id == 0) {
                holder.mFlavourImage.setBackgroundColor(Utils.getColor(mContext, ((int) data.get("background_color"))));
                holder.mFlavourImage.setImageResource((int) data.get("normal_image"));
                holder.mMusicImage.setVisibility(View.GONE);
            } else {
                holder.mFlavourImage.setBackgroundResource((int) data.get("normal_image"));
                holder.mFlavourImage.setImageResource(0);
                if (data.containsKey("FLAVOUR_ID")) {
                    if (showMusicIcon) {
                        holder.mMusicImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.mMusicImage.setVisibility(View.GONE);
                    }

                    // Theme 404 gets the audio icon, themes with a String FLAVOUR_AUDIO_PATH get
                    // the music icon, and other themes hide the icon completely.
                    if (data.containsKey("FLAVOUR_ID") && ((int) data.get("FLAVOUR_ID")) == 404) {
                        holder.mMusicImage.setImageResource(R.drawable.audioicon_themes_normal_edit);
                    } else if (data.get("FLAVOUR_AUDIO_PATH") instanceof String) {
                        holder.mMusicImage.setImageResource(R.drawable.musicicon_themes_normal_edit);
                    } else {
                        holder.mMusicImage.setImageResource(R.color.transparent);
                        holder.mMusicImage.setVisibility(View.GONE);
                    }
                } else {
                    holder.mMusicImage.setVisibility(View.GONE);

                }
            }
        } else {
            holder.mFlavourImage.setBackgroundResource(0);
            holder.mFlavourImage.setImageResource(0);
            holder.mMusicImage.setVisibility(View.GONE);

        }
        // The selection comes from the "SELECTED" flag stored in the map itself, set by
        // updateActiveFlavour or handleThemeChange; filter rows other than id 0 get only the name
        // background change, with no tint.
        if (data.containsKey("SELECTED") && ((boolean) data.get("SELECTED"))) {
            holder.mFlavourName.setBackgroundColor(mSelectedBackgroundColor);
            if (id == 0) {
                applyFilter(holder.mFlavourImage, mSelectedFilter);
            } else if (data.containsKey("FLAVOUR_ID")) {
                applyFilter(holder.mMusicImage, mSelectedFilter);
            }
        } else {
            if (id == 0) {
                applyFilter(holder.mFlavourImage, mUnselectedFilter);
            } else if (data.containsKey("FLAVOUR_ID")) {
                applyFilter(holder.mMusicImage, mUnselectedFilter);
            }
            holder.mParent.setBackground(null);
            holder.mFlavourName.setBackgroundColor(mUnselectedBackgroundColor);

        }
        holder.mFlavourName.setText((int) data.get("FLAVOUR_NAME_STRING"));
    }

    @Override
    public ThemeFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.theme_filter_single_layout_post_edit, parent, false);
        return new ThemeFilterHolder(view);
    }

    public class ThemeFilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mFlavourImage;
        ImageView mMusicImage;
        TextView mFlavourName;
        FrameLayout mParent;
        ProgressBar mProgressIndeterminate;
        View mDownloadOverlay;
        DeterminateCircularProgressBar mProgressDeterminate;
        View mDownloadStatus;
        ImageView mProBadge;

        /**
         * Stores the holder as the item view's tag, while the per-row data map goes on
         * mFlavourImage during binding; onClick reads the latter.
         */
        ThemeFilterHolder(View itemView) {
            super(itemView);
            mFlavourImage = (ImageView) itemView.findViewById(R.id.grid_image);
            mMusicImage = (ImageView) itemView.findViewById(R.id.grid_music_image);
            mFlavourName = (TextView) itemView.findViewById(R.id.grid_text);
            mParent = (FrameLayout) itemView.findViewById(R.id.parent);
            Typeface libraryTypeface = DZDazzleApplication.getLibraryTypeface();
            mFlavourName.setTypeface(libraryTypeface);
            mProgressIndeterminate = (ProgressBar) itemView.findViewById(R.id.theme_filter_progress_indeterminate);
            mDownloadOverlay = itemView.findViewById(R.id.theme_filter_progress_overlay);
            mProgressDeterminate = (DeterminateCircularProgressBar) itemView.findViewById(R.id.theme_filter_progress_determinate);
            mProgressDeterminate.setProgressColor(Utils.getColor(mContext, R.color.app_accent_pink));
            mProgressDeterminate.setInnerStrokeWidth(mContext.getResources().getDimension(R.dimen.edit_download_progress_inner_width));
            mProgressDeterminate.setOuterStrokeWidth(mContext.getResources().getDimension(R.dimen.edit_download_progress_outer_width));
            mDownloadStatus = itemView.findViewById(R.id.theme_filter_download_status);
            mProBadge = (ImageView) itemView.findViewById(R.id.pro_badge);

            itemView.setTag(this);
        }

        /**
         * Returns true when the tap was used for the download, so onClick stops before changing
         * the selection. A second tap on a theme that is downloading cancels it; otherwise the
         * ring is reset to 0 and hidden on the next frame, the spinner shows, and the callback
         * starts the download.
         */
        private boolean downloadIfNeeded(HashMap<String, Object> data) {
            if (data.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) data.get("RESOURCE_IS_ON_DEMAND")) {
                final VZMovieTheme theme = mEffectTranslator.getTheme((int) data.get("FLAVOUR_ID"));
                if (!mRequest.isThemeDownloaded(theme)) {
                    int flavourId = (int) data.get("FLAVOUR_ID");
                    if (mCallback.isDownloading(flavourId)) {
                        mCallback.cancelDownload(flavourId);
                        mProgressDeterminate.setProgress(0.0f);

                    } else {
                        mProgressIndeterminate.setVisibility(View.VISIBLE);

                        mProgressDeterminate.setProgress(0.0f);
                        mProgressDeterminate.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDeterminate.setVisibility(View.GONE);
                            }
                        });

                        VZOnDemandResourceDownload request = mRequest.downloadRequestForMovieTheme(theme);
                        mCallback.onStartDownload(request, flavourId);
                    }
                    // Rebinds this row so the overlay and the spinner or ring match the callback's
                    // new downloading state.
                    notifyItemChanged(getAdapterPosition());
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            final HashMap<String, Object> data = (HashMap<String, Object>) v.getTag();
            if (downloadIfNeeded(data))
                return;

            // Tapping the entry that is already selected does nothing. If the movie has entries
            // with the ids in this entry's SUPPORTED_VIDEO_FX or SUPPORTED_AUDIO_FX, playback
            // pauses and the change goes ahead only after the user confirms the dialog.
            if (!data.containsKey("SELECTED") || !((boolean) data.get("SELECTED"))) {
                mIsIaEdited = DZDazzleApplication.getMovie().hasEntriesWithIds(
                        (int[]) data.get("SUPPORTED_VIDEO_FX"),
                        (int[]) data.get("SUPPORTED_AUDIO_FX"));
                if (mIsIaEdited) {
                    try {
                        // A NullPointerException from the pause callback is printed and ignored so
                        // that the confirmation dialog is still shown.
                        mCallback.onPlaybackPaused();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    DialogUtils.showOkCancelDialog(mContext, R.string.change_theme_alert, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            mIsIaEdited = false;
                            handleThemeChange(data);
                        }
                    });
                } else {
                    handleThemeChange(data);
                }
            }
        }

        /**
         * Clears the old flag before setting the new one so only one map holds SELECTED true.
         * Filters go to onFilterSelected and themes to onSelectingFlavour, and
         * notifyDataSetChanged redraws both rows. Exceptions are printed and swallowed, which can
         * leave the flags changed without the callback having run.
         */
        private void handleThemeChange(HashMap<String, Object> data) {

            try {
                if (mSelectedFlavour != null)
                    mSelectedFlavour.put("SELECTED", false);
                data.put("SELECTED", true);
                mSelectedFlavour = data;
                mSelectedPosition = getAdapterPosition();
                if (!data.containsKey("FLAVOUR_ID")) {
                    mCallback.onFilterSelected(data);
                } else {
                    mCallback.onSelectingFlavour(data);
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the playback pause hook, used before the confirmation dialog, to the download and
     * selection callbacks the adapter calls through IOptionSelectionCallback.
     */
    public interface ThemeFilterSelection extends IOptionSelectionCallback {
        void onPlaybackPaused();
    }
}
