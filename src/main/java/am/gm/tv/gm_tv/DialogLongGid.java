/*
 * Shows a long-press action menu for one guide entry identified by the "dbn" argument, with a
 * background themed from the "ColorRad" preference. When the "gid_baza_ok"+dbn flag in the "gid"
 * preferences is 0, the menu offers delete, time shift, comment, update and connect; otherwise it
 * offers delete only. Picking an item puts the same dbn into a fresh Bundle, shows the matching
 * child dialog through the activity's support fragment manager and closes this menu. The update
 * item first checks network connectivity.
 */
package am.gm.tv.gm_tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DialogLongGid extends DialogFragment {
	/**
	 * Created only when the update item is picked, so connectivity is tested at the moment of the
	 * click.
	 */
	ConnectionDetector status;
	/**
	 * Child dialogs are created anew in each onCreateView, so every time the menu is built it
	 * holds fresh instances to show.
	 */
	DialogFragment dlgdel,dladdcoment,dlsdvig,dlupdate,dlconect_tv;
	SharedPreferences sPref,sPref1;
	/**
	 * Entry number read from the "dbn" argument; each child dialog receives this same value in its
	 * own Bundle.
	 */
	int dbn;
	ArrayAdapter<String> adapter;
	@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        		        Bundle arg=getArguments();
	        		        dbn=arg.getInt("dbn");
	        		        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
	        		        sPref1 = getActivity().getSharedPreferences("gid", Context.MODE_PRIVATE);
	        		        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	        		        // ColorRad values 0, 1 and 2 each pick one of three backgrounds; any
	        		        // other value keeps the default window background.
	        		        if(sPref.getInt("ColorRad", 0)==0){
	        		        	getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long1);
	        		        }else if(sPref.getInt("ColorRad", 0)==1){
	        		        	getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long2);
	        		        }else if(sPref.getInt("ColorRad", 0)==2){
	        		        	getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);
	        		        }
	        		View  v= inflater.inflate(R.layout.dialog_long_gid,null);  
	        		dlgdel= new DialogDelGig();
	        		dladdcoment= new DialogAddComent();
	        		dlsdvig= new DialogSdvig();
	        		dlupdate= new DialogUpdateGig();
	        		dlconect_tv = new DialogConectTV();
	        		ListView listLongkey = (ListView) v.findViewById(R.id.listLongGid);
	        		String [] tipi_dostup;
	        		// A flag of 0, which is also the default when the key is absent, builds the
	        		// full menu; any other value leaves delete as the only item, so list positions
	        		// line up with the branches in the click handler.
	        		if(sPref1.getInt("gid_baza_ok"+dbn, 0)==0){
	        			tipi_dostup=new String[]{getResources().getString(R.string.delete),getResources().getString(R.string.time_shift),getResources().getString(R.string.coment), getResources().getString(R.string.update),getResources().getString(R.string.connect) };
	        		}else{
	        			tipi_dostup=new String[]{getResources().getString(R.string.delete)};
	        		}
	        		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,tipi_dostup);
	        		listLongkey.setAdapter(adapter);
	        		listLongkey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        			 
			            @Override
			            public void onItemClick(AdapterView<?> parent, View itemCliked,
			                    int position, long id) {
			                // Delete is at position 0 in both menu forms, so it is handled before
			                // the flag is checked.
			                if (position == 0) {
			                	Bundle arg=new Bundle();
	        					arg.putInt("dbn", dbn);
			                	dlgdel.setArguments(arg);
	      		    		    dlgdel.show(getActivity().getSupportFragmentManager(), "dlgdel");
	      		    		    dismiss();
			                } else if(sPref1.getInt("gid_baza_ok"+dbn, 0)==0){
			                	if (position == 1) {
			                		Bundle arg=new Bundle();
			                		arg.putInt("dbn", dbn);
			                    	dlsdvig.setArguments(arg);
	          		    		    dlsdvig.show(getActivity().getSupportFragmentManager(), "dlsdvig");
	          		    		    dismiss();
			                    }else if (position == 2) {
			                    	Bundle arg=new Bundle();
			                    	arg.putInt("dbn", dbn);
			                    	dladdcoment.setArguments(arg);
	          		    		    dladdcoment.show(getActivity().getSupportFragmentManager(), "dladdcoment");
	          		    		    dismiss();
			                    }else if (position == 3) {
			                    	// Only update needs a connection; without one, a plain alert
			                    	// shows the non_internet text and this menu still closes.
			                    	status = new ConnectionDetector(getActivity().getApplicationContext());
			                    	if (status.ConnectingToInternet()) {
			                    		Bundle arg=new Bundle();
			                    		arg.putInt("dbn", dbn);
			                			dlupdate.setArguments(arg);
	          		    		        dlupdate.show(getActivity().getSupportFragmentManager(), "dlupdate");
	          		    		        dismiss();
			                         } else {
			                        	 	showAlertDialog(getActivity(),getResources().getString(R.string.non_internet));
			                        	 	dismiss();
			                         }
			                     }else if (position == 4) {
			                    	 Bundle arg=new Bundle();
			                    	 arg.putInt("dbn", dbn);
			                    	 dlconect_tv.setArguments(arg);
	          		    		    dlconect_tv.show(getActivity().getSupportFragmentManager(), "dlconect_tv");
	          		    		    dismiss();
			                     }
			                }
			            }
			        });

			        return v;
	    }
	/**
	 * Builds and shows an alert that has only a message and no buttons, using the given context.
	 */
	public void showAlertDialog(Context context,String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);
        
        alertDialog.show();
    }
	
	@Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
