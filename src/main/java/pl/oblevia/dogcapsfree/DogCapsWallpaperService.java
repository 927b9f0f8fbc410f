/*
 * Runs a live wallpaper that shows frame-by-frame dog animations, loaded as images from the app's
 * private files, with an optional cap image drawn on top and sounds on head and belly taps. On
 * first run, when the Consts.VERSION preference is true or absent, the engine starts
 * ScaleAndCropTask, whose progress and result come back through this service's
 * ScaleAndCropTaskInterface methods. Those methods draw a percentage screen and, on success, clear
 * the flag and start the animation. From then on drawRunner, posted on the engine's Handler, draws
 * one frame, advances currentAnimation and currentFrame, loads the next bitmap and reposts itself.
 * Touches on the head loop the third animation while the head sound plays, and belly taps start
 * the second animation with the belly sound.
 */
package pl.oblevia.dogcapsfree;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import pl.oblevia.dogcapsfree.scaleandcrop.ScaleAndCropTask;
import pl.oblevia.dogcapsfree.scaleandcrop.ScaleAndCropTaskInterface;

public class DogCapsWallpaperService extends WallpaperService
		implements ScaleAndCropTaskInterface {
	@Override
	public Engine onCreateEngine()
	{
		// Only the most recently created engine is kept, so task callbacks always reach that
		// engine.
		_engine = new DogCapsWallpaperEngine();
		return _engine;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	private DogCapsWallpaperEngine _engine;

	public enum TextVertAlign
	{
		Top, Middle, Baseline, Bottom
	}

	/**
	 * getTextBounds returns a rectangle relative to the baseline, with r.top negative above it.
	 * Top puts the text's top edge at y: with r.top = -70 and y = 200 the baseline goes to 270.
	 * Bottom subtracts r.bottom, so the lowest pixel lands on y. Baseline leaves y unchanged.
	 */
	private static void drawHvAlignedText(Canvas canvas, float x, float y, String s, Paint p, Paint.Align horizAlign,
			TextVertAlign vertAlign)
	{
		p.setTextAlign(horizAlign);
		Rect r = new Rect();
		p.getTextBounds(s, 0, s.length(), r);

		float textY = y;

		switch (vertAlign)
		{
		case Top:
			textY = y - r.top;
			break;
		case Middle:
			textY = y - r.top - r.height() / 2;
			break;
		case Bottom:
			textY = y - (r.height() + r.top);
			break;
		default:
			break;
		}

		canvas.drawText(s, x, textY, p);
	}

	@Override
	public void scaleAndCropFinished(Boolean result)
	{
		// On success the first frame is loaded before filesOnDevice is set, so the first draw has
		// a bitmap. Writing false to Consts.VERSION stops onCreate from starting the task again.
		// onVisibilityChanged(true) reloads settings and players and posts drawRunner.
		if (result)
		{
			_engine.drawProgress(getString(R.string.app_files_scaleandcrop_finished), 100);
			try
			{
				_engine.prepareBitmap();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(Consts.VERSION, false);
			editor.commit();

			_engine.filesOnDevice = true;
			_engine.setTouchEventsEnabled(true);
			_engine.createPlayer();
			_engine.onVisibilityChanged(true);

		}
		else
		{
			// The 999 value is shown as "999%". filesOnDevice stays false and touches stay
			// disabled by drawProgress, so the wallpaper remains on this screen.
			_engine.drawProgress(getString(R.string.app_files_scaleandcrop_problem), 999);

			Toast.makeText(getApplicationContext(), getString(R.string.app_files_scaleandcrop_problem), Toast.LENGTH_LONG).show();

		}

	}

	@Override
	public void scaleAndCropError(String message)
	{
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

	}

	@Override
	public void scaleAndCropProgress(Integer i)
	{
		_engine.drawProgress(getString(R.string.app_files_scaleandcrop_pending), i);
	}

	public class DogCapsWallpaperEngine extends Engine
	{
		/**
		 * Created on the thread that builds the engine. All drawing and all animation-state
		 * changes are posted through this one handler.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable()
		{
			@Override
			public void run()
			{
				// Until the files exist, posts of this runner do nothing.
				if (filesOnDevice)
				{
					try
					{
						draw();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		private final Runnable drawStartDownloadRunner = new Runnable()
		{
			@Override
			public void run()
			{
				drawProgress(getString(R.string.app_files_scaleandcrop_pending), 0);
			}
		};
		private boolean visible = true;
		/**
		 * Gates both frame drawing and head taps; set by the success callback or by onCreate on a
		 * later run.
		 */
		private boolean filesOnDevice = false;

		private MediaPlayer mpHead;
		private MediaPlayer mpBelly;
		private Paint paint = new Paint();

		private Bitmap animationBitmap;
		private Bitmap capBitmap;

		private int currentAnimation = 0; // 0 - Animation1, 1 - Animation2, 2 - Animation3
		private int currentFrame = 0; // current index in array of frames
		private Boolean loopAnim2 = false; // Do animation2 is looping or not ?
		Boolean isFirstRun = true;

		private String selectedBackground;
		private String selectedCap;

		private int height;
		private int width;

		private Rect rectHead;
		private Rect rectBelly;

		private float volume;
		ScaleAndCropTask scaleAndCropTask;

		public DogCapsWallpaperEngine()
		{
			super();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DogCapsWallpaperService.this);

			// Retrieve values from preferences
			selectedBackground = prefs.getString("background", "first");
			selectedCap = prefs.getString("select_headdress", "");

			// Maps the 0–99 volume preference onto a logarithmic gain. 50 gives 1 -
			// log(50)/log(100) ≈ 0.15, 0 gives 0, and 99 gives 1.
			volume = (float) (1 - (Math.log(100 - prefs.getInt("volume", 50)) / Math.log(100)));

			// create players based on new fresh data
			createPlayer();

			paint.setAntiAlias(true);
			paint.setColor(Color.argb(128, 128, 255, 255));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(10f);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			try
			{

				// A missing key counts as a first run.
				isFirstRun = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(Consts.VERSION, true);
				if (isFirstRun)
				{
					scaleAndCropTask = new ScaleAndCropTask();
					scaleAndCropTask.connect(DogCapsWallpaperService.this);
					scaleAndCropTask.execute();
					// Posted rather than called, so the 0% screen is drawn after onCreate returns.
					handler.post(drawStartDownloadRunner);
				}
				else
				{
					// Later runs skip the task: the first frame is loaded here, and drawing starts
					// when visibility is reported.
					filesOnDevice = true;
					setTouchEventsEnabled(true);
					createPlayer();
					prepareBitmap();
				}

			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onDestroy()
		{
			// Cancels the task only while it is still running and not already cancelled.
			if (scaleAndCropTask != null)
				if (!scaleAndCropTask.isCancelled() && scaleAndCropTask.isRunning())
					scaleAndCropTask.cancel(true);
			super.onDestroy();
		}

		/**
		 * Releases the players built before, then builds and synchronously prepares both players
		 * from assets at the set volume; head uses dzwiek2.mp3 and belly uses dzwiek1.mp3.
		 */
		public void createPlayer()
		{
			if (mpHead != null)
			{
				mpHead.release();
				mpHead = null;
			}

			if (mpBelly != null)
			{
				mpBelly.release();
				mpBelly = null;
			}

			try
			{
				mpHead = new MediaPlayer();
				AssetFileDescriptor afd = getApplicationContext().getAssets().openFd("dzwiek2.mp3");
				if (mpHead != null && afd != null)
				{
					mpHead.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mpHead.prepare();
					mpHead.setVolume(volume, volume);
					afd.close();
				}

				mpBelly = new MediaPlayer();
				afd = getApplicationContext().getAssets().openFd("dzwiek1.mp3");
				if (mpBelly != null && afd != null)
				{
					mpBelly.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mpBelly.prepare();
					mpBelly.setVolume(volume, volume);
					afd.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}

		/**
		 * Builds the frame file name from the background enum's ordinal and the current frame's
		 * entry in the current animation's frame table. For instance, ordinal 1 and entry "05"
		 * give "_tlo1_klatka05.jpg". The image is decoded from the app's private files, then the
		 * cap named by selectedCap is decoded the same way. The method returns the milliseconds
		 * this took, which draw subtracts from the frame's duration.
		 */
		private long prepareBitmap() throws IOException, OutOfMemoryError
		{
			InputStream inputStream = null;
			String animationFileName = null;
			long milis1 = Calendar.getInstance().getTimeInMillis();

			try
			{
				switch (currentAnimation)
				{
				case 0:// first animation
					animationFileName = String
							.format(Locale.getDefault(), "_tlo%d_klatka%s.jpg",
									Consts.Backgrounds.valueOf(selectedBackground).getOrd(), Consts.firstAnimationFrames[currentFrame]);

					break;
				case 1:// second animation
					animationFileName = String
							.format(Locale.getDefault(), "_tlo%d_klatka%s.jpg",
									Consts.Backgrounds.valueOf(selectedBackground).getOrd(), Consts.secondAnimationFrames[currentFrame]);
					break;
				case 2:// third animation
					animationFileName = String
							.format(Locale.getDefault(), "_tlo%d_klatka%s.jpg",
									Consts.Backgrounds.valueOf(selectedBackground).getOrd(), Consts.thirdAnimationFrames[currentFrame]);
					break;
				default:
					// bezpieczniki
					break;
				}

				// no frame to load
				if (animationFileName == null || animationFileName.length() == 0)
				{
					// An animation index outside 0–2 leaves no name, so the previous bitmap stays.
					return 0;
				}

				inputStream = openFileInput(animationFileName);
				animationBitmap = BitmapFactory.decodeStream(inputStream);

				// if there is any cap prepare it too
				if (selectedCap.length() > 0)
				{
					animationFileName = selectedCap;

					if (animationFileName != null && animationFileName.length() != 0)
					{
						// The same stream variable is reused, and finally closes only the last
						// stream, so the background stream must be closed here.
						inputStream.close();
						inputStream = openFileInput(animationFileName);
						capBitmap = BitmapFactory.decodeStream(inputStream);
					}
				}
			}
			catch (Exception e)
			{
				// An unknown background name makes valueOf throw, and a missing file fails to
				// open. Both are caught here and leave the earlier bitmaps in place.
				e.printStackTrace();
			}
			finally
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

			long milis2 = Calendar.getInstance().getTimeInMillis();
			return milis2 - milis1;
		}

		@Override
		public void onVisibilityChanged(boolean visibility)
		{
			visible = visibility;
			if (visibility)
			{
				// Get new fresh data
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DogCapsWallpaperService.this);

				// Retrieve values from preferences
				selectedBackground = prefs.getString("background", "first");
				selectedCap = prefs.getString("select_headdress", "");
				volume = (float) (1 - (Math.log(100 - prefs.getInt("volume", 50)) / Math.log(100)));

				// create players based on new fresh data
				createPlayer();

				handler.post(drawRunner);
			}
			else
			{
				// Hiding ends the draw chain and frees both players. A tap while they are null
				// rebuilds them through createPlayer.
				handler.removeCallbacks(drawRunner);

				if (mpHead != null)
				{
					mpHead.release();
					mpHead = null;
				}

				if (mpBelly != null)
				{
					mpBelly.release();
					mpBelly = null;
				}

			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			if (mpHead != null)
			{
				mpHead.release();
				mpHead = null;
			}

			if (mpBelly != null)
			{
				mpBelly.release();
				mpBelly = null;
			}

			visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder,
				int format, int width, int height)
		{
			this.width = width;
			this.height = height;

			// touch areas relative to the surface size
			rectHead = new Rect((int) (width * 0.125), (int) (height * 0.1475), (int) (width * 0.95), (int) (height * 0.521));
			rectBelly = new Rect((int) (width * 0.21), (int) (height * 0.5875), (int) (width * 0.98), (int) (height * 0.822));

			super.onSurfaceChanged(holder, format, width, height);
		}

		private void draw()
		{
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			boolean is_canvas_lock = false;
			long timeToPrepareNextFrame = 0;
			int duration = 0;

			// Drops any pending post, so a tap-triggered post and a scheduled post never run as
			// two chains.
			handler.removeCallbacks(drawRunner);

			// locking canvas
			try
			{
				canvas = holder.lockCanvas();
				is_canvas_lock = true;
			}
			catch (Exception e)
			{
			}

			try
			{
				switch (currentAnimation)
				{
				case 0:// first animation
					// The duration is read for the frame being drawn, before currentFrame
					// advances.
					duration = Consts.firstAnimationTimes[currentFrame];
					break;
				case 1:// second animation
					duration = Consts.secondAnimationTimes[currentFrame];
					break;
				case 2:// third animation
					duration = Consts.thirdAnimationTimes[currentFrame];
					break;
				default:
					break;
				}

				if (canvas != null && is_canvas_lock)
				{
					drawPattern(canvas);
				}

				// and now just check if we have next frame and what we should
				// do next
				int frames = 0;
				switch (currentAnimation)
				{
				case 0:
					frames = Consts.firstAnimationFrames.length;
					break;
				case 1:
					frames = Consts.secondAnimationFrames.length;
					break;
				case 2:
					frames = Consts.thirdAnimationFrames.length;
					break;
				default:
					break;
				}
				if (currentFrame < frames - 1)
				{
					currentFrame++;
				}
				else
				{
					// setting next frame properly set and other parameters
					if (currentAnimation == 2 && loopAnim2 && currentFrame == 8)
					{
						currentFrame = 0;
						currentAnimation = 2;
					}
					else
					{
						currentFrame = 0;
						currentAnimation = 0;
					}
				}

				// The bitmap for the new frame is loaded now, so the next run only draws it.
				timeToPrepareNextFrame = prepareBitmap();
			}
			catch (Exception e)
			{

			}

			if (canvas != null && is_canvas_lock)
				try
				{
					holder.unlockCanvasAndPost(canvas);
				}
				catch (Exception e)
				{

				}

			if (visible)
			{
				// The next frame is immediate when loading took longer than the frame's duration;
				// otherwise it comes after the rest of that duration.
				handler.postDelayed(drawRunner, timeToPrepareNextFrame > duration ? 0 : duration - timeToPrepareNextFrame);
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested)
		{
			// Home-screen taps arrive as COMMAND_TAP, and only the belly handles them.
			if (action.equals(WallpaperManager.COMMAND_TAP))
			{
				processTapBelly(x, y, action);
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		private void processTapBelly(int x, int y, String action)
		{
			if (rectBelly.contains(x, y))
			{
				// players are released when the wallpaper is hidden, so
				// prepare them again if needed
				if (mpBelly == null)
				{
					createPlayer();
				}

				// A belly tap while the sound plays is ignored, so the second animation isn't
				// restarted mid-sound.
				if (!mpBelly.isPlaying())
				{
					mpBelly.start();
					// setting animation properly
					currentAnimation = 1;
					currentFrame = 0;
				}
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				processTapHead((int) event.getX(), (int) event.getY(), MotionEvent.ACTION_DOWN);
				break;
			case MotionEvent.ACTION_MOVE:
				processTapHead((int) event.getX(), (int) event.getY(), MotionEvent.ACTION_MOVE);
				break;
			case MotionEvent.ACTION_UP:
				processTapHead((int) event.getX(), (int) event.getY(), MotionEvent.ACTION_UP);

				// In preview, a lifted finger is also treated as a belly tap.
				if (isPreview())
					processTapBelly((int) event.getX(), (int) event.getY(), event.toString());
				break;
			}

			super.onTouchEvent(event);
		}

		/**
		 * Entering the head switches to the third animation from frame 0 and redraws at once. DOWN
		 * or MOVE starts the head sound and sets loopAnim2, so draw keeps repeating the animation.
		 * UP, or moving outside the head, pauses the sound and clears the loop, so the animation
		 * falls back to the first one after its last frame.
		 */
		private void processTapHead(int x, int y, int motionAction)
		{
			if (!filesOnDevice)
				return;

			if (rectHead.contains(x, y))
			{
				// players are released when the wallpaper is hidden, so
				// prepare them again if needed
				if (mpHead == null)
				{
					createPlayer();
				}

				// start animation as currentAnimation is not second one
				if (!(currentAnimation == 2) && !loopAnim2)
				{
					// set the changes as onVisibilityChange is async
					currentFrame = 0;
					currentAnimation = 2;
					// Restarts the chain immediately instead of waiting out the current frame's
					// delay.
					handler.removeCallbacks(drawRunner);
					handler.post(drawRunner);
				}

				if ((motionAction == MotionEvent.ACTION_MOVE || motionAction == MotionEvent.ACTION_DOWN)
						&& mpHead != null
						&& !mpHead.isPlaying())
				{
					mpHead.start();
					// we are looping animation
					loopAnim2 = true;
				}

				if (motionAction == MotionEvent.ACTION_UP && mpHead != null && mpHead.isPlaying())
				{
					mpHead.pause();
					loopAnim2 = false;
				}

			}
			else if (!rectHead.contains(x, y))
			{
				if (mpHead != null && mpHead.isPlaying())
				{
					mpHead.pause();
				}
				loopAnim2 = false;
			}
		}

		/**
		 * The background and the cap are each stretched over the whole surface, and the cap is
		 * drawn second so it sits on top.
		 */
		private void drawPattern(Canvas canvas)
		{
			// first draw background
			Bitmap b = animationBitmap;
			Rect bitmapRect = new Rect(0, 0, width, height);
			canvas.drawBitmap(b, null, bitmapRect, null);

			// if there is any cap draw it too
			if (selectedCap.length() > 0)
			{
				if (capBitmap != null)
				{
					b = capBitmap;
					bitmapRect = new Rect(0, 0, width, height);
					canvas.drawBitmap(b, null, bitmapRect, null);
				}
			}
		}

		/**
		 * Draws the progress text centred: "<progress>%" at 100 px with its top at a quarter of
		 * the height, and the message at 20 px with its bottom at half the height. Touches stay
		 * disabled until the success path or a later onCreate enables them.
		 */
		private void drawProgress(Object info, Integer progress)
		{
			// disable touch
			setTouchEventsEnabled(false);
			// get the surface holder
			SurfaceHolder holder = getSurfaceHolder();
			if (holder != null)
			{
				Canvas canvas = null;
				handler.removeCallbacks(drawRunner);

				try
				{
					canvas = holder.lockCanvas();
					paint.setStyle(Paint.Style.FILL);
					paint.setAntiAlias(true);

					if (canvas != null)
					{
						canvas.drawColor(0, PorterDuff.Mode.CLEAR);
						String infoMessage = info.toString();

						paint.setTextSize(100);
						drawHvAlignedText(canvas, width / 2, height / 4, progress + "%", paint, Paint.Align.CENTER, TextVertAlign.Top);

						paint.setTextSize(20);
						drawHvAlignedText(canvas, width / 2, height / 2, infoMessage, paint, Paint.Align.CENTER, TextVertAlign.Bottom);

					}
				}
				finally
				{
					if (canvas != null)
					{
						// Posting in finally keeps the surface from staying locked if drawing
						// throws.
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}
