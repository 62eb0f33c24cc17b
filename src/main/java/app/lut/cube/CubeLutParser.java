/*
 * Reads a 3D colour LUT in the text .cube format, from an app asset or from a file, into a CubeLut
 * whose int table packs each RGB row into bytes. Both loaders run the same line loop. Comments,
 * blank lines and TITLE are skipped, and LUT_3D_SIZE allocates the table. DOMAIN_MIN, DOMAIN_MAX
 * and LUT_3D_INPUT_RANGE must describe 0 to 1, and 1D or 2D size tags are refused. Every other
 * line is taken as a data row. The size line must come before the first data row, and read or
 * parse errors end in a null result rather than an exception.
 */
package app.lut.cube;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CubeLutParser {

    // LUT_3D_SIZE range defined by the .cube format
    private static final int MIN_LUT_3D_SIZE = 2;
    private static final int MAX_LUT_3D_SIZE = 256;

    /**
     * Returns null when no LUT_3D_SIZE line was read, when reading or parsing fails (parse errors
     * are printed), or when the rows don't fill the table.
     */
    public static CubeLut loadCubeFromAssets(Context context, String assetPath) {
        int cubeSize = 0;
        int[] data = null;
        BufferedReader bufferedReader = null;
        // Counts data rows written so far; the check after the loop compares it with data.length.
        int dataIndex = 0;
        try {
            // The finally block closes the BufferedReader, which also closes the asset stream
            // beneath it.
            bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath)));
            String line = null;
            while((line = bufferedReader.readLine()) != null) {
                // The # test sees the untrimmed line, so only comments starting in the first
                // column are skipped here.
                if (line.startsWith("#")) continue;
                if (line.length() == 0) continue;
                // Lower-casing makes tags case-insensitive, so LUT_3D_SIZE matches lut_3d_size;
                // trimming lets rows start with whitespace.
                line = line.toLowerCase().trim();

                String[] tokens = line.split("\\s+");
                // Whitespace-only lines trim to one empty token and are skipped.
                if (tokens[0].length() == 0) continue;

                // A TITLE line is ignored whatever follows the tag.
                if (tokens[0].equals("title")) continue;

                if (tokens[0].equals("lut_3d_size")) {
                    if (tokens.length != 2)
                        throw new Exception("Malformed LUT_3D_SIZE tag in Iridas .cube lut.");
                    // Integer.parseInt rejects a size written as 32.0 with NumberFormatException,
                    // which ends the load with null.
                    cubeSize = Integer.parseInt(tokens[1]);
                    if (cubeSize < MIN_LUT_3D_SIZE || cubeSize > MAX_LUT_3D_SIZE)
                        throw new Exception("LUT_3D_SIZE out of range in Iridas .cube lut.");
                    // Example: size 33 gives 33 * 33 * 33 = 35937 entries, one per data row. The
                    // 256 limit caps this at 16,777,216, well inside int range.
                    data = new int[cubeSize * cubeSize * cubeSize];
                }
                else if (tokens[0].equals("domain_min")) {
                    // Each of the three components must parse to exactly 0.0. A missing component
                    // fails the length check before any parsing, and a value like 0.0001 fails the
                    // comparison.
                    if (tokens.length != 4
                            || (Float.parseFloat(tokens[1]) != 0.0f
                            || Float.parseFloat(tokens[2]) != 0.0f
                            || Float.parseFloat(tokens[3]) != 0.0f))
                        throw new Exception("domain_min is not correct.");
                }
                else if (tokens[0].equals("domain_max")) {
                    // Each of the three components must parse to exactly 1.0, so a domain such as
                    // 0 to 2 is refused.
                    if (tokens.length != 4
                            || (Float.parseFloat(tokens[1]) != 1.0f
                            || Float.parseFloat(tokens[2]) != 1.0f
                            || Float.parseFloat(tokens[3]) != 1.0f))
                        throw new Exception("domain_max is not correct.");
                }
                else if (tokens[0].equals("lut_3d_input_range")) {
                    // The same 0 to 1 domain as DOMAIN_MIN and DOMAIN_MAX.
                    if (tokens.length != 3
                            || Float.parseFloat(tokens[1]) != 0.0f
                            || Float.parseFloat(tokens[2]) != 1.0f)
                        throw new Exception("lut_3d_input_range is not correct.");
                }
                else if (tokens[0].equals("lut_1d_size") || tokens[0].equals("lut_2d_size")) {
                    // Files declaring a 1D or 2D table are refused outright, even when they also
                    // hold a 3D size.
                    throw new Exception("Unsupported Iridas .cube lut tag: " + tokens[0]);
                }
                else {
                    // Reached when a data row comes before LUT_3D_SIZE. After allocation the
                    // length is at least 8, because the size is at least 2.
                    if (data == null || data.length == 0)
                        throw new Exception("The file doesn't contain 'lut_3d_size'.");
                    // Only the first three numbers are read and extra tokens are ignored. Fewer
                    // tokens, or more rows than the table holds, raise
                    // ArrayIndexOutOfBoundsException, which the generic handler turns into null.
                    float red = Float.parseFloat(tokens[0]);
                    float green = Float.parseFloat(tokens[1]);
                    // Example: the row 1.0 0.5 0.0 packs as 255 | (127 << 8) | 0 = 0x7FFF, because
                    // the cast truncates 0.5 * 255 = 127.5 to 127.
                    float blue = Float.parseFloat(tokens[2]);
                    // pack clamped RGB into one int (R low byte, B high byte)
                    data[dataIndex++] =
                                    ((int) (clamp(red, 0.f, 1.f) * 255f)) |
                                    (((int) (clamp(green, 0.f, 1.f) * 255f)) << 8) |
                                    (((int) (clamp(blue, 0.f, 1.f) * 255f)) << 16);
                }

            }
        } catch (IOException e) {
            // Read failures, including a missing asset, return null without printing anything.
            return null;
        } catch (NumberFormatException e) {
            // Number errors are printed and give the same null result as the generic handler
            // below.
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The reader stays null only if opening the asset failed. Close errors are ignored
            // because the result is already decided.
            if (bufferedReader !=null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }

        // Null means no size line was seen or the rows fell short of the table.
        if (data == null || dataIndex < data.length) return null;

        // All three dimensions get the same edge length, since the format declares a single
        // LUT_3D_SIZE.
        return new CubeLut(cubeSize, cubeSize, cubeSize, data);
    }

    /**
     * Same parsing and null results as loadCubeFromAssets, but reads a file through FileReader,
     * which decodes with the platform default charset.
     */
    public static CubeLut loadCubeFromFile(File cubeFile) {
        int cubeSize = 0;
        int[] data = null;
        BufferedReader bufferedReader = null;
        int dataIndex = 0;
        try {
            bufferedReader = new BufferedReader(new FileReader(cubeFile));
            String line = null;
            while((line = bufferedReader.readLine()) != null) {
                // From here on the rules match the asset loader line for line; a change to one
                // loop needs the same change in the other.
                if (line.startsWith("#")) continue;
                if (line.length() == 0) continue;
                line = line.toLowerCase().trim();

                String[] tokens = line.split("\\s+");
                if (tokens[0].length() == 0) continue;

                if (tokens[0].equals("title")) continue;

                if (tokens[0].equals("lut_3d_size")) {
                    if (tokens.length != 2)
                        throw new Exception("Malformed LUT_3D_SIZE tag in Iridas .cube lut.");
                    cubeSize = Integer.parseInt(tokens[1]);
                    if (cubeSize < MIN_LUT_3D_SIZE || cubeSize > MAX_LUT_3D_SIZE)
                        throw new Exception("LUT_3D_SIZE out of range in Iridas .cube lut.");
                    data = new int[cubeSize * cubeSize * cubeSize];
                }
                else if (tokens[0].equals("domain_min")) {
                    if (tokens.length != 4
                            || (Float.parseFloat(tokens[1]) != 0.0f
                                || Float.parseFloat(tokens[2]) != 0.0f
                                || Float.parseFloat(tokens[3]) != 0.0f))
                        throw new Exception("domain_min is not correct.");
                }
                else if (tokens[0].equals("domain_max")) {
                    if (tokens.length != 4
                            || (Float.parseFloat(tokens[1]) != 1.0f
                                || Float.parseFloat(tokens[2]) != 1.0f
                                || Float.parseFloat(tokens[3]) != 1.0f))
                        throw new Exception("domain_max is not correct.");
                }
                else if (tokens[0].equals("lut_3d_input_range")) {
                    // The same 0 to 1 domain as DOMAIN_MIN and DOMAIN_MAX.
                    if (tokens.length != 3
                            || Float.parseFloat(tokens[1]) != 0.0f
                            || Float.parseFloat(tokens[2]) != 1.0f)
                        throw new Exception("lut_3d_input_range is not correct.");
                }
                else if (tokens[0].equals("lut_1d_size") || tokens[0].equals("lut_2d_size")) {
                    throw new Exception("Unsupported Iridas .cube lut tag: " + tokens[0]);
                }
                else {
                    if (data == null || data.length == 0)
                        throw new Exception("The file doesn't contain 'lut_3d_size'.");
                    float red = Float.parseFloat(tokens[0]);
                    float green = Float.parseFloat(tokens[1]);
                    float blue = Float.parseFloat(tokens[2]);
                    // pack clamped RGB into one int (R low byte, B high byte)
                    data[dataIndex++] =
                            ((int) (clamp(red, 0.f, 1.f) * 255f)) |
                                    (((int) (clamp(green, 0.f, 1.f) * 255f)) << 8) |
                                    (((int) (clamp(blue, 0.f, 1.f) * 255f)) << 16);
                }

            }
        } catch (IOException e) {
            // A missing or unreadable file returns null without printing anything.
            return null;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedReader !=null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }

        // Example: 35936 rows for a size-33 table leave dataIndex one short of 35937, so the
        // result is null.
        if (data == null || dataIndex < data.length) return null;

        return new CubeLut(cubeSize, cubeSize, cubeSize, data);
    }

    /**
     * Example: 1.2 clamps to 1 and later packs to 255; -0.1 clamps to 0 and packs to 0.
     */
    private static float clamp(float f, float min, float max) {
        return f < min ? min : (f > max ? max : f);
    }

}
