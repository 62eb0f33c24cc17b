/*
 * Shared type names, a preference key and request codes. Every field is public, static and
 * non-final, so other code can reassign them.
 */
package app.lut;

public class AppConstants {
    public static String payType = "pay";
    public static String cubeType = "cube";
    public static String pngType = "png";
    public static String sharedPrefsListKey = "sharedprefs_self_pref_list";

    public static int payRequestCode = 1009;
    public static int payCallbackCode = 1010;
}
