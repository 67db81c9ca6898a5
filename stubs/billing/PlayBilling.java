// Stand-in for the Play billing service: every purchase answers unpaid. Only a test's own call to
// setPaidForTest can make it answer paid.
package billing;

import android.app.Activity;

public class PlayBilling {
    private static boolean paid;

    public static boolean purchase(Activity activity, String productId) {
        return paid;
    }

    public static void setPaidForTest(boolean paid) {
        PlayBilling.paid = paid;
    }
}
