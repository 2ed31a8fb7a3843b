package id.co.raltatec.android.payment.google;

/**
 * A Runnable carrying one flag, handed to onRun when it runs.
 */
public abstract class BoolRunnable implements Runnable {

	/**
	 * Fixed at construction, so every run of the same instance passes the same value.
	 */
	private final boolean mFlag;

	public BoolRunnable(boolean aFlag) {
		mFlag = aFlag;
	}

	@Override
	public void run() {
		onRun(mFlag);
	}

	public abstract void onRun(boolean aFlag);

}
