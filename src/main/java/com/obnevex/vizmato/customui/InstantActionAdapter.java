/*
 * Drives a paged RecyclerView of instant-effect cells, kept as a video list and an audio list.
 * Both lists are picked from the full effect list by the id arrays of a flavour map, then padded
 * with null entries to whole pages. Each bind reads one effect map and works out ownership,
 * on-demand download state and selection, then sets margins from per-item widths and per-page end
 * margins. updateWidths and updateDimensions derive those from the current list, rotation angle
 * and visible width. The recycler view reports width, page and mode changes through the
 * ScrollLayoutListener methods, which rebuild those arrays or rebind. Selection lives in two
 * position fields plus the application-wide active video and audio filters, and changes reach the
 * fragment through FilterSelectionCallback, which every bind of a filled cell calls.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.FilterSelectionCallback;
import com.obnevex.vizmato.customui.helper.IaDownloadProgressHolder;
import com.obnevex.vizmato.fragments.DZPlayerFragment;
import com.obnevex.vizmato.helper.FirebaseRemoteConfigHelper;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.video.DZInstantEffectsManager;
import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownload;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownloadRequest;
import com.obnevex.vizmato_framework.open.Vizmato;
import com.obnevex.vizmato_framework.translator.VZEffectTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * Adapter and scroll-layout helper in one: besides binding cells, it answers the recycler view's
 * width and margin queries and reacts to the effects manager ending an instant action.
 */
public class InstantActionAdapter extends RecyclerView.Adapter<InstantActionAdapter.InstantActionViewHolder> implements InstantActionRecyclerView.ScrollLayoutListener, DZInstantEffectsManager.IInstantActionListener {
    private static final String TAG = "InstantActionAdapter";
    private static final boolean VERBOSE = false;
    private static final boolean EXTREME_VERBOSE = false;

    /**
     * View types returned by getItemViewType; the landscape layout is used only when the angle is
     * 90 or 270.
     */
    private static final int LAYOUT_PORTRAIT = 2;
    private static final int LAYOUT_LANDSCAPE = 1;
    /**
     * Cells per page; the constructor picks one of these into sNumOfVisibleIA.
     */
    private static final int NUM_OF_VISIBLE_IA_IN_TABLET = 7;
    private static final int NUM_OF_VISIBLE_IA_IN_PHONE = 4;

    /**
     * Mode values passed to onModeChanged and the callback; they choose which of the two lists is
     * current.
     */
    public static final int VIDEO_MODE = 0;
    public static final int AUDIO_MODE = 1;

    /**
     * Alpha applied to the image, label and status view of an unowned item while purchase items
     * are disabled.
     */
    private static final float DISABLE_ALPHA = 0.4f;


    /**
     * Static, so each new adapter overwrites it; every padding, page and margin calculation
     * divides by it.
     */
    public static int sNumOfVisibleIA;

    private Context mContext;
    private Typeface mFontStyle;
    /**
     * Full effect list handed in; each entry is a map keyed by strings such as FILTER_ID and
     * FILTER_TYPE, and the per-mode lists hold references to these same maps.
     */
    private ArrayList<HashMap<String, Object>> mAllInstantActionList;
    /**
     * Points at either the video or the audio list itself, so padding and rebuilding those lists
     * shows up here directly.
     */
    private ArrayList<HashMap<String,Object>> mCurrentInstantActionList;
    private ArrayList<HashMap<String,Object>> mVideoInstantActionList = new ArrayList<>();
    private ArrayList<HashMap<String,Object>> mAudioInstantActionList = new ArrayList<>();
    private boolean mEditMode;
    /**
     * Set by onClick to the tapped layout position and reset to -1 by selectedIA, so selectedIA
     * can tell a fresh tap from an ordinary rebind.
     */
    private int mClickedPosition = -1;
    /**
     * Selected cell in the video list and in the audio list; -1 means nothing is selected in that
     * list.
     */
    private int mSelectedVideoPosition = -1;
    private int mSelectedAudioPosition = -1;
    /**
     * Multiply tint and text colour for unselected cells; no code in this class assigns it again.
     */
    private int mUnselectedColor = -1;
    /**
     * Holds VIDEO_MODE or AUDIO_MODE, or -1 after updateListForFlavour so the next onModeChanged
     * always counts as a change.
     */
    private int mCurrentMode = VIDEO_MODE;
    /**
     * Rotation applied to every cell; 90 and 270 switch widths, margins and layout to the
     * landscape rules.
     */
    private float mCurrentAngle = 0.0f;
    /**
     * Measures label widths in updateWidths; the constructor gives it the app typeface and item
     * text size first.
     */
    private Paint mPaint = new Paint();
    /**
     * Visible width from onWidthChanged; while it is not positive, updateDimensions leaves
     * mPageEndMargins untouched.
     */
    private int mViewWidth = -1;
    private int mCurrentPage = 0;
    /**
     * One end margin per page, spread as right margins on that page's cells; null until a positive
     * width has been reported.
     */
    private int[] mPageEndMargins;

    /**
     * Set when null padding was appended, which selects the padded branch for the last page in
     * updateDimensions.
     */
    private boolean mHasExtraVideo = false;
    private boolean mHasExtraAudio = false;
    /**
     * One width per entry of the current list, null padding included, so its length always matches
     * getItemCount after updateWidths.
     */
    private int[] mCurrentIAWidths;
    private float mIAImageSize;
    private float mIAImageSizeLand;
    private int mMarginNormalHalf;
    private int mMarginEndHalf;
    private int mMarginFirstStart;
    private int mMarginNormalHalfLand;
    private int mMarginEndHalfLand;
    private int mMarginFirstStartLand;
    private int mMarginStartExtraLand;
    /**
     * Cell extent along the list in landscape: landscape image size plus the label's top margin
     * plus the text size, since the rotated cell stacks image and label.
     */
    private int mMaxHeightLand;

    // callback for the instant action holder to the fragment...
    private FilterSelectionCallback mCallback;
    /**
     * Maps filter ids to audio clips and sticker effects for the on-demand download checks.
     */
    private VZEffectTranslator mEffectTranslator = new VZEffectTranslator();

    /**
     * Separate requesters for audio clips and video stickers, each given its own server path in
     * the constructor.
     */
    private VZOnDemandResourceDownloadRequest mAudioClipRequest;
    private VZOnDemandResourceDownloadRequest mVideoIaRequest;
    /**
     * Starts as the resource colour; getColor replaces it with a random palette colour when the
     * callback is a DZPlayerFragment.
     */
    private int mSelectedColor;
    /**
     * Receives the resolved borderless ripple attribute; enableSelection uses its resourceId as
     * the cell background.
     */
    private TypedValue mOutValue = new TypedValue();
    private int mImageOverlayColor;
    /**
     * When true, items the user does not own are dimmed and lose their click listener.
     */
    private boolean mDisablePurchaseItems = false;

    /**
     * One-shot flag: getColor moves to the next random colour only while it is set, then clears
     * it, so one tap advances the palette once.
     */
    private boolean mIsClick;
    /**
     * Keeps download progress per filter id, written by updateProgress and read during binding.
     */
    private IaDownloadProgressHolder mIaDownloadProgressHolder;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter.
     */
    private final Handler mUiHandler = new Handler();
    /**
     * Fixed in the constructor from the business model; pro badges show only when it is true.
     */
    private boolean showProTag;

    /**
     * Builds both per-mode lists from the flavour whose FLAVOUR_ID is 0, pads them, loads
     * dimensions and prepares the download requesters; the current list starts as the video list.
     */
    public InstantActionAdapter(Context context, ArrayList<HashMap<String, Object>> list, boolean isEditMode) {
        this.mContext = context;
        // Tablets show 7 cells per page, phones 4.
        sNumOfVisibleIA = Utils.isTablet(context) ? NUM_OF_VISIBLE_IA_IN_TABLET : NUM_OF_VISIBLE_IA_IN_PHONE;

        HashMap<String,Object> flavourInfo = null;
        int[] videoInstaActions;
        int[] audioIAActionArray;
        // Scans every flavour, so if several have id 0 the last one wins; with none, flavourInfo
        // stays null and the casts below throw.
        for(HashMap<String,Object> flavour_info_item: DZDataProvider.getFlavourInfo()){
            if(((Integer)flavour_info_item.get("FLAVOUR_ID")).intValue() == 0) {
                flavourInfo = flavour_info_item;
            }
        }
        mFontStyle = DZDazzleApplication.getAppTypeface();
        mAllInstantActionList = list;
        mEditMode = isEditMode;
        mIaDownloadProgressHolder = new IaDownloadProgressHolder();

        // Edit mode reads the EDIT_ id arrays, live mode the LIVE_ ones; either array may be
        // absent.
        if(mEditMode){
            videoInstaActions = (int[])flavourInfo.get("EDIT_FLAVOUR_VIDEO_FX");
        }
        else{
            videoInstaActions = (int[])flavourInfo.get("LIVE_FLAVOUR_VIDEO_FX");
        }

        if(mEditMode){
            audioIAActionArray = (int[])flavourInfo.get("EDIT_FLAVOUR_AUDIO_FX");
        }
        else{
            audioIAActionArray = (int[])flavourInfo.get("LIVE_FLAVOUR_AUDIO_FX");
        }

        // The flavour array sets the order: for each wanted id the first map with that FILTER_ID
        // is taken, and ids missing from the full list are skipped.
        if (videoInstaActions != null) {
            for (int videoIaItem : videoInstaActions) {
                for (HashMap<String, Object> filterItem : mAllInstantActionList) {
                    if (((Integer) filterItem.get("FILTER_ID")) == videoIaItem) {
                        mVideoInstantActionList.add(filterItem);
                        break;
                    }

                }
            }
         }

        if(audioIAActionArray!= null){
            for (int audioIAItem : audioIAActionArray) {
                for (HashMap<String, Object> filterItem : mAllInstantActionList) {
                    if (((Integer) filterItem.get("FILTER_ID")) == audioIAItem) {
                        mAudioInstantActionList.add(filterItem);
                        break;
                    }
                }
            }
        }

        //Fill up the list with Nulls if size is less than the visible cells in one page.
        if( mVideoInstantActionList.size() % sNumOfVisibleIA != 0 ) {
            int extraBlankItems = sNumOfVisibleIA - (mVideoInstantActionList.size() % sNumOfVisibleIA);
            while(extraBlankItems > 0){
                mHasExtraVideo = true;
                mVideoInstantActionList.add(null);
                --extraBlankItems;
            }
        }
        if( mAudioInstantActionList.size() % sNumOfVisibleIA != 0 ) {
            int extraBlankItems = sNumOfVisibleIA - (mAudioInstantActionList.size() % sNumOfVisibleIA);
            while(extraBlankItems > 0){
                mHasExtraAudio = true;
                mAudioInstantActionList.add(null);
                --extraBlankItems;
            }
        }

        // Resource dimensions are already in pixels, so they can be added to measured text widths
        // directly.
        float textSize = getDimension(R.dimen.ia_item_text_size);
        mIAImageSize = getDimension(R.dimen.ia_item_image_size);
        mIAImageSizeLand = getDimension(R.dimen.ia_item_image_size_land);

        mCurrentInstantActionList = mVideoInstantActionList;

        // The typeface and size must be on the paint before updateWidths measures labels, or
        // widths would use the default font.
        mPaint.setTypeface(mFontStyle);
        mPaint.setTextSize(textSize);
        // Widths only need the paint and image sizes, so they can be built before the margins
        // below are read.
        updateWidths();

        // Runs before the margins are loaded, but mViewWidth is still -1 here, so it only calls
        // notifyDataSetChanged.
        updateDimensions();
        mMarginNormalHalf = (int) getDimension(R.dimen.ia_item_margin_normal_half);
        mMarginEndHalf = (int)getDimension(R.dimen.ia_item_margin_end_half);
        mMarginFirstStart = (int)getDimension(R.dimen.ia_item_margin_first_start);

        mMarginNormalHalfLand = (int) getDimension(R.dimen.ia_item_margin_normal_half_land);
        mMarginEndHalfLand = (int)getDimension(R.dimen.ia_item_margin_end_half_land);
        mMarginFirstStartLand = (int)getDimension(R.dimen.ia_item_margin_first_start_land);
        mMarginStartExtraLand = (int)getDimension(R.dimen.ia_item_margin_start);

        // Example: a 60px landscape image, 8px label gap and 14px text give a 82px cell extent.
        mMaxHeightLand = (int) (mIAImageSizeLand + getDimension(R.dimen.ia_text_margin_top_land) + textSize);
        mSelectedColor = Utils.getColor(mContext, R.color.ia_selected_color);

        mAudioClipRequest = Vizmato.createOnDemandResourceRequester();
        mVideoIaRequest = Vizmato.createOnDemandResourceRequester();

        // Storage bucket 1 gives both requesters the same relative path; any other value gives
        // each resource type its own absolute server base.
        if (FirebaseRemoteConfigHelper.getInstance().getStorageBucket() == 1) {
            mAudioClipRequest.setServerUrl("/instant_fx/");
            mVideoIaRequest.setServerUrl("/instant_fx/");
        } else {
            mAudioClipRequest.setServerUrl("http://cdn.example/on_demand/AudioClips/");
            mVideoIaRequest.setServerUrl("http://cdn.example/on_demand/Themes/");
        }

        // Resolved once here so each enableSelection call only sets a resource id.
        mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, mOutValue, true);
        mImageOverlayColor = Utils.getColor(mContext, R.color.effects_image_download_overlay);
        // The pro badge is shown only under the old business model.
        if(BusinessModel2.getInstance().isOldModel())
            showProTag = true;
        else
            showProTag = false;
    }

    /**
     * Inflates the landscape or portrait cell layout according to the type from getItemViewType,
     * so a change of angle needs a full rebind to get new holders.
     */
    @Override
    public InstantActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if(viewType == LAYOUT_LANDSCAPE){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_ia_layout_landscape, parent, false);
        }
        else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_ia_layout, parent, false);
        }
        InstantActionViewHolder viewHolder = new InstantActionViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Binds one cell: padding entries go to emptyIA; filled entries get the badge, download
     * indicator, margins, rotation, name, image, enable state, selection tint and progress shown
     * in that order.
     */
    @Override
    public void onBindViewHolder(final InstantActionViewHolder holder, final int position) {
        try {
            // Null entries are the page padding added in the constructor or updateListForFlavour.
            final HashMap<String, Object> filterMapItem = mCurrentInstantActionList.get(position);
            if (filterMapItem != null) {
                // onClick reads this tag back to find which effect was tapped.
                holder.mContainer.setTag(filterMapItem);
                boolean isProItem = false;
                // A missing or non-boolean is_purchasable entry throws on unboxing and leaves
                // isProItem false.
                try {
                    isProItem = ((boolean) filterMapItem.get("is_purchasable") && showProTag);
                } catch (Exception e) {
                    // missing or malformed flag: not a pro item
                }
                final int filterId = (Integer) filterMapItem.get("FILTER_ID");
                int filterType = (Integer) filterMapItem.get("FILTER_TYPE");
                boolean isIAtoBePurchased = false;

                // filter type 0 is audio, 1 is video
                if (filterType == 0) {
                    // Types other than 0 and 1 skip both checks and count as owned.
                    isIAtoBePurchased = !isAudioOwned(filterId);
                } else if (filterType == 1) {
                    isIAtoBePurchased = !isVideoOwned(filterId);
                }
                // Keeps plain ownership apart from isIAtoBePurchased, which the on-demand check
                // below may also set for owned items.
                final boolean isNotOwned = isIAtoBePurchased;
                if (isIAtoBePurchased) {
                    // Not owned: clear the status background; the badge set here is overruled by
                    // the isProItem check further down.
                    holder.mDownloadStatus.setBackgroundResource(0);
                    if (showProTag) {
                        holder.mProBadge.setBackgroundResource(R.drawable.pro_badge);
                        holder.mProBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Owned on-demand items whose resource is not on the device reuse the flag, so
                    // the status view is shown with the on-demand drawable.
                    if (filterMapItem.containsKey("RESOURCE_IS_ON_DEMAND")) {
                        if ((boolean) filterMapItem.get("RESOURCE_IS_ON_DEMAND")) {
                            if (filterType == 0) {
                                VZAudioClip audio = mEffectTranslator.getAudioClip((int) filterMapItem.get("FILTER_ID"));
                                if (!mAudioClipRequest.isAudioClipDownloaded(audio)) {
                                    isIAtoBePurchased = true;
                                    holder.mDownloadStatus.setBackgroundResource(R.drawable.ondemand);
                                }
                            } else {
                                VZSticker sticker = mEffectTranslator.getStickerEffect(filterId);
                                if (!mVideoIaRequest.isStickerDownloaded(sticker)) {
                                    isIAtoBePurchased = true;
                                    holder.mDownloadStatus.setBackgroundResource(R.drawable.ondemand);
                                }
                            }
                        }
                    }
                }

                // Runs after the ownership branch, so the badge's final visibility for a filled
                // cell depends on isProItem alone.
                if (isProItem) {
                    holder.mProBadge.setBackgroundResource(R.drawable.pro_badge);
                    holder.mProBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.mProBadge.setVisibility(View.GONE);
                }

                // Margins must be set before drawing, and depend on the current page, angle and
                // page margins.
                updateIAParams(holder, position, filterMapItem);

                holder.itemView.setRotation(mCurrentAngle);
                holder.mFilterName.setText((Integer) filterMapItem.get("FILTER_NAME_STRING"));
                holder.mFilterImage.setImageDrawable(Utils.getDrawable(mContext, (Integer) filterMapItem.get("IMAGE"), mContext.getResources()));

                // The status view is placed only after layout, via post, because the image and
                // holder positions are not known until then; a view already visible keeps its
                // spot.
                if (isIAtoBePurchased) {
                    if(holder.mDownloadStatus.getVisibility() == View.GONE) {
                        holder.mContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                View v = holder.mFilterImage;
                                // Starts at the image's right edge inside the holder, then shifts
                                // left and up by two dimension values; a negative result leaves
                                // the view hidden.
                                float x = v.getX() + holder.mFilterItemHolder.getX() + v.getWidth();
                                float y = holder.mFilterItemHolder.getY();
                                if (mContext != null) {
                                    x -= mContext.getResources().getDimension(R.dimen.ia_download_margin_top);
                                    y -= mContext.getResources().getDimension(R.dimen.ia_download_margin_start);
                                }
                                if (x < 0 || y < 0) {
                                    return;
                                }
                                holder.mDownloadStatus.setX(x);
                                holder.mDownloadStatus.setY(y);
                                holder.mDownloadStatus.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    holder.mDownloadStatus.setVisibility(View.GONE);
                }

                // Every cell except an unowned one with purchases disabled is restored to full
                // alpha and clickability, since recycled holders may carry the dimmed state.
                if (!isNotOwned || (!mDisablePurchaseItems)) {
                    enableIAOverlay(holder.mFilterImage, holder.mFilterName, holder.mDownloadStatus);
                    holder.enableSelection(true);
                }

                // The selected position of the active mode's list decides whether selectedIA or
                // plain deselection styles the cell.
                if ((mCurrentMode == VIDEO_MODE && mSelectedVideoPosition == position) ||
                        (mCurrentMode == AUDIO_MODE && mSelectedAudioPosition == position)) {
                    selectedIA(holder, filterMapItem, filterId, filterType, position);
                } else {
                    deselectFilter(holder.mFilterImage);
                    holder.mFilterName.setTextColor(mUnselectedColor);
                }
                holder.mFilterImage.invalidate();

                // While downloading, the image is darkened; a progress of 0 or less shows the
                // spinner, e.g. 35 shows the ring at 35.
                if (mCallback.isDownloading(filterId)) {
                    applyFilterOverlay(holder.mFilterImage);
                    int progress = mIaDownloadProgressHolder.getProgress(filterId);
                    if (progress <= 0) {
                        holder.mProgressIndeterminate.setVisibility(View.VISIBLE);
                        holder.mProgressDeterminate.setVisibility(View.GONE);
                    } else {
                        holder.mProgressIndeterminate.setVisibility(View.GONE);
                        holder.mProgressDeterminate.setProgress(progress);
                        holder.mProgressDeterminate.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.mProgressIndeterminate.setVisibility(View.GONE);
                    holder.mProgressDeterminate.setVisibility(View.GONE);
                }

                // Applied last so the dimmed alpha and removed listener are not undone by the
                // styling above.
                if (isNotOwned && mDisablePurchaseItems) {
                    disableIAOverlay(holder.mFilterImage, holder.mFilterName, holder.mDownloadStatus);
                    holder.enableSelection(false);
                }
            } else {
                emptyIA(holder, position);
            }
        } catch (Exception e){
            Log.w(TAG, "Todo, Handle This!");
            e.printStackTrace();
        }
    }

    /**
     * Only alpha changes; the views keep their content and layout.
     */
    private void disableIAOverlay(ImageView filterImage, TextView filterName, View downloadStatus) {
        filterImage.setAlpha(DISABLE_ALPHA);
        filterName.setAlpha(DISABLE_ALPHA);
        downloadStatus.setAlpha(DISABLE_ALPHA);
    }

    private void enableIAOverlay(ImageView filterImage, TextView filterName, View downloadStatus) {
        filterImage.setAlpha(1.0f);
        filterName.setAlpha(1.0f);
        downloadStatus.setAlpha(1.0f);
    }

    /**
     * Styles a padding cell: its page number picks the right margin, and the last cell of the list
     * also gets the end container margin.
     */
    private void emptyIA(InstantActionViewHolder holder, int position) {
        // Example with 4 per page: position 9 is on page 2 and uses mPageEndMargins[2].
        int pageNumber = position / sNumOfVisibleIA;
        if(position == mCurrentIAWidths.length - 1) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.mContainer.getLayoutParams();
            params.leftMargin = 0;
            if(mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                params.rightMargin = mMarginFirstStartLand;
            }
            else {
                params.rightMargin = mMarginFirstStart;
            }
            holder.mContainer.setLayoutParams(params);
        }
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)holder.mFilterImage.getLayoutParams();
        imageParams.leftMargin = 0;
        // Reads mPageEndMargins, so it relies on updateDimensions having run with a positive
        // width.
        imageParams.rightMargin = mPageEndMargins[pageNumber];
        imageParams.topMargin = 0;
        imageParams.bottomMargin = 0;
        holder.mFilterImage.setLayoutParams(imageParams);

        // Padding cells show nothing: no image, empty label, hidden status and an invisible badge
        // that still keeps its space.
        holder.mContainer.setClickable(false);
        holder.mFilterImage.setImageDrawable(null);
        holder.mFilterName.setText("");
        holder.mDownloadStatus.setVisibility(View.GONE);
        holder.mProBadge.setVisibility(View.INVISIBLE);
    }

    /**
     * Styles the selected cell and, on a fresh tap, also changes the active filter and notifies
     * the callback; with no tap pending it only repaints.
     */
    private void selectedIA(InstantActionViewHolder holder, HashMap<String, Object> filterMapItem,
                            int filterId, int filterType, int position) {

        HashMap<String, Object> activeFilter;
        boolean isAudio;
        if(filterType == 1) {
            activeFilter = DZDazzleApplication.getActiveVideoFilter();
            isAudio = false;
        }
        else {
            activeFilter = DZDazzleApplication.getActiveAudioFilter();
            isAudio = true;
        }

        // Clearing the tap marker first means later rebinds of this cell only repaint instead of
        // toggling the filter again.
        if (mClickedPosition != -1) {
            mClickedPosition = -1;
            if (activeFilter != null) {
                int activeFilterId = (Integer) activeFilter.get("FILTER_ID");
                int activeFilterType = (Integer) activeFilter.get("FILTER_TYPE");
                // Items with an IMAGE_PRESSED drawable show that drawable when selected instead of
                // a colour tint.
                boolean shouldChangeImage = filterMapItem.containsKey("IMAGE_PRESSED");
                // Tapping the filter that is already active turns it off and clears that type's
                // selection.
                if (activeFilterType == filterType && activeFilterId == filterId) {
                    if (shouldChangeImage) {
                        holder.mFilterImage.setImageDrawable(Utils.getDrawable(mContext, (Integer) filterMapItem.get("IMAGE"), mContext.getResources()));
                        deselectFilter(holder.mFilterImage);
                    }
                    else {
                        deselectFilter(holder.mFilterImage);
                    }
                    holder.mFilterName.setTextColor(mUnselectedColor);
                    if (filterType == 1) {
                        DZDazzleApplication.setActiveVideoFilter(null);
                        mSelectedVideoPosition = -1;
                    } else {
                        DZDazzleApplication.setActiveAudioFilter(null);
                        mSelectedAudioPosition = -1;
                    }
                    // Tells the fragment which type, 0 audio or 1 video, no longer has an active
                    // filter.
                    mCallback.onRemoveFilter(filterType);
                } else {
                    if (shouldChangeImage) {
                        // Refreshes mSelectedColor so the label colour set below matches the new
                        // pick.
                        getColor(isAudio);
                        holder.mFilterImage.setImageDrawable(Utils.getDrawable(mContext, (Integer) filterMapItem.get("IMAGE_PRESSED"), mContext.getResources()));
                        deselectFilter(holder.mFilterImage);
                    }
                    else {
                        setFilterSelected(holder.mFilterImage, isAudio);
                    }
                    holder.mFilterName.setTextColor(mSelectedColor);
                    // Only one instant action is active: activating video clears the audio filter
                    // and position, and activating audio clears the video ones.
                    if (filterType == 1) {
                        DZDazzleApplication.setActiveVideoFilter(filterMapItem);
                        DZDazzleApplication.setActiveAudioFilter(null);
                        mSelectedAudioPosition = -1;
                    } else {
                        DZDazzleApplication.setActiveVideoFilter(null);
                        DZDazzleApplication.setActiveAudioFilter(filterMapItem);
                        mSelectedVideoPosition = -1;
                    }
                    mCallback.onSelectingFilter(filterMapItem);
                }
            } else {
                boolean shouldChangeImage = filterMapItem.containsKey("IMAGE_PRESSED");
                    if (shouldChangeImage) {
                        getColor(isAudio);
                        holder.mFilterImage.setImageDrawable(Utils.getDrawable(mContext, (Integer) filterMapItem.get("IMAGE_PRESSED"), mContext.getResources()));
                        deselectFilter(holder.mFilterImage);
                    } else {
                        setFilterSelected(holder.mFilterImage, isAudio);
                    }
                    holder.mFilterName.setTextColor(mSelectedColor);
                    if (filterType == 1) {
                        DZDazzleApplication.setActiveVideoFilter(filterMapItem);
                        DZDazzleApplication.setActiveAudioFilter(null);
                        mSelectedAudioPosition = -1;
                    } else {
                        DZDazzleApplication.setActiveVideoFilter(null);
                        DZDazzleApplication.setActiveAudioFilter(filterMapItem);
                        mSelectedVideoPosition = -1;
                    }
                    mCallback.onSelectingFilter(filterMapItem);
            }
        } else {
            // Ordinary rebind: compares only the filter id with the active filter; with no active
            // filter the cell keeps whatever tint and colour it already had.
            if (activeFilter != null) {
                int activeFilterId = (Integer) activeFilter.get("FILTER_ID");
                if (activeFilterId == filterId) {
                    if (filterMapItem.containsKey("IMAGE_PRESSED")) {
                        getColor(isAudio);
                        holder.mFilterImage.setImageDrawable(Utils.getDrawable(mContext, (Integer) filterMapItem.get("IMAGE_PRESSED"), mContext.getResources()));
                        deselectFilter(holder.mFilterImage);
                    } else {
                        setFilterSelected(holder.mFilterImage, isAudio);
                    }
                    holder.mFilterName.setTextColor(mSelectedColor);
                } else {
                    deselectFilter(holder.mFilterImage);
                    holder.mFilterName.setTextColor(mUnselectedColor);
                }
            }
        }
    }

    /**
     * Returns the dimension in pixels for the current display.
     */
    private float getDimension(int id) {
        return mContext.getResources().getDimension(id);
    }

    /**
     * Rebuilds one width per entry of the current list; it must run before updateDimensions
     * whenever the list or angle changes.
     */
    private void updateWidths() {
        mCurrentIAWidths = new int[mCurrentInstantActionList.size()];
        int index = 0;
        for(HashMap<String, Object> item: mCurrentInstantActionList) {
            if(item != null) {
                // In landscape every filled cell uses mMaxHeightLand whatever its label, since the
                // rotated cell is laid out by height.
                if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                    mCurrentIAWidths[index] = mMaxHeightLand;
                } else {
                    float width = mPaint.measureText(mContext.getResources().getString((Integer) item.get("FILTER_NAME_STRING")));
                    // Portrait width is the wider of label and image, e.g. an 80px label beside a
                    // 64px image gives 80, a 50px label gives 64.
                    mCurrentIAWidths[index] = width > mIAImageSize ? (int) width : (int) mIAImageSize;
                }
                index++;
            }
            else{
                if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                    // Padding cells take the image size for the angle, because they have no label.
                    mCurrentIAWidths[index++] = (int)mIAImageSizeLand;
                } else {
                    mCurrentIAWidths[index++] = (int) mIAImageSize;
                }
            }
        }
    }

    /**
     * Splits each page's leftover width into per-cell right margins so exactly one page of cells
     * fills the visible width, then rebinds everything even when the width is unknown.
     */
    private void updateDimensions() {
        if(mViewWidth > 0) {
            // The lists are padded to whole pages, so this division leaves no remainder.
            int numOfPages = mCurrentIAWidths.length / sNumOfVisibleIA;
            mPageEndMargins = new int[numOfPages];
            for(int iPage = 0; iPage < numOfPages; ++iPage){
                // Page 0 includes the first-start margin and half of the next page's first cell.
                // Example: width 1000, four 100px cells, start 20, next cell 100 gives 50, end
                // half 10: 1000 - 20 - 50 - 400 - 10 = 520, so each cell gets 130.
                if(iPage == 0){
                    int totalWidthOfVisibleStickers = 0;
                    for(int iVisibleSticker = 0; iVisibleSticker < sNumOfVisibleIA; ++iVisibleSticker){
                        totalWidthOfVisibleStickers += mCurrentIAWidths[iVisibleSticker];
                    }

                    int startExtraMargin;
                    // With a single page there is no next cell, so the first-start margin fills
                    // that space instead.
                    if(mCurrentIAWidths.length > sNumOfVisibleIA){
                        startExtraMargin = mCurrentIAWidths[sNumOfVisibleIA] / 2;
                    }
                    else {
                        if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                            startExtraMargin = mMarginFirstStartLand;
                        } else {
                            startExtraMargin = mMarginFirstStart;
                        }
                    }

                    int pageWidth;
                    if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                        // Landscape also subtracts the extra start margin.
                        pageWidth = mViewWidth - mMarginFirstStartLand - startExtraMargin - totalWidthOfVisibleStickers - mMarginEndHalfLand - mMarginStartExtraLand;
                    } else {
                        pageWidth = mViewWidth - mMarginFirstStart - startExtraMargin - totalWidthOfVisibleStickers - mMarginEndHalf;

                    }
                    mPageEndMargins[iPage] = pageWidth / sNumOfVisibleIA;
                }
                else if (iPage == numOfPages - 1){
                    int totalWidthOfPageItems = 0;
                    if((mCurrentMode == VIDEO_MODE && mHasExtraVideo) || (mCurrentMode == AUDIO_MODE && mHasExtraAudio)) {
                        int startIndex = iPage * sNumOfVisibleIA;
                        for (int iVisibleSticker = startIndex; iVisibleSticker < startIndex + sNumOfVisibleIA; ++iVisibleSticker) {
                            totalWidthOfPageItems += mCurrentIAWidths[iVisibleSticker];
                        }

                        if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                            totalWidthOfPageItems += mMarginFirstStartLand + mMarginEndHalfLand + mCurrentIAWidths[iPage * sNumOfVisibleIA - 1]/2;
                        } else {
                            totalWidthOfPageItems += mMarginFirstStart + mMarginEndHalf + mCurrentIAWidths[iPage * sNumOfVisibleIA - 1]/2;

                        }
                    }
                    else{
                        // Unpadded last page: the same peeks as a middle page, plus the trailing
                        // first-start margin on the right.
                        int startExtraMargin;
                        if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                            startExtraMargin = mMarginEndHalfLand + mCurrentIAWidths[iPage * sNumOfVisibleIA - 1]/2;

                        } else {
                            startExtraMargin = mMarginEndHalf + mCurrentIAWidths[iPage * sNumOfVisibleIA - 1]/2;
                        }
                        int start = sNumOfVisibleIA * iPage;
                        // This test fails on the last page, since no cell follows it.
                        if (mCurrentIAWidths.length > start + sNumOfVisibleIA){
                            if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                                startExtraMargin += mCurrentIAWidths[start + sNumOfVisibleIA]/2 + mMarginEndHalfLand;
                            } else {
                                startExtraMargin += mCurrentIAWidths[start + sNumOfVisibleIA]/2 + mMarginEndHalf;
                            }
                        }

                        totalWidthOfPageItems = startExtraMargin;
                        for(int iVisibleSticker = sNumOfVisibleIA * iPage; iVisibleSticker < sNumOfVisibleIA * iPage + sNumOfVisibleIA; ++iVisibleSticker){
                            totalWidthOfPageItems += mCurrentIAWidths[iVisibleSticker];
                        }
                        if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                            totalWidthOfPageItems += mMarginFirstStartLand;
                        } else {
                            totalWidthOfPageItems += mMarginFirstStart;

                        }
                    }
                    mPageEndMargins[iPage] = (mViewWidth - totalWidthOfPageItems)/sNumOfVisibleIA;
                }
                else {
                    // A middle page leaves room for half of the previous page's last cell and half
                    // of the next page's first cell, each with an end-half margin.
                    int startExtraMargin;
                    if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                        startExtraMargin = mMarginEndHalfLand + mCurrentIAWidths[iPage * sNumOfVisibleIA - 1]/2;

                    } else {
                        startExtraMargin = mMarginEndHalf + mCurrentIAWidths[iPage * sNumOfVisibleIA - 1]/2;
                    }
                    int start = sNumOfVisibleIA * iPage;
                    if (mCurrentIAWidths.length > start + sNumOfVisibleIA){
                        if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                            startExtraMargin += mCurrentIAWidths[start + sNumOfVisibleIA]/2 + mMarginEndHalfLand;
                        } else {
                            startExtraMargin += mCurrentIAWidths[start + sNumOfVisibleIA]/2 + mMarginEndHalf;
                        }
                    }

                    int totalWidthOfPageItems = startExtraMargin;
                    // Sums exactly one page of widths starting at this page's first index.
                    for(int iVisibleSticker = sNumOfVisibleIA * iPage; iVisibleSticker < sNumOfVisibleIA + sNumOfVisibleIA * iPage; ++iVisibleSticker){
                        totalWidthOfPageItems += mCurrentIAWidths[iVisibleSticker];
                    }
                    // Integer division drops any remainder, e.g. 523 leftover over 4 cells gives
                    // 130.
                    mPageEndMargins[iPage] = (mViewWidth - totalWidthOfPageItems)/sNumOfVisibleIA;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCurrentInstantActionList.size();
    }

    /**
     * Rebinds every cell so overlays and click listeners follow the new setting.
     */
    public void setDisablePurchaseItems(boolean disable) {
        mDisablePurchaseItems = disable;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        // Only 90 and 270 count as landscape; other angles use the portrait layout.
        if(mCurrentAngle == 90.0f || mCurrentAngle == 270.0f){
            return LAYOUT_LANDSCAPE;
        }
        else{
            return LAYOUT_PORTRAIT;
        }
    }

    /**
     * Lets the scroll layout measure cells by position; the array must cover every position of the
     * current list.
     */
    @Override
    public int getItemWidth(final int position){
        return mCurrentIAWidths[position];
    }

    /**
     * Works out half-margins for one cell, overrides them from page end margins once those exist,
     * then writes container, text and image params for the current angle.
     */
    private void updateIAParams(InstantActionViewHolder holder, int position, HashMap<String, Object> filterMapItem){

        int leftMarginHalf = 0;
        int rightMarginHalf = 0;

        // default margins are laid out in groups of the phone page size
        if((position+1) % NUM_OF_VISIBLE_IA_IN_PHONE == 0) {
            if(mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                leftMarginHalf = mMarginEndHalfLand;
                rightMarginHalf = mMarginEndHalfLand;
            }
            else{
                leftMarginHalf = mMarginEndHalf;
                rightMarginHalf = mMarginEndHalf;
            }
        }
        else if(position == 0 || position % NUM_OF_VISIBLE_IA_IN_PHONE == 0) {
            leftMarginHalf = 0;
            if(mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                rightMarginHalf = mMarginNormalHalfLand;
            }
            else {
                rightMarginHalf = mMarginNormalHalf;
            }
        }
        else {

            if(mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                leftMarginHalf = mMarginNormalHalfLand;
                rightMarginHalf = mMarginNormalHalfLand;
            }
            else{
                leftMarginHalf = mMarginNormalHalf;
                rightMarginHalf = mMarginNormalHalf;
            }
        }

        // Once page margins exist they override the defaults. Example with 4 per page on page 1:
        // positions 3 and 8, just outside the page, get end halves; position 5 gets
        // mPageEndMargins[1] on its right.
        if(mPageEndMargins != null){
            // On page 0, positions 0 to N use page 0's margin, except position N, the peeking
            // first cell of page 1, which gets end halves.
            if(mCurrentPage == 0 && position <= sNumOfVisibleIA) {
                leftMarginHalf = 0;
                rightMarginHalf = mPageEndMargins[0];
                if(position == sNumOfVisibleIA) {
                    if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                        leftMarginHalf = mMarginEndHalfLand;
                        rightMarginHalf = mMarginEndHalfLand;
                    } else {
                        leftMarginHalf = mMarginEndHalf;
                        rightMarginHalf = mMarginEndHalf;
                    }
                }
            }
            else if(position == ((mCurrentPage + 1) * sNumOfVisibleIA) ||
                    position == (mCurrentPage * sNumOfVisibleIA - 1)) {
                if (mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                    rightMarginHalf = mMarginEndHalfLand;
                } else {
                    rightMarginHalf = mMarginEndHalf;
                }
                leftMarginHalf = rightMarginHalf;
            }
            else {
               // Cells of other pages get their own page's margin on the right and none on the
               // left.
               rightMarginHalf = mPageEndMargins[position / sNumOfVisibleIA];
               leftMarginHalf = 0;
           }
        }

        RecyclerView.LayoutParams containerParams = (RecyclerView.LayoutParams)holder.mContainer.getLayoutParams();
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)holder.mFilterName.getLayoutParams();
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)holder.mFilterImage.getLayoutParams();
        if(mCurrentAngle == 0.0f) {
            // Portrait replaces the container params each bind: content width, full height.
            containerParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //No text, only image
            if (mCurrentIAWidths[position] == (int) mIAImageSize) {
                textParams.leftMargin = 0;
                textParams.rightMargin = 0;
                textParams.topMargin = 0;
                textParams.bottomMargin = 0;
                imageParams.leftMargin = leftMarginHalf;
                imageParams.rightMargin = rightMarginHalf;
                imageParams.topMargin = 0;
                imageParams.bottomMargin = 0;
            } else {
                textParams.leftMargin = leftMarginHalf;
                textParams.rightMargin = rightMarginHalf;
                textParams.topMargin = 0;
                textParams.bottomMargin = 0;
                imageParams.leftMargin = 0;
                imageParams.rightMargin = 0;
                imageParams.topMargin = 0;
                imageParams.bottomMargin = 0;
            }

            // Only the first cell gets the leading start margin, and only once page margins exist;
            // the last cell of the list gets the trailing one.
            if(position == 0 && mPageEndMargins != null){
                if(mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                    containerParams.leftMargin = mMarginFirstStartLand;
                }
                else{
                    containerParams.leftMargin = mMarginFirstStart;
                }
                containerParams.rightMargin = 0;
            }
            else if(position == mCurrentIAWidths.length - 1){
                containerParams.leftMargin = 0;
                if(mCurrentAngle == 90.0f || mCurrentAngle == 270.0f) {
                    containerParams.rightMargin = mMarginFirstStartLand;
                }
                else{
                    containerParams.rightMargin = mMarginFirstStart;
                }
            }
            else{
                containerParams.leftMargin = 0;
                containerParams.rightMargin = 0;
            }
        }

        else if(mCurrentAngle == 90.0f) {
            imageParams.leftMargin = 0;
            imageParams.rightMargin = 0;
            imageParams.topMargin = 0;
            imageParams.bottomMargin = 0;

            textParams.leftMargin = 0;
            textParams.rightMargin = 0;
            textParams.topMargin = 0;
            textParams.bottomMargin = 0;

            if(position == 0 && mPageEndMargins != null){
                containerParams.leftMargin = mMarginFirstStartLand;
                containerParams.rightMargin = 0;
            }
            else if(position == mCurrentIAWidths.length - 1){
                containerParams.leftMargin = 0;
                containerParams.rightMargin = mMarginFirstStartLand;
            }
            else{
                containerParams.leftMargin = 0;
                containerParams.rightMargin = 0;
            }
            // Example: cell extent 82 with halves 10 and 130 gives a container width of 222.
            containerParams.width = mMaxHeightLand + leftMarginHalf + rightMarginHalf;
        }
        else if(mCurrentAngle == 270.0f){

            imageParams.leftMargin = 0;
            imageParams.rightMargin = 0;
            imageParams.topMargin = 0;
            imageParams.bottomMargin = 0;

            textParams.leftMargin = 0;
            textParams.rightMargin = 0;
            textParams.topMargin = 0;
            textParams.bottomMargin = 0;

            if(position == 0 && mPageEndMargins != null){
                containerParams.leftMargin = mMarginFirstStartLand;
                containerParams.rightMargin = 0;
            }
            else if(position == mCurrentIAWidths.length - 1){
                containerParams.leftMargin = 0;
                containerParams.rightMargin = mMarginFirstStartLand;
            }
            else{
                containerParams.leftMargin = 0;
                containerParams.rightMargin = 0;
            }
            containerParams.width = mMaxHeightLand + leftMarginHalf + rightMarginHalf;
        }

        // Any angle other than 0, 90 or 270 writes back the params read above without changes.
        holder.mContainer.setLayoutParams(containerParams);
        holder.mFilterName.setLayoutParams(textParams);
        holder.mFilterImage.setLayoutParams(imageParams);
    }

    /**
     * Called by the recycler view on a mode switch: tells the fragment, swaps the current list,
     * goes back to page 0 and rebuilds widths and margins, which also rebinds.
     */
    @Override
    public void onModeChanged(int mode) {
        if(mCurrentMode != mode) {
            mCurrentMode = mode;
            switch (mCurrentMode) {
                case VIDEO_MODE: {
                    mCallback.updateOnModeChanged(VIDEO_MODE);
                    mCurrentInstantActionList = mVideoInstantActionList;
                }break;
                case AUDIO_MODE: {
                    mCallback.updateOnModeChanged(AUDIO_MODE);
                    mCurrentInstantActionList = mAudioInstantActionList;
                }break;
            }
            mCurrentPage = 0;
            updateWidths();
            updateDimensions();
        }
    }

    public int getCurrentMode(){
        // Reports VIDEO_MODE while the -1 marker set by updateListForFlavour is in place.
        return mCurrentMode == -1 ? VIDEO_MODE : mCurrentMode;
    }

    public float getCurrentAngle(){
        return mCurrentAngle;
    }

    /**
     * Returns the live list, null padding included, not a copy.
     */
    public ArrayList<HashMap<String, Object>> getCurrentInstantActionList(){
        return mCurrentInstantActionList;
    }

    /**
     * A new angle changes every width and the view type, so widths and margins are rebuilt and all
     * cells rebound.
     */
    public void setAngle(float angle){
        if(mCurrentAngle != angle){
            mCurrentAngle = angle;
            updateWidths();
            updateDimensions();
        }
    }

    @Override
    public void onLastItemChanged(int lastCompletelyVisibleItemPosition) {
    }

    /**
     * A new visible width is what first fills mPageEndMargins, and it changes every page margin.
     */
    @Override
    public void onWidthChanged(int visibleWidth){
        if(mViewWidth != visibleWidth) {
            mViewWidth = visibleWidth;
            updateDimensions();
        }
    }

    /**
     * Cell margins depend on mCurrentPage, so every cell is rebound when it changes.
     */
    @Override
    public void onPageChanged(int currentPage){
        if(mCurrentPage != currentPage) {
            mCurrentPage = currentPage;
            this.notifyDataSetChanged();
        }
    }

    /**
     * The argument indexes mPageEndMargins, so it has to be a page number below the page count,
     * after a positive width has been reported.
     */
    @Override
    public int getItemMargins(int position){
        return mPageEndMargins[position];
    }

    /**
     * Drops the context; resource lookups, holder creation and ownership checks all read mContext,
     * so no binding should follow this.
     */
    public void onDestroy(){
        mContext = null;
    }

    /**
     * Each old position is notified before being reset; the rebind runs later, with the field at
     * -1 and the active filter null, so the cell draws unselected.
     */
    public void deselectFiltersSelection(){
        DZDazzleApplication.setActiveVideoFilter(null);
        notifyItemChanged(mSelectedVideoPosition);
        mSelectedVideoPosition = -1;

        DZDazzleApplication.setActiveAudioFilter(null);
        notifyItemChanged(mSelectedAudioPosition);
        mSelectedAudioPosition = -1;
    }

    /**
     * Posted to mUiHandler so the reset and notifications run on that handler's thread, not the
     * caller's; the selected audio cell is cleared and the callback told type 0 is removed.
     */
    @Override
    public void onEndOfAudioInstantAction() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mClickedPosition = -1;
                notifyItemChanged(mSelectedAudioPosition);
                mSelectedAudioPosition = -1;
                DZDazzleApplication.setActiveAudioFilter(null);
                mCallback.onRemoveFilter(0);
            }
        });
    }

    @Override
    public void onEndOfVideoInstantAction() {
        // Same reset as the audio case for the video list, reporting type 1 to the callback.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mClickedPosition = -1;
                notifyItemChanged(mSelectedVideoPosition);
                mSelectedVideoPosition = -1;
                DZDazzleApplication.setActiveVideoFilter(null);
                mCallback.onRemoveFilter(1);
            }
        });
    }

    @Override
    public void onEndOfTextInstantAction() {

    }

    /**
     * Must be set before any filled cell is bound or any mode changes, since both call it
     * directly.
     */
    public void setFilterSelectionCallback(FilterSelectionCallback callback) {
        mCallback = callback;
    }

    public void productUnlocked(StoreProduct storeProduct, boolean purchased){
    }

    /**
     * Rebuilds both lists for a new flavour, clears every selection and active filter, then
     * applies the flavour's default filter and asks the callback for the matching mode.
     */
    public void updateListForFlavour(HashMap<String, Object> flavourInfo) {
        mVideoInstantActionList.clear();
        mAudioInstantActionList.clear();
        mCurrentPage = 0;
        mClickedPosition = -1;
        mSelectedVideoPosition = -1;
        mSelectedAudioPosition = -1;
        DZDazzleApplication.setActiveVideoFilter(null);
        DZDazzleApplication.setActiveAudioFilter(null);
        mCallback.onRemoveFilter(0);
        mCallback.onRemoveFilter(1);

        // The default is looked up by default_filter_id; its type decides which active filter is
        // set at the end.
        HashMap<String,Object> filterToApply = DZDataProvider.audioEffectInfoForEffect((int)flavourInfo.get("default_filter_id"));
        // Set so the first getColor call below advances the random palette once.
        mIsClick = true;
        int filterToApplyId = (int)filterToApply.get("FILTER_ID");
        int filterToApplyType = (int)filterToApply.get("FILTER_TYPE");
        int[] videoInstaActions ;
        int[] audioIAActionArray;
        if(mEditMode){
            videoInstaActions = (int[])flavourInfo.get("EDIT_FLAVOUR_VIDEO_FX");
        }
        else{
            videoInstaActions = (int[])flavourInfo.get("LIVE_FLAVOUR_VIDEO_FX");
        }

        if(mEditMode){
            audioIAActionArray = (int[])flavourInfo.get("EDIT_FLAVOUR_AUDIO_FX");
        }
        else{
            audioIAActionArray = (int[])flavourInfo.get("LIVE_FLAVOUR_AUDIO_FX");
        }

        if (videoInstaActions != null) {
            // position counts only added entries, so it is the default's index in the rebuilt
            // list.
            int position = 0;
            for (int videoIaItem : videoInstaActions) {
                for (HashMap<String, Object> filterItem : mAllInstantActionList) {
                    if (((Integer) filterItem.get("FILTER_ID")) == videoIaItem) {
                        if(((Integer) filterItem.get("FILTER_ID")) == filterToApplyId){
                            mSelectedVideoPosition = position;
                            boolean isAudio = false;
                            getColor(isAudio);
                            // Notified while the list is still being refilled; the rebind happens
                            // later, after the rebuild.
                            notifyItemChanged(mSelectedVideoPosition);
                        }
                        mVideoInstantActionList.add(filterItem);
                        ++position;
                        break;
                    }

                }
            }
        }

        if(audioIAActionArray!= null){
            int position = 0;
            for (int audioIAItem : audioIAActionArray) {
                for (HashMap<String, Object> filterItem : mAllInstantActionList) {
                    if (((Integer) filterItem.get("FILTER_ID")) == audioIAItem) {
                        if(((Integer) filterItem.get("FILTER_ID")) == filterToApplyId) {
                            boolean isAudio = true;
                            getColor(isAudio);
                            mSelectedAudioPosition = position;
                            notifyItemChanged(position);
                        }
                        mAudioInstantActionList.add(filterItem);
                        ++position;
                        break;
                    }
                }
            }
        }

        //Fill up the list with Nulls if size is less than the visible cells in one page.
        if( mVideoInstantActionList.size() % sNumOfVisibleIA != 0 ) {
            int extraBlankItems = sNumOfVisibleIA - (mVideoInstantActionList.size() % sNumOfVisibleIA);
            while(extraBlankItems > 0){
                mHasExtraVideo = true;
                mVideoInstantActionList.add(null);
                --extraBlankItems;
            }
        }
        if( mAudioInstantActionList.size() % sNumOfVisibleIA != 0 ) {
            int extraBlankItems = sNumOfVisibleIA - (mAudioInstantActionList.size() % sNumOfVisibleIA);
            while(extraBlankItems > 0){
                mHasExtraAudio = true;
                mAudioInstantActionList.add(null);
                --extraBlankItems;
            }
        }

        // Forces the next onModeChanged to count as a change, so the swapped lists and layout are
        // rebuilt even if the mode is the same.
        mCurrentMode = -1;

        if(filterToApplyType == 1){
            DZDazzleApplication.setActiveVideoFilter(filterToApply);
            mCallback.changeMode(VIDEO_MODE);
        }
        else if(filterToApplyType == 0){
            DZDazzleApplication.setActiveAudioFilter(filterToApply);
            // An audio default with id 100 still asks for video mode; every other audio default
            // asks for audio mode.
            if(filterToApplyId == 100){
                mCallback.changeMode(VIDEO_MODE);
            }
            else{
                mCallback.changeMode(AUDIO_MODE);
            }
        }
    }

    /**
     * Changes mSelectedColor only when the callback is a DZPlayerFragment; the palette advances
     * once per mIsClick, and the hex colour without opacity is parsed.
     */
    private void getColor(boolean isAudio){
        if(mCallback instanceof DZPlayerFragment) {

            String hexColor;
            if(isAudio) {
                if (mIsClick) {
                    DZDazzleApplication.incrementAudioRandomColorPosition();
                    mIsClick = false;
                }
                hexColor = DZDataProvider.getColorWithoutOpacity(DZDazzleApplication.getRandomAudioColor());
            }
            else{
                if(mIsClick){
                    DZDazzleApplication.incrementRandomColorPosition();
                    mIsClick = false;
                }
                hexColor = DZDataProvider.getColorWithoutOpacity(DZDazzleApplication.getRandomColor());
            }
            mSelectedColor = Color.parseColor(hexColor);
        }
    }

    /**
     * Holds one cell's views and handles its taps; the listener is set or removed by
     * enableSelection.
     */
    public class InstantActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        int width = -1;
        int height = -1;

        View mContainer;
        View mFilterItemHolder;
        public TextView mFilterName;
        ImageView mFilterImage;
        ProgressBar mProgressIndeterminate;
        DeterminateCircularProgressBar mProgressDeterminate;
        View mDownloadStatus;
        ImageView mProBadge;

        /**
         * Reads mContext and mFontStyle from the adapter, so holders can only be made before
         * onDestroy.
         */
        InstantActionViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView;
            mFilterItemHolder = itemView.findViewById(R.id.filter_item_holder);
            mFilterName = (TextView) itemView.findViewById(R.id.filter_name);
            mFilterImage = (ImageView) itemView.findViewById(R.id.filter_image);
            mProgressIndeterminate = (ProgressBar) itemView.findViewById(R.id.effects_progress_indeterminate);
            mProgressDeterminate = (DeterminateCircularProgressBar) itemView.findViewById(R.id.effects_progress_determinate);
            mDownloadStatus = itemView.findViewById(R.id.effects_download_status);
            mProBadge = (ImageView) itemView.findViewById(R.id.pro_image);

            mFilterName.setTypeface(mFontStyle);
            mProgressDeterminate.setProgressColor(Utils.getColor(mContext, R.color.app_accent_pink));
            mProgressDeterminate.setInnerStrokeWidth(mContext.getResources().getDimension(R.dimen.effects_download_progress_inner_width));
            mProgressDeterminate.setOuterStrokeWidth(mContext.getResources().getDimension(R.dimen.effects_download_progress_outer_width));
        }

        /**
         * Enabled cells get the ripple background and this holder as click listener; disabled ones
         * lose both.
         */
        private void enableSelection(boolean enable) {
            if (enable) {
                mFilterItemHolder.setBackgroundResource(mOutValue.resourceId);
            } else {
                mFilterItemHolder.setBackgroundResource(0);
            }
            if (enable) {
                mContainer.setOnClickListener(this);
            } else {
                mContainer.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View v) {
            HashMap<String,Object> filterMapItem = (HashMap<String,Object>)v.getTag();
            // Set before any branch so the next getColor call advances the palette.
            mIsClick = true;
            if(filterMapItem != null ) {
                int filterId = (Integer) filterMapItem.get("FILTER_ID");
                int filterType = (Integer) filterMapItem.get("FILTER_TYPE");
                // unknown filter types count as not owned
                boolean isIAOwned = false;
                if (filterType == 0) {
                    isIAOwned = isAudioOwned(filterId);
                } else if (filterType == 1) {
                    isIAOwned = isVideoOwned(filterId);
                }
                // Proceeds when the item is owned or purchase items are not disabled.
                if (isIAOwned || !mDisablePurchaseItems) {
                    if (filterMapItem.containsKey("RESOURCE_IS_ON_DEMAND")) {
                        if ((boolean) filterMapItem.get("RESOURCE_IS_ON_DEMAND")) {
                            int id = (int) filterMapItem.get("FILTER_ID");
                            if(filterType == 0) {
                                VZAudioClip audio = mEffectTranslator.getAudioClip(id);
                                if (!mAudioClipRequest.isAudioClipDownloaded(audio)) {
                                    // A second tap while downloading cancels, so the cell acts as
                                    // a start/cancel toggle for its download.
                                    if(mCallback.isDownloading(id)) {
                                        mCallback.cancelDownload(id);
                                    }
                                    else{

                                        VZOnDemandResourceDownload request = mAudioClipRequest.downloadRequestForAudioClipEffect(audio);
                                        mCallback.onStartDownload(request, id);

                                    }
                                    // Rebinds the cell to show or hide progress; returning here
                                    // means a download tap never changes the selection.
                                    notifyItemChanged(getAdapterPosition());
                                    return;
                                }
                            }
                            else {
                                VZSticker effect = mEffectTranslator.getStickerEffect(filterId);
                                if(!mVideoIaRequest.isStickerDownloaded(effect)){
                                    if(mCallback.isDownloading(id)) {
                                        mCallback.cancelDownload(id);
                                    }
                                    else{
                                        VZOnDemandResourceDownload request = mVideoIaRequest.downloadRequestForSticker(effect);
                                        mCallback.onStartDownload(request, id);
                                    }
                                    notifyItemChanged(getAdapterPosition());
                                    return;
                                }
                            }
                        }
                    }

                    // Marks the tap for selectedIA, then notifies both old and new positions;
                    // tapping the selected cell notifies the same position twice and selectedIA
                    // turns it off.
                    mClickedPosition = this.getLayoutPosition();
                    if(((Integer)filterMapItem.get("FILTER_TYPE")).intValue() == 1) {
                        mIsClick = true;
                        int previouslySelectedPosition = mSelectedVideoPosition;
                        mSelectedVideoPosition = mClickedPosition;
                        notifyItemChanged(previouslySelectedPosition);
                        notifyItemChanged(mSelectedVideoPosition);
                    }
                    else{
                        mIsClick = true;
                        int previouslySelectedPosition = mSelectedAudioPosition;
                        mSelectedAudioPosition = mClickedPosition;
                        notifyItemChanged(previouslySelectedPosition);
                        notifyItemChanged(mSelectedAudioPosition);
                    }
                }
                else{
                    Log.w(TAG, "Not Owned:"+filterMapItem.get("FILTER_NAME").toString());
                }
            }
        }
    }

    /**
     * Any exception from the ownership check counts as not owned.
     */
    private boolean isVideoOwned(int id) {
        try {
            final boolean ownedResult = GateKeepClass.getInstance(mContext).isVideoIAOwned(id);
            return ownedResult;
        }catch (Exception ex){
            ex.printStackTrace();
            Log.e("Store", "Handle this!");
            return false;
        }
    }

    /**
     * Same fallback as isVideoOwned, for audio items.
     */
    private boolean isAudioOwned(int id) {
        try {
            final boolean ownedResult = GateKeepClass.getInstance(mContext).isAudioIAOwned(id);
            return ownedResult;
        }catch (Exception ex){
            ex.printStackTrace();
            Log.e("Store", "Handle this!");
            return false;
        }
    }

    /**
     * Linear scan of the current list, skipping padding. Example: an id at index 5 gives 5; an id
     * not in the list makes position reach the size, and -1 is returned.
     */
    private int getItemPosition(int filterId) {
        ListIterator<HashMap<String, Object>> iterator = getCurrentInstantActionList().listIterator();
        int position = 0;
        while (iterator.hasNext()) {
            HashMap<String, Object> item = iterator.next();
            if (item != null) {
                if ((int) item.get("FILTER_ID") == filterId) {
                    break;
                }
            }
            position++;
        }
        if (position >= getCurrentInstantActionList().size()) {
            Log.w(TAG, "Position Out of Bounds:" + position);
            position = -1;
        }
        return position;
    }

    /**
     * Stores the progress for filterId, then rebinds that cell so the progress ring updates.
     */
    public void updateProgress(int progress, int filterId) {
        mIaDownloadProgressHolder.setProgress(filterId, progress);
        int position = getItemPosition(filterId);
        notifyItemChanged(position);
    }

    private String getFilterName(int position){
        // Reads FILTER_NAME from the current list at that position.
        return mCurrentInstantActionList.get(position).get("FILTER_NAME").toString();
    }

    public void onScrollFinished(int currentIndex, boolean isAtStart) {

    }


    /**
     * Multiplies the image by the overlay colour to darken it during a download; any earlier
     * colour filter is cleared first.
     */
    private void applyFilterOverlay(ImageView filterImage) {
        filterImage.clearColorFilter();

        Drawable drawable = (Drawable) filterImage.getDrawable();
        filterImage.setColorFilter(new PorterDuffColorFilter( mImageOverlayColor, PorterDuff.Mode.MULTIPLY));
        filterImage.setImageDrawable(drawable);
    }

    /**
     * Refreshes mSelectedColor first, then tints the ImageView with it using multiply blending.
     */
    private void setFilterSelected(ImageView filterImage, boolean isAudio){
        getColor(isAudio);
        Drawable drawable = (Drawable) filterImage.getDrawable();
        filterImage.setColorFilter(new PorterDuffColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY));
        filterImage.setImageDrawable(drawable);
    }

    /**
     * Tints the drawable itself, not the ImageView, with mUnselectedColor using multiply, then
     * sets it back on the view.
     */
    private void deselectFilter(ImageView filterImage) {
        Drawable drawable = (Drawable) filterImage.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(mUnselectedColor, PorterDuff.Mode.MULTIPLY));
        filterImage.setImageDrawable(drawable);
    }
}
