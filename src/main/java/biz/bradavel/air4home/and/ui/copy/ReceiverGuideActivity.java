package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import org.joda.time.DateTime;

/**
 * Receiver guide.
 */
public class ReceiverGuideActivity extends BaseCopyActivity {

	protected static final String TAG = "ReceiverGuideActivity";

	protected WebView webView;
	protected Dialog progressDialog;
	protected boolean openGenericGuide;


	/**
	 * Returns true only when there is an active network that is connected or connecting. Any
	 * exception from the lookup leaves the result false, so the caller shows a warning instead of
	 * failing.
	 */
	public boolean isNetworkAvailable() {
		boolean networkAvailable = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			networkAvailable = (ni != null) && ni.isConnectedOrConnecting();
		} catch (Exception e) {
			// just in case
		}
		return networkAvailable;
	}

	/**
	 * Handles a failed open or time write. While retryCount is below 3 it increments it and reruns
	 * openGate after 240 ms, so there are at most three silent retries. After that the user is
	 * asked in a retry/cancel dialog instead.
	 */
	protected void retryOpenGate() {
		if (retryCount < 3) {
			retryCount++;
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					openGate();
				}
			}, 240L);
		} else {
			DialogHelper.showConfirmDialog(ReceiverGuideActivity.this,
					getString(R.string.receiverguide_error),
					getString(R.string.receiverguide_retry),
					getString(R.string.receiverguide_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button retries; any other choice just closes the
							// dialog and stops the flow.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								uiHandler.post(new Runnable() {

									@Override
									public void run() {
										// try again
										openGate();
									}
								});
							}
						}
					});
		}
	}

	/**
	 * Asks the device for its date on gate actionGateNum. The wait dialog is shown on the UI
	 * thread and closed on success, error, unset date and when pairing is needed.
	 */
	protected void openGate() {
		Logger.log(TAG, "opening gate");
		// openGate is also reached from DeviceManager and dialog callbacks, so the dialog is
		// created through UiRunner rather than directly.
		UiRunner.runOnUiThread(this, new Runnable() {

			@Override
			public void run() {
				progressDialog = ProgressDialog.show(
						ReceiverGuideActivity.this, null,
						getString(R.string.receiverguide_test_opening));
			}
		});
		// Every outcome dismisses the dialog first, because the next step may open a dialog of its
		// own.
		DeviceManager.getInstance().openGate(this, getDevice(),
				actionGateNum, new DeviceManager.OpenGateCallback() {

					@Override
					public void onDateNotSet() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// The device rejects the command until its date is set, so the time is
						// synced and written first; syncDeviceTime then calls openGate again.
						syncDeviceTime();
					}

					@Override
					public void onSuccess(int counter, double battery) {
						// Success only closes the dialog; the counter and battery values are not
						// used here.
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
						DeviceManager.getInstance().showPairingRequired(ReceiverGuideActivity.this,
								getDevice());
					}
				});
	}

	/**
	 * Fetches the current time through TimeSync and writes it to the device. On success it reopens
	 * the gate; on failure it falls into the same retry path as openGate, sharing retryCount.
	 */
	protected void syncDeviceTime() {
		UiRunner.runOnUiThread(this, new Runnable() {

			@Override
			public void run() {
				progressDialog = DialogHelper.showWaitDialog(
						ReceiverGuideActivity.this,
						getString(R.string.receiverguide_test_opening));
			}
		});
		TimeSync.syncTime(new TimeSync.TimeCallback() {

			@Override
			public void onTimeResult(DateTime receivedTime) {
				Logger.log(TAG,
						"Date from NTP server: " + receivedTime.toString());
				DeviceManager.getInstance().setDeviceDateTime(
						ReceiverGuideActivity.this,
						getDevice(),
						receivedTime,
						new DeviceManager.RequestCallback<Boolean>() {

							@Override
							public void onSuccess(Boolean success) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								// After the date is written the original request is repeated.
								// openGate shows a fresh progress dialog for it.
								openGate();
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
								DeviceManager.getInstance()
										.showPairingRequired(
												ReceiverGuideActivity.this,
												getDevice());
							}
						});
			}
		});
	}

	/**
	 * Left empty because onCreate itself disconnects the device, and the guide page works without
	 * a connection.
	 */
	@Override
	protected void onDeviceDisconnected() {
		// Do nothing
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_receiver_guide);
		setTitle(getString(R.string.receiverguide_title));

		Intent intent = getIntent();
		// Defaults to false, so without the extra the guide for the specific remote is chosen.
		openGenericGuide = intent.getBooleanExtra(
				"open_generic_guide", false);

		View nextButton = findViewById(R.id.next_button);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves on to the test screen, carrying remoteData forward.
				launchActivityWithData(TestRemoteCopyActivity.class, remoteData);
			}
		});

		webView = findViewById(R.id.webview);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This in-app link is handled here and never loaded. Returning true tells the
				// WebView the URL was consumed.
				if (url.equals("inapp://opengate")) {
					openGate();
					return true;
				} else {
					// Every other URL goes to the default handling, which loads it in this
					// WebView.
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});

		String url;
		if (openGenericGuide) {
			// opening generic guide
			url = getString(R.string.remote_generic_manual_url);
		} else {
			String manualsUrl = getString(R.string.remote_manuals_url);
			try {
				// Fills the two placeholders with type and subType. Masking with 0xFF keeps the
				// low 8 bits, so a value of -1 becomes "255" instead of "-1".
				url = String.format(manualsUrl, "" + (remoteData.type & 0xFF), 
						"" + (remoteData.subType & 0xFF));
			} catch (Exception e) {
				// Any formatting failure, such as a pattern that does not match the arguments,
				// falls back to the generic manual.
				url = getString(R.string.remote_generic_manual_url);
			}
		}
		Logger.log(TAG, "opening url: " + url);
		webView.loadUrl(url);
		// The page load has already been started; the dialog only tells the user why it may stay
		// blank.
		if (!isNetworkAvailable()) {
			DialogHelper.showInfoDialog(this,
					getString(R.string.receiverguide_no_internet), null);
		}
		// Disconnected on entry; openGate calls go through DeviceManager with getDevice() when
		// needed.
		DeviceManager.getInstance().disconnect();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.receiver_guide_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_reload:
			// Lets the user retry a page that failed to load, for example after the network
			// returns.
			webView.reload();
		    return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
