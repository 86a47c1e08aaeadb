/*
 * Shows up to five saved program-guide slots as rows of buttons, info lines and status areas, and
 * keeps each row in step with background work tracked in the "gid" preferences. Building the view
 * first applies pending values and clears failed states, then loads the table rows and fills one
 * row per record. Each row then shows its loaded data, a spinner that polls its load or update
 * flag, or a check of the remote playlist's last-modified time. The polling threads rebuild the
 * fragment when a flag leaves state 1. The shared flag dest tells them to stop once the fragment
 * is going away.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Adapter.FormListG;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The click handler is the fragment itself: onClick finds the row by comparing the clicked view
 * with the per-row buttons.
 */
public class FragmentSpisokGid extends Fragment implements View.OnClickListener {
    DBHelper dbHelper;
    SQLiteDatabase db;
    SharedPreferences.Editor editor;
    SharedPreferences sPref, sPref1;
    Cursor cursor;
    /**
     * Records read from gid_list in cursor order; an index here is a row position on screen, while
     * getDbn() gives the slot number (1 to 5) used in preference keys.
     */
    ArrayList<FormListG> chanelFormsG = new ArrayList <FormListG> ();
    Button[] btnNew;
    /**
     * freeSlot is the lowest slot number with no record, or 6 when all five are taken.
     */
    int freeSlot, x;
    /**
     * Each array holds the five row containers from the layout, so at most five records can be
     * shown.
     */
    LinearLayout[] buttonRows, infoRows, statusRows;
    LinearLayout.LayoutParams lParams1, lParams2, lParams3;
    TextView[] time_b;
    DialogFragment dlgLongGid;
    ImageButton[] btnSet;
    Handler handler;
    /**
     * Indexed by row position; each entry waits for that row's load flag to leave state 1.
     */
    Thread[] loadThreads;
    ProgressBar[] progressBars;
    Context context;
    /**
     * 0 while the view is live; set to 1 by onDestroyView, onDestroy and onDetach so the polling
     * loops end and their results are not posted.
     */
    int dest;

    /**
     * Fills the list in a fixed order: apply pending sv1 values, clear failed states, read the
     * records, store the free slot, then build each row and start its status work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.test_aaa, container, false);
        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        sPref1 = getActivity().getSharedPreferences("gid", Context.MODE_PRIVATE);
        context = Global.getContext();

        // Обновление БД
        int pendingSv1;
        // For slots 1 to 5, a nonzero "up_clos_ok" value is written into that slot's sv1 column,
        // which viewOk and newPublicate treat as a publication time, and the key is reset to 0 so
        // it is applied only once.
        for (int i = 0; i < 5; i++) {
            int j = i + 1;
            pendingSv1 = sPref1.getInt("up_clos_ok" + j, 0);
            if (pendingSv1 != 0) {
                dbHelper = new DBHelper(getActivity());
                db = dbHelper.getWritableDatabase();
                // The preference reset is committed inside the transaction, so it happens only if
                // the update call returns without throwing.
                db.beginTransaction();
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("sv1", pendingSv1);
                    db.update("gid_list", cv, "dbn_l = ?", new String[]{Integer.toString(j)});
                    editor = sPref1.edit();
                    editor.putInt("up_clos_ok" + j, 0);
                    editor.commit();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                dbHelper.close();
            }
        }

        // load and update states of each slot; 2 means the operation failed
        int[] gid_load = new int[5];
        int[] gid_up = new int[5];
        // Both flags use 0 for idle, 1 for running and 2 for failed, as the checks below and the
        // polling threads read them.
        for (int i = 0; i < 5; i++) {
            int j = i + 1;
            gid_load[i] = sPref1.getInt("gid_baza_ok" + j, 0);
            gid_up[i] = sPref1.getInt("up_baza_ok" + j, 0);
        }

        dlgLongGid = new DialogLongGid();

        // drop failed entries, reset failed states and fill the list from the database
        dbHelper = new DBHelper(getActivity());
        db = dbHelper.getWritableDatabase();
        // A failed load (2) deletes that slot's record so it is not listed, and both failed flags
        // go back to 0 before the query runs. A failed update keeps its record.
        for (int i = 0; i < 5; i++) {
            if (gid_load[i] == 2) {
                db.delete("gid_list", "dbn_l = ?", new String[]{Integer.toString(i + 1)});
                editor = sPref1.edit();
                editor.putInt("gid_baza_ok" + (i + 1), 0);
                editor.commit();
            }
            if (gid_up[i] == 2) {
                editor = sPref1.edit();
                editor.putInt("up_baza_ok" + (i + 1), 0);
                editor.commit();
            }
        }

        // Indexed directly by dbn_l, so slot numbers must lie between 0 and 5; index 0 is never
        // checked below.
        int [] slotUsed = {0, 0, 0, 0, 0, 0};

        cursor = db.query("gid_list",null,null,null,null,null,null);
        if (cursor != null && cursor.moveToFirst()){
            do {
                slotUsed[cursor.getInt(cursor.getColumnIndex("dbn_l"))] = 1;
                chanelFormsG.add(new FormListG(cursor.getString(cursor.getColumnIndex("name_l")),
                        cursor.getString(cursor.getColumnIndex("url_l")),
                        cursor.getString(cursor.getColumnIndex("desc_l")),
                        cursor.getInt(cursor.getColumnIndex("dbn_l")),
                        cursor.getInt(cursor.getColumnIndex("sv1")),
                        cursor.getInt(cursor.getColumnIndex("sv2")),
                        cursor.getInt(cursor.getColumnIndex("sv3")),
                        cursor.getString(cursor.getColumnIndex("coment"))));
            }while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();

        // first unused slot number, 6 if all are taken
        freeSlot = 6;
        // Scans slots 1 to 5 for the first unused one. For example, with records for slots 1, 2
        // and 4, freeSlot becomes 3.
        for (int i = 1; i < 6; i++) {
            if (slotUsed[i] == 0) {
                freeSlot = i;
                break;
            }
        }
        editor = sPref1.edit();
        // The free slot number is stored under "nnnn" for other screens to read.
        editor.putInt("nnnn", freeSlot);
        editor.commit();

        buttonRows = new LinearLayout[5];
        buttonRows[0] = (LinearLayout) rootView.findViewById(R.id.lin11);
        buttonRows[1] = (LinearLayout) rootView.findViewById(R.id.lin12);
        buttonRows[2] = (LinearLayout) rootView.findViewById(R.id.lin13);
        buttonRows[3] = (LinearLayout) rootView.findViewById(R.id.lin14);
        buttonRows[4] = (LinearLayout) rootView.findViewById(R.id.lin15);

        infoRows = new LinearLayout[5];
        infoRows[0] = (LinearLayout) rootView.findViewById(R.id.lin21);
        infoRows[1] = (LinearLayout) rootView.findViewById(R.id.lin22);
        infoRows[2] = (LinearLayout) rootView.findViewById(R.id.lin23);
        infoRows[3] = (LinearLayout) rootView.findViewById(R.id.lin24);
        infoRows[4] = (LinearLayout) rootView.findViewById(R.id.lin25);

        statusRows = new LinearLayout[5];
        statusRows[0] = (LinearLayout) rootView.findViewById(R.id.lin31);
        statusRows[1] = (LinearLayout) rootView.findViewById(R.id.lin32);
        statusRows[2] = (LinearLayout) rootView.findViewById(R.id.lin33);
        statusRows[3] = (LinearLayout) rootView.findViewById(R.id.lin34);
        statusRows[4] = (LinearLayout) rootView.findViewById(R.id.lin35);

        LinearLayout.LayoutParams lParams0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams2 = new LinearLayout.LayoutParams(60, 60);
        lParams3 = new LinearLayout.LayoutParams(35, 35);
        LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // All per-row arrays have one entry per record and are indexed by row position.
        btnNew = new Button [chanelFormsG.size()];
        btnSet = new ImageButton[chanelFormsG.size()];
        TextView [] infoText = new TextView[chanelFormsG.size()];
        time_b = new TextView [chanelFormsG.size()];
        progressBars = new ProgressBar [chanelFormsG.size()];
        loadThreads = new Thread[chanelFormsG.size()];
        dest = 0; // Dest Для определения процесса уничтожения фрагмент

        handler = new Handler();
        // Row i shows record i, so a record for slot 4 can appear in the second row if slots 2 and
        // 3 are empty. The label number is the row position plus one.
        for (int i = 0; i < chanelFormsG.size(); i++) {
            btnNew[i] = new Button(getActivity());
            String label = (i + 1) + ".  " + chanelFormsG.get(i).getName();
            btnNew[i].setBackground(getResources().getDrawable(R.drawable.btest_1));
            btnNew[i].setText(label);
            btnNew[i].setGravity(Gravity.LEFT);
            btnNew[i].setGravity(Gravity.CENTER_VERTICAL);
            lParams0.weight = 5;
            buttonRows[i].addView(btnNew[i], lParams0);
            btnNew[i].setOnClickListener(this);

            TextView space1 = new TextView(getActivity());
            space1.setText("  ");
            buttonRows[i].addView(space1, lParams4);

            btnSet[i] = new ImageButton(getActivity());
            btnSet[i].setBackground(getResources().getDrawable(R.drawable.btest_1));
            btnSet[i].setImageDrawable(getResources().getDrawable(R.drawable.sester1));
            buttonRows[i].addView(btnSet[i], lParams2);
            btnSet[i].setOnClickListener(this);

            infoText[i] = new TextView(getActivity());
            // URL and comment are joined with no separator.
            String s0 = chanelFormsG.get(i).getUrl() + chanelFormsG.get(i).getComent();
            infoText[i].setText(s0);
            infoRows[i].addView(infoText[i], lParams1);

            x = i;
            // Load state 1 starts polling. Load state 0 shows the stored summary, then waits for a
            // running update or checks for a newer publication. Any other value adds nothing to
            // the status row.
            if (sPref1.getInt("gid_baza_ok" + chanelFormsG.get(i).getDbn(), 0) == 1) {
                statusN(i); // the database is still loading
            } else if (sPref1.getInt("gid_baza_ok" + chanelFormsG.get(i).getDbn(), 0) == 0) {
                viewOk(i); // info on the loaded database in the channel window
                if (sPref1.getInt("up_baza_ok" + chanelFormsG.get(i).getDbn(), 0) == 1) {
                    update(i);
                } else { // Checking new publications
                    newPublicate(i);
                }
            }
        }

        return rootView;
    }

    // Displays a message while loading the channel database
    private void statusN(final int position) {
        // The bar is kept in progressBars so the row can show it while the thread waits.
        progressBars[position] = new ProgressBar(getActivity());
        TextView status_text = new TextView(getActivity());
        status_text.setText("  " + getResources().getString(R.string.data_processing));
        status_text.setPadding(0,10,0,0);
        statusRows[position].addView(progressBars[position],lParams2);
        statusRows[position].addView(status_text,lParams1);
        loadThreads[position] = new Thread(new Runnable() {
            public void run() {
                try {
                    // Re-reads the load flag every 500 ms until it is no longer 1 or dest becomes
                    // 1.
                    while (sPref1.getInt("gid_baza_ok" + chanelFormsG.get(position).getDbn(), 0) == 1 && dest != 1){
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Nothing is posted once dest is 1. Otherwise state 0 rebuilds the list with
                    // the finished data, and state 2 shows an error and then rebuilds, which runs
                    // the cleanup step for that slot.
                    if (dest == 0){
                        if (sPref1.getInt("gid_baza_ok" + chanelFormsG.get(position).getDbn(), 0) == 0) {
                            handler.post(new Runnable() {
                                public void run() {
                                    if (!isAdded()) return; // the user left before this ran
                                    // Swapping in a new instance reruns onCreateView, so the list
                                    // is rebuilt from the database and preferences.
                                    // commitAllowingStateLoss lets the swap go ahead even after
                                    // the activity has saved its state.
                                    FragmentSpisokGid g = new FragmentSpisokGid();
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.containerg, g).commitAllowingStateLoss();
                                }});
                        } else if (sPref1.getInt("gid_baza_ok" + chanelFormsG.get(position).getDbn(), 0) == 2) {
                            handler.post(new Runnable() {
                                public void run() {
                                    if (!isAdded()) return; // the user left before this ran
                                    // The toast uses the application context from Global rather
                                    // than the activity.
                                    Toast toast = Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.problem), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    FragmentSpisokGid g = new FragmentSpisokGid();
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.containerg, g).commitAllowingStateLoss();
                            }});
                        }
                    }
                }
            }
        });
        loadThreads[position].start();
    }

    // Formats a time stored in 10-second units as a date
    private String ndata(int time) {
        long date_ms;
        Date curentDate = Calendar.getInstance().getTime();
        date_ms = time;
        // One unit is 10 seconds, so the value is multiplied by 10000 to get epoch milliseconds.
        // For example, 8640 units become 86,400,000 ms, one day after the epoch. The date is
        // formatted in the device's default time zone.
        date_ms *= 10000;
        curentDate.setTime(date_ms);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(curentDate);
    }

    // Formats an offset in minutes as sign, hours and minutes
    private String sdvigFormat (int sv2){
        String pm;
        // A negative offset gets the "-" sign and is made positive before it is split into hours
        // and minutes.
        if (sv2 < 0) {
            pm = "-";
            sv2 *= -1;
        } else {
            pm = "+";
        }
        // For example, -90 gives hh = 1 and mm = 30, so the result is "- 1 <hh> 30 <min>". For
        // 120, mm is 0 and the result is "+ 2 <hh>".
        int hh = sv2/60;
        int mm = sv2 - hh*60;
        if (mm != 0) {
            return pm + " " + hh + " " + getResources().getString(R.string.hh) + " " + mm + " " + getResources().getString(R.string.min);
        } else {
            return pm + " " + hh + " " + getResources().getString(R.string.hh);
        }
    }

    // Time conversion with time offset
    private String min_max (int min, int max, int sv2) {
        String [] results = {"",""};
        // The offset is in minutes and the times are in 10-second units, so each minute adds 6
        // units. For example, sv2 = 60 adds 360 units, which is 3,600,000 ms or one hour.
        int sv2_s = sv2 * 6;
        Date curentDate = new GregorianCalendar().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd");
        // If either bound is 0, no date is formatted and the result is just " - ".
        if ( min != 0 && max != 0) {
            try {
                long date_ms = (min + sv2_s);
                date_ms = date_ms * 10000;
                curentDate.setTime(date_ms);
                results[0] = formatter.format(curentDate);
                date_ms = (max + sv2_s);
                date_ms = date_ms * 10000;
                curentDate.setTime(date_ms);
                results[1] = formatter.format(curentDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both shifted bounds are formatted as yyyy:MM:dd and joined with " - ".
        return (results[0] + " - " + results[1]);
    }

    // Lets the waiting threads stop
    @Override
    public void onDestroy() {
        // Setting dest in every teardown callback means the loops stop on whichever callback runs
        // first.
        dest = 1; // Dest Для определения процесса уничтожения фрагмент
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        dest = 1; // Dest Для определения процесса уничтожения фрагмент
        super.onDetach();
    }

    // View events action
    @Override
    public void onClick(View v) {
        // Every row is checked against the clicked view, so each button matches exactly one row.
        for (int i = 0; i < chanelFormsG.size(); i++) {
            if (v.equals(btnNew[i])) {
                // The guide opens only when the slot has loaded (state 0) and no update is
                // running. It receives the slot number, the offset and the button label.
                if (sPref1.getInt("gid_baza_ok" + chanelFormsG.get(i).getDbn(), 0) == 0) {
                    if (sPref1.getInt("up_baza_ok" + chanelFormsG.get(i).getDbn(), 0) != 1) {
                        Intent intent = new Intent(getActivity(), Tgidlist.class);
                        intent.putExtra("dbn", chanelFormsG.get(i).getDbn());
                        intent.putExtra("sv2", chanelFormsG.get(i).getSv2());
                        intent.putExtra("text", btnNew[i].getText());
                        // The current activity is finished before Tgidlist is started.
                        getActivity().finish();
                        startActivity(intent);
                    }
                }
            }
            if (v.equals(btnSet[i])) {
                // The settings dialog opens unless a load or an update is in progress. A failed
                // state (2) still allows it.
                if (sPref1.getInt("gid_baza_ok" + chanelFormsG.get(i).getDbn(), 0) != 1) {
                    if (sPref1.getInt("up_baza_ok" + chanelFormsG.get(i).getDbn(), 0) != 1) {
                        Bundle args = new Bundle();
                        args.putInt("dbn", chanelFormsG.get(i).getDbn());
                        // The same dialog instance is reused for every row; its arguments are
                        // replaced with the clicked slot number each time.
                        dlgLongGid.setArguments(args);
                        dlgLongGid.show(getActivity().getSupportFragmentManager(), "dlgLongGid");
                    }
                }
            }
        }
    }

    // Showing successful adding a channel
    private void viewOk (int position){
        time_b[position] = new TextView(getActivity());

        String st0;
        // The summary shows the stored time range, the count and the publication date from sv1.
        // With a zero offset, min_max adds nothing and no offset line is appended.
        if (chanelFormsG.get(position).getSv2() == 0){
            st0 = min_max(sPref1.getInt("baza_1time" + chanelFormsG.get(position).getDbn(), 0),
                    sPref1.getInt("baza_2time" + chanelFormsG.get(position).getDbn(), 0),
                    chanelFormsG.get(position).getSv2()) +
                    "\n" + getResources().getString(R.string.quantity_ch) + " " + sPref1.getInt("baza_kol" + chanelFormsG.get(position).getDbn(), 0) +
                    "\n" + getResources().getString(R.string.publication) + " " + ndata(chanelFormsG.get(position).getSv1());
        } else {
            // A nonzero offset shifts the range and adds a line with the offset as sign, hours and
            // minutes.
            st0 =
                    min_max(sPref1.getInt("baza_1time" + chanelFormsG.get(position).getDbn(), 0),
                            sPref1.getInt("baza_2time" + chanelFormsG.get(position).getDbn(), 0), chanelFormsG.get(position).getSv2()) +
                            "\n" + getResources().getString(R.string.quantity_ch) + " " + sPref1.getInt("baza_kol" + chanelFormsG.get(position).getDbn(), 0) +
                            "\n" + getResources().getString(R.string.publication) + " " + ndata(chanelFormsG.get(position).getSv1()) +
                            "\n" + getResources().getString(R.string.sdvig) + " " + sdvigFormat(chanelFormsG.get(position).getSv2());
        }

        time_b[position].setText(st0);
        infoRows[position].addView(time_b[position],lParams1);
    }

    // Reads the playlist's last-modified time and shows a notice if it is newer
    // than the stored publication
    private void newPublicate(final int position) {
        // show a progress indicator and start a thread
        final TextView publicate = new TextView(getActivity());
        final ProgressBar smol1 = new ProgressBar(getActivity());
        statusRows[position].addView(smol1,lParams3);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // It stays 0 if the URL is malformed, the request fails, or the server sends no
                // Last-Modified header. A zero result only removes the spinner.
                int lastModify = 0;

                String desiredURL = chanelFormsG.get(position).getUrl();
                AFunkcia af = new AFunkcia();
                // The stored URL goes through AFunkcia.encodUrl before it is opened.
                desiredURL = af.encodUrl(desiredURL);
                HttpURLConnection con;
                try {
                    URL url = new URL(desiredURL);
                    con  = (HttpURLConnection) url.openConnection();
                    con.setReadTimeout(4000);
                    con.setConnectTimeout(4000);
                    // Reading the header opens the connection, with a 4-second connect and read
                    // timeout. Milliseconds are divided by 10000 to get the same 10-second units
                    // as sv1, so the two values can be compared.
                    lastModify = (int)(con.getLastModified()/ 10000);
                    con.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (dest == 0){
                        // A nonzero time is handed to the UI thread in a final copy because the
                        // lambda-style Runnable can only capture final values.
                        if (lastModify != 0) {
                            final int finalMod = lastModify;
                            handler.post(new Runnable() {
                                public void run() {
                                    if (!isAdded()) return; // the user left before this ran
                                    statusRows[position].removeView(smol1);
                                    // The notice appears only when the remote time is strictly
                                    // later than the stored publication. It shows the new date in
                                    // cyan below the spinner's former spot.
                                    if (chanelFormsG.get(position).getSv1() < (finalMod)) {
                                        String infoP = getResources().getString(R.string.new_up) + "\n" + getResources().getString(R.string.publication) + "  " + ndata(finalMod);
                                        publicate.setTextColor(Color.CYAN);
                                        publicate.setText(infoP);
                                        statusRows[position].addView(publicate,lParams1);
                                    }

                                }});
                        } else {
                            // With no usable time, the spinner is removed and no notice is shown.
                            handler.post(new Runnable() {
                                public void run() {
                                    if (!isAdded()) return; // the user left before this ran
                                    statusRows[position].removeView(smol1);
                                }});
                        }
                    }
                }
            }
        }).start();

    }

    // Waits for a running database update to finish
    private void update(final int position){
        // Works like statusN, but watches the update flag "up_baza_ok" and uses the update error
        // text. The thread is not kept in loadThreads.
        final ProgressBar pB = new ProgressBar(getActivity());
        TextView status_text = new TextView(getActivity());
        status_text.setText("  " + getResources().getString(R.string.data_processing));
        status_text.setPadding(0,10,0,0);
        statusRows[position].addView(pB,lParams2);
        statusRows[position].addView(status_text,lParams1);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Polls every 500 ms while the update is running and the fragment is live.
                    while (sPref1.getInt("up_baza_ok" + chanelFormsG.get(position).getDbn(), 0) == 1 && dest != 1){
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (dest == 0){
                        // State 0 rebuilds the list so the updated data is shown. State 2 shows
                        // the update error first and then rebuilds; the rebuild resets that flag
                        // to 0.
                        if (sPref1.getInt("up_baza_ok" + chanelFormsG.get(position).getDbn(), 0) == 0) {
                            handler.post(new Runnable() {
                                public void run() {
                                    if (!isAdded()) return; // the user left before this ran
                                    FragmentSpisokGid g = new FragmentSpisokGid();
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.containerg, g).commitAllowingStateLoss();
                                }});
                        } else if (sPref1.getInt("up_baza_ok" + chanelFormsG.get(position).getDbn(), 0) == 2) {
                            handler.post(new Runnable() {
                                public void run() {
                                    if (!isAdded()) return; // the user left before this ran
                                    Toast toast = Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.problem_up), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    FragmentSpisokGid g = new FragmentSpisokGid();
                                    getFragmentManager().beginTransaction()
                                            .replace(R.id.containerg, g).commitAllowingStateLoss();
                                }});
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        // Marks the view as gone, so a poll that finishes later posts nothing.
        dest = 1; // Dest Для определения процесса уничтожения фрагмент
        super.onDestroyView();
    }

}
