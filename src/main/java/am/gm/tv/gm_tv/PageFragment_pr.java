/*
 * Shows one day's programme listing for a single guide entry. newInstance packs page number, date
 * title, guide id, database number, PAGE and shift into the fragment arguments, and onCreate and
 * onCreateView read them back. onCreateView turns the title's leading date into a one-day window
 * and opens one of five SQLite helpers chosen by dbn. It reads the matching rows from the program
 * table, ordered by start, and hands them as FormPrG items to an AdapterGidPr on the list view.
 * Start times are stored in ten-second units, and sdvig moves both the query window and the shown
 * times by sdvig minutes.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Adapter.AdapterGidPr;
import am.gm.tv.gm_tv.Adapter.FormPrG;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public  class PageFragment_pr extends Fragment {
    int dbn;
    Cursor cursor;
    SQLiteDatabase database;
    ArrayList<FormPrG> chanelForms = new ArrayList<>();
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    static final String ARGUMENT_TITLE = "arg_page_title";
    int pageNumber;
    static final String SAVE_PAGE_NUMBER = "save_page_number";
    /**
     * Static, so every instance shares this field, and it holds the adapter of whichever page
     * built its view last.
     */
    static AdapterGidPr myAdapter;
    final static String TAG = "myLogs";
    String idgid;
    int PAGE;
    int sdvig;
    SQLiteOpenHelper dbHelper;

    /**
     * Argument keys must match the reads in onCreate and onCreateView; sdvig is stored under "sv2"
     * and read back into the sdvig field.
     */
    static PageFragment_pr newInstance(int page, String title, String idGid, int dbn, int PAGE, int sdvig) {
        PageFragment_pr pfr = new PageFragment_pr();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        arguments.putString(ARGUMENT_TITLE, title);
        arguments.putString("idgid", idGid);
        arguments.putInt("dbn", dbn);
        arguments.putInt("PAGE", PAGE);
        arguments.putInt("sv2", sdvig);
        pfr.setArguments(arguments);
        return pfr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        if (savedInstanceState != null)
            savedInstanceState.getInt(SAVE_PAGE_NUMBER);
        idgid = getArguments().getString("idgid");
        dbn = getArguments().getInt("dbn");
        PAGE = getArguments().getInt("PAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pr, null);
        sdvig=getArguments().getInt("sv2");
        // The view can be rebuilt for the same fragment instance, so the list is emptied first to
        // stop rows being added twice.
        chanelForms.clear();
        String  title = getArguments().getString(ARGUMENT_TITLE);
        // With an empty title no database is opened and the list view gets an empty adapter.
        if (!title.equals("")){
        // The first space-separated token is read as year-month-day.
        String sd[] = title.split(" ");
        String dd[] = sd[0].split("-");
        int year = Integer.parseInt(dd[0]);
        // Calendar months start at zero, so the month from the title is reduced by one.
        int month = Integer.parseInt(dd[1])-1;
        int day = Integer.parseInt(dd[2]);
        Calendar c2 = new GregorianCalendar(year, month, day);
        // Dividing milliseconds by 10000 gives the ten-second units that the start column is
        // compared in.
        int dayStart = (int) (c2.getTime().getTime() / 10000);
        // The query window is [local midnight, next local midnight).
        c2.add(Calendar.DATE, 1);
        Date date = c2.getTime();
        int dayEnd = (int) (date.getTime() / 10000);
// подключаемся к БД
        if (dbn==1)
            dbHelper =new DBHelper1(getActivity());
        else
        if (dbn==2)
            dbHelper =new DBHelper2(getActivity());
        else
        if (dbn==3)
            dbHelper =new DBHelper3(getActivity());
        else
        if (dbn==4)
            dbHelper =new DBHelper4(getActivity());
        else
        if (dbn==5)
            dbHelper =new DBHelper5(getActivity());

        // The helper chosen by dbn above, one of DBHelper1 to DBHelper5, supplies the database the
        // query reads.
        database = dbHelper.getWritableDatabase();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Subtracting sdvig*6 moves both bounds back by sdvig minutes in ten-second units. With
        // sdvig 60 each bound drops by 360, which is one hour, so the rows for the shifted local
        // day are fetched.
        cursor =database.query("program", null, "idgid = ? and start >= ? and start < ? ", new
                String[]{idgid,Integer.toString(dayStart-sdvig*6),Integer.toString(dayEnd-sdvig*6)}, null, null, "start");
        if (cursor != null) {
             if (cursor.moveToFirst()) {
                do {

                    // The shift is added back before formatting so the shown times fit the shifted
                    // day. Multiplying by 10000L does the product in long, turning ten-second
                    // units into milliseconds without int overflow.
                    date.setTime((cursor.getInt(cursor.getColumnIndex("start"))+sdvig*6)*10000L);
                    String startTime=sdf.format(date);
                    chanelForms.add(new FormPrG(startTime, cursor.getString(cursor.getColumnIndex("title")),
                            cursor.getString(cursor.getColumnIndex("desc")),
                            cursor.getString(cursor.getColumnIndex("category"))));
                } while (cursor.moveToNext());
            }
        }

        // The rows are already copied into chanelForms, so the cursor and helper can be closed
        // before the adapter is built.
        cursor.close();
        dbHelper.close();
     }
        ListView chanelList = (ListView)view.findViewById(R.id.listKanalp_pr);
        myAdapter = new AdapterGidPr(getActivity(), chanelForms);
        chanelList.setAdapter(myAdapter);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page number under SAVE_PAGE_NUMBER, the key onCreate checks for in a restored
        // state.
        outState.putInt(SAVE_PAGE_NUMBER, pageNumber);
    }
}
