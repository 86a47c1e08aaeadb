/*
 * Shows one page of a playlist's channels in a ListView, reading channel rows from the SQLite
 * table named by the dbx argument. When the matching second database (selected by tgdbn) is
 * enabled, it also adds each channel's current programme title, its start-stop time and a progress
 * percent. onCreateView does all the work: it resolves tgdbn, opens the databases, and calls
 * queryGid, fStart_end and sdvigG, which rely on the db, db1, cursor, time and format fields it
 * has just set. Page 0 lists the whole table, and every other page lists only channels whose
 * category matches the page title. A tap opens the stream in an external player, and a long tap
 * passes the row's details to a dialog.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Adapter.AnimateFirstDisplayListener;
import am.gm.tv.gm_tv.Adapter.ChanelForm;
import am.gm.tv.gm_tv.Adapter.ImageAdapter;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PageFragment1 extends Fragment {

    // Свойство, в котором хранится порядковый номер фрагмента
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    static final String ARGUMENT_TITLE = "arg_page_title";
    DialogFragment dlg;
    SharedPreferences sPref;
    ConnectionDetector status;
    String url;
    String name;
    String namef;
    /**
     * Static, so one array is shared by every PageFragment1 instance and indexed by pageNumber; a
     * newer page with the same index replaces the older adapter, and both click listeners look it
     * up by index when the click happens.
     */
    static ImageAdapter[] myAdapter = new ImageAdapter[50];
    int pageNumber;
    static final String SAVE_PAGE_NUMBER = "save_page_number";

    DBHelper dbh;
    SQLiteOpenHelper dbh1;
    SQLiteDatabase db;
    SQLiteDatabase db1;
    String dbx;
    Cursor c;
    Cursor c1;
    int[] elemet;
    Intent vintent;

    int PAGE;
    ArrayList<ChanelForm> chanelForms = new ArrayList<ChanelForm>();
    int upState;
    DialogFragment dlglong;

    /**
     * Output of fStart_end, read right after each call when the ChanelForm is built; holds 0 to
     * 100 for the current programme, or 0 when there is none.
     */
    int progressPercent;
    String chanelxx;
    String okt_d; // выводим дату

    int sdvig;  // - сдвиг по времении

    static final String TAG = "myLogs";

    int ids;
    int elementCount;
    int pageNum;
    int farg;
    int tgNN;
    String idgid;
    /**
     * Current time in 10-second units (milliseconds / 10000), moved back by sdvig * 6 units, i.e.
     * sdvig minutes; the start and stop columns of the program table are compared in the same
     * units.
     */
    int oktal;
    Date dStart;
    Date dStop;
    SimpleDateFormat format1;
    Date oktualDate;

    /**
     * Packs all four values into the arguments Bundle so they survive fragment re-creation;
     * onCreate reads page, dbx and PAGE back, and onCreateView reads title.
     */
    static PageFragment1 newInstance(int page, String title, String dbx, int PAGE) {
        PageFragment1 pageFragment = new PageFragment1();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        arguments.putString(ARGUMENT_TITLE, title);
        arguments.putString("dbx", dbx);
        arguments.putInt("PAGE", PAGE);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        if(savedInstanceState != null)
        {
            savedInstanceState.getInt(SAVE_PAGE_NUMBER);
        }
        dbx = getArguments().getString("dbx");
        PAGE = getArguments().getInt("PAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment, null);
        dlg = new DialogCat();
        sPref = getActivity().getSharedPreferences("TV",Context.MODE_PRIVATE);
        String title = getArguments().getString(ARGUMENT_TITLE);

        TextView currentListText = (TextView) view.findViewById(R.id.currentListp);
        ListView kanalList = (ListView) view.findViewById(R.id.listKanalp);
        ImageLoader.getInstance().init((ImageLoaderConfiguration.createDefault(getActivity())));

        // chanelForms is a field that outlives the view, so it is cleared here; otherwise
        // re-creating the view would append every channel a second time.
        okt_d = "";
        chanelForms.clear();
        String pldbn;
        // Picks pldbn and the join table chanelxx from dbx: "favorit" gives pldbn "6" and table
        // "chanel", while a name such as "plk2" is split on 'k' to give pldbn "2" and table
        // "chanel2". An empty dbx gives pldbn "0" and leaves chanelxx unset.
        if(dbx.equals("favorit")){
            chanelxx = "chanel";
            pldbn = "6";
        }else if (!dbx.equals("")){
            String[] pldbn_m = dbx.split("k");
            pldbn = pldbn_m[1];
            chanelxx = "chanel" + pldbn;
        }else{
            pldbn = "0";
        }
        //получаем tgdbn
        tgNN = 0;
        idgid = "";
        dbh = new DBHelper(getActivity());
        db = dbh.getWritableDatabase();
        // Looks up tgdbn for this pldbn. If there is no row, moveToFirst fails, getString throws,
        // and the catch leaves tgdbn at "0".
        c = db.query("pldbn_tgdbn", null, "pldbn = ?", new String[] {pldbn}, null, null, null);
        String tgdbn;
        try {
            tgdbn = "0";
            c.moveToFirst();
            tgdbn = c.getString(c
                    .getColumnIndex("tgdbn"));
        } catch (Exception e) {
            tgdbn = "0";
        }
        // tgNN is parsed before the gid_list fallback below, so it stays 0 when tgdbn only comes
        // from that fallback.
        try {
            tgNN = Integer.parseInt(tgdbn);
        } catch (Exception e) {
        }
        c.close();
        // tgdbn = 0 - не настроено . Далее определим tgdbn для чистака, закладки и basegid
        if (tgdbn.equals("0")) {
            c = db.query("gid_list", null, null, null, null,
                    null, null);
            if (c != null) {
                c.moveToFirst();
                try {
                    tgdbn = c.getString(c
                            .getColumnIndex("dbn_l"));
                } catch (Exception e) {
                }
            }
            c.close();
        }
        dbh.close();
        //если tgdbn != 0 то включаем
        boolean useGid = false;
        if(!tgdbn.equals("0")){
            SharedPreferences gidSavePref = getActivity().getSharedPreferences("gid",Context.MODE_PRIVATE);
            // The second database is used only when gid_baza_ok for this tgdbn is 0 and up_baza_ok
            // is not 1, both defaulting to 0 when absent.
            if(gidSavePref.getInt("gid_baza_ok" + tgdbn, 0) == 0 && gidSavePref.getInt("up_baza_ok" + tgdbn, 0) != 1){
                useGid = true;
            }
            // записываем в sv1 предидущую версию
            if(gidSavePref.getInt("up_baza_ok" + tgdbn, 0) == 0){
                int pred_sv = gidSavePref.getInt("up_clos_ok" + tgdbn, 0);
                if(pred_sv != 0){
                    dbh = new DBHelper(getActivity());
                    db = dbh.getWritableDatabase();
                    // The sv1 update and the reset of up_clos_ok run in one transaction. If the
                    // update throws, the transaction rolls back and the preference is not reset,
                    // so the copy is tried again on the next view.
                    db.beginTransaction();
                    try {
                        ContentValues _val = new ContentValues();
                        _val.put("sv1", pred_sv);
                        db.update("gid_list", _val,
                                "dbn_l = ?", new String[]{tgdbn});

                        SharedPreferences.Editor editor = gidSavePref.edit();
                        editor.putInt("up_clos_ok" + tgdbn, 0);
                        editor.commit();

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    dbh.close();
                }
            }
        }

        // One count slot per page, indexed by pageNumber, so pageNumber must be below PAGE. Only
        // the slot for this page is filled.
        elemet = new int[PAGE];
        String sortT;
        // A "sort" preference above 1 orders rows by namef; 0 or 1 orders them by id.
        if(sPref.getInt("sort",0) > 1){
            sortT = "namef";
        }else
        {
            sortT = "id";
        }

        // With PAGE of 1 or less no query runs and the list stays empty, and the header shows a
        // count of 0.
        if (PAGE > 1) {

            //baseGid открываем
            if(useGid){
                // Only tgdbn values "1" to "5" map to a helper class for db1.
                if(tgdbn.equals("1")){
                    dbh1 = new DBHelper1(getActivity());
                }else if(tgdbn.equals("2")){
                    dbh1 = new DBHelper2(getActivity());
                }else if(tgdbn.equals("3")){
                    dbh1 = new DBHelper3(getActivity());
                }else if(tgdbn.equals("4")){
                    dbh1 = new DBHelper4(getActivity());
                }else if(tgdbn.equals("5")) {
                    dbh1 = new DBHelper5(getActivity());
                }

                db1 = dbh1.getReadableDatabase();

                dbh = new DBHelper(getActivity());
                db = dbh.getWritableDatabase();

                idgid = "";
                String[] iprogrammm = {"", ""};
                progressPercent = 0;

                // sdvigG queries through db, so it has to run after db is reopened just above; it
                // reads the sv2 column of the gid_list row whose dbn_l equals tgdbn.
                sdvig = sdvigG(tgdbn);
                oktualDate = Calendar.getInstance().getTime();
                okt_d = new SimpleDateFormat("yyyy-MM-dd E").format(oktualDate);
                // dStart, dStop and oktualDate are one Date object, so each setTime in fStart_end
                // also changes the others. okt_d and oktal are computed before that happens, and
                // fStart_end formats each time right after setting it.
                dStart = oktualDate;
                dStop = oktualDate;
                oktal = (int) (oktualDate.getTime() / 10000);
                oktal = oktal - (sdvig * 6);

                // Reused by fStart_end to turn programme start and stop into hour:minute text.
                format1 = new SimpleDateFormat("HH:mm");


                // на первой вкладке все, на остальных по избр.работа с сортировкой
                if (pageNumber == 0) {
                    elemet[pageNumber] = 0;
                    c = db.query(dbx, null, null, null, null,
                            null, sortT);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {

                                idgid = queryGid(c.getString(c.getColumnIndex("namef"))); //queryGid - по namef
                                // fStart_end has to run before the ChanelForm is built, because it
                                // sets progressPercent, which is passed to the constructor by value.
                                String[] iprogramm = fStart_end(idgid); //fStart_end - по idgid
                                elemet[pageNumber]++;

                                chanelForms.add(new ChanelForm(c.getString(c
                                        .getColumnIndex("name")), c.getString(c
                                        .getColumnIndex("url")), c.getString(c
                                        .getColumnIndex("namef")), c.getInt(c
                                        .getColumnIndex("id")), idgid,
                                        iprogramm[1], iprogramm[0], progressPercent, tgdbn));

                            } while (c.moveToNext());
                        }
                    }
                    c.close();
                } else {
                    elemet[pageNumber] = 0;
                    // Maps the lowercased page title to a category code. With no matching row, cat
                    // stays "", so the join below matches only rows whose cat is empty.
                    c = db.query("categori", null, "name == ?", new String[] {title.toLowerCase()}, null, null, null);
                    String cat = "";

                    if (c != null) {
                        if (c.moveToFirst()) {
                            cat = c.getString(c
                                    .getColumnIndex("cat"));
                        }
                    }
                    c.close();
                    // Joins the playlist table with its chanelxx table on PL.namef = PS.name and
                    // keeps the channels in category cat. The result columns are requested by
                    // their "PL." names and then read back as name, url, namef and id.
                    String table = dbx + " as PL inner join " + chanelxx + " as PS on PL.namef = PS.name";
                    String[] columns = { "PL.namef","PL.name", "PL.url", "PL.id" };
                    String selection = "PS.cat == ?";
                    String[] selectionArgs = { cat };
                    String orderBy = "PL." + sortT;

                    c = db.query(table, columns, selection, selectionArgs, null, null, orderBy);


                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {

                                idgid = queryGid(c.getString(c.getColumnIndex("namef"))); //queryGid - по namef
                                String[] iprogramm = fStart_end(idgid); //fStart_end - по idgid

                                elemet[pageNumber]++;
                                chanelForms.add(new ChanelForm(c.getString(c
                                        .getColumnIndex("name")), c.getString(c
                                        .getColumnIndex("url")), c.getString(c
                                        .getColumnIndex("namef")), c.getInt(c
                                        .getColumnIndex("id")), idgid,
                                        iprogramm[1], iprogramm[0], progressPercent, tgdbn));

                            } while (c.moveToNext());
                        }
                    }
                    c.close();


                }
                dbh1.close();
                dbh.close();

            }else{
                // Without the second database, rows carry empty programme text, 0 progress and tgN
                // "0", so a long tap later passes tgNN 0.
                dbh = new DBHelper(getActivity());
                db = dbh.getWritableDatabase();

                if (pageNumber == 0) {
                    elemet[pageNumber] = 0;
                    c = db.query(dbx, null, null, null, null,
                            null, sortT);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                elemet[pageNumber]++;
                                chanelForms.add(new ChanelForm(c.getString(c
                                        .getColumnIndex("name")), c.getString(c
                                        .getColumnIndex("url")), c.getString(c
                                        .getColumnIndex("namef")), c.getInt(c
                                        .getColumnIndex("id")), "", "", "", 0, "0"));

                            } while (c.moveToNext());
                        }
                    }
                    c.close();
                } else {
                    elemet[pageNumber] = 0;
                    c = db.query("categori", null, "name == ?", new String[] {title.toLowerCase()}, null, null, null);
                    String cat = "";

                    if (c != null) {
                        if (c.moveToFirst()) {
                            cat = c.getString(c
                                    .getColumnIndex("cat"));

                        }
                    }
                    c.close();

                    String table = dbx + " as PL inner join " + chanelxx + " as PS on PL.namef = PS.name";
                    String[] columns = { "PL.namef","PL.name", "PL.url", "PL.id" };
                    String selection = "PS.cat == ?";
                    String[] selectionArgs = { cat };
                    String orderBy = "PL." + sortT;
                    c = db.query(table, columns, selection, selectionArgs, null, null, orderBy);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                elemet[pageNumber]++;
                                chanelForms.add(new ChanelForm(c.getString(c
                                        .getColumnIndex("name")), c.getString(c
                                        .getColumnIndex("url")), c.getString(c
                                        .getColumnIndex("namef")), c.getInt(c
                                        .getColumnIndex("id")), "", "", "", 0, "0"));

                            } while (c.moveToNext());
                        }
                    }
                    c.close();

                }
                dbh.close();
            }

            // The header shows the page title followed by the number of channels loaded, e.g.
            // "News 12".
            currentListText.setText(title + " " + elemet[pageNumber]);
            myAdapter[pageNumber] = new ImageAdapter(getActivity(), chanelForms);
            kanalList.setAdapter(myAdapter[pageNumber]);

            kanalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The URL is fetched from the adapter currently stored for this page index
                    // when the click happens, not from the list built above.
                    String strUri = myAdapter[pageNumber].getURL(position);
                    if(sPref.getInt("checkBox",0) != 0){
                        if(multicast(strUri)){
                            String[] tt = strUri.split("://");
                            strUri = "http" + "://"+sPref.getString("ip1","")+"."+sPref.getString("ip2","")+"."+sPref.getString("ip3","")+"."+sPref.getString("ip4","")+":"+sPref.getString("port","")+"/"+tt[0]+"/"+tt[1].substring(1);
                        }
                    }

                    status = new ConnectionDetector(getActivity().getApplicationContext());
                    // No player is started without a connection; the user sees the non_internet
                    // message instead.
                    if(status.ConnectingToInternet()){
                        vintent = new Intent(android.content.Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(strUri.toString());
                        // The HLS playlist MIME type lets resolveActivity find players that accept
                        // that type of stream.
                        vintent.setDataAndType(uri, "application/x-mpegURL");

                        boolean isIntentSafe = getActivity().getPackageManager()
                                .resolveActivity(vintent, PackageManager.MATCH_DEFAULT_ONLY) != null;

                        if (isIntentSafe) {
                            SharedPreferences sPr = getActivity().getSharedPreferences("TV",Context.MODE_PRIVATE);
                            // A "play" preference of 0 tries two fixed player packages in turn,
                            // each by setPackage; any other value lets the system choose the
                            // handler.
                            if(sPr.getInt("play",0) == 0){
                                PackageManager pm = getActivity().getPackageManager();
                                PackageInfo info = null;
                                try {
                                    info = pm.getPackageInfo("com.mxtech.videoplayer.pro", 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (info != null) {
                                        vintent.setPackage("com.mxtech.videoplayer.pro");
                                        startActivity(vintent);
                                    }
                                    else {
                                        PackageManager pm2 = getActivity().getPackageManager();
                                        info = null;
                                        try {
                                            info = pm2.getPackageInfo("com.mxtech.videoplayer.ad", 0);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        if (info != null) {
                                            vintent.setPackage("com.mxtech.videoplayer.ad");
                                            startActivity(vintent);
                                        } else {
                                            // With neither package installed, the toast is shown
                                            // and then the same intent, with no package set,
                                            // starts after the delay so the system chooses a
                                            // player.
                                            Toast toast = Toast.makeText(getActivity(),
                                                    getResources().getString(R.string.mx_non), Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            // The delayed start runs in finally, so the intent is
                                            // sent even if the sleep is interrupted, but only while
                                            // this page is still attached. The catch for
                                            // ActivityNotFoundException below does not cover this
                                            // thread, so it has its own.
                                            Thread t = new Thread() {
                                                @Override
                                                public void run() {
                                                    int del = 0;
                                                    try {
                                                        // Waits about 2.5 s in 25 steps of 100 ms. vintent
                                                        // is a field read when the wait ends, so a tap made
                                                        // during the wait replaces the intent that gets
                                                        // started.
                                                        while (del < 2500) {
                                                            sleep(100);
                                                            del += 100;
                                                        }
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        if (isAdded()) {
                                                            try {
                                                                startActivity(vintent);
                                                            } catch (ActivityNotFoundException anfe) {
                                                            }
                                                        }
                                                    }
                                                }
                                            };
                                            t.start();

                                        }
                                    }

                                } catch (ActivityNotFoundException anfe) {
                                    // Only covers starts made on this thread; the delayed start
                                    // has its own catch.
                                    showAlertDialog(getActivity(), getResources().getString(R.string.non_player));
                                }
                            } else{
                                startActivity(vintent);
                            }
                        }else {
                            showAlertDialog(getActivity(), getResources().getString(R.string.non_player));
                        }
                    }else{
                        showAlertDialog(getActivity(), getResources().getString(R.string.non_internet));
                    }
                }
            });

            // A single dialog instance per view. Each long tap sets new arguments on it and shows
            // it again; upState is always 1 when it is passed.
            dlglong = new DialogLong();
            upState = 1;

            kanalList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long arg3) {

                    // farg tells the dialog whether the list comes from the favourites table (1)
                    // or from a playlist (0).
                    if(dbx.equals("favorit")){
                        farg = 1;
                    }else{
                        farg = 0;
                    }
                    url = myAdapter[pageNumber].getURL(position);
                    name = myAdapter[pageNumber].getName(position);
                    namef = myAdapter[pageNumber].getNameURL(position);
                    ids = myAdapter[pageNumber].getActivPoz(position);
                    elementCount = elemet[pageNumber];
                    pageNum = pageNumber;
                    Bundle args = new Bundle();
                    args.putInt("farg", farg);
                    args.putInt("el", elementCount);
                    args.putInt("pn", pageNum);
                    args.putInt("ids", ids);
                    args.putInt("upp", upState);
                    args.putString("dbx", dbx);
                    args.putString("url", url);
                    args.putString("name", name);
                    args.putString("namef", namef);
                    String tgN = ((ChanelForm) myAdapter[pageNumber].getItem(position)).getTgN();
                    // tgN is "0" for rows built without the second database, so tgNNN is 0 there;
                    // otherwise it is the tgdbn string that was active when the row was built.
                    int tgNNN = Integer.parseInt(tgN); // для обновления tgNN
                    args.putInt("sdvig", sdvig);
                    args.putString("okt_d", okt_d);
                    args.putInt("tgNN", tgNNN);
                    // The dialog also gets sdvig and okt_d from the last onCreateView, and each
                    // row's own idgid, so it can use the same time shift as the list.
                    args.putString("idgid", myAdapter[pageNumber].getIdgid(position));
                    dlglong.setArguments(args);
                    dlglong.show(getActivity().getFragmentManager(), "dlglong");
                    return true;
                }
            });

        }else {
            currentListText.setText(title + " 0");
        }

        return view;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The matching read in onCreate does not use this value; the page index still comes from
        // the arguments.
        outState.putInt(SAVE_PAGE_NUMBER, pageNumber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // displayedImages is a static collection, so it would otherwise keep its contents after
        // this page is destroyed; it is emptied each time any page is destroyed.
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    /**
     * The dialog is created with a message only and no buttons, so it is closed by the platform's
     * default back or outside-touch handling.
     */
    public void showAlertDialog(Context context, String message) {
        AlertDialog myWarningDialog = new AlertDialog.Builder(context).create();
        myWarningDialog.setMessage(message);
        myWarningDialog.show();
    }

    /**
     * Splits the URL on "://" and tests whether the text after it starts with '@' followed by an
     * IPv4 first octet from 224 to 239 and a dot, which is the IPv4 multicast range. It reads
     * tt[1] and the first five characters with no length check.
     */
    private boolean multicast(String idip){
        String[] tt = idip.split("://");
        char[] chiars_mas = tt[1].toCharArray();
        boolean rc = false;
        // "@224." to "@229." pass through the '2','2' branch, and "@230." to "@239." pass through
        // the '2','3' branch. "@223." or "@240." return false.
        if(chiars_mas[0] == '@' && chiars_mas[1] == '2'){
            if(chiars_mas[2] == '2'){
                if((chiars_mas[3] == '4') || (chiars_mas[3] == '5') || (chiars_mas[3] == '6') || (chiars_mas[3] == '7') || (chiars_mas[3] == '8') || (chiars_mas[3] == '9')){
                    if(chiars_mas[4] == '.'){
                        rc = true;
                    }
                }
            }else if(chiars_mas[2] == '3'){
                if((chiars_mas[3] == '0') || (chiars_mas[3] == '1') || (chiars_mas[3] == '2') || (chiars_mas[3] == '3') || (chiars_mas[3] == '4')
                        || (chiars_mas[3] == '5') || (chiars_mas[3] == '6') || (chiars_mas[3] == '7') || (chiars_mas[3] == '8') || (chiars_mas[3] == '9')){
                    if(chiars_mas[4] == '.'){
                        rc = true;
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Finds the idgid for a channel's namef in the gid_ch_id table of db1. When no row matches,
     * getString throws and the catch returns "". It shares the c1 field with fStart_end and closes
     * it before returning, so the two never hold c1 open at the same time.
     */
    private String queryGid(String namef){

        String gid = "";
        c1 = db1.query("gid_ch_id", null, "namef = ?", new String[] {namef}, null, null, null);
        if (c1 != null) {
            try {
                c1.moveToFirst();

                gid = c1.getString(c1
                        .getColumnIndex("idgid"));
            } catch (Exception e) {
                gid = "";
            }
        }
        c1.close();
        return gid;
    }
    /**
     * Returns {title, "HH:mm-HH:mm"} for the programme running at oktal on this idgid, or {"", ""}
     * when there is none, and sets progressPercent as a side effect. It needs db1, oktal, sdvig,
     * format1, dStart and dStop to have been set up in onCreateView first.
     */
    private String[] fStart_end(String idgid){
        String[] tstr = {"",""};
        // progressPercent is reset on every call, so a channel with no current programme gets 0
        // and not the previous channel's value. The caller reads progressPercent after this call,
        // inside the ChanelForm constructor.
        progressPercent = 0;

        // Matches only programmes with start < oktal < stop, and orders them by stop so that the
        // first row is the one ending soonest. Because the bounds are strict, stop - start is
        // always at least 2 for a row that matches.
        c1 = db1.query("program", new String[] {"title","start", "stop"}, "idgid = ? and stop > ? and start < ? ", new String[] {idgid,Integer.toString(oktal),Integer.toString(oktal)}, null, null, "stop");

        if (c1 != null) {
            if (c1.moveToFirst()) {

                tstr[0] = c1.getString(c1
                        .getColumnIndex("title"));
                try {
                    // Integer percent elapsed. For example, start 1000, stop 1360 and oktal 1090
                    // give 90 * 100 / 360 = 25.
                    progressPercent = (oktal - c1.getInt(c1
                            .getColumnIndex("start")))*100/(c1.getInt(c1
                            .getColumnIndex("stop")) - c1.getInt(c1
                            .getColumnIndex("start")));
                }catch (Exception e) {
                    e.printStackTrace();
                }
                //начало трансляции
                long d1 = c1.getInt(c1
                        .getColumnIndex("start")) + sdvig*6;
                long d12 = d1*10000;
                // This setTime also changes dStop and oktualDate, since all three share one Date.
                // The start string is formatted before dStop is set, so it keeps its own value.
                dStart.setTime(d12);
                String start = format1.format(dStart);
                //остановка трансляции
                long d2 = c1.getInt(c1
                        .getColumnIndex("stop")) + sdvig*6;
                long d22 = d2*10000;
                dStop.setTime(d22);
                String stop = format1.format(dStop);

                tstr[1] = start+"-"+stop;
            }
        }
        c1.close();
        return tstr;
    }

    /**
     * Reads the shift in the sv2 column of the gid_list row for this metka, using the shared c
     * cursor and the open db. The result is applied in units of 6 × 10 s.
     */
    private int sdvigG(String metka){
        c = db.query("gid_list", null, "dbn_l = ?", new String[] { metka }, null, null, null);
        int sdv = 0;
        if (c != null) {
            c.moveToFirst();
            sdv = c.getInt(c.getColumnIndex("sv2"));
        }
        c.close();
        return sdv;
    }
}
