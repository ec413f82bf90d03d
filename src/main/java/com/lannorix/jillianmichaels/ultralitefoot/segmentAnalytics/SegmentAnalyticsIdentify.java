/*
 * Sends user traits to Segment through identify calls on the shared client. Most single-trait
 * helpers go through identifyPersonalTraits or identifySubscriptionParams and pass null for every
 * other argument, so only the one given trait is put. Null values are skipped, and so are empty
 * strings for the string traits. identifyUserId attaches the stored user id and email and flushes.
 * identifyUserIdIfNotDone calls it only when Segment's recorded user id is missing or differs from
 * the stored one. Every method needs SegmentAnalyticsInit.init to have set the client first.
 */
package com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.segment.analytics.Traits;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONObject;

public class SegmentAnalyticsIdentify extends SegmentAnalyticsCore {

    static public void identifyActiveSubscriber(String activeSubscriber) {
        identifySubscriptionParams(null, null, activeSubscriber, null, null);
    }

    static public void identifyBirthday(Date birthday) {
        identifyPersonalTraits(null, null, null, birthday);
    }

    static public void identifyCouponCode(String couponCode) {
        segmentAnalytics.identify(new Traits().putValue("couponCode", couponCode));
    }

    static public void identifyEmail(String email) {
        identifyPersonalTraits(null, null, email, null);
    }

    static public void identifyFirstName(String firstName) {
        identifyPersonalTraits(firstName, null, null, null);
    }

    /**
     * A null set omits that trait. Each non-null set is sent as an array, in the set's own
     * iteration order, so ids and names are not matched up by position.
     */
    static public void identifyFitnessGoalIds(HashSet<Integer> goalIds, HashSet<String> goalNames) {
        Traits traits = new Traits();
        if (goalIds != null)
            traits.putValue("fitnessGoalId", goalIds.toArray());
        if (goalNames != null)
            traits.putValue("fitnessGoalNames", goalNames.toArray());
        segmentAnalytics.identify(traits);
    }

    static public void identifyFitnessLevel(String fitnessLevel) {
        segmentAnalytics.identify(new Traits().putValue("fitnessLevel", fitnessLevel));
    }

    static public void identifyLastName(String lastName) {
        identifyPersonalTraits(null, lastName, null, null);
    }

    @SuppressLint("SimpleDateFormat")
    static public void identifyPersonalTraits(String firstName, String lastName, String email, Date birthday) {
        Traits traits = new Traits();
        if (firstName != null && !firstName.isEmpty())
            traits.putFirstName(firstName);
        if (lastName != null && !lastName.isEmpty())
            traits.putLastName(lastName);
        if (email != null && !email.isEmpty())
            traits.putEmail(email);
        if (birthday != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            traits.putValue("birthday", dateFormat.format(birthday));
        }
        segmentAnalytics.identify(traits);
    }

    static public void identifySubscriptionDuration(int duration) {
        identifySubscriptionParams(duration, null, null, null, null);
    }

    static public void identifySubscriptionId(long subscriptionId) {
        identifySubscriptionParams(null, null, null, null, subscriptionId);
    }

    /**
     * Only non-null arguments, and tier or activeSubscriber only when non-empty, become traits.
     * For example, identifySubscriptionDuration(12) sends just subscriptionDuration = 12 and
     * leaves the other subscription traits untouched on the Segment side.
     */
    static public void identifySubscriptionParams(Integer duration, String tier, String activeSubscriber, Double price, Long subscriptionId) {
        Traits userParams = new Traits();
        if (duration != null)
            userParams.putValue("subscriptionDuration", duration);
        if (tier != null && !tier.isEmpty())
            userParams.putValue("subscriptionTier", tier);
        if (activeSubscriber != null && !activeSubscriber.isEmpty())
            userParams.putValue("activeSubscriber", activeSubscriber);
        if (price != null)
            userParams.putValue("subscriptionPrice", price);
        if (subscriptionId != null)
            userParams.putValue("subscriptionId", subscriptionId);
        segmentAnalytics.identify(userParams);
    }

    static public void identifySubscriptionPrice(double price) {
        identifySubscriptionParams(null, null, null, price, null);
    }

    static public void identifySubscriptionTier(String tier) {
        identifySubscriptionParams(null, tier, null, null, null);
    }

    /**
     * Does nothing when no user id is stored. Otherwise it ties Segment to that id with the stored
     * email, which may be null or empty. The flush then sends the identify right away instead of
     * leaving it in the batch queue.
     */
    static public void identifyUserId() {
        String email = UserPreferences.getEmail();
        String userId = UserPreferences.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            segmentAnalytics.identify(userId, new Traits().putEmail(email), null);
            segmentAnalytics.flush();
        }
    }

    static public void identifyUserIdIfNotDone() {
        String segmentUserId = segmentAnalytics.getAnalyticsContext().traits().userId();
        String userId = UserPreferences.getUserId();
        // Re-identifies when Segment has no user id or a different one. If the stored id is empty
        // as well, identifyUserId still does nothing, so this check fires again on every call
        // until an id is stored.
        if (TextUtils.isEmpty(segmentUserId) || !segmentUserId.equals(userId)) {
            identifyUserId();
        }
    }

    static public void identifyFromJsonResponse(JSONObject response) {
    }

}
