/*
 * Imports an M3U-style playlist, from a local file or from a downloaded copy of a URL, into SQLite
 * under a newly chosen list number while this dialog is shown. onCreateView themes the window,
 * locks the screen orientation to the current rotation and starts two threads. The worker parses
 * the playlist and writes spisokN, chanelN, chanel, categori and p_list in one transaction. The
 * poller waits on the shared volatile flag x. The worker sets x to 1 when it ends, and onCancel
 * sets it to 20, which stops the worker, rolls back its writes and tells the poller not to
 * navigate. The poller then deletes the temporary file, opens the list screen unless the import
 * was cancelled, unlocks the orientation and dismisses the dialog.
 */
package am.gm.tv.gm_tv;

import am.gm.tv.gm_tv.Finde.Skan;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DialogAddDb extends DialogFragment {


	/**
	 * Cursor over the p_list rows; it is used only to collect their db_num values.
	 */
	Cursor cursor;
	/**
	 * Value of the "mod" argument, stored unchanged in p_list's data_c column.
	 */
	int mod_data;
	/**
	 * put is the source path or URL, which is rewritten to its decoded form for URLs and saved as
	 * putx. put1 is the file actually parsed; for URLs it is test.gm in SD. tipe1 is "file" or
	 * "url" and also tells the poller whether to delete that file.
	 */
	String SD, put, put1, listName, tipe1;
	SharedPreferences sPref, sPref1;
	/**
	 * ndb is the list number chosen for the new tables; argN is the number of existing lists
	 * passed in and sets the size of the array of taken numbers.
	 */
	int ndb, argN;
	DialogFragment dlgCucak;
	/**
	 * Shared by the worker, the poller and onCancel. x is 0 while the import runs, 1 once the
	 * worker has ended and 20 after a cancel; volatile lets each thread see the others' writes
	 * without locking.
	 */
	volatile int tipe, x = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorRad of 0, 1 or 2 picks the dialog background; any other value keeps the default.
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
		View view = inflater.inflate(R.layout.dialog_adddb, null);
		Display dis = getActivity().getWindowManager().getDefaultDisplay();
		// Fixes the activity to its present rotation so that turning the device causes no
		// configuration change during the import; the poller and onCancel both set it back to
		// unspecified.
		int rot = dis.getRotation();
		if (rot == Surface.ROTATION_0) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (rot == Surface.ROTATION_90) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (rot == Surface.ROTATION_180) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else if (rot == Surface.ROTATION_270) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
		sPref1 = getActivity().getSharedPreferences("UpravSpiskami",
				Context.MODE_PRIVATE);
		// App data directory; it holds test.gm, the file parsed for URL lists and deleted
		// afterwards.
		SD = Environment.getDataDirectory().getAbsolutePath()
				+ "/data/am.gm.tv.gm_tv/";
		mod_data = 0;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle args = getArguments();
				put = args.getString("put");
				argN = args.getInt("argN");
				tipe = args.getInt("tipe");
				mod_data = args.getInt("mod");
				ndb = 1;
				// With argN of 0 no lists exist and ndb stays 1. Otherwise each p_list row's
				// db_num fills Ndb, which assumes p_list has exactly argN rows.
				if (argN != 0) {
					int[] Ndb = new int[argN];
					DBHelper dbh = new DBHelper(getActivity());
					SQLiteDatabase db = dbh.getWritableDatabase();
					cursor = db.query("p_list", null, null, null,
							null, null, null);
					int i2 = 0;
					if ((cursor != null) && cursor.moveToFirst()) {
						do {
							Ndb[i2] = cursor.getInt(cursor
									.getColumnIndex("db_num"));
							i2++;
						} while (cursor.moveToNext());
					}
					cursor.close();
					dbh.close();

					// pick the first list number that is not taken yet
					boolean numFree = false;
					// Each outer pass raises ndb past a number it meets and stops once a full
					// inner scan finds no match. For example, with taken numbers {1, 2, 4}, ndb
					// goes 1→2 on the first pass and 2→3 on the second, and the third pass finds 3
					// free.
					for (int i = 0; i < argN; i++) {
						for (int j = 0; j < argN; j++) {
							if (ndb == Ndb[j]) {
								ndb = ndb + 1;
								numFree = false;
								break;
							} else
								numFree = true;
						}
						if (numFree == true)
							break;
					}
				}
				// For a file, the list name is the last path segment up to its first dot, so
				// "/sdcard/tv/my.list.m3u" gives "my"; the file itself is parsed.
				if (tipe == 1) {
					String putt;
					int nn = put.split("/").length;
					putt = put.split("/")[nn - 1];
					String[] n2;
					n2 = putt.split("\\.");
					listName = n2[0];
					put1 = put;
					tipe1 = "file";
				} else {
					String[] prot;
					prot = put.split("://");
					String protok;
					String[] pre;
					protok = prot[0] + ":/";
					pre = prot[1].split("/");
					for (int p = 0; p < pre.length; p++) {
						try {
							pre[p] = URLDecoder.decode(pre[p], "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						protok = protok + '/' + pre[p];
					}
					put = protok;
					String[] n1;
					n1 = put.split("/");
					int nn = n1.length;
					String fileName = n1[nn - 1];
					String[] n2;
					n2 = fileName.split("\\.");
					listName = n2[0];
					put1 = SD + "test.gm";
					tipe1 = "url";
				}
				// The per-list tables are named by the chosen number, so ndb 3 gives spisok3 and
				// chanel3.
				String tabl = "spisok" + ndb;
				String chanel = "chanel" + ndb;
				try {
					Skan skan = new Skan();
					String[] lines;
					int[] asdNN;
					// kol's result is passed to readLines, and asd_url_int returns indexes into
					// lines; the entries at those indexes are the ones stored as urls below.
					int kol = skan.kol(put1);
					lines = skan.readLines(put1, kol);
					asdNN = skan.asd_url_int(lines);
					DBHelper dbh1 = new DBHelper(getActivity());
					SQLiteDatabase db1 = dbh1.getWritableDatabase();
					ContentValues cv = new ContentValues();
					ContentValues cv1 = new ContentValues();
					int l, noNameCount = 0;
					int linesBefore, category, category1, category3, category2;
					String nameF = null, name = null;
					ContentValues clat = new ContentValues();
					ContentValues cv6 = new ContentValues();
					// All writes, including emptying the per-list tables, run in one transaction
					// that is marked successful only when not cancelled, so a cancel discards
					// every change.
					db1.beginTransaction();
					try {
						db1.delete(tabl, null, null);
						db1.delete(chanel, null, null);
						for (l = 0; l < asdNN.length; l++) {
							// onCancel sets x to 20; checking it before each link lets the import
							// stop early.
							if (x == 20)
								break;
							if (l == 0) {
								linesBefore = asdNN[l] - 1;
							} else {
								linesBefore = asdNN[l] - asdNN[l - 1];
							}
							String group_ = "";
							// walk back from the link to its #EXTINF line
							for (int ic = 0; ic < linesBefore; ic++) {
								if ((lines[asdNN[l] - 1 - ic]
										.contains("#EXTINF:")) == true) {
									// Only a line with exactly one comma gives a name, taken after
									// the comma, and its part before the comma goes to groupTitle.
									// Any other number of commas yields a numbered no-name.
									if (lines[asdNN[l] - 1 - ic]
											.split(",").length == 2) {
										name = lines[asdNN[l] - 1 - ic]
												.split(",")[1].trim();
										nameF = new AFunkcia()
												.newNameF(name);
										String header = lines[asdNN[l] - 1
												- ic].split(",")[0];
										group_ = new AFunkcia().groupTitle(header);
									} else {
										noNameCount++;
										nameF = "no-name" + noNameCount;
										name = "no-name" + noNameCount;
									}
									break;
								}
								// Each line passed without #EXTINF bumps noNameCount, so "no-name" numbers
								// can skip values. An #EXTINF line found further back overwrites
								// these names.
								noNameCount++;
								nameF = "no-name" + noNameCount;
								name = "no-name" + noNameCount;
							}

							// no group-title: look for an #EXTGRP line
							if (group_.equals("")) {
								for (int ig = 0; ig < linesBefore; ig++) {
									if (lines[asdNN[l] - 1 - ig]
											.contains("#EXTGRP:")) {
										// The group is the text after the first colon of the
										// #EXTGRP line, trimmed and lower-cased.
										group_ = lines[asdNN[l] - 1 - ig]
												.split("\\:", -1)[1].trim()
												.toLowerCase();
										break;
									}
								}
							}

							// A found group reuses its cat from categori, or is added with the
							// highest cat plus one (highest 4 gives 5). With no group, category is
							// 1000, and a findN result of 1000 is treated as no row throughout.
							if (group_ != "") {
								if (!group_.equals("")) {
									category1 = new AFunkcia()
											.findN(
													db1,
													"categori",
													"name",
													"cat",
													group_);
									if (category1 != 1000) {
										category = category1;
									} else {
										category2 = new AFunkcia()
												.max(
														db1,
														"categori",
														"cat");
										category = category2 + 1;
										cv6.put("name",
												group_);

										cv6.put("cat",
												category);
										db1.insert(
												"categori",
												null, cv6);
									}
								} else
									category = 1000;
							} else
								category = 1000;

							// category1 is the channel's cat in the shared chanel table; a missing
							// channel is added with cat 0.
							category1 = new AFunkcia()
									.findN(db1,
											"chanel",
											"name",
											"cat",
											nameF);
							if (category1 == 1000) {
								cv1.put("name", nameF);
								cv1.put("cat", 0);
								db1.insert("chanel",
										null, cv1);
								category1 = 0;
							}

							// category3 and category2 are the channel's cat and prior in this
							// list's chanel table; a new row starts at 0 and 0.
							category3 = new AFunkcia()
									.findN(db1, chanel,
											"name",
											"cat", nameF);
							category2 = new AFunkcia()
									.findN(db1, chanel,
											"name",
											"prior",
											nameF);
							if (category3 == 1000) {
								clat.put("name", nameF);
								clat.put("cat", 0);
								clat.put("prior", 0);
								db1.insert(chanel, null, clat);
								category2 = 0;
								category3 = 0;
							}
							// Every link gets a spisok row, numbered from 1 in file order, whether
							// or not its channel rows already existed.
							cv.put("number", l + 1);
							cv.put("name", name);
							cv.put("namef", nameF);
							cv.put("url",
									lines[asdNN[l]]);
							cv.put("cat", "");
							db1.insert(tabl, null, cv);
							// Without a group, a non-zero shared cat is copied into this list's
							// row with prior 0, but only when that row has prior 0 and either cat
							// 0 or a different cat.
							if (category == 1000) {
								if (category1 != 0) {
									if (category3 == 0
											&& category2 == 0) {
										clat.put("name",
												nameF);
										clat.put("cat",
												category1);
										clat.put(
												"prior",
												0);
										db1.update(
												chanel,
												clat,
												"name"
														+ "=?",
												new String[] { nameF });
									}
									if (category3 != 0) {
										if (category2 == 0) {
											if (category1 != category3) {
												clat.put(
														"name",
														nameF);
												clat.put(
														"cat",
														category1);
												clat.put(
														"prior",
														0);
												db1.update(
														chanel,
														clat,
														"name"
																+ "=?",
														new String[] { nameF });
											}
										}
									}
								}
							} else {
								// With a group and a shared cat of 0, the shared row always takes
								// the group. This list's row also takes it with prior 1 unless its
								// prior is 2. With a non-zero shared cat, only this list's row is
								// updated, and again not when its prior is 2.
								if (category1 == 0) {
									if (category2 == 2) {
										cv1.put("name",
												nameF);
										cv1.put("cat",
												category);
										db1.update(
												"chanel",
												cv1,
												"name"
														+ "=?",
												new String[] { nameF });
									} else {
										clat.put("name",
												nameF);
										clat.put("cat",
												category);
										clat.put(
												"prior",
												1);
										db1.update(
												chanel,
												clat,
												"name"
														+ "=?",
												new String[] { nameF });

										cv1.put("name",
												nameF);
										cv1.put("cat",
												category);
										db1.update(
												"chanel",
												cv1,
												"name"
														+ "=?",
												new String[] { nameF });
									}
								} else {
									if (category2 != 2) {
										clat.put("name",
												nameF);
										clat.put("cat",
												category);
										clat.put(
												"prior",
												1);
										db1.update(
												chanel,
												clat,
												"name"
														+ "=?",
												new String[] { nameF });
									}

								}
							}
						}

						// The name is percent-decoded here so that file names lose their escapes
						// too; a malformed escape leaves it unchanged.
						try {
							listName = URLDecoder.decode(listName, "UTF-8");
						} catch (UnsupportedEncodingException | IllegalArgumentException e) {
							e.printStackTrace();
						}
						// The p_list row registers the list under ndb; because it is inserted
						// inside the transaction, a cancel leaves no entry.
						ContentValues cv4 = new ContentValues();
						cv4.put("tupe", tipe1);
						cv4.put("putx", put);
						cv4.put("list_name", listName);
						cv4.put("db_num", ndb);
						cv4.put("data_c", mod_data);
						db1.insert("p_list", null, cv4);
						if (x != 20)
							db1.setTransactionSuccessful();
					} finally {
						db1.endTransaction();
						// Tells the waiting thread the import has ended, whether it succeeded or
						// failed, unless it was cancelled.
						if (x != 20)
							x = 1;
						dbh1.close();
					}
					dbh1.close();

				} catch (Exception e) {
					// A read or database failure also ends the wait, and the poller then navigates
					// just as after success.
					if (x != 20)
						x = 1;
					e.printStackTrace();
				}
			}
		});
		thread.start();

		Thread thread1 = new Thread() {
			@Override
			public void run() {
				// Polls every 100 ms until the import ends or is cancelled, however long the
				// import runs.
				while (x == 0) {

					try {
						Thread.sleep(100);
						if (x != 0)
							break;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				// tipe1 is still null if the worker failed before setting it, and then nothing is
				// deleted.
				if ("url".equals(tipe1)) {
					try {
						File fdelete = new File(SD + "test.gm");
						fdelete.delete();
					} catch (Exception e1) {
					}
				}
				// Skipped after a cancel, because onCancel navigates itself.
				// commitAllowingStateLoss lets the replace run even if the activity state was
				// saved during the import.
				if (x != 20) {

					if (sPref.getInt("intent", 0) == 0) {
						FragmentSpisok fr1 = new FragmentSpisok();
						getFragmentManager().beginTransaction()
								.replace(R.id.container1, fr1).commitAllowingStateLoss();
					} else {
						Intent intent = new Intent(getActivity(), TV.class);
						startActivity(intent);
						getActivity().finish();
					}
				}
				// getActivity is null here if the fragment was detached while the import ran.
				if (getActivity() != null)
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				dismissAllowingStateLoss();
			}
		};
		thread1.start();

		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onCancel(dialog);
		// Setting x to 20 makes the worker stop at its next link and roll back, and makes the
		// poller skip its own navigation if it has not reached it yet.
		x = 20;

		if (sPref.getInt("intent", 0) == 0) {
			FragmentSpisok fr1 = new FragmentSpisok();
			getFragmentManager().beginTransaction()
					.replace(R.id.container1, fr1).commit();
		} else {
			Intent intent = new Intent(getActivity(), TV.class);
			startActivity(intent);
			getActivity().finish();
		}
	}
}
