package id.co.raltatec.android.net.http;

/**
 * Hears the slots of a JHttpTaskManager, on the UI thread.
 */
public interface MHttpTaskManagerListener {

	/** The response is never null; a failed exchange has a negative TError number as status. */
	void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse);

	/**
	 * Only the task still holding aIndex reports, and the slot is already free.
	 */
	void OnCancelled(JHttpTaskManager aManager, int aIndex);

	void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage);
}
