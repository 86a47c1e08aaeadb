/*
 * Helpers for downloading playlists, reading their timestamps and querying the app's SQLite
 * tables. url_data and fail_d take a URL's Last-Modified time in milliseconds divided by 10000,
 * which is the unit ndata formats back into a yyyy-MM-dd date. url_data runs its address through
 * encodUrl before connecting. fail_d writes its download to test.gm in the package data directory,
 * and delFile deletes from that same directory. newNameF and groupTitle reduce name strings and
 * #EXTINF headers to lower-case forms.
 */
package am.gm.tv.gm_tv;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AFunkcia {

    /**
     * Formats in the default time zone. The long cast keeps the product from overflowing int: dbn
     * 300000 means 3,000,000,000 ms, which is past the int maximum of 2,147,483,647.
     */
    public String ndata(int dbn) {
        Date date = Calendar.getInstance().getTime();
        // dbn counts in units of 10000 ms
        date.setTime((long) dbn * 10000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Returns Last-Modified / 10000 truncated to int. The result stays 0 when u does not split
     * into exactly two parts on "://" or the URL is malformed. An IOException also leaves 0, and
     * so does a missing header, since getLastModified then gives 0.
     */
    public int url_data(String u) {
        int s = 0;
        URL url;
        HttpURLConnection connection = null;
        String urls[] = u.split("://");
        if (urls.length == 2) {
            u = encodUrl(u);
            try {
                url = new URL(u);
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    long dat = connection.getLastModified();
                    s = (int) (dat / 10000);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    connection.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
        return s;
    }

    /**
     * Removes spaces, lower-cases, turns each ":" into "/" and drops underscores, in that order.
     * Example: " My Ch:HD_2 " becomes "MyCh:HD_2", then "mych:hd_2", "mych/hd_2" and finally
     * "mych/hd2". split drops trailing empty pieces, so "a:b:" gives "a/b" while "a:" stays as it
     * is.
     */
    public String newNameF(String name) {
        String na = "";
        String namef = "";
        name = name.trim();
        String name_[] = name.split(" ");
        for (int i = 0; i < name_.length; i++) {
            name_[i] = name_[i].trim();
            namef = namef + name_[i];
        }
        namef = namef.toLowerCase();
        String namef_[] = namef.split(":");
        if (namef_.length > 1) {
            namef = namef_[0];
            for (int i = 1; i < namef_.length; i++) {
                namef = namef + "/" + namef_[i];
            }
        }
        String namef1[] = namef.split("_");
        for (int i = 0; i < namef1.length; i++)
            na = na + namef1[i];
        return na;
    }

    /**
     * The group-title of an #EXTINF line's part before its comma, lower-cased. It drops the
     * 13-character prefix group-title=" and reads up to the closing quote, e.g.
     * group-title="Kids Films" gives "kids films". Without the attribute, or with an empty one, it
     * gives "".
     */
    public String groupTitle(String header) {
        String group = "";
        if (header.split(" ").length > 1) {
            for (int i = 0; i < header.split(" ").length; i++) {
                if (header.split(" ")[i].startsWith("group-title=")) {
                    // The token loop only detects the attribute. The title is then read from the
                    // header text starting at " group-title=", so a title holding spaces is kept
                    // whole. If that text is absent, indexOf gives -1 and the +1 starts the read
                    // at 0.
                    char[] chars = header.substring(header.indexOf(" group-title=") + 1).trim().toCharArray();
                    if (chars.length > 14) {
                        for (int j = 13; j < chars.length && chars[j] != '"'; j++) {
                            group = group + chars[j];
                        }
                        group = group.toLowerCase();
                    }
                    break;
                }
            }
        }
        return group;
    }

    /**
     * Reads the given column from the first row of tab whose column where equals f, or returns 1000
     * if no row matches. Only f is bound as a parameter; the table and column names go into the
     * SQL text as given.
     */
    public int findN(SQLiteDatabase database, String tab, String where, String column, String f) {
        int N = 1000;
        Cursor c2 = database.query(tab,
                null,
                where + "=?",
                new String[]{f}, null, null, null);
        if (c2 != null) {
            if (c2.moveToFirst()) N = c2.getInt(c2.getColumnIndex(column));
        }
        c2.close();
        return N;
    }

    /**
     * Reads the single row that SELECT Max returns; value and tab are spliced into the SQL text as
     * given.
     */
    public int max(SQLiteDatabase database, String tab, String value) {
        int max = 0;
        Cursor c2 = database.rawQuery("SELECT Max(" + value + ") FROM " + tab, null);

        if (c2 != null) {
            c2.moveToFirst();
            max = c2.getInt(0);
        }
        c2.close();
        return max;
    }

    /**
     * Downloads url to test.gm and returns {Last-Modified / 10000, status}. Status 1 means the
     * first 20 bytes contain "#EXT" and the whole body is copied. Status 2 means they don't, and
     * copying stops at the 21st byte; it is also set when fewer than 20 bytes arrive. Status 3 is
     * an IOException while reading, 4 a failed openConnection and 5 a malformed URL. An n of 20
     * stops after one byte and is returned. A body of exactly 20 bytes, or any other Throwable,
     * also returns n unchanged.
     */
    public int[] fail_d(String url, int n) {
        int arr[] = new int[2];
        String path = Environment.getDataDirectory().getAbsolutePath() + "/data/am.gm.tv.gm_tv/test.gm";
        try {
            URL url1 = new URL(url);
            try {
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    conn.setReadTimeout(8000 /* milliseconds */);
                    conn.setConnectTimeout(6000 /* milliseconds */);
                    long dat = conn.getLastModified();
                    arr[0] = (int) (dat / 10000);
                    String text = null;
                    in = new BufferedInputStream(conn.getInputStream());

                    int i = 0;
                    int read;
                    File file = new File(path);
                    out = new FileOutputStream(file);
                    // the first 20 bytes decide whether the file is a playlist
                    while ((read = in.read()) > -1) {
                        out.write(read);
                        if (n == 20) break;
                        if (i < 20) {
                            text = text + (char) read;
                            i++;
                        } else if (i == 20) {
                            if (text.contains("#EXT")) n = 1;
                            else {
                                n = 2;
                                break;
                            }
                        }
                    }
                    if ((i < 20) && (n != 20)) n = 2;
                    out.close();
                    in.close();
                } catch (IOException e) {
                    n = 3;
                    e.printStackTrace();
                } catch (Throwable e) {
                    // any other failure keeps the current status
                } finally {
                    try {
                        if (out != null) out.close();
                        if (in != null) in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    conn.disconnect();
                    arr[1] = n;
                }
            } catch (IOException e1) {
                n = 4;
                arr[1] = n;
            }

        } catch (MalformedURLException e) {
            n = 5;
            arr[1] = n;
        }
        return arr;
    }

    /**
     * Each slash-separated segment, host included, is URL-encoded on its own so the slashes
     * survive; ":", "?", "=" and "&" are kept and spaces become "%20". Expects exactly one "://";
     * without it urls[1] does not exist and the call throws.
     */
    public String encodUrl(String url) {
        String u = "";
        String urls[] = url.split("://");
        u = urls[0] + ":/";

        String pc[] = urls[1].split("/");
        for (int i = 0; i < pc.length; i++) {
            try {
                pc[i] = URLEncoder.encode(pc[i], "UTF-8").replace("%3A", ":").replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            u = u + "/" + pc[i];
        }
        return u;
    }

    /**
     * Deletes f from the package data directory that fail_d writes into; failures are ignored and
     * nothing is reported.
     */
    public void delFile(String f) {
        String path = Environment.getDataDirectory().getAbsolutePath() + "/data/am.gm.tv.gm_tv/";
        try {
            File file_f = new File(path + f);
            file_f.delete();
        } catch (Exception e) {
        }
    }


}
