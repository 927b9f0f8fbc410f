package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * Stand-in for the ad service's interstitial (no ad server is reached here): it has nothing to
 * show, so showing an ad tells the listener it was displayed and closed at once.
 */
public class AppLovinInterstitialAdDialog {
	private AppLovinAdDisplayListener listener;

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		this.listener = listener;
	}

	public void showAndRender(AppLovinAd ad) {
		if (listener != null) {
			listener.adDisplayed(ad);
			listener.adHidden(ad);
		}
	}
}
