// Host stand-in: drives the app's components as Android does, where Robolectric leaves it to the test:
// activities that finish in onCreate are not resumed, started services are created and run (their
// intents crossing a Parcel, as between processes), stopped services are destroyed, and the main
// looper is idled so that posted work and Retrofit's callbacks arrive.
package host;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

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
        settle();
        return controller.get();
    }

    /**
     * Starts the app from the launcher, as a phone does, and follows each screen that one opens
     * (a finished screen is gone; a new one comes on top). Returns the screen the user then sees.
     */
    public static Activity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(launch(activityClass(launcher), launcher));
    }

    /** Follows the screens that the given one opened, as startApp does; returns the one on top. */
    public static Activity follow(Activity top) {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        for (int hops = 0; hops < 10 && (next = shadowApp.getNextStartedActivity()) != null; hops++) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                top = launch(activityClass(next), next);
            }
        }
        return top;
    }

    /**
     * Waits until the screen on top, following each one the app opens meanwhile, is a running
     * screen of the given class; fails after the timeout.
     */
    public static <T extends Activity> T followUntil(Activity top, Class<T> screen, long timeoutMillis) {
        Activity[] current = {top};
        try {
            waitFor(() -> {
                current[0] = follow(current[0]);
                return screen.isInstance(current[0]) && !current[0].isFinishing();
            }, timeoutMillis);
        } catch (AssertionError e) {
            throw new AssertionError("still on " + current[0].getClass().getSimpleName() + ", not " + screen.getSimpleName());
        }
        return screen.cast(current[0]);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs posted work and started services until nothing more is pending on the main thread. */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        boolean busy = true;
        while (busy) {
            shadowOf(getMainLooper()).idle();
            busy = false;
            Intent started;
            while ((started = shadowApp.getNextStartedService()) != null) {
                startService(crossProcess(started));
                busy = true;
            }
            Intent stopped;
            while ((stopped = shadowApp.getNextStoppedService()) != null) {
                busy |= destroy(stopped.getComponent());
            }
            for (String name : running.keySet().toArray(new String[0])) {
                ServiceController<? extends Service> controller = running.get(name);
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    busy |= destroy(new ComponentName(app, name));
                }
            }
        }
    }

    /**
     * Settles the app until the condition holds, waiting for background threads while the phone's
     * clock goes on; fails after the timeout.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        settle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The phone's clock goes on meanwhile, so delayed work comes due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
        }
    }

    /** The running instance of a started service, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** Forgets the services of the last run: each test starts on a fresh phone. */
    public static void reset() {
        running.clear();
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        Class<? extends Service> serviceClass;
        try {
            serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (IntentService.class.isAssignableFrom(serviceClass)) {
            Robolectric.buildIntentService((Class<? extends IntentService>) serviceClass, intent)
                    .create().handleIntent().destroy();
            return;
        }
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass, intent).create();
            running.put(serviceClass.getName(), controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private static boolean destroy(ComponentName component) {
        ServiceController<? extends Service> controller = component == null ? null : running.remove(component.getClassName());
        if (controller != null) {
            controller.destroy();
        }
        return controller != null;
    }

    /** An intent as the receiving process sees it: written to a Parcel and read back. */
    private static Intent crossProcess(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(RuntimeEnvironment.getApplication().getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }
}
