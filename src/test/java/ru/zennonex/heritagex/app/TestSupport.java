/*
 * Helpers shared by the Robolectric tests: they reach the backend through BackendStub and the
 * app's ApiService, set up accounts and access on it, and wait for the app's replies by running
 * the main looper. backend() must run before any ApiService call so the server is listening;
 * registeredAccount and startMain call it themselves. registeredAccount also writes the account id
 * into the app's preferences, which is how screens opened afterwards find the account. await is
 * the only waiting loop; awaitDialog and awaitStarted build on it, and the dialog helpers read the
 * latest dialog Robolectric recorded.
 */
package ru.zennonex.heritagex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.zennonex.heritagex.app.model.AccountRequest;
import ru.zennonex.heritagex.app.model.PaymentCreateRequest;
import ru.zennonex.heritagex.app.network.ApiClient;
import ru.zennonex.heritagex.app.network.ApiService;
import ru.zennonex.heritagex.backend.BackendStub;

/** Shared steps of the tests: the backend stand-in, waiting for its replies, dialogs. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Wraps the checked IOException so tests and lambdas can call this without declaring it.
     */
    static BackendStub backend() {
        try {
            return BackendStub.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static ApiService api() {
        return ApiClient.getInstance().getApiService();
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall time, not looper time; each pass moves the looper
        // clock 100 ms and sleeps 10 ms so work on other threads gets real time to finish.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The condition is checked first, so one that already holds returns without running
            // the looper at all.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers an account on the stand-in and stores its id as the app's own. */
    static String registeredAccount(String language) throws IOException {
        backend();
        // A random id per call keeps tests from seeing each other's accounts on the same backend.
        String id = "android-" + java.util.UUID.randomUUID();
        // The reply isn't checked; a failed registration shows up later as a missing account.
        api().createAccount(new AccountRequest(id, language)).execute();
        HeritageXApp.getInstance().getPrefManager().setAccountId(id);
        return id;
    }

    /** MainActivity started with its account registered; GET_ACCOUNTS is declined. */
    static MainActivity startMain() {
        backend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity is expected to request a permission during setup; the reply reuses that
        // request code so it matches the request.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // -1 is PackageManager.PERMISSION_DENIED, answering the request as declined.
        activity.onRequestPermissionsResult(requestCode,
                new String[]{android.Manifest.permission.GET_ACCOUNTS}, new int[]{-1});
        TextView access = activity.findViewById(R.id.access_status);
        // The access status fills only once the account has been registered and loaded, so waiting
        // on it means the screen is ready.
        await(() -> access.getText().length() > 0);
        return activity;
    }

    /** Pays a tariff the way the app does, the payment marked paid by the test's own call. */
    static void buyTariff(String accountId, int tariffId) throws IOException {
        String paymentId = api().createPayment(new PaymentCreateRequest(accountId, tariffId)).execute().body().getPaymentId();
        // markPaid must come before checkPayment, because the check is the step that asks the
        // backend to grant the paid tariff.
        backend().markPaid(paymentId);
        api().checkPayment(paymentId).execute();
    }

    /** Sends lookups until the account's quota is spent. */
    static void spendQuota(String accountId) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("account_id", accountId);
        body.put("request_type", "lookup");
        body.put("payload", Map.of("location", "Петергоф"));
        // Each request that isn't refused with 402 must leave the access active, so the loop ends
        // on the first 402 and fails the assert if access ends some other way.
        while (api().gptRequest(body).execute().code() != 402) {
            assertTrue(api().getAccess(accountId).execute().body().isActive());
        }
    }

    /** Waits for a dialog newer than the given one and returns it. */
    static AlertDialog awaitDialog(Dialog previous) {
        // Compares by identity: a dialog counts as new only if it is a different object than
        // previous and is showing; with previous null, any showing dialog does.
        await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return dialog();
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Throws ClassCastException when the latest dialog isn't an androidx AlertDialog.
        return (AlertDialog) dialog;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static EditText input(AlertDialog dialog) {
        // Searches the whole window, since a dialog's custom input has no fixed id to look up.
        return findEditText(dialog.getWindow().getDecorView());
    }

    private static EditText findEditText(View view) {
        // Depth-first in child order, so the first EditText in layout order wins; null when there
        // is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        button.performClick();
        // Runs the work the click posted, such as dismissing the dialog, so callers see its result
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the activity starts the given screen, passing over other started intents. */
    static Intent awaitStarted(Activity activity, Class<? extends Activity> screen) {
        // A one-element array lets the lambda store what it finds.
        Intent[] found = new Intent[1];
        await(() -> {
            // getNextStartedActivity removes each intent it returns, so intents of other screens
            // skipped here are gone for later calls; the last matching one wins.
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
