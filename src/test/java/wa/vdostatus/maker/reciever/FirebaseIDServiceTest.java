package wa.vdostatus.maker.reciever;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServerRule;
import wa.vdostatus.maker.AppRun;

@RunWith(RobolectricTestRunner.class)
public class FirebaseIDServiceTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @After
    public void clearFirebase() {
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void aRefreshedTokenIsPostedToTheServiceWhichKeepsIt() throws Exception {
        // the app's start: Firebase set up as its init provider does it from the project's settings
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:123456789012:android:0123456789abcdef")
                .setApiKey("AIzaSyA0123456789012345678901234567890a")
                .setProjectId("vdostatus")
                .setGcmSenderId("123456789012").build());
        FirebaseInstanceId.getInstance();
        // Google's part: a new token for the sender, stored where firebase-iid keeps the tokens it gets
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|123456789012|*", new JSONObject().put("token", "device-token-1")
                        .put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString())
                .commit();

        Robolectric.buildService(FirebaseIDService.class).create().get().onTokenRefresh();

        AppRun.waitFor(() -> !contentServer.server().tokens().isEmpty());
        assertEquals(Collections.singletonList("device-token-1"), contentServer.server().tokens());
    }
}
