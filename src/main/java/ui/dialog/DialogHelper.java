/*
 * Builds standard Android dialogs on the calling thread and posts only the show step to the
 * activity's UI thread through UiRunner. UiRunner does nothing when the activity is null, and it
 * prints any error from the posted task instead of throwing it. Date dialogs convert between Date
 * and year, month and day fields. Alert-style dialogs share one click listener for all their
 * buttons. The progress and wait dialogs are returned so the caller can update and dismiss them.
 */
package ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;


public class DialogHelper {
	public static void showDatePicker(Activity activity, Date dateToPick, final DateSetListener dateSetListener) {
		// A null date opens the picker on the current date.
		if (dateToPick == null) {
			dateToPick = new Date();
		}
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(dateToPick);
		// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so it is
		// passed through unchanged.
		showDatePickerDialog(activity, dateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Displays a DatePicker dialog initialised with the given date.
	 */
	public static void showDatePickerDialog(final Activity activity, final DateSetListener dateSetListener, int year, int month, int dayOfMonth) {
		final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
				// The calendar starts at the current moment, so the reported Date carries today's
				// time of day with only the year, month and day replaced.
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.set(Calendar.YEAR, selectedYear);
				mCalendar.set(Calendar.MONTH, selectedMonth);
				mCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
				dateSetListener.onDateSet(mCalendar.getTime());
			}
		}, year, month, dayOfMonth);
		UiRunner.runOnUiThread(activity, new Runnable() {
			public void run() {
				datePickerDialog.show();
			}
		});
	}

	public interface DateSetListener {
		void onDateSet(Date date);
	}

	/**
	 * The same listener serves both buttons and can tell them apart by its which argument. Because
	 * the dialog is not cancelable, back presses and outside taps do not close it; only a button
	 * does.
	 */
	public static void showAlertDialog(Activity activity, String title, String message, String okButton, String cancelButton, DialogInterface.OnClickListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(okButton, listener);
		if (cancelButton != null) {
			builder.setNegativeButton(cancelButton, listener);
		}
		UiRunner.runOnUiThread(activity, new Runnable() {
			public void run() {
				builder.create().show();
			}
		});
	}

	public static ProgressDialog showProgressDialog(Activity activity, String title, String cancelButton, DialogInterface.OnClickListener listener) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(title);
		// Progress runs from 0 to 100. The caller moves it with setProgress on the returned
		// dialog, and back presses do not close it.
		dialog.setMax(100);
		dialog.setProgress(0);
		dialog.setCancelable(false);
		dialog.setButton(ProgressDialog.BUTTON_NEUTRAL, cancelButton, listener);

		UiRunner.runOnUiThread(activity, new Runnable() {
			public void run() {
				dialog.show();
			}
		});
		// The dialog is returned before the posted show has necessarily run.
		return dialog;
	}

	public static Dialog showWaitDialog(Activity activity, String title) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(title);
		dialog.setCancelable(false);

		UiRunner.runOnUiThread(activity, new Runnable() {
			public void run() {
				dialog.show();
			}
		});
		return dialog;
	}

	public static void showInfoDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
		// Passing null as the cancel label leaves a single OK button.
		showAlertDialog(activity, activity.getString(Strings.dialogTitle), message, activity.getString(Strings.okLabel), null, listener);
	}

	public static void showConfirmDialog(Activity activity, String message, String okButton, String cancelButton, DialogInterface.OnClickListener listener) {
		showAlertDialog(activity, activity.getString(Strings.dialogTitle), message, okButton, cancelButton, listener);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void showWebDialog(Activity activity, 
									 String title,
									 final String url,
									 String okButton,
									 String cancelButton,
									 DialogInterface.OnClickListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setCancelable(false);
		final WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		builder.setView(webView);
		builder.setPositiveButton(okButton, listener);
		if (cancelButton != null) {
			builder.setNegativeButton(cancelButton, listener);
		}
		UiRunner.runOnUiThread(activity, new Runnable() {
			public void run() {
				builder.create().show();
				// The page is loaded inside the same UI-thread task, right after the dialog is
				// shown.
				webView.loadUrl(url);
			}
		});
	}
}
