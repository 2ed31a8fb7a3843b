package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Non-cancelable loading dialog with a rotating image and a message. One static instance, the one
 * last requested, is shared by all callers.
 */
public class StaticLoadingDialogFragment extends BaseDialogFragment {
	
	public static final String KTag = "StaticLoadingDialogFragment";
	
	private final static int mPopupLoadingId = ViewUtil.getLayoutId("popup_raltatec_loading");
	
	private final static int mLoadingImageId = ViewUtil.getId("imgRefreshGif");
	
	private final static int mLoadingAnimId = ViewUtil.getAnimId("loading_rotate");
	
	private final static int mLabelStatusId =  ViewUtil.getId("txtLabel");
	
	private ImageView loadingImg;
	
	private static StaticLoadingDialogFragment mInstance;
	
	/**
	 * The message is static, so the latest arguments decide the text shown by the shared instance.
	 */
	private static String mMessage;
	private static final String mMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.message";
	private TextView tvStatus;
	
	private boolean mInterruptIfExist;
	
	public static StaticLoadingDialogFragment getInstance() {
		return mInstance;
	}
	
	/**
	 * Reuses the single instance, unless a screen still holds it, and only replaces its arguments
	 * with the new message.
	 */
	public static StaticLoadingDialogFragment getInstance(String aMessage) {		
		if (mInstance == null || mInstance.isAdded()) {
			mInstance = new StaticLoadingDialogFragment();
			mInstance.setCancelable(false);
		}
		
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupLoadingId);
		args.putString(mMessageKey, aMessage);
		mInstance.setArguments(args);
		
		return mInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so the shared instance survives configuration changes.
		setRetainInstance(true);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mMessage = bundle.getString(mMessageKey);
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
		loadingImg = (ImageView) mView.findViewById(mLoadingImageId);
		
		tvStatus = (TextView) mView.findViewById(mLabelStatusId);
		tvStatus.setText(mMessage);
		
		//Set animation of loading rotation
		Animation rotation = AnimationUtils.loadAnimation(getActivity(), mLoadingAnimId);
		// Overrides the animation resource so the rotation never stops while the dialog is shown.
		rotation.setRepeatCount(Animation.INFINITE);
		loadingImg.startAnimation(rotation);
		
		//set back button only for some dialog
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				boolean stopEvent;
						
				// Back is always consumed. Only when interrupt is enabled does it close the dialog
				// and finish the activity; otherwise it does nothing.
				if (keyCode == KeyEvent.KEYCODE_BACK ) {
					
		            if (event.getAction() == KeyEvent.ACTION_DOWN) 
		            {
		                NLog.d(KTag, "Back button pressed.");		                
		                if(mInterruptIfExist){
		                	// Allows state loss, since the activity is finished right after.
		                	StaticLoadingDialogFragment.this.dismissAllowingStateLoss();
		                    getActivity().finish();
		                }
		            }
		            
		            stopEvent = true;
				}
				else {
					stopEvent = false;
				}
				

				return stopEvent;
			}			
		});
		
		return mView;
	}
	
	@Override
	public void onDestroyView() {
		//clear the dismiss message so a retained instance is not dismissed on view destruction
		if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		loadingImg = null;
		tvStatus = null;
		super.onDestroy();
	}
	
	@Override
	public void onResume() {		
		super.onResume();	
	}
	
	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
	
	public void setInterruptIfExist(boolean interruptIfExist) {
		this.mInterruptIfExist= interruptIfExist;
	}
	
	public boolean interruptIfExist() {
		return this.mInterruptIfExist;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Keeps the dialog wrapped to its content after rotation. This does not call super.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

}
