/*
 * Shows the message from newInstance with OK and Cancel buttons and reports the choice to one
 * ConfirmDialogFragmentClickListener. Each button dismisses the dialog and then calls onOK or
 * onCancel. A back press or outside touch goes through onCancel, which tells the base listener
 * first and then this listener. The listener lives with the retained instance and is dropped in
 * onDestroy.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Question with OK and Cancel. Back or an outside touch counts as Cancel.
 */
public class ConfirmDialogFragment extends BaseDialogFragment {

	private static final String KTag = "ConfirmDialogFragment";

	private static final int mPopupConfirmId = ViewUtil.getLayoutId("popup_confirm");

	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";

	private final int buttonOkId = ViewUtil.getId("btnOk");
	private final int buttonCancelId = ViewUtil.getId("btnCancel");
	private final int labelMessageId = ViewUtil.getId("txtLabel");

	private String mMessage;
	private ConfirmDialogFragmentClickListener mOnClickListener;

	public static ConfirmDialogFragment newInstance(String aMessage) {
		ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupConfirmId);
		args.putString(mMessageKey, aMessage);
		confirmDialog.setArguments(args);
		return confirmDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so the message and the listener survive a configuration change while the dialog
		// stays on screen.
		setRetainInstance(true);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// The message is kept in the arguments, which stay with the fragment when it is
			// re-created.
			mMessage = bundle.getString(mMessageKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Button btnOk = (Button) mView.findViewById(buttonOkId);
		Button btnCancel = (Button) mView.findViewById(buttonCancelId);
		TextView txtLabel = (TextView) mView.findViewById(labelMessageId);

		txtLabel.setText(mMessage);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing does not trigger onCancel, so each button reports exactly one choice.
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onOK();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnClickListener != null) {
					mOnClickListener.onCancel();
				}
			}
		});

		return mView;
	}

	@Override
	public void onDestroy() {
		// Cleared as the base class clears its own callbacks, so a destroyed dialog calls nothing.
		mOnClickListener = null;
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel reaches both listeners: the base listener's onDismiss runs first, then this
		// listener's onCancel.
		super.onCancel(dialog);
		if (mOnClickListener != null) {
			mOnClickListener.onCancel();
		}
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	public void setConfirmDialogFragmentClickListener(ConfirmDialogFragmentClickListener aListener) {
		mOnClickListener = aListener;
	}

	/**
	 * An abstract class with two abstract methods, so every subclass must handle both OK and
	 * Cancel.
	 */
	public static abstract class ConfirmDialogFragmentClickListener {
		public abstract void onOK();

		public abstract void onCancel();
	}
}
