/*
 * Wraps a model reply whose main content is a JSON object held in responseData, and offers typed
 * reads over it. The string constructor strips code-fence markers through cleanJsonString and
 * parses the rest into a map. The remaining fields are filled only when Gson deserializes a whole
 * GptResponse. The accessors accept whichever shape a value arrived in (string, list, nested map
 * or number) and fall back to defaults instead of throwing.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GptResponse {
    private static final Gson gson = new Gson();
    /**
     * With MULTILINE, ^ and $ match at every line, so an opening ```json at the start of any line
     * and a closing ``` at the end of any line are removed, together with adjacent whitespace.
     */
    private static final Pattern JSON_MARKER_PATTERN = Pattern.compile("^```json\\s*|\\s*```$", Pattern.MULTILINE);

    @SerializedName("success")
    private boolean success;

    @SerializedName("response_text")
    private String responseText;

    @SerializedName("response_data")
    private Map<String, Object> responseData;

    @SerializedName("from_cache")
    private boolean fromCache;

    @SerializedName("processing_time_ms")
    private int processingTimeMs;

    // Конструктор по умолчанию
    public GptResponse() {
        this.success = false;
        this.responseData = new HashMap<>();
    }

    // Конструктор для парсинга JSON
    public GptResponse(String responseDataJson) {
        // Null or empty input yields an empty, unsuccessful response without any parse attempt.
        if (responseDataJson == null || responseDataJson.isEmpty()) {
            this.responseData = new HashMap<>();
            this.success = false;
            return;
        }

        try {
            // Очищаем JSON от маркеров
            String cleanJson = cleanJsonString(responseDataJson);

            // Парсим JSON строку в Map
            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            // With default settings Gson turns nested objects into maps, arrays into lists and
            // every number into Double, which the accessors rely on. It returns null for input
            // that cleans down to nothing, such as a bare fence, which is why each accessor checks
            // responseData for null.
            this.responseData = gson.fromJson(cleanJson, type);
            this.success = true;
        } catch (Exception e) {
            this.responseData = new HashMap<>();
            this.success = false;
            e.printStackTrace();
        }
    }

    // Очистка JSON от маркеров ```json ```
    private String cleanJsonString(String json) {
        // Otherwise the text is trimmed and its fences removed, so "```json\n{"a":1}\n```" becomes
        // {"a":1}.
        if (json == null) return "";

        // Удаляем маркеры ```json и ```
        String cleaned = JSON_MARKER_PATTERN.matcher(json.trim()).replaceAll("");

        // Удаляем возможные префиксы
        if (cleaned.startsWith("json")) {
            // A bare leading json word, as in json{"a":1}, is dropped by cutting its four
            // characters.
            cleaned = cleaned.substring(4);
        }

        return cleaned.trim();
    }

    // Геттеры
    public boolean isSuccess() { return success; }
    public String getResponseText() { return responseText; }
    public String getImageUrl() {
        // Reads image_url from the parsed data rather than from a top-level field, converting any
        // non-null value with String.valueOf.
        return responseData == null ? null : (responseData.get("image_url") != null ? String.valueOf(responseData.get("image_url")) : null);
    }
    public Map<String, Object> getResponseData() { return responseData; }
    public int getProcessingTimeMs() { return processingTimeMs; }
    public boolean isFromCache() { return fromCache; }

    /**
     * Получить значение по ключу как String
     */
    public String getString(String key, String defaultValue) {
        // Strings come back as stored, and nested maps are re-serialized to JSON text; numbers,
        // lists, booleans, null and missing keys all give defaultValue.
        if (responseData == null) return defaultValue;
        Object val = responseData.get(key);
        if (val instanceof String) return (String) val;
        if (val instanceof Map) {
            try {
                return gson.toJson(val);
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Получить массив объектов
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getArray(String key) {
        // Always returns a new non-null list, left empty for a missing key or an unsupported value
        // type.
        List<Map<String, Object>> result = new ArrayList<>();

        if (responseData == null || !responseData.containsKey(key)) {
            return result;
        }

        Object val = responseData.get(key);

        if (val instanceof List) {
            List<?> list = (List<?>) val;
            for (Object item : list) {
                if (item instanceof Map) {
                    result.add((Map<String, Object>) item);
                }
            }
        } else if (val instanceof String) {
            // Пытаемся распарсить строку как JSON массив
            try {
                // A string value is treated as JSON array text, possibly fenced, and only object
                // elements are kept. On a parse failure the trace is printed and the list is
                // returned as built so far.
                String cleanString = cleanJsonString((String) val);
                JsonArray jsonArray = gson.fromJson(cleanString, JsonArray.class);
                if (jsonArray != null) {
                    for (JsonElement element : jsonArray) {
                        if (element.isJsonObject()) {
                            Type type = new TypeToken<Map<String, Object>>(){}.getType();
                            result.add(gson.fromJson(element, type));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Получить массив как GptResponseItem
     */
    public List<GptResponseItem> getArrayItems(String key) {
        List<GptResponseItem> result = new ArrayList<>();
        List<Map<String, Object>> array = getArray(key);
        for (Map<String, Object> item : array) {
            result.add(new GptResponseItem(item));
        }
        return result;
    }

    public boolean isArray(String key) {
        if (responseData == null || !responseData.containsKey(key)) {
            return false;
        }

        Object val = responseData.get(key);
        if (val instanceof List) {
            return true;
        }

        if (val instanceof String) {
            String trimmed = ((String) val).trim();
            // A list, or a string whose trimmed text starts with [, ```json or json, counts as an
            // array, matching what getArray tries to parse.
            return trimmed.startsWith("[") ||
                    trimmed.startsWith("```json") ||
                    trimmed.startsWith("json");
        }

        return false;
    }

    public double[] getDoubleArray(String key, double[] defaultValue) {
        if (responseData == null) return defaultValue;
        Object value = responseData.get(key);
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            // Non-numeric items are skipped and the buffer is then trimmed: [55.7, "x", 37.6]
            // fills 2 of 3 slots and returns {55.7, 37.6}. A non-list value returns defaultValue,
            // but an empty list returns an empty array.
            double[] result = new double[list.size()];
            int count = 0;
            for (Object item : list) {
                if (item instanceof Number) {
                    result[count++] = ((Number) item).doubleValue();
                }
            }
            return count < result.length ? Arrays.copyOf(result, count) : result;
        }
        return defaultValue;
    }

    public boolean isString(String key) {
        if (responseData == null || !responseData.containsKey(key)) {
            return false;
        }

        Object val = responseData.get(key);
        if (val instanceof String) {
            String trimmed = ((String) val).trim();
            // isString and isArray are not exact opposites: missing keys and values that are
            // neither strings nor lists give false for both.
            return !trimmed.startsWith("[") &&
                    !trimmed.startsWith("```json") &&
                    !trimmed.startsWith("json");
        }

        return false;
    }

    /**
     * Удобные геттеры для полей
     */

    // Для текстовых полей
    public String getGuide() {
        // Text getters show an em dash when the value is missing or is neither a string nor a map.
        return getString("guide", "—");
    }

    public String getName() {
        return getString("name", "—");
    }

    public String getCity() {
        return getString("city", "—");
    }

    public String getCountry() {
        return getString("country", "—");
    }

    public String getHistoryString() {
        return getString("history_string", "—");
    }

    public String getLegendsString() {
        return getString("legends_string", "—");
    }

    public String getNatureString() {
        return getString("nature_string", "—");
    }

    // Для массивов
    public List<GptResponseItem> getDiningArray() {
        return getArrayItems("dining_array");
    }

    public List<GptResponseItem> getPoiArray() {
        return getArrayItems("poi_array");
    }

    public double[] getCoordinates() {
        return getDoubleArray("coordinates", new double[]{});
    }

    // Для вероятности
    public double getProbability() {
        // Missing data, a null value or an unparsable string all give 100.0.
        if (responseData == null) return 100.0;

        Object val = responseData.get("probability");
        if (val == null) return 100.0;

        boolean rawValueHadPercentSign = val instanceof String && ((String) val).contains("%");

        double probability;
        try {
            if (val instanceof Number) {
                probability = ((Number) val).doubleValue();
            } else {
                String str = String.valueOf(val).replace("%", "").trim();
                probability = Double.parseDouble(str);
            }
        } catch (NumberFormatException e) {
            return 100.0;
        }

        // Values strictly between 0 and 1 without a percent sign are read as fractions, so 0.85 or
        // "0.85" becomes 85.0. By contrast, "0.85%" stays 0.85, and 72, 0 and 1 are returned
        // unchanged.
        if (!rawValueHadPercentSign && probability > 0.0 && probability < 1.0) {
            probability *= 100.0;
        }
        return probability;
    }
}
