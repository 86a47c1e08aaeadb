/*
 * Shows the list of channel groups: entries 0 to 7 are fixed titles from string resources, and
 * entries above 7 take their names from table categori, keyed by the cat column. Each entry is
 * displayed with its 1-based number in a ListView. Tapping an entry above position 7 opens
 * DialogDelCat with the highest cat and the tapped position, while tapping one of the first eight
 * shows the non_del toast. The add button opens DialogAddCat1 with the same highest cat value,
 * which is computed once in onCreateView and shared through the max field.
 */
package am.gm.tv.gm_tv;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

public class FragmentSpisokCat extends Fragment implements View.OnClickListener {

    DialogFragment dlgDel;
    DialogFragment dlgAdd;
    SharedPreferences sPref;
    SQLiteDatabase db;
    DBHelper dbh;
    Cursor c;
    /**
     * Highest cat value in categori; the name array gets max+1 slots, so each array index equals a
     * cat number.
     */
    int max;
    ContentValues cv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_spisok_cat, container, false);
        dlgDel = new DialogDelCat();//(удалить группу окно)
        dlgAdd = new DialogAddCat1();//(добавить группу окно)

        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);//(получение цветов)
        // ColorRad 0, 1 and 2 each choose an add-button drawable; any other value keeps the
        // layout's background.
        if(sPref.getInt("ColorRad", 0)== 0 ) {
            v.findViewById(R.id.add1).setBackground(getResources().getDrawable(R.drawable.add_button));
        }else if(sPref.getInt("ColorRad", 0)== 1 ) {
            v.findViewById(R.id.add1).setBackground(getResources().getDrawable(R.drawable.add_button1));
        }else if(sPref.getInt("ColorRad", 0)== 2 ) {
            v.findViewById(R.id.add1).setBackground(getResources().getDrawable(R.drawable.add_button2));
        }
        //(считываем количество групп и названия)
        dbh = new DBHelper(getActivity());
        db = dbh.getWritableDatabase();
        // 7 is kept only when the query returns no cursor.
        max=7;
        c=db.rawQuery("SELECT Max(cat) FROM categori",null);
        if (c != null) {
            c.moveToFirst();
            // The query has a single column, so index 0 is Max(cat).
            max = c.getInt(0);
        }c.close();
        //^получаем количество групп^---------------------------------------------------------//
        String [] s = new String[max+1];
        // Slots 0 to 7 always hold the built-in titles, whatever categori contains.
        s[0] = getResources().getString(R.string.title1);
        s[1] = getResources().getString(R.string.title2);
        s[2] = getResources().getString(R.string.title3);
        s[3] = getResources().getString(R.string.title4);
        s[4] = getResources().getString(R.string.title5);
        s[5] = getResources().getString(R.string.title6);
        s[6] = getResources().getString(R.string.title7);
        s[7] = getResources().getString(R.string.title8);
        if (max>7) {//(заполняем массив из базы данных, если >7)
            // Only rows with cat above 7 are read, ordered by cat, and each name is stored at
            // s[cat]; a row with cat 9 fills s[9].
            c = db.query("categori", null, "cat > ?", new String[]{"7"}, null, null, "cat");
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int j = c.getInt(c.getColumnIndex("cat"));
                        s[j]=c.getString(c.getColumnIndex("name"));
                    } while (c.moveToNext());
                }
            }
            c.close();
        }
        //^заполнили массив из базы данных =====================//
        dbh.close();
        for (int i = 0; i < s.length; i++) {
            // Numbers are added after the array is complete, so s[9] is shown as "10  " followed
            // by its name.
            s[i]= (i+1)+"  "+s[i];//(добавляем номера)
        }
        ListView cucak = (ListView) v.findViewById(R.id.listCucak1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list, s);
        cucak.setAdapter(adapter);
        cucak.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //(нажатие на группу)
                if(position >7) {
                    Bundle args = new Bundle();//(для удаления)
                    // The delete dialog gets the highest cat together with the tapped position,
                    // which is the cat of the group.
                    args.putInt("max1", max);
                    args.putInt("position", position);
                    dlgDel.setArguments(args);
                    dlgDel.show(getActivity().getSupportFragmentManager(), "dlgDel");
                } else {
                    Toast.makeText(getActivity(),getResources().getString(R.string.non_del), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button addButton = (Button)v.findViewById(R.id.add1);
        addButton.setOnClickListener(this);

        return v;
    }


    @Override
    public void onClick(View v) {//(для добавления новой группы)
        Bundle args = new Bundle();
        // The add dialog gets the current highest cat number.
        args.putInt("max1",max);
        dlgAdd.setArguments(args);
        dlgAdd.show(getActivity().getSupportFragmentManager(), "dlgAdd");
    }
}
