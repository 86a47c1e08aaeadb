/*
 * Reminds the user to refresh a playlist by showing its name, address and saved date next to a
 * date fetched from the source. onCreateView reads the row for the given number from p_list and
 * shows a spinner. It then runs AFunkcia.url_data on a background thread and posts the result to
 * the UI thread. When the fetched time is newer than the saved one, the update button appears.
 * onClick passes the address, number and position on to DialogUpdate if a connection exists, and
 * closes this dialog in either case.
 */
package am.gm.tv.gm_tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

public class DialogUpdateP extends DialogFragment implements View.OnClickListener { // напоминание о необходимости обновить плейлист

    DBHelper dbHelper;
    SQLiteDatabase database;
    int dbNumber;
    Cursor  cursor;
    DialogFragment pUpdateDialog;
    String url;
    int savedTime;
    Handler handler;
    LinearLayout.LayoutParams lParams;
    TextView textD2;
    Button btnUpdate;
    LinearLayout buttonContainer;
    LinearLayout progressContainer;
    ProgressBar progressBar;
    ConnectionDetector status;
    SharedPreferences sPref;
    int pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_update_p, null, false);

        btnUpdate = (Button) v.findViewById(R.id.but_UpP);
        btnUpdate.setOnClickListener(this);

        sPref=getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        // Only ColorRad 0 and 1 restyle the window and button; other values keep the layout
        // defaults.
        if(sPref.getInt("ColorRad", 0)==0){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
            btnUpdate.setBackground(getResources().getDrawable(R.drawable.custom_button));
        }
        else if (sPref.getInt("ColorRad", 0)==1){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
            btnUpdate.setBackground(getResources().getDrawable(R.drawable.custom_button1));
        }

        Bundle arg=getArguments();
        // The arguments must hold "db", which selects the p_list row, and "position", which is
        // only forwarded in onClick.
        dbNumber=arg.getInt("db");
        pos=arg.getInt("position");

        TextView textD1= (TextView) v.findViewById(R.id.textUpP2);
        TextView textD3= (TextView) v.findViewById(R.id.textUpP4);
        textD2= (TextView) v.findViewById(R.id.textUpP6);

        buttonContainer= (LinearLayout) v.findViewById(R.id.linUpP1);//layout кнопки Обновить
        progressContainer= (LinearLayout) v.findViewById(R.id.linUpP2);//layout таймера и техта

        // The button and the result text are detached until the lookup ends; the spinner holds
        // their place meanwhile.
        buttonContainer.removeView(btnUpdate);
        progressContainer.removeView(textD2);
        lParams= new LinearLayout.LayoutParams(40, 40);

        progressBar= new ProgressBar(getActivity());
        progressBar.setPadding(0,0,0,0);
        progressContainer.addView(progressBar,lParams);

        savedTime = 0; //время сохранённых данных
        String databaseTitle="";
        String lastDate="";
        url="";


        dbHelper=new DBHelper(getActivity());
        database=dbHelper.getWritableDatabase();
        // Only the first matching row is used; with none, the title and date stay empty and
        // savedTime stays 0.
        cursor=database.query("p_list", null, "db_num = ?", new String[]{Integer.toString(dbNumber)}, null, null, null);

        if (cursor!=null){
            if(cursor.moveToFirst()){

                int urlIndex = cursor.getColumnIndex("putx");
                int nameIndex = cursor.getColumnIndex("list_name");
                int timeIndex=cursor.getColumnIndex("data_c");

                url=cursor.getString(urlIndex);
                databaseTitle=cursor.getString(nameIndex) + "\n" + url;
                savedTime=cursor.getInt(timeIndex);

                // A stored 0 is shown as the text "0" rather than formatted as a date.
                if(savedTime!=0){
                    lastDate=ndata(savedTime);
                } else lastDate="0";

            }
        }

        cursor.close();
        dbHelper.close();

        textD1.setText(databaseTitle);
        textD3.setText(lastDate);

        pUpdateDialog = new DialogUpdate();


        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run()  {
                // finalMod is final and assigned only inside try, so the catch must return;
                // otherwise the code after it would read a value that is not definitely assigned.
                final int finalMod;
                try {
                    AFunkcia af = new AFunkcia();


                            // The result is compared with savedTime and passed to ndata, so it is
                            // used in tens of seconds, like data_c.
                            finalMod = af.url_data(url);

                } catch (Throwable e) {

                    // Any Throwable still replaces the spinner; the 0 > 0 test is always false, so
                    // the text shows the no-data string.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A dialog closed before the lookup ends has no resources to show it.
                            if (!isAdded()) return;

                            progressContainer.removeView(progressBar);
                            progressContainer.addView(textD2);

                            if (0 > 0) {
                                textD2.setText(ndata(0));
                            } else textD2.setText(getResources().getString(R.string.nodata));

                            // On this path the button is added only if savedTime is negative.
                            if(savedTime<0)buttonContainer.addView(btnUpdate);

                        }
                    });

                    // Stops here so the success-path post below does not run a second time.
                    return;

                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A dialog closed before the lookup ends has no resources to show it.
                        if (!isAdded()) return;

                        progressContainer.removeView(progressBar);
                        progressContainer.addView(textD2);

                        if (finalMod > 0) {

                            textD2.setText(ndata(finalMod));
                        } else textD2.setText(getResources().getString(R.string.nodata));

                        // The button appears only when the fetched time is strictly newer than the
                        // saved one.
                        if(savedTime<finalMod)buttonContainer.addView(btnUpdate);

                    }
                });


            }
        }).start();

        return v;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public void onClick(View v) {

        status = new ConnectionDetector(getActivity().getApplicationContext());

        // Without a connection, an alert is shown instead and this dialog still closes.
        if(status.ConnectingToInternet()) {

            Bundle d = new Bundle();
            // DialogUpdate gets the address under "ur" and the same "db" and "position" keys this
            // dialog was given.
            d.putString("ur", url);
            d.putInt("db", dbNumber);
            d.putInt("position", pos);
            pUpdateDialog.setArguments(d);
            pUpdateDialog.show(getActivity().getSupportFragmentManager(), "dlgInsUptP");

            dismiss();
        } else {
            showAlertDialog(getActivity(), getResources().getString(R.string.non_internet));
            dismiss();
        }
    }

    public void showAlertDialog(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    /**
     * t is in tens of seconds, so t * 10000L gives milliseconds without int overflow, e.g. t =
     * 170,000,000 becomes 1,700,000,000,000 ms; the default time zone applies.
     */
    private String ndata(int t)// дата "yyyy-MM-dd" из времени в десятках секунд
    {
        java.util.Date datee = Calendar.getInstance().getTime();
        datee.setTime(t * 10000L);
        java.text.SimpleDateFormat sdf =
                new java.text.SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(datee);
    }

}
