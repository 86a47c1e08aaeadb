/*
 * Edits the time shift stored in the "sv2" column of the "gid_list" rows whose "dbn_l" equals the
 * "dbn" argument. onCreateView shows the first matching row's name and URL, puts the shift's
 * magnitude in the text field and marks its sign with the plus or minus radio button. Save parses
 * the text, negates it when minus is checked and writes it to every matching row. It then replaces
 * the fragment in containerg with a new FragmentSpisokGid and closes; Clear only empties the
 * field.
 */
package am.gm.tv.gm_tv;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class DialogSdvig extends DialogFragment implements View.OnClickListener {
	SharedPreferences sPref;
	/**
	 * The database fields are reopened in both onCreateView and onClick; each use closes its
	 * helper before returning.
	 */
	Cursor cursor;
    SQLiteDatabase database;
    DBHelper dbHelper;
	EditText editSdvig;
	int dbNumber;
	RadioButton plusRadio,minusRadio;
	RadioGroup groupS;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
       View v= inflater.inflate(R.layout.dial_gid_sdvig, null, false);
       editSdvig=(EditText)v.findViewById(R.id.editSdvigg);
       Button clear = (Button) v.findViewById(R.id.but_urlClearSg);
       Button save = (Button) v.findViewById(R.id.but_urlSaveSg);
       clear.setOnClickListener(this);
       save.setOnClickListener(this);
       sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
       // Only ColorRad 0 and 1 change the window and button backgrounds; other values keep the
       // defaults.
       if(sPref.getInt("ColorRad", 0)==0){
       	getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
       	clear.setBackground(getResources().getDrawable(R.drawable.custom_button));
			save.setBackground(getResources().getDrawable(R.drawable.custom_button));
       }else if(sPref.getInt("ColorRad", 0)==1){
       	 getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
       	 clear.setBackground(getResources().getDrawable(R.drawable.custom_button1));
			save.setBackground(getResources().getDrawable(R.drawable.custom_button1));
       }
       Bundle arg=getArguments();
	   dbNumber=arg.getInt("dbn");
	   plusRadio=(RadioButton)v.findViewById(R.id.radioG1);
	   minusRadio=(RadioButton)v.findViewById(R.id.radioG2);
       groupS=(RadioGroup)v.findViewById(R.id.groupS);
       TextView name_urls=(TextView)v.findViewById(R.id.textView12gcs);
       String baseList="";
       dbHelper = new DBHelper(getActivity());
       database = dbHelper.getWritableDatabase();
       // Only the first row returned is shown; when no row matches, the label stays empty and no
       // radio button is checked here.
       cursor = database.query("gid_list", null,"dbn_l = ?", new String[] {Integer.toString(dbNumber)},null, null, null);
       if (cursor != null) {
			if(cursor.moveToFirst()){
			baseList=cursor.getString(cursor
					.getColumnIndex("name_l"))+"\n"+cursor.getString(cursor
							.getColumnIndex("url_l"))	;
			int sl_sv=cursor.getInt(cursor
					.getColumnIndex("sv2"));
			// The sign goes to the radio buttons and the magnitude to the text: sv2 = -15 shows
			// "15" with minus checked, and 0 leaves the field empty with plus checked.
			if(sl_sv==0){
				plusRadio.setChecked(true);  
			}else{
				if(sl_sv>0){
			    editSdvig.setText(sl_sv+"");
			    // Moves the text cursor past the last digit.
			    editSdvig.setSelection(editSdvig.getText().length());
			    plusRadio.setChecked(true); 
			    }else{
			    	editSdvig.setText((sl_sv*-1)+"");
			    	editSdvig.setSelection(editSdvig.getText().length());
			    	minusRadio.setChecked(true); 
			    }
			}
							
			
			}
		}
       cursor.close();
       dbHelper.close();
       
       name_urls.setText(baseList);
	 	return v;
    }
    @Override
	 public void onDismiss(DialogInterface dialog) {
		    super.onDismiss(dialog);
		}

	 @Override
	 public void onCancel(DialogInterface dialog) {
		    super.onCancel(dialog);
		}
	@Override
	public void onClick(View v) {
		// Stays 0 when the field is empty, so saving an empty field writes a zero shift.
		int sdv=0;
		switch (v.getId()) {
		
		case R.id.but_urlClearSg:
			editSdvig.setText("");
			break;
		case R.id.but_urlSaveSg:
			String sdvigText=editSdvig.getText().toString();
			if(!sdvigText.equals("")){
				// Text that is not an integer within int range saves nothing and leaves the dialog
				// open.
				try {
					sdv=Integer.parseInt(sdvigText);
				} catch (NumberFormatException e) {
					break;
				}
				// Reads the group's checked id, so "20" with minus checked is saved as -20.
				if(groupS.getCheckedRadioButtonId()==R.id.radioG2){
					sdv=sdv*(-1);
				}
			}
			
			ContentValues cv = new ContentValues();
            
            dbHelper = new DBHelper(getActivity());
            database = dbHelper.getWritableDatabase();
            cv.put("sv2", sdv);
            // The where clause matches every row with this dbn_l, not only the one shown.
            database.update("gid_list", cv, "dbn_l = ?", new String[] {Integer.toString(dbNumber)});
            dbHelper.close();
			FragmentSpisokGid fr_spis=new FragmentSpisokGid();
			getFragmentManager().beginTransaction().replace(R.id.containerg, fr_spis).commit();
			dismiss();
			break;
		default:
			break;
		}
		
	}
   
    
}
