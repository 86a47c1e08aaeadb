/*
 * Lists guide entries in a FragmentSpisokGidList and filters them from a search field in the
 * toolbar. The titles come from the "text" extra. The search listener filters the fragment's
 * static adapter myAdapterG as the text changes, so the fragment must already exist when the user
 * types. The sort item opens DialogSortGL. Home and back both restart Tgid and then close this
 * screen.
 */
package am.gm.tv.gm_tv;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class Tgidlist extends AppCompatActivity {
   
    String s_query;
    Fragment fragment;
    DialogFragment sortDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.tgidlist);
	      
	        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbargl);
	        FrameLayout fl=(FrameLayout)findViewById(R.id.containergl);
	        
	        SharedPreferences sp = getSharedPreferences("TV", Activity.MODE_PRIVATE);
	        
	        // "ColorRad" 0 selects the blue theme and 1 the green one, and other values keep the
	        // layout defaults.
	        if (sp.getInt("ColorRad", 0) ==0)
	        {setTheme(R.style.Theme_Blue);toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar));fl.setBackground(getResources().getDrawable(R.drawable.content));}
	        else
	    	if (sp.getInt("ColorRad", 0) ==1)
	    	{setTheme(R.style.Theme_Green);toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar1));fl.setBackground(getResources().getDrawable(R.drawable.content1));}
	       
	        Intent intent = getIntent();

	        setSupportActionBar(toolbar);
	        ActionBar actionBar=getSupportActionBar();
	        actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setTitle(intent.getStringExtra("text"));

            // replace clears anything already in the container, so there is a single list fragment
            // at a time.
            fragment = new FragmentSpisokGidList();
            getSupportFragmentManager().beginTransaction().replace(R.id.containergl, fragment).commit();

	    }

		@Override
		public boolean onOptionsItemSelected(MenuItem item) { 
			 switch (item.getItemId()) {

		     case android.R.id.home:
		       
	    	  // Tgid is started explicitly before finish, so leaving goes to that screen instead
	    	  // of whatever is under this one on the back stack.
	    	  startActivity(new Intent(this, Tgid.class));
	    	  
		      finish();
		      return true;
		     case R.id.action_sortg:
		    	 
		    	 // The sort dialog goes through the platform fragment manager, not the support
		    	 // one, because DialogSortGL is shown as an android.app.DialogFragment.
		    	 sortDialog = new DialogSortGL();
		         sortDialog.show(getFragmentManager(), "dlg2");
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
        // Pre-ECLAIR platforms do not call onBackPressed on their own, so it is called here once
        // per press.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && event.getRepeatCount() == 0)
            this.onBackPressed();
      }
    };
    return super.onKeyDown(keyCode, event);
}


@Override
public void onBackPressed() {
         // Back behaves like the home button: it reopens Tgid and finishes.
         startActivity(new Intent(this, Tgid.class));
        finish();
    
}
    
	     @Override
		public boolean onCreateOptionsMenu(Menu menu) {
	    	 getMenuInflater().inflate(R.menu.gid, menu);
			 SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			 // The search field is shown expanded, and its searchable configuration comes from
			 // this activity's component.
			 SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchg));
			 searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			 searchView.setIconifiedByDefault(false);
			 
			    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
		            public boolean onQueryTextChange(String newText) {
		            		  // Filters on every keystroke and records the text in s_query;
		            		  // submitting does not update s_query.
		            		  FragmentSpisokGidList.myAdapterG.getFilter().filter(newText);
		            		  s_query = newText;
		              return true;
		          }
		 
		            public boolean onQueryTextSubmit(String newText) {
		            	FragmentSpisokGidList.myAdapterG.getFilter().filter(newText);
		            	InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            	// On submit the same filter is applied, then the soft keyboard is hidden
		            	// using the search field's window token.
		            	imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		              return true;
		          }
		      };

		      searchView.setOnQueryTextListener(queryTextListener);
		      return super.onCreateOptionsMenu(menu);
		}
         
   
	
	
}
