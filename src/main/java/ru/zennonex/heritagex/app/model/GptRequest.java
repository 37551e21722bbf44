/*
 * Request body for a generation call, serialized by Gson under snake_case keys. It carries the
 * account, a request type string, an arbitrary payload map sent as a nested JSON object, an
 * optional image URL and a force_refresh flag. All values come from the single constructor.
 */
package ru.zennonex.heritagex.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GptRequest {
    @SerializedName("account_id")
    private String accountId;

    @SerializedName("request_type")
    private String requestType;

    @SerializedName("payload")
    private Map<String, Object> payload;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("force_refresh")
    private boolean forceRefresh;

    public GptRequest(
            String accountId,
            String requestType,
            Map<String, Object> payload,
            String imageUrl,
            boolean forceRefresh
    ) {
        this.accountId = accountId;
        this.requestType = requestType;
        this.payload = payload;
        this.imageUrl = imageUrl;
        this.forceRefresh = forceRefresh;
    }

    public String getAccountId() { return accountId; }
    public String getRequestType() { return requestType; }
    public Map<String, Object> getPayload() { return payload; }
    public String getImageUrl() { return imageUrl; }
    public boolean isForceRefresh() { return forceRefresh; }
}
