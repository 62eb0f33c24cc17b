/*
 * Runs the equipment-list screens end to end under Robolectric. Each test logs in with its own
 * phone number and opens the list either from the Mine tab (fromMine) or through
 * EquipmentListActivity's start helper. Items are created by add, which fills the add screen,
 * waits for it to finish and passes its result code back to the list so the list reloads. Backend
 * replies arrive asynchronously, so state is polled with TestSupport.await. Rows are read from the
 * RecyclerView's child views, so row indexes are on-screen positions.
 */
package com.talnolin.toolbox.equipment;

import static com.talnolin.toolbox.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.common.base.utils.SharedPrefs;
import com.talnolin.model.Constants;
import com.talnolin.model.bean.EquipmentPreviewBean;
import com.talnolin.toolbox.MainActivity;
import com.talnolin.toolbox.R;
import com.talnolin.toolbox.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

    @Test
    public void itemsOfTwoCategoriesShowUnderTheirTitles() throws Exception {
        // Category 1 is added first and category 0 second, so the next assertions show how rows
        // are ordered.
        Activity list = fromMine("13900080001");
        add(list, "FX3", 1);
        add(list, "35mm", 0);
        // The category-0 item sits in row 0 although it was added last, so rows are grouped by
        // category rather than kept in insertion order.
        assertEquals("镜头", row(list, 0, R.id.tv_equipment_create_title));
        assertEquals("35mm", row(list, 0, R.id.tv_equipment_item_name));
        assertEquals("相机", row(list, 1, R.id.tv_equipment_create_title));
        assertEquals("FX3", row(list, 1, R.id.tv_equipment_item_name));
        // Row 1 begins a different category from row 0, so its title header must be visible and
        // not folded into the row above.
        assertEquals(View.VISIBLE, rows(list).getChildAt(1).findViewById(R.id.rl_equipment_create_title).getVisibility());
    }

    @Test
    public void editedNameShowsAfterReloadAndDeleteRemovesRow() throws Exception {
        Activity list = fromMine("13900080002");
        add(list, "FX3", 1);
        // Tapping a row starts the add screen again with that item's intent, so the same activity
        // edits the item.
        rows(list).getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(AddEquipmentListActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_add_equipment_name)).setText("FX6");
        edit.findViewById(R.id.btn_do_add_equipment).performClick();
        await(edit::isFinishing);
        // Passing the edit screen's result code back makes the list reload, and the new name shows
        // up later, so it is polled.
        shadowOf(list).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        await(() -> "FX6".equals(row(list, 0, R.id.tv_equipment_item_name)));
        assertEquals("相机", row(list, 0, R.id.tv_equipment_create_title));
        rows(list).getChildAt(0).findViewById(R.id.iv_equipment_item_delete).performClick();
        // Deletion is confirmed only by the adapter count reaching zero, which needs the backend
        // round trip, hence the await.
        await(() -> rows(list).getAdapter().getItemCount() == 0);
    }

    @Test
    public void exportOfOneChosenItemSavesImageWithOnlyThatItem() throws Exception {
        TestSupport.login("13900080003", "pw1");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opening through start instead of the Mine tab puts the list in the mode used for export.
        EquipmentListActivity.Companion.start(host);
        Activity list = Robolectric.buildActivity(EquipmentListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        add(list, "FX3", 1);
        add(list, "35mm", 0);
        // In this entry path the per-row delete icon is hidden and the row offers a choose
        // checkbox instead.
        assertEquals(View.GONE, rows(list).getChildAt(0).findViewById(R.id.iv_equipment_item_delete).getVisibility());
        // Only the first row is ticked. The preview below holds one group with one item, which
        // shows that unticked items are left out.
        rows(list).getChildAt(0).findViewById(R.id.cb_equipment_item_choose).performClick();
        ((EditText) list.findViewById(R.id.et_equipment_location)).setText("Stage 4");
        list.findViewById(R.id.btn_equipment_preview).performClick();
        Activity preview = Robolectric.buildActivity(EquipmentListPreviewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Stage 4", ((TextView) preview.findViewById(R.id.tv_equipment_export_location)).getText().toString());
        ViewGroup groups = preview.findViewById(R.id.ll_equipment_export_list);
        assertEquals(1, groups.getChildCount());
        assertEquals("相机", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_equipment_export_type)).getText().toString());
        ViewGroup items = groups.getChildAt(0).findViewById(R.id.ll_equipment_export_item);
        assertEquals(1, items.getChildCount());
        assertEquals("FX3", ((TextView) items.getChildAt(0).findViewById(R.id.tv_equipment_item_single_name)).getText().toString());
        preview.findViewById(R.id.rl_generate).performClick();
        await(preview::isFinishing);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // The export is looked for by its equList_ name prefix in the app's own pictures
        // directory. Exactly one non-empty file must exist.
        File[] saved = preview.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.startsWith("equList_"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void addWithoutNameToastsServerRefusalAndStaysOpen() throws Exception {
        Activity list = fromMine("13900080004");
        list.findViewById(R.id.btn_equipment_add).performClick();
        Activity add = Robolectric.buildActivity(AddEquipmentListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        category(add, 2);
        add.findViewById(R.id.btn_do_add_equipment).performClick();
        await(() -> "the equipment name is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void reboundRowKeepsItsTitleAndUntick() throws Exception {
        Activity list = fromMine("13900080005");
        add(list, "FX3", 1);
        add(list, "35mm", 0);
        View row = rows(list).getChildAt(1);
        row.findViewById(R.id.cb_equipment_item_choose).performClick();
        // Binding row 1 again through the adapter simulates recycling. The header must stay
        // visible and the tick must be cleared, so each bind sets both states itself.
        rows(list).getAdapter().bindViewHolder(rows(list).getChildViewHolder(row), 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_equipment_create_title).getVisibility());
        assertFalse(((CheckBox) row.findViewById(R.id.cb_equipment_item_choose)).isChecked());
    }

    @Test
    public void exportDrawsTheShownPreviewOnTheMainThread() throws Exception {
        TestSupport.login("13900080006", "pw1");
        EquipmentPreviewBean bean = new EquipmentPreviewBean();
        bean.setDataList(new ArrayList<>());
        Activity preview = Robolectric.buildActivity(EquipmentListPreviewActivity.class,
                new Intent().putExtra(Constants.INTENT_EQUIPMENT_LIST, bean)).setup().get();
        // Slot 0 records a draw on the main looper and slot 1 a draw on any other thread. An array
        // is used because the anonymous class can capture only effectively final locals.
        boolean[] drawnOnMain = {false, false};
        ((ViewGroup) preview.findViewById(R.id.sv_equipment_list_preview)).getChildAt(0).setBackground(new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                drawnOnMain[Looper.myLooper() == Looper.getMainLooper() ? 0 : 1] = true;
            }
        });
        preview.findViewById(R.id.rl_generate).performClick();
        await(preview::isFinishing);
        assertTrue(drawnOnMain[0]);
        assertFalse(drawnOnMain[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyCropOutputIsSkipped() throws Exception {
        TestSupport.login("13900080007", "pw1");
        // Camera and storage permissions are granted up front so the picture chooser does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity add = Robolectric.buildActivity(AddEquipmentListActivity.class).setup().get();
        add.findViewById(R.id.iv_equipment_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(add).getNextStartedActivity();
        // The crop request's EXTRA_OUTPUT Uri tells the test where the cropped image would be
        // written.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Both calls must return true: mkdirs returns false if the directory already exists. The
        // result is a zero-length crop output.
        assertTrue(out.getParentFile().mkdirs() && out.createNewFile());
        // Returning OK with an empty output file must leave the add screen open.
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);
        assertFalse(add.isFinishing());
    }

    /**
     * Reaches the list the way a user does: the Mine tab, then the equipment entry. It returns
     * once the list's adapter is attached.
     */
    private static Activity fromMine(String phone) throws Exception {
        TestSupport.login(phone, "pw1");
        // Marks the agreement as accepted so launching MainActivity does not stop at the agreement
        // step.
        SharedPrefs.putInt(Constants.SHAREDPREFS_AGREEMENT_AGREE, 1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_mine).performClick();
        // Idling lets the Mine tab's fragment attach its views before ll_mine_equipment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_mine_equipment).performClick();
        Activity list = Robolectric.buildActivity(EquipmentListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> rows(list).getAdapter() != null);
        return list;
    }

    private static void add(Activity list, String name, int category) {
        // The count is taken before adding so the wait below can tell when the new row has
        // appeared.
        int before = rows(list).getAdapter().getItemCount();
        list.findViewById(R.id.btn_equipment_add).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(AddEquipmentListActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.et_add_equipment_name)).setText(name);
        category(add, category);
        add.findViewById(R.id.btn_do_add_equipment).performClick();
        await(add::isFinishing);
        shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), null);
        // Compares child views, not adapter items, so every row must fit on screen for the wait to
        // end.
        await(() -> rows(list).getChildCount() > before);
    }

    /**
     * Opens the category picker and clicks the entry at index. The same value is passed as both
     * position and id.
     */
    private static void category(Activity add, int index) {
        add.findViewById(R.id.tv_add_equipment_category).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.rv_equipment_list);
    }

    /**
     * The index is a child position of the RecyclerView, that is, an on-screen row.
     */
    private static String row(Activity list, int index, int id) {
        return ((TextView) rows(list).getChildAt(index).findViewById(id)).getText().toString();
    }
}
