package am.gm.tv.gm_tv;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The application: keeps its context for the classes that have none of their own at hand, and
 * applies the language chosen in the settings (Dial_lang restarts the app to bring it in).
 */
public class Global extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // langRad: 0 keeps the device's language, 1 Russian, 2 Armenian, 3 English.
        int lang = getSharedPreferences("TV", MODE_PRIVATE).getInt("langRad", 0);
        if (lang > 0 && lang < 4) {
            Locale locale = new Locale(new String[]{"ru", "hy", "en"}[lang - 1]);
            Locale.setDefault(locale);
            Configuration config = getResources().getConfiguration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    public static Context getContext() {
        return context;
    }
}
