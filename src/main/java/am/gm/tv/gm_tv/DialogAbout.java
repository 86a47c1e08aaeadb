/*
 * Shows the about text in a titled dialog whose window background and single button follow the
 * "ColorRad" setting in the "TV" preferences; pressing the button dismisses it.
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
import android.widget.Button;
import android.widget.TextView;

public class DialogAbout extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.about));
        View v = inflater.inflate(R.layout.dilog_about, null);



        Button but_about = (Button) v.findViewById(R.id.but_about);
        SharedPreferences pref = getActivity().getSharedPreferences(
                "TV", Context.MODE_PRIVATE);
        // A ColorRad of 0, which is also the value when unset, picks dialog11 with custom_button,
        // and 1 picks dialog12 with custom_button1. Any other value keeps the layout's own
        // background and button look.
        if (pref.getInt("ColorRad", 0) == 0) {
            getDialog().getWindow().setBackgroundDrawableResource(
                    R.drawable.dialog11);
            but_about.setBackground(getResources().getDrawable(R.drawable.custom_button));
        } else if (pref.getInt("ColorRad", 0) == 1) {
            getDialog().getWindow().setBackgroundDrawableResource(
                    R.drawable.dialog12);
            but_about.setBackground(getResources().getDrawable(R.drawable.custom_button1));
        }

        TextView dialogTitle = (TextView) getDialog().findViewById(android.R.id.title);
        TextView about_t = (TextView) v.findViewById(R.id.textAbout);
        about_t.setText(getResources().getString(R.string.about_text));

        v.findViewById(R.id.but_about).setOnClickListener(this);
        return v;
    }

    /**
     * Registered only on but_about, so every click that reaches here closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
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
