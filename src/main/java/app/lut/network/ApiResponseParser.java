/*
 * Retrofit response converter that first runs BaseResponseParser.convert, then reads the inherited
 * response field. On success it turns the data into T through typeToken. On failure it shows the
 * server's error description as a toast on the main thread and returns null. JSON parse errors
 * also give null, so callers receive null for every unsuccessful reply.
 */
package app.lut.network;

import android.os.Handler;
import android.os.Looper;

import com.common.base.utils.ToastUtils;
import app.net.BaseResponseParser;
import app.net.JsonUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 端上实现的支持正常/失败码解析的Parser
 * 在Factory生成
 * @param <T> 泛型
 */
public class ApiResponseParser<T> extends BaseResponseParser<T> {
    /**
     * One handler shared by all parsers, so toasts show on the main thread whatever thread convert
     * runs on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private TypeToken<T> typeToken;

    public ApiResponseParser(TypeToken<T> typeToken) {
        this.typeToken = typeToken;
    }

    private static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        super.convert(value);

        try {
            if (response.success()) {
                // The data is serialised again and parsed with typeToken to produce T.
                return JsonUtils.fromJson(JsonUtils.toJson(response.getData()), typeToken);
            } else {
                String errDescription = response.getErrDescription();
                postToMain(() -> {
                    ToastUtils.show(errDescription);
                });
            }
        } catch (JsonParseException e) {
            // 数据解析失败
            e.printStackTrace();
        }
        return null;
    }
}
