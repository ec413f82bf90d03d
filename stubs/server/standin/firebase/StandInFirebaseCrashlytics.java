/*
 * Stand-in for the Firebase Crashlytics service, which is a host not present here (no Firebase project, no Google
 * Play services). Robolectric puts it in place of FirebaseCrashlytics (robolectric.properties), so the app's calls
 * reach a plain crash-reporting client that keeps what it is told instead of sending it anywhere.
 */
package standin.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = FirebaseCrashlytics.class, isInAndroidSdk = false)
public class StandInFirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private String userId;

    @Implementation
    protected static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = Shadow.newInstance(FirebaseCrashlytics.class, new Class<?>[] {CrashlyticsCore.class},
                    new Object[] {null});
        }
        return instance;
    }

    @Implementation
    protected void setUserId(String identifier) {
        userId = identifier;
    }

    /** The user id the app reported last. */
    public String getUserId() {
        return userId;
    }
}
