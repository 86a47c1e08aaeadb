/*
 * Shows an untitled dialog with a transparent window while a background thread shares a bundled
 * image and a text string through the system chooser. The dialog then dismisses itself. The view
 * is returned at once, so the inflated layout stays visible while the sharing work runs.
 */
package am.gm.tv.gm_tv;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.ByteArrayOutputStream;

public class DP extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dp, null);
        // Decoding, compressing and inserting the image run off the main thread. getResources and
        // getActivity are called from that thread, so if the fragment has already detached they
        // throw, and the catch and finally blocks handle it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    //send share image
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // insertImage stores the bitmap in the shared media store and returns its
                    // content URI as a string. If it returns null, Uri.parse throws and no chooser
                    // appears.
                    Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Title", null));
                    share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share1url));
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Gmy TV"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not sharing succeeded, so the dialog is dismissed in every
                    // case while it is still attached; the activity may have saved its state by now.
                    if (isAdded()) DP.this.dismissAllowingStateLoss();
                }
            }
        }).start();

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
}
