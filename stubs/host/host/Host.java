// Host stand-in: drives the app's components as Android does, where Robolectric leaves it to the test.
package host;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public final class Host {

    private Host() {
    }

    /**
     * Starts an activity as Android does: an activity that finishes in onCreate is destroyed
     * without being started or resumed.
     */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }
}
