package com.library.zts;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Ez az app fő osztaája, static accessorként használjuk a a contextusokhoz
 */
public class ZTSApplication extends Application {
	/**
	 * Set only in onCreate. Before that, getInstance and getContext return null.
	 */
	private static ZTSApplication instance;

	public static ZTSApplication getInstance() {
		return instance;
	}
	
	public static Context getContext() {
		return instance;
	}
	
	/**
   * Az alkalmazáscsomagváltozatát adja vissza, hibás esetben -1-et
	 */
	public static int getVersion() {
	  // Returns -1 when the package manager cannot find this app's own package.
	  PackageManager manager = instance.getPackageManager();
	  PackageInfo info;
	  
	  try {
	     info = manager.getPackageInfo( instance.getPackageName(), 0 );
	  } catch (PackageManager.NameNotFoundException e) {
	     return -1;
	  }
	  
	  return info.versionCode;
	}
	
	@Override
	public void onCreate() {
	    // Set before super.onCreate so code run during the superclass call can already use the
	    // static accessors.
	    instance = this;
	    super.onCreate();
	}
}
