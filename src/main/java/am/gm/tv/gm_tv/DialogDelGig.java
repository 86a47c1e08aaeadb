/*
 * Confirms and removes one TV guide source, identified by the "dbn" argument. On confirm, onClick
 * first deletes that guide's rows from the main database's "gid_list" and "pldbn_tgdbn" tables and
 * zeroes its counters in the "gid" preferences. It then opens the guide's own data through the
 * helper class chosen by dbn and empties its channel, icon and programme tables. The guide list
 * fragment in containerg is then replaced, so the list reloads without the removed entry.
 */
package am.gm.tv.gm_tv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

public class DialogDelGig extends DialogFragment implements View.OnClickListener
{
    SQLiteOpenHelper dbHelper;
    SQLiteDatabase db;
    /**
     * Guide number from the arguments; it selects the per-guide helper and forms the suffix of the
     * preference keys.
     */
    int dbn;
    SharedPreferences gidPrefs, sharedPrefs;
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_del_name, null, false);
        Button bSt = (Button) v.findViewById(R.id.but_okN);
        Button bOff = (Button) v.findViewById(R.id.but_nN);

        Bundle bnd = getArguments();
        dbn = bnd.getInt("dbn");

        sharedPrefs = DialogDelGig.this.getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        gidPrefs = DialogDelGig.this.getActivity().getSharedPreferences("gid", Context.MODE_PRIVATE);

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
                // The main database is opened first for the shared tables; the per-guide data is
                // opened separately further down.
                dbHelper = new DBHelper(getActivity());
                db = dbHelper.getWritableDatabase();

                //gid_list
                db.delete("gid_list", "dbn_l = " + dbn, null);
                // Drops every playlist link that points at this guide, so no playlist still refers
                // to it.
                db.delete("pldbn_tgdbn", "tgdbn = ?", new String[]{Integer.toString(dbn)});
                dbHelper.close();

                //общие настройки
                editor = gidPrefs.edit();
                // Each key carries the guide number as a suffix, so with dbn 3 this writes
                // "baza_1time3"; only this guide's values are reset.
                editor.putInt("baza_1time"+dbn,0);
                editor.putInt("baza_2time"+dbn,0);
                editor.putInt("baza_kol" + dbn,0);
                // commit writes synchronously, so the reset values are stored before the guide
                // data is cleared.
                editor.commit();

                // Numbers 1 to 5 each select a separate helper class; the three tables below are
                // cleared through the one chosen here.
                if(dbn == 1)
                {
                    dbHelper = new DBHelper1(getActivity());
                }
                else if(dbn == 2)
                {
                    dbHelper = new DBHelper2(getActivity());
                }
                else if(dbn == 3)
                {
                    dbHelper = new DBHelper3(getActivity());
                }
                else if(dbn == 4)
                {
                    dbHelper = new DBHelper4(getActivity());
                }
                else if(dbn == 5)
                {
                    dbHelper = new DBHelper5(getActivity());
                }
                db = dbHelper.getWritableDatabase();

                // The three deletions run in one transaction. If any of them throws,
                // endTransaction runs without setTransactionSuccessful and rolls all three back,
                // so the guide data is never left half-cleared.
                db.beginTransaction();
                try {
                    db.delete("gid_ch_id", null, null);
                    db.delete("gid_icon_id", null, null);
                    db.delete("program", null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                dbHelper.close();

                // Replacing the list fragment before dismissing shows the guide list without the
                // removed entry.
                FragmentSpisokGid fsg = new FragmentSpisokGid();
                FragmentManager frman = getFragmentManager();
                FragmentTransaction ft = frman.beginTransaction();
                ft.replace(R.id.containerg, fsg);
                ft.commit();
                dismiss();
                break;
        }
    }
}
