package com.github.ignition.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Stand-in for the task library's context-aware AsyncTask (the library is not served here), with
 * what ScaleAndCropTask uses: run() works in the background, and its result goes to onCompleted,
 * or its exception to onError, on the main thread with the connected context.
 */
public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
		extends AsyncTask<ParameterT, ProgressT, ReturnT> {
	private ContextT context;
	private Exception error;
	private volatile boolean running;

	public void connect(ContextT context) {
		this.context = context;
	}

	public ContextT getContext() {
		return context;
	}

	public boolean isRunning() {
		return running;
	}

	protected abstract ReturnT run(ParameterT... params) throws Exception;

	protected void onCompleted(ContextT context, ReturnT result) {
	}

	protected void onError(ContextT context, Exception error) {
	}

	protected void onProgress(ContextT context, ProgressT... values) {
	}

	@Override
	protected void onPreExecute() {
		running = true;
	}

	@Override
	protected ReturnT doInBackground(ParameterT... params) {
		try {
			return run(params);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(ProgressT... values) {
		onProgress(context, values);
	}

	@Override
	protected void onPostExecute(ReturnT result) {
		running = false;
		if (error != null)
			onError(context, error);
		else
			onCompleted(context, result);
	}

	@Override
	protected void onCancelled() {
		running = false;
	}
}
