/*
 * Confirms and carries out the deletion of one channel category. The arguments give the number of
 * the category being deleted ("position") and the highest category number ("max1"). On confirm,
 * onClick moves every channel in that category back to category 0, both in the "chanel" table and
 * in chanel1 to chanel5, and deletes the category row from "categori". It then lowers every higher
 * category number by one, so the numbering has no gap. Finally it swaps a fresh FragmentSpisokCat
 * into container2, so the list is rebuilt from the changed tables.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class DialogDelCat extends DialogFragment implements View.OnClickListener
{
    SQLiteDatabase database;
    DBHelper dbHelper;
    Cursor cursor;
    ContentValues contentValues;
    /**
     * max is the highest category number in use and position is the one being deleted; both are
     * read only when the delete button is pressed.
     */
    int max, position;
    SharedPreferences sharedPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_del_cat, null, false);

        Button ok = (Button) v.findViewById(R.id.but_delSave);
        Button cancel = (Button) v.findViewById(R.id.but_delCansel);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        sharedPrefs = DialogDelCat.this.getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        // ColorRad 0 and 1 each select a matching dialog background and button drawable; any other
        // value keeps the layout's defaults.
        if(sharedPrefs.getInt("ColorRad", 0) == 0)
        {
            int c = R.drawable.custom_button;

            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long1);

            cancel.setBackground(getResources().getDrawable(c));
            ok.setBackground(getResources().getDrawable(c));
        }
        else if(sharedPrefs.getInt("ColorRad", 0) == 1)
        {
            int c = R.drawable.custom_button1;

            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long2);

            cancel.setBackground(getResources().getDrawable(c));
            ok.setBackground(getResources().getDrawable(c));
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


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.but_delCansel:
                dismiss();
                break;
            case R.id.but_delSave:
                Bundle bnd = getArguments();
                max = bnd.getInt("max1");
                position = bnd.getInt("position");

                dbHelper = new DBHelper(getActivity());
                database = dbHelper.getWritableDatabase();
                contentValues = new ContentValues();

                // The main "chanel" table is updated row by row by name, so each channel now in
                // the deleted category is found first and then reset.
                cursor = database.query("chanel", null, "cat == ?", new String[]{position + ""}, null, null, null);
                if(cursor != null)
                {
                    if(cursor.moveToFirst())
                    {
                        do
                        {
                            contentValues.put("cat", 0);
                            database.update("chanel", contentValues, "name = ?", new String[]{cursor.getString(cursor.getColumnIndex("name"))});
                        }
                        while (cursor.moveToNext());
                    }
                }
                cursor.close();
                // Each playlist keeps its own categories in chanel1 to chanel5: they move too.
                contentValues.put("cat", 0);
                for (int t = 1; t < 6; t++)
                    database.update("chanel" + t, contentValues, "cat = ?", new String[]{position + ""});
                // Removing the category row before renumbering frees its number for the category
                // above it to take.
                database.delete("categori", "cat = " + position, null);

                //обновляем уже имеющиеся категории
                if(position < max)
                {
                    // Runs in ascending order. With max 4 and position 2, category 3 becomes 2
                    // first, then 4 becomes 3, so each target number is already vacated.
                    // Descending order would merge 4 into the still-existing 3.
                    for (int j = position+1; j <  max+1; j ++)
                    {
                        // The same ContentValues is reused, so this put replaces the earlier "cat"
                        // value before every update in this pass.
                        contentValues.put("cat", j - 1);
                        cursor = database.query("chanel", null, "cat == ?", new String[]{j + ""}, null, null, null);
                        if(cursor != null)
                        {
                            if(cursor.moveToFirst())
                            {
                                do
                                {
                                    database.update("chanel", contentValues, "name = ?", new String[]{cursor.getString(cursor.getColumnIndex("name"))});
                                }
                                while (cursor.moveToNext());
                            }
                        }
                        cursor.close();
                        for (int t = 1; t < 6; t++)
                            database.update("chanel" + t, contentValues, "cat = ?", new String[]{j + ""});
                        // The category row itself is renumbered too, which keeps the "categori"
                        // numbers in step with the channels that point at them.
                        database.update("categori", contentValues, "cat = ?", new String[]{j + ""});
                    }
                }
                dbHelper.close();
                dismiss();

                // Replacing the list fragment rebuilds it from the database, which is how the
                // renumbered categories appear.
                FragmentSpisokCat fsc = new FragmentSpisokCat();
                FragmentManager frman = DialogDelCat.this.getActivity().getSupportFragmentManager();
                FragmentTransaction ft = frman.beginTransaction();
                ft.replace(R.id.container2, fsc);
                ft.commit();
                break;
        }
    }
}
