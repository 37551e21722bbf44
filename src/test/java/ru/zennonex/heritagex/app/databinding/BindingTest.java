/*
 * Checks the generated view-binding classes of the app's layouts. inflate and bind must give
 * objects whose fields are views of their own layout, and inflate with attachToParent true must
 * add the root to the parent. Binding a root of the wrong layout must fail with a
 * NullPointerException naming the missing view id.
 */
package ru.zennonex.heritagex.app.databinding;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    /**
     * A plain AppCompatActivity is enough to supply a themed inflater; none of the app's own
     * activities is started.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final LayoutInflater inflater = activity.getLayoutInflater();

    @Test
    public void eachBindingBindsItsInflatedLayout() {
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        assertTrue(main.getRoot() instanceof ConstraintLayout);
        assertSame(main.getRoot().findViewById(ru.zennonex.heritagex.app.R.id.camera_button), main.cameraButton);

        ActivityGuideBinding guide = ActivityGuideBinding.bind(
                inflater.inflate(ru.zennonex.heritagex.app.R.layout.activity_guide, null));
        assertNotNull(guide.mapView);
        assertNotNull(guide.btnPlayAudio);

        FrameLayout parent = new FrameLayout(activity);
        ActivitySettingsBinding settings = ActivitySettingsBinding.inflate(inflater, parent, true);
        assertSame(parent, settings.getRoot().getParent());
        assertNotNull(settings.settingsStatus);

        assertNotNull(ActivityTariffsBinding.inflate(inflater).promocodeForm);
        assertNotNull(ActivityPaymentBinding.inflate(inflater).paymentWebview);
    }

    @Test
    public void bindingAnotherLayoutNamesTheMissingView() {
        try {
            // The settings layout has no payment_progress, which the message must name as the
            // missing view.
            ActivityPaymentBinding.bind(ActivitySettingsBinding.inflate(inflater).getRoot());
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: ru.zennonex.heritagex.app:id/payment_progress", e.getMessage());
        }
    }
}
