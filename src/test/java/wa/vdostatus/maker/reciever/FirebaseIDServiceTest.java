/*
 * Follows a new device token from MyFirebaseMessagingService through FirebaseIDService to the
 * content server held by ContentServerRule. The messaging service is handed the new-token intent,
 * and the service it starts is then built and started by hand. The test finally waits until the
 * server has recorded the token.
 */
package wa.vdostatus.maker.reciever;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServerRule;
import wa.vdostatus.maker.AppRun;

@RunWith(RobolectricTestRunner.class)
public class FirebaseIDServiceTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void aNewTokenIsPostedToTheServiceWhichKeepsIt() throws Exception {
        // The messaging library's part: its new-token event, handed to the app's messaging service.
        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        messaging.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1"));

        // Robolectric does not run started services by itself, so the started intent is taken from
        // the messaging service's shadow and run on the next line.
        Intent started = shadowOf(messaging).getNextStartedService();
        Robolectric.buildService(FirebaseIDService.class, started).create().startCommand(0, 1);

        // The token is posted off the test thread, so the test polls until the server's list fills
        // before comparing.
        AppRun.waitFor(() -> !contentServer.server().tokens().isEmpty());
        assertEquals(Collections.singletonList("device-token-1"), contentServer.server().tokens());
    }
}
