/*
 * Lets the user choose between two sort modes stored as "sort" in the "Tgid" preferences, with
 * values 0 and 10, while the background still follows "ColorRad" in the "TV" preferences. The
 * stored value checks one of two radio buttons when the dialog opens. Clicking the other button
 * writes the new value with commit, closes the dialog, then finishes the activity and starts it
 * again with the same intent.
 */
package am.gm.tv.gm_tv;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

public class DialogSortGL extends DialogFragment implements View.OnClickListener {
	SharedPreferences tgidPref,sPref;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        tgidPref = getActivity().getSharedPreferences("Tgid", Context.MODE_PRIVATE);
        // ColorRad 0 and 1 each pick a background; other values keep the default.
        if(sPref.getInt("ColorRad", 0)==0){
        	getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long1);
        }else if(sPref.getInt("ColorRad", 0)==1){
        	getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long2);
        }
		View v=inflater.inflate(R.layout.dialogsort,null);
    	int radioSort=tgidPref.getInt("sort", 0);
    	RadioButton radioS = (RadioButton) v.findViewById(R.id.radioSort);
        RadioButton radioS1 = (RadioButton) v.findViewById(R.id.radioSort2);	
    	// Values above 1, such as 10, select the second option; 0 or an unset key selects the
    	// first.
    	if(radioSort>1){
    		radioS1.setChecked(true);  
    	}else{
    		radioS.setChecked(true);  
    	}
    			radioS.setOnClickListener(this);
    			radioS1.setOnClickListener(this);
        return v;
    }
    @Override
    public void onClick(View v) {
    	tgidPref = getActivity().getSharedPreferences("Tgid", Context.MODE_PRIVATE);
    	int radioSort=tgidPref.getInt("sort", 0);
    	  SharedPreferences.Editor e;
    	switch (v.getId()) {
		case R.id.radioSort:
			// Only a change of mode writes anything: 10 to 0 here and 0 to 10 below; clicking the
			// current option, or any other stored value, does nothing.
			if(radioSort==10){
				e = tgidPref.edit();
			    e.putInt("sort",0 );
			    e.commit();
			    dismiss();
			    // Finishing and then starting the activity's own intent relaunches it, so it is
			    // rebuilt after the new sort value has been stored.
			    getActivity().finish();
			    startActivity(getActivity().getIntent());
			}
			break;
			case R.id.radioSort2:
				if(radioSort==0){
					e = tgidPref.edit();
				    e.putInt("sort",10 );
				    e.commit();
				    dismiss();
				    getActivity().finish();
				    startActivity(getActivity().getIntent());
				 	
				}
				break;
		default:
			break;
		}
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
