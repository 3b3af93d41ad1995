/*
 * Base for main-pane fragments that keeps at most one progress dialog open at a time, replacing
 * any earlier one when a new message is shown.
 */
package com.dalneren.silupaymr.module.main;

import android.support.v4.app.Fragment;

import com.dalneren.silupaymr.view.PurpleProgressDialog;

/**
 * A screen of the main content pane, with a progress dialog.
 */
public abstract class ContentFragment extends Fragment {

	private PurpleProgressDialog progressDialog;

	protected void showProgressDialog(String msg) {
		// Closes the previous dialog first, so repeated calls never stack dialogs or drop the
		// reference to one still showing.
		dismissProgressDialog();
		progressDialog = new PurpleProgressDialog();
		progressDialog.setMessage(msg);
		progressDialog.show(getFragmentManager(), "progress");
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so a second dismiss call does nothing.
			progressDialog = null;
		}
	}
}
