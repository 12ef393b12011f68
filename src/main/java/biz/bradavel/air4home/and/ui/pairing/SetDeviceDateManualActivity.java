/*
 * Lets the user pick a calendar day and a 24-hour time, displays them, and sends the combined
 * moment to the current device. The pickers write into the shared fields date, hour and minute,
 * and every change redraws both text views through updateDateTimeViews. sendDateToDevice shows a
 * wait dialog and builds a Joda DateTime from date with hour and minute applied. It hands that
 * value to DeviceManager, whose callback either asks for pairing, moves on through
 * proceedAfterSave, or goes to handleSetError. The fromSettings and fromMain extras decide which
 * screen a successful save leads to.
 */
package biz.bradavel.air4home.and.ui.pairing;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.ui.GateActivity;
import biz.bradavel.air4home.and.ui.LoadDeviceGateActivity;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class SetDeviceDateManualActivity extends GateActivity {
    protected int minute;
    protected int hour;
    /**
     * Only the calendar day of this value is sent, because sendDateToDevice replaces its time of
     * day with hour and minute.
     */
    protected Date date;
    /**
     * Assigned inside a UI-thread runnable and dismissed at the start of each DeviceManager
     * callback.
     */
    protected Dialog loadingDialog;

    /**
     * Read from the "ext_from_sett" and "ext_from_main" extras, defaulting to false, and checked
     * in that order by proceedAfterSave.
     */
    protected boolean fromSettings, fromMain;
    /**
     * Set once the communication-error dialog has been shown, cleared by each send. handleSetError
     * checks it so that repeated failures do not stack further dialogs.
     */
    protected boolean timeError;

    /**
     * Receives the values chosen in showTimePicker; the hour is in 0–23 because the dialog runs in
     * 24-hour mode.
     */
    public interface TimeSetCallback {
        void onTimeSelected(int hour, int minute);
    }

    /**
     * Builds a time picker preset to the given hour and minute and forwards the user's choice to
     * callback. The dialog is created on the calling thread, but show() is posted through
     * UiRunner.runOnUiThread.
     */
    public void showTimePicker(Activity activity, TimeSetCallback callback, int hour, int minute) {
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                callback.onTimeSelected(hour, minute);
            }
        };

        // Passing true as the last argument selects 24-hour mode, so 14:07 comes back as hour 14,
        // not 2 with a PM flag.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(activity, onTimeSetListener, hour, minute, true);

        UiRunner.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                timePickerDialog.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_device_date_manual);
        setTitle(getString(R.string.setdevicedatemanual_title));
        showUpButton();
        fromSettings = getIntent().getBooleanExtra("ext_from_sett", false);
        fromMain = getIntent().getBooleanExtra("ext_from_main", false);

        findViewById(R.id.date_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate();

            }
        });

        findViewById(R.id.time_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTime();
            }
        });

        findViewById(R.id.set_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDateToDevice();
            }
        });

        // Defaults to the phone's current day and time, so pressing Set without touching the
        // pickers sends the present moment.
        date = Calendar.getInstance().getTime();
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minute = Calendar.getInstance().get(Calendar.MINUTE);
        updateDateTimeViews();
    }

    protected void updateDateTimeViews() {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                String dateText = BradavelApp.getDayDateFormat().format(date);
                TextView dateTextView = (TextView) findViewById(R.id.date_textview);
                dateTextView.setText(dateText);

                TextView timeTextView = (TextView) findViewById(R.id.time_textview);
                // Hour and minute are joined without zero padding, so hour 9 and minute 5 display
                // as "9:5".
                timeTextView.setText(hour + ":" + minute);
            }
        });
    }

    protected void pickTime() {
        showTimePicker(this, new TimeSetCallback() {
            @Override
            public void onTimeSelected(int hour, int minute) {
                SetDeviceDateManualActivity.this.hour = hour;
                SetDeviceDateManualActivity.this.minute = minute;
                updateDateTimeViews();
            }
        }, hour, minute);
    }

    protected void pickDate() {
        // The picker opens on the stored date, and the chosen Date replaces the field before the
        // views are redrawn.
        DialogHelper.showDatePicker(this, date, new DialogHelper.DateSetListener() {
            @Override
            public void onDateSet(Date date) {
                SetDeviceDateManualActivity.this.date = date;
                updateDateTimeViews();
            }
        });

    }

    /**
     * The wait dialog is posted to the UI thread and the request starts right after. Each callback
     * dismisses loadingDialog before routing on.
     */
    protected void sendDateToDevice() {
        // Error dialog need flag
        timeError = false;

        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                loadingDialog = DialogHelper.showWaitDialog(SetDeviceDateManualActivity.this, getString(R.string.setdevicedatemanual_loading));
            }
        });

        final DeviceManager deviceManager = DeviceManager.getInstance();
        // Whatever day date holds, hour 14 and minute 7 give that day at 14:07:00.000 in the
        // default time zone.
        deviceManager.setDeviceDateTime(this, getDevice(), new DateTime(date).withTime(hour, minute, 0, 0), new DeviceManager.RequestCallback<Boolean>() {

            @Override
            public void onNeedPairing() {
                loadingDialog.dismiss();
                deviceManager.showPairingRequired(SetDeviceDateManualActivity.this, getDevice());
            }

            @Override
            public void onSuccess(Boolean result) {
                loadingDialog.dismiss();
                proceedAfterSave();
            }

            @Override
            public void onError() {
                loadingDialog.dismiss();
                handleSetError();
            }
        });
    }

    /**
     * Settings reopens the device loading gate flagged as coming from settings, and main just
     * closes this screen. Otherwise this is first-time setup, which branches on the device user
     * type.
     */
    protected void proceedAfterSave() {
        if (fromSettings) {
            Intent intent = new Intent(this, LoadDeviceGateActivity.class);
            intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
            intent.putExtra("ext_from_sett", true);
            startActivity(intent);
            finish();
        } else if (fromMain) {
            finish();
        } else {
            // In setup, an Admin user must next choose a user name. Every other user type goes
            // straight to the loading gate with the same extras as the settings branch.
            if (getDevice().getSecurityData().getUserType() == AirSecurityData.UserType.Admin) {
                //if admin, request user name
                Intent intent = new Intent(this, SetUserNameActivity.class);
                intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, LoadDeviceGateActivity.class);
                intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
                intent.putExtra("ext_from_sett", true);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Drops the device connection after every failure, but shows the error dialog only if
     * timeError is still clear since the last send.
     */
    protected void handleSetError() {
        DeviceManager.getInstance().disconnect();

        if (!timeError) {
            showCommunicationError();
        }

    }

    /**
     * Sets timeError before showing the dialog. Retry resends, which clears the flag again, and
     * any other answer closes the screen.
     */
    protected void showCommunicationError() {
        timeError = true;
        String message = getString(R.string.setdevicedate_communication_error);
        String ok = getString(R.string.setdevicedate_retry);
        String cancel = getString(R.string.setdevicedate_cancel);
        DialogHelper.showConfirmDialog(this, message, ok, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int answer) {
                if (answer == DialogInterface.BUTTON_POSITIVE) {
                    sendDateToDevice();
                } else {
                    finish();
                }
            }
        });
    }
}
