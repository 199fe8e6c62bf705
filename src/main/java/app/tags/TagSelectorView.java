/*
 * Links the tag grid built by TagLayoutHelper with the horizontal list of chosen tags in
 * TagAdapter and caps the list at four. Grid taps arrive through onTagSelected and
 * onTagDeselected. Close taps on the list arrive through onItemRemoved, which clears the matching
 * grid tag. Reaching four shows the more button and locks the grid, and falling below four hides
 * it and the limit label and unlocks the grid. populateTags must run before any grid tap.
 */
package app.tags;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.YouTubeExplorer.TagDownloader;

import java.util.ArrayList;

public class TagSelectorView implements TagAdapter.TagRemovalListener, TagLayoutHelper.TagSelectionCallback {
    private TextView limitLabel;
    private EditText inputField;
    private View moreButton;

    private TagAdapter adapter;
    private TagLayoutHelper layoutHelper;

    public TagSelectorView(Context context, RecyclerView recyclerView, View moreButton,
                           EditText inputField, TextView limitLabel) {
        this.limitLabel = limitLabel;
        this.inputField = inputField;
        this.moreButton = moreButton;
        // The more button only reveals the limit label.
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagSelectorView.this.limitLabel.setVisibility(View.VISIBLE);
            }
        });

        layoutHelper = new TagLayoutHelper();
        // The helper keeps its callback statically, so the most recently built TagSelectorView
        // receives every grid tap.
        layoutHelper.setCallback(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new TagAdapter(new ArrayList<TagItem>());
        adapter.setRemovalListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onTagSelected(int tagIndex) {
        inputField.setHint("");
        if (adapter.getItemCount() < 4) {
            adapter.addTag(layoutHelper.getTagItem(tagIndex));
            // On the fourth tag, setSelectionEnabled(false) sets selectionLocked to true, which
            // makes TagClickListener ignore further grid clicks.
            if (adapter.getItemCount() > 3) {
                moreButton.setVisibility(View.VISIBLE);
                layoutHelper.setSelectionEnabled(false);
            }
            return true;
        }

        // Returned when four tags are already chosen, and nothing is added.
        return false;
    }

    @Override
    public boolean onTagDeselected(int tagIndex) {
        if (adapter.getItemCount() < 4) {
            adapter.removeTag(layoutHelper.getTagItem(tagIndex));
            // setSelectionEnabled(true) clears selectionLocked so the grid accepts clicks again.
            if (adapter.getItemCount() < 4) {
                moreButton.setVisibility(View.GONE);
                limitLabel.setVisibility(View.INVISIBLE);
                layoutHelper.setSelectionEnabled(true);
            }

            if (adapter.getItemCount() < 1) {
                inputField.setHint("Add Tags");
            }

            return true;
        }

        // Returned when four tags are listed, and nothing is removed.
        return false;
    }

    /**
     * Null, not an empty array, when no tag is chosen.
     */
    public int[] getSelectedTagIds() {
        return adapter.getTagIds();
    }

    /**
     * Showing brings the more button back only at four tags, while hiding clears both the button
     * and the limit label.
     */
    public void updateVisibility(boolean visible) {
        if (visible) {
            if (adapter.getItemCount() > 3) {
                moreButton.setVisibility(View.VISIBLE);
            }
        } else {
            moreButton.setVisibility(View.GONE);
            limitLabel.setVisibility(View.INVISIBLE);
        }
    }

    public void populateTags(Context context, LinearLayout tagLayout) {
        // If readTags yields null or no tags, the grid is left as it was.
        this.layoutHelper.buildTagViews(context, tagLayout, TagDownloader.readTags());
    }

    @Override
    public void onItemRemoved(int tagPosition) {
        // Called before the adapter drops the item, so counts still include it
        layoutHelper.setTagSelected(tagPosition, false);

        // Counts still include the removed tag, so 4 here means 3 afterwards and the limit lifts.
        if (adapter.getItemCount() < 5) {
            moreButton.setVisibility(View.GONE);
            limitLabel.setVisibility(View.INVISIBLE);
            layoutHelper.setSelectionEnabled(true);
        }

        // A count of 1 here means the list becomes empty.
        if (adapter.getItemCount() < 2) {
            inputField.setHint("Add Tags");
        }
    }
}
