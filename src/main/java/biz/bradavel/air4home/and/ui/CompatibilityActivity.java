/*
 * Shows the page named by the compatibility_url string in a WebView with JavaScript and plugins
 * switched on, and warns with an info dialog when no network looks active. Back steps through the
 * WebView history before leaving the screen, and the reload menu item reloads the current page.
 */
package biz.bradavel.air4home.and.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import biz.bradavel.air4home.and.R;
import ui.dialog.DialogHelper;

public class CompatibilityActivity extends GateActivity {

    protected WebView webView;

    /**
     * Returns true only when an active network exists and is connected or connecting; any
     * exception during the lookup yields false.
     */
    public boolean isNetworkAvailable() {
        boolean connected = false;
        boolean available = false;
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                connected = true;
            }
            available = connected;
        } catch (Exception ignored) {

        }
        return available;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_compatibility);
        setTitle(R.string.compatibility_title);
        showUpButton();
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        String url = getString(R.string.compatibility_url);
        webView.loadUrl(url);
        // The load has already started before this check, so the warning only informs and does not
        // stop the WebView.
        if (!isNetworkAvailable()) {
            DialogHelper.showInfoDialog(this, getString(R.string.compatibility_no_internet), null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.compatibility_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the reload item is handled here and reported as consumed; every other item falls
        // through to the superclass.
        if (item.getItemId() == R.id.action_reload) {
            webView.reload();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
