/*
 * Fixed build values for the app. API_BASE_URL is read from the toolbox.api.url system property
 * when the class loads, and falls back to the built-in address when that property is unset.
 */
package app.lut;

public final class AppBuildConfig {
   public static final boolean DEBUG = false;
   public static final String APPLICATION_ID = "com.example.luts";
   public static final String BUILD_TYPE = "release";
   public static final int VERSION_CODE = 22;
   public static final String VERSION_NAME = "2.2.1";
   public static final String API_BASE_URL = System.getProperty("toolbox.api.url", "https://api.lutapp.example/");
}
