/*
 * Immutable request body with account_id and a numeric tariff_id, fixed by the constructor and
 * serialized by Gson.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.annotations.SerializedName;

public class PaymentCreateRequest {
    @SerializedName("account_id")
    private final String accountId;

    @SerializedName("tariff_id")
    private final int tariffId;

    public PaymentCreateRequest(String accountId, int tariffId) {
        this.accountId = accountId;
        this.tariffId = tariffId;
    }

    public String getAccountId() { return accountId; }
    public int getTariffId() { return tariffId; }
}
