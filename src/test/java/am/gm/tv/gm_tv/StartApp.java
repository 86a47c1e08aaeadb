/*
 * Launches Start under Robolectric with native graphics and prints where each of three screenshots
 * was saved: the splash, the TV screen Start opens, and TV with its drawer open.
 */
package am.gm.tv.gm_tv;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as the launcher would (README: the start command) and saves a
 * PNG of each screen it reaches under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.prepare();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Start splash = Robolectric.buildActivity(Start.class, launch).setup().get();
        System.out.println("screen: " + Host.screenshot(splash, "1-splash"));

        // Waits up to 60000 ms for Start to start TV, then builds that screen from the intent.
        TV tv = Host.open(Host.waitForStart(TV.class, 60000));
        System.out.println("screen: " + Host.screenshot(tv, "2-tv"));

        DrawerLayout drawer = (DrawerLayout) tv.findViewById(R.id.drawer_layout);
        // Opened without animation and then idled, so the capture shows the drawer fully out.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        System.out.println("screen: " + Host.screenshot(tv, "3-tv-drawer"));
    }
}
