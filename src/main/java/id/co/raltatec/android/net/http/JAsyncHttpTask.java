package id.co.raltatec.android.net.http;

import android.os.AsyncTask;

/**
 * Runs one HTTP request in the background and hands the JHttpResponse that doInBackground returns
 * to the listener on the UI thread.
 */
public abstract class JAsyncHttpTask extends AsyncTask<Object, Void, Object> {

	protected final JHttpRequest iHttpRequest;

	protected final MAsyncHttpTaskListener iListener;

	/** Timeouts in milliseconds for the producer; 0 means no timeout. */
	protected int iConnectTimeout;

	/**
	 * Same units and meaning of 0 as iConnectTimeout.
	 */
	protected int iReadTimeout;

	public JAsyncHttpTask(JHttpRequest aHttpRequest, MAsyncHttpTaskListener aListener) {
		iHttpRequest = aHttpRequest;
		iListener = aListener;
	}

	/**
	 * Package-private so only the manager sets them. They must be set before execute, since
	 * doInBackground reads them on the worker thread.
	 */
	final void SetTimeouts(int aConnectTimeout, int aReadTimeout) {
		iConnectTimeout = aConnectTimeout;
		iReadTimeout = aReadTimeout;
	}

	@Override
	protected void onPostExecute(Object aResult) {
		// Only called when not cancelled. The cast requires doInBackground to return a
		// JHttpResponse or null.
		iListener.OnComplete(this, (JHttpResponse) aResult);
	}

	@Override
	protected void onCancelled(Object aResult) {
		// With a cancel, AsyncTask calls this instead of onPostExecute, and the result is dropped.
		iListener.OnCancelled(this);
	}
}
