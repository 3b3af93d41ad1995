/*
 * Third registration step: a single-choice list of three merchant types. Tapping a row writes the
 * pick into the Register activity's entry at once, so nextStep has nothing to check and always
 * passes. Each onCreateView inflates a fresh layout and re-checks the row that matches the stored
 * type.
 */
package com.dalneren.silupaymr.module.user.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.module.user.RegistAuthHelper;
import com.dalneren.silupaymr.module.user.Register;
import com.spaytone.mr.R;

public class RegisterStep3 extends ListFragment implements RegistAuthHelper {

	private String[] mChoices;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Row order must match the indexes Register.MerchantType uses, since both onListItemClick
		// and the restore step translate through it.
		mChoices = new String[]{"自然人","个体户","企业"};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_register_three,
				container, false);

		((TextView) rootView.findViewById(android.R.id.title))
				.setText("商户类型");

		final ListView listView = (ListView) rootView
				.findViewById(android.R.id.list);

		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, mChoices));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Deferred to a later pass of the message loop, so the returned list is in place before
		// its row is checked.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				String type = ((Register) getActivity()).getRegisterEntry().getMerchant_type();
				listView.setItemChecked(Register.MerchantType.getSelectIndex(type), true);
			}
		});
		Logger.e("重新加载fragment");
		return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((Register) getActivity()).getRegisterEntry().setMerchant_type(Register.MerchantType.getSelectName(position));
	}

	@Override
	public boolean nextStep() {

		return true;
	}

	@Override
	public void update() {
	}
}
