/*
 * Sells a single in-app product, the ad-removal item, through the Play Billing client and records
 * ownership in the default SharedPreferences under "acquistato". onCreate connects the billing
 * client, and once setup succeeds it queries the product details, keeping the static skuDetails
 * that the buy button hands to the billing flow. Ownership is detected both from the client's
 * purchase query and from the stored flag, and either one disables the button. Results of a
 * purchase flow arrive in onPurchasesUpdated, which passes each purchase to handlePurchase to set
 * the flag, restart the main screen and acknowledge it.
 */
package com.dorrotra.colombo.cartellaclinica;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.dorrotra.colombo.cartellaclinica.navdrawer.MainNavDrActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Product id that is queried, bought and compared against getSku() in every purchase check.
     */
    static final String ITEM_SKU_ADREMOVAL = "removeads";
    private static final String TAG = "InAppBilling";
    private Button mBuyButton;

    /**
     * Static, so it is shared across instances; it stays null until the details query returns the
     * matching product, and the buy button passes whatever it holds to the billing flow.
     */
    static SkuDetails skuDetails;
    private BillingClient billingClient;
    private SharedPreferences mSharedPreferences;
    private String mAdRemovalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Establish connection to billing client
        //register PurchasesUpdatedcallback
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // The connection is asynchronous, and product details can only be queried after setup
        // reports OK, so the query is nested inside this callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    List<String> skuList = new ArrayList<>();
                    skuList.add(ITEM_SKU_ADREMOVAL);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(params.build(),
                            (result, skuDetailsList) -> {

                                //Process result
                                if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null){
                                    // Only the entry whose id equals the ad-removal product is
                                    // kept; any other entries in the list are ignored.
                                    for (SkuDetails skuDetails : skuDetailsList) {

                                         String sku = skuDetails.getSku();
                                         String price = skuDetails.getPrice();
                                         if (ITEM_SKU_ADREMOVAL.equals(sku)){
                                             mAdRemovalPrice = price;
                                             PurchaseActivity.skuDetails = skuDetails;
                                         }
                                    }
                                }

                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        mBuyButton = findViewById(R.id.mBuyButton);
        // Opens the store purchase UI; its outcome is delivered to onPurchasesUpdated because this
        // activity was registered as the listener when the client was built.
        mBuyButton.setOnClickListener(v -> {
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            billingClient.launchBillingFlow(PurchaseActivity.this,purchaseParams);
        });
        // Both checks can only disable the button, never enable it, and the preference flag still
        // marks the product as bought when the billing query returns no list.
        queryPurchases();
        queryPrefPurchases();
    }

    private void queryPrefPurchases() {
        // Defaults to false, so without a stored flag the buy button stays enabled.
        boolean acquistato = mSharedPreferences.getBoolean("acquistato", false);
        // Check the purchase flag stored in the preferences
        if (acquistato) {
            mBuyButton.setEnabled(false);
            mBuyButton.setText(getResources().getString(R.string.gia_acquistato));
        }
    }

    private void queryPurchases(){
         // A null purchase list ends the check without touching the button or the flag.
         Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = result.getPurchasesList();

        if (purchases == null){
            return;
        }
        if(!purchases.isEmpty()){
            for (Purchase purchase : purchases){
                if (purchase.getSku().equals(ITEM_SKU_ADREMOVAL)){
                    // Persisting the flag lets queryPrefPurchases disable the button on later
                    // visits as well.
                    mSharedPreferences.edit().putBoolean("acquistato", true).apply();
                    mBuyButton.setEnabled(false);
                    mBuyButton.setText(getResources().getString(R.string.gia_acquistato));
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a list processes each purchase; USER_CANCELED changes nothing;
        // ITEM_ALREADY_OWNED is treated as owned and records the flag like a completed purchase;
        // any other code is ignored.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null){
            for (Purchase purchase  : purchases){
                handlePurchase(purchase);
            }
        }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){

        }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            mSharedPreferences.edit().putBoolean("acquistato", true).apply();
            mBuyButton.setEnabled(false);
            mBuyButton.setText(getResources().getString(R.string.gia_acquistato));
        }
    }

    void handlePurchase(Purchase purchase){

        // For the ad-removal product the flag is written first, then every activity in this task
        // is finished and the main screen is started anew.
        if(purchase.getSku().equals(ITEM_SKU_ADREMOVAL)){
            mSharedPreferences.edit().putBoolean("acquistato",true).apply();
            mBuyButton.setEnabled(false);
            mBuyButton.setText(getResources().getString(R.string.gia_acquistato));
            finishAffinity();
            Intent intent = new Intent(this, MainNavDrActivity.class);
            startActivity(intent);
        }
        // The state check runs for every purchase, including the ad-removal one after the restart
        // is requested, so acknowledgement is still attempted.
        int purchaseState = purchase.getPurchaseState();
        if (purchaseState == Purchase.PurchaseState.PURCHASED){
            //user is the owner of purchase
            if (!purchase.isAcknowledged()){
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();

                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
                    //Do nothing
                };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgePurchaseResponseListener);

            }
        }else if (purchaseState == Purchase.PurchaseState.PENDING){
            //VERIFICARE PENDING
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow just closes this screen and returns to whatever screen is below it.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }


}
