// Starts the app in its host here, for a try: Robolectric launches MainActivity, the launcher
// activity, against the backend stand-in of stubs/backend on this machine, and prints what the main
// screen shows. Run with: mvn -q test -Dtest=HostRun (see README.md).
package ru.zennonex.heritagex.app;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostRun {

    @Test
    public void run() {
        // As a user who declines GET_ACCOUNTS: the app registers a stored or random account id.
        MainActivity activity = TestSupport.startMain();
        System.out.println(activity.getString(R.string.app_name) + " started, account "
                + HeritageXApp.getInstance().getPrefManager().getAccountId());
        System.out.println("Access: " + TestSupport.text(activity, R.id.access_status));
        for (int id : new int[]{R.id.camera_button, R.id.gallery_button, R.id.ask_place_button,
                R.id.tariffs_button, R.id.settings_button}) {
            TextView button = activity.findViewById(id);
            System.out.println("[" + button.getText() + "]" + (button.isEnabled() ? "" : " (disabled)"));
        }
    }
}
