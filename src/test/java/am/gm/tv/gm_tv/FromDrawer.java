package am.gm.tv.gm_tv;

import android.app.Activity;
import android.support.design.widget.NavigationView;

import org.robolectric.shadows.ShadowLooper;

/** The app's own way to its screens: the splash opens TV, TV's drawer opens the rest. */
final class FromDrawer {

    private FromDrawer() {
    }

    /** A fresh install started as the launcher would, up to the TV screen. */
    static TV startTv() {
        Host.prepare();
        return Host.open(Host.launch());
    }

    /** Taps a drawer item of TV. */
    static void tap(TV tv, int item) {
        NavigationView nav = tv.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Taps a drawer item of TV and opens the screen that TV starts. */
    static <T extends Activity> T open(TV tv, int item, Class<T> screen) {
        tap(tv, item);
        return Host.open(Host.waitForStart(screen, 5000));
    }
}
