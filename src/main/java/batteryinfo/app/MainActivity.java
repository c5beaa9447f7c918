/*
 * Shows a live battery dashboard and hides ads once a one-time in-app purchase is verified. A
 * sticky ACTION_BATTERY_CHANGED receiver updates the status, health and charger views on each
 * broadcast. A Handler on the main looper calls updateUi every second to re-read level, voltage,
 * temperature and current, redraw the connectivity and battery icons, and show charge, screen and
 * unlock statistics that this activity only reads from the "SETTINGS_PRIVATE" preferences. Billing
 * runs as a chain: onCreate starts the helper's setup, success registers the purchase broadcast
 * receiver and queries inventory, and inventoryListener or purchaseListener then sets isPremium
 * and calls setupAds. Run counters in preferences decide when the language screen, the rating
 * dialog, an interstitial or a one-time restart appears.
 */
package batteryinfo.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import batteryinfo.app.DF_Classes.BaseActivity;
import batteryinfo.app.DF_Classes.PreferenceStore;
import batteryinfo.app.Settings.Settings_Languages;
import batteryinfo.app.billing.IabHelper;
import batteryinfo.app.billing.IabResult;
import batteryinfo.app.billing.Inventory;
import batteryinfo.app.billing.Purchase;
import batteryinfo.app.billing.PurchaseReceiver;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.Objects;

/**
 * Implements PurchaseBroadcastListener so that the PurchaseReceiver built in onSetupFinished,
 * which is given this activity, can call onPurchasesUpdated to trigger a fresh inventory query.
 */
public class MainActivity extends BaseActivity implements PurchaseReceiver.PurchaseBroadcastListener {
    private final String logTag = "D2018";
    /**
     * Every preference read and write in this activity goes through this helper, paired with the
     * prefs and prefsEditor fields below; onCreate calls init(this) before prefs is fetched or any
     * get/put runs.
     */
    private final PreferenceStore prefsHelper = new PreferenceStore();
    private Resources resources;
    /**
     * One Dialog shared by showDialog and showRateDialog; each call replaces its content view, so
     * whichever runs last decides what the dialog shows.
     */
    private Dialog dialog;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private IabHelper billingHelper;
    /**
     * Stays false until the inventory query or a finished purchase finds a verified "ad_free"
     * purchase; setupAds, the menu button and showRateDialog all branch on it.
     */
    private boolean isPremium = false;
    /**
     * Banner container, set to GONE in onCreate and made visible only from the banner's onAdLoaded
     * callback.
     */
    private ConstraintLayout adLayout;
    private PurchaseReceiver purchasesReceiver;
    private InterstitialAd interstitialAd;
    /**
     * Set by startUpdateThread to the Handler that reposts the one-second tick; onDestroy empties
     * its queue to stop the loop.
     */
    private Handler updateHandler;
    private ImageView usbIcon, locationIcon, nfcIcon, bluetoothIcon, wifiIcon, batteryChargingIcon, batteryIcon;
    private TextView screenOffTodayText, screenOnTodayText, unlockCountTodayText, chargedTimeTodayText, chargedMahTodayText, chargedPercentageTodayText, totalChargesTodayText, wirelessChargesTodayText, usbChargesTodayText, acChargesTodayText, screenOffText, screenOnText, unlockCountText, chargedPercentageText, chargedMahText, chargedTimeText, totalChargesText, wirelessChargesText, usbChargesText, acChargesText, temperatureUnitText, capacityText, technologyText, chargeLabel, amperageLabel, currentText, statusText, pluggedText, healthText, levelText, voltageText, temperatureText, chargerLabel;
    /**
     * Last raw values from the battery broadcast; each is overwritten on every broadcast and falls
     * back to the getIntExtra default when the extra is missing.
     */
    int plugType, batteryHealth, batteryStatus;
    /**
     * Handles the result of the inventory query: decides whether the user is premium
     * and sets up the ads accordingly.
     */
    private final IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The null check lets a callback that arrives after onDestroy, which disposes the
            // helper and sets the field to null, return without touching billing state.
            Log.d(logTag, "Query inventory finished.");
            try {
                if (billingHelper == null)
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A failed query returns before setupAds, so the banner area stays GONE as
                // onCreate left it and no interstitial is created.
                if (result.isFailure()) {
                    logError("Failed to query inventory: " + result);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(logTag, "Query inventory was successful.");
            try {
                // Premium needs both an owned "ad_free" purchase and a payload accepted by
                // verifyPurchase; if this lookup throws, isPremium keeps its previous value and
                // setupAds below still runs with it.
                Purchase ad_free = inventory.getPurchase("ad_free");
                isPremium = (ad_free != null && verifyPurchase(ad_free));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(logTag, "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            // Runs after every successful query, including the re-query from onPurchasesUpdated,
            // so ads are set up again each time.
            setupAds();
            Log.d(logTag, "Initial inventory query finished; enabling main UI.");
        }
    };
    /**
     * Receives the outcome of the flow started by launchPurchaseFlow; only a verified "ad_free"
     * purchase switches the activity to premium.
     */
    private final IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);
                try {
                    if (billingHelper == null)
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (result.isFailure()) {
                        // Only response code 7 gets a dialog, the one telling the user the account
                        // is already premium; isPremium is not changed here and stays as the
                        // inventory query left it. Every other failure returns without any message
                        // to the user.
                        if (result.getResponse() == 7) {
                            showDialog("Premium ad-free!", "Thank you for your support. Your account is Already Premium ad-free!");
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A purchase whose payload does not match is logged and dropped; an exception
                    // during the check also returns, so the premium steps below run only after
                    // verification succeeded.
                    if (!verifyPurchase(purchase)) {
                        logError("Error purchasing. Authenticity verification failed.");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Log.d(logTag, "Purchase successful.");

                try {
                    // Only the "ad_free" SKU grants premium; setupAds then sees isPremium true and
                    // keeps the banner area hidden. A different SKU is logged as successful but
                    // changes nothing.
                    if (purchase.getSku().equals("ad_free")) {
                        Log.d(logTag, "Purchase is premium upgrade. Congratulating user.");
                        showDialog("Congratulations", "Thank you for your support. Your account is upgrade to Premium ad-free!");
                        isPremium = true;
                        setupAds();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered in onCreate for ACTION_BATTERY_CHANGED and handles each broadcast in three
     * passes: charging status, health, then plug type. It stores BATTERY_CHARGING_STATUS, which
     * updateChargingIcon reads every tick, and resets BATTERY_CHARGING_ICON_STATUS to 0 whenever
     * the battery is not charging so the charging animation restarts from its first frame next
     * time.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //明确电池的充电状态:放电，充电，满或没有检测(数字0)充电状态
            batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // The status checks are separate ifs, but a status value matches at most one of them;
            // the default -1 matches none and leaves the views as the previous broadcast set them.
            if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                statusText.setText(resources.getText(R.string.charging));
                statusText.setTextColor(getResources().getColor(R.color.CalculateButton));
                prefsHelper.putBoolean(prefsEditor, "BATTERY_CHARGING_STATUS", true);
                batteryChargingIcon.setVisibility(View.VISIBLE);
                amperageLabel.setText(resources.getText(R.string.charging_amperage));
            }
            if (batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                // Builds the label from the previous charge session. Example: CHARGED_LAST_TIME
                // 3725.0, CHARGING_PERCENTAGE_START 40 and CHARGING_PERCENTAGE_END 85 give the
                // previous_charging text followed by "1H 2M 5S 45% [40-85]". The stored seconds
                // are cast to long, so fractions are dropped.
                chargeLabel.setText(String.valueOf(resources.getText(R.string.previous_charging)) + ' ' + formatDuration((long) prefsHelper.getDouble(prefs, "CHARGED_LAST_TIME", 0.0)) + ' ' + (prefsHelper.getInt(prefs, "CHARGING_PERCENTAGE_END", 0) - prefsHelper.getInt(prefs, "CHARGING_PERCENTAGE_START", 0)) + "%" + " [" + prefsHelper.getInt(prefs, "CHARGING_PERCENTAGE_START", 0) + "-" + prefsHelper.getInt(prefs, "CHARGING_PERCENTAGE_END", 0) + "]");
                statusText.setText(resources.getText(R.string.discharging));
                statusText.setTextColor(getResources().getColor(R.color.mi5));
                prefsHelper.putBoolean(prefsEditor, "BATTERY_CHARGING_STATUS", false);
                batteryChargingIcon.setVisibility(View.INVISIBLE);
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 0);
                amperageLabel.setText(resources.getText(R.string.consuming_amperage));
                // Hidden here as well as at the end of the method, so discharging never shows the
                // USB icon even if the plug extra still reports USB.
                usbIcon.setVisibility(View.GONE);
            }
            if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL){
                // Shows the same previous-session label as the discharging branch; only the status
                // text, its color and the amperage label differ.
                chargeLabel.setText(String.valueOf(resources.getText(R.string.previous_charging)) + ' ' + formatDuration((long) prefsHelper.getDouble(prefs, "CHARGED_LAST_TIME", 0.0)) + ' ' + (prefsHelper.getInt(prefs, "CHARGING_PERCENTAGE_END", 0) - prefsHelper.getInt(prefs, "CHARGING_PERCENTAGE_START", 0)) + "%" + " [" + prefsHelper.getInt(prefs, "CHARGING_PERCENTAGE_START", 0) + "-" + prefsHelper.getInt(prefs, "CHARGING_PERCENTAGE_END", 0) + "]");
                statusText.setText(resources.getText(R.string.battery_full));
                statusText.setTextColor(getResources().getColor(R.color.CalculateButton));
                prefsHelper.putBoolean(prefsEditor, "BATTERY_CHARGING_STATUS", false);
                batteryChargingIcon.setVisibility(View.INVISIBLE);
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 0);
                amperageLabel.setText(resources.getText(R.string.amperage));
            }
            // The unknown and not-charging branches leave chargeLabel and amperageLabel as an
            // earlier broadcast set them.
            if (batteryStatus == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                statusText.setText(resources.getText(R.string.unknown));
                statusText.setTextColor(getResources().getColor(R.color.mi5));
                prefsHelper.putBoolean(prefsEditor, "BATTERY_CHARGING_STATUS", false);
                batteryChargingIcon.setVisibility(View.INVISIBLE);
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 0);
            }
            if (batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                statusText.setText(resources.getText(R.string.not_charging));
                statusText.setTextColor(getResources().getColor(R.color.mi5));
                prefsHelper.putBoolean(prefsEditor, "BATTERY_CHARGING_STATUS", false);
                batteryChargingIcon.setVisibility(View.INVISIBLE);
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 0);
            }
            //明确电池的健康状况:冷，死，好，过热，过压，失败
            batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            // Only good health is colored with mi3; every other recognised health value uses mi5.
            if (batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                healthText.setText(resources.getText(R.string.cold));
                healthText.setTextColor(getResources().getColor(R.color.mi5));
            }
            if (batteryHealth == BatteryManager.BATTERY_HEALTH_DEAD) {
                healthText.setText(resources.getText(R.string.dead));
                healthText.setTextColor(getResources().getColor(R.color.mi5));
            }
            if (batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
                healthText.setText(resources.getText(R.string.good));
                healthText.setTextColor(getResources().getColor(R.color.mi3));
            }
            if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                healthText.setText(resources.getText(R.string.overheat));
                healthText.setTextColor(getResources().getColor(R.color.mi5));
            }
            if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                healthText.setText(resources.getText(R.string.over_voltage));
                healthText.setTextColor(getResources().getColor(R.color.mi5));
            }
            if (batteryHealth == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
                healthText.setText(resources.getText(R.string.unknown));
                healthText.setTextColor(getResources().getColor(R.color.mi5));
            }
            if (batteryHealth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                healthText.setText(resources.getText(R.string.failure));
                healthText.setTextColor(getResources().getColor(R.color.mi5));
            }
            //明确电池充电方式:通过USB或AC充电
            plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // The plug checks form an else-if chain; a missing extra defaults to -1 and lands in
            // the final branch, which empties and hides both charger texts.
            if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
                pluggedText.setVisibility(View.VISIBLE);
                chargerLabel.setVisibility(View.VISIBLE);
                pluggedText.setText(resources.getText(R.string.s_ac));
            } else if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
                pluggedText.setVisibility(View.VISIBLE);
                chargerLabel.setVisibility(View.VISIBLE);
                pluggedText.setText(resources.getText(R.string.s_usb));
                usbIcon.setVisibility(View.VISIBLE);
                // Returning here is what keeps the USB icon visible: every other path falls
                // through to the line after the chain, which hides it.
                return;
            } else if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                pluggedText.setVisibility(View.VISIBLE);
                chargerLabel.setVisibility(View.VISIBLE);
                pluggedText.setText(resources.getText(R.string.s_wireless));
            } else {
                pluggedText.setText("");
                pluggedText.setVisibility(View.GONE);
                chargerLabel.setVisibility(View.GONE);
            }
            usbIcon.setVisibility(View.GONE);
        }
    };

    /**
     * Asks ConnectivityManager for the Wi-Fi network info; if that is null, isConnected throws and
     * the catch leaves the icon as it was.
     */
    private void updateWifiIcon() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert cm != null;
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi.isConnected()) {
                wifiIcon.setVisibility(View.VISIBLE);
            } else {
                wifiIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null adapter, on a device without Bluetooth, leaves the icon untouched in whatever state
     * the layout gave it.
     */
    private void updateBluetoothIcon() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    bluetoothIcon.setVisibility(View.VISIBLE);
                } else {
                    bluetoothIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the NFC icon at startup and stores NFC_STATUS true when the device has an adapter. It
     * never stores false, so updateNfcIcon reads either an earlier true or its own default of
     * true.
     */
    private void initNfcStatus() {
        try {
            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            nfcIcon.setVisibility(View.GONE);
            if (mNfcAdapter != null) {
                prefsHelper.putBoolean(prefsEditor, "NFC_STATUS", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs every tick. When the device has no adapter, mNfcAdapter is null, isEnabled throws, and
     * the catch keeps the icon hidden as initNfcStatus left it.
     */
    private void updateNfcIcon() {
        try {
            if (prefsHelper.getBoolean(prefs, "NFC_STATUS", true)) {
                NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
                if (mNfcAdapter.isEnabled()) {
                    nfcIcon.setVisibility(View.VISIBLE);
                } else {
                    nfcIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the GPS provider is checked; the icon shows while it is enabled, whatever the other
     * providers are doing.
     */
    private void updateLocationIcon() {
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            assert lm != null;
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationIcon.setVisibility(View.GONE);
            } else {
                locationIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps the charging icon one frame per call through the stored values 0, 20, 30, 50, 60, 80
     * and 90, then wraps to 0 after showing the full icon, so with the one-second loop a whole
     * cycle takes seven seconds. The default true lets the animation run until the receiver stores
     * false; a stored value outside that sequence matches no branch and leaves the icon unchanged.
     */
    private void updateChargingIcon() {
        if (prefsHelper.getBoolean(prefs, "BATTERY_CHARGING_STATUS", true)) {
            if (prefsHelper.getInt(prefs, "BATTERY_CHARGING_ICON_STATUS", 0) == 0) {
                batteryChargingIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_charging_20_black_24dp));
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 20);
            } else if (prefsHelper.getInt(prefs, "BATTERY_CHARGING_ICON_STATUS", 0) == 20) {
                batteryChargingIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_charging_30_black_24dp));
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 30);
            } else if (prefsHelper.getInt(prefs, "BATTERY_CHARGING_ICON_STATUS", 0) == 30) {
                batteryChargingIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_charging_50_black_24dp));
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 50);
            } else if (prefsHelper.getInt(prefs, "BATTERY_CHARGING_ICON_STATUS", 0) == 50) {
                batteryChargingIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_charging_60_black_24dp));
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 60);
            } else if (prefsHelper.getInt(prefs, "BATTERY_CHARGING_ICON_STATUS", 0) == 60) {
                batteryChargingIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_charging_80_black_24dp));
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 80);
            } else if (prefsHelper.getInt(prefs, "BATTERY_CHARGING_ICON_STATUS", 0) == 80) {
                batteryChargingIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_charging_90_black_24dp));
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 90);
            } else if (prefsHelper.getInt(prefs, "BATTERY_CHARGING_ICON_STATUS", 0) == 90) {
                batteryChargingIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_charging_full_black_24dp));
                prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_ICON_STATUS", 0);
            }
        }
    }

    /**
     * Reads the battery temperature in the unit chosen in settings and, as a side effect, sets the
     * unit label to "c" or "f".
     */
    @SuppressLint("SetTextI18n")
    private float readTemperature() {
        // Registering a null receiver registers nothing and only returns the current sticky
        // battery intent, so each call reads fresh values without a listener.
        Intent intent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert intent != null;
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius: 315 gives 31.5 °C, or 31.5 × 1.8 +
        // 32 = 88.7 °F. Any stored setting other than "°C" selects Fahrenheit.
        if (prefsHelper.getString(prefs, "SETTINGS_TEMPERATURE", "\u00b0C").equals("\u00b0C")) {
            temperatureUnitText.setText("c");
            return ((float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10;
        } else {
            temperatureUnitText.setText("f");
            return (((float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10) * 1.8f + 32;
        }
    }

    /**
     * Returns the battery current in milliamperes as a magnitude, so charging and discharging both
     * show a positive number; below Lollipop the value stays 0.
     */
    private Long readCurrent() {
        Long currentNow = 0L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager mBatteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
            assert mBatteryManager != null;
            // BATTERY_PROPERTY_CURRENT_NOW is in microamperes and its sign depends on direction:
            // -1250000 gives abs 1250000, divided by 1000 is 1250.
            currentNow = Math.abs(mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)) / 1000;
        }
        // Clamps any negative result to 0; for example Math.abs(Long.MIN_VALUE) stays negative in
        // Java, so such a reading shows as 0.
        if (currentNow <= 0) {
            currentNow = 0L;
        }
        // The milliampere value is stored under the "BATTERY_PERCENTAGE" key, overwritten on every
        // tick.
        prefsHelper.putLong(prefsEditor, "BATTERY_PERCENTAGE", currentNow);
        return currentNow;
    }

    @SuppressLint("SetTextI18n")
    private float readVoltage() {
        Intent intent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert intent != null;
        // EXTRA_VOLTAGE is in millivolts, so 4200 is returned as 4.2.
        return (float) intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) / 1000;
    }


    @SuppressLint("SetTextI18n")
    private int readLevel() {
        Intent intent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert intent != null;
        // The division happens in float before the cast truncates: level 45 on scale 50 gives 0.9
        // × 100 = 90.
        return (int) ((float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) * 100.0f);
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds by integer division and
     * remainders. Examples: 125 gives "2M 5S", 3725 gives "1H 2M 5S", 90061 gives "1D 1H 1M 1S".
     * Leading units are dropped only while both days and hours are zero, so 86405 prints "1D 0H 0M
     * 5S". Every caller passes a cast primitive, so the boxed argument is never null.
     */
    private String formatDuration(Long duration) {
        Long days = duration / 86400;
        duration %= 86400;
        Long hours = duration / 3600;
        duration %= 3600;
        Long minutes = duration / 60;
        duration %= 60;

        Long seconds = duration;
        if (days == 0 && hours == 0) {
            return minutes + "M " + seconds + "S";
        } else if (days == 0) {
            return hours + "H " + minutes + "M " + seconds + "S";
        } else {
            return days + "D " + hours + "H " + minutes + "M " + seconds + "S";
        }
    }

    private void logError(String s) {
        Log.e(logTag, "**** TrivialDrive Error: " + s);
    }

    /**
     * Fills the shared dialog with the excel_dialogue layout, sets its title and message, and
     * wires both the icon button and the close button to dismiss it.
     */
    private void showDialog(String title, String content) {
        dialog.setContentView(R.layout.excel_dialogue);
        ImageButton imageButton = dialog.findViewById(R.id.excel_imageButtonClose);
        Button close = dialog.findViewById(R.id.excel_closeButton);
        TextView titleText = dialog.findViewById(R.id.excel_tvTitle);
        TextView contentText = dialog.findViewById(R.id.excel_tvContent);
        titleText.setText(title);
        contentText.setText(content);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        try {
            // Swaps the window's default background for a transparent one; a null window makes
            // requireNonNull throw, which is only logged, and the dialog is still shown.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Skips show() once the activity is finishing, for example when a billing callback arrives
        // after finish().
        if (!isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyPurchase(Purchase purchase) {
        // Accepts a purchase only when its developer payload equals the literal that
        // launchPurchaseFlow sends as payload; a null purchase returns false, and a null payload
        // also gives false because equals is called on the literal.
        if (purchase == null) {
            return false;
        }
        String payload = purchase.getDeveloperPayload();
        return "my245676843677".equals(payload);
    }

    /**
     * Compares the fully qualified class name against each entry returned by getRunningServices;
     * without an ActivityManager it reports false, so startBatteryService would start the service.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (
                    ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Flips the case of each letter, leaving other characters as they are: "aB1" becomes "Ab1".
     * The output always has the input's length, so swapping pieces one by one and concatenating
     * equals swapping the joined string.
     */
    private static String swapCase(String s) {
        char[] arr = s.toCharArray();
        try {
            for (int i = 0; i < arr.length; i++) {
                char c = arr[i];
                if (Character.isUpperCase(c)) {
                    arr[i] = Character.toLowerCase(c);
                } else if (Character.isLowerCase(c)) {
                    arr[i] = Character.toUpperCase(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(arr);
    }

    /**
     * Upper-bound thresholds checked in order, first match wins: 15 uses the 20 icon, 55 uses the
     * 60 icon, and anything above 90 uses the full icon.
     */
    private void updateBatteryIcon(int currentBattery) {
        if (currentBattery <= 20) {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_20_black_24dp));
        } else if (currentBattery <= 30) {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_30_black_24dp));
        } else if (currentBattery <= 50) {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_50_black_24dp));
        } else if (currentBattery <= 60) {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_60_black_24dp));
        } else if (currentBattery <= 80) {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_80_black_24dp));
        } else if (currentBattery <= 90) {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_90_black_24dp));
        } else {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_battery_full_black_24dp));
        }
    }

    /**
     * Gives a 20 ms tap when the menu button is pressed; Android 8.0 and later use
     * VibrationEffect, older versions the millisecond overload, and devices without a vibrator
     * skip it.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            long milliseconds = 20;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));

            } else {
                //deprecated in API 26
                vibrator.vibrate(milliseconds);
            }
        }
    }

    /**
     * Starts the "ad_free" purchase with request code 10001 and the payload literal;
     * onActivityResult passes the result to the helper, purchaseListener receives it, and
     * verifyPurchase checks that same payload. If the helper is already busy, for example with the
     * inventory query, the attempt is only logged and the user has to tap again.
     */
    private void launchPurchaseFlow() {
        Log.d(logTag, "Upgrade button clicked; launching purchase flow for upgrade.");

        try {
            billingHelper.launchPurchaseFlow(this, "ad_free",
                    10001,
                    purchaseListener,
                    "my245676843677");
        } catch (IabHelper.AsyncInProgressException e) {
            logError("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Called from both billing listeners, so it can run several times per activity. It hides the
     * banner area first, so the banner reappears only through onAdLoaded; for non-premium users
     * each call builds a new interstitial, replacing the previous one.
     */
    private void setupAds() {
        if (adLayout.getVisibility() != View.GONE) {
            adLayout.setVisibility(View.GONE);
        }
        Log.d(logTag, "Admob B." + isPremium);
        MobileAds.initialize(this, "YOUR_ADMOB_TEST_APP_ID");
        if (!isPremium) {
            Log.d(logTag, "Admob A." + isPremium);
            createInterstitial();
            AdView mAdView = findViewById(R.id.adView);
            // The banner listener is attached after loadAd is called, and it drives the
            // container's visibility: shown when an ad loads, hidden when loading fails or the ad
            // closes.
            mAdView.loadAd(new AdRequest.Builder().build());
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adLayout.getVisibility() != View.VISIBLE) {
                        adLayout.setVisibility(View.VISIBLE);
                    }

                    Log.d(logTag, "onAdLoaded: ");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    if (adLayout.getVisibility() != View.GONE) {
                        adLayout.setVisibility(View.GONE);
                    }
                    Log.d(logTag, "onAdFailedToLoad: ");
                }

                @Override
                public void onAdOpened() {
                    Log.d(logTag, "onAdOpened: ");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d(logTag, "onAdLeftApplication: ");
                }

                @Override
                public void onAdClosed() {
                    if (adLayout.getVisibility() != View.GONE) {
                        adLayout.setVisibility(View.GONE);
                    }
                    Log.d(logTag, "onAdClosed: ");
                }
            });
            // Reloads after each close so the next menu tap finds a ready ad; the menu button and
            // showRateDialog later replace this listener with their own.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        } else if (adLayout.getVisibility() == View.VISIBLE) {
            adLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Starts loading immediately so an ad may be ready by the first menu tap; isLoaded stays false
     * until that load completes.
     */
    private void createInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Finishes this instance and relaunches with the same intent, so onCreate runs again,
     * including the preference resets and a second service check.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * The Thread object only wraps the body: run() is called directly, so the body executes on the
     * calling main thread, the Handler binds to the main looper, and updateUi runs where views may
     * be changed. The runnable reposts itself, giving one tick about every second, starting one
     * second after onCreate and lasting until onDestroy clears the queue.
     */
    private void startUpdateThread() {
        try {
            Thread updateThread = new Thread() {
                public void run() {
                    final Handler handler = updateHandler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            updateUi();
                            handler.postDelayed(this, 1000);
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                }
            };
            updateThread.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order per tick: direct battery readings first, then the preference-based statistics, then
     * the icons. Each reader fetches the sticky intent again, so readLevel runs twice per tick.
     */
    private void updateUi() {
        levelText.setText(String.valueOf(readLevel()));
        voltageText.setText(String.valueOf(readVoltage()));
        temperatureText.setText(String.format(Locale.ENGLISH, "%.2f", readTemperature()));
        currentText.setText(String.valueOf(readCurrent()));
        updateChargerCounts();
        updateChargeStats();
        updateScreenTimes();
        updateUnlockCounts();
        updateBatteryIcon(readLevel());
        updateChargingIcon();
        updateWifiIcon();
        updateBluetoothIcon();
        updateNfcIcon();
        updateLocationIcon();
    }

    private void updateScreenTimes() {
        // These values are stored as seconds in doubles and cast to long before formatting; the on
        // and off strings take the formatted duration as their argument.
        screenOnText.setText(resources.getString(R.string.on, formatDuration((long) prefsHelper.getDouble(prefs, "SCREEN_ON_TIME", 0.0))));
        screenOffText.setText(resources.getString(R.string.off, formatDuration((long) prefsHelper.getDouble(prefs, "SCREEN_OFF_TIME", 0.0))));
        screenOnTodayText.setText(resources.getString(R.string.on, formatDuration((long) prefsHelper.getDouble(prefs, "SCREEN_ON_TIME_TODAY", 0.0))));
        screenOffTodayText.setText(resources.getString(R.string.off, formatDuration((long) prefsHelper.getDouble(prefs, "SCREEN_OFF_TIME_TODAY", 0.0))));
    }

    private void updateUnlockCounts() {
        unlockCountText.setText(String.valueOf(prefsHelper.getInt(prefs, "PHONE_UNLOCKED_COUNT", 0)));
        unlockCountTodayText.setText(String.valueOf(prefsHelper.getInt(prefs, "PHONE_UNLOCKED_COUNT_TODAY", 0)));
    }

    /**
     * Each charger row and its today row are shown only when the lifetime count is at least 1;
     * INVISIBLE keeps their space so other rows do not shift. Example: an AC count of 3 with a
     * today count of 0 shows both, with "3" and "0".
     */
    private void updateChargerCounts() {
        if (prefsHelper.getInt(prefs, "CHARGER_PLUGGED_AC", 0) >= 1) {
            acChargesText.setText(resources.getString(R.string.ac, String.valueOf(prefsHelper.getInt(prefs, "CHARGER_PLUGGED_AC", 0))));
            acChargesText.setVisibility(View.VISIBLE);
            acChargesTodayText.setText(resources.getString(R.string.ac, String.valueOf(prefsHelper.getInt(prefs, "CHARGER_PLUGGED_AC_TODAY", 0))));
            acChargesTodayText.setVisibility(View.VISIBLE);
        } else {
            acChargesText.setVisibility(View.INVISIBLE);
            acChargesTodayText.setVisibility(View.INVISIBLE);
        }
        if (prefsHelper.getInt(prefs, "CHARGER_PLUGGED_USB", 0) >= 1) {
            usbChargesText.setText(resources.getString(R.string.usb, String.valueOf(prefsHelper.getInt(prefs, "CHARGER_PLUGGED_USB", 0))));
            usbChargesText.setVisibility(View.VISIBLE);
            usbChargesTodayText.setText(resources.getString(R.string.usb, String.valueOf(prefsHelper.getInt(prefs, "CHARGER_PLUGGED_USB_TODAY", 0))));
            usbChargesTodayText.setVisibility(View.VISIBLE);
        } else {
            usbChargesText.setVisibility(View.INVISIBLE);
            usbChargesTodayText.setVisibility(View.INVISIBLE);
        }
        if (prefsHelper.getInt(prefs, "CHARGER_PLUGGED_W", 0) >= 1) {
            wirelessChargesText.setText(resources.getString(R.string.w, String.valueOf(prefsHelper.getInt(prefs, "CHARGER_PLUGGED_W", 0))));
            wirelessChargesText.setVisibility(View.VISIBLE);
            wirelessChargesTodayText.setText(resources.getString(R.string.w, String.valueOf(prefsHelper.getInt(prefs, "CHARGER_PLUGGED_W_TODAY", 0))));
            wirelessChargesTodayText.setVisibility(View.VISIBLE);
        } else {
            wirelessChargesText.setVisibility(View.INVISIBLE);
            wirelessChargesTodayText.setVisibility(View.INVISIBLE);
        }
        if (prefsHelper.getInt(prefs, "CHARGER_PLUGGED_TOTAL", 0) >= 1) {
            totalChargesText.setText(String.valueOf(prefsHelper.getInt(prefs, "CHARGER_PLUGGED_TOTAL", 0)));
            totalChargesText.setVisibility(View.VISIBLE);
            totalChargesTodayText.setText(String.valueOf(prefsHelper.getInt(prefs, "CHARGER_PLUGGED_TOTAL_TODAY", 0)));
            totalChargesTodayText.setVisibility(View.VISIBLE);
        } else {
            totalChargesText.setVisibility(View.INVISIBLE);
            totalChargesTodayText.setVisibility(View.INVISIBLE);
        }
    }

    private void updateChargeStats() {
        // Unlike the two rows below, a charged time under one second is not hidden: both texts
        // show "0M 0S" and keep their previous visibility.
        if (prefsHelper.getDouble(prefs, "CHARGED_TIME", 0.0) >= 1) {
            chargedTimeText.setText(formatDuration((long) prefsHelper.getDouble(prefs, "CHARGED_TIME", 0.0)));
            chargedTimeTodayText.setText(formatDuration((long) prefsHelper.getDouble(prefs, "CHARGED_TIME_TODAY", 0.0)));
            chargedTimeText.setVisibility(View.VISIBLE);
            chargedTimeTodayText.setVisibility(View.VISIBLE);
        } else {
            chargedTimeText.setText("0M 0S");
            chargedTimeTodayText.setText("0M 0S");
        }
        if (prefsHelper.getInt(prefs, "CHARGED_PERCENTAGE", 0) >= 1) {
            chargedPercentageText.setText(String.valueOf(prefsHelper.getInt(prefs, "CHARGED_PERCENTAGE", 0)) + " %");
            chargedPercentageTodayText.setText(String.valueOf(prefsHelper.getInt(prefs, "CHARGED_PERCENTAGE_TODAY", 0)) + " %");
            chargedPercentageText.setVisibility(View.VISIBLE);
            chargedPercentageTodayText.setVisibility(View.VISIBLE);
        } else {
            chargedPercentageText.setVisibility(View.INVISIBLE);
            chargedPercentageTodayText.setVisibility(View.INVISIBLE);
        }
        // CHARGED_MAH is stored as a string and must parse as a number; otherwise Double.valueOf
        // throws NumberFormatException, which nothing in this method or updateUi catches.
        if (Double.valueOf(prefsHelper.getString(prefs, "CHARGED_MAH", "0")) >= 1) {
            chargedMahText.setText(resources.getString(R.string._mah, prefsHelper.getString(prefs, "CHARGED_MAH", "0")));
            chargedMahTodayText.setText(resources.getString(R.string._mah, prefsHelper.getString(prefs, "CHARGED_MAH_TODAY", "0")));
            chargedMahText.setVisibility(View.VISIBLE);
            chargedMahTodayText.setVisibility(View.VISIBLE);
        } else {
            chargedMahText.setVisibility(View.INVISIBLE);
            chargedMahTodayText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Has two modes chosen by RATE_APP. While it is true, the rating dialog appears each time the
     * run counter reaches 5; after the user taps Rate the flag becomes false, and the same trigger
     * instead tries to show an interstitial to non-premium users.
     */
    private void showRateDialog() {
        if (prefsHelper.getBoolean(prefs, "RATE_APP", true)) {
            dialog.setContentView(R.layout.rate_dialogue);
            ImageButton imageButton = dialog.findViewById(R.id.excel_imageButtonClose);
            Button close = dialog.findViewById(R.id.excel_closeButton);
            Button rate = dialog.findViewById(R.id.excel_Rate);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared before the store is opened, so the dialog does not come
                    // back even if neither launch works.
                    prefsHelper.putBoolean(prefsEditor, "RATE_APP", false);
                    String url = "batteryinfo.app";
                    // The market scheme is tried first; if no activity handles it,
                    // ActivityNotFoundException triggers the web URL fallback.
                    Uri uri = Uri.parse("market://details?id=" + url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK, with
                    // NEW_DOCUMENT on Lollipop and later, opens it in a task of its own.
                    i.addFlags((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK : Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
                    }
                }
            });

            try {
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            Log.d(logTag, "RateApp: Ad");
            // Premium users get nothing on this path, neither dialog nor ad.
            if (!isPremium) {
                Log.d(logTag, "RateApp: not pre");
                if (interstitialAd != null) {
                    Log.d(logTag, "RateApp: load ad");
                    // Starts a fresh load and checks 5 seconds later; if the ad has not finished
                    // loading by then, it is skipped for this round. As in startUpdateThread,
                    // run() executes on the calling thread, so the delayed check runs on the main
                    // looper.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    try {
                        Thread interstitialThread = new Thread() {
                            public void run() {
                                final Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {

                                        if (interstitialAd.isLoaded()) {
                                            Log.d(logTag, "run: isLoaded");
                                            interstitialAd.show();
                                            // The listener is replaced after show() so that
                                            // closing this ad loads the next one.
                                            interstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    interstitialAd.loadAd(new AdRequest.Builder().build());
                                                }
                                            });
                                        } else {
                                            Log.d(logTag, "run: notLoaded");
                                        }

                                    }
                                };
                                handler.postDelayed(runnable, 5000);
                            }
                        };
                        interstitialThread.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Taken when no interstitial exists yet, for example when onCreate reaches
                    // this before the inventory query has called setupAds; the delayed check gives
                    // setupAds five seconds to create one.
                    Thread interstitialThread = new Thread() {
                        public void run() {
                            final Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {

                                    // the interstitial may still not exist when this runs
                                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                        interstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdClosed() {
                                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                            }
                                        });
                                    }

                                }
                            };
                            handler.postDelayed(runnable, 5000);
                        }
                    };
                    interstitialThread.run();
                }
            }
        }
    }

    /**
     * Read once in onCreate and not refreshed by updateUi; if the extra is missing, getStringExtra
     * returns null and the text is set from that.
     */
    private void updateTechnology() {
        Intent intent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert intent != null;
        technologyText.setText(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));

    }

    /**
     * Called by PurchaseReceiver when a purchases-updated broadcast arrives; the re-query makes
     * inventoryListener recompute isPremium and run setupAds again. If the helper is busy, the
     * update is only logged and is not retried.
     */
    @Override
    public void onPurchasesUpdated() {
        Log.d(logTag, "Received broadcast notification. Querying inventory.");
        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.AsyncInProgressException e) {
            logError("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Starts BatteryInfoService only when isServiceRunning reports it absent; Android 8.0 and
     * later use startForegroundService, older versions a plain startService.
     */
    public void startBatteryService() {
        if (!isServiceRunning(BatteryInfoService.class)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, new Intent(this, BatteryInfoService.class));
            } else {
                startService(new Intent(this, BatteryInfoService.class));
            }
        }
    }

    /**
     * Truncates the design capacity for display: 3000.0 shows as "3000", and a failed lookup shows
     * "0".
     */
    @SuppressLint("SetTextI18n")
    public void readBatteryCapacity() {
        capacityText.setText(String.valueOf((int) readDesignCapacity(this)));
    }

    /**
     * Reads the design capacity through reflection on the internal PowerProfile class, querying
     * getAveragePower with "battery.capacity". If the constructor fails, mPowerProfile stays null,
     * invoking the instance method on null throws, the catch logs it, and 0 is returned.
     */
    static double readDesignCapacity(Context context) {
// getting battery capacity
        Object mPowerProfile = null;
        double batteryCapacity = 0;
        try {
            mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(mPowerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        try {
            if (billingHelper == null) return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pass on the activity result to the helper for handling
        try {
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper, so pass it on
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(logTag, "onActivityResult handled by IABUtil.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the screen in a fixed order: preferences and the shared dialog first, then the
     * service, billing, view binding, launch counters, battery receiver, one-time reads and the
     * update loop. Billing callbacks may arrive at any point afterwards and expect adLayout and
     * the ad views already bound.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Fabric.with(this, new Crashlytics());
        // Orientation is fixed to portrait except on Android 8.0 and 8.1, where it is left
        // unspecified.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            //       noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        resources = getResources();
        // The shared dialog must exist before showRateDialog can run further down this method or
        // any billing callback calls showDialog.
        dialog = new Dialog(this);
        FirebaseAnalytics.getInstance(this);
        // init must run before prefs is fetched and before any get or put on the helper, including
        // the counter checks later in this method.
        prefsHelper.init(this);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        prefs = getSharedPreferences("SETTINGS_PRIVATE", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        startBatteryService();
        adLayout = findViewById(R.id.constraintLayoutAds);
        // Hidden until the banner's onAdLoaded fires, so premium users and failed billing setups
        // never see the area.
        adLayout.setVisibility(View.GONE);
        Log.d(logTag, "Creating IAB helper.");
        // The helper receives this activity and the concatenation of nine literal pieces, each
        // passed through swapCase first.
        billingHelper = new IabHelper(this, swapCase("miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaIj") + swapCase("JfS1Hvoag24wwc6Fya3AuGx35AOVlIqN5Sxjda1G1TozIC") + swapCase("YaPjjuXTkJE6kCVzApoUtcwymB8PQeMdrar8QjdCCm5HqU") + swapCase("9NteweHhzUeqmEG3n3z5rxK3vuETBsanurCj0cSXABOMEi") + swapCase("ivgK3qSEHiWSl1JqcV/BDNp3S08/1OEF0fhKFXFS4euPCh") + swapCase("FzA0HOr3Ba9pr4s33e2Ab09mNlo25q5TthSvFFShE+hHw9") + swapCase("Hxd4Pr6ZPF9uwCFxfbWEnwRpZDKbAOHUmyul9C6UF83u9F") + swapCase("JcvlzHwAOMr95B0kTM55Y52Jt7Yd5HyaCo9MNUMxG5pj8R") + swapCase("h7B6UySyrjtfFRJNtqidaqab"));
        // disable debug logging
        billingHelper.enableDebugLogging(false);

        // Start setup; the listener is called once setup completes.
        Log.d(logTag, "Starting setup.");
        // Setup is asynchronous, so the rest of onCreate runs before this listener; the inventory
        // query it starts is what eventually sets isPremium and calls setupAds.
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                Log.d(logTag, "Setup finished.");

                try {
                    // On failed setup the listener returns early: no purchase receiver, no
                    // inventory query, and setupAds never runs, so isPremium stays false and the
                    // banner area stays hidden.
                    if (!result.isSuccess()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Have we been disposed of in the meantime? If so, quit.
                try {
                    if (billingHelper == null) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Register for broadcasts about updated purchases.
                try {
                    // Registered dynamically with this activity as listener; onDestroy unregisters
                    // it when the field is not null.
                    purchasesReceiver = new PurchaseReceiver(MainActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(purchasesReceiver, broadcastFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(logTag, "Setup successful. Querying inventory.");
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.AsyncInProgressException e) {
                    logError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
        TextView removeAds = findViewById(R.id.st_RemoveAds);
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchaseFlow();
            }
        });
        // These four counters are reset to 0 on every creation, including the one caused by
        // restartActivity.
        prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_TIME", 0);
        prefsHelper.putInt(prefsEditor, "BATTERY_CHARGING_NEW_TIME", 0);
        prefsHelper.putInt(prefsEditor, "BATTERY_DISCHARGING_TIME", 0);
        prefsHelper.putInt(prefsEditor, "BATTERY_DISCHARGING_NEW_TIME", 0);
        Log.d("TTime", "onCreate: ");
        temperatureText = findViewById(R.id.tv_temp);
        voltageText = findViewById(R.id.tv_volt);
        levelText = findViewById(R.id.tv_battery);
        healthText = findViewById(R.id.tv_batteryH);
        pluggedText = findViewById(R.id.tv_batteryP);
        statusText = findViewById(R.id.tv_batteryS);
        currentText = findViewById(R.id.tv_current);
        amperageLabel = findViewById(R.id.label_amperage);
        chargeLabel = findViewById(R.id.lable_charge);
        technologyText = findViewById(R.id.label_batteryType);
        capacityText = findViewById(R.id.tv_batteryCapacity);
        chargerLabel = findViewById(R.id.tv_label_charger);
        temperatureUnitText = findViewById(R.id.tv_TemperatureCF);
        acChargesText = findViewById(R.id.tv_cp_ac);
        usbChargesText = findViewById(R.id.tv_cp_usb);
        wirelessChargesText = findViewById(R.id.tv_cp_w);
        totalChargesText = findViewById(R.id.tv_cp_total);
        chargedPercentageText = findViewById(R.id.tv_c_percentage);
        chargedMahText = findViewById(R.id.tv_c_mah);
        chargedTimeText = findViewById(R.id.tv_c_time);
        screenOnText = findViewById(R.id.tv_screen_on);
        screenOffText = findViewById(R.id.tv_screen_off);
        unlockCountText = findViewById(R.id.tv_phone_unlock);
        acChargesTodayText = findViewById(R.id.tv_cp_ac_today);
        usbChargesTodayText = findViewById(R.id.tv_cp_usb_today);
        wirelessChargesTodayText = findViewById(R.id.tv_cp_w_today);
        totalChargesTodayText = findViewById(R.id.tv_cp_total_today);
        chargedPercentageTodayText = findViewById(R.id.tv_c_percentage_today);
        chargedMahTodayText = findViewById(R.id.tv_c_mah_today);
        chargedTimeTodayText = findViewById(R.id.tv_c_time_today);
        screenOnTodayText = findViewById(R.id.tv_screen_on_today);
        screenOffTodayText = findViewById(R.id.tv_screen_off_today);
        unlockCountTodayText = findViewById(R.id.tv_phone_unlock_today);
        batteryIcon = findViewById(R.id.icon_battery);
        batteryChargingIcon = findViewById(R.id.icon_batteryCharging);
        wifiIcon = findViewById(R.id.icon_wifi);
        bluetoothIcon = findViewById(R.id.icon_bluetooth);
        nfcIcon = findViewById(R.id.icon_nfc);
        locationIcon = findViewById(R.id.icon_location);
        usbIcon = findViewById(R.id.icon_usb);
        // Opens AppMenu; for non-premium users with a loaded interstitial the ad is shown first
        // and the menu opens only after it closes.
        ImageButton menuButton = findViewById(R.id.imageButton_Settings);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                if (isPremium) {
                    startActivity(new Intent(MainActivity.this, AppMenu.class));
                } else {
                    if (interstitialAd != null) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            // The replacement listener both preloads the next ad and opens the
                            // menu, because the menu waits for the close. Without a loaded ad, or
                            // with no interstitial yet, the menu opens at once.
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    interstitialAd.loadAd(new AdRequest.Builder().build());
                                    startActivity(new Intent(MainActivity.this, AppMenu.class));
                                }
                            });
                        } else {
                            startActivity(new Intent(MainActivity.this, AppMenu.class));
                        }
                    } else {
                        startActivity(new Intent(MainActivity.this, AppMenu.class));
                    }
                }
            }
        });
        // On first launch the flag is cleared, the language screen opens on top, and the rating
        // check is skipped. On later launches a count of 5 or more resets it to 1 and shows the
        // dialog; onResume then sees 1 and raises it to 2 instead of showing the dialog a second
        // time.
        if (prefsHelper.getBoolean(prefs, "APP_RUN_FIRST_TIME", true)) {
            prefsHelper.putBoolean(prefsEditor, "APP_RUN_FIRST_TIME", false);
            startActivity(new Intent(this, Settings_Languages.class));
        } else if (prefsHelper.getInt(prefs, "APP_RUN_COUNT", 0) >= 5) {
            prefsHelper.putInt(prefsEditor, "APP_RUN_COUNT", 1);
            showRateDialog();
        }

        // registered once the views are bound: a host may hand the sticky battery state over at once
        final IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryIntentFilter);
        // Capacity and technology are read once here and are not part of the per-second update.
        readBatteryCapacity();
        updateTechnology();
        // Runs before the loop starts, so the NFC icon begins hidden and NFC_STATUS is stored
        // before the first updateNfcIcon.
        initNfcStatus();
        // Started only after every view field is bound, since the first tick, one second later,
        // touches all of them.
        startUpdateThread();

        // Asks for fine location only when neither fine nor coarse location is granted, using
        // request code 1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            try {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every queued callback, so no further updateUi tick runs after
        // destruction.
        updateHandler.removeCallbacksAndMessages(null);
        if (purchasesReceiver != null) {
            try {
                unregisterReceiver(purchasesReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(logTag, "Destroying helper.");
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
                // Nulling the field after dispose is what the null checks in the billing callbacks
                // and onActivityResult rely on.
                billingHelper = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Each resume either raises APP_RUN_COUNT by one or, once it reaches 5, resets it to 1 and
        // shows the rating dialog or interstitial through showRateDialog.
        if (prefsHelper.getInt(prefs, "APP_RUN_COUNT", 0) >= 5) {
            prefsHelper.putInt(prefsEditor, "APP_RUN_COUNT", 1);
            showRateDialog();
        } else {
            prefsHelper.putInt(prefsEditor, "APP_RUN_COUNT", prefsHelper.getInt(prefs, "APP_RUN_COUNT", 0) + 1);
        }
        Log.d(logTag, "onResume: ");
        // MAIN_ACTIVITY_RESTART reads true by default, so the first resume clears it, undoes this
        // resume's increment and relaunches the activity. Example: the count goes from 0 to 1,
        // back to 0, and after the restart the next onResume makes it 1 with no further restart
        // because the flag is now false.
        if (prefsHelper.getBoolean(prefs, "MAIN_ACTIVITY_RESTART", true)) {
            prefsHelper.putBoolean(prefsEditor, "MAIN_ACTIVITY_RESTART", false);
            if (prefsHelper.getInt(prefs, "APP_RUN_COUNT", 0) >= 1) {
                prefsHelper.putInt(prefsEditor, "APP_RUN_COUNT", prefsHelper.getInt(prefs, "APP_RUN_COUNT", 0) - 1);
            }
            restartActivity();
        }

    }
}
