package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Finde.Skan;
import am.gm.tv.gm_tv.Task.Task1;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ExecutionException;

public class UpravSpiskami extends AppCompatActivity {

	Task1 listTask;
    DialogFragment addDbDialog;
	String input,dataDirPath; 
	ConnectionDetector status;
	/**
	 * Number of saved lists, read from p_list; it is both the limit check and the position the new
	 * list is offered under.
	 */
	int argNoll = 0;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.uprav_spiskami);
	    
	        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
	        FrameLayout fl=(FrameLayout)findViewById(R.id.container1);
	        if (getSharedPreferences("TV", Activity.MODE_PRIVATE).getInt("ColorRad", 0) ==0)
	        {setTheme(R.style.Theme_Blue);toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar));fl.setBackground(getResources().getDrawable(R.drawable.content));}
	        else
	    	if (getSharedPreferences("TV", Activity.MODE_PRIVATE).getInt("ColorRad", 0) ==1)
	    	{setTheme(R.style.Theme_Green);toolbar.setBackgroundColor(getResources().getColor(R.color.tulbar1));fl.setBackground(getResources().getDrawable(R.drawable.content1));}
	       
	        
	        setSupportActionBar(toolbar);
	        ActionBar actionBar=getSupportActionBar(); 
	        actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setTitle(getResources().getString(R.string.list_editor));
	        actionBar.setIcon(R.drawable.list2);
	        
	        FragmentSpisok fragment = new FragmentSpisok();
            getSupportFragmentManager().beginTransaction().replace(R.id.container1, fragment).commit();
    
            Intent intent = getIntent();
            // Null when the activity is opened normally, in which case only the editor fragment is
            // shown.
            input = intent.getDataString();
            addDbDialog = new DialogAddDb();
            
            SharedPreferences sp = getSharedPreferences("TV", Activity.MODE_PRIVATE);
            SharedPreferences.Editor  editor = sp.edit();       
            
            if(input!=null){                
            
            	 // Without the permission nothing is imported now; a request is made instead, and
            	 // the URI is not retried here once the user answers.
            	 if (ContextCompat.checkSelfPermission(this,
                         Manifest.permission.WRITE_EXTERNAL_STORAGE)
                         == PackageManager.PERMISSION_GRANTED) {
    	             	// число уже сохранённых списков
    	               	   DBHelper dbHelper = new DBHelper(this);
    	               	   SQLiteDatabase database = dbHelper.getWritableDatabase(); 
    	               	   // Only the row count is used, so the cursor is closed right after
    	               	   // counting.
    	               	   Cursor list_c = database.query("p_list", null, null, null, null, null, null);
    	                   
    	               	   if (list_c != null) {
    	               		  argNoll = list_c.getCount();  
    	               		  }
    	               	 
    	                   list_c.close();
    	                   dbHelper.close(); 
		            
		            // Once five lists exist, the import stops with the lists_filled message.
		            if(argNoll < 5){
		            	   
		            	   
		            if(input.split("://")[0].equals("file")) {
		                try {
				            
				            // Decoding turns escapes such as %20 back into characters before the
				            // path is used; if the charset is unsupported the encoded string is
				            // kept.
				            input=URLDecoder.decode(input, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
		                Skan Skanner = new Skan();            
		            	int lineCount=Skanner.kol(input.substring(7));
		            	if(lineCount==0){
		            		Toast.makeText(getBaseContext(), getResources().getString(R.string.list_empty), Toast.LENGTH_SHORT).show();
		                  }else{
		            	String[] lines=Skanner.readLines(input.substring(7), lineCount);
		            	// The dialog is offered only if asd_url finds at least one entry in the
		            	// lines; otherwise non_url is shown.
		            	String[] asd_url = Skanner.asd_url(lines);
		            	if(asd_url.length>0){
		                // nav_poz records where the new list will go and intent=1 marks that the
		                // import came from an Intent; both are saved before the dialog opens.
		                editor.putInt("nav_poz", argNoll);editor.putInt("intent", 1);editor.commit(); 
		                Bundle bundle = new Bundle();
		                bundle.putString("put", input.substring(7));  
		                bundle.putInt("argN", argNoll);
		                bundle.putInt("tipe", 1);	              
		                addDbDialog.setArguments(bundle);
		                addDbDialog.show(getSupportFragmentManager(), "dlgAddDb");
		            	}else{  
			            	  Toast.makeText(getBaseContext(), getResources().getString(R.string.non_url), Toast.LENGTH_SHORT).show();    
		                }           
		                   
		                  }
		            }else{
		                  

		                // Downloads start only when ConnectionDetector reports a connection;
		                // otherwise an alert with non_internet is shown.
		                status  = new ConnectionDetector(getApplicationContext());
		    			if (status.ConnectingToInternet()) {
		            	
	                editor.putInt("nav_poz", argNoll);editor.putInt("intent", 1);editor.commit(); 

	            	listTask = new Task1() {
	            		// showResult runs once Task1 has finished, so onCreate does not wait for the download.
	            		@Override
	            		protected void onPostExecute(String s) {
	            			showResult();
	            		}
	            	};
	            	// execute returns at once, and the result is handled later in showResult.
	            	listTask.execute(input);
	            		
		    	    		} else {showAlertDialog(getResources().getString(R.string.non_internet));}
		            }
		            }else{
		            	Toast.makeText(getBaseContext(), getResources().getString(R.string.lists_filled), Toast.LENGTH_LONG).show();
		            }
                  }else {
                      // запрашиваем разрешение
                	  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                          return;
                      // requestPermissions exists on Activity only from M, so earlier versions
                      // return above without asking.
                      requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                  }

              }
            
            
          
	    }
	
		/**
		 * Shows a plain dialog with only a message, which the user closes by tapping outside it or
		 * pressing back.
		 */
		public void showAlertDialog(String text) {       
	        AlertDialog alertDialog = new AlertDialog.Builder(UpravSpiskami.this).create();
            alertDialog.setMessage(text);
            alertDialog.show();
	    
	      }
		
	   
		@Override
		public boolean onOptionsItemSelected(MenuItem item) { 
			 switch (item.getItemId()) {
		     case android.R.id.home:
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
	    
/**
 * Returns at once if no download task was created.
 */
private void showResult() {
        
      if (listTask == null)
      return;
	
		   
	    String result;		
	      try {
	        // The task has finished when onPostExecute calls this, so get() returns at once.
	        result = listTask.get();
	        
	        // The task's result string is compared with the list_set resource; any other result is
	        // shown to the user as a long toast.
	        if(result.equals(getResources().getString(R.string.list_set)))
	        {
	        int lineCount=0;
	        Skan Skanner = new Skan();              
            // The downloaded list is read from test.gm inside the app's directory under the system
            // data directory.
            dataDirPath= Environment.getDataDirectory()
                    .getAbsolutePath() + "/data/am.gm.tv.gm_tv/";
            			
        	lineCount=Skanner.kol(dataDirPath+"test.gm");
        	
	        if(lineCount==0)
        	{
        		Toast.makeText(this, getResources().getString(R.string.list_empty), Toast.LENGTH_SHORT).show();
        	}
        	else
        	{
        		
        	
        	String[] lines=Skanner.readLines(dataDirPath+"test.gm", lineCount);
        	String[] asd_url = Skanner.asd_url(lines);
        	if(asd_url.length>0){
        	Bundle bundle = new Bundle();
        	bundle.putString("put", input);
            bundle.putInt("argN", argNoll);
            bundle.putInt("tipe", 0);	
            // Besides the original URI and tipe 0, the dialog gets the task's mod value, which
            // only the download path sets.
            bundle.putInt("mod", listTask.mod);
	        addDbDialog.setArguments(bundle);
	        // commitAllowingStateLoss lets the dialog be added even if the activity state was
	        // saved while the download ran, where show() would throw.
	        getSupportFragmentManager().beginTransaction().add(addDbDialog, "dlgAddDb").commitAllowingStateLoss();
        	}else{  
              	  Toast.makeText(this, getResources().getString(R.string.non_url), Toast.LENGTH_SHORT).show();    
                }
	        }
	        
	        }else{Toast.makeText(this, result, Toast.LENGTH_LONG).show();}
	      } catch (InterruptedException e) {
	        e.printStackTrace();
	      } catch (ExecutionException e) {
	        e.printStackTrace();
	      }
      
	        
	      
    }
	   
    
	    
	    
}
