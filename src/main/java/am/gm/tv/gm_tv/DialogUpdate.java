/*
 * Shows a small dialog while a playlist is refreshed. A worker thread fetches the encoded address
 * through AFunkcia.fail_d, and on status 1 it parses the downloaded test.gm with Skan, rebuilds
 * spisok<db> and merges channel names and group categories into categori, chanel and chanel<db> in
 * one transaction. A second thread polls the shared status x until the work ends, deletes the file
 * and closes the dialog. Cancelling sets x to 20, which stops the loop, skips the commit and keeps
 * the poller from dismissing. Both closing paths release the orientation lock and reload
 * FragmentSpisok.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Finde.Skan;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class DialogUpdate extends DialogFragment {
    TextView update;
    Handler h;
    String ur, put1, dataDir;
    /**
     * ndb is the suffix of the per-list tables and the db_num key in p_list, pos the row read from
     * p_list, and mod the first value fail_d returns, later stored as data_c.
     */
    int ndb, pos, mod;
    Context context;
    /**
     * Status shared by the UI thread and both worker threads, hence volatile: 0 until fail_d
     * reports, then its code (1 goes on to parsing, 2 and 3 to 5 end with a message), 11 once
     * parsing finishes or throws, 20 after cancel.
     */
    volatile int x = 0;
    Cursor c;
    SharedPreferences sPref;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorRad values 0 to 2 pick the dialog background; any other value keeps the default
        // window background.
        if (sPref.getInt("ColorRad", 0) == 0)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
        else if (sPref.getInt("ColorRad", 0) == 1)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
        else if (sPref.getInt("ColorRad", 0) == 2)
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);
        View v = inflater.inflate(R.layout.dialog_update, null);
        // Pins the activity to its current rotation so the screen does not turn while the threads
        // run; onDismiss and onCancel set it back to unspecified.
        int orientation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        if (orientation == Surface.ROTATION_0) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Surface.ROTATION_90) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Surface.ROTATION_180) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (orientation == Surface.ROTATION_270) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        Bundle args = getArguments();
        ur = args.getString("ur");
        pos = args.getInt("position");
        ur = new AFunkcia().encodUrl(ur);
        ndb = args.getInt("db");
        // Both threads use this path: the worker reads the downloaded list from put1 and the
        // poller deletes the same file.
        dataDir = Environment.getDataDirectory().getAbsolutePath() + "/data/am.gm.tv.gm_tv/";
        put1 = dataDir + "test.gm";
        update = (TextView) v.findViewById(R.id.textUpdate);
        h = new Handler();
        context = Global.getContext();

        new Thread(new Runnable() {
            public void run() {

                int[] temp;
                // fail_d receives the current status and returns a pair: mod first, then a status
                // code.
                temp = new AFunkcia().fail_d(ur, x);
                mod = temp[0];
                // A cancel that arrives during the download keeps x at 20 instead of being
                // overwritten by the returned code.
                if (x != 20) x = temp[1];
                h.post(new Runnable() {
                    public void run() {

                        // The fragment may already be detached when this runs, and getActivity
                        // would then return null.
                        if (!isAdded()) return;
                        if (x == 2) {
                            Toast.makeText(getActivity(), context.getString(R.string.non_list), Toast.LENGTH_LONG).show();
                            dismissAllowingStateLoss();
                        } else if (x == 3 || x == 4 || x == 5) {
                            Toast.makeText(getActivity(), context.getString(R.string.non_connect), Toast.LENGTH_LONG).show();
                            dismissAllowingStateLoss();
                        }
                    }
                });

                // Only status 1 leads to parsing; with any other code this thread ends here and
                // the poller waits out its 20 seconds.
                if (x == 1) {
                    int i = 0, k = 0;
                    String name = null, nameF = null, group = "";
                    String table_1 = "spisok" + ndb;
                    String table_4 = "chanel" + ndb;
                    DBHelper dbHelper;
                    SQLiteDatabase db;
                    ContentValues cv = new ContentValues();
                    ContentValues cv2 = new ContentValues();
                    ContentValues cv3 = new ContentValues();
                    ContentValues cv4 = new ContentValues();
                    int kol, naiti = 0, naiti2 = 0, naiti3 = 0, va = 1000, var_o = 0;
                    try {
                        Skan s = new Skan();
                        // kol is the line count, massiv holds the file's lines and srav the
                        // indices of the url lines in massiv.
                        kol = s.kol(put1);
                        String[] massiv = s.readLines(put1, kol);
                        int[] srav = s.asd_url_int(massiv);
                        dbHelper = new DBHelper(getActivity());
                        db = dbHelper.getWritableDatabase();
                        // One transaction covers the deletion of the old list and every insert and
                        // update, so they are committed together or rolled back together.
                        db.beginTransaction();
                        try {
                            db.delete(table_1, null, null);
                            for (i = 0; i < srav.length; i++) {
                                if (x == 20) break;
                                // With urls at indices 2 and 5, the first scan covers index 1 only
                                // and the second covers indices 4, 3 and 2, nearest line first.
                                if (i != 0) {
                                    kol = srav[i] - srav[i - 1];
                                } else kol = srav[i] - 1;
                                group = "";
                                // search the lines before the url for its #EXTINF entry
                                for (k = 0; k < kol; k++) {
                                    if (massiv[(srav[i] - 1) - k].contains("#EXTINF:")) {
                                        // Only a line with exactly one comma gives a name: the
                                        // text after it is the display name and the text before it
                                        // holds the attributes groupTitle reads; a name containing
                                        // a comma falls back to no-name.
                                        if (massiv[(srav[i] - 1) - k].split(",").length == 2) {
                                            name = massiv[(srav[i] - 1) - k].split(",")[1].trim();
                                            nameF = new AFunkcia().newNameF(name);
                                            String header = massiv[(srav[i] - 1) - k].split(",")[0];
                                            group = new AFunkcia().groupTitle(header);
                                        } else {
                                            var_o++;
                                            nameF = "no-name" + var_o;
                                            name = "no-name" + var_o;
                                            group = "";
                                        }
                                        break;
                                    } else {
                                        // Each scanned line without #EXTINF advances the no-name
                                        // counter and sets a fallback name that a later #EXTINF
                                        // line replaces.
                                        var_o++;
                                        nameF = "no-name" + var_o;
                                        name = "no-name" + var_o;
                                    }
                                }
                                // When #EXTINF gave no group, an #EXTGRP: line in the same range
                                // supplies one: the part between its first and second colon,
                                // trimmed and lowercased.
                                if (group == "") {
                                    for (int j = 0; j < kol; j++) {
                                        if (massiv[(srav[i] - 1) - j].contains("#EXTGRP:")) {
                                            group = massiv[(srav[i] - 1) - j].split("\\:", -1)[1].trim().toLowerCase();
                                            break;
                                        }
                                    }
                                }

                                String url = massiv[srav[i]];
                                // number is the 1-based position among the urls; the same
                                // ContentValues is reused, and each put overwrites the previous
                                // entry's value.
                                cv.put("number", i + 1);
                                cv.put("name", name);
                                cv.put("namef", nameF);
                                cv.put("url", url);
                                cv.put("cat", "");
                                db.insert(table_1, null, cv);


                                // category

                                if (!(group.equals(""))) {
                                    String table_2 = "categori";

                                    //Проверяяем наличие такой же like-категории в бд
                                    int foundCat = new AFunkcia().findN(db, table_2, "name", "cat", group);
                                    // When findN returns 1000 the group is added as a new category
                                    // numbered one above the current highest cat.
                                    if (foundCat == 1000) {
                                        int max = new AFunkcia().max(db, table_2, "cat") + 1;
                                        cv3.put("name", group);
                                        cv3.put("cat", max);
                                        db.insert(table_2, null, cv3);
                                        // va carries the category number for this entry, with 1000
                                        // meaning the entry has no group.
                                        va = max;
                                    } else va = foundCat;

                                } else va = 1000;
                                //канал loc

                                String table_3 = "chanel";
                                // naiti is the channel's category in chanel; a channel not found
                                // there is added with category 0.
                                naiti = new AFunkcia().findN(db, table_3, "name", "cat", nameF);
                                if (naiti == 1000) {
                                    cv2.put("name", nameF);
                                    cv2.put("cat", 0);
                                    db.insert(table_3, null, cv2);
                                    naiti = 0;
                                }
                                //канал glob

                                naiti2 = new AFunkcia().findN(db, table_4, "name", "cat", nameF);
                                // naiti2 and naiti3 are the cat and prior of the channel in
                                // chanel<db>; a new row starts with 0 for both.
                                naiti3 = new AFunkcia().findN(db, table_4, "name", "prior", nameF);
                                if (naiti2 == 1000) {
                                    cv4.put("name", nameF);
                                    cv4.put("cat", 0);
                                    cv4.put("prior", 0);
                                    db.insert(table_4, null, cv4);
                                    naiti2 = 0;
                                    naiti3 = 0;
                                }

                                String wh = "name=?";
                                // Without a group, the chanel<db> row takes the local category
                                // only while its prior is 0, and only when its own category is 0
                                // or differs from the local one.
                                if (va == 1000) {
                                    if (naiti != 0 && naiti2 == 0 && naiti3 == 0) {
                                        cv4.put("name", nameF);
                                        cv4.put("cat", naiti);
                                        cv4.put("prior", 0);
                                        db.update(table_4, cv4, wh, new String[]{nameF});
                                    }
                                    if (naiti != 0 && naiti2 != 0 && naiti3 == 0 && naiti != naiti2) {
                                        cv4.put("name", nameF);
                                        cv4.put("cat", naiti);
                                        cv4.put("prior", 0);
                                        db.update(table_4, cv4, wh, new String[]{nameF});
                                    }
                                } else {
                                    // With a group, a prior of 2 keeps the chanel<db> row as it
                                    // is; otherwise it gets the group's category with prior 1. The
                                    // chanel row takes the group's category only when it had none
                                    // (0).
                                    if (naiti == 0) {
                                        if (naiti3 != 2) {
                                            cv4.put("name", nameF);
                                            cv4.put("cat", va);
                                            cv4.put("prior", 1);
                                            db.update(table_4, cv4, wh, new String[]{nameF});
                                            cv2.put("name", nameF);
                                            cv2.put("cat", va);
                                            db.update(table_3, cv2, wh, new String[]{nameF});
                                        } else {
                                            cv2.put("name", nameF);
                                            cv2.put("cat", va);
                                            db.update(table_3, cv2, wh, new String[]{nameF});
                                        }
                                    } else {
                                        if (naiti3 != 2) {
                                            cv4.put("name", nameF);
                                            cv4.put("cat", va);
                                            cv4.put("prior", 1);
                                            db.update(table_4, cv4, wh, new String[]{nameF});
                                        }
                                    }
                                }
                            }
                            ContentValues cv99 = new ContentValues();
                            // Copies the p_list row at pos back onto the row whose db_num is ndb,
                            // adding mod as data_c. If pos is out of range the getString calls
                            // throw, the outer catch sets x to 11, and the transaction ends
                            // without a commit.
                            Cursor c99 = db.query("p_list", null, null, null, null, null, null);
                            c99.moveToPosition(pos);
                            cv99.put("tupe", c99.getString(c99.getColumnIndex("tupe")));
                            cv99.put("putx", c99.getString(c99.getColumnIndex("putx")));
                            cv99.put("list_name", c99.getString(c99.getColumnIndex("list_name")));
                            cv99.put("db_num", ndb);
                            cv99.put("data_c", mod);
                            c99.close();
                            db.update("p_list", cv99, "db_num = ?", new String[]{String.valueOf(ndb)});
                            // After a cancel no commit is made, so endTransaction rolls back the
                            // deletion and all inserts.
                            if (x != 20) db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                            dbHelper.close();
                            // x set to 11 here is what the poller waits for to stop early.
                            x = 11;
                            dbHelper.close();
                        }
                        dbHelper.close();
                    } catch (Exception e) {
                        // Failures before the transaction, such as reading the file or opening the
                        // database, also end the wait through 11.
                        x = 11;
                        e.printStackTrace();
                    }
                }
            }
        }).start();


        // waits for the update to finish or be cancelled, and up to 20 seconds after a failed
        // download
        new Thread() {
            public void run() {
                // Polls every 100 ms; after 20000 ms in total it gives up unless the download (x 0)
                // or the rebuild (x 1) still runs.
                for (int i = 0; i < 20000 || x == 0 || x == 1; ) {

                    try {
                        sleep(100);
                        i += 100;
                        // 11 ends the wait as soon as parsing ends or fails, and 20 as soon as the
                        // user cancels.
                        if (x == 20 || x == 11) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                try {
                    // The downloaded list is removed whatever the outcome, including after an
                    // error or a cancel.
                    File file = new File(dataDir + "test.gm");
                    file.delete();
                } catch (Exception e) {

                }
                // After a cancel the dialog is already closing, so no dismiss is posted.
                if (x != 20) {
                    h.post(new Runnable() {
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    });
                }
            }
        }.start();


        return v;


    }


    /**
     * Runs on every close of the dialog; the replace uses commitAllowingStateLoss because
     * dismissal can come from a posted runnable after the activity has saved its state.
     */
    public void onDismiss(DialogInterface dialog) {
        FragmentSpisok spisok;
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDismiss(dialog);
        spisok = new FragmentSpisok();
        getFragmentManager().beginTransaction().replace(R.id.container1, spisok).commitAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        FragmentSpisok spisok;
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCancel(dialog);
        // Setting 20 stops the parsing loop at its next entry, leaves the transaction uncommitted
        // and stops the poller from dismissing the dialog.
        x = 20;
        spisok = new FragmentSpisok();
        getFragmentManager().beginTransaction().replace(R.id.container1, spisok).commit();
    }
}
