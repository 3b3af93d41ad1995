/*
 * Third step of an address picker: it lists the areas of one city from the local database and
 * returns the tapped area's code and name to the caller. Province and city extras arrive in the
 * starting intent. They are used for the database query and the title, and they go back unchanged
 * because the result is that same intent with the area added.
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

public class AreaListAct extends BaseActivity {

	private String prov_code;
	/**
	 * Names default to empty, so a missing extra gives a title such as "-" rather than
	 * "null-null"; the codes have no default and stay null.
	 */
	private String prov_name = "";
	private String city_name = "";
	private String city_code;
	private List<Area> areas;
	private ListView listView;

	@Override
	protected void initViews() {
		if (getIntent().getStringExtra("PROV_CODE") != null) {
			prov_code = getIntent().getStringExtra("PROV_CODE");
		}
		if (getIntent().getStringExtra("PROV_NAME") != null) {
			prov_name = getIntent().getStringExtra("PROV_NAME");
		}
		if (getIntent().getStringExtra("CITY_CODE") != null) {
			city_code = getIntent().getStringExtra("CITY_CODE");
		}
		if (getIntent().getStringExtra("CITY_NAME") != null) {
			city_name = getIntent().getStringExtra("CITY_NAME");
		}
		SQLiteDatabase database = DBHelper.getDatabase();
		// A missing CITY_CODE leaves city_code null, and that null is what this query receives.
		areas = DBHelper.getAreas(database, city_code);
		setOnLeftClickListener();
		listView = (ListView) findViewById(R.id.act_list);
		listView.setAdapter(new AreaAdaper(areas, this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reusing the starting intent as the result keeps the province and city extras
				// next to AREA_CODE and AREA_NAME, so one result carries the whole address.
				Intent intent = getIntent();
				intent.putExtra("AREA_CODE", areas.get(position).getArea_code());
				intent.putExtra("AREA_NAME", areas.get(position).getArea_name());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_list;
	}

	@Override
	protected String getTitleStr() {
		return prov_name + "-" + city_name;
	}

}
