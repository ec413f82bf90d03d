package com.lannorix.jillianmichaels.parsers;

import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather card of My Day, read from a current-weather response: "main" (temp, humidity),
 * "weather" (a list with a description each) and "wind" (speed).
 */
public class WeatherCardInfoBean extends CardInfoBean {

    private Main main;
    private List<Weather> weather;
    private Wind wind;

    public WeatherCardInfoBean() {
        setCellType(CellType.WEATHER_CARD);
    }

    /**
     * Fills bean from the JSON text and returns it. Parts missing from the JSON stay null; text
     * that is not JSON leaves the bean as it was.
     */
    public WeatherCardInfoBean parse(String json, WeatherCardInfoBean bean) {
        try {
            JSONObject root = new JSONObject(json);

            JSONObject mainJson = root.optJSONObject("main");
            if (mainJson != null) {
                Main main = new Main();
                main.temp = mainJson.optDouble("temp", 0);
                main.humidity = mainJson.has("humidity") ? mainJson.optInt("humidity") : null;
                bean.main = main;
            }

            JSONArray weatherJson = root.optJSONArray("weather");
            if (weatherJson != null) {
                List<Weather> weatherList = new ArrayList<>();
                for (int i = 0; i < weatherJson.length(); i++) {
                    JSONObject item = weatherJson.optJSONObject(i);
                    if (item != null) {
                        Weather weather = new Weather();
                        weather.description = item.optString("description", null);
                        weatherList.add(weather);
                    }
                }
                bean.weather = weatherList;
            }

            JSONObject windJson = root.optJSONObject("wind");
            if (windJson != null) {
                Wind wind = new Wind();
                wind.speed = windJson.optDouble("speed", 0);
                bean.wind = wind;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public Main getMain() {
        return main;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Wind getWind() {
        return wind;
    }

    public static class Main {
        private double temp;
        private Integer humidity;

        public double getTemp() {
            return temp;
        }

        /**
         * Null when the response has no humidity.
         */
        public Integer getHumidity() {
            return humidity;
        }
    }

    public static class Weather {
        private String description;

        public String getDescription() {
            return description;
        }
    }

    public static class Wind {
        private double speed;

        public double getSpeed() {
            return speed;
        }
    }
}
