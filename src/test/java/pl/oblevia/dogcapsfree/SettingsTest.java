/*
 * Robolectric tests of DogCapsPreferenceActivity, each building and setting up a fresh screen.
 * They check how the list preferences show their chosen labels, and how the cross-promo rows are
 * built from a saved set: a bundled icon at once, an icon served by CrossPromoServer later, and a
 * link opened on a tap. They also check that back either ends the screen or goes through a loaded
 * AppLovin interstitial.
 */
package pl.oblevia.dogcapsfree;

import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.applovin.sdk.AppLovinAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.oblevia.dogcapsfree.crosspromo.CrossPromoItem;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoLogic;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private DogCapsPreferenceActivity open() {
		return Robolectric.buildActivity(DogCapsPreferenceActivity.class).setup().get();
	}

	@Test
	public void listsShowTheChosenLabelsAndTheFirstWhenNoneIsStored() {
		// Stored before the screen opens, so the summary must come from the stored value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("background", "third").commit();
		DogCapsPreferenceActivity settings = open();
		ListPreference background = (ListPreference) settings.findPreference("background");
		ListPreference headdress = (ListPreference) settings.findPreference("select_headdress");
		assertEquals("Third", background.getSummary());
		// No headdress is stored, so the value reads as empty and the summary shows the first
		// entry's label, None.
		assertEquals("", headdress.getValue());
		assertEquals("None", headdress.getSummary());

		// This listener is taken from the headdress list; the test also calls it for the
		// background list, so it serves both.
		Preference.OnPreferenceChangeListener listener = headdress.getOnPreferenceChangeListener();
		// The listener accepts the value, and the summary becomes that entry's label.
		assertTrue(listener.onPreferenceChange(headdress, "_CZAPKA3.png"));
		assertEquals("Headdress 3", headdress.getSummary());
		// fourth matches no entry of the background list. It is still accepted, and the summary is
		// left empty.
		assertTrue(listener.onPreferenceChange(background, "fourth"));
		assertEquals("", background.getSummary());
	}

	@Test
	public void recommendedAppsLinksAndOtherAppsRows() throws Exception {
		AndroidHost.serveCrossPromo();
		// Points the singleton at this context, with the project id the server has a set for.
		CrossPromoLogic.getInstance().initialize("wp-dogcaps", context);
		CrossPromoSet set = new CrossPromoSet();
		CrossPromoItem bundled = new CrossPromoItem();
		bundled.ico_local = R.drawable.en_generic_rgb_wo_60;
		bundled.title = "Bundled";
		set.settings.add(bundled);
		CrossPromoItem served = new CrossPromoItem();
		// The icon URL is the server setting with crosspromo/ replaced by icons/1.png, so the same
		// CrossPromoServer serves it.
		served.ico_url = context.getString(R.string.crosspromo_server).replace("crosspromo/", "icons/1.png");
		served.title = "Served";
		served.url = "https://example.com/served";
		set.settings.add(served);
		CrossPromoLogic.getInstance().saveCrossPromoSet(set);
		// downloaded just now, so that no download replaces this set
		context.getSharedPreferences("crosspromo", Context.MODE_PRIVATE).edit().putLong("downloaded", System.currentTimeMillis()).commit();

		// Opens with the set saved above.
		DogCapsPreferenceActivity settings = open();
		PreferenceScreen screen = settings.getPreferenceScreen();
		assertNotNull(settings.findPreference("recommendedApps").getIcon());
		// Rows 3 and 4 are the two saved settings items in their order, after the screen's fixed
		// rows.
		assertEquals("Bundled", screen.getPreference(3).getTitle());
		// The bundled icon is present at once.
		assertNotNull(screen.getPreference(3).getIcon());
		final Preference link = screen.getPreference(4);
		assertEquals("Served", link.getTitle());
		// The served icon loads in the background, so the test waits for it.
		assertTrue(AndroidHost.runUntil(() -> link.getIcon() != null));

		// performClick goes through onClick, which opens the row's URL.
		link.performClick(screen);
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(served.url, opened.getDataString());

		// otherFunnyApps has an icon and opens a link with ACTION_VIEW.
		Preference otherApps = settings.findPreference("otherFunnyApps");
		assertNotNull(otherApps.getIcon());
		otherApps.performClick(screen);
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
	}

	@Test
	public void backShowsALoadedInterstitialElseEndsTheScreen() {
		DogCapsPreferenceActivity settings = open();
		// With no ad loaded, back ends the screen at once.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());

		settings = open();
		// Sets the private currentAd field to an empty AppLovinAd, so the screen treats an
		// interstitial as loaded.
		ReflectionHelpers.setField(settings, "currentAd", new AppLovinAd() {
		});
		// Opening the screen alone does not finish it.
		assertFalse(settings.isFinishing());
		// Back now goes through the ad, and the test expects the screen to end when the ad closes.
		settings.onBackPressed();
		assertTrue("closing the ad ends the screen", settings.isFinishing());
	}
}
