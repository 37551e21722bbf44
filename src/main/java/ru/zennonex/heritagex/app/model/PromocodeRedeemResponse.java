/*
 * Filled by Gson from the redemption reply; a reply without a success field leaves it at the Java
 * default of false, so it reads as a rejection.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a promocode redemption: success false means the code was rejected. access, the state
 * after the redemption, stays null when absent.
 */
public class PromocodeRedeemResponse {
    @SerializedName("success") private boolean success;
    @SerializedName("access") private AccessInfo access;

    public boolean isSuccess() { return success; }
    public AccessInfo getAccess() { return access; }
}
