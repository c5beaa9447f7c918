package batteryinfo.app;

import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: Robolectric, as its host, creates MainActivity and the main screen is printed. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Robolectric keeps no battery: the start broadcasts the sticky battery state a device's system keeps.
        Host.battery(76, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        Host.idle(3);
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
