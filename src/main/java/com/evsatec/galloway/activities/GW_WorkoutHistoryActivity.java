/*
 * Shows the user's workout history. Each onResume starts a fetch, and onServerResponseReceived,
 * keyed by the service type's enum ordinal, turns each reply into a fragment in R.id.container. A
 * history reply refreshes the list already present or adds one, and a null parse shows an empty
 * state. A completed-workout reply opens its detail, and a delete reply pops an entry and fetches
 * again. Every fragment goes on the back stack, which is why onBackPressed finishes instead of
 * emptying the container.
 */
package com.evsatec.galloway.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.CompletedWorkoutInfoBean;
import com.evsatec.galloway.beans.WorkoutHistoryListBean;
import com.evsatec.galloway.fragments.EmptyStateFrag;
import com.evsatec.galloway.fragments.GW_WorkoutHistoryItemDetailFrag;
import com.evsatec.galloway.fragments.WorkoutHistoryListContainerFrag;
import com.evsatec.galloway.parsers.CompletedWorkoutParser;
import com.evsatec.galloway.parsers.WorkoutHistoryListParser;

public class GW_WorkoutHistoryActivity extends GenericParentActivity {

    @Override
    protected Class<? extends OnboardingActivity> getSignUpActivityClass() {
        return GW_SignUpActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gw_workout_history);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        initActionBar();
        // On each back-stack change the up arrow is shown or hidden from the entry count.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> syncActionBarArrowState(getSupportFragmentManager().getBackStackEntryCount()));
    }

    @Override
    public ActionBar initActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        return getSupportActionBar();
    }

    @Override
    public void onBackPressed() {
        // The first fragment is itself a back-stack entry, so popping at one entry would leave an
        // empty container. For example, the list alone (1) finishes, while the list plus a detail
        // (2) returns to the list.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private WorkoutHistoryListContainerFrag getWorkoutHistoryListFrag() {
        // Found by the tag that showWorkoutHistoryListFrag gives it; both must use the same simple
        // class name or each refresh would stack a new list.
        return (WorkoutHistoryListContainerFrag) getSupportFragmentManager().findFragmentByTag(WorkoutHistoryListContainerFrag.class.getSimpleName());
    }

    private boolean isWorkoutHistoryFragAlreadyAdded() {
        return getWorkoutHistoryListFrag() != null;
    }

    @Override
    public void showNextScreen() {
    }

    @Override
    protected Class<GW_WorkoutPreviewActivity> getWorkoutPreviewActivityClass() {
        return GW_WorkoutPreviewActivity.class;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first load starts here, and every later resume fetches again.
        hitWorkoutHistoryApi();
    }

    public void hitWorkoutHistoryApi() {
        UltralitefootAPIService.WEB_SERVICE_TYPES serviceType = UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FETCH_WORKOUT_HISTORY;
        Intent intentForService = getIntentForService(serviceType, true, true);
        startService(intentForService);
    }

    @Override
    protected void onServerResponseReceived(int serviceType, WebApiResponse response) {
        if (serviceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FETCH_WORKOUT_HISTORY.ordinal()) {
            WorkoutHistoryListBean workoutHistoryListBean = new WorkoutHistoryListParser().parseJSON(response.getJsonResponseString());
            if (workoutHistoryListBean == null) {
                showEmptyStateFrag();
            } else {
                // Updating the existing list in place avoids piling a new back-stack entry onto
                // each resume.
                if (isWorkoutHistoryFragAlreadyAdded()) {
                    WorkoutHistoryListContainerFrag workoutHistoryFrag = getWorkoutHistoryListFrag();
                    workoutHistoryFrag.setUpdatedWorkoutHistoryBean(workoutHistoryListBean);
                } else {
                    showWorkoutHistoryListFrag(workoutHistoryListBean);
                }
            }
        } else if (serviceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_COMPLETED_WORKOUT_INFO.ordinal()) {
            CompletedWorkoutInfoBean completedWorkoutInfoBean = CompletedWorkoutParser.parseCompletedWorkoutInfo(response.getJsonResponseString());
            showCompletedWorkoutInfo(completedWorkoutInfoBean);
        } else if (serviceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_DELETE_HISTORY_FOR_WORKOUT.ordinal()) {
            // Pops the top back-stack entry and fetches again so the shown history reflects the
            // deletion.
            getSupportFragmentManager().popBackStack();
            hitWorkoutHistoryApi();
        }
    }

    private void showWorkoutHistoryListFrag(WorkoutHistoryListBean workoutHistoryListBean) {
        // Replies can arrive after the activity is destroyed, and a transaction on a destroyed
        // manager throws. commitAllowingStateLoss likewise avoids the exception a commit after
        // onSaveInstanceState raises, at the risk of the change being lost on restore.
        if (!getSupportFragmentManager().isDestroyed()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new WorkoutHistoryListContainerFrag(workoutHistoryListBean),
                            WorkoutHistoryListContainerFrag.class.getSimpleName())
                    .addToBackStack(WorkoutHistoryListContainerFrag.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Shown when there is no workout history to display.
     */
    private void showEmptyStateFrag() {
        // Without this check, repeated resumes with no history would each stack another
        // empty-state entry.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmptyStateFrag) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EmptyStateFrag.newInstance(getString(R.string.workout_history), getString(R.string.no_workout_desc)), EmptyStateFrag.class.getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void showCompletedWorkoutInfo(CompletedWorkoutInfoBean completedWorkoutInfoBean) {
        // The detail here gets -1 as routine id, while GW_WorkoutPreviewActivity passes its
        // intent's routine id.
        GW_WorkoutHistoryItemDetailFrag workoutHistoryItemDetailFrag = GW_WorkoutHistoryItemDetailFrag.getInstance(completedWorkoutInfoBean, -1);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, workoutHistoryItemDetailFrag, null)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

}
