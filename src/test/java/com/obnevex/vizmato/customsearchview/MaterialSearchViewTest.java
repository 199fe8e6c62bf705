/*
 * Drives the search view on the Robolectric main looper. Text set before openSearch is not
 * reported, each change while the view is open reaches onSearch in order, and the delayed
 * suggestion loader ends up listing only the last query. The second test holds background work in
 * a paused executor so that a search is still in flight when the query is cleared, then checks the
 * loading bar. Both tests reach inner views through find, which walks the view tree.
 */
package com.obnevex.vizmato.customsearchview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaterialSearchViewTest {

    @Test
    public void typingSearchesEachQueryAndSuggestsOnlyTheLastOne() throws Exception {
        MaterialSearchView view = new MaterialSearchView(RuntimeEnvironment.getApplication());
        // Records listener calls in arrival order, with open and close as markers, so the final
        // assertion checks both which queries were searched and when.
        final List<String> searched = new ArrayList<>();
        view.setOnSearchListener(new SearchViewListener() {
            @Override public void onSearch(String currentQuery) { searched.add(currentQuery); }
            @Override public void onClearSearch() { }
            @Override public void onHidingKeyboard() { }
            @Override public void onCancelSearch() { }
            @Override public void searchViewOpened() { searched.add("<opened>"); }
            @Override public void searchViewClosed() { searched.add("<closed>"); }
        });

        EditText field = (EditText) view.getSearchView();
        // Set before openSearch, so it must not be reported: the expected list starts with the
        // open marker.
        field.setText("hidden");
        view.openSearch();
        field.setText("ro");
        field.setText("rock");

        // The loader waits 400 ms after the last change, then fetches in the background.
        ListAdapter suggestions = find(view, ListView.class).getAdapter();
        // Runs the main looper 450 ms ahead, past the 400 ms pause, so the loader's delayed task
        // fires with 50 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        // The fetch runs on a real background thread here, so the test polls up to 100 times with
        // 20 ms sleeps, about 2 s in all, and idles the looper each round to deliver the result;
        // the loop stops as soon as a row appears.
        for (int i = 0; i < 100 && suggestions.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.closeSearch();

        assertEquals(List.of("<opened>", "ro", "rock", "<closed>"), searched);
        // One row only: "ro" was replaced within the 400 ms window, so only "rock" was ever
        // fetched.
        assertEquals(1, suggestions.getCount());
        assertEquals("rock", suggestions.getItem(0));
    }

    @Test
    public void clearingTheQueryWhileASearchRunsHidesTheLoadingIndicator() throws Exception {
        // Submitted background work waits here until runAll, which keeps the search pending while
        // the query changes.
        PausedExecutorService background = new PausedExecutorService();
        // Routes AsyncTask background work through the paused executor instead of running it on
        // its own.
        ShadowPausedAsyncTask.overrideExecutor(background);
        MaterialSearchView view = new MaterialSearchView(RuntimeEnvironment.getApplication());
        EditText field = (EditText) view.getSearchView();
        view.openSearch();
        field.setText("rock");

        // The search starts after the 400 ms pause and shows the indicator; the query is then
        // cleared before its result arrives, which cancels it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        ProgressBar loading = find(view, ProgressBar.class);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Cleared while the search is still queued, which must cancel it.
        field.setText("");
        // The held work runs only now, and once its outcome reaches the main looper the bar must
        // still be GONE.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, loading.getVisibility());
    }

    /**
     * Depth-first, pre-order search that checks v itself first and returns the first match; it
     * returns null when nothing matches, and the callers use the result without a null check.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
