// Stand-in for com.android.billingclient:billing (served versions lack Purchase.getSku()): a small working
// replacement written from this app's calls (PurchaseActivity), answering as an unpaid Play billing service.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
