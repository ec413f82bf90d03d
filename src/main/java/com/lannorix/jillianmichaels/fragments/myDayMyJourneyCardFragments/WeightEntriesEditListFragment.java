/*
 * Lists the user's weight entries for editing and deletion, built from a JSON string passed in the
 * arguments. onActivityCreated parses that string into a WeightEntryEditAdapter, whose rows carry
 * an entry id on their edit and delete buttons; a single shared WeightEntryClickListener reacts to
 * those buttons. Results of an edit or delete come back through onDataEntryResultReceived, which
 * changes the adapter's JSON array in place and refreshes the list. onResume and onStop set up and
 * later reset the host activity's action bar around this screen.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.ListFragment;

import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.interfaces.DataEntryResultReceiver;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.evsatec.galloway.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightEntriesEditListFragment extends ListFragment implements DataEntryResultReceiver {

    private static final String TAG = WeightEntriesEditListFragment.class.getSimpleName();
    /**
     * Holds a JSON object shaped as {"weights": [[weight, date, id], ...], "unit": ...}, as read
     * in onActivityCreated and through the adapter's index constants.
     */
    private static final String EXTRA_WEIGHT_JSON_STRING = "extra_weight_json_string";

    private WeightEntryEditAdapter weightEntryEditAdapter;
    /**
     * One listener instance serves every row's edit and delete button; it tells them apart by view
     * id and reads the entry id from the view tag.
     */
    private View.OnClickListener onClickListener = new WeightEntryClickListener(this);

    public static WeightEntriesEditListFragment getInstance(String weightJsonString) {
        WeightEntriesEditListFragment fragment = new WeightEntriesEditListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_WEIGHT_JSON_STRING, weightJsonString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setBackgroundColor(getResources().getColor(R.color.background_flat_color));

        String weightEntriesJsonString = null;
        if (this.getArguments() != null) {
            weightEntriesJsonString = this.getArguments().getString(EXTRA_WEIGHT_JSON_STRING);
        }

        // If the string is missing, empty, not valid JSON, or has no non-empty "weights" array, no
        // adapter is set and weightEntryEditAdapter stays null, so later results are ignored.
        if (!TextUtils.isEmpty(weightEntriesJsonString)) {
            try {
                JSONObject weightEntries = new JSONObject(weightEntriesJsonString);

                if (weightEntries.length() > 0) {
                    JSONArray weightDateIdArray = weightEntries.optJSONArray("weights");

                    // A missing unit falls back to "lbs", which also turns on the conversion in
                    // convertIntoRequiredMetrics.
                    String units = weightEntries.optString("unit", "lbs");

                    if (weightDateIdArray != null && weightDateIdArray.length() > 0) {
                        weightEntryEditAdapter = new WeightEntryEditAdapter(units, weightDateIdArray, getActivity());
                        setListAdapter(weightEntryEditAdapter);

                        // Removes the separators between rows.
                        getListView().setDivider(null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataEntryResultReceived(Bundle bundle) {
        // Expects the entry id under "weight_entry_id" and the new value under
        // "weight_entry_value"; a missing or zero value makes updateValueInList remove the entry
        // instead of updating it.
        if (bundle != null) {
            long weightEntryId = bundle.getLong("weight_entry_id", 0);
            float weightValue = bundle.getFloat("weight_entry_value", 0);

            if (weightEntryEditAdapter != null) {
                weightEntryEditAdapter.updateValueInList(weightEntryId, weightValue);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();

            AppBarLayout mAppBarLayout = activity.findViewById(R.id.app_bar_layout);

            if (mAppBarLayout != null) {
                mAppBarLayout.setExpanded(true, false);
            }

            // Switches the bar from the custom view to a plain title with a back arrow while this
            // list is shown.
            activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.jm_back_arrow);

            TextView toolbarTitle = activity.setToolBarTitle("Weight Tracker List");

            if (toolbarTitle != null) {
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // setDisplayOptions replaces every display flag, so only the custom view stays on; the
        // title and up arrow turned on in onResume are cleared when the screen stops.
        if (getActivity() instanceof BaseActivity) {
            androidx.appcompat.app.ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            }
        }
    }

    /**
     * Each item of weightJsonArray is itself a JSON array that holds the weight, date and id at
     * the positions named below.
     */
    private class WeightEntryEditAdapter extends BaseAdapter {

        private static final int WEIGHT_INDEX = 0;
        private static final int DATE_INDEX = 1;
        private static final int ID_INDEX = 2;
        private String weightUnit;
        private JSONArray weightJsonArray;
        private LayoutInflater inflater;

        private WeightEntryEditAdapter(String units, JSONArray weightDateIdArray, Context context) {
            super();

            this.weightUnit = units;
            this.weightJsonArray = weightDateIdArray;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The value goes through UtilityMethods.lbsForKg only when the unit is "lbs" in any case;
         * for any other unit it is returned unchanged.
         */
        private double convertIntoRequiredMetrics(double weight) {
            if (!TextUtils.isEmpty(weightUnit) && weightUnit.equalsIgnoreCase("lbs")) {
                weight = UtilityMethods.lbsForKg(weight);
            }

            return weight;
        }

        /**
         * Matches entries by the id at ID_INDEX and mutates the array shared with the list. A
         * positive value is converted and written to WEIGHT_INDEX, and zero or less removes the
         * entry; notifyDataSetChanged then redraws the rows.
         */
        private void updateValueInList(long weightEntryId, float newWeightValue) {
            if (weightJsonArray != null && weightJsonArray.length() > 0) {
                for (int count = 0; count < weightJsonArray.length(); count++) {
                    JSONArray weightObject = weightJsonArray.optJSONArray(count);
                    if (weightObject != null && weightObject.length() > 0) {
                        long id = weightObject.optLong(ID_INDEX);
                        if (id == weightEntryId) {
                            try {
                                if (newWeightValue > 0) {
                                    weightObject.put(WEIGHT_INDEX, (float) convertIntoRequiredMetrics((double) newWeightValue));
                                } else {
                                    weightJsonArray.remove(count);
                                }

                                notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // A null array and an empty array both give zero rows.
            return weightJsonArray != null && weightJsonArray.length() > 0 ? weightJsonArray.length() : 0;
        }

        @Override
        public JSONArray getItem(int position) {
            // Rows are shown in reverse array order. With 3 entries, position 0 reads index 2 and
            // position 2 reads index 0, so the last array element appears at the top.
            return weightJsonArray != null && weightJsonArray.length() > 0 ? weightJsonArray.optJSONArray(getCount() - 1 - position) : null;
        }

        @Override
        public long getItemId(int position) {
            JSONArray weightArray = getItem(position);
            // Returns the entry's stored id, or 0 when the row has no data; this value becomes the
            // button tags.
            return weightArray != null && weightArray.length() > 0 ? weightArray.optLong(ID_INDEX) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            double weight = 0;
            String date = null;
            JSONArray weightObject = getItem(position);

            if (weightObject != null && weightObject.length() > 0) {
                // optDouble yields NaN when the weight is missing or not numeric, and that NaN is
                // then shown as the text.
                weight = weightObject.optDouble(WEIGHT_INDEX);

                String unformattedDate = weightObject.optString(DATE_INDEX);

                if (!TextUtils.isEmpty(unformattedDate)) {
                    try {
                        // Parses a timestamp with milliseconds and a zone, then shows only the
                        // short month name and day. If parsing fails, date stays null and the date
                        // text is cleared.
                        Date formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzzz").parse(unformattedDate);
                        if (formattedDate != null) {
                            date = new SimpleDateFormat("MMM dd").format(formattedDate.getTime());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            ViewHolder holder = null;

            // A row is inflated only when no recycled view is supplied, and its view lookups are
            // cached in a ViewHolder tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_edit_weight_entry_item_row, null);

                holder = new ViewHolder();
                holder.weightTextView = convertView.findViewById(R.id.weight_txt);
                holder.dateTextView = convertView.findViewById(R.id.date_txt);
                holder.weightEditButton = convertView.findViewById(R.id.edit_btn);
                holder.weightDeleteButton = convertView.findViewById(R.id.delete_btn);
                convertView.setTag(holder);
            }

            if (holder == null) {
                holder = (ViewHolder) convertView.getTag();
            }


            // Shows one decimal place; for example, a weight of 72.46 with unit "kg" is shown as
            // "72.5 kg".
            holder.weightTextView.setText(String.format("%.1f %s", weight, weightUnit));

            if (!TextUtils.isEmpty(date)) {
                holder.dateTextView.setText(date);
            } else {
                holder.dateTextView.setText("");
            }

            // Tags are boxed long ids; WeightEntryClickListener casts them back to long, so they
            // must stay of that type.
            holder.weightEditButton.setTag(getItemId(position));
            holder.weightEditButton.setOnClickListener(onClickListener);
            holder.weightDeleteButton.setTag(getItemId(position));
            holder.weightDeleteButton.setOnClickListener(onClickListener);
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView does not repeat findViewById on recycled rows.
     */
    private static class ViewHolder {
        private TextView weightTextView;
        private TextView dateTextView;
        private ImageButton weightEditButton;
        private ImageButton weightDeleteButton;
    }
}
