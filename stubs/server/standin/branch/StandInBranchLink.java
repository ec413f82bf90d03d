/*
 * Stand-in for Branch's link service, a host not present here (no Branch key, no network). Robolectric puts it in
 * place of BranchUniversalObject.getShortUrl (robolectric.properties): the link it gives carries the object's custom
 * metadata in its query, so StandInBranchSession can answer a session opened with it.
 */
package standin.branch;

import android.content.Context;
import android.net.Uri;
import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;
import java.util.Map;
import java.util.TreeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = BranchUniversalObject.class, isInAndroidSdk = false)
public class StandInBranchLink {
    /** The links' host; a name that resolves nowhere, as nothing here serves it. */
    static final String HOST = "links.standin.invalid";

    @RealObject
    private BranchUniversalObject object;

    @Implementation
    protected String getShortUrl(Context context, LinkProperties linkProperties) {
        Uri.Builder link = new Uri.Builder().scheme("https").authority(HOST).appendPath(object.getCanonicalIdentifier());
        for (Map.Entry<String, String> entry : new TreeMap<>(object.getContentMetadata().getCustomMetadata()).entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return link.build().toString();
    }
}
