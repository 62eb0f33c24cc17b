package app.net;

import com.google.gson.JsonElement;

/**
 * The envelope of every API response: {"code":0,"message":"ok","data":...}. Code 0 is success;
 * otherwise message says what failed. data stays raw JSON so a parser can read it as any type.
 */
public class BaseResponse {
    private int code;
    private String message;
    private JsonElement data;

    public boolean success() {
        return code == 0;
    }

    public JsonElement getData() {
        return data;
    }

    public String getErrDescription() {
        return message;
    }
}
