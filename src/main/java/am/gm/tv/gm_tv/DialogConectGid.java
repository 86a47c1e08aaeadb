/*
 * Lets the user pick which TV guide is linked to one playlist. The playlist is the p_list row at
 * the position passed in, and its db_num is the key stored in pldbn_tgdbn. The guides come from
 * gid_list and are shown as a single-choice list with the currently linked guide checked. Tapping
 * a guide replaces the playlist's link with that guide's dbn_l and closes the dialog.
 */
package am.gm.tv.gm_tv;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

public class DialogConectGid extends DialogFragment {

	ArrayList<String> names = new ArrayList<>();

	ArrayAdapter<String> adapter;
	DBHelper dbh;
	SQLiteDatabase db;
	Cursor c;
	int[] guideDbns;
	String name;
	int pos;
	SharedPreferences sPref;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bnd = getArguments();
		name = bnd.getString("name");
		pos= bnd.getInt("position");

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		sPref = getActivity().getSharedPreferences("TV",Context.MODE_PRIVATE);

		if (sPref.getInt("ColorRad",0)==0) {getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);}
		else if (sPref.getInt("ColorRad",0)==1) {getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);}
		else if (sPref.getInt("ColorRad",0)==2) {getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);}

		final View v = inflater.inflate(R.layout.dialog_conect_list, null);


		dbh = new DBHelper(getActivity());
		db = dbh.getWritableDatabase();

		// pos is used as a row index into p_list in query order, so it must be a valid index for
		// that table's rows.
		c=db.query("p_list",null,null,null,null,null,null);
		c.moveToPosition(pos);
		String putx = c.getString(c.getColumnIndex("putx"));
		final String playlistDbn = c.getString(c.getColumnIndex("db_num"));
		c.close();

		final TextView tvName= (TextView) v.findViewById(R.id.gidName);

		tvName.setText("  "+name+"\n"+putx);

		final ListView listGid= (ListView) v.findViewById(R.id.listGid);

		// The array is sized from the same table's row count just before that table is read, so
		// every row has a slot.
		guideDbns = new int[(int) DatabaseUtils.queryNumEntries(db, "gid_list")];

		// n1 keeps the first guide's dbn_l and serves as the empty check below: it stays 0 when
		// gid_list has no rows.
		int n1 = 0;

		c=db.query("gid_list",null,null,null,null,null,null);

		if (c!=null) {
            if (c.moveToFirst()) {
                n1 = c.getInt(c.getColumnIndex("dbn_l"));
                int nn = 0;
                do {
                    names.add(c.getString(c.getColumnIndex("name_l")));
                    // guideDbns maps each list position to its guide's dbn_l, in the same order as
                    // names. The click handler relies on this.
                    guideDbns[nn] = c.getInt(c.getColumnIndex("dbn_l"));
                    nn++;
                } while (c.moveToNext());
            }
        }
		c.close();
		dbh.close();
		
		// With no guides, a one-line message is shown and no click handler is set, so nothing can
		// be linked from here.
		if (n1==0)
		{
		// This local array hides the names field only within this branch.
		String[]	names = {"Осуствуют ТВ списки"};  
		 adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_1, names);
			 
		listGid.setAdapter(adapter);
		}
		else
		{
			 dbh = new DBHelper(getActivity());
	            db = dbh.getWritableDatabase();
	            int vibor =0;
	            int poss = 0;
	            // vibor is the guide now linked to this playlist, or 0 when there is no link row
	            // for it.
	            c=db.query("pldbn_tgdbn",null, "pldbn = ?",new String[]{playlistDbn},null,null,null);
	            if (c!=null)
	            {
	            if (c.moveToFirst()) {
	                    vibor = c.getInt(c.getColumnIndex("tgdbn"));
	                    }
	            }
	            c.close();
	            // Find the position of the guide linked to this list
	            if (vibor!=0)
	            {
	            	c=db.query("gid_list",null,null,null,null,null,null);

					if (c!=null) {
						if (c.moveToFirst()) {
							do {
								n1 = c.getInt(c.getColumnIndex("dbn_l"));
								if (vibor == n1) {
                                    break;
                                }
                // poss is raised only for rows that do not match, so after the break it is the
                // matching row's index, e.g. 2 when the third guide matches.
                poss++;

			} while (c.moveToNext());
		}
		}
		c.close();
		dbh.close();
	            }
	            else dbh.close();
			 // When vibor is 0 the scan is skipped and poss stays 0, so the first guide shows as
			 // checked.
			 adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_single_choice, names);
			 
			 listGid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			 	listGid.setAdapter(adapter);
			 	listGid.setItemChecked(poss, true);



			 listGid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int i , long l) 
					{
						dbh = new DBHelper(getActivity());
						db = dbh.getWritableDatabase();
                        // Deleting before inserting keeps one link per playlist: the old guide row
                        // goes, and the tapped guide, found through guideDbns at the same index as
                        // its name, takes its place.
                        db.delete("pldbn_tgdbn", "pldbn = ?",new String[]{playlistDbn});
                        ContentValues cval= new ContentValues();
                        cval.put("pldbn", playlistDbn);
                        cval.put("tgdbn", guideDbns[i]);
                        db.insert("pldbn_tgdbn", null, cval);
                        dbh.close();

                        dismiss();
					}
				});


					
			}
	      
		
		
		
		
		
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
