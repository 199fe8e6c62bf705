/*
 * Backs the navigation drawer list, showing each label from the array with the icon at the same
 * index in drawableIds. Tapping a row passes that row's label to the listener.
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

public  class NavDrawerAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] labels;

	private NavItemListener listener;
	public interface NavItemListener{
			public void onSelectingItem(String item);
	}

	/**
	 * Matched to the labels by index, so the array passed in must hold at most eight entries, in
	 * this order.
	 */
	private final int[] drawableIds = new int[] {
		R.drawable.navdrawer_share,
		R.drawable.icon_settings_drawer,
			R.drawable.navdrawer_faq,
			R.drawable.navdrawer_feedback,
			R.drawable.navdrawer_restorepurchases,
			R.drawable.navdrawer_rate,
		    R.drawable.navdrawer_privacy,
			R.drawable.navdrawer_about
	};	
	
	 public NavDrawerAdapter(NavItemListener listener, Context context, String[] items) {
		 // The -1 resource goes unused because getView inflates its own layout.
		 super(context, -1,items);
		 this.context = context;
		 this.labels = items;
		 this.listener = listener;
	 }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // A new row is inflated on every call; convertView is never reused.
		    View row = inflater.inflate(R.layout.navlist_layout, parent, false);
		    String item = labels[position];
		    LinearLayout base = (LinearLayout) row.findViewById(R.id.nav_base);
		    // The position is stored in the tag and read back when the row is clicked.
		    base.setTag(position);
		    TextView label = (TextView) row.findViewById(R.id.listItem);
		    ImageView iconView = (ImageView) row.findViewById(R.id.nav_img);
			label.setTag(position);
		    label.setTypeface(DZDazzleApplication.getAppTypeface());
		    label.setText(item);
		    iconView.setImageResource(drawableIds[position]);

			base.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (int)v.getTag();
					listener.onSelectingItem(labels[position]);
				}
			});

		    return row;
		}
}
