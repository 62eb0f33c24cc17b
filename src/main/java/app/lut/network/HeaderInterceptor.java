/*
 * Adds identifying headers to each outgoing request: the logged-in user's access token, the app
 * version name and the device type. The token is empty when nobody is logged in or it is null, and
 * Uid is always sent empty.
 */
package app.lut.network;

import com.common.base.utils.UserUtils;
import app.lut.AppBuildConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头拦截器（Header信息）
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String token = "";
        if (UserUtils.isLoggedIn()) {
            token = UserUtils.getUser().getAccessToken();
        }
        // header() replaces any value of the same name already on the request.
        Request request = chain.request().newBuilder()
                .header("Uid", "")
                .header("Access-Token", token != null ? token : "")
                .header("APP-VERSION", AppBuildConfig.VERSION_NAME)
                .header("DEVICE-TYPE", "Android")
                .build();
        return chain.proceed(request);
    }
}
