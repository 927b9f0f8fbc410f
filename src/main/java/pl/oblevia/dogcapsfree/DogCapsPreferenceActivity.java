/*
 * Builds the settings screen from an XML preference resource, then appends cross-promotion links
 * and a link to the developer's store page. It also makes two list preferences show their chosen
 * entry as their summary. On creation it starts loading an AppLovin interstitial ad; pressing back
 * shows that ad if one has arrived, and hiding the ad closes the screen. Cross-promo data comes
 * from the shared CrossPromoLogic instance. That data is seeded with an initial set on first run,
 * and a download is requested when ifDownloadNewData allows it.
 */
package pl.oblevia.dogcapsfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.util.List;

import pl.oblevia.dogcapsfree.crosspromo.CrossPromoItem;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoLogic;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoSet;

public class DogCapsPreferenceActivity extends PreferenceActivity {

	private IconPreference iconPreference;
	private AppLovinInterstitialAdDialog interstitialAd;
	private AppLovinAd currentAd;
	private IconPreference otherFunnyScreen;
	private Preference.OnPreferenceClickListener otherFunnyClick = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			String link = "https://play.google.com/store/apps/developer?id=Example+Developer";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(browserIntent);
			return true;
		}
	};
	/**
	 * Maps the new stored value back to its display text by matching entry values
	 * case-insensitively, then uses that text as the summary. The entries and entry values arrays
	 * must be the same length. For example, with values {"a","b"} and entries {"Red","Blue"}, a
	 * new value of "B" gives the summary "Blue". If nothing matches, the summary is blank.
	 * Returning true lets the change be saved.
	 */
	private Preference.OnPreferenceChangeListener listSummaryListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String entry = "";
			CharSequence[] values = ((ListPreference) preference).getEntryValues();
			CharSequence[] fields = ((ListPreference) preference).getEntries();
			for (int i = 0; i < fields.length; i++) {
				CharSequence field = fields[i];
				CharSequence value = values[i];
				if (value.toString().equalsIgnoreCase(newValue.toString())) {
					entry = field.toString();
					break;
				}
			}
			preference.setSummary(entry);
			return true;
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		ListPreference backgroundPreference = (ListPreference) getPreferenceScreen().findPreference(
				"background");
		ListPreference headdressPreference = (ListPreference) getPreferenceScreen().findPreference(
				"select_headdress");
		/*
		 * Cross Promo App
		 */
		iconPreference = (IconPreference) findPreference("recommendedApps");
		iconPreference.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));

		/*
		 * Applovin
		 */

		AppLovinSdk.initializeSdk(this);
		interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
		// currentAd is set only when loading succeeds; on failure it stays null, so back simply
		// closes the screen.
		AppLovinSdk.getInstance(this.getApplicationContext()).getAdService()
				.loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
					@Override
					public void adReceived(AppLovinAd ad) {
						currentAd = ad;
					}

					@Override
					public void failedToReceiveAd(int errorCode) {
					}
				});
		interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
		
			@Override
			public void adDisplayed(AppLovinAd appLovinAd) {
			// empty
			}

		
			// onBackPressed does not finish the activity when it shows the ad, so closing the ad
			// is what closes this screen.
			@Override
		    public void adHidden( AppLovinAd applovinAd )
		    {
		       finish();
		    }
		});

		/*
		 * cross promo
		 */
		String projectId =  "wp-dogcaps";
		final CrossPromoLogic cp = CrossPromoLogic.getInstance();
		cp.initialize(projectId, this);
		//jesli pierwszy raz czes - zapisujemy inicjalizacje
		if (cp.getCrossPromoSet() == null) {
			cp.saveCrossPromoSet(CrossPromoSet.initial(projectId));
		}
		//jesli okres ostatniego sciagania minal - sciagaj
		if(cp.ifDownloadNewData()) {
			cp.downloadData();
		}
		//za kazdym razem wyswietlamy co mamy aktualnie
		List<CrossPromoItem> items = cp.getCrossPromoSet().settings;
		// Each stored item becomes one link row, added after the preferences loaded from XML.
		for(CrossPromoItem cpi : items) {
			LinkPreference lp = new LinkPreference(this);
			lp.setIconId(cpi.ico_local);
			lp.setIconUrl(cpi.ico_url);
			lp.setLabel(cpi.title);
			lp.setUrl(cpi.url);
			
			getPreferenceScreen().addPreference(lp);
		}
		IconPreference otherFunnyScreen = new IconPreference(this.getApplicationContext());
		otherFunnyScreen.setSummary(R.string.download_for_free);
		otherFunnyScreen.setTitle("View my other apps");
		otherFunnyScreen.setKey("otherFunnyApps");
		otherFunnyScreen.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60));
		otherFunnyScreen.setOnPreferenceClickListener(otherFunnyClick);
		getPreferenceScreen().addPreference(otherFunnyScreen);

		// With no stored value, getEntry would give null, so the first entry is selected before
		// the summary is filled in.
		if (backgroundPreference.getValue() == null) {
			backgroundPreference.setValueIndex(0);
		}
		backgroundPreference.setSummary(backgroundPreference.getEntry());
		backgroundPreference.setOnPreferenceChangeListener(listSummaryListener);

		if (headdressPreference.getValue() == null) {
			headdressPreference.setValueIndex(0);
		}
		headdressPreference.setSummary(headdressPreference.getEntry());
		headdressPreference.setOnPreferenceChangeListener(listSummaryListener);
	}

	/**
	 * super.onBackPressed is not called; the screen closes either here or through adHidden after
	 * the ad is dismissed.
	 */
	@Override
	public void onBackPressed() {
		if (currentAd != null) {
			interstitialAd.showAndRender(currentAd);
		} else {
			this.finish();
		}

	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
