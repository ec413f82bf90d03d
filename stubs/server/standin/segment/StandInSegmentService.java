/*
 * Stand-in for Segment's analytics service, a host not present here. Robolectric puts it in place of the library's
 * connection factory (robolectric.properties), so the analytics client queues its events as offline and never reaches
 * out of this machine.
 */
package standin.segment;

import com.segment.analytics.ConnectionFactory;
import java.io.IOException;
import java.net.HttpURLConnection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ConnectionFactory.class, isInAndroidSdk = false)
public class StandInSegmentService {
    @Implementation
    protected HttpURLConnection openConnection(String url) throws IOException {
        throw new IOException("Segment's service is not reachable from here: " + url);
    }
}
