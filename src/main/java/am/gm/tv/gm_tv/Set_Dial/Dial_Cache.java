/*
 * Asks whether to clear the image cache, styling the dialog and its two buttons from the
 * "ColorRad" theme value in the "TV" preferences. The first button just closes the dialog. The
 * second empties both the memory and disk caches of the shared ImageLoader instance, the same
 * caches ImageAdapterGid fills through its cacheInMemory and cacheOnDisk options. Logos are then
 * fetched again the next time rows are shown.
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
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class Dial_Cache extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.cache_titl));
        View v = inflater.inflate(R.layout.dial_cache, null);
        Button button= (Button)v.findViewById(R.id.buttonCache1);
        Button button1=(Button)v.findViewById(R.id.buttonCache2);
        // Read locally, since onClick needs no preferences.
        SharedPreferences sPref = getActivity().getSharedPreferences("TV", Context.MODE_PRIVATE);
        // Each theme value 0, 1 or 2 pairs a dialog background with a matching button drawable;
        // other values leave both at their layout defaults.
        if (sPref.getInt("ColorRad",0)==0){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog11);
            button.setBackground(getResources().getDrawable(R.drawable.custom_button));
            button1.setBackground(getResources().getDrawable(R.drawable.custom_button));
        }
        else if (sPref.getInt("ColorRad",0)==1){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog12);
            button.setBackground(getResources().getDrawable(R.drawable.custom_button1));
            button1.setBackground(getResources().getDrawable(R.drawable.custom_button1));
        }
        else if (sPref.getInt("ColorRad",0)==2){
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog13);
            button.setBackground(getResources().getDrawable(R.drawable.custom_button2));
            button1.setBackground(getResources().getDrawable(R.drawable.custom_button2));
        }
        TextView textView = (TextView) getDialog().findViewById(android.R.id.title);
        button.setOnClickListener(this);
        button1.setOnClickListener(this);
        return v;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCache1:
                dismiss();
                break;
            case R.id.buttonCache2:
                // Memory is cleared first and disk second; after both, later display calls have to
                // download the images again.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                dismiss();
                break;
        }
    }
    /**
     * These overrides only delegate to the superclass.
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
