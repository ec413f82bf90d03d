/*
 * Holds a workout history as two lists, free-run items and program items, plus a raw JSON string
 * kept alongside them. FreeRunItem records one finished run by completed workout id, end time text
 * and routine name; ProgramItem records one program by routine id and name, start date text, its
 * routine group ids and a map of integer pairs. CompletedWorkout, nested in ProgramItem, pairs a
 * workout id with a template id. Every class here is plain fields with getters and setters that
 * store references as given and return null for anything unset.
 */
package com.evsatec.galloway.beans;

import java.util.HashMap;
import java.util.List;

public class WorkoutHistoryListBean
{
    /**
     * Both lists are held by reference and stay null until set, so callers must check before
     * iterating.
     */
    private List<FreeRunItem> freeRunItemsList;
    private List<ProgramItem> programItemsList;
    /**
     * Stored as a string only; the lists are not parsed from it or checked against it here.
     */
    private String rawJSON;


    public List<FreeRunItem> getFreeRunItemsList() {
        return freeRunItemsList;
    }

    public List<ProgramItem> getProgramItemsList() {
        return programItemsList;
    }

    public String getRawJSON() {
        return rawJSON;
    }

    public void setFreeRunItemsList(List<FreeRunItem> freeRunItemsList) {
        this.freeRunItemsList = freeRunItemsList;
    }

    public void setProgramItemsList(List<ProgramItem> programItemsList) {
        this.programItemsList = programItemsList;
    }

    public void setRawJSON(String rawJSON) {
        this.rawJSON = rawJSON;
    }

    public static class FreeRunItem
    {
        private int completedWorkoutID;
        /**
         * The end time is text, not a number, despite the seconds in its name; any parsing is up
         * to the caller.
         */
        private String endedInSeconds;
        private String routineName;

        public int getCompletedWorkoutID() {
            return completedWorkoutID;
        }

        public String getEndedInSeconds() {
            return endedInSeconds;
        }

        public String getRoutineName() {
            return routineName;
        }

        public void setCompletedWorkoutID(int completedWorkoutID) {
            this.completedWorkoutID = completedWorkoutID;
        }

        public void setEndedInSeconds(String endedInSeconds) {
            this.endedInSeconds = endedInSeconds;
        }

        public void setRoutineName(String routineName) {
            this.routineName = routineName;
        }
    }

    public static class ProgramItem
    {
        /**
         * Declared as HashMap rather than Map, so its setter accepts only a HashMap; keys and
         * values are plain integers that this class does not interpret.
         */
        private HashMap<Integer, Integer> completedWorkoutMap;
        private List<Integer> routineGroupIds;
        private int routineId;
        private String routineName;
        /**
         * Kept as text; no date format is enforced here.
         */
        private String startDate;

        public HashMap<Integer, Integer> getCompletedWorkoutMap() {
            return completedWorkoutMap;
        }

        public List<Integer> getRoutineGroupIds() {
            return routineGroupIds;
        }

        public int getRoutineId() {
            return routineId;
        }

        public String getRoutineName() {
            return routineName;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setCompletedWorkoutMap(HashMap<Integer, Integer> completedWorkoutMap) {
            this.completedWorkoutMap = completedWorkoutMap;
        }

        public void setRoutineGroupIds(List<Integer> routineGroupIds) {
            this.routineGroupIds = routineGroupIds;
        }

        public void setRoutineId(int routineId) {
            this.routineId = routineId;
        }

        public void setRoutineName(String routineName) {
            this.routineName = routineName;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        /**
         * Static nested, so it can be created without a ProgramItem instance.
         */
        public static class CompletedWorkout
        {
            private int id;
            private int workoutTemplateId;

            public int getId() {
                return id;
            }

            public int getWorkoutTemplateId() {
                return workoutTemplateId;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setWorkoutTemplateId(int workoutTemplateId) {
                this.workoutTemplateId = workoutTemplateId;
            }
        }
    }
}
