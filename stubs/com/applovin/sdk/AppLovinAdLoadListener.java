package com.applovin.sdk;

/** Stand-in for the ad service's load listener (no ad server is reached here). */
public interface AppLovinAdLoadListener {
	void adReceived(AppLovinAd ad);

	void failedToReceiveAd(int errorCode);
}
