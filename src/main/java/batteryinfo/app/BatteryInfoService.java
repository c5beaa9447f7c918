/*
 * Counts charges, charged time, percent and mAh, screen-on and screen-off time, and unlocks from
 * system broadcasts, keeping them in the SETTINGS_PRIVATE preferences that the main screen reads.
 * Every event first runs startNewDay, which zeroes the _TODAY keys once the date changes, then
 * updates each key together with its _TODAY twin. Plugging in stores a start time and level that
 * unplugging reads back. Screen on and off each measure from a shared start time. All writes go
 * through one editor and are applied key by key.
 */
package batteryinfo.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import batteryinfo.app.DF_Classes.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the counters that MainActivity shows: charges, charged time, % and mAh, screen times and unlocks,
 * all time and today (the keys with _TODAY).
 */
public class BatteryInfoService extends Service {
    /**
     * The empty suffix means the all-time key; each update loops over both.
     */
    private static final String[] ALL_TIME_AND_TODAY = {"", "_TODAY"};
    private final PreferenceStore prefsHelper = new PreferenceStore();
    private SharedPreferences prefs;
    /**
     * Set in onCreate before the receiver is registered, so events never meet a null editor.
     */
    private SharedPreferences.Editor prefsEditor;

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long now = System.currentTimeMillis() / 1000;
            // Runs before the event is counted, so an event that opens a new day lands in the
            // freshly zeroed today counters.
            startNewDay(now);
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                chargerPlugged(now);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                chargerUnplugged(now);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen off ends a screen-on period, so the time since the last toggle is
                // screen-on time; screen on likewise ends a screen-off period.
                addScreenTime("SCREEN_ON_TIME", now);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                addScreenTime("SCREEN_OFF_TIME", now);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                add("PHONE_UNLOCKED_COUNT", 1);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("SETTINGS_PRIVATE", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("battery_info", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, "battery_info")
                    .setSmallIcon(R.drawable.ic_battery_full_black_24dp)
                    .setContentTitle(getString(R.string.app_name))
                    .build());
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered in code, like this one,
        // which onDestroy unregisters.
        registerReceiver(eventReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(eventReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void chargerPlugged(long now) {
        // A null receiver just returns the last sticky battery broadcast, giving the current plug
        // type and level.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugType = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
            add("CHARGER_PLUGGED_AC", 1);
        } else if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
            add("CHARGER_PLUGGED_USB", 1);
        } else if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            add("CHARGER_PLUGGED_W", 1);
        }
        add("CHARGER_PLUGGED_TOTAL", 1);
        prefsHelper.put(prefsEditor, "CHARGING_START_TIME", now);
        prefsHelper.put(prefsEditor, "CHARGING_PERCENTAGE_START", readLevel(battery));
    }

    private void chargerUnplugged(long now) {
        int level = readLevel(registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        // Without a stored start, both defaults give 0 gained and 0 seconds; a start of 40 and a
        // level of 55 give 15.
        int gained = level - prefsHelper.getInt(prefs, "CHARGING_PERCENTAGE_START", level);
        double seconds = now - prefsHelper.getLong(prefs, "CHARGING_START_TIME", now);
        // Gained percent of the design capacity: 15 % of 1000 mAh is 150 mAh.
        double mah = gained * MainActivity.readDesignCapacity(this) / 100;
        prefsHelper.put(prefsEditor, "CHARGING_PERCENTAGE_END", level);
        prefsHelper.put(prefsEditor, "CHARGED_LAST_TIME", seconds);
        add("CHARGED_TIME", seconds);
        add("CHARGED_PERCENTAGE", gained);
        for (String suffix : ALL_TIME_AND_TODAY) {
            // mAh totals are decimal strings, unlike the other doubles, so each is parsed, summed
            // and written back.
            double charged = Double.parseDouble(prefsHelper.getString(prefs, "CHARGED_MAH" + suffix, "0"));
            prefsHelper.put(prefsEditor, "CHARGED_MAH" + suffix, String.valueOf(charged + mah));
        }
    }

    /** Adds the time since the screen last went on or off to the given time, all time and today. */
    private void addScreenTime(String key, long now) {
        for (String suffix : ALL_TIME_AND_TODAY) {
            // Without a stored start the delta is 0. Screen on at 12:00 and off at 12:15 adds 900
            // s, and the start then moves to now for the next toggle.
            long since = prefsHelper.getLong(prefs, "SCREEN_START_TIME" + suffix, now);
            prefsHelper.put(prefsEditor, key + suffix, prefsHelper.getDouble(prefs, key + suffix, 0.0) + now - since);
            prefsHelper.put(prefsEditor, "SCREEN_START_TIME" + suffix, now);
        }
    }

    /**
     * The double overload below serves CHARGED_TIME. A key must keep to one overload, since an int
     * is stored as an int and a double as long bits.
     */
    private void add(String key, int amount) {
        for (String suffix : ALL_TIME_AND_TODAY) {
            prefsHelper.put(prefsEditor, key + suffix, prefsHelper.getInt(prefs, key + suffix, 0) + amount);
        }
    }

    private void add(String key, double amount) {
        for (String suffix : ALL_TIME_AND_TODAY) {
            prefsHelper.put(prefsEditor, key + suffix, prefsHelper.getDouble(prefs, key + suffix, 0.0) + amount);
        }
    }

    /** On the first event of a new day, today's counters start from zero. */
    private void startNewDay(long now) {
        // Uses the default time zone; Locale.US fixes the digits so the comparison works in any
        // locale.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now * 1000));
        // With no day stored, the default equals today, so the first event ever resets nothing.
        if (!today.equals(prefsHelper.getString(prefs, "COUNTERS_DAY", today))) {
            for (String key : new String[]{"CHARGER_PLUGGED_AC", "CHARGER_PLUGGED_USB", "CHARGER_PLUGGED_W", "CHARGER_PLUGGED_TOTAL", "CHARGED_PERCENTAGE", "PHONE_UNLOCKED_COUNT"}) {
                prefsHelper.put(prefsEditor, key + "_TODAY", 0);
            }
            for (String key : new String[]{"CHARGED_TIME", "SCREEN_ON_TIME", "SCREEN_OFF_TIME"}) {
                prefsHelper.put(prefsEditor, key + "_TODAY", 0.0);
            }
            prefsHelper.put(prefsEditor, "CHARGED_MAH_TODAY", "0.0");
            // Today's screen time restarts at this event: screen on at 23:50 and off at 00:10 adds
            // 20 minutes all-time but 0 today.
            prefsHelper.put(prefsEditor, "SCREEN_START_TIME_TODAY", now);
        }
        prefsHelper.put(prefsEditor, "COUNTERS_DAY", today);
    }

    private static int readLevel(Intent battery) {
        // Level over scale as a truncated percent: 3 of 4 gives 75.
        return (int) ((float) battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1) * 100.0f);
    }
}
