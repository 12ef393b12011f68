/*
 * Read-only view of a gate held through a user share token, with a delete button and a request for
 * admin access. onCreate reloads the device, takes its user token, and fills in the cloned
 * actions, the date range, the selected days and the time slots once; nothing is refreshed
 * afterwards. Delete removes the device after confirmation, and the admin button opens
 * InsertPinActivity with "arg_ex_user" set.
 */
package biz.bradavel.air4home.and.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.TimeSlot;
import biz.bradavel.air4home.and.ui.dto.GateActionDto;
import biz.bradavel.air4home.and.ui.pairing.InsertPinActivity;
import biz.bradavel.air4home.and.ui.widget.DaysSelector;
import it.app3.android.ut.adapter.DtoAdapter;
import ui.dialog.DialogHelper;

public class DeviceGateUserDetailsActivity extends GateActivity {

    protected DtoAdapter<AirAction, GateActionDto> adapter;
    /**
     * Read from the device's security data in onCreate; it supplies every date, day and time
     * shown.
     */
    protected AirShareToken shareToken;

    protected Handler handler;

    /**
     * Same confirm-then-post pattern as the advanced screen: deletion runs on handler only after
     * the positive button.
     */
    protected void showDeleteConfirm() {
        DialogHelper.showConfirmDialog(this, getString(R.string.devicegateuserdetails_delete_ask), getString(R.string.devicegateuserdetails_delete_ask_confirm), getString(R.string.devicegateuserdetails_delete_ask_undo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            deleteShare();
                        }
                    });
                }
            }
        });
    }

    protected void deleteShare() {
        // Removes only the device record from DeviceStore before the close broadcast; no share
        // tokens are removed here.
        DeviceStore.get().remove(this, getSelectedDevice());
        sendCloseGateBroadcast();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getSelectedDevice().getName());
        showUpButton();
        setContentView(R.layout.activity_device_gate_user_details);

        // Reloaded before the token is read, so the token comes from the stored copy of the
        // device.
        setDevice(DeviceStore.get().getByAddress(getSelectedDevice().getAddress()));
        shareToken = getSelectedDevice().getSecurityData().getUserToken();

        adapter = new DtoAdapter<AirAction, GateActionDto>(this);
        ListView listView = (ListView) findViewById(R.id.actions_listview);
        listView.setAdapter(adapter);

        // Only cloned actions are listed, each built with false as the second GateActionDto
        // argument.
        for (AirAction a : getSelectedDevice().getActions()) {
            if (a.isCloned()) {
                adapter.addItem(new GateActionDto(a, false));
            }
        }
        adapter.refresh(this);

        String startDate = BradavelApp.getDayDateFormat().format(shareToken.getStartDate().toDate());
        // The end shown is start plus duration hours minus 24 hours, i.e. the last day covered;
        // e.g. a start on day 1 with 48 hours gives day 3 minus 24 hours, so day 2.
        String endDate = BradavelApp.getDayDateFormat().format(shareToken.getStartDate().plusHours(shareToken.getDurationHours()).minusHours(24).toDate());
        String dateText = String.format(getString(R.string.sharedetails_dates), startDate, endDate);
        TextView dateTextView = (TextView) findViewById(R.id.dates_textview);
        dateTextView.setText(dateText);

        DaysSelector daysSelector = (DaysSelector) findViewById(R.id.days_selector);
        // Days are display-only, with the mask taken from the token.
        daysSelector.setEditable(false);
        daysSelector.setMask(shareToken.getDayMask());

        String timeText = "";
        // One line per slot decoded from the time mask, each followed by a newline; if no slots
        // come back the text stays empty.
        for (TimeSlot ts : TimeSlot.fromMask(shareToken.getTimeMask())) {
            String startTime = BradavelApp.getTimeFormat().format(ts.getStartDate().toDate());
            String endTime = BradavelApp.getTimeFormat().format(ts.getEndDate().toDate());
            timeText += String.format(getString(R.string.time_slot_times), startTime, endTime) + "\n";
        }
        TextView timesTextView = (TextView) findViewById(R.id.times_textview);
        timesTextView.setText(timeText);

        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });
        findViewById(R.id.request_admin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceGateUserDetailsActivity.this, InsertPinActivity.class);
                intent.putExtra(EXTRA_CONTROL_DEVICE, getSelectedDevice());
                intent.putExtra("arg_ex_user", true);
                startActivity(intent);
            }
        });

        // Assigned last in onCreate; showDeleteConfirm posts the deletion to it.
        handler = new Handler();
    }
}
