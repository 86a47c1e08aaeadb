package am.gm.tv.gm_tv;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class DialogURL extends DialogFragment implements View.OnClickListener {
	
	 int argNoll;
	 SharedPreferences sPref;
	 DialogFragment dlgInstPURL;

    EditText editURL;
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getResources().getString(R.string.add_url));
		View v = inflater.inflate(R.layout.dialog_url, null, false);
		
		editURL = (EditText) v.findViewById(R.id.editURL); 
		
		Button but_urlClear = (Button) v.findViewById(R.id.but_urlClear);
		Button but_urlSave = (Button) v.findViewById(R.id.but_urlSave);
		but_urlClear.setOnClickListener(this);
		but_urlSave.setOnClickListener(this);
		
		// ColorRad 0 or 1 sets both the window background and the two button backgrounds; any
		// other value keeps the layout's defaults.
		sPref=getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
		// Цвет диалога
		if (sPref.getInt("ColorRad", 0)==0)
		{
			getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
			but_urlClear.setBackground(this.getResources().getDrawable(R.drawable.custom_button));
			but_urlSave.setBackground(this.getResources().getDrawable(R.drawable.custom_button));
		}
		else
		{
		    if (sPref.getInt("ColorRad", 0)==1)
		    {
		    	getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
		    	but_urlClear.setBackground(this.getResources().getDrawable(R.drawable.custom_button1));
		    	but_urlSave.setBackground(this.getResources().getDrawable(R.drawable.custom_button1));
		    }
		}
    	TextView t = (TextView) getDialog().findViewById(android.R.id.title);
		
		dlgInstPURL = new DialogInstPURL();
		
		// Arguments must be set before showing: getArguments returns null otherwise, and getInt
		// would then fail.
		Bundle a = getArguments();
		argNoll=a.getInt("argNoll");
		return v;
	}
	
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) 
        {
        case (R.id.but_urlClear):
        	 	editURL.setText("");
            break;
        case (R.id.but_urlSave):
        	String URL = editURL.getText().toString();
        	if (!URL.toLowerCase().startsWith("http://") & !URL.toLowerCase().startsWith("https://"))
        		Toast.makeText(getActivity(), getResources().getString(R.string.bad_url), Toast.LENGTH_LONG).show();
        	else
        	{
            	DBHelper dbHelper = new DBHelper(getActivity());
       			// подключаемся к БД
       			SQLiteDatabase db = dbHelper.getWritableDatabase();
            	// Ищем в таблице p_list список с таким же адресом, получаем Cursor
                Cursor c = db.query("p_list", null,"putx=?", new String[]{URL}, null, null, null);

        		// str_url stays empty unless a row with exactly this putx exists, so the test
        		// below matches only an exact stored duplicate.
        		String str_url="";
                if (c!=null)
                	if (c.moveToFirst()) {
                    	try {
                		str_url = c.getString(c.getColumnIndex("putx"));
                    	} catch (Exception e){}
                	}
                // закрываем подключение к БД
                c.close();
                dbHelper.close();
                
                
                // A duplicate only shows a toast and leaves the dialog open for editing, while
                // both the online and the offline branches close it.
                if (URL.equals(str_url))
               	 Toast.makeText(getActivity(), getResources().getString(R.string.set_n), Toast.LENGTH_LONG).show();
               else
               {
                	//проверка подключения к интернету
           			ConnectionDetector status=new ConnectionDetector(getActivity().getApplicationContext());
           			if (status.ConnectingToInternet())
           			{
                        // The install dialog is shown through the activity's fragment manager
                        // before this dialog is dismissed.
                        Bundle arg = new Bundle();
    		    		arg.putString("URL", URL);
    		    		arg.putInt("argNoll", argNoll);
    	    			dlgInstPURL.setArguments(arg);
    	    			dlgInstPURL.show(getActivity().getSupportFragmentManager(), "dlgInstPURL");
    	    			
    	        		dismiss();
           			}
           			else 
           			{
           				// When offline, the alert is shown and the dialog closes, so the typed
           				// address is not kept.
           				showAlertDialog(getActivity(), getResources().getString(R.string.non_internet));
           				dismiss();
           			}
                }
        	}
        	
                break;
        default:
                break;
        }
		
	}


	/**
	 * Builds an alert that has only a message and no buttons.
	 */
	public void showAlertDialog(Context context, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Showing Alert Message
		alertDialog.show();
	}
	
}
