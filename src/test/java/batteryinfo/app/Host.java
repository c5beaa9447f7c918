package batteryinfo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests' host does: keeps the battery state, starts screens, lets time pass. */
final class Host {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS_PRIVATE", Context.MODE_PRIVATE);
    }

    static void battery(int level, int status, int health, int plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 310)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        idle(0);
    }

    /** Starts a screen of an app that has run before (language chosen, no restart pending). */
    static <T extends Activity> T start(Class<T> type) {
        return launch(type).get();
    }

    /** The same start, handing back the controller through which the host ends the screen. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        prefs().edit().putBoolean("APP_RUN_FIRST_TIME", false).putBoolean("MAIN_ACTIVITY_RESTART", false).apply();
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        idle(0);
        return controller;
    }

    static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
