package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;

/**
 * Base of the SDK dialogs: inflates the layout named in the arguments into mView, holds the
 * click handler and the listener that hears a user cancel (back key or outside touch). A removal
 * from code does not reach the listener. It keeps the window's size on a configuration change and
 * a retained dialog across it, and drops both callbacks when destroyed.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	public interface MGDialogFragmentListener {
		void onDismiss();
	}

	protected static final String KLayoutResourceKey = "id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource";

	protected View mView;
	protected View.OnClickListener mClickHandler;
	protected MGDialogFragmentListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so the style applies before the dialog is built.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every subclass must put KLayoutResourceKey in the arguments. Without arguments this line
		// throws.
		mView = inflater.inflate(getArguments().getInt(KLayoutResourceKey), container, false);
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Null when the fragment is embedded rather than shown as a dialog.
		if (getDialog() != null) {
			// Sized in onStart, when the dialog window exists and is about to show.
			getDialog().getWindow().setLayout(adjustWidthSize(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Width of the dialog window; subclasses that fill the screen return MATCH_PARENT.
	 */
	protected int adjustWidthSize() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getDialog() != null) {
			// Applied again so a configuration change does not leave the window at the theme's
			// width.
			getDialog().getWindow().setLayout(adjustWidthSize(), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onDestroyView() {
		// A retained dialog would otherwise be dismissed with its view on a configuration change.
		if ((getDialog() != null) && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Cleared so a retained instance holds no caller callbacks after it is destroyed.
		mClickHandler = null;
		mListener = null;
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only user cancels arrive here, because dismiss() called from code skips onCancel.
		super.onCancel(dialog);
		if (mListener != null) {
			mListener.onDismiss();
		}
	}

	/**
	 * Shows the game's logo, named by the manifest (default ic_game_logo); nothing if it is missing.
	 */
	protected void setGameLogo(ImageView aImageView) {
		Activity lActivity = getActivity();
		int lLogoId = lActivity.getResources().getIdentifier(ManifestData.getGameLogoImg(lActivity), "drawable",
				lActivity.getPackageName());
		// An id of 0 means no drawable of that name exists in the app package.
		if (lLogoId != 0) {
			aImageView.setImageResource(lLogoId);
		}
	}

	protected void showConnectingToPlatformDialog(boolean aInterruptIfExists) {
		SdkUtils.showConnectingToPlatformDialog(getActivity(), aInterruptIfExists);
	}

	protected void hideLoadingDialog() {
		SdkUtils.hideLoadingDialog(getActivity());
	}

	public void setClickHandler(View.OnClickListener aClickHandler) {
		mClickHandler = aClickHandler;
	}

	public void setListener(MGDialogFragmentListener aListener) {
		mListener = aListener;
	}
}
