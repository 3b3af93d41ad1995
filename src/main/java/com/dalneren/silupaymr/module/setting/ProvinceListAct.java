/*
 * Serves two levels of one location picker. With no PROV_CODE extra it lists provinces from the
 * bundled database; with one it lists that province's cities. Each pick opens the next level for a
 * result. Results travel back up the chain unchanged, so the top instance returns the full
 * province, city and area extras to whoever started it.
 */
package com.dalneren.silupaymr.module.setting;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalneren.silupaymr.entry.Area;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.module.setting.adapter.AreaAdaper;
import com.dalneren.silupaymr.util.DBHelper;
import com.spaytone.mr.R;

import java.util.List;

/**
 * 选择开户行所在地：先选省份，再选城市（本页带 PROV_CODE 再开一次），最后由 AreaListAct 选区县。
 * 下一级以 RESULT_OK 返回的 Intent 带着 PROV_*、CITY_*、AREA_*，原样交回上一级。
 */
public class ProvinceListAct extends BaseActivity {

	private String prov_code;
	private String prov_name;
	private List<Area> items;

	@Override
	protected void initViews() {
		// A null code marks the top level; the code and name are carried forward to the city level
		// and used for its title.
		prov_code = getIntent().getStringExtra("PROV_CODE");
		prov_name = getIntent().getStringExtra("PROV_NAME");
		SQLiteDatabase database = DBHelper.getDatabase();
		items = prov_code == null ? DBHelper.getProvinces(database) : DBHelper.getCities(database, prov_code);
		setOnLeftClickListener();
		ListView listView = (ListView) findViewById(R.id.act_list);
		listView.setAdapter(new AreaAdaper(items, this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// At the top level, the next screen is another instance of this activity, scoped
				// to the chosen province.
				if (prov_code == null) {
					intent = new Intent(ProvinceListAct.this, ProvinceListAct.class);
					intent.putExtra("PROV_CODE", items.get(position).getArea_code());
					intent.putExtra("PROV_NAME", items.get(position).getArea_name());
				} else {
					intent = new Intent(ProvinceListAct.this, AreaListAct.class);
					intent.putExtra("PROV_CODE", prov_code);
					intent.putExtra("PROV_NAME", prov_name);
					intent.putExtra("CITY_CODE", items.get(position).getArea_code());
					intent.putExtra("CITY_NAME", items.get(position).getArea_name());
				}
				// Request code 1 is not checked in onActivityResult, so any OK result from the
				// child is accepted.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Passes the child's Intent through untouched; a cancelled child leaves this list open
			// for another pick.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_list;
	}

	@Override
	protected String getTitleStr() {
		// The city level shows the chosen province's name as its title.
		return prov_code == null ? "请选择省份" : prov_name;
	}

}
