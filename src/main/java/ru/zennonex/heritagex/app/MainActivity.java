/*
 * The main screen registers an account with the backend and shows its access status. It also lets
 * the user identify a place from a camera photo, a gallery image or a typed name. Images are
 * turned into data URLs by ImageUtils and sent to the gptRequest endpoint with request_type
 * "guess". Typed names go as "lookup", and a place the user clarifies goes as "location". A
 * probability above 50 leads to a confirmation dialog and then to GuideActivity, and an HTTP 402
 * reply opens the paywall dialog. All flows share isProcessing, which setButtonsEnabled sets and
 * the click listeners read. accountId, accountReady and accountRequestInFlight gate every request
 * and keep account registration from running twice at once.
 */
package ru.zennonex.heritagex.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.zennonex.heritagex.app.model.AccessInfo;
import ru.zennonex.heritagex.app.model.AccountRequest;
import ru.zennonex.heritagex.app.model.AccountResponse;
import ru.zennonex.heritagex.app.model.GptResponse;
import ru.zennonex.heritagex.app.network.ApiClient;
import ru.zennonex.heritagex.app.utils.AccountIdentity;
import ru.zennonex.heritagex.app.utils.ImageUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Passed, together with IMAGE_QUALITY, to both ImageUtils conversions, so camera and gallery
     * images are encoded with the same settings before upload.
     */
    private static final int MAX_IMAGE_DIMENSION = 512;
    private static final int IMAGE_QUALITY = 90;

    private Button cameraButton;
    private Button galleryButton;
    private Button askPlaceButton;
    private Button tariffsButton;
    private Button settingsButton;
    private TextView statusText;
    private TextView accessStatus;
    /**
     * Only setButtonsEnabled writes this flag, and it is true while the buttons are disabled.
     * askPlaceButton is not disabled by setButtonsEnabled, so its listener relies on this flag
     * alone.
     */
    private boolean isProcessing = false;

    private String accountId;
    /**
     * Becomes true only after createAccount succeeds. The three send methods refuse to run until
     * then, and onResume uses it to choose between refreshing access and retrying setup.
     */
    private boolean accountReady = false;
    /**
     * Stops a second createAccount call while one is pending. onCreate, the permission callback,
     * onResume and the send methods can all start setup.
     */
    private boolean accountRequestInFlight = false;

    /**
     * The grant result is ignored and setupAccount runs whether GET_ACCOUNTS was granted or
     * denied. The permission only affects what AccountIdentity can use.
     */
    private final ActivityResultLauncher<String[]> accountsPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> setupAccount());

    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // On a grant the camera opens at once, so the user does not have to tap again.
                if (isGranted) {
                    openCamera();
                } else {
                    showStatus(getString(R.string.camera_permission_denied));
                    // Restores the buttons and the isProcessing flag so the user can pick another
                    // source after a denial.
                    setButtonsEnabled(true);
                }
            });

    private final ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // ACTION_IMAGE_CAPTURE is started without an output URI, so the photo comes back
                // as a thumbnail Bitmap in the "data" extra.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Bundle extras = result.getData().getExtras();
                    if (extras != null) {
                        Bitmap imageBitmap = (Bitmap) extras.get("data");
                        if (imageBitmap != null) {
                            String imageUrl = ImageUtils.bitmapToDataUrl(imageBitmap, MAX_IMAGE_DIMENSION, IMAGE_QUALITY);
                            sendGuessRequest(imageUrl);
                        } else {
                            showStatus(getString(R.string.error_message));
                            setButtonsEnabled(true);
                        }
                    } else {
                        showStatus(getString(R.string.error_message));
                        setButtonsEnabled(true);
                    }
                } else {
                    // A cancelled capture, or any result other than RESULT_OK, just resets the UI
                    // and shows no error.
                    setButtonsEnabled(true);
                    hideStatus();
                }
            });

    private final ActivityResultLauncher<String> galleryLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                // GetContent returns a null uri when the user backs out of the picker, and this is
                // treated like a cancelled capture.
                if (uri != null) {
                    String imageUrl = ImageUtils.uriToDataUrl(this, uri, MAX_IMAGE_DIMENSION, IMAGE_QUALITY);
                    // A null from uriToDataUrl means the image could not be read or converted, so
                    // only a generic error is shown.
                    if (imageUrl != null) {
                        sendGuessRequest(imageUrl);
                    } else {
                        showStatus(getString(R.string.error_message));
                        setButtonsEnabled(true);
                    }
                } else {
                    setButtonsEnabled(true);
                    hideStatus();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        cameraButton = findViewById(R.id.camera_button);
        galleryButton = findViewById(R.id.gallery_button);
        askPlaceButton = findViewById(R.id.ask_place_button);
        tariffsButton = findViewById(R.id.tariffs_button);
        settingsButton = findViewById(R.id.settings_button);
        statusText = findViewById(R.id.status_text);
        accessStatus = findViewById(R.id.access_status);

        // Each listener returns early while a request is running, so a second tap cannot start an
        // overlapping flow or open another screen.
        cameraButton.setOnClickListener(v -> {
            if (isProcessing) return;
            checkAndOpenCamera();
        });

        galleryButton.setOnClickListener(v -> {
            if (isProcessing) return;
            galleryLauncher.launch("image/*");
        });

        askPlaceButton.setOnClickListener(v -> {
            if (isProcessing) return;
            showAskPlaceDialog();
        });

        tariffsButton.setOnClickListener(v -> {
            if (isProcessing) return;
            startActivity(new Intent(this, TariffsActivity.class));
        });

        settingsButton.setOnClickListener(v -> {
            if (isProcessing) return;
            startActivity(new Intent(this, SettingsActivity.class));
        });

        // Account setup starts as soon as the screen is created. Both branches of
        // requestAccountPermissionIfNeeded end in setupAccount.
        requestAccountPermissionIfNeeded();
    }

    private void requestAccountPermissionIfNeeded() {
        if (AccountIdentity.hasAccountsPermission(this)) {
            setupAccount();
        } else {
            accountsPermissionLauncher.launch(new String[]{Manifest.permission.GET_ACCOUNTS});
        }
    }

    /**
     * Returns at once if a registration is already pending. Otherwise it re-reads the id and
     * clears accountReady, so requests stay blocked until the server confirms the account.
     */
    private void setupAccount() {
        if (accountRequestInFlight) return;
        accountId = AccountIdentity.getOrCreate(this);
        accountReady = false;
        accountRequestInFlight = true;

        // The stored language is sent with the request. The server may answer with a different
        // one, which then overwrites the preference below.
        String language = HeritageXApp.getInstance().getPrefManager().getLanguage();

        ApiClient.getInstance().getApiService().createAccount(new AccountRequest(accountId, language))
                .enqueue(new Callback<AccountResponse>() {
                    @Override
                    public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
                        accountRequestInFlight = false;
                        // On an unsuccessful reply accountReady stays false, so the next onResume
                        // or send attempt registers again.
                        if (response.isSuccessful() && response.body() != null) {
                            AccountResponse body = response.body();
                            accountReady = true;
                            if (body.getLanguage() != null) {
                                HeritageXApp.getInstance().getPrefManager().setLanguage(body.getLanguage());
                            }
                            // The access object may be null, and applyAccess shows the "no access"
                            // state in that case.
                            applyAccess(body.getAccess());
                        } else {
                            showStatus(getString(R.string.account_register_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<AccountResponse> call, Throwable t) {
                        accountRequestInFlight = false;
                        showStatus(getString(R.string.account_register_error) + ": " + t.getMessage());
                    }
                });
    }

    /**
     * Needs an accountId, and onResume calls it only once the account is ready. On failure the
     * current access display is simply kept.
     */
    private void refreshAccess() {
        if (accountId == null) return;
        ApiClient.getInstance().getApiService().getAccess(accountId).enqueue(new Callback<AccessInfo>() {
            @Override
            public void onResponse(Call<AccessInfo> call, Response<AccessInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    applyAccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<AccessInfo> call, Throwable t) {
                // failures are ignored silently
            }
        });
    }

    /**
     * Maps the access info to one of three states: active (unlimited, or until a date), scheduled
     * to start later, or none. For a null object only the texts are set and the text color is left
     * as it was.
     */
    private void applyAccess(AccessInfo access) {
        if (access == null) {
            accessStatus.setText(R.string.access_none);
            tariffsButton.setText(R.string.choose_tariff);
            return;
        }
        if (access.isActive()) {
            if (access.isUnlimited()) {
                accessStatus.setText(R.string.access_unlimited);
            } else {
                // If the server gives no end date, a dash is shown in its place, for example
                // "Active until —".
                accessStatus.setText(getString(R.string.access_active,
                        access.getUntilDisplay() != null ? access.getUntilDisplay() : "—"));
            }
            accessStatus.setTextColor(ContextCompat.getColor(this, R.color.success_color));
            tariffsButton.setText(R.string.settings_tariff);
        } else if (access.getNextStartDisplay() != null) {
            accessStatus.setText(getString(R.string.access_starts, access.getNextStartDisplay()));
            accessStatus.setTextColor(ContextCompat.getColor(this, R.color.gold));
            tariffsButton.setText(R.string.settings_tariff);
        } else {
            accessStatus.setText(R.string.access_none);
            accessStatus.setTextColor(ContextCompat.getColor(this, R.color.error_color));
            tariffsButton.setText(R.string.choose_tariff);
        }
    }

    private void checkAndOpenCamera() {
        // Runtime permissions exist only from API 23 (M). On older versions CAMERA is granted at
        // install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                requestPermissionLauncher.launch(Manifest.permission.CAMERA);
            }
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture, and then only
        // a status message is shown.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            cameraLauncher.launch(cameraIntent);
        } else {
            showStatus(getString(R.string.camera_not_available));
        }
    }

    /**
     * The single switch for both the isProcessing flag and the look of the buttons. Disabled
     * buttons are dimmed to alpha 0.6. askPlaceButton is not touched here.
     */
    private void setButtonsEnabled(boolean enabled) {
        isProcessing = !enabled;
        cameraButton.setEnabled(enabled);
        galleryButton.setEnabled(enabled);
        tariffsButton.setEnabled(enabled);
        settingsButton.setEnabled(enabled);
        float alpha = enabled ? 1.0f : 0.6f;
        cameraButton.setAlpha(alpha);
        galleryButton.setAlpha(alpha);
        tariffsButton.setAlpha(alpha);
        settingsButton.setAlpha(alpha);
    }

    private void showStatus(String message) {
        statusText.setText(message);
        statusText.setVisibility(View.VISIBLE);
    }

    private void hideStatus() {
        // The text is cleared as well as hidden, so an old message cannot reappear when the view
        // is shown again by a later showStatus.
        statusText.setVisibility(View.GONE);
        statusText.setText("");
    }

    /**
     * Shown when the backend answers 402. The positive button opens TariffsActivity, and the
     * negative button has no listener, so it only dismisses.
     */
    private void showPaywall() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.paywall_title)
                .setMessage(R.string.paywall_message)
                .setPositiveButton(R.string.choose_tariff, (dialog, which) ->
                        startActivity(new Intent(this, TariffsActivity.class)))
                .setNegativeButton(R.string.cancel_button, null)
                .show();
    }

    /**
     * Requires a registered account. If there is none, it shows a message, restores the buttons
     * and restarts setup. The image is not kept, so the user must pick it again.
     */
    private void sendGuessRequest(String imageUrl) {
        if (accountId == null || !accountReady) {
            showStatus(getString(R.string.account_not_ready));
            setButtonsEnabled(true);
            setupAccount();
            return;
        }

        setButtonsEnabled(false);
        showStatus(getString(R.string.processing));

        // The request body has top-level keys account_id, request_type, image_url and
        // force_refresh, plus a nested payload map that carries the language.
        Map<String, Object> body = new HashMap<>();
        body.put("account_id", accountId);
        body.put("request_type", "guess");
        body.put("image_url", imageUrl);
        body.put("force_refresh", true);
        Map<String, Object> payload = new HashMap<>();
        payload.put("language", HeritageXApp.getInstance().getPrefManager().getLanguage());
        body.put("payload", payload);

        ApiClient.getInstance().getApiService().gptRequest(body)
                .enqueue(new Callback<GptResponse>() {
                    @Override
                    public void onResponse(Call<GptResponse> call, Response<GptResponse> response) {
                        // Checked before isSuccessful because 402 counts as unsuccessful. Without
                        // this check, a payment problem would show as a generic error.
                        if (response.code() == 402) {
                            setButtonsEnabled(true);
                            hideStatus();
                            showPaywall();
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            GptResponse gptResp = response.body();
                            if (gptResp.isSuccess()) {
                                setButtonsEnabled(true);
                                hideStatus();
                                // The threshold is strictly greater than 50. A probability of 51
                                // shows the confirmation, while 50 shows the low-probability note
                                // and asks for a location, reusing the same image.
                                if (gptResp.getProbability() > 50) {
                                    showGuessConfirmation(gptResp, imageUrl);
                                } else {
                                    showStatus(getString(R.string.low_probability));
                                    showLocationDialog(imageUrl);
                                }
                            } else {
                                showStatus(getString(R.string.error_message));
                                setButtonsEnabled(true);
                            }
                        } else {
                            showStatus(getString(R.string.error_message));
                            setButtonsEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<GptResponse> call, Throwable t) {
                        showStatus(getString(R.string.error_message) + ": " + t.getMessage());
                        setButtonsEnabled(true);
                    }
                });
    }

    /**
     * The 16 dp padding is converted to pixels with the screen density and truncated by the int
     * cast. At density 1.5 that gives 24 px, and at 2.75 it gives 44 px.
     */
    private void showAskPlaceDialog() {
        EditText input = new EditText(this);
        input.setHint(R.string.ask_place_hint);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(this);
        container.setPadding(padding, padding, padding, 0);
        container.addView(input, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(this)
                .setTitle(R.string.ask_place_title)
                .setMessage(R.string.ask_place_message)
                .setView(container)
                .setPositiveButton(R.string.ask_place_send, (dialog, which) -> {
                    String query = input.getText().toString().trim();
                    // The dialog's default button closes it even on empty input, so the error
                    // appears in the status line instead of on the field.
                    if (query.isEmpty()) {
                        showStatus(getString(R.string.ask_place_empty));
                        return;
                    }
                    sendLookupRequest(query);
                })
                .setNegativeButton(R.string.cancel_button, null)
                .show();
    }

    /**
     * Same account precondition as sendGuessRequest. The text query goes inside the payload as
     * "location" with request_type "lookup", and no image is sent.
     */
    private void sendLookupRequest(String query) {
        if (accountId == null || !accountReady) {
            showStatus(getString(R.string.account_not_ready));
            setButtonsEnabled(true);
            setupAccount();
            return;
        }

        setButtonsEnabled(false);
        showStatus(getString(R.string.processing));

        Map<String, Object> payload = new HashMap<>();
        payload.put("language", HeritageXApp.getInstance().getPrefManager().getLanguage());
        payload.put("location", query);

        Map<String, Object> body = new HashMap<>();
        body.put("account_id", accountId);
        body.put("request_type", "lookup");
        body.put("payload", payload);
        body.put("force_refresh", true);

        ApiClient.getInstance().getApiService().gptRequest(body)
                .enqueue(new Callback<GptResponse>() {
                    @Override
                    public void onResponse(Call<GptResponse> call, Response<GptResponse> response) {
                        if (response.code() == 402) {
                            setButtonsEnabled(true);
                            hideStatus();
                            showPaywall();
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            GptResponse gptResp = response.body();
                            if (gptResp.isSuccess()) {
                                setButtonsEnabled(true);
                                hideStatus();
                                // Besides the probability above 50, a non-empty name is required.
                                // The confirmation gets a null image and any candidates the server
                                // returned. Otherwise the ask dialog reopens so the user can
                                // rephrase.
                                if (gptResp.getProbability() > 50 && gptResp.getName() != null && !gptResp.getName().isEmpty()) {
                                    showGuessConfirmation(gptResp, null, getCandidates(gptResp));
                                } else {
                                    showStatus(getString(R.string.ask_place_not_found));
                                    showAskPlaceDialog();
                                }
                            } else {
                                showStatus(getString(R.string.error_message));
                                setButtonsEnabled(true);
                            }
                        } else {
                            showStatus(getString(R.string.error_message));
                            setButtonsEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<GptResponse> call, Throwable t) {
                        showStatus(getString(R.string.error_message) + ": " + t.getMessage());
                        setButtonsEnabled(true);
                    }
                });
    }

    /**
     * Passes an empty candidate list, so the negative button reads "clarify" and opens the
     * location dialog for the same image.
     */
    private void showGuessConfirmation(GptResponse gptResp, String imageUrl) {
        showGuessConfirmation(gptResp, imageUrl, new ArrayList<>());
    }

    private void showGuessConfirmation(GptResponse gptResp, String imageUrl,
                                        final List<Map<String, Object>> candidates) {
        String message = getString(R.string.guess_confirmation_message,
                gptResp.getName(), gptResp.getCity(), gptResp.getCountry());

        // The dialog is not cancelable, so the user must choose one of the two buttons. Yes opens
        // the guide, and no leads either to the location dialog or to the candidate list.
        new AlertDialog.Builder(this)
                .setTitle(R.string.guess_confirmation_title)
                .setMessage(message)
                .setPositiveButton(R.string.yes_correct, (dialog, which) -> openGuide(gptResp, imageUrl))
                .setNegativeButton(candidates.isEmpty() ? R.string.no_clarify : R.string.choose_other,
                        (dialog, which) -> {
                            if (candidates.isEmpty()) {
                                showLocationDialog(imageUrl);
                            } else {
                                showCandidatesDialog(candidates);
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Always returns a list, never null. A missing responseData, a non-list "candidates" value or
     * non-map entries simply give fewer or no candidates.
     */
    private List<Map<String, Object>> getCandidates(GptResponse gptResp) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (gptResp == null || gptResp.getResponseData() == null) return result;
        Object raw = gptResp.getResponseData().get("candidates");
        if (!(raw instanceof List)) return result;
        for (Object item : (List<?>) raw) {
            if (item instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> c = (Map<String, Object>) item;
                result.add(c);
            }
        }
        return result;
    }

    private void showCandidatesDialog(final List<Map<String, Object>> candidates) {
        final List<String> labels = new ArrayList<>();
        for (Map<String, Object> c : candidates) {
            // String.valueOf turns a missing value into the text "null", which is why the checks
            // below compare against "null". For example, {name: A, city: null, country: B} becomes
            // "A, B".
            String name = String.valueOf(c.get("name"));
            String city = String.valueOf(c.get("city"));
            String country = String.valueOf(c.get("country"));
            StringBuilder sb = new StringBuilder(name);
            if (!city.isEmpty() && !"null".equals(city)) sb.append(", ").append(city);
            if (!country.isEmpty() && !"null".equals(country)) sb.append(", ").append(country);
            labels.add(sb.toString());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_place_title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // which indexes labels, and labels was built in the same order as candidates,
                    // so it selects the matching map.
                    Map<String, Object> chosen = candidates.get(which);
                    String name = String.valueOf(chosen.get("name"));
                    String city = String.valueOf(chosen.get("city"));
                    String country = String.valueOf(chosen.get("country"));
                    StringBuilder query = new StringBuilder(name);
                    if (!city.isEmpty() && !"null".equals(city)) query.append(", ").append(city);
                    if (!country.isEmpty() && !"null".equals(country)) query.append(", ").append(country);
                    // The chosen candidate's label text is sent as a new lookup, which can again
                    // lead to confirmation or to another candidate list.
                    sendLookupRequest(query.toString());
                })
                .setNegativeButton(R.string.cancel_button, null)
                .show();
    }

    /**
     * Asks the user to describe where the photo was taken. The field is multi-line and grows from
     * one to three lines.
     */
    private void showLocationDialog(String imageUrl) {
        EditText input = new EditText(this);
        input.setHint(R.string.location_hint);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(false);
        input.setMinLines(1);
        input.setMaxLines(3);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(this);
        container.setPadding(padding, padding, padding, 0);
        container.addView(input, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.location_title)
                .setMessage(R.string.share_location_message)
                .setView(container)
                .setPositiveButton(R.string.clarify_button, null)
                .setNegativeButton(R.string.cancel_button, null)
                .create();

        // Override the positive button so the dialog stays open on empty input
        dialog.setOnShowListener(d -> {
            // getButton returns the button only once the dialog is shown, so the replacement click
            // listener is set inside the show listener.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                String location = input.getText().toString().trim();
                if (location.isEmpty()) {
                    input.setError(getString(R.string.location_hint));
                    return;
                }
                // The dialog is closed only for non-empty input. An empty field gets an inline
                // error and the dialog stays open.
                dialog.dismiss();
                sendLocationRequest(location, imageUrl);
            });
        });

        dialog.show();
    }

    /**
     * The location text and language go in the payload. image_url is added only when non-null,
     * which is the case when this is reached from a lookup confirmation.
     */
    private void sendLocationRequest(String location, String imageUrl) {
        if (accountId == null || !accountReady) {
            showStatus(getString(R.string.account_not_ready));
            setupAccount();
            return;
        }

        setButtonsEnabled(false);
        showStatus(getString(R.string.processing_location));

        Map<String, Object> body = new HashMap<>();
        body.put("account_id", accountId);
        body.put("request_type", "location");
        body.put("force_refresh", true);
        if (imageUrl != null) body.put("image_url", imageUrl);
        Map<String, Object> payload = new HashMap<>();
        payload.put("location", location);
        payload.put("language", HeritageXApp.getInstance().getPrefManager().getLanguage());
        body.put("payload", payload);

        ApiClient.getInstance().getApiService().gptRequest(body)
                .enqueue(new Callback<GptResponse>() {
                    @Override
                    public void onResponse(Call<GptResponse> call, Response<GptResponse> response) {
                        if (response.code() == 402) {
                            setButtonsEnabled(true);
                            hideStatus();
                            showPaywall();
                            return;
                        }
                        // The request succeeds only if the HTTP reply is successful and the body
                        // reports success, and then the guide opens with no further confirmation.
                        // Any other case shows the generic error.
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            setButtonsEnabled(true);
                            hideStatus();
                            openGuide(response.body(), imageUrl);
                        } else {
                            showStatus(getString(R.string.error_message));
                            setButtonsEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<GptResponse> call, Throwable t) {
                        showStatus(getString(R.string.error_message) + ": " + t.getMessage());
                        setButtonsEnabled(true);
                    }
                });
    }

    /**
     * Passes the response text, the response data as a JSON string and the image URL, which may be
     * null, to GuideActivity. A null data map becomes "{}", and any failure while building the
     * JSON also falls back to "{}".
     */
    private void openGuide(GptResponse gptResp, String imageUrl) {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.putExtra("gpt_response", gptResp.getResponseText());
        try {
            intent.putExtra("response_data", new JSONObject(
                    gptResp.getResponseData() != null ? gptResp.getResponseData() : new HashMap<>()
            ).toString());
        } catch (Exception e) {
            intent.putExtra("response_data", "{}");
        }
        intent.putExtra("image_url", imageUrl);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the buttons and clears stale status messages when coming back from other screens,
        // but not while a request is still running.
        if (!isProcessing) {
            setButtonsEnabled(true);
            hideStatus();
        }
        // Refresh access state, or retry account setup if it isn't ready yet
        if (accountReady) {
            refreshAccess();
        } else if (!accountRequestInFlight && AccountIdentity.hasAccountsPermission(this)) {
            setupAccount();
        }
    }
}
