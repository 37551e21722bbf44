/*
 * Settings screen where each button starts one action: pick a language or AI provider, open
 * tariffs, check access, read the offer text, or go back. Both choice dialogs save the pick to the
 * preference manager first and then send it to the server under the stored account id, so the
 * setting still applies locally when there is no account or the request fails. Server calls go
 * through the ApiClient singleton and run asynchronously with Retrofit's enqueue. Their progress
 * and errors all land in the one statusText view.
 */
package ru.zennonex.heritagex.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.zennonex.heritagex.app.model.AccessInfo;
import ru.zennonex.heritagex.app.network.ApiClient;

public class SettingsActivity extends AppCompatActivity {

    private Button languageBtn;
    private Button apiBtn;
    private Button tariffBtn;
    private Button accessBtn;
    private Button offerBtn;
    private Button backBtn;
    /**
     * Shared status line that every callback in this class writes to; a later request simply
     * overwrites an earlier message.
     */
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        languageBtn = findViewById(R.id.settings_language);
        apiBtn = findViewById(R.id.settings_api);
        tariffBtn = findViewById(R.id.settings_tariff);
        accessBtn = findViewById(R.id.settings_access);
        offerBtn = findViewById(R.id.settings_offer);
        backBtn = findViewById(R.id.settings_back);
        statusText = findViewById(R.id.settings_status);

        // Listeners are attached only after every findViewById above, so the lambdas never see an
        // unset field.
        languageBtn.setOnClickListener(v -> showLanguageDialog());
        apiBtn.setOnClickListener(v -> showApiDialog());
        tariffBtn.setOnClickListener(v -> startActivity(new Intent(this, TariffsActivity.class)));
        accessBtn.setOnClickListener(v -> showAccess());
        offerBtn.setOnClickListener(v -> showOffer());
        backBtn.setOnClickListener(v -> finish());
    }

    private void showLanguageDialog() {
        String[] langs = {"Русский", "English"};
        String[] codes = {"ru", "en"};
        // The preselected index defaults to Russian; any saved code other than "ru", including
        // null, preselects English (savedLang "en" or null gives 1).
        int current = 0;
        String savedLang = HeritageXApp.getInstance().getPrefManager().getLanguage();
        if (!codes[0].equals(savedLang)) current = 1;

        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_language)
                .setSingleChoiceItems(langs, current, (dialog, which) -> {
                    String code = codes[which];
                    // Saved locally before the server call, and the toast below is shown whatever
                    // the server later replies.
                    HeritageXApp.getInstance().getPrefManager().setLanguage(code);
                    updateLanguageOnServer(code);
                    dialog.dismiss();
                    Toast.makeText(this, R.string.language_changed, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.back_button, null)
                .show();
    }

    private void updateLanguageOnServer(String language) {
        String accountId = HeritageXApp.getInstance().getPrefManager().getAccountId();
        // Without an account the language change stays local only.
        if (accountId == null) return;
        Map<String, Object> body = new HashMap<>();
        body.put("language", language);
        ApiClient.getInstance().getApiService().updateAccountSettings(accountId, body)
                .enqueue(new Callback<ResponseBody>() {
                    // Both outcomes are ignored here, so a failed language sync is silent, unlike
                    // updateApiOnServer which reports it.
                    @Override public void onResponse(Call<ResponseBody> c, Response<ResponseBody> r) { }
                    @Override public void onFailure(Call<ResponseBody> c, Throwable t) { }
                });
    }

    /**
     * Выбор ИИ-провайдера. Сохраняем локально и (если есть аккаунт)
     * синхронизируем на сервер через поле extra_settings.api_provider.
     */
    private void showApiDialog() {
        String current = HeritageXApp.getInstance().getPrefManager().getApiProvider();
        final String[] options = {getString(R.string.api_gpt), getString(R.string.api_deepseek)};
        final String[] values = {"openai", "deepseek"};
        // Anything other than "deepseek", including null, preselects the GPT option at index 0.
        int selected = "deepseek".equals(current) ? 1 : 0;

        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_api)
                .setSingleChoiceItems(options, selected, (dialog, which) -> {
                    // options and values are matched by position, so index 1 stores "deepseek".
                    String value = values[which];
                    HeritageXApp.getInstance().getPrefManager().setApiProvider(value);
                    updateApiOnServer(value);
                    dialog.dismiss();
                    Toast.makeText(this, R.string.api_changed, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.back_button, null)
                .show();
    }

    private void updateApiOnServer(String provider) {
        String accountId = HeritageXApp.getInstance().getPrefManager().getAccountId();
        if (accountId == null) return;                 // аккаунт ещё не создан
        Map<String, Object> extra = new HashMap<>();
        extra.put("api_provider", provider);           // openai | deepseek
        Map<String, Object> body = new HashMap<>();
        body.put("extra_settings", extra);
        ApiClient.getInstance().getApiService().updateAccountSettings(accountId, body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only a non-2xx reply is reported; the provider already saved locally
                        // stays as chosen either way.
                        if (!response.isSuccessful()) statusText.setText(R.string.error_message);
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        statusText.setText(R.string.error_message);
                    }
                });
    }

    private void showAccess() {
        String accountId = HeritageXApp.getInstance().getPrefManager().getAccountId();
        // Access is stored per account on the server, so without an id there is nothing to ask
        // for.
        if (accountId == null) {
            statusText.setText(R.string.account_not_ready);
            return;
        }
        // The processing text stays until one of the callbacks below replaces it.
        statusText.setText(R.string.processing);
        ApiClient.getInstance().getApiService().getAccess(accountId)
                .enqueue(new Callback<AccessInfo>() {
                    @Override
                    public void onResponse(Call<AccessInfo> call, Response<AccessInfo> response) {
                        // A 2xx reply with an empty body is treated the same as an error.
                        if (response.isSuccessful() && response.body() != null) {
                            showAccessDialog(response.body());
                        } else {
                            statusText.setText(R.string.error_message);
                        }
                    }
                    @Override
                    public void onFailure(Call<AccessInfo> call, Throwable t) {
                        statusText.setText(R.string.error_message);
                    }
                });
    }

    /** Краткий статус доступа по AccessInfo (active/unlimited/next_start). */
    private void showAccessDialog(AccessInfo access) {
        // Checks run in order: active beats a pending start. An active unlimited plan shows
        // access_unlimited. An active plan shows its end date, or a dash when that is null. An
        // inactive plan with a next start shows access_starts, otherwise access_none.
        String message;
        if (access.isActive()) {
            if (access.isUnlimited()) {
                message = getString(R.string.access_unlimited);
            } else {
                message = getString(R.string.access_active,
                        access.getUntilDisplay() != null ? access.getUntilDisplay() : "—");
            }
        } else if (access.getNextStartDisplay() != null) {
            message = getString(R.string.access_starts, access.getNextStartDisplay());
        } else {
            message = getString(R.string.access_none);
        }
        // The message is also kept in the status line, so it stays visible after the dialog is
        // closed.
        statusText.setText(message);
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_access)
                .setMessage(message)
                .setPositiveButton(R.string.choose_tariff, (d, w) ->
                        startActivity(new Intent(this, TariffsActivity.class)))
                .setNegativeButton(R.string.back_button, null)
                .show();
    }

    private void showOffer() {
        // The offer text is requested in the saved language; the value is passed on unchecked.
        String lang = HeritageXApp.getInstance().getPrefManager().getLanguage();
        statusText.setText(R.string.processing);
        ApiClient.getInstance().getApiService().getOffer(lang)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                // string() reads the whole body and can throw an IOException,
                                // which the catch below turns into the generic error message.
                                String text = response.body().string();
                                // Clears the processing text so it does not stay under the dialog.
                                statusText.setText("");
                                // The qualified SettingsActivity.this is needed because inside the
                                // anonymous Callback plain this refers to the callback, not the
                                // activity.
                                new AlertDialog.Builder(SettingsActivity.this)
                                        .setTitle(R.string.settings_offer)
                                        .setMessage(text)
                                        .setPositiveButton(R.string.back_button, null)
                                        .show();
                            } else {
                                statusText.setText(R.string.error_message);
                            }
                        } catch (Exception e) {
                            statusText.setText(R.string.error_message);
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        statusText.setText(R.string.error_message);
                    }
                });
    }
}
