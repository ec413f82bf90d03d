/*
 * Contract for a paged slider's source: for each position it supplies a WorkoutTemplate and a
 * preview title.
 */
package com.lannorix.jillianmichaels.interfaces;

import com.lannorix.jillianmichaels.model.WorkoutTemplate;

public interface SliderPagerAdapterInterface {
    WorkoutTemplate getWorkoutTemplateForPosition(int position);

    String getPreviewTitle(int position);
}
