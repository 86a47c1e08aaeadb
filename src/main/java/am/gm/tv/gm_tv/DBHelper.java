/*
 * Defines the schema of the "myDB" database at version 3. SQLiteOpenHelper runs onCreate when the
 * file does not exist yet, building every table at once. It runs onUpgrade when an older file is
 * opened, and that adds only the tables the older version lacks. Three groups of tables share
 * column layouts: chanel with categori; spisok1 to spisok5 with favorit; and chanel1 to chanel5,
 * which add an INTEGER prior column. gid_list, pldbn_tgdbn and p_list each have their own layout.
 */
package am.gm.tv.gm_tv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // Version 3 is what makes databases created at version 1 or 2 go through onUpgrade. If the
        // version is raised without a matching branch there, the schema does not change.
        super(context, "myDB", null, 3);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table chanel ("
                + "id integer primary key autoincrement,"
                + "name text,"
                + "cat INTEGER" + ");");

        db.execSQL("create table categori ("
                + "id integer primary key autoincrement,"
                + "name text,"
                + "cat INTEGER" + ");");

        // number and cat are text in these five tables and in favorit, unlike the INTEGER cat of
        // chanel and categori.
        db.execSQL("create table spisok1 ("
                + "id integer primary key autoincrement,"
                + "number text,"
                + "name text,"
                + "namef text,"
                + "url text,"
                + "cat text" + ");");

        db.execSQL("create table spisok2 ("
                + "id integer primary key autoincrement,"
                + "number text,"
                + "name text,"
                + "namef text,"
                + "url text,"
                + "cat text" + ");");

        db.execSQL("create table spisok3 ("
                + "id integer primary key autoincrement,"
                + "number text,"
                + "name text,"
                + "namef text,"
                + "url text,"
                + "cat text" + ");");

        db.execSQL("create table spisok4 ("
                + "id integer primary key autoincrement,"
                + "number text,"
                + "name text,"
                + "namef text,"
                + "url text,"
                + "cat text" + ");");

        db.execSQL("create table spisok5 ("
                + "id integer primary key autoincrement,"
                + "number text,"
                + "name text,"
                + "namef text,"
                + "url text,"
                + "cat text" + ");");

        // favorit has exactly the spisok columns, so rows line up column for column between them.
        db.execSQL("create table favorit ("
                + "id integer primary key autoincrement,"
                + "number text,"
                + "name text,"
                + "namef text,"
                + "url text,"
                + "cat text" + ");");

        // The defaults of 0 for sv1 to sv3 and '' for coment let inserts leave those columns out.
        // desc_l and dbn_l have no default and are NULL when omitted.
        db.execSQL("create table gid_list ("
                + "id integer primary key autoincrement,"
                + "name_l text,"
                + "url_l text,"
                + "desc_l text,"
                + "dbn_l INTEGER,"
                + "sv1 INTEGER DEFAULT 0,"
                + "sv2 INTEGER DEFAULT 0,"
                + "sv3 INTEGER DEFAULT 0,"
                + "coment text DEFAULT ''" + ");");

        // Both columns default to 0, so inserting a row with no values gives 0 and 0.
        db.execSQL("create table pldbn_tgdbn ("
                + "id integer primary key autoincrement,"
                + "pldbn INTEGER DEFAULT 0,"
                + "tgdbn INTEGER DEFAULT 0" + ");");


        // db_num is INTEGER and data_c defaults to ''; tupe, putx and list_name are text with no
        // default.
        db.execSQL("create table p_list ("
                + "id integer primary key autoincrement,"
                + "tupe text,"
                + "putx text,"
                + "list_name text,"
                + "db_num INTEGER,"
                + "data_c text DEFAULT ''" + ");");

        db.execSQL("create table chanel1 ("
                + "id integer primary key autoincrement,"
                + "prior INTEGER,"
                + "name text,"
                + "cat INTEGER" + ");");

        db.execSQL("create table chanel2 ("
                + "id integer primary key autoincrement,"
                + "prior INTEGER,"
                + "name text,"
                + "cat INTEGER" + ");");

        db.execSQL("create table chanel3 ("
                + "id integer primary key autoincrement,"
                + "prior INTEGER,"
                + "name text,"
                + "cat INTEGER" + ");");

        db.execSQL("create table chanel4 ("
                + "id integer primary key autoincrement,"
                + "prior INTEGER,"
                + "name text,"
                + "cat INTEGER" + ");");

        db.execSQL("create table chanel5 ("
                + "id integer primary key autoincrement,"
                + "prior INTEGER,"
                + "name text,"
                + "cat INTEGER" + ");");

    }


    /**
     * Handles only the two jumps to version 3, from 1 and from 2; any other pair of versions
     * leaves the schema untouched. A plain create table makes execSQL throw if the table already
     * exists, so each branch may name only tables missing at its starting version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("db", "onUpgrade database from " + oldVersion + " to " + newVersion + " version");
        // A version-1 database gets gid_list, pldbn_tgdbn, p_list and chanel1 to chanel5.
        if ((oldVersion == 1) && (newVersion == 3)) {

            // Unlike in onCreate, desc_l defaults to '' here, so an omitted description reads as
            // '' rather than NULL on databases upgraded from version 1.
            db.execSQL("create table gid_list ("
                    + "id integer primary key autoincrement,"
                    + "name_l text,"
                    + "url_l text,"
                    + "desc_l text DEFAULT '',"
                    + "dbn_l INTEGER,"
                    + "sv1 INTEGER DEFAULT 0,"
                    + "sv2 INTEGER DEFAULT 0,"
                    + "sv3 INTEGER DEFAULT 0,"
                    + "coment text DEFAULT ''" + ");");

            db.execSQL("create table pldbn_tgdbn ("
                    + "id integer primary key autoincrement,"
                    + "pldbn INTEGER DEFAULT 0,"
                    + "tgdbn INTEGER DEFAULT 0" + ");");


            db.execSQL("create table p_list ("
                    + "id integer primary key autoincrement,"
                    + "tupe text,"
                    + "putx text,"
                    + "list_name text,"
                    + "db_num INTEGER,"
                    + "data_c text DEFAULT ''" + ");");

            db.execSQL("create table chanel1 ("
                    + "id integer primary key autoincrement,"
                    + "prior INTEGER,"
                    + "name text,"
                    + "cat INTEGER" + ");");

            db.execSQL("create table chanel2 ("
                    + "id integer primary key autoincrement,"
                    + "prior INTEGER,"
                    + "name text,"
                    + "cat INTEGER" + ");");

            db.execSQL("create table chanel3 ("
                    + "id integer primary key autoincrement,"
                    + "prior INTEGER,"
                    + "name text,"
                    + "cat INTEGER" + ");");

            db.execSQL("create table chanel4 ("
                    + "id integer primary key autoincrement,"
                    + "prior INTEGER,"
                    + "name text,"
                    + "cat INTEGER" + ");");

            db.execSQL("create table chanel5 ("
                    + "id integer primary key autoincrement,"
                    + "prior INTEGER,"
                    + "name text,"
                    + "cat INTEGER" + ");");
        }

        // A version-2 database gets only p_list and chanel1 to chanel5; gid_list and pldbn_tgdbn
        // are not created on this path.
        if ((oldVersion == 2) && (newVersion == 3)) {

            db.execSQL("create table p_list ("
                    + "id integer primary key autoincrement,"
                    + "tupe text,"
                    + "putx text,"
                    + "list_name text,"
                    + "db_num INTEGER,"
                    + "data_c text DEFAULT ''" + ");");

            db.execSQL("create table chanel1 ("
                    + "id integer primary key autoincrement,"
                    + "prior INTEGER,"
                    + "name text,"
                    + "cat INTEGER" + ");");

            db.execSQL("create table chanel2 ("
                    + "id integer primary key autoincrement,"
                    + "prior INTEGER,"
                    + "name text,"
                    + "cat INTEGER" + ");");

            db.execSQL("create table chanel3 ("
                    + "id integer primary key autoincrement,"
                    + "prior INTEGER,"
                    + "name text,"
                    + "cat INTEGER" + ");");

            db.execSQL("create table chanel4 ("
                    + "id integer primary key autoincrement,"
                    + "prior INTEGER,"
                    + "name text,"
                    + "cat INTEGER" + ");");

            db.execSQL("create table chanel5 ("
                    + "id integer primary key autoincrement,"
                    + "prior INTEGER,"
                    + "name text,"
                    + "cat INTEGER" + ");");

        }
    }


}
