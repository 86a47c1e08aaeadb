/*
 * Builds one page of a channel grid from a local SQLite playlist and plays the tapped stream in an
 * external player. onCreateView resolves a programme-guide database number from the playlist name,
 * reconciles a pending setting from SharedPreferences into gid_list, then loads either every row
 * (page 0) or the rows of one category. When guide data is usable, each row is enriched with the
 * current programme title, its time span and the percent elapsed. A tap rewrites multicast
 * addresses through a configured proxy and launches a video intent. A long tap hands the item's
 * details to a dialog.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Adapter.AnimateFirstDisplayListener;
import am.gm.tv.gm_tv.Adapter.ChanelForm;
import am.gm.tv.gm_tv.Adapter.ImageAdapter1;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Newly created instances must go through newInstance so that getArguments is non-null in onCreate
 * and onCreateView.
 */
public class PageFragment2 extends Fragment{

	static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
	static final String ARGUMENT_TITLE = "arg_page_title";

	int pageNumber;
	SharedPreferences sPref;
	Cursor currentCursor, gidCursor;
	DialogFragment catDialog, dlglong;
	Intent vintent;
	String namef;
	int tgNumber, rezol;
	/**
	 * Shared by every instance and indexed by pageNumber, so page numbers must stay below 50; the
	 * click listeners read the adapter back from here, not from the grid.
	 */
	static ImageAdapter1[] myAdapter = new ImageAdapter1[50];
	DBHelper dbHelper;
	SQLiteOpenHelper programDbHelper;
	SQLiteDatabase database, programDatabase;
	String url,name, idgid;
	int ids,elementCount,pageNum,farg,upState;

	int[] elemet;
	static final String SAVE_PAGE_NUMBER = "save_page_number";
	int PAGE;
	String dbName,dayString,chanelxx;
	SimpleDateFormat format1;
	static final String TAG = "myLogs";
	ArrayList<ChanelForm> chanelForms = new ArrayList<ChanelForm>();
	ConnectionDetector status;
	int progressPercent, oktal, sdvig;
	Date dStart, dStop, oktualDate;

	/**
	 * Packs the page index, title, playlist table name and page count into the arguments that
	 * onCreate and onCreateView read back.
	 */
	static PageFragment2 newInstance(int pageNumber, String title, String dbx,int PAGE) {
		PageFragment2 pageFragment2 = new PageFragment2();
		Bundle arguments = new Bundle();
		arguments.putInt(ARGUMENT_PAGE_NUMBER, pageNumber);
		arguments.putString(ARGUMENT_TITLE, title);
		arguments.putString("dbx",dbx);
		arguments.putInt("PAGE",PAGE);
		pageFragment2.setArguments(arguments);
		return pageFragment2;
	}

	/**
	 * dbName and PAGE must be set here before onCreateView runs, because that method branches on
	 * both.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
		if (savedInstanceState != null)
			savedInstanceState.getInt(SAVE_PAGE_NUMBER);
		dbName = (getArguments().getString("dbx"));
		PAGE = (getArguments().getInt("PAGE"));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_p2, null);
		catDialog = new DialogCat();
		sPref = getActivity().getSharedPreferences("TV",Context.MODE_PRIVATE);
		String title = getArguments().getString(ARGUMENT_TITLE);
		TextView tvtitle = (TextView) view.findViewById(R.id.currentList3p);
		final GridView gridView = (GridView) view.findViewById(R.id.gridViewp);
		Global.getContext();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Integer division gives the longer screen side in whole inches, so 1920 px at 320 dpi
		// yields 6.
		if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
			rezol = (displayMetrics.widthPixels) / (displayMetrics.densityDpi);
		} else {
			rezol = (displayMetrics.heightPixels) / (displayMetrics.densityDpi);
		}
		// Because rezol is an int, this holds only from 6 inches up; the width is a dp value
		// turned into pixels, e.g. 150 dp at 320 dpi is 300 px.
		if(rezol>5.1) {
			gridView.setColumnWidth(displayMetrics.densityDpi * 150 / DisplayMetrics.DENSITY_DEFAULT);
		} else {
			gridView.setColumnWidth(displayMetrics.densityDpi * 90 / DisplayMetrics.DENSITY_DEFAULT);
		}

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		dayString="";
		chanelForms.clear();
		String dbn = "0";
		String pldbn="0";
		// Favourites map to guide slot "6"; any other non-empty name is split on "k" and its
		// second part is used, so a name like "xk2" gives slot "2" and category table "chanel2".
		if(dbName.equals("favorit")){
			pldbn="6";
			chanelxx="chanel";
		} else {
			if(!dbName.equals("")){ pldbn=(dbName.split("k"))[1];
			chanelxx="chanel"+(dbName.split("k"))[1];
			}
		}
		tgNumber = 0;
		idgid = "";
		dbHelper = new DBHelper(getActivity());
		database = dbHelper.getWritableDatabase();
		// If no row matches, moveToFirst fails, getString throws and the catch resets dbn to "0",
		// which triggers the gid_list fallback below.
		Cursor cursor = database.query("pldbn_tgdbn", null, "pldbn = ?", new String[]{pldbn}, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			try {
				dbn = cursor.getString(cursor.getColumnIndex("tgdbn"));
				// a non-numeric value keeps the string but leaves tgNumber at 0
				try {
					tgNumber=Integer.parseInt(dbn);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				dbn = "0";
			}
		}
		cursor.close();
		// Without a mapping, the dbn_l value of the first gid_list row is used; on an empty table
		// dbn stays "0" and guide data is skipped.
		if (dbn.equals("0")) {
			currentCursor = database.query("gid_list", null, null, null, null, null, null);
			if (currentCursor != null) {
				currentCursor.moveToFirst();
				try {
					dbn = currentCursor.getString(currentCursor.getColumnIndex("dbn_l"));
				} catch (Exception e) {
				}
			}
			currentCursor.close();
		}
		dbHelper.close();

//********** Обновление БД прогр. если была загруз. пред.
		boolean useGid=false;
		if (!dbn.equals("0")) {
			SharedPreferences spref=getActivity().getSharedPreferences("gid", Context.MODE_PRIVATE);
			// Guide data is used only when gid_baza_ok is 0 for this slot and up_baza_ok is not 1.
			if (spref.getInt("gid_baza_ok" + dbn, 0) == 0) {
				if (spref.getInt("up_baza_ok" + dbn, 0) != 1) useGid = true;
				else useGid = false;
			};

			// A nonzero up_clos_ok value is copied into gid_list.sv1 and then cleared in the same
			// transaction, so it is applied once; if the update throws, the transaction rolls
			// back, though the preference commit has already happened.
			if(spref.getInt("up_baza_ok"+dbn,0)==0) {
				int sv1 = spref.getInt("up_clos_ok" + dbn, 0);
				if (sv1 != 0) {
					dbHelper = new DBHelper(getActivity());
					database = dbHelper.getWritableDatabase();
					database.beginTransaction();
					try {
						ContentValues cv = new ContentValues();
						cv.put("sv1", sv1);
						database.update("gid_list", cv, "dbn_l = ?", new String[]{dbn});
						SharedPreferences.Editor e = spref.edit();
						e.putInt("up_clos_ok" + dbn, 0);
						e.commit();
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
					dbHelper.close();
				}
			}
		};

		// One counter per page; pageNumber must be below PAGE or the writes below go out of range.
		elemet = new int[PAGE];
		String sortT;
		// A "sort" preference above 1 orders by namef; 0 or 1 orders by id.
		if (sPref.getInt("sort", 0) > 1) sortT = "namef";
		else sortT = "id";

		// With PAGE of 0 or 1 nothing is loaded and the title just shows a count of 0.
		if(PAGE >1) {

			if(useGid) {
				// Only slots "1" to "5" pick a program database helper.
				if (dbn.equals("1")) programDbHelper = new DBHelper1(getActivity());
				if (dbn.equals("2")) programDbHelper = new DBHelper2(getActivity());
				if (dbn.equals("3")) programDbHelper = new DBHelper3(getActivity());
				if (dbn.equals("4")) programDbHelper = new DBHelper4(getActivity());
				if (dbn.equals("5")) programDbHelper = new DBHelper5(getActivity());
				programDatabase = programDbHelper.getReadableDatabase();
				dbHelper = new DBHelper(getActivity());
				database = dbHelper.getWritableDatabase();
				idgid = "";
				String[] f = {"", ""};
				progressPercent = 0;
				// sdvigG reads from database, so it has to run after database is reopened just
				// above.
				sdvig = sdvigG(dbn);
				oktualDate = Calendar.getInstance().getTime();
				dayString = new SimpleDateFormat("yyyy-MM-dd E").format(oktualDate);
				// dStart, dStop and oktualDate refer to one Date object, which fStart_end later
				// moves with setTime.
				dStart = oktualDate;
				dStop = oktualDate;
				// program times are stored in 10-second units
				oktal = (int) (dStart.getTime() / 10000);
				// sdvig is in minutes, six 10-second units each; e.g. sdvig 180 takes 1080 units,
				// three hours, off the current time before programmes are matched.
				oktal = oktal - sdvig * 6;
				format1 = new SimpleDateFormat("HH:mm");
				// Page 0 lists the whole playlist table; other pages are filtered by category.
				if (pageNumber == 0) {
					elemet[pageNumber] = 0;
					currentCursor = database.query(dbName, null, null, null, null, null, sortT);
					if (currentCursor != null) {
						if (currentCursor.moveToFirst()) {
							do {
								idgid = queryGid(currentCursor.getString(currentCursor.getColumnIndex("namef")));
								// fStart_end also sets the progressPercent field, so it must run
								// before the ChanelForm below reads that value.
								f = fStart_end(idgid);
								String epg = f[1];
								String epName = f[0];
								elemet[pageNumber]++;
								String namefu = currentCursor.getString(currentCursor.getColumnIndex("namef"));
								chanelForms.add(new ChanelForm(currentCursor.getString(currentCursor.getColumnIndex("name")),
										currentCursor.getString(currentCursor.getColumnIndex("url")),
										namefu,
										currentCursor.getInt(currentCursor.getColumnIndex("id")),
										idgid, epg, epName, progressPercent, dbn));
							} while (currentCursor.moveToNext());
						}
					}
					currentCursor.close();

				} else {
					elemet[pageNumber] = 0;
					// The page title, lower-cased, is looked up in categori to find its category
					// code; if nothing matches, catn stays empty and the join returns no rows.
					currentCursor = database.query("categori", null,
							"name == ?",
							new String[]{title.toLowerCase()}, null, null, null);
					String catn="";
					if (currentCursor != null) {
						if (currentCursor.moveToFirst()) {
							catn= currentCursor.getString(currentCursor.getColumnIndex("cat"));
						}
					}
					currentCursor.close();
					// Joins playlist rows to the slot's category table by channel file name,
					// keeping only rows in that category.
					String table = dbName + " as PL inner join " + chanelxx + " as PS on PL.namef = PS.name";
					String[] columns = {"PL.namef", "PL.name", "PL.url", "PL.id"};

					currentCursor = database.query(table, columns,
							"PS.cat == ?",
							new String[]{catn}, null, null,
							"PL." + sortT);
					if (currentCursor != null) {
						if (currentCursor.moveToFirst()) {
							do {
								idgid = queryGid(currentCursor.getString(currentCursor.getColumnIndex("namef")));
								f = fStart_end(idgid);
								String epg = f[1];
								String epName = f[0];
								elemet[pageNumber]++;
								String namefu = currentCursor.getString(currentCursor.getColumnIndex("namef"));
								chanelForms.add(new ChanelForm(currentCursor.getString(currentCursor.getColumnIndex("name")),
										currentCursor.getString(currentCursor.getColumnIndex("url")),
										namefu,
										currentCursor.getInt(currentCursor.getColumnIndex("id")),
										idgid, epg, epName, progressPercent, dbn));
							} while (currentCursor.moveToNext());
						}
					}
					currentCursor.close();
				}
				programDbHelper.close();
				dbHelper.close();
			}else {

				dbHelper = new DBHelper(getActivity());
				database = dbHelper.getWritableDatabase();
				if (pageNumber == 0) {
					elemet[pageNumber] = 0;
					currentCursor = database.query(dbName, null, null, null, null, null, sortT);
					if (currentCursor != null) {
						if (currentCursor.moveToFirst()) {
							do {
								elemet[pageNumber]++;
								String namefu = currentCursor.getString(currentCursor.getColumnIndex("namef"));
								chanelForms.add(new ChanelForm(currentCursor.getString(currentCursor.getColumnIndex("name")),
										currentCursor.getString(currentCursor.getColumnIndex("url")),
										namefu,
										currentCursor.getInt(currentCursor.getColumnIndex("id")), "", "", "", 0, "0"));
							} while (currentCursor.moveToNext());
						}
					}
					currentCursor.close();

				} else {
					elemet[pageNumber] = 0;
					currentCursor = database.query("categori", null,
							"name == ?",
							new String[]{title.toLowerCase()}, null, null, null);
					String catn="";
					if (currentCursor != null) {
						if (currentCursor.moveToFirst()) {
							catn= currentCursor.getString(currentCursor.getColumnIndex("cat"));
						}
					}
					currentCursor.close();
					String table = dbName + " as PL inner join " + chanelxx + " as PS on PL.namef = PS.name";
					String[] columns = {"PL.namef", "PL.name", "PL.url", "PL.id"};

					currentCursor = database.query(table, columns,
							"PS.cat == ?",
							new String[]{catn}, null, null, "PL." + sortT);
					if (currentCursor != null) {
						if (currentCursor.moveToFirst()) {
							do {
								elemet[pageNumber]++;
								String namefu = currentCursor.getString(currentCursor.getColumnIndex("namef"));
								chanelForms.add(new ChanelForm(currentCursor.getString(currentCursor.getColumnIndex("name")),
										currentCursor.getString(currentCursor.getColumnIndex("url")), namefu,
										currentCursor.getInt(currentCursor.getColumnIndex("id")), "", "", "", 0, "0"));
							} while (currentCursor.moveToNext());
						}
					}
					currentCursor.close();
				}
				dbHelper.close();
			}
			// Shows the page title followed by the number of rows loaded.
			tvtitle.setText(title+" "+elemet[pageNumber]);
			myAdapter[pageNumber] = new ImageAdapter1(getActivity(),chanelForms);
			gridView.setAdapter(myAdapter[pageNumber]);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String urll = myAdapter[pageNumber].getURL(position);
					// The proxy rewrite applies only when the "checkBox" preference is nonzero and
					// the address is multicast.
					if (sPref.getInt("checkBox", 0) != 0) {
						if (multicast(urll)) {
							String[] ss=urll.split("://");
							urll="http://"+sPref.getString("ip1", "")+"."+
									sPref.getString("ip2", "")+"."
									+sPref.getString("ip3", "")+"."
									+sPref.getString("ip4", "")+":"
									+sPref.getString("port", "")+"/"
									+ss[0]+"/"+ss[1].substring(1);
						}
					}
					status = new ConnectionDetector(getActivity().getApplicationContext());
					// Without a connection only an alert is shown; with one, the stream is sent as
					// an HLS view intent, and only if some activity can handle it.
					if (status.ConnectingToInternet()) {
						vintent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(urll.toString());
						vintent.setDataAndType(uri, "application/x-mpegURL");
						PackageManager packagem = getActivity().getPackageManager();
						if (packagem.resolveActivity(vintent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
							SharedPreferences sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
							// A "play" value of 0 means a specific player is preferred; any other
							// value hands the intent to whatever handles it by default.
							boolean player_yes = sPref.getInt("play", 0) == 0;
							if (player_yes) {
								PackageInfo findPackage = null;
								PackageManager packages = getActivity().getPackageManager();
								try {
									// A missing package throws NameNotFoundException, which leaves
									// findPackage null and moves on to the second package.
									findPackage = packages.getPackageInfo("com.mxtech.videoplayer.pro", 0);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								if (findPackage != null) {
									try {
										vintent.setPackage("com.mxtech.videoplayer.pro");
										startActivity(vintent);

									} catch (ActivityNotFoundException e) {
										Intent vintentn = new Intent(Intent.ACTION_VIEW);
										vintentn.setDataAndType(uri, "application/x-mpegURL");
										PackageManager packageManager = getActivity().getPackageManager();
										if (packageManager.resolveActivity(vintentn, PackageManager.MATCH_DEFAULT_ONLY) != null) {
											startActivity(vintentn);
										}
									}
								} else {
									PackageInfo findPackageAD = null;
									PackageManager packagesad = getActivity().getPackageManager();
									try {
										findPackageAD = packagesad.getPackageInfo("com.mxtech.videoplayer.ad", 0);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									if (findPackageAD != null) {
										try {
											vintent.setPackage("com.mxtech.videoplayer.ad");
											startActivity(vintent);
										} catch (ActivityNotFoundException exc) {
											Intent vintentn = new Intent(Intent.ACTION_VIEW);
											vintentn.setDataAndType(uri, "application/x-mpegURL");
											PackageManager packageManager = getActivity().getPackageManager();
											if (packageManager.resolveActivity(vintentn, PackageManager.MATCH_DEFAULT_ONLY) != null) startActivity(vintentn);
										}
									} else {
										// Reached only when neither preferred package is
										// installed; the user is told, then the intent, still
										// without a package, starts after the delay.
										Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.mx_non), Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										// With neither package installed, the toast stays about
										// 2.5 s before the unpinned intent starts. The finally
										// block starts it even if the wait is interrupted, but
										// only while this page is still attached.
										new Thread() {
											@Override
											public void run() {
												int tm = 0;
												try {
													while (tm < 2500) {
														sleep(100);
														tm = tm + 100;
													}
												} catch (InterruptedException e) {
													e.printStackTrace();
												} finally {
													if (isAdded()) startActivity(vintent);
												}
											}
										}.start();
									}
								}
							} else {
								startActivity(vintent);
							}
						} else {
							showAlertDialog(getActivity(), getResources().getString(R.string.non_player));
						}
					} else {
						showAlertDialog(getActivity(), getResources().getString(R.string.non_internet));
					}
				}
			});

			dlglong = new DialogLong();
			// Passed to the long-press dialog as "upp"; it is fixed at 2 on this page.
			upState = 2;

			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

					// farg tells the dialog whether the item comes from the favourites table.
					if (dbName.equals("favorit")) farg = 1;
					else farg = 0;
					url = myAdapter[pageNumber].getURL(position);
					name = myAdapter[pageNumber].getName(position);
					namef = myAdapter[pageNumber].getNameURL(position);
					ids = myAdapter[pageNumber].getActivPoz(position);
					elementCount = elemet[pageNumber];
					pageNum = pageNumber;
					Bundle arg = new Bundle();
					arg.putInt("farg", farg);
					arg.putInt("el", elementCount);
					arg.putInt("pn", pageNum);
					arg.putInt("ids", ids);
					arg.putInt("upp", upState);
					arg.putString("dbx", dbName);
					arg.putString("url", url);
					arg.putString("name", name);
					arg.putString("namef", namef);
					// getTgN returns the slot string stored in the item; rows loaded without guide
					// data carry "0", so this parses to 0.
					int tgN=Integer.parseInt(((ChanelForm) myAdapter[pageNumber].getItem(position)).getTgN());
					arg.putInt("sdvig", sdvig);
					arg.putString("okt_d",dayString);
					arg.putInt("tgNN",tgN);
					arg.putString("idgid",myAdapter[pageNumber].getIdgid(position));
					dlglong.setArguments(arg);
					dlglong.show(getActivity().getFragmentManager(), "dlglong");
					return true;
				}
			});
		} else {
			// Only reached when PAGE is 0 or 1.
			tvtitle.setText(title+" 0");
		}

		return view;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVE_PAGE_NUMBER, pageNumber);
	}

	public void onDestroy() {
		super.onDestroy();
		// displayedImages is a static collection, so destroying any page clears it for all pages.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	public void showAlertDialog(Context context, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setMessage(message);
		alertDialog.show();
	}

	private boolean multicast(String str) {
		boolean msc = false;
		char[] s = ((str.split("://"))[1]).toCharArray();
		// Matches "@" followed by a first octet of 224 to 239 and a dot, the IPv4 multicast range;
		// e.g. "@239.1" is true, "@192.1" is false.
		if (s[0] == '@' && s[1] == '2') {
			if (s[2] == '2') {
				if ((s[3] == '4') || (s[3] == '5') || (s[3] == '6') || (s[3] == '7') || (s[3] == '8') || (s[3] == '9')) {
					if (s[4] == '.') msc = true;
				}
			} else if (s[2] == '3') {
				if ((s[3] == '0') || (s[3] == '1') || (s[3] == '2') || (s[3] == '3') || (s[3] == '4') || (s[3] == '5') || (s[3] == '6') || (s[3] == '7') || (s[3] == '8') || (s[3] == '9')) {
					if (s[4] == '.') msc = true;
				}
			}
		}
		return msc;
	}

	/**
	 * Returns the idgid of the first gid_ch_id row for this file name, or "" when there is none,
	 * because getString on an empty cursor throws.
	 */
	private String queryGid(String namef){
		gidCursor = programDatabase.query("gid_ch_id", null,
				"namef = ?", new String[] {namef}, null, null, null);
		String gid="";
		if (gidCursor != null) {
			try {
				gidCursor.moveToFirst();
				gid = gidCursor.getString(gidCursor.getColumnIndex("idgid"));
			} catch (Exception e) {
				gid = "";
			}
		}
		gidCursor.close();
		return gid;
	}

	/**
	 * Returns the title and "HH:mm-HH:mm" span of the earliest-ending programme that is running at
	 * oktal, or two empty strings; as a side effect it sets progressPercent, which is 0 when
	 * nothing matches.
	 */
	private String[] fStart_end(String idgid) {
		String[] ff={"",""};
		progressPercent = 0;
		// Times are compared in the same 10-second units as oktal, ordered by stop so the first
		// row ends soonest.
		gidCursor = programDatabase.query("program",  new String[]{"title", "start", "stop"},
				"idgid = ? and stop > ? and start < ? ",
				new String[]{idgid,Integer.toString(oktal),Integer.toString(oktal)}, null, null, "stop");
		if (gidCursor != null) {
			if (gidCursor.moveToFirst()) {

				ff[0]=gidCursor.getString(gidCursor.getColumnIndex("title"));

				try {
					// Integer percent elapsed; e.g. start 1000, stop 1360, oktal 1090 gives
					// 90*100/360 = 25.
					progressPercent = (((oktal - gidCursor.getInt(gidCursor.getColumnIndex("start"))) * 100) /
							(gidCursor.getInt(gidCursor.getColumnIndex("stop")) -
									(gidCursor.getInt(gidCursor.getColumnIndex("start")))));
				} catch (Exception e) {e.printStackTrace();}
				// Adding 6*sdvig back undoes the shift applied to oktal, and multiplying by 10000
				// turns units into milliseconds for display.
				dStart.setTime((gidCursor.getInt(gidCursor.getColumnIndex("start")) + (6 * sdvig))*10000L);
				// The start time is formatted before dStop.setTime runs, because both fields share
				// one Date and the second call overwrites it.
				String f1 = format1.format(dStart);
				dStop.setTime((gidCursor.getInt(gidCursor.getColumnIndex("stop")) + (6 * sdvig))*10000L);
				ff[1] = f1 + "-" + format1.format(dStop);
			}
		}
		gidCursor.close();
		return ff;
	}

	/**
	 * Returns the sv2 value of the gid_list row for this slot; on an empty result getInt throws,
	 * since moveToFirst's result is not checked.
	 */
	private int sdvigG(String dbn) {
		int sv=0;
		currentCursor = database.query("gid_list", null, "dbn_l = ?", new String[] {dbn}, null, null, null);
		if (currentCursor != null) {
			currentCursor.moveToFirst();
			sv=currentCursor.getInt(currentCursor.getColumnIndex("sv2"));
		}
		currentCursor.close();
		return sv;
	}
}
