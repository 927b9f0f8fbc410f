/*
 * Process-wide singleton that keeps the cross-promo set as JSON in a private preferences file,
 * together with the time of the last successful download. initialize must be called before any
 * other method, since every read and write goes through the context it stores. ifDownloadNewData
 * tells when downloadData is due. downloadData fetches the set for the project id, saves the set
 * and the time, then asks the context to refresh if it is a CrossPromoRefreshable.
 */
package pl.oblevia.dogcapsfree.crosspromo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import pl.oblevia.dogcapsfree.R;

/**
 * Keeps the project's cross-promo set in the app's preferences, and downloads it again from the
 * cross-promo server once a day.
 */
public class CrossPromoLogic {
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	static final long DOWNLOAD_PERIOD = 24 * 60 * 60 * 1000L;
	private static final String PREFERENCES = "crosspromo";
	private static final String KEY_SET = "set";
	private static final String KEY_DOWNLOADED = "downloaded";
	private static final CrossPromoLogic instance = new CrossPromoLogic();

	private final Gson gson = new Gson();
	private String projectId;
	private Context context;

	public static CrossPromoLogic getInstance() {
		return instance;
	}

	public void initialize(String projectId, Context context) {
		this.projectId = projectId;
		this.context = context;
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The saved set, or null when none was saved. */
	public CrossPromoSet getCrossPromoSet() {
		String json = preferences().getString(KEY_SET, null);
		// Gson maps the JSON keys onto the CrossPromoSet fields by name.
		return json == null ? null : gson.fromJson(json, CrossPromoSet.class);
	}

	public void saveCrossPromoSet(CrossPromoSet set) {
		// commit writes synchronously, so a getCrossPromoSet right after it returns the new set.
		preferences().edit().putString(KEY_SET, gson.toJson(set)).commit();
	}

	/** True when no download has succeeded yet, or the last one is older than a day. */
	public boolean ifDownloadNewData() {
		// With no stored time the default of 0 makes a download due. Example: a time stored 25 h
		// ago gives 90,000,000, which is more than 86,400,000.
		return System.currentTimeMillis() - preferences().getLong(KEY_DOWNLOADED, 0) > DOWNLOAD_PERIOD;
	}

	/**
	 * Fetches the project's set in the background and saves it with the time; then a screen that
	 * is a CrossPromoRefreshable shows it. A failed download keeps the saved set.
	 */
	public void downloadData() {
		// The context and address are taken now, so the screen that asked gets the refresh even if
		// initialize is later called with another context.
		final Context screen = context;
		// The project id is appended to the server setting as it is.
		final String address = screen.getString(R.string.crosspromo_server) + projectId;
		// executeOnExecutor with the thread pool means this task does not wait behind other
		// AsyncTasks on the serial executor.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Reader reader = new InputStreamReader(new URL(address).openStream(), "UTF-8");
					try {
						CrossPromoSet set = gson.fromJson(reader, CrossPromoSet.class);
						// Gson returns null for empty input. Then nothing is saved and the time is
						// not updated, so a download stays due.
						if (set == null)
							return false;
						saveCrossPromoSet(set);
						// The time is stored only after the set, so a failure between the two
						// writes leaves a download still due.
						preferences().edit().putLong(KEY_DOWNLOADED, System.currentTimeMillis()).commit();
						return true;
					} finally {
						reader.close();
					}
				} catch (Exception e) {
					// Any failure, network or parse, returns false; the saved set and time stay as
					// they were.
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean downloaded) {
				// Runs on the main thread. Only a successful download refreshes, and only when the
				// captured context is refreshable.
				if (downloaded && screen instanceof CrossPromoRefreshable)
					((CrossPromoRefreshable) screen).refreshData();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
