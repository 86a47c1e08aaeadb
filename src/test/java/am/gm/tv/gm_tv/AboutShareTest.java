/*
 * Robolectric tests of two drawer items on the TV screen. About opens a dialog fragment tagged
 * dlg3 that shows the about text and closes from its button. Share ends in a chooser that wraps a
 * JPEG send intent carrying the share link and an image URI. Each test starts a fresh TV through
 * FromDrawer and taps the item there.
 */
package am.gm.tv.gm_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AboutShareTest {

    @Test
    public void aboutShowsTheAboutTextAndCloses() {
        TV tv = FromDrawer.startTv();
        FromDrawer.tap(tv, R.id.about);
        // The About dialog is a framework DialogFragment, so it is found through
        // getFragmentManager, not the support manager.
        Dialog d = ((DialogFragment) tv.getFragmentManager().findFragmentByTag("dlg3")).getDialog();
        assertEquals(tv.getString(R.string.about_text), ((TextView) d.findViewById(R.id.textAbout)).getText().toString());
        d.findViewById(R.id.but_about).performClick();
        // Dismissal is posted to the main looper, so the looper must run before isShowing turns
        // false.
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
    }

    @Test
    public void shareSendsTheImageAndTheLinkThroughAChooser() throws InterruptedException {
        TV tv = FromDrawer.startTv();
        // The media store is a host program: a stand-in stream takes the image it stores first.
        shadowOf(tv.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new ByteArrayOutputStream());
        FromDrawer.tap(tv, R.id.nav_share);
        Intent chooser = null;
        // The chooser can start only after work the test does not wait on directly. The loop
        // drains the main looper and polls for a started activity every 50 ms for up to ten
        // seconds. If nothing starts, chooser stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(Host.app()).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(tv.getString(R.string.share1url), send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream extra is the URI of the image written through the content resolver.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
