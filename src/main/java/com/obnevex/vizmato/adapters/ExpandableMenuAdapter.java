/*
 * Backs an expandable menu in which groups holds the header titles and childMap maps each title to
 * its child titles. Children are looked up by the group's title. getGroupView and getChildView
 * inflate or reuse rows and set their text and typeface; getChildView also decides, by position,
 * whether a row shows its switch and whether a tap calls openItem. openItem starts
 * CommunityActivity with a fixed page for group 1, and for any other group launches the app of the
 * com.android.vending package.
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

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<String>> childMap;

    public ExpandableMenuAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listChildData) {
        this.context = context;
        this.groups = listDataHeader;
        this.childMap = listChildData;
    }

    /**
     * Only rows wired in getChildView reach this method: children 1 and 2 of group 1, and every
     * child of group 2. The choice depends only on groupPosition, so group 2 always takes the else
     * branch.
     */
    public void openItem(int groupPosition,int childPosition) {
        if (groupPosition == 1) {
            Intent nextActivity = new Intent(context,CommunityActivity.class);
            nextActivity.putExtra("URL","http://devweb.example/android/test-android-url/banner.html");

            context.startActivity(nextActivity);

        }
        else  {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            context.startActivity(launchIntent);
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two lookups: first the title at groupPosition, then the child at childPosition in that
        // title's list.
        return this.childMap.get(this.groups.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        Log.d("group","getChildView: "+groupPosition +"**:**"+childPosition);
        final String childText = (String) getChild(groupPosition, childPosition);

        // A reused row keeps its earlier switch visibility and click state, so the code below
        // resets both for the positions it covers.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        Switch toggleSwitch = (Switch) convertView.findViewById(R.id.toggle_switch);
        // In groups 0 and 1, only child 0 shows the switch and children 1 and 2 hide it; any other
        // child of those groups keeps the visibility the reused row had. In every other group the
        // switch is hidden.
        if( (groupPosition == 0 ) || groupPosition == 1 ) {
            if(childPosition == 0  ) {
                Log.d("group","childposition:0 ");
                toggleSwitch.setVisibility(View.VISIBLE);
            }
            else if (childPosition == 1 || childPosition == 2) {
                Log.d("group","childposition:not 0 ");
                toggleSwitch.setVisibility(View.GONE);
            }
        }
        else {
            Log.d("group","childposition:not 0 ");
            toggleSwitch.setVisibility(View.GONE);
        }
        // Wired rows get a listener that calls openItem, and the others are made non-clickable.
        // The positions are final so the listener captures this bind's values; rebinding the row
        // replaces the listener.
        if ( groupPosition == 1 ) {
            if (childPosition == 1 || childPosition == 2)
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openItem(groupPosition,childPosition);
                    }
                });
            else convertView.setClickable(false);}else
            if( groupPosition == 2) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openItem(groupPosition, childPosition);
                    }
                });
        }else convertView.setClickable(false);

        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);

        // Child rows use the app typeface, while headers use the library typeface.
        txtListChild.setTypeface(DZDazzleApplication.getAppTypeface());
        txtListChild.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childMap.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(DZDazzleApplication.getLibraryTypeface());
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so the list cannot track a row across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
