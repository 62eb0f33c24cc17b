// Stands in for the backend's LUT catalogue and its file server: the list in
// stubs/backend/data/luts.csv, each LUT's lookup table as a 512x512 lookup PNG (8x8 tiles of
// 64x64, the layout GPUImage's lookup filter reads) rendered from the LUT's colour definition,
// and a plain demo picture for the viewer to apply it to.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LutStore {

    static final class Lut {
        int id;
        String name;
        String payType;
        String skuId;
        String skuName;
        float originalPrice;
        float discountPrice;
        double redGain;
        double greenGain;
        double blueGain;
        double contrast;
        double saturation;

        /** The LUT applied to one colour, each channel 0..1. */
        double[] apply(double r, double g, double b) {
            double[] c = {r * redGain, g * greenGain, b * blueGain};
            for (int i = 0; i < 3; i++) {
                c[i] = (c[i] - 0.5) * contrast + 0.5;
            }
            double luma = 0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2];
            for (int i = 0; i < 3; i++) {
                c[i] = Math.max(0, Math.min(1, luma + (c[i] - luma) * saturation));
            }
            return c;
        }
    }

    private final List<Lut> luts = new ArrayList<>();
    private final Map<String, byte[]> rendered = new HashMap<>();

    LutStore(Path csv) {
        for (String[] f : Backend.csvRows(csv)) {
            Lut lut = new Lut();
            lut.id = Integer.parseInt(f[0]);
            lut.name = f[1];
            lut.payType = f[2];
            lut.skuId = f[3].isEmpty() ? null : f[3];
            lut.skuName = f[4].isEmpty() ? null : f[4];
            lut.originalPrice = Float.parseFloat(f[5]);
            lut.discountPrice = Float.parseFloat(f[6]);
            lut.redGain = Double.parseDouble(f[7]);
            lut.greenGain = Double.parseDouble(f[8]);
            lut.blueGain = Double.parseDouble(f[9]);
            lut.contrast = Double.parseDouble(f[10]);
            lut.saturation = Double.parseDouble(f[11]);
            luts.add(lut);
        }
    }

    /** The paid LUT with this sku, or null when no paid LUT has it. */
    Lut paidLutOfSku(String skuId) {
        for (Lut lut : luts) {
            if ("pay".equals(lut.payType) && lut.skuId != null && lut.skuId.equals(skuId)) {
                return lut;
            }
        }
        return null;
    }

    /** The skus that unlock paid LUTs, in list order. */
    List<String> paidSkus() {
        List<String> skus = new ArrayList<>();
        for (Lut lut : luts) {
            if ("pay".equals(lut.payType) && lut.skuId != null && !skus.contains(lut.skuId)) {
                skus.add(lut.skuId);
            }
        }
        return skus;
    }

    /**
     * {page, pageSize}: page counts from 1 (0 or missing is the first page too), pageSize 0 or
     * missing gives every LUT. paidSkus are the
     * caller's paid skus, null when nobody is signed in.
     */
    JsonElement list(JsonObject body, String base, Set<String> paidSkus) {
        int page = Math.max(1, intOf(body, "page", 1));
        int pageSize = intOf(body, "pageSize", 0);
        if (pageSize < 0) {
            throw new Backend.ApiError(400, "pageSize may not be negative");
        }
        int from = pageSize == 0 ? 0 : Math.min(luts.size(), (page - 1) * pageSize);
        int to = pageSize == 0 ? luts.size() : Math.min(luts.size(), from + pageSize);
        JsonArray list = new JsonArray();
        for (Lut lut : luts.subList(from, to)) {
            JsonObject payInfo = new JsonObject();
            payInfo.add("skuTrialLimit", JsonNull.INSTANCE);
            payInfo.addProperty("skuDiscountPrice", lut.discountPrice);
            payInfo.addProperty("skuPaidType", lut.payType);
            payInfo.addProperty("skuId", lut.skuId);
            payInfo.addProperty("skuName", lut.skuName);
            payInfo.addProperty("skuOriginalPrice", lut.originalPrice);
            payInfo.addProperty("userPaid", paidSkus != null && lut.skuId != null && paidSkus.contains(lut.skuId));
            JsonObject item = new JsonObject();
            item.addProperty("lutId", lut.id);
            item.addProperty("lutName", lut.name);
            item.addProperty("lutImage", base + "static/lut/" + lut.id + ".png");
            item.addProperty("demoImage", base + "static/lut/" + lut.id + "_demo.png");
            item.add("payInfo", payInfo);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", luts.size());
        data.add("lutList", list);
        return data;
    }

    /** "<id>.png" is the lookup PNG, "<id>_demo.png" the demo picture. */
    synchronized Backend.Raw file(String name) {
        for (Lut lut : luts) {
            if (name.equals(lut.id + ".png")) {
                return new Backend.Raw(200, "image/png", rendered.computeIfAbsent(name, n -> lookupPng(lut)));
            }
            if (name.equals(lut.id + "_demo.png")) {
                return new Backend.Raw(200, "image/png", rendered.computeIfAbsent(name, n -> demoPng()));
            }
        }
        return new Backend.Raw(404, "text/plain; charset=utf-8", ("no such LUT file: " + name).getBytes());
    }

    /** Blue picks the 64x64 tile (row-major in an 8x8 grid), red runs along x and green along y. */
    private static byte[] lookupPng(Lut lut) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        for (int b = 0; b < 64; b++) {
            int tileX = (b % 8) * 64;
            int tileY = (b / 8) * 64;
            for (int g = 0; g < 64; g++) {
                for (int r = 0; r < 64; r++) {
                    double[] c = lut.apply(r / 63.0, g / 63.0, b / 63.0);
                    image.setRGB(tileX + r, tileY + g, rgb(c));
                }
            }
        }
        return WeatherService.png(image);
    }

    /** A small landscape (sky, sun, hills, a red roof); the viewer applies the LUT to it. */
    private static byte[] demoPng() {
        System.setProperty("java.awt.headless", "true");
        int w = 240;
        int h = 160;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double r;
                double g;
                double b;
                double hill = 100 + 18 * Math.sin(x / 30.0);
                if (Math.hypot(x - 180, y - 40) < 18) {
                    r = 1.0; g = 0.85; b = 0.35;
                } else if (y < hill) {
                    double t = y / hill;
                    r = 0.35 + 0.45 * t; g = 0.55 + 0.35 * t; b = 0.90 + 0.08 * t;
                } else if (x > 40 && x < 90 && y > hill - 10 && y < hill + 12) {
                    r = 0.75; g = 0.18; b = 0.15;
                } else {
                    double t = (y - hill) / (h - hill);
                    r = 0.20 + 0.15 * t; g = 0.50 - 0.15 * t; b = 0.18;
                }
                image.setRGB(x, y, rgb(new double[] {r, g, b}));
            }
        }
        return WeatherService.png(image);
    }

    private static int rgb(double[] c) {
        return ((int) Math.round(c[0] * 255) << 16) | ((int) Math.round(c[1] * 255) << 8) | (int) Math.round(c[2] * 255);
    }

    private static int intOf(JsonObject body, String name, int missing) {
        JsonElement value = body.get(name);
        if (value == null || value.isJsonNull()) {
            return missing;
        }
        try {
            return value.getAsInt();
        } catch (RuntimeException e) {
            throw new Backend.ApiError(400, name + " is not a number");
        }
    }
}
