/*
 * Robolectric tests for the light control screen: each test fakes a bonded Bluetooth light,
 * connects PuddingControlActivity to it and checks the bytes the app last wrote to the light's
 * GATT connection. setUp builds a new light and the control activity. connect() runs the connect
 * screen and reports the GATT connection, written() reads the last write as hex, and later()
 * advances the main looper 100 ms for writes that come after a delay. The share and scan tests
 * save a QR image, change the state, then feed an image back through the scanner and compare the
 * restored frames.
 */
package com.talnolin.toolbox.pudding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.talnolin.toolbox.R;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuddingTest {
    /**
     * Static so the count carries across tests. ++lights gives the first test address
     * 00:11:22:33:44:01 and the next one :02.
     */
    private static int lights;
    private BluetoothDevice light;
    private PuddingControlActivity control;

    /** A bonded light named YConion whose GATT service ae00 has ae01 to notify and ae02 to write. */
    @Before
    public void setUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // BleManager keeps a connection per address for the whole run: each test has its own light.
        light = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", ++lights));
        // The only bonded device is this light under that name. The interceptor adds service ae00
        // with its two characteristics to every GATT connection opened to it.
        shadowOf(light).setName("YConion");
        shadowOf(adapter).setBondedDevices(Collections.singleton(light));
        shadowOf(light).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(uuid("ae00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ae01"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ae02"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            shadowOf(gatt).addDiscoverableService(service);
        });
        // The control activity is built after the light exists, so its setup sees the bonded
        // device.
        control = Robolectric.buildActivity(PuddingControlActivity.class).setup().get();
    }

    @Test
    public void connectingShowsConnectedAndOpensLight() {
        connect();
        ImageView icon = control.findViewById(R.id.iv_pudding_control_connect);
        // The connect icon must be the connected drawable, checked by the resource id it was
        // created from.
        assertEquals(R.drawable.ic_pudding_status_small_connected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("aaf2" + "01" + "0000" + "0000" + "00" + "ff", written());
        // The brightness frame comes only after 100 ms of looper time. Before later() the latest
        // write is still the first frame.
        later();
        assertEquals("aaf4" + "32" + "0000" + "0000" + "00" + "ff", written());
    }

    @Test
    public void redSwatchWritesColourFrame() {
        connect();
        control.findViewById(R.id.pcp_red).performClick();
        assertEquals("aaf1" + "ff0000" + "0000" + "0000" + "ff", written());
    }

    @Test
    public void droppedLightConnectsAgainAndTakesWrites() {
        connect();
        // Reports a drop on the current connection. The following connect() must open a second
        // GATT, and writes then go to that new one.
        shadowOf(light).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        connect();
        assertEquals(2, shadowOf(light).getBluetoothGatts().size());
        control.findViewById(R.id.pcp_red).performClick();
        assertEquals("aaf1" + "ff0000" + "0000" + "0000" + "ff", written());
    }

    @Test
    public void cctZeroInRgbModeSwitchesThenWrites2500K() {
        connect();
        SeekBar cct = control.findViewById(R.id.sb_pudding_control_cct);
        // Calls the listener directly with progress 0 and fromUser true, as a user drag would.
        shadowOf(cct).getOnSeekBarChangeListener().onProgressChanged(cct, 0, true);
        assertEquals("aaf3" + "0100" + "0000" + "0000" + "ff", written());
        later();
        // The second frame carries 09c4, which is 2500 in hex, matching the test name.
        assertEquals("aaf5" + "09c4" + "0000" + "0000" + "00" + "ff", written());
    }

    @Test
    public void modeButtonWritesModeFrame() {
        connect();
        control.findViewById(R.id.pct_mode).performClick();
        // Opens the mode tab, then picks the second sub-mode button inside the police group.
        control.findViewById(R.id.pcm_police).findViewById(R.id.rb_pudding_control_sub_mode_two).performClick();
        assertEquals("aaf6" + "09" + "0000" + "0000" + "00" + "ff", written());
    }

    @Test
    public void sharedCodeScannedBackRestoresState() {
        connect();
        later();
        View wheel = control.findViewById(R.id.color_picker_view);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A tap of ACTION_DOWN then ACTION_UP at 80% of the wheel's width and 40% of its
            // height selects a colour. The resulting aaf1 frame is kept as colour.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, wheel.getWidth() * 0.8f, wheel.getHeight() * 0.4f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        String colour = written();
        assertEquals("aaf1", colour.substring(0, 4));
        SeekBar brightness = control.findViewById(R.id.sb_pudding_control_light);
        // Brightness 80 is saved into the shared code. After the scan it comes back as byte 50,
        // which is 80 in hex.
        brightness.setProgress(80);
        control.findViewById(R.id.iv_pudding_control_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the share dialog saves the code image into the app's Pictures folder, and the
        // file found by its pudding_ name prefix is scanned later.
        File[] saved = control.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.startsWith("pudding_"));

        // Brightness 10 and the green swatch change the state, so matching frames after the scan
        // can only come from the saved code.
        brightness.setProgress(10);
        control.findViewById(R.id.pcp_green).performClick();
        scan(Uri.fromFile(saved[0]));
        assertEquals(colour, written());
        later();
        assertEquals("aaf4" + "50" + "0000" + "0000" + "00" + "ff", written());
    }

    @Test
    public void scanWithoutCodeToastsFailure() throws Exception {
        File blank = new File(control.getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            // A blank 64x64 bitmap holds no code, so decoding it must fail.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan(Uri.fromFile(blank));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedCodeCarriesTappedSwatchColour() {
        connect();
        control.findViewById(R.id.pcp_red).performClick();
        control.findViewById(R.id.iv_pudding_control_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = control.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.startsWith("pudding_"));
        control.findViewById(R.id.pcp_green).performClick();
        scan(Uri.fromFile(saved[0]));
        assertEquals("aaf1" + "ff0000" + "0000" + "0000" + "ff", written());
    }

    @Test
    public void scanOfOtherCodeOrMissingFieldsToastsFailure() throws Exception {
        // Checks two inputs: plain text that is not JSON, and a JSON object with mode cct and a
        // cct value. Each image is encoded at 144x144 and must be rejected.
        for (String text : new String[]{"hello", "{\"mode\":\"cct\",\"cct\":\"10\"}"}) {
            File code = new File(control.getCacheDir(), "code.png");
            try (FileOutputStream out = new FileOutputStream(code)) {
                CodeUtils.createImage(text, 144, 144, null).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Clears earlier toasts so the assertion sees only this scan's message. The assertion
            // message names the failing text.
            ShadowToast.reset();
            scan(Uri.fromFile(code));
            later();
            assertEquals(text, "解析二维码失败", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The connect button's screen finds the light; the light then accepts the GATT connection. */
    private void connect() {
        control.findViewById(R.id.iv_pudding_control_connect).performClick();
        // The connect button starts the connect screen for a result. Its result code and Intent
        // are handed straight back to the control activity.
        Intent intent = shadowOf(control).getNextStartedActivityForResult().intent;
        Activity connecting = Robolectric.buildActivity(PuddingConnectActivity.class, intent).setup().get();
        shadowOf(control).receiveResult(intent, shadowOf(connecting).getResultCode(), shadowOf(connecting).getResultIntent());
        // The GATT connected state is reported only after the result is delivered, so the control
        // screen already knows which light it asked for.
        shadowOf(light).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** The scan button opens the scanner, where the user picks the image to read. */
    private void scan(Uri image) {
        // Grants camera and storage permissions first, so the scanner can open without asking.
        shadowOf(control.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        control.findViewById(R.id.iv_pudding_control_scan).performClick();
        Intent intent = shadowOf(control).getNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The scanner starts an image picker, answered here with the given URI. The scanner's
        // result is then passed back to the control activity.
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(control).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Returns the latest bytes written on the newest GATT connection as two lowercase hex digits
     * per byte, so byte -86 becomes "aa". Using the last GATT lets the reconnect test read writes
     * from the new connection.
     */
    private String written() {
        StringBuilder hex = new StringBuilder();
        List<BluetoothGatt> gatts = shadowOf(light).getBluetoothGatts();
        for (byte b : shadowOf(gatts.get(gatts.size() - 1)).getLatestWrittenBytes()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Advances the paused main looper by 100 ms so delayed writes and posted work run.
     */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Builds a full UUID from a short id, so "ae00" becomes 0000ae00-0000-1000-8000-00805ffbb44b.
     */
    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805ffbb44b");
    }
}
