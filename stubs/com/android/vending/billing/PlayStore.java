// Stand-in for the Google Play store's billing service, which can't be had here. It answers
// every purchase unpaid (user cancelled); only a test's own call to answerPaid makes it answer paid.
package com.android.vending.billing;

import android.content.Intent;

public final class PlayStore {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PRODUCT_ID = "productId";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static boolean paid;

    private PlayStore() {
    }

    /** For tests only. */
    public static void answerPaid(boolean value) {
        paid = value;
    }

    /** The store's answer to a purchase of sku. */
    public static Intent buy(String packageName, String sku, String payload) {
        Intent answer = new Intent();
        answer.putExtra(RESPONSE_CODE, paid ? RESULT_OK : RESULT_USER_CANCELED);
        answer.putExtra(PRODUCT_ID, sku);
        answer.putExtra("developerPayload", payload);
        answer.putExtra("packageName", packageName);
        return answer;
    }
}
