package com.talnolin.toolbox.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import java.util.List;

import org.opencv.android.JavaCameraView;

/**
 * OpenCV camera view that can also take a full still picture and hand back its JPEG bytes.
 */
public class AnamorphicView extends JavaCameraView implements Camera.PictureCallback {

    private PictureTakenListener pictureTakenListener;
    private String photoPath;

    public interface PictureTakenListener {
        /**
         * Called with the JPEG data of the taken picture.
         *
         * @param jpegData The taken picture.
         */
        void onPictureReady(byte[] jpegData);
    }


    public AnamorphicView(Context context, int cameraId) {
        super(context, cameraId);
    }

    public AnamorphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Valid only once the camera is connected. For example, a 720-pixel-high frame at scale 1.5
     * gives 1080.
     */
    public float getScaledHeight() {
        return mFrameHeight * mScale;
    }

    public float getScaledWidth() {
        return mFrameWidth * mScale;
    }

    public Camera.Size getCameraPreviewSize() {
        return mCamera.getParameters().getPreviewSize();
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        return mCamera.getParameters().getSupportedPreviewSizes();
    }

    /**
     * The camera is disconnected first so that the new maximum frame size applies when it
     * reconnects at the view's current size.
     */
    public void applyPreviewSize(Camera.Size size) {
        disconnectCamera();
        mMaxHeight = size.height;
        mMaxWidth = size.width;
        connectCamera(getWidth(), getHeight());
    }

    public void takePicture(String path, PictureTakenListener callback) {
        pictureTakenListener = callback;
        photoPath = path;
        // Frame delivery is detached before the capture and attached again in onPictureTaken.
        mCamera.setPreviewCallback(null);
        mCamera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Restart the preview.
        mCamera.startPreview();
        mCamera.setPreviewCallback(this);

        // pictureTakenListener is always set by takePicture before a capture starts.
        pictureTakenListener.onPictureReady(data);
    }
}
