package app.lut.network;

import android.os.Handler;
import android.os.Looper;

import app.base.util.ToastUtils;
import app.net.BaseResponseParser;
import app.net.JsonUtils;

import c.h.d.B.a_2;
import c.h.d.p;

import java.io.IOException;

import l.F;

/**
 * 端上实现的支持正常/失败码解析的Parser
 * 在Factory生成
 * @param <T> 泛型
 */
public class ApiResponseParser<T> extends BaseResponseParser<T> {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private a_2<T> typeAdapter;

    public ApiResponseParser(a_2<T> typeAdapter) {
        this.typeAdapter = typeAdapter;
    }

    private static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public T a(F value) throws IOException {
        // Runs first so the inherited response is in place before it is read below.
        super.a(value);

        try {
            if (response.success()) {
                // The data is serialised again and parsed with typeAdapter to produce T.
                return JsonUtils.fromJson(JsonUtils.toJson(response.getData()), typeAdapter);
            } else {
                String err_description = response.getErrDescription();
                // Posted to the main looper, whatever thread parses the body.
                postToMain(() -> {
                    ToastUtils.show(err_description);
                });
            }
        } catch (p e) {
            // 数据解析失败
            e.printStackTrace();
        }
        // Null for both error responses and parse failures; callers must check.
        return null;
    }
}
