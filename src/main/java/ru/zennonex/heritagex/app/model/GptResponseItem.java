/*
 * Wraps one untyped map from a parsed response and reads named fields from it on demand, turning
 * absent keys into empty text. getCoordinates pulls the numeric elements out of a list, and
 * toString builds the HTML line from the text getters.
 */
package ru.zennonex.heritagex.app.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * One item of a response array (a place to eat or a point of interest), read from its map. Text
 * getters never return null.
 */
public class GptResponseItem {
    private final Map<String, Object> data;

    public GptResponseItem(Map<String, Object> data) {
        this.data = data;
    }

    private String text(String key) {
        Object val = data == null ? null : data.get(key);
        // A present value that is not a string is turned into text by String.valueOf, so a number
        // 200 becomes "200".
        return val == null ? "" : String.valueOf(val);
    }

    public String getName() { return text("name"); }
    public String getType() { return text("type"); }
    public String getDistance() { return text("distance"); }
    public String getDescription() { return text("description"); }

    /**
     * [latitude, longitude] from the "coordinates" list; non-numeric elements are skipped and a
     * missing list gives an empty array.
     */
    public double[] getCoordinates() {
        Object val = data == null ? null : data.get("coordinates");
        if (!(val instanceof List)) return new double[]{};
        List<?> list = (List<?>) val;
        // Sized for the whole list and trimmed afterwards: a list [55.79, "x", 49.1] fills two
        // slots, and copyOf returns [55.79, 49.1].
        double[] result = new double[list.size()];
        int count = 0;
        for (Object item : list) {
            if (item instanceof Number) {
                result[count++] = ((Number) item).doubleValue();
            }
        }
        return Arrays.copyOf(result, count);
    }

    /**
     * The HTML line of the dining list: the name in bold, then the type, the distance in brackets
     * and the description on its own line, each only when present.
     */
    @Override
    public String toString() {
        // The name is always written, even when it is empty, so an item with no fields at all
        // yields just <b></b>.
        StringBuilder html = new StringBuilder("<b>").append(getName()).append("</b>");
        if (!getType().isEmpty()) html.append(", ").append(getType());
        if (!getDistance().isEmpty()) html.append(" (").append(getDistance()).append(")");
        if (!getDescription().isEmpty()) html.append("<br/>").append(getDescription());
        return html.toString();
    }
}
