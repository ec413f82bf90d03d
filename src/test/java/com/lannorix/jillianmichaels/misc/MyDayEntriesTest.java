package com.lannorix.jillianmichaels.misc;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsatec.galloway.R;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.AMP_OnBoardingActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.lannorix.jillianmichaels.misc.ServerSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My-Day entries (M1-M5) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayEntriesTest {

    private ServerSession server;

    @Before
    public void setUp() throws Exception {
        server = new ServerSession().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** M5: the six AMP steps, each showing its card, then the settings are saved on the server. */
    @Test
    public void ampOnboarding_walksTheSixStepsAndSavesTheSettings() throws Exception {
        ActivityController<AMP_OnBoardingActivity> controller = Robolectric.buildActivity(AMP_OnBoardingActivity.class).setup();
        AMP_OnBoardingActivity activity = controller.get();
        Button next = activity.findViewById(R.id.continue_btn);
        TextView title = activity.findViewById(R.id.amp_title);
        server.runApi(); // WS_GET_DYN_MEAL_SETTINGS

        assertEquals("AMP Up Your Nutrition", title.getText().toString());
        assertEquals("Start Now", next.getText().toString());
        assertTrue(next.isEnabled());

        next.performClick();
        idle();
        assertEquals("Pick your Goal", title.getText().toString());
        RadioGroup goals = activity.findViewById(R.id.goal_group);
        goals.check(goals.getChildAt(1).getId());

        next.performClick();
        idle();
        assertEquals("Pick your Schedule", title.getText().toString());
        CheckBox sunday = activity.findViewById(R.id.checkbox_sunday);
        sunday.setChecked(!sunday.isChecked());
        boolean sundayWanted = sunday.isChecked();

        next.performClick();
        idle();
        assertEquals("Number of People", title.getText().toString());
        next.performClick();
        idle();
        assertEquals("Batch Cooking", title.getText().toString());
        next.performClick();
        server.runApi(); // WS_GET_INGREDIENT_MACROS
        assertEquals("Food Restrictions", title.getText().toString());
        assertEquals("Finish", next.getText().toString());
        ListView macros = activity.findViewById(R.id.food_restrictions_list_view);
        assertTrue(macros.getAdapter().getCount() > 0);

        next.performClick();
        server.runApi(); // WS_UPDATE_INGREDIENT_MACROS, then WS_UPDATE_DYN_MEAL_SETTINGS

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserPreferences.userCompletedAMPOnboarding());
        JSONObject saved = new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_DYN_MEAL_SETTINGS, null)
                .getJsonResponseString());
        assertEquals(sundayWanted ? 1 : 0, saved.getJSONObject("preferences").getInt("sunday_settings"));
        assertEquals(saved.getJSONArray("calorie_plans").getJSONObject(1).getInt("id"), saved.getInt("current_calorie_plan"));
    }

    /** M5: backing out of the first step postpones the onboarding. */
    @Test
    public void ampOnboarding_backOnFirstStepCancels() {
        ActivityController<AMP_OnBoardingActivity> controller = Robolectric.buildActivity(AMP_OnBoardingActivity.class).setup();
        server.runApi();
        controller.get().onBackPressed();
        idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertFalse(UserPreferences.userCompletedAMPOnboarding());
    }
}
