/*
 * Shows a read-only summary of the share being built, covering its allowed actions, date range,
 * days and time slots, and then hands it on when Next is pressed. It reads the token, device,
 * action list and goodbye flag inherited from ShareActivity. For Air4HomePro devices it records
 * the goodbye checkbox and opens ShareProNewUserActivity. For any other device it saves the token
 * locally and builds a Firebase short dynamic link that carries the hex-encoded token. That link
 * is then offered through the system share chooser.
 */
package biz.bradavel.air4home.and.ui.share;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.db.TokenStore;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.TimeSlot;
import biz.bradavel.air4home.and.ui.widget.DaysSelector;
import ui.dialog.DialogHelper;
import util.HexUtil;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.List;

public class ShareDetailsActivity extends ShareActivity
{

    // region Activity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_details);

        setTitle(getString(R.string.sharedetails_title));
        showUpButton();

        DaysSelector daysSelector = (DaysSelector) findViewById(R.id.days_selector);
        // The selector only displays the token's day mask here; the user picked the days on the
        // previous screen.
        daysSelector.setEditable(false);

        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A new token id is generated on every press of Next, so each press hands on a
                // token with its own id.
                token.setTokenId(AirShareToken.generateId());

                if (device.getDeviceType() == DeviceType.Air4HomePro)
                {
                    // The checkbox value is read only at click time, so any change the user makes
                    // on this screen is carried into the next one.
                    showGoodbye = ((CheckBox) findViewById(R.id.goodbye_checkbox)).isChecked();
                    startTokenScreen(ShareProNewUserActivity.class, device, token, showGoodbye);
                }
                else
                {
                    // For non-Pro devices the token is stored before the link request starts, so
                    // it is kept locally even if building the link fails.
                    saveToken();

                    // The token travels in the link as the hex string of its byte form, and the
                    // display name is sent alongside it.
                    createShareLink(token.getTokenName(), device.getName(), HexUtil.encode(token.toByteArray()));
                }
            }
        });

        // name
        ((TextView) findViewById(R.id.name_textview)).setText(token.getTokenName());

        //Hide share end button if Pro device
        if (device.getDeviceType() == DeviceType.Air4HomePro)
        {
            // Pro shares end on later screens, so the end button is hidden here; its listener
            // below is still attached but cannot be reached.
            findViewById(R.id.end_button).setVisibility(View.GONE);
        }

        // end button
        findViewById(R.id.end_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The close broadcast is sent before finishing so the other share screens can
                // close as well.
                sendCloseBroadcast();
                //Complete activity
                finish();
            }
        });

        // gates
        String actionsString = "";
        for (AirAction action : actions)
        {
            // An action whose name is flagged invalid is listed as "not completed" rather than by
            // its raw name.
            String actionName = (action.isNameInvalid() ?
                    getString(R.string.devicegatedetails_not_completed) : action.getName());
            actionsString += actionName + ", ";
        }
        // Cuts the trailing ", " left by the loop; for actions A and B the text "A, B, " becomes
        // "A, B".
        actionsString = actionsString.substring(0, actionsString.length() - 2);
        String gatesString = String.format(getString(R.string.sharedetails_access), actionsString);
        ((TextView) findViewById(R.id.gates_textview)).setText(gatesString);

        // The token keeps the whole formatted access sentence, not just the comma-joined names.
        token.setActionsNames(gatesString);

        // dates
        String startDateString = BradavelApp.getDayDateFormat().format(token.getStartDate().toDate());
        // The shown end day is start plus duration minus 24 hours, giving the last day included; a
        // 72-hour share starting on the 1st shows the 3rd.
        String endDateString = BradavelApp.getDayDateFormat().format(token.getStartDate().plusHours(token.getDurationHours()).minusHours(24).toDate());

        String datesString = String.format(getString(R.string.sharedetails_dates),
                startDateString, endDateString);
        ((TextView) findViewById(R.id.dates_textview)).setText(datesString);

        // days
        daysSelector.setMask(token.getDayMask());

        // times
        String timesString = "";
        // The time mask is turned into a list of slots; an empty list means no times are set, and
        // a fixed message is shown instead.
        List<TimeSlot> slotList = TimeSlot.fromMask(token.getTimeMask());
        if (slotList.isEmpty())
        {
            ((TextView) findViewById(R.id.times_textview)).setText(R.string.time_slot_no_times);
        }
        else
        {
            for (TimeSlot slot : slotList)
            {
                String startDate = BradavelApp.getTimeFormat().format(slot.getStartDate().toDate());
                String endDate = BradavelApp.getTimeFormat().format(slot.getEndDate().toDate());
                String timeString = String.format(getString(R.string.time_slot_times), startDate, endDate);
                // Each slot goes on its own line, and the last line also keeps its newline.
                timesString += timeString + "\n";
            }

            ((TextView) findViewById(R.id.times_textview)).setText(timesString);
        }

        // Only Pro devices offer the goodbye option, so for other devices the flag is forced to
        // false and the checkbox is hidden.
        if (device.getDeviceType() != DeviceType.Air4HomePro)
        {
            showGoodbye = false;
            findViewById(R.id.goodbye_checkbox).setVisibility(View.GONE);
        }
        else
        {
            ((CheckBox) findViewById(R.id.goodbye_checkbox)).setChecked(showGoodbye);
        }
    }

    protected void saveToken()
    {
        // Adds the token to the local token store, or updates the stored entry.
        TokenStore.get().addOrUpdate(this, token);
    }

    /**
     * The name argument is the token name and airsilcaName is the device name; both are used only
     * in the share message. The wait dialog shown first is dismissed by both the completion
     * listener and the failure listener.
     */
    protected void createShareLink(String name, String airsilcaName, String tokenHex)
    {

        final Dialog d = DialogHelper.showWaitDialog(this,
                getString(R.string.loading));

        DynamicLink.AndroidParameters.Builder andBuilder = new DynamicLink.AndroidParameters.Builder("biz.bradavel.air4home.and");
        // Android clients must be at least version 1 to handle the link.
        andBuilder.setMinimumVersion(1);

        DynamicLink.IosParameters.Builder iosBuilder = new DynamicLink.IosParameters.Builder("biz.bradavel.air4home");
        iosBuilder.setAppStoreId("YOUR_APP_STORE_ID");

        // Builds the long link that the short link points to, with the token hex in t and the name
        // in n; Uri.encode escapes both so they stay valid as query values.
        final String longLinkValue = "https://www.vendor.example/" + "?t=" + Uri.encode(tokenHex) + "&n=" + Uri.encode(name);
        final Uri link = Uri.parse(longLinkValue);

        // The completion listener is registered against this activity, so the Tasks API drops it
        // when the activity stops; the failure listener is registered without an activity.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(link)
                .setAndroidParameters(andBuilder.build())
                .setIosParameters(iosBuilder.build())
                .setDynamicLinkDomain("air4home.share.example")
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>()
                {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task)
                    {
                        //Stop progress dailog
                        d.dismiss();

                        // onComplete also runs for a failed task, so success has to be checked
                        // here; the failure listener below shows the error.
                        if (task.isSuccessful())
                        {
                            //Get short dynamic link
                            Uri shortUri = task.getResult().getShortLink();

                            //Prepare share text
                            String share_txt = String.format(ShareDetailsActivity.this.getString(R.string.sharedetails_share_message), name, airsilcaName, shortUri.toString());


                            // A plain-text ACTION_SEND intent shown through a chooser lets the
                            // user pick any app that can send the message with the short link.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, share_txt);
                            sendIntent.setType("text/plain");

                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.sendshare_share)));
                        }
                    }
                }).
                addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception exception)
                    {
                        //Stop progress dialog
                        d.dismiss();

                        // The user only sees a generic error dialog; the exception itself is not
                        // shown.
                        DialogHelper.showInfoDialog(ShareDetailsActivity.this, ShareDetailsActivity.this.
                                getString(R.string.sharepronewuser_error_creating_share), null);
                    }

                });
    }

    // endregion
}
