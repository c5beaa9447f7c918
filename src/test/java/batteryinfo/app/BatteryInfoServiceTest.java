package batteryinfo.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.SystemClock;

import batteryinfo.app.DF_Classes.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "batteryinfo.app")
public class BatteryInfoServiceTest {

    @Test
    public void clock() {
        long before = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(before + 90_000);
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceStore().init(app);
        System.out.println("DELTA " + (app.getSharedPreferences("SETTINGS_PRIVATE", 0).getLong("SCREEN_START_TIME", 0) - before / 1000) + " sys " + SystemClock.currentThreadTimeMillis());
    }
}
