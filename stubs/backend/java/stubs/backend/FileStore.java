// Stands in for the object storage bucket the app uploaded pictures to (avatars, equipment
// pictures): files kept in memory under folder/name and served back at files/<folder>/<name>.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class FileStore {

    private static final int MAX_BYTES = 10 * 1024 * 1024;
    private static final Pattern FOLDER = Pattern.compile("[a-z][a-z0-9_-]{0,31}");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]{0,127}");

    private final Map<String, byte[]> files = new HashMap<>();

    /** Stores the bytes as folder/name, replacing an earlier file of that name; gives {url}. */
    synchronized JsonElement put(String folder, String name, byte[] bytes, String base) {
        if (folder == null || !FOLDER.matcher(folder).matches()) {
            throw new Backend.ApiError(3001, "bad folder name: " + folder);
        }
        if (name == null || !NAME.matcher(name).matches() || name.contains("..")) {
            throw new Backend.ApiError(3001, "bad file name: " + name);
        }
        if (bytes.length == 0) {
            throw new Backend.ApiError(3002, "the file is empty");
        }
        if (bytes.length > MAX_BYTES) {
            throw new Backend.ApiError(3003, "the file is larger than " + MAX_BYTES + " bytes");
        }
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
