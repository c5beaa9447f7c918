/*
 * Robolectric tests of language choice and of the menu screen. Each test builds real activities
 * against the battery faked by Host, clicks buttons, and reads which activity each click started
 * and what the views show.
 */
package batteryinfo.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import batteryinfo.app.Settings.Settings_Counters;
import batteryinfo.app.Settings.Settings_Languages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.BatteryManager.*;
import static batteryinfo.app.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {

    @Before
    public void setUp() {
        // A fixed discharging battery gives the main screen a status to translate.
        battery(60, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
        // Granted up front so the main screen does not ask for location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void firstStartOpensTheLanguageChooserAndTheMainScreenRestartsInThePickedLanguage() {
        // Built directly rather than through Host.start, so the app still counts as never run.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the most recent first: the main screen's restart on its first resume, then the chooser
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings_Languages.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The chooser stores the language and a restart request; the main screen acts on them only
        // when it resumes.
        pick(R.id.language_zh);
        main = restarted(main);
        // Text from the zh resources for the discharging status and the remove-ads label.
        assertEquals("放电中", text(main.get(), R.id.tv_batteryS));
        assertEquals("去除广告", text(main.get(), R.id.st_RemoveAds));

        pick(R.id.language_en);
        // Restarting the new screen, not the first one, shows that a second pick also takes
        // effect.
        assertEquals("Discharging", text(restarted(main).get(), R.id.tv_batteryS));
    }

    @Test
    public void menuButtonOpensTheMenuAfterTheInterstitial() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.imageButton_Settings).performClick();
        // Runs work posted on the main looper; the menu is started only after that.
        idle(0);
        assertEquals(AppMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensBothSettingsAndSwitchesTheTemperatureUnitTheMainScreenShows() {
        AppMenu menu = start(AppMenu.class);
        assertEquals(Settings_Languages.class.getName(), opened(menu, R.id.menu_languages));
        assertEquals(Settings_Counters.class.getName(), opened(menu, R.id.menu_counters));

        MainActivity main = start(MainActivity.class);
        // The main screen stays open, so its next refresh shows the switched unit.
        menu.findViewById(R.id.menu_temperature).performClick();
        assertEquals("Temperature unit: °F", text(menu, R.id.menu_temperature));
        idle(1);
        // The battery's 310 tenths is 31 °C, and 31 × 9 / 5 + 32 = 87.80 °F.
        assertEquals("87.80", text(main, R.id.tv_temp));
        assertEquals("f", text(main, R.id.tv_TemperatureCF));

        menu.findViewById(R.id.menu_temperature).performClick();
        idle(1);
        assertEquals("31.00", text(main, R.id.tv_temp));
        assertEquals("c", text(main, R.id.tv_TemperatureCF));
        menu.findViewById(R.id.menu_close).performClick();
        assertTrue(menu.isFinishing());
    }

    private static void pick(int language) {
        Settings_Languages chooser = Robolectric.buildActivity(Settings_Languages.class).setup().get();
        chooser.findViewById(language).performClick();
        assertTrue(chooser.isFinishing());
    }

    /** Returns to the main screen, which restarts itself; the host starts the new one. */
    private static ActivityController<MainActivity> restarted(ActivityController<MainActivity> main) {
        // Leaving and coming back triggers the restart: the old screen finishes, and the new one
        // is built from the intent it started.
        main.pause().resume();
        assertTrue(main.get().isFinishing());
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, restart).setup();
    }

    private static String opened(Activity menu, int button) {
        menu.findViewById(button).performClick();
        // Each click's started activity is popped, so the next call sees only its own.
        return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
    }
}
