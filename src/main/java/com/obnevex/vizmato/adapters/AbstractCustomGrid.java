/*
 * Base adapter for fixed-size grids of effect tiles, each backed by one HashMap in mInfo;
 * subclasses bind tiles in getView and size them in setupViewDimensions. The constructor stores
 * the row and column counts, reads two margins once and prepares an on-demand download request. An
 * optional ItemDimensionsListener gets the grid geometry when it is attached and again on each
 * setOrientation call. Subclasses call updateOrientation for each bound tile so the label and
 * badges follow the current device angle. The selected item lives in a static map shared by every
 * instance until release clears it.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DeterminateCircularProgressBar;
import com.obnevex.vizmato.helper.FirebaseRemoteConfigHelper;
import com.obnevex.vizmato.publicinterface.IOptionSelectionCallback;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownloadRequest;
import com.obnevex.vizmato_framework.resources.VZOnDemandResourceDownloadRequestInternal;
import com.obnevex.vizmato_framework.translator.VZEffectTranslator;

import java.util.HashMap;
import java.util.List;

public abstract class AbstractCustomGrid extends BaseAdapter
{
    public interface ItemDimensionsListener
    {
        void onGridSize(int rows, int columns, boolean isTheme, boolean isLanscape);
        void updateVisibleItems(int displayedItemCount, int totalCount);
    }

    /**
     * Static, so one selection is shared by every grid instance and outlives any single adapter;
     * subclasses compare bound items against it to draw the highlight, and null means nothing has
     * been picked yet.
     */
    protected static HashMap<String,Object> sSelectedFlavour;
    protected IOptionSelectionCallback mCallback;
    /**
     * One map per tile; getCount returns its size, so it must be non-null once the adapter is
     * attached to a view.
     */
    protected List<HashMap<String,Object>> mInfo;
    protected VZEffectTranslator mEffectTranslator = new VZEffectTranslator();
    protected Context mContext;
    protected ItemDimensionsListener mItemDimensionsListener;


    /**
     * Read once from dimension resources and truncated to whole pixels; updateOrientation uses
     * them as the label inset and the badge top inset.
     */
    private final int mGridBottomMargin;
    private final int mProBadgeTopMargin;

    private final int mColumns;
    private final int mRows;
    private boolean mIsTheme;
    protected boolean mIsLandscape;

    public AbstractCustomGrid(Context context, List<HashMap<String,Object>> info, IOptionSelectionCallback callback, int rows, int columns, boolean isTheme)
    {
        mContext = context;
        mInfo = info;
        mCallback = callback;
        mRows = rows;
        mColumns = columns;
        mIsTheme = isTheme;
        mGridBottomMargin = (int) context.getResources().getDimension(R.dimen.grid_text_margin_bottom);
        mProBadgeTopMargin = (int) mContext.getResources().getDimension(R.dimen.live_preview_pro_top_margin);

        // One request object is shared by subclasses; its server path follows the remote-config
        // storage bucket, and any value other than 1 selects the second path.
        mRequest = new VZOnDemandResourceDownloadRequestInternal();
        if(FirebaseRemoteConfigHelper.getInstance().getStorageBucket()==1){
            mRequest.setServerUrl("/instant_fx/");
        }
        else{
            mRequest.setServerUrl("https://resources.example/On_Demand/Themes/");

        }

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {

        return mInfo.size();
    }

    /**
     * Clears the selection for every instance, so the next grid to bind shows no chosen item.
     */
    public void release(){
        sSelectedFlavour=null;


    }


    /**
     * Pushes the current geometry at once, so a listener attached after construction still learns
     * the grid size; passing null just detaches it.
     */
    public void setItemDimensionsListener(ItemDimensionsListener listener)
    {
        mItemDimensionsListener = listener;
        if(mItemDimensionsListener != null)
            mItemDimensionsListener.onGridSize(mRows, mColumns, mIsTheme, mIsLandscape);
    }

    /**
     * Only stores the flag and re-sends the geometry; already bound tiles are not redrawn here.
     */
    public void setOrientation(boolean isLandscape)
    {
        mIsLandscape = isLandscape;
        if(mItemDimensionsListener!=null)
            mItemDimensionsListener.onGridSize(mRows, mColumns, mIsTheme, mIsLandscape);
    }

    protected abstract void setupViewDimensions(View convertView);

    /**
     * Per-row view cache kept in the convert view's tag so recycled rows skip findViewById; any
     * field a subclass does not look up stays null.
     */
    protected class FilterInfoHolder {
        public ImageView mDoneIcon;
        public TextView mFilterName;
        public ImageView mFilterImage;
        public ImageView mProStatus;
        public ImageView mThemeOverlay;
        public FrameLayout mParentLayout;
        public View mIconCenter;
        ProgressBar mProgressIndeterminate;
        DeterminateCircularProgressBar mProgressDeterminate;
        View mDownloadOverlay;


    }

    // Rotates the item's views and repositions the label and badges to match the device angle.
    protected void updateOrientation(TextView filterName, ImageView doneIcon, ImageView themeOverlay, View proStatus,View iconCenter) {

        // measure(0, 0) passes UNSPECIFIED specs, which yields the label's natural wrap size; the
        // margin arithmetic below needs these sizes before layout has run.
        filterName.measure(0, 0);

        FrameLayout.LayoutParams nameLayoutParams = (FrameLayout.LayoutParams) filterName.getLayoutParams();
        FrameLayout.LayoutParams proStatusLayoutParams = null;
        FrameLayout.LayoutParams themeOverlayLayoutParams = null;
        if(proStatus!=null) {
            proStatus.measure(0, 0);
            proStatusLayoutParams = (FrameLayout.LayoutParams) proStatus.getLayoutParams();

        }

        if(themeOverlay!=null){
            themeOverlayLayoutParams = (FrameLayout.LayoutParams) themeOverlay.getLayoutParams();

        }

        // setRotation turns a view about its centre without changing its layout box, so a w-by-h
        // view shows an h-by-w shape centred in its slot; margins of h/2 - w/2 shift the slot so
        // the visible edge lands where wanted. Each branch resets the margins the other branches
        // set, because recycled rows reuse the same LayoutParams objects.
        if (DZDazzleApplication.getDeviceAngle() == 0) {
            filterName.setRotation(270);
            doneIcon.setRotation(270);
            iconCenter.setRotation(270);
            if(themeOverlay!=null){
                themeOverlayLayoutParams.gravity = Gravity.START|Gravity.TOP;
                themeOverlay.setRotation(270);
            }

            if(proStatus!=null){
                proStatusLayoutParams.gravity=Gravity.START|Gravity.BOTTOM;
                proStatus.setRotation(270);
                proStatusLayoutParams.bottomMargin = -proStatus.getMeasuredHeight()/2+proStatus.getMeasuredWidth()/2 ;
                proStatusLayoutParams.leftMargin =  proStatus.getMeasuredHeight()/2-proStatus.getMeasuredWidth()/2;
                proStatusLayoutParams.rightMargin=0;
                proStatusLayoutParams.topMargin=0;
            }
            nameLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // Example: label w=100, h=40, mGridBottomMargin=8 gives 20-50+8 = -22, so the box
            // overhangs the right edge by 22 px while the rotated text, inset 30 px within its
            // box, ends 8 px inside the edge.
            nameLayoutParams.rightMargin = filterName.getMeasuredHeight()/2-filterName.getMeasuredWidth()/2 +mGridBottomMargin;
            nameLayoutParams.leftMargin = 0;
            nameLayoutParams.topMargin = 0;
            nameLayoutParams.bottomMargin = 0;


        } else if (DZDazzleApplication.getDeviceAngle() == 1) {
            filterName.setRotation(90);
            doneIcon.setRotation(90);
            iconCenter.setRotation(90);
            if(themeOverlay!=null){
                themeOverlayLayoutParams.gravity = Gravity.END|Gravity.BOTTOM;
                themeOverlay.setRotation(90);
            }

            if(proStatus!=null){
                proStatusLayoutParams.gravity=Gravity.END|Gravity.TOP;
                proStatus.setRotation(90);
                // Same centre-offset correction as the angle 0 branch, plus mProBadgeTopMargin so
                // the badge keeps its top inset.
                proStatusLayoutParams.topMargin = -proStatus.getMeasuredHeight()/2+proStatus.getMeasuredWidth()/2+mProBadgeTopMargin;
                proStatusLayoutParams.rightMargin =  -proStatus.getMeasuredHeight()/2;
                proStatusLayoutParams.leftMargin=0;
                proStatusLayoutParams.bottomMargin=0;
            }

            nameLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            nameLayoutParams.leftMargin = filterName.getMeasuredHeight()/2-filterName.getMeasuredWidth()/2 +mGridBottomMargin;
            nameLayoutParams.rightMargin = 0;
            nameLayoutParams.topMargin = 0;
            nameLayoutParams.bottomMargin = 0;

        } else if (DZDazzleApplication.getDeviceAngle() == 3) {
            filterName.setRotation(180);
            doneIcon.setRotation(180);
            iconCenter.setRotation(180);
            if(themeOverlay!=null){
                themeOverlayLayoutParams.gravity = Gravity.START|Gravity.BOTTOM;
                themeOverlay.setRotation(180);
            }

            if(proStatus!=null){
                proStatusLayoutParams.gravity=Gravity.END|Gravity.BOTTOM;
                proStatus.setRotation(180);
                proStatusLayoutParams.bottomMargin =0;
                proStatusLayoutParams.leftMargin = 0;
                proStatusLayoutParams.rightMargin = proStatus.getMeasuredHeight()/2;
                proStatusLayoutParams.topMargin =0;
            }
            nameLayoutParams.gravity= Gravity.CENTER_HORIZONTAL|Gravity.TOP;
            nameLayoutParams.topMargin = mGridBottomMargin;
            nameLayoutParams.leftMargin =0;
            nameLayoutParams.rightMargin =0;
            nameLayoutParams.bottomMargin =0;
        }
        else
        {
            filterName.setRotation(0);
            doneIcon.setRotation(0);
            iconCenter.setRotation(0);
            if(themeOverlay!=null){
                themeOverlay.setRotation(0);
                themeOverlayLayoutParams.gravity = Gravity.END|Gravity.TOP;

            }

            if(proStatus!=null){
                proStatus.setRotation(0);
                proStatusLayoutParams.gravity=Gravity.START|Gravity.TOP;
                proStatusLayoutParams.topMargin = mProBadgeTopMargin;
                proStatusLayoutParams.leftMargin =  0;
                proStatusLayoutParams.rightMargin=0;
                proStatusLayoutParams.bottomMargin=0;
            }

            nameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            nameLayoutParams.bottomMargin = mGridBottomMargin;
            nameLayoutParams.leftMargin = 0;
            nameLayoutParams.rightMargin = 0;
            nameLayoutParams.topMargin = 0;
        }
        // The LayoutParams were changed in place; setting them back requests a new layout so the
        // changes take effect.
        filterName.setLayoutParams(nameLayoutParams);

        if(proStatus!=null)
            proStatus.setLayoutParams(proStatusLayoutParams);

        if(themeOverlay!=null)
            themeOverlay.setLayoutParams(themeOverlayLayoutParams);

    }

    protected VZOnDemandResourceDownloadRequest mRequest;
}
