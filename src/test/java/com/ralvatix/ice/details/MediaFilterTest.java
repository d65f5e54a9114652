/*
 * Checks the filter dialog of the movie and song tabs against the catalogue that the train's
 * server sends. openCategory selects a tab, clicks the floating button, takes the newest dialog
 * and clicks a category row in it. values lays out the value list so its rows exist as children,
 * and valueNames and tick read or click those rows by their text. The test searches, picks a
 * category again, ticks values through a reused row and by name, applies with OK, waits for each
 * grid to show only matching tiles, and finally resets the movie grid.
 */
package com.ralvatix.ice.details;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.OnTheTrain;
import com.ralvatix.ice.R;
import com.ralvatix.ice.fragments.MoviesFragment;
import com.ralvatix.ice.fragments.SongsFragment;
import com.ralvatix.ice.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaFilterTest extends OnTheTrain {


    /** Opens the filter dialog of the tab and picks the category; returns the dialog. */
    private static Dialog openCategory(MainActivity main, int tab, int category) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        main.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView categories = dialog.findViewById(R.id.media_category_filter);
        // No row view is passed; position and id are both the category index.
        categories.performItemClick(null, category, category);
        return dialog;
    }

    private static ListView values(Dialog dialog) {
        ListView values = dialog.findViewById(R.id.media_detils_filter);
        // ListView only creates row views during layout, so without the measure and layout
        // getChildCount would be 0.
        values.measure(0, 0);
        values.layout(0, 0, 1080, 4000);
        return values;
    }

    private static List<String> valueNames(Dialog dialog) {
        List<String> names = new ArrayList<>();
        ListView values = values(dialog);
        for (int i = 0; i < values.getChildCount(); i++) {
            names.add(((TextView) values.getChildAt(i).findViewById(R.id.media_filter_details_value)).getText().toString());
        }
        return names;
    }

    private static void tick(Dialog dialog, String value) {
        ListView values = values(dialog);
        for (int i = 0; i < values.getChildCount(); i++) {
            // Clicks each row whose text equals the value; a value not shown is not clicked, and a
            // second call clicks the box again.
            if (((TextView) values.getChildAt(i).findViewById(R.id.media_filter_details_value)).getText().toString().equals(value)) {
                ((CheckBox) values.getChildAt(i).findViewById(R.id.media__filter_details_cb)).performClick();
            }
        }
    }

    @Test
    public void filtersNarrowEachGridAndResetShowsAll() throws Exception {
        MainActivity main = AppTestSupport.startOnTrain();

        Dialog movies = openCategory(main, 0, 0);
        assertEquals(List.of("Hindi", "English", "Tamil"), valueNames(movies));
        ((SearchView) movies.findViewById(R.id.searchView)).setQuery("hin", false);
        // Waited for rather than read at once; "hin" leaves only Hindi.
        AppTestSupport.pumpUntil(() -> valueNames(movies).equals(List.of("Hindi")), 5000);
        // the category picked again lists all its values, not the last search's
        ((ListView) movies.findViewById(R.id.media_category_filter)).performItemClick(null, 0, 0);
        // as on a scroll, the list hands the first value's row view to the third value
        ListView again = movies.findViewById(R.id.media_detils_filter);
        // getView for position 2 is handed the row built for position 0, so the checkbox clicked
        // next must stand for the third value, Tamil.
        View reused = again.getAdapter().getView(2, again.getAdapter().getView(0, null, again), again);
        ((CheckBox) reused.findViewById(R.id.media__filter_details_cb)).performClick();
        // Clicking through a reused row must not change which values are listed.
        assertEquals(List.of("Hindi", "English", "Tamil"), valueNames(movies));
        tick(movies, "Tamil");
        ((SearchView) movies.findViewById(R.id.searchView)).setQuery("", false);
        // Clearing the search must bring all three values back before Tamil is clicked by name
        // again.
        AppTestSupport.pumpUntil(() -> valueNames(movies).size() == 3, 5000);
        tick(movies, "Tamil");
        movies.findViewById(R.id.button_OK).performClick();
        AppTestSupport.pumpUntil(() -> AppTestSupport.gridNames(main, MoviesFragment.class, R.id.grid_view_Movies)
                .equals(List.of("a_very_long_movie_fi...")), 5000);

        Dialog songTypes = openCategory(main, 1, 0);
        assertEquals(List.of("Audio"), valueNames(songTypes));
        // Cancel closes the dialog without applying anything.
        songTypes.findViewById(R.id.button_Cancel).performClick();
        // Category 3 of the songs tab lists two values.
        Dialog singers = openCategory(main, 1, 3);
        assertEquals(List.of("Lata", "Kishore"), valueNames(singers));
        tick(singers, "Kishore");
        singers.findViewById(R.id.button_OK).performClick();
        AppTestSupport.pumpUntil(() -> AppTestSupport.gridNames(main, SongsFragment.class, R.id.grid_view_songs)
                .equals(List.of("evening_song.mp3")), 5000);

        Dialog reset = openCategory(main, 0, 0);
        reset.findViewById(R.id.button_Reset).performClick();
        // After reset both movies are back, two tiles.
        AppTestSupport.pumpUntil(() -> AppTestSupport.gridNames(main, MoviesFragment.class, R.id.grid_view_Movies).size() == 2, 5000);
    }
}
