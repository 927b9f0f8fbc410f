package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad network's interstitial (the real package is not served here). No ad network
 * is reached, so every load answers "no fill" to its listener, posted on the main thread after
 * loadAd returns, as the real one answers asynchronously.
 */
public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * There is no ad unit ID check here; Google's throws IllegalStateException when loadAd comes
	 * before setAdUnitId.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	/** Never loaded, so nothing is shown. */
	public void show() {
	}
}
