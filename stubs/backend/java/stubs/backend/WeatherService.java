// Stands in for the weather provider behind the backend: answers the home page's weather for a
// city name, or for the place nearest to "longitude,latitude", from the small table in
// stubs/backend/data/weather.csv, and draws the weather icons it links to.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class WeatherService {

    private static final List<String> ICONS = Arrays.asList("sunny", "cloudy", "overcast", "rain", "snow");

    private static final class Place {
        String city;
        double longitude;
        double latitude;
        ZoneId zone;
        String temp;
        String desc;
        String icon;
        String sunrise;
        String sunset;
        String moonrise;
        String moonset;
        /** temperature and icon of each coming day, from tomorrow on */
        List<String[]> forecast = new ArrayList<>();
    }

    private final List<Place> places = new ArrayList<>();
    private final Map<String, byte[]> iconCache = new HashMap<>();

    WeatherService(Path csv) {
        for (String[] f : Backend.csvRows(csv)) {
            Place place = new Place();
            place.city = f[0].trim();
            place.longitude = Double.parseDouble(f[1]);
            place.latitude = Double.parseDouble(f[2]);
            place.zone = ZoneId.of(f[3]);
            place.temp = f[4];
            place.desc = f[5];
            place.icon = f[6];
            place.sunrise = f[7];
            place.sunset = f[8];
            place.moonrise = f[9];
            place.moonset = f[10];
            for (String day : f[11].split("\\|")) {
                int colon = day.lastIndexOf(':');
                place.forecast.add(new String[] {day.substring(0, colon), day.substring(colon + 1)});
            }
            places.add(place);
        }
    }

    /** {location}: the fields of HomeWeatherBean for that place, as of now. */
    JsonElement home(JsonObject body, String base) {
        String location = Backend.required(body, "location");
        Place place = find(location);
        JsonObject data = new JsonObject();
        data.addProperty("temp", place.temp);
        data.addProperty("weatherDesc", place.desc);
        data.addProperty("weatherUrl", iconUrl(base, place.icon));
        data.addProperty("weatherLocation", place.city);
        data.addProperty("pmDate", String.valueOf(System.currentTimeMillis() / 1000));
        data.addProperty("sunRaise", place.sunrise);
        data.addProperty("sunSet", place.sunset);
        data.addProperty("moonRaise", place.moonrise);
        data.addProperty("moonSet", place.moonset);
        JsonArray days = new JsonArray();
        LocalDate today = LocalDate.now(place.zone);
        for (int i = 0; i < place.forecast.size(); i++) {
            JsonObject day = new JsonObject();
            day.addProperty("date", today.plusDays(i + 1).toString());
            day.addProperty("temp", place.forecast.get(i)[0]);
            day.addProperty("weatherUrl", iconUrl(base, place.forecast.get(i)[1]));
            days.add(day);
        }
        data.add("featureWeatherList", days);
        return data;
    }

    /** "longitude,latitude" picks the nearest place; anything else is matched as a city name. */
    private Place find(String location) {
        String[] parts = location.split(",");
        if (parts.length == 2) {
            try {
                double longitude = Double.parseDouble(parts[0].trim());
                double latitude = Double.parseDouble(parts[1].trim());
                if (Math.abs(longitude) > 180 || Math.abs(latitude) > 90) {
                    throw new Backend.ApiError(4002, "not a longitude,latitude pair: " + location);
                }
                Place nearest = null;
                double best = Double.MAX_VALUE;
                for (Place place : places) {
                    double d = distance(latitude, longitude, place.latitude, place.longitude);
                    if (d < best) {
                        best = d;
                        nearest = place;
                    }
                }
                return nearest;
            } catch (NumberFormatException e) {
                // not coordinates: try it as a name
            }
        }
        String name = location.trim();
        for (Place place : places) {
            if (place.city.equals(name)) {
                return place;
            }
        }
        // "杭州市" or "浙江省杭州市" name a known place with more words around it.
        for (Place place : places) {
            if (name.contains(place.city)) {
                return place;
            }
        }
        throw new Backend.ApiError(4001, "no weather for this place: " + location);
    }

    /** Great-circle distance in kilometres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String iconUrl(String base, String icon) {
        return base + "static/weather/" + icon + ".png";
    }

    /** A 64x64 PNG for one of the icon names the table uses. */
    synchronized Backend.Raw icon(String name) {
        if (!ICONS.contains(name)) {
            return new Backend.Raw(404, "text/plain; charset=utf-8", ("no such icon: " + name).getBytes());
        }
        return new Backend.Raw(200, "image/png", iconCache.computeIfAbsent(name, WeatherService::draw));
    }

    private static byte[] draw(String name) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (name.equals("sunny")) {
            g.setColor(new Color(0xFFB300));
            g.fillOval(16, 16, 32, 32);
            g.setStroke(new BasicStroke(3));
            for (int i = 0; i < 8; i++) {
                double a = Math.PI / 4 * i;
                g.drawLine((int) (32 + 20 * Math.cos(a)), (int) (32 + 20 * Math.sin(a)),
                        (int) (32 + 29 * Math.cos(a)), (int) (32 + 29 * Math.sin(a)));
            }
        } else {
            if (name.equals("cloudy")) {
                g.setColor(new Color(0xFFB300));
                g.fillOval(30, 6, 26, 26);
            }
            g.setColor(name.equals("cloudy") ? new Color(0xECEFF1) : new Color(0x90A4AE));
            g.fillOval(8, 22, 26, 22);
            g.fillOval(22, 14, 30, 28);
            g.fillRect(14, 32, 36, 12);
            g.setColor(name.equals("snow") ? Color.WHITE : new Color(0x1E88E5));
            if (name.equals("rain")) {
                g.setStroke(new BasicStroke(3));
                for (int x = 18; x <= 42; x += 12) {
                    g.drawLine(x, 48, x - 4, 58);
                }
            } else if (name.equals("snow")) {
                g.setColor(new Color(0x4FC3F7));
                for (int x = 16; x <= 44; x += 14) {
                    g.fillOval(x, 50, 7, 7);
                }
            }
        }
        g.dispose();
        return png(image);
    }

    static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
