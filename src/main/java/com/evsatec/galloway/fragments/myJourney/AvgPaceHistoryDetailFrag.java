/*
 * Detail screen for pace history: it plots the entries handed over by the card, shows their mean
 * pace, and lists them with swipe-to-delete. Entries come in by direct field assignment rather
 * than arguments, so onSaveInstanceState flattens them into three parallel arrays and onCreate
 * rebuilds them when the field is null after recreation. onViewCreated builds the list, swipe
 * helper and chart, or shows an empty-state child fragment when there are no entries. A left swipe
 * asks for confirmation and calls the activity's delete request. On success the item leaves both
 * adapter and list, and the chart and mean are redrawn, or the empty state is shown once the last
 * item goes.
 */
package com.evsatec.galloway.fragments.myJourney;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.adapters.AvgPaceDetailAdapter;
import com.evsatec.galloway.beans.AvgPaceEntry;
import com.evsatec.galloway.controllers.ItemDragSwipeCallback;
import com.evsatec.galloway.customviews.CustomLineChart;
import com.evsatec.galloway.fragments.EmptyStateFrag;

import java.util.ArrayList;
import java.util.List;

public class AvgPaceHistoryDetailFrag extends Fragment {

    private GW_MainActivity activity;
    private AvgPaceDetailAdapter mAdapter;
    private TextView avgPaceTextView;
    private CustomLineChart chart;
    private double averagePaceInKM;
    /**
     * Shared with the card that opened this screen; every element is cast to AvgPaceEntry when
     * saved or deleted.
     */
    private List<Entry> entries;

    public AvgPaceHistoryDetailFrag() {
    }

    public static AvgPaceHistoryDetailFrag getInstance(List<Entry> entries) {
        AvgPaceHistoryDetailFrag avgPaceHistoryDetailFrag = new AvgPaceHistoryDetailFrag();
        avgPaceHistoryDetailFrag.entries = entries;
        return avgPaceHistoryDetailFrag;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated by the system takes its entries from the saved state.
        if (entries == null && savedInstanceState != null && savedInstanceState.containsKey("entry_workout_ids")) {
            float[] timestamps = savedInstanceState.getFloatArray("entry_timestamps");
            float[] paces = savedInstanceState.getFloatArray("entry_paces");
            int[] workoutIds = savedInstanceState.getIntArray("entry_workout_ids");
            entries = new ArrayList<>();
            // The three arrays are written together in onSaveInstanceState, so they have equal
            // lengths and the id array's length bounds all three.
            for (int i = 0; i < workoutIds.length; i++) {
                entries.add(new AvgPaceEntry(timestamps[i], paces[i], workoutIds[i]));
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The entries left after any deletes are saved as time, pace and workout id arrays.
        if (entries != null) {
            float[] timestamps = new float[entries.size()];
            float[] paces = new float[entries.size()];
            int[] workoutIds = new int[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                timestamps[i] = entries.get(i).getX();
                paces[i] = entries.get(i).getY();
                workoutIds[i] = ((AvgPaceEntry) entries.get(i)).getCompletedWorkoutId();
            }
            outState.putFloatArray("entry_timestamps", timestamps);
            outState.putFloatArray("entry_paces", paces);
            outState.putIntArray("entry_workout_ids", workoutIds);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not GW_MainActivity; later code relies
        // on its delete, title and loading-view methods.
        activity = (GW_MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_avg_pace_history, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.setToolBarTitle("Average Pace History");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAvgPaceChart(view);
    }

    private void initAvgPaceChart(View view) {
        chart = view.findViewById(R.id.line_chart);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        // Null or empty entries lead to the empty state and the chart card is hidden.
        if (entries != null && !entries.isEmpty()) {
            avgPaceTextView = view.findViewById(R.id.textView5);
            TextView textView6 = view.findViewById(R.id.textView6);
            textView6.setText(UtilityMethods.getUnitForMagicMile());

            mAdapter = new AvgPaceDetailAdapter(activity, entries);
            recyclerView.setAdapter(mAdapter);
            ItemTouchHelper swipeHelper = new ItemTouchHelper(createHelperCallback());
            swipeHelper.attachToRecyclerView(recyclerView);
            initGraphAndAvgPace();
        } else {
            showEmptyStateFrag();
            view.findViewById(R.id.card).setVisibility(View.GONE);
        }
    }

    private void initGraphAndAvgPace() {
        LineDataSet set = new LineDataSet(entries, "label");
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawFilled(true);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.accent_gradient));
        set.setColor(getResources().getColor(R.color.colorAccent));
        ChartData<ILineDataSet> data = new LineData(set);
        data.setDrawValues(false);
        // Clearing first lets a redraw after a delete replace the old data set rather than add to
        // it.
        chart.invalidate();
        chart.clear();
        chart.getLegend().setEnabled(false);
        chart.setData(data);
        chart.setDescription(null);
        chart.setTouchEnabled(false);
        chart.setNoDataText("No Weight Data");
        chart.setNoDataTextColor(Color.BLACK);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getXAxis().setEnabled(false);
        chart.setHorizontalFadingEdgeEnabled(true);
        // The mean is recomputed from the current list, so it follows deletions.
        setAvgPaceFromEntries();
    }

    private void setAvgPaceFromEntries() {
        averagePaceInKM = 0.0;
        for (int i = 0; i < entries.size(); i++) {
            float y = entries.get(i).getY();
            averagePaceInKM = averagePaceInKM + y;
        }
        // Callers reach this only with a non-empty list, so the divisor is never zero; for example
        // 6.5 and 7.5 give 7.0 before any mile conversion.
        averagePaceInKM = averagePaceInKM / entries.size();
        double avaragePace = averagePaceInKM;
        if (!UserPreferences.UserWantsMetricUnits()) {
            // km to mile ratio
            avaragePace = (float) (averagePaceInKM / 0.621371192);
        }
        avgPaceTextView.setText(UtilityMethods.getSimpleTimeFormatForDecimalTime(avaragePace));
    }

    /**
     * sub fragment which show  empty state frag
     */
    private void showEmptyStateFrag() {
        // The empty state goes into R.id.container and is added to the child back stack.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, EmptyStateFrag.newInstance(null, getString(R.string.no_pace_history_desc)), EmptyStateFrag.class.getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Swipe-to-delete callback for the pace history list.
     *
     * @return the callback for the list's {@link ItemTouchHelper}
     */
    private ItemTouchHelper.Callback createHelperCallback() {
        ItemDragSwipeCallback swipeCallback =
                new ItemDragSwipeCallback(activity, R.color.red, R.drawable.ic_delete, 0, ItemTouchHelper.LEFT,
                        new ItemDragSwipeCallback.OnTouchListener() {
                            @Override
                            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                                // not allowing to move items so just return false
                                return false;
                            }

                            @Override
                            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                                // generate alert dialog on left swipe
                                generateAlertDialog(viewHolder.getAdapterPosition());
                            }
                        }
                );

        return swipeCallback;
    }

    private void generateAlertDialog(int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(getString(R.string.delete_avg_pace_dialog_title))
                .setMessage(getString(R.string.delete_avg_pace_dialog_message))
                .setPositiveButton("Ok", (dialog, i) -> {
                    // List position and list index run in opposite orders. With 5 entries,
                    // position 0 maps to index 4 and position 4 to index 0.
                    int index = entries.size() - position - 1;
                    activity.hitDeleteWorkoutAPI(((AvgPaceEntry) entries.get(index)).getCompletedWorkoutId(),
                            new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    if (resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE) {
                                        WebApiResponse response = (WebApiResponse) resultData.getParcelable("web_api_response");
                                        // Only a response with no exception and HTTP 200 counts as
                                        // a delete; any other outcome leaves the list unchanged
                                        // and shows a toast.
                                        if (response.getException() == null && response.getHttpStatusCode() == 200) {
                                            mAdapter.removeItem(position);
                                            entries.remove(index);
                                            if (entries.isEmpty()) {
                                                showEmptyStateFrag();
                                                getView().findViewById(R.id.card).setVisibility(View.GONE);
                                            } else {
                                                initGraphAndAvgPace();
                                            }
                                        } else {
                                            Toast.makeText(activity, "Unable to delete Workout. Please try again later.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(activity, "Unable to delete workout.Please try again later", Toast.LENGTH_SHORT).show();
                                    }

                                    // The loading view is hidden for every result code, success or
                                    // not.
                                    activity.hideGlobalLoadView();
                                }
                            });

                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, i) -> {
                    dialog.dismiss();
                    // Rebinding the swiped row brings it back into view, since cancelling a swipe
                    // does not restore it by itself.
                    mAdapter.notifyItemChanged(position);
                }).create();
        alertDialog.show();
    }


}
