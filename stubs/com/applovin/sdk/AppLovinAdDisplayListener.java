package com.applovin.sdk;

/** Stand-in for the ad service's display listener (no ad server is reached here). */
public interface AppLovinAdDisplayListener {
	void adDisplayed(AppLovinAd ad);

	void adHidden(AppLovinAd ad);
}
