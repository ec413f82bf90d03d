/*
 * Checks that a completed run's recorded GPS points reach the history screen's map. A JSON
 * response is parsed into a workout bean and handed to the history activity's display method by
 * reflection. The map card, nested two fragment levels below the detail fragment, is then read
 * back through the shadow extracted from its GoogleMap. Each test starts its own ServerSession
 * before it runs and stops it afterwards.
 */
package com.evsatec.galloway.fragments;


import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_WorkoutHistoryActivity;
import com.evsatec.galloway.beans.CompletedWorkoutInfoBean;
import com.evsatec.galloway.parsers.CompletedWorkoutParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lannorix.jillianmichaels.misc.ServerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.maps.StandInGoogleMap;

import static com.lannorix.jillianmichaels.misc.ServerSession.idle;
import static org.junit.Assert.assertEquals;

/**
 * The route a run recorded (its gps_data) drawn by the history detail's map card.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewFragTest {
    private ServerSession session;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession().start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void historyDetailDrawsTheRecordedRouteWithStartAndEndMarkers() {
        CompletedWorkoutInfoBean run = CompletedWorkoutParser.parseCompletedWorkoutInfo("{\"data\":{\"id\":7,"
                + "\"distance_meters\":400,\"duration_seconds\":150,\"gps_data\":[{\"latitude\":52.37,\"longitude\":4.89},"
                + "{\"latitude\":52.371,\"longitude\":4.891},{\"latitude\":52.372,\"longitude\":4.893}]}}");
        GW_WorkoutHistoryActivity history = Robolectric.buildActivity(GW_WorkoutHistoryActivity.class).setup().get();
        // showCompletedWorkoutInfo is called by name through reflection, so renaming it or
        // changing its parameter type breaks this test only at run time.
        ReflectionHelpers.callInstanceMethod(history, "showCompletedWorkoutInfo",
                ReflectionHelpers.ClassParameter.from(CompletedWorkoutInfoBean.class, run));
        idle();

        Fragment detail = history.getSupportFragmentManager().findFragmentById(R.id.container);
        // The map card is found in the detail fragment's child manager by its class's simple name
        // used as a tag, and the Google map fragment is then found inside the card's own child
        // manager.
        Fragment mapView = detail.getChildFragmentManager().findFragmentByTag(MapViewFrag.class.getSimpleName());
        SupportMapFragment mapFragment = (SupportMapFragment) mapView.getChildFragmentManager().findFragmentById(R.id.google_map);
        GoogleMap[] map = new GoogleMap[1];
        // The callback writes into a one-slot array because a lambda can only capture effectively
        // final locals, and map[0] is read only after the idle() call below.
        mapFragment.getMapAsync(ready -> map[0] = ready);
        idle();
        StandInGoogleMap route = Shadow.extract(map[0]);

        LatLng start = new LatLng(52.37, 4.89);
        LatLng end = new LatLng(52.372, 4.893);
        // The polyline keeps all three gps_data points in their order, while the two markers hold
        // just the first and last points, and the camera target is the last point, (52.372,
        // 4.893).
        assertEquals(Arrays.asList(start, new LatLng(52.371, 4.891), end), route.polylines().get(0).getPoints());
        assertEquals(Arrays.asList(start, end), Arrays.asList(route.markers().get(0).getPosition(), route.markers().get(1).getPosition()));
        assertEquals(end, route.cameraPosition().target);
    }
}
