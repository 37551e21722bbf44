/*
 * Immutable request body that Gson serialises; the fields have no getters and are read only
 * through their SerializedName keys.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body that redeems a promocode for an account, written as account_id and code.
 */
public class PromocodeRedeemRequest {
    @SerializedName("account_id")
    private final String accountId;

    @SerializedName("code")
    private final String code;

    public PromocodeRedeemRequest(String accountId, String code) {
        this.accountId = accountId;
        this.code = code;
    }
}
