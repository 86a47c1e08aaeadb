/*
 * Settings screen that styles its toolbar and content background from the ColorRad value in the
 * "TV" preferences. It then places a FragSeting fragment in container3 through the platform
 * fragment manager. Leaving by the toolbar's up button or by back starts the TV activity and
 * finishes this one.
 */
package am.gm.tv.gm_tv;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.util.Locale;

public  class Setings extends AppCompatActivity{

    private SharedPreferences sPref;
    private String lang;
    private Locale locale;

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setings);
        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar3);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        FrameLayout fl=(FrameLayout)findViewById(R.id.container3);
        // ColorRad 0, which is also the default when the key is unset, picks the blue toolbar and
        // background, and 1 picks green. Any other value keeps the layout's own styling.
        if (getSharedPreferences("TV", MODE_PRIVATE).getInt("ColorRad", 0)==0) {
            setTheme(R.style.Theme_Blue);
            toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar));
            fl.setBackground(getResources().getDrawable(R.drawable.content));
        }
        else
        if (getSharedPreferences("TV", MODE_PRIVATE).getInt("ColorRad", 0)==1) {
            setTheme(R.style.Theme_Green);
            toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar1));
            fl.setBackground(getResources().getDrawable(R.drawable.content1));
        }
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("   "+getResources().getString(R.string.setings));
        actionBar.setIcon(android.R.drawable.ic_menu_manage);


        FragmentManager fragmentManager = getFragmentManager();
        FragSeting mFrag = new FragSeting();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace instead of add, so a recreated activity swaps out the restored fragment and does
        // not stack a second one in the container.
        fragmentTransaction.replace(R.id.container3, mFrag);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow turned on by setDisplayHomeAsUpEnabled above.
        if (item.getItemId()==android.R.id.home){
            Intent intent = new Intent(Setings.this,TV.class);
            startActivity(intent);
            finish();
            return true;
        }
        {return super.onOptionsItemSelected(item);}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 (ECLAIR) the platform does not call onBackPressed for the back key, so
        // it is called here on the first key-down, and super still runs afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // Same navigation as the up button: open TV and close the settings screen.
        Intent intent = new Intent(Setings.this,TV.class);
        startActivity(intent);
        finish();

    }
}
