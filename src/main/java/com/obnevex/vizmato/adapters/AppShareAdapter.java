/*
 * Shows a fixed set of share targets and reports the tapped target's name through
 * AppSelectionCallback. The count and every cell come from the parallel mAppNames and mResources
 * arrays; the passed list only decides whether the grid is empty or full.
 */
package com.obnevex.vizmato.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AppShareAdapter extends RecyclerView.Adapter<AppShareAdapter.ViewHolder> {
    private ArrayList<HashMap<String,Object>> mAppInfo;
    /**
     * Indexed by position in step with the first six entries of mAppNames; cells whose name is
     * empty never read it, so the two trailing empty names need no icon.
     */
    private int[] mResources = {R.drawable.facebook_icon,R.drawable.icon_whatsapp,R.drawable.icon_messenger,R.drawable.icon_line,R.drawable.icon_wechat, R.drawable.icon_mail};
    private String[] mAppNames = {"facebook", "whatsapp", "messenger", "line", "wechat", "mail", "",""};
    private AppSelectionCallback mSelectionCallback;

    public interface AppSelectionCallback {
        void onSelectingApp(String name);
    }

    public AppShareAdapter(ArrayList<HashMap<String,Object>> info,AppSelectionCallback callback) {

        mAppInfo = info;
        mSelectionCallback = callback;
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parent;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);

            parent = (LinearLayout) itemView.findViewById(R.id.parent);
            icon = (ImageView) itemView.findViewById(R.id.share_icon);
        }
    }

    @Override
    public int getItemCount() {
        if(mAppInfo != null) {
            // Always the name array length, eight, whenever a list was passed, whatever that list
            // holds; a null list shows no cells.
            return  mAppNames.length;
        }
        else {
            return 0;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The position is stored on the icon so the click handler can find which cell was tapped.
        holder.icon.setTag(position);

        // Empty names are placeholder slots shown as blank cells
        if(mAppNames[position].equals("")){
            holder.icon.setVisibility(View.INVISIBLE);
            holder.parent.setBackground(null);
        }
        else {
            holder.icon.setImageResource(mResources[position]);
            holder.icon.setVisibility(View.VISIBLE);
            holder.parent.setBackgroundResource(R.drawable.pink_circle);
        }
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                if(!mAppNames[position].equals("")) {
                    String app = mAppNames[pos];
                    // The callback gets the plain name string, for example "whatsapp" for position
                    // 1.
                    mSelectionCallback.onSelectingApp(app);
                }
            }
        });

    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_share_layout, parent, false);
        return new ViewHolder(view);
    }
}
