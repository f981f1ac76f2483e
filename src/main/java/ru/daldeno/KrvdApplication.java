/*
 * Sets up process-wide services when the application starts. It keeps a static reference to itself
 * and creates the MapKit location manager shared through getLocationManager. It initialises the
 * image loader and Metrica analytics and tries to force the overflow menu. It also holds
 * preference key names and a static session timestamp that other code reads and resets.
 */
package ru.daldeno;

import android.app.Application;
import android.view.ViewConfiguration;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Field;

import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.yandex.maps.mapkit.MapKit;
import ru.yandex.maps.mapkit.location.LocationManager;

public class KrvdApplication extends Application {

	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_KNOWN_REG_ID = "known_registration_id";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "KrvdApplication";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String EXTRA_MESSAGE = "message";

	private static String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";

	private static KrvdApplication mInstance = null;
	static long sSessionStartTime = 0;

	private LocationManager mYandexLocationManager;

	public LocationManager getLocationManager() {
		return mYandexLocationManager;
	}
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance works during the rest of onCreate; it is null before
		// onCreate runs.
		mInstance = this;


		forceOverflowMenu();
		mYandexLocationManager = MapKit.acquire(this).createLocationManager();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		ImageLoader.getInstance().init(config);

		YandexMetrica.initialize(getApplicationContext(), Consts.YANDEX_METRICA_API_KEY);
		AppLog.d(TAG, AppUtils.getDeviceId());
	}

	public static KrvdApplication getInstance(){
		return mInstance;
	}

	/**
	 * Reflection sets the private sHasPermanentMenuKey flag to false on the ViewConfiguration
	 * instance. Any exception, such as the field not existing, is only printed, and startup
	 * continues.
	 */
	private void forceOverflowMenu() {
		try {
	        ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Returns the value last stored by setExitTime, or 0 if it was never called in this process.
	 */
	public static long getLastExitTime(){
		return sSessionStartTime;
	}

	public static void setExitTime(){
		//Reset the session start time
		sSessionStartTime = System.currentTimeMillis();
	}


}
