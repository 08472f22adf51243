package wa.vdostatus.maker.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wa.vdostatus.maker.AppRun;
import wa.vdostatus.maker.StartActivity;

/**
 * Issue 11, job 3: a push message whose data holds {title, message, image} is posted as a
 * notification that opens the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The push server's part: a data message as Firebase hands it to the app. */
    public static RemoteMessage message(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        return new RemoteMessage(bundle);
    }

    @Test
    public void aDataMessageIsPostedAndOpensTheStartScreen() throws Exception {
        StartActivity start = AppRun.start();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                message("{\"title\":\"New songs\",\"message\":\"Two new songs, try them!\",\"image\":\"http://localhost:8765/content/sample/sample1.png\"}"));

        NotificationManager manager = (NotificationManager) start.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New songs", shadowOf(notification).getContentTitle());
        assertEquals("Two new songs, try them!", shadowOf(notification).getContentText());
        // Android 12+ refuses a PendingIntent that doesn't say whether it is mutable when the app
        // targets 31+ (the manifest targets 34); Robolectric doesn't check it.
        assertTrue((shadowOf(notification.contentIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        notification.contentIntent.send();
        Intent opened = shadowOf(start.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutItsDataObjectPostsNothing() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message("New songs"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
