// Stand-in for the billing helper's receiver of com.android.vending.billing.PURCHASES_UPDATED: tells its listener.
package batteryinfo.app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver extends BroadcastReceiver {
    private final PurchaseBroadcastListener listener;

    public PurchaseReceiver(PurchaseBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onPurchasesUpdated();
    }

    public interface PurchaseBroadcastListener {
        void onPurchasesUpdated();
    }
}
