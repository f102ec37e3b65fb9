package lk.ideahub.dapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.kontakt.sdk.android.manager.BeaconService;
import lk.ideahub.framework.android.ibeacon.BackgroundScanService;

/** What the tests share: the backend stand-in, the app's start as Android does it, and the looper. */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the backend stand-in (fresh seed state) before each test and stops it after. */
    public static class Backend extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() throws Throwable {
            server = BackendServer.start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** The services the app binds to; Android creates them on the first bind. */
    private static final List<Class<? extends Service>> BOUND_SERVICES = new ArrayList<>();

    static {
        BOUND_SERVICES.add(BackgroundScanService.class);
        BOUND_SERVICES.add(BeaconService.class);
    }

    private static Application servicesOf;
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /**
     * Does the host's part for services, which Robolectric only records: creates each service the
     * app started (or hands the new start to the running one), destroys the stopped ones, and
     * answers binds to the app's bound services.
     */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        if (servicesOf != app) {
            servicesOf = app;
            running.clear();
            for (Class<? extends Service> type : BOUND_SERVICES) {
                Service service = Robolectric.setupService(type);
                Intent intent = new Intent(app, type);
                host.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
            }
        }
        Intent intent;
        while ((intent = host.getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = running.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
        while ((intent = host.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                controller = null;
            }
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, running.size());
        }
    }

    /** Starts the launcher activity of the manifest with the intent Android's launcher sends. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        runServices();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (T) start(intent);
    }

    /** Creates, starts and resumes the activity an intent names. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return (T) start(next);
    }

    /** Runs the main looper (moving its clock) until the condition holds; worker threads get real time. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for about that long, on the main looper and on its worker threads. */
    public static void idle(long ms) {
        for (long spent = 0; spent < ms; spent += 10) {
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step() {
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of every shown TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The shown view with exactly this text, or null. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last activity of that class the app started, from any of its contexts, or null. */
    public static Intent lastStarted(Class<?> type) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }
}
