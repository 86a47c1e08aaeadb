/*
 * Long-press menu for one channel with three fixed actions: add to or remove from favourites,
 * change category, and open the TV guide. All inputs arrive in the arguments, and farg chooses
 * whether the first item adds (0) or removes (any other value). Adding writes a "favorit" row and
 * copies the channel's category from its playlist table into the main "chanel" table. Removing
 * deletes the row by id and, when the hosting activity implements AdapterUp, asks it to refresh
 * the favourites page. The other two items hand the channel on to DialogCat or the TgidPr
 * activity. This class extends the framework DialogFragment, so DialogCat is chained through the
 * activity's framework fragment manager.
 */
package am.gm.tv.gm_tv;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

public class DialogLong extends DialogFragment
{
    /**
     * farg selects add or remove, ids is the favourites row id used for removal, and tgNN is the
     * guide number, where 0 means none; most of the rest is passed on to DialogCat, TgidPr or
     * AdapterUp.up.
     */
    int farg, el, pn, ids, upp, sdvig, tgNN;
    String url, dbx, namef, name, okt_d, idgid;
    SQLiteDatabase database;
    DBHelper dbHelper;
    ContentValues contentValues;
    DialogFragment dlgcat;
    ArrayAdapter<String> adapter;
    SharedPreferences sharedPrefs;
    Cursor cursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bnd = getArguments();
        farg = bnd.getInt("farg");
        el = bnd.getInt("el");
        pn = bnd.getInt("pn");
        ids = bnd.getInt("ids");
        upp = bnd.getInt("upp");
        dbx = bnd.getString("dbx");
        url = bnd.getString("url");
        name= bnd.getString("name");
        namef= bnd.getString("namef");
        okt_d = bnd.getString("okt_d");
        sdvig = bnd.getInt("sdvig");
        tgNN = bnd.getInt("tgNN");
        idgid = bnd.getString("idgid");

        sharedPrefs = DialogLong.this.getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);


        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Three colour schemes, 0 to 2; any other value keeps the default window background.
        if(sharedPrefs.getInt("ColorRad", 0) == 0)
        {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long1);
        }
        else if(sharedPrefs.getInt("ColorRad", 0) == 1)
        {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long2);
        }
        else if(sharedPrefs.getInt("ColorRad", 0) == 2)
        {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);
        }


        View v = inflater.inflate(R.layout.dialog_long, null);
        dlgcat = new DialogCat();

        ListView lv = (ListView) v.findViewById(R.id.listLong);

        // Both arrays keep the same order, so click positions 0, 1 and 2 mean the same action
        // whatever farg is.
        if (farg == 0) {
            String[] arr = {getResources().getString(R.string.addfov), getResources().getString(R.string.ch_cat), getResources().getString(R.string.tel_per)};
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arr);
        } else {
            String[] arr = {getResources().getString(R.string.del_fov), getResources().getString(R.string.ch_cat),getResources().getString(R.string.tel_per)};
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arr);
        }
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                if(i == 0)
                {
                    if(farg == 0)
                    {
                        dbHelper = new DBHelper(DialogLong.this.getActivity());
                        database = dbHelper.getWritableDatabase();
                        // Duplicates are detected by URL, so the same stream is not added twice
                        // even under another name.
                        cursor = database.query("favorit", null, "url==?", new String[]{url}, null, null, null);
                        int favCount = cursor.getCount();
                        cursor.close();
                        if (favCount == 0)
                        {
                            contentValues = new ContentValues();
                            contentValues.put("name", name);
                            contentValues.put("namef", namef);
                            contentValues.put("url", url);
                            database.insert("favorit", null, contentValues);

                            // 0 is the category kept when the channel is not found in its playlist
                            // table.
                            int kat = 0; //default
                            // The playlist table is named from the part of dbx after "k": a dbx of
                            // "k3" splits into "" and "3" and gives chanel3.
                            String chanel = "chanel" + dbx.split("k")[1];
                            cursor = database.query(chanel, null, "name == ?", new String[]{namef}, null, null, null);
                            if (cursor != null)
                            {
                                if (cursor.moveToFirst())
                                {
                                    kat = cursor.getInt(cursor.getColumnIndex("cat"));
                                }
                            }
                            cursor.close();

                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("cat", kat);
                            // The playlist's category is copied onto the main "chanel" row with
                            // the same name; rows are matched by namef, not by URL.
                            database.update("chanel", contentValues2, "name = ?", new String[]{namef});

                            Toast.makeText(DialogLong.this.getActivity(), getResources().getString(R.string.add_fov), Toast.LENGTH_SHORT).show();
                        } else
                            {
                            Toast.makeText(DialogLong.this.getActivity(), getResources().getString(R.string.est), Toast.LENGTH_SHORT).show();
                        }
                        dbHelper.close();
                    }
                    else
                        {
                        dbHelper = new DBHelper(DialogLong.this.getActivity());
                        database = dbHelper.getWritableDatabase();
                        // The row is deleted by the id passed in as ids, not by URL.
                        database.delete("favorit", "id = " + ids, null);
                        dbHelper.close();
                            // With el above 1 the current page pn is passed on; otherwise 0 is
                            // passed as the page.
                            if (el > 1)
                            {
                                // The refresh is requested only when the hosting activity
                                // implements AdapterUp; otherwise the list is not told about the
                                // removal.
                                if (DialogLong.this.getActivity() instanceof AdapterUp)
                                {
                                    ((AdapterUp)DialogLong.this.getActivity()).up(upp, pn, "favorit");
                                }
                            }
                            else
                                {
                                if (DialogLong.this.getActivity() instanceof AdapterUp)
                                {
                                    ((AdapterUp)DialogLong.this.getActivity()).up(upp, 0, "favorit");
                                }
                            }
                        }
                    dismiss();
                }
                else if(i == 1)
                {
                    Bundle bnd = new Bundle();
                    bnd.putString("NameI", namef);
                    bnd.putInt("pageNumber", pn);
                    bnd.putString("dbx", dbx);
                    bnd.putInt("elemet", el);
                    dlgcat.setArguments(bnd);

                    // DialogCat is held as a framework DialogFragment, so it has to be shown
                    // through the activity's framework fragment manager, not a support one.
                    dlgcat.show(DialogLong.this.getActivity().getFragmentManager(), "dlgcat");
                    dismiss();
                }
                else if(i == 2)
                {
                    // tgNN 0 means the channel has no guide, so only a toast is shown and this
                    // dialog stays open.
                    if (tgNN != 0)
                    {
                        // TgidPr receives the guide number as "dbn" and sdvig as "sv2", along with
                        // the channel's names, guide id and okt_d.
                        Intent intent = new Intent(DialogLong.this.getActivity(), TgidPr.class);
                        intent.putExtra("dbn", tgNN);
                        intent.putExtra("sv2", sdvig);
                        intent.putExtra("name", name);
                        intent.putExtra("idgid", idgid);
                        intent.putExtra("namef", namef);
                        intent.putExtra("okt_d", okt_d);
                        startActivity(intent);
                        dismiss();
                    } else {
                        Toast.makeText(DialogLong.this.getActivity(), "нет тв-гида", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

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
}
