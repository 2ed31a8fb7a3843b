package id.co.raltatec.android.net.http;

import android.os.AsyncTask;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.Constants;

/**
 * A table of slots, each holding one request package and the task that runs it. Slots run
 * concurrently; each reports to the listener on the UI thread with its index.
 */
public class JHttpTaskManager {
	private static final String KTag = "JHttpTaskManager";

	private final MHttpTaskManagerListener iListener;

	/**
	 * A loaded request waiting for Execute. It is cleared once sent, while iTasks holds the task
	 * running it.
	 */
	private final JHttpRequest[] iPckgs;

	private final JAsyncHttpTask[] iTasks;

	/**
	 * Maps each task back to its slot. A task that no longer holds its slot (taken over by a
	 * later Execute) is not heard.
	 */
	private final MAsyncHttpTaskListener iTaskListener = new MAsyncHttpTaskListener() {
		@Override
		public void OnComplete(JAsyncHttpTask aTask, JHttpResponse aResponse) {
			// A negative index means the slot has been taken over, so the event is dropped.
			int index = IndexOf(aTask);
			if (index >= 0) {
				// The slot is freed before the listener is told, so the listener may Execute that
				// slot again.
				iTasks[index] = null;
				iListener.OnComplete(JHttpTaskManager.this, index, aResponse);
			}
		}

		@Override
		public void OnCancelled(JAsyncHttpTask aTask) {
			int index = IndexOf(aTask);
			if (index >= 0) {
				iTasks[index] = null;
				iListener.OnCancelled(JHttpTaskManager.this, index);
			}
		}
	};

	/**
	 * The slot count is fixed. A negative aSlots throws NegativeArraySizeException.
	 */
	public JHttpTaskManager(int aSlots, MHttpTaskManagerListener aListener) {
		iListener = aListener;
		iPckgs = new JHttpRequest[aSlots];
		iTasks = new JAsyncHttpTask[aSlots];
	}

	/** Loads a GET or POST request into the slot; Execute sends it. */
	public void SetPckg(int aIndex, JHttpRequest aRequest) {
		// An out-of-range index is logged and ignored. A null request clears the slot.
		if (IsValid(aIndex)) {
			iPckgs[aIndex] = aRequest;
		}
	}

	/**
	 * Sends the package loaded in the slot. A busy slot is taken over: with aCancelRunning the
	 * earlier task is cancelled, otherwise it runs to its end unheard.
	 */
	public void Execute(int aIndex, boolean aCancelRunning, int aConnectTimeout, int aReadTimeout) {
		if (!IsValid(aIndex) || iPckgs[aIndex] == null) {
			return;
		}
		JHttpRequest request = iPckgs[aIndex];
		// Taken out of the slot, so a second Execute without a new SetPckg does nothing.
		iPckgs[aIndex] = null;
		if (aCancelRunning && iTasks[aIndex] != null) {
			// cancel(false) does not interrupt the worker. The earlier task's OnCancelled goes
			// unheard, since the slot holds the new task by then.
			iTasks[aIndex].cancel(false);
		}
		// Any request that is not a JHttpPostRequest is cast to JHttpGetRequest, so it must be one
		// of the two.
		JAsyncHttpTask task = request instanceof JHttpPostRequest
				? new JAsyncHttpPostTask((JHttpPostRequest) request, iTaskListener)
				: new JAsyncHttpGetTask((JHttpGetRequest) request, iTaskListener);
		task.SetTimeouts(aConnectTimeout, aReadTimeout);
		// The slot takes the new task before it starts, so events from the earlier task no longer
		// match.
		iTasks[aIndex] = task;
		// The thread pool lets slots run in parallel, not one after another as plain execute()
		// would.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Sends every loaded package, with the default timeouts. */
	public void Execute() {
		for (int i = 0; i < iPckgs.length; i++) {
			if (iPckgs[i] != null) {
				// Cancels whatever already runs in the slot.
				Execute(i, true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
			}
		}
	}

	/** Cancels every running slot; each one reports OnCancelled. */
	public void CancelAll() {
		// Packages loaded but not yet sent stay in their slots.
		for (JAsyncHttpTask task : iTasks) {
			if (task != null) {
				task.cancel(false);
			}
		}
	}

	private int IndexOf(JAsyncHttpTask aTask) {
		for (int i = 0; i < iTasks.length; i++) {
			// Tasks are matched by identity.
			if (iTasks[i] == aTask) {
				return i;
			}
		}
		return -1;
	}

	private boolean IsValid(int aIndex) {
		if (aIndex < 0 || aIndex >= iTasks.length) {
			NLog.e(KTag, "Slot " + aIndex + " is out of range 0.." + (iTasks.length - 1) + "; ignored.");
			return false;
		}
		return true;
	}
}
