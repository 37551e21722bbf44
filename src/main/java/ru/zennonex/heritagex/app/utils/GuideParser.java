/*
 * Turns a guide response from the API into a GuideResult that holds a display name, a location
 * line and the guide body as styled text. parse reads the JSON object and fills name and location
 * only for FULL. It then picks the first non-empty text field and renders it as HTML. Input that
 * is not a JSON object is rendered whole as HTML, and empty input yields empty fields.
 */
package ru.zennonex.heritagex.app.utils;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideParser {

    /**
     * Результат парсинга
     */
    public static class GuideResult {
        private final String name;
        private final String location;
        private final Spanned guideHtml;

        public GuideResult(String name, String location, Spanned guideHtml) {
            this.name = name;
            this.location = location;
            this.guideHtml = guideHtml;
        }

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public Spanned getGuideHtml() {
            return guideHtml;
        }

        public boolean hasName() {
            // A GUIDE_ONLY parse or a failed JSON parse leaves the name as "", so this returns
            // false for such a result.
            return name != null && !name.isEmpty();
        }

        public boolean hasLocation() {
            return location != null && !location.isEmpty();
        }

        public boolean hasGuide() {
            return guideHtml != null;
        }
    }

    /**
     * Тип парсинга
     */
    public enum ParseType {
        FULL,        // Полный парсинг (name, city, country, guide)
        GUIDE_ONLY   // Только guide/history/legends/nature
    }

    /**
     * Парсит ответ от API
     * @param initialText - JSON от API
     * @param type - тип парсинга (FULL или GUIDE_ONLY)
     * @return GuideResult с данными
     */
    public static GuideResult parse(String initialText, ParseType type) {
        // Если текст пустой, возвращаем пустой результат
        if (initialText == null || initialText.isEmpty()) {
            // Empty input returns empty strings rather than nulls, so hasName and hasLocation
            // report false and the guide is empty text.
            return new GuideResult("", "", Html.fromHtml("", Html.FROM_HTML_MODE_LEGACY));
        }

        try {
            // Throws JSONException when the text is not a JSON object, which sends control to the
            // HTML fallback below.
            JSONObject guideJson = new JSONObject(initialText);

            String name = "";
            String location = "";
            String rawGuide = "";

            // Парсинг name и location (только для FULL)
            if (type == ParseType.FULL) {
                name = guideJson.optString("name", "");
                String city = guideJson.optString("city", "");
                String country = guideJson.optString("country", "");

                // Joins whichever parts exist. City "Kazan" and country "Russia" give "Kazan,
                // Russia", only a country gives "Russia", and neither leaves "".
                if (!city.isEmpty() && !country.isEmpty()) {
                    location = city + ", " + country;
                } else if (!city.isEmpty()) {
                    location = city;
                } else if (!country.isEmpty()) {
                    location = country;
                }
            }

            // Парсинг guide
            rawGuide = guideJson.optString("guide", "");
            // The fallback order is guide, then response_text, history, legends and nature. The
            // first non-empty field wins, and later fields are ignored even if they are set.
            if (rawGuide.isEmpty()) {
                rawGuide = guideJson.optString("response_text", "");
            }
            if (rawGuide.isEmpty()) {
                rawGuide = guideJson.optString("history", "");
            }
            if (rawGuide.isEmpty()) {
                rawGuide = guideJson.optString("legends", "");
            }
            if (rawGuide.isEmpty()) {
                rawGuide = guideJson.optString("nature", "");
            }

            // Заменяем переводы строк на <br/> и разбираем как HTML
            String htmlText = rawGuide.replace("\n", "<br/>");
            // HTML rendering collapses plain newlines into spaces, so they are turned into <br/>
            // first to keep the line breaks.
            Spanned guideHtml = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);

            return new GuideResult(name, location, guideHtml);

        } catch (JSONException e) {
            Log.e("GuideParser", "Ошибка парсинга JSON", e);
            // Если не JSON, просто парсим initialText как HTML
            Spanned htmlText = Html.fromHtml(initialText, Html.FROM_HTML_MODE_LEGACY);
            // Unlike the JSON path, this fallback does not convert raw newlines, so they collapse
            // into spaces.
            return new GuideResult("", "", htmlText);
        }
    }
}
