/*
 * Edits the comment of one row of the "gid_list" table, chosen by matching the "dbn" argument
 * against dbn_l. When the view is built, the row's name and URL are shown as a header and its
 * current comment is loaded into the editor. Save writes the trimmed text back, prefixed with a
 * newline when it is not empty. It then replaces containerg with a new FragmentSpisokGid and
 * closes the dialog; the clear button only empties the field.
 */
package am.gm.tv.gm_tv;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogAddComent extends DialogFragment implements View.OnClickListener {

    EditText editComent;
    SQLiteDatabase db;
    DBHelper dbHelper;
    Cursor cursor;
    /**
     * Row key taken from the "dbn" argument; the update in onClick uses it again.
     */
    int dbnn;
    SharedPreferences sPref;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title bar is removed here, which has to happen before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_addcoment, null, false);

        editComent = (EditText) v.findViewById(R.id.editComentg);

        Button but_urlClear = (Button) v.findViewById(R.id.but_urlClearCg);
        Button but_urlSave = (Button) v.findViewById(R.id.but_urlSaveCg);

        but_urlClear.setOnClickListener(this);
        but_urlSave.setOnClickListener(this);

        Resources res = getResources();

        sPref =  getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);

        if (sPref.getInt("ColorRad", 0)  == 0) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
           but_urlClear.setBackground(res.getDrawable(R.drawable.custom_button));
            but_urlSave.setBackground(res.getDrawable(R.drawable.custom_button));
        } else if (sPref.getInt("ColorRad", 0)  == 1) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
            but_urlClear.setBackground(res.getDrawable(R.drawable.custom_button1));
            but_urlSave.setBackground(res.getDrawable(R.drawable.custom_button1));
        }


        // If no row matches dbnn, the header stays empty and the editor keeps its layout text.
        String header="";
        dbnn = getArguments().getInt("dbn");

        TextView textView12 = (TextView)v.findViewById(R.id.textView12gc);

        // открываем подключение к БД
        dbHelper = new DBHelper(getActivity());
        db = dbHelper.getWritableDatabase();

        cursor = db.query("gid_list", null, "dbn_l = ?", new String[] {Integer.toString(dbnn)}, null, null, null );
        if ((cursor != null)&&(cursor.moveToFirst())) {
            header = cursor.getString(cursor.getColumnIndex("name_l")) + "\n"+cursor.getString(cursor.getColumnIndex("url_l"));
            editComent.setText(cursor.getString(cursor.getColumnIndex("coment")));
            // Moves the cursor to the end of the loaded text, so typing appends to the comment.
            editComent.setSelection(editComent.getText().length());
        }
        cursor.close();
        dbHelper.close();

        textView12.setText(header);

        return v;
    }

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
            case R.id.but_urlSaveCg:
                String coment = editComent.getText().toString();
                coment=coment.trim();

                // A non-empty comment is stored with a leading newline. The trim above strips that
                // newline when a loaded comment is saved again, so a stored newline-plus-hello
                // that is reloaded and saved stays the same instead of growing. An empty comment
                // is stored as an empty string.
                if (!coment.equals(""))
                    coment="\n"+coment;

                ContentValues cv = new ContentValues();

                dbHelper = new DBHelper(getActivity());
                // подключаемся к БД
                db = dbHelper.getWritableDatabase();

                cv.put("coment", coment);


                // Only rows whose dbn_l equals dbnn are updated; if none match, nothing is
                // written.
                db.update("gid_list", cv, "dbn_l = ?",  new String[] {Integer.toString(dbnn)});


                dbHelper.close();

                FragmentSpisokGid frgtSpisokGid;

                frgtSpisokGid = new FragmentSpisokGid();
                FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
                // The gid list in containerg is rebuilt with a new fragment so that it shows the
                // changed comment; this uses the fragment manager that holds this dialog.
                fTransaction.replace(R.id.containerg, frgtSpisokGid).commit();

                dismiss();
                break;

            case R.id.but_urlClearCg:
                editComent.setText("");
                break;
        }
    }

}
