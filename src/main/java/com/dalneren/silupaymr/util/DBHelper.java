/*
 * Reads the bundled location database into lists of Area, each built from a code column and a name
 * column. Every query returns rows in code order, and a parent code that matches nothing gives an
 * empty list rather than null.
 */
package com.dalneren.silupaymr.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalneren.silupaymr.entry.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries of the province_city_area database: tables province(prov_code, prov_name),
 * city(city_code, city_name, prov_code) and area(area_code, area_name, city_code).
 */
public class DBHelper {

	public static SQLiteDatabase getDatabase() {
		// Goes through the manager's cache, so every caller shares one open handle; it is null if
		// the asset could not be prepared.
		return AssetsDatabaseManager.getManager().getDatabase("province_city_area");
	}

	public static List<Area> getProvinces(SQLiteDatabase db) {
		return query(db, "SELECT prov_code, prov_name FROM province ORDER BY prov_code", new String[0]);
	}

	public static List<Area> getCities(SQLiteDatabase db, String provCode) {
		// The code is passed as a bound argument, not joined into the SQL text.
		return query(db, "SELECT city_code, city_name FROM city WHERE prov_code = ? ORDER BY city_code", new String[] { provCode });
	}

	public static List<Area> getAreas(SQLiteDatabase db, String cityCode) {
		return query(db, "SELECT area_code, area_name FROM area WHERE city_code = ? ORDER BY area_code", new String[] { cityCode });
	}

	private static List<Area> query(SQLiteDatabase db, String sql, String[] args) {
		List<Area> list = new ArrayList<Area>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// Column 0 must be the code and column 1 the name, which each SELECT above keeps.
				list.add(new Area(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			// Closed in finally, so a failed read still releases the cursor; the database itself
			// stays open.
			cursor.close();
		}
		return list;
	}
}
