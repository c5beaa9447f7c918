/*
 * Robolectric test of the counter-reset screen Settings_Counters. fill() writes nonzero values
 * under every counter key into the "SETTINGS_PRIVATE" preferences, once with no suffix for the
 * all-time counters and once with "_TODAY". answer() clicks a reset button and then one control of
 * the dialog that opens. assertCounters() checks that one suffix group is either all zero or all
 * still at its filled values. Each step of a test runs fill, then answer, then the checks, in that
 * order.
 */
package batteryinfo.app.Settings;

import android.app.Dialog;
import android.content.SharedPreferences;

import batteryinfo.app.DF_Classes.PreferenceStore;
import batteryinfo.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class Settings_CountersTest {
    private static final String[] COUNTS = {"CHARGER_PLUGGED_AC", "CHARGER_PLUGGED_USB", "CHARGER_PLUGGED_W",
            "CHARGER_PLUGGED_TOTAL", "CHARGED_PERCENTAGE", "PHONE_UNLOCKED_COUNT"};
    private static final String[] TIMES = {"CHARGED_TIME", "SCREEN_ON_TIME", "SCREEN_OFF_TIME"};
    private final PreferenceStore store = new PreferenceStore();
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS_PRIVATE", 0);
    /**
     * setup() takes the activity through create, start and resume, so its views exist for
     * findViewById.
     */
    private final Settings_Counters screen = Robolectric.buildActivity(Settings_Counters.class).setup().get();

    @Test
    public void eachResetConfirmedWithYesClearsExactlyItsCounters() {
        fill();
        answer(R.id.st_change_CounterToday, R.id.DL_TV_Yes);
        assertCounters("_TODAY", true);
        assertCounters("", false);
        assertEquals("Today's counters reset", ShadowToast.getTextOfLatestToast());

        // This refill is needed because the first reset zeroed the "_TODAY" group, which the next
        // check expects still at 3.
        fill();
        answer(R.id.st_change_CounterAllTime, R.id.DL_TV_Yes);
        assertCounters("", true);
        assertCounters("_TODAY", false);

        fill();
        answer(R.id.st_change_CounterBoth, R.id.DL_TV_Yes);
        assertCounters("", true);
        assertCounters("_TODAY", true);
    }

    @Test
    public void noAndTheCloseButtonOnlyDismissAndBackClosesTheScreen() {
        fill();
        int[] buttons = {R.id.st_change_CounterToday, R.id.st_change_CounterAllTime, R.id.st_change_CounterBoth};
        for (int button : buttons) {
            // Each of the three buttons is tried with both No and the close image, six dialogs in
            // all, and none of them may change a value.
            assertFalse(answer(button, R.id.DL_TV_No).isShowing());
            assertFalse(answer(button, R.id.excel_imageButtonClose).isShowing());
        }
        assertCounters("", false);
        assertCounters("_TODAY", false);
        screen.findViewById(R.id.sT_imageButton_close).performClick();
        assertTrue(screen.isFinishing());
    }

    private Dialog answer(int button, int answer) {
        screen.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing, which an earlier, dismissed dialog is not. It is
        // returned so that callers can check it closed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(answer).performClick();
        return dialog;
    }

    private void fill() {
        for (String suffix : new String[]{"", "_TODAY"}) {
            for (String key : COUNTS) store.put(prefs.edit(), key + suffix, 3);
            for (String key : TIMES) store.put(prefs.edit(), key + suffix, 60.5);
            // This value is stored as a string, so after a reset the code expects the text "0.0",
            // not a number.
            store.put(prefs.edit(), "CHARGED_MAH" + suffix, "12.5");
        }
    }

    private void assertCounters(String suffix, boolean cleared) {
        // The default -1 makes a missing key fail rather than read as the cleared value 0.
        for (String key : COUNTS) assertEquals(key + suffix, cleared ? 0 : 3, store.getInt(prefs, key + suffix, -1));
        for (String key : TIMES) assertEquals(key + suffix, cleared ? 0.0 : 60.5, store.getDouble(prefs, key + suffix, -1), 0);
        assertEquals(cleared ? "0.0" : "12.5", store.getString(prefs, "CHARGED_MAH" + suffix, null));
    }
}
