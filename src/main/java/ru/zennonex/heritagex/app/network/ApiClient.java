/*
 * Builds one Retrofit instance lazily on first request, using the base URL from a system property
 * and Gson conversion, and exposes the ApiService generated from it. Callbacks are posted to a
 * Handler on the main looper.
 */
package ru.zennonex.heritagex.app.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit ApiService of the app. Its callbacks run on the main thread, which the
 * activities rely on when they update views from them.
 */
public class ApiClient {

    /**
     * The setting that points the app at its backend: a system property holding the base URL.
     * Without it the backend on this machine is used.
     */
    public static final String BASE_URL_SETTING = "heritagex.api.url";
    /**
     * Retrofit requires a base URL that ends with a slash, so relative endpoint paths resolve
     * beneath it.
     */
    public static final String DEFAULT_BASE_URL = "http://localhost:18080/";

    private static ApiClient instance;

    private final ApiService apiService;

    private ApiClient() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized, so concurrent first calls still build only one Retrofit instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
