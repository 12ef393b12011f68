/*
 * Asks the user to name the copied remote, sends the name to the device for the current gate, then
 * moves on to the icon step. saveName checks the length, shows a wait dialog and calls
 * DeviceManager.setActionName. Success opens RemoteIconActivity and finishes. Failure disconnects
 * and shows a retry-or-cancel dialog that either reruns saveName or closes the screen. onCreate
 * also reports the copied remote's data to NetworkController and ignores the answer.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.network.NetworkController;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class RemoteNameActivity extends BaseCopyActivity {
    /**
     * Created on the UI thread in saveName; every setActionName callback dismisses it before
     * acting.
     */
    protected Dialog loadingDialog;
    /**
     * Set while the communication-error dialog is open, so repeated failures don't stack a second
     * copy; cleared when saveName starts and when a dialog button is pressed.
     */
    protected boolean errorShown;
    protected Handler handler;

    protected void saveName() {
        errorShown = false;

        final String name = ((EditText)findViewById(R.id.name_edittext)).getText().toString();
        // Accepts 3 to 20 characters inclusive: "TV" (2) gets an info dialog and nothing is sent,
        // while "Garage" (6) goes on.
        if(name.length() < 3 || name.length() > 20) {
            DialogHelper.showInfoDialog(this,
                    getString(R.string.remotename_wrong_name),
                    null);
            return;
        }

        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                loadingDialog = DialogHelper.showWaitDialog(RemoteNameActivity.this,
                        getString(R.string.remotename_loading));
            }
        });
        // Sends the name for actionGateNum on the current device; the Boolean passed to onSuccess
        // is not checked, so any success opens the icon step.
        DeviceManager.getInstance().setActionName(this, getDevice(), actionGateNum, name,
                new DeviceManager.RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                        loadingDialog.dismiss();
                        openIconStep();
                    }

                    @Override
                    public void onError() {
                        loadingDialog.dismiss();
                        onNameSaveFailed();
                    }

                    @Override
                    public void onNeedPairing() {
                        loadingDialog.dismiss();
                        DeviceManager.getInstance().showPairingRequired(RemoteNameActivity.this, getDevice());
                    }
                });
    }

    protected void openIconStep() {
        launchActivity(RemoteIconActivity.class);
        finish();
    }

    protected void onNameSaveFailed() {
        // The connection is dropped on every failure, even when the error dialog is already
        // showing.
        DeviceManager.getInstance().disconnect();
        if (!errorShown) {
            showCommunicationError();
        }
    }

    protected void showCommunicationError() {
        errorShown = true;
        DialogHelper.showConfirmDialog(this,
                getString(R.string.remotename_communication_error),
                getString(R.string.remotename_retry),
                getString(R.string.remotename_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, final int option) {
                        errorShown = false;
                        // Retry reruns saveName, which re-reads the text field, so an edited name
                        // is used; any other button closes the screen.
                        if(option == DialogInterface.BUTTON_POSITIVE) {
                            saveName();
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_name);
        setTitle(getString(R.string.remotename_title));
        handler = new Handler();

        findViewById(R.id.set_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });

        // isFM true gives "FM" and false gives "AM"; type, subtype and frequency are sent as their
        // decimal strings, e.g. frequency 1.5 as "1.5".
        String band = remoteData.isFM ? "FM" : "AM";
        // Both listener methods are empty, so this report never alters the naming step, whatever
        // its outcome.
        NetworkController.get().remoteCopied(
                Byte.toString(remoteData.type),
                Byte.toString(remoteData.subType),
                Double.toString(remoteData.frequency),
                band,
                getDevice().getSerial(),
                new NetworkController.OnNetworkListener() {
                    @Override
                    public void onError() {}

                    @Override
                    public void onSuccess() {}
                });
    }

    /**
     * The empty body keeps the user here until the name is saved or the error dialog's cancel
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        // Override to ignore
    }

    @Override
    protected void onDeviceDisconnected() {
    }
}
