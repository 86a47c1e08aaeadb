/*
 * Chooses between two players, stored under "play" in the "TV" preferences as 0 for the first and
 * 10 for the second. onCreateView styles the dialog from "ColorRad" and checks the first button
 * when "play" is 0 and the second otherwise. onClick re-reads the stored value and writes the
 * other one only when the choice actually changes, closing the dialog only in that case.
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

public class Dial_Player extends DialogFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.st_player));
        View v = inflater.inflate(R.layout.dial_player, null);
        RadioButton radioButton= (RadioButton)v.findViewById(R.id.radioPlayer1);
        RadioButton radioButton1=(RadioButton)v.findViewById(R.id.radioPlayer2);
        SharedPreferences sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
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
        // Any non-zero value, not only 10, shows the second player as selected.
        if (sPref.getInt("play",0)==0){
            radioButton.setChecked(true);
        }
        else {
            radioButton1.setChecked(true);
        }
        radioButton.setOnClickListener(this);
        radioButton1.setOnClickListener(this);
        return v;
    }
    @Override
    public void onClick(View v) {
        // Read fresh here because the fragment keeps no preferences field from onCreateView.
        SharedPreferences sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        int play=sPref.getInt("play",0);
        switch (v.getId()) {
            case R.id.radioPlayer1:
                // Clicking the option already stored writes nothing and leaves the dialog open.
                // For example, with play 0 a click on the first button does nothing, while a click
                // on the second stores 10 and dismisses. A stored value other than 0 or 10 is
                // changed by neither button.
                if (play==10){
                    SharedPreferences.Editor ed=getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE).edit();
                    ed.putInt("play",0);
                    ed.commit();
                    dismiss();
                }
                break;
            case R.id.radioPlayer2:
                if (play==0){
                    SharedPreferences.Editor ed=getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE).edit();
                    ed.putInt("play",10);
                    ed.commit();
                    dismiss();
                }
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
