/*
 * Takes an EPG source URL and hands it to DialogInstEPG. onCreateView themes the window and
 * buttons, reads the dbnn argument and builds the follow-up dialog ahead of time. onClick checks
 * the URL's scheme, looks it up in gid_list and checks connectivity before showing that dialog
 * with dbnn and the URL, while the clear button empties the field.
 */
package am.gm.tv.gm_tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DialogAddEPG extends DialogFragment implements
        View.OnClickListener {
	Cursor cursor;
	SQLiteDatabase db;
	SQLiteOpenHelper dbh;
	SharedPreferences sPref;
	EditText editURL;
	ConnectionDetector status;
	/**
	 * Created in onCreateView, so it exists before any click and is shown at most once per save.
	 */
	DialogFragment dlgInstEPG;
	/**
	 * List number from the arguments, passed unchanged to DialogInstEPG.
	 */
	int dbnn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.dialog_addepg, null, false);
		editURL = (EditText) v.findViewById(R.id.editURLg);

		Button clear = (Button) v.findViewById(R.id.but_urlClearg);
		clear.setOnClickListener(this);
		Button add = (Button) v.findViewById(R.id.but_urlSaveg);
		add.setOnClickListener(this);
		sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
		// A ColorRad of 0 or 1 sets the matching dialog and button backgrounds; other values keep
		// the layout defaults.
		if (sPref.getInt("ColorRad", 0) == 0) {
			getDialog().getWindow().setBackgroundDrawableResource(
					R.drawable.dialog11);
			clear.setBackground(getResources().getDrawable(
					R.drawable.custom_button));
			add.setBackground(getResources().getDrawable(
					R.drawable.custom_button));
		} else if (sPref.getInt("ColorRad", 0) == 1) {
			getDialog().getWindow().setBackgroundDrawableResource(
					R.drawable.dialog12);
			clear.setBackground(getResources().getDrawable(
					R.drawable.custom_button1));
			add.setBackground(getResources().getDrawable(
					R.drawable.custom_button1));
		}

		dbnn = getArguments().getInt("dbnn");
		dlgInstEPG = new DialogInstEPG();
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
		case R.id.but_urlSaveg:
			String urlVal = editURL.getText().toString();

			if (!urlVal.toLowerCase().startsWith("http://")
					&& (!urlVal.toLowerCase().startsWith("https://"))) {

				Toast.makeText(getActivity(),
						getResources().getString(R.string.bad_url),
						Toast.LENGTH_LONG).show();
			} else {
				dbh = new DBHelper(getActivity());
				db = dbh.getWritableDatabase();
				// The query and the later comparison both use the lower-cased URL, so a row counts
				// as a duplicate only when url_l holds that lower-cased form.
				cursor = db.query("gid_list", null, "url_l=?",
						new String[] { urlVal.toLowerCase() }, null, null, null);
				String storedUrl = "";
				if (cursor != null) {

					// With no matching row, moveToFirst fails and getString throws. storedUrl then
					// stays "", so the URL counts as new.
					cursor.moveToFirst();
					try {
						storedUrl = cursor.getString(cursor
								.getColumnIndex("url_l"));

					} catch (Exception e) {
					}
				}
				cursor.close();
				dbh.close();
				// A new URL needs connectivity: with it, DialogInstEPG gets dbnn and the URL
				// exactly as typed. With or without it, this dialog closes, whereas a duplicate
				// only shows a toast and keeps the dialog open.
				if (urlVal.toLowerCase().equals(storedUrl) == false) {
					status = new ConnectionDetector(getActivity()
							.getApplicationContext());
					boolean isInternetPresent = status.ConnectingToInternet();

					if (isInternetPresent == true) {
						Bundle bdl = new Bundle();
						bdl.putInt("dbnn", dbnn);
						bdl.putString("URL", urlVal);
						dlgInstEPG.setArguments(bdl);
						dlgInstEPG.show(getActivity()
								.getSupportFragmentManager(), "dlgInstEPG");
						dismiss();
					} else {
						showAlertDialog(getActivity(), getResources()
								.getString(R.string.non_internet));
						dismiss();
					}

				} else {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.set_n),
							Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.but_urlClearg:
			editURL.setText("");
			break;
		}
	}

	/**
	 * Builds a dialog with only the given message and no buttons or title.
	 */
	public void showAlertDialog(Context context, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Setting Dialog Message
		alertDialog.setMessage(message);
		// Showing Alert Message
		alertDialog.show();
	}
}
