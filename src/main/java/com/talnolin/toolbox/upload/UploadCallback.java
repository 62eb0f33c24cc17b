package com.talnolin.toolbox.upload;

/**
 * Result of an OssUploader upload. Called on the uploader's own thread, not the main thread.
 */
public interface UploadCallback {

    /**
     * @param url where the stored file can be downloaded
     */
    void onSuccess(String url);

    /**
     * @param msg what went wrong
     */
    void onFailure(String msg);
}
