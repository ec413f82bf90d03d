/*
 * Stand-in for Google Play's billing service, a host not present here (no Play Store, no store listing). Robolectric
 * puts it in place of BillingClient.Builder's listener and build (robolectric.properties): the client it builds is a
 * StandInBillingClient, which answers for the store.
 */
package standin.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
public class StandInBillingBuilder {
    @RealObject
    private BillingClient.Builder builder;
    private PurchasesUpdatedListener listener;

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient build() {
        return new StandInBillingClient(listener);
    }
}
