/*
 * Starts the Start activity on the received broadcast when the "autostartRad" value in the "TV"
 * preferences is 1. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
 * activity.
 */
package am.gm.tv.gm_tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences("TV", Context.MODE_PRIVATE);
        int autostart = pref.getInt("autostartRad", 0);
        if (autostart == 1) {
            Intent startIntent = new Intent(context, Start.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);

        }
    }
}
