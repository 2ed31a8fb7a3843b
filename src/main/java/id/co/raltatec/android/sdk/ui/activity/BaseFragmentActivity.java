package id.co.raltatec.android.sdk.ui.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;

/**
 * Base of the SDK's activities: preferences, platform, loading dialogs, the check for an open
 * dialog, and the web view whose closing is handed to the listener given with it.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected SharedPreferencesManager mPrefsManager;
	protected int mBlankActvityLayoutId = ViewUtil.getLayoutId("activity_blank");

	/** Listeners of the open web views, by request code; each is called once when its view closes. */
	private final SparseArray<BaseDialogFragment.MGDialogFragmentListener> mWebviewListeners = new SparseArray<BaseDialogFragment.MGDialogFragmentListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, so getMgToken works only after this onCreate has run.
		mPrefsManager = SharedPreferencesManager.getInstance(this);
	}

	public SupportedPlatforms.Platform getPlatform() {
		return ManifestData.getPlatform(this);
	}

	public String getMgToken() {
		return mPrefsManager.loadMgToken();
	}

	public void showConnectingToPlatformDialog(boolean aInterruptIfExists) {
		SdkUtils.showConnectingToPlatformDialog(this, aInterruptIfExists);
	}

	public void showLoadingDialog(String aMessage, boolean aInterruptIfExists) {
		SdkUtils.showLoadingDialog(this, aMessage, aInterruptIfExists);
	}

	public void hideLoadingDialog() {
		SdkUtils.hideLoadingDialog(this);
	}

	/**
	 * True when aDialog is of the class named aName and is still on screen or being shown; a dialog
	 * that was removed or dismissed does not count.
	 */
	public boolean isDialogAlreadyOpened(DialogFragment aDialog, String aName) {
		// Matched by simple class name only, so same-named classes in different packages count
		// alike.
		if (aDialog == null || !aDialog.getClass().getSimpleName().equals(aName)) {
			return false;
		}
		return (aDialog.isAdded() && !aDialog.isRemoving())
				|| (aDialog.getDialog() != null && aDialog.getDialog().isShowing());
	}

	public void launchWebviewActivity(String aUrl, BaseDialogFragment.MGDialogFragmentListener aOnClose) {
		// Every caller of this overload shares one request code, so two of these launches at once
		// share one listener slot.
		launchWebviewActivity(aUrl, Constants.KMgWebViewRequestCode, aOnClose);
	}

	/**
	 * Opens aUrl in the web view; when it closes, aOnClose (if any) is called once.
	 */
	public void launchWebviewActivity(String aUrl, int aRequestCode, BaseDialogFragment.MGDialogFragmentListener aOnClose) {
		Intent lIntent = new Intent(this, RaltatecWebViewActivity.class);
		lIntent.putExtra(Constants.KMgWebviewUrl, aUrl);
		// A second launch with the same code replaces the earlier listener, which is then never
		// called. A null aOnClose stores null, so nothing runs on close.
		mWebviewListeners.put(aRequestCode, aOnClose);
		startActivityForResult(lIntent, aRequestCode);
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		// The listener map lives in this instance. If the activity is recreated while the web view
		// is open, the map is empty and no listener runs.
		BaseDialogFragment.MGDialogFragmentListener lOnClose = mWebviewListeners.get(aRequestCode);
		// Removed before the call, so each listener runs at most once. A code with no entry only
		// reaches super.
		mWebviewListeners.remove(aRequestCode);
		// Runs whatever the result code is, a cancelled web view included.
		if (lOnClose != null) {
			lOnClose.onDismiss();
		}
	}
}
