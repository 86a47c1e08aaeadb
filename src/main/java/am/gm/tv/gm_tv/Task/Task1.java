/*
 * Downloads the URL in params[0] on a background thread into a fixed file, test.gm, under the
 * app's data directory, and returns a localized status string. While copying byte by byte, it
 * keeps the first 20 characters and accepts the download as a playlist only if they contain
 * "#EXT". It also records the server's Last-Modified value in the public mod field. A malformed
 * URL, or a failure to open the connection, gives bad_url; failures while connecting or reading
 * give non_connect.
 */
package am.gm.tv.gm_tv.Task;

import am.gm.tv.gm_tv.Global;
import am.gm.tv.gm_tv.R;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Task1 extends AsyncTask<String,Void,String> {

    Context context;
    /**
     * Holds the status returned from doInBackground. It stays null if no branch assigns it.
     */
    String result;
    /** The server's Last-Modified in 10-second units, as AFunkcia.url_data counts it; 0 if none. */
    public int mod;

    @Override
    protected String doInBackground(String... params) {

        context = Global.getContext();
        try
        {
            String address = "text";
            if (params[0].toLowerCase().startsWith("http://"))
            {
                address = params[0];
            }
            else if (params[0].toLowerCase().startsWith("https://"))
            {
                address = params[0];
            }
            URL url = new URL(address);
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                InputStream in = null;
                FileOutputStream fos = null;
                try {
                    // Only the read timeout is set. A stall longer than 8000 ms between reads
                    // throws SocketTimeoutException, an IOException, which gives non_connect.
                    urlConnection.setReadTimeout(8000);
                    in = new BufferedInputStream(
                            urlConnection.getInputStream());
                    mod = (int) (urlConnection.getLastModified() / 10000);
                    // The file is overwritten on every run, so a rejected or interrupted download
                    // still replaces the previous test.gm with whatever bytes arrived.
                    String pac = Environment.getDataDirectory().getAbsolutePath()+"/data/am.gm.tv.gm_tv/";
                    File f = new File(pac+"test.gm");
                    fos = new FileOutputStream(f);



                    int data = 0;
                    // Concatenating onto null makes head begin with the text "null". That prefix
                    // cannot form any part of "#EXT", so the test depends only on the 20 bytes
                    // read.
                    String head = null;
                    int schet =0;
                    // the first 20 characters must contain the playlist header "#EXT"
                    while ((data = in.read()) > -1) {

                        fos.write(data);
                        if (schet<20){
                            head = head+(char)data;
                            schet++;
                        }else if (schet==20){

                            // The test first runs when the 21st byte arrives, then again for every
                            // later byte, because schet stops at 20. A header without "#EXT" stops
                            // copying there, leaving a 21-byte file.
                            if (!head.contains("#EXT")){
                                result = context.getString(R.string.non_list);
                                break;
                            }else{
                                result =context.getString(R.string.list_set);
                            }
                        }
                    }
                    // A stream shorter than 20 bytes never yields a full header and is reported as
                    // non_list. With exactly 20 bytes, neither this nor the in-loop test assigns
                    // result.
                    if(schet<20){
                        result = context.getString(R.string.non_list);

                    }
                    // The finally block closes both streams again and disconnects. Closing an
                    // already closed stream has no effect.
                    fos.close();
                    in.close();

                } catch (IOException e) {
                    result = context.getString(R.string.non_connect);
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) fos.close();
                        if (in != null) in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                // This handler catches failures from openConnection itself, which report bad_url
                // rather than non_connect.
                result = context.getString(R.string.bad_url);
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            result = context.getString(R.string.bad_url);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Nothing is added beyond the base class, so the status string reaches only code that reads
     * the task's result.
     */
    @Override
    protected void onPostExecute(String s) {

        super.onPostExecute(s);
    }
}
