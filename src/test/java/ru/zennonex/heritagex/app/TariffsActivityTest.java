/*
 * Robolectric tests of the tariffs screen that drive TariffsActivity and PaymentActivity against
 * the backend from TestSupport, checking the access line, the tariff buttons, payments and
 * promocodes. Each test registers a fresh account and opens the screen with open(). It then
 * changes the account on the backend directly: spending quota, buying tariffs, marking payments
 * paid or moving the clock. resumeUntil makes the screen reload until it shows the expected text.
 * The down flag some tests set is cleared by backendUp, and the clock is moved back in a finally
 * block, so later tests start from a working backend at the real time.
 */
package ru.zennonex.heritagex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.zennonex.heritagex.app.TestSupport.*;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.zennonex.heritagex.app.model.AccessInfo;

@RunWith(RobolectricTestRunner.class)
public class TariffsActivityTest {

    /**
     * Set by open(); resumeUntil works on this controller, so it may only be called after open().
     */
    private ActivityController<TariffsActivity> controller;

    /**
     * Runs after every test, failing ones included, so a test that took the backend down doesn't
     * make later tests get errors.
     */
    @After
    public void backendUp() {
        backend().setDown(false);
    }

    private TariffsActivity open() {
        // setup() takes the activity through create, start and resume, which begin the loads; they
        // finish only while await runs the main looper.
        controller = Robolectric.buildActivity(TariffsActivity.class).setup();
        TariffsActivity activity = controller.get();
        // Both the tariff buttons and the access line must have content, since asserting on either
        // earlier would read an empty screen.
        await(() -> tariffButtons(activity).getChildCount() > 0 && access(activity).length() > 0);
        return activity;
    }

    private static LinearLayout tariffButtons(TariffsActivity activity) {
        return activity.findViewById(R.id.tariffs_container);
    }

    private static String access(TariffsActivity activity) {
        return text(activity, R.id.tariffs_access);
    }

    /** Returns to the screen, which reloads the access, and waits for the expected text. */
    private void resumeUntil(String expected) {
        // The wait compares the whole text and fails after the 15 second deadline in
        // TestSupport.await if the screen never shows exactly that string.
        controller.pause().resume();
        await(() -> access(controller.get()).equals(expected));
    }

    private static void redeem(TariffsActivity activity, String code) {
        activity.findViewById(R.id.promocode_toggle).performClick();
        ((android.widget.EditText) activity.findViewById(R.id.promocode_input)).setText(code);
        activity.findViewById(R.id.promocode_apply).performClick();
        // Callers read promocode_status right after this returns, so waiting for the apply button
        // to be enabled again is what lets them see the reply.
        await(() -> activity.findViewById(R.id.promocode_apply).isEnabled());
    }

    @Test
    public void accessStatesFollowTheAccountsGrants() throws Exception {
        String id = registeredAccount("ru");
        TariffsActivity activity = open();
        // The end date is read through the API rather than computed here, so the assertion holds
        // whatever the current date; a new account is expected to show 5 of 5 requests.
        String until = api().getAccess(id).execute().body().getUntilDisplay();
        assertEquals(activity.getString(R.string.access_active_quota, 5, 5, until), access(activity));

        // Spends the quota through the API, past the screen, so only the resume shows the change.
        spendQuota(id);
        resumeUntil(activity.getString(R.string.access_quota_exhausted));
        // The assertNull below shows that tariff 3 has a period and no request quota, so its
        // access text carries only the end date.
        buyTariff(id, 3);
        AccessInfo week = api().getAccess(id).execute().body();
        assertNull(week.getRequestsLeft());
        resumeUntil(activity.getString(R.string.access_active, week.getUntilDisplay()));
        // Tariff 4 is expected to give access with no end, the same unlimited text the payment
        // test expects after buying the fourth button.
        buyTariff(id, 4);
        resumeUntil(activity.getString(R.string.access_unlimited));
    }

    @Test
    public void endedAccessAsksToBuyAndALaterPromocodeShowsItsStart() throws Exception {
        String id = registeredAccount("ru");
        // After eight days the account's starting access is expected to have ended, so the screen
        // asks to buy; finally moves the clock back for the other tests.
        backend().advanceClock(Duration.ofDays(8));
        try {
            TariffsActivity activity = open();
            assertEquals(activity.getString(R.string.access_buy_prompt), access(activity));
            // "summer" is expected to start later, so after redeeming, the access line shows its
            // start date instead of an active state.
            redeem(activity, "summer");
            assertEquals(activity.getString(R.string.promocode_success), text(activity, R.id.promocode_status));
            String starts = api().getAccess(id).execute().body().getNextStartDisplay();
            assertEquals(activity.getString(R.string.access_starts, starts), access(activity));
        } finally {
            backend().advanceClock(Duration.ofDays(-8));
        }
    }

    @Test
    public void tariffListShowsPricesAndTheFreeTariffCantBeBought() throws Exception {
        registeredAccount("ru");
        TariffsActivity activity = open();
        LinearLayout buttons = tariffButtons(activity);
        // Four tariffs; the first is the free one, labelled with tariff_free_new instead of a
        // price.
        assertEquals(4, buttons.getChildCount());
        assertEquals("Пробный\n" + activity.getString(R.string.tariff_free_new) + " · 5 запросов",
                ((Button) buttons.getChildAt(0)).getText().toString());
        assertFalse(buttons.getChildAt(0).isEnabled());
        // performClick returns false when no OnClickListener was called, so the free tariff has no
        // click handling at all, not only a disabled look.
        assertFalse(buttons.getChildAt(0).performClick());
        // The expected labels are the Russian ones for an account registered with "ru": name, a
        // line break, then price with ₽ and requests or duration.
        assertEquals("Пакет запросов\n149 ₽ · 20 запросов", ((Button) buttons.getChildAt(1)).getText().toString());
        assertEquals("Неделя\n290.50 ₽ · 7 дней", ((Button) buttons.getChildAt(2)).getText().toString());
        assertTrue(buttons.getChildAt(3).isEnabled());
    }

    @Test
    public void paymentPageReturnsAfterTheCheckAndOnlyAPaidPaymentGivesAccess() throws Exception {
        registeredAccount("ru");
        TariffsActivity activity = open();
        String before = access(activity);

        // The same tariff is bought twice: the unpaid round must leave the access as it was
        // before, and the paid round must make it unlimited.
        for (boolean paid : new boolean[]{false, true}) {
            tariffButtons(activity).getChildAt(3).performClick();
            // awaitStarted skips other started intents, so only an intent for PaymentActivity ends
            // the wait.
            Intent intent = awaitStarted(activity, PaymentActivity.class);
            // Robolectric records started activities without launching them, so the payment screen
            // is built by hand from the captured intent.
            PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
            WebView page = payment.findViewById(R.id.payment_webview);
            assertEquals(intent.getStringExtra("payment_url"), shadowOf(page).getLastLoadedUrl());
            // Marked paid before the return to the app, since that return is where the payment is
            // checked.
            if (paid) backend().markPaid(intent.getStringExtra("payment_id"));
            // Robolectric doesn't load pages, so the test calls the page client's onPageStarted
            // with success_url itself to imitate the redirect back to the app.
            shadowOf(page).getWebViewClient().onPageStarted(page, intent.getStringExtra("success_url"), null);
            await(payment::isFinishing);
            // In the unpaid round the access text must equal the one read before any purchase.
            resumeUntil(paid ? activity.getString(R.string.access_unlimited) : before);
        }
    }

    @Test
    public void failedPaymentRequestsShowTheirErrors() throws Exception {
        registeredAccount("ru");
        TariffsActivity activity = open();
        tariffButtons(activity).getChildAt(1).performClick();
        Intent intent = awaitStarted(activity, PaymentActivity.class);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();

        // With the backend down, the check after returning fails; the payment screen must still
        // close and show payment_error as a toast.
        backend().setDown(true);
        WebView page = payment.findViewById(R.id.payment_webview);
        shadowOf(page).getWebViewClient().onPageStarted(page, intent.getStringExtra("success_url"), null);
        await(payment::isFinishing);
        assertEquals(activity.getString(R.string.payment_error), ShadowToast.getTextOfLatestToast());

        // Still down, so creating a new payment fails: the screen shows payment_create_error and
        // leaves the button enabled for another try.
        tariffButtons(activity).getChildAt(1).performClick();
        await(() -> text(activity, R.id.tariffs_status).equals(activity.getString(R.string.payment_create_error)));
        assertTrue(tariffButtons(activity).getChildAt(1).isEnabled());
    }

    @Test
    public void promocodeFormRedeemsValidCodesOnce() throws Exception {
        String id = registeredAccount("ru");
        TariffsActivity activity = open();
        // The form starts hidden; the toggle click inside redeem shows it.
        assertEquals(View.GONE, activity.findViewById(R.id.promocode_form).getVisibility());
        // A code of only spaces must give no status at all, neither success nor invalid.
        redeem(activity, "  ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promocode_form).getVisibility());
        assertEquals("", text(activity, R.id.promocode_status));

        // A valid code clears the input, and its requests add to the free ones: 15 of 15 is
        // expected, five more than a new account has.
        redeem(activity, "welcome");
        assertEquals(activity.getString(R.string.promocode_success), text(activity, R.id.promocode_status));
        assertEquals("", text(activity, R.id.promocode_input));
        AccessInfo access = api().getAccess(id).execute().body();
        assertEquals(activity.getString(R.string.access_active_quota, 15, 15, access.getUntilDisplay()), access(activity));

        // Codes are matched regardless of case and each only once per account, so "WELCOME" after
        // "welcome" is invalid.
        redeem(activity, "WELCOME");
        assertEquals(activity.getString(R.string.promocode_invalid), text(activity, R.id.promocode_status));
        // A failed request gives promocode_error, kept apart from promocode_invalid; backendUp
        // restores the backend afterwards.
        backend().setDown(true);
        redeem(activity, "SUMMER");
        assertEquals(activity.getString(R.string.promocode_error), text(activity, R.id.promocode_status));
    }
}
