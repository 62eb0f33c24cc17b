package app.lut.cube;

import android.graphics.Bitmap;

/**
 * The 3D table of a .cube file (red runs fastest, then green, then blue; each entry packs R in the
 * low byte and B in the high byte), drawn as the 512x512 lookup image the lookup shader reads.
 */
public class CubeLut {
    private final int sizeR;
    private final int sizeG;
    private final int sizeB;
    private final int[] data;

    public CubeLut(int sizeR, int sizeG, int sizeB, int[] data) {
        this.sizeR = sizeR;
        this.sizeG = sizeG;
        this.sizeB = sizeB;
        this.data = data;
    }

    /** Blue picks the 64x64 tile (row-major in an 8x8 grid), red runs along x and green along y. */
    public Bitmap toLookupBitmap() {
        int[] pixels = new int[512 * 512];
        for (int b = 0; b < 64; b++) {
            for (int g = 0; g < 64; g++) {
                for (int r = 0; r < 64; r++) {
                    int entry = data[nearest(r, sizeR) + sizeR * (nearest(g, sizeG) + sizeG * nearest(b, sizeB))];
                    pixels[((b / 8) * 64 + g) * 512 + (b % 8) * 64 + r] = 0xFF000000
                            | (entry & 0xFF) << 16 | (entry & 0xFF00) | (entry >> 16 & 0xFF);
                }
            }
        }
        return Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888);
    }

    private static int nearest(int level, int size) {
        return Math.round(level * (size - 1) / 63f);
    }
}
