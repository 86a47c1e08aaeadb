/*
 * Shows a two-choice dialog for the autostart setting, stored as 0 or 1 under "autostartRad" in
 * the "TV" preferences. onCreateView picks the dialog background from "ColorRad", checks the radio
 * button matching the stored value and registers the fragment as click listener. onClick writes
 * the chosen value and closes the dialog.
 */
package am.gm.tv.gm_tv.Set_Dial;

import am.gm.tv.gm_tv.R;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

public class Dial_Autostar extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onCreateView and reused by onClick, so clicks depend on onCreateView having run.
     */
    SharedPreferences sPref;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.st_avtostart));
        View v = inflater.inflate(R.layout.dial__autostar, null);
        RadioButton radioButton= (RadioButton)v.findViewById(R.id.radioAutostart1);
        RadioButton radioButton1=(RadioButton)v.findViewById(R.id.radioAutostart2);
        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        // A ColorRad value outside 0 to 2 keeps the default window background.
        if (sPref.getInt("ColorRad",0)==0){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
        }
        else if (sPref.getInt("ColorRad",0)==1){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
        }
        else if (sPref.getInt("ColorRad",0)==2){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);
        }
        TextView textView = (TextView) getDialog().findViewById(android.R.id.title);
        // Any stored value other than 0 or 1 leaves both buttons unchecked.
        if (sPref.getInt("autostartRad",0)==0){
            radioButton.setChecked(true);
        }
        else if (sPref.getInt("autostartRad",0)==1){
            radioButton1.setChecked(true);
        }
        radioButton.setOnClickListener(this);
        radioButton1.setOnClickListener(this);
        return v;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioAutostart1:
                SharedPreferences.Editor ed=sPref.edit();
                ed.putInt("autostartRad",0);
                // commit writes synchronously, so the value is stored before the dialog closes.
                ed.commit();
                dismiss();
                break;
            case R.id.radioAutostart2:
                ed=sPref.edit();
                ed.putInt("autostartRad",1);
                ed.commit();
                dismiss();
                break;
        }
    }
    /**
     * Both overrides only delegate to the superclass.
     */
    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
    }
    @Override
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);
    }
}
