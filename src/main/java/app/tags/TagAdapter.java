/*
 * Backs a horizontal list of chosen tags, each row showing a label and a close icon. The list
 * given to the constructor is held and changed in place. addTag appends and announces one
 * insertion, while removals refresh the whole list, so every row is bound again with its current
 * index. A close tap reports the tag's grid position to the removal listener before the row is
 * dropped.
 */
package app.tags;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;
import java.util.List;

class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    /**
     * Must be set before any close icon is tapped, since the click handler calls it directly.
     */
    private TagRemovalListener removalListener;
    private List<TagItem> tags;

    TagAdapter(ArrayList<TagItem> tags) {
        this.tags = tags;
    }

    private void removeAt(int position) {
        this.tags.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    void addTag(TagItem tag){
        this.tags.add(tag);
        notifyItemInserted(this.tags.size() - 1);
    }

    /**
     * Returns null rather than an empty array when nothing is chosen, and the ids follow list
     * order.
     */
    int[] getTagIds() {
        if(this.tags.size() == 0){
            return null;
        }

        int tagIds[] = new int[this.tags.size()];

        for(int i=0; i < this.tags.size(); i++){
            tagIds[i] = this.tags.get(i).id;
        }
        return tagIds;
    }

    @Override
    public void onBindViewHolder(TagViewHolder viewHolder, int position) {
        viewHolder.bind(position, this.tags.get(position).label);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.selected_tag_row, parent, false);
        TagViewHolder viewHolder = new TagViewHolder(view);
        return viewHolder;
    }

    /**
     * indexOf matches by equals, which TagItem leaves as identity, so the exact instance must be
     * in the list.
     */
    void removeTag(TagItem tagItem){
        int position = this.tags.indexOf(tagItem);
        this.tags.remove(position);
        notifyDataSetChanged();
    }

    void setRemovalListener(TagRemovalListener listener){
        this.removalListener = listener;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        TagViewHolder(View itemView) {
            super(itemView);
        }

        void bind(final int position, String label){
            TextView name = (TextView) itemView.findViewById(R.id.tag_name_text);
            ImageView close = (ImageView) itemView.findViewById(R.id.close_selection);
            name.setText(label);
            name.setTypeface(DZDazzleApplication.getAppTypeface());
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs first, so its item count still includes this tag; the
                    // value passed is the grid index stored in TagItem, not the adapter position.
                    TagAdapter.this.removalListener.onItemRemoved(tags.get(position).position);
                    TagAdapter.this.removeAt(position);
                }
            });
        }
    }

    interface TagRemovalListener {
        void onItemRemoved(int position);
    }
}
