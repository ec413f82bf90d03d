/*
 * Pages through a Routine's workout days with one TemplateInfoFragment per page.
 * getDayNumForPosition turns a page position into a day number, and that mapping drives fragment
 * creation, template lookup and the page titles. The adapter also records the fragment the pager
 * marks as primary, so callers can reach the page that is showing.
 */
package com.lannorix.jillianmichaels.adapters;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lannorix.jillianmichaels.fragments.TemplateInfoFragment;
import com.lannorix.jillianmichaels.interfaces.SliderPagerAdapterInterface;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;

public class WorkoutSliderPagerAdapter extends FragmentStatePagerAdapter implements SliderPagerAdapterInterface {

    private Routine routine;
    private Fragment mCurrentFragment;

    public WorkoutSliderPagerAdapter(Routine routine, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.routine = routine;
    }

    private int getDayNumForPosition(int position) {
        // Progressive routines number their days from 1, so position 0 is day 1. Other routines
        // use the position itself as the day number.
        return (routine.isProgressive()) ? position + 1 : position;
    }

    @Override
    public int getCount() {
        int count;
        // A generated routine always gets exactly one page, whatever its total day count.
        if (routine.isGenerated()) {
            count = 1;
        } else {
            count = (this.routine != null) ? this.routine.getTotalWorkoutDays() : 0;
        }
        return count;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        int dayNumber = getDayNumForPosition(position);
        // The template may be null, which marks a rest day. It is passed to the fragment together
        // with the routine and the day number.
        WorkoutTemplate t = getWorkoutTemplateForPosition(position);

        return TemplateInfoFragment.instance(this.routine, t, dayNumber);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        WorkoutTemplate template = routine.templateForDayNumber(getDayNumForPosition(position));
        // The title has three cases: the template name alone when the routine enumerates
        // templates, the template description when it is streamable, and otherwise "Day n" on one
        // line with the name below it.
        if (routine.shouldEnumerateTemplates()) {
            return getWorkoutTemplateName(position);

        } else if (template != null && template.isStreamable()) {
            return template.desc;
        } else {
            // The shown day is always position + 1, whatever the day-number mapping gives. For
            // example, position 2 is titled "Day 3".
            int day = position + 1;
            return "Day " + day + "\n" + getWorkoutTemplateName(position);
        }
    }

    @Override
    public String getPreviewTitle(int position) {
        String name;
        String groupName = routine.getRoutineGroupName();
        // The routine's own name is used when the group name is null or empty. The position is
        // ignored, so every page gets the same preview title.
        if (TextUtils.isEmpty(groupName)) {
            name = routine.name;
        } else {
            name = groupName;
        }
        return name;
    }

    @Override
    public WorkoutTemplate getWorkoutTemplateForPosition(int position) {
        WorkoutTemplate workoutTemplate;
        int day = getDayNumForPosition(position);
        workoutTemplate = routine.templateForDayNumber(day);

        return workoutTemplate;
    }

    public String getWorkoutTemplateName(int position) {
        WorkoutTemplate t = getWorkoutTemplateForPosition(position);
        // A day with no template is named "Rest Day".
        return (t != null)
                ? t.desc
                : "Rest Day";
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        // Exceptions from restoring the saved fragment state are printed and not passed on to the
        // pager.
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Stores the fragment the pager reports as primary. The superclass is still called on
        // every invocation, whether or not the fragment changed.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
