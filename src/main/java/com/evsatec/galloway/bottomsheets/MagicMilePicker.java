/*
 * Bottom sheet for choosing a time as minutes and seconds. It starts from the stored value in
 * `GallowayPreferences.getCurrentMagicMile()` and, when save is tapped, passes the chosen total in
 * seconds to the listener. Create it through `newInstance` so the listener is set; without a
 * listener the save button only closes the sheet.
 */
package com.evsatec.galloway.bottomsheets;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.bottomsheets.BaseBottomDialogFrag;
import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.interfaces.OnValueSelectedListener;
import com.google.android.material.textview.MaterialTextView;
import com.evsatec.galloway.R;

public class MagicMilePicker extends BaseBottomDialogFrag {
    private OnValueSelectedListener listener;

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_magic_mile_picker;
    }

    /**
     * Turns the two pickers back into total seconds. For example, 7 minutes and 30 seconds gives
     * 7*60+30 = 450. At 0 minutes both branches of the ternary give 0.
     */
    private int getValue(@NonNull NumberPicker minutePicker, @NonNull NumberPicker secondPicker){
        int minutes = minutePicker.getValue() > 0 ? minutePicker.getValue() * 60 : 0;
        int seconds = secondPicker.getValue();
        return minutes + seconds;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NumberPicker minutePicker = view.findViewById(R.id.minute_number_picker);
        NumberPicker secondPicker = view.findViewById(R.id.second_number_picker);
        MaterialTextView saveBtn = view.findViewById(R.id.save_btn);

        // The stored value is in seconds and is split with / and %: 450 puts 7 in the minute
        // picker and 30 in the second picker, the reverse of `getValue`.
        int currentMagicMile = GallowayPreferences.getCurrentMagicMile();
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(currentMagicMile / 60);


        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setValue(currentMagicMile % 60);

        // A missing listener is skipped and the sheet is dismissed either way.
        saveBtn.setOnClickListener(v -> {
            if (listener != null)
                listener.onValueSelected(getValue(minutePicker, secondPicker));
            dismiss();
        });
    }

    public static MagicMilePicker newInstance(OnValueSelectedListener listener){
        MagicMilePicker magicMilePicker = new MagicMilePicker();
        magicMilePicker.listener = listener;
        return magicMilePicker;
    }
}
