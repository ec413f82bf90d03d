/*
 * Groups Segment track calls by app area into static nested classes. Each method sends one fixed
 * event name, sometimes with Properties built from its arguments. All of them use the shared
 * client from SegmentAnalyticsCore, so SegmentAnalyticsInit.init must have run first. Onboarding
 * and AMP onboarding events, AMP steps and sign-out flush right after tracking, so they are sent
 * at once. AppOnboarding remembers the last step name to drop repeated step events, and
 * Login.signedOut resets Segment identity after flushing.
 */
package com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics;

import com.lannorix.jillianmichaels.fragments.CancelSubscriptionBaseFragment;
import com.segment.analytics.Properties;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class SegmentAnalyticsTrack extends SegmentAnalyticsCore {

// AppOnboarding
public static class AppOnboarding {

    /**
     * The process-wide name of the last step sent. It starts empty and is never cleared, so only
     * back-to-back repeats are dropped: the steps A, A, B, A send A, B, A.
     */
    private static String lastOnboardingStep = "";

    static public void fitnessLevelEntered(String fitnessLevel) {
    }

    static public void fitnessPreferenceEntered(HashSet<Integer> goalIds, HashSet<String> goalNames) {
    }

    /**
     * Both sets must be non-null because toArray is called on each. They are sent as arrays under
     * goals_ids and goal_names.
     */
    static public void goalsSelected(HashSet<Integer> goalIds, HashSet<String> goalNames) {
        segmentAnalytics.track("Goals Selected", new Properties().putValue("goals_ids", goalIds.toArray()).putValue("goal_names", goalNames.toArray()));
    }

    /**
     * stepName must be non-null since equals is called on it. The name is recorded before
     * tracking, so a step counts as sent even if the event is later lost.
     */
    static public void onBoardingStepCompleted(String stepName, int stepNumber, String videoVersion) {
        // Send only if the step name differs from the prev step's name
        if (stepName.equals(lastOnboardingStep))
            return;
        lastOnboardingStep = stepName;

        segmentAnalytics.track("Onboarding Step Completed", new Properties().putValue("step_name", stepName).putValue("step_number", stepNumber).putValue("version", videoVersion));
    }

    /**
     * The flush sends the event immediately instead of waiting for the next batch, as with
     * onboardingStarted.
     */
    static public void onboardingCompleted() {
        segmentAnalytics.track("Onboarding Completed");
        segmentAnalytics.flush();
    }

    static public void onboardingStarted() {
        segmentAnalytics.track("Onboarding Started");
        segmentAnalytics.flush();
    }

    static public void welcomeLogin() {
        segmentAnalytics.track("Welcome Login");
    }
}



// Ecommerce
public static class Ecommerce {

    static public void planSelected(Properties productInfo) {
        // The caller's Properties are forwarded unchanged through SegmentAnalyticsCore.track.
        SegmentAnalyticsTrack.track("Plan Selected", productInfo);
    }

    /**
     * The duration goes under "quantity" with term "month". A 12-month plan at 89.99 therefore
     * sends quantity 12, price 89.99 and the store currency given.
     */
    static public void productClicked(int duration, double price, String currency, String SKU) {
        segmentAnalytics.track("Product Clicked", new Properties().putSku(SKU).putPrice(price)
                .putCurrency(currency).putValue("term", "month").putValue("quantity", duration));
    }

    static public void checkoutStarted(SegmentUtils.ProductInfo productInfo) {
        // Unlike productClicked, this reports the USD list price from ProductInfo.usdPrice, not
        // the store price, as built by SegmentUtils.getPurchaseFormattedProperties.
        SegmentAnalyticsTrack.track("Checkout Started", SegmentUtils.getPurchaseFormattedProperties(productInfo));
    }

    static public void orderCompleted(SegmentUtils.ProductInfo productInfo) {
        SegmentAnalyticsTrack.track("Order Completed", SegmentUtils.getPurchaseFormattedProperties(productInfo));
    }

    static public void orderFailed(String message, SegmentUtils.ProductInfo productInfo) {
        // The failure message is added to the same purchase-shaped properties used by
        // orderCompleted.
        Properties properties = SegmentUtils.getPurchaseFormattedProperties(productInfo);
        properties.putValue("error_msg", message);
        SegmentAnalyticsTrack.track("Order Failed", properties);
    }

    static public void promotionClicked() {
        segmentAnalytics.track("Promotion Clicked");
    }

    static public void couponApplied(String couponCode) {
        segmentAnalytics.track("Coupon Applied", new Properties().putCoupon(couponCode));
    }

    static public void couponEntered(String couponCode) {
        segmentAnalytics.track("Coupon Entered", new Properties().putCoupon(couponCode));
    }

    static public void trialEnded() {
        segmentAnalytics.track("Trial Ended");
    }

    static public void trialSubscriptionPurchased(String sku, BigDecimal value) {
        // value must be non-null. It is converted to double, so a decimal such as 89.99 is sent as
        // the nearest double value.
        segmentAnalytics.track("Trial Subscription Purchased", new Properties().putSku(sku).putValue("trail_conversion_price", value.doubleValue()));
    }

    static public void nynyCardPresented() {
        segmentAnalytics.track("NYNY Card Presented");
    }

    static public void nynyCardTapped() {
        segmentAnalytics.track("NYNY Card Tapped");
    }

    static public void backToCancelSubscription(CancelSubscriptionBaseFragment.StepNumber stepNumber) {
        // The step is sent as the enum ordinal, so reordering the StepNumber constants changes the
        // numbers reported here and in cancelSubscriptionFlow.
        segmentAnalytics.track("Back To Cancel Subscription", new Properties().putValue("step_number", stepNumber.ordinal()));
    }

    /**
     * Nests a questionnaire object that holds only the reason and return-willingness answers
     * present in params, looked up by the CancelFeedbackKeys names. With null params, the
     * questionnaire is empty and user_email is left out.
     */
    static public void cancelSubscriptionFlow(CancelSubscriptionBaseFragment.StepNumber stepNumber, HashMap<String, String> params) {
        int step = (stepNumber).ordinal();

        Properties questionnaireProps = new Properties();
        String keyReasonForCancel = CancelSubscriptionBaseFragment.CancelFeedbackKeys.KEY_REASON_FOR_CANCEL.toString();
        if (params != null && params.containsKey(keyReasonForCancel))
            questionnaireProps.putValue("key_reason_for_cancel", params.get(keyReasonForCancel));
        String keyIsUserWillingToReturn = CancelSubscriptionBaseFragment.CancelFeedbackKeys.KEY_IS_USER_WILLING_TO_RETURN.toString();
        if (params != null && params.containsKey(keyIsUserWillingToReturn))
            questionnaireProps.putValue("is_user_willing_to_come_back", params.get(keyIsUserWillingToReturn));


        Properties properties = new Properties()
                .putValue("step_number", step)
                .putValue("questionnaire", questionnaireProps);
        // When params is non-null but has no "user_email" entry, the key is still put with a null
        // value.
        if (params != null)
            properties.putValue("user_email", params.get("user_email"));

        segmentAnalytics.track("Cancel Subscription Flow", properties);
    }

    static public void cancelSubscriptionStarted() {
        segmentAnalytics.track("Cancel Subscription Started");
    }

    static public void changeSubscriptionError(String errorMsg) {
        segmentAnalytics.track("Change Subscription Error", new Properties().putValue("message", errorMsg));
    }

    static public void exitingBackToCancelSubscription() {
        segmentAnalytics.track("Exiting Back To Cancel Subscription");
    }

    static public void restorePurchase(String versionName, String className) {
        // The caller's version name and class name are sent as given.
        segmentAnalytics.track("Restore Purchase", new Properties().putValue("class_name", className).putValue("version", versionName));
    }

    static public void nynyUpgradeSuccessful() {
        segmentAnalytics.track("NYNY Upgrade Successful");
    }

    static public void subscribePageLaunched(String pageName) {
        segmentAnalytics.track("Subscribe Page Launched", new Properties().putValue("view_name", pageName));
    }
}


// Login
public static class Login {

    static public void signedIn() {
        segmentAnalytics.track("Signed In");
    }

    static public void signedOut() {
        segmentAnalytics.track("Signed Out");
        // The flush comes before reset, so the Signed Out event and anything still queued go out
        // before the stored identity is cleared.
        segmentAnalytics.flush();

        // Resets the persisted anonymous id and traits
        segmentAnalytics.reset();
    }

    static public void signedUp() {
        segmentAnalytics.track("Signed Up");
    }
}

// PushNotifications
public static class PushNotifications {

    /**
     * Push-notification events carry no properties; each method maps one permission outcome to a
     * fixed event name.
     */
    static public void pnAllowed() {
        segmentAnalytics.track("Push Notifications Allowed");
    }

    static public void pnDenied() {
        segmentAnalytics.track("Push Notifications Denied");
    }

    static public void pnPermissionsError() {
        segmentAnalytics.track("Push Notifications Permissions Error");
    }

    static public void pnAskedPermissions() {
        segmentAnalytics.track("Push Notifications Asked Permissions");
    }

    static public void pnNoticeDisplayed() {
        segmentAnalytics.track("Push Notifications Notice Displayed");
    }

    static public void pnNotInterested() {
        segmentAnalytics.track("Push Notifications Not Interested");
    }
}


// AmpAndMeals
public static class AmpAndMeals {

    static public void mealRecipeClicked(String recipeName, String recipeUrl) {
        segmentAnalytics.track("Meal Recipe Clicked", new Properties().putValue("recipe_name", recipeName).putValue("recipe_url", recipeUrl));
    }


    /**
     * Calories are sent as an integer, and the meal type and time as the caller's strings,
     * unparsed.
     */
    static public void mealLogSubmitted(String foodName, int calories, String type, String time) {
        segmentAnalytics.track("Meal Log Submitted", new Properties().putValue("food_name", foodName).putValue("meal_type", type).putValue("time", time).putValue("calories", calories));
    }

    /**
     * AMP onboarding events flush at once, like app onboarding started and completed.
     */
    static public void ampOnboardingCompleted() {
        segmentAnalytics.track("AMP Onboarding Completed");
        segmentAnalytics.flush();
    }

    static public void ampOnboardingStarted() {
        segmentAnalytics.track("AMP Onboarding Started");
        segmentAnalytics.flush();
    }

    static public void ampOnboardingPostponed() {
        segmentAnalytics.track("AMP Onboarding Postponed");
        segmentAnalytics.flush();
    }

    static public void mealPlanSelected() {
        segmentAnalytics.track("Meal Plan Selected");
    }

    /**
     * Unlike onBoardingStepCompleted, steps are not deduplicated here: every call sends and
     * flushes, even for the same step twice.
     */
    static public void ampStepCompleted(String stepName, int stepNum) {
        segmentAnalytics.track("AMP Step Completed", new Properties().putValue("step_name", stepName).putValue("step_number", stepNum));
        segmentAnalytics.flush();
    }
}



// ReferralAndPromo
public static class ReferralAndPromo {

    static public void inviteSent() {
        segmentAnalytics.track("Invite Sent");
    }

    static public void refereeRewardActivated() {
        segmentAnalytics.track("Referee Reward Activated");
    }

    static public void refererRewardSeen() {
        segmentAnalytics.track("Referer Reward Seen");
    }

    /**
     * Banner name and type are passed through as given.
     */
    static public void bannerClicked(String bannerName, String bannerType) {
        segmentAnalytics.track("Banner Clicked", new Properties().putValue("banner_name", bannerName).putValue("banner_type", bannerType));
    }
}


// Workout
public static class Workout {
    static public void workoutClicked(String workoutName) {
        // The workout name is the only property; workoutComplete sends the same shape under its
        // own event name.
        segmentAnalytics.track("Workout Clicked", new Properties().putValue("workout_name", workoutName));
    }

    static public void workoutComplete(String workoutName) {
        segmentAnalytics.track("Workout Complete", new Properties().putValue("workout_name", workoutName));
    }

    static public void circuitClicked() {
        segmentAnalytics.track("Circuit Clicked");
    }
}


// OtherEvents
public static class OtherEvents {
    static public void contentShared(String platform) {
        // The type is fixed to "Workout Completion Selfie" for every share; only the platform
        // varies.
        segmentAnalytics.track("Content Shared", new Properties().putValue("type", "Workout Completion Selfie").putValue("social_platform", platform));
    }

    static public void openedForum() {
        segmentAnalytics.track("Opened Forum");
    }

    static public void openedPodcasts() {
        segmentAnalytics.track("Opened Podcasts");
    }

    static public void openedBlog() {
        segmentAnalytics.track("Opened Blog");
    }

    static public void progressPictureTaken() {
        segmentAnalytics.track("Progress Picture Taken");
    }

    static public void weightUpdated(double weightInKg) {
        // The caller must convert to kilograms first, since the value is sent as is.
        segmentAnalytics.track("Weight Updated", new Properties().putValue("weight_in_kg", weightInKg));
    }

    static public void openedFaq() {
        segmentAnalytics.track("Opened FAQ");
    }


    static public void introVideo(String action, String versionName) {
        segmentAnalytics.track("Intro Video", new Properties().putValue("action", action).putValue("version", versionName));
    }


    static public void genericEvent(String eventName) {
        // The event name is used exactly as given, with no properties.
        segmentAnalytics.track(eventName);
    }


}


// Video
public static class Video {

    /**
     * Most video events carry no properties; only playbackStarted and playbackPaused add
     * exercise_name.
     */
    static public void contentPlaying() {
        segmentAnalytics.track("Video Content Playing");
    }

    static public void contentStarted() {
        segmentAnalytics.track("Video Content Started");
    }

    static public void contentCompleted() {

        segmentAnalytics.track("Video Content Completed");
    }

    static public void playbackStarted(String exerciseName) {
        segmentAnalytics.track("Video Playback Started", new Properties().putValue("exercise_name", exerciseName));
    }

    static public void playbackBufferStarted() {
        segmentAnalytics.track("Video Playback Buffer Started");
    }

    static public void playbackComplete() {
        segmentAnalytics.track("Video Playback Complete");
    }

    static public void playbackSeekCompleted() {
        segmentAnalytics.track("Video Playback Seek Completed");
    }

    static public void playbackSeekStarted() {
        segmentAnalytics.track("Video Playback Seek Started");
    }

    static public void playbackPaused(String exerciseName) {
        segmentAnalytics.track("Video Playback Paused", new Properties().putValue("exercise_name", exerciseName));
    }

    static public void playbackResumed() {
        segmentAnalytics.track("Video Playback Resumed");
    }

    static public void playbackInterrupted() {
        segmentAnalytics.track("Video Playback Interrupted");
    }
}

// DeepLink
public static class DeepLink {

    /**
     * Reads "~referring_link" at the top level and then inside the nested "data" object. If params
     * is null or neither holds the link, the URL sent is the empty string. For example,
     * {"data":{"~referring_link":"x"}} sends url x, and the provider is always "Branch Metrics".
     */
    static public void deepLinkOpened(JSONObject params) {
        String deepLinkUrl = "";

        if (params != null) {
            deepLinkUrl = params.optString("~referring_link", "");
            if (deepLinkUrl.isEmpty()) { // fall back to the nested "data" object
                JSONObject dataObject = params.optJSONObject("data");
                if (dataObject != null)
                    deepLinkUrl = dataObject.optString("~referring_link", "");
            }

        }
        segmentAnalytics.track("Deep Link Opened", new Properties().putValue("provider", "Branch Metrics").putUrl(deepLinkUrl));
    }
}


}
