/*
 * Application class that, on creation, stores itself for static access and prepares the settings
 * store before the parent's onCreate. It then opens the asset database manager and registers a
 * location listener. Each fix is written to the settings and to CommonPreference with the time it
 * arrived. The client is only created and registered here; nothing here starts it.
 */
package com.dalneren.silupaymr.env;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dalneren.sdk.DalneRenApp;
import com.dalneren.silupaymr.util.AssetsDatabaseManager;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;

/**
 * The application: sets up the settings store, the asset database and the location client, whose
 * fixes are kept in LATITUDE, LONTITUDE, GPS and LOCATION_TIME.
 */
public class AppInit extends DalneRenApp {

	private static AppInit instance;

	public static Activity topActivity;

	public LocationClient mLocationClient;

	public static AppInit getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		// Runs before super.onCreate, so the store already exists while the parent's onCreate
		// runs.
		SharedPreferencesAccess.init(this);
		super.onCreate();
		AssetsDatabaseManager.initManager(this);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is dropped, so the stored position and time stay those of the last
				// good fix.
				if (location == null) {
					return;
				}
				SharedPreferencesAccess sp = SharedPreferencesAccess.getInstance();
				sp.putString("LATITUDE", String.valueOf(location.getLatitude()));
				sp.putString("LONTITUDE", String.valueOf(location.getLongitude()));
				CommonPreference.getInstance().setGPS("{latitude:" + location.getLatitude() + ",longitude:" + location.getLongitude() + "}");
				sp.putLong("LOCATION_TIME", System.currentTimeMillis());
			}
		});
	}
}
