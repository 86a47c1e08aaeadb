/*
 * Robolectric test of a fresh install. Host.launch runs the app's start and returns the intent it
 * would open next. The test then checks the category and channel tables and the "Start" prefs that
 * the start seeds. Last it opens TV from that intent and checks the list spinner in its toolbar.
 */
package am.gm.tv.gm_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void freshInstallSeedsTablesAndOpensTvWithFavouritesInItsSpinner() {
        Intent next = Host.launch();

        SQLiteDatabase db = new DBHelper(Host.app()).getReadableDatabase();
        assertEquals(30, DatabaseUtils.queryNumEntries(db, "categori"));
        // Expected seeded channels per category, one "cat|count;" pair for each group of the GROUP
        // BY query.
        assertEquals("0|1;1|26;2|15;3|11;4|13;5|27;6|15;7|34;",
                StartSplashTest.rows(db, "SELECT cat, count(*) FROM chanel GROUP BY cat"));
        assertEquals(1, Host.app().getSharedPreferences("Start", 0).getInt("kat", 0));
        assertEquals(1, Host.app().getSharedPreferences("Start", 0).getInt("new_ver", 0));

        TV tv = Host.open(next);
        Spinner lists = Host.find(tv.findViewById(R.id.toolbar), Spinner.class);
        assertNotNull(lists);
        // No playlist is imported here, so there are six slots: item 0 shows the R.string.non text
        // and the last slot shows the R.string.start2 text.
        assertEquals(6, lists.getAdapter().getCount());
        assertEquals(tv.getString(R.string.start2), lists.getAdapter().getItem(5));
        assertEquals(tv.getString(R.string.non), lists.getAdapter().getItem(0));
    }
}
