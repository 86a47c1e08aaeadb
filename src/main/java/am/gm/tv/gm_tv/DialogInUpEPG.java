/*
 * Downloads a gzipped programme-guide file from the URL passed in the arguments, unpacks it,
 * checks that it parses and holds a tv element, and loads its channels, icons and programmes into
 * one of five SQLite databases picked by the list number. onCreateView locks the screen rotation,
 * starts a worker thread that runs download, gunzip, probe and import in that order, and starts a
 * watcher thread that polls the "gid" preferences every two seconds for a stop request. The
 * threads share the volatile status x, which onCancel sets to 20, and the volatile flag start_tr,
 * which stops the import loop. UI changes go through a Handler to the UI thread, and the outcome
 * is written to "gid" preference keys suffixed with the list number.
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
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Expects arguments "dbnn" (the list number) and "URL"; the dialog shows one status line and
 * closes itself from the worker thread through dismiss().
 */
public class DialogInUpEPG extends DialogFragment{
	
	/**
	 * Source address, run through AFunkcia.encodUrl before use.
	 */
	String url; 
	String file_name;		// Имя файла
	String xml;
	String gzFileName;
	/**
	 * put1 is the full path of the downloaded .gz file and put2 the unpacked .xml path; put2 is
	 * pointed at put1 when gunzip fails, so a server that sends plain XML still gets probed and
	 * imported.
	 */
	String put1; 		// объявление path для файла
	String put2;		// xml файл
	String result;		// Сообщение об ошибке
	/**
	 * Status code shared by both threads. 1 means all is well so far and 20 means the user
	 * cancelled. 2–8 are download failures, 11 is a gunzip failure, and 12/13/14/121/141 are XML
	 * probe failures.
	 */
	volatile int x=1;			// Код ошибки
	final String LOG_TAG = "myLogs";
	Handler handler;
	/**
	 * Counts display-name entries written to gid_ch_id; it numbers those rows, is zeroed on a read
	 * error and is saved as baza_kol.
	 */
	int entryCount;
	int pendingCount = 0;
	String dataDirPath;
	Cursor cursor;
	SQLiteOpenHelper dbHelper;
	SQLiteDatabase database;
	Context appContext;
	TextView update;
	/**
	 * List number 1 to 5; it selects DBHelper1..DBHelper5 and suffixes the file names and every
	 * preference key this class writes.
	 */
	int list_n;
	/**
	 * 1 when the FileReader probe found the tv element, 2 when only the explicit UTF-8 probe did;
	 * the import opens the file the same way.
	 */
	int xmlEncoding;
	/**
	 * 10 while the watcher thread polls, 20 to stop both the watcher and the import loop.
	 */
	volatile int start_tr;
	/**
	 * Becomes 1 only when the import loop reached the end of the document without a stop request;
	 * it gates the commit, the timestamp save and insert_min_max.
	 */
	int dbUpdated;
	SharedPreferences sPref;
	SharedPreferences sPref1;
	SharedPreferences.Editor prefEditor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// "TV" holds display settings such as ColorRad; "gid" holds the guide status keys written
		// here and the gm_start stop flag.
		sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
		sPref1 = getActivity().getSharedPreferences("gid", Context.MODE_PRIVATE);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ColorRad 0 and 1 pick one of two backgrounds; any other value keeps the default window
		// background.
		if (sPref.getInt("ColorRad", 0)==0){
			getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
		} else if (sPref.getInt("ColorRad", 0)==1){
			getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
		}
		
		View v = inflater.inflate(R.layout.dialog_instepg, null);
		 
		// Pins the current rotation for as long as the dialog is open; onDismiss and onCancel set
		// it back to unspecified.
		int orient = getActivity().getWindowManager().getDefaultDisplay().getRotation();
		if (orient==Surface.ROTATION_0){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orient==Surface.ROTATION_90){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orient==Surface.ROTATION_180){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else if (orient==Surface.ROTATION_270){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
		
		// Touching outside no longer closes the dialog, so cancelling goes through onCancel and
		// its x=20 signal.
		getDialog().setCanceledOnTouchOutside(false);
		
		// Created on the UI thread, so runnables posted from the worker run there and may touch
		// the view and call dismiss().
		handler=new Handler();
		list_n=1;
		
		appContext = Global.getContext();
		
		// принимаем данные из предыдущей активити
		Bundle args = getArguments();
		// For example dbnn=2 gives the files gmxml2.xml and gmxml2.xml.gz and keys such as
		// up_baza_ok2.
		list_n = args.getInt("dbnn");
		url = args.getString("URL");
		
		xml = "gmxml"+list_n+".xml";
		gzFileName = xml+".gz";
		file_name = gzFileName;
		// подготовка url
		url = new AFunkcia().encodUrl(url);
		
		// Получаем путь для файла
		dataDirPath = Environment.getDataDirectory().getAbsolutePath()+"/data/am.gm.tv.gm_tv/";

		put1 = dataDirPath+file_name; 		// объявление path для файла
		put2 = dataDirPath+xml;		// xml файл
		
		update = (TextView)v.findViewById(R.id.textUpdateg);

		// Clears files left by an earlier run before a new download writes them.
		new AFunkcia().delFile(xml);
		new AFunkcia().delFile(gzFileName);
		
		// ---- запускаем новую нитку на скаченные файла и додавление номеров в базу -----------------------------
        Thread newThread = new Thread(new Runnable() {
        	
            public void run() {
            	
            	//---- в этом блоке скачиваем файл из интернета --------------------------------------------------------------------------------------------------------------
            	String file_name1 = file_name;
            	entryCount = 0;
            	HttpURLConnection urlConnection = null;
            	InputStream in = null;
            	FileOutputStream out = null;
            	
            	// получаем время не обходимое для удаления старых данных
        		java.util.Date curDate = Calendar.getInstance().getTime();
        		// Times in this class are counted in 10-second units to fit an int; 34560 units is
        		// 345600 seconds, i.e. four days, so programmes starting more than four days ago
        		// are later deleted.
        		int curTime = (int) (curDate.getTime() / 10000);
        		int curTime_table_delete = curTime-34560;
			
				// Server Last-Modified time in the same 10-second units; HttpURLConnection reports
				// 0 when the header is absent, so 0 is what gets saved then.
				int clok_url=0;

            	try {
    				URL fileUrl = new URL(url);		// адрес файла
    				clok_url = 0;
    				
    				try {
						urlConnection = (HttpURLConnection)fileUrl.openConnection();
						// время изменения файла на сервере
						clok_url = (int) (urlConnection.getLastModified()/10000);
    				
	    				// Настраиваем соединение
	    				try {
	                        // Each read may block for at most 8 seconds before an exception ends
	                        // the download with code 3.
	                        urlConnection.setReadTimeout(8000);
	                        // Начитываем данные
	                        in = new BufferedInputStream(urlConnection.getInputStream());
	                        // Записываем в файл
	                        File file = new File(dataDirPath + file_name1);
	                        out = new FileOutputStream(file);
	                        // Copies in 512-byte chunks and checks x before each write, so a
	                        // cancel stops the copy after at most one more chunk.
	                        byte[] buffer = new byte[512];
	                        int count = in.read(buffer);
	                        while(count>-1) {
	                        	if (x!=20){
	                        		out.write(buffer, 0, count);
	                        		count = in.read(buffer);
	                        	} else {
	                        		break;
	                        	}
	                        } 
	                        out.close();
	                        in.close();
	                        
	                        // A cancelled download leaves a partial file, which is removed here.
	                        if(x == 20){
	                        	AFunkcia af = new AFunkcia();
	                        	af.delFile(file_name1);
	                        }
	                    } catch (UnknownHostException e) {
	                    	x=2;
	        				e.printStackTrace();
	        			} catch (IOException e) {
	        				x=3;
	        				e.printStackTrace();
	        			} catch (Exception e) {
	        				x=4;
	        				e.printStackTrace();
	        			} finally {
	                        try {
	                        	if (out != null) out.close();
	                        	if (in != null) in.close();
	                        } catch (IOException e) {
	                        	e.printStackTrace();
	                        }
	                        // Runs on success and failure alike; the streams are closed again
	                        // above, which is harmless after an earlier close.
	                        urlConnection.disconnect();
	                    }

					} catch (IOException e1) {
						result = getResources().getString(R.string.bad_url);
						x=5;
						e1.printStackTrace();
					}
				} catch (MalformedURLException e) {
					result = getResources().getString(R.string.bad_url);
					x=7;
					e.printStackTrace();
				} catch (Exception e) {
					x=8;
					e.printStackTrace();
				}
            	
	            // --- показываем результат скачивания ---------------------------------------------------------------------------------------------------------------
            	if (x == 20) {
                    handler.post(new Runnable() { public void run() { 

                            dismiss();
                              
                        }});
	            } else if (x==1) {
		            handler.post(new Runnable() { public void run() { 

			                    update.setText("  "+getResources().getString(R.string.epg_unzip));
			                          
			            }});
		        } else {
		        	
		        	handler.post(new Runnable() { public void run() { 

		                    update.setText("  "+getResources().getString(R.string.epg_eror1));
		                          
		            }});
	
		            //--------------------------------------------------------------------
		            try {
		                // The pause runs on the worker thread, so the UI stays responsive while
		                // the error text is visible.
		                Thread.sleep(3000);
		            } catch (InterruptedException e) {
		               e.printStackTrace();
		            };

		        	handler.post(new Runnable() { public void run() { 

		                    dismiss();
		                          
		            }});

		        }
            	
            	// --- распаковываем xml з gz -------------------------------------------------------------------------------
            	if (x==1) {
            		
            		try {
            			FileInputStream fin = new FileInputStream(put1);
            			InputStream in1 = new BufferedInputStream(new GZIPInputStream(fin));
        				OutputStream out1 = new BufferedOutputStream(new FileOutputStream(put2));
        				byte[] buf = new byte[1024];
        				// Reads 1 KB at a time and stops after the current write once x becomes
        				// 20.
        				for( int b; (b = in1.read(buf)) != -1; ) {
        					out1.write(buf, 0, b);
        	            	if (x==20) break;
        	            }
        				out1.close();
        				in1.close();
        			} catch (IOException e2) {
        				e2.printStackTrace();
        				x=11;
        			}
            		
            		if(x == 20){
            			AFunkcia af = new AFunkcia();
            			af.delFile(file_name1);
		                 handler.post(new Runnable() { public void run() { 

			                		dismiss();
			                        
			               }});
	            	}
            	//---- конец распаковки --------------------------------------------------------------
            	
            	// --- проверяем правилъно ли скачали xml файл для чтения из интернета ---------------------------------------------------------------------------
            	if (x==1 || x==11){
	                	if (x==11) put2=put1;
	                	try {
            				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            				factory.setNamespaceAware(true);
            				XmlPullParser xpp = factory.newPullParser();
            				
            				boolean tag_id = false;
            				
            				// The first probe reads with the platform default charset and stops at
            				// the first start tag named tv, so only the head of a large file is
            				// parsed.
            				xpp.setInput( new FileReader ( put2 ) );
	                		
            				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
            					if(xpp.getEventType() == XmlPullParser.START_TAG){
            						String xpptag = xpp.getName();
            						if (xpptag.equals("tv")) {
            							x=1;
            	            			xmlEncoding=1;
            	            			tag_id = true;
            	            		}
            					}
            					if (tag_id)	break;
            				xpp.next();
            				}
            				// A document without a <tv> element is no guide.
            				if (!tag_id && x==1) x=13;
            				
            			} catch (XmlPullParserException e) {
            				x=12;
            				e.printStackTrace();
            			} catch (IOException e) {
            				x=14;
            				e.printStackTrace();
            			}
                	// Retried only on a parse error, now with the stream declared UTF-8; reaching
                	// the end without a tv element leaves x at 12.
                	if (x==12){
                		
                		try {
                			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                			factory.setNamespaceAware(true);
                    		XmlPullParser xpp = factory.newPullParser();
                    		
                    		boolean tag_id = false;
                    		
                    		xpp.setInput(new FileInputStream(put2), "utf-8");
	                		
                    		while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    			if(xpp.getEventType() == XmlPullParser.START_TAG){
                    				String xpptag = xpp.getName();
                    				if (xpptag.equals("tv")) {
                    					x=1;
                    	    			xmlEncoding=2;
                    	    			tag_id = true;
                    	    		}
                    			}
                    			if (tag_id)	break;
                    		xpp.next();
                    		}
                			
                		} catch (XmlPullParserException e) {
                			x=121;
                			e.printStackTrace();
                		} catch (IOException e) {
                			x=141;
                			e.printStackTrace();
                		}
                	}
            	}
            	
            	// --- xml файл не прочитался -------------------------------------------------------------------------------
            	if (x!=1 && x!=20){
            		
            		handler.post(new Runnable() { public void run() { 

		                    update.setText("  "+getResources().getString(R.string.epg_eror2));
		                          
		            }});
            		
            		try {
		                Thread.sleep(3000);
		            } catch (InterruptedException e) {
		               e.printStackTrace();
		            }
            		
            		handler.post(new Runnable() { public void run() { 

		                    dismiss();
		                          
		            }});
            	}
            	//---------------------------------------------------------------------------------------------------------------------------------------------
            	if (x==1){
	            	// --- - записываемь хмл в базу данных ---------------------------------------------------------------------------------------------------------
	                	
	                //--- запишем данные в бас данных -----------------------------------------------------------
	                	dbUpdated = 0;
	                	// 1 marks the import as running; it ends as 0 in insert_min_max on success
	                	// or 2 in the finally block on failure.
	                	prefEditor = sPref1.edit();
	                	prefEditor.putInt("up_baza_ok"+list_n, 1);
	                	prefEditor.commit();
	                	
	                	// The dialog closes before the import starts, so cancelling no longer
	                	// reaches it; only the watcher thread can stop it from here on.
	                	handler.post(new Runnable() { public void run() { 

		                    dismiss();
		                          
		            }});
	                	
	                	// --- выберем базу данных по номеру списка
	                	if (list_n == 1) {
	                		dbHelper = new DBHelper1(appContext.getApplicationContext());
	                	} else if (list_n == 2) {
	                		dbHelper = new DBHelper2(appContext.getApplicationContext());
	                	} else if (list_n == 3) {
	                		dbHelper = new DBHelper3(appContext.getApplicationContext());
	                	} else if (list_n == 4) {
	                		dbHelper = new DBHelper4(appContext.getApplicationContext());
	                	} else if (list_n == 5) {
	                		dbHelper = new DBHelper5(appContext.getApplicationContext());
	                	}
	                	database = dbHelper.getWritableDatabase();
	                	
	                	//--- открываем транзакцию -------------------------------------------------------------
	                	database.beginTransaction();
	                	try {
	                		
	                		// text keeps the most recent TEXT event and the other fields collect
	                		// one programme until its end tag writes them out.
	                		String id = "";
	                		String icon = "";
	                		String text = "";		// текст последнего тега
	                		String start = "";
	                		String stop = "";
	                		String tit = "";
	                		String des = "";
	                		String katg = "";
	                		
	                		int time_start;
	                		int time_stop;
	                		

	                		ContentValues cv = null;
	                		ContentValues cvb = null;
	                		ContentValues cvp = null;
	                		
	                		//---  --------------------------------------------------------------------------------------------------------------------------------
	                		if (x==1){
	                			
	                			// Programmes starting before the four-day cutoff are removed from
	                			// every channel.
	                			database.delete ("program", "start < ?", new String[]{Integer.toString(curTime_table_delete)});
	                			
	                			cv = new ContentValues();
	                			cvb = new ContentValues();
	                			cvp = new ContentValues();
	                			// channels whose old programmes from the new file's first one on are gone
	                			HashSet<String> renewed = new HashSet<String>();
	                			
		                		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			    				factory.setNamespaceAware(true);
			    				XmlPullParser xpp = factory.newPullParser();
			    				
			    				// Opens the file the way the successful probe did, default charset
			    				// for 1 and UTF-8 for 2.
			    				if (xmlEncoding==1){
			    					xpp.setInput(new InputStreamReader(new FileInputStream(put2)));
			    				} else {
			    					xpp.setInput(new FileInputStream(put2), "utf-8");
			    				}
			    				
			    				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
			    					
			    					if(xpp.getEventType() == XmlPullParser.START_TAG){
							        	// The channel id set here is used by the icon and
							        	// display-name rows written inside this channel element.
							        	if (xpp.getName().equals("channel")) {
							        		for(int k=0;k<xpp.getAttributeCount();k++){
							        			
							        			if(xpp.getAttributeName(k).equals("id")){
							        				id=xpp.getAttributeValue(k);
							        				break;
							        			}
							        		}
							        		
							        	} else if (xpp.getName().equals("icon") && start.equals("")) {
							        		// An icon inside a programme (start is set there) is its picture,
							        		// not the channel's logo.
							        		for(int k=0;k<xpp.getAttributeCount();k++){
							        			
							        			if(xpp.getAttributeName(k).equals("src")){
							        				icon=xpp.getAttributeValue(k);
							        				try {
							        					// Any older icon row for the channel is replaced;
							        					// cvb is reused, and each put overwrites the same
							        					// two keys.
							        					database.delete ("gid_icon_id", "idgid = ?", new String[]{id});
							        				} catch (Exception e) {
					        							e.printStackTrace();
					        						};
							        				cvb.put("idgid", id);
							        				cvb.put("icongid", icon);
							        				database.insert("gid_icon_id", null, cvb);
							        				break;
							        			}
							        		}
							        		
							        	} else if (xpp.getName().equals("programme")) {
        	
							        		// start, stop and channel are taken from attributes
							        		// and held until the programme end tag writes the row.
							        		for(int k=0;k<xpp.getAttributeCount();k++){
							        			if(xpp.getAttributeName(k).equals("start")){
							        				start=xpp.getAttributeValue(k);
							        			} else if(xpp.getAttributeName(k).equals("stop")){
							        				stop=xpp.getAttributeValue(k);
							        			}
							        			if(xpp.getAttributeName(k).equals("channel")){
							        				id=xpp.getAttributeValue(k);
							        			}
							        		}
							        	}
							        	
			        				} else if(xpp.getEventType() == XmlPullParser.END_TAG) {
			        					
			        					// Clearing id keeps the next channel's rows from
			        					// inheriting this one.
			        					if (xpp.getName().equals("channel")) {
			        						id="";
			        			        } else if (xpp.getName().equals("display-name")) {
			        			        	// A display name already stored is deleted first, so
			        			        	// names stay unique; rows get numbers 1, 2, 3 in file
			        			        	// order.
			        			        	try {
					        					database.delete ("gid_ch_id", "displaygid = ? ", new String[]{text});
					        				} catch (Exception e) {
			        							e.printStackTrace();
			        						};
			        			        	entryCount++;
			        			        	cv.put("number", ""+entryCount);
			        			        	cv.put("idgid", id);
			        			        	cv.put("displaygid", text);
			        			        	cv.put("namef", new AFunkcia().newNameF(text));
			        			        	database.insert("gid_ch_id", null, cv);
			        			        	text="";
			        			        } else if (xpp.getName().equals("title")) {
			        			        	// At an end tag, text holds the element's last text
			        			        	// event, which becomes the field value.
			        			        	tit=text;
			        			        	text="";
			        			        } else if (xpp.getName().equals("desc")) {
			        			        	des=text;
			        			        	text="";
			        			        } else if (xpp.getName().equals("category")) {
			        			        	// несколько категорий собираем через запятую
			        			        	if (!katg.equals("")){
			        			        		// For example categories "News" then "Sport" give
			        			        		// katg "News, Sport".
			        			        		text=katg+", "+text;
			        			        	}
			        			        	katg=text;
			        			        	text="";
			        			        } else if (xpp.getName().equals("programme")) {
			        			        	
			        			        	// Both times become 10-second units; an unparsable
			        			        	// time becomes 0.
			        			        	time_start = formatDate(start);
			        	            		time_stop = formatDate(stop);

							        		cvp.put("idgid", id);
							            	cvp.put("start", time_start);
							            	cvp.put("stop", time_stop);
							            	cvp.put("title", tit);
							            	cvp.put("desc", des);
							            	cvp.put("category", katg);
							            		
							            	// Only the first programme of each channel in the file
							            	// deletes that channel's rows starting at or after its
							            	// start; later programmes of the same channel are just
							            	// inserted. For example, if channel A's first
							            	// programme starts at T, older A rows from T on go
							            	// once, and rows before T stay.
							            	if (renewed.add(id)) {
							            		database.delete("program", "idgid = ? and start >= ?", new String[]{id, Integer.toString(time_start)});
							            	}
							            	database.insert("program", null, cvp);
							            		
							            	// Resetting start also makes later icon tags count as
							            	// channel logos again.
							            	des = "";
							            	start = "";
							            	text = "";
							            	katg = "";
							            	id = "";
							            	tit = "";
							            	stop = "";
			        			        }
							        							        	
									} else if(xpp.getEventType() == XmlPullParser.TEXT) {
										text=xpp.getText();
									}
								//----------------------------------------------------------------------
								// indikator stopa
			        				if (start_tr==20) break;
							    xpp.next();
		        			}
			    			
			    			// Commits only when the loop ran to END_DOCUMENT.
			    			if (start_tr!=20) {
			    				//--- если закончили записи в базу установим успешную транзакцию
			    				dbUpdated=1;
		        				database.setTransactionSuccessful();
			    			}
	        			}
	                	} catch (XmlPullParserException e) {
            				e.printStackTrace();
            			} catch (IOException e) {
            				// A read error resets the count so a failed import does not report
            				// entries.
            				entryCount=0;
            				e.printStackTrace();
            			} finally {
            				//--- Закрываем транзакцию
            				database.endTransaction();
		                	
		                    // Ends the watcher loop whatever the import's outcome.
		                    start_tr = 20;
		                    //--- о том что бас данных не успешно эконилес
		                    if (dbUpdated != 1) {
    		                	prefEditor = sPref1.edit();
    		                	prefEditor.putInt("up_baza_ok"+list_n, 2);
    		                	prefEditor.commit();
		                    }
            			}
	                	
	                	// insert_min_max reopens the database through the same helper and closes
	                	// it again.
	                	dbHelper.close();
	                	
		                if (dbUpdated == 1) {
			                //--- запишем в настройки время изменения файла на сервере
			                prefEditor = sPref1.edit();
			                // The server's Last-Modified value is stored only after a successful
			                // import.
			                prefEditor.putInt("up_clos_ok"+list_n, clok_url);
			                prefEditor.commit();
			                //--- установим значчения начала и конца загрузки для лист view
			                insert_min_max();
		                }
		                //---- тут закончится блок скачивания xml  данных -----------------------------------------------------------------------------------------------
            	}
            	}
            	// Whichever way the work ended, the watcher ends with it.
            	start_tr = 20;
            }
        }); // end new thread

        // Стартуем нить
        newThread.start();
        
        // The watcher loops only while start_tr is 10; the worker sets it to 20 when it finishes.
        start_tr = 10;
        // запускаем нитку, которая останавливает запись в базу по флагу gm_start
        new Thread() {
            public void run() {
            	// Polls every two seconds; gm_start equal to 1 in the "gid" preferences stops the
            	// import at its next parser event.
            	while (start_tr == 10) {
            			
    					try {
    						sleep(2000);
    					} catch (InterruptedException e) {
    						return;
    					}
    					if (sPref1.getInt("gm_start", 0)==1) {
    						start_tr = 20;
    					    break;
    					}
    			}
            }
        }.start();
	
		return v;
	}

	/**
	 * Parses times such as 14 digits followed by a zone offset like "+0200" and returns
	 * milliseconds divided by 10000; the int holds about 680 years of such units after 1970, and a
	 * parse failure returns 0.
	 */
	private int formatDate(String data) {
		
		DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss Z");

		Date date = null;
		int time = 0;
		try {
			date = formatter.parse(data);
			long milisec = date.getTime();
			time = (int) (milisec / 10000);
			
		} catch (ParseException e) {
			time = 0;
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Runs only after a committed import; reads the earliest and latest programme start over the
	 * whole program table, stores them with the entry count, marks the status 0 and deletes both
	 * downloaded files.
	 */
	private void insert_min_max(){
		
		int max_dn = 0;
		int min_dn = 0;
		
		if (dbUpdated==1){
		
			database = dbHelper.getWritableDatabase();
			
			// Получим Max start
			cursor = database.rawQuery("SELECT Max(start) FROM program", null);
			if (cursor != null)
			{
				cursor.moveToFirst (); 
				max_dn = cursor.getInt(0);
			}
			cursor.close();
			
			// Получим Min start
			cursor = database.rawQuery("SELECT Min(start) FROM program", null);
			if (cursor != null)
			{
				cursor.moveToFirst (); 
				min_dn = cursor.getInt(0);
			}
			cursor.close();
			
			dbHelper.close();
			
			prefEditor = sPref1.edit();
			prefEditor.putInt("up_baza_ok"+list_n, 0);
			prefEditor.putInt("baza_kol"+list_n, entryCount);
			prefEditor.putInt("baza_1time"+list_n, min_dn);
			prefEditor.putInt("baza_2time"+list_n, max_dn);
			prefEditor.commit();
			
			AFunkcia af = new AFunkcia();
			af.delFile(xml);
			af.delFile(gzFileName);
		}
	}
	
	// --- конец блока записи в базу данных ---------------------------------------------------------------------------------------------------
	
	
	//--- диалог закрытия -------------------------------------------------------------------------------------------------------------------------------------
	// событие диалога Закрытие диалога
	@Override
	public void onDismiss(DialogInterface dialog) {
    	
		//--- снимаем фиксацию ориентации
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		// Called for every dismiss, including the one after cancel; the guide list fragment is
		// then replaced so it reloads from the database.
		super.onDismiss(dialog);
		
		// --- вставим новое
    	FragmentSpisokGid mContent = new FragmentSpisokGid();
    	getFragmentManager().beginTransaction().replace(R.id.containerg, mContent).commit();
	}
	
	// событие диалога срабатывает на отмену диалога
	@Override
	public void onCancel(DialogInterface dialog) {
	     		
		//--- снимаем фиксацию ориентации
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		// x=20 is read by the download copy, the gunzip loop and the result checks; an import
		// already running is stopped only through start_tr.
		super.onCancel(dialog);
			
		//--- останавливаем закачку файла
		x=20;
    }
	
	//---------------------------------------------------------------- 
}
