// Stands in for the backend's equipment service: each user's equipment, kept in memory, listed
// grouped by category as EquipmentListResp / TotalEquipmentListBean read it.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EquipmentStore {

    /** The categories the app offers, in the order the list shows them. */
    private static final List<String> CATEGORIES = Arrays.asList("lens", "camera", "light", "storage", "tools", "others");

    private static final class Item {
        final int id;
        final String uid;
        String title;
        String image;
        String category;

        Item(int id, String uid) {
            this.id = id;
            this.uid = uid;
        }
    }

    /** Every user's items by id, in the order they were added. */
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private int nextId = 1;

    /** {totalEquipmentList: [{type, singleTypeList: [...]}]}, one group per category in use. */
    synchronized JsonElement list(String uid) {
        Map<String, JsonArray> groups = new HashMap<>();
        for (Item item : items.values()) {
            if (item.uid.equals(uid)) {
                groups.computeIfAbsent(item.category, c -> new JsonArray()).add(json(item));
            }
        }
        JsonArray total = new JsonArray();
        for (String category : CATEGORIES) {
            JsonArray group = groups.get(category);
            if (group != null) {
                JsonObject bean = new JsonObject();
                bean.addProperty("type", category);
                bean.add("singleTypeList", group);
                bean.addProperty("isSelected", false);
                total.add(bean);
            }
        }
        JsonObject data = new JsonObject();
        data.add("totalEquipmentList", total);
        return data;
    }

    /** {title, image, category} */
    synchronized JsonElement add(String uid, JsonObject body) {
        Item item = new Item(nextId, uid);
        fill(item, body);
        nextId++;
        items.put(item.id, item);
        return json(item);
    }

    /** {id, title, image, category} */
    synchronized JsonElement edit(String uid, JsonObject body) {
        Item item = own(uid, body);
        Item changed = new Item(item.id, uid);
        fill(changed, body);
        items.put(item.id, changed);
        return json(changed);
    }

    /** {id}; answers with the deleted item. */
    synchronized JsonElement delete(String uid, JsonObject body) {
        Item item = own(uid, body);
        items.remove(item.id);
        return json(item);
    }

    private Item own(String uid, JsonObject body) {
        JsonElement id = body.get("id");
        Item item = null;
        try {
            item = id == null || id.isJsonNull() ? null : items.get(id.getAsInt());
        } catch (RuntimeException e) {
            throw new Backend.ApiError(400, "id is not a number");
        }
        if (item == null || !item.uid.equals(uid)) {
            throw new Backend.ApiError(2002, "no such equipment: " + id);
        }
        return item;
    }

    /** Checks the body before it is copied into the item, so a refused request changes nothing. */
    private static void fill(Item item, JsonObject body) {
        String title = Backend.optional(body, "title");
        if (title == null || title.trim().isEmpty()) {
            throw new Backend.ApiError(2001, "the equipment name is empty");
        }
        String category = Backend.optional(body, "category");
        if (category == null || !CATEGORIES.contains(category)) {
            throw new Backend.ApiError(2003, "choose a category: " + String.join(", ", CATEGORIES));
        }
        String image = Backend.optional(body, "image");
        item.title = title.trim();
        item.category = category;
        item.image = image == null ? "" : image;
    }

    private static JsonObject json(Item item) {
        JsonObject json = new JsonObject();
        json.addProperty("id", item.id);
        json.addProperty("title", item.title);
        json.addProperty("image", item.image);
        json.addProperty("category", item.category);
        return json;
    }
}
