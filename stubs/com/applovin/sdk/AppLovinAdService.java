package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service (its SDK needs its maker's key and ad servers, which are not reached
 * here): every load answers on the main thread that no ad is available.
 */
public class AppLovinAdService {
	/** As HTTP's 204, No Content. */
	public static final int NO_AD_AVAILABLE = 204;

	/**
	 * The size is ignored here; AppLovin's loads an ad of that size.
	 */
	public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.failedToReceiveAd(NO_AD_AVAILABLE);
			}
		});
	}
}
