package ui.dialog;

import android.app.Activity;

public class UiRunner {
	/**
	 * With a null activity the task is silently dropped.
	 */
	public static void runOnUiThread(Activity activity, final Runnable runnable) {
		if (activity != null) {
			// Exceptions thrown by the task are printed, not propagated
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						runnable.run();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
