/*
 * Holds shared static width and height, zero at start, and three flags starting true.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent;

public class TransparentCaller {


    public static int width = 0;
    public static int height = 0;
    public static boolean flag1 = true;
    public static boolean flag2 = true;
    public static boolean flag5 = true;
}
