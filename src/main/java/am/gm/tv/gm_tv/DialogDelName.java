/*
 * Confirms and deletes one playlist, chosen by its position "pos" in the list. On confirm, onClick
 * reads the p_list row at that position to get its id and database number. It deletes the row by
 * id and removes the playlist's links to TV guides from "pldbn_tgdbn". It then reloads the
 * playlist list by replacing the fragment in container1.
 */
package am.gm.tv.gm_tv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class DialogDelName extends DialogFragment implements View.OnClickListener
{
    SQLiteDatabase database;
    SQLiteOpenHelper dbHelper;
    /**
     * pos is the zero-based index used with moveToPosition on the unordered p_list query.
     */
    int kolspisok, pos;
    SharedPreferences sharedPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_del_name, null, false);
        Button bSt = (Button) v.findViewById(R.id.but_okN);
        Button bOff = (Button) v.findViewById(R.id.but_nN);

        Bundle bnd = getArguments();
        kolspisok = bnd.getInt("kolspisok");
        pos = bnd.getInt("pos");

        sharedPrefs = DialogDelName.this.getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        if(sharedPrefs.getInt("ColorRad", 0) == 0)
        {
            int c = R.drawable.custom_button;

            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long1);

            bSt.setBackground(getResources().getDrawable(c));
            bOff.setBackground(getResources().getDrawable(c));
        }
        else if(sharedPrefs.getInt("ColorRad", 0) == 1)
        {
            int c = R.drawable.custom_button1;

            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long2);

            bSt.setBackground(getResources().getDrawable(c));
            bOff.setBackground(getResources().getDrawable(c));
        }

        bSt.setOnClickListener(this);
        bOff.setOnClickListener(this);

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
            case R.id.but_nN:
                dismiss();
                break;
            case R.id.but_okN:
                dbHelper = new DBHelper(getActivity());
                database = dbHelper.getWritableDatabase();

                // The query sets no ordering, so pos reaches the intended row only while the list
                // on screen is built from p_list in this same default order.
                Cursor c = database.query("p_list", null, null, null, null, null, null);
                c.moveToPosition(pos);
                // The id and db_num are read before the cursor is closed. The row is then deleted
                // by its id and the guide links by its db_num, which is read as text because it
                // goes straight in as a selection argument.
                int rowID = c.getInt(c.getColumnIndex("id"));
                String dbNum = c.getString(c.getColumnIndex("db_num"));
                c.close();

                database.delete("p_list", "id = ?", new String[]{String.valueOf(rowID)});

                // Removes only this playlist's links; the guide data they pointed at stays in
                // place.
                database.delete("pldbn_tgdbn", "pldbn = ?", new String[]{dbNum});

                dbHelper.close();

                // A new FragmentSpisok rebuilds the list from p_list, so the deleted entry drops
                // out.
                FragmentSpisok fs = new FragmentSpisok();
                FragmentManager frman = getFragmentManager();
                FragmentTransaction ft = frman.beginTransaction();
                ft.replace(R.id.container1, fs);
                ft.commit();
                dismiss();
                break;
        }
    }
}
