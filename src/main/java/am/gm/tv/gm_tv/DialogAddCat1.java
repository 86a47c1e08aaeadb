/*
 * Lets the user name a new category and saves it in the "categori" table, numbered one past the
 * "max1" argument. Save trims the text and looks up the lowercased name. It then either inserts a
 * new row or reports that the category already exists, naming it by its localized title when its
 * number is below 8. After an insert, the dialog closes and container2 is refilled with a fresh
 * FragmentSpisokCat so the list shows the new entry.
 */
package am.gm.tv.gm_tv;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogAddCat1 extends DialogFragment implements View.OnClickListener {

    EditText newCat1;
    String name;
    int max;
    SQLiteDatabase db;
    ContentValues cv;
    DBHelper dbHelper;
    /**
     * Localized titles of the eight built-in categories, indexed by their "cat" number from 0 to
     * 7; filled in onCreateView.
     */
    String[] cat = new String[8];
    SharedPreferences sPref;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setTitle(getResources().getString(R.string.add_cat));
        View v = inflater.inflate(R.layout.dialog_add_cat, null, false);

        newCat1 = (EditText) v.findViewById(R.id.editText);

        Button but_catSave = (Button) v.findViewById(R.id.but_catSave);
        Button but_catCansel = (Button) v.findViewById(R.id.but_catCansel);

        but_catSave.setOnClickListener(this);
        but_catCansel.setOnClickListener(this);

        cat[0] = (getResources().getString(R.string.title1));
        cat[1] = (getResources().getString(R.string.title2));
        cat[2] = (getResources().getString(R.string.title3));
        cat[3] = (getResources().getString(R.string.title4));
        cat[4] = (getResources().getString(R.string.title5));
        cat[5] = (getResources().getString(R.string.title6));
        cat[6] = (getResources().getString(R.string.title7));
        cat[7] = (getResources().getString(R.string.title8));



        sPref =  getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);

        Resources res = getResources();

        // ColorRad 0 (or unset) and ColorRad 1 choose matching window and button drawables; any
        // other value leaves the layout's own backgrounds.
        if (sPref.getInt("ColorRad", 0)  == 0) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
             but_catSave.setBackground(res.getDrawable(R.drawable.custom_button));
            but_catCansel.setBackground(res.getDrawable(R.drawable.custom_button));}
        else
            if (sPref.getInt("ColorRad", 0)  == 1){
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
                but_catSave.setBackground(res.getDrawable(R.drawable.custom_button1));
                but_catCansel.setBackground(res.getDrawable(R.drawable.custom_button1));
            }


        TextView tvTitle = (TextView) getDialog().findViewById(android.R.id.title);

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
            case R.id.but_catSave:
                name = newCat1.getText().toString();
                name=name.trim();

                // An empty or all-whitespace name does nothing, and the dialog stays open.
                if (name.length() > 0) {
                    // cat1 ends up as either the existing row's category number or 1000, which is
                    // used below to mean that a new row was inserted.
                    int cat1 = 0;


                    // Requires the "max1" argument; the new category gets number max1 + 1, so max1
                    // = 9 stores cat 10.
                    max = this.getArguments().getInt("max1");


                    dbHelper = new DBHelper(getActivity());
                    // подключаемся к БД
                    db = dbHelper.getWritableDatabase();


                    // Names are stored lowercased and looked up lowercased, so "News" and "news"
                    // count as the same category.
                    Cursor cursorn= db.query("categori", null, "name == ?", new String[] {name.toLowerCase()}, null, null, null);

                    if (cursorn.getCount() == 0) {
                        cat1 = 1000;
                        cv = new ContentValues();
                        cv.put("name", name.toLowerCase());
                        cv.put("cat", max+1);
                        db.insert("categori", null, cv);
                    } else {
                        cursorn.moveToFirst();
                        cat1 = cursorn.getInt(cursorn.getColumnIndex("cat"));
                    }
                    cursorn.close();

                    dbHelper.close();

                    if (cat1 != 1000) {
                        // For a built-in category the message uses its localized title instead of
                        // the typed text: if the typed name matches a row with cat 2, the message
                        // shows cat[2]. For numbers 8 and up, it shows the trimmed typed name.
                        if (cat1 < 8) name=cat[cat1];
                        showAlertDialog (getActivity(), "<" + name + ">." + getResources().getString(R.string.catup));
                        dismiss();
                    }
                    else {
                        dismiss();

                        Fragment frgtSpisokCat;

                        // Refreshes the category list in container2 by swapping in a new
                        // FragmentSpisokCat through the activity's fragment manager.
                        frgtSpisokCat = new FragmentSpisokCat();




                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container2, frgtSpisokCat).commit();
                    }



                }

                break;

            case R.id.but_catCansel:
                // Cancel only empties the field; it does not close the dialog.
                newCat1.setText("");
                break;
        }
    }

    /**
     * Message-only alert with no buttons, shown immediately.
     */
    public void showAlertDialog(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);
        alertDialog.show();
    }


}
