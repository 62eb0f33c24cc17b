package com.common.base.utils;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Opens a URL in the app's web page screen, the ARouter route /foundation/h5.
 */
public class WebNavigator {

    public static void openUrl(String url) {
        ARouter.getInstance().build("/foundation/h5")
                .withString("router_param_url", url)
                .navigation();
    }

    public static void open(String url) {
        openUrl(url);
    }
}
