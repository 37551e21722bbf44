/*
 * Gson model holding the list under "tariffs", left null when the key is absent.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TariffsResponse {
    @SerializedName("tariffs")
    private List<Tariff> tariffs;

    public List<Tariff> getTariffs() { return tariffs; }
}
