/*
 * Shows a guide screen for one place, starting from the response passed in the launching intent,
 * and lets the user switch between text categories fetched from a backend. onCreate renders that
 * first response directly; every category button and every tapped link goes through
 * requestCategory, which posts a payload from buildBasePayload and hands a successful result to
 * displayGuideContent. For "eat" and "poi", displayGuideContent also draws osmdroid markers for
 * the listed items. After each successful category response, startAudioPolling asks for narration
 * audio with the same request until it is ready, and playAudio then plays it. currentCategory,
 * currentPollingCategory and mediaPlayer are the shared state; onPause stops both polling and
 * playback.
 */
package ru.zennonex.heritagex.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import retrofit2.Call;
import retrofit2.Response;

import ru.zennonex.heritagex.app.model.GptResponse;
import ru.zennonex.heritagex.app.model.GptResponseItem;
import ru.zennonex.heritagex.app.network.ApiClient;

public class GuideActivity extends AppCompatActivity {

    private MapView mapView;
    private TextView tvName, tvLocation, guideText;
    private ImageView previewImage;
    private ImageButton btnPlayAudio;
    private Button guideBtn, historyBtn, legendsBtn, natureBtn, eatBtn, poiBtn, backBtn;

    /**
     * Category whose content is shown or being requested; updateCategoryButtons hides the button
     * that matches it. It starts as "guide" because onCreate renders the intent's response as the
     * guide text.
     */
    private String currentCategory = "guide";
    /**
     * POI list from the latest "poi" render; a "poi:<i>" link indexes into it, so link numbers
     * only make sense against the list that produced them.
     */
    private List<GptResponseItem> currentPoiItems = new ArrayList<>();
    /**
     * Raw JSON from the intent; buildBasePayload copies its top-level keys into every request
     * payload.
     */
    private String placeDataRaw;

    /**
     * Bound to the main looper, so the polling runnable and the UI changes it triggers run on the
     * UI thread.
     */
    private Handler pollingHandler = new Handler(Looper.getMainLooper());
    private Runnable pollingRunnable;
    /**
     * Token for the active poll: callbacks compare their own category with it and do nothing once
     * it has changed or been cleared to null.
     */
    private String currentPollingCategory = null;

    private MediaPlayer mediaPlayer;
    /**
     * Tracks whether mediaPlayer is running; toggleAudioPlayback reads it to choose between pause
     * and start.
     */
    private boolean isPlaying = false;

    /**
     * Set when a POI link is tapped; once set, buildBasePayload puts this name and these
     * coordinates into every later payload.
     */
    private String activePoiName;
    private double[] activePoiCoords;

    private double mainLat, mainLon;
    /**
     * Stays false when the initial response has no usable coordinates, and showMap then draws no
     * origin marker.
     */
    private boolean hasMainCoords;

    // Handles taps on the "poi:<index>" and "legends:<offset>" links in the guide text.
    private final LinkMovementMethod poiLinkMovement = new LinkMovementMethod() {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Turns the touch point into text-layout coordinates by removing padding and
                // adding scroll, so the character offset is right even when the text is scrolled.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    // Only the first span at the touched offset is checked; a ClickableSpan that
                    // is not a URLSpan falls through to the default handling.
                    ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
                    if (spans.length > 0 && spans[0] instanceof URLSpan) {
                        String url = ((URLSpan) spans[0]).getURL();
                        // "poi:" is four characters, so "poi:2" yields index 2 into
                        // currentPoiItems.
                        if (url != null && url.startsWith("poi:")) {
                            try {
                                int poiIndex = Integer.parseInt(url.substring(4));
                                fetchHistoryForPoi(poiIndex);
                            } catch (NumberFormatException ignored) {
                            }
                            // The tap is consumed even when the number does not parse, so the
                            // default URLSpan click, which would try to open the scheme as a link,
                            // never runs for these links.
                            return true;
                        }
                        if (url != null && url.startsWith("legends:")) {
                            try {
                                // "legends:" is eight characters, so "legends:6" yields offset 6.
                                int offset = Integer.parseInt(url.substring(8));
                                fetchLegends(offset);
                            } catch (NumberFormatException ignored) {
                            }
                            return true;
                        }
                    }
                }
            }
            // Other links, other touch actions and scrolling keep the standard LinkMovementMethod
            // behaviour.
            return super.onTouchEvent(widget, buffer, event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The osmdroid configuration is loaded before setContentView inflates the MapView; the
        // package name becomes the user agent sent to the tile server.
        Configuration.getInstance().load(getApplicationContext(),
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        Configuration.getInstance().setUserAgentValue(getPackageName());

        setContentView(R.layout.activity_guide);

        mapView = findViewById(R.id.map_view);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setMultiTouchControls(true);
        // Zoom is left to pinch gestures only.
        mapView.setBuiltInZoomControls(false);

        tvName = findViewById(R.id.tv_name);
        tvLocation = findViewById(R.id.tv_location);
        guideText = findViewById(R.id.guide_text);
        previewImage = findViewById(R.id.preview_image);
        btnPlayAudio = findViewById(R.id.btn_play_audio);
        guideBtn = findViewById(R.id.category_guide);
        historyBtn = findViewById(R.id.category_history);
        legendsBtn = findViewById(R.id.category_legends);
        natureBtn = findViewById(R.id.category_nature);
        eatBtn = findViewById(R.id.category_eat);
        poiBtn = findViewById(R.id.category_poi);
        backBtn = findViewById(R.id.back_button);

        placeDataRaw = getIntent().getStringExtra("response_data");

        String imageBase64 = getIntent().getStringExtra("image_url");
        // Only data URIs are decoded inline: everything after the first comma is treated as the
        // base64 body. With no comma, indexOf gives -1 and the whole string is decoded.
        if (imageBase64 != null && imageBase64.startsWith("data:image")) {
            try {
                String base64Data = imageBase64.substring(imageBase64.indexOf(",") + 1);
                byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                // decodeByteArray returns null for bytes it cannot read, and the view then keeps
                // its layout visibility.
                if (decodedBitmap != null) {
                    previewImage.setImageBitmap(decodedBitmap);
                    previewImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                previewImage.setVisibility(View.GONE);
            }
        }

        // The remote place photo is only a fallback when no inline image is showing.
        if (previewImage.getVisibility() != View.VISIBLE) {
            String placeImageUrl = getIntent().getStringExtra("place_image_url");
            if (placeImageUrl != null && !placeImageUrl.isEmpty()) {
                showPlacePhoto(placeImageUrl);
            }
        }

        // Parsing of the intent JSON is left to GptResponse; the same extra was stored in
        // placeDataRaw above.
        GptResponse initial = new GptResponse(getIntent().getStringExtra("response_data"));

        // Any exception from reading coordinates leaves hasMainCoords false, so the map simply has
        // no origin marker.
        try {
            double[] coords = initial.getCoordinates();
            if (coords != null && coords.length >= 2) {
                mainLat = coords[0];
                mainLon = coords[1];
                hasMainCoords = true;
            }
        } catch (Exception ignored) {}

        String img = initial.getImageUrl();
        // Picasso finishes asynchronously, so a load started above has not made the view visible
        // yet; this URL may then also be loaded into the same ImageView.
        if (img != null && !img.isEmpty() && previewImage.getVisibility() != View.VISIBLE) {
            showPlacePhoto(img);
        }

        // The first render uses the intent data without a network call; the movement method makes
        // the HTML links in the text react to taps.
        displayGuideContent(initial, "guide");
        guideText.setMovementMethod(poiLinkMovement);
        updateCategoryButtons();

        btnPlayAudio.setOnClickListener(v -> toggleAudioPlayback());
        guideBtn.setOnClickListener(v -> fetchCategory("guide"));
        historyBtn.setOnClickListener(v -> fetchCategory("history"));
        legendsBtn.setOnClickListener(v -> fetchCategory("legends"));
        natureBtn.setOnClickListener(v -> fetchCategory("nature"));
        eatBtn.setOnClickListener(v -> fetchCategory("eat"));
        poiBtn.setOnClickListener(v -> fetchCategory("poi"));
        backBtn.setOnClickListener(v -> finish());
    }

    private void showPlacePhoto(String url) {
        // Visibility follows the outcome: shown on success, hidden on error, and also hidden if
        // building the request throws.
        try {
            Picasso.get()
                    .load(url)
                    .into(previewImage, new Callback() {
                        @Override public void onSuccess() {
                            previewImage.setVisibility(View.VISIBLE);
                        }
                        @Override public void onError(Exception e) {
                            previewImage.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            previewImage.setVisibility(View.GONE);
        }
    }

    private void displayGuideContent(GptResponse resp, String category) {
        // A null response leaves whatever content is already on screen.
        if (resp == null) return;
        currentCategory = category;

        String name = resp.getName();
        if (name != null && !name.isEmpty()) {
            tvName.setText(name);
            tvName.setVisibility(View.VISIBLE);
        } else {
            tvName.setVisibility(View.GONE);
        }

        String city = resp.getCity();
        String country = resp.getCountry();

        String locationText = "";
        // Empty strings count as missing, so city and country give "City, Country" while either
        // one alone is shown by itself; with neither, the location row is hidden.
        if (city != null && country != null && !city.isEmpty() && !country.isEmpty()) {
            locationText = city + ", " + country;
        } else if (city != null && !city.isEmpty()) {
            locationText = city;
        } else if (country != null && !country.isEmpty()) {
            locationText = country;
        }

        if (!locationText.isEmpty()) {
            tvLocation.setText(locationText);
            tvLocation.setVisibility(View.VISIBLE);
        } else {
            tvLocation.setVisibility(View.GONE);
        }

        String htmlText = formatCategoryText(category, resp);
        // Anchors in the HTML become URLSpans, which poiLinkMovement intercepts for the poi: and
        // legends: schemes.
        guideText.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));

        // Only the list categories carry coordinates, so every other category hides the map.
        if (category.equals("eat") || category.equals("poi")) {
            showMap(resp, category);
        } else {
            mapView.setVisibility(View.GONE);
        }

        updateCategoryButtons();
    }

    private void showMap(GptResponse resp, String category) {
        mapView.setVisibility(View.VISIBLE);
        // Overlays are cleared first so markers from an earlier render do not pile up.
        mapView.getOverlays().clear();

        List<GeoPoint> points = new ArrayList<>();

        if (hasMainCoords) {
            GeoPoint originPoint = new GeoPoint(mainLat, mainLon);
            // The origin gets the red icon with a star as its snippet; list items get the blue
            // icon with their type as snippet.
            addMarker(originPoint, resp.getName(), "★", R.drawable.ic_marker_red);
            points.add(originPoint);
        }

        // "eat" draws dining places; any other category that reaches here draws POIs.
        List<GptResponseItem> items = category.equals("eat") ? resp.getDiningArray() : resp.getPoiArray();
        if (items != null) {
            for (GptResponseItem item : items) {
                double[] coords = item.getCoordinates();
                // Items without at least two coordinates get no marker and do not affect the map
                // bounds.
                if (coords != null && coords.length >= 2) {
                    GeoPoint itemPoint = new GeoPoint(coords[0], coords[1]);
                    addMarker(itemPoint, item.getName(), item.getType(), R.drawable.ic_marker_blue);
                    points.add(itemPoint);
                }
            }
        }

        if (!points.isEmpty()) {
            fitMapToPoints(points);
        }
        mapView.invalidate();
    }

    private void addMarker(GeoPoint point, String title, String snippet, int iconResId) {
        Marker marker = new Marker(mapView);
        marker.setPosition(point);
        marker.setTitle(title);
        marker.setSnippet(snippet);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

        Drawable icon = getDrawableFromRes(iconResId);
        if (icon != null) marker.setIcon(icon);

        mapView.getOverlays().add(marker);
    }

    // Rasterizes non-bitmap drawables (e.g. vectors) to a 64x64 bitmap for use as a marker icon.
    private Drawable getDrawableFromRes(int resId) {
        Drawable d = ContextCompat.getDrawable(this, resId);
        if (d == null) return null;
        // Bitmap drawables are returned unchanged; any other drawable is drawn at a fixed 64x64
        // size regardless of its intrinsic size.
        if (d instanceof BitmapDrawable) return d;

        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return new BitmapDrawable(getResources(), bmp);
    }

    private void fitMapToPoints(List<GeoPoint> points) {
        if (points.isEmpty()) return;
        // One point gives a bounding box with no span, so the map just centres on it at zoom 15.
        if (points.size() == 1) {
            mapView.getController().setZoom(15.0);
            mapView.getController().setCenter(points.get(0));
            return;
        }

        try {
            BoundingBox bb = BoundingBox.fromGeoPoints(points);
            // Posted so the zoom runs once the view has been laid out and has a size;
            // increaseByScale(1.3f) adds margin so markers at the edge of the box are not cut off.
            mapView.post(() -> {
                mapView.zoomToBoundingBox(bb.increaseByScale(1.3f), true);
            });
        } catch (Exception e) {
            // Fallback view: zoom 13 on the first point, which is the origin whenever main
            // coordinates exist.
            mapView.getController().setZoom(13.0);
            mapView.getController().setCenter(points.get(0));
        }
    }

    private void updateCategoryButtons() {
        // Exactly the button for the current category is hidden; all others stay visible.
        guideBtn.setVisibility(currentCategory.equals("guide") ? View.GONE : View.VISIBLE);
        historyBtn.setVisibility(currentCategory.equals("history") ? View.GONE : View.VISIBLE);
        legendsBtn.setVisibility(currentCategory.equals("legends") ? View.GONE : View.VISIBLE);
        natureBtn.setVisibility(currentCategory.equals("nature") ? View.GONE : View.VISIBLE);
        eatBtn.setVisibility(currentCategory.equals("eat") ? View.GONE : View.VISIBLE);
        poiBtn.setVisibility(currentCategory.equals("poi") ? View.GONE : View.VISIBLE);
    }

    private boolean hasMoreLegends(GptResponse resp) {
        if (resp == null || resp.getResponseData() == null) return false;
        Object flag = resp.getResponseData().get("has_more");
        // Only a real Boolean true counts; a missing key or a value of another type means there
        // are no more legends.
        return flag instanceof Boolean && (Boolean) flag;
    }

    private int getLegendsOffset(GptResponse resp) {
        if (resp == null || resp.getResponseData() == null) return 0;
        Object val = resp.getResponseData().get("offset");
        // Any JSON number is truncated to int; missing or non-numeric gives 0.
        return val instanceof Number ? ((Number) val).intValue() : 0;
    }

    private void fetchCategory(String category) {
        // With a null override, requestCategory builds the base payload itself.
        requestCategory(category, null);
    }

    private void fetchLegends(int offset) {
        Map<String, Object> payload = buildBasePayload();
        // The offset comes from the "legends:<n>" link that formatCategoryText built.
        payload.put("legends_offset", offset);
        requestCategory("legends", payload);
    }

    private void fetchHistoryForPoi(int index) {
        // Out-of-range indexes, for example from a link rendered against an older list, are
        // ignored.
        if (index < 0 || index >= currentPoiItems.size()) return;
        GptResponseItem poi = currentPoiItems.get(index);
        activePoiName = poi.getName();
        activePoiCoords = poi.getCoordinates();
        // Storing the POI first makes buildBasePayload swap in its name and coordinates for the
        // history request.
        requestCategory("history", buildBasePayload());
    }

    /**
     * Values are layered in order: language, then every top-level key of the place JSON, which can
     * overwrite it, then the active POI's name and coordinates. If the JSON does not parse, only
     * the language and POI values remain.
     */
    private Map<String, Object> buildBasePayload() {
        Map<String, Object> payload = new HashMap<>();
        payload.put("language", HeritageXApp.getInstance().getPrefManager().getLanguage());
        if (placeDataRaw != null) {
            try {
                JSONObject obj = new JSONObject(placeDataRaw);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    payload.put(key, obj.get(key));
                }
            } catch (Exception ignored) {
            }
        }
        if (activePoiName != null && !activePoiName.isEmpty()) {
            payload.put("name", activePoiName);
            if (activePoiCoords != null && activePoiCoords.length >= 2) {
                payload.put("latitude", activePoiCoords[0]);
                payload.put("longitude", activePoiCoords[1]);
            }
        }
        return payload;
    }

    private void requestCategory(String category, Map<String, Object> payloadOverride) {
        String accountId = HeritageXApp.getInstance().getPrefManager().getAccountId();
        // Without an account id nothing happens and the current screen stays as it is.
        if (accountId == null) return;

        currentCategory = category;
        // The screen is reset before the call: placeholder text, map hidden, audio and polling
        // stopped, play button hidden.
        guideText.setText(getString(R.string.processing));
        mapView.setVisibility(View.GONE);

        stopAudioPolling();
        stopAudioPlayback();
        btnPlayAudio.setVisibility(View.GONE);
        updateCategoryButtons();

        Map<String, Object> request = new HashMap<>();
        request.put("account_id", accountId);
        request.put("request_type", category);
        request.put("payload", payloadOverride != null ? payloadOverride : buildBasePayload());

        ApiClient.getInstance().getApiService().gptRequest(request).enqueue(new retrofit2.Callback<GptResponse>() {
            @Override
            public void onResponse(@NonNull Call<GptResponse> call, @NonNull Response<GptResponse> response) {
                // HTTP 402 shows the paywall text and opens the tariffs screen instead of treating
                // the reply as an error.
                if (response.code() == 402) {
                    guideText.setText(R.string.paywall_message);
                    startActivity(new Intent(GuideActivity.this, TariffsActivity.class));
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {
                    GptResponse gptResp = response.body();
                    // The HTTP status alone is not enough; the body's own success flag must be set
                    // before the content is shown.
                    if (gptResp.isSuccess()) {
                        displayGuideContent(gptResp, category);
                        // The same request map is sent to the TTS endpoint, so the audio is asked
                        // for with the same parameters as the text.
                        startAudioPolling(category, request);
                    } else {
                        guideText.setText(getString(R.string.error_message));
                    }
                } else {
                    guideText.setText(getString(R.string.error_message));
                }
            }

            @Override
            public void onFailure(@NonNull Call<GptResponse> call, @NonNull Throwable t) {
                // The failure message from the network layer is appended to the generic error
                // text.
                guideText.setText(getString(R.string.error_message) + ": " + t.getMessage());
            }
        });
    }

    // Polls the TTS endpoint every second while it answers 202, until the audio is ready (200) or fails.
    private void startAudioPolling(final String category, final Map<String, Object> requestPayload) {
        // Any earlier poll is cancelled first, so only one runnable is ever scheduled.
        stopAudioPolling();
        currentPollingCategory = category;
        btnPlayAudio.setVisibility(View.GONE);

        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                // A runnable that runs after its category was replaced or stopped exits without
                // making a request.
                if (!category.equals(currentPollingCategory)) return;

                ApiClient.getInstance().getApiService().getTtsAudio(requestPayload).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // Responses that arrive after the poll was stopped are dropped, because
                        // category never equals a null token.
                        if (!category.equals(currentPollingCategory)) return;

                        // 200 with a body means the audio is ready: it is read fully into memory,
                        // played, and polling ends. If reading or playback setup throws, the next
                        // poll is scheduled.
                        if (response.code() == 200 && response.body() != null) {
                            try {
                                byte[] audioData = response.body().bytes();
                                playAudio(audioData);
                                stopAudioPolling();
                            } catch (Exception e) {
                                e.printStackTrace();
                                scheduleNextPoll();
                            }
                        } else if (response.code() == 202) {
                            scheduleNextPoll();
                        } else {
                            // Any status other than 200 or 202 ends polling, and the play button
                            // stays hidden.
                            stopAudioPolling();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        if (!category.equals(currentPollingCategory)) return;
                        // Network failures are retried every second for as long as the token still
                        // matches.
                        scheduleNextPoll();
                    }
                });
            }

            private void scheduleNextPoll() {
                // Reposting this same runnable is what lets removeCallbacks in stopAudioPolling
                // cancel the pending retry.
                pollingHandler.postDelayed(this, 1000);
            }
        };
        pollingHandler.post(pollingRunnable);
    }

    private void stopAudioPolling() {
        if (pollingRunnable != null) {
            // Removing the runnable cancels only the pending delayed run; a call already in flight
            // is filtered out by the token check instead.
            pollingHandler.removeCallbacks(pollingRunnable);
            pollingRunnable = null;
        }
        currentPollingCategory = null;
    }

    private void playAudio(byte[] audioData) {
        File tempFile = null;
        try {
            // The bytes go through a cache file because MediaPlayer is given a file path here.
            tempFile = File.createTempFile("tts_audio_", ".mp3", getCacheDir());
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                fos.write(audioData);
            }

            // The previous player is released before a new one is created; because this also hides
            // the button, it is shown again only after start succeeds.
            stopAudioPlayback();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(tempFile.getAbsolutePath());
            // prepare is synchronous, so playback can start right after it on this thread.
            mediaPlayer.prepare();
            // At the end of playback only the icon and flag reset; the player is kept so the play
            // button can start it again.
            mediaPlayer.setOnCompletionListener(mp -> {
                isPlaying = false;
                btnPlayAudio.setImageResource(R.drawable.ic_play_circle);
            });
            mediaPlayer.start();
            isPlaying = true;
            btnPlayAudio.setImageResource(R.drawable.ic_pause_circle);
            btnPlayAudio.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Ошибка воспроизведения аудио", Toast.LENGTH_SHORT).show();
        } finally {
            // setDataSource opens the file itself, so the cache copy is not needed afterwards.
            if (tempFile != null) tempFile.delete();
        }
    }

    private void toggleAudioPlayback() {
        // With no prepared player, taps do nothing.
        if (mediaPlayer == null) return;
        if (isPlaying) {
            // pause keeps the playback position, so the next start resumes from there.
            mediaPlayer.pause();
            isPlaying = false;
            btnPlayAudio.setImageResource(R.drawable.ic_play_circle);
        } else {
            mediaPlayer.start();
            isPlaying = true;
            btnPlayAudio.setImageResource(R.drawable.ic_pause_circle);
        }
    }

    private void stopAudioPlayback() {
        if (mediaPlayer != null) {
            // stop is only called while playing; release frees the player in any state, and
            // nulling it turns toggleAudioPlayback into a no-op.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        btnPlayAudio.setImageResource(R.drawable.ic_play_circle);
        btnPlayAudio.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        if (mapView != null) mapView.onPause();
        // Audio and polling are dropped when the screen pauses; on return nothing resumes until
        // another category is requested.
        stopAudioPlayback();
        stopAudioPolling();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDetach releases the map view's resources once the activity is destroyed.
        if (mapView != null) mapView.onDetach();
        stopAudioPolling();
        stopAudioPlayback();
    }

    private String formatCategoryText(String category, GptResponse resp) {
        switch (category) {
            case "guide":
                return resp.getGuide();
            case "history":
                return resp.getHistoryString();
            case "legends":
                String legendsHtml = resp.getLegendsString();
                if (hasMoreLegends(resp)) {
                    // The next page begins three items later: a reply with offset 3 and has_more
                    // true gets a "legends:6" link.
                    int nextOffset = getLegendsOffset(resp) + 3;
                    legendsHtml += "<br/><br/>" + "<a href=\"legends:" + nextOffset + "\">" + getString(R.string.legends_more) + "</a>";
                }
                return legendsHtml;
            case "nature":
                return resp.getNatureString();
            case "eat":
                String eatHtml = "";
                List<GptResponseItem> diningItems = resp.getDiningArray();
                // Dining items are joined with blank lines using each item's toString; an empty
                // list shows a dash.
                for (GptResponseItem item : diningItems) {
                    eatHtml += (eatHtml.isBlank() ? "" : "<br/><br/>") + item.toString();
                }
                return eatHtml.isBlank() ? "—" : eatHtml;
            case "poi":
                String poiHtml = "";
                List<GptResponseItem> poisItems = resp.getPoiArray();
                // Rendering replaces currentPoiItems, so the "poi:<i>" links built below index the
                // list they were made from.
                currentPoiItems = poisItems != null ? poisItems : new ArrayList<>();
                for (int i = 0; i < currentPoiItems.size(); i++) {
                    GptResponseItem item = currentPoiItems.get(i);
                    poiHtml += poiHtml.isEmpty() ? "" : "<br/><br/>";
                    // Each title is a bold "name, type" with the distance in brackets when
                    // present; item 0 links to "poi:0".
                    String title = "<b>" + item.getName() + ", " + item.getType() + "</b>";
                    if (!item.getDistance().isEmpty()) {
                        title += " (" + item.getDistance() + ")";
                    }
                    poiHtml += "<a href=\"poi:" + i + "\">" + title + "</a>";
                    if (!item.getDescription().isEmpty()) {
                        poiHtml += "<br/>" + item.getDescription();
                    }
                }
                if (poiHtml.isEmpty()) return "—";
                // The tap hint is added only when there is at least one POI; an empty list shows
                // just a dash.
                return getString(R.string.poi_tap_hint) + "<br/><br/>" + poiHtml;
            default:
                // Unknown categories show the plain response text, or a dash when there is none.
                if (resp.getResponseText() != null) return resp.getResponseText();
                return "—";
        }
    }
}
