/*
 * Shows a category picker for one channel and moves the channel to the category the user taps.
 * onCreateView reads the channel name, page, list table (dbx) and item count from the arguments.
 * It builds the category titles from string resources and the categori table, then marks the
 * channel's present category. A tap on another category updates the channel rows, asks the hosting
 * activity to refresh through AdapterUp, and dismisses the dialog. The database is opened and
 * closed within each step, so no connection outlives a call.
 */
package am.gm.tv.gm_tv;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DialogCat extends DialogFragment {

    String channelName;
    int pageNumber;
    Cursor c;
    SQLiteDatabase db;
    DBHelper dbh;
    ContentValues cv;
    String dbx, chanelxx;
    int vid;
    SharedPreferences sPref;
    int currentCat = 0;
    int elemet;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        channelName = args.getString("NameI");
        pageNumber= args.getInt("pageNumber");
        dbx= args.getString("dbx");
        elemet= args.getInt("elemet");


        // chanelxx is the channel table to read: "chanel" for the favorit list, otherwise "chanel"
        // plus the piece after the first "k" in dbx (up to any next "k"); a dbx of "xk2" gives
        // "chanel2". An empty dbx leaves chanelxx unset.
        if (dbx.equals("favorit"))
        {
            chanelxx= "chanel";
        }
        else if (!dbx.equals(""))
        chanelxx="chanel"+dbx.split("k")[1];

        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        if (sPref.getInt("ColorRad", 0) == 0) {getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long1);}
        else if (sPref.getInt("ColorRad", 0) == 1) {getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long2);}
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View v = inflater.inflate(R.layout.dialog_cat, null);

        // vid is passed on to AdapterUp.up: a stored vid of 0, or none at all, gives 1, and any
        // other value gives 2.
        if (sPref.getInt("vid",0)==0) {
            vid = 1;
        }
            else
            {
                vid = 2;
            }



        dbh = new DBHelper(getActivity());
        db = dbh.getWritableDatabase();
        AFunkcia af = new AFunkcia();
        // The list has one slot per category number, from 0 up to the value af.max returns for
        // column cat; if that value is 9, lngt is 10, slots 0 to 7 take the fixed titles and slots
        // 8 and 9 come from the table.
        int lngt= 1+af.max(db,"categori", "cat");
        String[] listitems = new String[lngt];
        if (listitems.length>7)
        {
            listitems[0] = getResources().getString(R.string.title1);
            listitems[1] = getResources().getString(R.string.title2);
            listitems[2] = getResources().getString(R.string.title3);
            listitems[3] = getResources().getString(R.string.title4);
            listitems[4] = getResources().getString(R.string.title5);
            listitems[5] = getResources().getString(R.string.title6);
            listitems[6] = getResources().getString(R.string.title7);
            listitems[7] = getResources().getString(R.string.title8);
            if (listitems.length>8)
            {

                // Rows with cat above 7 fill slots from 8 upward in the order the query returns
                // them, so a row's slot matches its cat only while those numbers run 8, 9, 10 and
                // so on without gaps.
                c = db.query("categori", null, "cat > ?",new String[]{"7"}, null, null, null);
                int num=8;
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            listitems[num] = c.getString(c.getColumnIndex("name"));
                            num++;

                        } while (c.moveToNext());
                    }
                }
                c.close();
            }

            // currentCat stays 0 when the channel has no row in chanelxx, so the first category is
            // then the one marked.
            c=db.query(chanelxx,null, "name == ?",new String[]{channelName},null,null,null);
            if (c!=null)
                if (c.moveToFirst()) {
                        currentCat = c.getInt(c.getColumnIndex("cat"));

                }
            c.close();

            // Mark the channel's current category
            for (int i=0;i<listitems.length;i++)
            {
                // Every title gets a prefix, the marked one "v" and three spaces, the rest five
                // spaces, so the marker stands in a column of its own.
                if (i!= currentCat)
                listitems[i]="     "+listitems[i];
                else
                listitems[i]="v   "+listitems[i];
            }
        }
        dbh.close();

        final ListView mylist= (ListView) v.findViewById(R.id.listCat);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1,listitems);
        mylist.setAdapter(adapter);
        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Tapping the category that is already set does nothing and leaves the dialog
                // open.
                if (i!= currentCat) {
                    dbh = new DBHelper(getActivity());
                    db = dbh.getWritableDatabase();
                    cv = new ContentValues();
                    boolean catHasChannels=false;
                    // This runs before the update. It checks whether a channel of list dbx, joined
                    // by name, already has category i; catHasChannels picks the page to refresh.
                    c=db.query(chanelxx+" as PL inner join "+dbx+" as PS on "+"PL.name = PS.namef",new String[]{"PL.cat"}, "PL.cat == ?",new String[]{""+i},null,null,null);
                    if (c!=null)
                        if (c.moveToFirst())
                        {
                            catHasChannels=true;
                        }
                    c.close();

                    // The main chanel table is updated in both branches; for any list other than
                    // favorit, that list's own table is updated too, with prior set to 2.
                    if (dbx.equals("favorit"))
                    {
                        cv.put("cat", i);
                        db.update("chanel", cv, "name = ?", new String[]{channelName});
                    }
                    else{
                        cv.put("cat", i);
                        db.update("chanel", cv, "name = ?", new String[]{channelName});

                        ContentValues values = new ContentValues();
                        values.put("cat", i);
                        values.put("prior", 2);
                        db.update(chanelxx, values, "name = ?", new String[]{channelName});
                    }

                    dbh.close();

                    // With more than one item (elemet) and the target category already holding a
                    // channel of this list, the activity refreshes at the current page; otherwise
                    // it goes back to page 0.
                    if (elemet>1)
                    {
                        if (catHasChannels) {
                            if (getActivity() instanceof AdapterUp)
                                ((AdapterUp) getActivity()).up(vid ,pageNumber,dbx);
                        } else {
                            if (getActivity() instanceof AdapterUp)
                                ((AdapterUp) getActivity()).up(vid , 0,dbx);

                        }
                    }
                    else
                    {
                        if (getActivity() instanceof AdapterUp)
                            ((AdapterUp) getActivity()).up(vid , 0,dbx);
                    }
                    dismiss();
                }
            }
        });
        return v;
    }

    /**
     * Only hands off to the base class; nothing needs closing here, since each step above closes
     * the database helper itself.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }


    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }



}
