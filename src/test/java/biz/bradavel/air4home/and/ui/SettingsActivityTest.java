package biz.bradavel.air4home.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.CloudUser;
import biz.bradavel.air4home.and.ui.registration.RegistrationActivity;
import biz.bradavel.air4home.and.ui.tutorial.TutorialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.device.FakeDevice;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        FakeDevice.reset();
    }

    @Test
    public void versionUserAndAdminSectionShown() throws Exception {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) s.findViewById(R.id.settings_app_version_textview)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.settings_username_textview).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.admin_features_layout).getVisibility());

        UserSession.getInstance().setUser(new CloudUser("anna@example.com", "secret"));
        Paired.admin(Paired.device(FakeDevice.BASIC, "Gate"));
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Signed in as anna@example.com", ((TextView) s.findViewById(R.id.settings_username_textview)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.settings_register_button).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.admin_features_layout).getVisibility());
    }

    @Test
    public void helpCompatibilityAndRegister() throws Exception {
        TermsStore.getInstance(RuntimeEnvironment.getApplication()).acceptTerms();
        Paired.bluetoothOn();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.settings_help_button).performClick();
        TutorialActivity tutorial = Paired.next(s);
        tutorial.findViewById(R.id.already_know_textview).performClick();
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        s.findViewById(R.id.settings_compatibility_button).performClick();
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(s.getString(R.string.compatibility_url), web.getDataString());

        s.findViewById(R.id.settings_register_button).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
