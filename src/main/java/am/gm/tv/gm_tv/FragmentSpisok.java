/*
 * Shows the saved playlists from table p_list as numbered buttons placed in five fixed row
 * layouts, and wires the add button and every playlist button to this fragment's click handler.
 * Colours for the add button come from the "ColorRad" value in the "TV" preferences. When
 * ConnectionDetector reports a connection, each playlist whose tupe column is "url" gets a daemon
 * thread that fetches a value through AFunkcia.url_data. If that value is non-zero and differs
 * from the stored data_c, the thread posts to the UI-thread Handler, which adds a cyan notice
 * under that playlist's row. A click on a playlist button opens DialogSpisok with its label,
 * position and the playlist count; any other click opens DialogAdd with the count.
 */
package am.gm.tv.gm_tv;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentSpisok extends Fragment implements View.OnClickListener {

    /**
     * Row containers indexed like the playlists: button i and its update notice are both added to
     * lin1[i].
     */
    LinearLayout[] lin1;
    /**
     * Row count of p_list, set in onCreateView; it sizes the read arrays, bounds the search in
     * onClick and is passed to both dialogs.
     */
    int argNoll= 0;
    Button [] btnNew;
    DialogFragment dlg;
    DialogFragment dlgAdd;
    SharedPreferences sPref;
    TextView newUpText;
    ConnectionDetector status;
    /**
     * Created on the UI thread, so runnables posted to it from the check threads run where views
     * may be changed.
     */
    Handler h;
    Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_spisok, container, false);
        dlg = new DialogSpisok();
        dlgAdd = new DialogAdd();//(добавить плейлист окно)

        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);//(получение цветов)
        // Only ColorRad values 0 and 1 replace the add button's background; other values keep the
        // layout's own.
        if(sPref.getInt("ColorRad", 0)== 0 ) {
            v.findViewById(R.id.add).setBackground(getResources().getDrawable(R.drawable.add_button));
        }else if(sPref.getInt("ColorRad", 0)== 1 ) {
            v.findViewById(R.id.add).setBackground(getResources().getDrawable(R.drawable.add_button1));
        }

        status=new ConnectionDetector(getActivity().getApplicationContext());//(проверка интернета)
        h = new Handler();

        DBHelper dbh = new DBHelper(getActivity());

        SQLiteDatabase db = dbh.getWritableDatabase();
        final Cursor c = db.query("p_list", null, null, null, null, null, null);
        //(считывание списков из таблицы в массив)
        argNoll= c.getCount();
        // Four parallel arrays filled in cursor order, so index j describes the same p_list row in
        // each; a row named "A" read first gets the label "1  A".
        String[] s = new String[argNoll];
        String[] types = new String[argNoll];
        final String[] dat_url= new String[argNoll];
        final int[] dat_data= new int[argNoll];

        appContext= Global.getContext();

        if (c != null) {
            if (c.moveToFirst()) {
                int j =0;
                do {
                    s[j]=(j+1)+"  "+c.getString(c.getColumnIndex("list_name"));
                    types[j]=c.getString(c.getColumnIndex("tupe"));
                    dat_url[j]=c.getString(c.getColumnIndex("putx"));
                    dat_data[j]=c.getInt(c.getColumnIndex("data_c"));
                    j++;
                } while (c.moveToNext());
            }
        }
        // Cursor and helper are closed before the buttons are built, because everything later code
        // needs has been copied into the arrays.
        c.close();
        dbh.close();
        lin1 = new LinearLayout[5];
        lin1[0] = (LinearLayout)v.findViewById(R.id.lin1p);
        lin1[1] = (LinearLayout)v.findViewById(R.id.lin2p);
        lin1[2] = (LinearLayout)v.findViewById(R.id.lin3p);
        lin1[3] = (LinearLayout)v.findViewById(R.id.lin4p);
        lin1[4] = (LinearLayout)v.findViewById(R.id.lin5p);

        btnNew = new Button[s.length];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i=0;i<s.length;i++) {
            btnNew[i] = new Button(getActivity());
            btnNew[i].setBackground(getResources().getDrawable(R.drawable.btest_1));
            btnNew[i].setText(s[i]);
            btnNew[i].setGravity(Gravity.LEFT);
            btnNew[i].setGravity(Gravity.CENTER_VERTICAL);
            // One LayoutParams object is reused for every button, so the weight is set on the
            // shared object.
            lp.weight = 5;
            lin1[i].addView(btnNew[i],lp);
            btnNew[i].setOnClickListener(this);
            if (status.ConnectingToInternet()) {
                if (types[i].equals("url")) {
                    //(проверка обновления плейлиста по ссылке в фоне)
                    final  int finalI = i;
                    Thread checkThread = new Thread(new Runnable(){
                        public void run(){
                            int nd = new AFunkcia().url_data(dat_url[finalI]);
                            // nd of 0 is treated as no answer; with stored data_c 5, a fetched 7
                            // adds a notice, while 5 or 0 adds nothing.
                            if (dat_data[finalI] != nd&& nd != 0) {
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AFunkcia af= new AFunkcia();
                                        // Built from the context returned by Global.getContext
                                        // rather than from the activity.
                                        newUpText = new TextView(appContext.getApplicationContext());
                                        newUpText.setTextColor(Color.CYAN);
                                        // Notice text is the new_up string, a newline, the
                                        // publication string, two spaces, then nd formatted by
                                        // AFunkcia.ndata.
                                        final String bb = appContext.getResources().getString(R.string.new_up)+
                                                "\n"+appContext.getResources().getString(R.string.publication)+
                                                "  "+af.ndata(nd);
                                        newUpText.setText(bb);
                                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        lin1[finalI].addView(newUpText,lp1);
                                    }
                                });
                            }
                        }
                    });
                    // Daemon threads do not keep the process alive if a check is still waiting
                    // when the app exits.
                    checkThread.setDaemon(true);
                    checkThread.start();
                }
            }
        }
        Button addButton = (Button)v.findViewById(R.id.add);
        addButton.setOnClickListener(this);

        return v;
    }
    @Override
    public void onClick(View v) {
        // Starts true and is cleared only when v matches a playlist button, so every other clicked
        // view is treated as the add button.
        boolean addClicked = true;
        for (int h=0; h<argNoll; h++) {
            if (v.equals(btnNew[h])){
                addClicked = false;
                Bundle args = new Bundle();
                args.putString("name",(String) btnNew[h].getText());
                args.putInt("position",h);
                args.putInt("kolspisok", argNoll);
                dlg.setArguments(args);
                dlg.show(getActivity().getSupportFragmentManager(), "dlg");
                // Setting the counter to argNoll stops the loop after the first matching button.
                h=argNoll;
            }
        }if (addClicked) {//(для добавления нового плейлиста)
            // argNoll tells DialogAdd how many playlists already exist.
            Bundle args = new Bundle();
            args.putInt("argNoll",argNoll);
            dlgAdd.setArguments(args);
            dlgAdd.show(getActivity().getSupportFragmentManager(), "dlgAdd");
        }
    }
}
