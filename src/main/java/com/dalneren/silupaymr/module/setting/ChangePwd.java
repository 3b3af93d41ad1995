/*
 * Screen for changing the merchant password. It has three fields, a checkbox that shows or masks
 * them, and a save button that validates locally. Save then sends the old, new and confirmed
 * passwords, each encrypted with Des3Util and the secret key, through NetworkTask. On a 0000
 * response it stores the new password through CommonPreference and closes; any other outcome shows
 * a message and keeps the screen open.
 */
package com.dalneren.silupaymr.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.entry.BaseResponse;
import com.dalneren.silupaymr.entry.PwdModifyReq;
import com.dalneren.silupaymr.entry.PwdModifyRes;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.AuthUtils;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.Tips;
import com.spaytone.mr.R;

public class ChangePwd extends BaseActivity {
	private EditText old_pwd;
	private EditText new_pwd;
	private EditText comfirm_pwd;
	private CheckBox ck_hidepwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		comfirm_pwd = (EditText) findViewById(R.id.comfirm_pwd);
		ck_hidepwd = (CheckBox) findViewById(R.id.is_hide_pwd);
		ck_hidepwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows all three fields as plain text; unchecked masks them again.
				if (isChecked) {
					old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					comfirm_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					comfirm_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setOnRightClickListener(false, R.string.save, new View.OnClickListener() {
			// Assigned on each save attempt and read only within that same click.
			private String newPwd;

			@Override
			public void onClick(View view) {
				// Both the new and the confirm field must pass AuthUtils.pwdIsRight before they
				// are compared, so the mismatch message appears only when both are well formed.
				if (TextUtils.isEmpty(new_pwd.getText())
						|| AuthUtils.pwdIsRight(new_pwd.getText().toString()) == false) {
					Tips.tipShort(ChangePwd.this, "密码必须为6-16位数字和字母组合");
					return;
				}
				if (TextUtils.isEmpty(comfirm_pwd.getText())
						|| AuthUtils.pwdIsRight(comfirm_pwd.getText().toString()) == false) {
					Tips.tipShort(ChangePwd.this, "密码必须为6-16位数字和字母组合");
					return;
				}

				if (!new_pwd.getText().toString().equals(comfirm_pwd.getText().toString())) {
					Tips.tipShort(ChangePwd.this, "两次输入密码不同");
					return;
				}
				// This comparison uses the untrimmed text while the encryption below trims, so
				// values that differ only in surrounding spaces pass this check.
				if (new_pwd.getText().toString().equals(old_pwd.getText().toString())) {
					Tips.tipShort(ChangePwd.this, "新密码不能与旧密码相同");
					return;
				}
				PwdModifyReq request = new PwdModifyReq();
				request.setConfirm_new_pwd(Des3Util.encode(CommonPreference.getInstance().getSecretKey(), comfirm_pwd.getText().toString().trim()));
				request.setMerchant_no(CommonPreference.getInstance().getMerchantNo());
				newPwd = Des3Util.encode(CommonPreference.getInstance().getSecretKey(), new_pwd.getText().toString().trim());
				String oldPwd = Des3Util.encode(CommonPreference.getInstance().getSecretKey(), old_pwd.getText().toString().trim());
				request.setNew_pwd(newPwd);
				request.setOld_pwd(oldPwd);
				// The response is parsed as PwdModifyRes but handled as BaseResponse, since only
				// its code and message are read.
				NetworkTask<PwdModifyReq, Void, BaseResponse> task = new NetworkTask<PwdModifyReq, Void, BaseResponse>(PwdModifyRes.class);
				task.execute(new AsyncTaskHandler<PwdModifyReq, Void, BaseResponse>() {

					@Override
					public void onTaskStart() {
						showProgressDialog("正在查询..");
					}

					@Override
					public void onTaskProgress(Void... value) {

					}

					@Override
					public void onTaskFinish(BaseResponse result) {
						// A null result or a missing code counts as a network error, as in
						// onTaskFailed.
						if (result != null && result.getRsp_code() != null) {
							if (result.getRsp_code().equals("0000")) {
								Tips.tipLong(ChangePwd.this, "密码修改成功");
								// 保存新的（已加密）密码
								CommonPreference.getInstance().setPassword(Des3Util.encode("REPLACE_WITH_24_BYTE_KEY", new_pwd.getText().toString().trim()));
								// The progress dialog is dismissed before finish on this path;
								// every other branch dismisses it as well.
								dismissProgressDialog();
								finish();
							} else {
								Tips.tipLong(ChangePwd.this, result.getRsp_msg());
								dismissProgressDialog();
							}
						} else {
							Tips.tipLong(ChangePwd.this, "网络链接错误");
							dismissProgressDialog();
						}
					}

					@Override
					public void onTaskFailed(BaseResponse result, Exception e) {
						// Any exception gives the same network error message, and the screen stays
						// open for another try.
						Tips.tipLong(ChangePwd.this, "网络链接错误");
						dismissProgressDialog();
					}
				}, request);
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_changepwd;
	}

	@Override
	protected String getTitleStr() {
		return "修改密码";
	}
}
