/*
 * Edits a UDP target made of four address octets, a port and a checkbox flag, all kept in the "TV"
 * preferences. The fields are filled from the stored strings, defaulting to "0", when the view is
 * created. Clear only resets the on-screen fields, while Save parses and range-checks them before
 * writing. An all-zero entry is stored as the reset state, a valid address is stored as typed, and
 * anything else shows a toast and keeps the dialog open.
 */
package am.gm.tv.gm_tv.Set_Dial;

import am.gm.tv.gm_tv.R;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Dial_UDP extends DialogFragment implements View.OnClickListener {

    /**
     * These are assigned in onCreateView and read in onClick, so clicks depend on the view having
     * been created first.
     */
    EditText ip1,ip2,ip3,ip4,port;
    CheckBox checkBox;
    SharedPreferences sPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.st_udp));
        View v = inflater.inflate(R.layout.dial_udp, null);
        Button clearButton = (Button) v.findViewById(R.id.but_udpClear);
        Button saveButton = (Button) v.findViewById(R.id.but_udpSave);
        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Only "ColorRad" 0 and 1 theme both the window and the two buttons. Any other value,
        // including 2, leaves the default backgrounds.
        sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        if (sPref.getInt("ColorRad",0)==0) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
            clearButton.setBackground(getResources().getDrawable(R.drawable.custom_button));
            saveButton.setBackground(getResources().getDrawable(R.drawable.custom_button));
        } else if (sPref.getInt("ColorRad",0)==1) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
            clearButton.setBackground(getResources().getDrawable(R.drawable.custom_button1));
            saveButton.setBackground(getResources().getDrawable(R.drawable.custom_button1));
        }
        TextView textView1 = (TextView) getDialog().findViewById(android.R.id.title);


        ip1 = (EditText) v.findViewById(R.id.ip1);
        ip2 = (EditText) v.findViewById(R.id.ip2);
        ip3 = (EditText) v.findViewById(R.id.ip3);
        ip4 = (EditText) v.findViewById(R.id.ip4);
        port = (EditText) v.findViewById(R.id.port);
        checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        // Octets and port are kept as strings, so whatever text was saved comes back unchanged;
        // for example, "010" reappears as "010".
        ip1.setText(sPref.getString("ip1","0"));
        ip2.setText(sPref.getString("ip2","0"));
        ip3.setText(sPref.getString("ip3","0"));
        ip4.setText(sPref.getString("ip4","0"));
        port.setText(sPref.getString("port","0"));

        // The flag is an int, 1 for checked and 0 otherwise. A missing key leaves the box
        // unchecked.
        if (sPref.getInt("checkBox",0)==1){
            checkBox.setChecked(true);
        }

        return v;
    }

    public void onClick(View v){
        switch (v.getId()){
            // Clear writes nothing to preferences. The zeros only take effect if Save is pressed
            // afterwards, where they reach the reset branch.
            case R.id.but_udpClear:
                ip1.setText("0");
                ip2.setText("0");
                ip3.setText("0");
                ip4.setText("0");
                port.setText("0");
                checkBox.setChecked(false);
                break;
            case R.id.but_udpSave:
                int ipnam1, ipnam2, ipnam3, ipnam4, portnam;
                try {
                    // A signed value such as "-5" parses here without error and is only rejected
                    // later by the range check.
                    ipnam1 = Integer.parseInt(""+ip1.getText().toString());
                    ipnam2 = Integer.parseInt(""+ip2.getText().toString());
                    ipnam3 = Integer.parseInt(""+ip3.getText().toString());
                    ipnam4 = Integer.parseInt(""+ip4.getText().toString());
                    portnam = Integer.parseInt(""+port.getText().toString());
                } catch (NumberFormatException e) {
                    // empty or non-numeric field: treat as an invalid address
                    Toast.makeText(getActivity(), getResources().getString(R.string.ip),Toast.LENGTH_SHORT).show();
                    // The break leaves the switch, so nothing is saved and the dialog stays open.
                    break;
                }


                // all zeros resets the UDP settings
                if (ipnam1==0 && ipnam2==0 && ipnam3==0 && ipnam4==0 && portnam==0){
                    // The reset also stores the checkbox flag as 0, whatever the box currently
                    // shows, before closing.
                    SharedPreferences.Editor ed = sPref.edit();
                    ed.putString("ip1","0");
                    ed.putString("ip2","0");
                    ed.putString("ip3","0");
                    ed.putString("ip4","0");
                    ed.putString("port","0");
                    ed.putInt("checkBox",0);
                    ed.commit();
                    dismiss();
                } else if (ipnam1>0 && ipnam1<256
                        && ipnam2>-1 && ipnam2<256
                        && ipnam3>-1 && ipnam3<256
                        && ipnam4>-1 && ipnam4<256
                        && portnam>0 && portnam<65536){

                    SharedPreferences.Editor ed = sPref.edit();
                    // The raw field text is stored rather than the parsed number, so "010" is
                    // saved as "010" although it validated as 10.
                    ed.putString("ip1",ip1.getText().toString());
                    ed.putString("ip2",ip2.getText().toString());
                    ed.putString("ip3",ip3.getText().toString());
                    ed.putString("ip4",ip4.getText().toString());
                    ed.putString("port",port.getText().toString());
                    ed.commit();
                    // The flag is added to the same editor and written in a second commit after
                    // the address fields.
                    if (checkBox.isChecked()==true) {

                        ed.putInt("checkBox", 1);
                        ed.commit();

                    } else {
                        ed.putInt("checkBox", 0);
                        ed.commit();
                    }

                    dismiss();
                }else{
                    // Out-of-range input shows the same toast as a parse failure and keeps the
                    // dialog open. Examples are port 70000, or a nonzero address with port 0.
                    Toast.makeText(getActivity(), getResources().getString(R.string.ip),Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }
}
