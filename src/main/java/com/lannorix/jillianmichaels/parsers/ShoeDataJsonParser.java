/*
 * Converts a list of ShoeDataBean objects to a JSON array string and back, using the same six key
 * constants on both sides. parse reads both distances as strings and converts them with
 * Long.parseLong, so stored distance text must be plain whole numbers.
 */
package com.lannorix.jillianmichaels.parsers;

import android.text.TextUtils;

import com.evsatec.galloway.beans.ShoeDataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoeDataJsonParser {
    private static final String NAME = "name";
    private static final String STARTING_DISTANCE = "startingDistance";
    private static final String MAXIMUM_DISTANCE = "maximumDistance";
    private static final String SHOE_SELECTED = "shoeSelected";
    private static final String LAST_SHOE_SELECTED = "lastShoeSelected";
    private static final String ID = "id";

    /**
     * Element i of the array matches element i of the list. A JSONException ends the loop, and the
     * elements put so far are still returned as text.
     */
    public String getParsedJsonForShoe(final List<ShoeDataBean> shoeDataBeen) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < shoeDataBeen.size(); i++) {
                final ShoeDataBean shoeDataBean = shoeDataBeen.get(i);
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put(NAME, shoeDataBean.getName());
                jsonObject.put(STARTING_DISTANCE, shoeDataBean.getStartingDistance());
                jsonObject.put(MAXIMUM_DISTANCE, shoeDataBean.getMaxDistance());
                jsonObject.put(SHOE_SELECTED, shoeDataBean.isShoeSelected());
                jsonObject.put(LAST_SHOE_SELECTED, shoeDataBean.isLastSelectedShoe());
                jsonObject.put(ID, shoeDataBean.getId());
                jsonArray.put(i, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     * Never returns null. A missing key or wrongly typed value throws JSONException, which is
     * caught here. Shoes parsed before the bad element are kept and the rest are dropped.
     */
    public ArrayList<ShoeDataBean> parse(final String shoeInformationStr) {
        ArrayList<ShoeDataBean> shoeData = new ArrayList<>();
        if (!TextUtils.isEmpty(shoeInformationStr)) {
            try {
                JSONArray jsonArray = new JSONArray(shoeInformationStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ShoeDataBean shoeDataBean = new ShoeDataBean();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    shoeDataBean.setName(jsonObject.getString(NAME));
                    final String startingDistanceStr = jsonObject.getString(STARTING_DISTANCE);
                    final int id = jsonObject.getInt(ID);
                    shoeDataBean.setId(id);
                    // getString also yields text for a numeric JSON value, so both a stored 1200
                    // and "1200" parse to 1200L.
                    shoeDataBean.setStartingDistance(Long.parseLong(startingDistanceStr));
                    shoeDataBean
                            .setMaxDistance(Long.parseLong(jsonObject.getString(MAXIMUM_DISTANCE)));

                    shoeDataBean.setShoeSelected(jsonObject.getBoolean(SHOE_SELECTED));
                    shoeDataBean
                            .setLastSelectedShoe(jsonObject.getBoolean(LAST_SHOE_SELECTED));

                    shoeData.add(shoeDataBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shoeData;
    }
}
