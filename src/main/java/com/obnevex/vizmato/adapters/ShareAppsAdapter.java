/*
 * RecyclerView adapter that lists share targets from ResolveInfo entries. The constructor runs
 * filterApps, which removes entries from the list that was passed in, before any binding. Each
 * bound row shows the target's label and icon, picks a rounded background by target type and the
 * gray flag, and on tap hands the ResolveInfo and the share text to the listener.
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

public class ShareAppsAdapter extends RecyclerView.Adapter<ShareAppsAdapter.ShareViewHolder> {

    private List<ResolveInfo> apps;
    private String shareText;
    private PackageManager packageManager = null;
    private ShareAppListener listener;
    /**
     * Read only at bind time, so rows already bound keep their old background until they are
     * rebound.
     */
    public boolean useGrayBackground = false;

    public interface ShareAppListener {
        void onSelectingApp(ResolveInfo app, String shareText);
    }


    public ShareAppsAdapter(PackageManager packageManager, List<ResolveInfo> apps, String text, ShareAppListener listener) {
        this.apps = apps;
        this.packageManager = packageManager;
        this.shareText = text;
        this.listener = listener;
        filterApps();
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;
        LinearLayout parent;
        FrameLayout background;

        ShareViewHolder(View v) {
            super(v);
            label = (TextView)v.findViewById(R.id.share_label);
            icon = (ImageView)v.findViewById(R.id.share_icon);
            parent = (LinearLayout) v.findViewById(R.id.parent_share);
            background = (FrameLayout) v.findViewById(R.id.share_app_background);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return apps != null ? apps.size() : 0;
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, final int position) {
        // The click handler reads the position from the tag, so it uses the position from the
        // latest bind.
        holder.parent.setTag(position);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                listener.onSelectingApp(apps.get(position), shareText);
            }
        });

        // The save-to-gallery entry is recognized by a null activityInfo together with a label
        // equal to SaveToGallery.LABEL, ignoring case, and gets a gray or white background. The
        // explore entry gets red and an icon resized to share_app_icon_bg_size. All other entries
        // get gray or the plain rounded rectangle.
        if(apps.get(position).activityInfo == null && SaveToGallery.LABEL.equalsIgnoreCase(String.valueOf(apps.get(position).loadLabel(packageManager)))) {
            if (useGrayBackground)  holder.background.setBackgroundResource(R.drawable.rounded_rect_gray);
            else holder.background.setBackgroundResource(R.drawable.rounded_rect_white);
        }
        else  if (ShareToExplore.LABEL.equalsIgnoreCase(String.valueOf(apps.get(position).loadLabel(packageManager)))) {
            holder.background.setBackgroundResource(R.drawable.rounded_rect_red);
            int sizeInPx = (int)com.obnevex.vizmato.activity.DZDazzleApplication.getAppContext().getResources().getDimension(R.dimen.share_app_icon_bg_size);
            holder.icon.getLayoutParams().height = sizeInPx;
            holder.icon.getLayoutParams().width = sizeInPx;
            holder.icon.requestLayout();
        }
        else  if (useGrayBackground) {
            holder.background.setBackgroundResource(R.drawable.rounded_rect_gray);
        }
        else holder.background.setBackgroundResource(R.drawable.rounded_rect);
        holder.label.setText(apps.get(position).loadLabel(packageManager));
        holder.label.setTextColor(Color.GRAY);
        holder.icon.setImageDrawable(apps.get(position).loadIcon(packageManager));
    }

    @Override
    public ShareAppsAdapter.ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list, parent, false);
        ShareViewHolder vh = new ShareViewHolder(v);
        return vh;
    }

    // Drops competitor packages and video editing apps from the share targets.
    void filterApps(){
      // The loop walks by index and decrements i after each removal, so the entry shifted into
      // slot i is checked next. For example, removing index 2 of five apps moves the old index 3
      // to 2, and i-- followed by i++ checks 2 again. The labelled continue skips the label test
      // once a package matches.
      try{
          if (apps != null) {
              outer:
              for (int i = 0; i < apps.size(); i++) {
                  ResolveInfo app = apps.get(i);
                  try {
                      // An entry with a null activityInfo throws here, and the inner catch skips
                      // it, so it is never removed.
                      String appPackage = app.activityInfo.packageName;
                      for (int j = 0; j < Utils.competitorPackages.length; j++) {
                          // contains matches any package name that includes a listed string
                          // anywhere in it.
                          if (appPackage.contains(Utils.competitorPackages[j])) {
                              apps.remove(i);
                              i--;
                              continue outer;
                          }
                      }
                      String label = (apps.get(i).loadLabel(packageManager)).toString();
                      // The label test is case-sensitive, so "Video" matches but "video" does not.
                      if (label.contains("beautify") || label.contains("Editor") || label.contains("Video") || label.contains("Edit")) {
                          apps.remove(i);
                          i--;
                      }
                  } catch (Exception ignored) {
                  }
              }
          }
      } catch (Exception e){}
    }

    public void setUseGrayBackground(boolean bg) {
        useGrayBackground = bg;
    }
}
