/*
 * Drives the playlist editor end to end under Robolectric. Each test prepares the host, fills the
 * Server with playlist bodies and modification times or lays files under MNT, then works the
 * editor through TV's drawer, its dialogs (found by fragment tag) and its row menus, and checks
 * the result in the app's SQLite tables and on screen. The helpers at the bottom wrap the user's
 * steps and read back rows and query results. After each UI step the main looper is idled, so
 * posted work and dialog transactions have run before the next lookup. Work on other threads is
 * awaited with Host.waitFor polling a condition.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Adapter.ChanelForm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The playlist editor (UpravSpiskami) and its dialogs, opened from TV's drawer: the first test
 * comes from Start, the others open TV directly (so the database lacks Start's seed). Playlists
 * come from the local Server or from files laid under /mnt/gmtv, removed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistEditorTest {

    /**
     * The list name comes from the URL's file name without its extension, so this list is saved as
     * "a".
     */
    static final String A = "http://lists.test/a.m3u";
    /**
     * Two channels: the first has a group-title of Docs and the second an #EXTGRP of Kids. The
     * tests expect these categories stored in lower case as docs and kids, and the names stored
     * lower case with spaces removed, as channelone and secondtv.
     */
    static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 group-title=\"Docs\",Channel One\nhttp://media.test/1.ts\n"
            + "#EXTINF:-1,Second TV\n#EXTGRP:Kids\nhttp://media.test/2.ts\n";
    static final String B = "http://lists.test/b.m3u";
    static final String C = "http://lists.test/c.m3u";
    static final String F = "http://lists.test/f.m3u";
    static final String HTML = "http://lists.test/page.html";
    /**
     * Modification time in milliseconds that the Server reports. The app stores it divided by
     * 10000, so data_c holds 170000000 for MOD.
     */
    static final long MOD = 1_700_000_000_000L;
    /**
     * Three days (3 × 86,400,000 ms) later than MOD, so it is stored as 170025920. That is newer
     * than MOD, which makes the update check offer an update.
     */
    static final long MOD2 = MOD + 86_400_000L * 3;
    /**
     * tearDown removes this tree recursively, so files laid by one test never appear in another
     * test's scan.
     */
    static final File MNT = new File("/mnt/gmtv");

    /**
     * A fresh Server per test; setUp creates it and tearDown closes it.
     */
    Server server;

    @Before
    public void setUp() throws Exception {
        // Data folder, online network and a player are in place before any activity starts.
        Host.prepare();
        server = new Server();
    }

    @After
    public void tearDown() {
        server.close();
        delete(MNT);
    }

    @Test
    public void addFromUrlImportsTheListAndTvShowsIt() {
        server.put(A, M3U, MOD);
        // Host.launch runs Start and waits for the TV it starts. This is the only test whose
        // database carries Start's seed.
        UpravSpiskami e = editor(Host.open(Host.launch()));
        add(e, A);
        Host.waitFor(20000, () -> rows(e).size() == 1);
        // A row's button reads the number, two spaces, then the name.
        assertEquals("1  a", rows(e).get(0));
        // data_c is MOD / 10000, so the stored date loses the last four digits of the server's
        // time.
        assertEquals("url|" + A + "|a|1|" + MOD / 10000, one("select tupe||'|'||putx||'|'||list_name||'|'||db_num||'|'||data_c from p_list"));
        assertEquals("1|Channel One|channelone|http://media.test/1.ts;2|Second TV|secondtv|http://media.test/2.ts",
                one("select group_concat(number||'|'||name||'|'||namef||'|'||url, ';') from spisok1"));
        // The filter cat > 7 keeps only the two new categories, numbered 8 and 9 in the order they
        // first appear in the playlist.
        assertEquals("docs|8;kids|9", one("select group_concat(name||'|'||cat, ';') from categori where cat > 7"));
        assertEquals("channelone|8;secondtv|9", one("select group_concat(name||'|'||cat, ';') from chanel1"));

        // Back from the editor starts TV. The new list is the first entry of TV's toolbar spinner.
        TV tv = reopenTv(e);
        Spinner lists = Host.find(tv.findViewById(R.id.toolbar), Spinner.class);
        assertEquals("a", lists.getAdapter().getItem(0));
    }

    @Test
    public void urlDialogRefusesAUrlWithoutHttp() {
        UpravSpiskami e = editor(tv());
        // The URL has no scheme, so saving is refused with the bad_url toast. The URL dialog stays
        // open and nothing is saved.
        add(e, "lists.test/a.m3u");
        assertEquals(e.getString(R.string.bad_url), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog(e, "dlgURL").isVisible());
        assertEquals(0L, count("p_list"));
    }

    @Test
    public void editorListsThePlaylistsAndTellsOfANewerPublication() {
        server.put(A, M3U, MOD).put(B, M3U, MOD);
        UpravSpiskami e = editor(tv());
        added(e, A);
        added(e, B);
        // A's server date is raised only after both lists are imported, so reopening the editor
        // finds A newer than what it stored.
        server.put(A, M3U, MOD2);
        UpravSpiskami again = reopen(e);
        // The notice appears as a second child of row 0 once the background check ends, so the
        // wait is on the child count.
        Host.waitFor(20000, () -> row(again, 0).getChildCount() == 2);
        assertEquals(Arrays.asList("1  a", "2  b"), rows(again));
        assertEquals(again.getString(R.string.new_up) + "\n" + again.getString(R.string.publication) + "  "
                + new AFunkcia().ndata((int) (MOD2 / 10000)), ((TextView) row(again, 0).getChildAt(1)).getText().toString());
    }

    @Test
    public void urlImportRefusesASavedUrlOfflineANonPlaylistAndAMissingOne() {
        server.put(A, M3U, MOD).put(HTML, "<html><body>not a playlist</body></html>", 0);
        UpravSpiskami e = editor(tv());
        added(e, A);
        // Saving A again is refused with the set_n toast. The URL dialog stays open, so the next
        // line dismisses it by hand.
        add(e, A);
        assertEquals(e.getString(R.string.set_n), ShadowToast.getTextOfLatestToast());
        dialog(e, "dlgURL").dismiss();
        // The HTML body is served with modification time 0 and is refused as non_list.
        add(e, HTML);
        Host.waitFor(20000, () -> e.getString(R.string.non_list).equals(ShadowToast.getTextOfLatestToast()));
        // The server has no body for this URL, which gives the non_connect toast.
        add(e, "http://lists.test/missing.m3u");
        Host.waitFor(20000, () -> e.getString(R.string.non_connect).equals(ShadowToast.getTextOfLatestToast()));
        // The URL dialog is opened by hand rather than through add(), because the network must go
        // offline between opening it and saving.
        e.findViewById(R.id.add).performClick();
        idle();
        pick(e, "dlgAdd", R.id.listAdd, 1);
        Host.online(false);
        DialogFragment d = dialog(e, "dlgURL");
        ((EditText) d.getDialog().findViewById(R.id.editURL)).setText(B);
        d.getDialog().findViewById(R.id.but_urlSave).performClick();
        idle();
        // Offline, the refusal is an alert dialog with non_internet rather than a toast.
        assertEquals(e.getString(R.string.non_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1L, count("p_list"));
    }

    @Test
    public void addFromFileAsksForStorageScansMntAndImportsThePickedFile() throws IOException {
        // Files.m3u is a full list. The empty m3u8 sits in a subfolder, which the scan must reach.
        // The bare list has no link. notes.txt holds a playlist but must not be listed, so the
        // file extension decides what is offered.
        String films = lay("Films.m3u", M3U);
        String empty = lay("sub/empty.m3u8", "");
        String bare = lay("bare.m3u", "#EXTM3U\n#EXTINF:-1,No link\n");
        String notes = lay("notes.txt", M3U);
        UpravSpiskami e = editor(tv());
        e.findViewById(R.id.add).performClick();
        idle();
        // Item 0 of the add dialog is the file source. Without storage permission it only requests
        // WRITE_EXTERNAL_STORAGE, so no scan dialog exists yet.
        pick(e, "dlgAdd", R.id.listAdd, 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(e).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(dialog(e, "dlgSkanF"));
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(e, "dlgAdd", R.id.listAdd, 0);
        // The fragment can exist before its Dialog is built, so both are waited for.
        Host.waitFor(20000, () -> dialog(e, "dlgCucak") != null && dialog(e, "dlgCucak").getDialog() != null);
        ListView files = (ListView) dialog(e, "dlgCucak").getDialog().findViewById(R.id.listCucak);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            found.add((String) files.getAdapter().getItem(i));
        }
        // containsAll, not equality, so any further entries the scan lists do not fail the test.
        // The message prints what was found.
        assertTrue(found.toString(), found.containsAll(Arrays.asList(films, empty, bare)));
        assertFalse(found.contains(notes));
        // The empty file gives list_empty and the bare one gives non_url; neither adds a row.
        pick(e, "dlgCucak", R.id.listCucak, found.indexOf(empty));
        assertEquals(e.getString(R.string.list_empty), ShadowToast.getTextOfLatestToast());
        pick(e, "dlgCucak", R.id.listCucak, found.indexOf(bare));
        assertEquals(e.getString(R.string.non_url), ShadowToast.getTextOfLatestToast());
        pick(e, "dlgCucak", R.id.listCucak, found.indexOf(films));
        Host.waitFor(20000, () -> rows(e).size() == 1);
        assertEquals("1  Films", rows(e).get(0));
        // putx keeps the full path, and the name is the file name without its extension.
        assertEquals("file|" + films + "|Films|1", one("select tupe||'|'||putx||'|'||list_name||'|'||db_num from p_list"));
        assertEquals(2L, count("spisok1"));
    }

    @Test
    public void anotherAppsPlaylistFileOrUrlOpensTheEditorWhichImportsItAndOpensTv() throws IOException {
        // With permission already granted, the viewed file is imported without a permission
        // request.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String file = lay("My List.m3u", M3U);
        TV tv = viewWith(Uri.fromFile(new File(file)));
        assertEquals("My List", selectedList(tv));
        // The first playlist takes db_num 1.
        assertEquals("file|" + file + "|1", one("select tupe||'|'||putx||'|'||db_num from p_list"));

        server.put(B, M3U, MOD);
        tv = viewWith(Uri.parse(B));
        assertEquals("b", selectedList(tv));
        // The URL list becomes the second playlist, so it takes db_num 2 and its channels go to
        // spisok2.
        assertEquals("url|" + B + "|2|" + MOD / 10000, one("select tupe||'|'||putx||'|'||db_num||'|'||data_c from p_list where id = 2"));
        assertEquals(2L, count("spisok2"));

        // The editor's check finds the server's file unchanged: no notice and no Update button.
        UpravSpiskami e = editor(tv);
        // Row 1 is the list b. Item 4 of the row menu is the update check.
        menu(e, 1, 4);
        DialogFragment check = dialog(e, "dlgUpdate");
        // textUpP6, the server's date, appears only when the check ends.
        Host.waitFor(20000, () -> check.getDialog().findViewById(R.id.textUpP6) != null);
        assertEquals(new AFunkcia().ndata((int) (MOD / 10000)), text(check, R.id.textUpP4));
        assertNull(check.getDialog().findViewById(R.id.but_UpP));
        // Row 1 holds only its button, with no newer-publication notice.
        assertEquals(1, row(e, 1).getChildCount());
    }

    @Test
    public void rowMenuRenamesMovesUpAndDeletesWithItsGuideLinks() {
        server.put(A, M3U, MOD).put(B, M3U, MOD);
        UpravSpiskami e = editor(tv());
        added(e, A);
        added(e, B);
        menu(e, 1, 0);
        DialogFragment name = dialog(e, "dlgName");
        ((EditText) name.getDialog().findViewById(R.id.editName)).setText("  ");
        name.getDialog().findViewById(R.id.but_nameSave).performClick();
        idle();
        assertTrue(name.isVisible());
        ((EditText) name.getDialog().findViewById(R.id.editName)).setText(" Films ");
        name.getDialog().findViewById(R.id.but_nameSave).performClick();
        idle();
        assertEquals(Arrays.asList("1  a", "2  Films"), rows(e));

        // Moving the first row up changes nothing.
        menu(e, 0, 1);
        assertEquals(Arrays.asList("1  a", "2  Films"), rows(e));

        menu(e, 1, 1);
        assertEquals(Arrays.asList("1  Films", "2  a"), rows(e));
        // Display order now puts Films (db_num 2) first. p_list's rows read back in that order,
        // and each list keeps its own db_num.
        assertEquals("2;1", one("select group_concat(db_num, ';') from p_list"));

        // Both lists are linked to guide 1, so deletion can be checked to remove only the deleted
        // list's links.
        db().execSQL("insert into pldbn_tgdbn (pldbn, tgdbn) values (2, 1), (1, 1)");
        // Row 0 is now Films, db_num 2. The deletion is confirmed in dlgDelName.
        menu(e, 0, 2);
        dialog(e, "dlgDelName").getDialog().findViewById(R.id.but_okN).performClick();
        idle();
        assertEquals(Arrays.asList("1  a"), rows(e));
        // Only list 1's guide link remains.
        assertEquals("1", one("select group_concat(pldbn) from pldbn_tgdbn"));
    }

    @Test
    public void updateShowsBothDatesAndImportsTheNewerListAgain() {
        server.put(A, M3U, MOD);
        UpravSpiskami e = editor(tv());
        added(e, A);
        menu(e, 0, 4);
        DialogFragment check = dialog(e, "dlgUpdate");
        Host.waitFor(20000, () -> check.getDialog().findViewById(R.id.textUpP6) != null);
        // With equal dates the dialog shows no update button.
        assertNull(check.getDialog().findViewById(R.id.but_UpP));
        check.dismiss();

        // The new body adds a third channel whose group title has a space, and carries the later
        // date MOD2.
        server.put(A, M3U + "#EXTINF:-1 group-title=\"Kids Films\",Third\nhttp://media.test/3.ts\n", MOD2);
        menu(e, 0, 4);
        DialogFragment newer = dialog(e, "dlgUpdate");
        Host.waitFor(20000, () -> newer.getDialog().findViewById(R.id.but_UpP) != null);
        AFunkcia f = new AFunkcia();
        // textUpP4 shows the stored date and textUpP6 the server's date.
        assertEquals(f.ndata((int) (MOD / 10000)), text(newer, R.id.textUpP4));
        assertEquals(f.ndata((int) (MOD2 / 10000)), text(newer, R.id.textUpP6));
        newer.getDialog().findViewById(R.id.but_UpP).performClick();
        idle();
        // The update writes MOD2 / 10000 into data_c on a worker thread, so the value is polled.
        Host.waitFor(20000, () -> String.valueOf(MOD2 / 10000).equals(one("select data_c from p_list")));
        Host.waitFor(20000, () -> count("spisok1") == 3);
        // The whole group title, lower case and with its space, becomes one category.
        assertEquals("1", one("select count(*) from categori where name = 'kids films'"));
        // The update's file test.gm in the data folder is gone once the update ends.
        Host.waitFor(20000, () -> !new File(Host.dataDir(), "test.gm").exists());
    }

    @Test
    public void anUpdateEndingWhileTheEditorIsInTheBackgroundClosesItsDialog() {
        server.put(A, M3U, MOD);
        // Held under its own controller so the test can pause and stop the editor mid-update.
        ActivityController<UpravSpiskami> c = editorHeld(tv());
        UpravSpiskami e = c.get();
        added(e, A);
        server.put(A, M3U + "#EXTINF:-1,Third\nhttp://media.test/3.ts\n", MOD2);
        menu(e, 0, 4);
        DialogFragment newer = dialog(e, "dlgUpdate");
        Host.waitFor(20000, () -> newer.getDialog().findViewById(R.id.but_UpP) != null);
        // The latch is released only after the editor is stopped, so the update ends while the
        // editor is in the background.
        server.hold = new CountDownLatch(1);
        newer.getDialog().findViewById(R.id.but_UpP).performClick();
        idle();
        // Pause, save state, then stop, in the order the system sends an activity to the
        // background.
        c.pause().saveInstanceState(new Bundle()).stop();
        server.hold.countDown();
        // The import must finish and dlgInsUptP must be gone even though the editor is stopped.
        Host.waitFor(20000, () -> count("spisok1") == 3 && dialog(e, "dlgInsUptP") == null);
    }

    @Test
    public void aUrlCheckedWhileTheEditorIsInTheBackgroundIsStillImported() {
        server.put(A, M3U, MOD);
        ActivityController<UpravSpiskami> c = editorHeld(tv());
        // The latch is counted down only after stop, so the URL check ends while the editor is in
        // the background.
        server.hold = new CountDownLatch(1);
        add(c.get(), A);
        c.pause().saveInstanceState(new Bundle()).stop();
        server.hold.countDown();
        Host.waitFor(20000, () -> count("p_list") == 1 && dialog(c.get(), "dlgAddDb") == null);
        // Restarted, the editor shows the list imported while it was stopped.
        c.restart().resume();
        assertEquals(Arrays.asList("1  a"), rows(c.get()));
    }

    @Test
    public void aUrlWithAQueryImportsWithItsDateAndWholeGroupTitles() {
        String q = "http://lists.test/get.php?user=a&type=m3u";
        // The body is put under the path without the query, and the test expects the import of q
        // to succeed with it.
        server.put("http://lists.test/get.php", "#EXTM3U\n#EXTINF:-1 group-title=\"Kids Films\",Cartoons\nhttp://media.test/5.ts\n", MOD);
        UpravSpiskami e = editor(tv());
        added(e, q);
        // putx keeps the whole URL, query included.
        assertEquals("url|" + q, one("select tupe||'|'||putx from p_list"));
        assertEquals("1", one("select count(*) from categori where name = 'kids films'"));
        menu(e, 0, 4);
        DialogFragment check = dialog(e, "dlgUpdate");
        Host.waitFor(20000, () -> check.getDialog().findViewById(R.id.textUpP6) != null);
        // The check shows the server's date for the query URL as MOD.
        assertEquals(new AFunkcia().ndata((int) (MOD / 10000)), text(check, R.id.textUpP6));
    }

    @Test
    public void aUrlFromAnotherAppIsDownloadedWhileTheEditorRuns() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.put(B, M3U, MOD);
        // The latch is set before the editor opens, so the download is still running while the
        // editor is up.
        server.hold = new CountDownLatch(1);
        openWith(Uri.parse(B));
        server.hold.countDown();
        // After release, the editor starts TV with b selected.
        assertEquals("b", selectedList(Host.open(Host.waitForStart(TV.class, 20000))));
    }

    @Test
    public void linkingAGuideWritesTheLinkThatTvsListUses() {
        server.put(A, M3U, MOD);
        // Two guides with dbn_l 1 and 2, inserted directly because no screen adds them here.
        db().execSQL("insert into gid_list (name_l, url_l, dbn_l) values ('Guide one', 'http://guide.test/1.xml', 1),"
                + " ('Guide two', 'http://guide.test/2.xml', 2)");
        UpravSpiskami e = editor(tv());
        added(e, A);
        menu(e, 0, 3);
        // Position 1 is the second guide, so the link written is playlist 1 to guide 2.
        pick(e, "dlgConectGid", R.id.listGid, 1);
        assertEquals("1|2", one("select pldbn||'|'||tgdbn from pldbn_tgdbn"));
        menu(e, 0, 3);
        ListView guides = (ListView) dialog(e, "dlgConectGid").getDialog().findViewById(R.id.listGid);
        // Reopening the guide dialog checks the linked guide.
        assertEquals(1, guides.getCheckedItemPosition());

        TV tv = reopenTv(e);
        ListView channels = Host.find(tv.findViewById(R.id.pager), ListView.class);
        // TV's first channel carries the linked guide's number.
        assertEquals("2", ((ChanelForm) channels.getAdapter().getItem(0)).getTgN());
    }

    @Test
    public void openingAnUnusablePlaylistImportsNothing() throws IOException {
        // The editor's filter takes no .txt file but does take an https .m3u8 URL.
        assertNull(editorFor(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///mnt/gmtv/notes.txt"))));
        assertNotNull(editorFor(new Intent(Intent.ACTION_VIEW, Uri.parse("https://lists.test/x.m3u8"))));
        Uri bare = Uri.fromFile(new File(lay("bare.m3u", "#EXTM3U\n#EXTINF:-1,No link\n")));
        // Without storage permission, opening a file only requests it.
        UpravSpiskami e = openWith(bare);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(e).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openWith(bare);
        assertEquals(e.getString(R.string.non_url), ShadowToast.getTextOfLatestToast());
        openWith(Uri.fromFile(new File(lay("empty.m3u", ""))));
        assertEquals(e.getString(R.string.list_empty), ShadowToast.getTextOfLatestToast());
        server.put("http://lists.test/fake.m3u", "<html><body>not a playlist</body></html>", 0);
        openWith(Uri.parse("http://lists.test/fake.m3u"));
        Host.waitFor(20000, () -> e.getString(R.string.non_list).equals(ShadowToast.getTextOfLatestToast()));
        // Offline, a viewed URL gives the non_internet alert.
        Host.online(false);
        openWith(Uri.parse(B));
        assertEquals(e.getString(R.string.non_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // None of these attempts saved a playlist.
        assertEquals(0L, count("p_list"));
    }

    @Test
    public void aNewListTakesTheFirstFreeNumberAndKnownChannelsKeepTheirCategory() {
        server.put(A, M3U, MOD).put(B, M3U, MOD).put(C, "#EXTM3U\n#EXTINF:-1,Channel One\nhttp://media.test/9.ts\n", MOD);
        UpravSpiskami e = editor(tv());
        added(e, A);
        added(e, B);
        // Deletes row 0, which is a with db_num 1.
        menu(e, 0, 2);
        dialog(e, "dlgDelName").getDialog().findViewById(R.id.but_okN).performClick();
        idle();
        // C takes db_num 1, the first number free, not 3.
        added(e, C);
        assertEquals("2|b;1|c", one("select group_concat(db_num||'|'||list_name, ';') from p_list"));
        // spisok1 now holds only C's channel.
        assertEquals("1|Channel One|http://media.test/9.ts", one("select group_concat(number||'|'||name||'|'||url, ';') from spisok1"));
        // Channel One has no group in C, yet its chanel1 row gets the docs category with prior 0.
        assertEquals(one("select cat from categori where name = 'docs'") + "|0", one("select group_concat(cat||'|'||prior) from chanel1"));
    }

    /**
     * Five playlists fill all five row layouts.
     */
    @Test
    public void withFivePlaylistsAddingSaysTheyAreFilled() {
        UpravSpiskami e = editor(tv());
        for (char c = 'a'; c <= 'e'; c++) {
            String url = "http://lists.test/" + c + ".m3u";
            server.put(url, M3U, MOD);
            added(e, url);
        }
        e.findViewById(R.id.add).performClick();
        idle();
        // With five lists, the URL source gives the lists_filled toast and opens no URL dialog.
        pick(e, "dlgAdd", R.id.listAdd, 1);
        assertEquals(e.getString(R.string.lists_filled), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(e, "dlgURL"));
        server.put(F, M3U, MOD);
        // A URL from another app is refused the same way, and the count stays at five.
        openWith(Uri.parse(F));
        assertEquals(e.getString(R.string.lists_filled), ShadowToast.getTextOfLatestToast());
        assertEquals(5L, count("p_list"));
    }

    // ---- helpers: the app's own paths ----

    static TV tv() {
        // Opened directly, so the database has none of Start's seed.
        return Host.open(new Intent(Host.app(), TV.class));
    }

    /** Opens the editor through TV's drawer item, as the user does. */
    static UpravSpiskami editor(TV tv) {
        return FromDrawer.open(tv, R.id.play, UpravSpiskami.class);
    }

    /** The editor opened from TV's drawer, under a controller that can send it to the background. */
    static ActivityController<UpravSpiskami> editorHeld(TV tv) {
        // The tap starts the editor. The intent is waited for and built under a controller the
        // caller keeps, so it can later be paused and stopped.
        FromDrawer.tap(tv, R.id.play);
        ActivityController<UpravSpiskami> c = Robolectric.buildActivity(UpravSpiskami.class,
                Host.waitForStart(UpravSpiskami.class, 5000)).setup();
        idle();
        return c;
    }

    /** The add button, "From a URL", the URL typed and saved. */
    static void add(UpravSpiskami e, String url) {
        e.findViewById(R.id.add).performClick();
        idle();
        pick(e, "dlgAdd", R.id.listAdd, 1);
        DialogFragment d = dialog(e, "dlgURL");
        ((EditText) d.getDialog().findViewById(R.id.editURL)).setText(url);
        d.getDialog().findViewById(R.id.but_urlSave).performClick();
        idle();
    }

    /** Adds url and waits for its row in the refreshed editor. */
    static void added(UpravSpiskami e, String url) {
        // Counting first makes the wait for exactly one more row, whatever rows were already
        // there.
        int n = rows(e).size();
        add(e, url);
        Host.waitFor(20000, () -> rows(e).size() == n + 1);
    }

    /** Back to TV, and the editor again from its drawer. */
    static UpravSpiskami reopen(UpravSpiskami e) {
        return editor(reopenTv(e));
    }

    static TV reopenTv(UpravSpiskami e) {
        // Back from the editor starts TV, which is then waited for and opened.
        e.onBackPressed();
        return Host.open(Host.waitForStart(TV.class, 5000));
    }

    /** Taps the playlist's row, then the item of its menu (DialogSpisok). */
    static void menu(UpravSpiskami e, int row, int item) {
        // A row's first child is its button, whose tap opens the row menu under the tag "dlg".
        row(e, row).getChildAt(0).performClick();
        idle();
        pick(e, "dlg", R.id.listDialSpisok, item);
    }

    /** Another app's ACTION_VIEW, resolved through the manifest; returns the TV it ends in. */
    static TV viewWith(Uri uri) {
        openWith(uri);
        return Host.open(Host.waitForStart(TV.class, 20000));
    }

    static UpravSpiskami openWith(Uri uri) {
        // Resolves the intent through the package manager and asserts that the editor is among the
        // matches.
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        ResolveInfo target = editorFor(view);
        assertNotNull("no filter takes " + uri, target);
        // An explicit class makes Host.open load the editor.
        return Host.open(view.setClassName(target.activityInfo.packageName, target.activityInfo.name));
    }

    /** The editor's entry among the activities that the package manager finds for the intent. */
    static ResolveInfo editorFor(Intent view) {
        // Returns null when the editor's filters do not match, which the negative checks rely on.
        for (ResolveInfo r : Host.app().getPackageManager().queryIntentActivities(view, 0)) {
            if (r.activityInfo.name.equals(UpravSpiskami.class.getName())) {
                return r;
            }
        }
        return null;
    }

    static String selectedList(TV tv) {
        // The list TV shows is the selected item of the toolbar's spinner.
        return (String) Host.find(tv.findViewById(R.id.toolbar), Spinner.class).getSelectedItem();
    }

    static String lay(String name, String text) throws IOException {
        File f = new File(MNT, name);
        // Parents are made for nested names such as sub/empty.m3u8. The returned path is what putx
        // is expected to store.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    static void delete(File f) {
        // listFiles is null for a plain file or a missing one. Children are deleted first because
        // File.delete fails on a non-empty directory.
        File[] in = f.listFiles();
        if (in != null) {
            for (File g : in) {
                delete(g);
            }
        }
        f.delete();
    }

    static String text(DialogFragment d, int id) {
        return ((TextView) d.getDialog().findViewById(id)).getText().toString();
    }

    static void pick(FragmentActivity a, String tag, int list, int position) {
        ListView lv = (ListView) dialog(a, tag).getDialog().findViewById(list);
        // No view is passed; the id is the position.
        lv.performItemClick(null, position, position);
        idle();
    }

    static DialogFragment dialog(FragmentActivity a, String tag) {
        // Null when no fragment carries the tag, which tests use to check that a dialog has
        // closed.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The editor's rows, as their buttons read. */
    static LinearLayout row(UpravSpiskami e, int i) {
        // At most five rows; any other index throws.
        int[] ids = {R.id.lin1p, R.id.lin2p, R.id.lin3p, R.id.lin4p, R.id.lin5p};
        return (LinearLayout) e.findViewById(ids[i]);
    }

    static List<String> rows(UpravSpiskami e) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LinearLayout row = row(e, i);
            // Empty layouts are skipped, so the size is the number of playlists shown.
            if (row != null && row.getChildCount() > 0) {
                out.add(((Button) row.getChildAt(0)).getText().toString());
            }
        }
        return out;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static SQLiteDatabase db() {
        // A new helper per call, so each query sees what the app has written so far.
        return new DBHelper(Host.app()).getReadableDatabase();
    }

    static String one(String sql, String... args) {
        // The first column of the first row, as a string.
        return DatabaseUtils.stringForQuery(db(), sql, args);
    }

    static long count(String table) {
        return DatabaseUtils.queryNumEntries(db(), table);
    }
}
