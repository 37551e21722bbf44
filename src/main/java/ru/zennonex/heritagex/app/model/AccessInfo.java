/*
 * Gson model of the nested "access" object carried by account and payment replies; its fields are
 * only read through getters after deserialization.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.annotations.SerializedName;

public class AccessInfo {
    @SerializedName("active") private boolean active;
    @SerializedName("unlimited") private boolean unlimited;
    @SerializedName("until_display") private String untilDisplay;
    @SerializedName("next_start_display") private String nextStartDisplay;
    @SerializedName("tariff_name") private String tariffName;
    /**
     * These counts are Integer rather than int, so unlike the boolean flags they stay null when
     * the key is missing; check for null before unboxing.
     */
    @SerializedName("requests_left") private Integer requestsLeft;
    @SerializedName("requests_total") private Integer requestsTotal;
    @SerializedName("quota_exhausted") private boolean quotaExhausted;

    public boolean isActive() { return active; }
    public boolean isUnlimited() { return unlimited; }
    public String getUntilDisplay() { return untilDisplay; }
    public String getNextStartDisplay() { return nextStartDisplay; }
    public String getTariffName() { return tariffName; }
    public Integer getRequestsLeft() { return requestsLeft; }
    public Integer getRequestsTotal() { return requestsTotal; }
    public boolean isQuotaExhausted() { return quotaExhausted; }
}
