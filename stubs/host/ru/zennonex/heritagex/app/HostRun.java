// Starts the app in its host here, for a try: Robolectric launches MainActivity, the launcher
// activity, against the backend stand-in of stubs/backend on this machine, and prints what the main
// screen shows. Run with: mvn -q test -Dtest=HostRun (see README.md).
package ru.zennonex.heritagex.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.zennonex.heritagex.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class HostRun {

    @Test
    public void run() throws Exception {
        BackendStub.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user declines GET_ACCOUNTS, so the app registers a stored or random account id.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_DENIED});
        TextView access = activity.findViewById(R.id.access_status);
        TextView status = activity.findViewById(R.id.status_text);
        for (int i = 0; i < 100 && access.getText().length() == 0 && status.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println(activity.getString(R.string.app_name) + " started, account "
                + HeritageXApp.getInstance().getPrefManager().getAccountId());
        System.out.println("Access: " + access.getText() + "   Status: " + status.getText());
        for (int id : new int[]{R.id.camera_button, R.id.gallery_button, R.id.ask_place_button,
                R.id.tariffs_button, R.id.settings_button}) {
            TextView button = activity.findViewById(id);
            System.out.println("[" + button.getText() + "]" + (button.isEnabled() ? "" : " (disabled)"));
        }
    }
}
