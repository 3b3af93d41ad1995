/*
 * Last registration step: binds the settlement bank card. initViews builds the bank list from
 * online config parameters. Tapping the bank or area row opens a picker activity, and
 * onActivityResult copies the chosen codes and display text into the Register activity's entry.
 * The gong and si buttons toggle isSi, and nextStep checks the picks and inputs before completing
 * the entry; update redraws the picked bank and area from the entry so the labels match it.
 */
package com.dalneren.silupaymr.module.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalneren.silupaymr.entry.Bank;
import com.dalneren.silupaymr.entry.BankContenter;
import com.dalneren.silupaymr.entry.RegisterRequest;
import com.dalneren.silupaymr.module.setting.BankListAct;
import com.dalneren.silupaymr.module.setting.ProvinceListAct;
import com.dalneren.silupaymr.module.user.RegistAuthHelper;
import com.dalneren.silupaymr.module.user.Register;
import com.dalneren.silupaymr.util.Tips;
import com.spaytone.mr.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定结算卡
 * 
 */
public class RegisterStep5 extends Fragment implements RegistAuthHelper,
		View.OnClickListener {
	private View view;
	/**
	 * Replaced by the parsed config's records when parsing succeeds; otherwise it stays an empty
	 * list.
	 */
	private List<Bank> list = new ArrayList<Bank>();
	private BankContenter contenter;
	private View bankNameView;
	private View cityView;
	private EditText subBankNameET;
	private EditText cardNoET;
	/**
	 * Config key whose value lists, separated by #, the keys of further parameters that hold the
	 * bank JSON in pieces.
	 */
	private static final String BANKS = "Banks";
	private TextView gong;
	private TextView si;
	/**
	 * While false, nextStep stores 对公 as the act type; tapping si makes it store 对私.
	 */
	private boolean isSi = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_register_five, null);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return view;
	}

	protected void initViews() {
		String banks = MobclickAgent.getConfigParams(getActivity(), BANKS);
		if (banks != null) {
			// Example: a value B1#B2 makes the loop append the values of parameters B1 and B2 in
			// that order, and the joined text is parsed as one BankContenter JSON document.
			String[] bank = banks.split("#");
			StringBuffer bank_sb = new StringBuffer();
			if (bank != null) {
				if (bank.length > 0) {
					for (int i = 0; i < bank.length; i++) {
						bank_sb.append(MobclickAgent.getConfigParams(
								getActivity(), bank[i]));
					}
				}
			}
			contenter = new Gson().fromJson(bank_sb.toString(),
					BankContenter.class);
			// If parsing yields nothing, contenter stays null, and tapping the bank row shows a
			// tip instead of opening the picker.
			if (contenter != null) {
				list = contenter.getRECORDS();
			}
		}
		bankNameView = view.findViewById(R.id.ll_bankname);
		cityView = view.findViewById(R.id.ll_city);
		bankNameView.setOnClickListener(this);
		cityView.setOnClickListener(this);
		subBankNameET = (EditText) view.findViewById(R.id.subbankname);
		cardNoET = (EditText) view.findViewById(R.id.bankno);
		view.findViewById(R.id.gong).setOnClickListener(this);
		view.findViewById(R.id.si).setOnClickListener(this);
		gong = (TextView)view.findViewById(R.id.gong);
		si = (TextView)view.findViewById(R.id.si);
	}

	/**
	 * The last step: bank and area must be picked, branch and card filled in; they complete the
	 * shared entry that Register then sends.
	 */
	@Override
	public boolean nextStep() {
		RegisterRequest entry = ((Register) getActivity()).getRegisterEntry();
		String branch = subBankNameET.getText().toString();
		String cardNo = cardNoET.getText().toString();
		// Bank and area are checked in the entry because only the pickers set them; branch and
		// card number come from the text fields.
		if (TextUtils.isEmpty(entry.getBank_name())) {
			Tips.tipLong(getActivity(), "请选择开户行名称");
		} else if (TextUtils.isEmpty(entry.getCity())) {
			Tips.tipLong(getActivity(), "请选择开户行地址");
		} else if (TextUtils.isEmpty(branch)) {
			Tips.tipLong(getActivity(), "请填写支行名称");
		} else if (TextUtils.isEmpty(cardNo)) {
			Tips.tipLong(getActivity(), "请填写银行卡号");
		} else {
			// Act type, branch and card number are written only when all four checks pass.
			entry.setAct_type(isSi ? "对私" : "对公");
			entry.setBank_branch(branch);
			entry.setCard_no(cardNo);
			return true;
		}
		return false;
	}

	@Override
	public void update() {
		((TextView)view.findViewById(R.id.bankname)).setText(((Register) getActivity()).getRegisterEntry().getUn_bankInfo());
		((TextView)view.findViewById(R.id.area)).setText(((Register) getActivity()).getRegisterEntry().getUn_city_info());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each button highlights itself and resets the other, so after a tap only that one looks
		// selected and isSi matches it.
		case R.id.gong:
			gong.setTextColor(Color.WHITE);
		    gong.setBackgroundColor(getResources().getColor(R.color.dalneren_color));
		    si.setTextColor(Color.BLACK);
		    si.setBackgroundColor(Color.WHITE);
		    isSi = false;
			break;
		case R.id.si:
			si.setTextColor(Color.WHITE);
			si.setBackgroundColor(getResources().getColor(R.color.dalneren_color));
			gong.setTextColor(Color.BLACK);
			gong.setBackgroundColor(Color.WHITE);
			isSi = true;
			break;
		case R.id.ll_bankname:
			if (contenter != null) {
				Intent intent = new Intent(getActivity(), BankListAct.class);
				intent.putExtra("BankContenter", contenter);
				// Request code 0 routes the picked bank back to onActivityResult; code 1 below
				// does the same for the area.
				startActivityForResult(intent, 0);
			} else {
				Tips.tipLong(getActivity(),
						"获取银行信息失败，请稍后再试~");
			}
			break;
		case R.id.ll_city:
			Intent city = new Intent(getActivity(), ProvinceListAct.class);
			startActivityForResult(city, 1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the entry and labels unchanged.
		if (resultCode == Activity.RESULT_OK) {
			String bank_code;
			String bank_name;
			String prov_code;
			String prov_name;
			String city_code;
			String city_name;
			String area_code;
			String area_name;
				switch (requestCode) {
				case 0:
					// The bank code goes into bank_name, the field nextStep checks, while the
					// readable name is kept in un_bankInfo for update to redraw.
					bank_code = data.getStringExtra("BANK_CODE");
					bank_name = data.getStringExtra("BANK_NAME");
					((TextView)view.findViewById(R.id.bankname)).setText(bank_name);
					((Register) getActivity()).getRegisterEntry().setUn_bankInfo(bank_name);
					((Register) getActivity()).getRegisterEntry().setBank_name(bank_code);
					break;
				case 1:
					prov_code = data.getStringExtra("PROV_CODE");
					prov_name = data.getStringExtra("PROV_NAME");
					city_code = data.getStringExtra("CITY_CODE");
					city_name = data.getStringExtra("CITY_NAME");
					area_code = data.getStringExtra("AREA_CODE");
					area_name = data.getStringExtra("AREA_NAME");
					((TextView)view.findViewById(R.id.area)).setText(prov_name + "-" + city_name + "-" + area_name);
					((Register) getActivity()).getRegisterEntry().setUn_city_info(prov_name + "-" + city_name + "-" + area_name);
					((Register) getActivity()).getRegisterEntry().setProvince(prov_code);
					((Register) getActivity()).getRegisterEntry().setCity(city_code);
					break;
				}
		}
	}
}
