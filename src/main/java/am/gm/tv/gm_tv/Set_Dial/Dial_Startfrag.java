/*
 * Shows a themed dialog with two radio buttons. The first button is preselected, and clicking
 * either one only closes the dialog. The background comes from the "ColorRad" integer in the "TV"
 * preferences, and nothing chosen here is written back.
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

public class Dial_Startfrag extends DialogFragment implements View.OnClickListener {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.displays_list));
        // A missing "ColorRad" key reads as 0 and gets the first background. Values 1 and 2 pick
        // the other two, and any other value leaves the window's default background.
        SharedPreferences sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        if (sPref.getInt("ColorRad",0)==0) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
        } else if (sPref.getInt("ColorRad",0)==1) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
        } else if (sPref.getInt("ColorRad",0)==2) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);
        }
        TextView textView1 = (TextView) getDialog().findViewById(android.R.id.title);

        View v = inflater.inflate(R.layout.dial_startfrag, null);

        RadioButton radio1 = (RadioButton) v.findViewById(R.id.radioStartfrag1);
        RadioButton radio2 = (RadioButton) v.findViewById(R.id.radioStartfrag2);


        // No saved state is consulted, so every opening starts with the first option checked, even
        // if the second was clicked last time.
        radio1.setChecked(true);

        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);

        return v;
    }



    /**
     * Both branches only dismiss. The clicked option is not stored here, so the two buttons behave
     * the same.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.radioStartfrag1:
                dismiss();
                break;
            case R.id.radioStartfrag2:
                dismiss();
                break;
        }
    }

    /**
     * This override and onCancel only delegate to DialogFragment, so dismissing and cancelling
     * work as in the base class.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
