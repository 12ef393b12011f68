/*
 * Walks the cloud account screens against the fake cloud server from CloudScreenTest: registering,
 * logging in, resetting and changing a password, completing the profile of an account made from a
 * shared link, and answering the inactivity notification. Each test first checks the dialog shown
 * for a refused input and that the server and UserSession are unchanged. It then repeats with
 * valid input and checks the server record, the session and the result. logIn and storeDevice seed
 * state directly, skipping the screens a test is not about.
 */
package biz.bradavel.air4home.and.ui.registration;

import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.started;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.CloudUser;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.push.BradavelMessagingService;
import biz.bradavel.air4home.and.ui.CloudScreenTest;
import biz.bradavel.air4home.and.ui.MainActivity;
import biz.bradavel.air4home.and.ui.SettingsActivity;
import biz.bradavel.air4home.and.ui.share.WaitShareActivity;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends CloudScreenTest {

    /**
     * Puts the user into UserSession without a network round trip, copying the server's id so
     * later checks can compare ids. The password is whatever the server record holds at the time
     * of the call.
     */
    static void logIn(CloudServer.User u) {
        CloudUser user = new CloudUser(u.username, u.password);
        user.setId(u.id);
        UserSession.getInstance().setUser(user);
    }

    /**
     * Builds a record with one action and adds it to DeviceStore directly, with no pairing screen
     * involved.
     */
    static DeviceAir storeDevice(DeviceType type, String address, int serial) {
        DeviceAir device = new DeviceAir(type, address, serial, false, false, 0, "Gate");
        device.setActions(Collections.singletonList(new AirAction(0, address, serial, "Gate", 1, (byte) 1, (byte) 0, false, 433, false, 1, true)));
        DeviceStore.get().addOrUpdate(RuntimeEnvironment.getApplication(), device);
        return device;
    }

    @Test
    public void registerFromSettingsRefusesAWeakPasswordAndATakenEmail() throws Exception {
        // The address exists before the screen opens, so the second attempt hits the already-used
        // check.
        cloud.addUser("taken@mail.example", "Other1pass");
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings, R.id.settings_register_button);
        RegistrationActivity reg = next(settings, RegistrationActivity.class);
        type(reg, R.id.email_edittext, "ann@mail.example");
        // The all-lowercase password is refused with the error_special dialog before any account
        // is created.
        type(reg, R.id.pswd_edittext, "weakpassword");
        type(reg, R.id.pswd2_edittext, "weakpassword");
        click(reg, R.id.register_button);
        awaitDialog(reg, R.string.registration_error_special);

        type(reg, R.id.email_edittext, "taken@mail.example");
        type(reg, R.id.pswd_edittext, "Strong1pass");
        type(reg, R.id.pswd2_edittext, "Strong1pass");
        click(reg, R.id.register_button);
        awaitDialog(reg, R.string.registration_error_already_used);
        // Neither refused attempt created the new account or logged anyone in.
        assertNull(cloud.user("ann@mail.example"));
        assertFalse(UserSession.getInstance().isLoggedIn());

        // Only the address is retyped; both password fields still hold the accepted password from
        // the last attempt.
        type(reg, R.id.email_edittext, "ann@mail.example");
        ((RadioButton) reg.findViewById(R.id.months_6_radio)).setChecked(true);
        click(reg, R.id.register_button);
        waitFor(reg::isFinishing);
        CloudServer.User ann = cloud.user("ann@mail.example");
        assertEquals("Strong1pass", ann.password);
        // The 6-month radio button is stored as expiration 6.
        assertEquals(6, ann.expiration);
        assertEquals(ann.id, UserSession.getInstance().getUser().getId());
        assertTrue(shadowOf(reg).getResultIntent().getBooleanExtra("user_register_result", false));
    }

    @Test
    public void logInFromRegistrationRefusesAWrongPassword() throws Exception {
        CloudServer.User bob = cloud.addUser("bob@mail.example", "Bob1pass!");
        RegistrationActivity reg = open(RegistrationActivity.class, null);
        click(reg, R.id.already_registered_textview);
        // Login is opened with the intent registration started, so its result can be fed back to
        // registration below.
        Intent toLogin = started(reg, LoginActivity.class);
        LoginActivity login = open(LoginActivity.class, toLogin);
        type(login, R.id.email_edittext, "bob@mail.example");
        type(login, R.id.pswd_edittext, "Bob2pass!");
        click(login, R.id.login_button);
        awaitDialog(login, R.string.login_error_auth);
        assertFalse(UserSession.getInstance().isLoggedIn());

        type(login, R.id.pswd_edittext, "Bob1pass!");
        click(login, R.id.login_button);
        waitFor(login::isFinishing);
        assertEquals(bob.id, UserSession.getInstance().getUser().getId());
        assertEquals("bob@mail.example", UserSession.getInstance().getUser().getUsername());
        // Hands login's result back to registration, which then finishes with the registered flag
        // set.
        shadowOf(reg).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertTrue(reg.isFinishing());
        assertTrue(shadowOf(reg).getResultIntent().getBooleanExtra("user_register_result", false));
    }

    @Test
    public void resetPasswordFromLoginRefusesAnUnknownEmail() throws Exception {
        CloudServer.User cy = cloud.addUser("cy@mail.example", "Cy1pass!x");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.lost_password_textview);
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        type(reset, R.id.email_edittext, "nobody@mail.example");
        click(reset, R.id.reset_password_button);
        // An unknown address gets the not-saved dialog, and the screen stays open.
        awaitDialog(reset, R.string.resetpassword_password_not_saved);
        assertFalse(reset.isFinishing());

        type(reset, R.id.email_edittext, "cy@mail.example");
        click(reset, R.id.reset_password_button);
        awaitDialog(reset, R.string.resetpassword_password_sent);
        assertTrue(reset.isFinishing());
        // The server replaces the password, and the mail body carries the new one.
        assertNotEquals("Cy1pass!x", cy.password);
        assertEquals("Your new password: " + cy.password, cloud.mails().get(cloud.mails().size() - 1).text);
    }

    @Test
    public void expiredPasswordIsChangedFromTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        TermsStore.getInstance(app).acceptTerms();
        storeDevice(DeviceType.Air4HomeBasic, "00:11:22:33:44:01", 1001);
        CloudServer.User dan = cloud.addUser("dan@mail.example", "Dan1pass!");
        dan.expiration = 6;
        // 200 days in milliseconds is 17,280,000,000, which is past the int range, hence the long
        // literal. With a 6-month expiry the password is then expired.
        dan.passwordSet -= 200L * 24 * 3600 * 1000;
        logIn(dan);

        // Opening the home screen with the expired password leads straight to the change-password
        // screen.
        ChangePasswordActivity change = next(open(MainActivity.class, null), ChangePasswordActivity.class);
        type(change, R.id.pswd_edittext, "Dan2pass!");
        type(change, R.id.pswd2_edittext, "Dan3pass!");
        click(change, R.id.save_button);
        // Mismatched fields are refused, and the server password stays as it was.
        awaitDialog(change, R.string.changepassword_error_password_not_match);
        assertEquals("Dan1pass!", dan.password);

        type(change, R.id.pswd2_edittext, "Dan2pass!");
        ((RadioButton) change.findViewById(R.id.never_radio)).setChecked(true);
        click(change, R.id.save_button);
        waitFor(change::isFinishing);
        assertEquals("Dan2pass!", dan.password);
        // The never option is stored as expiration 0, and the session picks up the new password.
        assertEquals(0, dan.expiration);
        assertEquals("Dan2pass!", UserSession.getInstance().getUser().getPassword());
    }

    @Test
    public void profileOfALinkAccountIsCompletedUnderTheUsernameRules() throws Exception {
        CloudServer.User link = cloud.addUser("user482913", "Tmp4link");
        String deepLink = "https://www.company.example/?u=user482913&p=Tmp4link&i=7";
        // The shared link arrives as a view intent wrapping a deep link whose u, p and i
        // parameters WaitShareActivity uses to log that account in.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://applinks.example/?link=" + Uri.encode(deepLink) + "&apn=biz.bradavel.air4home.and"));
        WaitShareActivity wait = open(WaitShareActivity.class, open.setClass(RuntimeEnvironment.getApplication(), WaitShareActivity.class));
        CompleteProfileActivity profile = next(wait, CompleteProfileActivity.class);
        assertEquals(link.id, UserSession.getInstance().getUser().getId());

        // A username with a space is refused, and the temporary password stays.
        type(profile, R.id.username_edittext, "eve bee");
        type(profile, R.id.pswd_edittext, "Eve1pass!");
        type(profile, R.id.pswd2_edittext, "Eve1pass!");
        click(profile, R.id.save_button);
        awaitDialog(profile, R.string.completeprofile_error_invalid_username);
        assertEquals("Tmp4link", link.password);

        type(profile, R.id.username_edittext, "evebee");
        click(profile, R.id.save_button);
        // Once saved, the profile screen hands back to WaitShareActivity and finishes.
        started(profile, WaitShareActivity.class);
        assertTrue(profile.isFinishing());
        assertEquals("evebee", link.username);
        assertEquals("Eve1pass!", link.password);
        assertEquals("evebee", UserSession.getInstance().getUser().getUsername());
    }

    @Test
    public void inactiveAccountIsKeptOrDeletedFromTheNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DeviceAir pro = storeDevice(DeviceType.Air4HomePro, "00:11:22:33:44:02", 1002);
        storeDevice(DeviceType.Air4HomeBasic, "00:11:22:33:44:03", 1003);
        CloudServer.User fay = cloud.addUser("fay@mail.example", "Fay1pass!");
        // Starting from 0 means any later value proves the keep-alive reached the server.
        fay.lastAlive = 0;
        logIn(fay);
        // An areYouAlive data message makes the service post the notification read back under id
        // 242. Its content intent is reused to open the expiration screen twice.
        Robolectric.setupService(BradavelMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("server").addData("type", "areYouAlive").build());
        Intent fromNotification = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(242).contentIntent).getSavedIntent();

        ExpirationActivity keep = open(ExpirationActivity.class, fromNotification);
        click(keep, R.id.continue_button);
        waitFor(keep::isFinishing);
        assertTrue(fay.lastAlive > 0);

        fay.password = "Fay2pass!"; // changed on another phone
        ExpirationActivity delete = open(ExpirationActivity.class, fromNotification);
        // The session still holds the old password, so the delete fails with the connection error,
        // and the account, the session and both devices stay.
        click(delete, R.id.delete_button);
        awaitDialog(delete, R.string.completeprofile_error_connection);
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals(2, DeviceStore.get().getDevices().size());

        // logIn copies the server's current password into the session, so the retried delete on
        // the same screen succeeds.
        logIn(fay);
        click(delete, R.id.delete_button);
        waitFor(delete::isFinishing);
        assertNull(cloud.user("fay@mail.example"));
        assertFalse(UserSession.getInstance().isLoggedIn());
        // Deleting the account removes only the Pro device from the store; the Basic one stays.
        assertEquals(1, DeviceStore.get().getDevices().size());
        assertNull(DeviceStore.get().getBySerial(pro.getSerial()));
    }
}
