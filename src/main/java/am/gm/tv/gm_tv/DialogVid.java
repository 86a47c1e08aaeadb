/*
 * Lets the user choose between two display modes, stored as "vid" in the "TV" preferences with the
 * values 0 and 10. The dialog checks the radio button for the current mode. Picking the other
 * button saves the new value, closes the dialog and restarts the host activity so it is rebuilt in
 * that mode.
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

public class DialogVid extends DialogFragment implements View.OnClickListener { // выбор вида отображения

    SharedPreferences sPref;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        sPref=getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);

        // ColorRad 0, 1 and 2 each pick a background; any other value keeps the default window
        // look.
        if(sPref.getInt("ColorRad", 0)==0)
        { getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long1);}
        else if (sPref.getInt("ColorRad", 0)==1){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dial_long2);}
        else if (sPref.getInt("ColorRad", 0)==2){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);}




            View v = inflater.inflate(R.layout.dialogvid, null);

            int vid=sPref.getInt("vid", 0);
            RadioButton rb=(RadioButton)v.findViewById(R.id.radioButton);
            RadioButton rb2=(RadioButton)v.findViewById(R.id.radioButton2);

            // Any value above 1 counts as the second mode, so 10 checks rb2 and 0 checks rb.
            if(vid>1) rb2.setChecked(true);
            else rb.setChecked(true);

            rb.setOnClickListener(this);
            rb2.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {

        sPref=getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        // The value is read again at click time, so the check below compares against what is
        // stored now.
        int vid=sPref.getInt("vid", 0);
        switch (v.getId()) {

            case R.id.radioButton:

                // Clicking the mode that is already active writes nothing and leaves the dialog
                // open; a stored value other than 0 or 10 is not changed by either button.
                if(vid==10){
                    SharedPreferences.Editor e = sPref.edit();
                    e.putInt("vid", 0);
                    // commit writes synchronously, so the new value is stored before the activity
                    // restarts and reads it.
                    e.commit();
                    dismiss();

                    // Finishing the activity and starting its own intent recreates it, so the
                    // layout is built again with the new mode.
                    getActivity().finish();
                    startActivity(getActivity().getIntent());
                }


                break;
            case R.id.radioButton2:

               if(vid==0){
                    SharedPreferences.Editor e = sPref.edit();
                    e.putInt("vid", 10);
                    e.commit();
                    dismiss();

                    getActivity().finish();
                    startActivity(getActivity().getIntent());
                }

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
