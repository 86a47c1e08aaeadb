/*
 * Creates the "myDB2" database at version 1. It holds a program table with INTEGER start and stop
 * times, plus gid_ch_id and gid_icon_id, which both carry an idgid text column.
 */
package am.gm.tv.gm_tv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper2 extends SQLiteOpenHelper {

    public DBHelper2(Context context) {
        super(context, "myDB2", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table program ("
                + "id integer primary key autoincrement,"
                + "idgid text,"
                + "start INTEGER,"
                + "stop INTEGER,"
                + "title text,"
                + "desc text,"
                + "category text" + ");");
        // Indexing idgid first, then start and stop, lets a lookup by idgid and a time range use
        // the index. A query on start or stop alone cannot.
        db.execSQL("CREATE INDEX idx_program ON program (idgid,start,stop );");
        db.execSQL("create table gid_ch_id ("
                + "id integer primary key autoincrement,"
                + "number text,"
                + "idgid text,"
                + "displaygid text,"
                + "namef text" + ");");

        db.execSQL("create table gid_icon_id ("
                + "id integer primary key autoincrement,"
                + "idgid text,"
                + "icongid text" + ");");
    }


    /**
     * Empty, so a higher version number would be accepted without any schema change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
