/*
 * Lets the user register either a source (registerSource) or a transmission (transmitRegistration)
 * on gate actionGateNum, each with a delay chosen on a seek bar. Both paths store a wait dialog in
 * progressDialog, call DeviceManager, and dismiss the dialog in every callback. If the device date
 * is unset they go to syncDeviceDate. It passes fromSource through TimeSyncCallback and
 * SetTimeResultCallback, so the original request is reissued once the time is written. Failures
 * open a retry dialog whose RetryDialogListener and RetryRunnable carry the same flag to rerun the
 * matching request.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.TimeSync;

import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

/**
 * Registration activity.
 */
public class RegisterManuallyActivity extends BaseCopyActivity {

	protected static final String TAG = "RegisterManuallyActivity";

	protected Dialog progressDialog;
	/**
	 * Delay in milliseconds passed to openGateWithTimeout. The transmit seek bar updates it, and
	 * the default matches its starting position of 1 second.
	 */
	protected long transmitDelayMs = 1000; // by default 1 second
	/**
	 * Delay in milliseconds passed to registerSource. The source seek bar updates it, and the
	 * default matches its starting position of 1 second.
	 */
	protected long sourceDelayMs = 1000; // by default 1 second

	/**
	 * sourceRegistration picks what the retry button reruns: true reruns registerSource, false
	 * reruns transmitRegistration.
	 */
	protected void showErrorDialog(boolean sourceRegistration) {
		DialogHelper.showConfirmDialog(this,
				getString(R.string.registermanually_error),
				getString(R.string.registermanually_retry),
				getString(R.string.registermanually_cancel),
				new RetryDialogListener(this, sourceRegistration));
	}

	/**
	 * Register source to remote.
	 */
	protected void registerSource() {
		// The wait dialog goes through UiRunner because retries and time-sync callbacks also call
		// this method.
		UiRunner.runOnUiThread(this, new Runnable() {

			@Override
			public void run() {
				progressDialog = DialogHelper.showWaitDialog(
						RegisterManuallyActivity.this,
						getString(R.string.loading));
			}
		});
		DeviceManager
				.getInstance()
				.registerSource(this, 
						getDevice(),
						actionGateNum,
						sourceDelayMs,
						new DeviceManager.TimedResultCallback<Boolean>() {

							@Override
							public void onDateNotSet() {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								// true makes the time-sync chain call registerSource again once
								// the date is written.
								syncDeviceDate(true);
							}

							@Override
							public void onSuccess(Boolean success) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								// A false reply is treated like onError, so the user is offered a
								// retry of the source registration.
								if (!success) {
									showErrorDialog(true);
								}
							}

							@Override
							public void onError() {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								showErrorDialog(true);
							}

							@Override
							public void onNeedPairing() {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								DeviceManager.getInstance().showPairingRequired(
										RegisterManuallyActivity.this,
										getDevice());
							}
						});
	}

	/**
	 * Same flow as registerSource, but with transmitDelayMs and the retrying request. The counter
	 * and battery in the reply are ignored.
	 */
	protected void transmitRegistration() {
		UiRunner.runOnUiThread(this, new Runnable() {

			@Override
			public void run() {
				progressDialog = DialogHelper.showWaitDialog(
						RegisterManuallyActivity.this,
						getString(R.string.loading));
			}
		});
		DeviceManager
				.getInstance()
				.openGateWithTimeout(this,
						getDevice(),
						actionGateNum,
						transmitDelayMs,
						new DeviceManager.OpenGateCallback() {

							@Override
							public void onDateNotSet() {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								// false makes the time-sync chain call transmitRegistration again
								// once the date is written.
								syncDeviceDate(false);
							}

							@Override
							public void onSuccess(int counter, double battery) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}

							@Override
							public void onError() {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								showErrorDialog(false);
							}

							@Override
							public void onNeedPairing() {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								DeviceManager.getInstance().showPairingRequired(
										RegisterManuallyActivity.this,
										getDevice());
							}
						});
	}

	/**
	 * Shows a "setting date" wait dialog and fetches the time. fromSource travels inside
	 * TimeSyncCallback, so the follow-up step knows which registration to repeat.
	 */
	protected void syncDeviceDate(final boolean fromSource) {
		UiRunner.runOnUiThread(this, new Runnable() {

			@Override
			public void run() {
				progressDialog = DialogHelper.showWaitDialog(
						RegisterManuallyActivity.this,
						getString(R.string.actiongate_setting_date));
			}
		});
		TimeSync.syncTime(new TimeSyncCallback(this, fromSource));
	}

	@Override
	protected void onDeviceDisconnected() {
		// Do nothing
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_manually);
		setTitle(getString(R.string.registermanually_title));

		showUpButton();

		// The device is disconnected on entry; each request is issued through DeviceManager with
		// getDevice().
		DeviceManager.getInstance().disconnect();

		final String labelFormat = getString(R.string.registermanually_transmit_time);

		final SeekBar transmitSeekBar = findViewById(R.id.transmit_seekbar);
		// Progress runs from 0 to 14 and maps to 1 to 15 seconds. For example, progress 4 shows 5
		// and sets transmitDelayMs to 5000.
		transmitSeekBar.setMax(14);
		transmitSeekBar.setProgress(0);
		final TextView transmitTextView = findViewById(R.id.transmit_textview);
		// Starts at 1 to match progress 0 and the 1000 ms default.
		transmitTextView.setText(String.format(labelFormat, 1));
		transmitSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Empty method
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Empty method
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						transmitTextView.setText(String.format(labelFormat,
								progress + 1));
						// Computed in int and widened to long; the largest value, 15000, fits
						// easily.
						transmitDelayMs = (progress + 1) * 1000;
					}
				});

		final SeekBar sourceSeekBar = findViewById(R.id.source_seekbar);
		// Progress runs from 0 to 4, so the source delay ranges from 1 to 5 seconds, e.g. progress
		// 2 gives 3000 ms.
		sourceSeekBar.setMax(4);
		sourceSeekBar.setProgress(0);
		final TextView sourceTextView = findViewById(R.id.source_textview);
		sourceTextView.setText(String.format(labelFormat, 1));
		sourceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Empty method
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Empty method
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				sourceTextView.setText(String.format(labelFormat, progress + 1));
				sourceDelayMs = (progress + 1) * 1000;
			}

		});

		final View transmitButton = findViewById(R.id.transmit_button);
		transmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transmitRegistration();
			}
		});

		final View sourceButton = findViewById(R.id.source_button);
		sourceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerSource();
			}
		});

		final View nextButton = findViewById(R.id.next_button);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchActivityWithData(TestRemoteCopyActivity.class, remoteData);
			}
		});
	}

	/**
	 * Retry-button listener that keeps the activity and the registration kind, so the same request
	 * can be reissued.
	 */
	static class RetryDialogListener implements DialogInterface.OnClickListener {
		/* package */ final RegisterManuallyActivity activity;
		/* package */ final boolean fromSource;

		/* package */ RetryDialogListener(RegisterManuallyActivity activity, boolean fromSource) {
			this.activity = activity;
			this.fromSource = fromSource;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The retry is posted to uiHandler rather than run inside the dialog click.
				activity.uiHandler.post(new RetryRunnable(this));
			}
		}
	}

	static class RetryRunnable implements Runnable {

		final RetryDialogListener listener;

		/* package */ RetryRunnable(RetryDialogListener listener) {
			this.listener = listener;
		}

		/**
		 * Reruns registerSource when fromSource is true, otherwise transmitRegistration, matching
		 * the request that failed.
		 */
		@Override
		public void run() {
			// try again
			if (listener.fromSource) {
				listener.activity.registerSource();
			} else {
				listener.activity.transmitRegistration();
			}
		}
	}
}
