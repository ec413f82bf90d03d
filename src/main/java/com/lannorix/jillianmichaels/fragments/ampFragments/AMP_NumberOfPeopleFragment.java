/*
 * One step of the AMP settings flow, asking how many people to plan for. A spinner is filled from
 * the number_of_people string array. Its position maps to a head count as position + 1:
 * settingsBean sets the position in onActivityCreated, and updateSettingsWithSelection writes it
 * back. The title, button text and top image are supplied to BaseAMPFragment through overrides.
 */
package com.lannorix.jillianmichaels.fragments.ampFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.evsatec.galloway.R;

public class AMP_NumberOfPeopleFragment extends BaseAMPFragment {

    private Spinner spinner;

    /**
     * Arguments are attached as given, so they are restored if the system recreates the fragment.
     */
    public static AMP_NumberOfPeopleFragment instanceOf(Bundle arguments) {
        AMP_NumberOfPeopleFragment f = new AMP_NumberOfPeopleFragment();
        f.setArguments(arguments);
        return f;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String item = (String)parent.getItemAtPosition(position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amp_number_of_people, container, false);
    }

    @Override
    protected String getButtonText() {
        return "Next";
    }

    @Override
    protected String getTitle() {
        return "Number of People";
    }

    @Override
    public int getTopImageDrawableResourceId() {
        return (R.drawable.amp_people_number);
    }

    /**
     * Position to people: position 0 stores 1 person and position 3 stores 4. The spinner is only
     * set once onActivityCreated has run.
     */
    @Override
    public void updateSettingsWithSelection() {
        int selected = spinner.getSelectedItemPosition();
        settingsBean.setNumPeople(selected + 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        spinner = view.findViewById(R.id.number_of_people_spinner);

        // The number_of_people array decides how many choices exist and so the largest count that
        // can be stored.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.number_of_people,
                R.layout.jm_spinner_item);
        adapter.setDropDownViewResource(R.layout.jm_spinner_drop_down_item);
        spinner.setAdapter(adapter);

        // A stored count of 1 selects position 0. The value must lie between 1 and the array
        // length for the selection to be valid.
        spinner.setSelection(settingsBean.getNumPeople() - 1);
    }
}
