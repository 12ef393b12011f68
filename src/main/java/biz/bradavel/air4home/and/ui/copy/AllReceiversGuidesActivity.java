package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.TimeSync;
import logging.Logger;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

/**
 * Shows the receiver guides in a web view
 */
public class AllReceiversGuidesActivity extends BaseCopyActivity {
    protected final static String TAG = AllReceiversGuidesActivity.class.getSimpleName();
    protected WebView webView;
    /**
     * Assigned inside UiRunner.runOnUiThread, so a device callback can run before it is set; every
     * callback checks it for null before dismissing.
     */
    protected Dialog progressDialog;

    /**
     * Check if internet connection is available
     *
     * @return true if available
     */
    public boolean isNetworkAvailable() {
        // Any exception during the lookup is reported as no connection rather than thrown.
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network; a network that is still
            // connecting counts as available.
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A disconnection is ignored on this screen, and no error is shown.
     */
    @Override
    protected void onDeviceDisconnected() {

    }

    /**
     * Retry open gate if requested
     */
    protected void retryOpenGate() {
        // Retries on its own while retryCount is below 3, each time after 240 ms. Starting from 0,
        // the first failure is followed by three automatic attempts before the dialog appears.
        // Nothing in this activity resets retryCount, so after a retry from the dialog, a further
        // failure shows the dialog again at once.
        if (retryCount < 3) {
            retryCount++;

            uiHandler.postDelayed(() -> openGate(), 240);
        } else {
            DialogHelper.showConfirmDialog(this, getString(R.string.allreceiversguides_error),
                    getString(R.string.allreceiversguides_retry),
                    getString(R.string.allreceiversguides_cancel),
                    (dialog, which) -> {
                        // Only the positive button retries; any other choice closes the dialog and
                        // leaves the gate unopened.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            uiHandler.post(AllReceiversGuidesActivity.this::openGate);
                        }
                    });
        }
    }

    /**
     * Open the gate
     */
    protected void openGate() {
        Logger.log(TAG, "opening gate");

        // The dialog is shown through UiRunner so that openGate can be called from any thread,
        // including from the time-sync success path.
        UiRunner.runOnUiThread(AllReceiversGuidesActivity.this,
                () -> progressDialog = ProgressDialog.show(AllReceiversGuidesActivity.this,
                null, getString(R.string.allreceiversguides_test_opening)));

        DeviceManager.getInstance().openGate(this, getDevice(), actionGateNum, new DeviceManager.OpenGateCallback() {
            @Override
            public void onDateNotSet() {
                // Dismissed first because syncTimeAndOpenGate shows its own wait dialog in the
                // same field.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                syncTimeAndOpenGate();
            }

            @Override
            public void onSuccess(int counter, double battery) {
                // Success only closes the dialog; counter and battery are not used here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                retryOpenGate();
            }

            @Override
            public void onNeedPairing() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                DeviceManager.getInstance().showPairingRequired(AllReceiversGuidesActivity.this, getDevice());
            }
        });
    }

    /**
     * sync deviceTime
     */
    protected void syncTimeAndOpenGate() {
        //set time from NTP and then open gate

        UiRunner.runOnUiThread(this,
                () -> progressDialog = DialogHelper.showWaitDialog(AllReceiversGuidesActivity.this, getString(R.string.allreceiversguides_test_opening)));

        // The NTP time is written to the device, and openGate runs again once the write succeeds.
        // This path can repeat if the device still reports that its date is not set.
        TimeSync.syncTime(dateTime -> {
            Logger.log(TAG, "Date from NTP server: " + dateTime.toString());

            DeviceManager.getInstance().setDeviceDateTime(AllReceiversGuidesActivity.this, getDevice(), dateTime, new DeviceManager.RequestCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    openGate();
                }

                @Override
                public void onError() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // A failed time write uses the gate retry path, so retries re-run openGate,
                    // not the time sync.
                    retryOpenGate();
                }

                @Override
                public void onNeedPairing() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    DeviceManager.getInstance().showPairingRequired(AllReceiversGuidesActivity.this, getDevice());
                }
            });
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_receivers_guides);
        setTitle(getString(R.string.allreceiversguides_title));

        showUpButton();

        webView = findViewById(R.id.webview);
        // Fills the remote_manuals_url format resource with remoteData.type and then
        // remoteData.subType as its two arguments.
        String url = String.format(getString(R.string.remote_manuals_url), remoteData.type, remoteData.subType);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only this exact URL is intercepted, and returning true keeps the WebView from
                // navigating to it; any other URL gets the default WebViewClient handling.
                if (url.equals("inapp://opengate")) {
                    AllReceiversGuidesActivity.this.openGate();
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(url);

        // The page is loaded even when offline; the check only adds an information dialog
        // afterwards.
        if (!isNetworkAvailable()) {
            DialogHelper.showInfoDialog(this, getString(R.string.allreceiversguides_no_internet), null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.all_receivers_guides_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Reloading requests the current page again, for example after a connection returns.
        if (id == R.id.action_reload) {
            webView.reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
