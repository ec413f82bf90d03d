/*
 * Hosts the workout preview fragment under a toolbar and fills in the base class hooks with this
 * layout's container, its fragment type and its workout view activity. onCreate drops any preview
 * fragment restored from saved state, so a preview appears only after openTodayWorkoutPreview
 * passes the intent's routine and day extras to the base class query. A back-stack listener keeps
 * the toolbar arrow in step with the entry count, and Back closes the activity rather than popping
 * the last entry.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.lannorix.jillianmichaels.fragments.WorkoutPreviewFragment;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

/**
 * Activity to scroll through the Workout templates belonging to a Routine
 */
public class WorkoutPreviewActivity extends WorkoutPreviewableBaseActivity {

    /**
     * Extra key names published as constants; this class itself reads neither of them.
     */
    public static final String  IS_AUDIO_WORKOUT = "is_audio_workout";
    public static final String KEY_DISABLE_UNCOMPLETED_WORKOUTS = "key_disable_uncompleted_workouts";

    /**
     * Pops the back stack down to and including the entry named after the fragment's simple name,
     * which also drops any entries pushed above it; nothing happens when no fragment carries that
     * tag.
     */
    private void removeWorkoutPreviewFragment() {
        WorkoutPreviewFragment workoutPreviewFrag = getWorkoutPreviewFrag();
        if (workoutPreviewFrag != null) {
            getSupportFragmentManager().popBackStack(WorkoutPreviewFragment.class.getSimpleName(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    protected int getContainerLayoutIdForWorkoutPreview() {
        return R.id.tab_content_container;
    }

    @Override
    protected Class<? extends OnboardingActivity> getSignUpActivityClass() {
        return null;
    }

    protected WorkoutPreviewFragment getWorkoutPreviewFrag() {
        // Uses the same tag the base class gives the preview when it adds it, so this stays null
        // until a template list query has delivered its result.
        return (WorkoutPreviewFragment) getSupportFragmentManager().findFragmentByTag(WorkoutPreviewFragment
                                                                                              .class
                                                                                              .getSimpleName());
    }

    protected Class<WorkoutViewActivity> getWorkoutViewActivityClass() {
        return WorkoutViewActivity.class;
    }

    @Override
    public ActionBar initActionBar() {
        // Returns whatever getSupportActionBar gives after the toolbar is installed, which may be
        // null.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        return getSupportActionBar();
    }

    @Override
    public void initActionBarForWorkoutPreview(String customTitle) {
        setToolBarTitle(customTitle);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Zero elevation removes the shadow under the action bar while the preview is shown.
            actionBar.setElevation(0);
        }
    }

    @Override
    protected WorkoutPreviewFragment instantiateWorkoutPreview(Routine routine) {
        return WorkoutPreviewFragment.getInstance(routine, WorkoutPreviewFragment.class);
    }


    protected final boolean isWorkoutPreviewFragAlreadyAdded() {
        WorkoutPreviewFragment workoutPreviewFrag = getWorkoutPreviewFrag();
        return workoutPreviewFrag != null;
    }

    @Override
    public void onBackPressed() {
        // With a single entry the stack holds only the preview added by the base class, and
        // popping it would just reverse that replace, so the activity finishes instead; for
        // example, 2 entries pop back to the preview, 1 or 0 entries close the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_preview);
        initActionBar();
        //NOTE: We always want to remove the WorkoutPreviewFrag, even if there is a savedInstanceState.
        if (isWorkoutPreviewFragAlreadyAdded()) {
            removeWorkoutPreviewFragment();
        }
        // The listener runs after every back stack change, so the arrow state follows pops,
        // including those from removeWorkoutPreviewFragment.
        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(() -> syncActionBarArrowState(fm
                                                                               .getBackStackEntryCount()));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home arrow goes through onBackPressed so it obeys the same entry count
            // rule; super still runs and its result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onServerResponseReceived(int requestTag, WebApiResponse response) {

    }

    protected void openTodayWorkoutPreview() {
        Intent intent = getIntent();
        // Both extras default to -1: a -1 routine lets the base class fall back to the stored
        // current routine, and a -1 day reaches TemplateListQueryExecutor as position -1, which
        // means no day argument is added to the preview.
        int routineId = intent.getIntExtra("extra_routine_id", -1);
        int dayNum = intent.getIntExtra("extra_day_num", -1);
        openTodaysWorkoutPreview(routineId, dayNum);
    }

    @Override
    public TextView setToolBarTitle(String title) {
        // The title view is looked up on every call; if it is absent no text is set and null is
        // returned.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitleTv = (TextView) toolbar.findViewById(R.id.title_id);
        if (toolbarTitleTv != null) {
            toolbarTitleTv.setTextColor(getResources().getColor(R.color.black));
            toolbarTitleTv.setText(title);
        }
        return toolbarTitleTv;
    }

    @Override
    public void showNextScreen() {
        //TODO : Function not used for this class
    }
}
