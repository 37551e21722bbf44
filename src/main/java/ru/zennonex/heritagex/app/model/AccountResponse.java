/*
 * Gson model of an account reply, carrying identifiers, a created flag, a nested AccessInfo and a
 * free-form settings map.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AccountResponse {
    @SerializedName("id") private long id;
    @SerializedName("account_id") private String accountId;
    @SerializedName("language") private String language;
    @SerializedName("created") private boolean created;
    @SerializedName("access") private AccessInfo access;
    @SerializedName("settings") private Map<String, Object> settings;

    public long getId() { return id; }
    public String getAccountId() { return accountId; }
    public String getLanguage() { return language; }
    public boolean isCreated() { return created; }
    public AccessInfo getAccess() { return access; }
    public Map<String, Object> getSettings() { return settings; }

    /**
     * Reads settings.extra_settings.api_provider and returns "deepseek" only when that value,
     * trimmed and lower-cased, equals it, so " DeepSeek " gives "deepseek". Null settings, a
     * non-map extra_settings, a missing provider or any other value all give "openai".
     */
    public String getApiProvider() {
        if (settings == null) return "openai";
        Object extraSettings = settings.get("extra_settings");
        if (extraSettings instanceof Map) {
            Object provider = ((Map<?, ?>) extraSettings).get("api_provider");
            if (provider != null) {
                String value = String.valueOf(provider).trim().toLowerCase();
                if ("deepseek".equals(value)) {
                    return "deepseek";
                }
            }
        }
        return "openai";
    }
}
