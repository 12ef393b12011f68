/*
 * Shows one user of a device, both passed in the launching intent, and lets the user of the app
 * delete that user. For a regular user it shows the allowed gates decoded from an action bitmask,
 * the validity dates, the weekday mask and the time slots; for an admin those views are hidden.
 * Delete goes through a confirmation dialog. Admins are handed to DeleteAdminActivity under
 * request code 1234, and its OK result is passed on. Regular users are deleted here with a wait
 * dialog, a token cleanup and a retry dialog on failure. On success both paths end with RESULT_OK
 * and the user id under "user_deleted_result".
 */
package biz.bradavel.air4home.and.ui.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.db.TokenStore;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.model.TimeSlot;
import biz.bradavel.air4home.and.model.User;
import biz.bradavel.air4home.and.ui.BaseActivity;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;
import biz.bradavel.air4home.and.ui.widget.DaysSelector;

import java.util.List;

public class UserDetailsActivity extends BaseActivity {

    protected DeviceAir device;
    protected User user;

    protected Dialog progressDialog;
    /**
     * Cleared at the start of each regular-user deletion and set when the retry dialog appears, so
     * one attempt shows at most one retry dialog.
     */
    protected boolean communicationError;

    protected void confirmDelete() {
        DialogHelper.showConfirmDialog(this, getString(R.string.userdetails_delete_message),
                getString(R.string.userdetails_delete_confirm),
                getString(R.string.userdetails_delete_undo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button acts; any other answer leaves the user in place.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteUser();
                        }
                    }
                });
    }

    protected void deleteUser() {
        // Admin deletion needs the PIN screen, so the work moves to DeleteAdminActivity with the
        // device under DeviceActivity.EXTRA_CONTROL_DEVICE. Its answer returns through
        // onActivityResult under request code 1234.
        if (user.isAdmin()) {
            Intent intent = new Intent(this, DeleteAdminActivity.class);
            intent.putExtra("arg_user_id", user.getId());
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, device);

            startActivityForResult(intent, 1234);
        } else {
            // Error dialog need flag
            communicationError = false;

            UiRunner.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    progressDialog = DialogHelper.showWaitDialog(UserDetailsActivity.this, getString(R.string.userdetails_deleteting));
                }
            });

            DeviceManager.getInstance().deleteUser(this, device, user.getId(), new DeviceManager.RequestCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (response) {
                        // The user's stored token, keyed by its id token, is removed from
                        // TokenStore before the result is set.
                        TokenStore.get().remove(UserDetailsActivity.this, user.getIdToken());

                        Intent intent = new Intent();
                        intent.putExtra("user_deleted_result", user.getId());
                        setResult(RESULT_OK, intent);

                        finish();
                    } else {
                        // A false response is handled like a communication failure, so a retry is
                        // offered.
                        onDeleteFailure();
                    }
                }

                @Override
                public void onError() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    onDeleteFailure();
                }

                @Override
                public void onNeedPairing() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    DeviceManager.getInstance().showPairingRequired(UserDetailsActivity.this, device);
                }
            });
        }
    }

    /**
     * Disconnects and shows the retry dialog, unless the current attempt already shows one.
     */
    protected void onDeleteFailure() {
        DeviceManager.getInstance().disconnect();

        if (!communicationError) {
            showCommunicationError();
        }
    }

    protected void showCommunicationError() {
        communicationError = true;

        DialogHelper.showConfirmDialog(this, getString(R.string.userdetails_communication_error),
                getString(R.string.userdetails_retry), getString(R.string.userdetails_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Retry runs deleteUser again; for a regular user that resets the
                            // error flag and resends the request. Cancel closes the screen without
                            // a result.
                            deleteUser();
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result that carries the deleted id is passed upward. The id sent on is this
        // screen's own user id, which is the id it gave DeleteAdminActivity.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.hasExtra("user_deleted_result")) {
                    Intent intent = new Intent();
                    intent.putExtra("user_deleted_result", user.getId());
                    setResult(RESULT_OK, intent);

                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_details);
        showUpButton();

        device = (DeviceAir) getIntent().getSerializableExtra("extra_device");
        // Both extras are required: user is dereferenced at once for the title, and device is read
        // for gates and deletion.
        user = (User) getIntent().getSerializableExtra("extra_user");
        setTitle(user.getName());

        if (!user.isAdmin()) {
            TextView gatesTextView = (TextView) findViewById(R.id.gates_textview);
            DaysSelector daysSelector = (DaysSelector) findViewById(R.id.days_selector);

            daysSelector.setEditable(false);

            // Display allowed gates
            final byte gatesMask = user.getActionsMask();
            String allowedGates = "";
            for (AirAction action : device.getActions()) {
                // Each action's number selects one bit, e.g. action 2 gives mask 4, and the action
                // counts as allowed only when that bit is set in gatesMask. Widening the byte to
                // int keeps its low eight bits, so bit 7 still matches.
                int maskForState = 1 << action.getNumber();
                int andResult = maskForState & gatesMask;
                if (andResult == maskForState) {
                    allowedGates += action.getName() + ", ";
                }
            }
            // Drops the trailing ", " left by the loop, if any gate is allowed.
            allowedGates = allowedGates.substring(0, Math.max(0, allowedGates.length() - 2));

            gatesTextView.setText(String.format(getString(R.string.userdetails_access), allowedGates));

            // Display dates

            String startDate = BradavelApp.getDayDateFormat().format(user.getStartDate().toDate());
            // The end date shown is the last whole day: the start plus the duration minus 24
            // hours, e.g. a 72-hour grant starting on the 1st shows the 3rd.
            String endDate = BradavelApp.getDayDateFormat().format(user.getStartDate().plusHours(user.getDurationHours()).minusHours(24).toDate());
            String dates = String.format(getString(R.string.userdetails_dates), startDate, endDate);
            ((TextView) findViewById(R.id.dates_textview)).setText(dates);

            // Display weekdays
            daysSelector.setMask(user.getDayMask());

            // Display time slots
            List<TimeSlot> slots = TimeSlot.fromMask(user.getTimeMask());
            // With no slots, a fixed text is shown in place of the time list.
            if (slots.isEmpty()) {
                ((TextView) findViewById(R.id.times_textview)).setText(R.string.time_slot_no_times);
            } else {
                String allowedTimes = "";
                for (TimeSlot slot : slots) {
                    String startHour = BradavelApp.getTimeFormat().format(slot.getStartDate().toDate());
                    String endHour = BradavelApp.getTimeFormat().format(slot.getEndDate().toDate());

                    // Each slot becomes one line, so the finished text ends with a newline.
                    allowedTimes += String.format(getString(R.string.time_slot_times), startHour, endHour) + "\n";
                }
                ((TextView) findViewById(R.id.times_textview)).setText(allowedTimes);
            }

            findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        } else {
            // Admins have no gate, date, day or time limits to show, so those views are hidden and
            // only the admin label and the delete button remain.
            TextView gatesTextView = (TextView) findViewById(R.id.gates_textview);
            gatesTextView.setText(getString(R.string.userdetails_admin));

            findViewById(R.id.days_selector).setVisibility(View.GONE);
            findViewById(R.id.dates_textview).setVisibility(View.GONE);
            findViewById(R.id.times_textview).setVisibility(View.GONE);

            findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        }
    }
}
