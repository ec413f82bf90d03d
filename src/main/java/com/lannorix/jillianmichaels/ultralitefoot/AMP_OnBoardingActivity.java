/*
 * Runs a fixed sequence of meal-plan onboarding steps as fragments in one container: it fetches
 * the user's dynamic meal settings at start and submits them after the last step. onCreate builds
 * the ordered step list, shows the first step and starts the fetch, whose response fills
 * settingsBean and enables the continue button. Each continue press has the shown fragment write
 * its selection into the shared bean. Then the next class in the list is instantiated by
 * reflection and pushed on the back stack. After the last step the bean is posted as JSON, and a
 * successful update marks onboarding complete and finishes with RESULT_OK.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.ampFragments.AMP_BatchCookingFragment;
import com.lannorix.jillianmichaels.fragments.ampFragments.AMP_FoodRestrictionsFragment;
import com.lannorix.jillianmichaels.fragments.ampFragments.AMP_NumberOfPeopleFragment;
import com.lannorix.jillianmichaels.fragments.ampFragments.AMP_PickGoalFragment;
import com.lannorix.jillianmichaels.fragments.ampFragments.AMP_PickScheduleFragment;
import com.lannorix.jillianmichaels.fragments.ampFragments.AMP_UpNutritionFragment;
import com.lannorix.jillianmichaels.fragments.ampFragments.BaseAMPFragment;
import com.lannorix.jillianmichaels.md_mj_bean.DynamicMealSettingsBean;
import com.lannorix.jillianmichaels.parsers.DynamicMealSettingsParser;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AMP_OnBoardingActivity extends AMP_SettingsActivity
{
    public static final int REQUEST_CODE_AMP_ONBOARDING = 50102;

    private Button contBtn;

    /**
     * Null until the get-settings response is parsed; continue presses are ignored until then, and
     * every step created afterwards receives this same instance.
     */
    private DynamicMealSettingsBean settingsBean;

    private TextView tvCardTitle;
    private ImageView cardImageView;

    /**
     * Ordered step classes; position sets both navigation order and the 1-based step number
     * reported to analytics.
     */
    private List<Class> fragList;


    private View.OnClickListener onClickListenerContBtn = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Nothing to update or submit before the settings have loaded.
            if(settingsBean==null)
                return;

            BaseAMPFragment currentShowingFragment = getCurrentShowingFragment();

            // The fragment writes its UI state into the shared bean before either save path reads
            // it.
            if(currentShowingFragment != null)
                currentShowingFragment.updateSettingsWithSelection();

            /**
             * If the current presented fragment wants to override the "save()"
             * function. Then the developer has to explicitly call save function
             * at the end.
             */
            if(currentShowingFragment != null && currentShowingFragment.shouldOverrideSaveFunction())
            {
                currentShowingFragment.save();
            }
            else
            {
                saveAndPresentNextFragment();
            }
        }
    };

    /**
     * The Handler is created while the activity is constructed, so on the main thread, and
     * onReceiveResult runs there and may touch views.
     */
    private ResultReceiver receiver = new ResultReceiver(new Handler())
    {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {

            if(resultData != null)
            {
                // Same key the request intent carries from getIntentForService.
                boolean canHideProgress = resultData.getBoolean("can_hide_visible_progress_bar");

                if(canHideProgress)
                {
                    hideGlobalLoadView();
                }
            }

            if(resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE)
            {
                WebApiResponse response = (WebApiResponse) resultData.getParcelable("web_api_response");

                if(response.getException() == null)
                {
                    if(response.getHttpStatusCode() == 200)
                    {
                        // WS_Type holds the enum ordinal, so comparing ordinals tells which
                        // request this response answers.
                        int serviceType = resultData.getInt("WS_Type");

                        if(serviceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_DYN_MEAL_SETTINGS.ordinal())
                        {
                            String jsonResponseString = response.getJsonResponseString();
                            DynamicMealSettingsParser parser = new DynamicMealSettingsParser();
                            settingsBean =  parser.parse(jsonResponseString);

                            BaseAMPFragment currentShowingFragment = getCurrentShowingFragment();
                            contBtn.setEnabled(true);

                            // The first step was created before settings arrived, so it gets the
                            // bean now; later steps get it in getNextFragment.
                            if(currentShowingFragment != null)
                                currentShowingFragment.setSettingsBean(settingsBean);
                        }
                        else if(serviceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPDATE_DYN_MEAL_SETTINGS.ordinal())
                        {
                            //Set that user has completed AMP.
                            UserPreferences.setUserCompletedAMPOnboarding(true);
                            // Once onboarding is done, deferral is no longer allowed and any
                            // scheduled live date is cleared.
                            UserPreferences.setUserCanDeferAMP(false);
                            UserPreferences.setAMPLiveDate(null);
                            SegmentAnalyticsTrack.AmpAndMeals.ampOnboardingCompleted();
                            AMP_OnBoardingActivity.this.setResult(Activity.RESULT_OK);
                            AMP_OnBoardingActivity.this.finish();
                        }
                    }
                    else
                    {
                        hideGlobalLoadView();
                        String errorMessage = UtilityMethods.parseErrorMessage(response.getHttpErrorMessage());
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                /**
                 * Some other error.
                 */
                else
                {
                    hideGlobalLoadView();
                    String errorMessage = UtilityMethods.parseErrorMessage(response.getHttpErrorMessage());
                    // With no parsed HTTP message, fall back to the exception text, replacing a
                    // host-resolution failure with a connectivity message.
                    if(TextUtils.isEmpty(errorMessage))
                    {
                        errorMessage = response.getException().getMessage();

                        if(!TextUtils.isEmpty(errorMessage) && errorMessage.contains("Unable to resolve host"))
                            errorMessage = "Sorry, no internet connectivity. Switch your network.";

                    }

                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    };


    public void initLayout(int drawableId){
        cardImageView.setImageResource(drawableId);
    }

    public void setHeading(String headingTxt){

        tvCardTitle.setText(headingTxt);
    }

    public void setButtonText(String buttonText){

        contBtn.setText(buttonText);
    }

    public void uploadInfo() {}

    public void downloadInfo() {}

    public void hitOptIn() {}

    /**
     * Replaces the container's content, tagging the fragment with its simple class name; the
     * back-stack entry gets the same name, which getCurrentShowingFragment relies on to find it. A
     * null fragment, e.g. from failed reflection, is ignored.
     */
    private void addFragment(BaseAMPFragment fragmentToBeAdded, boolean addTObackStack)
    {
        if(fragmentToBeAdded == null)
            return;

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction = fragmentTransaction.replace(R.id.amp_frame_container, fragmentToBeAdded, fragmentToBeAdded.getClass().getSimpleName());

        // The first step is added without a back-stack entry, so Back on it reaches the
        // empty-stack branch of onBackPressed and leaves the activity.
        if(addTObackStack)
            fragmentTransaction = fragmentTransaction.addToBackStack(fragmentToBeAdded.getClass().getSimpleName());

       fragmentTransaction.commit();
    }

    private Pair<String, Integer> getFragmentIndexAndClassName(BaseAMPFragment fragment)
    {
        int fragIndex = -1;
        String fragName = "";
        try
        {
            fragName = fragment.getClass().getSimpleName();
            // indexOf gives -1 for a class not in the list, so the result is 0; the first step
            // gives 0 + 1 = 1. A null fragment throws at getClass, leaving ("", -1).
            fragIndex = fragList.indexOf(fragment.getClass()) + 1;
        }
        catch (Exception e)
        {
            fragName = "";
        }

        return new Pair<>(fragName, fragIndex);
    }

    /**
     * The top back-stack entry's name is the shown fragment's tag. An empty stack means only the
     * first step is showing, found under the AMP_UpNutritionFragment tag. Returns null when no
     * fragment has that tag.
     */
    protected BaseAMPFragment getCurrentShowingFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        int countOfStackIndex = fm.getBackStackEntryCount();
        String topMostfragmentName = null;

        if(countOfStackIndex > 0)
        {
            FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);

            if(backStackEntry != null)
            {
                topMostfragmentName = backStackEntry.getName();
            }
        }

        Fragment currentFragment = fm.findFragmentByTag
                (
                        (TextUtils.isEmpty(topMostfragmentName)) ? AMP_UpNutritionFragment.class.getSimpleName() : topMostfragmentName
                );

        return (currentFragment != null) ? (BaseAMPFragment)currentFragment : null;
    }

    /**
     * Linear walk over fragList. Example: active AMP_PickGoalFragment: first
     * AMP_UpNutritionFragment does not match, advance to AMP_PickGoalFragment, which matches, so
     * the result is AMP_PickScheduleFragment. When the walk reaches the last class, hasNext is
     * false before any match test, so the last step, or a fragment not in the list, yields null.
     * With no active fragment the first class is chosen.
     */
    protected BaseAMPFragment getNextFragment(BaseAMPFragment activeFragmentRef, Bundle extras)
    {
        BaseAMPFragment fragToBeReturned = null;
        Class foundClass = null;
        Iterator<Class> fragListItr = fragList.iterator();
        Class classToBeIntanciated = fragListItr.next();

        // Picks the first class when there is no active fragment, otherwise the class following the active one.
        while (classToBeIntanciated != null && foundClass == null)
        {
            if(activeFragmentRef == null)
            {
                foundClass = classToBeIntanciated;
            }
            else
            {
                if(fragListItr.hasNext())
                {
                    if(classToBeIntanciated.isInstance(activeFragmentRef))
                    {
                        foundClass = fragListItr.next();
                        classToBeIntanciated = foundClass;
                    }
                    else
                    {
                        classToBeIntanciated = fragListItr.next();
                    }
                }
                else
                {
                    classToBeIntanciated = null;
                }
            }
        }

        if(foundClass != null)
        {
            try
            {
                // Each step class must declare a static instanceOf(Bundle) factory; it is invoked
                // with a null receiver. If reflection fails, fragToBeReturned stays null.
                Method method = foundClass.getDeclaredMethod("instanceOf", Bundle.class);
                fragToBeReturned = (BaseAMPFragment) method.invoke(null, extras);
            }
            catch (SecurityException
                    | IllegalArgumentException
                    | NoSuchMethodException
                    | IllegalAccessException
                    | InvocationTargetException e)
            {
            }

            if(this.settingsBean != null)
                fragToBeReturned.setSettingsBean(this.settingsBean);
        }

        return fragToBeReturned;
    }

    /**
     * Either pushes the step after the shown one and reports the step just left to analytics, or,
     * when the shown step is the last, sends the whole settings bean to the update service.
     */
    public void saveAndPresentNextFragment()
    {
        BaseAMPFragment activitiveFragment = getCurrentShowingFragment();

        BaseAMPFragment nextFragment = getNextFragment(activitiveFragment, null);

        if(nextFragment != null)
        {
            addFragment(nextFragment, true);

            // Reports the fragment being left, not the new one; leaving the first step reports
            // ("AMP_UpNutritionFragment", 1).
            Pair<String, Integer> fragInfo = getFragmentIndexAndClassName(activitiveFragment);

            SegmentAnalyticsTrack.AmpAndMeals.ampStepCompleted
                    (
                            fragInfo.first,
                            fragInfo.second
                    );
        }
        else
        {
            Intent serviceIntent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPDATE_DYN_MEAL_SETTINGS, true, true);
            // The complete bean is sent as one JSON string; its success response is what finishes
            // the activity.
            serviceIntent.putExtra("json_data", settingsBean.toJSONObject().toString());
            AMP_OnBoardingActivity.this.startService(serviceIntent);
        }
    }

    /**
     * Builds an explicit intent for the API service carrying this activity's receiver, so the
     * service can deliver results back. The hide flag is read back from the result bundle under
     * the same key. Optionally shows the global loading view first.
     */
    protected Intent getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES serviceType, boolean showGlobalLoadView, boolean canHideLoadView)
    {
        if(showGlobalLoadView)
            showGlobalLoadView(true, null, null, null, 0);

        Intent intent = new Intent(Intent.ACTION_SYNC, null, AMP_OnBoardingActivity.this, UltralitefootAPIService.class);

        intent.putExtra("can_hide_visible_progress_bar", canHideLoadView);
        intent.putExtra("status_reciever", receiver);
        intent.putExtra("WS_Type", serviceType.ordinal());

        return intent;
    }

    protected void hitDynSettingsApi()
    {
        Intent serviceIntent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_DYN_MEAL_SETTINGS, true, true);
        AMP_OnBoardingActivity.this.startService(serviceIntent);
    }

    @Override
    public void onBackPressed()
    {
        // The default handling pops a step while back-stack entries remain. With none left,
        // onboarding counts as postponed and the activity closes with RESULT_CANCELED.
        if(this.getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            SegmentAnalyticsTrack.AmpAndMeals.ampOnboardingPostponed();
            AMP_OnBoardingActivity.this.setResult(Activity.RESULT_CANCELED);
            AMP_OnBoardingActivity.this.finish();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SegmentAnalyticsTrack.AmpAndMeals.ampOnboardingStarted();

        // The order here is the order the steps are presented in.
        fragList =   new ArrayList<>
                (
                    Arrays.asList
                    (
                        AMP_UpNutritionFragment.class,
                        AMP_PickGoalFragment.class,
                        AMP_PickScheduleFragment.class,
                        AMP_NumberOfPeopleFragment.class,
                        AMP_BatchCookingFragment.class,
                        AMP_FoodRestrictionsFragment.class
                    )
                );

        setContentView(R.layout.activity_amp_onboard);

        cardImageView = (ImageView) findViewById(R.id.amp_card_image);
        tvCardTitle = (TextView) findViewById(R.id.amp_title);
        contBtn = (Button) findViewById(R.id.continue_btn);

        initActionBar();

        // On recreation the FragmentManager restores the shown fragments and back stack, so adding
        // the first step again would duplicate it.
        if(savedInstanceState == null)
            addFragment(getNextFragment(null, savedInstanceState), false);

        contBtn.setOnClickListener(onClickListenerContBtn);

        // Runs on every creation, including recreation, because settingsBean is not kept in saved
        // state.
        hitDynSettingsApi();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
