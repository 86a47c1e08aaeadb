/*
 * Hosts the category editor: after the colour theme from the "ColorRad" preference is applied and
 * the toolbar is set up with its title and icon, a FragmentSpisokCat is placed in the container to
 * do the editing. Home and back both start TV and finish this activity, so leaving always goes to
 * that screen.
 */
package am.gm.tv.gm_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;

public class UpravCategori extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.uprav_categori);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        FrameLayout fl=(FrameLayout)findViewById(R.id.container2);
        // A value of 0 gives the blue colours, 1 the green ones, and any other value keeps the
        // layout defaults.
        if (getSharedPreferences("TV", Activity.MODE_PRIVATE).getInt("ColorRad", 0) ==0)
        {setTheme(R.style.Theme_Blue);toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar));fl.setBackground(getResources().getDrawable(R.drawable.content));}
        else
    	if (getSharedPreferences("TV", Activity.MODE_PRIVATE).getInt("ColorRad", 0) ==1)
    	{setTheme(R.style.Theme_Green);toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar1));fl.setBackground(getResources().getDrawable(R.drawable.content1));}
        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.cat_editor));
        actionBar.setIcon(R.drawable.cat_v2);

        
        // replace leaves the container holding just this one fragment.
        FragmentSpisokCat FSC = new FragmentSpisokCat();
        getSupportFragmentManager().beginTransaction().replace(R.id.container2, FSC).commit();

    }
	    
    
	   
		@Override
		public boolean onOptionsItemSelected(MenuItem item) { 
			 switch (item.getItemId()) {
		     case android.R.id.home:
	    	  // Starting TV explicitly before finish makes the up button return there regardless
	    	  // of the back stack.
	    	  startActivity(new Intent(this, TV.class));     
		      finish();
		      return true;
		     
		     default:
		       return super.onOptionsItemSelected(item);
		     }
	}
	   
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch(keyCode) {
      case KeyEvent.KEYCODE_BACK:
      {
        // Calls onBackPressed by hand on pre-ECLAIR platforms, which did not route the back key to
        // it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && event.getRepeatCount() == 0)
            this.onBackPressed();
      }
    };
    return super.onKeyDown(keyCode, event);
}


@Override
public void onBackPressed() {
    
          startActivity(new Intent(this, TV.class));
	      finish();
    
}

	    
	    
}
