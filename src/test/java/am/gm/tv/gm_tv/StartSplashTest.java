/*
 * Checks the start-up work Start does before it opens TV. Before each test Host is prepared and a
 * new Server takes over the JVM's HTTP proxy, so playlist, guide and logo-probe URLs are answered
 * from its map; each test's server is closed after it. A test seeds the "Start", "TV" and "gid"
 * preferences and tables in myDB or a numbered guide database, then calls launch. It checks the
 * results through rows, which flattens a query into one string, and through preference keys. Work
 * that goes on after TV opens is awaited with Host.waitFor.
 */
package am.gm.tv.gm_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/** The splash screen's work, each job tried by opening Start as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class StartSplashTest {

    /** A Last-Modified time (ms) and the same in the code's 10-second units. */
    static final long T = 1700000000000L;
    /**
     * T / 10000 = 1700000000000 / 10000 = 170000000; tests store MOD - 1 as an older time and MOD
     * as the same time as the served file.
     */
    static final int MOD = (int) (T / 10000);
    /**
     * One channel, c1, with an icon and two back-to-back programmes: the first has an icon, a
     * description and a category, the second only a title. It is served plain, gzipped and cut
     * short.
     */
    static final String XMLTV = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
            + "<channel id=\"c1\">\n<display-name>Channel One</display-name>\n<icon src=\"http://logo.test/1.png\"/>\n</channel>\n"
            + "<programme start=\"20240101100000 +0000\" stop=\"20240101110000 +0000\" channel=\"c1\">\n"
            + "<title>Morning</title>\n<icon src=\"http://img.test/morning.png\"/>\n<desc>Day</desc>\n<category>news</category>\n</programme>\n"
            + "<programme start=\"20240101110000 +0000\" stop=\"20240101120000 +0000\" channel=\"c1\">\n"
            + "<title>Noon</title>\n</programme>\n</tv>\n";

    Server server;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        server = new Server();
    }

    @After
    public void tearDown() {
        server.close();
    }

    static SharedPreferences prefs(String name) {
        return Host.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A new helper on each call, so a test can open myDB again after launch and read what the app
     * wrote.
     */
    static SQLiteDatabase db() {
        return new DBHelper(Host.app()).getWritableDatabase();
    }

    /** Opens Start as the launcher does and waits until it opens TV itself; returns the time taken. */
    static long launch() {
        long t0 = System.currentTimeMillis();
        Host.launch();
        return System.currentTimeMillis() - t0;
    }

    /** An install that has run before: the first-run and migration steps are done. */
    static void installed() {
        // olderInstall sets kat alone, and the move is expected to set new_ver to 1.
        prefs("Start").edit().putInt("kat", 1).putInt("new_ver", 1).commit();
    }

    /**
     * Columns are joined with | and each row ends in ;, so two rows of two columns read like
     * 1|7;2|555;. An empty result gives an empty string, and a NULL column prints as null.
     */
    static String rows(SQLiteDatabase db, String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                out.append(';');
            }
        }
        return out.toString();
    }

    @Test
    public void everyStartAppliesTheGuideBookkeeping() {
        installed();
        SQLiteDatabase db = db();
        // Guides 1 to 5 all start with sv1 7; their URLs are not on the server, so any request for
        // them gets 404.
        for (int n = 1; n <= 5; n++) {
            db.execSQL("INSERT INTO gid_list (name_l, url_l, dbn_l, sv1) VALUES (?, ?, ?, 7)",
                    new Object[]{"g" + n, "http://epg.test/none" + n, n});
        }
        // One flag for each guide number except 5, plus the shared gm_start key.
        prefs("gid").edit().putInt("up_clos_ok2", 555).putInt("gid_baza_ok3", 1).putInt("gid_baza_ok4", 2)
                .putInt("up_baza_ok5", 2).putInt("up_baza_ok1", 1).putInt("gm_start", 1).commit();
        launch();
        // Expected: row 2 takes 555 from up_clos_ok2, rows 3 and 4, which had gid_baza_ok flags,
        // are gone, and rows 1 and 5 keep 7.
        assertEquals("1|7;2|555;5|7;", rows(db(), "SELECT dbn_l, sv1 FROM gid_list ORDER BY dbn_l"));
        SharedPreferences gid = prefs("gid");
        // Every flag must be back to 0 after the start, not left unset, which would read -1.
        for (String key : new String[]{"up_clos_ok2", "gid_baza_ok3", "gid_baza_ok4", "up_baza_ok5", "up_baza_ok1", "gm_start"}) {
            assertEquals(key, 0, gid.getInt(key, -1));
        }
    }

    /** An older install: its myDB at the given schema version, two channels and its lists in "TV". */
    static void olderInstall(int version) {
        prefs("Start").edit().putInt("kat", 1).commit();
        // Each entry is type;path;name;number. Only Text1 and Text2 are expected in p_list
        // afterwards; Text4 is not moved.
        prefs("TV").edit().putString("Text1", "url;http://lists.test/a.m3u;Web;2")
                .putString("Text2", "file;/sdcard/b.m3u;Card;4")
                .putString("Text4", "url;http://lists.test/d.m3u;Lost;5").commit();
        // myDB is built by hand rather than through DBHelper, so the app meets an old schema.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Host.app().getDatabasePath("myDB"), null);
        db.execSQL("create table chanel (id integer primary key autoincrement, name text, cat INTEGER)");
        db.execSQL("create table categori (id integer primary key autoincrement, name text, cat INTEGER)");
        db.execSQL("INSERT INTO chanel (name, cat) VALUES ('one', 3), ('two', 0)");
        if (version == 2) {
            db.execSQL("create table gid_list (id integer primary key autoincrement, name_l text, url_l text,"
                    + " desc_l text, dbn_l INTEGER, sv1 INTEGER DEFAULT 0, sv2 INTEGER DEFAULT 0,"
                    + " sv3 INTEGER DEFAULT 0, coment text DEFAULT '')");
            db.execSQL("create table pldbn_tgdbn (id integer primary key autoincrement,"
                    + " pldbn INTEGER DEFAULT 0, tgdbn INTEGER DEFAULT 0)");
            // The guide URL is stored URL-encoded; the move is expected to decode it.
            db.execSQL("INSERT INTO gid_list (name_l, url_l, dbn_l) VALUES ('g', ?, 1)",
                    new Object[]{"http%3A%2F%2Fepg.test%2Fa+b.xml"});
        }
        // This is the user_version the app's helper sees, which decides the upgrade it runs;
        // closing lets the app open the file itself.
        db.setVersion(version);
        db.close();
    }

    static void assertMoved(SQLiteDatabase db) {
        // The two entries land in p_list split into columns, with db_num 2 and 4.
        assertEquals("url|http://lists.test/a.m3u|Web|2;file|/sdcard/b.m3u|Card|4;",
                rows(db, "SELECT tupe, putx, list_name, db_num FROM p_list"));
        // Both old channels are copied, with prior 0, into the per-list tables numbered like the
        // moved lists; chanel5 stays empty even though Text4 carried number 5.
        assertEquals("0|one|3;0|two|0;", rows(db, "SELECT prior, name, cat FROM chanel2"));
        assertEquals("0|one|3;0|two|0;", rows(db, "SELECT prior, name, cat FROM chanel4"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "chanel5"));
        assertEquals(1, prefs("Start").getInt("new_ver", 0));
    }

    @Test
    public void olderInstallIsMovedToListTables() {
        olderInstall(2);
        launch();
        SQLiteDatabase db = db();
        assertMoved(db);
        assertEquals("http://epg.test/a b.xml;", rows(db, "SELECT url_l FROM gid_list"));
    }

    @Test
    public void firstVersionDatabaseIsUpgradedBeforeTheMove() {
        olderInstall(1);
        launch();
        SQLiteDatabase db = db();
        assertMoved(db);
        // queryNumEntries fails on a missing table, so a sum of 0 shows that the upgrade created
        // both guide tables and left them empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "gid_list") + DatabaseUtils.queryNumEntries(db, "pldbn_tgdbn"));
    }

    @Test
    public void firstAnsweringProbeHostSetsLogoHost() {
        // A saved host index of 2 to start from.
        prefs("gid").edit().putInt("url_ver", 2).commit();
        server.put("http://host1.example/Png/", "ok", 0).put("http://host2.example/Png/", "ok", 0);
        // host0 gets 404 while host1 and host2 answer, so the index becomes 1: not the saved 2 and
        // not the later host2.
        launch();
        assertEquals(1, prefs("gid").getInt("url_ver", -1));
        assertTrue(server.requests.contains("http://host0.example/Png/"));
    }

    @Test
    public void logoHostIsKeptWhenNoProbeHostAnswersAndHostZeroWinsOverASavedOne() {
        prefs("gid").edit().putInt("url_ver", 2).commit();
        // No probe host answers, so the saved 2 stays.
        launch();
        assertEquals(2, prefs("gid").getInt("url_ver", -1));

        server.put("http://host0.example/Png/", "ok", 0).put("http://host2.example/Png/", "ok", 0);
        // host0 and host2 both answer, and 0 wins over both the saved 2 and host2.
        launch();
        assertEquals(0, prefs("gid").getInt("url_ver", -1));
    }

    /**
     * Four ways of giving a group: group-title, #EXTGRP, group-title beside tvg-id, and an empty
     * #EXTGRP.
     */
    static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 group-title=\"News\",News One\nhttp://s.test/1\n"
            + "#EXTINF:-1,Cook TV\n#EXTGRP:Cooking\nhttp://s.test/2\n"
            + "#EXTINF:-1 group-title=\"Kids Films\" tvg-id=\"t\",Toon TV\nhttp://s.test/3\n"
            + "#EXTINF:-1,Quiet TV\n#EXTGRP:\nhttp://s.test/4\n";

    @Test
    public void newerPlaylistIsImportedAgainAtStart() throws Exception {
        // A first launch on a fresh install builds the tables the insert below needs.
        launch();
        // data_c MOD - 1 is one 10-second unit older than the served T, so the list counts as
        // newer and is read into the tables of list 2.
        db().execSQL("INSERT INTO p_list (tupe, putx, list_name, db_num, data_c) VALUES ('url', ?, 'A', 2, ?)",
                new Object[]{"http://lists.test/a.m3u", String.valueOf(MOD - 1)});
        server.put("http://lists.test/a.m3u", M3U, T);
        launch();
        // The import goes on after TV opens, so the test waits for data_c to become MOD.
        Host.waitFor(30000, () -> rows(db(), "SELECT data_c FROM p_list").equals(MOD + ";"));
        SQLiteDatabase db = db();
        // namef is the name lowercased without spaces, for example Cook TV gives cooktv; numbers
        // follow playlist order.
        assertEquals("1|News One|newsone|http://s.test/1;2|Cook TV|cooktv|http://s.test/2;3|Toon TV|toontv|http://s.test/3;4|Quiet TV|quiettv|http://s.test/4;",
                rows(db, "SELECT number, name, namef, url FROM spisok2"));
        // News gets cat 4, the two new groups get cats 8 and 9 in order of appearance, and the
        // channel with no group gets cat 0 and prior 0.
        assertEquals("newsone|4|1;cooktv|8|1;toontv|9|1;quiettv|0|0;", rows(db, "SELECT name, cat, prior FROM chanel2"));
        // New groups are added to categori in lowercase.
        assertEquals("cooking|8;kids films|9;", rows(db, "SELECT name, cat FROM categori WHERE cat > 7"));
        // The shared chanel table takes the same cats.
        assertEquals("4;8;", rows(db, "SELECT cat FROM chanel WHERE name IN ('newsone', 'cooktv') ORDER BY cat"));
    }

    @Test
    public void playlistThatIsNotNewerOrNotAPlaylistIsNotImported() throws Exception {
        installed();
        SQLiteDatabase db = db();
        // data_c MOD equals the server's time, so this list is not newer.
        db.execSQL("INSERT INTO p_list (tupe, putx, list_name, db_num, data_c) VALUES ('url', ?, 'A', 1, ?)",
                new Object[]{"http://lists.test/old.m3u", String.valueOf(MOD)});
        // data_c is empty, but the page served is HTML, which is not a playlist.
        db.execSQL("INSERT INTO p_list (tupe, putx, list_name, db_num, data_c) VALUES ('url', ?, 'B', 3, '')",
                new Object[]{"http://lists.test/page.m3u"});
        server.put("http://lists.test/old.m3u", M3U, T).put("http://lists.test/page.m3u", "<html><body>no list here</body></html>", T);
        launch();
        db = db();
        // Neither time changes (in db_num order: MOD, then empty), and no channels are written for
        // list 1 or list 3.
        assertEquals(MOD + ";;", rows(db, "SELECT data_c FROM p_list ORDER BY db_num"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "spisok1") + DatabaseUtils.queryNumEntries(db, "spisok3"));
    }

    @Test
    public void newerGzipGuideIsImportedAtStart() throws Exception {
        installed();
        // sv1 holds the guide's last time, and MOD - 1 makes the served guide newer; dbn_l 3
        // selects DBHelper3.
        db().execSQL("INSERT INTO gid_list (name_l, url_l, dbn_l, sv1) VALUES ('g', ?, 3, ?)",
                new Object[]{"http://epg.test/g.xml.gz", MOD - 1});
        server.put("http://epg.test/g.xml.gz", Server.gzip(XMLTV), T);
        launch();
        SharedPreferences gid = prefs("gid");
        // up_clos_ok3 takes the served time, and baza_kol3 turns nonzero once the import is done.
        Host.waitFor(30000, () -> gid.getInt("up_clos_ok3", 0) == MOD && gid.getInt("baza_kol3", 0) != 0);
        assertGuide(new DBHelper3(Host.app()), gid, 3);
    }

    @Test
    public void aNewerGuideAtStartTakesThePlaceOfTheProgrammesFromItsFirstOneOn() throws Exception {
        installed();
        db().execSQL("INSERT INTO gid_list (name_l, url_l, dbn_l, sv1) VALUES ('g', ?, 3, ?)",
                new Object[]{"http://epg.test/g.xml.gz", MOD - 1});
        // onAir is GuideTest.NOW less 30 GuideTest.MIN, divided into the program table's 10-second
        // units.
        long onAir = (GuideTest.NOW - 30 * GuideTest.MIN) / 10000;
        SQLiteDatabase old = new DBHelper3(Host.app()).getWritableDatabase();
        // Three old rows: one for a.test at onAir, one for a.test 40 × 360 units (40 hours)
        // earlier, and one for another channel, x.test.
        for (Object[] row : new Object[][]{{"a.test", onAir, "Old"}, {"a.test", onAir - 40 * 360, "Kept"}, {"x.test", onAir, "Other"}}) {
            old.execSQL("INSERT INTO program (idgid, start, title) VALUES (?, ?, ?)", row);
        }
        server.put("http://epg.test/g.xml.gz", Server.gzip(GuideTest.guide(2)), T);
        launch();
        SharedPreferences gid = prefs("gid");
        Host.waitFor(30000, () -> gid.getInt("up_clos_ok3", 0) == MOD && gid.getInt("baza_kol3", 0) != 0);
        SQLiteDatabase g = new DBHelper3(Host.app()).getReadableDatabase();
        // a.test must end with 62 rows, no two at the same start, and the row at onAir must hold
        // the new guide's programme, so the old one there was replaced rather than duplicated.
        assertEquals("62|62|Alpha 0;", rows(g, "SELECT count(*), count(DISTINCT start), max(CASE WHEN start = " + onAir
                + " THEN title END) FROM program WHERE idgid = 'a.test'"));
        // The earlier a.test row and the other channel's row are both left in place.
        assertEquals("Kept;Other;", rows(g, "SELECT title FROM program WHERE title IN ('Kept', 'Other') ORDER BY title"));
    }

    static void assertGuide(SQLiteOpenHelper helper, SharedPreferences gid, int n) {
        SQLiteDatabase g = helper.getReadableDatabase();
        assertEquals("1|c1|Channel One|channelone;", rows(g, "SELECT number, idgid, displaygid, namef FROM gid_ch_id"));
        assertEquals("c1|http://logo.test/1.png;", rows(g, "SELECT idgid, icongid FROM gid_icon_id"));
        // start is in 10-second units: 1704103200 s / 10 = 170410320; each programme lasts 360
        // units, one hour.
        int start = 1704103200 / 10;
        // The second programme's missing desc and category come back as empty strings, since a
        // NULL would print as null.
        assertEquals("c1|" + start + "|" + (start + 360) + "|Morning|Day|news;c1|" + (start + 360) + "|" + (start + 720) + "|Noon||;",
                rows(g, "SELECT idgid, start, stop, title, desc, category FROM program ORDER BY start"));
        // After a good import up_baza_ok n is 0, baza_kol n is 1, and baza_1time and baza_2time
        // hold start and start + 360.
        assertEquals(0, gid.getInt("up_baza_ok" + n, -1));
        assertEquals(1, gid.getInt("baza_kol" + n, 0));
        assertEquals(start, gid.getInt("baza_1time" + n, 0));
        assertEquals(start + 360, gid.getInt("baza_2time" + n, 0));
    }

    @Test
    public void brokenGuideIsRolledBackAndMarked() throws Exception {
        installed();
        db().execSQL("INSERT INTO gid_list (name_l, url_l, dbn_l) VALUES ('g', ?, 4)", new Object[]{"http://epg.test/bad.xml"});
        new DBHelper4(Host.app()).getWritableDatabase().execSQL("INSERT INTO program (idgid, start) VALUES ('old', 1)");
        // The first 200 characters cut the XML off mid-document, so parsing fails.
        server.put("http://epg.test/bad.xml", XMLTV.substring(0, 200), T);
        launch();
        SharedPreferences gid = prefs("gid");
        // up_baza_ok4 set to 2 marks the failed import.
        Host.waitFor(30000, () -> gid.getInt("up_baza_ok4", 0) == 2);
        SQLiteDatabase g = new DBHelper4(Host.app()).getReadableDatabase();
        // The row written before stays and no channels are kept, so the import was rolled back;
        // its time is not recorded either.
        assertEquals("old;", rows(g, "SELECT idgid FROM program"));
        assertEquals(0, DatabaseUtils.queryNumEntries(g, "gid_ch_id"));
        assertEquals(0, gid.getInt("up_clos_ok4", 0));
    }

    @Test
    public void offlineSplashShowsToastWaitsAndStillOpensTv() {
        // Offline, the splash must show the toast, still open TV after waiting at least 5500 ms,
        // and send the server no request.
        Host.online(false);
        long took = launch();
        assertEquals(Host.app().getString(R.string.non_internet), ShadowToast.getTextOfLatestToast());
        assertTrue("opened after " + took + " ms", took >= 5500);
        assertTrue(server.requests.isEmpty());
    }

    /**
     * A plain guide that the server sends 3 s after its headers: the splash waits for the download
     * (which starts 4.5 s after the splash) and the guide is imported; an older guide is left. The
     * app has run once before, so opening the splash takes little time of its own.
     */
    @Test
    public void splashWaitsForASlowPlainGuideAndLeavesAnOlderOne() throws Exception {
        // The first launch creates the tables, so the later launch has its first-run work already
        // done.
        launch();
        SQLiteDatabase db = db();
        // The old guide's sv1 equals the served time, so it is not newer; the new guide has 0.
        db.execSQL("INSERT INTO gid_list (name_l, url_l, dbn_l, sv1) VALUES ('old', ?, 1, ?)",
                new Object[]{"http://epg.test/old.xml", MOD});
        db.execSQL("INSERT INTO gid_list (name_l, url_l, dbn_l, sv1) VALUES ('new', ?, 5, 0)",
                new Object[]{"http://epg.test/new.xml"});
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the sleeping guide answer run beside other requests instead of
        // blocking them.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", ex -> {
            // Only epg.test gets a body; every other host is answered 404.
            boolean guide = ex.getRequestURI().getHost().equals("epg.test");
            // The test waits for up_clos_ok5 to reach MOD, so this header must give the same time
            // as T.
            ex.getResponseHeaders().set("Last-Modified", "Tue, 14 Nov 2023 22:13:20 GMT");
            // Length 0 sends the body chunked with no declared size, so the headers go out at once
            // and the body follows after the sleep.
            ex.sendResponseHeaders(guide ? 200 : 404, guide ? 0 : -1);
            try (OutputStream out = ex.getResponseBody()) {
                if (guide) {
                    Thread.sleep(3000);
                    out.write(XMLTV.getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                // the modification-time lookup hangs up after the headers
            }
        });
        slow.start();
        // Only the port is switched; server.close in tearDown still clears the proxy properties.
        System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
        try {
            long took = launch();
            // 4.5 s until the download starts plus the 3 s delay gives the 7500 ms floor.
            assertTrue("opened after " + took + " ms", took >= 7500);
            SharedPreferences gid = prefs("gid");
            Host.waitFor(30000, () -> gid.getInt("up_clos_ok5", 0) == MOD && gid.getInt("baza_kol5", 0) != 0);
            assertGuide(new DBHelper5(Host.app()), gid, 5);
            // The old guide was not imported: no time is recorded and its database holds no
            // programmes.
            assertEquals(0, gid.getInt("up_clos_ok1", 0));
            assertEquals(0, DatabaseUtils.queryNumEntries(new DBHelper1(Host.app()).getReadableDatabase(), "program"));
        } finally {
            slow.stop(0);
        }
    }
}
