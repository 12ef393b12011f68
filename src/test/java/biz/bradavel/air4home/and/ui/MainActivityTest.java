package biz.bradavel.air4home.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.ui.tutorial.TutorialActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A fresh install: the terms store of an earlier test's application is dropped. */
    @Before
    public void freshInstall() throws Exception {
        Field instance = TermsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void startAsksPermissionsThenTermsThenShowsTheTutorial() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = started(main, PermissionActivity.class);
        assertTrue(main.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next = started(main, TermsActivity.class);

        Activity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
        terms.findViewById(R.id.accept_button).performClick();
        next = started(terms, MainActivity.class);
        assertTrue(terms.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        next = started(main, TutorialActivity.class);

        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        tutorial.findViewById(R.id.already_know_textview).performClick();
        started(tutorial, SharedOrNotActivity.class);
        assertTrue(tutorial.isFinishing());

        tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        ((ViewPager) tutorial.findViewById(R.id.activity_tutorial_pager)).setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        tutorial.findViewById(R.id.start_textview).performClick();
        started(tutorial, SharedOrNotActivity.class);
    }

    /** The next screen the activity opened. */
    static Intent started(Activity activity, Class<?> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }
}
