/*
 * Drives the Setings screen under Robolectric. Each test reaches it through FromDrawer, taps a row
 * of one of its three lists and works the dialog shown under the fragment tag st_dlg. It then
 * checks the values saved in the "TV" SharedPreferences and what the app does next: a finished and
 * restarted screen, a scheduled restart alarm, new colours, a start at boot or emptied image
 * caches. The helpers idle the main looper around taps, so fragment transactions and posted work
 * finish before any assertion.
 */
package am.gm.tv.gm_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import am.gm.tv.gm_tv.Set_Dial.Dial_Autostar;
import am.gm.tv.gm_tv.Set_Dial.Dial_Cache;
import am.gm.tv.gm_tv.Set_Dial.Dial_Gamma;
import am.gm.tv.gm_tv.Set_Dial.Dial_Player;
import am.gm.tv.gm_tv.Set_Dial.Dial_UDP;
import am.gm.tv.gm_tv.Set_Dial.Dial_lang;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The file the settings dialogs write to; every saved choice below is read from it.
     */
    private static SharedPreferences prefs() {
        return Host.app().getSharedPreferences("TV", Context.MODE_PRIVATE);
    }

    private static Setings setings() {
        // Each call starts a new TV screen and opens Setings from its R.id.setings drawer item.
        return FromDrawer.open(FromDrawer.startTv(), R.id.setings, Setings.class);
    }

    private static DialogFragment shown(Setings s) {
        // Showing a DialogFragment commits a fragment transaction that runs later on the main
        // looper, so without idling first the lookup can return null; every settings dialog uses
        // the same tag, so this finds whichever one is attached.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) s.getFragmentManager().findFragmentByTag("st_dlg");
    }

    /** Taps an item of one of the settings lists and returns the dialog it shows. */
    private static Dialog pick(Setings s, int list, int position) {
        ((ListView) s.findViewById(list)).performItemClick(null, position, position);
        return shown(s).getDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling lets work posted by the click, such as a dismiss, a saved value or a finish, run
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static int resId(Drawable d) {
        // Robolectric's shadow keeps the resource id a drawable was loaded from, so backgrounds
        // are compared by id rather than by pixels.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void settingsListsOpenTheirDialogs() {
        Setings s = setings();
        // These counts must agree with the table below: four rows in the first list, three in the
        // second, one in the third.
        assertEquals(4, ((ListView) s.findViewById(R.id.listSet1)).getAdapter().getCount());
        assertEquals(3, ((ListView) s.findViewById(R.id.listSet2)).getAdapter().getCount());
        assertEquals(1, ((ListView) s.findViewById(R.id.listSet3)).getAdapter().getCount());
        // Each row holds a list id, the position tapped, and the DialogFragment class expected for
        // that tap.
        Object[][] items = {
                {R.id.listSet1, 0, Dial_lang.class}, {R.id.listSet1, 1, Dial_Gamma.class},
                {R.id.listSet1, 2, DialogVid.class}, {R.id.listSet1, 3, DialogSort.class},
                {R.id.listSet2, 0, Dial_Player.class}, {R.id.listSet2, 1, Dial_UDP.class},
                {R.id.listSet2, 2, Dial_Autostar.class}, {R.id.listSet3, 0, Dial_Cache.class}};
        for (Object[] item : items) {
            assertTrue(pick(s, (Integer) item[0], (Integer) item[1]).isShowing());
            assertEquals(item[2], shown(s).getClass());
            // Dismissed so the next pick finds the new dialog rather than this one.
            shown(s).dismiss();
        }
    }

    /** Runs a tap that ends in System.exit, with the exit refused. */
    private static void withoutExit(Runnable tap) {
        SecurityManager old = System.getSecurityManager();
        // Both checkPermission overloads allow everything, so installing this manager and the rest
        // of the tap are not blocked; only checkExit refuses, which turns System.exit into a
        // SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            tap.run();
            // Reached only if the tap returned without exiting; AssertionError is not a
            // SecurityException, so the catch below lets it through.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            // the app would end here and the alarm start it again
        } finally {
            // Restored in finally, so later tests run with the earlier manager even when the tap
            // fails.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void languageIsSavedAndTheRestartedAppSpeaksIt() {
        Setings s = setings();
        Dialog d = pick(s, R.id.listSet1, 0);
        // The second radio button is Russian; the first is expected to be checked before any
        // choice is made.
        RadioButton russian = d.findViewById(R.id.radioLang2);
        assertEquals(s.getString(R.string.dialogs_lang_russian), russian.getText().toString());
        assertTrue(((RadioButton) d.findViewById(R.id.radioLang1)).isChecked());

        // The click saves the choice and exits; the exit is refused so the test can go on.
        withoutExit(russian::performClick);
        // radioLang2 is stored as index 1 in langRad.
        assertEquals(1, prefs().getInt("langRad", 0));
        AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent holds the intent that would reopen the app; its shadow gives
        // that intent back.
        Intent restart = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();

        // The fresh process: Global is created first, then the alarm reopens the screen.
        ((Global) Host.app()).onCreate();
        Setings again = Host.open(restart);
        // The title, with its three leading spaces, and the first list row are the Russian
        // strings, which shows the restarted screen took the saved language.
        assertEquals("   Настройки", again.getSupportActionBar().getTitle().toString());
        assertEquals("Язык", ((TextView) ((ListView) again.findViewById(R.id.listSet1)).getAdapter()
                .getView(0, null, null)).getText().toString());
    }

    @Test
    public void categoryTitlesOfEachLanguageAreTheNamesStartSeeds() {
        FromDrawer.startTv();
        SQLiteDatabase db = new DBHelper(Host.app()).getReadableDatabase();
        int[] titles = {R.string.title1, R.string.title2, R.string.title3, R.string.title4,
                R.string.title5, R.string.title6, R.string.title7, R.string.title8};
        Set<String> names = new HashSet<>();
        // For languages 1 to 3, Global is created again after langRad is set, so getString returns
        // that language's titles; each of the eight lowercased titles must be a categori row whose
        // cat is its index, so title1 maps to 0 and title8 to 7.
        for (int lang = 1; lang < 4; lang++) {
            // commit writes at once, so the re-created Global reads the new value.
            prefs().edit().putInt("langRad", lang).commit();
            ((Global) Host.app()).onCreate();
            for (int i = 0; i < 8; i++) {
                String name = Host.app().getString(titles[i]).toLowerCase();
                names.add(name);
                try (Cursor c = db.query("categori", new String[]{"cat"}, "name = ?", new String[]{name},
                        null, null, null)) {
                    assertTrue(lang + ": " + name, c.moveToFirst());
                    assertEquals(name, i, c.getInt(0));
                }
            }
        }
        // 8 titles × 3 languages = 24 distinct names, so no two languages share a title.
        assertEquals("each language has its own names", 24, names.size());
    }

    @Test
    public void greenColoursTheScreenAndItsDialogs() {
        Setings s = setings();
        // radioGamma2 is saved as ColorRad 1 and finishes the screen, which is expected to restart
        // with the new colours.
        click(pick(s, R.id.listSet1, 1), R.id.radioGamma2);
        assertEquals(1, prefs().getInt("ColorRad", 0));
        assertTrue(s.isFinishing());

        // The restarted Setings is built from the intent the finishing screen started.
        Setings green = Host.open(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(green.getResources().getColor(R.color.tulbar1),
                ((ColorDrawable) green.findViewById(R.id.toolbar3).getBackground()).getColor());
        assertEquals(R.drawable.content1, resId(green.findViewById(R.id.container3).getBackground()));
        // The UDP dialog shows that dialogs take the second colour set too, in both the window
        // background and the Save button.
        Dialog d = pick(green, R.id.listSet2, 1);
        assertEquals(R.drawable.dialog12, resId(shadowOf(d.getWindow()).getBackgroundDrawable()));
        assertEquals(R.drawable.custom_button1, resId(d.findViewById(R.id.but_udpSave).getBackground()));
    }

    @Test
    public void viewAndSortAreSavedAndTheScreenReopens() {
        Setings s = setings();
        click(pick(s, R.id.listSet1, 2), R.id.radioButton2);
        // radioButton2 is saved as 10, not 1, in vid; the sort dialog below does the same with
        // sort.
        assertEquals(10, prefs().getInt("vid", 0));
        assertTrue(s.isFinishing());

        Setings again = Host.open(shadowOf(Host.app()).getNextStartedActivity());
        // The second choice is made on the reopened screen, since the first one finished the old
        // screen.
        click(pick(again, R.id.listSet1, 3), R.id.radioSort2);
        assertEquals(10, prefs().getInt("sort", 0));
        assertTrue(again.isFinishing());
    }

    @Test
    public void playerIsSaved() {
        Setings s = setings();
        Dialog d = pick(s, R.id.listSet2, 0);
        assertTrue(((RadioButton) d.findViewById(R.id.radioPlayer1)).isChecked());
        click(d, R.id.radioPlayer2);
        assertEquals(10, prefs().getInt("play", 0));
        // Choosing a player saves it and dismisses the dialog in the same click.
        assertFalse(d.isShowing());
    }

    private static void type(Dialog d, String... values) {
        // Values are set in this order, so callers pass at least five: four address parts, then
        // the port.
        int[] ids = {R.id.ip1, R.id.ip2, R.id.ip3, R.id.ip4, R.id.port};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) d.findViewById(ids[i])).setText(values[i]);
        }
    }

    @Test
    public void udpProxyIsSavedOnlyInRangeAndClearResetsTheFields() {
        Setings s = setings();
        Dialog d = pick(s, R.id.listSet2, 1);
        // 256 is out of range for an address part, so Save must refuse it.
        type(d, "127", "0", "0", "256", "8080");
        ((CheckBox) d.findViewById(R.id.checkBox)).setChecked(true);
        click(d, R.id.but_udpSave);
        // A refused save shows the R.string.ip toast, writes no ip4 and keeps the dialog open for
        // correction.
        assertEquals(s.getString(R.string.ip), ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("ip4", null));
        assertTrue(d.isShowing());

        ((EditText) d.findViewById(R.id.ip4)).setText("1");
        click(d, R.id.but_udpSave);
        assertFalse(d.isShowing());
        // Each part is stored under its own string key; joined, they give back the address typed,
        // and the ticked box is stored as 1.
        assertEquals("127.0.0.1:8080", prefs().getString("ip1", "") + "." + prefs().getString("ip2", "") + "."
                + prefs().getString("ip3", "") + "." + prefs().getString("ip4", "") + ":" + prefs().getString("port", ""));
        assertEquals(1, prefs().getInt("checkBox", 0));

        d = pick(s, R.id.listSet2, 1);
        // Reopening fills the fields from the saved values.
        assertEquals("8080", ((EditText) d.findViewById(R.id.port)).getText().toString());
        click(d, R.id.but_udpClear);
        // Clear resets the dialog's fields, for example ip1 to "0" with the box unticked; the
        // saved keys are not checked here.
        assertEquals("0", ((EditText) d.findViewById(R.id.ip1)).getText().toString());
        assertFalse(((CheckBox) d.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void autostartOnStartsTheAppAtBoot() {
        Setings s = setings();
        // radioAutostart2 saves autostartRad 1.
        click(pick(s, R.id.listSet2, 2), R.id.radioAutostart2);
        assertEquals(1, prefs().getInt("autostartRad", 0));
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast to its receiver, which is expected to start Start.
        ShadowLooper.idleMainLooper();
        assertEquals(Start.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cacheClearEmptiesTheImageLoadersCaches() throws Exception {
        // A fresh process: the loader is a singleton that outlives Robolectric's tests.
        ImageLoader.getInstance().destroy();
        Setings s = setings();
        ImageLoader loader = ImageLoader.getInstance();
        // One item goes into each cache: a 1×1 bitmap in memory and a one-byte file on disk under
        // a URL key.
        loader.getMemoryCache().put("logo", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        loader.getDiskCache().save("http://logos.test/a.png", new ByteArrayInputStream(new byte[]{1}), null);
        // buttonCache2 in the cache dialog must empty both caches.
        click(pick(s, R.id.listSet3, 0), R.id.buttonCache2);
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertFalse(loader.getDiskCache().get("http://logos.test/a.png").exists());
    }
}
