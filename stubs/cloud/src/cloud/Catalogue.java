// Stand-in for the maker's cloud (cannot be had here): its catalogue of store items, app packages, streams and
// firmware images, read from the data files beside it (resources/cloud), and the wire forms the app reads.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Catalogue {

    static final String[] SHAPES = {"ROUND_240", "SQUARE_144"};

    /** The store items (apps, watch faces, streams), as in store.json; tests may add or change items. */
    public final List<JsonObject> items = new ArrayList<>();
    /** Per watch shape: the oldest app version that fits, and the firmware images, as in firmware.json. */
    public final JsonObject firmware;
    private final Map<String, JsonObject> mPackages = new HashMap<>();

    Catalogue() {
        for (JsonElement item : read("store.json").getAsJsonObject().getAsJsonArray("items")) {
            items.add(item.getAsJsonObject());
        }
        firmware = read("firmware.json").getAsJsonObject();
    }

    /** A data file of the catalogue, or null if there is none. */
    static byte[] resource(String name) {
        try (InputStream in = Catalogue.class.getClassLoader().getResourceAsStream("cloud/" + name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonElement read(String name) {
        byte[] data = resource(name);
        if (data == null) {
            throw new IllegalStateException("missing catalogue file cloud/" + name);
        }
        return new JsonParser().parse(new String(data, StandardCharsets.UTF_8));
    }

    public JsonObject item(String uuid) {
        for (JsonObject item : items) {
            if (item.get("uuid").getAsString().equals(uuid)) {
                return item;
            }
        }
        return null;
    }

    static boolean isStream(JsonObject item) {
        return "STREAM".equals(CloudServer.str(item, "type"));
    }

    /** The app package of an app or watch face for one watch shape: the content the app hands to the watch. */
    JsonObject content(JsonObject item, String shape) {
        String uuid = item.get("uuid").getAsString();
        JsonObject pack = mPackages.get(uuid);
        if (pack == null && resource("packages/" + uuid + ".json") != null) {
            pack = read("packages/" + uuid + ".json").getAsJsonObject();
            mPackages.put(uuid, pack);
        }
        return pack == null || shape == null ? null : pack.getAsJsonObject(shape);
    }

    /** Streams fit every watch; an app or face fits the shapes its package is made for. */
    boolean fits(JsonObject item, String shape) {
        return isStream(item) || content(item, shape) != null;
    }

    JsonObject storeElement(JsonObject item, float rating, String base) {
        String img = base + CloudServer.ROOT + "/img/" + item.get("uuid").getAsString() + ".png";
        // The app shows a face or app from the Base64 image itself (img); the store loads imgURL.
        String data = image(item);
        JsonObject e = CloudServer.obj("id", item.get("id"), "orderId", item.get("orderId"),
                "contentPVersion", item.get("contentPVersion"), "name", item.get("name"),
                "description", item.get("description"), "extendedDescription", item.get("extendedDescription"),
                "imgURL", img, "img", data, "editImg", data, "uuid", item.get("uuid"), "type", item.get("type"),
                "newInStore", CloudServer.bool(item, "newInStore"), "rating", rating,
                "dynamicSettings", CloudServer.bool(item, "dynamicSettings"),
                "needsAuth", CloudServer.bool(item, "needsAuth"), "needsLocation", CloudServer.bool(item, "needsLocation"));
        return e;
    }

    /** An item's picture as the app keeps it: its PNG in Base64 (none if the catalogue has no picture). */
    static String image(JsonObject item) {
        byte[] png = resource("img/" + item.get("uuid").getAsString() + ".png");
        return png == null ? null : Base64.getEncoder().encodeToString(png);
    }

    /** The full app for one shape (DownloadedAppDetails), with the streams its faces show by default. */
    JsonObject appDetails(JsonObject item, String shape, float rating, String base) {
        JsonObject e = storeElement(item, rating, base);
        e.remove("type");
        e.remove("imgURL");
        e.remove("orderId");
        e.remove("newInStore");
        e.remove("extendedDescription");
        e.add("appType", item.get("appType"));
        JsonObject content = CloudServer.copy(content(item, shape));
        e.add("content", content);
        JsonArray streams = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement face : content.getAsJsonArray("watchfaces")) {
            for (JsonElement element : face.getAsJsonObject().getAsJsonArray("elements")) {
                String uuid = CloudServer.str(element.getAsJsonObject(), "defaultStreamUUID");
                if (uuid != null && !seen.contains(uuid) && item(uuid) != null) {
                    seen.add(uuid);
                    streams.add(stream(item(uuid), base));
                }
            }
        }
        e.add("streams", streams);
        return e;
    }

    /** The full stream (Stream); channel settings and a first value are added when it is subscribed. */
    JsonObject stream(JsonObject item, String base) {
        JsonObject e = CloudServer.obj("id", item.get("id"), "uuid", item.get("uuid"), "name", item.get("name"),
                "labelText", item.get("labelText"), "description", item.get("description"), "img", image(item),
                "contentVersion", item.get("contentPVersion"), "streamType", item.get("streamType"),
                "supportedType", item.get("supportedType"), "needsAuth", CloudServer.bool(item, "needsAuth"),
                "dynamic", CloudServer.bool(item, "dynamic"), "version", item.get("version"));
        if (!CloudServer.bool(item, "dynamic")) {
            e.add("streamPossibleSettings", item.has("settings") ? item.get("settings") : new JsonObject());
        }
        if (CloudServer.bool(item, "needsAuth")) {
            e.add("authMethod", CloudServer.obj("type", "OAUTH2"));
        }
        return e;
    }

    /** The shape whose firmware line has the watch's kernel major version (kernels 1.x are round, 2.x square). */
    String shapeOfKernel(String kernelVersion) {
        for (String shape : SHAPES) {
            JsonObject latest = latestImage(shape, "kernel");
            if (latest != null && kernelVersion != null
                    && version(kernelVersion)[0] == version(CloudServer.str(latest, "version"))[0]) {
                return shape;
            }
        }
        return null;
    }

    JsonObject latestImage(String shape, String type) {
        JsonObject latest = null;
        for (JsonElement image : firmware.getAsJsonObject(shape).getAsJsonArray("images")) {
            JsonObject i = image.getAsJsonObject();
            if (type.equals(CloudServer.str(i, "type"))
                    && (latest == null || compare(CloudServer.str(i, "version"), CloudServer.str(latest, "version")) > 0)) {
                latest = i;
            }
        }
        return latest;
    }

    JsonObject imageById(long id) {
        for (String shape : SHAPES) {
            for (JsonElement image : firmware.getAsJsonObject(shape).getAsJsonArray("images")) {
                if (image.getAsJsonObject().get("id").getAsLong() == id) {
                    return image.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A firmware image as the app reads it (SoftwareUpdateData); with its content base64 on one line if asked. */
    JsonObject image(JsonObject image, boolean withContent) {
        JsonObject e = CloudServer.obj("id", image.get("id"), "type", image.get("type"),
                "version", image.get("version"), "summary", image.get("summary"));
        if (withContent) {
            e.addProperty("contentBase64", Base64.getEncoder().encodeToString(resource("firmware/" + CloudServer.str(image, "file"))));
        }
        return e;
    }

    /** Version numbers such as "v1.4.2.0" or "1.4.2"; missing parts count as 0, an absent version as oldest. */
    static int compare(String a, String b) {
        int[] x = version(a);
        int[] y = version(b);
        for (int i = 0; i < 4; i++) {
            if (x[i] != y[i]) {
                return Integer.compare(x[i], y[i]);
            }
        }
        return 0;
    }

    static int[] version(String v) {
        int[] parts = {-1, 0, 0, 0};
        if (v != null && !v.isEmpty()) {
            String[] s = v.replaceFirst("^v", "").split("\\.");
            for (int i = 0; i < 4; i++) {
                parts[i] = i < s.length ? Integer.parseInt(s[i].trim()) : 0;
            }
        }
        return parts;
    }
}
