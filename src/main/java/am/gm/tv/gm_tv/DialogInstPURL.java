/*
 * Shows a wait dialog while a playlist URL is checked on a background thread; touches outside the
 * dialog do not close it. The URL from the arguments is encoded, then AFunkcia.fail_d runs off the
 * main thread and returns a mode and a status. A Handler posts the result back to the main thread,
 * where some statuses show an error toast and the dialog is dismissed. onDismiss then restores
 * free rotation and, only when the status is 1, opens DialogAddDb with the encoded URL and the
 * mode. The status field is shared by the worker thread, the posted runnable and onCancel.
 */
package am.gm.tv.gm_tv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class DialogInstPURL extends DialogFragment {
    SharedPreferences sharedPrefs;
    Handler handler;
    String url;
    Context context;
    TextView update;
    DialogFragment dlgAddDb;
    /**
     * status holds the check result: 1 leads to DialogAddDb, 2 and 3 to 5 give toasts, and 20
     * marks a cancel.
     */
    int argNoll, status, mod;
    String result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedPrefs = DialogInstPURL.this.getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(sharedPrefs.getInt("ColorRad", 0) == 0)
        {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
        }
        else if(sharedPrefs.getInt("ColorRad", 0) == 1)
        {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
        }

        View v = inflater.inflate(R.layout.dialog_instepg, null);

        // lock the current orientation while loading
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // Pinning the current orientation means turning the device cannot recreate the activity
        // while the check runs. Each of the four rotations maps to the matching fixed orientation.
        if(rotation == Surface.ROTATION_0)
        {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if(rotation == Surface.ROTATION_90)
        {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(rotation == Surface.ROTATION_180)
        {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        else if(rotation == Surface.ROTATION_270)
        {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        // Only touches outside are blocked; the back key can still cancel the dialog, which goes
        // through onCancel.
        getDialog().setCanceledOnTouchOutside(false);
        handler = new Handler();
        context = Global.getContext();
        Bundle bnd = getArguments();
        url = bnd.getString("URL");
        argNoll = bnd.getInt("argNoll");
        // The encoded form is both checked here and later handed on as "put", so DialogAddDb
        // receives the same string.
        url = new AFunkcia().encodUrl(url);
        dlgAddDb = new DialogAddDb();

        // Starting at 0 means that a dismissal before the worker finishes leads to no follow-up
        // dialog.
        status = 0;
        final Thread t1 = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // fail_d receives the current status and returns the mode at index 0 and the new
                // status at index 1.
                int[] arr = new AFunkcia().fail_d(url, status);
                mod = arr[0];
                // 20 means the dialog was cancelled meanwhile
                if(status != 20)
                {
                    status = arr[1];
                }
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the fragment has already been removed, nothing is shown or dismissed.
                        if(!isAdded()) return;
                        if(status == 2)
                        {
                            Toast.makeText(DialogInstPURL.this.getActivity(), context.getString(R.string.non_list), Toast.LENGTH_LONG).show();
                        }
                        else if((status == 3)||(status == 4)||(status == 5))
                        {
                            Toast.makeText(DialogInstPURL.this.getActivity(), context.getString(R.string.non_connect), Toast.LENGTH_LONG).show();
                        }
                        // The dialog is dismissed after every outcome, so onDismiss always runs
                        // once the check ends, even after the activity saved its state.
                        dismissAllowingStateLoss();
                    }
                });
            }
        });
        t1.start();

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Orientation is released on every dismissal, undoing the lock taken in onCreateView.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        super.onDismiss(dialog);
        if(status == 1)
        {
            Bundle bnd = new Bundle();
            bnd.putInt("argN", argNoll);
            bnd.putString("put", url);
            bnd.putInt("tipe", 0);
            bnd.putInt("mod", mod);
            dlgAddDb.setArguments(bnd);
            // commitAllowingStateLoss lets the follow-up dialog open even if the activity has
            // already saved its state.
            DialogInstPURL.this.getActivity().getSupportFragmentManager().beginTransaction().add(dlgAddDb, "dlgAddDb").commitAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        super.onCancel(dialog);
        // The worker checks this value before storing its own status, so a result that arrives
        // late cannot turn a cancel into 1.
        status = 20;
    }
}
