/*
 * Declares the backend HTTP endpoints as a Retrofit interface. Each method maps to one path
 * relative to the Retrofit base URL and returns a Call that does nothing until it is executed or
 * enqueued. Account, payment, promocode, GPT and tariff calls are converted into typed models,
 * while the settings, TTS and offer calls return a raw ResponseBody for the caller to read and
 * close. Account and payment IDs go into the path, so a caller must first create an account or
 * payment and then reuse the returned ID for later calls.
 */
package ru.zennonex.heritagex.app.network;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.zennonex.heritagex.app.model.AccessInfo;
import ru.zennonex.heritagex.app.model.AccountRequest;
import ru.zennonex.heritagex.app.model.AccountResponse;
import ru.zennonex.heritagex.app.model.GptResponse;
import ru.zennonex.heritagex.app.model.PaymentCreateRequest;
import ru.zennonex.heritagex.app.model.PaymentResponse;
import ru.zennonex.heritagex.app.model.PromocodeRedeemRequest;
import ru.zennonex.heritagex.app.model.PromocodeRedeemResponse;
import ru.zennonex.heritagex.app.model.TariffsResponse;

public interface ApiService {

    @POST("accounts")
    Call<AccountResponse> createAccount(@Body AccountRequest request);

    @GET("accounts/{account_id}")
    Call<AccountResponse> getAccount(@Path("account_id") String accountId);

    @PUT("accounts/{account_id}/settings")
    Call<ResponseBody> updateAccountSettings(@Path("account_id") String accountId, @Body Map<String, Object> settings);

    @GET("accounts/{account_id}/access")
    Call<AccessInfo> getAccess(@Path("account_id") String accountId);

    @POST("payments")
    Call<PaymentResponse> createPayment(@Body PaymentCreateRequest request);

    @GET("payments/{payment_id}")
    Call<PaymentResponse> getPayment(@Path("payment_id") String paymentId);

    @POST("payments/{payment_id}/check")
    Call<PaymentResponse> checkPayment(@Path("payment_id") String paymentId);

    @POST("promocodes/redeem")
    Call<PromocodeRedeemResponse> redeemPromocode(@Body PromocodeRedeemRequest request);

    @POST("gpt/request")
    Call<GptResponse> gptRequest(@Body Map<String, Object> body);

    @POST("tts/request")
    Call<ResponseBody> getTtsAudio(@Body Map<String, Object> body);

    @GET("content/offer/{language}")
    Call<ResponseBody> getOffer(@Path("language") String language);

    @GET("tariffs")
    Call<TariffsResponse> getTariffs(@Query("language") String language, @Query("account_id") String accountId);
}
