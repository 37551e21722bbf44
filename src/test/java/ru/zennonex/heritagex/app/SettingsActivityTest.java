/*
 * Robolectric tests of SettingsActivity against the test backend. Each choice taps a row in a list
 * dialog; the test then checks the local PrefManager value and the account as the server reports
 * it, polling because the update is sent asynchronously. Rejections and failed loads are expected
 * to show up in the settings status line.
 */
package ru.zennonex.heritagex.app;

import static org.junit.Assert.*;
import static ru.zennonex.heritagex.app.TestSupport.*;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zennonex.heritagex.app.model.AccessInfo;
import ru.zennonex.heritagex.app.model.AccountResponse;
import ru.zennonex.heritagex.app.utils.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static void choose(SettingsActivity activity, int button, int row) {
        activity.findViewById(button).performClick();
        ListView list = awaitDialog(null).getListView();
        // Passes the row's view and position to performItemClick, the way a tap on that row
        // reaches the dialog's listener.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The account as the server holds it now. */
    private static AccountResponse serverAccount(String id) {
        try {
            return api().getAccount(id).execute().body();
        } catch (java.io.IOException e) {
            // Turns a network failure into a test failure, so callers need not handle IOException.
            throw new AssertionError(e);
        }
    }

    @Test
    public void languageChoiceIsSavedAndSentToTheServer() throws Exception {
        String id = registeredAccount("ru");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Row 1 of the language list is English.
        choose(activity, R.id.settings_language, 1);
        assertEquals("en", HeritageXApp.getInstance().getPrefManager().getLanguage());
        await(() -> "en".equals(serverAccount(id).getLanguage()));
    }

    @Test
    public void providerChoiceReachesServerSettingsOrShowsTheRejection() throws Exception {
        String id = registeredAccount("ru");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        choose(activity, R.id.settings_api, 1);
        PrefManager prefs = HeritageXApp.getInstance().getPrefManager();
        assertEquals("deepseek", prefs.getApiProvider());
        // On the server the provider is kept inside the extra_settings map of the account's
        // settings.
        await(() -> "deepseek".equals(((Map<?, ?>) serverAccount(id).getSettings().get("extra_settings")).get("api_provider")));
        // An empty status means the server accepted the update.
        assertEquals("", text(activity, R.id.settings_status));

        // An id the server does not know makes the next update fail, while the choice is still
        // saved locally.
        prefs.setAccountId("android-unknown-to-the-server");
        choose(activity, R.id.settings_api, 0);
        assertEquals("openai", prefs.getApiProvider());
        await(() -> text(activity, R.id.settings_status).equals(activity.getString(R.string.error_message)));
    }

    @Test
    public void accessDialogShowsTheServerStateAndLeadsToTariffs() throws Exception {
        String id = registeredAccount("ru");
        AccessInfo access = api().getAccess(id).execute().body();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.settings_access).performClick();
        AlertDialog dialog = awaitDialog(null);
        assertEquals(activity.getString(R.string.access_active, access.getUntilDisplay()), message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        awaitStarted(activity, TariffsActivity.class);
    }

    @Test
    public void offerIsShownInTheSavedLanguage() throws Exception {
        registeredAccount("ru");
        HeritageXApp.getInstance().getPrefManager().setLanguage("en");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.settings_offer).performClick();
        // The offer comes in the locally saved language, English, not in the Russian registered on
        // the server.
        assertEquals("Public offer. Access to the guide is given under the chosen tariff.", message(awaitDialog(null)));

        HeritageXApp.getInstance().getPrefManager().setLanguage("de");
        activity.findViewById(R.id.settings_offer).performClick();
        // With the language set to "de", no offer dialog is checked; the status line shows the
        // error instead.
        await(() -> text(activity, R.id.settings_status).equals(activity.getString(R.string.error_message)));
    }
}
