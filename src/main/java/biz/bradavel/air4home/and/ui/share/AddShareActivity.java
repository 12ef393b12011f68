/*
 * Step of the share flow that builds a user AirShareToken from the device and the actions chosen
 * earlier. The user names the token and picks a start date and either an end date or the forever
 * option, and the filled token then goes to ShareLimitsActivity. onCreate creates the token and
 * sets default dates, and the pickers and radios update the shared fields startDate, endDate and
 * endForever. validateAndNext cuts those fields to midnight, checks them, and writes the start and
 * duration into the token. Each label refresh is posted through UiRunner.
 */
package biz.bradavel.air4home.and.ui.share;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirShareToken;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class AddShareActivity extends ShareActivity {
    /**
     * Created once in onCreate, completed by validateAndNext, and the same object is handed to the
     * next screen.
     */
    protected AirShareToken shareToken;
    /**
     * When true, validateAndNext ignores the picked end date and uses ten years after the start
     * instead.
     */
    protected boolean endForever;
    protected DateTime startDate;
    protected DateTime endDate;

    protected void validateAndNext() {
        String tokenName = ((EditText)findViewById(R.id.name_edittext)).getText().toString().trim();
        // The name is trimmed first, so a name made only of spaces counts as empty.
        if (tokenName.length() < 1) {
            DialogHelper.showInfoDialog(this, getString(R.string.addshare_name_error), null);
            return;
        }
        shareToken.setTokenName(tokenName);

        DateTime today = DateTime.now().withTime(0,0,0,0);
        // Cutting both dates to midnight makes the checks against today work on whole days, so a
        // start of today passes even though its picked time is earlier than now.
        startDate = startDate.withTime(0,0,0,0);
        if (endForever) {
            endDate = startDate.plusYears(10);
        } else {
            endDate = endDate.withTime(0,0,0,0);
        }
        // A valid range starts today or later and ends on or after its start; an equal start and
        // end is accepted and gives a one-day share.
        if (startDate.isBefore(today) || endDate.isBefore(today) || startDate.isAfter(endDate)) {
            DialogHelper.showInfoDialog(this, getString(R.string.addshare_dates_error), null);
            return;
        }

        // update shareToken
        shareToken.setStartDate(startDate);
        // Example: start on day 1 and end on day 3, both at midnight, give 48 hours plus 24, so 72
        // hours covering three whole days; an equal start and end gives 24.
        int hours = Hours.hoursBetween(startDate, endDate).getHours() + 24;// +24 to include the last day
        shareToken.setDurationHours(hours);

        // device, actions and showGoodbye come from ShareActivity and are forwarded unchanged.
        startShareScreen(ShareLimitsActivity.class, device, actions, shareToken, showGoodbye);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_share);
        setTitle(getString(R.string.addshare_title));
        showUpButton();

        // create shareToken for User
        shareToken = new AirShareToken(AirShareToken.ShareType.User, AirShareToken.generateId(), device.getSecurityData().getUserID(), device.getSerial());
        // The owner ID is read from the device's security data when the screen opens, and the
        // token is limited to one user.
        shareToken.setUsersMax(1);
        // Each action sets the bit at its number; for example, actions 0 and 2 give 0b101, which
        // is 5. The mask is a byte, so it holds bits 0 to 7.
        byte permissions = 0;
        for (AirAction aa : actions)
            permissions |= (1 << aa.getNumber());
        shareToken.setActionMask(permissions);

        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndNext();
            }
        });

        // date start
        findViewById(R.id.date_start_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current startDate, and the chosen date replaces it
                // without any check; validation waits until Next is pressed.
                DialogHelper.showDatePicker(AddShareActivity.this, startDate.toDate(), new DialogHelper.DateSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        startDate = new DateTime(date);
                        updateDateLabels();
                    }
                });
            }
        });

        // date end
        findViewById(R.id.date_end_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showDatePicker(AddShareActivity.this, endDate.toDate(), new DialogHelper.DateSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        endDate = new DateTime(date);
                        updateDateLabels();
                    }
                });
            }
        });
        // forever
        findViewById(R.id.date_end_forever_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the forever label acts the same as choosing the yes radio.
                endForever = true;
                updateForeverRadios();
            }
        });
        // Set before the radios are first drawn, so the no option shows as selected initially.
        endForever = false;
        updateForeverRadios();
        findViewById(R.id.date_end_forever_yes_radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endForever = true;
                updateForeverRadios();
            }
        });
        findViewById(R.id.date_end_forever_no_radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endForever = false;
                updateForeverRadios();
            }
        });

        // Defaults are now and ten days later; their times are dropped only in validateAndNext.
        DateTime now = new DateTime();
        startDate = now;
        endDate = now.plusDays(10);
        updateDateLabels();
    }

    protected void updateDateLabels() {
        // Both fields are read when the runnable runs, so the labels show the latest values.
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.date_start_textview)).setText(BradavelApp.getDayDateFormat().format(startDate.toDate()));
                ((TextView)findViewById(R.id.date_end_textview)).setText(BradavelApp.getDayDateFormat().format(endDate.toDate()));
            }
        });
    }

    protected void updateForeverRadios() {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                // Both radios are set on every call, so exactly one of them is marked selected.
                findViewById(R.id.date_end_forever_yes_radio).setSelected(endForever);
                findViewById(R.id.date_end_forever_no_radio).setSelected(!endForever);
            }
        });
    }
}
