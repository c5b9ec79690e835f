// Stand-in for com.android.billingclient:billing (served versions lack Purchase.getSku()): a small working
// replacement written from this app's calls (PurchaseActivity), answering as an unpaid Play billing service.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
