/*
 * Builds the rows of a navigation drawer list. Each row shows one string from the supplied array
 * beside an icon taken at the same index from a fixed drawable table. A tap on the row reports
 * that string back through DrawerSelectionCallBack. The row's position is stored as a view tag so
 * the click listener can look the string up when it fires.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

public class SettingsAdapter extends ArrayAdapter<String>{

	private DrawerSelectionCallBack mCallback;
    private final Context mContext;
    private final String[] mValues;
    /**
     * Icons are matched to values by index, so the values passed to the constructor must follow
     * this order and have no more than eight entries.
     */
    private final int mNavDrwables[] = {R.drawable.navdrawer_share,
    									R.drawable.icon_settings_drawer,
    									R.drawable.navdrawer_faq,
    									R.drawable.navdrawer_feedback,
    									R.drawable.navdrawer_restorepurchases,
    									R.drawable.navdrawer_rate,
    									R.drawable.navdrawer_privacy,
    									R.drawable.navdrawer_about};
    
    public interface DrawerSelectionCallBack {
    	public void onSelectingItem(String item);
    }

    public SettingsAdapter(DrawerSelectionCallBack callback, Context context, String[] values) {
        // Passes -1 as the layout resource because getView inflates its own row layout instead of
        // using ArrayAdapter's default.
        super(context, -1, values);
        mContext = context;
        mValues = values;
        mCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        // A fresh row is inflated on every call, so convertView is never reused.
        View view = inflater.inflate(R.layout.navlist_layout, parent, false);
        String values = mValues[position];
        LinearLayout navBase = (LinearLayout) view.findViewById(R.id.nav_base);
        navBase.setTag(position);
        TextView textView = (TextView) view.findViewById(R.id.listItem);
        ImageView imageView = (ImageView) view.findViewById(R.id.nav_img);
        textView.setTag(position);
        textView.setTypeface(DZDazzleApplication.getAppTypeface());
        textView.setText(values);
        imageView.setImageResource(mNavDrwables[position]);
        navBase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the position back from the tag set on navBase, then passes the matching
				// value to the callback.
				int position = (Integer) v.getTag();
				mCallback.onSelectingItem(mValues[position]);				
			}
		});
        return view;
    }
    
}
