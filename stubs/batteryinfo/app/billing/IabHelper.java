// Stand-in for the Play Store in-app billing helper (the store can't be had here): an app store that answers
// unpaid. Setup succeeds, the inventory owns nothing and a purchase flow ends unpaid, unless a test's own call to
// setStore() says otherwise. Answers come later on the main thread. The key is kept as given and never read.
package batteryinfo.app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    private static final Map<String, Purchase> owned = new HashMap<>();
    private static boolean paying;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the purchases the user owns, and whether the purchase flows that follow are paid. */
    public static void setStore(boolean paid, Purchase... purchases) {
        paying = paid;
        owned.clear();
        for (Purchase purchase : purchases) {
            owned.put(purchase.getSku(), purchase);
        }
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws AsyncInProgressException {
        final Inventory inventory = new Inventory(new HashMap<>(owned));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final PurchaseFinishedListener listener, final String payload) throws AsyncInProgressException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (owned.containsKey(sku)) {
                    listener.onPurchaseFinished(new IabResult(7, "Item Already Owned"), null);
                } else if (!paying) {
                    listener.onPurchaseFinished(new IabResult(1, "User canceled"), null);
                } else {
                    Purchase purchase = new Purchase(sku, payload);
                    owned.put(sku, purchase);
                    listener.onPurchaseFinished(new IabResult(0, "Success"), purchase);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }

    public static class AsyncInProgressException extends Exception {
    }

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }
}
