package com.applovin.sdk;

import android.content.Context;

/** Stand-in for the ad service's entry point (no ad server is reached here): one instance. */
public class AppLovinSdk {
	private static final AppLovinSdk instance = new AppLovinSdk();
	private final AppLovinAdService adService = new AppLovinAdService();

	/**
	 * Does nothing here, unlike AppLovin's, which sets the SDK up.
	 */
	public static void initializeSdk(Context context) {
	}

	public static AppLovinSdk getInstance(Context context) {
		return instance;
	}

	public AppLovinAdService getAdService() {
		return adService;
	}
}
