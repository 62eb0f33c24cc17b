package app.net;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Reads the body into the envelope, response; subclasses call super.convert first and then turn
 * response's data into T.
 */
public abstract class BaseResponseParser<T> implements Converter<ResponseBody, T> {
    protected BaseResponse response;

    /**
     * Fills response and returns null; the body is closed afterwards. Throws JsonParseException
     * when the body is not an envelope.
     */
    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            response = JsonUtils.fromJson(value.string(), new TypeToken<BaseResponse>() {});
        } finally {
            value.close();
        }
        return null;
    }
}
