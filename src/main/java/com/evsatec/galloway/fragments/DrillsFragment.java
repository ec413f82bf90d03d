/*
 * Drill picker that defines a fixed catalogue of drills and builds the child cards of the shared
 * template screen from it. Each drill has a list of interval counts and a parallel list of routine
 * ids at the same index. The same catalogue list is handed to both the goal-selection tab and the
 * IntervalFrag, so a selected position refers to the same drill in each. Choosing a drill tells
 * the IntervalFrag to show that drill's intervals, and the routine to run is read back from the
 * IntervalFrag.
 */
package com.evsatec.galloway.fragments;

import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrillsFragment extends GW_FreeRunParentTemplateInfoFragment {
    /**
     * Drill entry holding the name and two index-aligned lists: the interval count at index i is
     * run by the routine id at index i.
     */
    public static class DrillsBean {
        private final String drillName;
        private final List<Integer> interval;
        private final List<Integer> linkedRoutineId;

        private DrillsBean(String name, List<Integer> integerList, List<Integer> linkedRoutine) {
            this.drillName = name;
            this.interval = integerList;
            this.linkedRoutineId = linkedRoutine;
        }

        public String getDrillName() {
            return this.drillName;
        }

        public List<Integer> getIntervalList() {
            return this.interval;
        }

        public List<Integer> getLinkedRoutineId() {
            return this.linkedRoutineId;
        }

        /**
         * Fields left unset are passed to the bean as null.
         */
        public static class Builder {
            private String drillName;
            private List<Integer> interval;
            private List<Integer> linkedRoutineId;

            public Builder() {
            }

            public DrillsBean build() {
                return new DrillsBean(drillName, interval, linkedRoutineId);
            }

            public Builder setDrillName(String drillName) {
                this.drillName = drillName;
                return this;
            }

            public Builder setInterval(List<Integer> interval) {
                this.interval = interval;
                return this;
            }

            public Builder setLinkedRoutineId(List<Integer> linkedRoutineId) {
                this.linkedRoutineId = linkedRoutineId;
                return this;
            }
        }
    }
    /**
     * Drill display names used as the names in the catalogue.
     */
    public static final String ACCELERATION_GLIDERS = "Acceleration Gliders";
    public static final String CADENCE_DRILL_INTERVALS = "Cadence drill Intervals";
    public static final String SEVENTY_METER_HILL_INTERVALS = "70 Meter Hill Intervals";
    public static final String ONE_HUNDRED_FIFTY_METER_HILL_INTERVALS = "150 Meter Hill Intervals";
    public static final String THREE_HUNDRED_METER_HILL_INTERVALS = "300 Meter Hill Intervals";
    public static final String FOUR_HUNDRED_METER_INTERVALS = "400 Meter Intervals";
    public static final String EIGHT_HUNDRED_METER_INTERVALS = "800 Meter Intervals";
    public static final String MILE_REPEATS = "Mile Repeats";
    /**
     * Convenience wrapper that runs the Builder with all three fields set.
     */
    static private DrillsBean getDrillBean(String name, List<Integer> integerList, List<Integer> linkedRoutine) {
        return new DrillsBean.Builder()
                .setDrillName(name)
                .setInterval(integerList)
                .setLinkedRoutineId(linkedRoutine)
                .build();
    }

    /**
     * Builds a new list on each call; the order here is the position order used when a drill is
     * selected.
     */
    public static List<DrillsBean> getDrillInfoList() {
        List<DrillsBean> drillsBeanList = new ArrayList<>();

        // Counts and ids pair by index, so for this drill 5 intervals map to routine 2153.
        drillsBeanList.add(getDrillBean(CADENCE_DRILL_INTERVALS, Arrays.asList(4, 5, 6)
                , Arrays.asList(2151, 2153, 2152)));

        drillsBeanList.add(getDrillBean(ACCELERATION_GLIDERS, Arrays.asList(4, 5, 6, 7, 8)
                , Arrays.asList(2146, 2147, 2148, 2149, 2150)));

        drillsBeanList.add(getDrillBean(SEVENTY_METER_HILL_INTERVALS, Arrays.asList(3, 4, 5, 6)
                , Arrays.asList(2165, 2166, 2167, 2168)));

        drillsBeanList.add(getDrillBean(ONE_HUNDRED_FIFTY_METER_HILL_INTERVALS, Arrays.asList(3, 4, 5, 6)
                , Arrays.asList(2164, 2163, 2162, 2161)));

        drillsBeanList.add(getDrillBean(THREE_HUNDRED_METER_HILL_INTERVALS, Arrays.asList(3, 4, 5, 6)
                , Arrays.asList(2159, 2158, 2157, 2156)));

        // Nine counts and nine ids, so 12 intervals map to routine 2141.
        drillsBeanList.add(getDrillBean(FOUR_HUNDRED_METER_INTERVALS, Arrays.asList(4, 6, 8, 10, 12, 14, 16, 18, 20)
                , Arrays.asList(2145, 2144, 2143, 2142, 2141, 2140, 2139, 2138, 2137)));

        drillsBeanList.add(getDrillBean(EIGHT_HUNDRED_METER_INTERVALS, Arrays.asList(4, 6, 8, 10, 12, 14)
                , Arrays.asList(2136, 2135, 2134 , 2133, 2132, 2131)));

        drillsBeanList.add(getDrillBean(MILE_REPEATS, Arrays.asList(4, 6, 8, 10, 12, 14)
                , Arrays.asList(2130, 2129, 2128 , 2127, 2126, 2125)));

        return drillsBeanList;
    }

    public static DrillsFragment getInstance() {
        return new DrillsFragment();
    }

    /**
     * Method reference bound once for the fragment, passed to the goal-selection tab so its clicks
     * reach onDrillItemSelected.
     */
    protected final OnItemSelectedListener listener = this::onDrillItemSelected;

    private void onDrillItemSelected(int position) {
        IntervalFrag intervalFrag = getIntervalFrag();
        // Null when no fragment with the IntervalFrag tag is registered yet, so the selection is
        // ignored.
        if(intervalFrag != null) {
            intervalFrag.showIntervalsForDrillBeanAtPosition(position);
        }

    }

    @Override
    protected void addFragsForCategory() {
        // The card list is built only once; later calls keep the existing fragments.
        if (fragList == null) {
            fragList = new ArrayList<>();
            List<DrillsBean> datalist = getDrillInfoList();

            fragList.add(new SelectGoalDrillsTabFrag(datalist, listener));
            fragList.add(new PaceCardFrag());
            fragList.add(new IntervalFrag(datalist));
            fragList.add(new RunWalkRatioCardFrag());
            fragList.add(new GW_ModeCardFrag());
        }
    }

    protected IntervalFrag getIntervalFrag() {
        // Looks the fragment up in the child fragment manager by its simple class name as the tag.
        return (IntervalFrag) getChildFragmentManager()
                .findFragmentByTag(IntervalFrag.class.getSimpleName());
    }

    @Override
    protected int getRoutineId() {
        // routine linked to the selected interval
        IntervalFrag frag = getIntervalFrag();
        if(frag != null) {
            return frag.getLinkedRoutineIdWithInterval();
        }
        // -1 when the IntervalFrag cannot be found.
        return -1;
    }

    @Override
    public void setPosition(int position) {
        // Ignores the given position and always passes 0 to the parent.
        super.setPosition(0);
    }
}
