/*
 * Robolectric tests of the main screen: what it shows for each battery broadcast, how its
 * once-a-second refresh updates icons and radio indicators and stops after destroy, when it shows
 * the rate dialog, and when it asks for location. Host.battery replaces the sticky battery
 * broadcast and idles, so a running screen sees each new state at once. idle(1) lets one refresh
 * tick run.
 */
package batteryinfo.app;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static android.os.BatteryManager.*;
import static batteryinfo.app.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheBatteryStateOfEveryBroadcast() {
        // Host.battery always reports 3900 mV, 31.0 °C in tenths and Li-ion; only level, status,
        // health and plug vary.
        battery(45, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_OVERHEAT, BATTERY_PLUGGED_USB);
        MainActivity activity = start(MainActivity.class);
        idle(1);
        assertEquals("45", text(activity, R.id.tv_battery));
        // 3900 mV shown in volts.
        assertEquals("3.9", text(activity, R.id.tv_volt));
        assertEquals("31.00", text(activity, R.id.tv_temp));
        assertEquals("c", text(activity, R.id.tv_TemperatureCF));
        assertEquals("Li-ion", text(activity, R.id.label_batteryType));
        assertEquals("1000", text(activity, R.id.tv_batteryCapacity));
        assertEquals("Charging", text(activity, R.id.tv_batteryS));
        // The charging text uses the CalculateButton colour; the discharging text further down
        // uses mi5.
        assertEquals(activity.getColor(R.color.CalculateButton), ((TextView) activity.findViewById(R.id.tv_batteryS)).getCurrentTextColor());
        assertEquals("Overheat", text(activity, R.id.tv_batteryH));
        assertEquals("USB", text(activity, R.id.tv_batteryP));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_usb).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_batteryCharging).getVisibility());
        // 45 % falls within the 50 icon's step.
        assertEquals(R.drawable.ic_battery_50_black_24dp, drawableOf(activity, R.id.icon_battery));

        battery(100, BATTERY_STATUS_FULL, BATTERY_HEALTH_GOOD, BATTERY_PLUGGED_AC);
        // No idle before these checks: the sticky broadcast alone updates the texts.
        assertEquals("Full", text(activity, R.id.tv_batteryS));
        assertEquals("Good", text(activity, R.id.tv_batteryH));
        assertEquals("AC", text(activity, R.id.tv_batteryP));
        assertEquals(View.GONE, activity.findViewById(R.id.icon_usb).getVisibility());
        // No charge has been recorded, so every part of the previous-charge line is zero.
        assertEquals("Previous charging: 0M 0S 0% [0-0]", text(activity, R.id.lable_charge));

        battery(80, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_COLD, 0);
        assertEquals("Discharging", text(activity, R.id.tv_batteryS));
        assertEquals(activity.getColor(R.color.mi5), ((TextView) activity.findViewById(R.id.tv_batteryS)).getCurrentTextColor());
        assertEquals("Cold", text(activity, R.id.tv_batteryH));
        // Unplugging hides the plug type entirely, while the charging icon only turns invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_batteryP).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.icon_batteryCharging).getVisibility());
        // The current label switches to consuming while discharging.
        assertEquals("Consuming current (mA)", text(activity, R.id.label_amperage));
    }

    @Test
    public void refreshStopsOnceTheScreenIsDestroyed() {
        battery(60, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
        ActivityController<MainActivity> screen = launch(MainActivity.class);
        idle(1);
        // Full teardown; the battery change and the two idle seconds that follow must leave the
        // last text in place.
        screen.pause().stop().destroy();
        battery(40, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
        idle(2);
        // Still 60, though the sticky battery now says 40.
        assertEquals("60", text(screen.get(), R.id.tv_battery));
    }

    @Test
    public void batteryIconFollowsTheLevelAndTheChargingIconStepsEverySecond() {
        battery(20, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
        MainActivity activity = start(MainActivity.class);
        // Boundary pairs: 20 keeps the 20 icon and 21 moves up to 30; 90 keeps 90 and 91 shows
        // full.
        int[] levels = {20, 21, 90, 91};
        int[] icons = {R.drawable.ic_battery_20_black_24dp, R.drawable.ic_battery_30_black_24dp,
                R.drawable.ic_battery_90_black_24dp, R.drawable.ic_battery_full_black_24dp};
        for (int i = 0; i < levels.length; i++) {
            battery(levels[i], BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
            idle(1);
            assertEquals(icons[i], drawableOf(activity, R.id.icon_battery));
        }

        // Charging at 50 % still starts the animation at the 20 step. Each second moves one frame,
        // and after full it wraps back to 20.
        battery(50, BATTERY_STATUS_CHARGING, BATTERY_HEALTH_GOOD, BATTERY_PLUGGED_AC);
        int[] steps = {R.drawable.ic_battery_charging_20_black_24dp, R.drawable.ic_battery_charging_30_black_24dp,
                R.drawable.ic_battery_charging_50_black_24dp, R.drawable.ic_battery_charging_60_black_24dp,
                R.drawable.ic_battery_charging_80_black_24dp, R.drawable.ic_battery_charging_90_black_24dp,
                R.drawable.ic_battery_charging_full_black_24dp, R.drawable.ic_battery_charging_20_black_24dp};
        for (int step : steps) {
            idle(1);
            assertEquals(step, drawableOf(activity, R.id.icon_batteryCharging));
        }
    }

    @Test
    public void statusIconsFollowWifiBluetoothNfcAndGps() {
        Application app = RuntimeEnvironment.getApplication();
        // Declared so the device has NFC for the NFC icon to reflect.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // All four radios are on before the screen starts.
        setRadios(app, true);
        battery(60, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
        MainActivity activity = start(MainActivity.class);
        // Icons update on the refresh tick, hence a second of idle time after each switch.
        idle(1);
        int[] icons = {R.id.icon_wifi, R.id.icon_bluetooth, R.id.icon_nfc, R.id.icon_location};
        for (int icon : icons) {
            assertEquals(View.VISIBLE, activity.findViewById(icon).getVisibility());
        }
        setRadios(app, false);
        idle(1);
        for (int icon : icons) {
            assertEquals(View.GONE, activity.findViewById(icon).getVisibility());
        }
    }

    @Test
    public void rateDialogShowsOnTheStartAfterFiveAndRateOpensTheStoreAndStopsTheAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        battery(60, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
        // Five starts without a dialog; the sixth shows it.
        for (int i = 0; i < 5; i++) {
            start(MainActivity.class);
            assertNull(ShadowDialog.getLatestDialog());
        }
        start(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.excel_imageButtonClose).performClick();
        assertFalse(dialog.isShowing());
        // Closing only dismisses the dialog; RATE_APP stays true, so the dialog returns below.
        assertTrue(prefs().getBoolean("RATE_APP", true));

        // Putting the run count back at 5 makes the next start show the dialog again.
        prefs().edit().putInt("APP_RUN_COUNT", 5).apply();
        MainActivity activity = start(MainActivity.class);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.excel_Rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=batteryinfo.app", store.getDataString());
        // Rate opens the store page through ACTION_VIEW and clears RATE_APP.
        assertFalse(prefs().getBoolean("RATE_APP", true));

        prefs().edit().putInt("APP_RUN_COUNT", 5).apply();
        start(MainActivity.class);
        // Still two shown dialogs: with RATE_APP false, the count no longer brings one up.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void asksForLocationOnlyWhenNeitherFineNorCoarseIsGranted() {
        battery(60, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
        MainActivity activity = start(MainActivity.class);
        // With neither location permission granted, the start asks for fine location alone.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse location alone is enough to skip the request.
        assertNull(shadowOf(start(MainActivity.class)).getLastRequestedPermission());
    }

    private static void setRadios(Application app, boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is faked as a connected or disconnected network; Bluetooth, NFC and the GPS
        // provider are faked as enabled flags.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(on);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static int drawableOf(MainActivity activity, int id) {
        // Compares resource ids, since the drawable records the id it was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
