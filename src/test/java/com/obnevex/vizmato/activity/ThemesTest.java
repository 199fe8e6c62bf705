package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.parser.ThemeParser;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.services.VZMovieMakerService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 7: the themes screen and a theme's detail. The theme list comes from the slideshow engine
 * (native, absent here) through the movie maker service, whose creation loads that engine: the
 * test hands the screen the list the theme task delivers, in the engine's list format.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private static final String ENGINE_THEME_LIST = "Happy|Happy||previews/happy.mp4\nParty|Party||previews/party.mp4\n";

    private Application app;

    @Before
    public void serviceStopsAtTheAbsentEngine() {
        app = RuntimeEnvironment.getApplication();
        try {
            Robolectric.buildService(VZMovieMakerService.class).create();
            fail("the slideshow engine is absent: the movie maker service cannot be made");
        } catch (LinkageError expected) {
            // the native Cinema library is absent: the service's screens run unbound
        }
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, VZMovieMakerService.class));
    }

    @Test
    public void themesAreListedAndOpeningOneShowsItsDetail() {
        Intent fromMovieScreen = new Intent(app, DZThemesActivity.class).putExtra(DZThemesActivity.KEY_IS_SELECTOR, true);
        DZThemesActivity themes = Robolectric.buildActivity(DZThemesActivity.class, fromMovieScreen).setup().get();

        themes.onThemesReceived(ThemeParser.parseThemes(ENGINE_THEME_LIST));
        RecyclerView list = themes.findViewById(R.id.themes_recyclerview);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        TextView partyTitle = list.getChildAt(1).findViewById(R.id.themeTitle);
        assertEquals(app.getString(R.string.slideshow_theme_name_party), partyTitle.getText().toString());

        list.getChildAt(1).findViewById(R.id.btnThemePreview).performClick();
        ShadowActivity.IntentForResult detailIntent = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(DZThemeDetailActivity.class.getName(), detailIntent.intent.getComponent().getClassName());

        DZThemeDetailActivity detail = Robolectric.buildActivity(DZThemeDetailActivity.class, detailIntent.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView description = detail.findViewById(R.id.theme_description);
        assertEquals(app.getString(R.string.party_theme_description), description.getText().toString());

        detail.findViewById(R.id.btnSelectTheme).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        VZTheme chosen = shadowOf(detail).getResultIntent().getParcelableExtra("Theme");
        assertEquals("Party", chosen.getIdentifier());
    }
}
