/*
 * Shows one device action as a page with its name, a background photo and a gate button, and runs
 * the gate-open exchange with the device. The action and device travel in the arguments bundle and
 * saved state under "arg_action" and "arg_device", and several lifecycle steps reload them from
 * there. A tap on the gate button stops discovery, sends shares, then asks the device to open; a
 * date-not-set reply leads to a time sync and a fresh openGate call. The background comes from the
 * action photo, else the share photo, else a default drawable, and files are decoded off the UI
 * thread.
 */
package app.gate;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.ImageHelper;
import biz.bradavel.air4home.and.helper.PermissionEntry;
import biz.bradavel.air4home.and.helper.PermissionHelper;
import biz.bradavel.air4home.and.helper.ShareOperations;
import biz.bradavel.air4home.and.helper.TakePictureDialogHelper;
import biz.bradavel.air4home.and.helper.TimeSync;
import biz.bradavel.air4home.and.location.UpdateDevicePositionService;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.MainActivity;
import biz.bradavel.air4home.and.ui.widget.DeviceGateButton;
import location.LocationFinder;
import location.SettingsPrefs;
import logging.Logger;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DeviceActionFragment extends ActionFragment {

    /**
     * Log tag, used when logging the time fetched before the device date is set.
     */
    protected final static String TAG = DeviceActionFragment.class.getSimpleName();

    /**
     * Device that gets the gate command; newInstance puts it only in the arguments, so it stays
     * null until onCreate reads them.
     */
    protected DeviceAir device;
    /**
     * Action shown on this page; its number picks the gate to open, and it keys the photo paths
     * and the recreated-dialog match.
     */
    protected AirAction action;

    /**
     * Null until onViewCreated finds it, which is why setInRange checks it before use.
     */
    protected DeviceGateButton gateButton;

    /**
     * Wait dialog shown during the date sync; each sync callback dismisses it only if it exists
     * and is still showing.
     */
    protected Dialog dialog;

    /**
     * Handles the photo dialog's choice: capture and gallery are passed to MainActivity together
     * with this action, and any other choice removes the stored photo.
     */
    protected TakePictureDialogHelper.OnSelectionListener photoSelectionListener = new TakePictureDialogHelper.OnSelectionListener() {
        @Override
        public void onSelected(TakePictureDialogHelper.Selection selection) {
            if (selection == TakePictureDialogHelper.Selection.SCATTA) {
                ((MainActivity) getActivity()).capturePhoto(action);
            } else if (selection == TakePictureDialogHelper.Selection.GALLERIA) {
                ((MainActivity) getActivity()).pickPicture(action);
            } else { // remove
                // Only the action's own photo file is deleted; the result of delete is not
                // checked.
                String path = ImageHelper.getActionImagePath(getActivity(), action);
                File fileToRemove = new File(path);
                fileToRemove.delete();
                // With the action photo gone, loadBackground falls back to the share photo if one
                // exists, else to the default drawable.
                loadBackground();
            }
        }
    };

    /**
     * Kept so that onViewCreated can apply a state that setInRange got before the view existed.
     */
    protected boolean inRange; // gate button

    /**
     * False while this page has no action; otherwise AirAction.equals decides.
     */
    @Override
    public boolean matchesAction(AirAction action) {
        return this.action != null && this.action.equals(action);
    }

    @Override
    public AirAction getAction() {
        return this.action;
    }

    /**
     * Builds a page for one device action. The action is also assigned to the field, so
     * matchesAction and getAction work before onCreate runs.
     */
    public static DeviceActionFragment newInstance(DeviceAir device, AirAction action) {
        DeviceActionFragment fragment = new DeviceActionFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_action", action);
        args.putSerializable("arg_device", device);
        fragment.setArguments(args);
        fragment.action = action;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_device_gate, container, false);
    }

    /**
     * Runs after onCreate, so on recreation the saved copies replace the ones onCreate read from
     * the arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            action = (AirAction) savedInstanceState.getSerializable("arg_action");
            device = (DeviceAir) savedInstanceState.getSerializable("arg_device");
        }
    }

    /**
     * Fragment arguments survive recreation, so this restores action and device both on first
     * creation and after Android recreates the page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle args = getArguments();
            action = (AirAction) args.getSerializable("arg_action");
            device = (DeviceAir) args.getSerializable("arg_device");
        }
    }

    /**
     * Rereads both values from the arguments on each resume, so the argument copies win over any
     * saved-state copies restored in onActivityCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            Bundle args = getArguments();
            action = (AirAction) args.getSerializable("arg_action");
            device = (DeviceAir) args.getSerializable("arg_device");
        }
    }

    /**
     * Stores both values so onActivityCreated can restore them after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("arg_action", action);
        outState.putSerializable("arg_device", device);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An action flagged with an invalid name shows the "not completed" text instead of its
        // name.
        if (action.isNameInvalid()) {
            ((TextView) view.findViewById(R.id.name_textview)).setText(getString(R.string.action_not_completed));
        } else {
            ((TextView) view.findViewById(R.id.name_textview)).setText(action.getName());
        }

        // A photo dialog that Android recreated for this page's action gets its listener again.
        Fragment shown = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        // Every page uses the tag "dialog", so the action stored in the dialog's arguments decides
        // which page takes it; the check keeps a page from taking a dialog opened for a different
        // action.
        if (shown instanceof TakePictureDialogHelper && shown.getArguments() != null
                && matchesAction((AirAction) shown.getArguments().getSerializable("arg_action"))) {
            ((TakePictureDialogHelper) shown).setSelectionListener(photoSelectionListener);
        }

        view.findViewById(R.id.take_photo_imagebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto();
            }
        });

        gateButton = view.findViewById(R.id.gate_imagebutton);
        gateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGate();
            }
        });

        // gateButton is created here, so a state stored earlier by setInRange is applied now.
        if (inRange) {
            gateButton.markReady();
        } else {
            gateButton.markSearching();
        }

        loadBackground();
    }

    /**
     * Requires the camera permission before showing the take, choose or remove photo dialog; if
     * the permission is missing, it is requested and this call returns without showing the dialog.
     */
    protected void pickPhoto() {
        List<PermissionEntry> permissions = new ArrayList<>();
        permissions.add(new PermissionEntry(Manifest.permission.CAMERA, getString(R.string.main_permission_camera)));
        if (!PermissionHelper.hasAllPermissions(getActivity(), permissions)) {
            PermissionHelper.requestPermissions(getActivity(), permissions);
            return;
        }

        TakePictureDialogHelper pictureDialog = new TakePictureDialogHelper();
        // The action goes with the dialog, so that this action's page takes it again when Android
        // recreates it (e.g. on rotation).
        Bundle args = new Bundle();
        args.putSerializable("arg_action", action);
        pictureDialog.setArguments(args);
        pictureDialog.setSelectionListener(photoSelectionListener);
        pictureDialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Saves the captured file as this action's photo, sized by the background view's current width
     * and height, then reloads the background. Any exception from processing resets the background
     * to the default drawable on the UI thread.
     */
    public void applyPhotoFile(File file) {
        final ImageView backgroundImageView = getView().findViewById(R.id.bg_imageview);
        try {
            ImageHelper.processToAction(getContext(), action, file, backgroundImageView.getWidth(), backgroundImageView.getHeight());
            loadBackground();
        } catch (Exception e) {
            e.printStackTrace();
            UiRunner.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    ImageView backgroundImageView2 = getView().findViewById(R.id.bg_imageview);
                    backgroundImageView2.setImageResource(R.drawable.bg);
                }
            });
        }
    }

    /**
     * Same as applyPhotoFile, but for a picked content Uri read through the activity's content
     * resolver.
     */
    public void applyPhotoUri(Uri uri) {
        final ImageView backgroundImageView = getView().findViewById(R.id.bg_imageview);
        try {
            ImageHelper.loadAndSaveToAction(getActivity().getApplicationContext(),getActivity().getContentResolver(), uri, action, backgroundImageView.getWidth(), backgroundImageView.getHeight());
            loadBackground();
        } catch (Exception e) {
            e.printStackTrace();
            UiRunner.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    ImageView backgroundImageView2 = getView().findViewById(R.id.bg_imageview);
                    backgroundImageView2.setImageResource(R.drawable.bg);
                }
            });
        }
    }

    /**
     * Opens the gate in three stages: stop discovery, send the stored shares to the device, then
     * send the open command with the action number. Every ending except onDateNotSet disconnects
     * and restarts discovery; onDateNotSet hands over to syncDateTime, which calls openGate again
     * on success.
     */
    public void openGate() {
        DeviceManager.getInstance().stopDiscovery();
        gateButton.startOpening();
        ShareOperations.sendSharesToDevice(getContext(), device, new ShareOperations.CompletionListener() {
            @Override
            public void onComplete() {
                // Runs only once sendSharesToDevice reports completion, so the shares reach the
                // device before the open request.
                DeviceManager.getInstance().openGate(getContext(), device, action.getNumber(), new DeviceManager.OpenGateCallback() {
                    @Override
                    public void onNeedPairing() {
                        DeviceManager.getInstance().disconnect();
                        DeviceManager.getInstance().startDiscovery();
                        gateButton.showError();
                        DeviceManager.getInstance().showPairingRequired(getActivity(), device);
                    }

                    @Override
                    public void onSuccess(int counter, double battery) {
                        gateButton.showSuccess();
                        DeviceManager.getInstance().disconnect();
                        DeviceManager.getInstance().startDiscovery();
                        updatePosition();
                    }

                    @Override
                    public void onError() {
                        gateButton.showError();
                        DeviceManager.getInstance().disconnect();
                        DeviceManager.getInstance().startDiscovery();
                    }

                    // This attempt ends here; a new openGate, which sends the shares again, starts
                    // only after the device date has been set.
                    @Override
                    public void onDateNotSet() {
                        syncDateTime();
                    }
                });
            }
        });
    }

    /**
     * Always stores the state; the button is updated now only if the view already exists.
     */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        // The view may not exist yet; inRange is still stored, and onViewCreated applies it.
        if (gateButton != null) {
            if (inRange)
                gateButton.markReady();
            else
                gateButton.markSearching();
        }
    }

    /**
     * Shows a wait dialog, fetches the current time through TimeSync, writes it to the device, and
     * calls openGate again on success. Pairing and error results dismiss the dialog, disconnect,
     * restart discovery and show the error state, just as openGate does.
     */
    protected void syncDateTime() {
        UiRunner.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                dialog = DialogHelper.showWaitDialog(getActivity(), getString(R.string.actiongate_setting_date));
            }
        });

        TimeSync.syncTime(new TimeSync.TimeCallback() {
            @Override
            public void onTimeResult(DateTime dateTime) {
                Logger.debug(TAG, "Date from NTP server: " + dateTime.toString());
                DeviceManager.getInstance().setDeviceDateTime(getContext(), device, dateTime, new DeviceManager.RequestCallback<Boolean>() {
                    @Override
                    public void onNeedPairing() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        DeviceManager.getInstance().disconnect();
                        DeviceManager.getInstance().startDiscovery();
                        gateButton.showError();
                        DeviceManager.getInstance().showPairingRequired(getActivity(), device);
                    }

                    @Override
                    public void onSuccess(Boolean response) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The full open sequence starts again now that the device has a date.
                        openGate();
                    }

                    @Override
                    public void onError() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        DeviceManager.getInstance().disconnect();
                        DeviceManager.getInstance().startDiscovery();
                        gateButton.showError();
                    }
                });
            }
        });
    }

    /**
     * Picks the background source in this order: the action's own photo, the share photo for the
     * action, then the default drawable. Decoding runs on a new thread, only setting the drawable
     * is posted to the UI thread, and any exception falls back to the default.
     */
    protected void loadBackground() {
        try {
            ImageView backgroundImageView = getView().findViewById(R.id.bg_imageview);
            String imagePath = ImageHelper.getActionImagePath(getActivity(), action);
            String sharePath = ImageHelper.getActionSharePath(getActivity(), action);
            // Example: after the remove choice deletes the action photo, this check fails and the
            // share photo is shown if its file exists.
            if (new File(imagePath).exists()) { // if action photo exists, just load it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Drawable drawable = new BitmapDrawable(getResources(), ImageHelper.decodeFile(imagePath));
                        UiRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                backgroundImageView.setImageDrawable(drawable);
                            }
                        });
                    }
                }).start();
            } else if (new File(sharePath).exists()){ // else check if a share photo exists
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Drawable drawable = new BitmapDrawable(getResources(), ImageHelper.decodeFile(sharePath));
                        UiRunner.runOnUiThread(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                backgroundImageView.setImageDrawable(drawable);
                            }
                        });
                    }
                }).start();
            } else {
                UiRunner.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // else default background
                        backgroundImageView.setImageResource(R.drawable.bg);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiRunner.runOnUiThread(getActivity(), new Runnable() {
                @Override
                public void run() {
                    ImageView backgroundImageView2 = getView().findViewById(R.id.bg_imageview);
                    backgroundImageView2.setImageResource(R.drawable.bg);
                }
            });
        }
    }

    /**
     * Starts UpdateDevicePositionService with the device address only when location is enabled and
     * notifications are enabled in SettingsPrefs; otherwise it does nothing.
     */
    protected void updatePosition() {
        boolean locationEnabled = LocationFinder.isLocationEnabled(getContext());
        final SettingsPrefs settingsPrefs = SettingsPrefs.getInstance(getContext());
        if (locationEnabled && settingsPrefs.areNotificationsEnabled()) {
            Intent intent = new Intent(getContext(), UpdateDevicePositionService.class);
            intent.putExtra("extra_device_address", device.getAddress());
            getActivity().startService(intent);
        }
    }
}
