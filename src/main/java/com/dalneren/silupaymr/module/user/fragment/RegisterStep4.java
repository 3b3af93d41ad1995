/*
 * Fourth registration step: identity and licence details whose visible sections depend on the
 * merchant type picked in step 3. initLayout maps the type's index to sections, and update reruns
 * it so a changed choice shows when the step appears again. nextStep then reads which sections are
 * visible to decide which fields go into the Register activity's entry.
 */
package com.dalneren.silupaymr.module.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalneren.silupaymr.entry.RegisterRequest;
import com.dalneren.silupaymr.module.user.RegistAuthHelper;
import com.dalneren.silupaymr.module.user.Register;
import com.spaytone.mr.R;

public class RegisterStep4 extends Fragment implements RegistAuthHelper {
	private View view;
	private ImageView img_id_front;// 法人身份证正面复印件
	private ImageView img_id_back;// 法人身份证反面复印件
	private ImageView img_both;// 法人和身份证合照
	private ImageView img_door;// 门头照片
	private ImageView img_business_license;// 营业执照
	private ImageView img_tax_card;// 税务登记证
	private ImageView img_organ_card;// 组织机构代码证
	private ImageView img_account_openlice;// 开户许可证
	private EditText ed_name_p; // 法人代表人
	private EditText ed_card_no_p;// 法人代表人身份证号
	private EditText ed_name;// 联系人
	private EditText ed_card_no;// 联系人身份证号
	private EditText ed_biz_license; // 营业执照
	private EditText ed_tax_no;// 税务证
	private EditText ed_orgnize_no;// 组织结构代码证
	private EditText ed_act_permit_no;// 开户许可证编号
	private EditText ed_desc;// 附注信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once and reused by onCreateView, so typed values stay when the user leaves this
		// step and comes back.
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_register_four, null);
		initView();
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

	private void initView() {

		ed_name_p = (EditText) view.findViewById(R.id.name_p);
		ed_card_no_p = (EditText) view.findViewById(R.id.id_card_no_p);
		ed_name = (EditText) view.findViewById(R.id.name);
		ed_card_no = (EditText) view.findViewById(R.id.id_card_no);
		ed_biz_license = (EditText) view.findViewById(R.id.biz_license);
		ed_tax_no = (EditText) view.findViewById(R.id.tax_no);
		ed_orgnize_no = (EditText) view.findViewById(R.id.orgnize_no);
		ed_act_permit_no = (EditText) view.findViewById(R.id.act_permit_no);
		ed_desc = (EditText) view.findViewById(R.id.desc);
		img_id_front = (ImageView) view.findViewById(R.id.img_id_front);
		img_id_back = (ImageView) view.findViewById(R.id.img_id_back);
		img_both = (ImageView) view.findViewById(R.id.img_both);
		img_door = (ImageView) view.findViewById(R.id.img_door);
		img_business_license = (ImageView) view
				.findViewById(R.id.img_business_license);
		img_tax_card = (ImageView) view.findViewById(R.id.img_tax_card);
		img_organ_card = (ImageView) view.findViewById(R.id.img_organ_card);
		img_account_openlice = (ImageView) view
				.findViewById(R.id.img_account_openlice);
		initLayout();
	}

	private void initLayout() {
		// Indexes 0, 1 and 2 follow the rows of the step 3 list; any other index leaves every
		// section as the layout declares it.
		int merchantType = Register.MerchantType
				.getSelectIndex(((Register) getActivity()).getRegisterEntry()
						.getMerchant_type());
		switch (merchantType) {
		case 0:
			view.findViewById(R.id.ll_person).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_employ).setVisibility(View.GONE);
			view.findViewById(R.id.ll_employ_img).setVisibility(View.GONE);
			view.findViewById(R.id.ll_qiye).setVisibility(View.GONE);
			view.findViewById(R.id.ll_qiye_img).setVisibility(View.GONE);
			break;
		// Index 1 hides ll_person and shows ll_employ with its images; index 2 shows the same plus
		// both ll_qiye sections.
		case 1:
			view.findViewById(R.id.ll_person).setVisibility(View.GONE);
			view.findViewById(R.id.ll_employ).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_employ_img).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_qiye).setVisibility(View.GONE);
			view.findViewById(R.id.ll_qiye_img).setVisibility(View.GONE);
			break;
		case 2:
			view.findViewById(R.id.ll_person).setVisibility(View.GONE);
			view.findViewById(R.id.ll_employ).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_employ_img).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_qiye).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_qiye_img).setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Accepts the step whatever the field contents. Fields of a hidden section are sent empty.
	 */
	@Override
	public boolean nextStep() {
		RegisterRequest entry = ((Register) getActivity()).getRegisterEntry();
		// Example: for index 1, person and qiye are both false. Name and ID then come from ed_name
		// and ed_card_no, the licence and tax numbers are read, and the organisation code and
		// account permit number are stored empty. Index 2 also reads those last two, while index 0
		// takes name and ID from the _p fields and stores all four numbers empty.
		boolean person = view.findViewById(R.id.ll_person).getVisibility() == View.VISIBLE;
		entry.setReal_name((person ? ed_name_p : ed_name).getText().toString());
		entry.setCred_no((person ? ed_card_no_p : ed_card_no).getText().toString());
		boolean qiye = view.findViewById(R.id.ll_qiye).getVisibility() == View.VISIBLE;
		entry.setBiz_license_no(person ? "" : ed_biz_license.getText().toString());
		entry.setTax_reg_card_no(person ? "" : ed_tax_no.getText().toString());
		entry.setOrg_code(qiye ? ed_orgnize_no.getText().toString() : "");
		entry.setAct_permit_no(qiye ? ed_act_permit_no.getText().toString() : "");
		// The remark is stored whatever the type.
		entry.setDesc(ed_desc.getText().toString());
		return true;
	}

	@Override
	public void update() {
		// Step 3 may have changed the type since this fragment was created, so the sections are
		// chosen again.
		initLayout();
	}
}
