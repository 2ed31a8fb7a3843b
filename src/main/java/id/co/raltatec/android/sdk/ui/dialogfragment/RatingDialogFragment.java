/*
 * Shows a star-rating popup with a message and reports the result to a listener. Submitting with a
 * rating above zero dismisses the dialog and passes the rating on, while the cancel button, back
 * press or an outside touch report a cancel. newInstance stores the message in the arguments,
 * onCreate reads it and retains the instance across configuration changes, and onCreateView wires
 * the buttons on the base class view. The listener comes through its setter and is dropped in
 * onDestroy.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

public class RatingDialogFragment extends BaseDialogFragment
{
	private final String KTag = "RatingDialogFragment";

	public static abstract class RatingDialogFragmentListener
	{
		public abstract void onSubmit(float aValue);
		public abstract void onCancel();
	}

	private static final String mRatingMessageKey 	= "id.co.raltatec.android.sdk.ui.dialogfragment.rating_message";

	private RatingDialogFragmentListener mOnClickListener;
	private String mMessage;

	private static final int ratingBarDialogId 			= ViewUtil.getLayoutId("popup_raltatec_rating_bar");
	private final int buttonSubmitId							= ViewUtil.getId("btnSubmit");
	private final int buttonCancelId							= ViewUtil.getId("btnCancel");
	private final int ratingBarId									= ViewUtil.getId("ratingBar");
	private final int labelStatusId								= ViewUtil.getId("txtLabel");
	

	public static RatingDialogFragment newInstance(String aMessage)
	{
		RatingDialogFragment ratingDialog = new RatingDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, ratingBarDialogId);
    args.putString(mRatingMessageKey, aMessage);
    ratingDialog.setArguments(args);

		return ratingDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
    NLog.d(KTag, "onCreate");
		super.onCreate(savedInstanceState);
		// Retaining keeps the message and the listener across a rotation instead of recreating the
		// fragment without them.
		this.setRetainInstance(true);

		Bundle bundle = this.getArguments();
		if( bundle != null )
		{
			mMessage = bundle.getString(mRatingMessageKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		Button btnOk = (Button)mView.findViewById(buttonSubmitId);
		Button btnCancel = (Button)mView.findViewById(buttonCancelId);

    final RatingBar ratingBar = (RatingBar)mView.findViewById(ratingBarId);
    // The rating restarts at 0 each time the view is built, so submit does nothing until a star is
    // picked.
    ratingBar.setRating(0);  // reset the rating
    // setting color palette to rating bar
    LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
    // A RatingBar's progress drawable holds three layers, background, secondary progress and
    // filled progress at indexes 0, 1 and 2, and each layer gets its own tint.
    stars.getDrawable(2).setColorFilter(Color.parseColor("#26ce61"), PorterDuff.Mode.SRC_ATOP);
    stars.getDrawable(1).setColorFilter(Color.parseColor("#FFFF00"), PorterDuff.Mode.SRC_ATOP);
    stars.getDrawable(0).setColorFilter(Color.parseColor("#BDC3C7"), PorterDuff.Mode.SRC_ATOP);    
    
		TextView txtLabel = (TextView)mView.findViewById(labelStatusId);
		txtLabel.setText(mMessage);

		
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				if( mOnClickListener != null )
				{
				  // A zero rating is ignored. dismiss runs before onSubmit, so the callback
				  // happens with the dialog already closing.
				  if (ratingBar.getRating() > 0) {
  					dismiss();
  					mOnClickListener.onSubmit(ratingBar.getRating());
				  }
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				// The cancel button dismisses rather than cancels, so the onCancel override is not
				// triggered and the listener hears a single cancel.
				dismiss();
				if( mOnClickListener != null )
					mOnClickListener.onCancel();
			}
		});
		
		return mView;
	}
	
	@Override
	public void onDestroyView()
	{
    NLog.d(KTag, "onDestroyView");
  	// For a retained dialog, clearing the dismiss message keeps the dialog from being dismissed
  	// when its view is torn down during a rotation.
  	if (getDialog() != null && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
	  super.onDestroyView();
	}

  @Override
	public void onDestroy() 
	{
		mOnClickListener = null;
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
	  // Reached on back press or outside touch; the listener hears it the same way as the cancel
	  // button.
	  super.onCancel(dialog);
		if( mOnClickListener != null )
			mOnClickListener.onCancel();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	public void showDialog(FragmentManager aFrgMgr)
	{
		show(aFrgMgr, KTag);
	}

	public void setRatingDialogFragmentListener(RatingDialogFragmentListener aOnClickListener)
	{
		mOnClickListener = aOnClickListener;
	}
	
  /**
   * Reapplies wrap_content sizing after a rotation so the window fits the new orientation.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    // Force the dialog to resize to wrap_content for both landscape & portrait
    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }
}
