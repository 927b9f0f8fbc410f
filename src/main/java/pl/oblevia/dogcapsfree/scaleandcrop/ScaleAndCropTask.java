package pl.oblevia.dogcapsfree.scaleandcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Zadanie skalowania i cropowania. Skaluje i cropuje nałożenia i tła
 *
 */
public class ScaleAndCropTask extends IgnitedAsyncTask<Context, Void, Integer, Boolean> {
	
	Context context;

	/**
	 * Errors from prepareImagesCache are caught and only printed; true is returned when it
	 * completed, false when it threw.
	 */
	@Override
	protected Boolean run(Void... arg0) throws Exception {
		// Pobieramy aktualny Context
		try {
			context = getContext();
			prepareImagesCache();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}

	/**
	 * Passes result to the listener.
	 */
	@Override
	protected void onCompleted(Context context, Boolean result) {
		
		// Notyfikujemy kontekst
		if (context instanceof ScaleAndCropTaskInterface) {
			// Wywołujemy metodę interfejsu - notyfikacja kontekstu o zakończeniu zadania
			((ScaleAndCropTaskInterface) context).scaleAndCropFinished(result);
		}
		
	}

	@Override
	protected void onError(Context context, Exception e) {
		
		e.printStackTrace();
		if (context instanceof ScaleAndCropTaskInterface) {
			// Wywołujemy metodę interfejsu - notyfikacja kontekstu o błędzie
			((ScaleAndCropTaskInterface) context).scaleAndCropError(e.getMessage());
		}
	}


	@Override
	protected void onProgress(Context context, Integer... values)
	{
		super.onProgress(context, values);
		// values[0] is a percentage from 1 to 100.
		if (context instanceof ScaleAndCropTaskInterface) {
			// Wywołujemy metodę interfejsu - notyfikacja kontekstu o postępie zadania
			((ScaleAndCropTaskInterface) context).scaleAndCropProgress(values[0]);
		}
	}

	private void prepareFrames() throws IOException {
    	// Do skalowania używamy stałych
    	ScaleAndCropParams scaleAndCropParams;
    	// Pobieramy rozdzielczość dla tego urządzenia
    	Point res_size_point = ScaleAndCropConsts.getResSizePoint(context);
    	// Pobieramy stałe na podstawie rozdzielczości
    	scaleAndCropParams = ScaleAndCropConsts.resizeConsts.get(res_size_point);

    	// Pobieramy parametry zasobu i ew. skalujemy na tej podstawie
    	BitmapFactory.Options bounds = new BitmapFactory.Options();
    	
    	for(int i=0; i<ScaleAndCropConsts.filesToScaleAndCrop.size(); i++) {
    		String asset = ScaleAndCropConsts.filesToScaleAndCrop.get(i);
    		InputStream assetStream = context.getAssets().open(asset);
    		Bitmap in = BitmapFactory.decodeStream(assetStream, null, bounds);
    		assetStream.close();
    		// W tym miejscu w razie czego skalujemy...
            
            // Inicjalizacja nowego parametru
            ScaleAndCropParams scaleAndCropParamsNew = new ScaleAndCropParams(scaleAndCropParams); 
            
            // Example: a 400 px wide image turns target width 536 into 268, with no cuts.
            if ((in.getWidth() < ScaleAndCropConsts.sourceSizePoint.x) && (in.getHeight() < ScaleAndCropConsts.sourceSizePoint.y)) {
            	// Resetujemy wartości cut
            	scaleAndCropParamsNew.zeroCuts();
            	// Skalujemy / współczyniki
            	scaleAndCropParamsNew.scaleX *= (float)in.getWidth() / ScaleAndCropConsts.sourceSizePoint.x;
            	scaleAndCropParamsNew.scaleY *= (float)in.getHeight() / ScaleAndCropConsts.sourceSizePoint.y;
            }
            
    		in = ScaleAndCropImage.getInstance().scaleAndCrop(in, scaleAndCropParamsNew);
    		// Outputs get a "_" prefix in private storage, which removeAllFiles cleared first.
    		FileOutputStream out = context.openFileOutput("_" + asset, Context.MODE_PRIVATE);
    		// Extension compared ignoring case; anything but jpg is written as PNG, which ignores
    		// quality.
    		if (getFileExt(asset).equalsIgnoreCase("jpg"))
    		{
    			in.compress(Bitmap.CompressFormat.JPEG, 90, out);
    		} else
    		{
    			in.compress(Bitmap.CompressFormat.PNG, 90, out);
    		}
    		out.close();
    		// Integer division over 35 files: the first gives 2, the last 100.
    		int progress = (i + 1) * 100 / ScaleAndCropConsts.filesToScaleAndCrop.size();
    		publishProgress(progress);
    		
    	}

	}
	
	/**
	 * Tworzy cache zdjęć - scale, crop and save
	 *
	 */
	private void prepareImagesCache() throws IOException {
		
		// Deletes every file in the app files directory, not only earlier outputs.
		removeAllFiles();
		prepareFrames();


	}
	
	private void removeAllFiles() {
        File dir = context.getFilesDir();
        String[] children = context.fileList();
        for (int i = 0; i < children.length; i++) {
            String filename = children[i];   
            File file = new File(dir, filename);
            if (file.exists()) {
            	file.delete();
            }
        }
	}

	public String getFileExt(String FileName)
	{
	// Without a dot lastIndexOf gives -1, so the whole name is returned.
	return FileName.substring(FileName.lastIndexOf(".") + 1, FileName.length());
	}
	
}
