/*
 * Shows and edits camera and GIF capture settings kept in the app's shared preferences. setUpView
 * loads the preference store and trims copies of the resolution presets to each camera's stored
 * maximum height. It then reads and clamps the four saved recording heights and fills the value
 * labels. Tapping a value opens a dialog whose list adapter picks its data by preference key;
 * tapping a row stages the choice in the shared editor mEditor and refreshes the label. Everything
 * staged in mEditor, including the two notification toggles, is written only when Done calls
 * apply, while the clamping in getRecordingQuality writes through its own editors at once.
 */
package com.obnevex.vizmato.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.camera2.CameraController;
import app.preset.ResolutionPresets;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.model.GIFOutputQuality;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity is the click listener for the value labels, the two switch containers and Done, and
 * onClick dispatches on the view id.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "SettingActivity";
    private TextView mRecordingQualityValueTextView;
    private TextView mGifRecorrdingQualityValueTextView;
    private TextView mFrontRecordingQVTextView;
    private TextView mFrontGifQVTextView;
    private TextView mOutputQualityValueTextView;
    private TextView mDone;
    private ImageView slider1;
    private ImageView slider2;
    private ImageView button1_on;
    private ImageView button1_off;
    private ImageView button2_on;
    private ImageView button2_off;
    private RelativeLayout mSwitch1;
    private RelativeLayout mSwitch2;
    /**
     * Currently chosen heights for back video, back GIF, front video and front GIF. Each is shown
     * in its label and passed to the dialog to mark the matching row.
     */
    private int mVideoRecordingHeight;
    private int mGifRecordingHeight;
    private int mFrontVideoRecordingHeight;
    private int mFrontGifRecordingHeight;
    /**
     * Label of the chosen GIF output quality; the output-quality adapter compares row labels
     * against it to mark the selection.
     */
    private String mGifOutputQualityValue;
    /**
     * Only the most recent dialog is kept here; row taps and Cancel dismiss whatever this field
     * holds.
     */
    private Dialog mDialog;
    private SharedPreferences mSharedPreferences;
    /**
     * Single editor shared by the toggles and the dialog rows, so their puts build up until Done
     * applies them.
     */
    private SharedPreferences.Editor mEditor;
    private Typeface mTypeface;

    /**
     * Aspect-ratio choices shown by the dialog opened with the "Aspect_ratio" key; getText
     * supplies the row label.
     */
    private enum VZGifAspectRatio{
        VZAspectRatio4x3("4:3"), VZAspectRatio3x4("3:4");

        private String text;

        VZGifAspectRatio(String text){
            this.text = text;
        }

        public String getText(){
            return text;
        }
    }

    /**
     * Rows of the aspect-ratio dialog, listed with 3:4 first.
     */
    private ArrayList<VZGifAspectRatio> mGifRecordingQuality = new ArrayList<>(
            Arrays.asList(VZGifAspectRatio.VZAspectRatio3x4, VZGifAspectRatio.VZAspectRatio4x3));

    /**
     * Per-camera copies of the presets, built in setUpView and trimmed by the validate methods;
     * they are null until then.
     */
    private ArrayList<CameraController.PreviewSize> mBackVideoRecordingQuality =null;
    private ArrayList<CameraController.PreviewSize> mFrontVideoRecordingQuality =null;
    private ArrayList<GIFOutputQuality> mGifOutputQuality =
            GIFOutputQuality.valuesOrdered();

    /**
     * Unfiltered preset list; getRecordingQuality uses the height of its last entry as the
     * fallback when no camera maximum is stored.
     */
    private ArrayList<CameraController.PreviewSize> mVideoPreset=null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this and the fullscreen
        // flags run ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setUpView();

    }

    /**
     * Falls back to the medium quality's label when nothing is stored under "Output_quality".
     */
    private String getOutputQualityString(){
        return mSharedPreferences.getString("Output_quality",
                GIFOutputQuality.GIFOutputQualityMedium.getLabel());
    }

    /**
     * Sets the first notification switch. The slider's selected state is what onClick inverts on
     * the next tap, and the on or off image is shown to match. An analytics event records the
     * value, which is then staged in mEditor but not applied. Because setUpView calls this with
     * the stored value, the event is also logged each time the screen opens.
     */
    private void setNewUpdateValue(boolean aValue){
        slider1.setSelected(aValue);
        if(aValue) {
            Analytics.from(this).logAccountEvent("Notification Update", "YES");
            button1_off.setVisibility(View.GONE);
            button1_on.setVisibility(View.VISIBLE);
        } else {
            Analytics.from(this).logAccountEvent("Notification Update", "NO");
            button1_off.setVisibility(View.VISIBLE);
            button1_on.setVisibility(View.GONE);
        }
        // Staged only; this is persisted when Done applies mEditor.
        mEditor.putBoolean("new_features_and_update", aValue);
    }

    /**
     * Same pattern as setNewUpdateValue for the second switch, staging under "getting_featured"
     * and driving slider2 and the button2 images.
     */
    private void setFeaturedVideoValue(boolean aValue){
        slider2.setSelected(aValue);
        if(aValue) {
            Analytics.from(this).logAccountEvent("Notifiation Explore", "YES");
            button2_off.setVisibility(View.GONE);
            button2_on.setVisibility(View.VISIBLE);
        } else {
            Analytics.from(this).logAccountEvent("Notifiation Explore", "NO");
            button2_off.setVisibility(View.VISIBLE);
            button2_on.setVisibility(View.GONE);
        }
        mEditor.putBoolean("getting_featured", aValue);
    }

    /**
     * Returns the stored height for one of the four preset keys, capped at the matching camera's
     * maximum, and writes the result back at once. The cap comes from the camera's max-preset key
     * or, if that is absent, from the height of the last entry in mVideoPreset, so that list must
     * be non-empty. Example: with the back key stored as 1080 and a back maximum of 720, the
     * result is 720 and 720 is stored; with no stored value, the result is 720 directly.
     */
    private int getRecordingQuality(String key) {
        int height = mSharedPreferences.getInt(key, -1);
        // -1 means the key has never been saved; the default then becomes the camera's maximum.
        if (height == -1) {
            switch (key) {
                case "VIZMATO_PRESET_FRONT_KEY":
                case "VIZMATO_GIF_PRESET_FRONT_KEY":
                    height = mSharedPreferences.getInt("vizmato_front_camera_max_preset",
                            mVideoPreset.get(mVideoPreset.size() - 1).height);
                    mSharedPreferences.edit().putInt(key, height).apply();
                    break;
                case "VIZMATO_PRESET_BACK_KEY":
                case "VIZMATO_GIF_PRESET_BACK_KEY":
                    height = mSharedPreferences.getInt("vizmato_back_camera_max_preset",
                            mVideoPreset.get(mVideoPreset.size() - 1).height);
                    mSharedPreferences.edit().putInt(key, height).apply();
                    break;
            }
        } else {
            // A saved value is kept unless it exceeds the current maximum, in which case it is
            // lowered to that maximum. It is rewritten either way.
            switch (key) {
                case "VIZMATO_PRESET_FRONT_KEY":
                case "VIZMATO_GIF_PRESET_FRONT_KEY":
                    if(height > mSharedPreferences.getInt("vizmato_front_camera_max_preset",
                            mVideoPreset.get(mVideoPreset.size() - 1).height)) {
                        height = mSharedPreferences.getInt("vizmato_front_camera_max_preset",
                                mVideoPreset.get(mVideoPreset.size() - 1).height);
                    }
                    mSharedPreferences.edit().putInt(key, height).apply();
                    break;
                case "VIZMATO_PRESET_BACK_KEY":
                case "VIZMATO_GIF_PRESET_BACK_KEY":
                    if (height > mSharedPreferences.getInt("vizmato_back_camera_max_preset",
                            mVideoPreset.get(mVideoPreset.size() - 1).height)) {
                        height = mSharedPreferences.getInt("vizmato_back_camera_max_preset",
                                mVideoPreset.get(mVideoPreset.size() - 1).height);
                    }
                    mSharedPreferences.edit().putInt(key, height).apply();
            }
        }
        return height;
    }


    /**
     * Builds and shows a centered, untitled dialog with a transparent background that lists the
     * choices for one setting. The key picks the adapter: the four preset keys list heights from
     * the given list, with previewsize marking the current row. "Output_quality" lists
     * mGifOutputQuality, and any other key lists aspect ratios. The list and previewsize are only
     * read for preset keys, so callers pass null and -1 otherwise.
     */
    private void setUpPopUpWindow(String title, ArrayList<CameraController.PreviewSize> backVideoRecordingQuality,
                                  int previewsize, String key) {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(wmlp);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.settings_popup_window);
        mDialog.setCancelable(true);

        TextView header = (TextView) mDialog.findViewById(R.id.header);
        header.setText(title);
        header.setTypeface(mTypeface);

        RecyclerView mRecyclerView = (RecyclerView) mDialog.findViewById(R.id.settings_recycler_view);
        // The default label sits between the cases, but a switch matches by label, not by
        // position, so "Output_quality" still reaches its own case.
        switch (key) {
            case "VIZMATO_PRESET_BACK_KEY":
            case "VIZMATO_PRESET_FRONT_KEY":
            case "VIZMATO_GIF_PRESET_BACK_KEY":
            case "VIZMATO_GIF_PRESET_FRONT_KEY":
                mRecyclerView.setAdapter(new SettingsPopUpAdapter(backVideoRecordingQuality, previewsize, key));
                break;
            default:
                mRecyclerView.setAdapter(new SettingsPopUpAdapter(mGifRecordingQuality, key));
                break;
            case "Output_quality":
                mRecyclerView.setAdapter(new SettingsPopUpAdapter(key, mGifOutputQuality));
                break;
        }
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Cancel closes the dialog without staging anything.
        TextView cancel = (TextView) mDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();


    }

    /**
     * Order matters here. The preference store and mVideoPreset must exist before
     * getRecordingQuality runs, and the per-camera lists must be trimmed before any dialog can
     * open. Each value label shows a string resource followed by the stored height.
     */
    private void setUpView() {
        mSharedPreferences = Utils.getVizmatoPrefs(getApplicationContext());
        mEditor = mSharedPreferences.edit();
        mVideoPreset = ResolutionPresets.getPresets();
        // These are copies, so removals in the validate methods change neither mVideoPreset nor
        // each other.
        mBackVideoRecordingQuality = new ArrayList<>(ResolutionPresets.getPresets());
        mFrontVideoRecordingQuality = new ArrayList<>(ResolutionPresets.getPresets());
        validateBackPreset();
        validateFrontPreset();
        mTypeface = DZDazzleApplication.getLibraryTypeface();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        if (null != toolbar.getNavigationIcon()) {
            toolbar.getNavigationIcon().setAutoMirrored(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.accounte_settings_text)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.video_settings)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.recording_quality)).setTypeface(mTypeface);
        mRecordingQualityValueTextView = (TextView) findViewById(R.id.recording_quality_value);
        mRecordingQualityValueTextView.setTypeface(mTypeface);
        mRecordingQualityValueTextView.setOnClickListener(this);
        mFrontRecordingQVTextView = (TextView) findViewById(R.id.front_recording_quality_value);
        mFrontRecordingQVTextView.setTypeface(mTypeface);
        mFrontRecordingQVTextView.setOnClickListener(this);
        ((TextView) findViewById(R.id.gif_settings)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.gif_recording_quality)).setTypeface(mTypeface);
        mGifRecorrdingQualityValueTextView = (TextView) findViewById(R.id.gif_recording_quality_value);
        mGifRecorrdingQualityValueTextView.setTypeface(mTypeface);
        mGifRecorrdingQualityValueTextView.setOnClickListener(this);
        mFrontGifQVTextView = (TextView) findViewById(R.id.front_gif_recording_quality_value);
        mFrontGifQVTextView.setTypeface(mTypeface);
        mFrontGifQVTextView.setOnClickListener(this);
        ((TextView) findViewById(R.id.output_quality)).setTypeface(mTypeface);
        mOutputQualityValueTextView = (TextView) findViewById(R.id.output_quality_value);
        mOutputQualityValueTextView.setTypeface(mTypeface);
        mOutputQualityValueTextView.setOnClickListener(this);
        ((TextView) findViewById(R.id.slideshow_settings)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.aspect_ratio)).setTypeface(mTypeface);
        TextView aspectRatioValueTextView = (TextView) findViewById(R.id.aspect_ratio_value);
        aspectRatioValueTextView.setTypeface(mTypeface);
        aspectRatioValueTextView.setOnClickListener(this);
        ((TextView) findViewById(R.id.notify)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.new_features)).setTypeface(mTypeface);
        ((TextView) findViewById(R.id.getting_featured)).setTypeface(mTypeface);
        slider1 = (ImageView) findViewById(R.id.switch_slider1);
        slider2 = (ImageView) findViewById(R.id.switch_slider2);
        button1_off = (ImageView) findViewById(R.id.switch_button1_off);
        button2_off = (ImageView) findViewById(R.id.switch_button2_off);
        button1_on = (ImageView) findViewById(R.id.switch_button1_on);
        button2_on = (ImageView) findViewById(R.id.switch_button2_on);
        mDone = (TextView) findViewById(R.id.done);
        mDone.setTypeface(mTypeface);
        mDone.setOnClickListener(this);
        mSwitch1 = (RelativeLayout) findViewById(R.id.switch1);
        mSwitch2 = (RelativeLayout) findViewById(R.id.switch2);
        mSwitch1.setOnClickListener(this);
        mSwitch2.setOnClickListener(this);
        // These calls may rewrite stored heights that exceed the camera's maximum.
        mVideoRecordingHeight = getRecordingQuality("VIZMATO_PRESET_BACK_KEY");
        mRecordingQualityValueTextView.setText(getString(R.string.settings_camera_back_720) + mVideoRecordingHeight);
        mGifRecordingHeight = getRecordingQuality("VIZMATO_GIF_PRESET_BACK_KEY");
        mGifRecorrdingQualityValueTextView.setText(getString(R.string.settings_camera_back_360) + mGifRecordingHeight);
        mFrontVideoRecordingHeight = getRecordingQuality("VIZMATO_PRESET_FRONT_KEY");
        mFrontRecordingQVTextView.setText(getString(R.string.settings_camera_front_720) + mFrontVideoRecordingHeight);
        mFrontGifRecordingHeight = getRecordingQuality("VIZMATO_GIF_PRESET_FRONT_KEY");
        mFrontGifQVTextView.setText(getString(R.string.settings_camera_front_360) + mFrontGifRecordingHeight);
        mGifOutputQualityValue = getOutputQualityString();
        // Both toggles default to on when never saved. Calling the setters also stages the read
        // values back into mEditor and logs them.
        setNewUpdateValue(mSharedPreferences.getBoolean("new_features_and_update", true));
        setFeaturedVideoValue(mSharedPreferences.getBoolean("getting_featured", true));
        mOutputQualityValueTextView.setText(mGifOutputQualityValue);
    }

    /**
     * Refreshes the label and field for a key after a height row is chosen; any unrecognized key
     * falls through to the front-GIF case.
     */
    private void updateValue(String key, int value) {
        switch (key) {
            case "VIZMATO_PRESET_FRONT_KEY":
                mFrontRecordingQVTextView.setText(String.valueOf(getString(R.string.settings_camera_front_720) + value));
                mFrontVideoRecordingHeight = value;
                break;
            case "VIZMATO_PRESET_BACK_KEY":
                mRecordingQualityValueTextView.setText(String.valueOf(getString(R.string.settings_camera_back_720) + value));
                mVideoRecordingHeight = value;
                break;
            case "VIZMATO_GIF_PRESET_BACK_KEY":
                mGifRecorrdingQualityValueTextView.setText(String.valueOf(getString(R.string.settings_camera_back_720) + value));
                mGifRecordingHeight = value;
                break;
            default:
            case "VIZMATO_GIF_PRESET_FRONT_KEY":
                mFrontGifQVTextView.setText(String.valueOf(getString(R.string.settings_camera_front_720) + value));
                mFrontGifRecordingHeight = value;
                break;
        }
    }

    /**
     * Removes back-camera presets taller than the stored back maximum. Walking from the end keeps
     * the indices of unvisited entries valid as items are removed. For example, heights 360, 720
     * and 1080 with a maximum of 720 leave 360 and 720. With no stored maximum, the list is left
     * whole.
     */
    private void validateBackPreset(){
        int maxSupportedHeight = mSharedPreferences.getInt("vizmato_back_camera_max_preset", -1);

        if(maxSupportedHeight != -1) {  // if key value is not set, all presets will be allowed
            for (int i = mBackVideoRecordingQuality.size() - 1; i >= 0; i--) {
                if(mBackVideoRecordingQuality.get(i).height > maxSupportedHeight)
                    mBackVideoRecordingQuality.remove(i);
            }
        }
    }

    /**
     * Front-camera counterpart of validateBackPreset, reading the front max-preset key.
     */
    private void validateFrontPreset(){
        int maxSupportedHeight = mSharedPreferences.getInt("vizmato_front_camera_max_preset", -1);

        if(maxSupportedHeight != -1) { // if key value is not set, all presets will be allowed
            for (int i = mFrontVideoRecordingQuality.size() - 1; i >= 0; i--) {
                if(mFrontVideoRecordingQuality.get(i).height > maxSupportedHeight)
                    mFrontVideoRecordingQuality.remove(i);
            }
        }
    }

    /**
     * Switch taps invert the slider's current selected state. Value taps open a dialog with the
     * matching key, list and current height. Both GIF dialogs reuse their camera's video preset
     * list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch1:
                setNewUpdateValue(!slider1.isSelected());
                break;
            case R.id.switch2:
                setFeaturedVideoValue(!slider2.isSelected());
                break;
            case R.id.recording_quality_value:
                setUpPopUpWindow(getString(R.string.video_recording_quality), mBackVideoRecordingQuality,
                        mVideoRecordingHeight, "VIZMATO_PRESET_BACK_KEY");
                break;
            case R.id.gif_recording_quality_value:
                setUpPopUpWindow(getString(R.string.gif_recording_quality), mBackVideoRecordingQuality,
                        mGifRecordingHeight, "VIZMATO_GIF_PRESET_BACK_KEY");
                break;
            case R.id.output_quality_value:
                // Output quality and aspect ratio have no height list, so null and -1 are passed.
                setUpPopUpWindow(getString(R.string.output_quality), null, -1, "Output_quality");
                break;
            case R.id.aspect_ratio_value:
                setUpPopUpWindow(getString(R.string.aspect_ratio_text), null, -1, "Aspect_ratio");
                break;
            case R.id.front_recording_quality_value:
                setUpPopUpWindow(getString(R.string.video_recording_quality), mFrontVideoRecordingQuality,
                        mFrontVideoRecordingHeight, "VIZMATO_PRESET_FRONT_KEY");
                break;
            case R.id.front_gif_recording_quality_value:
                setUpPopUpWindow(getString(R.string.gif_recording_quality), mFrontVideoRecordingQuality,
                        mFrontGifRecordingHeight, "VIZMATO_GIF_PRESET_FRONT_KEY");
                break;
            // This is the only place the staged editor is applied; leaving through the toolbar's
            // back icon calls finish without applying it.
            case R.id.done:
                mEditor.apply();
                finish();
                break;
        }
    }

    /**
     * Serves one of three lists chosen by mKey. Each constructor fills only its own list and
     * leaves the others null, so mKey and the constructor used must agree, as setUpPopUpWindow
     * arranges.
     */
    private class SettingsPopUpAdapter extends RecyclerView.Adapter<SettingsPopUpAdapter.SettingsViewHolder> {

        private ArrayList<CameraController.PreviewSize> mList;
        private ArrayList<VZGifAspectRatio> mAspectList;
        private ArrayList<GIFOutputQuality> mOutputQuality;
        private String mKey;
        private int mSelectedHeight;

        SettingsPopUpAdapter(ArrayList<CameraController.PreviewSize> list, int height,
                             String key) {
            mList = list;
            mSelectedHeight = height;
            mKey = key;
        }

        SettingsPopUpAdapter(ArrayList<VZGifAspectRatio> gifList,
                             String key){
            mAspectList = gifList;
            mKey = key;
        }

        SettingsPopUpAdapter(String key, ArrayList<GIFOutputQuality> gifOutputQualityList){
            mOutputQuality = gifOutputQualityList;
            mKey = key;
        }

        @Override
        public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_popup_item_view, parent, false);
            SettingsViewHolder mViewHolder = new SettingsViewHolder(v);

            return mViewHolder;
        }

        /**
         * For height rows, the selection flag is set when the row height equals the current
         * height. For output-quality rows, it is set when the label equals mGifOutputQualityValue.
         * Aspect-ratio rows are never marked.
         */
        @Override
        public void onBindViewHolder(SettingsViewHolder holder, int position) {
            switch (mKey) {
                case "VIZMATO_GIF_PRESET_BACK_KEY":
                case "VIZMATO_PRESET_BACK_KEY":
                case "VIZMATO_PRESET_FRONT_KEY":
                case "VIZMATO_GIF_PRESET_FRONT_KEY":
                    holder.mOption.setText(String.valueOf(mList.get(position).height));
                    if (mSelectedHeight == mList.get(position).height) {
                        holder.mSelection.setSelected(true);
                    }
                    break;
                case "Aspect_ratio":
                    holder.mOption.setText(mAspectList.get(position).getText());
                    break;
                // Every key other than the four preset keys and "Aspect_ratio" is treated as
                // output quality.
                default:
                    holder.mOption.setText(mOutputQuality.get(position).getLabel());
                    if(mGifOutputQualityValue.equals(mOutputQuality.get(position).getLabel()))
                        holder.mSelection.setSelected(true);
                    break;
            }
            holder.mOption.setTypeface(mTypeface);
            // The radio image drawable is rebuilt on every bind from the off, off and on
            // radio-button resources.
            holder.mSelection.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getBaseContext(),
                    R.drawable.radiobutton_off, R.drawable.radiobutton_off, R.drawable.radiobutton_on));
        }

        /**
         * Mirrors the key dispatch of onBindViewHolder; any other key counts mOutputQuality.
         */
        @Override
        public int getItemCount() {
            switch (mKey){
                case "VIZMATO_GIF_PRESET_BACK_KEY":
                case "VIZMATO_PRESET_BACK_KEY":
                case "VIZMATO_PRESET_FRONT_KEY":
                case "VIZMATO_GIF_PRESET_FRONT_KEY":
                    return mList.size();
                case "Aspect_ratio":
                    return mAspectList.size();
            }
            return mOutputQuality.size();
        }


        /**
         * Each row view listens for its own taps and reads the row position at tap time through
         * getAdapterPosition.
         */
        class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView mOption;
            ImageView mSelection;

            SettingsViewHolder(View itemView) {
                super(itemView);
                mOption = (TextView) itemView.findViewById(R.id.option);
                mSelection = (ImageView) itemView.findViewById(R.id.selection);
                itemView.setOnClickListener(this);
            }

            /**
             * Stages the tapped row's value in mEditor and updates the activity's field and label.
             * Taps on aspect-ratio rows stage nothing. The dialog is dismissed in every case.
             */
            @Override
            public void onClick(View v) {
                if (mKey.equals("VIZMATO_GIF_PRESET_BACK_KEY") || mKey.equals("VIZMATO_PRESET_BACK_KEY") ||
                        mKey.equals("VIZMATO_PRESET_FRONT_KEY") || mKey.equals("VIZMATO_GIF_PRESET_FRONT_KEY")) {
                    mEditor.putInt(mKey, mList.get(getAdapterPosition()).height);
                    updateValue(mKey, mList.get(getAdapterPosition()).height);
                } else if(mKey.equals("Output_quality")) {
                    mEditor.putString(mKey, mOutputQuality.get(getAdapterPosition()).getLabel());
                    mGifOutputQualityValue = mOutputQuality.get(getAdapterPosition()).getLabel();
                    mOutputQualityValueTextView.setText(mOutputQuality.get(getAdapterPosition()).getLabel());
                }
                mDialog.dismiss();
            }
        }
    }
}
