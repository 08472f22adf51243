/*
 * Starts the image viewer from an intent carrying a photo path, then checks the shown bitmap,
 * sharing and deleting. install registers a fake app with an image ACTION_SEND filter, so a share
 * aimed at that package resolves to it. sentImage reads the latest sent intent and checks it can
 * stream the whole file. Deleting must remove the file, record a media store delete and move to
 * MyCreationActivity. A second viewer checks that Back alone does the same.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;


import java.io.File;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Issue 11, job 2: the image viewer shows the image its extras name, shares it through the
 * chooser or straight to one app, deletes it and goes back. Nothing in the app starts it: it is
 * started here by its intent, with the extras MyCreationActivity sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewImageTest {

    @Before
    public void mountStorage() throws Exception {
        // Storage is mounted and media store calls are recorded before each test, so the delete
        // can be checked as a content resolver delete statement.
        AppRun.mountStorage();
        AppRun.recordMediaStore();
    }

    /** The device's part: an app installed that takes shared images. */
    private static void install(String packageName) {
        // The activity name is the package plus ".Share"; only the package is matched by the
        // intents checked below.
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(share);
        // The filter matches ACTION_SEND with the default category and any image type, which is
        // what a share intent resolves against.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        packages.addIntentFilterForActivity(share, filter);
    }

    /** What `view` sent: the image, readable by the app that receives it. */
    private static Intent sentImage(ViewImageActivity view, File image) throws Exception {
        Intent sent = AppRun.sent(view);
        assertEquals("image/jpg", sent.getType());
        // The stream extra is opened through the viewer's content resolver, and its byte count
        // must equal the file's, so the receiver can read the whole image.
        try (InputStream in = view.getContentResolver().openInputStream((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(image.length(), in.readAllBytes().length);
        }
        return sent;
    }

    @Test
    public void showsTheImageSharesItToAnyOrOneAppDeletesItAndGoesBack() throws Exception {
        StartActivity start = AppRun.start();
        File image = AppRun.photo("creation.jpg", 300, 200, Color.RED);
        // These are the extras MyCreationActivity sends: the path to show and the flag that marks
        // it as coming from creations.
        Intent intent = new Intent(start, ViewImageActivity.class).putExtra("image_Path", image.getPath())
                .putExtra("IS_FROM_CREATION", true);
        ViewImageActivity view = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.ViewImage_Iv)).getDrawable()).getBitmap();
        // The decoded image keeps its 300 width, and the centre pixel at 150,100 must be strongly
        // red with almost no green, which leaves room for JPEG loss.
        assertEquals(300, shown.getWidth());
        assertTrue(Color.red(shown.getPixel(150, 100)) > 220 && Color.green(shown.getPixel(150, 100)) < 30);

        // The more button goes through the chooser, so only the image is checked here, not a
        // target package.
        view.findViewById(R.id.more).performClick();
        sentImage(view, image);
        int[] buttons = {R.id.Whatsapp, R.id.fb, R.id.insta, R.id.twitter};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", "com.twitter.android"};
        // Each app is installed just before its button is tapped; the sent intent must name that
        // package and resolve to exactly one activity, the one just added.
        for (int i = 0; i < buttons.length; i++) {
            install(apps[i]);
            view.findViewById(buttons[i]).performClick();
            Intent sent = sentImage(view, image);
            assertEquals(apps[i], sent.getPackage());
            assertEquals(1, view.getPackageManager().queryIntentActivities(sent, 0).size());
        }

        view.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(image.exists());
        // The media store delete must name the image path as its first selection argument.
        assertEquals(image.getPath(), shadowOf(view.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs()[0]);
        AppRun.next(view, MyCreationActivity.class);
        assertTrue(view.isFinishing());

        // A new viewer on the same intent, with the file already gone, checks that Back alone also
        // returns to MyCreationActivity.
        view = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        view.findViewById(R.id.Back_Iv).performClick();
        AppRun.next(view, MyCreationActivity.class);
        assertTrue(view.isFinishing());
    }
}
