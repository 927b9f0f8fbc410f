/*
 * Test support for what a device would do for the wallpaper. It provides a shadowed surface holder
 * that draws every frame onto one shared Bitmap and counts posts, a start for the cross-promo
 * server, sound sources that always load, an engine start in Android's call order, and a loop that
 * advances the main looper until a condition holds. The static fields of ShadowSurfaceHolder are
 * shared by every test in the JVM, so callers reset posted and lockedOffMainThread themselves, and
 * showEngine must run before anything reads surface.
 */
package pl.oblevia.dogcapsfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

import crosspromoserver.CrossPromoServer;

import static org.robolectric.Shadows.shadowOf;

/** What Android does for the app and Robolectric leaves out: shared by the tests and the start. */
public class AndroidHost {

	/** The surface of the wallpaper: lockCanvas hands out a Canvas on one Bitmap, and tells of a lock off the main thread. */
	@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
	public static class ShadowSurfaceHolder {
		/**
		 * Set by showEngine. Every Canvas from lockCanvas draws onto it, so it holds the last
		 * frame posted.
		 */
		public static Bitmap surface;
		/**
		 * Counts unlockCanvasAndPost calls; tests wait on it to know that frames were drawn.
		 */
		public static int posted;
		public static boolean lockedOffMainThread;

		@Implementation
		public Canvas lockCanvas() {
			// OR-ed in, so a single lock off the main looper stays recorded until a test clears
			// it.
			lockedOffMainThread |= Looper.myLooper() != Looper.getMainLooper();
			return new Canvas(surface);
		}

		@Implementation
		public void unlockCanvasAndPost(Canvas canvas) {
			posted++;
		}
	}

	/** Starts the cross-promo stand-in on the port that the app's setting names, once a JVM. */
	public static void serveCrossPromo() throws Exception {
		// A second call in the same JVM finds the port taken and gets a BindException, which is
		// ignored because the first server still answers.
		try {
			// The port is read from the URL in the crosspromo_server string, so the app's requests
			// reach this server.
			CrossPromoServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.crosspromo_server)).getPort());
		} catch (BindException alreadyServed) {
		}
	}

	/** Every sound source plays, as Robolectric has no decoder. */
	public static void allowSounds() {
		// A default MediaInfo for every source lets ShadowMediaPlayer accept any data source the
		// app sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * Starts the wallpaper as Android does: engine created, attached (preview or not), surface of
	 * width x height, shown.
	 */
	public static WallpaperService.Engine showEngine(WallpaperService service, int width, int height, boolean preview)
			throws Exception {
		allowSounds();
		ShadowSurfaceHolder.surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		WallpaperService.Engine engine = service.onCreateEngine();
		// Unsafe.allocateInstance makes an IWallpaperEngineWrapper without running any of its
		// constructors; only mIsPreview is then set on it.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object wrapper = ReflectionHelpers.callInstanceMethod(unsafe.get(null), "allocateInstance",
				ReflectionHelpers.ClassParameter.from(Class.class,
						Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		// The engine reads its preview state through mIWallpaperEngine, so this must be set before
		// onCreate.
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		// The calls follow the order Android makes them: create, surface size, visible. The
		// surface Bitmap is already set, so the first frame can be drawn.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Runs the main looper, a frame at a time, until done is true, for 60 seconds at most. */
	public static boolean runUntil(Callable<Boolean> done) throws Exception {
		// The deadline is in wall-clock time. The 20 ms sleep lets background threads, such as
		// AsyncTask workers, run between frames.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Each pass moves the looper's clock on by 16 ms and runs whatever falls due, so
			// animations timed on the main looper advance about one frame per pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// done is checked only after a frame has run, so at least one frame always runs.
			if (done.call())
				return true;
		}
		return false;
	}
}
