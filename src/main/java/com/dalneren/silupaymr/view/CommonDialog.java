/*
 * A message dialog built from fields the caller sets before showing it. In single-button mode, the
 * positive button reads 确定 and gets the single callback, and the negative button is hidden. The
 * setters only store values, and onCreateDialog reads them when the dialog is built, so they must
 * be called before show.
 */
package com.dalneren.silupaymr.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.spaytone.mr.R;

/**
 * A message with two buttons, or with one "确定" button (setSingleButton).
 */
public class CommonDialog extends DialogFragment {

	private String message;
	private String positiveText;
	private String negativeText;
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;
	private View.OnClickListener singleListener;
	/**
	 * When true, the positive and negative text and listeners set earlier are ignored.
	 */
	private boolean singleButton;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPositiveBtn(String text, View.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
	}

	public void setNegativeBtn(String text, View.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
	}

	public void setSingleButton(boolean singleButton) {
		this.singleButton = singleButton;
	}

	public void setSingleCallback(View.OnClickListener listener) {
		singleListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		// Inflated with a null parent because the Dialog receives the view through setContentView.
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null);
		((TextView) view.findViewById(R.id.common_message)).setText(message);
		Button positive = (Button) view.findViewById(R.id.common_positive);
		Button negative = (Button) view.findViewById(R.id.common_negative);
		if (singleButton) {
			positive.setText("确定");
			// The listener is used as given; nothing here dismisses the dialog, so the callback
			// must do that if needed.
			positive.setOnClickListener(singleListener);
			negative.setVisibility(View.GONE);
		} else {
			positive.setText(positiveText);
			positive.setOnClickListener(positiveListener);
			negative.setText(negativeText);
			negative.setOnClickListener(negativeListener);
		}
		dialog.setContentView(view);
		// Only outside touches are blocked; the back key still cancels, because setCancelable is
		// left at its default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
