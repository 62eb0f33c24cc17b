/*
 * Compile-time build constants for this package; unlike AppBuildConfig, it carries no API base
 * URL.
 */
package app.lut.config;

public final class LutBuildConfig {
   public static final boolean DEBUG = false;
   public static final String APPLICATION_ID = "com.example.lut";
   public static final String BUILD_TYPE = "release";
   public static final int VERSION_CODE = -1;
   public static final String VERSION_NAME = "";
}
