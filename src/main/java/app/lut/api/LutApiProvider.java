/*
 * Builds a LutApi through RetrofitClient; RetrofitClient.init() must run before the first call.
 */
package app.lut.api;

import app.lut.network.RetrofitClient;

/**
 * LUT 服务统一创建入口，便于调用侧获取接口实例。
 */
public final class LutApiProvider {

    public static LutApi getLutService() {
        return RetrofitClient.createService(LutApi.class);
    }
}
