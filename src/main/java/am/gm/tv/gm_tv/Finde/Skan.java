/*
 * Reads a text file line by line and picks out address lines from playlist-style text. kol counts
 * the lines and readLines reads that many into an array, so the usual order is kol and then
 * readLines. asd_url and asd_url_int then take that array and return, in matching order, the
 * trimmed address lines and their indexes in the input.
 */
package am.gm.tv.gm_tv.Finde;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Skan {
    public int kol(String ff){
        // If the file can't be opened the result is 0; after a read error, the count reached so
        // far is returned.
        int i = 0;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(ff)));
            String str;
            while ((str = in.readLine()) != null) {
                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return i;
    }
    /**
     * Reads the first count lines of ff. If the file has fewer lines, the remaining entries stay null;
     * pass kol(ff) to read it all.
     */
    public String[] readLines(String ff, int count){
        String[] a = new String[count];
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(ff)));
            for (int i1 = 0; i1 < a.length; i1++){
                a[i1] = in.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return a;
    }
    public String[] asd_url(String f[]){
        int l=0;
        for (int k=0; k<f.length; k++){
            if (!f[k].contains("#EXT") && f[k].contains("://")){
                l++;
            }
        }
        String n[]=new String[l];
        int l1=0;
        for (int k=0; k<f.length; k++){
            if (!f[k].contains("#EXT") && f[k].contains("://")){
                n[l1]=f[k].trim();
                l1++;
            }
        }
        return n;
    }
    /**
     * This uses the same test as asd_url, so entry i of both results describes the same line; for
     * the example above it returns {1}.
     */
    public int[] asd_url_int(String f[]){
        int l=0;
        for (int k=0; k<f.length; k++){
            if (!f[k].contains("#EXT") && f[k].contains("://")){
                l++;
            }
        }
        int n[]=new int[l];
        int l1=0;
        for (int k=0; k<f.length; k++){
            if (!f[k].contains("#EXT") && f[k].contains("://")){
                n[l1]=k;
                l1++;
            }
        }
        return n;
    }
}
