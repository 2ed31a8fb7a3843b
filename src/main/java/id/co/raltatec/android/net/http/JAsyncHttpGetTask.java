/*
 * Runs a GET request in the background by passing the stored request, listener and both timeouts
 * to a JHttpResponseProducer.
 */
package id.co.raltatec.android.net.http;

public final class JAsyncHttpGetTask extends JAsyncHttpTask {

	public JAsyncHttpGetTask(JHttpGetRequest aHttpGetRequest,
			MAsyncHttpTaskListener aAsyncTaskListener) {
		super(aHttpGetRequest, aAsyncTaskListener);
	}

	@Override
	protected final Object doInBackground(Object[] aParams) {
		JHttpResponseProducer producer = new JHttpResponseProducer(iHttpRequest, iListener);
		producer.iConnectTimeout = iConnectTimeout;
		producer.iReadTimeout = iReadTimeout;
		// isCancelled() is read once here, as the producer starts, and passed in as a plain flag.
		return producer.generateGetResponse(isCancelled());
	}

}
