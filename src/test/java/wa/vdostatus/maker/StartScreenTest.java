package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import contentserver.ContentServerRule;

/**
 * The app's start in its host: with the content server replacement running, the launcher intent
 * from the manifest starts the start screen, which is drawn to target/screenshots/start.png
 * (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void launcherIntentStartsTheStartScreen() throws Exception {
        Activity activity = launch();
        // Nothing is granted yet, as on a new install: one request shows, and granting it lets
        // the start go on (the bundled songs are copied to the music folder).
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A request cut short by a second one comes back empty.
        activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VDO Status Maker Music/music/Morning.mp3").exists());

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(screen.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        assertTrue(activity.findViewById(R.id.Rel_Camera).isShown());
        assertTrue(activity.findViewById(R.id.Iv_MyCreation).isShown());
    }

    @Test
    public void refusingThePermissionsShowsWhyTheyAreNeeded() throws Exception {
        Activity activity = launch();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertEquals("Permission necessary", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** The launcher intent from the manifest, started with storage mounted and nothing granted. */
    private static Activity launch() throws Exception {
        AppRun.mountStorage();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        assertTrue(activity instanceof StartActivity);
        return activity;
    }
}
