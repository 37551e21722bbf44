/*
 * Plain Gson model of one tariff with read-only getters. The numeric price and the display texts
 * arrive as separate fields, so what the screen shows comes from the server's texts, not from
 * formatting price.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * One tariff of the list, filled by Gson under the server's names. A free tariff is shown but
 * can't be bought.
 */
public class Tariff {
    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("price") private double price;
    @SerializedName("price_text") private String priceText;
    @SerializedName("duration_text") private String durationText;
    @SerializedName("requests_text") private String requestsText;
    /**
     * A reply without is_free leaves this false, so the tariff is treated as one that can be
     * bought.
     */
    @SerializedName("is_free") private boolean free;

    public int getId() { return id; }
    public String getName() { return name; }
    public double getPrice() { return price; }
    public String getPriceText() { return priceText; }
    public String getDurationText() { return durationText; }
    public String getRequestsText() { return requestsText; }
    public boolean isFree() { return free; }
}
