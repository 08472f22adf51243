/*
 * Application subclass with two static lists, of path strings and Uris, open to any code; both
 * start empty.
 */
package wa.vdostatus.maker.utils;

import android.app.Application;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MakerApplication extends Application {

    public static ArrayList<String> paths = new ArrayList<>();
    public static List<Uri> uris = new ArrayList<>();
}
