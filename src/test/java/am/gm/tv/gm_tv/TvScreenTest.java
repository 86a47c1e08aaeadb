/*
 * Robolectric tests of the TV screen after the app's start has run. Each test calls Host.launch to
 * seed the install, then writes playlists, guides and prefs straight into the databases and "TV"
 * prefs. Only after that does it open TV, so the screen reads that data. The helpers reach into
 * TV's pager, page fragments, toolbar and dialogs to tap, long-press, search and pick menu items.
 * They check results through started intents, toasts, alerts, table counts and page titles. The
 * main looper is idled after each UI step so posted work has run before any assertion.
 */
package am.gm.tv.gm_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.gm.tv.gm_tv.Adapter.ChanelForm;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The TV screen, reached from the app's start: lists, pages, search, play, menus, drawer, back. */
@RunWith(RobolectricTestRunner.class)
public class TvScreenTest {

    /**
     * Entries use the form "name|url|cat[|group]". Kino One's fourth field makes importList add a
     * categori row named "cinema" with cat 8, and that row becomes the last page title.
     */
    static final String[] HOME = {"MTV|http://streams.test/mtv|2", "Discovery|http://streams.test/disc|7",
            "Sky Zero|http://streams.test/sky|0", "Kino One|http://streams.test/kino|8|cinema"};

    @Before
    public void setUp() {
        Host.prepare();
    }

    /** The app's start with playlist 1 "home" imported, then TV as the splash opens it. */
    static TV openHome() {
        // Launch runs first so the seeded tables exist before the import writes to them. TV opens
        // last so its first load already sees playlist 1.
        Intent next = Host.launch();
        importList(1, "home", HOME);
        return Host.open(next);
    }

    /**
     * Puts playlist n in place as DialogAddDb's import writes it: a spisokN row per entry
     * ("name|url|cat[|group]"), the channel and its category in chanelN (prior 1 when the playlist
     * gave it) and in the shared chanel table when new there, a categori row for a new group, then
     * the p_list row.
     */
    static void importList(int n, String listName, String... entries) {
        SQLiteDatabase db = new DBHelper(Host.app()).getWritableDatabase();
        int number = 0;
        for (String entry : entries) {
            // split takes a regex, so the pipe is escaped. A three-field entry gives e.length 3
            // and skips the group branch.
            String[] e = entry.split("\\|");
            // newNameF gives the folded name used as the key in chanel, chanelN, favorit and
            // guides. The tests expect "Sky Zero" to become "skyzero" and "MTV" to become "mtv".
            String namef = new AFunkcia().newNameF(e[0]);
            int cat = Integer.parseInt(e[2]);
            // findN returning 1000 is treated as no matching row, so a group name already in
            // categori is not added twice.
            if (e.length > 3 && new AFunkcia().findN(db, "categori", "name", "cat", e[3]) == 1000) {
                insert(db, "categori", "name", e[3], "cat", cat);
            }
            // Numbers count from 1 in entry order, and the spisok cat column is left as an empty
            // string.
            insert(db, "spisok" + n, "number", ++number, "name", e[0], "namef", namef, "url", e[1], "cat", "");
            // Entries in category 0 get prior 0 and all others get prior 1. This lets a later
            // category change be seen as prior 2.
            insert(db, "chanel" + n, "name", namef, "cat", cat, "prior", cat == 0 ? 0 : 1);
            // The shared chanel table is keyed by namef across all playlists, so a channel already
            // there keeps its existing category.
            if (new AFunkcia().findN(db, "chanel", "name", "cat", namef) == 1000) {
                insert(db, "chanel", "name", namef, "cat", cat);
            }
        }
        // The p_list row goes in after the entries. Its db_num n ties the list to spisokN and
        // chanelN.
        insert(db, "p_list", "tupe", "file", "putx", "/sdcard/" + listName + ".m3u", "list_name", listName,
                "db_num", n, "data_c", 0);
        db.close();
    }

    /**
     * Guide dbn as the guide import leaves it: its gid_list row with shift sv2 (minutes), and in
     * myDB<dbn> the channel's guide id and one programme from start to stop (10-second units).
     */
    static void guide(int dbn, int sv2, String namef, String idgid, int start, int stop, String title) {
        SQLiteDatabase db = new DBHelper(Host.app()).getWritableDatabase();
        // The gid_list row lives in the main database, and its dbn_l picks which guide database
        // holds the data.
        insert(db, "gid_list", "name_l", "tv" + dbn, "url_l", "http://guides.test/tv.xml", "dbn_l", dbn, "sv2", sv2);
        db.close();
        // dbn 1 uses DBHelper1, and any other value falls to DBHelper2.
        SQLiteOpenHelper helper = dbn == 1 ? new DBHelper1(Host.app()) : new DBHelper2(Host.app());
        db = helper.getWritableDatabase();
        insert(db, "gid_ch_id", "idgid", idgid, "namef", namef);
        // start and stop are in 10-second units, the same scale as currentTimeMillis / 10000 in
        // the tests.
        insert(db, "program", "idgid", idgid, "start", start, "stop", stop, "title", title, "desc", "", "category", "");
        helper.close();
    }

    /**
     * pairs alternate column name and value. Each value is stored as String.valueOf, so ints go in
     * as text. An odd-length array throws on pairs[i + 1].
     */
    static void insert(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        db.insert(table, null, row);
    }

    static long count(String table, String where, String... args) {
        SQLiteDatabase db = new DBHelper(Host.app()).getReadableDatabase();
        // A null where counts every row of the table.
        long n = DatabaseUtils.queryNumEntries(db, table, where, args);
        db.close();
        return n;
    }

    static List<String> titles(TV tv) {
        ViewPager pager = (ViewPager) tv.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    /** The channel list (or grid) of the given page, as its fragment shows it. */
    static AdapterView<?> page(TV tv, int page) {
        ViewPager pager = (ViewPager) tv.findViewById(R.id.pager);
        // Jumps without smooth scrolling, and the idle lets the pager create the page's fragment
        // before the search below.
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        for (Fragment f : tv.getSupportFragmentManager().getFragments()) {
            // The page is matched by its "arg_page_number" argument. Fragments being removed after
            // a list switch are skipped so a stale page is not returned.
            if (f.isAdded() && !f.isRemoving() && f.getArguments().getInt("arg_page_number") == page) {
                // PageFragment1 shows a list, and any other page fragment shows a grid.
                View list = f.getView().findViewById(f instanceof PageFragment1 ? R.id.listKanalp : R.id.gridViewp);
                return (AdapterView<?>) list;
            }
        }
        throw new AssertionError("no page " + page);
    }

    static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to ChanelForm. An adapter holding other types would throw
            // here.
            names.add(((ChanelForm) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static void tap(AdapterView<?> list, int position) {
        // A freshly built row view is passed, and the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses a channel and returns the menu (DialogLong) it opens. */
    static DialogFragment longPress(TV tv, AdapterView<?> list, int position) {
        // The listener is called directly with a null view, skipping touch timing. The touch-based
        // test below covers that path.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowLooper.idleMainLooper();
        // DialogLong sits on the framework fragment manager under tag "dlglong", not on the
        // support manager that the pages use.
        return (DialogFragment) tv.getFragmentManager().findFragmentByTag("dlglong");
    }

    static void pick(DialogFragment dialog, int listId, int item) {
        ListView list = (ListView) dialog.getView().findViewById(listId);
        list.performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    static SearchView search(TV tv) {
        Toolbar toolbar = (Toolbar) tv.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /** Sets int prefs of "TV", as the settings screen saves them. */
    static void prefs(Object... pairs) {
        SharedPreferences.Editor e = Host.app().getSharedPreferences("TV", 0).edit();
        for (int i = 0; i < pairs.length; i += 2) {
            // Each value is cast to Integer, so only int prefs can be set through this helper.
            e.putInt((String) pairs[i], (Integer) pairs[i + 1]);
        }
        // commit writes at once, so a TV opened right after reads the new values.
        e.commit();
    }

    static Intent nextStarted() {
        // getNextStartedActivity consumes the intent. A second call returns the next one or null,
        // which the asserts rely on.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void spinnerHoldsListsAndFavouritesAndPickingOneShowsItsCategoryPages() {
        Intent next = Host.launch();
        importList(1, "home", HOME);
        importList(2, "sport", "Eurosport|http://streams.test/es|5");
        TV tv = Host.open(next);
        Spinner lists = Host.find(tv.findViewById(R.id.toolbar), Spinner.class);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            items.add((String) lists.getAdapter().getItem(i));
        }
        // The two imported lists are followed by three unused slots and then Favourites, which is
        // item 5.
        assertEquals(Arrays.asList("home", "sport", "empty", "empty", "empty", "Favourites"), items);
        // Categories 0, 2, 7 and 8 of HOME appear after "All" in ascending cat order as Other,
        // Music, Learning and cinema.
        assertEquals(Arrays.asList("All", "Other", "Music", "Learning", "cinema"), titles(tv));
        assertEquals(Arrays.asList("MTV", "Discovery", "Sky Zero", "Kino One"), names(page(tv, 0)));
        assertEquals(Arrays.asList("Kino One"), names(page(tv, 4)));

        lists.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("All", "Sport"), titles(tv));
        assertEquals(Arrays.asList("Eurosport"), names(page(tv, 1)));
        // Picking a list stores its slot in nav_poz, and a newly opened TV below restores it.
        assertEquals(1, tv.getSharedPreferences("TV", 0).getInt("nav_poz", 0));

        TV again = Host.open(new Intent(Host.app(), TV.class));
        assertEquals(Arrays.asList("All", "Sport"), titles(again));

        lists.setSelection(2);
        ShadowLooper.idleMainLooper();
        // An empty slot leaves only the All page, and its header shows a count of 0.
        assertEquals(Arrays.asList("All"), titles(tv));
        assertEquals(" 0", ((TextView) tv.findViewById(R.id.currentListp)).getText());
    }

    @Test
    public void listRowsShowNameLogoAndTheLinkedGuidesProgrammeShiftedBySv2() throws Exception {
        Intent next = Host.launch();
        importList(1, "home", HOME);
        // now is in 10-second units, so 360 units make one hour.
        int now = (int) (System.currentTimeMillis() / 10000);
        int onAir = now - 360; // sv2 60 minutes moves the guide's clock back an hour
        guide(1, 0, "mtv", "mtv.1", now - 100, now + 100, "First guide"); // not the list's guide
        // The programme runs from 30 minutes before to 90 minutes after the shifted clock, which
        // is 720 units in all.
        guide(2, 60, "mtv", "mtv.am", onAir - 180, onAir + 540, "Top 20");
        SQLiteDatabase db = new DBHelper(Host.app()).getWritableDatabase();
        // This row links playlist 1 to guide 2, so guide 1's programme must not be shown.
        insert(db, "pldbn_tgdbn", "pldbn", 1, "tgdbn", 2);
        db.close();
        if (ImageLoader.getInstance().isInited()) { // the loader is one for the JVM: forget earlier logos
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
        try (Server logos = new Server()) {
            logos.put("http://primary.example/Png/mtv.png", new byte[] {1}, 0);
            TV tv = Host.open(next);
            AdapterView<?> list = page(tv, 0);
            // The All page header joins the title and the channel count, which is 4 for HOME.
            assertEquals("All 4", ((TextView) ((View) list.getParent()).findViewById(R.id.currentListp)).getText());

            View row = list.getAdapter().getView(0, null, list);
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
            // The shown times are the stored ones moved forward by sv2, that is onAir - 180 + 360
            // = now - 180 and onAir + 540 + 360 = now + 540.
            String times = hm.format(new Date((now - 180) * 10000L)) + "-" + hm.format(new Date((now + 540) * 10000L));
            assertEquals("MTV", ((TextView) row.findViewById(R.id.text)).getText());
            assertEquals(times + " Top 20", ((TextView) row.findViewById(R.id.text_tv1)).getText());
            LinearLayout.LayoutParams bar = (LinearLayout.LayoutParams) row.findViewById(R.id.imageView3tv).getLayoutParams();
            // 180 of the 720 units have passed, giving the progress bar a weight of 25, within 1.
            assertEquals(25f, bar.weight, 1f);
            assertEquals(3, bar.height);
            View other = list.getAdapter().getView(1, null, list);
            // A channel with no programme shows a single space and a zero-height bar.
            assertEquals(" ", ((TextView) other.findViewById(R.id.text_tv1)).getText());
            assertEquals(0, other.findViewById(R.id.imageView3tv).getLayoutParams().height);
            // The logo request is made off the main thread, so the test polls the Server's log of
            // requests.
            Host.waitFor(10000, () -> logos.requests.contains("http://primary.example/Png/mtv.png"));
        }
    }

    @Test
    public void searchFiltersTheShownPageByName() {
        TV tv = openHome();
        AdapterView<?> all = page(tv, 0);
        // The match ignores case, since "KINO" finds "Kino One". Filtering finishes later, so the
        // count is polled.
        search(tv).setQuery("KINO", false);
        Host.waitFor(5000, () -> all.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Kino One"), names(all));

        AdapterView<?> music = page(tv, 2);
        Host.waitFor(5000, () -> all.getAdapter().getCount() == 4); // the page left shows all again
        search(tv).setQuery("x", false);
        // Music holds only MTV, and "x" matches no name there.
        Host.waitFor(5000, () -> music.getAdapter().getCount() == 0);
    }

    @Test
    public void tapPlaysInMxPlayerProBeforeAd() {
        TV tv = openHome();
        // With MX Player Ad installed, a tap sends an HLS-typed VIEW intent aimed at that package.
        Host.installPlayer(new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen"), "http");
        tap(page(tv, 0), 0);
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://streams.test/mtv", play.getDataString());
        assertEquals("application/x-mpegURL", play.getType());
        assertEquals("com.mxtech.videoplayer.ad", play.getPackage());

        Host.installPlayer(new ComponentName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.pro.ActivityScreen"), "http");
        tap(page(tv, 0), 0);
        // Once the pro package is installed, the next tap targets pro.
        assertEquals("com.mxtech.videoplayer.pro", nextStarted().getPackage());
    }

    @Test
    public void withoutMxPlayerTheToastShowsAndAnyPlayerGetsTheChannel() {
        TV tv = openHome();
        tap(page(tv, 0), 1);
        // No MX Player gives a toast first, and nothing has started yet.
        assertEquals("MX Player is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // The fallback VIEW intent starts only after a delay, with no package, so any player may
        // take it.
        Host.waitFor(6000, () -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Intent play = nextStarted();
        assertEquals("http://streams.test/disc", play.getDataString());
        assertNull(play.getPackage());
    }

    @Test
    public void anyPlayerSettingSendsMulticastThroughTheUdpProxy() {
        Intent next = Host.launch();
        importList(1, "home", "Local|udp://@239.1.2.3:1234|0", "Web|http://streams.test/web|2");
        // play 10 with checkBox 1 routes udp links through the proxy built from the ip1 to ip4 and
        // port prefs.
        prefs("play", 10, "checkBox", 1);
        Host.app().getSharedPreferences("TV", 0).edit().putString("ip1", "192").putString("ip2", "168")
                .putString("ip3", "0").putString("ip4", "1").putString("port", "4022").commit();
        TV tv = Host.open(next);
        tap(page(tv, 0), 0);
        Intent play = nextStarted();
        assertEquals("http://192.168.0.1:4022/udp/239.1.2.3:1234", play.getDataString());
        assertNull(play.getPackage());
        tap(page(tv, 0), 1);
        // An http link passes through the proxy setting unchanged.
        assertEquals("http://streams.test/web", nextStarted().getDataString());
    }

    @Test
    public void switchingTheListBeforeTheDelayedPlayerStartsLeavesNoCrashInListAndGrid() throws Exception {
        Intent next = Host.launch();
        importList(1, "home", HOME);
        importList(2, "sport", "Eurosport|http://streams.test/es|5");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler collects exceptions thrown on any thread, and the finally block puts
        // the old handler back.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // vid 0 shows a list and vid 10 a grid, as the toolbar test below confirms.
            for (int vid : new int[] {0, 10}) {
                prefs("vid", vid, "nav_poz", 0);
                TV tv = Host.open(next);
                tap(page(tv, 0), 1); // no MX Player: the channel starts in 2.5 s
                Host.find(tv.findViewById(R.id.toolbar), Spinner.class).setSelection(1);
                ShadowLooper.idleMainLooper();
                // The sleep outlasts the 2.5 s delayed start, so a start posted against the
                // switched-away page runs inside the loop.
                Thread.sleep(3500);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void noPlayerOrNoNetworkShowsItsAlert() {
        TV tv = openHome();
        // Removing Host.PLAYER leaves no activity for the VIEW intent, which gives the first
        // alert.
        shadowOf(Host.app().getPackageManager()).removeActivity(Host.PLAYER);
        tap(page(tv, 0), 0);
        assertEquals("No video player is installed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Host.installPlayer();
        Host.online(false);
        tap(page(tv, 0), 0);
        assertEquals("No Internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Neither alert case starts an activity.
        assertNull(nextStarted());
    }

    @Test
    public void afterSearchTapAndLongPressActOnTheShownChannelInListAndGrid() {
        Intent next = Host.launch();
        importList(1, "home", HOME);
        prefs("play", 10);
        for (int vid : new int[] {0, 10}) {
            prefs("vid", vid);
            TV tv = Host.open(next);
            AdapterView<?> all = page(tv, 0);
            search(tv).setQuery("sky", false);
            Host.waitFor(5000, () -> all.getAdapter().getCount() == 1);
            tap(all, 0);
            assertEquals("http://streams.test/sky", nextStarted().getDataString());
            DialogFragment menu = longPress(tv, all, 0);
            // The menu acts on the filtered row, "skyzero", and not on MTV at position 0 of the
            // full list.
            assertEquals("skyzero", menu.getArguments().getString("namef"));
            menu.dismiss();
        }
    }

    @Test
    public void holdingAChannelOpensItsMenuWithoutPlayingInListAndGrid() {
        Intent next = Host.launch();
        importList(1, "home", HOME);
        prefs("play", 10);
        for (int vid : new int[] {0, 10}) {
            prefs("vid", vid);
            TV tv = Host.open(next);
            AdapterView<?> all = page(tv, 0);
            View row = all.getChildAt(0);
            float x = row.getLeft() + row.getWidth() / 2f;
            float y = row.getTop() + row.getHeight() / 2f;
            // A real down and up with three long-press timeouts in between must open the menu and
            // must not also count as a tap that plays.
            all.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(tv.getMainLooper()).idleFor(Duration.ofMillis(3L * ViewConfiguration.getLongPressTimeout()));
            all.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
            DialogFragment menu = (DialogFragment) tv.getFragmentManager().findFragmentByTag("dlglong");
            assertEquals("mtv", menu.getArguments().getString("namef"));
            assertNull(nextStarted());
            menu.dismiss();
        }
    }

    @Test
    public void longPressAddsToFavouritesOnceAndRemovesFromTheFavouritesList() {
        TV tv = openHome();
        // Item 0 of the long-press menu adds the channel to favorit, and repeating it on the same
        // channel only toasts.
        pick(longPress(tv, page(tv, 0), 0), R.id.listLong, 0);
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        pick(longPress(tv, page(tv, 0), 0), R.id.listLong, 0);
        assertEquals("It is in favourites already", ShadowToast.getTextOfLatestToast());
        pick(longPress(tv, page(tv, 0), 1), R.id.listLong, 0);
        // MTV once and Discovery give two rows.
        assertEquals(2, count("favorit", null));

        Spinner lists = Host.find(tv.findViewById(R.id.toolbar), Spinner.class);
        lists.setSelection(5);
        ShadowLooper.idleMainLooper();
        // Slot 5 is Favourites, and its pages come from MTV's cat 2 and Discovery's cat 7.
        assertEquals(Arrays.asList("All", "Music", "Learning"), titles(tv));
        assertEquals(Arrays.asList("MTV", "Discovery"), names(page(tv, 0)));
        // In the Favourites list, item 0 removes the channel instead. The Music page goes with
        // MTV, its only channel.
        pick(longPress(tv, page(tv, 0), 0), R.id.listLong, 0);
        assertEquals(0, count("favorit", "namef = ?", "mtv"));
        assertEquals(Arrays.asList("All", "Learning"), titles(tv));
        assertEquals(Arrays.asList("Discovery"), names(page(tv, 0)));
    }

    @Test
    public void longPressChangesTheCategoryAndTvRebuildsItsPages() {
        TV tv = openHome();
        // Item 1 of Sky Zero's menu opens the category picker under tag "dlgcat".
        pick(longPress(tv, page(tv, 0), 2), R.id.listLong, 1);
        DialogFragment cats = (DialogFragment) tv.getFragmentManager().findFragmentByTag("dlgcat");
        ListView choices = (ListView) cats.getView().findViewById(R.id.listCat);
        // The current category, cat 0 Other, is marked with a leading "v".
        assertEquals("v   Other", choices.getAdapter().getItem(0));
        pick(cats, R.id.listCat, 5);
        assertEquals(1, count("chanel", "name = ? and cat = 5", "skyzero"));
        // The change is written to both chanel and chanel1, and prior 2 marks it in the playlist
        // table.
        assertEquals(1, count("chanel1", "name = ? and cat = 5 and prior = 2", "skyzero"));
        // Other disappears because Sky Zero was its only channel, and Sport appears for cat 5.
        assertEquals(Arrays.asList("All", "Music", "Sport", "Learning", "cinema"), titles(tv));
        assertEquals(Arrays.asList("Sky Zero"), names(page(tv, 2)));
    }

    @Test
    public void longPressOpensTheChannelsGuideOnTodayOrToastsWithoutOne() {
        Intent next = Host.launch();
        importList(1, "home", HOME);
        TV tv = Host.open(next);
        DialogFragment menu = longPress(tv, page(tv, 0), 0);
        pick(menu, R.id.listLong, 2);
        // Item 2 with no guide linked to the channel only toasts this text.
        assertEquals("нет тв-гида", ShadowToast.getTextOfLatestToast());
        menu.dismiss();

        int now = (int) (System.currentTimeMillis() / 10000);
        // 8640 units make 24 hours, so this programme falls on the day before "Today".
        guide(1, 0, "mtv", "mtv.am", now - 8640, now - 8280, "Yesterday");
        guide(1, 0, "mtv", "mtv.am", now - 180, now + 180, "Today");
        // A newly opened TV is needed to pick up the guide rows written after the first one
        // opened.
        tv = Host.open(new Intent(Host.app(), TV.class));
        pick(longPress(tv, page(tv, 0), 0), R.id.listLong, 2);
        Intent guide = nextStarted();
        assertEquals(TgidPr.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, guide.getIntExtra("dbn", 0));
        assertEquals("mtv.am", guide.getStringExtra("idgid"));
        TgidPr pr = Host.open(guide);
        ViewPager days = (ViewPager) pr.findViewById(R.id.pager_pr);
        // The guide screen opens on the day page whose title is today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd E").format(new Date()),
                days.getAdapter().getPageTitle(days.getCurrentItem()));
    }

    @Test
    public void toolbarMenuSwitchesViewAndSortAndReopensTv() {
        TV tv = openHome();
        Toolbar toolbar = (Toolbar) tv.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        ShadowLooper.idleMainLooper();
        DialogFragment vid = (DialogFragment) tv.getFragmentManager().findFragmentByTag("dlg2");
        // radioButton2 stores vid 10 and finishes TV. The restarted TV is taken from the next
        // started intent.
        vid.getView().findViewById(R.id.radioButton2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10, tv.getSharedPreferences("TV", 0).getInt("vid", 0));
        assertTrue(tv.isFinishing());
        tv = Host.open(nextStarted());
        AdapterView<?> grid = page(tv, 0);
        assertTrue(grid instanceof GridView);
        // Grid cells show the name in R.id.text1, not R.id.text as list rows do.
        assertEquals("MTV", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.text1)).getText());

        toolbar = (Toolbar) tv.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_sort, 0);
        ShadowLooper.idleMainLooper();
        DialogFragment sort = (DialogFragment) tv.getFragmentManager().findFragmentByTag("dlg2");
        // radioSort2 stores sort 10, and the reopened TV orders channels by name.
        sort.getView().findViewById(R.id.radioSort2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10, tv.getSharedPreferences("TV", 0).getInt("sort", 0));
        tv = Host.open(nextStarted());
        assertEquals(Arrays.asList("Discovery", "Kino One", "MTV", "Sky Zero"), names(page(tv, 0)));
    }

    @Test
    public void drawerOpensEditorsGuideSettingsAboutAndShare() {
        TV tv = openHome();
        // The two arrays run in parallel, pairing each drawer item with the screen it should
        // start.
        int[] items = {R.id.play, R.id.category, R.id.tgid, R.id.setings};
        Class<?>[] screens = {UpravSpiskami.class, UpravCategori.class, Tgid.class, Setings.class};
        for (int i = 0; i < items.length; i++) {
            // A new TV is opened on every pass because each drawer item finishes the previous one.
            tv = Host.open(new Intent(Host.app(), TV.class));
            FromDrawer.tap(tv, items[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
            assertTrue(tv.isFinishing());
        }
        tv = Host.open(new Intent(Host.app(), TV.class));
        FromDrawer.tap(tv, R.id.about);
        assertTrue(tv.getFragmentManager().findFragmentByTag("dlg3") instanceof DialogAbout);
        ((DialogFragment) tv.getFragmentManager().findFragmentByTag("dlg3")).dismiss();
        ShadowLooper.idleMainLooper();
        // About is dismissed and idled first because the share dialog DP uses the same "dlg3" tag.
        FromDrawer.tap(tv, R.id.nav_share);
        assertTrue(tv.getFragmentManager().findFragmentByTag("dlg3") instanceof DP);
    }

    @Test
    public void backOnceShowsTheExitToastAndTwiceLeaves() {
        TV tv = openHome();
        tv.onBackPressed();
        // The exit toast is checked after one second of idle time, while TV is still running.
        shadowOf(tv.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(!tv.isFinishing());
        tv.onBackPressed();
        // The second press inside that window stores gm_start 1 in the "gid" prefs and finishes
        // TV.
        assertEquals(1, tv.getSharedPreferences("gid", 0).getInt("gm_start", 0));
        assertTrue(tv.isFinishing());
    }
}
