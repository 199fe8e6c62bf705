/*
 * Drives the settings screen by clicking its views and reads the results back from the program's
 * shared preferences and from DZDazzleApplication. popup opens a setting's choice dialog and lays
 * out its list at a fixed 480 by 800, so the rows exist as child views for options to read.
 * Choices show on the screen at once but are stored only when done is pressed; leaving by the
 * toolbar stores none of them, though opening the screen already lowers a stored preset that the
 * camera cannot record.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.model.GIFOutputQuality;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen: a setting changed there is stored and read by the program. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same preferences the screen writes to, read back after its buttons are pressed.
     */
    private final SharedPreferences prefs = Utils.getVizmatoPrefs(RuntimeEnvironment.getApplication());

    /** Opens the settings screen as the home screen's drawer does (an Intent with no extras). */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps a row of the setting and returns the popup's rows. */
    private static RecyclerView popup(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.settings_recycler_view);
        // A RecyclerView makes no child views until it is measured and laid out; without this,
        // getChildCount would be 0 and options would return an empty list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static List<String> options(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.option)).getText().toString());
        return shown;
    }

    @Test
    public void aChangedSettingIsStoredOnDoneAndReadByTheGifExport() {
        SettingActivity settings = open();
        // Toggles a switch. Both boolean assertions below use the opposite of their expected value
        // as default, so they pass only if the value was actually written.
        settings.findViewById(R.id.switch1).performClick();
        RecyclerView qualities = popup(settings, R.id.output_quality_value);
        String low = GIFOutputQuality.GIFOutputQualityLow.getLabel();
        assertEquals(low, options(qualities).get(0));
        qualities.getChildAt(0).performClick();
        // Picking a row updates the label at once, but nothing is stored until done.
        assertEquals(low, ((TextView) settings.findViewById(R.id.output_quality_value)).getText().toString());
        assertEquals(settings.getString(R.string.settings_done), ((TextView) settings.findViewById(R.id.done)).getText().toString());

        settings.findViewById(R.id.done).performClick();

        assertTrue(settings.isFinishing());
        assertFalse(prefs.getBoolean("new_features_and_update", true));
        assertTrue(prefs.getBoolean("getting_featured", false));
        assertEquals(low, prefs.getString("Output_quality", null));
        // The GIF export's default output is the stored quality, read back as the GIFOutputQuality
        // value.
        assertEquals(GIFOutputQuality.GIFOutputQualityLow, DZDazzleApplication.getGifDefaultOutputWidth());
    }

    @Test
    public void eachCameraOffersOnlyThePresetsItSupportsAndATooHighChoiceIsLowered() {
        // The back camera can record up to 1080 and the front up to 720, yet the stored front
        // choice is 1080, above the front camera's maximum.
        prefs.edit().putInt("vizmato_back_camera_max_preset", 1080)
                .putInt("vizmato_front_camera_max_preset", 720)
                .putInt("VIZMATO_PRESET_FRONT_KEY", 1080).commit();
        SettingActivity settings = open();

        // Opening the screen alone lowers the front choice from 1080 to 720. It also stores 1080
        // for the back camera, whose preset was unset, and no done press is needed for either.
        assertEquals(720, prefs.getInt("VIZMATO_PRESET_FRONT_KEY", -1));
        assertEquals(1080, prefs.getInt("VIZMATO_PRESET_BACK_KEY", -1));
        assertEquals("Back camera: 1080", ((TextView) settings.findViewById(R.id.recording_quality_value)).getText().toString());
        assertEquals("Front camera: 720", ((TextView) settings.findViewById(R.id.front_recording_quality_value)).getText().toString());
        List<String> front = options(popup(settings, R.id.front_recording_quality_value));
        // Each popup lists the presets up to that camera's maximum: the front stops at 720.
        assertEquals(List.of("480", "720"), front);
        // Dismissed so that the back camera's dialog becomes the latest one for the next popup
        // call.
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView back = popup(settings, R.id.recording_quality_value);
        assertEquals(List.of("480", "720", "1080"), options(back));
        // Row 1 is "720"; pressing done then stores it, lowering the back preset from 1080.
        back.getChildAt(1).performClick();
        settings.findViewById(R.id.done).performClick();
        assertEquals(720, prefs.getInt("VIZMATO_PRESET_BACK_KEY", -1));
    }

    @Test
    public void leavingByTheToolbarDropsTheChanges() {
        SettingActivity settings = open();
        settings.findViewById(R.id.switch2).performClick();
        androidx.appcompat.widget.Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // the navigation button is the toolbar's first child once its icon is set
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                toolbar.getChildAt(i).performClick();

        assertTrue(settings.isFinishing());
        // The key was never written, because the screen closed without done.
        assertFalse(prefs.contains("getting_featured"));
    }
}
