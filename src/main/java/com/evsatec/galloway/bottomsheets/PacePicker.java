/*
 * Single-column picker bottom sheet that reuses GoalPickerBottomDialogFrag for the options, the
 * selected index and the listener, and only chooses the sheet's title. newInstance passes those
 * three values to the superclass and keeps the picker type, which getTitle maps to a string
 * resource.
 */
package com.evsatec.galloway.bottomsheets;

import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;
import com.evsatec.galloway.R;

import java.util.List;

/**
 * Bottom sheet with a NumberPicker over pace, ratio, interval or qualifying-time labels. Like
 * GoalPickerBottomDialogFrag it reports the selected index; the picker type only sets the title.
 */
public class PacePicker extends GoalPickerBottomDialogFrag {

    /**
     * Only getTitle reads these constants; every type shows the same NumberPicker behaviour.
     */
    public enum PICKER_TYPE {
        RUN_PACE_PICKER,
        WALK_PACE_PICKER,
        RUN_RATIO_PICKER,
        WALK_RATIO_PICKER,
        INTERVAL_PICKER,
        QUALIFYING_TIME_PICKER
    }

    private final PICKER_TYPE pickerType;

    /**
     * The no-argument constructor leaves options and listener to the superclass's no-argument
     * constructor and shows the run-pace title.
     */
    public PacePicker() {
        super();
        pickerType = PICKER_TYPE.RUN_PACE_PICKER;
    }

    /**
     * Private, so code outside this class creates pickers with options through newInstance.
     */
    private PacePicker(PICKER_TYPE pickerType, List<String> options, int selectedIndex, OnItemSelectedListener listener) {
        super(options, selectedIndex, listener);
        this.pickerType = pickerType;
    }

    public static PacePicker newInstance(PICKER_TYPE pickerType, List<String> options, int selectedIndex, OnItemSelectedListener listener) {
        return new PacePicker(pickerType, options, selectedIndex, listener);
    }

    @Override
    protected String getTitle() {
        switch (pickerType) {
            case WALK_PACE_PICKER:
                return getString(R.string.pace_picker_title_walk_pace);
            case RUN_RATIO_PICKER:
                return getString(R.string.pace_picker_title_run_ratio);
            case WALK_RATIO_PICKER:
                return getString(R.string.pace_picker_title_walk_ratio);
            case INTERVAL_PICKER:
                return getString(R.string.pace_picker_title_interval);
            case QUALIFYING_TIME_PICKER:
                return getString(R.string.pace_picker_title_qualifying_time);
            // Run pace shares the default branch, so any type not listed above also gets the
            // run-pace title.
            case RUN_PACE_PICKER:
            default:
                return getString(R.string.pace_picker_title_run_pace);
        }
    }
}
