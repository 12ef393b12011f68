/*
 * Asks the user whether the copied remote worked, and records the copy on the selected channel as
 * soon as the screen opens. Yes leads to naming the remote; No leads either to a scanner question
 * or to the copy error screen, each carrying remoteData.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirAction;

/**
 * VerifyCopyActivity class
 * Verify if copy is successful of user wants to repeat it
 */
public class VerifyCopyActivity extends BaseCopyActivity {

    protected static boolean verified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_copy);
        setTitle(getString(R.string.verifycopy_title));
        showUpButton();

        // Drops any device connection before the user answers.
        DeviceManager.getInstance().disconnect();

        findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Special case for scanner remotes
                if (remoteData != null && remoteData.type == 4) {

                    // Type 4 with sub-type 47 or 35 goes to AskScannerActivity; type 4 with
                    // another sub-type, or any other type, falls through to error 7.
                    if (remoteData.subType == 47 ||
                        remoteData.subType == 35) {
                        launchActivityWithData(AskScannerActivity.class, remoteData);
                        return;
                    }
                }

                // Error code 7 and the remote data go to RemoteCopyErrorActivity through
                // showCopyError.
                showCopyError(7, remoteData);
            }
        });

        findViewById(R.id.yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivityWithData(RemoteNameActivity.class, remoteData);
            }
        });

        // Set remote flag to channel
        try {
            // actionGateNum indexes the device's action list; an out-of-range index or a null
            // remoteData throws, the empty catch drops it, and nothing is stored.
            AirAction action = getSelectedDevice().getActions().get(actionGateNum);
            action.setCloned(true);
            action.setRemoteIsFM(remoteData.isFM);
            action.setRemoteFreq(remoteData.frequency);
            action.setRemoteType(remoteData.type);
            action.setRemoteSubType(remoteData.subType);
            action.setRemoteAls(remoteData.isAls);

            // The whole device is saved with the updated action, before the user has answered yes
            // or no.
            DeviceStore.get().addOrUpdate(this, getSelectedDevice());
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDeviceDisconnected() {
        /* NOP */
    }
}
