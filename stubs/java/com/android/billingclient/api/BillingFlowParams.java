// Stand-in for com.android.billingclient:billing (served versions lack Purchase.getSku()): a small working
// replacement written from this app's calls (PurchaseActivity), answering as an unpaid Play billing service.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Ignored, unlike the library.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
