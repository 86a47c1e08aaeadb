/*
 * Downloads a programme guide file from a URL passed in the arguments, unpacks it from gzip,
 * checks that it parses as XML with a tv element, and loads its channels, icons and programmes
 * into one of five list databases while this dialog shows progress. onCreateView does all setup
 * and starts a worker thread that runs these stages in order. The integer field x is a status code
 * shared with onCancel, and the later stages run only for the codes they accept. A second thread
 * polls the gid preferences and, through the volatile startTr, can end the database import, which
 * then rolls back. Preference flags keyed by the list number record the import state, and
 * insert_min_max stores the time range and channel count once the import commits.
 */
package am.gm.tv.gm_tv;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A DialogFragment whose fields carry state from the UI thread into the worker and watcher
 * threads; only x and startTr are volatile, while the other fields are written before the threads
 * start or used inside the worker.
 */
public class DialogInstEPG extends DialogFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		// Two preference files are used: TV holds display settings such as ColorRad, and gid holds
		// the per-list import flags and the gm_start signal that the watcher reads.
		prefs = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
		gidPrefs = getActivity().getSharedPreferences("gid", Context.MODE_PRIVATE);
		
    	getDialog().requestWindowFeature(STYLE_NO_TITLE);
    	// ColorRad 0 selects dialog11 and 1 selects dialog12; any other value keeps the default
    	// window background.
    	if(prefs.getInt("ColorRad", 0) == 0)
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
	    else if(prefs.getInt("ColorRad", 0) == 1)
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
  
  	  	View view = inflater.inflate(R.layout.dialog_instepg, null);
  	  	
  	  	// Locks the activity to its current rotation so that turning the device does not recreate
  	  	// it while the threads run; onDismiss and onCancel release the lock by setting the
  	  	// orientation back to unspecified.
  	  	int mOrientation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (mOrientation) {
        case Surface.ROTATION_90:
        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	break;
        case Surface.ROTATION_270:
        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            break;
        case Surface.ROTATION_180:
        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            break;
        case Surface.ROTATION_0:
        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        }
        
  	  	getDialog().setCanceledOnTouchOutside(false);
  	  	handler = new Handler();
  	  	listNumber = 1;
  	  	context = Global.getContext();
  	  	
    	// The dialog must be created with arguments holding dbnn and URL; the listNumber of 1 set
    	// above is overwritten here.
    	Bundle mArgs = getArguments();
    	listNumber = mArgs.getInt("dbnn");
    	encodedUrl = mArgs.getString("URL");
    	// originalUrl keeps the argument as given and is what goes into gid_list, while encodedUrl
    	// is replaced by the AFunkcia.encodUrl form and used only for the download.
    	originalUrl = encodedUrl;
    	
    	// File names depend on the list number, so each list has its own working files: for
    	// listNumber 3 they are gmxml3.xml and gmxml3.xml.gz.
    	xmlName = "gmxml" + listNumber + ".xml";
    	gzName = xmlName + ".gz";
    	file_name=gzName;
    	
    	encodedUrl = new AFunkcia().encodUrl(encodedUrl);
    	
    	dataDir = Environment.getDataDirectory().getAbsolutePath() + "/data/am.gm.tv.gm_tv/";
    	zipPath = dataDir + file_name;
    	xmlPath = dataDir + xmlName;
    	
    	update = (TextView) view.findViewById(R.id.textUpdateg);
    	
    	// Both working files are deleted by name before downloading, and insert_min_max deletes
    	// them again after a committed import.
    	new AFunkcia().delFile(xmlName);
    	new AFunkcia().delFile(gzName);
    	
    	// Codes of x used below: 1 means the work goes on, 20 means cancelled by onCancel, 2 to 8
    	// are download failures, 11 marks a file that is not gzip, and 12 to 14, 121 and 141 are
    	// parse failures.
    	x=1;
    	new Thread(new Runnable() {
            public void run() {
            	
            	File file;
        		FileOutputStream fileOutput = null;
        		InputStream inputStream = null;
        		byte[] buffer;
        		int bufferLength;
        		URL url;
        		int lastModified = 0;
            	
              	// count numbers the display-name rows of this import; insert_min_max stores it as
              	// baza_kol.
              	count=0;
                	try {
                		url = new URL(encodedUrl);
                		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                		// getLastModified gives milliseconds, or 0 when the server sends no
                		// header. Dividing by 10000 gives 10-second units that fit an int and
                		// match formatDate: 1,700,000,000,000 ms becomes 170,000,000.
                		long date = connection.getLastModified();
                		date=date/10000L;
                		
                		lastModified = (int)date;
                		
                    	try {
                      		// The 8-second read timeout applies to each read; a stalled server
                      		// raises a SocketTimeoutException, an IOException, and so ends with x
                      		// = 3.
                      		connection.setReadTimeout(8000);
          		
                  	    	inputStream = new BufferedInputStream(connection.getInputStream());
  		  		
                  	    	// формируем объект File, который содержит путь к файлу
                  	    	file = new File(dataDir + file_name);
                    		fileOutput = new FileOutputStream(file);
  		  		 		 
                    		buffer = new byte[512];
  		  		 	    
                    		// Copies in 512-byte blocks until read returns -1. x is rechecked
                    		// before each write so a cancel stops the copy, and the partial file
                    		// is then deleted below.
                    		while ( (bufferLength = inputStream.read(buffer)) > -1 ) {
                    			if(x == 20)
                    				break;
                    			fileOutput.write(buffer, 0, bufferLength); //add the data in the buffer to the file
                    		}
                  			
                    		fileOutput.close();
                    		inputStream.close();
  		  		 
                  			if(x == 20)
                  				new AFunkcia().delFile(file_name);
                   		}
                    	catch (UnknownHostException e) {
                    		// UnknownHostException is caught before IOException, its superclass,
                    		// so an unreachable host keeps its own code 2.
                    		x = 2;
                    		e.printStackTrace();
                    	} catch (IOException e) {
                    		x = 3;
                    		e.printStackTrace();
                    	} catch (Exception e) {
                    		x = 4;
                    		e.printStackTrace();
                    	}
                    	finally{
                    		try {
                    			// Closes the streams again for the paths where an exception
                    			// skipped the closes above; the connection is released in every
                    			// case.
                    			if(fileOutput != null) fileOutput.close();
                    			if(inputStream != null) inputStream.close();
                    		} catch (IOException e) {
                    			e.printStackTrace();
                    		}
                    		connection.disconnect();
                    	}
                			
               		} catch (MalformedURLException e) {
               			// These outer catches cover URL creation and openConnection: a malformed
               			// URL gives 7 and a failing open gives 5, both with the bad_url text in
               			// result.
               			result = getResources().getString(R.string.bad_url);
               			x = 7;
               			e.printStackTrace();
               		} catch (IOException e) {
               			result = getResources().getString(R.string.bad_url);
               			x = 5;
               			e.printStackTrace();
               		} catch (Exception e) {
               			x = 8;
               			e.printStackTrace();
               		}
                	// Reports the download outcome on the UI thread through handler: a cancel
                	// dismisses at once, success shows the unpack message, and any error code
                	// shows epg_eror1 for three seconds before dismissing. The sleep runs on the
                	// worker thread, not the UI thread.
                	if(x == 20)
                		handler.post(new Runnable() {
                			public void run() {
                				dismiss();
                		}});
                	else if(x == 1)
                	handler.post(new Runnable(){
                				public void run() {
                					update.setText("  " + getResources().getString(R.string.epg_unzip));
                			}});
                	else {
                	handler.post(new Runnable(){
                		public void run() {
                			update.setText("  " + getResources().getString(R.string.epg_eror1));
        				}});
                	        try {
        						Thread.sleep(3000);
        					} catch (InterruptedException e) {
        						e.printStackTrace();
        					}
                	        handler.post(new Runnable(){
                	    		public void run() {
                	    			dismiss();
                	    	}});
                	}
                	
                	if(x==1){
                	//rasarhivuem
                	try{
                		FileInputStream fis = new FileInputStream(zipPath);
                        // GZIPInputStream raises an IOException when the download is not gzip
                        // data; x = 11 then lets the parse step try the downloaded file as plain
                        // XML.
                        InputStream is = new BufferedInputStream(new GZIPInputStream(fis));
                        
                        OutputStream output = new BufferedOutputStream(new FileOutputStream(xmlPath));
                        byte[] data = new byte[1024];
                        int count;
                        while((count = is.read(data)) != -1)
                        {
                            output.write(data, 0, count);
                        	if(x==20)
                        		break;
                        }
                        output.close();
                        is.close();
                	}
                	catch(IOException e){
                		e.printStackTrace();
                		x=11;
                	}
                	
                	// A cancel during unpacking removes the downloaded archive and closes the
                	// dialog; later stages skip because x is 20.
                	if(x==20){
              		  	new AFunkcia().delFile(file_name);
              		  	handler.post(new Runnable(){
                			public void run() {
                				dismiss();
                		}});
                	}
                	
                	//poluchim nomer kodirovki
                	if(x==1 || x==11){
                	// With x = 11 nothing was unpacked, so the downloaded file itself is parsed.
                	if(x==11)
                		xmlPath=zipPath;
                	
                		// First check: reads the file through an InputStreamReader with the
                		// platform default charset and stops at the first tv start tag, setting
                		// xmlEncoding to 1 so that the import reads the file the same way.
                		try {
                        	XmlPullParserFactory parserFactory;
                    		parserFactory = XmlPullParserFactory.newInstance();
                    		parserFactory.setNamespaceAware(true); 
                    		XmlPullParser parser = parserFactory.newPullParser();  
                    		int tvTags=0;	
                    		FileInputStream fileIS = new FileInputStream(xmlPath);  
                    		parser.setInput(new InputStreamReader(fileIS));
  
                    		// x stays 11, or turns 13, if the document ends without a tv element, and
                    		// that counts as a failure below.
                    		while (parser.getEventType()!=XmlPullParser.END_DOCUMENT){  			
                    			if(parser.getEventType()==XmlPullParser.START_TAG)
                    				if(parser.getName().equals("tv")){
                    			x=1;
                    			xmlEncoding=1;
                    			tvTags++;
                    			}
                    			if(tvTags==1)
                    				break;
                    			parser.next();
                    			}	
                    		if(tvTags==0 && x==1)
                    			x=13;
                    		}	
                    		catch(XmlPullParserException ex){
                    			// A parse error leads to the second check below, which uses an
                    			// explicit utf-8 input; an IO error gives 14 and ends the work.
                    			x=12;
                    			ex.printStackTrace();
                    			}	
                    		catch(IOException ex){
                    			x=14;
                    			ex.printStackTrace();
                    			} 
            
           
                    		// Second check: the same scan, but the parser gets the raw stream with
                    		// the name utf-8 and records xmlEncoding 2. If no tv tag is found
                    		// here, x stays 12 and counts as a failure.
                    		if(x==12)
                    		try {
                        	XmlPullParserFactory parserFactory;
                    		parserFactory = XmlPullParserFactory.newInstance();
                    		parserFactory.setNamespaceAware(true); 
                    		XmlPullParser parser = parserFactory.newPullParser();  
                    		int tvTags=0;
                    		FileInputStream fileIS = new FileInputStream(xmlPath);  
                    		parser.setInput(fileIS, "utf-8");
                
                    		while (parser.getEventType()!=XmlPullParser.END_DOCUMENT){  			
                    			if(parser.getEventType()==XmlPullParser.START_TAG)
                    				if(parser.getName().equals("tv")){
                    			x=1;
                    			xmlEncoding=2;
                    			tvTags++;
                    			}
                    			if(tvTags==1)
                    				break;
                    			parser.next();	
                    			}
                    		}
                    		catch(XmlPullParserException ex){
                    			x=121;
                    			ex.printStackTrace();
                    			}
                    		catch(IOException ex){
                    			x=141;
                    			ex.printStackTrace();
                    			}
                	
                		}
            
                	// Any code other than success or cancel shows epg_eror2 for three seconds and
                	// then dismisses; the import below is skipped.
                	if(x != 1 && x != 20){
                	handler.post(new Runnable(){
                		public void run() {
                			update.setText("  " + getResources().getString(R.string.epg_eror2));
        				}});
                	        try {
        						Thread.sleep(3000);
        					} catch (InterruptedException e) {
        						e.printStackTrace();
        					}
                	        handler.post(new Runnable(){
                	    		public void run() {
                	    			dismiss();
                	    	}});
                	}
                	
                	//zainst
                	if(x==1){
                		// dbReady stays 0 unless the import commits; the finally block and
                		// insert_min_max read it.
                		dbReady=0;
                		
                		DBHelper listHelper = new DBHelper(context.getApplicationContext());
          		 
                		db = listHelper.getWritableDatabase();
                		db.beginTransaction();
                    	 
                		try {
                			ContentValues cv = new ContentValues();
                			cv.put("name_l", originalUrl.split("://")[1].split("/")[0]);
                			cv.put("url_l", originalUrl);
                			cv.put("desc_l", "");
                			cv.put("dbn_l", listNumber);
                    	    // sv1 stores the server's last-modified time in 10-second units, or 0
                    	    // when the server sent none.
                    	    cv.put("sv1", lastModified);
                    	    cv.put("sv2", 0);
                    	    cv.put("sv3", 0);
                    	    cv.put("coment", "");
                    	    db.insert("gid_list", null, cv);		
                    	
                    	    db.setTransactionSuccessful();
                		} finally {
                			db.endTransaction();
                		}
                		listHelper.close();
                		
                		// baza_ok for this list is set to 0 once the gid_list row is written.
                		editor = gidPrefs.edit();
    					editor.putInt("baza_ok" + listNumber, 0);
    					editor.commit();
    					
                		// The dialog is dismissed before the import, so onDismiss shows
                		// FragmentSpisokGid while this thread goes on filling the list database.
                		handler.post(new Runnable(){
                    		public void run() {
                    			dismiss();
                		}});
                		
                		// Only list numbers 1 to 5 select a database helper, each with its own
                		// database class; any other number leaves dbHelper unset.
                		if(listNumber==1)
                    		dbHelper = new DBHelper1(context.getApplicationContext());
                		else if(listNumber==2)
                			dbHelper = new DBHelper2(context.getApplicationContext());
                		else if(listNumber==3)
                			dbHelper = new DBHelper3(context.getApplicationContext());
                		else if(listNumber==4)
                			dbHelper = new DBHelper4(context.getApplicationContext());
                		else if(listNumber==5)
                			dbHelper = new DBHelper5(context.getApplicationContext());
                		
                		// gid_baza_ok marks the import state: 1 is written before the import, 2 if
                		// it ends without a commit, and insert_min_max writes 0 after a commit.
                		editor = gidPrefs.edit();
        				editor.putInt("gid_baza_ok" + listNumber, 1);
        				editor.commit();
                  	 
                	// The whole import is one transaction: the deletes and every insert are rolled
                	// back by endTransaction unless setTransactionSuccessful was called, so an
                	// aborted or failed import leaves the previous data in place.
                	db = dbHelper.getWritableDatabase();
                	db.beginTransaction();
                    	    		
                    	try {
                    		if(x==1){
                    			//ocictitb vsu bazu
                    			db.delete("gid_ch_id", null, null);
                    			db.delete("gid_icon_id", null, null);
                    			db.delete("program", null, null);
                    			
                    			// Each ContentValues is reused for its table; every insert puts
                    			// the same keys again, so the previous row's values are
                    			// overwritten and not carried over.
                    			ContentValues cvCh = new ContentValues();
                    			ContentValues cvChi = new ContentValues();
                    			ContentValues cv = new ContentValues();

                    			try{
                    				// State carried between parser events: start and stop stay set
                    				// from the programme start tag until its end tag, and title,
                    				// desc and category collect its child texts.
                    				String fgid = "";
                    				String title = "";
                    				String desc = "";
                    				String category = "";
                    				String tag = "";
                    				String text = "";
                    				String start = "";
                    				String stop = "";
                   					
                    				XmlPullParserFactory parserFactory;
                    				parserFactory = XmlPullParserFactory.newInstance();
                    				parserFactory.setNamespaceAware(true); 
                    				XmlPullParser parser = parserFactory.newPullParser();  
                    				FileInputStream fileIS = new FileInputStream(xmlPath);
                    				// Reads the file with the input setup that passed the check
                    				// above, chosen by xmlEncoding.
                    				if(xmlEncoding==1)
                    					parser.setInput(new InputStreamReader(fileIS));
                    				else
                    					parser.setInput(fileIS, "utf-8");
                    				
                    				int ei;
                    				// Pull loop over the whole file: start tags set ids and
                    				// attributes, text events keep the latest text, and end tags
                    				// turn the collected text into rows.
                    				while (parser.getEventType()!=XmlPullParser.END_DOCUMENT){  
                    					ei = parser.getEventType( ); 
                    					switch (ei){
                    					case XmlPullParser.START_TAG:
                    						// fgid carries the current channel id from the channel
                    						// start tag to its icon and display-name rows. It is
                    						// cleared at the closing channel tag and after each
                    						// programme. An icon inside a programme (start is set there)
                    						// is its picture, not the channel's logo.
                    						tag = parser.getName();
                    						if(tag.equals("channel")){
                    							// The id attribute of a channel element becomes the
                    							// id for its display-name and icon rows.
                    							for (int i = 0; i < parser.getAttributeCount( ); i++){  
                    								if(parser.getAttributeName(i).equals("id")){
                    									fgid=parser.getAttributeValue(i);
                    									break;
                    								}
                    							}
                    						}else if(tag.equals("icon") && start.equals("")){
                    							for (int i = 0; i < parser.getAttributeCount( ); i++){
                    								if(parser.getAttributeName(i).equals("src")){
                					    				String icon = parser.getAttributeValue(i);
                					    				
                					    				//zapisuem v bazu
                         						    	   cvChi.put("idgid", fgid);
                       						    	   cvChi.put("icongid", icon);
                       						    	   db.insert("gid_icon_id", null, cvChi);
                       						    	   break;
                    								}
                    							}
                    						}else if(tag.equals("programme")){
                    							// A programme tag gives its start and stop times and
                    							// its channel id. The channel value goes into fgid,
                    							// so programme rows and channel rows share the same
                    							// id.
                    							for (int i = 0; i < parser.getAttributeCount( ); i++){
                    							if(parser.getAttributeName(i).equals("start")){
                					    				start = parser.getAttributeValue(i);
                					    				}
                    							else if(parser.getAttributeName(i).equals("stop")){
                    			    				stop = parser.getAttributeValue(i);
                    			    				}
                    							if(parser.getAttributeName(i).equals("channel")){
                    							fgid=parser.getAttributeValue(i);
                    							}
                    							}
                    						}
                    						break;
                    					case XmlPullParser.TEXT:
                    						// Every text event overwrites text, including
                    						// whitespace between tags. Each closing tag that
                    						// consumes text clears it again.
                    						text = parser.getText();
                    						break;
                    					case XmlPullParser.END_TAG:
                    						if(parser.getName().equals("channel")){
                    							fgid="";
                    						} else if(parser.getName().equals("display-name")) {			    				  
                    							// Each display-name end tag becomes a row of
                    							// gid_ch_id; a channel with several display names
                    							// gets several rows with the same idgid and
                    							// consecutive numbers.
                    							String gidname = text ;
                    							count++;
            								
                    							//zapisuem v spisok
                    							cvCh.put("number", ""+count);
                    							cvCh.put("idgid", fgid);
                    							cvCh.put("displaygid", gidname);
                    							cvCh.put("namef", new AFunkcia().newNameF(gidname));
                    							db.insert("gid_ch_id", null, cvCh);
                    							text = "";
                    						} else if(parser.getName().equals("title")){
                    							title = text;
                    							text = "";
                    						} else if(parser.getName().equals("desc")){
                    							desc = text;
                    							text = "";
                    						} else if(parser.getName().equals("category")) {
                    							// Several category elements are joined with a comma:
                    							// News and then Sport give News, Sport.
                    							if(!category.equals(""))
                    								category = category + ", " + text;
                    							else
                    								category = text;
                    							text = "";
                    						}else if(parser.getName().equals("programme")){
            							
                    							// Times are stored as ints in 10-second units from
                    							// formatDate; a missing or unreadable start or stop
                    							// is stored as 0.
                    							int startDate = formatDate(start);
                    							int stopDate = formatDate(stop);
            							
                    							cv.put("idgid", fgid);
                    							cv.put("start", startDate);
                    							cv.put("stop", stopDate);
                    							cv.put("title", title);
                    							cv.put("desc", desc);
                    							cv.put("category", category);
                    							db.insert("program", null, cv);
                    							// All programme fields are reset after the insert,
                    							// so the next programme starts empty.
                    							title="";
                    							desc="";
                    							category="";
                    							text="";
                    							fgid="";
                    							start="";
                    							stop="";
                    						}
                    						break;
                    					}

                    					// startTr becomes 20 when the watcher sees gm_start set to
                    					// 1. This check after each event ends the loop and
                    					// prevents the commit below.
                    					if(startTr == 20)
                    						break;

                    					parser.next();
                    				}
                    				// Commits only when the loop reached the end of the document
                    				// without an abort.
                    				if(startTr != 20){
                    					dbReady=1;   
                    					db.setTransactionSuccessful();
                    				}
                    			}
                    			catch(XmlPullParserException ex){
                    				ex.printStackTrace();
                    			}
                    			catch(IOException ex){
                    				count=0;
                    				ex.printStackTrace();
                    			}
                    		}
                    	} finally {
                    		// endTransaction commits or rolls back. Setting startTr to 20 also
                    		// ends the watcher, which exits once startTr is no longer 10.
                    		db.endTransaction();
                    		startTr = 20;
                    		if(dbReady!=1){
                        		editor = gidPrefs.edit();
            					editor.putInt("gid_baza_ok" + listNumber, 2);
            					editor.commit();
            				}
                    	}
                    		
                    	// The helper is closed before insert_min_max, which opens the database
                    	// again to read the time range.
                    	dbHelper.close();
                    	
                    	insert_min_max();
                	}
                	}
                	// Whichever way the work ended, the watcher ends with it.
                	startTr = 20;
            }
            
		}).start();
		// 10 means the import may run. The worker thread sets it to 20 when it finishes, and the
		// watcher sets it to 20 to abort.
		startTr = 10;
		// watches gm_start and aborts the import when it is set
    	new Thread() {
    		public void run() {
    			try {        
    				while (true) {
    					// Polls every two seconds. It does not change x, so a gm_start seen during
    					// download or unpacking lets those stages go on, and the import that
    					// follows stops after its first parser event without a commit.
    					sleep(2000);
    					if (startTr != 10)
    						break;
    					int gm_start = gidPrefs.getInt("gm_start", 0);
    					if(gm_start==1) {
    						startTr = 20;
    						break;
    					}
    				}
    			} catch (InterruptedException e) {
    	
    			} 
    		}
  	 
    	}.start();
    	
		return view;
	}
	
	private int formatDate(String date) {
		// The pattern expects fourteen digits running from year to second, a space and a numeric
		// zone offset. The result is milliseconds divided by 10000, the same units as sv1:
		// 1,700,000,000,000 ms gives 170,000,000. A ParseException, which includes an empty
		// string, leaves the result at 0.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss Z");
		int newDateInt=0;
		try {
			Date newDate = formatter.parse(date);
			newDateInt = (int) (newDate.getTime()/10000L);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDateInt;
	}

	/**
	 * Runs only after a committed import. It reads the earliest and latest programme start, stores
	 * them with the display-name count, sets gid_baza_ok back to 0 and deletes both working files.
	 * When dbReady is not 1 it does nothing, so the files and the flag value 2 remain.
	 */
	private void insert_min_max(){
		int max=0; 
		int min=0;
		if(dbReady==1){
			db = dbHelper.getWritableDatabase();
			// MAX and MIN over start give the range in formatDate's 10-second units; rows stored
			// with 0 for an unreadable start pull the minimum down to 0.
			cursor = db.rawQuery("SELECT Max(start) FROM program", null);
			if (cursor == null)
				max=0;
			else{
				cursor.moveToFirst();
				max = cursor.getInt(0);
			}
			cursor.close();
		
			cursor = db.rawQuery("SELECT Min(start) FROM program", null);
			if (cursor == null)
				min=0;
			else{
				cursor.moveToFirst();
				min = cursor.getInt(0);
			}
			cursor.close();
			dbHelper.close();

			
			editor = gidPrefs.edit();
			editor.putInt("gid_baza_ok" + listNumber, 0);
			editor.putInt("baza_kol" + listNumber, count);
			editor.putInt("baza_1time" + listNumber, min);
			editor.putInt("baza_2time" + listNumber, max);
			editor.commit();
		
			new AFunkcia().delFile(xmlName);
			new AFunkcia().delFile(gzName);
		
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog){
		// Releases the orientation lock and replaces the content of containerg with a new
		// FragmentSpisokGid, so the list is shown again after each dismissal from the worker.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onDismiss(dialog);
   		Fragment frgm = new FragmentSpisokGid();
 		FragmentManager fragmentManager = getFragmentManager();
	  	fragmentManager.beginTransaction()
	  			.replace(R.id.containerg, frgm).commit();
	}
	
	@Override
	public void onCancel(DialogInterface dialog){
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onCancel(dialog);
		// Setting x to 20 stops the download and unpacking loops at their next check. The import
		// stage reads startTr instead, so a cancel after the import has begun does not stop it.
		x = 20;
	}
	
	/**
	 * onCreateView sets it to 1 before the worker starts, so a cancel at any time after still reads
	 * as cancelled.
	 */
	volatile int x = 20;
	SharedPreferences prefs;
	Context context;
	TextView update;
	String dataDir;
	String zipPath;
	String xmlPath;
	String encodedUrl;
	String originalUrl;
	/**
	 * Created on the thread that runs onCreateView, so the worker's posts run there and may touch
	 * update.
	 */
	Handler handler;
	/**
	 * Comes from the dbnn argument and selects the file names, the database and the preference
	 * keys.
	 */
	int listNumber;
	String file_name;
	String gzName;
	String xmlName;
	
	SharedPreferences gidPrefs;
	SharedPreferences.Editor editor;  
	/**
	 * Number of display-name rows inserted; written by the import and stored by insert_min_max.
	 */
	int count;
	/**
	 * One of DBHelper1 to DBHelper5, chosen by listNumber and shared by the import and
	 * insert_min_max.
	 */
	SQLiteOpenHelper dbHelper;
	SQLiteDatabase db;
	Cursor cursor;
	/**
	 * Set to 1 only when the import transaction was marked successful.
	 */
	int dbReady;

	/**
	 * 10 while the import may run and 20 to stop it; written by the UI, worker and watcher
	 * threads.
	 */
	volatile int startTr;
	/**
	 * 1 means reading through an InputStreamReader with the default charset, and 2 means the raw
	 * stream with utf-8; set by the checks and read by the import.
	 */
	int xmlEncoding;
	String result;

	final String LOG_TAG = "myLogs";
}
