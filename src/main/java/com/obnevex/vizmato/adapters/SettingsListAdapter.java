/*
 * Backs an expandable settings list. Group titles come from a list, and each group's children are
 * looked up in a map keyed by that title. getGroupView and getChildView fill recycled or newly
 * inflated rows. A toggle switch shows only on the first child of groups 0 and 1, and taps on
 * children 1 and 2 of group 1 and on every child of group 2 are routed to setClick. setClick opens
 * CommunityActivity with a URL extra for group 1, and for any other group it launches the store
 * package.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.CommunityActivity;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.HashMap;
import java.util.List;

public class SettingsListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> mListDataHeader; // header titles
    /**
     * Every header title must be a key in this map, because getChild and getChildrenCount use the
     * result of the lookup directly.
     */
    private HashMap<String, List<String>> mListDataChild;

    public SettingsListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listDataChild) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listDataChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        Log.d("group", "getChildView: " + groupPosition + "**:**" + childPosition);

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout parameters on the XML root are not
            // applied from the list.
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        final Switch mVideoToggleSwitch = (Switch) convertView
                .findViewById(R.id.toggle_switch);
        // The switch is chosen by position. For example, group 1 child 0 shows it, while group 1
        // child 2 and any child of group 3 hide it.
        if(groupPosition == 0 || groupPosition == 1) {
            if(childPosition == 0) {
                Log.d("group", "childposition:0 ");
                mVideoToggleSwitch.setVisibility(View.VISIBLE);
            }
            else if(childPosition ==1 || childPosition == 2){
                Log.d("group", "childposition:not 0 ");
                mVideoToggleSwitch.setVisibility(View.GONE);

            }
        }
        else {
            Log.d("group", "childposition:not 0 ");
            mVideoToggleSwitch.setVisibility(View.GONE);
        }
        // Only children 1 and 2 of group 1 and every child of group 2 get a listener. The
        // listeners capture the final position parameters and pass them to setClick.
        if(groupPosition ==1) {
            if(childPosition ==1 || childPosition == 2) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setClick(groupPosition, childPosition);
                    }
                });
            }
            else
                convertView.setClickable(false);
        }
        else if(groupPosition ==2) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setClick(groupPosition, childPosition);
                }
            });
        }
        else
            convertView.setClickable(false);

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
        txtListChild.setTypeface(DZDazzleApplication.getAppTypeface());
        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Headers use the library typeface, while child rows use the app typeface.
        lblListHeader.setTypeface(DZDazzleApplication.getLibraryTypeface());
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so the list delivers taps on any child row.
        return true;
    }
    /**
     * Branches only on the group. Group 1 opens CommunityActivity with a fixed page in the "URL"
     * extra, and every other group that reaches here, in practice group 2, opens the store app.
     */
    public void setClick(int groupPosition, int childPosition){
        if(groupPosition==1){
             Intent intent = new Intent(mContext, CommunityActivity.class);
             intent.putExtra("URL","http://devweb.app.example/android/test-android-url/banner.html");
            mContext.startActivity(intent);
        }else{
            // getLaunchIntentForPackage returns null when the named package has no launchable
            // activity, which is why the result is checked.
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            // the store app may not be installed
            if (intent != null) {
                mContext.startActivity(intent);
            }

        }
    }
}
