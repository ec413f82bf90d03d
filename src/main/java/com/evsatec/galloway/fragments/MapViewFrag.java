/*
 * Shows a route on a Google map, either drawn in one go from a list of coordinates or extended one
 * point at a time. The list can come from the constructor or from a Future that setSnapshotData
 * resolves on a background thread, while the map itself arrives later through getMapAsync. Both
 * paths finish on the main thread and check isMapAlreadyDrawn, so whichever of the two arrives
 * last draws the full route, and only once. drawOnMapForLatLng appends live points to the same
 * list and needs googleMap to be set already.
 */
package com.evsatec.galloway.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MapViewFrag extends Fragment {

    private GoogleMap googleMap;
    private View mapContainer;
    private List<LatLng> mapCoordinatesList;
    private ProgressBar progressBar;
    /**
     * Set by whichever of the map-ready callback or the snapshot callback draws first, so the
     * other one skips drawing even when it also sees a filled list and a ready map.
     */
    private boolean isMapAlreadyDrawn;

    /******/
    /*CTOR*/
    /******/
    public MapViewFrag() {
    }

    public MapViewFrag(List<LatLng> coordinatesList) {
        this.mapCoordinatesList = coordinatesList;
    }

    /*******************/
    /*UTILITY METHODS**/
    /******************/
    //Sets up the UI ready to display the Map
    private void showMapUI() {
        progressBar.setVisibility(View.GONE);
        mapContainer.setVisibility(View.VISIBLE);
    }

    private void moveCamera(LatLng latLng) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    private void animateCamera(LatLng latLng, int zoom) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    private void addMarker(LatLng latLng) {
        googleMap.addMarker(new MarkerOptions().position(latLng));
    }

    /**
     * Null options are skipped; otherwise every line gets the same width of 10 and a blue colour.
     */
    private void drawLine(PolylineOptions polylineOptions) {
        if (polylineOptions != null) {
            googleMap.addPolyline(polylineOptions
                    .width(10)
                    .color(Color.BLUE));
        }
    }

    /**
     * Draws the whole list as one polyline and puts markers on the first and last points. With a
     * one-point list both markers land on the same spot; a null or empty list draws nothing.
     */
    private void drawOnMapFromSnapshot() {
        if (mapCoordinatesList != null && mapCoordinatesList.size() > 0) {

            PolylineOptions polylineOptions = new PolylineOptions();

            polylineOptions.addAll(mapCoordinatesList);

            drawLine(polylineOptions);
            LatLng lastCoord = mapCoordinatesList.get(mapCoordinatesList.size() - 1);
            addMarker(mapCoordinatesList.get(0));
            addMarker(mapCoordinatesList.get(mapCoordinatesList.size() - 1));
            // The camera jumps to the last point first, and the animation then zooms to level 15
            // around it.
            moveCamera(lastCoord);
            animateCamera(lastCoord, 15);
        }
    }

    /**
     * Builds the route from two-point pieces: the very first point gets a marker and a one-point
     * line, and each later point draws a segment from the previous last point. For example, with
     * the list [A], calling with B draws A to B and the list becomes [A, B]. The camera zooms to
     * level 20 on each new point.
     */
    public void drawOnMapForLatLng(double latitude, double longitude) {

        PolylineOptions polylineOptions;
        LatLng newLatLng = new LatLng(latitude, longitude);

        // A null list means no snapshot was set, so the list is started here and the map UI is
        // revealed on the first live point.
        if (mapCoordinatesList == null) {
            mapCoordinatesList = new ArrayList<>();
            showMapUI();
        }

        if (mapCoordinatesList.isEmpty()) {
            polylineOptions = new PolylineOptions().add(newLatLng);
            addMarker(newLatLng);
        } else {
            LatLng lastCoord = mapCoordinatesList.get(mapCoordinatesList.size() - 1);
            polylineOptions = new PolylineOptions().add(lastCoord, newLatLng);
        }

        // The point is added only after lastCoord was read, so the segment starts at the previous
        // point rather than at the new one.
        mapCoordinatesList.add(newLatLng);
        drawLine(polylineOptions);
        moveCamera(newLatLng);
        animateCamera(newLatLng, 20);
    }

    /**************************/
    /*TOUCH LISTENER METHODS**/
    /*************************/
    //Keeps the parent from intercepting touches while the map is being pressed
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Other actions such as moves are not handled here, but returning true still consumes
            // every event that reaches the root view.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    // Allow the parent to intercept touch events again.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return true;
        }
    };

    /****************/
    /*OVERRIDEN METHODS**/
    /***************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_map_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_bar);
        mapContainer = view.findViewById(R.id.google_map);

        //Initiate map when view (UI) is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.google_map);

        if (mapFragment != null) {
            // Handles the case where the coordinates are already there when the map becomes ready,
            // either from the constructor or from a setSnapshotData that has finished.
            mapFragment.getMapAsync(googleMap -> {
                MapViewFrag.this.googleMap = googleMap;
                if (mapCoordinatesList != null && !mapCoordinatesList.isEmpty() && !isMapAlreadyDrawn) {
                    isMapAlreadyDrawn = true;
                    showMapUI();
                    drawOnMapFromSnapshot();
                }
            });
        }
        view.setOnTouchListener(onTouchListener);
    }

    public void setSnapshotData(Future<List<LatLng>> coords) {
        // Each call makes its own single-thread executor, so the blocking coords.get() never runs
        // on the main thread. The executor is shut down after either a result or a failure.
        ExecutorService mapExecutor = Executors.newSingleThreadExecutor();
        mapExecutor.execute(() -> {
            try {
                mapCoordinatesList = coords.get();
                // Drawing is posted to the main looper because it touches the map and the views.
                // If googleMap is still null at this point, the getMapAsync callback draws later
                // from the list assigned above.
                new Handler(Looper.getMainLooper()).post(() -> {
                    mapExecutor.shutdown();
                    if (googleMap != null && !isMapAlreadyDrawn) {
                        isMapAlreadyDrawn = true;
                        showMapUI();
                        drawOnMapFromSnapshot();
                    }
                });
            } catch (ExecutionException | InterruptedException e) {
                // On failure the list keeps its previous value and nothing is drawn.
                mapExecutor.shutdown();
                e.printStackTrace();
            }
        });
    }
}
