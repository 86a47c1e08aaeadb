/*
 * Robolectric tests of the TV guide screens. Tgid lists up to five guide sources, Tgidlist lists
 * one source's channels with the programme on air now, and TgidPr pages one channel's programmes
 * by day. Each test serves an XMLTV guide from a Server entry with a time that the screens show as
 * Published, then adds it through the add dialog. It then drives the source menu, the update check
 * or back and up navigation. Results are read from screen texts, the gid preferences, DBHelper's
 * tables (sources, links) and DBHelper1's (channels, icons, programmes), where times are stored as
 * milliseconds divided by 10000.
 */
package am.gm.tv.gm_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/** The TV guide: sources, their channels and programmes, and the source menu. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * The host part of this URL becomes the source's name, and its .xml.gz ending matches the gzip
     * body served for it.
     */
    static final String URL = "http://epg.test/guide.xml.gz";
    /** Whole minutes; programmes run an hour each, the one on air now started 30 minutes ago. */
    static final long NOW = new Date().getTime() / 60000 * 60000;
    /**
     * One minute in milliseconds; hours below are written as 60 * MIN.
     */
    static final long MIN = 60000;
    /**
     * Two days before NOW. A later put with NOW therefore reads as a newer server file.
     */
    static final long PUBLISHED = NOW - 2 * 86400000L;

    /**
     * Created for each test and closed after it, so no test sees another's files.
     */
    Server server;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        server = new Server();
        // Every test begins with the three-channel guide, gzipped, at URL.
        server.put(URL, Server.gzip(guide(3)), PUBLISHED);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * An XMLTV guide: the first of four channels, listed out of name order, each with hourly
     * programmes over two and a half days, times given at +0300.
     */
    static String guide(int channels) {
        // Z writes offsets such as +0300, as XMLTV does. Formatting in GMT+3 means the app must
        // apply the offset to land on the same instants as NOW.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z");
        f.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        String[][] ch = {{"z.test", "Zeta Sport"}, {"a.test", "Alpha News"}, {"m.test", "Mu Kids"}, {"n.test", "Nu Films"}};
        // copyOf keeps the first entries: with 3, Nu Films is left out; with 4, it is included.
        ch = Arrays.copyOf(ch, channels);
        for (String[] c : ch) {
            s.append("<channel id=\"").append(c[0]).append("\"><display-name>").append(c[1])
                    .append("</display-name><icon src=\"http://logos.test/").append(c[0]).append(".png\"/></channel>\n");
        }
        for (String[] c : ch) {
            // k runs from -30 to 30, so each channel has 61 programmes and three channels give
            // 183. Programme k starts at NOW - 30 min + k hours, so k = 0 (for example Alpha 0) is
            // on air now. The first start is NOW - 1830 min and the last is NOW + 1770 min.
            for (int k = -30; k <= 30; k++) {
                long start = NOW - 30 * MIN + k * 60 * MIN;
                s.append("<programme start=\"").append(f.format(new Date(start))).append("\" stop=\"")
                        .append(f.format(new Date(start + 60 * MIN))).append("\" channel=\"").append(c[0])
                        .append("\"><title>").append(c[1].split(" ")[0]).append(' ').append(k)
                        .append("</title><desc>About ").append(k).append("</desc><category>News</category>")
                        .append("<category>Talk</category></programme>\n");
            }
        }
        return s.append("</tv>\n").toString();
    }

    /** All the texts shown under a view, one per line. */
    static String texts(View v) {
        // Buttons and edit fields are TextViews too, so each counts as one text and its children
        // are not searched.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    static String screen(Activity a) {
        ShadowLooper.idleMainLooper();
        // containerg holds the current fragment, here the source list.
        return texts(a.findViewById(R.id.containerg));
    }

    static SharedPreferences gid() {
        return Host.app().getSharedPreferences("gid", 0);
    }

    static SQLiteDatabase db() {
        return new DBHelper(Host.app()).getWritableDatabase();
    }

    static long count(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    static FragmentSpisokGid list(Tgid t) {
        // The fragment in containerg is the source list; its btnSet and btnNew arrays hold
        // per-source buttons, index 0 being the first source.
        return (FragmentSpisokGid) t.getSupportFragmentManager().findFragmentById(R.id.containerg);
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(AppCompatActivity a, String tag) {
        ShadowLooper.idleMainLooper();
        // Runs the looper first so a just-committed fragment is found. Returns null when no
        // fragment has the tag.
        return (T) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static Tgid openGuide() {
        return Host.open(new Intent(Host.app(), Tgid.class));
    }

    static String day(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** Types a URL into the add dialog that the add menu item opens and presses Add. */
    static DialogAddEPG typeUrl(Tgid t, String url) {
        shadowOf(t).clickMenuItem(R.id.add_menu);
        DialogAddEPG add = dialog(t, "dlgAddEPG");
        add.editURL.setText(url);
        add.getView().findViewById(R.id.but_urlSaveg).performClick();
        ShadowLooper.idleMainLooper();
        return add;
    }

    /** Adds the first source through the add dialog and waits until the list shows it loaded. */
    static void addSource(Tgid t, String url) {
        typeUrl(t, url);
        // Waits up to 30 s until baza_kol1 is positive and the list shows the quantity_ch label,
        // the point where the new source is listed as loaded.
        Host.waitFor(30000, () -> gid().getInt("baza_kol1", 0) > 0
                && screen(t).contains(t.getString(R.string.quantity_ch)));
    }

    /** The settings button of the first source opens its menu; picks the item at position. */
    static void sourceMenu(Tgid t, int position) {
        // Menu positions used below: 0 deletes, 1 sets a time shift, 2 edits the comment, 3 runs
        // the update check.
        list(t).btnSet[0].performClick();
        DialogLongGid menu = dialog(t, "dlgLongGid");
        ListView items = menu.getView().findViewById(R.id.listLongGid);
        items.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the first source's button: Tgid gives way to its channel list. */
    static Tgidlist channels(Tgid t) {
        list(t).btnNew[0].performClick();
        // Tgid finishes itself when it starts the channel list, so the test opens that next screen
        // itself.
        assertTrue(t.isFinishing());
        return Host.open(Host.waitForStart(Tgidlist.class, 1000));
    }

    static String rows(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with no recycled view builds every row, including rows the ListView has not
            // laid out.
            s.append(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return s.toString();
    }

    static String hours(long start) {
        // For example, a start at 12:30 gives 12:30-13:30.
        return day(start, "HH:mm") + "-" + day(start + 60 * MIN, "HH:mm");
    }

    static String next() {
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(Host.app()).getNextStartedActivity();
        // Null when no activity start is queued; each call consumes one.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void theDrawerOpensTheGuideWhichListsALoadedSourceAndANewerServerFile() throws Exception {
        TV tv = Host.open(new Intent(Host.app(), TV.class));
        Tgid t = FromDrawer.open(tv, R.id.tgid, Tgid.class);
        addSource(t, URL);

        String shown = screen(t);
        // The first line is the slot number and name. Next is the comment line, empty and shown as
        // two spaces, then the URL.
        assertTrue(shown, shown.startsWith("1.  epg.test\n  \n" + URL + "\n"));
        // The date span runs from the first programme start to the last start, followed by the
        // channel count and the server file's date.
        assertTrue(shown, shown.contains(day(NOW - 1830 * MIN, "yyyy:MM:dd") + " - "
                + day(NOW + 1770 * MIN, "yyyy:MM:dd") + "\nChannels: 3\nPublished: " + day(PUBLISHED, "yyyy-MM-dd")));

        // Putting the same URL again with NOW makes the server file newer than the imported one. A
        // freshly opened Tgid then shows new_up with the newer date.
        server.put(URL, Server.gzip(guide(3)), NOW);
        Tgid again = openGuide();
        Host.waitFor(30000, () -> screen(again).contains(t.getString(R.string.new_up)
                + "\nPublished:  " + day(NOW, "yyyy-MM-dd")));
    }

    @Test
    public void addingASourceDownloadsChecksAndImportsItIntoTheFirstFreeSlot() {
        Tgid t = openGuide();
        addSource(t, URL);

        Cursor c = db().query("gid_list", null, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        // An empty list gives the first free slot, 1.
        assertEquals(1, c.getInt(c.getColumnIndex("dbn_l")));
        assertEquals("epg.test", c.getString(c.getColumnIndex("name_l")));
        // sv1 keeps the server file's time in the same 10-second units as programme times.
        assertEquals(PUBLISHED / 10000, c.getInt(c.getColumnIndex("sv1")));
        c.close();
        SQLiteDatabase g = new DBHelper1(Host.app()).getReadableDatabase();
        assertEquals(3, count(g, "gid_ch_id"));
        assertEquals(3, count(g, "gid_icon_id"));
        // 3 channels times 61 programmes each.
        assertEquals(183, count(g, "program"));
        c = g.rawQuery("select start, stop, title, desc, category from program where idgid = 'a.test' and title = 'Alpha 0'", null);
        assertTrue(c.moveToFirst());
        // Alpha 0 runs from NOW - 30 min to NOW + 30 min. Its +0300 text must map back to these
        // instants.
        assertEquals((NOW - 30 * MIN) / 10000, c.getInt(0));
        assertEquals((NOW + 30 * MIN) / 10000, c.getInt(1));
        assertEquals("About 0", c.getString(3));
        // A programme's several category elements are joined with a comma and a space.
        assertEquals("News, Talk", c.getString(4));
        c.close();
        // nnnn reads 2 with one source in place, and 1 again after that source is deleted.
        assertEquals(2, gid().getInt("nnnn", 0));
    }

    @Test
    public void aUrlWithoutHttpIsRefused() {
        Tgid t = openGuide();
        DialogAddEPG add = typeUrl(t, "epg.test/guide.xml.gz");
        // A URL without the http scheme is refused before the install dialog, and the add dialog
        // stays up for another try.
        assertEquals(t.getString(R.string.bad_url), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(t, "dlgInstEPG"));
        assertTrue(add.getDialog().isShowing());
    }

    @Test
    public void aSourceListsItsChannelsWithTheProgrammeOnAirASearchAndASort() {
        Tgid t = openGuide();
        addSource(t, URL);
        Tgidlist l = channels(t);
        assertEquals("1.  epg.test", l.getSupportActionBar().getTitle());
        ListView lv = l.findViewById(R.id.listCucak1gl);
        // Every channel's on-air programme is k = 0, shown as its start and end hours.
        String now = hours(NOW - 30 * MIN);
        // Rows keep the guide's channel order, Zeta, Alpha, Mu, not name order.
        assertEquals("Zeta Sport\n" + now + " Zeta 0\nAlpha News\n" + now + " Alpha 0\nMu Kids\n" + now + " Mu 0\n", rows(lv));
        // Each channel's logo is requested from a file named after its channel name, lower-cased
        // with spaces removed, not from the icon given in the guide.
        Host.waitFor(30000, () -> server.requests.contains("http://logos-main.example/Png/alphanews.png"));

        Toolbar bar = l.findViewById(R.id.toolbargl);
        SearchView search = (SearchView) MenuItemCompat.getActionView(bar.getMenu().findItem(R.id.action_searchg));
        search.setQuery("ALP", false);
        // Filtering is asynchronous, so the test waits for the count. Matching ignores case: ALP
        // leaves only Alpha News.
        Host.waitFor(30000, () -> lv.getAdapter().getCount() == 1);
        assertEquals("Alpha News\n" + now + " Alpha 0\n", rows(lv));

        shadowOf(l).clickMenuItem(R.id.action_sortg);
        ShadowLooper.idleMainLooper();
        DialogSortGL sort = (DialogSortGL) l.getFragmentManager().findFragmentByTag("dlg2");
        // radioSort2 picks name order; the channel list restarts to apply it, so the sorted rows
        // are read from the new activity.
        sort.getView().findViewById(R.id.radioSort2).performClick();
        assertTrue(l.isFinishing());
        Tgidlist sorted = Host.open(Host.waitForStart(Tgidlist.class, 1000));
        // Each channel line is followed by exactly one on-air line.
        assertTrue(rows(sorted.findViewById(R.id.listCucak1gl)).matches("Alpha News\n.*\nMu Kids\n.*\nZeta Sport\n.*\n"));
    }

    @Test
    public void aChannelShowsItsProgrammeOnePagePerDayOpeningOnToday() {
        Tgid t = openGuide();
        addSource(t, URL);
        ListView lv = channels(t).findViewById(R.id.listCucak1gl);
        // Position 1 is Alpha News, the second channel in guide order.
        lv.performItemClick(null, 1, 1);
        TgidPr pr = Host.open(Host.waitForStart(TgidPr.class, 1000));
        assertEquals("Alpha News", pr.getSupportActionBar().getTitle());

        ViewPager pager = pr.findViewById(R.id.pager_pr);
        long first = NOW - 1830 * MIN;
        long last = NOW + 1770 * MIN;
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        // There is one page per local calendar day, counting both ends, from the first programme
        // start to the last. A span touching four dates gives four pages.
        assertEquals(ChronoUnit.DAYS.between(Instant.ofEpochMilli(first).atZone(zone).toLocalDate(),
                Instant.ofEpochMilli(last).atZone(zone).toLocalDate()) + 1, pager.getAdapter().getCount());
        assertEquals(day(first, "yyyy-MM-dd E"), pager.getAdapter().getPageTitle(0));
        // The pager opens on today's page.
        assertEquals(day(new Date().getTime(), "yyyy-MM-dd E"), pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        long midnight = today.atStartOfDay(zone).toInstant().toEpochMilli();
        StringBuilder expected = new StringBuilder();
        for (int k = -30; k <= 30; k++) {
            long start = NOW - 30 * MIN + k * 60 * MIN;
            // Today's page holds the programmes starting from local midnight up to the next
            // midnight. Each row shows time, title, description and categories.
            if (start >= midnight && start < midnight + 86400000L) {
                expected.append(day(start, "HH:mm")).append("\nAlpha ").append(k).append("\nAbout ").append(k).append("\nNews, Talk\n");
            }
        }
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        assertEquals(expected.toString(), rows(page.getView().findViewById(R.id.listKanalp_pr)));
    }

    @Test
    public void aProgrammeOverTheAutumnClockChangeHasAPagePerDayAndAllHoursOfTheLongDay() {
        // The default zone is saved and restored in finally, so later tests keep theirs.
        TimeZone before = TimeZone.getDefault();
        ZoneId berlin = ZoneId.of("Europe/Berlin");
        TimeZone.setDefault(TimeZone.getTimeZone(berlin));
        try {
            // Hourly programmes run from local midnight on the first date to local midnight three
            // days later. The span covers the autumn clock change, whose day has 25 hours.
            long first = LocalDate.of(2026, 10, 24).atStartOfDay(berlin).toInstant().toEpochMilli();
            long last = LocalDate.of(2026, 10, 27).atStartOfDay(berlin).toInstant().toEpochMilli();
            SQLiteDatabase g = new DBHelper1(Host.app()).getWritableDatabase();
            for (long start = first; start <= last; start += 60 * MIN) {
                ContentValues row = new ContentValues();
                row.put("idgid", "a.test");
                // Stored in the same 10-second units the import uses.
                row.put("start", start / 10000);
                row.put("stop", (start + 60 * MIN) / 10000);
                row.put("title", "Hour");
                row.put("desc", "");
                row.put("category", "");
                g.insert("program", null, row);
            }
            // okt_d names the page to open. 30 hours after the first midnight falls on the second
            // date, the day of the change, so that becomes the current page.
            TgidPr pr = Host.open(new Intent(Host.app(), TgidPr.class).putExtra("dbn", 1).putExtra("idgid", "a.test")
                    .putExtra("okt_d", day(first + 30 * 60 * MIN, "yyyy-MM-dd E")));
            ViewPager pager = pr.findViewById(R.id.pager_pr);
            // Four dates in all; the last holds only the programme starting at its midnight.
            assertEquals(4, pager.getAdapter().getCount());
            assertEquals(day(first, "yyyy-MM-dd E"), pager.getAdapter().getPageTitle(0));
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            // All 25 hourly starts of the long day land on its page, none dropped or moved to a
            // neighbouring day.
            assertEquals(25, ((ListView) page.getView().findViewById(R.id.listKanalp_pr)).getAdapter().getCount());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void deletingASourceDropsItsRowLinksAndProgrammes() {
        Tgid t = openGuide();
        addSource(t, URL);
        ContentValues link = new ContentValues();
        // Links from a playlist number to a guide slot. The one naming guide slot 1 goes with the
        // source; the one naming slot 3 stays.
        link.put("pldbn", 6);
        link.put("tgdbn", 1);
        db().insert("pldbn_tgdbn", null, link);
        link.put("tgdbn", 3);
        link.put("pldbn", 2);
        db().insert("pldbn_tgdbn", null, link);

        // Menu position 0 opens the delete dialog.
        sourceMenu(t, 0);
        DialogDelGig del = dialog(t, "dlgdel");
        del.getView().findViewById(R.id.but_okN).performClick();
        assertEquals(0, count(db(), "gid_list"));
        assertEquals(1, count(db(), "pldbn_tgdbn"));
        SQLiteDatabase g = new DBHelper1(Host.app()).getReadableDatabase();
        assertEquals(0, count(g, "gid_ch_id") + count(g, "gid_icon_id") + count(g, "program"));
        assertFalse(screen(t).contains("epg.test"));
        // nnnn returns to 1 once no source is left.
        assertEquals(1, gid().getInt("nnnn", 0));
    }

    @Test
    public void aTimeShiftMovesTheTimesShown() {
        Tgid t = openGuide();
        addSource(t, URL);
        sourceMenu(t, 1);
        DialogSdvig shift = dialog(t, "dlsdvig");
        // A shift this large is refused and the dialog stays open.
        shift.editSdvig.setText("9999999999");
        shift.getView().findViewById(R.id.but_urlSaveSg).performClick();
        assertTrue(shift.getDialog().isShowing());
        shift.editSdvig.setText("60");
        // Minus 60 minutes shows every time an hour earlier. The slot NOW - 30 min to NOW + 30 min
        // therefore holds Alpha 1, which originally started an hour later.
        shift.minusRadio.setChecked(true);
        shift.getView().findViewById(R.id.but_urlSaveSg).performClick();
        // The list shows the shift as a summary line under the source.
        Host.waitFor(30000, () -> screen(t).contains("\nTime shift: - 1 h\n"));

        String rows = rows(channels(t).findViewById(R.id.listCucak1gl));
        assertTrue(rows, rows.contains("Alpha News\n" + hours(NOW - 30 * MIN) + " Alpha 1\n"));
    }

    @Test
    public void aCommentIsSavedAndShownUnderTheUrl() {
        Tgid t = openGuide();
        addSource(t, URL);
        sourceMenu(t, 2);
        DialogAddComent note = dialog(t, "dladdcoment");
        // Leading and trailing spaces are trimmed, so the list shows "my note" directly under the
        // URL.
        note.editComent.setText("  my note ");
        note.getView().findViewById(R.id.but_urlSaveCg).performClick();
        Host.waitFor(30000, () -> screen(t).contains(URL + "\nmy note\n"));
    }

    static DialogUpdateGig updateCheck(Tgid t) {
        sourceMenu(t, 3);
        DialogUpdateGig up = dialog(t, "dlupdate");
        // The update check learns the server date in the background; the result is ready once
        // textD2 is attached to the layout.
        Host.waitFor(30000, () -> up.textD2.getParent() != null);
        // textUpG4 shows the date of the file already imported.
        assertEquals(day(PUBLISHED, "yyyy-MM-dd"), ((TextView) up.getView().findViewById(R.id.textUpG4)).getText().toString());
        return up;
    }

    @Test
    public void anUpdateImportsTheNewerServerFileInPlaceOfTheOldProgrammes() throws Exception {
        Tgid t = openGuide();
        addSource(t, URL);
        // The second version has four channels, titles prefixed with "v2 ", and an icon inside
        // every programme. Those icons must not be stored among the channel icons.
        server.put(URL, Server.gzip(guide(4).replace("<title>", "<title>v2 ").replace("<desc>", "<icon src=\"http://img.test/p.png\"/><desc>")), NOW);
        DialogUpdateGig up = updateCheck(t);
        assertEquals(day(NOW, "yyyy-MM-dd"), up.textD2.getText().toString());
        up.btnUpdate.performClick();
        // The update is over once baza_kol1 reads 4 and up_baza_ok1 reads 0.
        Host.waitFor(30000, () -> gid().getInt("baza_kol1", 0) == 4 && gid().getInt("up_baza_ok1", 1) == 0);
        // The list built while the update ran may have missed the new date; the next one shows it.
        assertTrue(screen(openGuide()).contains("Channels: 4\nPublished: " + day(NOW, "yyyy-MM-dd")));
        SQLiteDatabase g = new DBHelper1(Host.app()).getReadableDatabase();
        assertEquals(4, count(g, "gid_ch_id"));
        // Only the four channel icons are kept, not the programme icons.
        assertEquals(4, DatabaseUtils.longForQuery(g, "select count(*) from gid_icon_id where icongid like 'http://logos.test/%'", null));
        assertEquals(4 * 61, count(g, "program"));
        // Every programme row, distinct by channel and start, carries a v2 title, so the old
        // programmes were replaced, not added to.
        assertEquals(4 * 61, DatabaseUtils.longForQuery(g, "select count(distinct idgid||start) from program where title like 'v2 %'", null));
        String rows = rows(channels(openGuide()).findViewById(R.id.listCucak1gl));
        assertTrue(rows, rows.contains("Alpha News\n" + hours(NOW - 30 * MIN) + " v2 Alpha 0\n"));
    }

    @Test
    public void aSourceUrlWithAQueryStringIsFetchedAsTyped() throws Exception {
        server.put("http://epg.test/get.php", Server.gzip(guide(3)), PUBLISHED);
        Tgid t = openGuide();
        // The import has to fetch the URL with its query string intact and still succeed, both on
        // first import and on update.
        addSource(t, "http://epg.test/get.php?user=a&type=xml");
        assertEquals(183, count(new DBHelper1(Host.app()).getReadableDatabase(), "program"));
        server.put("http://epg.test/get.php", Server.gzip(guide(4)), NOW);
        updateCheck(t).btnUpdate.performClick();
        Host.waitFor(30000, () -> gid().getInt("baza_kol1", 0) == 4 && gid().getInt("up_baza_ok1", 1) == 0);
    }

    @Test
    public void anUpdateToAFileWithoutAGuideShowsItsProblemAndKeepsTheGuide() throws Exception {
        Tgid t = openGuide();
        addSource(t, URL);
        // An HTML page takes the guide's place on the server, newer than the imported file.
        server.put(URL, Server.gzip("<html><body>no guide</body></html>"), NOW);
        updateCheck(t).btnUpdate.performClick();
        DialogInUpEPG in = dialog(t, "dlgInsUptEPG");
        // The install and update dialog reports epg_eror2 for a file with no guide.
        Host.waitFor(30000, () -> in.update.getText().toString().contains(t.getString(R.string.epg_eror2)));
        // The old guide stays: still three channels, and up_clos_ok1 is not set.
        assertEquals(3, gid().getInt("baza_kol1", 0));
        assertEquals(0, gid().getInt("up_clos_ok1", 0));
    }

    @Test
    public void theUpdateCheckOffersNoUpdateWhenTheServerFileIsNotNewer() {
        Tgid t = openGuide();
        addSource(t, URL);
        DialogUpdateGig up = updateCheck(t);
        assertEquals(day(PUBLISHED, "yyyy-MM-dd"), up.textD2.getText().toString());
        // With equal dates the update button is never attached to the layout.
        assertNull(up.btnUpdate.getParent());
    }

    @Test
    public void aFailedUpdateShowsItsProblemAndEndsTheSpinner() throws Exception {
        Tgid t = openGuide();
        addSource(t, URL);
        // Long enough to import that the list is rebuilt while the update runs, and cut off at the end.
        StringBuilder broken = new StringBuilder(guide(3).replace("</tv>", ""));
        // 5000 extra programmes make the import long enough to overlap a list rebuild, and the
        // trailing unfinished tag makes it fail at the end.
        for (int i = 0; i < 5000; i++) {
            broken.append("<programme start=\"20200101000000 +0000\" stop=\"20200101010000 +0000\" channel=\"a.test\"><title>Old ")
                    .append(i).append("</title></programme>\n");
        }
        server.put(URL, Server.gzip(broken + "<programme"), NOW);
        DialogUpdateGig up = updateCheck(t);
        up.btnUpdate.performClick();
        ShadowLooper.idleMainLooper();
        String processing = t.getString(R.string.data_processing);
        // The import marks up_baza_ok1 first and closes its dialog, which rebuilds the list, just after.
        Host.waitFor(30000, () -> gid().getInt("up_baza_ok1", 0) == 1 && screen(t).contains(processing));
        // The failure ends in the problem_up toast.
        Host.waitFor(30000, () -> t.getString(R.string.problem_up).equals(ShadowToast.getTextOfLatestToast()));
        // The data_processing text is gone and up_baza_ok1 is back to 0, so the list no longer
        // shows an update in progress.
        assertFalse(screen(t).contains(processing));
        assertEquals(0, gid().getInt("up_baza_ok1", -1));
    }

    @Test
    public void addRefusesASavedUrlWhenOfflineAndWhenAllFiveSlotsAreTaken() {
        Tgid t = openGuide();
        addSource(t, URL);
        // A URL already saved is refused with set_n before any install starts; dismiss closes the
        // add dialog left open.
        typeUrl(t, URL).dismiss();
        assertEquals(t.getString(R.string.set_n), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(t, "dlgInstEPG"));

        // Offline, the add item shows the non_internet alert instead of the add dialog.
        Host.online(false);
        shadowOf(t).clickMenuItem(R.id.add_menu);
        assertEquals(t.getString(R.string.non_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(dialog(t, "dlgAddEPG"));

        // Slots 2 to 5 are filled directly, so with the imported slot 1 all five are taken.
        for (int n = 2; n <= 5; n++) {
            ContentValues row = new ContentValues();
            row.put("dbn_l", n);
            row.put("name_l", "more.test");
            row.put("url_l", "http://more.test/" + n);
            db().insert("gid_list", null, row);
        }
        // A fresh Tgid is needed so the list reads the new rows.
        Tgid full = openGuide();
        Host.online(true);
        shadowOf(full).clickMenuItem(R.id.add_menu);
        // With every slot taken, adding stops at the lists_filled toast, even online.
        assertEquals(full.getString(R.string.lists_filled), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(full, "dlgAddEPG"));
    }

    @Test
    public void aPlainFileIsImportedWhileAMissingForeignOrBrokenOneLeavesNoSource() throws Exception {
        String plain = "http://epg.test/plain.xml";
        String cut = "http://epg.test/cut.xml";
        // An uncompressed guide is accepted as well as a gzipped one.
        server.put(plain, guide(3), PUBLISHED);
        server.put("http://epg.test/page.html", "<html><body>no guide</body></html>", 0);
        server.put("http://epg.test/page.xml.gz", Server.gzip("<html><body>no guide</body></html>"), 0);
        // The first 3000 characters of a guide, cut off mid-file.
        server.put(cut, guide(3).substring(0, 3000), 0);
        Tgid t = openGuide();
        // A missing file gives epg_eror1; an HTML page, plain or gzipped, gives epg_eror2.
        String[][] bad = {{"http://epg.test/missing.xml.gz", t.getString(R.string.epg_eror1)},
                {"http://epg.test/page.html", t.getString(R.string.epg_eror2)},
                {"http://epg.test/page.xml.gz", t.getString(R.string.epg_eror2)}};
        for (String[] b : bad) {
            typeUrl(t, b[0]);
            DialogInstEPG inst = dialog(t, "dlgInstEPG");
            Host.waitFor(30000, () -> inst.update.getText().toString().contains(b[1]));
            // After the message, the install dialog closes itself and no source row is left.
            Host.waitFor(30000, () -> dialog(t, "dlgInstEPG") == null);
            assertEquals(0, count(db(), "gid_list"));
        }

        addSource(t, plain);
        assertEquals(183, count(new DBHelper1(Host.app()).getReadableDatabase(), "program"));

        typeUrl(t, cut);
        // The wait ends once the dialog is gone and either gid_baza_ok2 reads 2 or the list holds
        // its one source. The checks below then show that the cut file left no second source.
        Host.waitFor(30000, () -> dialog(t, "dlgInstEPG") == null
                && (gid().getInt("gid_baza_ok2", 0) == 2 || count(db(), "gid_list") == 1));
        Tgid again = openGuide();
        assertEquals(1, count(db(), "gid_list"));
        // No slot 2 is listed, and nnnn still reads 2, as it did with one source.
        assertFalse(screen(again).contains("2.  "));
        assertEquals(2, gid().getInt("nnnn", 0));
    }

    @Test
    public void backAndUpLeaveToTheScreenBefore() {
        Tgid t = openGuide();
        t.onBackPressed();
        // Back and up from the source list both start TV.
        assertEquals(TV.class.getName(), next());
        shadowOf(openGuide()).clickMenuItem(android.R.id.home);
        assertEquals(TV.class.getName(), next());

        Intent channels = new Intent(Host.app(), Tgidlist.class).putExtra("dbn", 1);
        Tgidlist l = Host.open(channels);
        l.onBackPressed();
        // Back and up from a channel list both start Tgid.
        assertEquals(Tgid.class.getName(), next());
        shadowOf(Host.<Tgidlist>open(channels)).clickMenuItem(android.R.id.home);
        assertEquals(Tgid.class.getName(), next());

        Intent programme = new Intent(Host.app(), TgidPr.class).putExtra("dbn", 1).putExtra("idgid", "a.test");
        TgidPr pr = Host.open(programme);
        pr.onBackPressed();
        // From a programme screen, back and up only finish it; no other screen starts.
        assertTrue(pr.isFinishing());
        TgidPr up = Host.open(programme);
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertNull(next());
    }
}
