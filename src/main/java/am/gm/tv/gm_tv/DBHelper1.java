/*
 * Creates the "myDB1" database at version 1 with three tables: program, gid_ch_id and gid_icon_id.
 * DBHelper2 to DBHelper5 build the same schema under other file names.
 */
package am.gm.tv.gm_tv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper1 extends SQLiteOpenHelper {

    public DBHelper1(Context context) {
        super(context, "myDB1", null, 1);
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

        // The composite index serves queries that filter on idgid, or on idgid together with start
        // and stop. A filter on start alone cannot use it.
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
     * Left empty, so raising the version number would change nothing in the schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
