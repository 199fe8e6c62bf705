/*
 * Keeps a tag pool (AutoSpanView) and a horizontal strip of selected tags (SelectedTagAdapter in
 * the RecyclerView) in step, with at most four tags selected. The manager listens to both. Picks
 * and unpicks in the pool arrive through onSelected and onDeselected. Removals from the strip
 * arrive through onItemRemoved, which also clears that tag's selection in the pool. At four tags
 * an overlay covers the pool and pool selection is disabled. setup fills the pool with the tags
 * from TagDownloader.readTags.
 */
package com.obnevex.vizmato.autospanview;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.YouTubeExplorer.TagDownloader;

import java.util.ArrayList;

public class AutoSpanManager implements SelectedTagAdapter.SelectedTagListener, AutoSpanView.AutoSpanListener {

    private EditText mEmptyView;
    private TextView mTagFullAlert;
    private View mTagPoolOverlay;
    private AutoSpanView mAutoSpanView;
    private SelectedTagAdapter mSelectedTagAdapter;

    public AutoSpanManager(Context context, RecyclerView recyclerView, View tagPoolOverlay, EditText emptyView, TextView tagFullAlert) {
        mTagFullAlert = tagFullAlert;
        mEmptyView = emptyView;
        mTagPoolOverlay = tagPoolOverlay;
        // Shows the full-tag alert on tap. The overlay itself becomes visible in onSelected and
        // setVisibility once four tags are chosen.
        mTagPoolOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTagFullAlert.setVisibility(View.VISIBLE);
            }
        });
        mAutoSpanView = new AutoSpanView();
        mAutoSpanView.setAutoSpanListener(this);

        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(selectedLayoutManager);
        mSelectedTagAdapter = new SelectedTagAdapter(new ArrayList<>());
        mSelectedTagAdapter.setSelectedTagListener(this);
        recyclerView.setAdapter(mSelectedTagAdapter);
    }

    public int[] getTags() {
        return mSelectedTagAdapter.getSelectedTagIds();
    }

    @Override
    public boolean onDeselected(int id) {
        // An unpick from the pool is accepted only while fewer than four tags are selected.
        // Otherwise it returns false and leaves the strip unchanged.
        if (mSelectedTagAdapter.getItemCount() < 4) {
            mSelectedTagAdapter.removeTag(mAutoSpanView.getTagItem(id));
            if (mSelectedTagAdapter.getItemCount() < 4) {
                mTagPoolOverlay.setVisibility(View.GONE);
                mTagFullAlert.setVisibility(View.INVISIBLE);
                mAutoSpanView.setSelectionEnabled(true);
            }
            if (mSelectedTagAdapter.getItemCount()<1) {
                mEmptyView.setHint("Add Tags");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemRemoved(int id) {
        mAutoSpanView.setTagSelected(id, false);
        // These thresholds, five and two, are one higher than those in onDeselected and are
        // applied to whatever count the adapter reports at this point.
        if (mSelectedTagAdapter.getItemCount() < 5) {
            mTagPoolOverlay.setVisibility(View.GONE);
            mTagFullAlert.setVisibility(View.INVISIBLE);
            mAutoSpanView.setSelectionEnabled(true);
        }
        if (mSelectedTagAdapter.getItemCount()<2) {
            mEmptyView.setHint("Add Tags");
        }
    }

    @Override
    public boolean onSelected(int id) {
        mEmptyView.setHint("");
        // Example: with three tags chosen, a fourth is added, the count reaches 4, the overlay
        // appears and pool selection stops. Any further pick returns false without adding a tag.
        // The hint is cleared even when a pick is refused.
        if (mSelectedTagAdapter.getItemCount() < 4) {
            mSelectedTagAdapter.addTag(mAutoSpanView.getTagItem(id));
            if (mSelectedTagAdapter.getItemCount() > 3) {
                mTagPoolOverlay.setVisibility(View.VISIBLE);
                mAutoSpanView.setSelectionEnabled(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Showing brings the overlay back only when four tags are chosen. Hiding always removes both
     * the overlay and the alert.
     */
    public void setVisibility(boolean b) {
        if (b == true) {
            if (mSelectedTagAdapter.getItemCount() > 3) {
                mTagPoolOverlay.setVisibility(View.VISIBLE);
            }
        }
        else {
            mTagPoolOverlay.setVisibility(View.GONE);
            mTagFullAlert.setVisibility(View.INVISIBLE);
        }
    }

    public void setup(Context context, LinearLayout parentLayout) {
        mAutoSpanView.setup(context, parentLayout, TagDownloader.readTags());
    }
}
