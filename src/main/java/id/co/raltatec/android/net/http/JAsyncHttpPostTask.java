/*
 * Runs a POST request off the UI thread. The timeouts set on the task are copied into a new
 * JHttpResponseProducer, and the producer's response becomes the task result.
 */
package id.co.raltatec.android.net.http;

public final class JAsyncHttpPostTask extends JAsyncHttpTask {

	public JAsyncHttpPostTask(JHttpPostRequest aHttpPostRequest,
			MAsyncHttpTaskListener aAsyncTaskListener) {
		super(aHttpPostRequest, aAsyncTaskListener);
	}

	@Override
	protected final Object doInBackground(Object[] aParams) {
		JHttpResponseProducer producer = new JHttpResponseProducer(iHttpRequest, iListener);
		producer.iConnectTimeout = iConnectTimeout;
		producer.iReadTimeout = iReadTimeout;
		return producer.generatePostResponse(isCancelled());
	}

}
