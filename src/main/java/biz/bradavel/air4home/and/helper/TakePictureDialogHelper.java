/*
 * Shows a photo dialog with rows for SCATTA, GALLERIA and an optional reset to the default
 * picture, and reports the tapped row to an OnSelectionListener before dismissing. The host calls
 * setDefaultPictureEnabled and setSelectionListener before showing it. onSaveInstanceState and
 * onCreateDialog carry the reset flag across recreation. The listener is not carried, so the host
 * has to set it again.
 */
package biz.bradavel.air4home.and.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import biz.bradavel.air4home.and.R;

public class TakePictureDialogHelper extends DialogFragment {

	// The dialog
	private Dialog dialog;

	// The on selection listener
	private OnSelectionListener selectionListener;

	// If the default picture reset is enabled
	private boolean defaultPictureEnabled = true;

	//////////////////////////////////
	// SELECTION ENUM

	public enum Selection  {
		SCATTA,
		GALLERIA,
		RESET_DEFAULT
	}

	//////////////////////////////////
	// LISTENERS

	public interface OnSelectionListener {
		public void onSelected(Selection selection);
	}

	//////////////////////////////////
	// LIFECYCLE

	/**
	 * Dialog creation lifecycle callback
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated by the system, the dialog keeps the reset row as it was set
		if (savedInstanceState != null) {
			// The key must match the one written in onSaveInstanceState.
			defaultPictureEnabled = savedInstanceState.getBoolean("default_picture_enabled", true);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.dialog_photo_title));

		// set the layout
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_take_picture, null);

		// click on the scatta button
		LinearLayout lrScatta = (LinearLayout) v.findViewById(R.id.dialog_take_picture_row);
		lrScatta.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no listener set, a tap does nothing and the dialog stays open; the listener
				// runs before the dismiss.
				if (selectionListener != null) {
					selectionListener.onSelected(Selection.SCATTA);
					dialog.dismiss();
				}
			}
		});

		// click on the seleziona button
		LinearLayout lrSeleziona = (LinearLayout) v.findViewById(R.id.dialog_select_picture_row);
		lrSeleziona.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectionListener != null) {
					selectionListener.onSelected(Selection.GALLERIA);
					dialog.dismiss();
				}
			}
		});

		// default button
		LinearLayout lrDefault = (LinearLayout) v.findViewById(R.id.dialog_default_picture_row);

		// check if enabled
		if (!defaultPictureEnabled) {
			// A hidden row gets no click listener.
			lrDefault.setVisibility(View.GONE);
		}

		// otherwise attach listener
		else lrDefault.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (selectionListener != null) {
					selectionListener.onSelected(Selection.RESET_DEFAULT);
					dialog.dismiss();
				}
			}
		});

		// final build
		builder.setView(v);
		dialog = builder.create();
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// get the width
			DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			// Width is six sevenths of the screen: 1080 px gives 925. Any exception is ignored and
			// the dialog keeps its default size.
			dialog.getWindow().setLayout(6 * width / 7, LayoutParams.WRAP_CONTENT);
		} catch(Exception e) {}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("default_picture_enabled", defaultPictureEnabled);
	}

	//////////////////////////////////
	// PUBLIC

	/**
	 * Set the selection listener. It is not kept when the system recreates the dialog, so the
	 * host sets it again then.
	 */
	public void setSelectionListener (OnSelectionListener l) {
		// Not saved in the instance state, so after recreation this stays null until the host
		// calls it again.
		selectionListener = l;
	}

	/**
	 * Set if the default picture reset is enabled
	 */
	public void setDefaultPictureEnabled (boolean enabled) {
		defaultPictureEnabled = enabled;
	}

}
