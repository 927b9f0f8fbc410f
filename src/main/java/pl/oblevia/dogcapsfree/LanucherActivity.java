/*
 * Launcher screen with a cross-promotion list, a banner ad and two buttons. onCreate sets up the
 * shared CrossPromoLogic, saves an initial set when none exists and starts a download when
 * ifDownloadNewData allows it. refreshData rebuilds the list from the current set. The "set
 * wallpaper" button loads an interstitial and sets showWallpapers; once that ad closes or fails to
 * load, the live wallpaper chooser opens.
 */
package pl.oblevia.dogcapsfree;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import pl.oblevia.dogcapsfree.crosspromo.CrossPromoActivity;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoItem;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoListViewAdapter;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoLogic;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoRefreshable;
import pl.oblevia.dogcapsfree.crosspromo.CrossPromoSet;

public class LanucherActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, CrossPromoRefreshable
{
	private ListView listView;
	private CrossPromoLogic crossPromoLogic;
	private List<CrossPromoItem> rowItems;

	private Button btnSetWallpaper;
	private Button btnViewMyOtherApps;

	private AdView mAdView;

	private InterstitialAd mInterstitialAd;

	private boolean showWallpapers = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_activity);

		listView = findViewById(R.id.list);

		btnSetWallpaper = findViewById(R.id.btnSetWallpaper);
		btnViewMyOtherApps = findViewById(R.id.btnViewMyOtherApps);

		String appId = "wp-dogcaps";
		crossPromoLogic = CrossPromoLogic.getInstance();
		crossPromoLogic.initialize(appId, this);

		// When nothing is saved yet, an initial set for this app id is saved before the list is
		// read from it.
		if (crossPromoLogic.getCrossPromoSet() == null)
			crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial(appId));
		if (crossPromoLogic.ifDownloadNewData())
			crossPromoLogic.downloadData();

		rowItems = crossPromoLogic.getCrossPromoSet().launcher;

		CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(this, R.layout.custom_list_item, rowItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		btnSetWallpaper.setOnClickListener(this);
		btnViewMyOtherApps.setOnClickListener(this);

		// Interstitial shown before opening the live wallpaper chooser
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitialunitid));

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Ads are only loaded from the button, so this appears right after a press.
				mInterstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					Toast.makeText(LanucherActivity.this, R.string.ToastInternalError, Toast.LENGTH_LONG).show();
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					Toast.makeText(LanucherActivity.this, R.string.ToastInvalidRequest, Toast.LENGTH_LONG).show();
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					Toast.makeText(LanucherActivity.this, R.string.ToastNetworkError, Toast.LENGTH_LONG).show();
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					Toast.makeText(LanucherActivity.this, R.string.ToastNoFill, Toast.LENGTH_LONG).show();
					break;
				default:

					break;
				}

				// Clearing the flag before opening makes each press open the chooser at most once,
				// whichever callback arrives.
				if (showWallpapers)
				{
					showWallpapers = !showWallpapers;
					showLiveWallpapers();
				}
			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdLeftApplication() {

			}

			@Override
			public void onAdClosed() {
				if (showWallpapers)
				{
					showWallpapers = !showWallpapers;
					showLiveWallpapers();
				}
			}
		});

		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		// Rows whose url is null or empty ignore clicks.
		if (rowItems.get(position).url != null
				&& rowItems.get(position).url.length() > 0)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rowItems.get(position).url));
			startActivity(browserIntent);
		}
	}

	private void showLiveWallpapers()
	{
		Intent intent = new Intent();
		// Opens the system list of live wallpapers, where the user picks this one.
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		startActivity(intent);
	}

	private void viewMyOtherApps()
	{
		Intent crossPromoIntent = new Intent(this, CrossPromoActivity.class);
		startActivity(crossPromoIntent);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnSetWallpaper:
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			// The chooser waits on the ad's outcome through this flag, not on the click itself.
			showWallpapers = true;
			break;
		case R.id.btnViewMyOtherApps:
			viewMyOtherApps();
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshData()
	{
		// Replaces the adapter so the list shows the launcher items of the current set.
		rowItems = crossPromoLogic.getCrossPromoSet().launcher;

		CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(this, R.layout.custom_list_item, rowItems);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// The banner is paused before the activity pauses, resumed after it resumes, and destroyed
		// before it is destroyed.
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mAdView.resume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		mAdView.destroy();
		super.onDestroy();
	}
}
