/*
 * Manages the photo attached to the current device's gate. On creation it resolves the share file
 * for the device serial and actionGateNum and tries to download an existing photo into it; the
 * user can then replace the photo from the camera or the gallery and upload it. Both sources write
 * into that same file within the 1500 and 2500 limits, set photoReady and call showPhotoPreview.
 * showPhotoPreview decodes the file off the UI thread and shows the upload button only once
 * photoReady is true. Opened with ext_from_sett, the screen allows back and hides next; otherwise
 * back is ignored and next goes to MainActivity.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.ImageHelper;
import biz.bradavel.air4home.and.helper.PermissionEntry;
import biz.bradavel.air4home.and.helper.PermissionHelper;
import biz.bradavel.air4home.and.helper.TakePictureDialogHelper;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.MainActivity;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemotePhotoActivity extends BaseCopyActivity {
    /**
     * The one file used by download, camera, gallery import, preview and upload; it stays null
     * when getShareFile fails in onCreate, and then showPhotoPreview does nothing.
     */
    protected File photoFile;
    /**
     * True only after a local capture or import succeeded; a downloaded photo leaves it false, so
     * its preview shows without the upload button.
     */
    protected boolean photoReady;
    protected boolean fromSettings;

    public void loadSharePhoto() {
        final Dialog dialog = DialogHelper.showWaitDialog(this,
                getString(R.string.remotephoto_loading));
        // Downloads into photoFile; found false means there is no stored photo, so the screen
        // stays empty without an error, while onError shows the network-error dialog.
        NetworkController.get().getSharePhoto(getDevice().getSerial(), actionGateNum,
                photoFile, new NetworkController.OnResultNetworkListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean found) {
                        dialog.dismiss();
                        if(found) showPhotoPreview();
                    }

                    @Override
                    public void onError() {
                        dialog.dismiss();
                        DialogHelper.showInfoDialog(RemotePhotoActivity.this,
                                getString(R.string.remotephoto_network_error),
                                null);
                    }
                });
    }

    public void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1002 routes the chosen image to importGalleryPhoto in onActivityResult.
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 1002);
    }

    public void resizeCapturedPhoto(File photoFile) {
        // processInPlace overwrites the camera's file; if anything throws, photoReady is not set
        // and no preview appears, and the only record is the printed stack trace.
        try {
            //resize and save photo
            ImageHelper.processInPlace(this, photoFile, 1500, 2500);

            photoReady = true;
            showPhotoPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void importGalleryPhoto(Uri imageUri) {
        try {
            // Uses the same per-device, per-gate share file the camera writes to, so a gallery
            // pick replaces any earlier capture or download.
            photoFile = ImageHelper.getShareFile(this, getDevice().getSerial(), actionGateNum);

            // Copies the picked content into that file within the same 1500 and 2500 limits as a
            // capture.
            ImageHelper.loadAndSaveToFile(getApplicationContext(), getContentResolver(), imageUri, photoFile, 1500, 2500);

            photoReady = true;
            showPhotoPreview();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showPhotoSourceDialog() {
        List<PermissionEntry> permissions = new ArrayList<>();
        permissions.add(new PermissionEntry(Manifest.permission.CAMERA,
                getString(R.string.main_permission_camera)));
        permissions.add(new PermissionEntry(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.main_permission_storage)));
        // Camera and storage access are both required, even for a gallery pick; when either is
        // missing the request is made and the method returns, so the user must tap again after
        // granting.
        if(!PermissionHelper.hasAllPermissions(this, permissions)) {
            PermissionHelper.requestPermissions(this, permissions);
            return;
        }
        TakePictureDialogHelper dialog = new TakePictureDialogHelper();
        dialog.setDefaultPictureEnabled(false);
        dialog.setSelectionListener(new TakePictureDialogHelper.OnSelectionListener() {
            @Override
            public void onSelected(TakePictureDialogHelper.Selection selection) {
                // Only the camera and gallery choices are handled; any other selection does
                // nothing.
                if(selection == TakePictureDialogHelper.Selection.SCATTA) launchCamera();
                else if(selection == TakePictureDialogHelper.Selection.GALLERIA) openGallery();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    public void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Create the File where the photo should go

            File photoFile = null;
            try {
                photoFile = ImageHelper.getShareFile(this, getDevice().getSerial(), actionGateNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Continue only if the File was successfully created
            if ( photoFile != null ) {

                // Stored only after creation succeeds, so a failure here keeps the previous
                // photoFile for onActivityResult.
                this.photoFile = photoFile;

                Uri photoURI;
                // Above API 23 (M) a content URI from the "<package>.provider" FileProvider is
                // passed, because file URIs handed to other apps are rejected from API 24 on; on
                // API 23 or lower the condition is false and a plain file URI is used.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider", this.photoFile);
                else
                    photoURI = Uri.fromFile(photoFile);
                try {
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Code 1001 sends the result to resizeCapturedPhoto; with EXTRA_OUTPUT the camera
                // writes the image into photoFile instead of returning it in the result Intent.
                startActivityForResult(takePictureIntent, 1001);
            }
        }
    }

    public void showPhotoPreview() {
        if(photoFile == null) return;

        // Decoding runs on a new thread to keep file I/O off the UI thread; only the view updates
        // are posted back through UiRunner.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumbImage = ImageHelper.decodeFile(photoFile.getAbsolutePath());
                final Drawable image = new BitmapDrawable(getResources(), thumbImage);

                UiRunner.runOnUiThread(RemotePhotoActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView = findViewById(R.id.photo_imageview);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(image);
                        // GONE until photoReady is true, so a photo that was only downloaded
                        // cannot be uploaded again from here.
                        findViewById(R.id.take_upload_photo_button)
                                .setVisibility(!photoReady ? View.GONE : View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    public void uploadPhoto() {
        final Dialog dialog = DialogHelper.showWaitDialog(this,
                getString(R.string.remotephoto_loading));
        // Sends whatever photoFile currently holds; the button that calls this is visible only
        // once photoReady is true.
        NetworkController.get().uploadSharePhoto(getDevice().getSerial(),
                actionGateNum, photoFile, new NetworkController.OnNetworkListener() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        DialogHelper.showInfoDialog(RemotePhotoActivity.this,
                                getString(R.string.remotephoto_upload_success),
                                null);
                    }

                    @Override
                    public void onError() {
                        dialog.dismiss();
                        DialogHelper.showInfoDialog(RemotePhotoActivity.this,
                                getString(R.string.remotephoto_network_error),
                                null);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception while handling a result is swallowed and leaves the screen unchanged;
        // cancelled results match neither branch.
        try {
            if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
                resizeCapturedPhoto(photoFile);
            } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
                Uri imageUri = data.getData();
                importGalleryPhoto(imageUri);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back works only when the screen was opened from settings; in the wizard, the next button
        // is the way out.
        if(fromSettings) super.onBackPressed();
        // else do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_photo);
        setTitle(getString(R.string.remotephoto_title));
        fromSettings = getIntent().getBooleanExtra("ext_from_sett", false);
        if(fromSettings) {
            showUpButton();
            findViewById(R.id.next_button).setVisibility(View.GONE);
        }

        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next leaves the copy wizard for MainActivity and finishes this step.
                startActivity(new Intent(RemotePhotoActivity.this, MainActivity.class));
                finish();
            }
        });

        findViewById(R.id.take_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoSourceDialog();
            }
        });

        findViewById(R.id.take_upload_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadPhoto();
            }
        });
        try {
            // Resolved before loadSharePhoto, which downloads into this file; a failure is ignored
            // and leaves photoFile null.
            photoFile = ImageHelper.getShareFile(this, getDevice().getSerial(), actionGateNum);
        } catch (Exception e) {}
        loadSharePhoto();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDeviceDisconnected() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is checked; a denial shows an error, and after a grant the source
        // dialog is not reopened.
        if(requestCode == 100) {
            if(!PermissionHelper.allGranted(grantResults))
                DialogHelper.showInfoDialog(this, getString(R.string.main_permissions_error),
                        null);
        }
    }
}
