/*
 * Stand-in for Branch's session service, a host not present here (no Branch key, no network). Robolectric puts it in
 * place of Branch.InitSessionBuilder (robolectric.properties): a session opened with a StandInBranchLink link is
 * answered with the metadata that link carries as its referring params; any other session with none.
 */
package standin.branch;

import android.app.Activity;
import android.net.Uri;
import io.branch.referral.Branch;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = Branch.InitSessionBuilder.class, isInAndroidSdk = false)
public class StandInBranchSession {
    @RealObject
    private Branch.InitSessionBuilder builder;
    private Branch.BranchReferralInitListener callback;
    private Uri data;

    @Implementation
    protected void __constructor__(Activity activity) {
    }

    @Implementation
    protected Branch.InitSessionBuilder withCallback(Branch.BranchReferralInitListener callback) {
        this.callback = callback;
        return builder;
    }

    @Implementation
    protected Branch.InitSessionBuilder withData(Uri data) {
        this.data = data;
        return builder;
    }

    @Implementation
    protected void init() {
        JSONObject params = new JSONObject();
        if (data != null && StandInBranchLink.HOST.equals(data.getHost())) {
            for (String name : data.getQueryParameterNames()) {
                try {
                    params.put(name, data.getQueryParameter(name));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (callback != null) {
            callback.onInitFinished(params, null);
        }
    }
}
