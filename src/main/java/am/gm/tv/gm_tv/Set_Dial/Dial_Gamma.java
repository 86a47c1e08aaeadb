/*
 * Lets the user pick between two colour themes, stored as 0 or 1 under "ColorRad" in the "TV"
 * preferences, the same key the other setting dialogs read for their backgrounds. onCreateView
 * styles the dialog and checks the button for the current theme. onClick saves the new value,
 * closes the dialog and restarts the hosting activity so it is built again under the new theme.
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

public class Dial_Gamma extends DialogFragment implements View.OnClickListener {
    SharedPreferences sPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.gamma_titl));
        View v = inflater.inflate(R.layout.dial_gamma, null);
        RadioButton radioButton= (RadioButton)v.findViewById(R.id.radioGamma1);
        RadioButton radioButton1=(RadioButton)v.findViewById(R.id.radioGamma2);
        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        // Only 0 and 1 get a background here; any other value keeps the layout default.
        if (sPref.getInt("ColorRad",0)==0){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
        }
        else if (sPref.getInt("ColorRad",0)==1){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
        }
        TextView textView = (TextView) getDialog().findViewById(android.R.id.title);
        // The checked button mirrors the theme value itself, so a stored 2 leaves neither button
        // checked.
        if (sPref.getInt("ColorRad",0)==0){
            radioButton.setChecked(true);
        }
        else if (sPref.getInt("ColorRad",0)==1){
            radioButton1.setChecked(true);
        }
        radioButton.setOnClickListener(this);
        radioButton1.setOnClickListener(this);
        return v;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioGamma1:
                SharedPreferences.Editor ed=sPref.edit();
                ed.putInt("ColorRad",0);
                ed.commit();
                dismiss();
                // The value is committed before the restart so the new activity instance can read
                // it. finish followed by startActivity with the old Intent launches a fresh copy
                // of the same screen.
                getActivity().finish();
                startActivity(getActivity().getIntent());
                break;
            case R.id.radioGamma2:
                 ed=sPref.edit();
                ed.putInt("ColorRad",1);
                ed.commit();
                dismiss();
                getActivity().finish();
                startActivity(getActivity().getIntent());
                break;
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
    }
    @Override
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);
    }
}
