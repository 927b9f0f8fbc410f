/*
 * Robolectric tests of the launcher screen and its cross-promo list, served by CrossPromoServer.
 * Before each test the launcher is built and set up, and the test waits until the downloaded set
 * is listed. Every test therefore starts with a set saved by CrossPromoLogic and a fresh download
 * time. The tests compare what is shown and opened with saved(), the set read back from
 * preferences: rows, icons and titles, the links of tapped rows, the set-wallpaper and other-apps
 * buttons, and the once-a-day download rule.
 */
package pl.oblevia.dogcapsfree;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import pl.oblevia.dogcapsfree.crosspromo.CrossPromoActivity;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoItem;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoLogic;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private LanucherActivity launcher;
	private ListView list;

	@Before
	public void openLauncher() throws Exception {
		AndroidHost.serveCrossPromo();
		launcher = Robolectric.buildActivity(LanucherActivity.class).setup().get();
		list = launcher.findViewById(R.id.list);
		// Setup fails if no row appears within runUntil's 60 seconds.
		assertTrue("downloaded set shown", AndroidHost.runUntil(() -> list.getAdapter().getCount() > 0));
	}

	/**
	 * Reads the set back from preferences on every call, so it reflects the last save.
	 */
	private CrossPromoSet saved() {
		return CrossPromoLogic.getInstance().getCrossPromoSet();
	}

	@Test
	public void launcherListsTheDownloadedSetWithIconsButtonsAndBanner() throws Exception {
		// The row count equals the saved launcher list, so the list shown is the saved set.
		assertEquals(saved().launcher.size(), list.getAdapter().getCount());
		// Row 0's icon loads in the background, so the test waits for it.
		assertTrue(AndroidHost.runUntil(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable() != null));
		assertEquals(saved().launcher.get(0).title, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertNotNull(launcher.findViewById(R.id.btnSetWallpaper));
		assertNotNull(launcher.findViewById(R.id.btnViewMyOtherApps));
		// The banner is an AdView of Google Mobile Ads.
		assertTrue(launcher.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void rowWithUrlOpensItAndRowWithoutDoesNothing() {
		// Row 1 of the served set has a URL, and a tap opens it with ACTION_VIEW.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(saved().launcher.get(1).url, opened.getDataString());

		// Replaces the saved set with a single bundled row that has no URL.
		CrossPromoSet set = new CrossPromoSet();
		CrossPromoItem bundled = new CrossPromoItem();
		bundled.title = "bundled";
		bundled.ico_local = R.drawable.en_generic_rgb_wo_60;
		set.launcher.add(bundled);
		CrossPromoLogic.getInstance().saveCrossPromoSet(set);
		// refreshData is expected to show the newly saved set. populateItems then lays out the
		// list's child views again, so getChildAt(0) is the new row.
		launcher.refreshData();
		shadowOf(list).populateItems();
		// A bundled icon is set at once, with no wait.
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The row has no URL, so nothing is started.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void setWallpaperOpensTheChooserOncePerPressAfterTheInterstitialFails() throws Exception {
		ShadowActivity shadow = shadowOf(launcher);
		// Two presses check that every press opens the chooser, not only the first.
		for (int press = 0; press < 2; press++) {
			launcher.findViewById(R.id.btnSetWallpaper).performClick();
			// The test expects the interstitial to fail with the no-fill toast before the chooser
			// opens.
			AndroidHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(launcher.getString(R.string.ToastNoFill), ShadowToast.getTextOfLatestToast());
			assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadow.getNextStartedActivity().getAction());
			// No second start, so the chooser opened just once for this press.
			assertNull(shadow.getNextStartedActivity());
			// Clears the toast so that the next press's wait sees only its own toast.
			ShadowToast.reset();
		}
	}

	@Test
	public void viewMyOtherAppsListsTheSetAndOpensATappedApp() {
		launcher.findViewById(R.id.btnViewMyOtherApps).performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		// The button starts CrossPromoActivity explicitly by class.
		assertEquals(CrossPromoActivity.class.getName(), started.getComponent().getClassName());

		// Builds the started activity with the same intent, as Android would.
		CrossPromoActivity other = Robolectric.buildActivity(CrossPromoActivity.class, started).setup().get();
		assertEquals(saved().launcher.size(), other.getListAdapter().getCount());
		// Row 2 of the served set has a URL.
		shadowOf(other.getListView()).performItemClick(2);
		assertEquals(saved().launcher.get(2).url, shadowOf(other).getNextStartedActivity().getDataString());
	}

	@Test
	public void downloadIsDueOnlyOnceADayAndAFailedOneKeepsTheSavedSet() throws Exception {
		CrossPromoLogic logic = CrossPromoLogic.getInstance();
		// False, because the setup's download has just stored its time.
		assertFalse(logic.ifDownloadNewData());
		Context context = RuntimeEnvironment.getApplication();
		// 25 h ago is 90,000,000 ms, more than the 86,400,000 ms period, so a download becomes
		// due.
		context.getSharedPreferences("crosspromo", Context.MODE_PRIVATE).edit()
				.putLong("downloaded", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
		assertTrue(logic.ifDownloadNewData());

		String before = saved().launcher.get(0).title;
		// A project id the server has no set for makes the download fail.
		logic.initialize("no-such-project", context);
		// downloadData runs on the AsyncTask thread pool, so the test waits until that pool has
		// completed one more task.
		ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = executor.getCompletedTaskCount();
		logic.downloadData();
		assertTrue(AndroidHost.runUntil(() -> executor.getCompletedTaskCount() > done));
		// The failed download kept the saved set and stored no new time, so a download is still
		// due.
		assertEquals(before, saved().launcher.get(0).title);
		assertTrue(logic.ifDownloadNewData());
	}
}
