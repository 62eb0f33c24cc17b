/*
 * Checks LUT rules without the UI. One part is the .cube parser: which files it accepts, and how
 * table rows become pixels of the lookup bitmap. The other part is TypeListAdapter: how it picks a
 * view type and delegate for each item. cube() writes the given text to a temp file and parses it,
 * and a null result means the file was refused.
 */
package com.talnolin.toolbox.lut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import app.lut.cube.CubeLut;
import app.lut.cube.CubeLutParser;
import app.lut.pay.PayCallbackBase;
import app.lut.pay.PayOrder;
import app.lut.ui.binder.EventItemBinder;
import app.lut.ui.binder.MediaItemBinder;
import linker.types.TypeListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LutRulesTest {
    @Test
    public void cubeParserPacksClampedRowsAndRefusesTablesWithoutValidSize() throws Exception {
        // The header mixes a comment, a title, a blank line, a lower-case size keyword and domain
        // lines. The eight data rows follow.
        Bitmap lookup = cube("# c\nTITLE \"t\"\n\nlut_3d_size 2\nDOMAIN_MIN 0 0 0\nDOMAIN_MAX 1 1 1\n1.0 0.5 0.0\n"
                + "0 0 0\n".repeat(6) + "2 -1 0.5\n").toLookupBitmap();
        // The first row 1.0 0.5 0.0 becomes 0xFF, 0x7F, 0x00: half of 255 ends up as 127.
        assertEquals(0xFFFF7F00, lookup.getPixel(0, 0));
        // The last row 2 -1 0.5 is clamped to 1 0 0.5, and its pixel is the bottom-right one of
        // the 512 x 512 lookup.
        assertEquals(0xFFFF007F, lookup.getPixel(511, 511));
        // Each refused case: a data row before the size, size 1, size 257, and a 1D size line.
        assertNull(cube("0 0 0\nLUT_3D_SIZE 2\n"));
        assertNull(cube("LUT_3D_SIZE 1\n0 0 0\n"));
        assertNull(cube("LUT_3D_SIZE 257\n"));
        assertNull(cube("LUT_1D_SIZE 2\nLUT_3D_SIZE 2\n"));
    }

    @Test
    public void cubeParserReadsIndentedRowsAndInputRangeAndRefusesBrokenTables() throws Exception {
        String rows = "  1 1 1\n".repeat(7);
        // Leading spaces or tabs, an input-range line and a whitespace-only line are all accepted.
        assertEquals(0xFFFFFFFF, cube("LUT_3D_SIZE 2\nLUT_3D_INPUT_RANGE 0.0 1.0\n \n" + rows + "\t1 1 1\n")
                .toLookupBitmap().getPixel(0, 0));
        // Seven rows are one short of 2³ = 8, a non-numeric value is refused, and fourteen rows
        // are too many.
        assertNull(cube("LUT_3D_SIZE 2\n" + rows));
        assertNull(cube("LUT_3D_SIZE 2\n" + rows + "1 1 x\n"));
        assertNull(cube("LUT_3D_SIZE 2\n" + rows + rows));
    }

    @Test
    public void typePoolDispatchesByExactClassThenSuperclassThenIndexer() {
        MediaItemBinder media = new MediaItemBinder();
        EventItemBinder event = new EventItemBinder();
        TypeListAdapter adapter = new TypeListAdapter();
        // PayCallbackBase is registered first and gets type 0. PayOrder's two delegates then take
        // types 1 and 2.
        adapter.register(PayCallbackBase.class).createLinker(event).setIdProvider((position, data) -> 0);
        adapter.register(PayOrder.class).createLinkerWithDefs(media, event)
                .setIdProvider((position, data) -> data.getGoodsId() == null ? 1 : 0);
        PayOrder lut = new PayOrder();
        lut.setGoodsId("png");
        adapter.setItems(Arrays.asList(new PayCallbackBase(), lut, new PayOrder(), new PayOrder() {}));
        // The anonymous PayOrder subclass has no registration of its own. It resolves to type 0
        // and the event binder, the type registered for PayCallbackBase.
        int[] expected = {0, 1, 2, 0};
        Object[] delegates = {event, media, event, event};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], adapter.getItemViewType(i));
            assertSame(delegates[i], adapter.getPool().getType(expected[i]).getDelegate());
        }
    }

    private CubeLut cube(String text) throws Exception {
        File file = File.createTempFile("lut", ".cube");
        Files.write(file.toPath(), text.getBytes());
        return CubeLutParser.loadCubeFromFile(file);
    }
}
