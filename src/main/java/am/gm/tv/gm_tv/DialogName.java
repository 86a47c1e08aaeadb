/*
 * Lets the user rename one saved playlist, picked by its 1-based position in the "p_list" table.
 * onCreateView queries all rows, moves to that position and shows the current "list_name"; the
 * Clear button empties the input. Save finds the row the same way and rewrites it with the trimmed
 * new name and its other columns copied back. It then sets "kol_param" to 1 in the "TV"
 * preferences and replaces the fragment in container1 with a new FragmentSpisok before closing.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogName extends DialogFragment implements View.OnClickListener {
	EditText editName;
	TextView textVDN1;
	/**
	 * 1-based row position from the "argName" argument; both queries move to number - 1, so
	 * argName 3 reads the third row returned.
	 */
	int number;
	SharedPreferences sPref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_name, null, false);
		Button butClear = (Button) v.findViewById(R.id.but_nameClear);
		Button butSave = (Button) v.findViewById(R.id.but_nameSave);
		editName = (EditText) v.findViewById(R.id.editName);

		Bundle arg = getArguments();
		number = arg.getInt("argName");

		sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
		// Themes the window and both buttons for ColorRad 0, 1 or 2; other values leave the
		// defaults.
		if (sPref.getInt("ColorRad", 0) == 0) {
			getDialog().getWindow().setBackgroundDrawableResource(
					R.drawable.dial_long1);
			butClear
					.setBackground(getResources().getDrawable(R.drawable.custom_button));
			butSave
					.setBackground(getResources().getDrawable(R.drawable.custom_button));
		} else if (sPref.getInt("ColorRad", 0) == 1) {
			getDialog().getWindow().setBackgroundDrawableResource(
					R.drawable.dial_long2);
			butClear.setBackground(getResources().getDrawable(
					R.drawable.custom_button1));
			butSave.setBackground(getResources().getDrawable(
					R.drawable.custom_button1));
		} else if (sPref.getInt("ColorRad", 0) == 2) {
			getDialog().getWindow().setBackgroundDrawableResource(
					R.drawable.dialog13);
			butClear.setBackground(getResources().getDrawable(
					R.drawable.custom_button2));
			butSave.setBackground(getResources().getDrawable(
					R.drawable.custom_button2));
		}
		DBHelper dbHelper = new DBHelper(getActivity());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// No ordering is given, so the position follows the order SQLite returns rows; onClick
		// repeats this same query and position to find the row to update.
		Cursor cursor = db.query("p_list", null, null, null, null,
				null, null);
		cursor.moveToPosition(number - 1);
		String curentName = cursor.getString(cursor
				.getColumnIndex("list_name"));
		textVDN1 = (TextView) v.findViewById(R.id.textVDN1);
		textVDN1.setText(getResources().getString(R.string.current_name) + " << " + curentName + " >>");
		cursor.close();
		dbHelper.close();
		v.findViewById(R.id.but_nameClear).setOnClickListener(this);
		v.findViewById(R.id.but_nameSave).setOnClickListener(this);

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_nameClear:
			editName.setText("");
			break;
		case R.id.but_nameSave:
			// Blank or whitespace-only input saves nothing and keeps the dialog open.
			if (!editName.getText().toString().trim().equals("")) {
				DBHelper dbHelper = new DBHelper(getActivity());
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				Cursor cursor = db.query("p_list", null, null, null,
						null, null, null);
				cursor.moveToPosition(number - 1);
				// The row's id, not its position, goes into the update's where clause.
				int idCurent = cursor.getInt(cursor
						.getColumnIndex("id"));
				// tupe, putx, db_num and data_c are copied from the current row, so the update
				// changes only list_name.
				cv.put("tupe", cursor.getString(cursor
						.getColumnIndex("tupe")));
				cv.put("putx", cursor.getString(cursor
						.getColumnIndex("putx")));
				cv.put("list_name", editName.getText().toString()
						.trim());
				cv.put("db_num", cursor.getInt(cursor
						.getColumnIndex("db_num")));
				cv.put("data_c", cursor.getInt(cursor
						.getColumnIndex("data_c")));
				db.update("p_list", cv, "id = ?", new String[] {String.valueOf(idCurent)});
				cursor.close();
				dbHelper.close();

				SharedPreferences.Editor e = sPref.edit();
				// Written with commit, so the value is stored before the list fragment is
				// replaced.
				e.putInt("kol_param", 1);
				e.commit();
				FragmentSpisok fr_spis = new FragmentSpisok();
				getFragmentManager().beginTransaction()
						.replace(R.id.container1, fr_spis).commit();
				dismiss();
			}
			break;

		default:
			break;
		}
	}
}
