/*
 * One step of the AMP settings flow, asking how many servings to batch-cook. A spinner is filled
 * from the batch_cooking string array. Its position maps to a serving count as position + 1:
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

public class AMP_BatchCookingFragment extends BaseAMPFragment {

    private Spinner spinner;

    /**
     * The bundle is attached unchanged, so it survives recreation, unlike fields set after
     * construction.
     */
    public static AMP_BatchCookingFragment instanceOf(Bundle arguments) {
        AMP_BatchCookingFragment f = new AMP_BatchCookingFragment();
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
        return inflater.inflate(R.layout.fragment_amp_batch_cooking, container, false);
    }

    @Override
    protected String getButtonText() {
        return "Next";
    }

    @Override
    protected String getTitle() {
        return "Batch Cooking";
    }

    @Override
    public int getTopImageDrawableResourceId() {
        return (R.drawable.amp_batch_cooking);
    }

    /**
     * Position to servings: position 2 stores 3 servings. The spinner only exists after
     * onActivityCreated, so calling this earlier fails.
     */
    @Override
    public void updateSettingsWithSelection() {
        int selected = spinner.getSelectedItemPosition();
        settingsBean.setNumServings(selected + 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        spinner = view.findViewById(R.id.batch_cooking_spinner);

        // Each row comes from the batch_cooking array, so the number of positions, and thus the
        // largest serving count, is set by that resource.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.batch_cooking,
                R.layout.jm_spinner_item);
        adapter.setDropDownViewResource(R.layout.jm_spinner_drop_down_item);
        spinner.setAdapter(adapter);

        // The inverse of the save mapping: a stored 1 selects position 0. The stored count must
        // lie between 1 and the array's length.
        spinner.setSelection(settingsBean.getNumServings() - 1);

    }
}
