/*
 * Stand-in for the in-app store (billing service): a billing service is not rebuilt. A purchase
 * never completes: every request is answered "not paid", on the UI thread.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InAppStore {

    /** Told how a purchase ended. */
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private InAppStore() {
    }

    /** Asks the store to sell the product; the answer is always "not paid". */
    public static void purchase(Activity activity, final String sku, final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(sku, false);
            }
        });
    }
}
