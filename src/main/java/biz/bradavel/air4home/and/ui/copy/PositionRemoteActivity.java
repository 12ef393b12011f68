/*
 * Positioning screen that starts a clone from the source remote in either normal or identical
 * mode, and on success opens PressRemoteButtonActivity with that mode. The start button runs
 * verifyPositionRemote; the menu's identical-copy item first asks for confirmation, then runs
 * verifyPositionIdentical. Both show a wait dialog and call their DeviceManager start method. On
 * error they hand their mode to retryStep, which reruns the same method after 240 ms up to three
 * times and then shows a retry dialog handled by RetryDialogListener and RetryRunnable. A false
 * result shows copy error 7, and a disconnection is ignored on this screen.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class PositionRemoteActivity extends BaseCopyActivity {

    protected Dialog progressDialog;

    /**
     * Only the positive button starts the identical clone; any other choice just closes the dialog
     * and leaves the screen as it is.
     */
    protected void showIdenticalCopyDialog() {
        DialogHelper.showConfirmDialog(this, getString(R.string.positionremote_identical_copy_message), getString(R.string.positionremote_identical_copy_proceed), getString(R.string.positionremote_identical_copy_undo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    PositionRemoteActivity.this.verifyPositionIdentical();
                }
            }
        });
    }

    /**
     * retryCount and uiHandler come from the base class, and both modes share the one count, so
     * failures in normal and identical mode add up together. With counts 0 to 2 a retry is posted,
     * so the fourth error in a row shows the dialog. The identical flag is captured so the delayed
     * run repeats the same kind of request.
     */
    protected void retryStep(final boolean identical) {
        if (this.retryCount < 3) {
            this.retryCount++;
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (identical) {
                        PositionRemoteActivity.this.verifyPositionIdentical();
                    } else {
                        PositionRemoteActivity.this.verifyPositionRemote();
                    }
                }
            }, 240L);
        } else {
            DialogHelper.showConfirmDialog(this, getString(R.string.positionremote_error), getString(R.string.positionremote_retry), getString(R.string.positionremote_cancel), new RetryDialogListener(this, identical));
        }
    }

    protected void verifyPositionRemote() {
        // The wait dialog is built through UiRunner on the UI thread, while the DeviceManager
        // request is issued straight after from the calling thread.
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                PositionRemoteActivity.this.progressDialog = DialogHelper.showWaitDialog(PositionRemoteActivity.this, getString(R.string.loading));
            }
        });
        // onNeedPairing also dismisses the wait dialog before the pairing prompt, since no retry
        // follows in that case.
        DeviceManager.getInstance().startCloneFromRemote(this, getDevice(), this.actionGateNum, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onNeedPairing() {
                if (PositionRemoteActivity.this.progressDialog != null) {
                    PositionRemoteActivity.this.progressDialog.dismiss();
                }
                DeviceManager.getInstance().showPairingRequired(PositionRemoteActivity.this, PositionRemoteActivity.this.getDevice());
            }

            @Override
            public void onError() {
                if (PositionRemoteActivity.this.progressDialog != null) {
                    PositionRemoteActivity.this.progressDialog.dismiss();
                }
                // false makes the retry run verifyPositionRemote again.
                PositionRemoteActivity.this.retryStep(false);
            }

            @Override
            public void onSuccess(Boolean success) {
                if (PositionRemoteActivity.this.progressDialog != null) {
                    PositionRemoteActivity.this.progressDialog.dismiss();
                }
                if (success.booleanValue()) {
                    PositionRemoteActivity.this.openPressRemoteButton(false);
                } else {
                    PositionRemoteActivity.this.showCopyError(7, PositionRemoteActivity.this.remoteData);
                }
            }
        });
    }

    protected void verifyPositionIdentical() {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                PositionRemoteActivity.this.progressDialog = DialogHelper.showWaitDialog(PositionRemoteActivity.this, getString(R.string.loading));
            }
        });
        DeviceManager.getInstance().startIdenticalClone(this, getDevice(), this.actionGateNum, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onNeedPairing() {
                if (PositionRemoteActivity.this.progressDialog != null) {
                    PositionRemoteActivity.this.progressDialog.dismiss();
                }
                DeviceManager.getInstance().showPairingRequired(PositionRemoteActivity.this, PositionRemoteActivity.this.getDevice());
            }

            @Override
            public void onError() {
                if (PositionRemoteActivity.this.progressDialog != null) {
                    PositionRemoteActivity.this.progressDialog.dismiss();
                }
                // true keeps the retry in identical mode.
                PositionRemoteActivity.this.retryStep(true);
            }

            @Override
            public void onSuccess(Boolean success) {
                if (PositionRemoteActivity.this.progressDialog != null) {
                    PositionRemoteActivity.this.progressDialog.dismiss();
                }
                if (success.booleanValue()) {
                    PositionRemoteActivity.this.openPressRemoteButton(true);
                } else {
                    PositionRemoteActivity.this.showCopyError(7, PositionRemoteActivity.this.remoteData);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.position_remote_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the identical-copy item is handled here; every other item goes to the superclass.
        if (item.getItemId() != R.id.action_identical_copy) {
            return super.onOptionsItemSelected(item);
        }
        showIdenticalCopyDialog();
        return true;
    }

    @Override
    protected void onDeviceDisconnected() {
    }

    /**
     * Passes the mode on to launchActivityIdentical, so the next screen knows whether the copy is
     * identical.
     */
    protected void openPressRemoteButton(boolean identical) {
        launchActivityIdentical(PressRemoteButtonActivity.class, identical);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_remote);
        setTitle(getString(R.string.positionremote_title));
        showUpButton();
        // Clears the static VerifyCopyActivity.verified flag each time this screen is created.
        VerifyCopyActivity.verified = false;
        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PositionRemoteActivity.this.verifyPositionRemote();
            }
        });
    }

    /**
     * Static nested class that holds the activity explicitly. The positive button posts a
     * RetryRunnable on the activity's uiHandler; any other button finishes the activity, which
     * ends the flow at this screen.
     */
    static class RetryDialogListener implements DialogInterface.OnClickListener {
        final PositionRemoteActivity activity;
        final boolean identical;

        RetryDialogListener(PositionRemoteActivity positionRemoteActivity, boolean identical) {
            this.activity = positionRemoteActivity;
            this.identical = identical;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                this.activity.uiHandler.post(new RetryRunnable(this));
            } else {
                this.activity.finish();
            }
        }
    }

    /**
     * Reruns the request for the mode stored in its listener; it leaves retryCount unchanged.
     */
    static class RetryRunnable implements Runnable {
        final RetryDialogListener listener;

        RetryRunnable(RetryDialogListener retryDialogListener) {
            this.listener = retryDialogListener;
        }

        @Override
        public void run() {
            if (this.listener.identical) {
                this.listener.activity.verifyPositionIdentical();
            } else {
                this.listener.activity.verifyPositionRemote();
            }
        }
    }
}
