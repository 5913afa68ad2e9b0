/*
 * Stand-in for the app store's billing (not rebuilt): every purchase answers unpaid, unless a
 * test's own call to setPaidForTest says otherwise.
 */
package stubs;

import android.app.*;

public class PurchaseManager {
    private static boolean paid = false;

    public static void setPaidForTest(boolean paidAnswer) {
        paid = paidAnswer;
    }

    public boolean purchase(Activity activity, String productId) {
        return paid;
    }
}
