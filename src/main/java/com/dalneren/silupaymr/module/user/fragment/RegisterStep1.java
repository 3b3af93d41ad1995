/*
 * First registration step: takes the mobile number and the agreement tick box. nextStep checks
 * both, then writes the number into the entry that the hosting Register activity holds. The form
 * is inflated once in onCreate and handed out again by each onCreateView.
 */
package com.dalneren.silupaymr.module.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalneren.silupaymr.module.user.RegistAuthHelper;
import com.dalneren.silupaymr.module.user.Register;
import com.dalneren.silupaymr.util.Tips;
import com.spaytone.mr.R;

public class RegisterStep1 extends Fragment implements RegistAuthHelper {
	private View view;
	private EditText mobile;
	private CheckBox checkBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_register_one, null);
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view may still sit in an earlier container; clearing that container's
		// children lets it be attached again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return view;
	}

	private void initView() {
		mobile = (EditText) view.findViewById(R.id.mobile);
		checkBox = (CheckBox) view.findViewById(R.id.agreement_check);
	}

	@Override
	public boolean nextStep() {
		String mobileNo = mobile.getText().toString();
		if(TextUtils.isEmpty(mobileNo)){
			Tips.tipLong(getActivity(), "手机号码不能为空");
			return false;
		}else if(!checkBox.isChecked()){
			Tips.tipLong(getActivity(), "必须同意并接受《示例支付用户注册协议》才可以进行注册");
			return false;
		}
		((Register) getActivity()).getRegisterEntry().setMobile(mobileNo);
		return true;
	}

	@Override
	public void update() {
	}

}
