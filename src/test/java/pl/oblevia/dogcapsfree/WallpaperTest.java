/*
 * Robolectric tests of DogCapsWallpaperService's engine on a 720x1280 surface shadowed by
 * AndroidHost. A first run scales and crops the bundled pictures into private files and clears the
 * VERSION flag. laterRun instead writes small one-colour files and clears the flag itself, so the
 * engine skips preparation and the drawn pixels show which background frame and headdress are on
 * screen. Other tests drive touches, taps, visibility and the draw method, and they read the
 * engine's private fields and players by reflection, so they depend on those field names.
 */
package pl.oblevia.dogcapsfree;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import pl.oblevia.dogcapsfree.scaleandcrop.ScaleAndCropConsts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * xhdpi at 360x640 dp is a 720x1280 pixel screen, matching the surface the tests make. Native
 * graphics mode lets the drawn pixels be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AndroidHost.ShadowSurfaceHolder.class)
public class WallpaperTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private WallpaperService service;

	@Before
	public void setUp() {
		// A new service for each test. The shadow's static counters carry over between tests, so
		// they are reset here.
		service = Robolectric.setupService(DogCapsWallpaperService.class);
		AndroidHost.ShadowSurfaceHolder.posted = 0;
		AndroidHost.ShadowSurfaceHolder.lockedOffMainThread = false;
	}

	private boolean firstRun() {
		// VERSION defaults to true, so a fresh install counts as a first run until the engine
		// stores false.
		return prefs.getBoolean(Consts.VERSION, true);
	}

	private static boolean touchable(WallpaperService.Engine engine) {
		// mWindowFlags holds the engine's window flags; touches reach the engine only while
		// FLAG_NOT_TOUCHABLE is clear.
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		return (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
	}

	private static Point size(Context context, String file) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeStream(context.openFileInput(file));
		return new Point(bitmap.getWidth(), bitmap.getHeight());
	}

	/** Frame colour of background b, frame f; a headdress covers the top half in blue. */
	private static int colour(int b, int f) {
		// For example, colour(2, 1) is rgb(120, 20, 100) and colour(3, 4) is rgb(180, 80, 100), so
		// every background frame has its own colour.
		return Color.rgb(b * 60, f * 20, 100);
	}

	/** The private files of an earlier run, small and of one colour each, flag cleared. */
	private WallpaperService.Engine laterRun(String background, String headdress) throws Exception {
		// Writes 10 fully opaque frames for each of the three backgrounds.
		for (int b = 1; b <= 3; b++)
			for (int f = 1; f <= 10; f++)
				write("_tlo" + b + "_klatka" + f + ".jpg", colour(b, f), 4);
		// Only the top 2 of the headdress's 4 rows are opaque, so when scaled to the screen it
		// covers the top half.
		write("_czapka1.png", Color.BLUE, 2);
		// With the flag false, the engine takes the files as already prepared.
		prefs.edit().putBoolean(Consts.VERSION, false).putString("background", background)
				.putString("select_headdress", headdress).commit();
		return AndroidHost.showEngine(service, 720, 1280, false);
	}

	private void write(String file, int colour, int opaqueRows) throws Exception {
		// A new ARGB_8888 bitmap starts transparent, so the rows from opaqueRows down stay
		// transparent.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < opaqueRows; y++)
			for (int x = 0; x < 4; x++)
				bitmap.setPixel(x, y, colour);
		FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static int shown(int y) {
		// x 360 is the middle column; y 100 lies in the headdress half and y 1000 below it.
		return AndroidHost.ShadowSurfaceHolder.surface.getPixel(360, y);
	}

	private static void draw(WallpaperService.Engine engine) {
		// Calls the engine's private draw directly, one frame per call, without waiting for the
		// looper.
		ReflectionHelpers.callInstanceMethod(engine, "draw");
	}

	private static int field(WallpaperService.Engine engine, String name) {
		return ReflectionHelpers.<Integer>getField(engine, name);
	}

	private static MediaPlayer player(WallpaperService.Engine engine, String name) {
		return ReflectionHelpers.getField(engine, name);
	}

	private static void touch(WallpaperService.Engine engine, int action, int x, int y) {
		// The event is at (x, y), with down and event times 0 and no meta state.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void firstRunScalesAndCropsTheAssetsThenAnimates() throws Exception {
		// A real first run with the bundled pictures, so it takes as long as scaling them does.
		WallpaperService.Engine engine = AndroidHost.showEngine(service, 720, 1280, false);
		assertTrue(AndroidHost.runUntil(() -> !firstRun()));
		assertTrue("progress drawn", AndroidHost.ShadowSurfaceHolder.posted > 0);
		// lockedOffMainThread stays false only if every canvas lock came from the main looper.
		assertFalse("progress drawn on the main thread", AndroidHost.ShadowSurfaceHolder.lockedOffMainThread);
		// Each prepared file is the asset name with a leading underscore, scaled and cropped to
		// the full screen.
		for (String asset : ScaleAndCropConsts.filesToScaleAndCrop)
			assertEquals(new Point(720, 1280), size(context, "_" + asset));
		assertTrue(touchable(engine));
		int posted = AndroidHost.ShadowSurfaceHolder.posted;
		// Three more posts after preparation show that the animation has started.
		assertTrue(AndroidHost.runUntil(() -> AndroidHost.ShadowSurfaceHolder.posted > posted + 2));
		assertEquals("a frame, not the progress", 255, Color.alpha(shown(1000)));
	}

	@Test
	public void missingAssetKeepsTheFlagAndTellsOfTheProblem() throws Exception {
		// The asset list is static, so the name is removed in finally to keep the other tests
		// unaffected.
		ScaleAndCropConsts.filesToScaleAndCrop.add("missing.png");
		try {
			AndroidHost.showEngine(service, 720, 1280, false);
			String problem = context.getString(R.string.app_files_scaleandcrop_problem);
			// The missing file makes preparation fail and show this toast.
			assertTrue(AndroidHost.runUntil(() -> problem.equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			ScaleAndCropConsts.filesToScaleAndCrop.remove("missing.png");
		}
		// The flag stays true, so preparation runs again on the next start.
		assertTrue(firstRun());
	}

	@Test
	public void imageSmallerThanTheBaseSizeIsScaledDownUncut() throws Exception {
		Point base = ScaleAndCropConsts.sourceSizePoint;
		// Changes the static base size for this test only; finally restores it.
		ScaleAndCropConsts.sourceSizePoint = new Point(1000, 2560);
		try {
			AndroidHost.showEngine(service, 720, 1280, false);
			assertTrue(AndroidHost.runUntil(() -> !firstRun()));
		} finally {
			ScaleAndCropConsts.sourceSizePoint = base;
		}
		// 800 of 1000 wide and 1280 of 2560 high: the 800x1280 target becomes 640x640, with no cuts
		assertEquals(new Point(640, 640), size(context, "_czapka1.png"));
	}

	@Test
	public void laterRunLoadsThePreparedFiles() throws Exception {
		WallpaperService.Engine engine = laterRun("first", "");
		// No scale-and-crop task was made, because the flag was already cleared.
		assertNull(ReflectionHelpers.getField(engine, "scaleAndCropTask"));
		assertTrue(touchable(engine));
		// Running the looper draws the first frame.
		shadowOf(Looper.getMainLooper()).idle();
		// colour(1, 1) is background first, frame 1: rgb(60, 20, 100).
		assertEquals(colour(1, 1), shown(1000));
	}

	@Test
	public void animationShowsTheChosenBackgroundAndHeaddress() throws Exception {
		WallpaperService.Engine engine = laterRun("second", "_czapka1.png");
		shadowOf(Looper.getMainLooper()).idle();
		// colour(2, 1) is rgb(120, 20, 100) below the headdress, and the headdress shows blue
		// above.
		assertEquals(colour(2, 1), shown(1000));
		assertEquals(Color.BLUE, shown(100));
		// the first frame lasts 200 ms, then frame "2"
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(colour(2, 1), shown(1000));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(colour(2, 2), shown(1000));

		// The new choices take effect after the engine is hidden and shown again.
		prefs.edit().putString("background", "third").putString("select_headdress", "").commit();
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		// the frame prepared before is drawn first, the next one ("4", after 500 ms) is of the new choice
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// With no headdress, y 100 now shows background 3: colour(3, 4) is rgb(180, 80, 100).
		assertEquals(colour(3, 4), shown(100));
	}

	@Test
	public void headPlaysItsSoundAndLoopsTheThirdAnimationWhileHeld() throws Exception {
		// Stored before the engine is made, so its players are built with this volume.
		prefs.edit().putInt("volume", 90).commit();
		WallpaperService.Engine engine = laterRun("first", "");
		// 1 - log(100 - 90) / log(100)
		assertEquals(0.5f, shadowOf(player(engine, "mpHead")).getLeftVolume(), 0.001f);
		// (360, 400) falls on the head. A press starts its sound and animation index 2.
		touch(engine, MotionEvent.ACTION_DOWN, 360, 400);
		assertTrue(player(engine, "mpHead").isPlaying());
		assertEquals(2, field(engine, "currentAnimation"));
		// While the finger is held, a full pass of the third animation returns to frame 0 of the
		// same animation.
		for (int i = 0; i < Consts.thirdAnimationFrames.length; i++)
			draw(engine);
		assertEquals(2, field(engine, "currentAnimation"));
		assertEquals(0, field(engine, "currentFrame"));

		// Releasing stops the sound, and after its frames the animation returns to index 0.
		touch(engine, MotionEvent.ACTION_UP, 360, 400);
		assertFalse(player(engine, "mpHead").isPlaying());
		for (int i = 0; i < Consts.thirdAnimationFrames.length; i++)
			draw(engine);
		assertEquals(0, field(engine, "currentAnimation"));

		touch(engine, MotionEvent.ACTION_DOWN, 360, 400);
		// Moving off the head to (10, 10) stops its sound.
		touch(engine, MotionEvent.ACTION_MOVE, 10, 10);
		assertFalse(player(engine, "mpHead").isPlaying());
	}

	@Test
	public void bellyTapPlaysItsSoundAndTheSecondAnimation() throws Exception {
		WallpaperService.Engine engine = laterRun("first", "");
		// Outside preview, a touch up alone starts nothing, because taps arrive through
		// COMMAND_TAP.
		touch(engine, MotionEvent.ACTION_UP, 400, 900);
		assertFalse("a touch on the home screen is no tap", player(engine, "mpBelly").isPlaying());
		// (400, 900) falls on the belly.
		engine.onCommand(WallpaperManager.COMMAND_TAP, 400, 900, 0, null, false);
		assertTrue(player(engine, "mpBelly").isPlaying());
		assertEquals(1, field(engine, "currentAnimation"));
		// After a full pass of the second animation the engine returns to index 0.
		for (int i = 0; i < Consts.secondAnimationFrames.length; i++)
			draw(engine);
		assertEquals(0, field(engine, "currentAnimation"));

		// In preview, a touch up on the belly plays its sound directly.
		WallpaperService.Engine preview = AndroidHost.showEngine(service, 720, 1280, true);
		touch(preview, MotionEvent.ACTION_UP, 400, 900);
		assertTrue(player(preview, "mpBelly").isPlaying());
	}

	@Test
	public void nextFrameComesAfterTheRestOfTheDrawnFramesDuration() throws Exception {
		WallpaperService.Engine engine = laterRun("first", "");
		shadowOf(Looper.getMainLooper()).idle();
		// One draw after the looper has run schedules the next frame.
		draw(engine);
		// The time left until that next task, on the looper's clock.
		long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		// The delay is what remains of the drawn frame's duration: more than 100 ms, but no more
		// than the first frame's time.
		assertTrue(delay + " ms", delay > 100 && delay <= Consts.firstAnimationTimes[0]);
		// A tap switches the animation, and the next draw is then scheduled with no delay.
		engine.onCommand(WallpaperManager.COMMAND_TAP, 400, 900, 0, null, false);
		draw(engine);
		assertEquals(SystemClock.uptimeMillis(), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
	}

	@Test
	public void hiddenReleasesThePlayersAndStopsTheLoop() throws Exception {
		WallpaperService.Engine engine = laterRun("first", "");
		// The player made when the engine was first shown.
		MediaPlayer built = player(engine, "mpBelly");
		// Showing the engine again rebuilds the players and releases the old one, which leaves it
		// in state END.
		engine.onVisibilityChanged(true);
		assertEquals("released when rebuilt", ShadowMediaPlayer.State.END, shadowOf(built).getState());
		shadowOf(Looper.getMainLooper()).idle();
		// Once hidden, both players are released and set to null, and no task is left on the
		// looper; Duration.ZERO there means nothing is scheduled.
		engine.onVisibilityChanged(false);
		assertNull(player(engine, "mpHead"));
		assertNull(player(engine, "mpBelly"));
		assertEquals(java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		// Shown again, the engine makes its players anew.
		engine.onVisibilityChanged(true);
		assertNotNull(player(engine, "mpHead"));
		shadowOf(Looper.getMainLooper()).idle();
		// The count covers every post since setUp's reset, and the test expects 2 in all.
		assertEquals(2, AndroidHost.ShadowSurfaceHolder.posted);

		// Losing the surface also releases the players.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertNull(player(engine, "mpBelly"));
	}

	@Test
	public void screenSizeIsMatchedExactlyThenWithTheNavigationBarElse480x800() {
		// xxhdpi is 3 pixels per dp, so 360x640 dp is 1080x1920, an exact match.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
		assertEquals(new Point(1080, 1920), ScaleAndCropConsts.getResSizePoint(context));
		// 592 dp is 1776 px, which is 144 px short of 1920. With the navigation bar counted, the
		// test expects 1080x1920.
		RuntimeEnvironment.setQualifiers("w360dp-h592dp-xxhdpi");
		assertEquals(new Point(1080, 1920), ScaleAndCropConsts.getResSizePoint(context));
		// Landscape 1920x1080 gives the same size in portrait order.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xxhdpi");
		assertEquals(new Point(1080, 1920), ScaleAndCropConsts.getResSizePoint(context));
		// 400x400 dp is 1200x1200 px, which matches no size, so the 480x800 fallback is used.
		RuntimeEnvironment.setQualifiers("w400dp-h400dp-xxhdpi");
		assertEquals(new Point(480, 800), ScaleAndCropConsts.getResSizePoint(context));
	}
}
