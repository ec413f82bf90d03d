/*
 * Fragment that shows a RecyclerView of expandable cards, where the EXPANDABLE_FRAG_NAME mode
 * decides the data, the adapter and the toolbar title. SHOE_ADVICE loads title and description
 * string arrays and gives them to a BostonMarathonInfoExpandableAdapter. TRAINING_GROUP_INFO loads
 * no arrays and uses a CountryListExpandAdapter. On resume the mode's display string becomes the
 * toolbar title when it is non-empty and the host is a GW_MainActivity.
 */
package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.adapters.BaseExpandableCardViewAdapter;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.adapters.BostonMarathonInfoExpandableAdapter;
import com.evsatec.galloway.adapters.CountryListExpandAdapter;

/*
 * base expandable cardview
 */
public class ExpandableCardViewFrag extends Fragment {
    /**
     * Filled only by initData for SHOE_ADVICE; they stay null for TRAINING_GROUP_INFO.
     */
    private String[] titleList, descList;

    private GW_MainActivity activity;

    /**
     * Fixed at construction and not saved in arguments.
     */
    private final EXPANDABLE_FRAG_NAME expandableFragName;

    public enum EXPANDABLE_FRAG_NAME {
        /**
         * Its empty display string means no toolbar title is set for this mode.
         */
        TRAINING_GROUP_INFO(""), // default
        SHOE_ADVICE("Shoe Advice")
        ;

        private final String name;

        EXPANDABLE_FRAG_NAME(final String name)
        {
            this.name = name;
        }

        @Override
        @NonNull
        public String toString()
        {
            return name;
        }
    }

    /**
     * The system re-creates fragments through the no-argument constructor, so a re-created
     * instance always comes back as TRAINING_GROUP_INFO, whatever mode it had before.
     */
    public ExpandableCardViewFrag() { // default constructor for training group info
        super();
        this.expandableFragName = EXPANDABLE_FRAG_NAME.TRAINING_GROUP_INFO;
    }

    public ExpandableCardViewFrag(final EXPANDABLE_FRAG_NAME expandableFragName) {
        this.expandableFragName = expandableFragName;
    }

    private void initData() {
        switch (expandableFragName) {
            case SHOE_ADVICE:
                descList = getResources().getStringArray(R.array.shoe_advice_desc);
                titleList = getResources().getStringArray(R.array.shoe_advice_titles);
                break;
            case TRAINING_GROUP_INFO:
            default:
                // nothing to do here, default for this frag
                return;
        }
    }

    /**
     * Overridable so subclasses can supply another adapter. TRAINING_GROUP_INFO has no arrays and
     * gets the country list adapter.
     */
    protected BaseExpandableCardViewAdapter getAdapter(String[] titleList
            , String[] descList ) {
        // TRAINING_GROUP_INFO ignores both arrays, which are null for it.
        if (expandableFragName == EXPANDABLE_FRAG_NAME.TRAINING_GROUP_INFO) return new CountryListExpandAdapter();
        return new BostonMarathonInfoExpandableAdapter(titleList, descList);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // get activity on attach
        if(context instanceof GW_MainActivity) {
            // For any other host the field stays null, and onResume then sets no title.
            activity = (GW_MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_base_expandable_cardview, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // set toolbar title if the type has one
        if(activity != null) {
            // Reads the enum's display string field, not name(), so SHOE_ADVICE gives "Shoe
            // Advice" and TRAINING_GROUP_INFO gives "", which leaves the title unchanged.
            String title = expandableFragName.name;
            if(!TextUtils.isEmpty(title)) {
                activity.setToolBarTitle(title);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get data based on type passed in
        initData();
        RecyclerView recycle = (RecyclerView) view.findViewById(R.id.recyclerview);
        final BaseExpandableCardViewAdapter adapter = getAdapter(titleList, descList);
        recycle.setAdapter(adapter);
    }
}
