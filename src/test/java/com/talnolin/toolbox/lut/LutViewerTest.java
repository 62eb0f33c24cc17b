/*
 * Drives LutViewerActivity the way a user reaches it. Each setUp logs in a new user, hosts
 * ToolPageOneFragment and clicks its LUT tile. It then waits for six rows: five from the backend
 * plus an add row at the end. Tests add .cube files through the file-picker result and remove
 * them. They also rebind rows and tap paid and free LUTs. row() scrolls and idles first, so the
 * view holder exists before it is read.
 */
package com.talnolin.toolbox.lut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.talnolin.luts.activity.LutViewerActivity;
import com.talnolin.model.Constants;
import com.talnolin.toolbox.R;
import com.talnolin.toolbox.TestSupport;
import com.talnolin.toolbox.toolpages.ToolPageOneFragment;
import com.talnolin.toolbox.widget.SkuStatusDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import linker.types.TypeListAdapter;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LutViewerTest {
    /**
     * This count is static because JUnit creates a new test instance for each test, and each setUp
     * needs a phone number no earlier test has used.
     */
    private static int users;
    private Context app;
    private LutViewerActivity lut;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // GPUImage asks for OpenGL ES 2.0
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 puts major version 2 in the upper 16 bits and minor version 0 in the lower.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        TestSupport.login("1371010000" + users++, "secret123");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ToolPageOneFragment()).commitNow();
        host.findViewById(R.id.ll_tool_lut).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        lut = Robolectric.buildActivity(LutViewerActivity.class, intent).setup().get();
        list = lut.findViewById(R.id.rv_lut_list);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void listShowsBackendLutsAndAddRow() {
        assertEquals("原色", name(0));
        assertEquals("+ 添加LUT", ((TextView) row(5)).getText().toString());
    }

    @Test
    public void addedCubeIsListedAndLongPressRemovesIt() throws Exception {
        // The new cube is listed just before the add row, which moves to position 6.
        add("mine.cube", "LUT_3D_SIZE 2\n" + "0.5 0.5 0.5\n".repeat(8));
        TestSupport.await(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("mine.cube", name(5));
        row(5).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void rowReboundFromOwnCubeToBackendLutOffersNoDelete() throws Exception {
        add("mine.cube", "LUT_3D_SIZE 2\n" + "0.5 0.5 0.5\n".repeat(8));
        TestSupport.await(() -> list.getAdapter().getItemCount() == 7);
        View own = row(5);
        ((TypeListAdapter) list.getAdapter()).onBindViewHolder(list.getChildViewHolder(own), 1);
        // performLongClick returns false when no listener handles it, so any leftover delete
        // handler fails the test.
        assertFalse(own.performLongClick());
    }

    @Test
    public void cubeWithoutSizeIsRefused() throws Exception {
        add("bad.cube", "TITLE bad\n0 0 0\n1 1 1\n");
        assertEquals("不是有效的.cube文件", ShadowToast.getTextOfLatestToast());
        // A refused file leaves the list at six rows.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void paidLutWithUnpaidOrderShowsStatusAndAppliesNothing() {
        // Row 2 is a paid LUT whose order is unpaid.
        row(2).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof SkuStatusDialog);
        SkuStatusDialog status = (SkuStatusDialog) ShadowDialog.getLatestDialog();
        status.findViewById(R.id.btn_sku_status_action).performClick();
        TestSupport.await(() -> !status.isShowing());
        row(2).performClick();
        // The second tap must show a new dialog, not the dismissed one.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != status && ShadowDialog.getLatestDialog().isShowing());
        // The filter still has no lookup bitmap, so nothing was applied.
        assertNull(lut.getFilter().getBitmap());
    }

    @Test
    public void freeLutIsDownloadedAndSetOnFilter() {
        row(1).performClick();
        TestSupport.await(() -> lut.getFilter().getBitmap() != null);
        // The downloaded LUT is set on the filter as a 512-pixel-wide lookup bitmap.
        assertEquals(512, lut.getFilter().getBitmap().getWidth());
    }

    private void add(String name, String text) throws Exception {
        // The last row is always the add row, and tapping it starts the file picker.
        row(list.getAdapter().getItemCount() - 1).performClick();
        var pick = shadowOf(lut).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_CODE_LUT_FILE_SELECT, pick.requestCode);
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes());
        // The picker result carries a file Uri to the text written into the cache.
        shadowOf(lut).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private View row(int position) {
        // Scrolling and then idling makes the RecyclerView bind the row. Otherwise
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_lut_item_name)).getText().toString();
    }
}
