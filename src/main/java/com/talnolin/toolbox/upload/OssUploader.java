package com.talnolin.toolbox.upload;

import android.content.Context;

import app.lut.AppBuildConfig;
import app.lut.network.HeaderInterceptor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Puts pictures into the backend's file store under a folder (avatars, equipment pictures) and
 * reports the stored file's URL. The upload goes over HTTP to v1/file/upload with the signed-in
 * user's headers; the answer is the usual envelope whose data holds "url".
 */
public class OssUploader {

    public static final String avatarFolder = "avatar";
    public static final String equipmentFolder = "equipment";

    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    private final OkHttpClient client;

    public OssUploader(Context context) {
        this.client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .build();
    }

    public void uploadAvatar(String filePath, String fileName, UploadCallback callback) {
        upload(avatarFolder, filePath, fileName, callback);
    }

    public void uploadEquipmentImage(String filePath, String fileName, UploadCallback callback) {
        upload(equipmentFolder, filePath, fileName, callback);
    }

    /**
     * Sends the file at filePath to be stored as folder/fileName; the callback runs on OkHttp's
     * thread once the server answers.
     */
    private void upload(String folder, String filePath, String fileName, UploadCallback callback) {
        HttpUrl url = HttpUrl.get(AppBuildConfig.API_BASE_URL + "v1/file/upload").newBuilder()
                .addQueryParameter("folder", folder)
                .addQueryParameter("name", fileName)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JPEG, new File(filePath)))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    if (envelope.get("code").getAsInt() == 0) {
                        callback.onSuccess(envelope.getAsJsonObject("data").get("url").getAsString());
                    } else {
                        callback.onFailure(envelope.get("message").getAsString());
                    }
                } catch (RuntimeException e) {
                    callback.onFailure("upload failed: HTTP " + response.code());
                } finally {
                    response.close();
                }
            }
        });
    }
}
