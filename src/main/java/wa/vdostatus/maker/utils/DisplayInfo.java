package wa.vdostatus.maker.utils;

/**
 * The screen width the image-arranging screen measured.
 */
public class DisplayInfo {

    public static int widthPixels;
}
