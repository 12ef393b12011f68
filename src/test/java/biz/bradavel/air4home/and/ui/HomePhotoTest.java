/*
 * Exercises the home screen's photo dialog end to end on MainActivity with two action pages. It
 * covers a camera capture, a gallery pick after the screen has come back once, removal back to the
 * default image, and the dialog surviving recreation. Each choice goes through choose, which taps
 * the page's camera button, waits for the fragment tagged "dialog", taps a row and returns the
 * intent that was started. Results arrive between stop and restart, as they do when another app's
 * screen was in front, and both the image files and the ImageViews are checked.
 */
package biz.bradavel.air4home.and.ui;

import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import app.gate.DeviceActionFragment;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.helper.ImageHelper;
import biz.bradavel.air4home.and.helper.TermsStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.device.FakeDevice;

/** The home pages' camera button: a background photo from the camera, from the gallery on another page, removed. */
@RunWith(RobolectricTestRunner.class)
public class HomePhotoTest {

    @Test
    public void backgroundPhotoFromCameraFromGalleryOnAnotherPageAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSeeds.pairedDevice(TestSeeds.device(FakeDevice.BASIC, "Gate", "Garage"));
        // Terms are accepted and permissions granted up front, so MainActivity shows the pages
        // instead of handing over to the permission or terms screens.
        TermsStore.getInstance(app).acceptTerms();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        // The camera feature and a ResolveInfo for ACTION_IMAGE_CAPTURE make the capture intent
        // resolvable, so the take-picture row can start it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.pagerAdapter.getCount() == 2);
        DeviceActionFragment page = (DeviceActionFragment) main.pagerAdapter.getItem(0);
        // The photo belongs to the selected action, which must be the first page's action.
        assertEquals(page.getAction(), main.actionsPager.getSelectedAction());
        File photo = new File(ImageHelper.getActionImagePath(main, page.getAction()));

        Intent shot = choose(main, page, R.id.dialog_take_picture_row);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // A small JPEG is written to main.photoFile, the file the screen reads once the capture
        // result comes in.
        jpeg(main.photoFile);
        controller.pause().stop();
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        waitFor(() -> photo.exists() && background(main, 0).getDrawable() instanceof BitmapDrawable);
        // After the result, the image is at the action's path and the capture file is gone.
        assertFalse(main.photoFile.exists());

        // the gallery on the second page, after the screen came back once
        page = (DeviceActionFragment) main.pagerAdapter.getItem(1);
        File photo2 = new File(ImageHelper.getActionImagePath(main, page.getAction()));
        Intent pick = choose(main, page, R.id.dialog_select_picture_row);
        // The pick intent carries the ACTION_PICK intent inside EXTRA_INTENT, the way a chooser
        // intent does.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        jpeg(picked);
        controller.pause().stop();
        // The picked image is returned as a file URI in the result data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.restart().start().resume();
        waitFor(() -> photo2.exists() && background(main, 1).getDrawable() instanceof BitmapDrawable);

        // The default-picture row starts nothing. It must delete the page's image file and reset
        // the background to R.drawable.bg.
        choose(main, (DeviceActionFragment) main.pagerAdapter.getItem(1), R.id.dialog_default_picture_row);
        ImageView bg = background(main, 1);
        waitFor(() -> !(bg.getDrawable() instanceof BitmapDrawable));
        assertFalse(photo2.exists());
        assertEquals(R.drawable.bg, shadowOf(bg.getDrawable()).getCreatedFromResId());

        // the dialog open as the screen turns: Android recreates the screen and the dialog, and a row still works
        ((DeviceActionFragment) main.pagerAdapter.getItem(0)).getView().findViewById(R.id.take_photo_imagebutton).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // recreate() rebuilds the activity as a rotation would. The dialog fragment comes back
        // under the same tag with a new Dialog, so both are looked up again on turned.
        MainActivity turned = controller.recreate().get();
        waitFor(() -> turned.pagerAdapter.getCount() == 2 && turned.pagerAdapter.getItem(0).getView() != null);
        DialogFragment dialog = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("dialog");
        waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.dialog_select_picture_row).performClick();
        waitFor(() -> turned.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        // The restored dialog's row must start the pick from the new activity, not from the old
        // main.
        assertEquals(Intent.ACTION_PICK, ((Intent) shadowOf(turned).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    static ImageView background(MainActivity main, int position) {
        return main.pagerAdapter.getItem(position).getView().findViewById(R.id.bg_imageview);
    }

    /** Taps the page's camera button and a row of the photo dialog; returns the screen it starts, if any. */
    static Intent choose(MainActivity main, DeviceActionFragment page, int row) {
        page.getView().findViewById(R.id.take_photo_imagebutton).performClick();
        // The DialogFragment is shown asynchronously, so it is polled first by tag and then until
        // its Dialog is showing.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        View v = dialog.getDialog().findViewById(row);
        v.performClick();
        // Waiting for the fragment to leave ensures the row's work and the dismissal have run.
        // getNextStartedActivity gives null when the row started nothing.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        return shadowOf(main).getNextStartedActivity();
    }

    static void jpeg(File f) throws Exception {
        // mkdirs creates the folder when the target path does not have one yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 60×40 bitmap compressed as JPEG at quality 90 gives a file that decodes into a
            // BitmapDrawable.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
