package com.applovin.sdk;

/** Stand-in for the ad service's ad sizes (no ad server is reached here). */
public class AppLovinAdSize {
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
