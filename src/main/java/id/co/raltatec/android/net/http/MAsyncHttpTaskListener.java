package id.co.raltatec.android.net.http;

/**
 * Hears the end of one JAsyncHttpTask, on the UI thread.
 */
public interface MAsyncHttpTaskListener {

	/**
	 * aResponse is what doInBackground returned.
	 */
	void OnComplete(JAsyncHttpTask aTask, JHttpResponse aResponse);

	/**
	 * AsyncTask calls exactly one of the two for each task.
	 */
	void OnCancelled(JAsyncHttpTask aTask);
}
