/*
 * Scales a bitmap to exact pixel dimensions and trims pixel margins from its edges, in either
 * order, through one shared instance from getInstance that holds no other state.
 */
package pl.oblevia.dogcapsfree.scaleandcrop;

import android.graphics.Bitmap;

public class ScaleAndCropImage {
	
	private static volatile ScaleAndCropImage instance = null;
 
	/**
	 * Blokada double-checked
	 * 
	 */
	public static ScaleAndCropImage getInstance() {
		// Double-checked locking; the volatile field makes a thread that skips the lock see a
		// fully built instance.
		if (instance == null) {
			synchronized(ScaleAndCropImage.class) {
				if (instance == null) {
					instance = new ScaleAndCropImage();
				}
			}
		}
		return instance;
	}
 
	private ScaleAndCropImage() {}
	
	/**
	 * Metoda obcinająca
	 * 
	 * @param source Bitmapa którą obcinamy
	 * @param cutLeft Obcięcie z lewej
	 * @param cutRight Obcięcie z prawej
	 * @param cutTop Obcięcie z góry
	 * @param cutBottom Obcięcie z dołu
	 */
	public Bitmap crop(Bitmap source, int cutLeft, int cutTop, int cutRight, int cutBottom) {

		// Keeps what remains between the margins, e.g. width 800 with cuts 40 and 40 gives 720;
		// createBitmap rejects a result that is not positive.
		int w = source.getWidth() - cutLeft - cutRight;
		int h = source.getHeight() - cutTop - cutBottom;

		return Bitmap.createBitmap(source, cutLeft, cutTop, w, h);
	}
	
	public Bitmap scale(Bitmap source, int scaleW, int scaleH) {
		
		// The false flag turns off bilinear filtering when resizing.
		return Bitmap.createScaledBitmap(source, scaleW, scaleH, false);
	}

	public Bitmap scaleAndCrop(Bitmap source, int scaleW, int scaleH, int cutLeft, int cutTop, int cutRight, int cutBottom) {

		Bitmap target = Bitmap.createScaledBitmap(source, scaleW, scaleH, false); 

		// Cuts here are measured on the scaled bitmap, not the source.
		target = crop(target, cutLeft, cutTop, cutRight, cutBottom);

		return target;
	}

	
	public Bitmap scaleAndCrop(Bitmap source, ScaleAndCropParams params) {

		// The casts truncate the float fields toward zero.
		Bitmap target = Bitmap.createScaledBitmap(source, (int) params.scaleX, (int) params.scaleY, false); 

		target = crop(target, (int) params.cutLeft, (int) params.cutTop, (int) params.cutRight, (int) params.cutBottom);

		return target;
	}

	public Bitmap cropAndScale(Bitmap source, int cutLeft, int cutTop, int cutRight, int cutBottom, int scaleW, int scaleH) {

		// Here cuts are measured on the source, and the scale sets the final size.
		Bitmap target = crop(source, cutLeft, cutTop, cutRight, cutBottom);

		target = Bitmap.createScaledBitmap(target, scaleW, scaleH, false); 

		return target;
	}
	

}
