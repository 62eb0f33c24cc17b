package app.lut.network;

import app.base.util.UserUtils;
import app.lut.AppBuildConfig;

import java.io.IOException;

import l.C;
import l.E;
import l.w;

/**
 * 请求头拦截器（Header信息）
 */
public class HeaderInterceptor implements w {
    @Override
    public E intercept(w.a_2 chain) throws IOException {
        // When not logged in, or when the token is null, an empty Access-Token is sent.
        String token = "";
        if (UserUtils.isLoggedIn()) {
            token = UserUtils.getUser().getAccessToken();
        }
        // Uid is always sent empty; APP-VERSION comes from AppBuildConfig.
        C request = chain.T().h()
                .h("Uid", "")
                .h("Access-Token", token != null ? token : "")
                .h("APP-VERSION", AppBuildConfig.VERSION_NAME)
                .h("DEVICE-TYPE", "Android")
                .b();
        return chain.e(request);
    }
}
