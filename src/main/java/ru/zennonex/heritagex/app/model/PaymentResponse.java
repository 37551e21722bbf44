/*
 * Gson model of a payment reply: identifiers and status, a paid flag, the amount both as a number
 * and as text, the tariff name, payment and success URLs, and the resulting AccessInfo.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.annotations.SerializedName;

public class PaymentResponse {
    @SerializedName("payment_id") private String paymentId;
    @SerializedName("status") private String status;
    @SerializedName("paid") private boolean paid;
    /**
     * Primitive fields such as paid and amount read false and 0.0 when the JSON omits them, so an
     * absent value looks like a real zero.
     */
    @SerializedName("amount") private double amount;
    @SerializedName("amount_text") private String amountText;
    @SerializedName("tariff_name") private String tariffName;
    @SerializedName("payment_url") private String paymentUrl;
    @SerializedName("success_url") private String successUrl;
    @SerializedName("access") private AccessInfo access;

    public String getPaymentId() { return paymentId; }
    public String getStatus() { return status; }
    public boolean isPaid() { return paid; }
    public double getAmount() { return amount; }
    public String getAmountText() { return amountText; }
    public String getTariffName() { return tariffName; }
    public String getPaymentUrl() { return paymentUrl; }
    public String getSuccessUrl() { return successUrl; }
    public AccessInfo getAccess() { return access; }
}
