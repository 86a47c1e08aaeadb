/*
 * Lets the user choose which playlists use one TV guide, identified by the dbn argument. The
 * guide's name and URL come from gid_list. The choices are every p_list row plus one extra entry
 * with number 6, each paired with its list number in tv_tab. Lists already linked in pldbn_tgdbn
 * start checked, and each tap writes or removes a link at once while the dialog stays open.
 */
package am.gm.tv.gm_tv;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogConectTV extends DialogFragment {

	ArrayList<String> names = new ArrayList<>();

	ArrayAdapter<String> adapter;
	DBHelper dbh;
	SQLiteDatabase db;
	Cursor c;
	int[] tv_tab;
	int dbn;

	SharedPreferences sPref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bnd = getArguments();
		dbn = bnd.getInt("dbn");

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		sPref = getActivity().getSharedPreferences("TV",Context.MODE_PRIVATE);

		if (sPref.getInt("ColorRad",0)==0) {getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);}
		else if (sPref.getInt("ColorRad",0)==1) {getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);}

		final View v = inflater.inflate(R.layout.dialog_conect_ltv, null);


		final TextView tvName= (TextView) v.findViewById(R.id.tvName);
		final ListView listDialSpisok= (ListView) v.findViewById(R.id.listTV);

		dbh = new DBHelper(getActivity());
		db = dbh.getWritableDatabase();

        c=db.query("gid_list",null,"dbn_l = ?",new String[]{Integer.toString(dbn)},null,null,null);
		// Both stay empty if no guide row has this dbn, so the header then shows only spacing and
		// a line break.
		String name_l="";
		String url_l ="";
        if (c!=null) {
            if (c.moveToFirst()) {
                name_l = c.getString(c.getColumnIndex("name_l"));
                url_l = c.getString(c.getColumnIndex("url_l"));
            }
        }
        c.close();
	
		tvName.setText("  "+name_l+"\n"+url_l);

		int listCount;
		// tv_tab has six slots, the last needed for the extra entry, so this works only while
		// p_list has at most five rows; tv_tab[n] is the number of the list shown at position n.
		tv_tab = new int[6];
		c=db.query("p_list",null,null,null,null,null,null);
		listCount = 0;
		if (c!=null) {
			if (c.moveToFirst()) {
				do {
					names.add(c.getString(c.getColumnIndex("list_name")));
					tv_tab[listCount] = c.getInt(c.getColumnIndex("db_num"));
					listCount++;
				} while (c.moveToNext());
			}
		}
		c.close();
		// The extra entry, titled from R.string.start2, is given list number 6 so it can be linked
		// like a p_list row.
		names.add(getResources().getString(R.string.start2));
		tv_tab[listCount] = 6;
		listCount++;

		int[] otmetka = new int[listCount];
		int checkedCount = 0;

		// Collect the positions of the lists already linked to this guide
		c=db.query("pldbn_tgdbn",null, "tgdbn = ?",new String[]{Integer.toString(dbn)},null,null,null);
		if (c!=null) {
			if (c.moveToFirst()) {
				do {
					// Each link row's pldbn is matched against tv_tab; if tv_tab is [1, 2, 6] and
					// the guide links lists 2 and 6, otmetka gets 1 and 2. A link whose number has
					// no entry is skipped.
					for (int nnn = 0; nnn < listCount; nnn++) {
						if (tv_tab[nnn] == c.getInt(c.getColumnIndex("pldbn"))) {
							otmetka[checkedCount] = nnn;
							checkedCount++;
							break;
						}
					}
				} while (c.moveToNext());
			}
		}
		c.close();
		dbh.close();
	
			 adapter = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_list_item_multiple_choice, names);
		listDialSpisok.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			 	listDialSpisok.setAdapter(adapter);
			 	for (int nnn=0; nnn<checkedCount; nnn++)
			 		listDialSpisok.setItemChecked(otmetka[nnn], true);
					
			 	listDialSpisok.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
						dbh = new DBHelper(getActivity());
						db = dbh.getWritableDatabase();
						ContentValues cval;
						// In multiple-choice mode the ListView toggles the item before calling
						// this listener, so isItemChecked gives the new state.
						if (listDialSpisok.isItemChecked(i)==true)
						{
						// Checking first removes the list's link to any guide and then links it to
						// this one, so each list keeps a single guide link.
						db.delete("pldbn_tgdbn", "pldbn = ? ",new String[]{ Integer.toString(tv_tab[i])});
						cval= new ContentValues();
						cval.put("pldbn", tv_tab[i]);
						cval.put("tgdbn", dbn);
						db.insert("pldbn_tgdbn", null, cval);

						}
						else
						{
							// Unchecking removes only this list's link to this guide and leaves
							// links to other guides alone.
							db.delete("pldbn_tgdbn", "pldbn = ? and tgdbn = ?",new String[]{ Integer.toString(tv_tab[i]), Integer.toString(dbn)});
						}
						dbh.close();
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
