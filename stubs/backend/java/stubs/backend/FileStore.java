// Stands in for the object storage bucket the app uploaded pictures to (avatars, equipment
// pictures): files kept in memory under folder/name and served back at files/<folder>/<name>.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class FileStore {

    private final Map<String, byte[]> files = new HashMap<>();

    /** Stores the bytes as folder/name, replacing an earlier file of that name; gives {url}. */
    synchronized JsonElement put(String folder, String name, byte[] bytes, String base) {
        files.put(folder + "/" + name, bytes.clone());
        JsonObject data = new JsonObject();
        data.addProperty("url", base + "files/" + folder + "/" + name);
        data.addProperty("size", bytes.length);
        return data;
    }

    synchronized Backend.Raw get(String key) {
        byte[] bytes = files.get(key);
        if (bytes == null) {
            return new Backend.Raw(404, "text/plain; charset=utf-8", ("no such file: " + key).getBytes());
        }
        return new Backend.Raw(200, contentType(key), bytes);
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
