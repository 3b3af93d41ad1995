/*
 * Lists the banks passed in as a serialized BankContenter and returns the tapped bank's
 * abbreviation and name as BANK_CODE and BANK_NAME. The result reuses the starting intent, so the
 * list extra travels back together with the selection.
 */
package com.dalneren.silupaymr.module.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalneren.silupaymr.entry.Bank;
import com.dalneren.silupaymr.entry.BankContenter;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.module.setting.adapter.BankAdaper;
import com.spaytone.mr.R;

import java.util.List;

public class BankListAct extends BaseActivity {

	private ListView listView;
	private List<Bank> banks;
	
	@Override
	protected void initViews() {
		// Without this extra, banks stays null and that null is handed to the adapter;
		// ChangeCheckInfo only opens this screen once its contenter is non-null.
		if(getIntent().getSerializableExtra("BankContenter") !=null){
			banks = ((BankContenter)(getIntent().getSerializableExtra("BankContenter"))).getRECORDS();
		}
		listView = (ListView) findViewById(R.id.act_list);
		listView.setAdapter(new BankAdaper(banks, this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = getIntent();
				// BANK_CODE holds the bank abbreviation; ChangeCheckInfo sends that value in the
				// bank name field of its request.
				intent.putExtra("BANK_CODE", banks.get(position).getBank_abbr());
				intent.putExtra("BANK_NAME", banks.get(position).getBank_name());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		setOnLeftClickListener();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_list;
	}

	@Override
	protected String getTitleStr() {
		return "请选择开户行";
	}

}
