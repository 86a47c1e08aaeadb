/*
 * Searches the /mnt tree on a background thread for .m3u and .m3u8 files and stores each path
 * found in the "UpravSpiskami" preferences. The dialog shows the finde_file title while the thread
 * runs. Closing or cancelling it sets cancelState to 5, which scanDir checks so it can stop early.
 * If the scan ends without that, DialogCucak is shown with the same "argNoll" argument; otherwise,
 * or on any exception, this dialog is only dismissed.
 */
package am.gm.tv.gm_tv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

public class DialogSkanF extends DialogFragment {
	DialogFragment dlgCucak ;
	/**
	 * Volatile because the UI thread writes cancelState while the scanning thread reads it.
	 */
	volatile int argNoll,cancelState;
	 SharedPreferences.Editor editor;
	 SharedPreferences sPref,sPref1;
	 /**
	  * fileCount numbers the stored paths and carries across recursive scanDir calls; it starts at
	  * 0 for each new dialog instance.
	  */
	 int fileCount=0,result;
	 String[] ext = {".m3u", ".m3u8"};
	String lastPath;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sPref = getActivity().getSharedPreferences("TV",
				Context.MODE_PRIVATE);
		if (sPref.getInt("ColorRad", 0) == 0) {
			getDialog().getWindow().setBackgroundDrawableResource(
					R.drawable.dialog11);
		} else if (sPref.getInt("ColorRad", 0) == 1) {
			getDialog().getWindow().setBackgroundDrawableResource(
					R.drawable.dialog12);
		} else if (sPref.getInt("ColorRad", 0) == 2) {
			getDialog().getWindow().setBackgroundDrawableResource(
					R.drawable.dialog13);
		}
		TextView title = (TextView) getDialog().findViewById(
				android.R.id.title);
		getDialog().setTitle(getResources().getString(R.string.finde_file));
		View v = inflater.inflate(R.layout.dialog_skanf, null);
		sPref1 = getActivity().getSharedPreferences("UpravSpiskami",
				Context.MODE_PRIVATE);
		editor = sPref1.edit();
		dlgCucak = new DialogCucak();
		Bundle ag = getArguments();
		argNoll = ag.getInt("argNoll");
		cancelState=0;
		 Thread thread = new Thread(new Runnable() {
	        	public void run() {
	        		try {
	        			// Runs off the UI thread because the recursive walk over /mnt can take a
	        			// long time.
	        			result=scanDir("/mnt");
	        				
	        				// scanDir returns 1 only if cancelState was not 5 when the top-level
	        				// walk ended.
	        				if(result==1){
	        					Bundle arg = new Bundle();
								arg.putInt("argNoll", argNoll);
	        				dlgCucak.setArguments(arg);
							dlgCucak.show(getActivity()
									.getSupportFragmentManager(), "dlgCucak");
							dismiss();
	        				}else{
	        					dismiss();
	        				}
						
	                   }
	                   catch (Exception e) {
	                	   result=0;
		                	dismiss();
	                       e.printStackTrace();
	                   }
	       		}
	      });
	      thread.start();
		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Also reached when the scan thread calls dismiss itself, after its result is already
		// known.
		cancelState=5;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		cancelState=5;
	}
	// cancelState == 5 means the dialog was closed and the scan should stop
	public int scanDir (String Path)  {
	    String[] fileList;
	     File Dir = new File(Path);
	     
	     fileList = Dir.list();    // массив имен файлов из текущей директории
	     // Each entry is either a file, which is checked against the extensions, or a directory,
	     // which is walked recursively; the nested call's return value is ignored, but cancelState
	     // is checked again after it.
	     for (int i=0; i < fileList.length; i++)
	     {
	          File element = new File (Path+"/"+fileList[i]);
	          if (element.isDirectory() == false)   //  проверяем, файл это или директория
	          {
	              int num = ext.length;
	               for(int j=0; j<num; ++j){
	            	   // Suffixes are tried in order, so "news.m3u8" fails ".m3u" and then matches
	            	   // ".m3u8"; a match ends the suffix loop.
	            	   if (element.getPath().endsWith(ext[j])) {
	            		   lastPath=Path+"/"+fileList[i];
	            		   // Keys run "file0", "file1" and so on, with "kol" one past the last
	            		   // index: the third match writes "file2" and sets kol to 3, and each
	            		   // match is committed at once.
	            		   editor.putString("file" + (fileCount + ""), lastPath);
	            		   editor.putInt("kol", fileCount + 1);
	            		   editor.commit();
	            		   fileCount++;
	            		   break;
	            	   }
	            	   if(cancelState==5){
	            		   break;
	            	   }
	               }
	          }
	         else
	         {
	            // Only directories whose listing succeeds are entered.
	            if(element.list() != null)
	            {
	              scanDir (element.getPath());   // Входим в эту же функцию, но уже с новым путём
	            }
	          }
	         if(cancelState==5){
   			  break;
   		    }
	      }
			if (cancelState == 5) {
				return 0;
			} else {

				return 1;

			}
	    }
}
