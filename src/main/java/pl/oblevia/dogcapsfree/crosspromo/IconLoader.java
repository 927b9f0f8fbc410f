/*
 * One-shot background download of an icon. load starts the task on the thread pool; doInBackground
 * decodes the stream into a BitmapDrawable built with the given Resources; onPostExecute hands a
 * non-null result to the subclass's onLoaded on the main thread. An AsyncTask runs only once, so
 * every load needs a new instance.
 */
package pl.oblevia.dogcapsfree.crosspromo;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an icon from its URL off the main thread; onLoaded gets it on the main thread. A failed
 * load leaves the row without an icon.
 */
public abstract class IconLoader extends AsyncTask<String, Void, Drawable> {
	/**
	 * Given to BitmapDrawable so the icon is scaled for the display's density.
	 */
	private final Resources resources;

	public IconLoader(Resources resources) {
		this.resources = resources;
	}

	public void load(String url) {
		// A null or empty URL starts nothing, and onLoaded is then never called.
		if (url != null && url.length() > 0)
			executeOnExecutor(THREAD_POOL_EXECUTOR, url);
	}

	@Override
	protected Drawable doInBackground(String... urls) {
		try {
			InputStream in = new URL(urls[0]).openStream();
			try {
				return new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Returning null makes onPostExecute skip onLoaded.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Drawable icon) {
		if (icon != null)
			onLoaded(icon);
	}

	protected abstract void onLoaded(Drawable icon);
}
