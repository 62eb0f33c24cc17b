package com.common.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts on the application context. init must run first, from the Application; call from
 * the main thread.
 */
public class ToastUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        show(text);
    }
}
