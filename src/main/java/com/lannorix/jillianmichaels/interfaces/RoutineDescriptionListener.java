/*
 * Callback contract that hands the clicked RoutineGroup to its listener.
 */
package com.lannorix.jillianmichaels.interfaces;

import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;

public interface RoutineDescriptionListener {
    void onRoutineGroupClicked(RoutineGroup routineGroups);
}
