/*
 * Hosts the TV guide screen: it applies the theme chosen in the "TV" preferences, shows
 * FragmentSpisokGid in containerg, and offers an add action. The add action reads the next list
 * slot from the "gid" preferences. When the slot is below 6 and a connection is found, it opens
 * DialogAddEPG with that slot as "dbnn". The home button and the back key both start TV and finish
 * this activity.
 */
package am.gm.tv.gm_tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

public class Tgid extends AppCompatActivity {
    SharedPreferences sPref1;
    Fragment fragment;
    DialogFragment dlgAddEPG;
    /**
     * Slot number read from "nnnn" in the "gid" preferences and passed to the add dialog.
     */
    int listSlot;

    Cursor cursor;
    SQLiteDatabase database;
    DBHelper dbHelper;
    ConnectionDetector status;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tgid);
        sPref1 = getSharedPreferences("gid", MODE_PRIVATE);
        FrameLayout layout = (FrameLayout) findViewById(R.id.containerg);
        SharedPreferences sPrefer = this.getSharedPreferences("TV", MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarg);

        // ColorRad 0 gives blue and 1 gives green, as in TV; any other value keeps the layout
        // defaults.
        if (sPrefer.getInt("ColorRad", 0) == 0) {
            setTheme(R.style.Theme_Blue);
            toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar));
            layout.setBackground(getResources().getDrawable(R.drawable.content));
        } else if (sPrefer.getInt("ColorRad", 0) == 1) {
            setTheme(R.style.Theme_Green);
            toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar1));
            layout.setBackground(getResources().getDrawable(R.drawable.content1));
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.tele_gid));
        actionBar.setIcon(R.drawable.epg1);
        // One dialog instance is made here and reused for every add, with new arguments set before
        // each show.
        dlgAddEPG = new DialogAddEPG();

        // The database stays open in a field for the life of the activity and is closed in onDestroy.
        dbHelper = new DBHelper(this);
        database = dbHelper.getWritableDatabase();

        fragment = new FragmentSpisokGid();

        // replace puts the guide fragment into containerg in place of anything already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerg, fragment).commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.gid1, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this,TV.class));
                finish();
                return true;

           case R.id.add_menu:

                // Example: a stored value of 6 or more refuses the add with the lists_filled
                // toast. A value of 3 opens the dialog with "dbnn" 3 if a connection is found. The
                // default is 1 when nothing has been stored yet.
                listSlot = sPref1.getInt("nnnn", 1);

                if (listSlot < 6) {

                    status = new ConnectionDetector(getApplicationContext());
                // Check for internet connection
                boolean isInternetPresent = status.ConnectingToInternet();
                if (isInternetPresent) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("dbnn", listSlot);
                    dlgAddEPG.setArguments(bundle);
                    dlgAddEPG.show(getSupportFragmentManager(), "dlgAddEPG");

                }else
                    showAlertDialog(Tgid.this, getResources().getString(R.string.non_internet));
                } else
                    Toast.makeText(this, getResources().getString(R.string.lists_filled), Toast.LENGTH_SHORT).show();


            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shows a plain AlertDialog with the message only and no buttons.
     */
    public void showAlertDialog(Context context, String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setMessage(message);

        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only API levels before ECLAIR route the back key here by hand; later levels call
        // onBackPressed themselves.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always opens TV rather than the previous screen, and finishes this activity.
        startActivity(new Intent(this,TV.class));
        finish();
    }

}
