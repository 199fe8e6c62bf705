/*
 * Shows a wheel of video or audio filters taken from a flavour, and keeps the wheel's selection in
 * sync with the application-wide active filters and a listener. onFinishInflate finds the wheel,
 * loads the filter catalogue and wires mode changes and item clicks, then loads the flavour whose
 * FLAVOUR_ID is 0. loadFlavour rebuilds both filter lists, pads them with null slots and activates
 * the flavour's default filter. Playback callbacks that end an instant action post back to this
 * view's handler to clear the matching selection, and all touches go straight to the wheel.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.audio2.EffectPipeline;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.customui.wheel_view.BaseWheelAdapter;
import com.obnevex.vizmato.customui.wheel_view.WheelView;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class WheelFilterView extends FrameLayout implements EffectPipeline.PlaybackListener{

    private WheelView wheelView;

    private ArrayList<HashMap<String, Object>> videoFilters;
    private ArrayList<HashMap<String, Object>> audioFilters;
    private ArrayList<HashMap<String, Object>> extraFilters;

    /**
     * Counts of real filters in each list, taken before null padding is added; setTotalItems
     * receives these.
     */
    private int videoFilterCount = 0;
    private int audioFilterCount = 0;
    /**
     * Indexes into the padded lists, so they count the leading null when one was inserted; -1
     * means nothing is selected.
     */
    private int selectedVideoIndex = -1;
    private int selectedAudioIndex = -1;

    /**
     * True when a list has fewer filters than the wheel's mid offset; such lists get no leading
     * null and the wheel is made immovable.
     */
    private boolean videoImmovable;
    private boolean audioImmovable;

    /**
     * Last mode reported by the wheel: 0 shows the video list and 1 the audio list; item clicks
     * are routed by it.
     */
    private int currentMode;

    private FilterAdapter videoAdapter;
    private FilterAdapter audioAdapter;
    private FilterAdapter extraAdapter;

    private FilterModeListener selectionCallback;

    /**
     * Catalogue of in-app filters that the flavour's id arrays are resolved against.
     */
    private ArrayList<HashMap<String, Object>> allFilters;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this view, so posted
     * work runs there.
     */
    final private Handler handler = new Handler();

    public WheelFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoFilters = new ArrayList<HashMap<String, Object>>();
        audioFilters = new ArrayList<HashMap<String, Object>>();
        extraFilters = new ArrayList<HashMap<String, Object>>();

        videoAdapter = new FilterAdapter(context);
        audioAdapter = new FilterAdapter(context);
        extraAdapter = new FilterAdapter(context);

        // loadFlavour later clears and refills these same list objects and passes them to setItems
        // again.
        videoAdapter.setItems(videoFilters);
        audioAdapter.setItems(audioFilters);
        extraAdapter.setItems(extraFilters);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is handed straight to the wheel and its return value is reported; wheelView
        // is assigned in onFinishInflate, so this relies on inflation having finished.
        return wheelView.onTouchEvent(ev);
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    @Override
    public void onEndOfVideoInstantAction() {
        // The reset is posted so it runs on the handler's looper rather than on whichever thread
        // calls this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectedVideoIndex = -1;
                DZDazzleApplication.setActiveVideoFilter(null);
                // The video reset reports onRemoveFilter(1), the same code the click handler
                // passes when removing a video filter.
                if(selectionCallback != null)
                    selectionCallback.onRemoveFilter(1);

                wheelView.clearSelection();
            }
        });
    }

    @Override
    public void onEndOfAudioInstantAction() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectedAudioIndex = -1;
                DZDazzleApplication.setActiveAudioFilter(null);
                // The audio reset uses onRemoveFilter(0), matching the click handler's removal of
                // an audio filter.
                if(selectionCallback != null)
                selectionCallback.onRemoveFilter(0);

                wheelView.clearSelection();
            }
        });

    }

    @Override
    public void onEndOfTextInstantAction() {

    }

    static class FilterAdapter extends BaseWheelAdapter<HashMap<String, Object>> {

        /**
         * Null slots are padding: they draw with this one shared ColorDrawable and label as an
         * empty string, so they show as blank positions.
         */
        private static final Drawable emptyIcon = new ColorDrawable(0);
        private Context context;

        public FilterAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Drawable getDrawable(int pos) {
            HashMap<String, Object> item = items.get(pos);
            if (item != null) {
                // The IMAGE entry is cast to Integer and resolved to a drawable through Utils.
                return Utils.getDrawableCompat(context, (Integer) item.get("IMAGE"), context.getResources());
            } else return emptyIcon;
        }

        @Override
        public String getLabel(int pos) {
            HashMap<String, Object> item = items.get(pos);
            if (item != null) {
                return (String) item.get("FILTER_NAME");
            } else return "";
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wheelView = findViewById(R.id.wheel_view);

        allFilters = EffectCatalog.getInAppFilters();
        wheelView.setOnWheelItemChangedListener(new WheelView.OnWheelItemChangedListener() {

            @Override
            public void onWheelModeChanged(int mode) {
                // Switching mode swaps in that list's adapter, immovable flag, real item count and
                // stored selection; any other mode value only updates currentMode and notifies the
                // listener.
                if (mode == 0) {
                    wheelView.setImmovableWheel(videoImmovable);
                    wheelView.setAdapter(videoAdapter);
                    wheelView.setTotalItems(videoFilterCount);
                    wheelView.setSelectedItem(selectedVideoIndex);
                } else if (mode == 1) {
                    wheelView.setImmovableWheel(audioImmovable);
                    wheelView.setAdapter(audioAdapter);
                    wheelView.setTotalItems(audioFilterCount);
                    wheelView.setSelectedItem(selectedAudioIndex);
                }
                currentMode = mode;
                if (selectionCallback != null)
                    selectionCallback.updateOnModeChanged(mode);
            }

            @Override
            public void onWheelItemClicked(int position) {
                switch (currentMode) {
                    case 0:
                        HashMap<String, Object> activeVideoFilter = DZDazzleApplication.getActiveVideoFilter();
                        // Tapping the filter that is already active, matched by FILTER_ID, toggles
                        // it off; any other tap makes the tapped map active. For example, with id
                        // 7 active, tapping id 7 clears it and resets the index to -1, while
                        // tapping id 9 activates it and stores its position.
                        if (activeVideoFilter != null && (int) activeVideoFilter.get("FILTER_ID") == (int) videoFilters.get(position).get("FILTER_ID")) {
                            selectionCallback.onRemoveFilter(1);
                            DZDazzleApplication.setActiveVideoFilter(null);
                            wheelView.clearSelection();
                            selectedVideoIndex = -1;
                        } else {
                            selectionCallback.onSelectingFilter(videoFilters.get(position));
                            DZDazzleApplication.setActiveVideoFilter(videoFilters.get(position));
                            selectedVideoIndex = position;
                        }
                        break;
                    case 1:
                        HashMap<String, Object> activeAudioFilter = DZDazzleApplication.getActiveAudioFilter();
                        if (activeAudioFilter != null && (int) activeAudioFilter.get("FILTER_ID") == (int) audioFilters.get(position).get("FILTER_ID")) {
                            selectionCallback.onRemoveFilter(0);
                            DZDazzleApplication.setActiveAudioFilter(null);
                            wheelView.clearSelection();
                            selectedAudioIndex = -1;
                        } else {
                            selectionCallback.onSelectingFilter(audioFilters.get(position));
                            DZDazzleApplication.setActiveAudioFilter(audioFilters.get(position));
                            selectedAudioIndex = position;
                        }
                        break;
                }
            }
        });

        // If several flavours have FLAVOUR_ID 0, the last one wins.
        HashMap<String, Object> flavour = null;
        for (HashMap<String, Object> filter : EffectCatalog.getFlavourList()) {
            if ((int)(filter.get("FLAVOUR_ID")) == 0) {
                flavour = filter;
            }
        }
        loadFlavour(flavour);
    }

    public void loadFlavour(HashMap<String, Object> flavourFilter) {
        // Lists, selections and both application-wide active filters are reset, and the listener
        // is told to remove both kinds, before anything is rebuilt.
        videoFilters.clear();
        audioFilters.clear();
        extraFilters.clear();

        selectedVideoIndex = -1;
        selectedAudioIndex = -1;

        DZDazzleApplication.setActiveVideoFilter(null);
        DZDazzleApplication.setActiveAudioFilter(null);
        if (selectionCallback != null) {
            selectionCallback.onRemoveFilter(0);
            selectionCallback.onRemoveFilter(1);
        }

        // The default filter is looked up with getAudioFilter; its FILTER_TYPE later decides which
        // mode opens and which active slot it fills.
        HashMap<String, Object> defaultAudioFilter = EffectCatalog.getAudioFilter((Integer) flavourFilter.get("default_filter_id"));
        int defaultFilterId = (Integer) defaultAudioFilter.get("FILTER_ID");
        int defaultFilterType = (Integer) defaultAudioFilter.get("FILTER_TYPE");

        int[] videoFiltersArray = (int[]) flavourFilter.get("LIVE_FLAVOUR_VIDEO_FX");
        int[] audioFiltersArray = (int[]) flavourFilter.get("LIVE_FLAVOUR_AUDIO_FX");
        if (videoFiltersArray != null) {
            int index = 0;
            for (int currentId : videoFiltersArray) {

                // Lists follow the order of the flavour's id array, using the first catalogue
                // entry with each id; an id absent from allFilters is skipped without advancing
                // index, so index stays the position within this list.
                for (HashMap<String, Object> filter : allFilters) {
                    if ((int) filter.get("FILTER_ID") == currentId) {
                        // Either list can hold the default filter's id, and each list records its
                        // own position for it.
                        if ((int) filter.get("FILTER_ID") == defaultFilterId) {
                            selectedVideoIndex = index;
                        }
                        videoFilters.add(filter);
                        index++;
                        break;
                    }
                }
            }
        }
        if (audioFiltersArray != null) {
            int index = 0;
            for (int currentId : audioFiltersArray) {
                for (HashMap<String, Object> filter : allFilters) {
                    if ((int) filter.get("FILTER_ID") == currentId) {
                        if ((int) filter.get("FILTER_ID") == defaultFilterId) {
                            selectedAudioIndex = index;
                        }
                        audioFilters.add(filter);
                        index++;
                        break;
                    }
                }
            }
         }

        int midOffset = wheelView.getWheelMidOffset();

        videoFilterCount = videoFilters.size();
        // A list with at least midOffset filters gets a leading null and shifts its selection by
        // one. With midOffset 4, six filters with the default at index 2 become a null plus six,
        // with selected index 3.
        if (videoFilters.size() >= midOffset) {
            videoFilters.add(0, null);
            if (selectedVideoIndex > -1)
                selectedVideoIndex += 1;
            videoImmovable = false;
        } else videoImmovable = true;

        // pad with empty entries so the wheel's last page is filled
        int pos = (videoFilters.size() - 1) % (midOffset - 1);
        // With midOffset 4, seven entries give (7-1)%3 = 0, so pos becomes 1 and one null is
        // added; eight entries give 7%3 = 1, so pos becomes 2 then 3, making eleven. At least one
        // null is always appended.
        if (pos > 0) pos = (midOffset - 1) - pos;

        pos += 1;
        for (int i = 0; i < pos; i++) {
            videoFilters.add(null);
        }

        audioFilterCount = audioFilters.size();
        if (audioFilters.size() >= midOffset) {
            audioFilters.add(0, null);
            if (selectedAudioIndex > -1)
                selectedAudioIndex += 1;
            audioImmovable = false;
        } else audioImmovable = true;

        // The audio list follows the same leading-null and padding rules as the video list.
        pos = (audioFilters.size() - 1) % (midOffset - 1);
        if (pos > 0) pos = (midOffset - 1) - pos;
        pos += 1;
        for (int i = 0; i < pos; i++) {
            audioFilters.add(null);
        }

        // The adapters are handed the lists again after padding so they see the rebuilt contents.
        videoAdapter.setItems(videoFilters);
        audioAdapter.setItems(audioFilters);
        extraAdapter.setItems(extraFilters);

        // Type 1 activates the default as the video filter and opens mode 0; type 0 activates it
        // as the audio filter, opening mode 0 only when its id is 100 and mode 1 otherwise. Any
        // other type leaves the wheel's mode unchanged.
        if (defaultFilterType == 1) {
            DZDazzleApplication.setActiveVideoFilter(defaultAudioFilter);
            wheelView.setCurrentMode(0);
            wheelView.setSelectedItem(selectedVideoIndex);
        } else if (defaultFilterType == 0) {
            DZDazzleApplication.setActiveAudioFilter(defaultAudioFilter);
            if (defaultFilterId == 100) {
                wheelView.setCurrentMode(0);
                wheelView.setSelectedItem(selectedVideoIndex);
            } else {
                wheelView.setCurrentMode(1);
                wheelView.setSelectedItem(selectedAudioIndex);
            }
        }
    }

    /**
     * Sets the single listener that receives selection, removal and mode-change notifications,
     * replacing any earlier one.
     */
    public void setFilterSelectionCallback(FilterModeListener callback) {
        selectionCallback = callback;
    }
}
