/*
 * Shows one routine group's banner, name and description, and controls whether and how the user
 * may start or reset it. A group must be supplied through newInstance or setRoutineGroup before
 * the view is created. onViewCreated binds the views and init wires the listeners, while onResume
 * sets the button and icon state. A start click passes the subscription check, may show
 * DisclaimerActivity (answered in onActivityResult) and may show the indoor/outdoor dialog before
 * proceedToNextScreen. That method saves the plan to UserPreferences, uploads the change for paid
 * groups and opens the audio or preview screen. A reset clears local progress and starts one
 * service request per routine, whose results return through the ResultReceiver field.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.CompositeRoutine;
import com.lannorix.jillianmichaels.model.Equipment;
import com.lannorix.jillianmichaels.model.FitnessLevel;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.routine_group.CompositeRoutineAssociatedWithGroup;
import com.lannorix.jillianmichaels.model.routine_group.RoutineAssociatedWithGroup;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.ultralitefoot.DisclaimerActivity;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Subclasses can override initWorkoutTemplateAdapter and getLastCheckedPosition. The base versions
 * do nothing and return -1.
 */
public class RoutineDescriptionFragment extends BaseFragment {

    private static final String TAG = RoutineDescriptionFragment.class.getSimpleName();
    /**
     * Compared with routineGroup.getId() in showCharityMilesLink; only this id shows the link
     * view.
     */
    private static final int FIVE_K_ROUTINE_GROUP_ID = 17;
    /**
     * For this group id, proceedToNextScreen's preview branch adds equipment record 258120 to the
     * user's available equipment.
     */
    private static final int BOOTY_BANDS_ROUTINE_GROUP_ID = 128;

    /**
     * Set in onAttach by casting the context, so the host must be a MainActivity or a
     * ClassCastException is thrown. getIntentForService also fills it from getActivity() if it is
     * still null.
     */
    protected MainActivity activity;
    private TextView showWorkoutsBtn, resetWorkoutBtn, charityMilesLinkTextView;
    private ImageView lockOrTimerIcon;
    protected TextView routineNameTextView;
    protected TextView routineDescTextView;
    private ImageView routineImageView;
    /**
     * Stored by getIntentForService and called by the receiver on a 200 response with content.
     * Each request overwrites it, so only the most recent request's callback is kept.
     */
    protected MyDayMyJourneyParentFragment.OnServerResponseReceiver onServerResponseReceiver;
    /**
     * Cached result of the template check in isTaylorWalkerPrenatal(List). Once true it is never
     * reset, and while it is true initButtonsText hides the start button.
     */
    private boolean isTaylorWalkerPrenatal;

    /**
     * The routine group shown by this fragment.
     */
    private RoutineGroup routineGroup;

    /**
     * Runs on every resume, so the state follows a subscription bought while the screen was away.
     * It handles three cases: the flag hides the start button, a paid group depends on the
     * subscription, and anything else gets the timer icon and default text.
     */
    private void initButtonsText() {
        if (isTaylorWalkerPrenatal) {
            showWorkoutsBtn.setVisibility(View.GONE);
        } else if (routineGroup != null && routineGroup.isPaidOnly()) {
            /*
                if the start btn text is invalid, then use a default text.
             */
            final String startBtnText = routineGroup.getStartButtonText();
            // With a subscription the lock icon is hidden and reset is shown unless the group
            // prevents it. Without one the lock icon and purchase text appear and reset is hidden.
            if (SubscriptionManagerService.hasValidSubscription()) {
                lockOrTimerIcon.setVisibility(View.GONE);
                if (!routineGroup.shouldPreventReset()) {
                    resetWorkoutBtn.setVisibility(View.VISIBLE);
                }
                setStartBtnText(startBtnText);
            } else {
                lockOrTimerIcon.setVisibility(View.VISIBLE);
                resetWorkoutBtn.setVisibility(View.GONE);
                lockOrTimerIcon.setImageResource(R.drawable.ic_lock);
                showWorkoutsBtn.setText(getString(R.string.get_plan_text));
            }
        } else if (null != lockOrTimerIcon && null != showWorkoutsBtn) {
            lockOrTimerIcon.setVisibility(View.VISIBLE);
            lockOrTimerIcon.setImageResource(R.drawable.ic_timer_with_background);
            setStartBtnText(null);
        }
    }

    /**
     * Looks up the equipment record by its fixed id and adds it to the user's available equipment.
     * A record missing from the database is skipped.
     */
    private void markBandEquipmentIfBootyBandRoutine() {
        if (null != routineGroup && routineGroup.getId() == BOOTY_BANDS_ROUTINE_GROUP_ID) {
            // ID of the band equipment
            Equipment e = DBSearchUtils.GetObjectWithID(Equipment.class, 258120);
            if (e != null) {
                UserPreferences.addAvailableEquipment(e);
            }
        }
    }

    /**
     * True when the routine id for the user's current fitness level lies between 2192 and 2200
     * inclusive. For example, 2195 shows DisclaimerActivity first, while 2201 goes straight on.
     */
    private boolean needToShowDisclaimer() {
        FitnessLevel fl = UserPreferences.getFitnessLevel();
        int routineId = routineGroup.getRoutineIDForFitnessLevel(fl);
        return (routineId >= 2192 && routineId <= 2200);
    }

    /**
     * A null group returns null instead of a fragment, so callers must check the result.
     */
    public static RoutineDescriptionFragment newInstance(RoutineGroup routineGroup) {
        if (null == routineGroup) return null;
        RoutineDescriptionFragment fragment = new RoutineDescriptionFragment();
        fragment.setRoutineGroup(routineGroup);
        return fragment;
    }

    /**
     * Sets the application's foam roller routine to -1 before each start. A GPS group waits for
     * the indoor/outdoor dialog callback before moving on; other groups move on at once. Nothing
     * happens while the fragment is detached.
     */
    private void preProcessingForNextScreen() {
        if (null != activity) {

            UltraliteFootApplication app = (UltraliteFootApplication) activity.getApplication();
            app.setFoamRollerRoutine(-1);

            if (routineGroup.usesGPS()) {
                activity.indoorOutdoorOptionSelectorDialog(dialog -> proceedToNextScreen());
            } else {
                proceedToNextScreen();
            }
        }
    }

    /**
     * Writes the chosen plan to UserPreferences. With rollover, the id is treated as a composite
     * routine: it is stored and that composite's current routine becomes the current routine.
     * Without rollover, the composite is set to 0 and the id itself becomes the current routine.
     * An id of 0 or below leaves the routine prefs unchanged, but the rollover flag is still
     * written.
     */
    private void routinePlanChanged() {
        boolean isRollover = routineGroup.shouldRollover();
        UserPreferences.setIfRoutineRollover(isRollover);
        int futureCompositeRoutineId = getRoutineIdFromSelectedRoutineGroup();
        if (futureCompositeRoutineId > 0) {
            if (isRollover) {
                UserPreferences.setCompositeRoutineById(futureCompositeRoutineId);
                int firstRoutineId = DBSearchUtils.GetObjectWithID(CompositeRoutine.class, futureCompositeRoutineId).getCurrentRoutine().id;
                UserPreferences.setCurrentRoutineById(firstRoutineId);
            } else {
                UserPreferences.setCompositeRoutineById(0);
                UserPreferences.setCurrentRoutineById(futureCompositeRoutineId);
            }
            UserPreferences.setRoutineGroup(routineGroup.getId());
        }

        // Paid groups mark the prefs for upload; proceedToNextScreen calls uploadChangesToServer
        // right after this.
        if (routineGroup.isPaidOnly()) {
            UserPreferences.setUserPrefsNeedUpload(true);
        }
    }

    /**
     * Falls back to the default text for null, empty or the literal string "null" in any letter
     * case, so "NULL" also gives the default.
     */
    private void setStartBtnText(String text) {
        if (TextUtils.isEmpty(text) || text.equalsIgnoreCase("null")) {
            showWorkoutsBtn.setText(getString(R.string.show_workouts_text));
        } else {
            showWorkoutsBtn.setText(text);
        }
    }

    /**
     * Any group other than FIVE_K_ROUTINE_GROUP_ID hides the view. For that group a tap opens the
     * link with ACTION_VIEW.
     */
    private void showCharityMilesLink() {
        if (null != routineGroup && routineGroup.getId() == FIVE_K_ROUTINE_GROUP_ID) {
            charityMilesLinkTextView.setVisibility(View.VISIBLE);
            charityMilesLinkTextView.setOnClickListener(view -> startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://miles.app.link/CM-Jillian")
                    )
            ));
        } else {
            charityMilesLinkTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Only paid groups upload. GPS groups send user info and the others send app prefs, both with
     * the arguments (true, false).
     */
    private void uploadChangesToServer() {
        if (routineGroup.isPaidOnly()) {
            if (routineGroup.usesGPS()) {
                activity.updateUserInfo(true, false);
            } else {
                activity.uploadAppPrefs(true, false);
            }
        }
    }

    /**
     * Builds an ACTION_SYNC intent for UltralitefootAPIService that carries this fragment's
     * receiver and the service type's ordinal; the caller starts it. It also stores the callback
     * and, when showLoadView is true, shows the global load view. isDraggable travels as
     * can_hide_visible_progress_bar, and the receiver reads that key from the result bundle to
     * decide whether to hide the load view after a success.
     */
    protected Intent getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES webServiceTypes, MyDayMyJourneyParentFragment.OnServerResponseReceiver serverResponseReceiver, boolean showLoadView, boolean isDraggable) {
        this.onServerResponseReceiver = serverResponseReceiver;
        if (showLoadView) {
            if (activity == null)
                activity = (MainActivity) getActivity();

            if (activity != null)
                activity.showGlobalLoadView(true, null, null, null, 0);
        }
        Intent intent = new Intent(Intent.ACTION_SYNC, null, getContext(), UltralitefootAPIService.class);
        intent.putExtra("can_hide_visible_progress_bar", isDraggable);
        intent.putExtra("status_reciever", receiver);
        // The receiver reads WS_Type back from the result bundle to tell which request answered.
        intent.putExtra("WS_Type", webServiceTypes.ordinal());
        return intent;
    }

    /**
     * The base version returns -1, which proceedToNextScreen passes on as the routine index.
     */
    protected int getLastCheckedPosition() {
        return -1;
    }

    protected RoutineGroup getRoutineGroup() {
        return routineGroup;
    }

    /**
     * The id for the user's fitness level. routinePlanChanged treats it as a composite routine id
     * when the group rolls over.
     */
    protected int getRoutineIdFromSelectedRoutineGroup() {
        FitnessLevel fl = UserPreferences.getFitnessLevel();
        return routineGroup.getRoutineIDForFitnessLevel(fl);
    }

    /**
     * Starts one reset request per routine, each showing the load view and each clearing the
     * stored callback to null. An empty list or a detached fragment sends nothing.
     */
    protected void hitResetAPI(List<RoutineAssociatedWithGroup> routineAssociatedWithGroupList) {
        if (activity != null) {
            for (RoutineAssociatedWithGroup r : routineAssociatedWithGroupList) {
                Intent intent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_RESET_ROUTINE, null, true, true);
                intent.putExtra("routine_id", r.getRoutineId());
                activity.startService(intent);
            }
        }
    }

    /**
     * Needs routineGroup and the bound view fields, which onViewCreated sets up before calling it.
     */
    protected void init(View rootView) {
        setupLabelsFromRoutineGroup(routineGroup);
        initWorkoutTemplateAdapter(routineGroup);
        ImageLoader.getInstance().displayImage(routineGroup.getBannerImage(), routineImageView);
        // The id check means only the start button's view triggers the start flow.
        showWorkoutsBtn.setOnClickListener(v -> {
            if (v.getId() == R.id.show_workouts_btn) {
                onStartButtonClicked();
            }
        });

        // Reset runs only after the user confirms with Yes; No just dismisses the dialog.
        resetWorkoutBtn.setOnClickListener(view -> {
            if (null != activity) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle("Reset Routine");
                dialogBuilder.setMessage("Are you sure you want to reset this Routine?");
                dialogBuilder.setPositiveButton("Yes", (dialog, b) -> {
                    dialog.dismiss();
                    onResetProgressBtnClicked();
                });
                dialogBuilder.setNegativeButton("No", (dialog, b) -> dialog.dismiss());
                dialogBuilder.create().show();
            }
        });

        showCharityMilesLink();
    }

    protected void initWorkoutTemplateAdapter(RoutineGroup routineGroup) {
    }

    /**
     * Looks only at the first template. If its detail_desc is null the template is refreshed from
     * the DAO, and then a non-empty detail_desc sets the flag. Once the flag is true, later calls
     * skip the check and return true; a null or empty list leaves it as it was.
     */
    protected boolean isTaylorWalkerPrenatal(List<WorkoutTemplate> workoutTemplateList) {
        if (!isTaylorWalkerPrenatal && workoutTemplateList != null && workoutTemplateList.size() > 0) {
            WorkoutTemplate o = workoutTemplateList.get(0);
            if (o != null) {
                if (o.detail_desc == null) {
                    ActiveRecordParentObject.getStaticDao(WorkoutTemplate.class).refresh(o);
                }
                isTaylorWalkerPrenatal = !TextUtils.isEmpty(o.detail_desc);
            }
        }
        return isTaylorWalkerPrenatal;
    }

    /**
     * 12345 is the request code onStartButtonClicked uses for DisclaimerActivity. Only RESULT_OK
     * continues to the next screen, and other request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12345) {
            if (resultCode == Activity.RESULT_OK) {
                preProcessingForNextScreen();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_routine_description, container, false);
    }

    /**
     * Clears local progress for the group's own routines and sends reset requests for them.
     * Routines inside the group's composite routines are cleared locally only, with no reset
     * request.
     */
    protected void onResetProgressBtnClicked() {
        if (routineGroup != null) {
            List<RoutineAssociatedWithGroup> routineAssociatedWithGroupList = routineGroup.getRoutineAssociatedWithGroupList();
            UserPreferences.resetRoutineAssociatedWithRoutineGroup(routineAssociatedWithGroupList);
            hitResetAPI(routineAssociatedWithGroupList);
            List<CompositeRoutineAssociatedWithGroup> compositeRoutineAssociatedWithGroupList = routineGroup.getCompositeRoutineList();
            if (compositeRoutineAssociatedWithGroupList != null && compositeRoutineAssociatedWithGroupList.size() > 0) {
                for (CompositeRoutineAssociatedWithGroup c : compositeRoutineAssociatedWithGroupList) {
                    UserPreferences.resetRoutineAssociatedWithRoutineGroup(c.getRoutineAssociatedWithGroupList());
                }
            }
        }
    }

    /**
     * initButtonsText runs here rather than in onViewCreated, so the button state is refreshed
     * every time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        customToolBarVisibility(false);
        removeScrollFlags();
        initButtonsText();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Subscribers always proceed. Non-subscribers go to purchase for paid groups and proceed on
     * free groups only if Routine.shouldProceedForSecond7MinuteWorkout allows it. Proceeding shows
     * the disclaimer first when needToShowDisclaimer is true.
     */
    protected void onStartButtonClicked() {
        boolean proceed;
        if (!SubscriptionManagerService.hasValidSubscription()) {
            if (routineGroup.isPaidOnly()) {
                proceed = false; // then show the paid dialog
            } else {
                // free routine, subject to the second 7 minute workout check
                proceed = Routine.shouldProceedForSecond7MinuteWorkout(activity);
            }
        } else {
            proceed = true; // they can proceed because they are paid.
        }

        if (proceed) {
            if (needToShowDisclaimer()) {
                startActivityForResult(new Intent(activity, DisclaimerActivity.class), 12345);
            } else {
                preProcessingForNextScreen();
            }
        } else {
            // show paid options
            activity.purchaseSubscription();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment created without a group is popped off the back stack, and none of its views
        // are bound.
        if (null == routineGroup) {
            // this should not happen
            getFragmentManager().popBackStack();
            return;
        }
        routineImageView = view.findViewById(R.id.routine_image_view);
        routineNameTextView = view.findViewById(R.id.routine_name_text_view);
        routineDescTextView = view.findViewById(R.id.routine_desc_text_view);
        showWorkoutsBtn = view.findViewById(R.id.show_workouts_btn);
        resetWorkoutBtn = view.findViewById(R.id.reset_workouts_btn);
        lockOrTimerIcon = view.findViewById(R.id.icon_lock_or_timer);
        charityMilesLinkTextView = view.findViewById(R.id.charity_miles_link_text_view);
        init(view);
    }

    /**
     * The order matters: routinePlanChanged writes the prefs before the upload and before the next
     * screen opens. Skip-preview groups go straight to the audio workout with the routine id for
     * the current fitness level. Other groups mark the band equipment if it applies and then open
     * the preview.
     */
    public void proceedToNextScreen() {
        SegmentAnalyticsTrack.Workout.workoutClicked(this.routineGroup.getName());
        routinePlanChanged();
        uploadChangesToServer();
        // Boxed from getLastCheckedPosition, so it is -1 in this class.
        Integer routineIdx = getLastCheckedPosition();

        if (routineGroup.shouldSkipPreview()) {

            int routineId = routineGroup.getRoutineIDForFitnessLevel(UserPreferences.getFitnessLevel());

            activity.openAudioWorkoutView(routineId, routineIdx);

        } else {
            markBandEquipmentIfBootyBandRoutine();
            activity.openWorkoutPreviewActivity(routineIdx);
        }
    }

    public void setRoutineGroup(RoutineGroup routineGroup) {
        this.routineGroup = routineGroup;
    }

    /**
     * Each label keeps its layout text when the value is empty or the literal "null".
     */
    protected void setupLabelsFromRoutineGroup(RoutineGroup routineGroup) {
        final String routineNameString = routineGroup.getName();
        final String routineDescString = routineGroup.getDescription();

        if (!(TextUtils.isEmpty(routineDescString) || routineDescString.equalsIgnoreCase("null"))) {
            routineDescTextView.setText(routineDescString);
        }
        if (!(TextUtils.isEmpty(routineNameString) || routineNameString.equalsIgnoreCase("null"))) {
            routineNameTextView.setText(routineNameString);
        }
    }

    /**
     * With a non-empty detail_desc, a bottom sheet shows desc and detail_desc, and its start
     * button runs the normal start flow and then dismisses the sheet. Without one, the start flow
     * runs at once.
     */
    protected void showTemplateDescription(WorkoutTemplate workoutTemplate) {
        if (!TextUtils.isEmpty(workoutTemplate.detail_desc)) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
            bottomSheetDialog.setContentView(R.layout.dialog_routine_template_description);
            TextView title = bottomSheetDialog.findViewById(R.id.title);
            TextView desc = bottomSheetDialog.findViewById(R.id.desc);

            title.setText(workoutTemplate.desc);
            desc.setText(workoutTemplate.detail_desc);
            Button startButton = bottomSheetDialog.findViewById(R.id.start_button);
            startButton.setOnClickListener(v -> {
                onStartButtonClicked();
                bottomSheetDialog.dismiss();
            });
            bottomSheetDialog.show();
        } else {
            onStartButtonClicked();
        }
    }

    /**
     * Has the same method shape as the MyDayMyJourneyParentFragment callback, which is the type
     * the field and the receiver use.
     */
    protected interface OnServerResponseReceiver {
        void onServerResponseReceived(int wS_type, WebApiResponse response);
    }

    // Receiver
    private ResultReceiver receiver = new ResultReceiver(new Handler()) {
        // Only RESULT_CODE_RESPONSE results are handled. On an exception the toast shows the
        // parsed HTTP error, or else the exception message, with host-resolution failures replaced
        // by a connectivity message.
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE) {

                WebApiResponse response = resultData.getParcelable("web_api_response");

                final int wS_type = resultData.getInt("WS_Type");
                if (null != response.getException()) {
                    activity.hideGlobalLoadView();
                    String errorMessage = UtilityMethods.parseErrorMessage(response.getHttpErrorMessage());
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = response.getException().getMessage();
                        if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains("Unable to resolve host")) {
                            errorMessage = "Sorry, no internet connectivity. Switch your network.";
                        }
                    }
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    // On a 200 response the callback runs only if the bean list or the JSON text
                    // has content. The load view is hidden only for requests built with
                    // isDraggable true. Any non-200 status always hides it and toasts the parsed
                    // error.
                    if (response.getHttpStatusCode() == 200) {

                        List responseBeanList = response.getInfoBeanList();
                        String responseText = response.getJsonResponseString();

                        if ((responseBeanList != null && responseBeanList.size() > 0) || !TextUtils.isEmpty(responseText)) {
                            if (null != onServerResponseReceiver) {
                                onServerResponseReceiver.onServerResponseReceived(wS_type, response);
                            }
                        }
                        if (resultData.getBoolean("can_hide_visible_progress_bar")) {
                            activity.hideGlobalLoadView();
                        }
                    } else {
                        activity.hideGlobalLoadView();
                        String errorMessage = UtilityMethods.parseErrorMessage(response.getHttpErrorMessage());
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };
}
