/*
 * Runs the splash screen that prepares local data before the TV screen opens. It probes three
 * mirror hosts and applies flags left by the previous run. It then either seeds the channel and
 * category tables, migrates stored playlists, or looks for newer remote playlists and guides.
 * Playlist and guide updates run on background threads, each importing at most one source per
 * start: an M3U-style playlist into spisokN and chanelN tables, and an XML guide into a per-list
 * database. The threads and the splash timer coordinate through the shared fields x, x1,
 * guide_download and start_tr, and through "gid" preference flags that the next start reads; the
 * timer waits for them, stores the chosen host as url_ver and starts TV.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Finde.Skan;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Start extends AppCompatActivity {
    /**
     * Preferences file "gid", opened in onCreate before any background thread starts. The threads
     * use it for the gm_start stop request, the per-list up_baza_ok and up_clos_ok flags, url_ver
     * and the guide statistics.
     */
    SharedPreferences sPref1;
    SharedPreferences.Editor ed1;
    SQLiteDatabase dbn;
    DBHelper dbHelper;
    SharedPreferences.Editor ed;
    /**
     * Connectivity check made once before the host probes and again before each update pass. The
     * probe and update threads are started only when it reports a connection.
     */
    ConnectionDetector status;
    /**
     * Remote playlist addresses, one per p_list row of tupe "url", in cursor order. All
     * update_list* arrays share this index.
     */
    String[] update_list_url;
    String[] update_xml_url;
    /**
     * Guide arrays indexed by gid_list row order. update_xml holds dbn_l, update_xml_cmod the
     * stored stamp sv1, update_xml_url the url_l, and update_xml_mod the remote stamp written by
     * one thread per guide.
     */
    int[] update_xml;
    /**
     * update_list holds each playlist's db_num, update_list_cmod its saved data_c, and
     * update_list_mod the remote stamp a worker thread writes. A slot still at 0 never counts as
     * newer while data_c is 0 or more.
     */
    int[] update_list;
    int[] update_list_mod;
    int[] update_xml_mod;
    int[] update_xml_cmod;
    int[] update_list_cmod;
    /**
     * Set to 1 by the probe thread for host 0 when it answers HTTP 200 within the timeouts. host1
     * and host2 work the same way for the other two hosts, and the splash timer reads all three
     * once its loop ends.
     */
    int host=0;
    int host1=0;
    int host2=0;
    /**
     * Playlist import state, shared with the guide thread and the splash timer. It takes check[1]
     * from fail_d once the checker runs, 11 when the import transaction has ended, and 12 after an
     * exception; while it is 1, both waiters hold back.
     */
    int x=0;
    int  update_list_count=0;
    int  update_xml_count=0;
    /**
     * Index of the playlist chosen for import, or -1 when none was newer. The guide thread reads
     * it to decide whether a playlist import may still be running.
     */
    int update_list_index = -1;
    /**
     * Names of the guide files for the list being imported. They are kept in fields because
     * insert_min_max deletes them again.
     */
    String gz;
    String xml;
    /**
     * 1 when no guide download is holding the splash. It is 2 from the moment a newer guide is
     * picked until the download fails or the import starts writing.
     */
    int  guide_download=1;
    int  gg=0;
    /**
     * Guide status: 1 while the download and format checks succeed. Any other value set on a
     * failure ends the guide update before the import; 12 means the Reader probe failed and
     * triggers the UTF-8 retry.
     */
    int  x1=1;
    /**
     * Count of display names written during the guide import, saved under baza_kol plus the list
     * number.
     */
    int  baza_kol;
    /**
     * Helper for the per-list guide database, one of DBHelper1 to DBHelper5 picked by list_n.
     * insert_min_max reads through it.
     */
    SQLiteOpenHelper dbx;
    /**
     * Stop flag for the guide parse, read across threads: 10 while the parse runs, 20 to make the
     * parse loop break. Both the watcher thread and the import's finally block set 20.
     */
    volatile int start_tr;
    Context appContext;
    /**
     * Records how the guide file parsed in the probe: 1 through a Reader, 2 as a UTF-8 byte
     * stream. The full parse chooses its input from this value.
     */
    int xutf;
    /**
     * dbn_l of the guide being imported. It forms the preference keys and chooses dbx.
     */
    int list_n;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        // The background depends on ColorRad in the "TV" preferences: 0 and 2 give zstavka_b, 1
        // gives zstavka_g. Any other value keeps the layout's own background.
        final RelativeLayout layout=(RelativeLayout)findViewById(R.id.startL);
        if (getSharedPreferences("TV", MODE_PRIVATE).getInt("ColorRad", 0) == 0) {
            layout.setBackground(getResources().getDrawable(R.drawable.zstavka_b));
        } else if (getSharedPreferences("TV", MODE_PRIVATE).getInt("ColorRad", 0) == 1) {
            layout.setBackground(getResources().getDrawable(R.drawable.zstavka_g));
        } else if (getSharedPreferences("TV", MODE_PRIVATE).getInt("ColorRad", 0) == 2) {
            layout.setBackground(getResources().getDrawable(R.drawable.zstavka_b));
        }
        appContext = Global.getContext();
        // Locking the orientation to the current rotation keeps a turn of the device from causing
        // a configuration change while the splash is shown.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (rotation == Surface.ROTATION_90) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (rotation == Surface.ROTATION_180) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (rotation == Surface.ROTATION_270) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        // The three probes start only when connected. Offline, a toast is shown and the host flags
        // stay 0, so the timer reuses the saved url_ver.
        status = new ConnectionDetector(getApplicationContext());
        if (status.ConnectingToInternet()) {
            // Probe for host 0: a response code of 200 within the 2-second connect and read
            // timeouts counts as reachable. Other codes and I/O errors are only logged.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        URL url = new URL("http://host0.example/Png/");
                        HttpURLConnection urlConnection = null;
                        try {
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestProperty("User-Agent", "test");
                            urlConnection.setRequestProperty("Connection", "close");
                            urlConnection.setConnectTimeout(2000);
                            urlConnection.setReadTimeout(2000);
                            // getResponseCode opens the connection itself, so no explicit connect
                            // call is made in this probe.
                            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                host = 1;
                                Log.d("my_tag", "1Есть подключение");
                            } else {
                                Log.d("my_tag", "1Нет подключения");
                            }
                        } catch (IOException e) {
                            Log.d("my_tag","11Нет подключения");
                            e.printStackTrace();
                        } finally {
                            urlConnection.disconnect();
                        }
                    } catch (MalformedURLException e) {
                        Log.d("my_tag","12Нет подключения");
                        e.printStackTrace();
                    }
                }
            }).start();
            // Same probe for the second host, setting host1. Here the connection is opened
            // explicitly, and the finally disconnects only if a connection object was created.
            new Thread(new Runnable() {
                public void run() {
                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = new URL("http://host1.example/Png/");
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestProperty("User-Agent", "test");
                        urlConnection.setRequestProperty("Connection", "close");
                        urlConnection.setConnectTimeout(2000);
                        urlConnection.setReadTimeout(2000);
                        urlConnection.connect();
                        Log.d("my_tag", String.valueOf(urlConnection.getResponseCode()));
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            host1 = 1;
                            Log.d("my_tag", "2Есть подключение");
                        } else {
                            Log.d("my_tag", "2Нет подключения");
                        }
                    } catch (IOException e) {
                        Log.d("my_tag", "2Нет подключения");
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                }
            }).start();
            // Third host probe, setting host2 in the same way.
            new Thread(new Runnable() {
                public void run() {
                    HttpURLConnection urlConnection = null;
                    try {
                        URL url = new URL("http://host2.example/Png/");
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestProperty("User-Agent", "test");
                        urlConnection.setRequestProperty("Connection", "close");
                        urlConnection.setConnectTimeout(2000);
                        urlConnection.setReadTimeout(2000);
                        urlConnection.connect();
                        Log.d("my_tag", String.valueOf(urlConnection.getResponseCode()));
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            host2 = 1;
                            Log.d("my_tag", "3Есть подключение");
                        } else {
                            Log.d("my_tag", "3Нет подключения");
                        }
                    } catch (IOException e) {
                        Log.d("my_tag", "3Нет подключения");
                    } finally {
                        if (urlConnection != null) urlConnection.disconnect();
                    }
                }
            }).start();
        } else {
            // Offline path: a long, centered toast with the non_internet string, and no probe
            // runs.
            Toast tt;
            tt = Toast.makeText(getApplication(), getResources().getString(R.string.non_internet), Toast.LENGTH_LONG);
            tt.setGravity(Gravity.CENTER, 0, 0);
            tt.show();
        }
        sPref1 = getSharedPreferences("gid", MODE_PRIVATE);
        // For each list 1 to 5, a nonzero up_clos_ok is the remote stamp saved after a successful
        // guide import in an earlier run. It is written into gid_list.sv1 and then cleared, so
        // this run's guide check compares against it; 0 means nothing is pending.
        for (int i = 0; i < 5; i++) {
            int up_clos_ok = sPref1.getInt("up_clos_ok" + (i + 1), 0);
            if (up_clos_ok != 0) {
                dbHelper = new DBHelper(this);
                SQLiteDatabase dbn = dbHelper.getWritableDatabase();
                dbn.beginTransaction();
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("sv1", up_clos_ok);
                    // The update targets the gid_list row whose dbn_l is the list number i + 1. If
                    // no such row exists, nothing in the table changes, but the flag is still
                    // cleared.
                    dbn.update("gid_list", cv, "dbn_l = ?", new String[]{Integer.toString(i + 1)});
                    ed = sPref1.edit();
                    ed.putInt("up_clos_ok" + (i + 1), 0);
                    ed.commit();
                    dbn.setTransactionSuccessful();
                } finally {
                    dbn.endTransaction();
                }
                dbHelper.close();
            }
        }
        // up_baza_ok is 1 while a guide import was in progress and 2 after one failed; gid_baza_ok
        // values of 1 or 2 mark a list whose gid_list row is removed. All ten flags are read
        // before any of them is changed.
        int up_baza_ok[] = new int[5];
        int gid_baza_ok[] = new int[5];
        for (int i = 0; i < 5; i++) {
            gid_baza_ok[i] = sPref1.getInt("gid_baza_ok" + (i + 1), 0);
            up_baza_ok[i] = sPref1.getInt("up_baza_ok" + (i + 1), 0);
        }
        dbHelper = new DBHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < 5; i++) {
            // A gid_baza_ok of 1 or 2 deletes that list's gid_list row and resets the flag. An
            // up_baza_ok of 1 or 2 is only reset to 0, so an interrupted or failed guide import
            // leaves no mark for later runs.
            if (gid_baza_ok[i] == 2 || gid_baza_ok[i] == 1) {
                db.delete("gid_list", "dbn_l = ?", new String[]{Integer.toString((i + 1))});
                ed = sPref1.edit();
                ed.putInt("gid_baza_ok" + (i + 1), 0);
                ed.commit();
            }
            if (up_baza_ok[i] == 2 || up_baza_ok[i] == 1) {
                ed = sPref1.edit();
                ed.putInt("up_baza_ok" + (i + 1), 0);
                ed.commit();
            }
        }
        dbHelper.close();
        // gm_start is cleared before any guide thread starts, because the watcher started during
        // the import stops it as soon as gm_start reads 1.
        ed1 = sPref1.edit();
        ed1.putInt("gm_start", 0);
        ed1.commit();
        // The external storage root is saved as sFolder in the "Start" preferences on every start.
        // The editor declared here shadows the field and is the one the seeding and migration
        // branches commit through.
        SharedPreferences saves=getSharedPreferences("Start", MODE_PRIVATE);
        SharedPreferences.Editor ed=saves.edit();
        String sFolder= Environment.getExternalStorageDirectory().getAbsolutePath();
        ed.putString("sFolder",sFolder);
        ed.commit();
        // kat 0 selects first-run seeding; otherwise new_ver 0 selects the migration; otherwise
        // the update checks run. Seeding and migration both end by setting new_ver to 1, and
        // seeding also sets kat.
        int kat=saves.getInt("kat",0);
        int new_ver=saves.getInt("new_ver",0);
        // Channel names grouped by category number, the array suffix being the number. They are
        // stored in chanel as given, and the playlist import later looks channels up there by
        // namef.
        String[] kategori0={"тв3"};
        String[] kategori1={"армениятв","шанттв","h1","h2","кентрон","атв","армнюз","арарат","еркир","h3","дар21","ар","шогакат","первыйканал","россия","россия-2", "нтв","рентв","твц","тнт","стс","мир","h1(i)","телеканал«россия»","нтвмир","ртрпланета"};
        String[] kategori2={"mezzo","mtv","mtvdance","европаплюств","муз-тв","bridgetv","rusongtv","mtvhits","музыкапервого","mtvrocks","европаплюс","муз","музыка","mtv.amhd","mtv.am"};
        String[] kategori3={"tijitv","tiji","gulli","cartoonnetwork","jimjam","disney","карусель","nickelodeon","детскиймир","nickjr.","nickjr"};
        String[] kategori4={"россия-24","cctvnews","время","первыйметео","мир24","пятыйканал","lifenews","rt(английский)","москва24","cnn","bbcworldnews","рбк-тв","bbc"};
        String[] kategori5={"нашфутбол","нтв-плюсспорт","нтв-плюсфутбол","нашфутболhd","eurosport","нтв-плюстеннис","нтв-плюсбаскетбол","нтв-плюсфутбол2","sport+","боец","телеканалкхл","нтв-плюсфутбол3","extremesports","eurosport2","матчарена","матчигра","hdспорт","eurosporthd","viasatsport","матчтв....","спортплюс","khl","нтвтеннис","нтвбаскетбол","нтвфутбол2","матч","eurosport1"};
        String[] kategori6={"кинорейс1","fox","комедитв","amc","пятница","stv","перец","домашний","кухня-тв","телекафе","worldfashionchannel","paramountcomedyrussia","tlc","tlchd","тнт-comedy"};
        String[] kategori7={"nationalgeographicchannel","discovery","animalplanet","natgeowild","idinvestigationdiscovery","discoveryscience","россия-культура","24док","автоплюс","история","мояпланета","наука2.0","outdoorchannel","охотаирыбалка","домашниеживотные","rtд","abto24","history","discoveryhd","historyhd","davincilearning","viasatexplore","viasathistory","viasatnature","nationalgeographicchannelhd","сов.секретно","телеканалдавинчи","авто24","natgeographic","discoveryworld","investigationdiscovery","discoverychannel","кухнятв","надежда"};
        // Category names in several languages for numbers 0 to 7. Playlist groups are looked up by
        // name in categori, so any of these spellings maps to its number.
        String[] kategori0cat={"остольные","другие","մնացած","other"};
        String[] kategori1cat={"общественные","հասարակական","public"};
        String[] kategori2cat={"музыкальные","музыка","երաժշտական","music"};
        String[] kategori3cat={"детские","մանկական","for children","forchildren","children"};
        String[] kategori4cat={"новостные","новости","նորություններ","news"};
        String[] kategori5cat={"спортивные","спорт","մարզական","sport"};
        String[] kategori6cat={"развлекательные","ժամանցային","entertaining",};
        String[] kategori7cat={"познавательные","ուսուցողական","learning"};
        // First-run seeding writes all channel and category rows in one transaction, so an
        // exception leaves neither table partly filled. chan_name is reused, and every row
        // overwrites both name and cat before its insert.
        if(kat==0){
            dbHelper=new DBHelper(this);
            ContentValues chan_name=new ContentValues();
            SQLiteDatabase dbn=dbHelper.getWritableDatabase();
            dbn.beginTransaction();
            try {
                for(int i=0;i< kategori0.length;i++){
                    chan_name.put("name",kategori0[i]);
                    chan_name.put("cat",0);
                    dbn.insert("chanel", null, chan_name);
                }
                for(int i=0;i< kategori1.length;i++){
                    chan_name.put("name",kategori1[i]);
                    chan_name.put("cat",1);
                    dbn.insert("chanel", null, chan_name);
                }
                for(int i=0;i< kategori2.length;i++){
                    chan_name.put("name",kategori2[i]);
                    chan_name.put("cat",2);
                    dbn.insert("chanel", null, chan_name);
                }
                for(int i=0;i< kategori3.length;i++){
                    chan_name.put("name",kategori3[i]);
                    chan_name.put("cat",3);
                    dbn.insert("chanel", null, chan_name);
                }
                for(int i=0;i< kategori4.length;i++){
                    chan_name.put("name",kategori4[i]);
                    chan_name.put("cat",4);
                    dbn.insert("chanel", null, chan_name);
                }
                for(int i=0;i< kategori5.length;i++){
                    chan_name.put("name",kategori5[i]);
                    chan_name.put("cat",5);
                    dbn.insert("chanel",null,chan_name);
                }
                for(int i=0;i< kategori6.length;i++){
                    chan_name.put("name",kategori6[i]);
                    chan_name.put("cat",6);
                    dbn.insert("chanel",null,chan_name);
                }
                for(int i=0;i< kategori7.length;i++){
                    chan_name.put("name",kategori7[i]);
                    chan_name.put("cat",7);
                    dbn.insert("chanel",null,chan_name);
                }
                // The categori rows use the same two keys, name and cat, one row per spelling. For
                // example, the four kategori0cat spellings all get cat 0.
                for(int i=0;i< kategori0cat.length;i++){
                    chan_name.put("name",kategori0cat[i]);
                    chan_name.put("cat",0);
                    dbn.insert("categori", null, chan_name);
                }
                for(int i=0;i< kategori1cat.length;i++){
                    chan_name.put("name",kategori1cat[i]);
                    chan_name.put("cat",1);
                    dbn.insert("categori", null, chan_name);
                }
                for(int i=0;i< kategori2cat.length;i++){
                    chan_name.put("name",kategori2cat[i]);
                    chan_name.put("cat",2);
                    dbn.insert("categori", null, chan_name);
                }
                for(int i=0;i< kategori3cat.length;i++){
                    chan_name.put("name",kategori3cat[i]);
                    chan_name.put("cat",3);
                    dbn.insert("categori", null, chan_name);
                }
                for(int i=0;i< kategori4cat.length;i++){
                    chan_name.put("name",kategori4cat[i]);
                    chan_name.put("cat",4);
                    dbn.insert("categori", null, chan_name);
                }
                for(int i=0;i< kategori5cat.length;i++){
                    chan_name.put("name",kategori5cat[i]);
                    chan_name.put("cat",5);
                    dbn.insert("categori", null, chan_name);
                }
                for(int i=0;i< kategori6cat.length;i++){
                    chan_name.put("name",kategori6cat[i]);
                    chan_name.put("cat",6);
                    dbn.insert("categori", null, chan_name);
                }
                for(int i=0;i< kategori7cat.length;i++){
                    chan_name.put("name",kategori7cat[i]);
                    chan_name.put("cat",7);
                    dbn.insert("categori",null,chan_name);
                }
                // Both flags are committed inside the transaction block, so later starts skip
                // seeding and migration and go straight to the update checks.
                ed.putInt("kat",1);
                ed.putInt("new_ver",1);
                ed.commit();
                dbn.setTransactionSuccessful();
            } finally {
                dbn.endTransaction();
            }
            dbHelper.close();
        }else if(new_ver==0) {
            dbHelper = new DBHelper(this);
            ContentValues chan_name = new ContentValues();
            SQLiteDatabase dbn = dbHelper.getWritableDatabase();
            dbn.beginTransaction();
            try {
                // Up to five entries, Text1 to Text5, from the "TV" preferences become p_list
                // rows, each entry split on semicolons into type, path, name and db number. For
                // "url;path;List;3", the row gets tupe url, putx path, list_name List and db_num
                // 3, and every chanel row is copied into chanel3 with prior 0. An entry that
                // splits into a single part, including an empty one, ends the loop.
                for (int i = 0; i < 5; i++) {
                    String entry = getSharedPreferences("TV", MODE_PRIVATE).getString("Text" + (i + 1), "");
                    String[] separ = entry.split("\\;");
                    if(separ.length<=1){
                        break;
                    }
                    chan_name.put("tupe", separ[0]);
                    chan_name.put("putx", separ[1]);
                    chan_name.put("list_name", separ[2]);
                    chan_name.put("db_num", separ[3]);
                    // data_c starts empty. The update branch reads it with getInt, where SQLite
                    // turns the empty text into 0, so any positive remote stamp counts as newer.
                    chan_name.put("data_c","");
                    dbn.insert("p_list", null, chan_name);
                    ContentValues ur = new ContentValues();
                    // The copy is taken from the global chanel table as it stands, so each
                    // per-list table starts with the seeded names and categories.
                    Cursor c= dbn.query("chanel", null, null, null, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                ur.put("prior",0);
                                ur.put("name", c.getString(c.getColumnIndex("name")));
                                ur.put("cat", c.getInt(c.getColumnIndex("cat")));
                                dbn.insert("chanel" + separ[3], null, ur);
                            } while (c.moveToNext());
                        }
                    }
                    c.close();
                }
                // Every stored guide URL is URL-decoded as UTF-8 and written back by dbn_l:
                // "a%20b" becomes "a b", and a plus sign also becomes a space. The update branch
                // re-encodes with encodUrl before downloading.
                Cursor c= dbn.query("gid_list", null, null, null, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        ContentValues ur = new ContentValues();
                        do {
                            String dbn_l=c.getString(c.getColumnIndex("dbn_l"));
                            String url_l = c.getString(c.getColumnIndex("url_l"));
                            try {
                                url_l = URLDecoder.decode(url_l, "UTF-8");
                            } catch (UnsupportedEncodingException e) {

                            }
                            ur.put("url_l", url_l);
                            dbn.update("gid_list", ur,"dbn_l = ?", new String[]{dbn_l} );
                        } while (c.moveToNext());
                    }
                }
                c.close();
                // new_ver is set in the same transaction block, so the migration runs once.
                ed.putInt("new_ver",1);
                ed.commit();
                dbn.setTransactionSuccessful();
            } finally {
                dbn.endTransaction();
                dbHelper.close();
            }
            dbHelper.close();
        }else {
            // Update branch: loads the remote playlists and guide sources into the parallel
            // arrays, then closes the helper before any thread starts. Each import thread opens
            // its own helper.
            dbHelper = new DBHelper(getApplication());
            SQLiteDatabase dbn = dbHelper.getWritableDatabase();
            // Only p_list rows of tupe "url" are remote playlists. A count of 0 leaves the
            // update_list arrays null and skips the playlist check.
            Cursor c = dbn.query("p_list", null, "tupe == ?", new String[]{"url"}, null, null, null);
            int coxl = c.getCount();
            if (coxl != 0) {
                update_list = new int[coxl];
                update_list_cmod = new int[coxl];
                update_list_url=new String[coxl];
                update_list_mod=new int[coxl];
                if (c.moveToFirst()) {
                    int i = 0;
                    do {
                        update_list[i] = c.getInt(c.getColumnIndex("db_num"));
                        update_list_cmod[i] = c.getInt(c.getColumnIndex("data_c"));
                        update_list_url[i] = c.getString(c.getColumnIndex("putx"));
                        i++;
                    } while (c.moveToNext());
                }
            }
            c.close();
            // Every gid_list row is a guide source; sv1 is the stamp of the last imported version,
            // updated through up_clos_ok on a later start.
            Cursor c1 = dbn.query("gid_list", null, null, null, null, null, null);
            int coxl1 = c1.getCount();
            if (coxl1 != 0) {
                update_xml = new int[coxl1];
                update_xml_cmod = new int[coxl1];
                update_xml_url=new String[coxl1];
                update_xml_mod=new int[coxl1];
                if (c1.moveToFirst()) {
                    int i = 0;
                    do {
                        update_xml[i] = c1.getInt(c1.getColumnIndex("dbn_l"));
                        update_xml_cmod[i] = c1.getInt(c1.getColumnIndex("sv1"));
                        update_xml_url[i] = c1.getString(c1.getColumnIndex("url_l"));
                        i++;
                    } while (c1.moveToNext());
                }
            }
            c1.close();
            dbHelper.close();
            if (coxl != 0) {
                if (status.ConnectingToInternet()) {
                    update_list_count=coxl;
                    // One thread per playlist fetches its remote stamp through url_data. Nothing
                    // joins these threads: the checker reads whatever slots are filled after its
                    // sleep, and stamps that arrive later are ignored for this start.
                    for(int i=0;i<coxl;i++) {
                        update_list_mod[i]=0;
                        final int finalL = i;
                        new Thread(new Runnable() {
                            public void run() {
                                update_list_mod[finalL] = new AFunkcia().url_data(update_list_url[finalL]);
                            }
                        }).start();
                    }
                    // Checker: after 3 seconds it picks the first playlist whose remote stamp is
                    // greater than its saved data_c, so at most one playlist is imported per
                    // start. With update_list_mod {0, 500} and update_list_cmod {0, 400}, index 1
                    // is chosen.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                for(int i=0;i<update_list_count;i++) {
                                    if (update_list_mod[i] > update_list_cmod[i]) {
                                        update_list_index=i;
                                        break;
                                    }
                                }
                                // When no playlist is newer, the thread returns and x stays 0.
                                if (update_list_index == -1) {
                                    return;
                                } else {
                                    x = 0;
                                    // The address is encoded before fail_d is called; the import
                                    // then reads test.gm from the app's data directory.
                                    String urc=new AFunkcia().encodUrl(update_list_url[update_list_index]);
                                    int db_num=update_list[update_list_index];
                                    int check[] = new AFunkcia().fail_d(urc, x);
                                    // up_time becomes the list's new data_c only if the import
                                    // transaction is committed.
                                    int up_time = check[0];
                                    String fileName = Environment.getDataDirectory().getAbsolutePath() + "/data/am.gm.tv.gm_tv/test.gm";
                                    x = check[1];
                                    // check[1] equal to 1 lets the import go ahead and stays in x
                                    // while it runs. check[0] becomes the new data_c of the list.
                                    if (x != 1) {
                                        return;
                                    } else {
                                        // spisokN holds the playlist's entries, and chanelN the
                                        // per-list category and priority of each channel name, N
                                        // being db_num.
                                        String ds = "spisok" + db_num;
                                        String ds1 = "chanel" + db_num;
                                        String namef = null;
                                        String name = null;
                                        String url = "";
                                        // 1000 is the "not found" result of findN throughout; cc1
                                        // keeps it for an entry with no category.
                                        int cc1 = 1000;
                                        String catName = "";
                                        int count = 0;
                                        try {
                                            // urlLines holds indices into lines, each used below
                                            // as an entry's URL line. The entry's name and group
                                            // come from the lines just before it.
                                            Skan sk = new Skan();
                                            int lineCount = sk.kol(fileName);
                                            String[] lines = sk.readLines(fileName, lineCount);
                                            int[] urlLines = sk.asd_url_int(lines);
                                            DBHelper dbHelper = new DBHelper(getApplication());
                                            SQLiteDatabase dbn = dbHelper.getWritableDatabase();
                                            ContentValues gidvid = new ContentValues();
                                            ContentValues gidvid1 = new ContentValues();
                                            ContentValues gidvid2 = new ContentValues();
                                            ContentValues gidvid3 = new ContentValues();
                                            // The spisok table is emptied and refilled inside one
                                            // transaction, so an error partway through rolls back
                                            // to the old entries.
                                            dbn.beginTransaction();
                                            try {
                                                dbn.delete(ds, null, null);
                                                int i = 0;
                                                // The loop also breaks when x is 20, and the
                                                // transaction is then left unmarked, so every change
                                                // rolls back.
                                                while (i < urlLines.length) {
                                                    if(x==20){
                                                        break;
                                                    }
                                                    int b = 0;
                                                    catName = "";
                                                    if (i != 0) {
                                                        b = urlLines[i] - urlLines[i - 1];
                                                    } else {
                                                        b = urlLines[i] - 1;
                                                    }
                                                    // walk back from the url line to its #EXTINF line
                                                    for (int q = 0; q < b; q++) {
                                                        // Each line without #EXTINF gives a placeholder
                                                        // name, and the scan goes on; the first #EXTINF line
                                                        // ends it. With exactly one comma, #EXTINF:-1
                                                        // group-title=News,Channel One gives the name
                                                        // "Channel One", and the part before the comma goes
                                                        // to groupTitle. A title that itself contains a
                                                        // comma yields a placeholder. count runs across the
                                                        // whole file, so placeholders are numbered no-name1,
                                                        // no-name2 and so on.
                                                        if (!lines[urlLines[i] - 1 - q].contains("#EXTINF:")) {
                                                            count++;
                                                            namef = "no-name" + count;
                                                            name = "no-name" + count;
                                                            continue;
                                                        }
                                                        if (lines[urlLines[i] - 1 - q].split(",").length == 2) {
                                                            name = lines[urlLines[i] - 1 - q].split(",")[1].trim();
                                                            namef = new AFunkcia().newNameF(name);
                                                            String groups = lines[urlLines[i] - 1 - q].split(",")[0];
                                                            catName = new AFunkcia().groupTitle(groups);
                                                        } else {
                                                            count++;
                                                            namef = "no-name" + count;
                                                            name = "no-name" + count;
                                                        }
                                                        break;
                                                    }
                                                    // Without a group from the #EXTINF line, the nearest
                                                    // #EXTGRP: line within the same b lines supplies
                                                    // one. It is the text after the first colon, trimmed
                                                    // and lowercased, so "#EXTGRP: Sport" gives "sport".
                                                    if(catName==""){
                                                        for (int k = 0; k < b; k++) {
                                                            if (lines[urlLines[i] - 1 -k].contains("#EXTGRP:")) {
                                                                catName = lines[urlLines[i] - 1 -k].split("\\:", -1)[1].trim().toLowerCase();
                                                                break;
                                                            }else {
                                                                catName = "";
                                                            }
                                                        }
                                                    }
                                                    // i is advanced before it is stored, so entries are
                                                    // numbered from 1 in file order. The spisok cat
                                                    // stays empty because categories are kept in
                                                    // chanelN.
                                                    url = lines[urlLines[i]];
                                                    i++;
                                                    gidvid.put("number", i);
                                                    gidvid.put("name", name);
                                                    gidvid.put("namef", namef);
                                                    gidvid.put("url", url);
                                                    gidvid.put("cat", "");
                                                    dbn.insert(ds, null, gidvid);
                                                    // A group name not yet in categori becomes a new
                                                    // category numbered one above the current maximum
                                                    // cat. With the seeded 0 to 7, the first new group
                                                    // gets 8, and later rows find it by name.
                                                    if (!catName.equals("")) {
                                                        int cc = new AFunkcia().findN(dbn, "categori", "name", "cat", catName);
                                                        if (cc == 1000) {
                                                            cc = new AFunkcia().max(dbn, "categori", "cat") + 1;
                                                            gidvid2.put("name", catName);
                                                            gidvid2.put("cat", cc);
                                                            dbn.insert("categori", null, gidvid2);
                                                        }
                                                        cc1 = cc;
                                                    } else {
                                                        cc1 = 1000;
                                                    }
                                                    // cn is the channel's global category. A name
                                                    // missing from chanel is added with cat 0, and cn
                                                    // becomes 0.
                                                    int cn = new AFunkcia().findN(dbn, "chanel", "name", "cat", namef);
                                                    if (cn == 1000) {
                                                        gidvid1.put("name", namef);
                                                        gidvid1.put("cat", 0);
                                                        dbn.insert("chanel", null, gidvid1);
                                                        cn = 0;
                                                    }
                                                    // cc and cpr are the per-list category and priority.
                                                    // A name missing from chanelN is added with both set
                                                    // to 0.
                                                    int cc = new AFunkcia().findN(dbn, ds1, "name", "cat", namef);
                                                    int cpr = new AFunkcia().findN(dbn, ds1, "name", "prior", namef);
                                                    if (cc == 1000) {
                                                        gidvid3.put("name", namef);
                                                        gidvid3.put("cat", 0);
                                                        gidvid3.put("prior", 0);
                                                        dbn.insert(ds1, null, gidvid3);
                                                        cc = 0;
                                                        cpr = 0;
                                                    }
                                                    // With no playlist category, a per-list row of
                                                    // priority 0 takes the global category when that is
                                                    // nonzero and differs. For example, cn 4 with cc 0
                                                    // or cc 2 sets cat 4, while cc 4 or cn 0 leaves the
                                                    // row as it is.
                                                    if (cc1 == 1000) {
                                                        if (cn != 0 && cc == 0 && cpr == 0) {
                                                            gidvid3.put("name", namef);
                                                            gidvid3.put("cat", cn);
                                                            gidvid3.put("prior", 0);
                                                            dbn.update(ds1, gidvid3, "name=?", new String[]{namef});
                                                        }
                                                        if (cn != 0 && cc != 0 && cpr == 0 && cn != cc) {
                                                            gidvid3.put("name", namef);
                                                            gidvid3.put("cat", cn);
                                                            gidvid3.put("prior", 0);
                                                            dbn.update(ds1, gidvid3, "name=?", new String[]{namef});
                                                        }
                                                    } else {
                                                        if (cn == 0) {
                                                            if (cpr != 2) {
                                                                gidvid3.put("name", namef);
                                                                gidvid3.put("cat", cc1);
                                                                gidvid3.put("prior", 1);
                                                                dbn.update(ds1, gidvid3, "name=?", new String[]{namef});
                                                                gidvid1.put("name", namef);
                                                                gidvid1.put("cat", cc1);
                                                                dbn.update("chanel", gidvid1, "name=?", new String[]{namef});
                                                            } else {
                                                                gidvid1.put("name", namef);
                                                                gidvid1.put("cat", cc1);
                                                                dbn.update("chanel", gidvid1, "name=?", new String[]{namef});
                                                            }
                                                        } else {
                                                            if (cpr != 2) {
                                                                gidvid3.put("name", namef);
                                                                gidvid3.put("cat", cc1);
                                                                gidvid3.put("prior", 1);
                                                                dbn.update(ds1, gidvid3, "name=?", new String[]{namef});
                                                            }
                                                        }
                                                    }
                                                }
                                                // The p_list row for this list is rewritten with
                                                // data_c = up_time, which the next start compares
                                                // against url_data. The row exists because db_num was
                                                // read from p_list.
                                                ContentValues p_list_row = new ContentValues();
                                                // The current tupe, putx and list_name are copied
                                                // into the new values, so data_c is the only column
                                                // whose value changes.
                                                String[] par = {"" + db_num};
                                                Cursor c_m = dbn.query("p_list", null, "db_num == ?", par, null, null, null);
                                                c_m.moveToFirst();
                                                p_list_row.put("tupe", c_m.getString(c_m.getColumnIndex("tupe")));
                                                p_list_row.put("putx", c_m.getString(c_m.getColumnIndex("putx")));
                                                p_list_row.put("list_name", c_m.getString(c_m.getColumnIndex("list_name")));
                                                p_list_row.put("db_num", db_num);
                                                p_list_row.put("data_c", up_time);
                                                c_m.close();
                                                dbn.update("p_list", p_list_row, "db_num = ?", new String[]{String.valueOf(db_num)});
                                                if (x != 20) {
                                                    dbn.setTransactionSuccessful();
                                                }
                                            } finally {
                                                dbn.endTransaction();
                                                dbHelper.close();
                                                // x leaves 1 here, which ends both the splash
                                                // timer's rewinds and the guide thread's wait.
                                                x = 11;
                                            }
                                            dbHelper.close();
                                        } catch (Exception ex) {
                                            // An exception anywhere in the import, including while
                                            // reading the file, sets x to 12. When the exception
                                            // came from inside the transaction, this follows the
                                            // 11 set by the finally.
                                            x = 12;
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
            if (coxl1 != 0) {
                if (status.ConnectingToInternet()) {
                    update_xml_count=coxl1;
                    for(int i=0;i<coxl1;i++) {
                        update_xml_mod[i]=0;
                        final int finalLg = i;
                        new Thread(new Runnable() {
                            public void run() {
                                update_xml_mod[finalLg] = new AFunkcia().url_data(update_xml_url[finalLg]);
                            }
                        }).start();
                    }
                    // Guide thread: it wakes 1.5 seconds after the playlist checker, so
                    // update_list_index is already decided. If a playlist import is running, it
                    // then polls x every 50 ms for up to 60 polls, about 3 seconds more.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(4500);
                                if(update_list_index!=-1) {
                                    if(x==1){
                                        for(int i=0;i<60;i++) {
                                            Thread.sleep(50);
                                            if(x!=1){
                                                break;
                                            }
                                        }
                                    }
                                }
                                // If the playlist import is still running after that wait, the
                                // guide check is skipped for this start.
                                if(x!=1){
                                    int update_xml_index=-1;
                                    // As with playlists, only the first guide whose remote stamp
                                    // exceeds its sv1 is imported. Its stamp is kept in mod until
                                    // the import succeeds.
                                    for(int i=0;i<update_xml_count;i++) {
                                        if (update_xml_mod[i] > update_xml_cmod[i]) {
                                            update_xml_index=i;
                                            break;
                                        }
                                    }
                                    if (update_xml_index == -1) {
                                        return;
                                    }else {
                                        list_n=update_xml[update_xml_index];
                                        int mod=update_xml_mod[update_xml_index];
                                        // guide_download = 2 keeps the launcher waiting for the whole download.
                                        // Every failure path below sets it back to 1.
                                        guide_download=2;
                                        String urli=update_xml_url[update_xml_index];
                                        // For list_n 3, the files are gmxml3.xml and gmxml3.xml.gz
                                        // in the app's data directory. Leftovers of those names
                                        // are deleted first, and baza_kol starts again at 0.
                                        xml = "gmxml" + list_n + ".xml";
                                        gz = xml+".gz";
                                        String urc=new AFunkcia().encodUrl(urli);
                                        String dataDir = Environment.getDataDirectory().getAbsolutePath() + "/data/am.gm.tv.gm_tv/";
                                        String fileNameg = dataDir + gz;
                                        String fileName = dataDir + xml;
                                        AFunkcia af=new AFunkcia();
                                        af.delFile(xml);
                                        af.delFile(gz);
                                        baza_kol = 0;
                                        // entTim is the current time in 10-second units, the scale
                                        // that formatDate returns and programme start uses. For
                                        // example, 1,000,000,000 ms gives 100,000, and rebtim lies
                                        // 34,560 units earlier.
                                        Calendar c = Calendar.getInstance();
                                        long tm = c.getTime().getTime();
                                        int entTim = (int) (tm / 10000);
                                        // programmes that started more than four days ago are dropped
                                        int rebtim = entTim - 34560;
                                        try {
                                            // The guide is copied into the .gz file in 512-byte
                                            // reads, with an 8-second read timeout. Every
                                            // exception sets its own x1 code and resets
                                            // guide_download, so the timer stops waiting.
                                            URL url = new URL(urc);
                                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                            InputStream is = null;
                                            FileOutputStream fos = null;
                                            try {
                                                conn.setReadTimeout(8000);
                                                is = new BufferedInputStream(conn.getInputStream());
                                                File file = new File(dataDir + gz);
                                                fos = new FileOutputStream(file);
                                                int current = 0;
                                                byte[] mybytearray = new byte[512];
                                                current = is.read(mybytearray);
                                                // x1 starts at 1, and only a value of 20 stops the
                                                // copy early. delFile is then called on the partial
                                                // file, and guide_download is reset.
                                                while (current > -1 && x1 != 20) {
                                                    fos.write(mybytearray, 0, current);
                                                    current = is.read(mybytearray);
                                                }
                                                fos.close();
                                                is.close();
                                                if (x1==20) {
                                                        guide_download=1;
                                                        af.delFile(gz);
                                                    }
                                            } catch (UnknownHostException e) {
                                                x1 = 2;
                                                guide_download=1;
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                x1 = 3;
                                                guide_download=1;
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                x1 = 4;
                                                guide_download=1;
                                                e.printStackTrace();
                                            }finally {
                                                try {
                                                    if (fos != null) fos.close();
                                                    if (is != null) is.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                conn.disconnect();
                                            }
                                        } catch (MalformedURLException e) {
                                            x1 = 7;
                                            guide_download=1;
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            x1 = 5;
                                            guide_download=1;
                                            e.printStackTrace();
                                        }catch (Exception e) {
                                            x1 = 8;
                                            guide_download=1;
                                            e.printStackTrace();
                                        }
                                        // sourceFile starts as the .gz path. After a good
                                        // download, a readable gzip stream is unpacked into the
                                        // .xml file, which becomes the source; otherwise the .gz
                                        // file is parsed as downloaded. After a failed download,
                                        // the source is the .xml path.
                                        String sourceFile = fileNameg;
                                        if (x1 == 1) {
                                            try {
                                                FileInputStream fis = new FileInputStream(fileNameg);
                                                InputStream is = new BufferedInputStream(new GZIPInputStream(fis));
                                                OutputStream os = new BufferedOutputStream(
                                                        new FileOutputStream(fileName));
                                                int b = 0;
                                                byte[] buffer = new byte[1024];
                                                while ((b = is.read(buffer)) != -1) {
                                                    os.write(buffer, 0, b);
                                                    // Unpacking also stops after the first block written
                                                    // once x is 20.
                                                    if (x==20) {
                                                        break;
                                                    }
                                                }
                                                os.close();
                                                is.close();
                                                sourceFile = fileName;
                                            } catch (IOException ex) {
                                                // not gzip: the downloaded file is parsed as it is
                                            }
                                        } else {
                                            sourceFile = fileName;
                                        }
                                        // The Reader probe runs only while x is 1; otherwise x1
                                        // keeps its download value and xutf is left unchanged.
                                        if (x == 1) {
                                            try {
                                                // The probe stops at the first start tag named tv,
                                                // so only the head of the file is read. A document
                                                // with no tv tag reaches the end and leaves x1 and
                                                // xutf unchanged.
                                                boolean done = false;
                                                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                factory.setNamespaceAware(true);
                                                XmlPullParser xpp = factory.newPullParser();
                                                xpp.setInput(new FileReader(sourceFile));
                                                int eventType1 = xpp.getEventType();
                                                while (eventType1 != XmlPullParser.END_DOCUMENT) {
                                                    if (eventType1 == XmlPullParser.START_TAG) {
                                                        if (xpp.getName().equals("tv")) {
                                                            x1 = 1;
                                                            xutf = 1;
                                                            done = true;
                                                        }
                                                    }
                                                    if (done == true) {
                                                        break;
                                                    }
                                                    eventType1 = xpp.next();
                                                }
                                            } catch (XmlPullParserException e) {
                                                x1 = 12;
                                                e.printStackTrace();
                                            } catch (IOException eg) {
                                                x1 = 14;
                                                guide_download=1;
                                                eg.printStackTrace();
                                            }
                                        }
                                        // The retry reads the raw bytes declared as UTF-8. Finding
                                        // tv sets xutf to 2; an error sets x1 to 121 or 141 and
                                        // resets guide_download.
                                        if (x1 == 12) {
                                            try {
                                                boolean done = false;
                                                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                factory.setNamespaceAware(true);
                                                XmlPullParser xpp = factory.newPullParser();
                                                xpp.setInput(new FileInputStream(sourceFile), "utf-8");
                                                int eventType1 = xpp.getEventType();
                                                while (eventType1 != XmlPullParser.END_DOCUMENT) {
                                                    if (eventType1 == XmlPullParser.START_TAG) {
                                                        if (xpp.getName().equals("tv")) {
                                                            x1 = 1;
                                                            xutf = 2;
                                                            done = true;
                                                        }
                                                    }
                                                    if (done == true) {
                                                        break;
                                                    }
                                                    eventType1 = xpp.next();
                                                }
                                            } catch (XmlPullParserException e) {
                                                x1 = 121;
                                                guide_download=1;
                                                e.printStackTrace();
                                            } catch (IOException eg) {
                                                x1 = 141;
                                                guide_download=1;
                                                eg.printStackTrace();
                                            }
                                        }
                                        // Any x1 other than 1 ends the guide update before the
                                        // guide database is opened.
                                        if (x1 != 1) {
                                            return;
                                        }
                                        // up_baza_ok 1 marks this list's import as started.
                                        // insert_min_max sets it back to 0 on success, the finally
                                        // sets 2 on failure, and the next onCreate clears a
                                        // leftover 1 or 2.
                                        ed1 = sPref1.edit();
                                        ed1.putInt("up_baza_ok" + list_n, 1);
                                        ed1.commit();
                                        String icon = "";
                                        String text = "";
                                        String start = "";
                                        String stop = "";
                                        String title = "";
                                        String desc = "";
                                        String chanel = "";
                                        boolean trans = false;
                                        String category = "";
                                        // Each list number from 1 to 5 has its own guide database
                                        // helper, built on the application context.
                                        if (list_n == 1) {
                                            dbx = new DBHelper1(appContext.getApplicationContext());
                                        } else if (list_n == 2) {
                                            dbx = new DBHelper2(appContext.getApplicationContext());
                                        } else if (list_n == 3) {
                                            dbx = new DBHelper3(appContext.getApplicationContext());
                                        } else if (list_n == 4) {
                                            dbx = new DBHelper4(appContext.getApplicationContext());
                                        } else if (list_n == 5) {
                                            dbx = new DBHelper5(appContext.getApplicationContext());
                                        }
                                        SQLiteDatabase dbn1 = dbx.getWritableDatabase();
                                        // The whole guide is written in one transaction: pruning,
                                        // icons, display names and programmes are committed
                                        // together or rolled back together.
                                        dbn1.beginTransaction();
                                        try {
                                            if(x1==1) {
                                                // start_tr is set to 10 before the watcher starts,
                                                // because the watcher returns at once on any other
                                                // value.
                                                start_tr=10;
                                                // stops the import once gm_start is set to 1
                                                new Thread() {
                                                    public void run() {
                                                        try {
                                                            do {
                                                                if (start_tr != 10) {
                                                                    return;
                                                                } else {
                                                                    sleep(1000);
                                                                }
                                                            } while ((sPref1.getInt("gm_start", 0)) != 1);
                                                            start_tr = 20;
                                                        } catch (InterruptedException e) {
                                                        }
                                                    }
                                                }.start();
                                                // Resetting guide_download here lets the launcher finish its
                                                // wait, so TV can open while this thread is still
                                                // writing the guide.
                                                guide_download=1;
                                                ContentValues propr = new ContentValues();
                                                // channels whose old programmes from the new file's first one on are gone
                                                HashSet<String> renewed = new HashSet<String>();
                                                // The age cutoff applies to every channel and runs
                                                // inside the transaction, so a failed import also
                                                // keeps the old programmes.
                                                dbn1.delete("program", "start < ?", new String[]{Integer.toString(rebtim)});
                                                ContentValues gid_list = new ContentValues();
                                                ContentValues gid_list_icon = new ContentValues();
                                                ContentValues gid_list_name = new ContentValues();
                                                try {
                                                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                                    factory.setNamespaceAware(true);
                                                    XmlPullParser xpp = factory.newPullParser();
                                                    InputStream iss = new FileInputStream(sourceFile);
                                                    // xutf 1 means the probe succeeded through a Reader,
                                                    // so the same kind of input is used here. Any other
                                                    // value, including 0 when no probe ran, reads the
                                                    // bytes as UTF-8.
                                                    if (xutf != 1) {
                                                        xpp.setInput(iss, "utf-8");
                                                    } else {
                                                        xpp.setInput(new InputStreamReader(iss));
                                                    }
                                                    // The parser keeps state across events. The latest
                                                    // TEXT is held in text and consumed by the next end
                                                    // tag of display-name, title, desc or category.
                                                    // chanel holds the id between <channel> and
                                                    // </channel>, or the channel attribute of the
                                                    // current programme.
                                                    while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                                                        int eventType = xpp.getEventType();
                                                        if (eventType == XmlPullParser.START_TAG) {
                                                            if (xpp.getName().equals("channel")) {
                                                                // The id attribute of a channel element is kept in
                                                                // chanel for the icon and display-name rows that
                                                                // follow, until its end tag.
                                                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                                                    if (xpp.getAttributeName(i).equals("id")) {
                                                                        chanel = xpp.getAttributeValue(i);
                                                                        break;
                                                                    }
                                                                }
                                                            } else if (xpp.getName().equals("icon") && start.equals("")) {
                                                                // An icon inside a programme (start is set there) is its picture,
                                                                // not the channel's logo.
                                                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                                                    if (xpp.getAttributeName(i).equals("src")) {
                                                                        icon = xpp.getAttributeValue(i);
                                                                        try {
                                                                            // Each channel id keeps one icon row: the old
                                                                            // gid_icon_id row for the id is deleted before the
                                                                            // new src is inserted.
                                                                            dbn1.delete("gid_icon_id", "idgid = ?", new String[]{chanel});
                                                                        } catch (Exception ex) {
                                                                            ex.printStackTrace();
                                                                        }
                                                                        gid_list_icon.put("idgid", chanel);
                                                                        gid_list_icon.put("icongid", icon);
                                                                        dbn1.insert("gid_icon_id", null, gid_list_icon);
                                                                    }
                                                                }
                                                            } else if (xpp.getName().equals("programme")) {
                                                                // start, stop and channel are captured at the start
                                                                // tag. The programme row is written only at the end
                                                                // tag, after title, desc and category have been
                                                                // read.
                                                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                                                    if (xpp.getAttributeName(i).equals("start")) {
                                                                        start = xpp.getAttributeValue(i);
                                                                    } else if (xpp.getAttributeName(i).equals("stop")) {
                                                                        stop = xpp.getAttributeValue(i);
                                                                    }
                                                                    if (xpp.getAttributeName(i).equals("channel")) {
                                                                        chanel = xpp.getAttributeValue(i);
                                                                    }
                                                                }
                                                            }
                                                        } else if (eventType == XmlPullParser.TEXT) {
                                                            // Only the latest TEXT event counts, so any text
                                                            // between tags also replaces it. Each consuming end
                                                            // tag clears it afterwards.
                                                            text = xpp.getText();
                                                        } else if (eventType == XmlPullParser.END_TAG) {
                                                            if (xpp.getName().equals("channel")) {
                                                                chanel = "";
                                                            } else if (xpp.getName().equals("display-name")) {
                                                                try {
                                                                    // Rows with the same display name are replaced, even
                                                                    // those from another channel id. baza_kol counts every
                                                                    // display name inserted and is saved as baza_kol.
                                                                    dbn1.delete("gid_ch_id", "displaygid = ? ", new String[]{text});
                                                                } catch (Exception ex1) {
                                                                    ex1.printStackTrace();
                                                                }
                                                                // baza_kol is incremented before use, so the first
                                                                // display name gets number 1. namef comes from
                                                                // newNameF, the same function the playlist import
                                                                // uses for namef.
                                                                gid_list_name.put("number", "" + (++baza_kol));
                                                                gid_list_name.put("idgid", chanel);
                                                                gid_list_name.put("displaygid", text);
                                                                gid_list_name.put("namef", new AFunkcia().newNameF(text));
                                                                dbn1.insert("gid_ch_id", null, gid_list_name);
                                                                text = "";
                                                            } else if (xpp.getName().equals("title")) {
                                                                title = text;
                                                                text = "";
                                                            } else if (xpp.getName().equals("desc")) {
                                                                desc = text;
                                                                text = "";
                                                            } else if (xpp.getName().equals("category")) {
                                                                // Several category elements in one programme are
                                                                // joined with ", ": Film then Drama gives "Film,
                                                                // Drama".
                                                                if (!(category.equals(""))) {
                                                                    category = category + ", " + text;
                                                                } else
                                                                    category = text;
                                                                text = "";
                                                            } else if (xpp.getName().equals("programme")) {
                                                                // Both times become 10-second units; a time that
                                                                // cannot be parsed is stored as 0.
                                                                int start1 = formatDate(start);
                                                                int stop1 = formatDate(stop);
                                                                // idgid is the programme's channel attribute, the
                                                                // same id stored with that channel's icon and
                                                                // display-name rows.
                                                                propr.put("idgid", chanel);
                                                                propr.put("start", start1);
                                                                propr.put("stop", stop1);
                                                                propr.put("title", title);
                                                                propr.put("desc", desc);
                                                                propr.put("category", category);
                                                                // Only the first programme of each channel in this
                                                                // file deletes that channel's programmes from its
                                                                // start onward; later ones are just inserted. With
                                                                // stored starts 100, 200 and 300 and a first new
                                                                // start of 200, the rows at 200 and 300 are deleted
                                                                // and 100 is kept.
                                                                if (renewed.add(chanel)) {
                                                                    dbn1.delete("program", "idgid = ? and start >= ?", new String[]{chanel, Integer.toString(start1)});
                                                                }
                                                                dbn1.insert("program", null, propr);
                                                                // Resetting start to empty lets the next icon be
                                                                // taken as a channel logo again. chanel and category
                                                                // are cleared so nothing carries into the next
                                                                // programme.
                                                                icon = "";
                                                                text = "";
                                                                start = "";
                                                                stop = "";
                                                                title = "";
                                                                desc = "";
                                                                chanel = "";
                                                                category = "";
                                                            }
                                                        }
                                                        // The parser advances only while no stop was
                                                        // requested. With start_tr 20, the loop breaks and
                                                        // the transaction is not marked successful.
                                                        if (start_tr != 20) {
                                                            xpp.next();
                                                        } else {
                                                            break;
                                                        }
                                                    }
                                                    // trans becomes true only when the whole document
                                                    // was read without a stop request.
                                                    if (start_tr != 20) {
                                                        trans = true;
                                                        dbn1.setTransactionSuccessful();
                                                    }
                                                } catch (XmlPullParserException e) {
                                                    trans = false;
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    trans = false;
                                                    baza_kol = 0;
                                                    e.printStackTrace();
                                                }
                                            }
                                        } finally {
                                            // The finally ends the transaction and deletes both
                                            // temporary files. It also sets start_tr to 20 so the
                                            // watcher exits, and marks a failed import with
                                            // up_baza_ok 2.
                                            dbn1.endTransaction();
                                            af.delFile(xml);
                                            af.delFile(gz);
                                            start_tr=20;
                                            if (trans != true) {
                                                ed1 = sPref1.edit();
                                                ed1.putInt("up_baza_ok" + list_n, 2);
                                                ed1.commit();
                                            }
                                            dbx.close();
                                        }
                                        dbx.close();
                                        // On success, the remote stamp goes into up_clos_ok, which
                                        // the next onCreate copies into gid_list.sv1.
                                        // insert_min_max then saves the statistics and clears
                                        // up_baza_ok.
                                        if (trans == true) {
                                            ed1 = sPref1.edit();
                                            ed1.putInt("up_clos_ok" + list_n, mod);
                                            ed1.commit();
                                            insert_min_max();
                                        }
                                    }
                                }
                            }catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }

// Splash timer, started on every path through onCreate. It is what opens TV, so the splash lasts
// as long as its loop.
new Thread() {
    public void run() {
        int url_ver = 0;
        int rewinds=0;
        try {
            int i = 0;
            // Holds the splash for 60 ticks of 100 ms, about 6 seconds. At tick 59, a running
            // playlist import (x == 1) winds the counter back 10 ticks, adding a second each time,
            // at most five times. A guide download in progress (guide_download == 2) winds it back 20 ticks
            // each time, with no limit, until guide_download returns to 1. Only one rewind happens per tick,
            // because the first one moves i off 59.
            while (i < 60) {
                sleep(100);
                i++;
                // For example, a playlist import still running through all five rewinds stretches
                // the splash from about 6 to about 11 seconds, before any guide wait.
                if(rewinds<5 && i==59) {
                    if (x == 1) {
                        rewinds++;
                        i=i-10;
                    }
                }
                if(i==59){
                    if(guide_download==2){
                        i=i-20;
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            // url_ver: 0, 1 or 2 for the first reachable host, else the saved value
            int up_url = sPref1.getInt("url_ver", 0);
            // Host 0 answering wins and leaves url_ver at 0. The saved url_ver is reused only when
            // no host answered, which includes the offline case where no probe ran.
            if(host!=1){
                if(host1==1){
                    url_ver = 1;
                }else if(host2 == 1) {
                    url_ver = 2;
                }else {
                    url_ver = up_url;
                }
            }
            // The choice is saved even when it came from the saved value, so an offline start
            // keeps the last host for later starts.
            ed1 = sPref1.edit();
            ed1.putInt("url_ver", url_ver);
            ed1.commit();
            // Because this runs in finally, it opens TV and closes the splash even if the sleep is
            // interrupted.
            Intent intent = new Intent(Start.this, TV.class);
            startActivity(intent);
            finish();
        }
    }
}.start();
    }
    @Override
    protected void onPause() {
        // Finishing on pause closes the splash as soon as it is left. Finishing does not stop the
        // background threads, which keep writing.
        super.onPause();
        finish();
    }
    /**
     * Parses a guide time using the pattern yyyyMMddHHmmss followed by a space and a zone offset.
     * It returns the milliseconds since the epoch divided by 10,000 and truncated, so
     * 1,234,567,890 ms gives 123,456. A string the pattern cannot parse returns 0.
     */
    private int formatDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z");
        int tm;
        try {
            tm = (int) (sdf.parse(date).getTime() / 10000);
        } catch (ParseException e) {
            e.printStackTrace();
            tm = 0;
        }
        return tm;
    }
    /**
     * Records for list_n the number of display names imported (baza_kol) and the earliest and latest
     * programme start in 10-second units. It then resets up_baza_ok to 0, marking the import
     * complete. It reads through dbx, so dbx must already be set for this list.
     */
    private void insert_min_max(){
        // Max and Min cover every programme in the list's database, including rows kept from
        // earlier imports. On an empty table, both aggregates are NULL.
        SQLiteDatabase dbn=dbx.getWritableDatabase();
        int max=0;
        int min=0;
        Cursor cursor = dbn.rawQuery("SELECT Max(start) FROM program", null);
        if (cursor != null) {
            cursor.moveToFirst();
            max = (cursor.getInt(0));
        }
        cursor.close();
        Cursor cursor1 = dbn.rawQuery("SELECT Min(start) FROM program", null);
        if (cursor1 != null) {
            cursor1.moveToFirst();
            min = (cursor1.getInt(0));
        }
        cursor1.close();
        // dbx is closed before the preferences are written. The stored keys carry the list number,
        // so list 3 gets baza_kol3, baza_1time3 and baza_2time3.
        dbx.close();
        ed1 = sPref1.edit();
        ed1.putInt("up_baza_ok" + list_n, 0);
        ed1.putInt("baza_kol" + list_n, baza_kol);
        ed1.putInt("baza_1time"+ list_n, min);
        ed1.putInt("baza_2time" + list_n, max);
        ed1.commit();
        AFunkcia af=new AFunkcia();
        af.delFile(xml);
        af.delFile(gz);
    }
}
