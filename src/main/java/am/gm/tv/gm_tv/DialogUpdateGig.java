/*
 * Shows a dialog that compares the EPG source's stored data time with the server's Last-Modified
 * time, and offers an update when the server copy is newer. onCreateView reads the source name,
 * URL and saved time from gid_list for the number passed in the arguments. It then shows a spinner
 * and starts a background thread that asks the server. The handler swaps the spinner for the
 * server date and re-adds the update button when needed. onClick passes the number and URL to
 * DialogInUpEPG if a connection exists, and closes this dialog in either case.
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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

public class DialogUpdateGig extends DialogFragment implements View.OnClickListener { // проверка обновления источника EPG


    int dbNumber;
    DBHelper dbHelper;
    SQLiteDatabase database;
    Cursor  cursor;
    DialogFragment epgUpdateDialog;
    String url;
    /**
     * Stored time in tens of seconds, the unit ndata expects and the server value takes after
     * division; it stays 0 when no row matches.
     */
    int savedTime;
    /**
     * Created in onCreateView on the UI thread, so runnables posted from the worker thread change
     * views on that thread.
     */
    Handler handler;
    LinearLayout.LayoutParams lParams;
    TextView textD2;
    Button btnUpdate;
    LinearLayout buttonContainer;
    LinearLayout progressContainer;
    ProgressBar progressBar;
    SharedPreferences sPref;
    ConnectionDetector status;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_update_gid, null, false);

        btnUpdate = (Button) v.findViewById(R.id.but_UpG);
        btnUpdate.setOnClickListener(this);

        sPref=getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);

        // Only ColorRad 0 and 1 change the window background and the button; any other value keeps
        // the layout's own look.
        if(sPref.getInt("ColorRad", 0)==0){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
            btnUpdate.setBackground(getResources().getDrawable(R.drawable.custom_button));
        }
        else if (sPref.getInt("ColorRad", 0)==1){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
            btnUpdate.setBackground(getResources().getDrawable(R.drawable.custom_button1));
        }

        Bundle arg=getArguments();
        // The caller must set arguments holding "dbn", which selects the row in gid_list; with no
        // arguments, arg is null and this line throws.
        dbNumber=arg.getInt("dbn");

        TextView textD1= (TextView) v.findViewById(R.id.textUpG2);//название и адрес источника
        TextView textD3= (TextView) v.findViewById(R.id.textUpG4);//дата сохранённых данных
        textD2= (TextView) v.findViewById(R.id.textUpG6);//дата данных на сервере

        buttonContainer= (LinearLayout) v.findViewById(R.id.linUpG1);//layout кнопки Обновить
        progressContainer= (LinearLayout) v.findViewById(R.id.linUpG2);//layout таймера и техта

        // The button and the server-date text stay detached until the check ends, and the spinner
        // holds their place meanwhile; the posted runnable adds them back.
        buttonContainer.removeView(btnUpdate);
        progressContainer.removeView(textD2);
        // LayoutParams sizes are in pixels, so the spinner is 40 by 40 pixels.
        lParams= new LinearLayout.LayoutParams(40, 40);

        progressBar= new ProgressBar(getActivity());
        progressBar.setPadding(0,0,0,0);
        progressContainer.addView(progressBar,lParams);


        savedTime=0; //время сохранённых данных
        String databaseTitle="";
        String lastDate="";

        url="";


        dbHelper=new DBHelper(getActivity());
        database=dbHelper.getWritableDatabase();
        // Only the first matching row is read; with no match, the title and date stay empty and
        // savedTime stays 0.
        cursor=database.query("gid_list", null, "dbn_l = ?", new String[]{Integer.toString(dbNumber)}, null, null, null);

        if (cursor!=null){
            if(cursor.moveToFirst()){

                int urlIndex = cursor.getColumnIndex("url_l");
                int nameIndex = cursor.getColumnIndex("name_l");
                int timeIndex=cursor.getColumnIndex("sv1");

                url=cursor.getString(urlIndex);
                databaseTitle=cursor.getString(nameIndex) + "\n" + url;
                savedTime=cursor.getInt(timeIndex);

                lastDate=ndata(savedTime);
            }
        }

        cursor.close();
        dbHelper.close();


        textD1.setText(databaseTitle);
        textD3.setText(lastDate);

        // Created here so that onClick only has to set its arguments and show it.
        epgUpdateDialog = new DialogInUpEPG();

        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {

                int finalMod = 0;
                    try {
                        // Here url still means the field; the local URL declared on the next line
                        // shadows it only from that point on.
                        String encodedUrl=new AFunkcia().encodUrl(url) ;
                        URL url = new URL(encodedUrl);
                        HttpURLConnection connection=null;
                        try {
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setReadTimeout(4000);
                            // getLastModified gives milliseconds since the epoch, or 0 when the
                            // header is absent; dividing by 10000 gives tens of seconds to match
                            // savedTime, e.g. 1,700,000,000,000 ms becomes 170,000,000, which fits
                            // in an int.
                            finalMod=(int) (connection.getLastModified()/10000);

                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {

                            connection.disconnect();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                finally {
                    // The anonymous runnable can only capture a final copy, because finalMod
                    // itself is reassigned.
                    final int finalMod1 = finalMod;
                    // Posting from finally updates the UI even when the request fails, with
                    // finalMod still 0.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A dialog closed before the check ends has no resources to show it.
                            if (!isAdded()) return;

                            progressContainer.removeView(progressBar);
                            progressContainer.addView(textD2);

                                if (finalMod1 > 0) {
                                    textD2.setText(ndata(finalMod1));
                                } else textD2.setText(getResources().getString(R.string.nodata));

                            // The button returns only when the server time is strictly newer; a
                            // failed check leaves 0, which never exceeds a non-negative saved
                            // time.
                            if(savedTime<finalMod1) buttonContainer.addView(btnUpdate);

                        }
                    });
                }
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

        // Both branches dismiss this dialog; without a connection, only an alert appears and no
        // update starts.
        if(status.ConnectingToInternet()) {

            Bundle d=new Bundle();
            // The next dialog reads the number under "dbnn" and the address under "URL", which
            // differ from the "dbn" key this dialog reads.
            d.putInt("dbnn",dbNumber);
            d.putString("URL",url);
            epgUpdateDialog.setArguments(d);
            epgUpdateDialog.show(getActivity().getSupportFragmentManager(), "dlgInsUptEPG");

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
     * t counts tens of seconds, so t * 10000L is milliseconds; the long factor keeps the product
     * from overflowing int, e.g. t = 170,000,000 gives 1,700,000,000,000 ms. The date is formatted
     * in the device's default time zone.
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
