/*
 * Robolectric tests of the category editor UpravCategori, reached from TV's drawer. Its list shows
 * each category as its cat number plus one and its name. Add stores a trimmed, lower-cased name in
 * the categori table under the next cat number. Deleting a user category moves later numbers down
 * by one in categori and in both channel tables. The helpers open the editor, read the list
 * adapter, find dialog fragments by tag and look up the cat column by name.
 */
package am.gm.tv.gm_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private static UpravCategori editor() {
        return FromDrawer.open(FromDrawer.startTv(), R.id.category, UpravCategori.class);
    }

    private static List<String> items(UpravCategori uc) {
        ListAdapter a = ((ListView) uc.findViewById(R.id.listCucak1)).getAdapter();
        List<String> s = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            s.add((String) a.getItem(i));
        }
        return s;
    }

    private static Dialog dialog(UpravCategori uc, String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) uc.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is missing or not added counts as no dialog, so a test can assert that a
        // dialog was never opened or has gone.
        return f == null || !f.isAdded() ? null : f.getDialog();
    }

    /** Types a name into the add dialog (opened by the Add button) and taps Save. */
    private static Dialog add(UpravCategori uc, String name) {
        uc.findViewById(R.id.add1).performClick();
        Dialog d = dialog(uc, "dlgAdd");
        ((EditText) d.findViewById(R.id.editText)).setText(name);
        d.findViewById(R.id.but_catSave).performClick();
        ShadowLooper.idleMainLooper();
        return d;
    }

    private static void tapItem(UpravCategori uc, int position) {
        ListView list = uc.findViewById(R.id.listCucak1);
        // The view is null and the id equals the position; the editor's click handling only needs
        // the position.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static int cat(SQLiteDatabase db, String table, String name) {
        // Fails the test when the name is absent. Otherwise it reads the first matching row, so a
        // duplicate name would go unseen.
        try (Cursor c = db.query(table, new String[]{"cat"}, "name = ?", new String[]{name}, null, null, null)) {
            assertTrue(name + " in " + table, c.moveToFirst());
            return c.getInt(0);
        }
    }

    @Test
    public void editorListsTheEightBuiltInCategories() {
        UpravCategori uc = editor();
        assertEquals(Arrays.asList("1  Other", "2  Public", "3  Music", "4  For children", "5  News",
                "6  Sport", "7  Entertaining", "8  Learning"), items(uc));
    }

    @Test
    public void addStoresANewNameLowerCasedAsTheNextNumber() {
        UpravCategori uc = editor();
        add(uc, "  Cooking ");
        // The shown number is cat plus one: the ninth row, index 8, shows 9 while categori stores
        // 8.
        assertEquals("9  cooking", items(uc).get(8));
        assertEquals(8, cat(new DBHelper(uc).getReadableDatabase(), "categori", "cooking"));

        // An empty field does nothing: the dialog stays open and no row is added.
        Dialog d = add(uc, "   ");
        // A blank field only trims to empty, so Save leaves the dialog up and the list unchanged.
        assertTrue(d.isShowing());
        assertEquals(9, items(uc).size());
        d.cancel();
        ShadowLooper.idleMainLooper();

        // A name that exists, a built-in one in any case, gives the alert and adds nothing.
        add(uc, "NEWS");
        // The name is matched without regard to case, so NEWS hits the built-in News. The alert
        // quotes the stored spelling in angle brackets, followed by catup.
        assertEquals("<News>." + uc.getString(R.string.catup),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(9, items(uc).size());
    }

    @Test
    public void deleteMovesChannelsInTheSharedAndPlaylistTables() {
        UpravCategori uc = editor();
        add(uc, "cooking");
        add(uc, "travel");
        SQLiteDatabase db = new DBHelper(uc).getWritableDatabase();
        // A playlist import leaves its channels in chanel and in its own chanel1.
        for (String table : new String[]{"chanel", "chanel1"}) {
            ContentValues cv = new ContentValues();
            cv.put("name", "kitchen");
            // Cat 8 and 9 are the two user categories just added, cooking and travel.
            cv.put("cat", 8);
            db.insert(table, null, cv);
            cv.put("name", "trip");
            cv.put("cat", 9);
            db.insert(table, null, cv);
        }

        // A built-in category cannot be deleted.
        tapItem(uc, 3);
        assertEquals(uc.getString(R.string.non_del), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(uc, "dlgDel"));

        // Position 8 is cooking (cat 8), the first user category.
        tapItem(uc, 8);
        dialog(uc, "dlgDel").findViewById(R.id.but_delSave).performClick();
        ShadowLooper.idleMainLooper();

        // With cat 8 removed, travel moves from 9 to 8, so the last two rows read 8 Learning and 9
        // travel.
        assertEquals(Arrays.asList("8  Learning", "9  travel"), items(uc).subList(7, 9));
        assertEquals(8, cat(db, "categori", "travel"));
        for (String table : new String[]{"chanel", "chanel1"}) {
            // kitchen, left without its category, falls back to cat 0 (Other), while trip follows
            // travel down from 9 to 8. This holds in both channel tables.
            assertEquals(table, 0, cat(db, table, "kitchen"));
            assertEquals(table, 8, cat(db, table, "trip"));
        }
    }
}
