/*
 * Reads cached weather JSON from user preferences and parses it into a WeatherCardInfoBean. When a
 * main block exists, it fills two text views: clothing advice and a pace adjustment, both derived
 * from the temperature. Nothing is filled when the cached string is empty. The thresholds are
 * compared against the parsed value as is, with no unit conversion.
 */
package com.evsatec.galloway.bottomsheets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.bottomsheets.BaseBottomDialogFrag;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.parsers.WeatherCardInfoBean;
import com.evsatec.galloway.R;

public class ClimateDetailBottomDialogFrag extends BaseBottomDialogFrag {

    @Override
    protected int getLayoutToInflate() {
        return com.evsatec.galloway.R.layout.frag_climate_detail_bottom_dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String weatherJSONStr  = UserPreferences.getWeatherCardJSONString();

        if(!TextUtils.isEmpty(weatherJSONStr)){
            WeatherCardInfoBean weatherInfoBean = new WeatherCardInfoBean();
            // The result of parse is reassigned, so the rest of the method works on whatever
            // object parse returns rather than the one created above.
            weatherInfoBean = weatherInfoBean.parse(weatherJSONStr, weatherInfoBean);

            // This holds the main temperature, not humidity, and is passed on as temp. A response
            // without its main block leaves both text views as they are.
            if(weatherInfoBean.getMain() != null){
                double humidity = weatherInfoBean.getMain().getTemp();

                setupSuggestedPaceAndClothing(view, humidity);
            }

        }
    }

    /**
     * Both views are looked up under the given root, so view must be this fragment's inflated
     * layout. temp is the main temperature taken from the weather bean.
     */
    private void setupSuggestedPaceAndClothing(View view, double temp) {

        TextView paceTV = view.findViewById(R.id.suggestedpaceTV);
        TextView clothingTV = view.findViewById(R.id.textView11);

        // setup clothing tv here based on the temp stuff

        String clothingStr = null;

        // Thresholds are tested from warmest down, so each branch covers the band up to the next
        // higher threshold. For example, 45 fails >=60 and >=50 and takes the >=40 text, and 25
        // takes the >=20 text.
        if(temp >= 60){
            clothingStr = String.format("Tank top or singlet, and shorts.");
        } else if(temp >= 50){
            clothingStr = String.format("T-shirt and shorts.");
        } else if(temp >= 40){
            clothingStr =String.format("Long-sleeve light-weight shirt, shorts or tights (or nylon long pants), mittens and gloves.");
        } else if(temp >= 30){
            clothingStr =String.format("Long-sleeve medium weight shirt, and another T-shirt, tights and shorts, socks, mittens or gloves, and a hat over the ears.");
        } else if(temp >= 20){
            clothingStr =String.format("Medium weight long-sleeve shirt, another T-shirt, tights and shorts, socks, mittens or gloves, and a hat over the ears.");
        } else if(temp >= 10){
            clothingStr =String.format("Medium weight long-sleeve shirt, and medium/heavy weight shirt, tights and shorts, nylon wind suit, top and pants, socks, think mittens and a hat over the ears.");
        } else if(temp >= 0){
            clothingStr =String.format("Two medium or heavyweight long-sleeve tops, thick tights, thick underwear (especially for men), medium to heavy warm up, gloves and thick mittens, ski mask, a hat over the ears, and Vaseline covering any exposed skin.");
        } else if(temp >= -15){
            clothingStr =String.format("Two heavyweight long-sleeve tops, tights and thick tights, thick underwear (and supporter for men), thick warm up (top and pants), mittens over gloves, thick ski mask and a hat over ears, Vaseline covering any exposed skin, thicker socks on your feet and other foot protection, as needed.");
        } else if(temp >= -20){
            clothingStr =String.format("Two heavyweight long-sleeve tops, tights and thick tights, thick underwear (and supporter for men), thick warm up (top and pants), mittens over gloves, thick ski mask and a hat over ears, Vaseline covering any exposed skin, thicker socks on your feet and other foot protection. Add additional layers as needed.");

        }

        clothingTV.setText(clothingStr);

        // The distance from 60 is truncated to whole degrees, then every full 5 adds 30 seconds
        // per mile. For 75 that gives 15, 3 intervals and 90 seconds, while 64.9 gives 4, 0
        // intervals and 0 seconds. abs also makes the value positive below 60, where the pace text
        // below ignores it.
        int tempInt = (int) Math.abs(temp - 60);
        int numOfIntervals = tempInt / 5;

        int timeToAddPerMile = numOfIntervals * 30;

        String timeStr;

        // Under a minute the raw seconds are shown directly. Values of 60 and up, such as the 90
        // from 75 degrees, are formatted by timeDisplayForSeconds.
        if(timeToAddPerMile < 60){
            timeStr = String.format("%d seconds", timeToAddPerMile);
        } else {
            timeStr = String.format("%s", UtilityMethods.timeDisplayForSeconds(timeToAddPerMile, true, true));
        }

        String pace;
        // At exactly 60 or below, the computed slowdown is not used; only warmer readings get the
        // slowdown sentence.
        if(temp <= 60){
            pace = "No need to change for the weather conditions today. Just stick to your normal training pace.";
        } else {
            pace = String.format("I suggest slowing your training pace by %s per mile based the weather conditions today.", timeStr);
        }

        paceTV.setText(pace);
    }

}
