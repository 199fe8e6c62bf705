/*
 * Supplies two pages of share buttons to a ViewPager, each page built from viewpager_item with
 * four icon slots. For page p, each slot takes its icon and app name from index p of its own pair
 * of parallel arrays. A slot whose name is empty is hidden. Taps report that slot's name for the
 * page through AppSelectionCallback.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnevex.vizmato.R;

public class SharePagerAdapter extends PagerAdapter {


	Context context;
	LayoutInflater inflater;
	private AppSelectionCallback mSelectionCallback;
	/**
	 * Slot arrays are read by page index. mresources2 and mresources3 hold one entry each, so on
	 * page 1 the third and fourth slots are present only as empty names.
	 */
	int[] mresources = {R.drawable.facebook_icon, R.drawable.icon_wechat};
	int[] mresources1 = {R.drawable.icon_whatsapp, R.drawable.icon_mail};
	int[] mresources2 ={R.drawable.icon_messenger};
	int[] mresources3 ={R.drawable.icon_line};
	String[] mAppname = {"facebook","wechat"};
	String[] mAppname1 = {"whatsapp","mail"};
	String[] mAppname2 = {"messenger",""};
	String[] mAppname3 = {"line",""};

	
	 public interface AppSelectionCallback {
		    void onSelectingApp(String appName);
	 }
	 
	 public SharePagerAdapter(Context context, AppSelectionCallback mSelCallback) {
	        this.context = context;
			this.mSelectionCallback = mSelCallback;
	    }
	 
	    /**
	     * Removes the view returned by instantiateItem. It is cast to LinearLayout, so the root of
	     * viewpager_item must be a LinearLayout.
	     */
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        ((ViewPager) container).removeView((LinearLayout) object);
	    }
	 
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	      
	    	View itemView;
	        inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.viewpager_item, container,
					false);

			ImageView shareApp = (ImageView) itemView.findViewById(R.id.share_icon);
			final LinearLayout bgView = (LinearLayout) itemView.findViewById(R.id.parent);
			final ImageView shareApp1 = (ImageView) itemView.findViewById(R.id.icon_1);
			bgView.setBackgroundResource(R.drawable.pink_circle);
			final LinearLayout bgView1 =  (LinearLayout) itemView.findViewById(R.id.parent_1);

			final ImageView shareApp2 = (ImageView) itemView.findViewById(R.id.icon_2);
			bgView1.setBackgroundResource(R.drawable.pink_circle);
			final LinearLayout bgView2 =  (LinearLayout) itemView.findViewById(R.id.parent_2);

			final ImageView shareApp3 = (ImageView) itemView.findViewById(R.id.icon_3);
			final LinearLayout bgView3 =  (LinearLayout) itemView.findViewById(R.id.parent_3);

			// Every icon is tagged with the page index, which the click listeners later use to
			// pick a name.
			shareApp.setTag(position);
			shareApp1.setTag(position);
			shareApp2.setTag(position);
			shareApp3.setTag(position);

			shareApp.setImageResource(mresources[position]);
			shareApp.setVisibility(View.VISIBLE);

			shareApp1.setImageResource(mresources1[position]);
			shareApp1.setVisibility(View.VISIBLE);

			// The empty-name test comes before indexing mresources2. On page 1 the slot is hidden,
			// so the missing mresources2[1] is never read; the same holds for mresources3 below.
			if(mAppname2[position].equals("")){
				shareApp2.setVisibility(View.GONE);
				bgView2.setVisibility(View.GONE);
			}else{
				shareApp2.setImageResource(mresources2[position]);
				shareApp2.setVisibility(View.VISIBLE);
				bgView2.setBackgroundResource(R.drawable.pink_circle);
			}
			if(mAppname3[position].equals("")){
				shareApp3.setVisibility(View.GONE);
				bgView3.setVisibility(View.GONE);
			}else{
				shareApp3.setImageResource(mresources3[position]);
				shareApp3.setVisibility(View.VISIBLE);
				bgView3.setBackgroundResource(R.drawable.pink_circle);
			}

			// Each listener maps the tapped icon's page tag to a name from its own slot's name
			// array.
			shareApp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (int) v.getTag();
					String name = mAppname[index];
					mSelectionCallback.onSelectingApp(name);
				}
			});
			shareApp1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (int) v.getTag();
					String name = mAppname1[index];
					mSelectionCallback.onSelectingApp(name);
				}
			});
			shareApp2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (int) v.getTag();
					// Empty names are skipped again on click, so a hidden slot never reports an
					// empty name.
					if(!mAppname2[index].equals("")) {
						String name = mAppname2[index];
						mSelectionCallback.onSelectingApp(name);
					}
				}
			});
			shareApp3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (int) v.getTag();
					if(!mAppname3[index].equals("")) {
						String name = mAppname3[index];
						mSelectionCallback.onSelectingApp(name);
					}
				}
			});
	        ((ViewPager) container).addView(itemView);
	        // The inflated page is returned as the key object that isViewFromObject and
	        // destroyItem receive.
	        return itemView;
	    }
	 
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Pages are matched by identity, because instantiateItem returns the view itself as
	        // the key.
	        return view == ((LinearLayout) object);
	    }
	    
	    @Override
	    public int getCount() {
	      // Two pages, matching the two entries in each mAppname array.
	      return 2;
	    }
}
