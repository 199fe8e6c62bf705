/*
 * Shows a recycler of share targets built from a list of ResolveInfo entries, after removeAPPs
 * prunes that list in the constructor. Each bound row carries its adapter position as a tag, and a
 * tap hands the matching ResolveInfo and the stored video path to AppSelectionCallback. Rows get a
 * background by label, so the save-to-gallery entry, the share-to-explore entry and all other
 * entries are styled differently. isSlideshow, set through setSlideshow, switches save-to-gallery
 * and ordinary rows to a gray background.
 */
package com.obnevex.vizmato.adapters;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.SaveToGallery;
import com.obnevex.vizmato.utils.ShareToExplore;
import com.obnevex.vizmato.utils.Utils;

import java.util.List;

public class ShareClassAdapter extends RecyclerView.Adapter<ShareClassAdapter.ViewHolder> {

    private static final String TAG = "ShareClassAdapter";
    private static final boolean VERBOSE = false;
    /**
     * mApps is the same list object the caller passed in, so removeAPPs removes entries from the
     * caller's list as well.
     */
    private List<ResolveInfo> mApps;
    private PackageManager pm;
    private String mVideoPath;
    public boolean isSlideshow = false;
    private AppSelectionCallback mCallback;

    public ShareClassAdapter(final PackageManager pm, final List<ResolveInfo> list, String path, AppSelectionCallback callback) {

        this.mApps = list;
        this.pm = pm;
        mVideoPath = path;
        mCallback = callback;
        removeAPPs();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (mApps != null) ? mApps.size() : 0;
    }

    // drops restricted packages and apps labelled as editors
    void removeAPPs() {
        try {
            if (mApps != null) {
                outer:
                for (int i = 0; i < mApps.size(); i++) {
                    ResolveInfo info = mApps.get(i);

                    // An exception for one entry, such as a null activityInfo, is swallowed and
                    // that entry is kept. This means entries without activityInfo always survive
                    // the filter.
                    try {
                        String name = info.activityInfo.packageName;
                        for (int j = 0; j < Utils.competitorPackages.length; j++) {
                            if (name.contains(Utils.competitorPackages[j])) {
                                mApps.remove(i);
                                i--;
                                continue outer;
                            }
                        }

                        name = mApps.get(i).loadLabel(pm).toString();
                        // Label matching is case-sensitive. For example, a label "Video Player" is
                        // removed but "video player" is kept.
                        if (name.contains("beautify") || name.contains("Editor") || name.contains("Video")
                                || name.contains("Edit")) {
                            mApps.remove(i);
                            i--;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Affects only rows bound after the call, because nothing here notifies the adapter.
     */
    public void setSlideshow (boolean bool){
        isSlideshow = bool;
    }

    @Override
    public void onBindViewHolder(ShareClassAdapter.ViewHolder holder, final int position) {
        holder.mParent.setTag(position);
        holder.mParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position comes from the tag set on mParent, so the lookup in mApps matches
                // the row that was bound.
                int pos = (int) v.getTag();
                mCallback.onSelectingApp(mApps.get(pos), mVideoPath);
            }
        });
        // The save-to-gallery row is recognised by having no activityInfo and a label equal to
        // SaveToGallery.LABEL, ignoring case.
        if(mApps.get(position).activityInfo==null&&SaveToGallery.LABEL.equalsIgnoreCase(String.valueOf(mApps.get(position).loadLabel(pm)))) {
            if (isSlideshow)
                holder.mShareAppBackground.setBackgroundResource(R.drawable.rounded_rect_gray);
            else
                holder.mShareAppBackground.setBackgroundResource(R.drawable.rounded_rect_white);
        }
        else if(ShareToExplore.LABEL.equalsIgnoreCase(String.valueOf(mApps.get(position).loadLabel(pm)))) {
            holder.mShareAppBackground.setBackgroundResource(R.drawable.rounded_rect_red);
            // getDimension returns pixels as a float, and the int cast truncates it. The explore
            // row's icon is then resized to that square size.
            int size = (int)DZDazzleApplication.getAppContext().getResources().getDimension(R.dimen.share_app_icon_bg_size);
            holder.icon.getLayoutParams().height = size;
            holder.icon.getLayoutParams().width = size;
            holder.icon.requestLayout();
        }
        else {
            if(isSlideshow)
                holder.mShareAppBackground.setBackgroundResource(R.drawable.rounded_rect_gray);
            else
                holder.mShareAppBackground.setBackgroundResource(R.drawable.rounded_rect);
        }
        holder.label.setText(mApps.get(position).loadLabel(pm));
        holder.label.setTextColor(Color.GRAY);
        holder.icon.setImageDrawable(mApps.get(position).loadIcon(pm));
    }

    @Override
    public ShareClassAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v;
        // Inflated with attachToRoot false, since RecyclerView attaches the view itself.
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_list, viewGroup, false);
        return new ShareClassAdapter.ViewHolder(v);
    }

    /**
     * Looks up the label, icon, parent and background views once per inflated row so binding can
     * reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;
        LinearLayout mParent;
        FrameLayout mShareAppBackground;

        ViewHolder(View v) {
            super(v);
            label = (TextView) v.findViewById(R.id.share_label);
            icon = (ImageView) v.findViewById(R.id.share_icon);
            mParent = (LinearLayout) v.findViewById(R.id.parent_share);
            mShareAppBackground = (FrameLayout) v.findViewById(R.id.share_app_background);
        }
    }

    public interface AppSelectionCallback {
        void onSelectingApp(ResolveInfo resolveInfo, String path);
    }
}
