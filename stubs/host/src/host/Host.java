// Host stand-in: drives the app's components as Android does, where Robolectric leaves it to the test:
// activities that finish in onCreate are not resumed, the app's screen under a new one is paused and
// stopped (and, when the one on top finishes, given its result if it asked for one, then resumed), a
// finished screen is paused before the next one comes and stopped and destroyed once that one is resumed,
// started services are created and run (their intents crossing a Parcel, as between processes; an
// IntentService handles them on its own worker thread), stopped services are destroyed, requested
// syncs run the app's sync adapter as the sync manager does, and the main looper is idled so that
// posted work and Retrofit's callbacks arrive, while the app's other looper threads run what comes
// due on the phone's clock before it is moved on.
package host;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static final Map<ShadowContentResolver.Status, Integer> syncsRun = new HashMap<>();
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The app's screens started for a result, each with the screen that asked for it. */
    private static final Map<Activity, Activity> callers = new HashMap<>();
    private static int startId;
    private static volatile Throwable crash;

    private Host() {
    }

    /**
     * Starts an activity as Android does: the app's screen it comes on top of is paused first and
     * stopped once the new one is resumed, and so are finished screens (with NEW_TASK and
     * CLEAR_TASK, every screen of the app's task), which are then destroyed; an activity that
     * finishes in onCreate is destroyed without being started or resumed, and the screen under it
     * is resumed again unless another screen is on its way. An activity started for a result owes
     * it to the screen under it.
     */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if ((intent.getFlags() & clearTask) == clearTask) {
            screens.forEach(screen -> screen.get().finish());
        }
        ActivityController<? extends Activity> under = null;
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isFinishing()) {
                under = screen;
            } else if (screen.get().isResumed()) {
                screen.pause();
            }
        }
        boolean paused = under != null && under.get().isResumed();
        if (paused) {
            under.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        if (under != null && forResult(intent)) {
            callers.put(controller.get(), under.get());
        }
        if (controller.get().isFinishing()) {
            controller.destroy();
            returnResult(controller.get());
            if (paused && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
                under.resume();
            }
        } else {
            controller.start().postCreate(null).resume().visible();
            screens.add(controller);
            if (under != null) {
                under.stop();
            }
            screens.forEach(Host::close);
        }
        settle();
        return controller.get();
    }

    /**
     * When the screen on top has finished and opened no other, the user is back on the one under
     * it, which gets the finished screens' results it asked for and is then restarted and resumed,
     * as Android does; the finished ones are paused before and destroyed after. Returns whether one
     * was resumed.
     */
    private static boolean uncover() {
        int top = screens.size() - 1;
        if (top < 0 || !screens.get(top).get().isFinishing()
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            return false;
        }
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        while (top >= 0 && screens.get(top).get().isFinishing()) {
            ActivityController<? extends Activity> screen = screens.remove(top--);
            if (screen.get().isResumed()) {
                screen.pause();
            }
            returnResult(screen.get());
            finished.add(screen);
        }
        boolean uncovered = top >= 0 && !screens.get(top).get().isResumed();
        if (uncovered) {
            screens.get(top).resume();
        }
        finished.forEach(Host::close);
        return uncovered;
    }

    /** A finished screen is stopped and destroyed, unless a test has already taken it through its end. */
    private static void close(ActivityController<? extends Activity> screen) {
        if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
            screen.close();
        }
    }

    /** Whether the app started the activity with a request code, so that its result is awaited. */
    private static boolean forResult(Intent intent) {
        List<ShadowActivity.IntentForResult> started = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedActivitiesForResults");
        for (ShadowActivity.IntentForResult start : started) {
            if (start.intent == intent) {
                return start.requestCode >= 0;
            }
        }
        return false;
    }

    /** A finished screen's result code and data reach the screen that asked for them, if it is still there. */
    private static void returnResult(Activity finished) {
        Activity caller = callers.remove(finished);
        if (caller != null && !caller.isFinishing()) {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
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

    /**
     * Runs posted work, started services and requested syncs until nothing more is pending on the
     * main thread, no IntentService is at work (one waiting for the watch or the clock is not) and
     * the app's other looper threads have run what the phone's clock has brought due.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        boolean busy = true;
        while (busy) {
            shadowOf(getMainLooper()).idle();
            busy = runRequestedSyncs() | uncover();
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
                Service service = running.get(name).get();
                if (service instanceof IntentService) {
                    Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
                    if (shadowOf(worker).isIdle()) {
                        // Done with its intents: Android stops it then.
                        busy |= destroy(new ComponentName(app, name));
                    }
                } else if (shadowOf(service).isStoppedBySelf()) {
                    busy |= destroy(new ComponentName(app, name));
                }
            }
            // The app's other looper threads (an IntentService's, the watch link's worker) are waited
            // for while at work; as on a phone, delayed work runs when the clock reaches it, not after
            // the test has moved the clock on again.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                Thread.State state = looper.getThread().getState();
                if (looper != getMainLooper() && (!looper.getQueue().isIdle() || state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                    busy = true;
                    pause(1);
                }
            }
            if (crash != null) {
                throw new AssertionError("the app crashed on an IntentService's thread", crash);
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
            pause(20);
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
        syncsRun.clear();
        screens.clear();
        callers.clear();
        crash = null;
    }

    /** Waits on the calling thread while the app's background threads go on; the main looper is not run. */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = running.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass(name), intent).create();
            running.put(name, controller);
            if (controller.get() instanceof IntentService) {
                // An uncaught exception there would end the app's process.
                ReflectionHelpers.<Looper>getField(controller.get(), "mServiceLooper").getThread()
                        .setUncaughtExceptionHandler((thread, e) -> crash = e);
            }
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /**
     * What Android's sync manager does with the syncs requested since the last look (Robolectric
     * only counts them, in ShadowContentResolver's table): binds the service that declares the
     * app's sync adapter and, as the system, starts a sync with the last request's extras; the
     * service is unbound when the sync is done.
     */
    private static boolean runRequestedSyncs() {
        Map<String, Map<Account, ShadowContentResolver.Status>> requested =
                ReflectionHelpers.getStaticField(ShadowContentResolver.class, "syncableAccounts");
        boolean ran = false;
        for (Map.Entry<String, Map<Account, ShadowContentResolver.Status>> authority : requested.entrySet()) {
            for (Map.Entry<Account, ShadowContentResolver.Status> account : authority.getValue().entrySet()) {
                ShadowContentResolver.Status status = account.getValue();
                Integer seen = syncsRun.put(status, status.syncRequests);
                if (status.syncRequests > (seen == null ? 0 : seen)) {
                    startSync(authority.getKey(), account.getKey(), status.syncExtras);
                    ran = true;
                }
            }
        }
        return ran;
    }

    private static void startSync(String authority, Account account, Bundle extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        ServiceController<? extends Service> controller = Robolectric.buildService(
                serviceClass(app.getPackageManager().resolveService(bind, 0).serviceInfo.name), bind).create();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            ISyncAdapter.Stub.asInterface(controller.get().onBind(bind)).startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    new Handler(Looper.getMainLooper()).post(() -> controller.unbind().destroy());
                }
            }, authority, account, extras);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            ShadowBinder.reset();
        }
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
