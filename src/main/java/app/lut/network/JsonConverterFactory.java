/*
 * Retrofit converter factory that gives every response type an ApiResponseParser built from a
 * TypeToken of that type. Other conversions follow BaseConverterFactory, whose gson field is set
 * to a default Gson.
 */
package app.lut.network;

import app.net.BaseConverterFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 端上实现的支持正常/失败码解析的Factory
 */
public class JsonConverterFactory extends BaseConverterFactory {
    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    public JsonConverterFactory() {
        super();
        // Sets the inherited gson field after super() has run.
        super.gson = new Gson();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ApiResponseParser<>(TypeToken.get(type));
    }
}
