/*
 * Tests the EVF capture screen and its preview screen with native graphics. A shadow camera
 * supplies a real JPEG when the shutter fires. preview() writes the same JPEG to cache and starts
 * the preview with a fixed location and scale. shown() waits for the QR card to render before
 * tests read private fields such as photoBitmap and showView by reflection. One test holds back IO
 * work with a TestScheduler to check a location toggle made while the crop is still pending.
 */
package com.talnolin.toolbox.evf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnolin.model.bean.EvfPreviewBean;
import com.talnolin.toolbox.R;
import com.talnolin.toolbox.TestSupport;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** EVF: photo to preview, QR card link, location toggle, export. Native graphics so cards really render. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi", shadows = EvfTest.JpegCamera.class)
public class EvfTest {
    /** Robolectric's camera hands the JPEG callback no bytes; this one hands it a 1280 x 960 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A new JPEG is built on each call. The shutter and raw callbacks are not called, and
            // the camera argument is null.
            jpeg.onPictureTaken(jpeg(), null);
        }
    }

    private Application app;
    private AppCompatActivity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Camera and fine-location permissions are granted so neither screen stops at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void photoAt16x9OpensPreviewWith1610x906Photo() throws Exception {
        EVFActivity.Companion.start(host);
        EVFActivity evf = open(host, EVFActivity.class);
        evf.findViewById(R.id.rb_evf_ratio_16_9).performClick();
        evf.findViewById(R.id.iv_evf_shutter).performClick();

        // open() also asserts that the shutter started EVFPreviewActivity and not some other
        // screen.
        Bitmap photo = (Bitmap) field(shown(open(evf, EVFPreviewActivity.class)), "photoBitmap");
        assertEquals(1610, photo.getWidth());
        assertEquals(906, photo.getHeight());
    }

    @Test
    public void qrCardCodeLinksToPhotoPlace() throws Exception {
        ImageView card = shown(preview()).findViewById(R.id.iv_evf_preview_qr_result);
        Bitmap bitmap = ((BitmapDrawable) card.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The QR card's pixels are copied into an int array and decoded by the QR reader, so the
        // test checks the code as it is drawn.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The position is longitude then latitude, taken from the bean. The decoded text is the
        // failure message, so a mismatch shows what was encoded.
        assertTrue(text, text.startsWith("http://uri.amap.com/marker?position=121.4737,31.2304&"));
    }

    @Test
    public void locationOffHidesLocationRow() throws Exception {
        EVFPreviewActivity preview = shown(preview());
        assertEquals(View.VISIBLE, ((View) field(preview, "showView")).findViewById(R.id.tv_evf_lon).getVisibility());
        preview.findViewById(R.id.s_evf_preview_save_location).performClick();
        // showView is read again after the click, so the check holds whether the toggle rebuilds
        // the card or edits it in place.
        View show = (View) field(preview, "showView");
        assertEquals(View.GONE, show.findViewById(R.id.tv_evf_lon).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.iv_evf_location_icon).getVisibility());
    }

    @Test
    public void exportNeedsStyleThenWritesImage() throws Exception {
        EVFPreviewActivity preview = shown(preview());
        preview.findViewById(R.id.iv_evf_export).performClick();
        // Exporting before any style is chosen only shows this toast and leaves the screen open.
        assertEquals("请选择导出样式", ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.rb_evf_preview_mode_qr).performClick();
        preview.findViewById(R.id.iv_evf_export).performClick();
        TestSupport.await(preview::isFinishing);
        File[] saved = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.startsWith("evf_"));
        assertEquals(1, saved.length);
        // The saved image is found by its evf_ prefix and must be exactly 720 pixels wide.
        assertEquals(720, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void locationToggledWhileCroppingShowsCroppedPhoto() throws Exception {
        TestScheduler io = new TestScheduler();
        // Every IO-scheduled task now waits on this TestScheduler, so the crop is still pending
        // when the location is toggled.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            EVFPreviewActivity preview = preview();
            preview.findViewById(R.id.s_evf_preview_save_location).performClick();
            // Releasing the IO work and then idling the main looper delivers the crop result after
            // the toggle.
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            ImageView photo = ((View) field(preview, "showView")).findViewById(R.id.iv_evf_export_show_photo);
            // The card must show the cropped 906-pixel-high photo, not the 960-pixel original.
            assertEquals(906, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
        } finally {
            // Resetting in finally keeps the replaced IO scheduler from leaking into other tests
            // even when an assertion fails.
            RxJavaPlugins.reset();
        }
    }

    /**
     * Returns the preview without waiting for rendering, so callers use shown() when they need the
     * cards drawn.
     */
    private EVFPreviewActivity preview() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg());
        }
        EvfPreviewBean bean = new EvfPreviewBean();
        // 0.5625 is 9/16, the same ratio as the 16:9 capture test.
        bean.setScale(0.5625);
        bean.setFocus("24mm");
        bean.setFocusScale(1.0);
        bean.setLocationDesc("Bund");
        bean.setLongitude("121.4737");
        bean.setLatitude("31.2304");
        bean.setPhotoPath(photo.getPath());
        EVFPreviewActivity.Companion.start(host, bean);
        return open(host, EVFPreviewActivity.class);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the last started intent targets the expected class before building it, so a
        // wrong navigation fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the cropped photo is rendered into both cards. */
    private static EVFPreviewActivity shown(EVFPreviewActivity preview) {
        ImageView qr = preview.findViewById(R.id.iv_evf_preview_qr_result);
        TestSupport.await(() -> qr.getDrawable() != null);
        return preview;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static byte[] jpeg() {
        // A plain gray 1280 x 960 frame, compressed at quality 90, is enough for both the camera
        // shadow and preview().
        Bitmap bitmap = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
