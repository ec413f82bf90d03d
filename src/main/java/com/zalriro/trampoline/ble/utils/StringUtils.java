package com.zalriro.trampoline.ble.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Event messages are JSON objects, JSON arrays or plain words such as "Success".
 */
public class StringUtils {

    /**
     * Returns the JSON object the text holds, or null when it holds anything else.
     */
    public static JsonObject parseJson(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
