/*
 * A non-cancellable progress dialog showing a message that is set before show. Dismissing is
 * skipped when no activity is live; otherwise it allows state loss.
 */
package com.dalneren.silupaymr.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.spaytone.mr.R;

/**
 * A progress dialog with a message; it cannot be cancelled by the user.
 */
public class PurpleProgressDialog extends DialogFragment {

	private String message;

	public PurpleProgressDialog() {
		// Set in the constructor, so neither the back key nor an outside touch closes it; only
		// dismiss does.
		setCancelable(false);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
		((TextView) view.findViewById(R.id.progress_message)).setText(message);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void dismiss() {
		// Returns early when no activity is attached or the activity is finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Allowing state loss lets this run after onSaveInstanceState without an
		// IllegalStateException.
		super.dismissAllowingStateLoss();
	}
}
