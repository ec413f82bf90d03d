/*
 * STAND-IN SERVER state and endpoints (part of standin.server.StandInServer): everything lives in
 * memory and is lost on stop. Routine groups, plans, tips, rewards, resources and weather places
 * come from data.json; everything a user sends is kept per user and read back by My Day, My
 * Journey, history and the other GET endpoints.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ServerState {

    static final String JSON_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    final JsonObject data;
    final Map<String, User> usersByEmail = new HashMap<>();
    final Map<String, User> usersByToken = new HashMap<>();
    final Map<Integer, JsonObject> routines = new HashMap<>();
    final Map<Integer, JsonObject> groupOfRoutine = new HashMap<>();
    final Map<Integer, String> holderOfRoutine = new HashMap<>();
    /** data.json's templates by id: [id, day, title, length in seconds]. */
    final Map<Integer, JsonArray> templates = new HashMap<>();
    final Map<Integer, byte[]> photoFiles = new HashMap<>();
    private int nextId = 1;

    /**
     * One account (guest or registered) and everything it has sent.
     */
    public static class User {
        int id;
        String email;
        String password;
        String token;
        boolean guest;
        boolean redeemedOffer;
        JsonObject prefs = new JsonObject();
        JsonObject subscription;
        JsonObject mealSettings;
        final Map<Integer, Boolean> macros = new HashMap<>();
        final List<JsonObject> weights = new ArrayList<>();
        final List<JsonObject> meals = new ArrayList<>();
        final List<JsonObject> photos = new ArrayList<>();
        final List<JsonObject> workouts = new ArrayList<>();
        final List<JsonObject> schedules = new ArrayList<>();
        final Map<Integer, JsonObject> interactions = new LinkedHashMap<>();
        final List<JsonObject> earnedRewards = new ArrayList<>();
    }

    ServerState(JsonObject data) {
        this.data = data;
        for (JsonElement holder : data.getAsJsonArray("routine_group_types")) {
            for (JsonElement group : holder.getAsJsonObject().getAsJsonArray("routine_groups")) {
                for (JsonElement routine : group.getAsJsonObject().getAsJsonArray("routines")) {
                    int id = routine.getAsJsonObject().get("id").getAsInt();
                    routines.put(id, routine.getAsJsonObject());
                    groupOfRoutine.put(id, group.getAsJsonObject());
                    holderOfRoutine.put(id, holder.getAsJsonObject().get("name").getAsString());
                    for (JsonElement template : routine.getAsJsonObject().getAsJsonArray("templates")) {
                        templates.put(template.getAsJsonArray().get(0).getAsInt(), template.getAsJsonArray());
                    }
                }
            }
        }
    }

    public User userForToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    // ---------------------------------------------------------------- helpers

    static String dateString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(JSON_DATE, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static String dayString(LocalDate day) {
        return dateString(Date.from(day.atStartOfDay().toInstant(ZoneOffset.UTC)));
    }

    static LocalDate dayOf(String jsonDate) {
        if (jsonDate == null || jsonDate.length() < 10) {
            return null;
        }
        try {
            return LocalDate.parse(jsonDate.substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate dayOfSeconds(double seconds) {
        return java.time.Instant.ofEpochMilli((long) (seconds * 1000)).atZone(ZoneOffset.UTC).toLocalDate();
    }

    static String str(JsonObject object, String key) {
        JsonElement e = object == null ? null : object.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject object, String key) {
        JsonElement e = object == null ? null : object.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static JsonObject status(String status, String message) {
        JsonObject object = new JsonObject();
        object.addProperty("status", status);
        if (message != null) {
            object.addProperty("messages", message);
        }
        return object;
    }

    private int newId() {
        return nextId++;
    }

    private JsonObject findById(List<JsonObject> list, long id) {
        for (JsonObject item : list) {
            if ((long) num(item, "id") == id) {
                return item;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- API

    StandInServer.Reply api(StandInServer.Call call, String path) {
        String m = call.method;
        String[] parts = path.split("/");
        // Calls that need no account.
        switch (m + " " + path) {
            case "POST users/sign_in": return signIn(call.json());
            case "POST users": return signUp(call.json(), userForToken(call.param("client_token")));
            case "POST users/guest": return registerGuest(call.json());
            case "POST users/password": return forgotPassword(call.json());
            case "GET country": {
                JsonObject country = new JsonObject();
                country.addProperty("country", data.get("country").getAsString());
                return StandInServer.Reply.ok(country);
            }
            case "GET routine_groups": return StandInServer.Reply.ok(data.getAsJsonArray("routine_group_types"));
            case "GET routine_groups/personalised": return StandInServer.Reply.ok(personalisedRoutineGroups(userForToken(call.param("client_token"))));
            case "GET meal_plans": return StandInServer.Reply.ok(wrap("meal_plans", data.get("meal_plans")));
            case "GET goals": return StandInServer.Reply.ok(wrap("goals", data.get("goals")));
            case "GET fitness_preferences": return StandInServer.Reply.ok(wrap("fitness_preferences", data.get("fitness_preferences")));
            case "GET resources": return StandInServer.Reply.ok(data.get("resources"));
            default: break;
        }
        User user = userForToken(call.param("client_token"));
        if (user == null) {
            return StandInServer.Reply.error(403, "Please sign in again.");
        }
        switch (m + " " + path) {
            case "GET users/me": return StandInServer.Reply.ok(userJson(user));
            case "PUT users/me":
            case "POST users/me/preferences":
                mergePrefs(user, call.json());
                return StandInServer.Reply.ok(userJson(user));
            case "DELETE users/me/firebase_token":
                user.prefs.remove("firebase_device_token");
                return StandInServer.Reply.ok(status("success", "Device token cleared."));
            case "GET ab_test": {
                JsonObject ab = new JsonObject();
                ab.addProperty("ab_token", user.id % 2 == 0 ? "A" : "B");
                return StandInServer.Reply.ok(ab);
            }
            case "POST redeem_offer": return redeemOffer(user, call.json());
            case "POST subscriptions": return addSubscription(user, call.json());
            case "GET subscriptions": return StandInServer.Reply.ok(subscriptionJson(user));
            case "GET my_day": return StandInServer.Reply.ok(myDay(user, call.param("date")));
            case "DELETE my_day": return StandInServer.Reply.ok(resetMyDay(user));
            case "POST my_day/interactions": return StandInServer.Reply.ok(storeInteractions(user, call.json()));
            case "GET my_journey": return StandInServer.Reply.ok(myJourney(user, call.baseUrl));
            case "POST weights": return weight(user, call.json(), "add");
            case "PUT weights": return weight(user, call.json(), "edit");
            case "DELETE weights": return weight(user, call.json(), "delete");
            case "POST meal_records":
            case "PUT meal_records": return mealRecord(user, call.json());
            case "DELETE meal_records": return deleteById(user.meals, call.json().getAsJsonObject("meal_record"), "Meal entry");
            case "PUT user_photos": return uploadPhoto(user, call, "true".equals(call.param("is_profile_pic")));
            case "DELETE user_photos": return deletePhoto(user, call.json());
            case "POST data_entries/schedule": return schedule(user, call.json());
            case "PUT completed_workouts/upload": return uploadWorkouts(user, call.bodyText());
            case "GET completed_workouts/history": return StandInServer.Reply.ok(history(user));
            case "GET dynamic_meal_settings": return StandInServer.Reply.ok(mealSettings(user));
            case "PUT dynamic_meal_settings": return updateMealSettings(user, call.json());
            case "GET ingredient_macros": return StandInServer.Reply.ok(macros(user));
            case "PUT ingredient_macros": return updateMacros(user, call.json());
            case "GET promo": return StandInServer.Reply.ok(promo(user));
            case "GET earned_rewards": return StandInServer.Reply.ok(wrap("earned_rewards", earnedRewards(user)));
            default: break;
        }
        if (parts.length == 2 && parts[0].equals("completed_workouts")) {
            JsonObject workout = findById(user.workouts, parseInt(parts[1]));
            if (workout == null) {
                return StandInServer.Reply.error(404, "Workout not found.");
            }
            if (m.equals("GET")) {
                return StandInServer.Reply.ok(wrap("data", workoutInfo(workout)));
            }
            if (m.equals("DELETE")) {
                user.workouts.remove(workout);
                return StandInServer.Reply.ok(status("success", "Workout deleted."));
            }
        }
        if (parts.length == 3 && parts[0].equals("routines")) {
            int routineId = parseInt(parts[1]);
            if (m.equals("POST") && parts[2].equals("reset")) {
                user.workouts.removeIf(w -> (int) num(w, "routine_id") == routineId);
                user.schedules.removeIf(s -> templateRoutine((int) num(s, "workout_template_id")) == routineId);
                return StandInServer.Reply.ok(status("success", "Routine reset."));
            }
            if (m.equals("GET") && parts[2].equals("completed_workouts")) {
                return StandInServer.Reply.ok(completedForRoutine(user, routineId, call.param("start_date")));
            }
        }
        if (parts.length == 2 && parts[0].equals("earned_rewards") && m.equals("GET")) {
            for (JsonObject reward : user.earnedRewards) {
                if (parts[1].equals(str(reward, "earned_coupon_code"))) {
                    reward.addProperty("viewed", true);
                    return StandInServer.Reply.ok(wrap("earned_reward", reward));
                }
            }
            return StandInServer.Reply.error(404, "Reward not found.");
        }
        return StandInServer.Reply.error(404, "No such endpoint: " + m + " " + path);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    // ---------------------------------------------------------------- accounts

    private User createUser(boolean guest) {
        User user = new User();
        user.id = newId();
        user.guest = guest;
        user.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(user.token, user);
        return user;
    }

    private StandInServer.Reply signIn(JsonObject body) {
        String email = str(body, "email");
        User user = email == null ? null : usersByEmail.get(email.trim().toLowerCase(Locale.US));
        if (user == null || !user.password.equals(str(body, "password"))) {
            return StandInServer.Reply.error(400, "Invalid email or password.");
        }
        return StandInServer.Reply.ok(userJson(user));
    }

    /**
     * A guest's token in the call turns that guest into the new account, keeping its data.
     */
    private StandInServer.Reply signUp(JsonObject body, User guest) {
        String email = str(body, "email");
        String password = str(body, "password");
        if (email == null || !email.contains("@") || password == null || password.length() < 8) {
            return StandInServer.Reply.error(400, "A valid email and a password of at least 8 characters are required.");
        }
        email = email.trim().toLowerCase(Locale.US);
        if (usersByEmail.containsKey(email)) {
            return StandInServer.Reply.error(400, "Email has already been taken.");
        }
        User user = guest != null && guest.guest ? guest : createUser(false);
        user.guest = false;
        user.email = email;
        user.password = password;
        usersByEmail.put(email, user);
        body.remove("password");
        body.remove("email");
        mergePrefs(user, body);
        return StandInServer.Reply.ok(userJson(user));
    }

    private StandInServer.Reply registerGuest(JsonObject body) {
        User user = createUser(true);
        // an unclaimed account's address, which the app reads as "guest" (UserPreferences.isGuestUser)
        user.email = "unclaimed--" + user.id + "@guest.invalid";
        body.remove("password");
        body.remove("email");
        mergePrefs(user, body);
        return StandInServer.Reply.ok(userJson(user));
    }

    private StandInServer.Reply forgotPassword(JsonObject body) {
        String email = str(body, "email");
        if (email == null || !usersByEmail.containsKey(email.trim().toLowerCase(Locale.US))) {
            return StandInServer.Reply.error(404, "No account uses that email.");
        }
        return StandInServer.Reply.ok(status("success", "Password reset instructions were sent to " + email.trim() + "."));
    }

    /**
     * Keys the server owns (account, subscription, ids, tokens, counts): a client does not write them.
     */
    private static final List<String> SERVER_KEYS = Arrays.asList("subscription", "client_token", "user_id", "id",
            "is_guest", "email", "workout_count", "routine_data");

    private static void mergePrefs(User user, JsonObject body) {
        body.remove("client_token");
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!SERVER_KEYS.contains(entry.getKey())) {
                user.prefs.add(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The profile as UserPreferences.loadServerPreferences reads it.
     */
    JsonObject userJson(User user) {
        JsonObject json = user.prefs.deepCopy();
        json.addProperty("client_token", user.token);
        json.addProperty("user_id", String.valueOf(user.id));
        json.addProperty("is_guest", user.guest);
        if (user.email != null) {
            json.addProperty("email", user.email);
        }
        if (user.subscription != null) {
            json.add("subscription", subscriptionObject(user));
        }
        json.addProperty("workout_count", user.workouts.size());
        json.add("routine_data", routineData(user));
        return json;
    }

    /**
     * Last completed day per routine, from the uploaded workouts.
     */
    private JsonArray routineData(User user) {
        Map<Integer, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject workout : user.workouts) {
            int routineId = (int) num(workout, "routine_id");
            JsonObject known = last.get(routineId);
            if (known == null || num(workout, "ended_at_seconds") > num(known, "ended_at_seconds")) {
                last.put(routineId, workout);
            }
        }
        JsonArray array = new JsonArray();
        for (Map.Entry<Integer, JsonObject> entry : last.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("routine_id", entry.getKey());
            item.addProperty("last_day_number", (long) num(entry.getValue(), "day_number"));
            item.addProperty("ended_at_in_seconds", num(entry.getValue(), "ended_at_seconds"));
            array.add(item);
        }
        return array;
    }

    // ---------------------------------------------------------------- subscriptions and offers

    private JsonObject subscriptionObject(User user) {
        JsonObject subscription = user.subscription.deepCopy();
        LocalDate next = LocalDate.parse(str(subscription, "next_billing_date"));
        subscription.addProperty("status", next.isBefore(LocalDate.now(ZoneOffset.UTC)) ? "expired" : "active");
        return subscription;
    }

    private JsonObject subscriptionJson(User user) {
        JsonObject json = new JsonObject();
        if (user.subscription != null) {
            json.add("subscription", subscriptionObject(user));
        }
        return json;
    }

    private void grant(User user, String productId, int months, long fromMillis, String purchaseToken) {
        JsonObject subscription = new JsonObject();
        subscription.addProperty("product_id", productId);
        if (purchaseToken != null) {
            subscription.addProperty("purchase_token", purchaseToken);
        }
        LocalDate start = java.time.Instant.ofEpochMilli(fromMillis).atZone(ZoneOffset.UTC).toLocalDate();
        subscription.addProperty("start_date", start.toString());
        subscription.addProperty("next_billing_date", start.plusMonths(months).toString());
        user.subscription = subscription;
    }

    /**
     * The app reports a store purchase here. The real server confirms it with the store before it grants a period;
     * this stand-in reaches no store, so it confirms none and grants nothing: the app stays unpaid. Only a test's own
     * call (grantSubscription) gives an account a subscription.
     */
    private StandInServer.Reply addSubscription(User user, JsonObject body) {
        String productId = str(body, "product_id") != null ? str(body, "product_id") : str(body, "sku");
        JsonObject products = data.getAsJsonObject("products");
        if (productId == null || !products.has(productId)) {
            return StandInServer.Reply.error(400, "Unknown subscription product.");
        }
        return StandInServer.Reply.error(400, "The store could not confirm this purchase.");
    }

    /**
     * For tests only: gives the account with this token a subscription to the product, from now.
     */
    public synchronized void grantSubscription(String token, String productId) {
        grant(usersByToken.get(token), productId, data.getAsJsonObject("products").get(productId).getAsInt(),
                System.currentTimeMillis(), null);
    }

    private String promoCodeOf(User user) {
        return "INV" + user.id;
    }

    private User userForPromoCode(String code) {
        for (User user : usersByToken.values()) {
            if (promoCodeOf(user).equalsIgnoreCase(code)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A referred user redeems once: the code of an existing user (or that user's e-mail) earns the referrer a
     * reward. The free period the real server would add is a subscription grant, which this stand-in never makes.
     */
    private StandInServer.Reply redeemOffer(User user, JsonObject body) {
        String code = str(body, "promotion_code");
        String referrerEmail = str(body, "referrer_email");
        User referrer = code != null ? userForPromoCode(code) : null;
        if (referrer == null && referrerEmail != null) {
            referrer = usersByEmail.get(referrerEmail.trim().toLowerCase(Locale.US));
        }
        JsonObject reply;
        if (referrer == null || referrer == user) {
            reply = status("failure", null);
            JsonArray messages = new JsonArray();
            messages.add("This offer code is not valid.");
            reply.add("error_messages", messages);
        } else if (user.redeemedOffer) {
            reply = status("failure", null);
            JsonArray messages = new JsonArray();
            messages.add("You have already redeemed an offer.");
            reply.add("error_messages", messages);
        } else {
            user.redeemedOffer = true;
            JsonObject reward = data.getAsJsonObject("reward").deepCopy();
            reward.addProperty("id", newId());
            reward.addProperty("user_id", referrer.id);
            reward.addProperty("invitee_uid", user.id);
            reward.addProperty("earned_coupon_code", str(reward, "promo_code") + "-" + referrer.id + "-" + user.id);
            reward.addProperty("created_at", dateString(new Date()));
            referrer.earnedRewards.add(reward);
            reply = status("success", "Your offer has been redeemed.");
        }
        return StandInServer.Reply.ok(reply);
    }

    private JsonObject promo(User user) {
        JsonObject promo = data.getAsJsonObject("promo").deepCopy();
        promo.addProperty("promo_code", promoCodeOf(user));
        promo.addProperty("message", "");
        return wrap("promo_info", promo);
    }

    private JsonArray earnedRewards(User user) {
        JsonArray array = new JsonArray();
        for (JsonObject reward : user.earnedRewards) {
            array.add(reward);
        }
        return array;
    }

    // ---------------------------------------------------------------- entries

    private StandInServer.Reply weight(User user, JsonObject body, String action) {
        if (action.equals("add")) {
            double kg = num(body, "weight");
            if (kg <= 0) {
                return StandInServer.Reply.error(400, "Weight must be greater than zero.");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", newId());
            entry.addProperty("weight", kg);
            entry.addProperty("date", dateString(new Date()));
            user.weights.add(entry);
            user.prefs.addProperty("weight", kg);
            return StandInServer.Reply.ok(entry);
        }
        JsonObject entry = findById(user.weights, (long) num(body, "id"));
        if (entry == null) {
            return StandInServer.Reply.error(404, "Weight entry not found.");
        }
        if (action.equals("delete")) {
            user.weights.remove(entry);
        } else {
            entry.addProperty("weight", num(body, "weight"));
        }
        // The profile weight is the latest entry's.
        if (!user.weights.isEmpty()) {
            user.prefs.addProperty("weight", num(user.weights.get(user.weights.size() - 1), "weight"));
        }
        return StandInServer.Reply.ok(action.equals("delete") ? status("success", "Weight entry deleted.") : entry);
    }

    private StandInServer.Reply mealRecord(User user, JsonObject body) {
        JsonObject record = body.getAsJsonObject("meal_record");
        if (record == null) {
            return StandInServer.Reply.error(400, "meal_record is missing.");
        }
        long id = (long) num(record, "id");
        JsonObject existing = id > 0 ? findById(user.meals, id) : null;
        if (id > 0 && existing == null) {
            return StandInServer.Reply.error(404, "Meal entry not found.");
        }
        if (existing == null) {
            existing = new JsonObject();
            existing.addProperty("id", newId());
            existing.addProperty("createdAt", dateString(new Date()));
            user.meals.add(existing);
        }
        // The app posts snake_case keys (meal_type_id, consumed_at) and reads records back in camelCase.
        for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
            if (!entry.getKey().equals("id")) {
                existing.add(camelCase(entry.getKey()), entry.getValue());
            }
        }
        if (!existing.has("consumedAt")) {
            existing.addProperty("consumedAt", dateString(new Date()));
        }
        return StandInServer.Reply.ok(wrap("meal_record", existing));
    }

    private static String camelCase(String key) {
        StringBuilder out = new StringBuilder();
        boolean upper = false;
        for (char c : key.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }

    private StandInServer.Reply deleteById(List<JsonObject> list, JsonObject body, String what) {
        JsonObject item = findById(list, (long) num(body, "id"));
        if (item == null) {
            return StandInServer.Reply.error(404, what + " not found.");
        }
        list.remove(item);
        return StandInServer.Reply.ok(status("success", what + " deleted."));
    }

    private StandInServer.Reply uploadPhoto(User user, StandInServer.Call call, boolean profile) {
        if (call.body.length == 0) {
            return StandInServer.Reply.error(400, "The photo is empty.");
        }
        int id = newId();
        photoFiles.put(id, call.body);
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("image_ref", "{server}uploads/photos/" + id + ".jpg");
        photo.addProperty("profile", profile);
        photo.addProperty("date", dateString(new Date()));
        photo.addProperty("weight", user.prefs.has("weight") ? str(user.prefs, "weight") : "");
        user.photos.add(photo);
        return StandInServer.Reply.ok(photo);
    }

    private StandInServer.Reply deletePhoto(User user, JsonObject body) {
        JsonObject photo = findById(user.photos, (long) num(body, "id"));
        if (photo == null) {
            return StandInServer.Reply.error(404, "Photo not found.");
        }
        user.photos.remove(photo);
        photoFiles.remove((int) num(photo, "id"));
        return StandInServer.Reply.ok(status("success", "Photo deleted."));
    }

    private StandInServer.Reply schedule(User user, JsonObject body) {
        JsonObject record = body.getAsJsonObject("record");
        JsonObject stored = new JsonObject();
        stored.addProperty("id", newId());
        stored.add("data_entry", body.get("data_entry"));
        stored.add("data_entry_task", body.get("data_entry_task"));
        if (record != null) {
            for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
                stored.add(entry.getKey(), entry.getValue());
            }
        }
        user.schedules.add(stored);
        return StandInServer.Reply.ok(stored);
    }

    private JsonObject storeInteractions(User user, JsonObject body) {
        JsonArray interactions = body.getAsJsonArray("interactions");
        if (interactions != null) {
            for (JsonElement element : interactions) {
                JsonObject interaction = element.getAsJsonObject();
                user.interactions.put((int) num(interaction, "interaction_id"), interaction);
            }
        }
        return status("success", null);
    }

    private JsonObject resetMyDay(User user) {
        user.interactions.clear();
        user.schedules.clear();
        return status("success", "My Day reset.");
    }

    // ---------------------------------------------------------------- completed workouts

    /**
     * The body is what CompletedWorkout.exportBinaryData writes: Base64 of a JSON array.
     */
    private StandInServer.Reply uploadWorkouts(User user, String body) {
        JsonArray array;
        try {
            String json = new String(Base64.getMimeDecoder().decode(body.trim()), StandardCharsets.UTF_8);
            array = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            return StandInServer.Reply.error(400, "The workout data could not be read.");
        }
        JsonArray ids = new JsonArray();
        for (JsonElement element : array) {
            JsonObject upload = element.getAsJsonObject();
            String objectId = str(upload, "object_id");
            user.workouts.removeIf(w -> objectId != null && objectId.equals(str(w, "object_id")));
            if (upload.has("pending_deletion") && upload.get("pending_deletion").getAsBoolean()) {
                continue;
            }
            JsonObject workout = summarise(upload);
            workout.addProperty("id", newId());
            user.workouts.add(workout);
            ids.add((int) num(workout, "id"));
        }
        JsonObject reply = status("success", null);
        reply.add("ids", ids);
        return StandInServer.Reply.ok(reply);
    }

    /**
     * Totals calories and distance over the completed sets and collects the GPS track.
     */
    private JsonObject summarise(JsonObject upload) {
        JsonObject workout = new JsonObject();
        for (String key : new String[]{"object_id", "routine_name", "location", "cardio_ratio", "weather_json"}) {
            if (str(upload, key) != null) {
                workout.addProperty(key, str(upload, key));
            }
        }
        workout.addProperty("routine_id", (int) num(upload, "routine_id"));
        workout.addProperty("workout_template_id", (int) num(upload, "workout_template_id"));
        workout.addProperty("day_number", (int) num(upload, "day_number"));
        workout.addProperty("started_at_seconds", num(upload, "started_at_seconds"));
        workout.addProperty("ended_at_seconds", num(upload, "ended_at_seconds"));
        workout.addProperty("magic_mile_seconds", num(upload, "magic_mile_seconds"));
        JsonObject note = upload.getAsJsonObject("note");
        workout.addProperty("user_comments", note != null && str(note, "content") != null ? str(note, "content") : "");
        workout.addProperty("user_rating", (int) num(note, "rating"));
        double calories = 0;
        double distance = 0;
        double climb = 0;
        Double lastElevation = null;
        JsonArray gps = new JsonArray();
        JsonArray activities = upload.getAsJsonArray("completed_activities");
        if (activities != null) {
            for (JsonElement activity : activities) {
                JsonArray sets = activity.getAsJsonObject().getAsJsonArray("completed_sets");
                if (sets == null) {
                    continue;
                }
                for (JsonElement set : sets) {
                    JsonObject setObject = set.getAsJsonObject();
                    calories += num(setObject, "calories");
                    distance += num(setObject, "distance");
                    JsonArray snapshots = setObject.getAsJsonArray("snapshots");
                    if (snapshots == null) {
                        continue;
                    }
                    for (JsonElement snapshot : snapshots) {
                        JsonObject gpsSnapshot = snapshot.getAsJsonObject().getAsJsonObject("gps_snapshot");
                        // a snapshot without a fix has no position, and a fix without altitude no elevation:
                        // climb counts between points that have one
                        if (gpsSnapshot != null && str(gpsSnapshot, "latitude") != null) {
                            if (str(gpsSnapshot, "elevation") != null) {
                                double elevation = num(gpsSnapshot, "elevation");
                                if (lastElevation != null && elevation > lastElevation) {
                                    climb += elevation - lastElevation;
                                }
                                lastElevation = elevation;
                            }
                            JsonObject point = new JsonObject();
                            point.addProperty("latitude", num(gpsSnapshot, "latitude"));
                            point.addProperty("longitude", num(gpsSnapshot, "longitude"));
                            gps.add(point);
                        }
                    }
                }
            }
        }
        workout.addProperty("calories", calories);
        workout.addProperty("distance_meters", distance);
        workout.addProperty("climb_meters", climb);
        workout.add("gps_data", gps);
        return workout;
    }

    private JsonObject workoutInfo(JsonObject workout) {
        JsonObject info = new JsonObject();
        info.addProperty("id", (int) num(workout, "id"));
        info.addProperty("routine_name", str(workout, "routine_name"));
        info.addProperty("day", (int) num(workout, "day_number"));
        info.addProperty("distance_meters", num(workout, "distance_meters"));
        double duration = num(workout, "ended_at_seconds") - num(workout, "started_at_seconds");
        info.addProperty("duration_seconds", duration);
        info.addProperty("ended_at_in_seconds", num(workout, "ended_at_seconds"));
        info.addProperty("calories", num(workout, "calories"));
        info.addProperty("magic_mile_seconds", str(workout, "magic_mile_seconds"));
        info.addProperty("weather_json", str(workout, "weather_json"));
        info.add("gps_data", workout.get("gps_data"));
        info.addProperty("user_comments", str(workout, "user_comments"));
        info.addProperty("location", str(workout, "location"));
        info.addProperty("user_rating", (int) num(workout, "user_rating"));
        info.addProperty("cardio_ratio", str(workout, "cardio_ratio"));
        double miles = num(workout, "distance_meters") / 1609.344;
        info.addProperty("summary", String.format(Locale.US, "%.2f miles in %d min, %.0f calories",
                miles, Math.round(duration / 60), num(workout, "calories")));
        return info;
    }

    private boolean isFreeRun(int routineId) {
        return data.get("free_run_type_name").getAsString().equals(holderOfRoutine.get(routineId));
    }

    private int templateRoutine(int templateId) {
        for (Map.Entry<Integer, JsonObject> entry : routines.entrySet()) {
            for (JsonElement template : entry.getValue().getAsJsonArray("templates")) {
                if (template.getAsJsonArray().get(0).getAsInt() == templateId) {
                    return entry.getKey();
                }
            }
        }
        return -1;
    }

    private JsonObject history(User user) {
        Map<Integer, JsonObject> programs = new LinkedHashMap<>();
        JsonArray freeRuns = new JsonArray();
        for (JsonObject workout : user.workouts) {
            int routineId = (int) num(workout, "routine_id");
            if (isFreeRun(routineId)) {
                JsonObject item = new JsonObject();
                item.addProperty("routine_name", str(workout, "routine_name"));
                item.addProperty("ended_at_in_seconds", String.valueOf((long) num(workout, "ended_at_seconds")));
                item.addProperty("completed_workout_id", (int) num(workout, "id"));
                freeRuns.add(item);
                continue;
            }
            JsonObject program = programs.get(routineId);
            if (program == null) {
                program = new JsonObject();
                program.addProperty("routine_id", routineId);
                program.addProperty("routine_name", str(workout, "routine_name"));
                JsonArray groupIds = new JsonArray();
                JsonObject group = groupOfRoutine.get(routineId);
                if (group != null) {
                    groupIds.add(group.get("id").getAsInt());
                }
                program.add("routine_group_ids", groupIds);
                program.addProperty("start_date", dateString(new Date((long) (num(workout, "started_at_seconds") * 1000))));
                program.add("completed_workouts", new JsonArray());
                programs.put(routineId, program);
            }
            JsonObject done = new JsonObject();
            done.addProperty("id", (int) num(workout, "id"));
            done.addProperty("workout_template_id", (int) num(workout, "workout_template_id"));
            program.getAsJsonArray("completed_workouts").add(done);
        }
        JsonArray programItems = new JsonArray();
        programs.values().forEach(programItems::add);
        JsonObject content = new JsonObject();
        content.add("program_items", programItems);
        content.add("free_run_items", freeRuns);
        return wrap("data", content);
    }

    private JsonObject completedForRoutine(User user, int routineId, String startDate) {
        LocalDate from = dayOf(startDate);
        JsonArray list = new JsonArray();
        for (JsonObject workout : user.workouts) {
            if ((int) num(workout, "routine_id") != routineId) {
                continue;
            }
            if (from != null && dayOfSeconds(num(workout, "ended_at_seconds")).isBefore(from)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", (int) num(workout, "id"));
            item.addProperty("workout_template_id", (int) num(workout, "workout_template_id"));
            list.add(item);
        }
        return wrap("completed_workouts", list);
    }

    // ---------------------------------------------------------------- meal settings

    private JsonObject mealSettings(User user) {
        JsonObject settings = new JsonObject();
        settings.add("calorie_plans", data.get("calorie_plans"));
        settings.add("meal_plans", data.get("meal_plans"));
        JsonObject preferences = user.mealSettings != null ? user.mealSettings.deepCopy() : defaultMealPreferences();
        settings.addProperty("current_plan", preferences.has("meal_plan_id") ? (int) num(preferences, "meal_plan_id")
                : data.getAsJsonArray("meal_plans").get(0).getAsJsonObject().get("id").getAsInt());
        settings.addProperty("current_calorie_plan", preferences.has("calorie_plans_id") ? (int) num(preferences, "calorie_plans_id")
                : data.getAsJsonArray("calorie_plans").get(0).getAsJsonObject().get("id").getAsInt());
        preferences.remove("meal_plan_id");
        preferences.remove("calorie_plans_id");
        settings.add("preferences", preferences);
        return settings;
    }

    private static JsonObject defaultMealPreferences() {
        JsonObject preferences = new JsonObject();
        preferences.addProperty("num_people", 1);
        preferences.addProperty("num_meal_repeats", 1);
        preferences.addProperty("shopping_day_of_week", 1);
        for (String meal : new String[]{"breakfast", "lunch", "dinner", "snack"}) {
            preferences.addProperty(meal + "_enabled", true);
        }
        for (String day : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
            preferences.addProperty(day + "_settings", 0);
        }
        return preferences;
    }

    private StandInServer.Reply updateMealSettings(User user, JsonObject body) {
        JsonObject preferences = body.getAsJsonObject("preferences");
        if (preferences == null) {
            return StandInServer.Reply.error(400, "preferences are missing.");
        }
        user.mealSettings = preferences.deepCopy();
        if (preferences.has("shopping_day_of_week")) {
            user.prefs.add("shopping_day_of_week", preferences.get("shopping_day_of_week"));
        }
        return StandInServer.Reply.ok(mealSettings(user));
    }

    private JsonArray macros(User user) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("ingredient_macros")) {
            JsonObject macro = element.getAsJsonObject().deepCopy();
            macro.addProperty("selected", Boolean.TRUE.equals(user.macros.get(macro.get("id").getAsInt())));
            list.add(macro);
        }
        return list;
    }

    private StandInServer.Reply updateMacros(User user, JsonObject body) {
        JsonArray selections = body.getAsJsonArray("data");
        if (selections == null) {
            return StandInServer.Reply.error(400, "data is missing.");
        }
        for (JsonElement element : selections) {
            JsonObject selection = element.getAsJsonObject();
            user.macros.put((int) num(selection, "id"), selection.get("selected").getAsBoolean());
        }
        return StandInServer.Reply.ok(macros(user));
    }

    // ---------------------------------------------------------------- routine groups and search

    /**
     * Groups for the user's fitness level under "recommended", then every holder under "all", in
     * the nested form RoutineGroupParser.parsePersonalisedRoutineList reads.
     */
    private JsonArray personalisedRoutineGroups(User user) {
        int level = user != null ? (int) num(user.prefs, "fitness_level") : 0;
        JsonArray recommended = new JsonArray();
        JsonArray all = new JsonArray();
        for (JsonElement holderElement : data.getAsJsonArray("routine_group_types")) {
            JsonObject holder = holderElement.getAsJsonObject();
            JsonArray matching = new JsonArray();
            for (JsonElement group : holder.getAsJsonArray("routine_groups")) {
                for (JsonElement routine : group.getAsJsonObject().getAsJsonArray("routines")) {
                    int routineLevel = (int) num(routine.getAsJsonObject(), "fitness_level_id");
                    if (level <= 0 || routineLevel == level) {
                        matching.add(group);
                        break;
                    }
                }
            }
            String name = holder.get("name").getAsString();
            if (matching.size() > 0) {
                recommended.add(wrap(name, matching));
            }
            all.add(wrap(name, holder.getAsJsonArray("routine_groups")));
        }
        JsonArray result = new JsonArray();
        result.add(wrap("recommended", recommended));
        result.add(wrap("all", all));
        return result;
    }

    private List<JsonObject> allGroups() {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement holder : data.getAsJsonArray("routine_group_types")) {
            for (JsonElement group : holder.getAsJsonObject().getAsJsonArray("routine_groups")) {
                groups.add(group.getAsJsonObject());
            }
        }
        return groups;
    }

    private static boolean matches(JsonObject group, String term) {
        String needle = term.toLowerCase(Locale.US);
        return group.get("name").getAsString().toLowerCase(Locale.US).contains(needle)
                || group.get("description").getAsString().toLowerCase(Locale.US).contains(needle);
    }

    StandInServer.Reply search(StandInServer.Call call, String path) {
        String term = call.param("term") == null ? "" : call.param("term").trim();
        switch (path) {
            case "autocomplete": {
                JsonArray names = new JsonArray();
                if (!term.isEmpty()) {
                    for (JsonObject group : allGroups()) {
                        String name = group.get("name").getAsString();
                        if (name.toLowerCase(Locale.US).contains(term.toLowerCase(Locale.US))) {
                            names.add(name);
                        }
                    }
                }
                return StandInServer.Reply.ok(names);
            }
            case "search": {
                JsonArray results = new JsonArray();
                if (!term.isEmpty()) {
                    for (JsonObject group : allGroups()) {
                        if (matches(group, term)) {
                            results.add(group);
                        }
                    }
                }
                return StandInServer.Reply.ok(results);
            }
            case "popular": {
                JsonObject popular = new JsonObject();
                popular.addProperty("title", "Popular searches");
                popular.add("terms", data.get("popular_search_terms"));
                return StandInServer.Reply.ok(popular);
            }
            default:
                return StandInServer.Reply.error(404, "No such search endpoint: " + path);
        }
    }

    // ---------------------------------------------------------------- My Day and My Journey

    private static JsonObject card(String cellType, JsonObject cellData, int priority, LocalDate day) {
        JsonObject card = new JsonObject();
        card.addProperty("cellType", cellType);
        card.add("cellData", cellData == null ? new JsonObject() : cellData);
        card.addProperty("priority", priority);
        card.addProperty("eventTime", dayString(day));
        return card;
    }

    /**
     * The race a program trains for, from its name as Routine.raceType reads a routine's ("" for none).
     */
    static String raceType(String name) {
        if (name.contains("Full") || name.contains("Marathon") && !name.contains("Half")) {
            return "Marathon";
        } else if (name.contains("5K")) {
            return "5K";
        } else if (name.contains("10-Mile")) {
            return "10 Mile pace";
        } else if (name.contains("Half")) {
            return "Half Marathon";
        } else if (name.contains("10K")) {
            return "10K";
        }
        return "";
    }

    private static JsonObject dataTask(int id, String name, String type, int repeatDays) {
        JsonObject task = new JsonObject();
        task.addProperty("id", id);
        task.addProperty("name", name);
        task.addProperty("data_entry_type", type);
        task.addProperty("repeat_interval_days", repeatDays);
        task.addProperty("expires_hrs", "24");
        JsonObject cellData = new JsonObject();
        cellData.add("data_task", task);
        return cellData;
    }

    private int completedDays(User user, int routineId, List<Integer> doneTemplates) {
        for (JsonObject workout : user.workouts) {
            if ((int) num(workout, "routine_id") == routineId) {
                doneTemplates.add((int) num(workout, "workout_template_id"));
            }
        }
        return doneTemplates.size();
    }

    private JsonArray myDay(User user, String date) {
        LocalDate day = dayOf(date) != null ? dayOf(date) : LocalDate.now(ZoneOffset.UTC);
        JsonArray cards = new JsonArray();

        JsonObject greeting = new JsonObject();
        greeting.addProperty("first_name", str(user.prefs, "firstname") != null ? str(user.prefs, "firstname") : "");
        greeting.addProperty("last_name", str(user.prefs, "lastname") != null ? str(user.prefs, "lastname") : "");
        greeting.addProperty("today", dayString(day));
        LocalDate birthday = dayOf(str(user.prefs, "dob"));
        if (birthday != null && birthday.getMonthValue() == day.getMonthValue() && birthday.getDayOfMonth() == day.getDayOfMonth()) {
            greeting.addProperty("birthday", dayString(birthday));
        }
        cards.add(card("greeting", greeting, 0, day));

        int routineId = (int) num(user.prefs, "selected_routine");
        JsonObject routine = routines.get(routineId);
        if (routine != null) {
            JsonObject group = groupOfRoutine.get(routineId);
            List<Integer> done = new ArrayList<>();
            completedDays(user, routineId, done);
            JsonArray templates = routine.getAsJsonArray("templates");
            JsonArray next = null;
            for (JsonElement template : templates) {
                if (!done.contains(template.getAsJsonArray().get(0).getAsInt())) {
                    next = template.getAsJsonArray();
                    break;
                }
            }
            JsonObject progress = new JsonObject();
            progress.addProperty("routineName", group.get("name").getAsString());
            progress.addProperty("routineId", routineId);
            progress.addProperty("topLabel", next != null ? "Day " + next.get(1).getAsInt() + " of " + routine.get("number_of_days").getAsInt() : "Program complete");
            progress.addProperty("bottomLabel", Math.min(done.size(), templates.size()) + " of " + templates.size() + " workouts done");
            progress.addProperty("progressBar", 100.0 * Math.min(done.size(), templates.size()) / templates.size());
            // Only a training program has the weeks to race day ProgressInfoFrag shows.
            if (data.get("program_type_name").getAsString().equals(holderOfRoutine.get(routineId))) {
                cards.add(card("currentProgress", progress, 1, day));
            }
            if (next != null) {
                JsonObject record = new JsonObject();
                record.addProperty("id", next.get(0).getAsInt());
                record.addProperty("routineId", routineId);
                record.addProperty("day", next.get(1).getAsInt());
                record.addProperty("completed", false);
                record.addProperty("workoutDate", dayString(day));
                record.addProperty("routineName", group.get("name").getAsString());
                record.addProperty("routineThumbnail", group.get("thumbnail_ref").getAsString());
                record.addProperty("workoutTemplateId", next.get(0).getAsInt());
                record.addProperty("workoutTemplateTitle", next.get(2).getAsString());
                record.addProperty("duration", next.get(3).getAsInt());
                record.addProperty("skip_preview", group.has("skip_preview") && group.get("skip_preview").getAsBoolean());
                record.addProperty("record_type", "workout");
                for (JsonObject schedule : user.schedules) {
                    if ((int) num(schedule, "workout_template_id") == next.get(0).getAsInt()) {
                        record.addProperty("schedule_date", str(schedule, "schedule_date"));
                        record.addProperty("calendar_uuid", str(schedule, "calendar_uuid"));
                        record.addProperty("notification_uuid", str(schedule, "notification_uuid"));
                    }
                }
                cards.add(card("workout", wrap("record", record), 2, day));
            } else {
                JsonObject end = card("routineEnd", null, 2, day);
                end.addProperty("name", group.get("name").getAsString());
                end.addProperty("banner_ref", group.get("banner_ref").getAsString());
                cards.add(end);
            }
            String raceType = raceType(group.get("name").getAsString());
            if (!raceType.isEmpty()) {
                JsonObject mile = new JsonObject();
                mile.addProperty("raceType", raceType);
                cards.add(card("magicMileBox", mile, 3, day));
            }
        }
        // Workouts finished on this day.
        for (JsonObject workout : user.workouts) {
            if (dayOfSeconds(num(workout, "ended_at_seconds")).equals(day)) {
                JsonObject record = new JsonObject();
                record.addProperty("id", (int) num(workout, "id"));
                record.addProperty("routineId", (int) num(workout, "routine_id"));
                record.addProperty("day", (int) num(workout, "day_number"));
                record.addProperty("completed", true);
                record.addProperty("calories", num(workout, "calories"));
                record.addProperty("duration", (int) (num(workout, "ended_at_seconds") - num(workout, "started_at_seconds")));
                record.addProperty("workoutDate", dayString(day));
                record.addProperty("routineName", str(workout, "routine_name"));
                record.addProperty("workoutTemplateId", (int) num(workout, "workout_template_id"));
                JsonArray template = templates.get((int) num(workout, "workout_template_id"));
                if (template != null) {
                    record.addProperty("workoutTemplateTitle", template.get(2).getAsString());
                }
                record.addProperty("record_type", "workout");
                cards.add(card("workout", wrap("record", record), 2, day));
            }
        }

        // One meal card per meal type, with the day's recipe of that type and the entry logged for it on this day.
        // The "Extra" card is the app's "log something else" card, which always adds an entry: each entry logged
        // as Extra gets a card of its own, without that name.
        for (JsonElement element : data.getAsJsonArray("meal_types")) {
            JsonObject mealType = element.getAsJsonObject();
            boolean extra = mealType.get("name").getAsString().equals("Extra");
            JsonObject cellData = new JsonObject();
            cellData.addProperty("name", mealType.get("name").getAsString());
            cellData.add("meal_type", mealType);
            List<JsonObject> recipes = new ArrayList<>();
            for (JsonElement recipe : data.getAsJsonArray("recipes")) {
                if (num(recipe.getAsJsonObject(), "meal_type_id") == mealType.get("id").getAsInt()) {
                    recipes.add(recipe.getAsJsonObject());
                }
            }
            if (!recipes.isEmpty()) {
                cellData.add("recipe", recipes.get(day.getDayOfYear() % recipes.size()));
            }
            String cellType = "meal";
            for (JsonObject meal : user.meals) {
                if ((int) num(meal, "mealTypeId") == mealType.get("id").getAsInt() && day.equals(dayOf(str(meal, "consumedAt")))) {
                    if (extra) {
                        JsonObject logged = cellData.deepCopy();
                        logged.remove("name");
                        logged.add("record", meal);
                        cards.add(card("mealRecord", logged, 4 + mealType.get("id").getAsInt(), day));
                    } else {
                        cellData.add("record", meal);
                        cellType = "mealRecord";
                    }
                }
            }
            cards.add(card(cellType, cellData, 4 + mealType.get("id").getAsInt(), day));
        }
        // The meal plan set-up, until the user has saved meal settings.
        if (user.mealSettings == null) {
            cards.add(card("ampStart", null, 4, day));
        }

        JsonArray tips = data.getAsJsonArray("tips");
        JsonObject tipData = new JsonObject();
        tipData.add("tip", tips.get(day.getDayOfYear() % tips.size()));
        cards.add(card("tip", tipData, 9, day));
        cards.add(card("weather", null, 10, day));

        boolean weighedToday = false;
        for (JsonObject weight : user.weights) {
            weighedToday |= day.equals(dayOf(str(weight, "date")));
        }
        if (!weighedToday) {
            cards.add(card("WeightEntry", dataTask(1, "Log your weight", "WeightEntry", 1), 11, day));
        }
        boolean selfieThisWeek = false;
        for (JsonObject photo : user.photos) {
            LocalDate taken = dayOf(str(photo, "date"));
            selfieThisWeek |= taken != null && !taken.isBefore(day.minusDays(6)) && !taken.isAfter(day);
        }
        if (!selfieThisWeek) {
            cards.add(card("SelfieEntry", dataTask(2, "Take a progress photo", "SelfieEntry", 7), 12, day));
        }
        boolean scheduled = false;
        for (JsonObject schedule : user.schedules) {
            LocalDate when = dayOf(str(schedule, "schedule_date"));
            scheduled |= when != null && !when.isBefore(day);
        }
        if (routine != null && !scheduled) {
            cards.add(card("WorkoutScheduleEntry", dataTask(3, "Schedule your next workout", "WorkoutScheduleEntry", 1), 13, day));
        }

        for (JsonObject reward : user.earnedRewards) {
            if (!reward.has("viewed")) {
                JsonObject cellData = reward.deepCopy();
                cellData.add("promo_info", reward.deepCopy());
                // Shown only until viewed, so the card's interaction has no views yet.
                JsonObject interaction = new JsonObject();
                interaction.addProperty("id", (int) num(reward, "id"));
                interaction.addProperty("num_views", 0);
                cellData.add("interaction", interaction);
                JsonObject tip = new JsonObject();
                tip.addProperty("coupon_code", str(reward, "earned_coupon_code"));
                cellData.add("tip", tip);
                cards.add(card("earnedReward", cellData, 14, day));
            }
        }
        cards.add(card("inviteFriend", promo(user), 15, day));
        // A monthly subscriber is offered the annual plan.
        if (user.subscription != null && str(subscriptionObject(user), "status").equals("active")
                && data.getAsJsonObject("products").get(str(user.subscription, "product_id")).getAsInt() == 1) {
            cards.add(card("PlayNewYear2019Upsell", null, 17, day));
        }
        // Badges earned on this day (by the workout that reached the count).
        for (JsonObject badge : earnedBadges(user)) {
            if (day.equals(dayOf(str(badge, "earned_on")))) {
                badge.remove("earned_on");
                cards.add(card("badge", badge, 16, day));
            }
        }
        return cards;
    }

    /**
     * The badges of data.json whose completed-workout count the user has reached, each with the
     * day of the workout that reached it ("earned_on") and its My-Day interaction (opens so far).
     */
    private List<JsonObject> earnedBadges(User user) {
        List<Double> ends = new ArrayList<>();
        for (JsonObject workout : user.workouts) {
            ends.add(num(workout, "ended_at_seconds"));
        }
        ends.sort(null);
        JsonArray definitions = data.getAsJsonArray("badges");
        List<JsonObject> earned = new ArrayList<>();
        for (int i = 0; i < definitions.size(); i++) {
            JsonObject definition = definitions.get(i).getAsJsonObject();
            int count = (int) num(definition, "workouts");
            if (count > ends.size()) {
                continue;
            }
            JsonObject badge = new JsonObject();
            badge.addProperty("name", str(definition, "name"));
            badge.addProperty("short_name", str(definition, "short_name"));
            badge.addProperty("description", str(definition, "description"));
            badge.addProperty("routine_name", "All workouts");
            badge.addProperty("rank", i + 1);
            badge.addProperty("possible", definitions.size());
            badge.addProperty("img_ref", "{server}media/badges/" + (i + 1) + ".png");
            int interactionId = 9000 + i + 1;
            JsonObject stored = user.interactions.get(interactionId);
            JsonObject interaction = new JsonObject();
            interaction.addProperty("id", interactionId);
            interaction.addProperty("num_opens", (int) num(stored, "num_opens"));
            interaction.addProperty("num_views", (int) num(stored, "num_views"));
            badge.add("interaction", interaction);
            badge.addProperty("earned_on", dayString(dayOfSeconds(ends.get(count - 1))));
            earned.add(badge);
        }
        return earned;
    }

    private JsonObject myJourney(User user, String baseUrl) {
        JsonObject journey = new JsonObject();

        JsonObject photos = new JsonObject();
        JsonArray progressPics = new JsonArray();
        String profilePhoto = "";
        for (JsonObject photo : user.photos) {
            if (photo.get("profile").getAsBoolean()) {
                profilePhoto = str(photo, "image_ref");
            } else {
                progressPics.add(photo);
            }
        }
        photos.addProperty("profile_photo", profilePhoto);
        photos.add("progress_pics", progressPics);
        journey.add("photos", photos);

        double calories = 0;
        double meters = 0;
        double climb = 0;
        JsonArray paces = new JsonArray();
        for (JsonObject workout : user.workouts) {
            calories += num(workout, "calories");
            meters += num(workout, "distance_meters");
            climb += num(workout, "climb_meters");
            double km = num(workout, "distance_meters") / 1000.0;
            double minutes = (num(workout, "ended_at_seconds") - num(workout, "started_at_seconds")) / 60.0;
            if (km > 0 && minutes > 0) {
                JsonObject pace = new JsonObject();
                pace.addProperty("timestamp", num(workout, "ended_at_seconds"));
                pace.addProperty("avg_pace", minutes / km);
                pace.addProperty("completed_workout_id", (int) num(workout, "id"));
                paces.add(pace);
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("workout_count", user.workouts.size());
        stats.addProperty("calorie_count", (int) Math.round(calories));
        // distances in metres, as GW_WorkoutCaloriesCardFrag reads them
        stats.addProperty("distance_count", (int) Math.round(meters));
        stats.addProperty("vertical_distance_count", (int) Math.round(climb));
        journey.add("workout_stats", stats);
        journey.add("avg_pace_history", paces);

        JsonObject weightData = new JsonObject();
        weightData.addProperty("unit", "kg");
        JsonArray weights = new JsonArray();
        for (JsonObject weight : user.weights) {
            JsonArray entry = new JsonArray();
            entry.add(num(weight, "weight"));
            entry.add(str(weight, "date"));
            entry.add((long) num(weight, "id"));
            weights.add(entry);
        }
        weightData.add("weights", weights);
        journey.add("weight_data", weightData);

        JsonArray badges = new JsonArray();
        for (JsonObject badge : earnedBadges(user)) {
            badge.remove("earned_on");
            badges.add(card("badge", badge, 0, LocalDate.now(ZoneOffset.UTC)));
        }
        journey.add("badges", badges);
        return journey;
    }

    // ---------------------------------------------------------------- weather and media

    /**
     * The nearest place of the table, in the OpenWeatherMap "weather" form, imperial units.
     */
    StandInServer.Reply weather(StandInServer.Call call) {
        double lat;
        double lon;
        try {
            // Only lat and lon are read here: any appid key or units parameter is ignored, unlike
            // OpenWeatherMap, which rejects a call without a valid key and converts its values to
            // the units asked for; here the table's values come back as stored.
            lat = Double.parseDouble(call.param("lat"));
            lon = Double.parseDouble(call.param("lon"));
        } catch (RuntimeException e) {
            return StandInServer.Reply.error(400, "lat and lon are required.");
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        // The conditions are those of the fixed table entry nearest the point, not observations at
        // it, so every point whose nearest entry is the same place gets identical weather.
        for (JsonElement element : data.getAsJsonArray("weather_places")) {
            JsonObject place = element.getAsJsonObject();
            double distance = distanceKm(lat, lon, num(place, "lat"), num(place, "lon"));
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        // The reply holds only coord, weather, main (temp and humidity), wind speed, name, dt and
        // cod, whereas OpenWeatherMap's current-weather reply also carries fields such as sys,
        // clouds and visibility.
        JsonObject reply = new JsonObject();
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", lon);
        coord.addProperty("lat", lat);
        reply.add("coord", coord);
        JsonArray weatherList = new JsonArray();
        JsonObject weather = new JsonObject();
        weather.addProperty("id", (int) num(nearest, "id"));
        weather.addProperty("main", str(nearest, "main"));
        weather.addProperty("description", str(nearest, "description"));
        weatherList.add(weather);
        reply.add("weather", weatherList);
        JsonObject main = new JsonObject();
        main.addProperty("temp", num(nearest, "temp"));
        main.addProperty("humidity", (int) num(nearest, "humidity"));
        reply.add("main", main);
        JsonObject wind = new JsonObject();
        wind.addProperty("speed", num(nearest, "wind_speed"));
        reply.add("wind", wind);
        reply.addProperty("name", str(nearest, "name"));
        // dt is the time of this call, whereas OpenWeatherMap gives the time its data was
        // calculated.
        reply.addProperty("dt", System.currentTimeMillis() / 1000);
        reply.addProperty("cod", 200);
        return StandInServer.Reply.ok(reply);
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    StandInServer.Reply media(String path) {
        if (path.startsWith("/uploads/photos/")) {
            String name = path.substring("/uploads/photos/".length());
            byte[] photo = photoFiles.get(parseInt(name.replaceAll("\\..*$", "")));
            if (photo == null) {
                return StandInServer.Reply.error(404, "Photo not found.");
            }
            return new StandInServer.Reply(200, "image/jpeg", photo);
        }
        return PlaceholderMedia.forPath(path);
    }
}
