/*
 * Lets the user pick one of four languages, shows the stored choice, and on a click saves it and
 * restarts the app. The "langRad" index 0 to 3 in the "TV" preferences maps to the four radio
 * buttons in order. A click commits the index, dismisses the dialog, schedules the activity's
 * launching intent through AlarmManager 100 ms ahead, and then ends the process. Because of that
 * sequence, the pending intent built in onCreateView must already exist when onClick runs.
 */
package am.gm.tv.gm_tv.Set_Dial;

import am.gm.tv.gm_tv.R;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

public class Dial_lang extends DialogFragment implements View.OnClickListener {
    /**
     * Both fields are created in onCreateView and used by every click branch.
     */
    SharedPreferences sPref ;
    PendingIntent restartIntent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.langvich_titl));
        View v = inflater.inflate(R.layout.dial_lang, null);

        RadioButton radio1 = (RadioButton) v.findViewById(R.id.radioLang1);
        RadioButton radio2 = (RadioButton) v.findViewById(R.id.radioLang2);
        RadioButton radio3 = (RadioButton) v.findViewById(R.id.radioLang3);
        RadioButton radio4 = (RadioButton) v.findViewById(R.id.radioLang4);
        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        if (sPref.getInt("ColorRad",0)==0) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
        } else if (sPref.getInt("ColorRad",0)==1) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
        } else if (sPref.getInt("ColorRad",0)==2) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);
        }
        TextView textView1 = (TextView) getDialog().findViewById(android.R.id.title);


        // A missing key reads as 0 and checks the first option. An index outside 0 to 3 leaves no
        // button checked.
        if (sPref.getInt("langRad",0)==0) {
            radio1.setChecked(true);
        } else if (sPref.getInt("langRad",0)==1) {
            radio2.setChecked(true);
        } else if (sPref.getInt("langRad",0)==2) {
            radio3.setChecked(true);
        } else if (sPref.getInt("langRad",0)==3) {
            radio4.setChecked(true);
        }


        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);
        radio3.setOnClickListener(this);
        radio4.setOnClickListener(this);

        // relaunches the current activity after the process exits
        Intent intent1 = new Intent(getActivity().getIntent());
        // A copy of the launching intent is wrapped, so the restart reopens this activity with the
        // same action and extras. Request code 0 and flags 0 are passed.
        restartIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), 0,intent1 , 0);

        return v;
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.radioLang1:

                // commit writes synchronously, which matters because the process is ended a few
                // lines later, before an asynchronous write could finish.
                SharedPreferences.Editor ed1 = sPref.edit();
                ed1.putInt("langRad",0);
                ed1.commit();
                dismiss();
                // The alarm must be set before System.exit, since nothing after the exit runs. RTC
                // fires at wall-clock time plus 100 ms and does not wake a sleeping device.
                AlarmManager mgr1 = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                mgr1.set(AlarmManager.RTC,System.currentTimeMillis() +100, restartIntent);
                // Exiting ends the whole app process, so the break after this line is never
                // reached.
                System.exit(1);
                break;

            case R.id.radioLang2:

                // This is the same sequence as the first branch with index 1. All four branches
                // differ only in the stored value.
                SharedPreferences.Editor ed2 = sPref.edit();
                ed2.putInt("langRad",1);
                ed2.commit();
                dismiss();
                AlarmManager mgr2 = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                mgr2.set(AlarmManager.RTC,System.currentTimeMillis() +100, restartIntent);
                System.exit(1);
                break;

            case R.id.radioLang3:

                SharedPreferences.Editor ed3 = sPref.edit();
                ed3.putInt("langRad",2);
                ed3.commit();
                dismiss();
                AlarmManager mgr3 = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                mgr3.set(AlarmManager.RTC,System.currentTimeMillis() +100, restartIntent);

                System.exit(1);
                break;

            case R.id.radioLang4:

                SharedPreferences.Editor ed4 = sPref.edit();
                ed4.putInt("langRad",3);
                ed4.commit();
                dismiss();
                AlarmManager mgr4 = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                mgr4.set(AlarmManager.RTC,System.currentTimeMillis() +100, restartIntent);

                System.exit(1);
                break;
        }
    }

    /**
     * This override and onCancel only call the DialogFragment versions.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
