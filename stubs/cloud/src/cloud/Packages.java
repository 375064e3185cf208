// Part of the stub cloud (the maker's cloud): the app packages it serves, as a run may change them
// before the phone downloads them (a face's elements, what their data sources need).
package cloud;

import com.google.gson.JsonObject;

public final class Packages {

    private Packages() {
    }

    /** The package of an app or face for one watch shape (ROUND_240, SQUARE_144), as the cloud serves it. */
    public static JsonObject of(String uuid, String shape) {
        Catalogue catalogue = CloudServer.current().catalogue();
        return catalogue.content(catalogue.item(uuid), shape);
    }
}
