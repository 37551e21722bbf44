/*
 * Robolectric tests that reach GuideActivity the way a user does: through MainActivity's ask-place
 * flow, after which they build the activity from the intent MainActivity fired. Each test then
 * drives the category buttons and the links in the guide text, and polls for the asynchronous
 * answers before it checks the displayed text, the map overlays, the narration button or the
 * paywall.
 */
package ru.zennonex.heritagex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.zennonex.heritagex.app.TestSupport.*;

import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** The guide as MainActivity opens it after a confirmed lookup of the place. */
    private static ActivityController<GuideActivity> openGuide(String place) {
        MainActivity main = startMain();
        main.findViewById(R.id.ask_place_button).performClick();
        AlertDialog ask = awaitDialog(null);
        input(ask).setText(place);
        click(ask, AlertDialog.BUTTON_POSITIVE);
        // The second positive click accepts the confirmation that appears after the lookup; only
        // then does MainActivity start the guide.
        click(awaitDialog(ask), AlertDialog.BUTTON_POSITIVE);
        Intent intent = awaitStarted(main, GuideActivity.class);
        // Robolectric only records the started intent, so the guide is built from it separately
        // and taken through setup.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        ((MapView) controller.get().findViewById(R.id.map_view)).setUseDataConnection(false);
        return controller;
    }

    private static String guideText(GuideActivity activity) {
        return text(activity, R.id.guide_text);
    }

    private static void showCategory(GuideActivity activity, int button, String expected) {
        activity.findViewById(button).performClick();
        // The click is answered asynchronously, so the text is polled until the expected fragment
        // appears.
        await(() -> guideText(activity).contains(expected));
        // The button of the category being shown is hidden, which is how the tests tell which
        // category is active.
        assertEquals(View.GONE, activity.findViewById(button).getVisibility());
    }

    /** Taps the link of the guide text whose URL starts with the prefix. */
    private static void tapLink(GuideActivity activity, String prefix) {
        TextView view = activity.findViewById(R.id.guide_text);
        // Link positions exist only after layout, so the test waits for a layout with no pending
        // layout request.
        await(() -> view.getLayout() != null && !view.isLayoutRequested());
        Spannable text = (Spannable) view.getText();
        int offset = -1;
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // If several spans share the prefix, the last one found is used.
            if (span.getURL().startsWith(prefix)) offset = text.getSpanStart(span);
        }
        assertTrue(offset >= 0);
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // Two pixels past the link's first character and half-way down its line, both shifted by
        // the view's padding, so the touch lands inside the link.
        float x = layout.getPrimaryHorizontal(offset) + 2 + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        // A single ACTION_UP is sent straight to the view's movement method, which is enough for a
        // link movement method to run the span's click.
        view.getMovementMethod().onTouchEvent(view, text, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsThePlaceItsGuideAndItsPhoto() {
        // Registers Picasso's content provider under the app's authority so the photo loader is
        // initialised before the preview image loads.
        Robolectric.setupContentProvider(PicassoProvider.class, "ru.zennonex.heritagex.app.com.squareup.picasso");
        GuideActivity activity = openGuide("Петергоф").get();
        assertEquals("Петергоф", text(activity, R.id.tv_name));
        assertEquals("Санкт-Петербург, Россия", text(activity, R.id.tv_location));
        assertEquals("Дворцы и парки на берегу залива, знаменитые своими фонтанами.", guideText(activity));
        // The guide category button starts hidden because the general guide text is what is shown
        // first.
        assertEquals(View.GONE, activity.findViewById(R.id.category_guide).getVisibility());
        ImageView photo = activity.findViewById(R.id.preview_image);
        await(() -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null);

        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoriesShowTheirTextAndLegendsPageOn() throws Exception {
        GuideActivity activity = openGuide("Казанский кремль").get();
        // Gives the account tariff 2 on the server before the category requests are made.
        buyTariff(HeritageXApp.getInstance().getPrefManager().getAccountId(), 2);
        showCategory(activity, R.id.category_history, "Первые деревянные стены");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.category_guide).getVisibility());
        showCategory(activity, R.id.category_nature, "слияние рек");
        // Switching to nature brings the history button back, so only one category button is
        // hidden at a time.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.category_history).getVisibility());

        showCategory(activity, R.id.category_legends, "белый змей");
        assertTrue(guideText(activity).contains("наклонилась от горя"));
        // The first legends page ends with the more-link text; tapping the legends:3 link replaces
        // the page instead of appending to it, as the next asserts show.
        assertTrue(guideText(activity).endsWith(activity.getString(R.string.legends_more)));
        tapLink(activity, "legends:3");
        await(() -> guideText(activity).contains("обойдёт стены"));
        assertFalse(guideText(activity).contains("белый змей"));
        assertFalse(guideText(activity).contains(activity.getString(R.string.legends_more)));
        // The guide button brings back the general text.
        showCategory(activity, R.id.category_guide, "сердце старой Казани");
    }

    @Test
    public void eatAndPoiShowMarkersAndPoiTapLoadsItsHistory() {
        GuideActivity activity = openGuide("Казанский кремль").get();
        MapView map = activity.findViewById(R.id.map_view);
        // Shows how one item renders: the name, then the type, the distance in brackets, and the
        // description on the next line.
        showCategory(activity, R.id.category_eat, "Чайная у стен, кафе (200 м)\nЧай и выпечка.");
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(3, map.getOverlays().size());

        showCategory(activity, R.id.category_poi, activity.getString(R.string.poi_tap_hint));
        assertTrue(guideText(activity).contains("Белый собор, собор (150 м)\nСамый старый храм крепости."));
        // The count is still 3 after switching to points of interest, so the previous markers are
        // replaced rather than added to.
        assertEquals(3, map.getOverlays().size());
        // Tapping poi:1 loads that point's own history: the title changes to its name and the map
        // is hidden.
        tapLink(activity, "poi:1");
        await(() -> guideText(activity).contains("своды пережили несколько пожаров"));
        assertEquals("Белый собор", text(activity, R.id.tv_name));
        assertEquals(View.GONE, map.getVisibility());
    }

    @Test
    public void narrationIsPolledUntilItPlaysAndStopsWhenLeaving() {
        // Every media source reports a length of 5000 ms and no preparation delay, so the
        // narration can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<GuideActivity> controller = openGuide("Петергоф");
        GuideActivity activity = controller.get();
        ImageButton play = activity.findViewById(R.id.btn_play_audio);
        activity.findViewById(R.id.category_history).performClick();
        await(() -> guideText(activity).contains("Летняя резиденция"));
        // Just after the text arrives, the play button is still hidden; it appears only once the
        // narration is ready, showing pause because playback has already started.
        assertEquals(View.GONE, play.getVisibility());
        await(() -> play.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_pause_circle, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Each tap toggles the icon between play and pause.
        play.performClick();
        assertEquals(R.drawable.ic_play_circle, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_pause_circle, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Pausing the activity hides the button and resets it to the play icon.
        controller.pause();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(R.drawable.ic_play_circle, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void spentQuotaShowsPaywallAndOpensTariffs() throws Exception {
        GuideActivity activity = openGuide("Петергоф").get();
        // The quota is spent on the server after the guide has opened, so the next category
        // request is the one that meets the paywall.
        spendQuota(HeritageXApp.getInstance().getPrefManager().getAccountId());
        activity.findViewById(R.id.category_nature).performClick();
        awaitStarted(activity, TariffsActivity.class);
        // Besides opening TariffsActivity, the guide text is replaced by the paywall message.
        assertEquals(activity.getString(R.string.paywall_message), guideText(activity));
    }
}
