/*
 * Loads the payment page from the intent's payment_url into a WebView and watches every navigation
 * for a URL that begins with success_url. Both link overrides and page starts pass through
 * reachedSuccess, whose checking flag makes the server check of payment_id run at most once per
 * screen. The check's answer only decides whether an error toast appears; in every case the
 * activity then finishes and hands control back to the screen that started it.
 */
package ru.zennonex.heritagex.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.zennonex.heritagex.app.databinding.ActivityPaymentBinding;
import ru.zennonex.heritagex.app.model.PaymentResponse;
import ru.zennonex.heritagex.app.network.ApiClient;

/**
 * Shows the payment page that TariffsActivity got for a tariff. When the page reaches the success
 * URL, the payment is checked and the screen closes, so TariffsActivity reloads the access.
 */
public class PaymentActivity extends AppCompatActivity {

    private ActivityPaymentBinding binding;
    private String paymentId;
    private String successUrl;
    /**
     * Set on the first success URL and never cleared, because the same navigation can be reported
     * both by shouldOverrideUrlLoading and by onPageStarted.
     */
    private boolean checking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPaymentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        paymentId = getIntent().getStringExtra("payment_id");
        successUrl = getIntent().getStringExtra("success_url");

        binding.paymentWebview.getSettings().setJavaScriptEnabled(true);
        binding.paymentWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the success page itself; every
                // other URL loads normally.
                return reachedSuccess(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                binding.paymentProgress.setVisibility(View.VISIBLE);
                // A load started by loadUrl does not pass through shouldOverrideUrlLoading, so the
                // success URL is also looked for here; the result is ignored because the load has
                // already begun.
                reachedSuccess(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                binding.paymentProgress.setVisibility(View.GONE);
            }
        });
        binding.paymentWebview.loadUrl(getIntent().getStringExtra("payment_url"));
    }

    /**
     * Starts the check once when url is the success URL, and tells whether it was.
     */
    private boolean reachedSuccess(String url) {
        // A prefix match, so the success URL followed by a query string still counts; if the
        // success_url extra is missing, no URL ever counts and no check runs.
        if (successUrl == null || url == null || !url.startsWith(successUrl)) return false;
        if (!checking) {
            checking = true;
            checkPayment();
        }
        return true;
    }

    private void checkPayment() {
        binding.paymentProgress.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getApiService().checkPayment(paymentId).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                // Only a failed HTTP status or an empty body is reported; the content of the body
                // is not inspected here.
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(PaymentActivity.this, R.string.payment_error, Toast.LENGTH_SHORT).show();
                }
                // Finishes whatever the outcome, so the calling screen has to fetch the access
                // state again itself.
                finish();
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                Toast.makeText(PaymentActivity.this, R.string.payment_error, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
