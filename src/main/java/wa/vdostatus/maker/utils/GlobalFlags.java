/*
 * One static boolean shared process-wide; it is false until some code sets it.
 */
package wa.vdostatus.maker.utils;

public class GlobalFlags {
    public static boolean enabled;
}
