/*
 * Shows a web page for manual registration and turns two in-app links into device requests: one
 * registers a source gate, the other opens the gate. Both requests show a wait dialog. If the
 * device reports its date is unset, syncDateAndRegister fetches network time through
 * NtpDateCallback, which sets the device date and then, via DateSetResultCallback, reruns the same
 * request. The loadingDialog field is shared by all these steps, so each callback dismisses
 * whichever dialog was last stored there. Failures open a retry dialog whose listener posts a
 * RetryRunnable that repeats the request for the same gate kind.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.TimeSync;

import logging.Logger;

import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class RegisterManuallyHcsActivity extends BaseCopyActivity {

    protected WebView webView;
    protected static final String TAG = RegisterManuallyHcsActivity.class.getSimpleName();
    /**
     * Holds the most recent wait dialog. It is reassigned by each request and by
     * syncDateAndRegister, and it is dismissed both by the callbacks here and by
     * DateSetResultCallback.
     */
    protected Dialog loadingDialog;

    /**
     * Returns false when there is no active network, when the network is neither connected nor
     * connecting, or when the lookup throws, since any exception is swallowed.
     */
    public boolean isNetworkAvailable() {
        boolean networkAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkAvailable = activeNetworkInfo!= null && activeNetworkInfo.isConnectedOrConnecting();
        } catch(Exception ex) {}
        return networkAvailable;
    }

    @Override
    protected void onDeviceDisconnected() {}

    /**
     * The listener keeps isSourceGate so that pressing retry repeats the same kind of request.
     */
    protected void showErrorDialog(final boolean isSourceGate) {
        DialogHelper.showConfirmDialog(this,
                getString(R.string.registermanuallyhcs_error),
                getString(R.string.registermanuallyhcs_retry),
                getString(R.string.registermanuallyhcs_cancel),
                new RetryDialogListener(this, isSourceGate));
    }

    protected void registerWithSourceGate() {
        // The dialog is created through UiRunner, and every callback below null-checks
        // loadingDialog before dismissing it.
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                loadingDialog = DialogHelper.showWaitDialog( RegisterManuallyHcsActivity.this, getString(R.string.loading) );
            }
        });
        DeviceManager.getInstance().registerSource(this, getDevice(), actionGateNum, new DeviceManager.TimedResultCallback<Boolean>() {
            @Override
            public void onDateNotSet() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                syncDateAndRegister(true);
            }

            @Override
            public void onSuccess(Boolean result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A false result is handled like an error, while true simply leaves the page
                // showing.
                if (!result) {
                    showErrorDialog(true);
                }
            }

            @Override
            public void onError() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showErrorDialog(true);
            }

            @Override
            public void onNeedPairing() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                DeviceManager.getInstance().showPairingRequired(RegisterManuallyHcsActivity.this, getDevice());
            }
        });
    }

    protected void registerWithOpenGate() {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                loadingDialog = DialogHelper.showWaitDialog( RegisterManuallyHcsActivity.this, getString(R.string.loading) );
            }
        });
        // Uses the same actionGateNum as the source registration, but the callback receives
        // counter and battery values instead of a Boolean.
        DeviceManager.getInstance().openGate(this, getDevice(), actionGateNum, new DeviceManager.OpenGateCallback() {
                    @Override
                    public void onDateNotSet() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        syncDateAndRegister( false );
                    }

                    @Override
                    public void onSuccess(int counter, double battery) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        showErrorDialog(false);
                    }

                    @Override
                    public void onNeedPairing() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        DeviceManager.getInstance().showPairingRequired(RegisterManuallyHcsActivity.this, getDevice());
                    }
                }
        );
    }

    /**
     * Shows a date-setting wait dialog and starts TimeSync. The flag travels through
     * NtpDateCallback and DateSetResultCallback so that, once the device date is set,
     * registerWithSourceGate or registerWithOpenGate is called again.
     */
    protected void syncDateAndRegister(final boolean isSourceGate) {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                loadingDialog = DialogHelper.showWaitDialog(RegisterManuallyHcsActivity.this, getString(R.string.actiongate_setting_date));
            }
        });
        TimeSync.syncTime(new NtpDateCallback(this, isSourceGate));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_manually_hcs);
        setTitle(getString(R.string.registermanuallyhcs_title));

        showUpButton();

        // Drops any existing device connection as the screen opens; requests are made later, when
        // a link on the page is tapped.
        DeviceManager.getInstance().disconnect();

        webView = findViewById(R.id.webview);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("inapp://opengate")) {
                    registerWithOpenGate();
                    return true;
                } else if (url.equals("inapp://sourcegate")) {
                    registerWithSourceGate();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        String url = getString(R.string.registermanuallyhcs_url);
        Logger.log(TAG, "opening url: "+url);
        webView.loadUrl(url);

        // The page is loaded even when offline; the user only gets an informational dialog.
        if (!isNetworkAvailable()) {
            DialogHelper.showInfoDialog(this, getString(R.string.registermanuallyhcs_no_internet), null);
        }

        // Next continues to TestRemoteCopyActivity with the same remoteData.
        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivityWithData(TestRemoteCopyActivity.class, remoteData);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register_manually_hcs_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the reload item is handled here; other items go to the base class.
        switch (item.getItemId()) {
            case R.id.action_reload:
                webView.reload();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog listener that acts only on the positive (retry) button and ignores any other button.
     */
    static class RetryDialogListener implements DialogInterface.OnClickListener {

        final RegisterManuallyHcsActivity activity;
        final boolean isSourceGate;

        RetryDialogListener(RegisterManuallyHcsActivity activity, boolean isSourceGate) {
            this.activity = activity;
            this.isSourceGate = isSourceGate;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE ) {
                // The retry is posted to the activity's uiHandler instead of running inside the
                // click callback.
                activity.uiHandler.post( new RetryRunnable(this) );
            }
        }
    }

    /**
     * Repeats whichever request failed, as recorded by the listener's isSourceGate flag.
     */
    static class RetryRunnable implements Runnable {
        final RetryDialogListener listener;
        @Override
        public void run() {
            if (listener.isSourceGate) {
                listener.activity.registerWithSourceGate();
            } else {
                listener.activity.registerWithOpenGate();
            }
        }
        RetryRunnable(RetryDialogListener listener) {
            this.listener = listener;
        }
    }
}
