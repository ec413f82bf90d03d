/*
 * Stand-in for the Firebase Cloud Messaging service, which is a host not present here (no Firebase project, no Google
 * Play services). Robolectric puts it in place of FirebaseMessaging (robolectric.properties): it issues this
 * installation one registration token and keeps the topics the app subscribes to.
 */
package standin.firebase;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import sun.misc.Unsafe;

@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
public class StandInFirebaseMessaging {
    private static FirebaseMessaging instance;
    private static String token;
    private static final Set<String> topics = new LinkedHashSet<>();

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            try {
                Field field = Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                // the real constructor needs Google Play services; allocate the object and attach this stand-in to it
                instance = (FirebaseMessaging) ((Unsafe) field.get(null)).allocateInstance(FirebaseMessaging.class);
                Field shadow = FirebaseMessaging.class.getDeclaredField("__robo_data__");
                shadow.setAccessible(true);
                shadow.set(instance, new StandInFirebaseMessaging());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    @Implementation
    protected Task<String> getToken() {
        synchronized (StandInFirebaseMessaging.class) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            return Tasks.forResult(token);
        }
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** The topics this installation is subscribed to. */
    public static Set<String> getTopics() {
        return topics;
    }
}
