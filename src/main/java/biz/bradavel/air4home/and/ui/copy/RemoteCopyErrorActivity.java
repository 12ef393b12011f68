/*
 * Shows the outcome screen for a failed remote copy. It disconnects, marks the current action as
 * not cloned and saves the device. It then fills four text views with messages chosen by an error
 * code from the intent. Retry restarts the flow from PositionRemoteActivity. Depending on
 * remoteData, it also offers an advanced ALS screen or a manual HCS registration screen.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirAction;

public class RemoteCopyErrorActivity extends BaseCopyActivity {
    @Override
    protected void onDeviceDisconnected() {
        // nop
    }

    protected int errorType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_copy_error);
        setTitle(getDevice().getName());

        showUpButton();

        // Codes 0 to 7 each have a message set below, and a missing extra defaults to 7, the
        // generic copy message.
        errorType = getIntent().getIntExtra("arg_copy_error", 7);

        DeviceManager.getInstance().disconnect();

        // actionGateNum indexes the device's action list. The cloned flag is cleared and the
        // device saved before any message is shown, so the failed copy is recorded whatever the
        // user does next.
        AirAction action = getDevice().getActions().get(actionGateNum);
        action.setCloned(false);
        DeviceStore.get().addOrUpdate(this,getDevice());

        // The close broadcast is sent as soon as this screen opens, and again when retry is
        // tapped.
        sendCloseCopyBroadcast();

        // Each handled code fills all four views, the fourth with the shared
        // remotecopyerror_4_error line. The exception is code 5. Any code without a case sets no
        // text here.
        switch (errorType) {
            // Code 4 selects the ALS message set.
            case 4 : {
                ((TextView)findViewById(R.id.error_1_textview)).setText(R.string.remotecopyerror_1_als);
                ((TextView)findViewById(R.id.error_2_textview)).setText(R.string.remotecopyerror_2_als);
                ((TextView)findViewById(R.id.error_3_textview)).setText(R.string.remotecopyerror_3_als);
                ((TextView)findViewById(R.id.error_4_textview)).setText(R.string.remotecopyerror_4_error);
                break;
            }
            case 2 : {
                ((TextView)findViewById(R.id.error_1_textview)).setText(R.string.remotecopyerror_1_faac);
                ((TextView)findViewById(R.id.error_2_textview)).setText(R.string.remotecopyerror_2_faac);
                ((TextView)findViewById(R.id.error_3_textview)).setText(R.string.remotecopyerror_3_faac);
                ((TextView)findViewById(R.id.error_4_textview)).setText(R.string.remotecopyerror_4_error);
                break;
            }
            case 0 : {
                ((TextView)findViewById(R.id.error_1_textview)).setText(R.string.remotecopyerror_1_timeout);
                ((TextView)findViewById(R.id.error_2_textview)).setText(R.string.remotecopyerror_2_timeout);
                ((TextView)findViewById(R.id.error_3_textview)).setText(R.string.remotecopyerror_3_timeout);
                ((TextView)findViewById(R.id.error_4_textview)).setText(R.string.remotecopyerror_4_error);
                break;
            }
            case 3 : {
                ((TextView)findViewById(R.id.error_1_textview)).setText(R.string.remotecopyerror_1_hcs);
                ((TextView)findViewById(R.id.error_2_textview)).setText(R.string.remotecopyerror_2_hcs);
                ((TextView)findViewById(R.id.error_3_textview)).setText(R.string.remotecopyerror_3_hcs);
                ((TextView)findViewById(R.id.error_4_textview)).setText(R.string.remotecopyerror_4_error);
                break;
            }
            case 1 : {
                ((TextView)findViewById(R.id.error_1_textview)).setText(R.string.remotecopyerror_1_comunication);
                ((TextView)findViewById(R.id.error_2_textview)).setText(R.string.remotecopyerror_2_comunication);
                ((TextView)findViewById(R.id.error_3_textview)).setText(R.string.remotecopyerror_3_comunication);
                ((TextView)findViewById(R.id.error_4_textview)).setText(R.string.remotecopyerror_4_error);
                break;
            }
            case 6 : {
                ((TextView)findViewById(R.id.error_1_textview)).setText(R.string.remotecopyerror_1_manual_mem);
                ((TextView)findViewById(R.id.error_2_textview)).setText(R.string.remotecopyerror_2_manual_mem);
                ((TextView)findViewById(R.id.error_3_textview)).setText(R.string.remotecopyerror_3_manual_mem);
                ((TextView)findViewById(R.id.error_4_textview)).setText(R.string.remotecopyerror_4_error);
                break;
            }
            // Code 5 uses only three lines: the shared error line moves up to the third view and
            // the fourth view is emptied.
            case 5 : {
                ((TextView)findViewById(R.id.error_1_textview)).setText(R.string.remotecopyerror_1_press_again);
                ((TextView)findViewById(R.id.error_2_textview)).setText(R.string.remotecopyerror_2_press_again);
                ((TextView)findViewById(R.id.error_3_textview)).setText(R.string.remotecopyerror_4_error);
                ((TextView)findViewById(R.id.error_4_textview)).setText("");
                break;
            }
            case 7 : {
                ((TextView)findViewById(R.id.error_1_textview)).setText(R.string.remotecopyerror_1_generic_copy);
                ((TextView)findViewById(R.id.error_2_textview)).setText(R.string.remotecopyerror_2_generic_copy);
                ((TextView)findViewById(R.id.error_3_textview)).setText(R.string.remotecopyerror_3_generic_copy);
                ((TextView)findViewById(R.id.error_4_textview)).setText(R.string.remotecopyerror_4_error);
                break;
            }
        }

        // Retry starts over from PositionRemoteActivity rather than returning to an earlier
        // screen.
        findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCloseCopyBroadcast();
                launchActivity(PositionRemoteActivity.class);
            }
        });

        // the advanced option is not offered for communication errors (1)
        if (remoteData!=null && remoteData.isAls && errorType != 1) {
            // This needs non-null remoteData. The button becomes visible and opens
            // AlsNeededActivity with the same remoteData.
            findViewById(R.id.advanced_button).setVisibility(View.VISIBLE);
            findViewById(R.id.advanced_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchActivityWithData(AlsNeededActivity.class, remoteData);
                }
            });
        }


        // This is checked after the ALS branch, so an HCS-source remote always hides the advanced
        // button, even when the ALS condition also held. It offers manual registration in its
        // place.
        if (remoteData!=null && remoteData.isHcsSource) {
            findViewById(R.id.advanced_button).setVisibility(View.GONE);
            findViewById(R.id.hcs_button).setVisibility(View.VISIBLE);
            findViewById(R.id.hcs_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remoteData is handed on so RegisterManuallyHcsActivity can carry it forward
                    // to its next screen.
                    launchActivityWithData(RegisterManuallyHcsActivity.class, remoteData);
                }
            });
        }

    }



}
