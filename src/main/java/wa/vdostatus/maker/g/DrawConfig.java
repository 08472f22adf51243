package wa.vdostatus.maker.g;

/**
 * How many frames the editor writes for one video; the time dialog sets it with the length.
 */
public class DrawConfig {

    // The default length is 10 seconds, which the time dialog pairs with 100 frames.
    public static int frameCount = 100;
}
