package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import wa.vdostatus.maker.adapters.ImageListAdapter2;
import wa.vdostatus.maker.common.AppState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    private static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    @After
    public void clearPhotos() {
        AppState.finalFramePaths.clear();
    }

    @Test
    public void theEditorOpensOnTwoPhotosAndShowsBothInItsStrip() throws Exception {
        AppState.finalFramePaths.add(photo("one.jpg"));
        AppState.finalFramePaths.add(photo("two.jpg"));

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();

        RecyclerView strip = editor.findViewById(R.id.recycleImages);
        assertTrue(strip.getAdapter() instanceof ImageListAdapter2);
        assertEquals(2, strip.getAdapter().getItemCount());
    }
}
