package app.lut.network;

import app.net.BaseConverterFactory;

import c.h.d.B.a_2;
import c.h.d.f_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import l.F;

import o.g_2;
import o.t;

/**
 * 端上实现的支持正常/失败码解析的Factory
 */
public class JsonConverterFactory extends BaseConverterFactory {
    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    public JsonConverterFactory() {
        super();
        super.gson = new f_2();
    }

    /**
     * Every response type goes through ApiResponseParser, which returns null for error responses.
     */
    @Override
    public g_2<F, ?> d(Type type, Annotation[] annotations, t retrofit) {
        return new ApiResponseParser<>(a_2.c(type));
    }
}
