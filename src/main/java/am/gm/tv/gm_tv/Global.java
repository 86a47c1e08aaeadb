package am.gm.tv.gm_tv;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the classes that have none of their own at hand.
 */
public class Global extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
