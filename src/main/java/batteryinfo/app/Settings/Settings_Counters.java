/*
 * Lets the user reset stored charging, screen and unlock counters through confirmation dialogs,
 * and decides from the ad-free purchase state whether banner and interstitial ads are requested.
 * onCreate wires the buttons and starts billing setup asynchronously. The setup callback registers
 * a PurchaseReceiver and queries inventory. inventoryListener and purchaseListener set isPremium
 * and call updateAdState, which loads or hides ads. The activity shares one Dialog, one
 * preferences editor and the iabHelper field; onDestroy sets iabHelper to null, and every billing
 * callback checks for null before doing anything.
 */
package batteryinfo.app.Settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import batteryinfo.app.DF_Classes.BaseActivity;
import batteryinfo.app.DF_Classes.PreferenceStore;
import batteryinfo.app.R;
import batteryinfo.app.billing.IabHelper;
import batteryinfo.app.billing.IabResult;
import batteryinfo.app.billing.Inventory;
import batteryinfo.app.billing.Purchase;
import batteryinfo.app.billing.PurchaseReceiver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Objects;

/**
 * Implements PurchaseBroadcastListener so that the PurchaseReceiver registered during billing
 * setup can call onPurchasesUpdated on this activity.
 */
public class Settings_Counters extends BaseActivity implements PurchaseReceiver.PurchaseBroadcastListener {

    /**
     * Editor over the private "SETTINGS_PRIVATE" preferences, created once in onCreate and shared
     * by the three reset methods, which write every counter through prefsWriter.
     */
    private SharedPreferences.Editor prefsEditor;
    private final PreferenceStore prefsWriter =new PreferenceStore();
    /**
     * Billing helper. onDestroy sets it to null after dispose, and the setup, inventory, purchase
     * and activity-result paths each check for null so that late callbacks stop there.
     */
    private IabHelper iabHelper;
    private final String TAG = "D2018";
    // premium status; ads are shown unless it is true
    private boolean isPremium = false;
    /**
     * One Dialog instance serves every popup. Each use calls setContentView first, so showing one
     * layout replaces the previous content and its button listeners.
     */
    private Dialog dialog;
    private Resources resources;
    /**
     * Banner container. It is hidden on creation and made visible only from the banner's
     * onAdLoaded callback.
     */
    private ConstraintLayout adContainer;
    /**
     * Created by loadInterstitialAd inside updateAdState, so it stays null until a successful
     * inventory result or a completed purchase reaches updateAdState.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created and registered only after billing setup succeeds; onDestroy unregisters it only when
     * it is non-null.
     */
    private PurchaseReceiver purchaseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_counters);
        prefsEditor =getSharedPreferences("SETTINGS_PRIVATE",MODE_PRIVATE).edit();
        // forcing device to go portrait mode
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Created before any click listener can run, because all three reset buttons and
        // showDialog reuse this instance.
        dialog =new Dialog(this);
        /// set back button
        ImageButton backBut=findViewById(R.id.sT_imageButton_close);
        // Close button gives a short vibration and then finishes the activity.
        backBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                finish();
            }
        });
        ///////////////////////////////////////// MobileAds
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        ///////////////////////////////////////// MobileAds

        resources =getResources();
        adContainer =findViewById(R.id.constraintLayoutAds);
        // Ads are requested only in updateAdState, which runs only after an inventory query or a
        // purchase. If billing setup fails, no ad is requested and this container stays hidden.
        adContainer.setVisibility(View.GONE);


        Log.d(TAG, "Creating IAB helper.");
        // The string given to IabHelper is the concatenation of these fragments, each passed
        // through swapCase. Any fragment edited here must be written with its letter case
        // inverted.
        iabHelper = new IabHelper(this, swapCase("miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaIj") +
                swapCase("JfS1Hvoag24wwc6Fya3AuGx35AOVlIqN5Sxjda1G1TozIC") +
                swapCase("YaPjjuXTkJE6kCVzApoUtcwymB8PQeMdrar8QjdCCm5HqU") +
                swapCase("9NteweHhzUeqmEG3n3z5rxK3vuETBsanurCj0cSXABOMEi") +
                swapCase("ivgK3qSEHiWSl1JqcV/BDNp3S08/1OEF0fhKFXFS4euPCh") +
                swapCase("FzA0HOr3Ba9pr4s33e2Ab09mNlo25q5TthSvFFShE+hHw9") +
                swapCase("Hxd4Pr6ZPF9uwCFxfbWEnwRpZDKbAOHUmyul9C6UF83u9F") +
                swapCase("JcvlzHwAOMr95B0kTM55Y52Jt7Yd5HyaCo9MNUMxG5pj8R") +
                swapCase("h7B6UySyrjtfFRJNtqidaqab"));

        // enable debug logging (for a production iabHelper, you may want to disable it)
        iabHelper.enableDebugLogging(false);

        Log.d(TAG, "Starting setup.");
        // Setup runs asynchronously. Receiver registration and the first inventory query both
        // happen inside this callback, so the premium state and the ads are unknown until it
        // finishes.
        iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                try {
                    // A failed setup returns here: no receiver is registered, no inventory is
                    // queried, isPremium stays false and updateAdState is never called.
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Have we been disposed of in the meantime? If so, quit.
                try {
                    // Stops the callback if onDestroy has already disposed the helper and cleared
                    // the field.
                    if (iabHelper == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    // The receiver calls onPurchasesUpdated when the PURCHASES_UPDATED broadcast
                    // arrives, which queries inventory again.
                    purchaseReceiver = new PurchaseReceiver(Settings_Counters.this);
                    final IntentFilter purchasesUpdatedIntentFilter
                            = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(purchaseReceiver, purchasesUpdatedIntentFilter);

                }catch (Exception e){
                    e.printStackTrace();
                }
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // Only one async billing operation may run at a time. If another is in
                    // progress, this first query is skipped and only logged, so ads stay
                    // unrequested until a later query or purchase succeeds.
                    iabHelper.queryInventoryAsync(inventoryListener);
                }
                catch (IabHelper. AsyncInProgressException ignored) {

                    logError( "Error querying inventory. Another async operation in progress.");
                }
            }
        });
        // The remove-ads text acts as a button that starts the "ad_free" purchase flow.
        TextView removeAds_But = findViewById(R.id.st_RemoveAds);
        removeAds_But.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchUpgradePurchase();
            }
        });

        // Each of the three reset buttons fills the shared dialog with cus_dialogue and sets its
        // own title and body. Close and No only dismiss; Yes calls that button's reset method, so
        // only Yes writes preferences.
        Button change_CounterToday=findViewById(R.id.st_change_CounterToday);
        Button change_CounterAllTime=findViewById(R.id.st_change_CounterAllTime);
        Button change_CounterBoth=findViewById(R.id.st_change_CounterBoth);
        change_CounterToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
vibrate();
                // The content must be set before the findViewById calls below, because they search
                // the newly set layout.
                dialog.setContentView(R.layout.cus_dialogue);
                ImageButton close_Button= dialog.findViewById(R.id.excel_imageButtonClose);
                final Button noButton= dialog.findViewById(R.id.DL_TV_No);
                Button yesButton= dialog.findViewById(R.id.DL_TV_Yes);
                TextView titleText= dialog.findViewById(R.id.DL_TV_Title);
                TextView content= dialog.findViewById(R.id.DL_TV_content);
                titleText.setText("Reset Today's Counters");
                content.setText("Changes will be permanent");
                close_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();

                        dialog.dismiss();

                    }
                }); noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();
                        dialog.dismiss();
                    }
                });
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();
                        // The reset runs before dismiss. It shows its own toast and clears only
                        // the today keys.
                        resetTodayCounters();
                        dialog.dismiss();
                    }
                });
                try {
                    // Replaces the window's default background with a transparent one. If
                    // getWindow returns null, requireNonNull throws and the catch skips this step,
                    // so the dialog is still shown.
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.show();
            }
        });
        change_CounterAllTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
vibrate();
                dialog.setContentView(R.layout.cus_dialogue);
                ImageButton close_Button= dialog.findViewById(R.id.excel_imageButtonClose);
                final Button noButton= dialog.findViewById(R.id.DL_TV_No);
                Button yesButton= dialog.findViewById(R.id.DL_TV_Yes);
                TextView titleText= dialog.findViewById(R.id.DL_TV_Title);
                TextView content= dialog.findViewById(R.id.DL_TV_content);
                titleText.setText("Reset All Time Counters");
                content.setText("Changes will be permanent");
                close_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();
                        dialog.dismiss();

                    }
                }); noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();
                        dialog.dismiss();
                    }
                });
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();
                        // Clears only the all-time keys; today's keys keep their values.
                        resetAllTimeCounters();
                        dialog.dismiss();
                    }
                });
                try {
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.show();
            }
        });
        change_CounterBoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                            vibrate();
                dialog.setContentView(R.layout.cus_dialogue);
                 ImageButton close_Button= dialog.findViewById(R.id.excel_imageButtonClose);
                 final Button noButton= dialog.findViewById(R.id.DL_TV_No);
                 Button yesButton= dialog.findViewById(R.id.DL_TV_Yes);
                 TextView titleText= dialog.findViewById(R.id.DL_TV_Title);
                 TextView content= dialog.findViewById(R.id.DL_TV_content);
                // Unlike the other two buttons, this one takes its title and body from string
                // resources.
                titleText.setText(resources.getText(R.string.reset_counters_both));
                content.setText(resources.getText(R.string.Changes_will_be_permanent));
                close_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();

                        dialog.dismiss();

                    }
                });
                 noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();

                        dialog.dismiss();
                    }
                });
                 yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrate();

                        // Clears both the today and the all-time keys and restarts both start
                        // times.
                        resetAllCounters();
                        dialog.dismiss();
                    }
                });
                try {
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialog.show();
            }
        });

    }
    /**
     * Every billing error is logged at error level under TAG with the same fixed prefix.
     */
    private void logError(String s) {
        Log.e(TAG, "**** TrivialDrive Error: " + s);
    }

    /**
     * Info dialog built on the shared Dialog with the excel_dialogue layout; the close icon and
     * the button both only dismiss. purchaseListener uses it to report purchase outcomes.
     */
    private void showDialog(String title ,String message) {

        dialog.setContentView(R.layout.excel_dialogue);
        ImageButton close_Button= dialog.findViewById(R.id.excel_imageButtonClose);
        Button gotIt_Button= dialog.findViewById(R.id.excel_closeButton);
        TextView titleText= dialog.findViewById(R.id.excel_tvTitle);
        TextView content= dialog.findViewById(R.id.excel_tvContent);

       titleText.setText(title);
       content.setText(message);
        close_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        gotIt_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dialog.show();
    }
    // Listener that's called when we finish querying the items and subscriptions we own
    private final IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after each inventory query started from setup or from onPurchasesUpdated. As a
        // field initializer it exists before onCreate runs, so the setup callback never passes
        // null.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            try {
                if (iabHelper == null) return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Is it a failure?
                if (result.isFailure()) {
                    // A failed query returns before updateAdState, so isPremium and the ad state
                    // keep their previous values.
                    logError("Failed to query inventory: " + result);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * isPurchaseValid().
             */
            // Do we have the premium upgrade?
            try {
            // Premium requires an "ad_free" purchase that passes isPurchaseValid. If inventory is
            // null, the exception is caught, isPremium keeps its old value and updateAdState still
            // runs below.
            Purchase premiumPurchase=inventory.getPurchase("ad_free");
            isPremium =   (premiumPurchase != null && isPurchaseValid(premiumPurchase));
            } catch (Exception e) {
                e.printStackTrace();
            }



            Log.d(TAG, "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            // Called after every successful query, so ads are loaded or hidden according to the
            // latest result. Each call also creates a new interstitial.
            updateAdState();

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };


    // Listener that's called when a purchase flow finishes
    private final IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        // Receives the outcome of the flow started in launchUpgradePurchase.
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                // if we were disposed of in the meantime, quit.
                try {
                    if (iabHelper == null) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (result.isFailure()) {
                        // Response code 7 is the only failure that shows a dialog. Every failure
                        // returns here without changing isPremium.
                        if (result.getResponse() == 7) {
                         showDialog("Premium ad-free!", "Thank you for your support. Your account is Already Premium ad-free!");
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A null purchase, or one whose developer payload differs from the payload
                    // sent in launchUpgradePurchase, is rejected. An exception during the check is
                    // treated the same way.
                    if (!isPurchaseValid(purchase)) {
                        logError("Error purchasing. Authenticity verification failed.");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logError("Error purchasing. Authenticity verification failed.");
                    return;
                }


                Log.d(TAG, "Purchase successful.");
                try {
                    // Only the "ad_free" SKU changes state. It sets isPremium, and updateAdState
                    // then hides the banner and requests no ads; other SKUs pass through without
                    // effect.
                    if (purchase.getSku().equals("ad_free")) {
                        // bought the premium upgrade!
                        Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                        showDialog("Congratulations", "Thank you for your support. Your account is upgrade to Premium ad-free!");
                       isPremium = true;
                        updateAdState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        // Unregisters the receiver and disposes the helper. The null checks in the callbacks rely
        // on iabHelper being set to null here.
        super.onDestroy();
        // very important:
        if (purchaseReceiver != null) {
            try {
                // The receiver exists only if setup succeeded, hence the null check above.
                unregisterReceiver(purchaseReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        Log.d(TAG, "Destroying helper.");
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
                iabHelper = null;
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    // Respond to new purchase notification
    @Override
    public void onPurchasesUpdated() {
        // a purchase has occurred, you can now query the inventory to retrieve the purchase
        // when you query inventory, and success, you can verify whether you now own the item
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        // Queries inventory again so that inventoryListener recomputes isPremium. If another
        // billing operation is running, this notification is dropped with a log line.
        try {
            iabHelper.queryInventoryAsync(inventoryListener);
        }
        catch (IabHelper.AsyncInProgressException e) {
            logError("Error querying inventory. Another async operation in progress.");
        }
    }
    /**
     * Gives the billing helper the first chance at every result; only results it reports as
     * unhandled reach the superclass. The parameters are passed on in the order they arrive.
     */
    @Override
    protected void onActivityResult(int resultCode, int resultId, Intent data) {
        Log.d(TAG, "onActivityResult("+resultCode+","+resultId+","+data);

        // if we were disposed of in the meantime, quit.
        try {
            // After onDestroy nothing is forwarded, not even to the superclass.
            if (iabHelper == null) return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pass on the activity result to the helper for handling
        try {
            if (!iabHelper.handleActivityResult(resultCode, resultId, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(resultCode, resultId, data);
            }
            else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Compares the payload with the same concatenated string that launchUpgradePurchase sends.
     * Calling equals on the constant makes a null payload give false instead of throwing. The two
     * strings must stay identical, or no purchase will count as premium.
     */
    private boolean isPurchaseValid(Purchase purchase) {
        return purchase != null && ("my"+"245"+"676"+"843"+"677").equals(purchase.getDeveloperPayload());
    }
    // Inverts the case of every letter in the given string.
    private static String swapCase(String value) {
        char[] buffer = value.toCharArray();

        // Works on a char array copy. Characters that are neither upper nor lower case, such as
        // digits, '/' and '+', stay as they are; for example "aB1/" becomes "Ab1/".
        for (int i = 0; i < buffer.length; i++) {
            char ch = buffer[i];
            if (Character.isUpperCase(ch)) {
                buffer[i] = Character.toLowerCase(ch);
            }
            else if (Character.isLowerCase(ch)) {
                buffer[i] = Character.toUpperCase(ch);
            }
        }

        return new String(buffer);
    }

    /**
     * Starts the "ad_free" purchase with request code 10001 and the payload that isPurchaseValid
     * expects; the outcome arrives in purchaseListener. If another async billing operation is
     * running, the click only logs an error and the user sees nothing.
     */
    private void launchUpgradePurchase() {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        try {
            iabHelper.launchPurchaseFlow(this, "ad_free",
                    10001, purchaseListener, "my"+"245"+"676"+"843"+"677");
        } catch (IabHelper.AsyncInProgressException e) {
            logError("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Show ads or not based on premium upgrade state
     */

    private void updateAdState() {
        // Hides the container first, so a non-premium user sees no banner until onAdLoaded fires
        // for the new request.
        if (adContainer.getVisibility() != View.GONE) adContainer.setVisibility(View.GONE);
        Log.d(TAG, "Admob B." + isPremium);
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        if (!isPremium) {
            Log.d(TAG, "Admob A." + isPremium);
            // Creates a fresh interstitial and starts loading it before the listener below is
            // attached to it.
            loadInterstitialAd();
            AdView adView = findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The container becomes visible only once a banner has actually loaded.
                    if (adContainer.getVisibility() != View.VISIBLE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                    Log.d(TAG, "onAdLoaded: ");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load keeps the area hidden instead of showing an empty container.
                    if (adContainer.getVisibility() != View.GONE) adContainer.setVisibility(View.GONE);
                    Log.d(TAG, "onAdFailedToLoad: ");
                }


                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Log.d(TAG, "onAdOpened: ");
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    Log.d(TAG, "onAdLeftApplication: ");
                }

                @Override
                public void onAdClosed() {
                    // Closing the banner's overlay hides the container again until the next
                    // successful load.
                    if (adContainer.getVisibility() != View.GONE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    Log.d(TAG, "onAdClosed: ");
                }
            });
            // When the interstitial closes, a new ad is requested on the same object.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        } else if (adContainer.getVisibility() == View.VISIBLE) {
            // For premium users no ad is requested and the container ends up hidden.
            adContainer.setVisibility(View.GONE);
        }
    }




    /**
     * Replaces interstitialAd with a new instance on every call and starts loading it.
     * updateAdState relies on the field being non-null right afterwards when it attaches the
     * listener.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Shows the toast first, then writes zero to every today-suffixed counter.
     * SCREEN_START_TIME_TODAY is set to the current epoch second.
     */
    private void resetTodayCounters() {
        Toast.makeText(Settings_Counters.this, resources.getText(R.string.Todays_Counters_Reset), Toast.LENGTH_SHORT).show();
        // The type of each literal (int 0, double 0.0 or the string "0.0") is the type handed to
        // PreferenceStore.put for that key. Changing 0 to 0.0 changes the value type written.
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_AC_TODAY", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_USB_TODAY", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_W_TODAY", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_TOTAL_TODAY", 0);
        prefsWriter.put(prefsEditor, "CHARGED_PERCENTAGE_TODAY", 0);
        // The mAh counter is written as the string "0.0", not as a number.
        prefsWriter.put(prefsEditor, "CHARGED_MAH_TODAY", "0.0");
        prefsWriter.put(prefsEditor, "CHARGED_TIME_TODAY", 0.0);
        prefsWriter.put(prefsEditor, "SCREEN_ON_TIME_TODAY", 0.0);
        prefsWriter.put(prefsEditor, "SCREEN_OFF_TIME_TODAY", 0.0);
        prefsWriter.put(prefsEditor, "PHONE_UNLOCKED_COUNT_TODAY", 0);
        prefsWriter.put(prefsEditor, "SCREEN_START_TIME_TODAY", currentTimeSeconds());
    }
    /**
     * Mirrors resetTodayCounters on the key names without the _TODAY suffix.
     */
    private void resetAllTimeCounters() {
        Toast.makeText(Settings_Counters.this, resources.getText(R.string.All_Time_Counters_Reset), Toast.LENGTH_SHORT).show();
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_AC", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_USB", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_W", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_TOTAL", 0);
        prefsWriter.put(prefsEditor, "CHARGED_PERCENTAGE", 0);
        prefsWriter.put(prefsEditor, "CHARGED_MAH", "0.0");
        prefsWriter.put(prefsEditor, "CHARGED_TIME", 0.0);
        prefsWriter.put(prefsEditor, "SCREEN_ON_TIME", 0.0);
        prefsWriter.put(prefsEditor, "SCREEN_OFF_TIME", 0.0);
        prefsWriter.put(prefsEditor, "PHONE_UNLOCKED_COUNT", 0);
        prefsWriter.put(prefsEditor, "SCREEN_START_TIME", currentTimeSeconds());
    }
    /**
     * Combines both resets: all twenty counter keys, plus both start times. The start times come
     * from two separate clock reads, so they can differ by one second if a second boundary falls
     * between them.
     */
    private void resetAllCounters() {
        Toast.makeText(Settings_Counters.this, resources.getText(R.string.All_Counters_Reset), Toast.LENGTH_SHORT).show();

        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_AC_TODAY", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_USB_TODAY", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_W_TODAY", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_TOTAL_TODAY", 0);
        prefsWriter.put(prefsEditor, "CHARGED_PERCENTAGE_TODAY", 0);
        prefsWriter.put(prefsEditor, "CHARGED_MAH_TODAY", "0.0");
        prefsWriter.put(prefsEditor, "CHARGED_TIME_TODAY", 0.0);
        prefsWriter.put(prefsEditor, "SCREEN_ON_TIME_TODAY", 0.0);
        prefsWriter.put(prefsEditor, "SCREEN_OFF_TIME_TODAY", 0.0);
        prefsWriter.put(prefsEditor, "PHONE_UNLOCKED_COUNT_TODAY", 0);

        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_AC", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_USB", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_W", 0);
        prefsWriter.put(prefsEditor, "CHARGER_PLUGGED_TOTAL", 0);
        prefsWriter.put(prefsEditor, "CHARGED_PERCENTAGE", 0);
        prefsWriter.put(prefsEditor, "CHARGED_MAH", "0.0");
        prefsWriter.put(prefsEditor, "CHARGED_TIME", 0.0);
        prefsWriter.put(prefsEditor, "SCREEN_ON_TIME", 0.0);
        prefsWriter.put(prefsEditor, "SCREEN_OFF_TIME", 0.0);
        prefsWriter.put(prefsEditor, "PHONE_UNLOCKED_COUNT", 0);
        prefsWriter.put(prefsEditor, "SCREEN_START_TIME_TODAY", currentTimeSeconds());
        prefsWriter.put(prefsEditor, "SCREEN_START_TIME", currentTimeSeconds());
    }

    /**
     * Integer division truncates; for example, 5,999 ms gives 5 s.
     */
    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
    /**
     * Gives a 20 ms tap and does nothing when there is no vibrator service or hardware. From API
     * 26 it uses a one-shot VibrationEffect at default amplitude; earlier levels use the
     * milliseconds overload.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(20);
            }
        }
    }
}
