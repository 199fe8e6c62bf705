/*
 * Feeds a ListView with a fixed list of feature strings, which are read from resources once in the
 * constructor. Each row is a single TextView in an italic typeface. getView reuses a recycled row
 * when one is given, and sets its text every time.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;

public class ProFeatureAdapter extends BaseAdapter {

    private ArrayList<String> mFeatureList;

    public  ProFeatureAdapter(Context context) {
        mFeatureList = getSupportedFeatures(context);
    }

    /**
     * Each index equals the list size at the time of the add, so every add appends, and the list
     * ends with six entries in order.
     */
    private ArrayList<String> getSupportedFeatures(Context context) {
        ArrayList<String> features = new ArrayList<>();
        features.add(0, context.getResources().getString(R.string.restore_my_purchase_text));
        features.add(1, context.getResources().getString(R.string.vizmato_pro_acknowledge_text));
        features.add(2, context.getResources().getString(R.string.restore_my_purchase_text));
        features.add(3, context.getResources().getString(R.string.restore_my_purchase_text));
        features.add(4, context.getResources().getString(R.string.restore_my_purchase_text));
        features.add(5, context.getResources().getString(R.string.restore_my_purchase_text));
        return features;
    }

    private void setupViews(View convertView, int position) {
        TextView featureView = convertView.findViewById(R.id.featureItem);
        featureView.setTypeface(DZDazzleApplication.getMuseoSans300ItalicTypeface());
        featureView.setText(getItem(position));
    }

    @Override
    public int getCount() {
        return mFeatureList.size();
    }

    @Override
    public String getItem(int position) {
        return mFeatureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, since the list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates with the application context rather than the parent's context.
            LayoutInflater inflater = LayoutInflater.from(DZDazzleApplication.getAppContext());
            convertView = inflater.inflate(R.layout.single_feature_item, parent, false);
        }
        // Runs on each call, so a recycled row gets the text for its new position.
        setupViews(convertView, position);
        return convertView;
    }
}
