/*
 * Draws a card with a line chart of the user's weight history, plus first and last weight and date
 * labels and buttons to add or edit entries. getInstance passes a JSON string holding a "weights"
 * array and an optional "unit". onViewCreated parses that string into chart entries through
 * getEntryList, sorts them by time and builds the data set in getLineDataSet, which also records
 * the first and last entries. onResume later turns those two entries into weight labels in the
 * user's preferred unit. The add button swaps in a WeightEntryFragment for an upload, and the edit
 * button opens WeightEntriesEditListFragment.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.evsatec.galloway.R;
import com.evsatec.galloway.customviews.CustomLineChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card view to show weight graph
 */
public class WeightGraphCardFragment extends CardBaseFragment {
    private static final String EXTRA_WEIGHT_JSON_STRING = "extra_weight_json_string";
    /**
     * Each item in "weights" is itself an array: the weight at this index and the date string at
     * the next.
     */
    private static final int WEIGHT_INDEX_IN_JSON_ARRAY = 0;
    private static final int DATE_INDEX_IN_JSON_ARRAY = 1;
    private CustomLineChart chart;
    private TextView weightStart, weightEnd, dateStart, dateEnd, addWeightTextView;
    /**
     * Set by getLineDataSet only when there are two or more entries; onResume writes the weight
     * labels only when both are set.
     */
    private Entry startData, endData;
    /**
     * The unit the server reports, with "lbs" when absent; onResume compares against it to decide
     * whether to convert.
     */
    private String weightMetrics;
    /**
     * Kept after parsing so the edit button can hand the same JSON to the edit list.
     */
    private String weightJsonString;
    private View weightEditButton;

    public static WeightGraphCardFragment getInstance(String weightJsonString) {
        WeightGraphCardFragment fragment = new WeightGraphCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_WEIGHT_JSON_STRING, weightJsonString);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_weight_graph_card_view, container , false);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Now check if user wants metrics or imperial and do conversions where needed
        if(null != startData && null != endData) {
            // Chart y values are in the server's unit. Each label truncates toward zero with an
            // int cast, so 70.9 shows as "70".
            double startWeight = startData.getY();
            double endWeight = endData.getY();
            // Only "lbs" in any letter case counts as pounds; any other unit string is treated as
            // kilograms.
            if (weightMetrics.equalsIgnoreCase("lbs")) {
                //The data is in pounds
                if (UserPreferences.UserWantsMetricUnits()) {
                    //convert to kgs

                    double kgForLbs = UtilityMethods.kgForLbs(startData.getY());
                    double kgForLbs1 = UtilityMethods.kgForLbs(endData.getY());
                    if(null != weightStart) {
                        weightStart.setText(String.format("%s %s", (int) kgForLbs, "kg"));
                    }
                    if(null != weightEnd) {
                        weightEnd.setText(String.format("%s %s", (int) kgForLbs1, "kg"));
                    }
                } else {
                    //Show it as usual in pounds
                    if(null != weightStart) {
                        // The server's own unit string is printed unchanged, so whatever casing it
                        // used appears in the label.
                        weightStart.setText(String.format("%s %s", (int) startWeight, weightMetrics));
                    }
                    if(null != weightEnd) {
                        weightEnd.setText(String.format("%s %s", (int) endWeight, weightMetrics));
                    }
                }
            } else {
                //The data is in Kgs
                if (!UserPreferences.UserWantsMetricUnits()) {
                    //convert it to lbs
                    double lbsForKg = UtilityMethods.lbsForKg(startData.getY());
                    // Converts to pounds only for display; the chart itself keeps the server's
                    // unit.
                    double lbsForKg1 = UtilityMethods.lbsForKg(endData.getY());
                    if(null != weightStart) {
                        weightStart.setText(String.format("%s %s", (int) lbsForKg, "lbs"));
                    }
                    if(null != weightEnd) {
                        weightEnd.setText(String.format("%s %s", (int) lbsForKg1, "lbs"));
                    }
                } else {
                    //Show in kgs as usual
                    if(null != weightStart) {
                        weightStart.setText(String.format("%s %s", (int) startWeight, weightMetrics));
                    }

                    if(null != weightEnd) {
                        weightEnd.setText(String.format("%s %s", (int) endWeight, weightMetrics));
                    }

                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The edit button stays in its layout state until a non-empty weights array is found
        // below.
        weightEditButton = view.findViewById(R.id.weight_edit_button);
        addWeightTextView = (TextView) view.findViewById(R.id.add_weight);
        weightStart = (TextView) view.findViewById(R.id.weight_start);
        dateStart = (TextView) view.findViewById(R.id.date_start);

        weightEnd = (TextView) view.findViewById(R.id.weight_end);
        dateEnd = (TextView) view.findViewById(R.id.date_end);

        chart = (CustomLineChart) view.findViewById(R.id.chart);

        //Set on click listeners
        addWeightTextView.setOnClickListener(onClickListener);
        //Now draw the graph
        Bundle args = getArguments();
        if(null != args) {
            weightJsonString = args.getString(EXTRA_WEIGHT_JSON_STRING);
            if(!TextUtils.isEmpty(weightJsonString)) {
                try {
                    // Expected shape: an object with a "weights" array of [weight, date] pairs and
                    // an optional "unit". An empty object leaves the card unchanged.
                    JSONObject weightJsonResponse = new JSONObject(weightJsonString);
                    if(weightJsonResponse.length() > 0) {
                        JSONArray weightEntryArray = weightJsonResponse.optJSONArray("weights");
                        if(null != weightEntryArray && weightEntryArray.length() > 0) {
                            //Show the edit button
                            weightEditButton.setVisibility(View.VISIBLE);
                            weightEditButton.setOnClickListener(onClickListener);

                            // The unit is read before getLineDataSet runs, so it is set whenever
                            // onResume finds startData and endData.
                            weightMetrics = weightJsonResponse.optString("unit", "lbs");
                            List<Entry> entryList = getEntryList(weightEntryArray);
                            // Orders entries by their x value, which holds epoch milliseconds. The
                            // first and last entries are then the earliest and latest, and
                            // getLineDataSet relies on this to pick its start and end labels.
                            Collections.sort(entryList, new Comparator<Entry>() {
                                @Override
                                public int compare(Entry o1, Entry o2) {
                                    Calendar date1 = Calendar.getInstance();
                                    Calendar date2 = Calendar.getInstance();
                                    date1.setTimeInMillis((long)o1.getX());
                                    date2.setTimeInMillis((long)o2.getX());
                                    if(date1.compareTo(date2)<0){
                                        return -1;
                                    }
                                    else if(date1.compareTo(date2)>0){
                                        return 1;
                                    }
                                    return 0;
                                }
                            });
                            // Can be null when no pair had both a parsed date and a positive
                            // weight; initAndDrawChart then shows only the no-data text.
                            LineDataSet lineDataSet = getLineDataSet(entryList, weightMetrics);
                            if(null != lineDataSet) {
                                lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                            }
                            initAndDrawChart(lineDataSet, weightMetrics);
                        } else {
                            // A missing or empty weights array hides the chart container, leaving
                            // the add button usable.
                            hideGraph();
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure leaves the chart without data and the labels hidden.
                    e.printStackTrace();
                }
            }
        }
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Entry id 0 marks a new entry. The entry fragment replaces the parent's container and
            // removes itself from the parent's child manager when done.
            if(id == R.id.add_weight) {
                //Initiate add new weight via WeightEntryFragment
                Fragment weightEntryFragInstance = WeightEntryFragment.getInstance(cardInfoBean, 0, UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_UPLOAD);
                getParentFragment().getChildFragmentManager().beginTransaction()
                        .replace(R.id.container, weightEntryFragInstance, WeightEntryFragment.class.getSimpleName())
                        .commit();
            } else if(id == R.id.weight_edit_button) {
                //Show the weight entries list fragment(Edit and Delete possible)
                if(!TextUtils.isEmpty(weightJsonString) && null != sActivity) {
                    // Replaces the whole tab content and adds the change to the back stack, so
                    // Back returns to this screen.
                    sActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.tab_content_container, WeightEntriesEditListFragment.getInstance(weightJsonString), WeightEntriesEditListFragment.class.getSimpleName())
                            .addToBackStack(WeightEntriesEditListFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                }
            }
        }
    };

    /**
     * Turns each [weight, date] pair into an Entry with x set to the date in milliseconds and y
     * set to the weight. Pairs with a non-positive weight are skipped.
     */
    private List<Entry> getEntryList(JSONArray weightData) {
        List<Entry> entries = null;
        if(null != weightData && weightData.length() > 0) {
            entries = new ArrayList<>();
            // Declared outside the loop, so a pair whose date is missing, not a string or
            // unparsable reuses the previous pair's date. If no earlier date was parsed, that pair
            // is dropped.
            Date date = null;
            for(int i = 0; i < weightData.length(); i++) {
                JSONArray weightEntryAndDate = weightData.optJSONArray(i);
                // The weight is read as a string and parsed, so numeric or quoted values in the
                // JSON both work.
                float weight = Float.valueOf(weightEntryAndDate.optString(WEIGHT_INDEX_IN_JSON_ARRAY));
                Object dateObject = weightEntryAndDate.opt(DATE_INDEX_IN_JSON_ARRAY);
                if(null != dateObject && dateObject instanceof String) {
                    //Expected date format: date and time with milliseconds, followed by a time zone
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzzz").parse(dateObject.toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if(null != date && weight > 0) {
                    entries.add(new Entry(date.getTime(), weight));
                }
            }
        }
        return entries;
    }

    /**
     * Builds the styled data set, and as a side effect fills the date labels and records startData
     * and endData. That happens only with two or more entries, so a single point leaves the labels
     * hidden.
     */
    private LineDataSet getLineDataSet(List<Entry> entries, String weightMetricString) {
        LineDataSet lineDataSet = null;
        if (null != entries && entries.size() > 0) {
            weightMetricString = TextUtils.isEmpty(weightMetricString) ? "lbs" : weightMetricString;
            lineDataSet = new LineDataSet(entries, "Label"); // add entries to dataset
            lineDataSet.setValueTextColor(Color.BLACK);
            lineDataSet.setValueTextSize(14);
            String finalWeightMetricString = weightMetricString;
            lineDataSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                                ViewPortHandler viewPortHandler) {
                    // Values show as whole numbers with the unit, for example 150.8 with "lbs"
                    // becomes "150 lbs".
                    return String.format("%s %s", (int)value, finalWeightMetricString);
                }
            });
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillDrawable(ContextCompat.getDrawable(sActivity, R.drawable.accent_gradient));
            lineDataSet.setColor(getResources().getColor(R.color.graph_line_color));
            lineDataSet.setDrawCircles(false);
            if(entries.size() > 1) {
                //Now add the labels for min and max weight and their dates
                startData = entries.get(0);
                endData = entries.get(entries.size()-1);
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
                // The float x value holds epoch milliseconds, and the formatter turns it into a
                // month and day label.
                dateStart.setText(sdf.format(startData.getX()));
                dateEnd.setText(sdf.format(endData.getX()));

                dateStart.setVisibility(View.VISIBLE);
                dateEnd.setVisibility(View.VISIBLE);
                weightStart.setVisibility(View.VISIBLE);
                weightEnd.setVisibility(View.VISIBLE);
            }
        }
        return lineDataSet;
    }

    private void initAndDrawChart(LineDataSet lineDataSet,
                                  String weightMetricString) {

        // The no-data text applies whenever no data is set, including when lineDataSet is null or
        // empty.
        chart.setNoDataText("No Weight Data");
        chart.setNoDataTextColor(Color.BLACK);
        if (null != lineDataSet && lineDataSet.getValues().size() > 0) {
            weightMetricString = TextUtils.isEmpty(weightMetricString) ? "lbs" : weightMetricString;
            LineData lineData = new LineData(lineDataSet);
            // Point values are switched off, so the formatter set in getLineDataSet does not show
            // on the chart.
            lineData.setDrawValues(false);

            //Remove graph legend
            chart.getLegend().setEnabled(false);

            //Attach data set to chart
            chart.setData(lineData);
            chart.setDescription(null);
            // Touch is turned off and all axes are hidden, leaving a static sparkline-style card.
            chart.setTouchEnabled(false);

            //Get rid of axis lines
            chart.getAxisRight().setEnabled(false);
            chart.getAxisLeft().setEnabled(false);
            chart.getXAxis().setEnabled(false);
        }
    }

    private void hideGraph() {
        View view = getView();
        if(null != view) {
            // Hides the view with id container inside this card's layout, which is looked up in
            // this fragment's own view.
            view.findViewById(R.id.container).setVisibility(View.GONE);
        }
    }
}
