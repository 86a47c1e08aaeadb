/*
 * Robolectric tests of the start at boot. With autostartRad 1 in the TV preferences, a boot
 * broadcast starts the Start splash in a new task, and that splash goes on to TV. With 0, nothing
 * starts.
 */
package am.gm.tv.gm_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start at boot: the manifest's receiver gets BOOT_COMPLETED. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    static void boot(int autostartRad) {
        // commit, not apply, so the preference is written before the receiver reads it.
        Host.app().getSharedPreferences("TV", Context.MODE_PRIVATE).edit().putInt("autostartRad", autostartRad).commit();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs on the main looper, so the looper is drained before anything is
        // checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootWithAutostartOnOpensTheSplashWhichOpensTv() {
        boot(1);
        Intent start = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Start.class.getName(), start.getComponent().getClassName());
        // A start from a receiver needs FLAG_ACTIVITY_NEW_TASK; masking it leaves any other flags
        // unchecked.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Host.open(start);
        // The splash moves on to TV by itself; the wait allows up to a minute for that.
        Host.waitForStart(TV.class, 60000);
    }

    @Test
    public void bootWithAutostartOffOpensNothing() {
        boot(0);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
