package biz.bradavel.air4home.and.ui.copy;

import android.content.DialogInterface;

/**
 * Only the positive button retries. The retry is posted to the activity's handler instead of
 * running inside the click callback.
 */
class RetryDialogListener implements DialogInterface.OnClickListener {
	/* package */ final RegisterManuallyActivity activity;
	/* package */ final boolean fromSource;

	/* package */ RetryDialogListener(RegisterManuallyActivity activity, boolean fromSource) {
		this.activity = activity;
		this.fromSource = fromSource;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.handler.post(new RetryRunnable(this));
		}
	}
}
