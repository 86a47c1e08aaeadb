/*
 * Shows a themed dialog that offers two ways to add content: from a file or from a URL. A tap on
 * the file entry checks the external storage write permission, then either opens DialogSkanF or
 * requests the permission. A tap on the URL entry checks connectivity through ConnectionDetector,
 * then opens DialogURL or shows a plain alert. Both child dialogs receive the integer argument
 * this dialog was given, and a value of 5 blocks both choices with a toast.
 */
package am.gm.tv.gm_tv;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class DialogAdd extends DialogFragment {


    DialogFragment dlgURL;
    DialogFragment dlgCucak;
    SharedPreferences sPref;
    ConnectionDetector status;
    /**
     * Copied from the "argNoll" argument and forwarded unchanged to whichever child dialog opens;
     * the value 5 means nothing more may be added.
     */
    int argNoll;
    DialogSkanF dlgSkanF;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        sPref =  getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);

        // The window background comes from the "ColorRad" preference: 0 (also the default when
        // unset) gives dialog11, 1 gives dialog12 and 2 gives dialog13; any other value keeps the
        // default background.
        if (sPref.getInt("ColorRad", 0)  == 0) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
        }
        else if (sPref.getInt("ColorRad", 0)  == 1) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
        }
        else if (sPref.getInt("ColorRad", 0)  == 2) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);
        }


        TextView tvTitle = (TextView) getDialog().findViewById(android.R.id.title);

            getDialog().setTitle(getResources().getString(R.string.add));

        View v = inflater.inflate(R.layout.dialog_add, null);

        dlgURL= new DialogURL();
        dlgCucak = new DialogCucak();
        dlgSkanF= new DialogSkanF();


        // The caller must set an arguments bundle before showing this dialog; without one,
        // getArguments() returns null and this line throws.
        argNoll = getArguments().getInt("argNoll");


        ListView lvAdd = (ListView) v.findViewById(R.id.listAdd);

        // формируем данные для списка
        String[] items = {getResources().getString(R.string.add_to_file).toString(), getResources().getString(R.string.add_to_url).toString()};
        // Item order matters: the click handler treats position 0 as the file entry and every
        // other position as the URL entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);

        // присваиваем адаптер списку
        lvAdd.setAdapter(adapter);
        //выбор значения в списке
        lvAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                // Set only when a permission request is issued, so that the dialog is not
                // dismissed at the end of the handler.
                boolean ost=false;
                if (argNoll != 5) {
                    // Position 0 is the file entry, matching the order of the items array.
                    if (position == 0) {
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            Bundle args = new Bundle();
                            args.putInt("argNoll",argNoll);
                            dlgSkanF.setArguments(args);
                            dlgSkanF.show(getActivity().getSupportFragmentManager(), "dlgSkanF");

                        } else {
                            // The permission is missing, so it is requested with request code 0
                            // instead of opening the file dialog.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                            ost = true;

                        }


                    } else {
                        // A new ConnectionDetector is built from the application context on each
                        // tap; when it reports no connection, the URL dialog is not shown and an
                        // alert gives the reason.
                        status = new ConnectionDetector(getActivity().getApplicationContext());
                        // Check if Internet present
                        if (status.ConnectingToInternet()) {
                            Bundle args = new Bundle();
                            args.putInt("argNoll",argNoll);
                            dlgURL.setArguments(args);
                            dlgURL.show(getActivity().getSupportFragmentManager(), "dlgURL");
                        }
                        else {
                           showAlertDialog(getActivity(),getResources().getString(R.string.non_internet));
                       }
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.lists_filled), Toast.LENGTH_SHORT).show();
                }

                // Closes this menu after a child dialog, an alert or a toast has been shown; the
                // child dialogs are shown through the activity's fragment manager as separate
                // fragments.
                if (!ost) {
                    dismiss();
                }

            }
        });

        return v;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }


    /**
     * Builds an alert that has only a message and no buttons, then shows it at once.
     */
    public void showAlertDialog(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);
        alertDialog.show();
    }



}
