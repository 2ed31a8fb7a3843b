/*
 * Shows a message with an OK button and decides what happens after the user dismisses it.
 * newInstance stores the message and an exit flag in the arguments, and onCreate reads them back.
 * Both the OK button and cancelling call a registered listener if there is one; otherwise they
 * finish the activity when the exit flag is set. The instance is retained across configuration
 * changes, so a listener set through setStatusDialogFragmentClickListener stays on the same object
 * until onDestroy clears it.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class StatusDialogFragment extends BaseDialogFragment {
	
	private final static int mPopupStatusId = ViewUtil.getLayoutId("popup_raltatec_status");
	
	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	private static final String mExitActivityWhenClickedKey = "id.co.raltatec.android.sdk.ui.dialogfragment.exit_activity_when_clicked";
	
	private final int buttonOkId = ViewUtil.getId("btnOk");
	private final int labelStatusId = ViewUtil.getId("txtLabel");
	
	private String mMessage;
	private boolean mExitActivityWhenClicked;
	private StatusDialogFragmentClickListener mOnClickListener;
	
	private final String KTag = "StatusDialogFragment";
	
	/**
	 * The message and flag travel in the arguments bundle, not in fields, so onCreate can restore
	 * them from there.
	 */
	public static StatusDialogFragment newInstance(String aMessage, boolean aExitActivityWhenClicked) {		
		StatusDialogFragment statusDialog = new StatusDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupStatusId);
		args.putString(mMessageKey, aMessage);
		args.putBoolean(mExitActivityWhenClickedKey, aExitActivityWhenClicked);
		statusDialog.setArguments(args);
		return statusDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag, "onCreate");	
			
		super.onCreate(savedInstanceState);	
		// Retaining the instance keeps the listener and flags across rotation; onDestroyView pairs
		// with this by clearing the dismiss message.
		setRetainInstance(true);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mMessage = bundle.getString(mMessageKey);
			mExitActivityWhenClicked = bundle.getBoolean(mExitActivityWhenClickedKey);
		}		
	}
	
	/**
	 * The system calls this to get the DialogFragment's layout, regardless
	 * of whether it's being displayed as a dialog or an embedded fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// Inflate the DialogFragment's UI layout and setup its views
		super.onCreateView(inflater, container, savedInstanceState);
		
		Button btnOk = (Button) mView.findViewById(buttonOkId);
		TextView tvStatus = (TextView) mView.findViewById(labelStatusId);
		
		tvStatus.setText(mMessage);
		
		// Adds click event handler to the button
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so a listener that opens
				// another dialog does not stack it under this one.
				StatusDialogFragment.this.dismiss();
				
				// A listener takes precedence: when one is set, the exit flag is ignored and the
				// activity is not finished.
				if (mOnClickListener != null) {
					mOnClickListener.onOK();
				}
				else if (mExitActivityWhenClicked) {
					getActivity().finish();
				}
			}
		});

		return mView;
	}
	
	@Override
	public void onDestroyView() {
		NLog.d(KTag, "onDestroyView");
		
		//clear the dismiss message so a retained instance is not dismissed on view destruction
		if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		mOnClickListener = null;
		super.onDestroy();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling through back or an outside touch follows the same listener-then-flag rule as
		// the OK button, so both ways out behave alike.
		super.onCancel(dialog);
		
		if (mOnClickListener != null) {
			mOnClickListener.onOK();
		}
		else if (mExitActivityWhenClicked) {
			getActivity().finish();
		}
	}
	
	@Override
	public void onResume() {		
		super.onResume();	
	}
	
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
	
	public void setStatusDialogFragmentClickListener(StatusDialogFragmentClickListener listener) {
        mOnClickListener = listener;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        // Resets the window to wrap its content after rotation, overriding any size the base class
        // set.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Callers subclass this to react to OK or cancel in place of the default exit behaviour.
	 */
	public static abstract class StatusDialogFragmentClickListener {
		public abstract void onOK();
	}

}
