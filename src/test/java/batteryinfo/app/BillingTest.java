/*
 * Checks how purchases reported through IabHelper's static test store decide two things: whether
 * the main and counters screens show the ads panel, and which dialog the remove-ads button brings
 * up.
 */
package batteryinfo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import batteryinfo.app.Settings.Settings_Counters;
import batteryinfo.app.billing.IabHelper;
import batteryinfo.app.billing.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.BatteryManager.*;
import static batteryinfo.app.Host.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The payload the app accepts; a purchase carrying another payload is rejected, as the third
     * test shows.
     */
    private static final String PAYLOAD = "my245676843677";

    @Before
    public void setUp() {
        battery(60, BATTERY_STATUS_DISCHARGING, BATTERY_HEALTH_GOOD, 0);
    }

    @After
    public void tearDown() {
        // The store is static, so it is reset after each test to keep purchases from reaching the
        // next test.
        IabHelper.setStore(false);
    }

    @Test
    public void freshUserSeesTheBannerAndAnUnpaidPurchaseChangesNothing() {
        MainActivity activity = start(MainActivity.class);
        assertEquals(View.VISIBLE, adsOf(activity));
        activity.findViewById(R.id.st_RemoveAds).performClick();
        idle(0);
        // Without a paid store, the click shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, adsOf(activity));
    }

    @Test
    public void anOwnedPurchaseWithTheAppsPayloadMakesBothScreensPremium() {
        // An owned ad_free purchase, present before either screen starts.
        IabHelper.setStore(false, new Purchase("ad_free", PAYLOAD));
        MainActivity activity = start(MainActivity.class);
        assertEquals(View.GONE, adsOf(activity));
        assertEquals(View.GONE, adsOf(start(Settings_Counters.class)));

        activity.findViewById(R.id.st_RemoveAds).performClick();
        idle(0);
        // Already premium, so the button answers with the ad-free dialog.
        assertEquals("Premium ad-free!", titleOf(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aPurchaseWithAnotherPayloadIsNotAccepted() {
        IabHelper.setStore(false, new Purchase("ad_free", "another payload"));
        assertEquals(View.VISIBLE, adsOf(start(MainActivity.class)));
        assertEquals(View.VISIBLE, adsOf(start(Settings_Counters.class)));
    }

    @Test
    public void aPaidPurchaseCongratulatesAndHidesTheAds() {
        // true makes the purchase flow succeed: the dialog congratulates, and the ads hide on the
        // same screen.
        IabHelper.setStore(true);
        Settings_Counters counters = start(Settings_Counters.class);
        counters.findViewById(R.id.st_RemoveAds).performClick();
        idle(0);
        assertEquals("Congratulations", titleOf(ShadowDialog.getLatestDialog()));
        assertEquals(View.GONE, adsOf(counters));
    }

    @Test
    public void aPurchasesUpdatedBroadcastQueriesTheInventoryAgain() {
        MainActivity activity = start(MainActivity.class);
        assertEquals(View.VISIBLE, adsOf(activity));
        // Changed after the screen has already checked, so only the broadcast can reveal it.
        IabHelper.setStore(false, new Purchase("ad_free", PAYLOAD));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle(0);
        assertEquals(View.GONE, adsOf(activity));
    }

    private static int adsOf(Activity activity) {
        return activity.findViewById(R.id.constraintLayoutAds).getVisibility();
    }

    private static String titleOf(Dialog dialog) {
        // The title view of the dialog layout shared by both dialogs checked here.
        return ((android.widget.TextView) dialog.findViewById(R.id.excel_tvTitle)).getText().toString();
    }
}
