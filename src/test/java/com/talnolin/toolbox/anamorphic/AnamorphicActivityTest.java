/*
 * Tests the anamorphic camera screen under Robolectric, reaching it the way a user does, through
 * the tool list. Each test calls open, which loads OpenCV's desktop native libraries, registers a
 * camera and grants the camera permission. It then clicks the tool-list entry, starts the activity
 * from the captured intent and raises a surface change so that the preview can run. The
 * replacement camera shadow returns a real JPEG, so the photo path is exercised end to end. The
 * tests check the preview, reconnecting at a new preview size, and saving a photo.
 */
package com.talnolin.toolbox.anamorphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talnolin.toolbox.R;
import com.talnolin.toolbox.toolpages.ToolListFragment;
import com.talnolin.toolbox.widget.AnamorphicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import nu.pattern.OpenCV;

// The anamorphic camera opened from the hardware list, on Robolectric's camera with OpenCV's desktop natives.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp", shadows = AnamorphicActivityTest.JpegCamera.class)
public class AnamorphicActivityTest {

    /** Robolectric's camera hands an empty JPEG to takePicture; this one hands a small real one. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Called synchronously: the JPEG callback runs before performClick returns, so the test
         * can check the file and toast right away.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank 64x48 bitmap compressed at quality 90 gives bytes that decode as a valid
            // JPEG.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private AnamorphicView view;

    private AnamorphicActivity open() {
        // OpenCV's desktop natives, loaded from the sandbox so they bind to the app's OpenCV classes
        OpenCV.loadLocally();
        // Registers camera 0 so that the activity has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment immediately, so its list entry can be found and clicked
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolListFragment()).commitNow();
        host.findViewById(R.id.rl_tool_anamorphic).performClick();
        // Reuses the intent the tool list built, so the test launches the activity exactly as that
        // click would.
        Intent intent = shadowOf(host).getNextStartedActivity();
        AnamorphicActivity activity = Robolectric.buildActivity(AnamorphicActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.av_anamorphic);
        ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        return activity;
    }

    private Camera camera() {
        // Reads the view's private camera field each time it is called, so after a reconnect it
        // returns the new camera.
        return ReflectionHelpers.getField(view, "mCamera");
    }

    private String sizeLabel(AnamorphicActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_anamorphic_size)).getText().toString();
    }

    @Test
    public void screenShowsThePreview() {
        AnamorphicActivity activity = open();
        assertTrue(shadowOf(camera()).isPreviewing());
        // 640x480 is the preview size the shadow camera reports by default.
        assertEquals("640x480", sizeLabel(activity));
    }

    @Test
    public void choosingAPreviewSizeReconnectsAtIt() {
        AnamorphicActivity activity = open();
        // Keeps the first camera so the test can check that reconnecting released it.
        Camera first = camera();
        activity.findViewById(R.id.tv_anamorphic_size).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(shadowOf(first).isReleased());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(320, camera().getParameters().getPreviewSize().width);
        assertEquals("320x240", sizeLabel(activity));
    }

    @Test
    public void takingAPictureSavesAFileAndToasts() {
        AnamorphicActivity activity = open();
        activity.findViewById(R.id.iv_anamorphic_shutter).performClick();
        // Exactly one file means the shot was saved once, into the app's own pictures directory.
        assertEquals(1, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
        assertEquals(activity.getString(R.string.text_image_save_to_gallery), ShadowToast.getTextOfLatestToast());
    }
}
