/*
 * Shows the user's current access and a list of tariffs fetched from the server, lets them start a
 * payment for a paid tariff, and redeems promocodes. onCreate wires the views and, once a stored
 * account id exists, starts two independent requests: loadAccess fills the access line through
 * applyAccess, and loadTariffs builds one button per tariff in renderTariffs. Clicking a paid
 * button runs createPayment, which hands the returned payment data to PaymentActivity; onResume
 * reloads access so the line can change after that screen closes. Every request shares the account
 * id read in onCreate, and a successful promocode also feeds applyAccess.
 */
package ru.zennonex.heritagex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.zennonex.heritagex.app.model.AccessInfo;
import ru.zennonex.heritagex.app.model.PaymentCreateRequest;
import ru.zennonex.heritagex.app.model.PaymentResponse;
import ru.zennonex.heritagex.app.model.PromocodeRedeemRequest;
import ru.zennonex.heritagex.app.model.PromocodeRedeemResponse;
import ru.zennonex.heritagex.app.model.Tariff;
import ru.zennonex.heritagex.app.model.TariffsResponse;
import ru.zennonex.heritagex.app.network.ApiClient;

public class TariffsActivity extends AppCompatActivity {

    /**
     * Holds the tariff buttons created at runtime; setButtonsEnabled walks its children.
     */
    private LinearLayout container;
    private TextView accessText;
    private TextView statusText;
    private Button promocodeToggle;
    private Button promocodeApply;
    private EditText promocodeInput;
    private LinearLayout promocodeForm;
    private TextView promocodeStatus;
    /**
     * Read once in onCreate; while it is null, no tariff or access request is sent.
     */
    private String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariffs);

        container = findViewById(R.id.tariffs_container);
        accessText = findViewById(R.id.tariffs_access);
        statusText = findViewById(R.id.tariffs_status);
        promocodeToggle = findViewById(R.id.promocode_toggle);
        promocodeApply = findViewById(R.id.promocode_apply);
        promocodeInput = findViewById(R.id.promocode_input);
        promocodeForm = findViewById(R.id.promocode_form);
        promocodeStatus = findViewById(R.id.promocode_status);

        findViewById(R.id.tariffs_back).setOnClickListener(v -> finish());
        // Reveals the promocode form and moves focus to its input; nothing in this class hides the
        // form again.
        promocodeToggle.setOnClickListener(v -> {
            promocodeForm.setVisibility(View.VISIBLE);
            promocodeInput.requestFocus();
        });
        promocodeApply.setOnClickListener(v -> redeemPromocode());

        accountId = HeritageXApp.getInstance().getPrefManager().getAccountId();
        // Every API call below needs the account id, so without one the screen stops after showing
        // the status message; the back and promocode listeners are already set, and
        // redeemPromocode checks for null itself.
        if (accountId == null) {
            statusText.setText(R.string.account_not_ready);
            return;
        }

        loadAccess();
        loadTariffs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the access line each time the activity returns to the foreground, for example
        // after the payment screen finishes; on first start it runs right after onCreate's own
        // loadAccess.
        if (accountId != null) {
            loadAccess();
        }
    }

    private void loadAccess() {
        // Retrofit delivers enqueue callbacks on the Android main thread, so the handlers update
        // views directly.
        ApiClient.getInstance().getApiService().getAccess(accountId).enqueue(new Callback<AccessInfo>() {
            @Override
            public void onResponse(Call<AccessInfo> call, Response<AccessInfo> response) {
                // A non-2xx reply, an empty body or a failure (the empty handler below) leaves the
                // current access text unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    applyAccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<AccessInfo> call, Throwable t) {
            }
        });
    }

    /**
     * Picks exactly one message for accessText: unlimited, quota exhausted, active with remaining
     * quota, active until a date, a future start date, or a prompt to buy. Active access is
     * checked first, so a pending start date is shown only when nothing is active.
     */
    private void applyAccess(AccessInfo access) {
        if (access.isActive()) {
            if (access.isUnlimited()) {
                accessText.setText(R.string.access_unlimited);
            } else if (access.getRequestsLeft() != null) {
                int left = access.getRequestsLeft();
                // When the total is missing, the remaining count stands in for it, so 5 left with
                // no total passes 5 and 5 to the format.
                int total = access.getRequestsTotal() != null ? access.getRequestsTotal() : left;
                // Zero or negative remaining requests override the active flag in the message,
                // showing the exhausted text instead of counts and a date.
                if (left <= 0) {
                    accessText.setText(R.string.access_quota_exhausted);
                } else {
                    // The dash is shown in place of the end date when the server gives none.
                    String until = access.getUntilDisplay() != null ? access.getUntilDisplay() : "—";
                    accessText.setText(getString(
                        R.string.access_active_quota, left, total, until
                    ));
                }
            } else {
                // Reached when access is active and not unlimited but has no request counter, so
                // only the end date is shown.
                String until = access.getUntilDisplay() != null ? access.getUntilDisplay() : "—";
                accessText.setText(getString(R.string.access_active, until));
            }
        } else if (access.getNextStartDisplay() != null) {
            accessText.setText(getString(
                R.string.access_starts, access.getNextStartDisplay()
            ));
        } else {
            accessText.setText(R.string.access_buy_prompt);
        }
    }

    private void loadTariffs() {
        // Shows the processing text until a reply arrives; onResponse clears it before deciding
        // success.
        statusText.setText(R.string.processing);

        String lang = HeritageXApp.getInstance().getPrefManager().getLanguage();
        ApiClient.getInstance().getApiService().getTariffs(lang, accountId).enqueue(new Callback<TariffsResponse>() {
            @Override
            public void onResponse(Call<TariffsResponse> call, Response<TariffsResponse> response) {
                statusText.setText("");
                if (response.isSuccessful() && response.body() != null) {
                    renderTariffs(response.body().getTariffs());
                } else {
                    statusText.setText(R.string.tariffs_load_error);
                }
            }

            @Override
            public void onFailure(Call<TariffsResponse> call, Throwable t) {
                // Network errors append the exception message to the generic load error.
                statusText.setText(getString(R.string.tariffs_load_error) + ": " + t.getMessage());
            }
        });
    }

    private void renderTariffs(List<Tariff> tariffs) {
        // Clearing first keeps a repeated render from stacking duplicate buttons.
        container.removeAllViews();
        // A null or empty list leaves the container empty and shows the empty-list message.
        if (tariffs == null || tariffs.isEmpty()) {
            statusText.setText(R.string.tariffs_empty);
            return;
        }

        for (Tariff tariff : tariffs) {
            Button btn = new Button(this);
            // A non-empty requests text wins over the duration text; an empty string counts as
            // absent.
            String term = (tariff.getRequestsText() != null && !tariff.getRequestsText().isEmpty())
                ? tariff.getRequestsText()
                : tariff.getDurationText();
            if (tariff.isFree()) {
                btn.setText(tariff.getName() + "\n"
                    + getString(R.string.tariff_free_new) + " · " + term);
            } else {
                // Server text is preferred; otherwise the numeric price is formatted with two
                // decimals under Locale.US so the separator is a dot, which the ".00" check below
                // relies on.
                String price = tariff.getPriceText() != null
                    ? tariff.getPriceText()
                    : String.format(Locale.US, "%.2f", tariff.getPrice());
                // Whole prices drop their decimals: 199.00 becomes 199 while 199.50 is kept. This
                // also applies to server-supplied text ending in ".00".
                if (price.endsWith(".00")) {
                    price = price.substring(0, price.length() - 3);
                }
                btn.setText(tariff.getName() + "\n" + price + " ₽ · " + term);
            }
            btn.setAllCaps(false);
            // setTextSize(14) is in sp, while setPadding and the margins below are raw pixels.
            btn.setTextColor(ContextCompat.getColor(this, R.color.text));
            btn.setTextSize(14);
            btn.setGravity(android.view.Gravity.CENTER);
            btn.setBackgroundResource(R.drawable.bg_card);
            btn.setPadding(16, 16, 16, 16);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0, 8, 0, 8);
            btn.setLayoutParams(lp);

            // Free buttons get no click listener; setButtonsEnabled uses that absence to skip
            // them, so adding a listener here would let them be re-enabled.
            if (tariff.isFree()) {
                btn.setEnabled(false);
                btn.setAlpha(0.65f);
            } else {
                btn.setOnClickListener(v -> createPayment(tariff));
            }

            container.addView(btn);
        }
    }

    private void createPayment(Tariff tariff) {
        // Paid buttons are disabled for the duration of the request so a second tap cannot create
        // a second payment; both callbacks turn them back on.
        statusText.setText(R.string.payment_creating);
        setButtonsEnabled(false);

        PaymentCreateRequest request = new PaymentCreateRequest(accountId, tariff.getId());

        ApiClient.getInstance().getApiService().createPayment(request).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                setButtonsEnabled(true);
                // A reply without a payment URL counts as an error even when the HTTP call
                // succeeded.
                if (response.isSuccessful() && response.body() != null
                        && response.body().getPaymentUrl() != null) {
                    statusText.setText("");
                    PaymentResponse pr = response.body();

                    Intent intent = new Intent(TariffsActivity.this, PaymentActivity.class);
                    // These extra names are the keys handed to PaymentActivity; only the payment
                    // URL is checked for null, and the id and success URL are passed as received.
                    intent.putExtra("payment_url", pr.getPaymentUrl());
                    intent.putExtra("payment_id", pr.getPaymentId());
                    intent.putExtra("success_url", pr.getSuccessUrl());
                    startActivity(intent);
                } else {
                    statusText.setText(R.string.payment_create_error);
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                setButtonsEnabled(true);
                statusText.setText(getString(R.string.payment_error) + ": " + t.getMessage());
            }
        });
    }

    private void redeemPromocode() {
        // Leading and trailing whitespace is removed, so a blank input sends nothing.
        String code = promocodeInput.getText().toString().trim();
        // Returns without touching the status line when the code is empty or there is no account
        // id.
        if (code.isEmpty() || accountId == null) {
            return;
        }
        // Apply stays disabled until a reply or failure, blocking duplicate redemptions; every
        // callback path re-enables it.
        promocodeApply.setEnabled(false);
        promocodeStatus.setTextColor(ContextCompat.getColor(this, R.color.text_muted));
        promocodeStatus.setText(R.string.processing);

        ApiClient.getInstance().getApiService().redeemPromocode(new PromocodeRedeemRequest(accountId, code))
            .enqueue(new Callback<PromocodeRedeemResponse>() {
                @Override
                public void onResponse(Call<PromocodeRedeemResponse> call,
                        Response<PromocodeRedeemResponse> response) {
                    promocodeApply.setEnabled(true);
                    // A 2xx reply whose body reports no success means an invalid code; an HTTP
                    // error, empty body or network failure gives the generic error instead.
                    if (response.isSuccessful() && response.body() != null) {
                        PromocodeRedeemResponse resp = response.body();
                        if (resp.isSuccess()) {
                            promocodeStatus.setTextColor(
                                ContextCompat.getColor(TariffsActivity.this, R.color.success_color)
                            );
                            promocodeStatus.setText(R.string.promocode_success);
                            promocodeInput.setText("");
                            // Uses the access returned with the redemption when present, saving a
                            // round trip; otherwise asks the server again.
                            if (resp.getAccess() != null) {
                                applyAccess(resp.getAccess());
                            } else {
                                loadAccess();
                            }
                        } else {
                            showPromocodeError(R.string.promocode_invalid);
                        }
                    } else {
                        showPromocodeError(R.string.promocode_error);
                    }
                }

                @Override
                public void onFailure(Call<PromocodeRedeemResponse> call, Throwable t) {
                    promocodeApply.setEnabled(true);
                    showPromocodeError(R.string.promocode_error);
                }
            });
    }

    private void showPromocodeError(int messageRes) {
        // Serves both invalid codes and request errors; the error colour stays until the next
        // attempt resets it to the muted colour.
        promocodeStatus.setTextColor(ContextCompat.getColor(this, R.color.error_color));
        promocodeStatus.setText(messageRes);
    }

    /**
     * Affects every child of the container but the free tariff buttons, which have no click
     * listener and stay disabled.
     */
    private void setButtonsEnabled(boolean enabled) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (!container.getChildAt(i).hasOnClickListeners()) continue;
            container.getChildAt(i).setEnabled(enabled);
            // Re-enabling restores full opacity; disabled paid buttons use 0.6, slightly dimmer
            // than the 0.65 of free ones.
            container.getChildAt(i).setAlpha(enabled ? 1.0f : 0.6f);
        }
    }
}
