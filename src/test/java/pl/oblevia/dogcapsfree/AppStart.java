/*
 * Drives the whole app the way a device would, under Robolectric at 360x640 dp xhdpi, which is a
 * 720x1280 pixel screen. It finds the launcher activity and the wallpaper service through the
 * package manager and takes the settings activity from the wallpaper's metadata. It runs each of
 * them until its content has loaded and saves a PNG of each stage under target/. The cross-promo
 * server is started first, since the launcher and the settings screen fetch their rows and icons
 * from it.
 */
package pl.oblevia.dogcapsfree;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: plays Android's part under Robolectric. It opens the launcher from the manifest,
 * the settings screen that the wallpaper's xml names, and the wallpaper, and saves a PNG of each
 * under target/. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AndroidHost.ShadowSurfaceHolder.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		AndroidHost.serveCrossPromo();

		// Matches the launcher intent as a home screen would, limited to this package; the first
		// match is taken as the launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		String launcherName = pm.queryIntentActivities(main, 0).get(0).activityInfo.name;
		final Activity launcher = Robolectric.buildActivity(Class.forName(launcherName).asSubclass(Activity.class), main).setup().get();
		System.out.println("Started " + launcherName);
		final ListView list = launcher.findViewById(R.id.list);
		// Waits until the list has rows and the last visible row has its icon, since icons load in
		// the background after the rows appear.
		AndroidHost.runUntil(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.icon)).getDrawable() != null);
		System.out.println("Launcher lists " + list.getCount() + " cross-promo apps");
		save(launcher.getWindow().getDecorView(), "launcher.png");

		// GET_META_DATA is needed so that WallpaperInfo can read the wallpaper's xml and name the
		// settings activity.
		ResolveInfo wallpaper = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName()),
				PackageManager.GET_META_DATA).get(0);
		String settingsName = new WallpaperInfo(context, wallpaper).getSettingsActivity();
		PreferenceActivity settings = Robolectric.buildActivity(Class.forName(settingsName).asSubclass(PreferenceActivity.class)).setup().get();
		System.out.println("Started " + settingsName + ", the wallpaper's settings");
		ListPreference headdress = (ListPreference) settings.findPreference("select_headdress");
		// Calls the listener first and stores the value only if the listener accepts it, as a
		// Preference does when the user picks an entry; the summary then shows the chosen label.
		if (headdress.getOnPreferenceChangeListener().onPreferenceChange(headdress, "_czapka2.png"))
			headdress.setValue("_czapka2.png");
		System.out.println("Chose headdress " + headdress.getSummary());
		// Preference 3 is the first cross-promo row of the settings screen, and its icon may still
		// be loading from the server.
		AndroidHost.runUntil(() -> settings.getPreferenceScreen().getPreference(3).getIcon() != null);
		save(settings.getWindow().getDecorView(), "settings.png");

		String serviceName = wallpaper.serviceInfo.name;
		WallpaperService service = Robolectric.setupService(Class.forName(serviceName).asSubclass(WallpaperService.class));
		// 720x1280 matches the xhdpi screen set by the Config qualifiers.
		AndroidHost.showEngine(service, 720, 1280, false);
		System.out.println("Started " + serviceName + ", preparing pictures for 720x1280");
		// The first posted frame shows the preparation progress, saved as wallpaper-progress.png.
		AndroidHost.runUntil(() -> AndroidHost.ShadowSurfaceHolder.posted > 0);
		save(AndroidHost.ShadowSurfaceHolder.surface, "wallpaper-progress.png");
		// The VERSION flag turns false once the pictures are prepared. Requiring more than 40
		// posts in all makes animation frames follow the progress.
		AndroidHost.runUntil(() -> !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Consts.VERSION, true)
				&& AndroidHost.ShadowSurfaceHolder.posted > 40);
		// fileList counts the app's private files, which hold the prepared pictures.
		System.out.println(context.fileList().length + " pictures prepared; " + AndroidHost.ShadowSurfaceHolder.posted + " frames drawn");
		save(AndroidHost.ShadowSurfaceHolder.surface, "wallpaper.png");
	}

	private static void save(View view, String name) throws Exception {
		// The view must be laid out, because a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		save(bitmap, name);
	}

	private static void save(Bitmap bitmap, String name) throws Exception {
		// The path is relative to the working directory, and target/ must already exist there.
		FileOutputStream out = new FileOutputStream("target/" + name);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/" + name);
	}
}
