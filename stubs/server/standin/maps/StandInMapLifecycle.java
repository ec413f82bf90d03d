/*
 * Part of the stand-in for the Google Maps renderer, a host not present here. Google Play services loads the renderer
 * into SupportMapFragment through a DeferredLifecycleHelper, which Robolectric replaces with this (robolectric.properties):
 * nothing is loaded, the fragment's view is an empty frame and the fragment's lifecycle calls go nowhere. The map
 * itself comes from StandInSupportMapFragment.
 */
package standin.maps;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DeferredLifecycleHelper.class, isInAndroidSdk = false)
public class StandInMapLifecycle {

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Implementation
    protected void onInflate(Activity activity, Bundle attrs, Bundle savedInstanceState) {
    }

    @Implementation
    protected void onStart() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onStop() {
    }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Implementation
    protected void onLowMemory() {
    }

    @Implementation
    protected void onDestroyView() {
    }

    @Implementation
    protected void onDestroy() {
    }
}
