package app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part that Robolectric leaves out, for the start and the tests: services, alarms, started activities.
 */
public final class Host {

    private static final Map<String, Service> services = new HashMap<>();
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final List<Intent> outsideIntents = new ArrayList<>();
    private static int startId;

    /**
     * Makes the services and starts the activity of {@code intent}.
     */
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        activities.clear();
        // The local broadcast manager outlives the test that made it: a new one keeps old activities deaf.
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        outsideIntents.clear();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            Service service = Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(info.name)).create().get();
            services.put(info.name, service);
            Intent bindIntent = new Intent().setComponent(new ComponentName(app, info.name));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, bindIntent.getComponent(),
                    service.onBind(bindIntent));
        }
        return (T) start(intent);
    }// launch()

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        return controller.get();
    }// start()

    public static <T extends Service> T service(Class<T> cls) {
        return (T) services.get(cls.getName());
    }// service()

    /**
     * The activity on top, after {@link #pump()}.
     */
    public static Activity top() {
        return activities.get(activities.size() - 1).get();
    }// top()

    /**
     * Intents started for other apps (mail, share, store page), in order.
     */
    public static List<Intent> outsideIntents() {
        return outsideIntents;
    }// outsideIntents()

    /**
     * One round of Android's part: the main looper idled, started services and activities and due alarms served.
     */
    public static void pump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = services.get(intent.getComponent().getClassName());
            service.onStartCommand(intent, 0, ++startId);
        }
        List<Intent> started = new ArrayList<>();// Robolectric gives the newest first
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) started.add(0, intent);
        for (Intent i : started) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) start(i);
            else outsideIntents.add(i);
        }
        for (int i = activities.size() - 1; i >= 0 && activities.size() > 1; i--) {
            if (activities.get(i).get().isFinishing()) activities.remove(i).pause().stop().destroy();
        }
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            long now = alarm.getType() <= AlarmManager.RTC ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() > now) continue;
            PendingIntent operation = alarm.operation;
            alarmManager.cancel(operation);
            if (alarm.getIntervalMs() > 0)
                alarmManager.setRepeating(alarm.getType(), alarm.getTriggerAtMs() + alarm.getIntervalMs(),
                        alarm.getIntervalMs(), operation);
            operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }// pump()

    /**
     * Lets the app's threads and the main looper run for about {@code ms}, the clock going on with them.
     */
    public static void waitFor(long ms) throws Exception {
        for (long i = 0; i < ms / 10; i++) {
            pump();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        pump();
    }// waitFor()

    /**
     * Waits up to 10 s for {@code condition}; whether it came true.
     */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            pump();
            if (condition.call()) return true;
            waitFor(10);
        }
        return false;
    }// waitUntil()

}// Host
