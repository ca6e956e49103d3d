/*
 * A process-wide singleton that, on first access, loads Config, initializes StyleManager and
 * DataManager with the application context, sets up the cache folder and records whether the
 * installed app version changed. getInstance creates and initializes the instance in one step, and
 * init runs its body once, guarded by isInitialized.
 */
package com.bradetro.nucalendar.mgr;

import android.content.Context;
import android.util.Log;

import com.bradetro.nucalendar.CalendarApp;
import com.bradetro.nucalendar.storage.AppConfig;
import com.bradetro.nucalendar.storage.Config;

import java.io.File;
import java.util.Observable;

public class Core extends Observable {

	private Config config;
	private Context context;
	private static Core instance = null;
	private StyleManager styleMgr;
	private DataManager dataMgr;
	private boolean isInitialized;
	
	private Core( ) {
		config = new Config();
		styleMgr = StyleManager.getInstance();
		dataMgr = DataManager.getInstance();
		isInitialized = false;
    }
	
	// =========== main application instance and entry point =========
    public static Core getInstance( ) {
		// Created on the first call; every later call returns the same instance.
		if (instance == null) {
			instance = new Core();
			instance.init();
		}
        return instance;
	}
	
	public boolean isInitialized() {
		return isInitialized;
	}
	
	public void init() {
		if (isInitialized == false) {
			context = CalendarApp.getAppContext();
			// Get Config first
			config.init(context);
			// Init Style Manager
			styleMgr.init(context);
			// Init Data Manager
			dataMgr.init(context);

			// get cache folder
			File cacheFolder = context.getCacheDir();
			if (!cacheFolder.exists()) {
				cacheFolder.mkdirs();
			}
			AppConfig.setCacheFolder(cacheFolder);
			
			// does version of app installed change?
			String curAppVersion = AppConfig.getAppVersion(context);
			
			// If config version is empty, it is a new install
			if ( !config.getInstalledAppVersion().equals(curAppVersion) ) {
				if( !config.getInstalledAppVersion().isEmpty() ) {
					try {
						Float.valueOf(config.getInstalledAppVersion());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					Log.d("Core", "new update");
				} else {
					Log.d("Core", "new install");
					config.setIsNewInstall(true);
				}
			}
			// Written on every init so the next launch compares against the current version.
			config.setInstalledAppVersion(curAppVersion);
			
			isInitialized = true;
		}
	}
	
	public Config getConfig() {
		return config;
	}
	
	public Context getContext() {
		return context;
	}
}
