/*
 * Stand-in for Google Play's billing service, a host not present here (no Play Store, no store listing): the client
 * StandInBillingBuilder builds in place of the library's. It connects, answers the details of the subscriptions in its
 * own table (priced in US dollars), holds no purchase (so it reports none and has none to acknowledge) and answers every
 * purchase flow as the user leaving the store without buying. Answers come on the main thread, as the library gives
 * them. Members the app does not call are not served.
 */
package standin.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingClient extends BillingClient {
    /** The store's subscriptions: id, title, price in US dollars, billing period. */
    private static final String[][] SUBSCRIPTIONS = {
        {"gway_12month_3999_7daytrial", "Yearly", "39.99", "P1Y"},
        {"gway_1month_399_7daytrial", "Monthly", "3.99", "P1M"},
        {"prem_7day_trial_12month_11999", "Yearly", "119.99", "P1Y"},
    };

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    StandInBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private BillingResult connectedResult() {
        return result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * Setup always succeeds here, and isReady is already true before the callback runs; the
     * library can fail setup, for example with BILLING_UNAVAILABLE.
     */
    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public void endConnection() {
        connected = false;
    }

    /**
     * Any feature name gets OK while connected; the library answers FEATURE_NOT_SUPPORTED for
     * features the installed store lacks.
     */
    @Override
    public BillingResult isFeatureSupported(String feature) {
        return connectedResult();
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                for (String[] subscription : SUBSCRIPTIONS) {
                    if (subscription[0].equals(sku) && SkuType.SUBS.equals(params.getSkuType())) {
                        details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", SkuType.SUBS)
                                .put("title", subscription[1]).put("price", "$" + subscription[2])
                                .put("price_amount_micros", Math.round(Double.parseDouble(subscription[2]) * 1_000_000))
                                .put("price_currency_code", "USD").put("subscriptionPeriod", subscription[3]).toString()));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        BillingResult result = connectedResult();
        List<SkuDetails> answer = connected ? details : null;
        main.post(() -> detailsListener.onSkuDetailsResponse(result, answer));
    }

    /**
     * The activity and params are not read, so every SKU, listed or not, gets the same cancelled
     * answer.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (connected) {
            // The store's page opens and the user goes back without buying.
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return connectedResult();
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        BillingResult result = connectedResult();
        main.post(() -> purchasesListener.onQueryPurchasesResponse(result, new ArrayList<>()));
    }

    /**
     * The purchase token in params is not read; while connected the answer is ITEM_NOT_OWNED
     * whatever it names.
     */
    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        BillingResult result = result(connected ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * The library returns its connection state here (DISCONNECTED, CONNECTING, CONNECTED or
     * CLOSED); this stub throws.
     */
    @Override
    public int getConnectionState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener priceListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        throw new UnsupportedOperationException();
    }
}
