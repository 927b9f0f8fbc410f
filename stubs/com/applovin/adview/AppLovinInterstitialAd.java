package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/** Stand-in for the ad service's interstitial factory (no ad server is reached here). */
public class AppLovinInterstitialAd {
	/**
	 * Both arguments are ignored here; AppLovin's builds the dialog on them.
	 */
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
		return new AppLovinInterstitialAdDialog();
	}
}
