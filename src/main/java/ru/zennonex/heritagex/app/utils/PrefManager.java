/*
 * Wraps one private SharedPreferences file that stores the account ID, the UI language and the API
 * provider under fixed keys. Each setter writes with apply, which updates the in-memory values at
 * once and saves to disk in the background, so a getter called afterwards sees the new value.
 */
package ru.zennonex.heritagex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String PREF_NAME = "heritagex_prefs";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_API_PROVIDER = "api_provider";
    private static final String KEY_LAST_PLACE_DATA = "last_place_data";

    private final SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setAccountId(String accountId) {
        prefs.edit().putString(KEY_ACCOUNT_ID, accountId).apply();
    }

    public String getAccountId() {
        return prefs.getString(KEY_ACCOUNT_ID, null);
    }

    public boolean hasAccount() {
        return getAccountId() != null;
    }

    public void setLanguage(String language) {
        prefs.edit().putString(KEY_LANGUAGE, language).apply();
    }

    public String getLanguage() {
        // Returns "ru" until a language has been saved.
        return prefs.getString(KEY_LANGUAGE, "ru");
    }

    public void setApiProvider(String provider) {
        prefs.edit().putString(KEY_API_PROVIDER, provider).apply();
    }

    public String getApiProvider() {
        // Returns "openai" until a provider has been saved.
        return prefs.getString(KEY_API_PROVIDER, "openai");
    }

    public void clear() {
        // Removes every key, including the account ID, so the next AccountIdentity.getOrCreate
        // call derives or generates a new ID.
        prefs.edit().clear().apply();
    }
}
