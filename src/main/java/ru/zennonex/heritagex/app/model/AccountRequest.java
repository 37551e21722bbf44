/*
 * Immutable request body that Gson serializes with the keys account_id and language, both fixed by
 * the constructor.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.annotations.SerializedName;

public class AccountRequest {
    @SerializedName("account_id")
    private final String accountId;

    @SerializedName("language")
    private final String language;

    public AccountRequest(String accountId, String language) {
        this.accountId = accountId;
        this.language = language;
    }

    public String getAccountId() { return accountId; }
    public String getLanguage() { return language; }
}
