/*
 * Drives the counter service through one charge, two screen toggles and an unlock on a controlled
 * clock, then through a charge a day later. After each part it checks the all-time and today
 * figures the main screen displays.
 */
package batteryinfo.app;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;

import static android.os.BatteryManager.*;
import static batteryinfo.app.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's own classes are instrumented so that their clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "batteryinfo.app")
public class BatteryInfoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordsChargesScreenTimesAndUnlocksThatTheMainScreenShows() {
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, 1);
        // Noon keeps the first events, about seventeen minutes in all, on one date.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
        battery(40, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_GOOD, BATTERY_PLUGGED_USB);
        MainActivity main = start(MainActivity.class);
        // The main screen starts the service; the test then runs it by hand from that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryInfoService.class.getName(), started.getComponent().getClassName());
        BatteryInfoService service = Robolectric.buildService(BatteryInfoService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        send(Intent.ACTION_POWER_CONNECTED, 0);
        battery(55, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
        // Charging from 40 % to 55 % over 600 s gives 15 %, which is 150.0 mAh of the 1000 mAh
        // design capacity, and a charge time of 10M 0S.
        send(Intent.ACTION_POWER_DISCONNECTED, 600);
        // Screen-on time runs from noon through both earlier events: 600 + 300 = 900 s, shown as
        // 15M 0S.
        send(Intent.ACTION_SCREEN_OFF, 300);
        // 120 s with the screen off, shown as 2M 0S.
        send(Intent.ACTION_SCREEN_ON, 120);
        send(Intent.ACTION_USER_PRESENT, 0);
        // A fresh battery broadcast plus a second of idle time, before the counters are read from
        // the main screen.
        battery(55, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
        idle(1);
        String[][] shown = {{"1", "1"}, {"USB: 1", "USB: 1"}, {"15 %", "15 %"}, {"150.0 mAh", "150.0 mAh"},
                {"10M 0S", "10M 0S"}, {"Screen on: 15M 0S", "Screen on: 15M 0S"}, {"Screen off: 2M 0S", "Screen off: 2M 0S"}, {"1", "1"}};
        assertShown(main, shown);
        assertEquals("Previous charging: 10M 0S 15% [40-55]", text(main, R.id.lable_charge));

        battery(30, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_GOOD, BATTERY_PLUGGED_AC);
        // A day later the date differs, so the service zeroes every today counter before counting
        // this AC plug-in.
        send(Intent.ACTION_POWER_CONNECTED, 24 * 3600);
        idle(1);
        assertEquals("AC: 1", text(main, R.id.tv_cp_ac));
        assertEquals("AC: 1", text(main, R.id.tv_cp_ac_today));
        // All-time totals keep counting, giving 2 charges, while today holds only the new AC
        // charge.
        assertShown(main, new String[][]{{"2", "1"}, {"USB: 1", "USB: 0"}, {"15 %", "0 %"}, {"150.0 mAh", "0.0 mAh"},
                {"10M 0S", "0M 0S"}, {"Screen on: 15M 0S", "Screen on: 0M 0S"}, {"Screen off: 2M 0S", "Screen off: 0M 0S"}, {"1", "0"}});
    }

    /** Each row: all time, today; for charges, charges by USB, charged %, mAh and time, screen on, off, unlocks. */
    private static void assertShown(MainActivity main, String[][] rows) {
        int[][] ids = {{R.id.tv_cp_total, R.id.tv_cp_total_today}, {R.id.tv_cp_usb, R.id.tv_cp_usb_today},
                {R.id.tv_c_percentage, R.id.tv_c_percentage_today}, {R.id.tv_c_mah, R.id.tv_c_mah_today},
                {R.id.tv_c_time, R.id.tv_c_time_today}, {R.id.tv_screen_on, R.id.tv_screen_on_today},
                {R.id.tv_screen_off, R.id.tv_screen_off_today}, {R.id.tv_phone_unlock, R.id.tv_phone_unlock_today}};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(rows[i][0], text(main, ids[i][0]));
            assertEquals(rows[i][1], text(main, ids[i][1]));
        }
    }

    private void send(String action, int secondsLater) {
        // Relative to Robolectric's current clock, so successive sends add up.
        SystemClock.setCurrentTimeMillis(ShadowSystem.currentTimeMillis() + secondsLater * 1000L);
        app.sendBroadcast(new Intent(action));
        // Delivers the broadcast to the service's receiver before the next step.
        idle(0);
    }
}
