/*
 * Lists the TV-guide channels of one of five databases, chosen by the "dbn" intent extra, each
 * with the program airing now, its start-stop time and how far it has run. Times are compared in
 * 10-second units: the current time in milliseconds is divided by 10000 and shifted back by six
 * units per step of the "sv2" extra. For each row of gid_ch_id, fStart_end queries table program
 * and sets the shared progress field, which the caller reads right afterwards when building the
 * ChanelFormG entry. Rows are ordered by id or displaygid according to the "sort" value in the
 * "Tgid" preferences. Tapping a channel starts TgidPr with the database number, shift, channel
 * fields from the adapter and today's date text.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Adapter.ChanelFormG;
import am.gm.tv.gm_tv.Adapter.ImageAdapterGid;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FragmentSpisokGidList extends Fragment {
    final String LOG_TAG = "myLogs";
    int dbn; //(номер базы)
    SQLiteOpenHelper dbh;
    /**
     * Cleared and refilled on every onCreateView, then handed to the adapter.
     */
    ArrayList<ChanelFormG> chanelFormsG = new ArrayList<>();
    /**
     * Static, so it is shared by all instances; the click listener reads the channel's name, idgid
     * and namef from it by list position.
     */
    static ImageAdapterGid myAdapterG;
    SQLiteDatabase db;
    int sdvig; //(сдвиг времени)
    Date dStart;
    Date dStop;
    Cursor c;
    Cursor c1;
    /**
     * Scratch value reused for every conversion between milliseconds and 10-second units.
     */
    long time;
    /**
     * Current time in 10-second units minus sdvig*6, compared against the start and stop columns
     * of program.
     */
    int oktal;
    SimpleDateFormat format1;
    Date oktualDate;
    /**
     * Set by fStart_end for the channel just queried and read by the caller before the next query.
     */
    int progress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_spisok_gid_list, container, false);
        ListView lv = (ListView) v.findViewById(R.id.listCucak1gl);
        Intent intent = getActivity().getIntent();
        dbn = intent.getIntExtra("dbn", 0);
        sdvig = intent.getIntExtra("sv2", 0);
        // Sets up the shared ImageLoader with a default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
//(блок для активации ТелеГидПр)////--------------------------------------------------------
        oktualDate = Calendar.getInstance().getTime();//(текущая дата и день)
        // Date with the short day name in the default locale; passed to TgidPr as okt_d.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd E");
        final String okt_d = dateFormat.format(oktualDate);
        // dStart, dStop and oktualDate all refer to one Date object, so fStart_end overwrites it
        // each time it sets a time.
        dStart=oktualDate; dStop=oktualDate;
        // Division by 10000 gives 10-second units; sdvig 3 then subtracts 18 units, three minutes.
        time = oktualDate.getTime();  time = time/10000;//(в единицах времени)
        oktal = (int)time;//(текущее время)
        oktal = oktal - sdvig*6;//(сдвиг в единицах времени)
        format1 = new SimpleDateFormat("HH:mm");//(формат времени)
//^блок для активации ТелеГидПр^--------------------------------------------------------------
        if (dbn == 1) {dbh = new DBHelper1(getActivity());
        }else if (dbn == 2) {dbh = new DBHelper2(getActivity()); 
        }else if (dbn == 3) {dbh = new DBHelper3(getActivity()); 
        }else if (dbn == 4) {dbh = new DBHelper4(getActivity()); 
        }else if (dbn == 5) {dbh = new DBHelper5(getActivity());
        }
        db = dbh.getReadableDatabase();
//(запрос в gid_ch_id)--------------------------------------------------------------------------------------------------------------------
        String displayName = null;
        String [] start_end;
        start_end = new String[]{"",""};
        progress = 0;
        chanelFormsG.clear();
        //(выбираем сортировку из настроек)
        String order;
        int sort = getActivity().getSharedPreferences("Tgid", Context.MODE_PRIVATE).getInt("sort", 0);
        // sort 0 orders channels by id; any other value orders them by displaygid.
        if (sort == 0) {order = "id";
        }else {order = "displaygid";
        }
        c = db.query("gid_ch_id", null, null, null,null, null, order);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                   displayName= c.getString(c.getColumnIndex("displaygid"));
                   // Called before building the entry because it also sets progress for this channel.
                   start_end = fStart_end(c.getString(c.getColumnIndex("idgid")));
                   // Entry arguments: display name, idgid, namef, the start-stop text, the current
                   // title, an empty string and the percent just computed.
                   chanelFormsG.add(new ChanelFormG(
                            displayName,
                            c.getString(c.getColumnIndex("idgid")),
                            c.getString(c.getColumnIndex("namef")),
                            start_end[1],
                            start_end[0],"",
                            progress
                    ));
                } while (c.moveToNext());
            }
        }c.close();
        dbh.close();

        myAdapterG = new ImageAdapterGid(getActivity(),chanelFormsG);
        lv.setAdapter(myAdapterG);
//(нажатие на канал)---------------------------------------------------------------------------------------------------
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               //(блок перехода на следующую Активити)
                Intent intent = new Intent(getActivity(), TgidPr.class);
                // The same database number and shift are passed on, so the next screen reads the
                // same guide with the same time offset.
                intent.putExtra("dbn", dbn);
                intent.putExtra("sv2", sdvig);
                intent.putExtra("name", myAdapterG.getName(position));
                intent.putExtra("idgid", myAdapterG.getIdgid(position));//(идгид для базы)
                intent.putExtra("namef", myAdapterG.getNamef(position));
                intent.putExtra("okt_d", okt_d);

                startActivity(intent);

            }
        });
        return v;
    }//======================================================================================================================================
    //(текущая передача канала и её время начала-конца)
    private String [] fStart_end(String idgid) {
        // Index 0 receives the program title and index 1 the time range.
        String [] ff = {"",""};
        // progress stays 0 and both strings stay empty when no program is airing now.
        progress =0;
        // Programs of this channel that started before now and end after now, sorted by stop; only
        // the first row is used.
        c1 = db.query("program", new String[]{"title", "start", "stop"},
                "idgid = ? and stop > ? and start < ? ", new String[]{idgid, Integer.toString(oktal), Integer.toString(oktal)},
                null, null, "stop");
            if (c1 != null) {
                if (c1.moveToFirst()) {
                    ff[0] = c1.getString(c1.getColumnIndex("title"));
                    try {
                        // Percent elapsed: with start 100, stop 300 and oktal 150 it is 50*100/200
                        // = 25; a zero-length program throws on division, leaving progress at 0.
                        progress =(oktal-c1.getInt(c1.getColumnIndex("start")))*100/
                                (c1.getInt(c1.getColumnIndex("stop"))-c1.getInt(c1.getColumnIndex("start")));
                    } catch (Exception e) { e.printStackTrace();  }
                    // The shift is added back and the unit multiplied by 10000 to get milliseconds
                    // for HH:mm formatting.
                    time =c1.getInt(c1.getColumnIndex("start"))+sdvig*6;
                    time = time*10000;
                    dStart.setTime(time);
                    // Start is formatted before dStop is set, because both names point to the same
                    // Date object.
                    String s = format1.format(dStart);
                    time =c1.getInt(c1.getColumnIndex("stop"))+sdvig*6;
                    time = time*10000;
                    dStop.setTime(time);
                    // Produces text such as start-stop in HH:mm form joined by a hyphen.
                    ff[1] = s + "-" + format1.format(dStop);
                }
            }
            c1.close();
        return ff;

    }
}
