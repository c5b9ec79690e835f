// Stand-in for com.android.billingclient:billing (served versions lack Purchase.getSku()): a small working
// replacement written from this app's calls (PurchaseActivity), answering as an unpaid Play billing service.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
