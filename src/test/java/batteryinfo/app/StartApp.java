package batteryinfo.app;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The app's start: Robolectric, as its host, creates MainActivity and the main screen is printed. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Robolectric keeps no battery: the start broadcasts the sticky battery state a device's system keeps.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4120).putExtra(BatteryManager.EXTRA_TEMPERATURE, 295)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        String id = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView && id != null) {
            System.out.println(id + " = " + ((TextView) view).getText() + (view.isShown() ? "" : "  (hidden)"));
        } else if (view instanceof ImageView && id != null) {
            System.out.println(id + (view.isShown() ? " shown" : " hidden"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
