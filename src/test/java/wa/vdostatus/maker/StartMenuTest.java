/*
 * Checks the start screen's overflow popup and its Back confirmation. choose opens the popup from
 * the More icon, taps one row and checks that the popup closes. After each row the test reads the
 * intent the screen sent: rate, share and more-apps. It then cancels and afterwards confirms the
 * exit dialog.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Issue 11, job 5: the start screen's overflow rates the app, shares it and shows the
 * developer's other apps; Back asks before it lets the user leave.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

    /** Opens the overflow and taps one of its rows. */
    private static void choose(StartActivity start, int row) {
        // The popup is found as the application's latest popup window, so it has to be opened just
        // before; tapping a row must also dismiss it.
        start.findViewById(R.id.More_Iv).performClick();
        PopupWindow menu = shadowOf(start.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(row).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void overflowRatesSharesAndShowsMoreAppsBackAsksBeforeLeaving() throws Exception {
        StartActivity start = AppRun.start();
        // The share text and the more-apps link use this Play Store prefix, while rate uses the
        // market: scheme instead.
        String store = "https://play.google.com/store/apps/";

        choose(start, R.id.llRate);
        Intent rate = AppRun.sent(start);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=wa.vdostatus.maker"), rate.getData());
        choose(start, R.id.llShare);
        Intent share = AppRun.sent(start);
        assertEquals("text/plain", share.getType());
        assertEquals("Download VDO Status Maker - " + store + "details?id=wa.vdostatus.maker", share.getStringExtra(Intent.EXTRA_TEXT));
        choose(start, R.id.llMoreApp);
        Intent more = AppRun.sent(start);
        // The developer id comes from a string resource, so the expected link follows whatever
        // that resource holds.
        assertEquals(Uri.parse(store + "developer?id=" + start.getString(R.string.developer_id)), more.getData());

        start.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the app open; idling the main looper lets posted work run
        // before checking that nothing is finishing.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(start.isFinishing());
        // A second Back opens a fresh dialog, and its positive button finishes the start screen.
        start.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(start.isFinishing());
    }
}
