/*
 * Shows a menu of actions for one saved list, given its name, its position in table p_list and the
 * list count as arguments. On open it reads that row's tupe and putx. The tupe decides whether the
 * menu has four items or a fifth one for updating. Each click either opens a follow-up dialog with
 * the arguments it needs, or swaps the row's data with the row above it in p_list and reloads the
 * list fragment. Every click then closes this menu.
 */
package am.gm.tv.gm_tv;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class DialogSpisok extends DialogFragment {

	String name;
	/**
	 * Cursor position of the chosen row in an unfiltered query of p_list, not its id, so each
	 * lookup below re-runs the same query and moves to this position.
	 */
	int pos;
	int kolspisok;				//передаем количество позиций в списке того которое показываем
	ArrayAdapter<String> adapter;
	SharedPreferences sPref;
	/**
	 * These child dialogs are created anew with each view and used by the click handler, which
	 * sets their arguments just before showing them.
	 */
	DialogFragment dlgName, dlgDelName, dlgUpdate, dlgConectGid;
	ConnectionDetector status;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle b = getArguments();
		name=b.getString("name");
		pos = b.getInt("position");
		kolspisok = b.getInt("kolspisok");
		sPref=getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);

		// The title bar is removed, then ColorRad 0, 1 or 2 picks one of three backgrounds; any
		// other value keeps the default window background.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Цвет диалога
		if (sPref.getInt("ColorRad", 0)==0)
			getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
		else
			if (sPref.getInt("ColorRad", 0)==1)
				getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
			else
				if (sPref.getInt("ColorRad", 0)==2)
					getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);
		View v = inflater.inflate(R.layout.dialog_spisok, null);	  
		TextView textViewTDS=(TextView) v.findViewById(R.id.textViewTDS);
		// The list name from the arguments is underlined over its whole length and used as the
		// heading.
		SpannableString content = new SpannableString(name);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		textViewTDS.setText(content);
		
		dlgName = new DialogName();
	    dlgUpdate = new DialogUpdateP();
		dlgDelName = new DialogDelName();
		dlgConectGid = new DialogConectGid();
		
		TextView tv = (TextView) v.findViewById(R.id.namePut);
		String tupe ="";
		// открываем подключение к БД
		DBHelper dbHelper = new DBHelper(getActivity());
		// подключаемся к БД
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Делаем запрос всех данных из таблицы p_list, получаем Cursor
		Cursor c = db.query("p_list", null, null, null, null, null, null);
		// The row at pos is assumed to exist: the column reads below do not check the result of
		// moveToPosition.
		c.moveToPosition(pos);
		// тип источника списка
		tupe=c.getString(c.getColumnIndex("tupe"));
		tv.setText(c.getString(c.getColumnIndex("putx")));
		// закрываем подключение к БД
		c.close();
		dbHelper.close();

		ListView listView=(ListView) v.findViewById(R.id.listDialSpisok);
		String[] items;
		// Only lists whose tupe is "url" get the fifth item, update list, so position 4 can only
		// be clicked for them.
		if (tupe.equals("url"))	
		{
			items = new String[] { getResources().getString(R.string.rename).toString(), getResources().getString(R.string.up).toString(),
					getResources().getString(R.string.delete).toString(), getResources().getString(R.string.connect_g).toString(),
					getResources().getString(R.string.update_list).toString() };	
			adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
		}
		else
		{	
			items = new String[] { getResources().getString(R.string.rename).toString(), getResources().getString(R.string.up).toString(),
					getResources().getString(R.string.delete).toString(), getResources().getString(R.string.connect_g).toString()};
		
			adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
		}

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Click positions follow the items array: 0 rename, 1 move up, 2 delete, 3
				// connect, 4 update.
				if (position==0) {
					Bundle b1 = new Bundle();
					// The rename dialog gets a 1-based number, while the other dialogs get pos
					// itself; for example, the third row is sent as 3.
					b1.putInt("argName", pos+1);
					dlgName.setArguments(b1);
					dlgName.show(getFragmentManager(), "dlgName");
				}
				else if (position==1) {
					// The first row has nothing above it, so moving it up changes nothing and only
					// closes the menu.
					if (pos==0) {}
					else
					{
					DBHelper dbHelper = new DBHelper(getActivity());
					// подключаемся к БД
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					ContentValues cv1 = new ContentValues();
					ContentValues cv2 = new ContentValues();
					// Moving up swaps content, not ids: rows pos-1 and pos are copied into cv1 and
					// cv2, then each is written under the other's id. For pos 2 with ids 7 and 9
					// at positions 1 and 2, id 9 gets row 1's data and id 7 gets row 2's.
					Cursor c = db.query("p_list", null, null, null, null, null, null);		
					c.moveToPosition(pos-1);
					int id1 = c.getInt(c.getColumnIndex("id"));
					cv1.put("tupe", c.getString(c.getColumnIndex("tupe")));
					cv1.put("putx", c.getString(c.getColumnIndex("putx")));
					cv1.put("list_name", c.getString(c.getColumnIndex("list_name")));
					cv1.put("db_num", c.getInt(c.getColumnIndex("db_num")));
					cv1.put("data_c", c.getInt(c.getColumnIndex("data_c")));
					
					c.moveToPosition(pos);
					int id2=c.getInt(c.getColumnIndex("id"));
					cv2.put("tupe", c.getString(c.getColumnIndex("tupe")));
					cv2.put("putx", c.getString(c.getColumnIndex("putx")));
					cv2.put("list_name", c.getString(c.getColumnIndex("list_name")));
					cv2.put("db_num", c.getInt(c.getColumnIndex("db_num")));
					cv2.put("data_c", c.getInt(c.getColumnIndex("data_c")));
					// The cursor is closed only after both rows are copied, since the updates
					// overwrite the values it read.
					c.close();
					
					// обновляем по id
					db.update("p_list", cv1, "id = ?", new String[] { String.valueOf(id2) });

					db.update("p_list", cv2, "id = ?", new String[] { String.valueOf(id1)});
					// закрываем подключение к БД
					dbHelper.close();
					
					// A new list fragment replaces the one in container1, so the list is read
					// again in its swapped order.
					FragmentSpisok newContent = new FragmentSpisok();
					    getActivity().getSupportFragmentManager().beginTransaction()
					    		.replace(R.id.container1, newContent).commit();
					}
				}
				else if(position==2) {
					Bundle b1 = new Bundle();
					// The delete dialog is given the list count and the position.
					b1.putInt("kolspisok", kolspisok);
					b1.putInt("pos", pos);
					dlgDelName.setArguments(b1);
					dlgDelName.show(getFragmentManager(), "dlgDelName");
				}
				else if(position==4) 
				{
					// Update needs a connection; without one, only an alert is shown.
					status=new ConnectionDetector(getActivity().getApplicationContext());
					if (status.ConnectingToInternet()) {
					// открываем подключение к БД
					DBHelper dbHelper = new DBHelper(getActivity());
					// подключаемся к БД
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// Делаем запрос всех данных из таблицы p_list, получаем Cursor
					Cursor c = db.query("p_list", null, null, null, null, null, null);
					c.moveToPosition(pos);
					int db_num1=0;
					// The chosen row's db_num goes to the update dialog together with its
					// position.
					db_num1=c.getInt(c.getColumnIndex("db_num"));
					// закрываем подключение к БД
					c.close();
					dbHelper.close();
					
					Bundle b1 = new Bundle();
					b1.putInt("db", db_num1);
					b1.putInt("position", pos);
					dlgUpdate.setArguments(b1);
					dlgUpdate.show(getFragmentManager(), "dlgUpdate");
					}
					else {
					showAlertDialog(getActivity(), getResources().getString(R.string.non_internet));
				}
				}
				else if(position==3) {
					Bundle b1 = new Bundle();
					b1.putString("name", name);
					b1.putInt("position", pos);
					dlgConectGid.setArguments(b1);
					dlgConectGid.show(getFragmentManager(), "dlgConectGid");
				}
				// Runs for every position, so the menu closes after any choice, including the
				// empty move of the first row.
				dismiss();
			}
		});
		return v;
		
	}

	public void onDismiss(DialogInterface dialog) 
	{
		super.onDismiss(dialog);
	}

	public void onCancel(DialogInterface dialog) 
	{
		super.onCancel(dialog);
	}
	
	/**
	 * Builds an alert that has only a message and no buttons.
	 */
	public void showAlertDialog(Context context, String message) 
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setMessage(message);
		alertDialog.show();
	}
}
