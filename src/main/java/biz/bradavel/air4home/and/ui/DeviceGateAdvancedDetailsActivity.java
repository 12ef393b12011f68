/*
 * Advanced gate settings screen: rename the device, toggle daylight saving, read the device clock,
 * set it from an NTP time, and delete the device. Each device call opens a wait dialog and
 * dismisses it in every callback branch. Failed rename and daylight calls go to retrySetName and
 * retrySetDaylight. These re-run the call on handler up to three times, then ask the user through
 * RetryNameClickListener or RetryDaylightClickListener. Both retry paths share the retryCount
 * counter, and work posted to handler relies on onCreate having assigned it.
 */
package biz.bradavel.air4home.and.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.TokenStore;
import biz.bradavel.air4home.and.helper.NotificationHelper;
import biz.bradavel.air4home.and.helper.TimeSync;
import biz.bradavel.air4home.and.model.AirShareToken;
import logging.Logger;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

import org.joda.time.DateTime;

/**
 * Activity which shows some advanced settings for the gate.
 * Actions:
 * <ul>
 * <li>Set device name</li>
 * <li>Delete device</li>
 * </ul>
 *
 */
public class DeviceGateAdvancedDetailsActivity extends GateActivity {

    /**
     * Log tag, used by syncDateFromNtp when logging the NTP time it received.
     */
    protected final static String TAG = DeviceGateAdvancedDetailsActivity.class.getSimpleName();

    /**
     * Main-thread handler used to defer deletion and retries; it is assigned as the last step of
     * onCreate, so anything posting to it must run after that.
     */
    protected Handler handler;

    /**
     * Deletes only on the positive button, and posts the delete to handler instead of running it
     * inside the click callback, so it runs after the dialog's click handling returns.
     */
    protected void showDeleteConfirm() {
        DialogHelper.showConfirmDialog(this, getString(R.string.devicegateadvanceddetails_delete_ask), getString(R.string.devicegateadvanceddetails_delete_ask_confirm), getString(R.string.devicegateadvanceddetails_delete_ask_undo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            deleteDevice();
                        }
                    });
                }
            }
        });
    }

    protected void deleteDevice() {
        // Share tokens are looked up by the device serial and removed one by one, so tokens tied
        // to this serial are gone before the device record itself is removed.
        for (AirShareToken t : TokenStore.get().getBySerial(getSelectedDevice().getSerial())) {
            TokenStore.get().remove(this, t);
        }
        DeviceStore.get().remove(this, getSelectedDevice());
        // The notification is cancelled and the close broadcast sent only after both stores have
        // been updated.
        NotificationHelper.cancelNotification(this);
        sendCloseGateBroadcast();
    }

    /**
     * Called from setDaylightSaving's onError. While retryCount is below 3 it increments it and
     * re-runs setDaylightSaving after 240 ms; e.g. starting at 0, three consecutive errors retry
     * with counts 1, 2 and 3, and the fourth error shows the retry/cancel dialog instead.
     */
    protected void retrySetDaylight(final boolean enabled) {
        if (retryCount < 3) {
            retryCount += 1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDaylightSaving(enabled);
                }
            }, 240L);
        } else {
            // The dialog's positive button triggers one further setDaylightSaving attempt through
            // RetryDaylightClickListener with the same flag.
            DialogHelper.showConfirmDialog(this, getString(R.string.devicegateadvanceddetails_set_daylight_error), getString(R.string.devicegateadvanceddetails_set_daylight_retry), getString(R.string.devicegateadvanceddetails_set_daylight_cancel),
                    new RetryDaylightClickListener(this, enabled));
        }
    }

    /**
     * Same retry scheme as retrySetDaylight, for setDeviceName, drawing on the same retryCount, so
     * errors from both operations count toward one limit of three automatic retries.
     */
    protected void retrySetName(final String name) {
        if (retryCount < 3) {
            retryCount += 1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDeviceName(name);
                }
            }, 240L);
        } else {
            DialogHelper.showConfirmDialog(this, getString(R.string.devicegateadvanceddetails_set_name_error), getString(R.string.devicegateadvanceddetails_set_name_retry), getString(R.string.devicegateadvanceddetails_set_name_cancel),
                    new RetryNameClickListener(this, name));
        }
    }

    /**
     * Formats the device's reply in the app's zoned date format and shows it in an info dialog;
     * pairing-needed and error both end in the same read-error message.
     */
    protected void readDeviceDate() {
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.loading));
        DeviceManager.getInstance().requestDeviceTime(this, getDevice(), new DeviceManager.RequestCallback<DateTime>() {
            @Override
            public void onNeedPairing() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(DeviceGateAdvancedDetailsActivity.this, getString(R.string.devicegateadvanceddetails_read_date_error), null);
            }

            @Override
            public void onSuccess(DateTime time) {
                dialog.dismiss();
                String dateString = BradavelApp.getZonedDateFormat().format(time.toDate());
                DialogHelper.showInfoDialog(DeviceGateAdvancedDetailsActivity.this, dateString, null);
            }

            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(DeviceGateAdvancedDetailsActivity.this, getString(R.string.devicegateadvanceddetails_read_date_error), null);
            }
        });
    }

    /**
     * The button's selected state changes only in onSuccess, so a failed call leaves it showing
     * the previous setting; errors go to retrySetDaylight and pairing-needed to DeviceManager's
     * pairing prompt.
     */
    protected void setDaylightSaving(final boolean enabled) {
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.loading));
        DeviceManager.getInstance().setDaylightSaving(this, getSelectedDevice(), enabled, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                findViewById(R.id.daylight_saving_button).setSelected(enabled);
                dialog.dismiss();
            }

            @Override
            public void onError() {
                dialog.dismiss();
                retrySetDaylight(enabled);
            }

            @Override
            public void onNeedPairing() {
                dialog.dismiss();
                DeviceManager.getInstance().showPairingRequired(DeviceGateAdvancedDetailsActivity.this, getSelectedDevice());
            }
        });
    }

    /**
     * Two steps: TimeSync first supplies the time, then that time is written to the device. One
     * wait dialog covers both steps and is dismissed only in the device callbacks.
     */
    protected void syncDateFromNtp() {
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.loading));
        TimeSync.syncTime(new TimeSync.TimeCallback() {
            @Override
            public void onTimeResult(DateTime time) {
                Logger.debug(TAG, "Date from NTP server: " + time.toString());
                DeviceManager.getInstance().setDeviceDateTime(DeviceGateAdvancedDetailsActivity.this, getDevice(), time, new DeviceManager.RequestCallback<Boolean>() {

                    @Override
                    public void onNeedPairing() {
                        dialog.dismiss();
                        DialogHelper.showInfoDialog(DeviceGateAdvancedDetailsActivity.this, getString(R.string.devicegateadvanceddetails_set_date_error), null);
                    }

                    @Override
                    public void onError() {
                        dialog.dismiss();
                        DialogHelper.showInfoDialog(DeviceGateAdvancedDetailsActivity.this, getString(R.string.devicegateadvanceddetails_set_date_error), null);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * A false result means the device refused the name and shows the wrong-name message; true
     * updates the in-memory device and persists it with DeviceStore.addOrUpdate, which onResume
     * later reads back. Errors go to retrySetName, pairing-needed to the pairing prompt.
     */
    protected void setDeviceName(final String name) {
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.loading));
        DeviceManager.getInstance().setDeviceName(this, getSelectedDevice(), name, new DeviceManager.RequestCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                dialog.dismiss();
                if (!result) {
                    DialogHelper.showInfoDialog(DeviceGateAdvancedDetailsActivity.this, getString(R.string.devicegateadvanceddetails_wrong_name), null);
                } else {
                    getSelectedDevice().setName(name);
                    DeviceStore.get().addOrUpdate(DeviceGateAdvancedDetailsActivity.this, getSelectedDevice());
                }
            }

            @Override
            public void onError() {
                dialog.dismiss();
                retrySetName(name);
            }

            @Override
            public void onNeedPairing() {
                dialog.dismiss();
                DeviceManager.getInstance().showPairingRequired(DeviceGateAdvancedDetailsActivity.this, getSelectedDevice());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title and text field start from the current name; save starts disabled because the field
        // equals that name until it is edited.
        setTitle(getSelectedDevice().getName());
        showUpButton();
        setContentView(R.layout.activity_device_gate_advanced_details);

        final EditText text = (EditText) findViewById(R.id.device_name_edittext);
        text.setText(getSelectedDevice().getName());
        findViewById(R.id.save_button).setEnabled(false);

        // The daylight toggle is wired only when system info is present; without it the button
        // gets no listener. A click requests the opposite of the button's current selected state.
        if (getSelectedDevice().getSystemInfo() != null) {
            final View daylightButton = findViewById(R.id.daylight_saving_button);
            daylightButton.setSelected(getSelectedDevice().getSystemInfo().isDaylightSavingEnabled());
            daylightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDaylightSaving(!daylightButton.isSelected());
                }
            });
        }

        text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String t = s.toString();
                // Save is enabled only for a name that differs from the current one and has 1 to
                // 11 characters; e.g. with current name "Gate", "Gate" and "" keep it disabled,
                // "Gate 2" enables it, and a 12-character name disables it again.
                setSaveEnabled(!t.equals(getSelectedDevice().getName()) && t.length() >= 1 && t.length() <= 11);
            }
        });

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the same rules as afterTextChanged before sending; any exception
                // thrown here is printed and swallowed so the click does not end the activity.
                try {
                    final String name = text.getText().toString();
                    if (name.equals(getSelectedDevice().getName())) {
                        return;
                    }

                    if (name.length() < 1 || name.length() > 11) {
                        DialogHelper.showInfoDialog(DeviceGateAdvancedDetailsActivity.this, getString(R.string.devicegateadvanceddetails_wrong_name), null);
                        return;
                    }
                    // The soft keyboard is hidden before setDeviceName opens its wait dialog.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    setDeviceName(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });

        findViewById(R.id.read_date_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readDeviceDate();
            }
        });

        findViewById(R.id.set_date_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncDateFromNtp();
            }
        });

        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the device from DeviceStore by address so a name saved by setDeviceName shows in
        // the title when the screen returns.
        setDevice(DeviceStore.get().getByAddress(getSelectedDevice().getAddress()));
        setTitle(getSelectedDevice().getName());
    }

    /**
     * Enable or disable save button
     */
    protected void setSaveEnabled(final boolean enabled) {
        // Goes through UiRunner so the method can be called from any thread; the view change
        // itself runs on the UI thread.
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.save_button).setEnabled(enabled);
            }
        });
    }
}
