/*
 * Parses a JSON array of pace history items into chart entries, draws them as a filled cubic line
 * chart on a card, and shows their mean pace in the user's units. getInstance stores the JSON in
 * both a field and the arguments bundle. onViewCreated runs initAvgPaceChart, which parses the
 * JSON, builds the chart, sums the mean into averagePaceInKM and looks up the two pace TextViews.
 * onResume then formats that mean, so the text depends on the view setup having run first. Tapping
 * the card opens the detail fragment with the same entry list.
 */
package com.evsatec.galloway.fragments.myJourney;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.AvgPaceEntry;
import com.evsatec.galloway.customviews.CustomLineChart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvgPaceHistoryCardFrag extends CardBaseFragment {
    /**
     * Mean of the parsed avg_pace values, held in per-km units; it stays 0 when nothing was
     * parsed.
     */
    private double averagePaceInKM;
    private String jsonString;
    /**
     * Set only when at least one entry was parsed, so onResume must null-check it.
     */
    private TextView minPerMileTV;
    private TextView minPerMiletext;

    /**
     * This is one public way to instantiate an instance of this class, using a factory pattern.
     *
     * @param jsonString A JSON string representing an array of average pace history items,
     *                   or null when there is no history.
     * @return A new instance of this class
     */
    public static AvgPaceHistoryCardFrag getInstance(String jsonString) {
        AvgPaceHistoryCardFrag fragment = new AvgPaceHistoryCardFrag();
        fragment.jsonString = jsonString;
        Bundle args = new Bundle();
        args.putString("json_string", jsonString);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The click listener is set before parsing and captures the list, so it later sees entries
     * added in place. A null or empty string hides the chart holder. The card stays clickable and
     * then opens the detail with an empty list, which shows its empty state.
     */
    private void initAvgPaceChart(View view) {

        // The field is set only on the instance made by getInstance. After the system recreates
        // the fragment the field is null, so the value comes from the bundle.
        if (jsonString == null && getArguments() != null) {
            jsonString = getArguments().getString("json_string");
        }
        List<Entry> entries = new ArrayList<>();
        View cardLineChartHolder = view.findViewById(R.id.chart_container);
        CustomLineChart chart = view.findViewById(R.id.line_chart);
        ConstraintLayout container = view.findViewById(R.id.container);


        container.setOnClickListener(view1 -> {
            openAveragePaceDetailFrag(entries);

        });
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                if (jsonArray.length() > 0) {
                    averagePaceInKM = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        double timeStamp = object.getDouble("timestamp");
                        double avgPace = object.getDouble("avg_pace");
                        // optInt yields 0 when the key is missing, unlike the getDouble calls,
                        // which throw and skip to the catch.
                        int completedWorkoutId = object.optInt("completed_workout_id");
                        averagePaceInKM = averagePaceInKM + avgPace;
                        entries.add(new AvgPaceEntry((float) timeStamp,
                                (float) avgPace, completedWorkoutId));
                    }
                    // The divisor is never zero because this branch needs a non-empty array; for
                    // example paces 6.0 and 8.0 sum to 14.0 and give 7.0.
                    averagePaceInKM = averagePaceInKM / entries.size();
                    minPerMileTV = view.findViewById(R.id.min_per_mile_text);
                    minPerMiletext = view.findViewById(R.id.min_per_mile_textview);
                    LineDataSet set = new LineDataSet(entries, "label");
                    set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    set.setDrawFilled(true);
                    set.setFillColor(getResources().getColor(R.color.colorAccent));
                    set.setFillAlpha(2);
                    set.setDrawCircles(false);
                    set.setDrawValues(false);
                    set.setFillDrawable(ContextCompat.getDrawable(sActivity, R.drawable.accent_gradient));
                    set.setColor(getResources().getColor(R.color.colorAccent));
                    ChartData<ILineDataSet> data = new LineData(set);
                    data.setDrawValues(false);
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
                }
            } catch (JSONException e) {
                // A malformed item stops the loop, so the chart is left without data and the pace
                // fields may stay null.
                e.printStackTrace();
            }
        } else {
            cardLineChartHolder.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_avg_pace_history_card, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        double avaragePace = averagePaceInKM;
        // Pace is time per distance, so dividing by miles per km turns min/km into min/mile. For
        // example 6.0 min/km becomes about 9.66 min/mile; the float cast drops some precision.
        if (!UserPreferences.UserWantsMetricUnits()) {
            // km to mile ratio
            avaragePace = (float) (averagePaceInKM / 0.621371192);
        }
        if (minPerMiletext != null) minPerMiletext.setText(UtilityMethods.getUnitForMagicMile());
        if (minPerMileTV != null)
            minPerMileTV.setText(UtilityMethods.getSimpleTimeFormatForDecimalTime(avaragePace));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAvgPaceChart(view);
    }

    /**
     * The detail fragment gets this same list object, so a delete there also removes the item from
     * this card's list. commitAllowingStateLoss does not throw if state was already saved, but the
     * transaction may then be lost.
     */
    void openAveragePaceDetailFrag(List<Entry> entries) {
        AvgPaceHistoryDetailFrag frag = AvgPaceHistoryDetailFrag.getInstance(entries);
        sActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.tab_content_container, frag,
                        AvgPaceHistoryDetailFrag.class.getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
