/*
 * Asks the user to confirm the merchant number and password before ChangeCheckInfo opens. The
 * merchant field is prefilled from CommonPreference. On OK the input is checked for empty fields
 * and compared with the stored merchant number. The password is then encoded with Des3Util and
 * compared with the stored password. Each wrong password lowers the static counter
 * CheckInfoModifi.count. When it reaches zero, the host activity is finished with result 99, the
 * user is logged out, the counter goes back to 3 and Login opens. That path casts the host to
 * CheckInfoModifi.
 */
package com.dalneren.silupaymr.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.module.setting.ChangeCheckInfo;
import com.dalneren.silupaymr.module.setting.CheckInfoModifi;
import com.dalneren.silupaymr.module.user.Login;
import com.dalneren.silupaymr.util.CommonPreference;
import com.spaytone.mr.R;

public class ComfirmPasswordDialog extends DialogFragment implements
		View.OnClickListener {

	private View view;
	private EditText et_pwd;
	private EditText et_userno;
	private Button ok;
	private TextView errorMsg;
	private TranslateAnimation anim;

	public ComfirmPasswordDialog() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os
	 * .Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_comfirm_pwd, null);
		dialog.setContentView(view);
		// Outside taps do not close the dialog, so it can only be left through OK or cancel.
		dialog.setCanceledOnTouchOutside(false);

		et_userno = (EditText) view.findViewById(R.id.userno);
		et_userno.setText(CommonPreference.getInstance()
				.getMerchantNo());
		ok = (Button) view.findViewById(R.id.ok);
		et_pwd = (EditText) view.findViewById(R.id.pwd);
		errorMsg = (TextView) view.findViewById(R.id.alert);
		view.findViewById(R.id.ok).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);

		// The dialog has not been laid out yet, so these sizes are normally 0 here. The shake
		// therefore moves from x 0 to 25 and back, four cycles in 618 ms, through the
		// CycleInterpolator.
		anim = new TranslateAnimation(errorMsg.getWidth(),
				errorMsg.getWidth() + 25, errorMsg.getHeight(),
				errorMsg.getHeight());
		anim.setInterpolator(new CycleInterpolator(4));
		anim.setDuration(618);
		et_pwd.requestFocus();
		return dialog;
	}

	@Override
	public void dismiss() {
		// Dismissing is skipped once the host activity is gone or finishing.
		// dismissAllowingStateLoss is used so that closing after the state has been saved does not
		// throw.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		super.dismissAllowingStateLoss();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the default view; the dialog and its content are built in onCreateDialog.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok:
			// The fields are checked in order: merchant number empty, password empty, merchant
			// number mismatch. The first failure shows its message.
			if (TextUtils.isEmpty(et_userno.getText())) {
				errorMsg.setVisibility(View.VISIBLE);
				errorMsg.setText("商户号不能为空");
			} else if (TextUtils.isEmpty(et_pwd.getText())) {
				errorMsg.setVisibility(View.VISIBLE);
				errorMsg.setText("密码不能为空");
			} else if (!et_userno.getText().toString().trim()
					.equals(CommonPreference.getInstance()
							.getMerchantNo())) {
				errorMsg.setVisibility(View.VISIBLE);
				errorMsg.setText("商户号输入不正确");
				return;
			} else {
				// The typed password is encoded the same way before comparison, so the stored
				// password must be held in this encoded form.
				String pwd = Des3Util.encode("REPLACE_WITH_24_BYTE_KEY", et_pwd
						.getText().toString().trim());
				if (pwd.equals(CommonPreference.getInstance().getPassword())) {

					dismiss();
					startActivity(new Intent(getActivity(),
							ChangeCheckInfo.class));
				} else {
					errorMsg.setVisibility(View.VISIBLE);
					// The counter is static, so failed attempts add up across dialog instances
					// until it is reset below.
					CheckInfoModifi.count--;
					if (CheckInfoModifi.count <= 0) {
						ok.setEnabled(false);
						errorMsg.setText(getResources().getString(
								R.string.pwderror));
						// On the last failed attempt the dialog closes, the host finishes with
						// result 99, the session is cleared and Login is started.
						dismissAllowingStateLoss();
						((CheckInfoModifi) getActivity()).setResult(99);
						((CheckInfoModifi) getActivity()).finish();
						CommonPreference.getInstance().logout();
						// The counter goes back to 3, so the next session again gets three
						// attempts.
						CheckInfoModifi.count = 3;
						Intent intent = new Intent(getActivity(), Login.class);
						startActivity(intent);
					} else {
						errorMsg.setText("密码输入错误，还可以输入" + CheckInfoModifi.count + "次");
						errorMsg.startAnimation(anim);
					}
				}
			}

			break;
		case R.id.cancel:
			// Cancel goes through the guarded dismiss above.
			dismiss();
		default:
			break;
		}
	}

}
