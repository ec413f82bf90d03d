/*
 * Base for screens that request data from a web API through a background service and react to the
 * replies. Each request is an Intent that carries the web service type's ordinal, a flag saying
 * whether the reply may hide the progress view, and a ResultReceiver. The service reports back
 * through that receiver on the main thread. The shared receiver dispatches on the echoed type: it
 * caches routine-group and meal-plan JSON in fields, updates stored preferences, and forwards goal
 * and fitness data to the last registered listener. It then hands every non-empty successful reply
 * to the subclass's onServerResponseReceived. The class also starts the sign-up, upsell, profile
 * and workout preview screens, and swaps in web page and preload list fragments.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.PreloadWorkoutListFrag;
import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.ChooseYourPreferencesParentFragment;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.MealPlanFragment;
import com.lannorix.jillianmichaels.model.Equipment;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;
import com.lannorix.jillianmichaels.parsers.RoutineGroupParser;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GenericParentActivity extends BaseActivity {

    /**
     * Asset URL given to WebViewFragment by showTermsOfService; the privacy policy constant below
     * is used the same way by showPrivacyPolicy.
     */
    protected static final String TERMS_OF_SERVICE_HTML_FILENAME = "file:///android_asset/terms_of_service.html";
    public static final String PRIVACY_POLICY_HTML_FILENAME = "file:///android_asset/privacy_policy.html";

    /**
     * Request code used when openSignUpActivity starts the subclass's sign-up screen for a result.
     */
    public static final int REQUEST_CODE_SIGN_UP = 0x6f;
    /**
     * Cache that is rebuilt from routineGroupListJsonString on each getRoutineGroupTypesList call.
     * It stays null until a routine list has arrived and parsed.
     */
    private List<RoutineGroupTypes> routineGroupTypesList;
    /**
     * Raw JSON from the most recent successful routine-group or personalised routine-group reply;
     * a later reply of either type overwrites it.
     */
    private String routineGroupListJsonString;

    /**
     * Once this holds meal-plan JSON, populateMealPlanData stops requesting and delivers the
     * cached plans instead.
     */
    private String mealPlanJsonString;

    /**
     * Only one listener is held. fetchGoalData and fetchFitnessData both replace it, so if both
     * requests are in flight, both replies reach whichever listener was registered last.
     */
    private ChooseYourPreferencesParentFragment.GoalAndFitnessPreferenceFetchListener goalDataFetchedListener;

    /**
     * Hook that lets subclasses open a different preview screen; both openWorkoutPreviewActivity
     * and openAudioWorkoutView start whatever class this returns.
     */
    protected Class<? extends WorkoutPreviewActivity> getWorkoutPreviewActivityClass(){
        return WorkoutPreviewActivity.class;
    }

    protected abstract Class<? extends OnboardingActivity> getSignUpActivityClass();

    protected Class getUpsellActivityClass(){
        return UpsellActivity.class;
    }

    /**
     * Default receiver, attached by the three-argument getIntentForService. The Handler is created
     * while the activity is constructed on the main thread, so these callbacks run there and may
     * touch views and fragments.
     */
    private ResultReceiver receiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Any other result code is ignored entirely, and the progress view is left as it is.
            if (resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE) {
                WebApiResponse mWebApiResponse = resultData.getParcelable("web_api_response");
                if (mWebApiResponse.getException() == null)
                {
                    if (mWebApiResponse.getHttpStatusCode() == 200)
                    {
                        // A reply may carry parsed beans, raw JSON or both; either one counts as
                        // content for the check below.
                        ArrayList<Parcelable> mList = (ArrayList) mWebApiResponse.getInfoBeanList();
                        String jsonResponse = mWebApiResponse.getJsonResponseString();
                        mWebApiResponse.getHttpStatusResponseMessage();
                        // A 200 reply with no content skips both the dispatch and the subclass
                        // callback, but still reaches the progress-hiding check below.
                        if ((mList != null && mList.size() > 0) || !TextUtils.isEmpty(jsonResponse))
                        {
                            // Ordinal of the request type; it is compared against each enum
                            // constant's ordinal in the chain below.
                            int WS_TYPE = resultData.getInt("WS_Type");

                            if(WS_TYPE == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MEAL_PLAN_LIST.ordinal()){
                                // Storing the JSON first makes the following populateMealPlanData
                                // call take its parsing branch instead of issuing another request.
                                mealPlanJsonString = jsonResponse;
                                populateMealPlanData();
                            } else if(WS_TYPE == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_PERSONALISED_ROUTINE_GROUP_LIST.ordinal()) {
                                // Both routine-group reply types write the same field, so
                                // getRoutineGroupTypesList parses whichever one arrived last.
                                routineGroupListJsonString = jsonResponse;
                            } else if(WS_TYPE == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_ROUTINE_GROUP_LIST.ordinal()){
                                routineGroupListJsonString = jsonResponse;
                            } else if(WS_TYPE == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPDATE_USER_DATA.ordinal() || WS_TYPE == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS.ordinal()){
                                // A successful user-data update or preference upload both clear
                                // the pending-upload flag.
                                UserPreferences.setUserPrefsNeedUpload(false);
                            } else if(WS_TYPE == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_COUNTRY.ordinal()){
                                fetchIsAbTest();

                                try {
                                    JSONObject jsonObject = new JSONObject(jsonResponse);

                                    // optString yields an empty string when the key is missing, so
                                    // the check below keeps the previously stored country.
                                    String countryName = jsonObject.optString("country");

                                    if(!android.text.TextUtils.isEmpty(countryName)){
                                        UserPreferences.setCountryName(countryName);
                                    }

                                } catch (JSONException e) {
                                    // Malformed JSON is only logged; the stored country stays
                                    // unchanged and the subclass callback below still runs.
                                    e.printStackTrace();
                                }

                            } else if(WS_TYPE == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FETCH_GOALS_LIST.ordinal() || WS_TYPE == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FETCH_FITNESS_DATA.ordinal()){
                                // With no listener registered, goal and fitness data are dropped
                                // here, though the subclass still receives them.
                                if(goalDataFetchedListener !=null){
                                    goalDataFetchedListener.onDataFetched(jsonResponse);
                                }
                            } else if(WS_TYPE == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_IS_A_B_TEST.ordinal()){
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonResponse);

                                    // As with the country, a missing or empty token leaves the
                                    // stored one in place.
                                    String abToken = jsonObject.optString("ab_token");

                                    if(!android.text.TextUtils.isEmpty(abToken)){
                                        UserPreferences.setAbToken(abToken);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else if(WS_TYPE == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_REDEEM_OFFER.ordinal()) {
                                try {
                                    // The subscription refresh starts before the body is parsed,
                                    // so it runs whether the redemption succeeded or failed. Its
                                    // result arrives at subUpdateReceiver.
                                    Intent subIntent = new Intent(GenericParentActivity.this, SubscriptionManagerService.class);
                                    subIntent.setAction("com.evsatec.gallowayaction.get_subscription");
                                    subIntent.putExtra("com.evsatec.gallowayaction.sub_update_listener", subUpdateReceiver);
                                    startService(subIntent);

                                    JSONObject jsonObject = new JSONObject(jsonResponse);

                                    // getString and getJSONArray throw when a key is missing,
                                    // which jumps to the catch and hides the load view. On
                                    // failure, only the first error message is shown.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        Toast.makeText(GenericParentActivity.this, jsonObject.getString("messages"), Toast.LENGTH_SHORT).show();

                                    } else {
                                        Toast.makeText(GenericParentActivity.this, jsonObject.getJSONArray("error_messages").get(0).toString(), Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    // The redeem request leaves the progress view visible on
                                    // success, so this catch and subUpdateReceiver are the places
                                    // that hide it.
                                    hideGlobalLoadView();
                                    e.printStackTrace();
                                }
                            }

                            // Runs after the built-in handling for every 200 reply with content,
                            // including types not handled above, such as user data and completed
                            // workout info.
                            onServerResponseReceived(WS_TYPE, mWebApiResponse);

                        }

                        // This flag comes from the request Intent. Requests built with false keep
                        // the load view visible after a successful reply, for a later step to
                        // hide.
                        if (resultData.getBoolean("can_hide_visible_progress_bar")) {
                            hideGlobalLoadView();
                        }
                    }
                    else
                    {
                        // A non-200 status always hides the load view and shows the parsed server
                        // error, whatever the flag says.
                        hideGlobalLoadView();
                        String error_message = UtilityMethods.parseErrorMessage(mWebApiResponse.getHttpErrorMessage());
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(getApplicationContext(), error_message, duration).show();
                    }
                } else {
                    // When the request threw, the server's error text is preferred. If it is
                    // empty, the exception message is used, and a host-resolution failure is
                    // replaced with a connectivity hint.
                    hideGlobalLoadView();
                    String error_message = UtilityMethods.parseErrorMessage(mWebApiResponse.getHttpErrorMessage());

                    if(TextUtils.isEmpty(error_message)){
                        error_message = mWebApiResponse.getException().getMessage();

                        if(!TextUtils.isEmpty(error_message) && error_message.contains("Unable to resolve host")){
                            error_message = "Sorry, no internet connectivity. Switch your network.";
                        }
                    }

                    int duration = Toast.LENGTH_LONG;
                    Toast.makeText(getApplicationContext(), error_message, duration).show();
                }
            }
        }
    };

    /**
     * Called on the main thread with the enum ordinal and the full reply, after the shared
     * receiver's own handling.
     */
    protected abstract void onServerResponseReceived(int webServiceType, WebApiResponse webApiResponse);

    protected String getRoutineGroupListJsonString() {
        return routineGroupListJsonString;
    }

    /**
     * Parses again on every call rather than once. It returns null before any routine list has
     * arrived, and on a parse error it returns the list from the last successful parse.
     */
    protected List<RoutineGroupTypes> getRoutineGroupTypesList() {
        if(!android.text.TextUtils.isEmpty(routineGroupListJsonString)){
            try {
                routineGroupTypesList = new RoutineGroupParser().parse(routineGroupListJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return routineGroupTypesList;
    }

    /**
     * Receives the subscription refresh started by the redeem branch. For result code 5 with a
     * referred user, it moves on to the next screen and clears the referral data, so later
     * refreshes only hide the load view.
     */
    private ResultReceiver subUpdateReceiver = new ResultReceiver(new Handler()){
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if(resultCode == 5 && UserPreferences.isUserAReferredUser()){
                hideGlobalLoadView();
                showNextScreen();
                UserPreferences.clearReferringParams();
            } else {
                hideGlobalLoadView();
            }
        }
    };

    /**
     * The up arrow shows only when at least one fragment is on the back stack; the options menu
     * and the title padding are refreshed to match.
     */
    protected void syncActionBarArrowState(int backStackEntryCount) {
        setUpIndicatorColor();
        getSupportActionBar().setDisplayHomeAsUpEnabled(backStackEntryCount > 0);
        supportInvalidateOptionsMenu();
        invalidateOptionsMenu();
        validateToolbarTitlePadding();
    }

    /**
     * Expects a view with id toolbar in the layout; the title view inside it is optional. Left
     * padding is zero when the back stack is non-empty and the _15sdp dimension otherwise.
     */
    private TextView validateToolbarTitlePadding(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleTextView = toolbar.findViewById(R.id.title_id);

        if(titleTextView != null) {
            titleTextView.setPadding(getSupportFragmentManager().getBackStackEntryCount() > 0 ? 0 : (int) getResources().getDimension(R.dimen._15sdp), 0, 0, 0);
        }

        return titleTextView;
    }

    /**
     * Returns null when the toolbar has no title view. The padding is applied before the colour
     * and text are set.
     */
    public TextView setToolBarTitle(String titleString) {

        TextView titleTextView = validateToolbarTitlePadding();


        if(titleTextView != null) {
            titleTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            titleTextView.setText(titleString);
        }

        return titleTextView;
    }

    /**
     * Sends the request without a progress view and leaves any visible one in place after the
     * reply.
     */
    protected void fetchUserDataFromServer() {
        startService(getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_USER_DATA , false, false));
    }

    /**
     * showProgress decides whether the load view appears. Hiding is always allowed, so any 200
     * reply clears it.
     */
    protected void fetchRoutineListFromServer(boolean showProgress){
        Intent intentForService = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_ROUTINE_GROUP_LIST, showProgress, true);
        intentForService.putExtra("trainer_id", 100070);
        startService(intentForService);
    }

    protected void fetchCountryNameFromServer() {
        startService(getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_COUNTRY , false, false));
    }

    @Deprecated
    protected void fetchIsAbTest(){
        android.text.TextUtils.isEmpty(UserPreferences.getAuthToken());
    }

    /**
     * Never shows the progress view; only the hiding behaviour is configurable.
     */
    public void uploadAppPrefs(boolean canHideProgressBar) {
        uploadAppPrefs(false, canHideProgressBar);
    }

    /**
     * Silently does nothing without an auth token, or when no preferences JSON can be generated.
     * Unlike updateUserInfo, it does not exclude guest users.
     */
    public void uploadAppPrefs(boolean showProgress, boolean canHideProgressBar) {
        if (!android.text.TextUtils.isEmpty(UserPreferences.getAuthToken())) {
            Intent intentForService = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS, showProgress, canHideProgressBar);
            JSONObject jsonObject = UserPreferences.generateUserPreferencesJSON(getApplicationContext());
            if(jsonObject != null) {
                intentForService.putExtra("json_data", jsonObject.toString());
                startService(intentForService);
            }
        }
    }

    public void updateUserInfo() {
        // Shows the progress view, but a successful reply does not hide it because the hide flag
        // is false.
        updateUserInfo(true, false);
    }

    public void updateUserInfo(boolean showProgress, boolean canHideProgressBar) {
        // Requires both an auth token and a non-guest account, and sends nothing if the generated
        // JSON is null or serialises empty.
        if (!TextUtils.isEmpty(UserPreferences.getAuthToken()) && !UserPreferences.isGuestUser()) {

            String dataToSend = null;
            JSONObject jsonObject = UserPreferences.generateUserPreferencesJSON(getApplicationContext());
            if(jsonObject != null){
                dataToSend = jsonObject.toString();
            }

            if (!TextUtils.isEmpty(dataToSend)) {
                Intent intentForService = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPDATE_USER_DATA, showProgress, canHideProgressBar);
                intentForService.putExtra("json_data", dataToSend);
                startService(intentForService);
            }

        }
    }

    /**
     * Overload for callers that supply their own receiver, as hitDeleteWorkoutAPI does; those
     * replies bypass the shared dispatch and onServerResponseReceived. The progress view is shown
     * synchronously, before the service even starts.
     */
    public Intent getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES webServiceTypes, boolean showProgress, boolean can_hide_visible_progress_bar, ResultReceiver receiver){
        if (showProgress) {
            showGlobalLoadView(true, null, null, null, 0);
        }

        Intent mIntent = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(), UltralitefootAPIService.class);
        mIntent.putExtra("can_hide_visible_progress_bar",can_hide_visible_progress_bar);
        mIntent.putExtra("status_reciever", receiver);
        mIntent.putExtra("WS_Type", webServiceTypes.ordinal());

        return mIntent;
    }

    protected Intent getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES webServiceTypes, boolean showProgress, boolean can_hide_visible_progress_bar) {
        return getIntentForService(webServiceTypes, showProgress, can_hide_visible_progress_bar, receiver);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, including re-creation after a configuration change, so the
        // country request is sent each time.
        fetchCountryNameFromServer();
    }

    public abstract void showNextScreen();

    /**
     * Subclasses can supply a different fragment instance for the preload list.
     */
    protected PreloadWorkoutListFrag getPreloadWorkoutListFrag() {
        return PreloadWorkoutListFrag.getInstance();
    }

    public void showPreloadWorkoutListFragment(){
        // Uses the tab content container and hides the action bar.
        showPreloadWorkoutListFragment(getSupportFragmentManager(), R.id.tab_content_container, true);
    }

    /**
     * Final so that every sign-up launch uses REQUEST_CODE_SIGN_UP; subclasses choose only the
     * target screen.
     */
    public final void openSignUpActivity() {
        startActivityForResult(new Intent(this, getSignUpActivityClass()), REQUEST_CODE_SIGN_UP);
    }

    public void purchaseSubscription(){
        startActivityForResult(new Intent(this, getUpsellActivityClass()), 2002);
    }

    /**
     * Replaces the container's content and adds it to the back stack under the fragment's class
     * name. commitAllowingStateLoss does not throw after state is saved, though the transaction
     * may then be lost.
     */
    public void showTermsOfService(int container_id){

        Fragment httpContentHomeFragment = null;

        Bundle args = new Bundle();
        args.putString("com.evsatec.gallowayurl_to_load", TERMS_OF_SERVICE_HTML_FILENAME);
        httpContentHomeFragment = new WebViewFragment();
        httpContentHomeFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(container_id, httpContentHomeFragment, WebViewFragment.class.getSimpleName()).addToBackStack(WebViewFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    public void showPrivacyPolicy(int container_id){

        Fragment httpContentHomeFragment = null;

        Bundle args = new Bundle();
        args.putString("com.evsatec.gallowayurl_to_load", PRIVACY_POLICY_HTML_FILENAME);
        httpContentHomeFragment = new WebViewFragment();
        httpContentHomeFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(container_id, httpContentHomeFragment, WebViewFragment.class.getSimpleName()).addToBackStack(WebViewFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Registers the listener, replacing any earlier one, before the request starts; the shared
     * receiver delivers the reply to it.
     */
    public void fetchGoalData(ChooseYourPreferencesParentFragment.GoalAndFitnessPreferenceFetchListener goalDataFetchedListener){
        this.goalDataFetchedListener = goalDataFetchedListener;
        startService(getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FETCH_GOALS_LIST , false, false));
    }

    /**
     * Shares the single listener field with fetchGoalData.
     */
    public void fetchFitnessData(ChooseYourPreferencesParentFragment.GoalAndFitnessPreferenceFetchListener goalDataFetchedListener){
        this.goalDataFetchedListener = goalDataFetchedListener;
        startService(getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FETCH_FITNESS_DATA , false, false));
    }

    /**
     * Has two roles. Without cached JSON, it requests the list, and the reply stores the JSON and
     * calls back into this method. With cached JSON, it hands the meal_plans array to a
     * MealPlanFragment attached under its class-name tag.
     */
    public void populateMealPlanData(){
        if(!android.text.TextUtils.isEmpty(mealPlanJsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(mealPlanJsonString);
                JSONArray mealplansJsonArray = jsonObject.getJSONArray("meal_plans");

                //Passing the meal plans to the meal plan page if it is open.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(MealPlanFragment.class.getSimpleName());
                // If the meal plan page is not attached, the data stays cached, and a later call
                // delivers it without another request.
                if(fragment != null){
                    MealPlanFragment mealPlanFragment = (MealPlanFragment) fragment;
                    mealPlanFragment.onMealPlanDownloaded(mealplansJsonArray);
                }
            } catch (JSONException e) {
                // A missing meal_plans key or malformed JSON is only logged, and nothing is
                // delivered.
                e.printStackTrace();
            }
        } else {
            startService(getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MEAL_PLAN_LIST , false, true));
        }
    }

    public void hitRedeemOfferApi(){
        // Only non-guest referred users without a valid subscription trigger the redemption.
        if(!UserPreferences.isGuestUser() && UserPreferences.isUserAReferredUser() && !SubscriptionManagerService.hasValidSubscription()) {
            // Progress is shown but not hidden on success; the redeem branch's subscription
            // receiver hides it.
            Intent intentForService = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_REDEEM_OFFER, true, false);
            intentForService.putExtra("json_data", UserPreferences.generateRedeemOfferJSON().toString());
            startService(intentForService);
        }
    }

    public void hitDeleteWorkoutAPI(int workoutId, ResultReceiver receiver){
        // Results go only to the caller's receiver, so the shared dispatch and
        // onServerResponseReceived never see this reply.
        Intent intentForService = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_DELETE_HISTORY_FOR_WORKOUT, true, true, receiver);
        intentForService.putExtra("completed_workout_id", workoutId);
        // The body carries the workout id and the auth token, built by getJsonForDeleteWorkoutAPI.
        intentForService.putExtra("json_data", getJsonForDeleteWorkoutAPI(workoutId));
        startService(intentForService);
    }

    public void hitCompletedWorkoutInfoAPI(int workoutId){
        Intent intentForService = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_COMPLETED_WORKOUT_INFO, true, true);
        intentForService.putExtra("completed_workout_id", workoutId);
        startService(intentForService);
    }

    public void openUserProfileSettings() {
        startActivityForResult(new Intent(this, ProfileSettingsActivity.class), 1021);
    }

    /**
     * Uses the current routine stored in preferences.
     */
    public void openWorkoutPreviewActivity(Integer dayNum){
        openWorkoutPreviewActivity(UserPreferences.getCurrentRoutine(), dayNum);
    }

    public void openWorkoutPreviewActivity(int routineId, Integer dayNum){
        openWorkoutPreviewActivity(routineId, dayNum, false);
    }

    public void openWorkoutPreviewActivity(int routineId, Integer dayNum, boolean disableUncompletedWorkouts){
        openWorkoutPreviewActivity(routineId, dayNum, disableUncompletedWorkouts, null);
    }

    /**
     * Hides any load view before leaving. Because dayNum is an Integer, Java's overload resolution
     * picks putExtra with a Serializable argument before unboxing, so a null day is stored rather
     * than unboxed.
     */
    public void openWorkoutPreviewActivity(int routineId, Integer dayNum, boolean disableUncompletedWorkouts, String startDate){
        hideGlobalLoadView();
        Intent openWPalntent = new Intent(this, getWorkoutPreviewActivityClass());
        openWPalntent.putExtra("extra_day_num", dayNum);
        openWPalntent.putExtra("extra_routine_id", routineId);
        openWPalntent.putExtra("key_disable_uncompleted_workouts", disableUncompletedWorkouts);

        // The start_date extra is added only when a date is given, so the preview sees it as
        // absent otherwise.
        if(startDate != null){
            openWPalntent.putExtra("start_date", startDate);
        }

        startActivity(openWPalntent);
    }

    public void openAudioWorkoutView(int routineId) {
        // Defaults to day 0.
        openAudioWorkoutView(routineId, 0);
    }

    /**
     * Opens the same preview class with the audio flag set; dayNum is stored as a primitive int
     * here.
     */
    public void openAudioWorkoutView(int routineId, int dayNum) {
        Intent openWPalntent = new Intent(this, getWorkoutPreviewActivityClass());
        openWPalntent.putExtra("extra_routine_id", routineId);
        openWPalntent.putExtra("extra_day_num", dayNum);
        openWPalntent.putExtra("is_audio_workout", true);
        startActivity(openWPalntent);
    }

    /**
     * The action bar is hidden only when requested and only if one exists. The fragment is tagged
     * and stacked under its runtime class name.
     */
    public void showPreloadWorkoutListFragment(FragmentManager fragmentManager, int containerId, boolean hideActionBar) {
        PreloadWorkoutListFrag fragment = getPreloadWorkoutListFrag();
        fragmentManager.beginTransaction().replace(containerId, fragment, fragment.getClass().getSimpleName()).addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        if (hideActionBar) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * Builds the delete body from the workout id and the current auth token; a put failure is
     * logged and the object built so far is returned.
     */
    private String getJsonForDeleteWorkoutAPI(int workoutId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id",workoutId);
            jsonObject.put("client_token", UserPreferences.getAuthToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * The positive choice adds equipment 19000 to the user's available equipment, and the negative
     * choice removes it. Cancelling with back or an outside touch changes nothing, but the dismiss
     * listener still runs on any dismissal.
     */
    public void indoorOutdoorOptionSelectorDialog(DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setTitle(R.string.gps_dialog_title);
        alertDialogBuilder.setMessage(R.string.gps_dialog_message);

        alertDialogBuilder.setPositiveButton(R.string.using_treadmill_option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedItemPosition) {
                UserPreferences.addAvailableEquipment(DBSearchUtils.GetObjectWithID(Equipment.class, 19000));
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.outside_option,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        UserPreferences.removeAvailableEquipment(DBSearchUtils.GetObjectWithID(Equipment.class, 19000));
                        dialog.dismiss();
                    }
                });

        if(onDismissListener != null){
            alertDialogBuilder.setOnDismissListener(onDismissListener);
        }

        alertDialogBuilder.create().show();
    }
}
