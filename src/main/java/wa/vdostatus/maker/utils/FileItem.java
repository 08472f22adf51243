/*
 * Pairs a file path with a flag telling whether that file is selected.
 */
package wa.vdostatus.maker.utils;

public class FileItem {
    public String path;
    public boolean selected;
}
