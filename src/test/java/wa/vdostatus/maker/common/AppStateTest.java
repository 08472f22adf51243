/*
 * Checks AppState.isServiceRunning against Robolectric's ActivityManager shadow, whose list of
 * running services the test sets directly. The one test walks three states in order: an empty
 * list, a list holding a different class, and a list holding the asked-for class. Only the last of
 * these returns true.
 */
package wa.vdostatus.maker.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wa.vdostatus.maker.reciever.FirebaseIDService;
import wa.vdostatus.maker.utils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void aServiceRunsOnlyWhileTheSystemListsItsClass() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Nothing has been placed in the shadow's service list yet, so the check has no entry to
        // match.
        assertFalse(AppState.isServiceRunning(context, FirebaseIDService.class));

        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        // This entry names PrefUtils, so a match must compare the component's class name, not just
        // find that some service is listed.
        other.service = new ComponentName(context, PrefUtils.class.getName());
        shadowOf(manager).setServices(Collections.singletonList(other));
        assertFalse(AppState.isServiceRunning(context, FirebaseIDService.class));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, FirebaseIDService.class);
        // setServices replaces the earlier list rather than adding to it, so here the only entry
        // is the asked-for class.
        shadowOf(manager).setServices(Collections.singletonList(running));
        assertTrue(AppState.isServiceRunning(context, FirebaseIDService.class));
    }
}
