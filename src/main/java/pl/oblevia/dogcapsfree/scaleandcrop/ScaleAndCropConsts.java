package pl.oblevia.dogcapsfree.scaleandcrop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Maps exact screen resolutions, stored portrait as width x height, to scale-then-crop parameters
 * for images drawn at the base size below.
 */
public class ScaleAndCropConsts {

	/**
	 * Images smaller than this in both dimensions get no cuts and proportionally reduced scale in
	 * ScaleAndCropTask.
	 */
	public static Point sourceSizePoint = new Point(800, 1280); //  Rozmiar bazowy zdjęć

	//  Resolution | ScaleX | ScaleY | Left cut | Right cut | Top cut | Bottom cut
	public static Hashtable<Point, ScaleAndCropParams> resizeConsts;

	static {
		// Both collections are filled once when the class loads, so getResSizePoint and the task
		// never see them empty.
		prepareResizeConstsInfo();
		prepareFilesInfo();
	}

	private static void prepareResizeConstsInfo() {
		// Lookup relies on Point equality by x and y, so only exact sizes match. Example:
		// 1080x1920 scales to 800x1280, then cuts 40 left and 40 right, leaving 720x1280.
		resizeConsts = new Hashtable<Point, ScaleAndCropParams>();
		// For screens 1080x1920
		resizeConsts.put(new Point(1080, 1920), new ScaleAndCropParams(800, 1280, 40, 40, 0, 0));
		// For screens 800x1280
		resizeConsts.put(new Point(800, 1280), new ScaleAndCropParams(800, 1280, 0, 0, 0, 0));
		// For screens 720x1280
		resizeConsts.put(new Point(720, 1280), new ScaleAndCropParams(800, 1280, 40, 40, 0, 0));
		// For screens 720x1184
		resizeConsts.put(new Point(720, 1184), new ScaleAndCropParams(800, 1200, 40, 40, 8, 8));
		// For screens 600x1024
		resizeConsts.put(new Point(600, 1024), new ScaleAndCropParams(656, 1050, 23, 33, 0, 26));
		// For screens 540x960
		resizeConsts.put(new Point(540, 960), new ScaleAndCropParams(616, 986, 33, 43, 0, 26));
		// For screens 480x854
		resizeConsts.put(new Point(480, 854), new ScaleAndCropParams(536, 858, 23, 33, 0, 4));
		// For screens 480x800
		resizeConsts.put(new Point(480, 800), new ScaleAndCropParams(536, 858, 23, 33, 10, 48));
		// 320x480
		resizeConsts.put(new Point(320, 480), new ScaleAndCropParams(336, 538, 6, 10, 10, 48));
		// For screens 240x400
		resizeConsts.put(new Point(240, 400), new ScaleAndCropParams(272, 435, 13, 19, 0, 35));
		// For screens 240x320
		resizeConsts.put(new Point(240, 320), new ScaleAndCropParams(240, 384, 0, 0, 14, 50));
	}

	public static ArrayList<String> filesToScaleAndCrop;

	private static void prepareFilesInfo() {

		filesToScaleAndCrop = new ArrayList<String>();

		// Czapki
		// 1-5
		for (int i = 1; i < 6; i++) {
			// Adds czapka1.png to czapka5.png, 5 names.
			filesToScaleAndCrop.add("czapka" + String.format("%d", i) + ".png");
		}

		// Tła
		// 1-3
		for (int j = 1; j < 4; j++) {
			// 1-10
			for (int k = 1; k < 11; k++) {
				// Adds 3 backgrounds x 10 frames = 30 names, 35 in all; list order sets the
				// progress steps.
				filesToScaleAndCrop.add("tlo" + String.format("%d", j) + "_klatka" + String.format("%d", k) + ".jpg");
			}
		}

	}

	/**
	 * Metoda pobierająca stałe skalowania na podstawie rozdzielczości ekranu
	 * (w trzech wariantach)
	 * 
	 */
	public static Point getResSizePoint(Context context) {
		// Get display resolution
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// These sizes follow the current orientation, hence the swap below for landscape.
		@SuppressWarnings("deprecation")
		int width = display.getWidth();  // deprecated
		@SuppressWarnings("deprecation")
		int height = display.getHeight(); // deprecated
		
		// Has to comapre Configuration, not width and height
		boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// 48 dp converted to pixels; density 2.0 gives 96 px.
		int navigationBarHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

		// Always returns a key present in resizeConsts: the exact size, then the size with the bar
		// height added, else 480x800, which is in the table.
		if (!landscape) {
			// Wariant pierwszy - rozdzielczość w trybie portrait
			Point pointOne = new Point(width, height);
			if (ScaleAndCropConsts.resizeConsts.containsKey(pointOne)) {
				// zwracamy pierwszy wariant
				return pointOne;
			} else {
				// Wariant drugi - rozdzielczość w trybie portrait + rozmiar
				// NavigationBar dla portretu
				Point pointTwo = new Point(width, height + navigationBarHeight);
				// Adds the bar height to the long side before retrying.
				if (ScaleAndCropConsts.resizeConsts.containsKey(pointTwo)) {
					// zwracamy drugi wariant
					return pointTwo;
				}
			}
		} else {
			// Wariant pierwszy - rozdzielczość w trybie landscape
			Point pointOne = new Point(height, width);
			if (ScaleAndCropConsts.resizeConsts.containsKey(pointOne)) {
				// zwracamy pierwszy wariant
				return pointOne;
			} else {
				// Wariant drugi - rozdzielczość landscape + rozmiar
				// NavigationBar dla landscape
				Point pointTwo = new Point(height + navigationBarHeight, width);
				// After the swap the bar height goes to the first (short) coordinate.
				if (ScaleAndCropConsts.resizeConsts.containsKey(pointTwo)) {
					// zwracamy drugi wariant
					return pointTwo;
				}
			}
		}
		// Wariant trzeci - zwracamy rozdzielczość 480x800
		Point pointThree = new Point(480, 800);
		// zwracamy trzeci wariant
		return pointThree;
	}

}
