/*
 * Shows a dialog with one payment-channel button for each supported channel and reports the tapped
 * channel to a listener. newInstance packs the layout id, channel count, SKU and member into the
 * arguments, and onCreate unpacks them. The channel list and the listener are passed through
 * setters instead, so they must be set before showDialog: onCreateView iterates the list, and each
 * button's click calls the listener. onCreateView builds each row entry through
 * createNewChannelButton, and cancelling the dialog finishes the host activity.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSupportedChannel;

import java.util.List;

public class PaymentChannelsDialogFragment extends BaseDialogFragment
{
	public static final String KTag = "PaymentChannelsDialogFragment";

	/**
	 * Callback for a button tap; it receives the same channel object that was in the list given to
	 * setSupportedChannelList.
	 */
	public interface PaymentChannelsDialogFragmentListener {
		public void onChannelSelected(SSupportedChannel channel);
	}
	
	/**
	 * Argument keys that newInstance writes and onCreate reads, so both sides must use the same
	 * constant.
	 */
	private static final String mPaymentChannelsKey = "id.co.raltatec.android.sdk.ui.dialogfragment.payment_channels";
	private static final String mSkuKey = "id.co.raltatec.android.sdk.ui.dialogfragment.sku";
	private static final String mMemberKey = "id.co.raltatec.android.sdk.ui.dialogfragment.member";

	private PaymentChannelsDialogFragmentListener mListener;
	/**
	 * Set only through setSupportedChannelList, never through the arguments, and cleared in
	 * onDestroy.
	 */
	private List<SSupportedChannel> mSupportedChannels;
	private int mPaymentChannels;
	private String mSku;
	private SMember mMember;

	private LinearLayout mLlSupportedChannel;
	private ImageView mImgPlatform;
	
	/**
	 * Resource ids are looked up by name through ViewUtil; the static ones resolve once when the
	 * class loads, the instance ones for each new fragment.
	 */
	private static final int mPopupPaymentLayoutId 						= ViewUtil.getLayoutId("popup_payment_channel");
	private static final int flSupportedChannelTemplateId 		= ViewUtil.getLayoutId("item_payment_channel");
	private static final int flBtnPaymentChannelId 						= ViewUtil.getId("btnPaymentChannel");
	private static final int dwWhiteBackgroundShape 					= ViewUtil.getDrawableId("bg_topup_menu_google_wallet");

	private final int flChannelImageTemplateId 				= ViewUtil.getId("imgPaymentChannel");
	private final int flChannelTextTemplateId 				= ViewUtil.getId("txtPaymentChannel");
	private final int llSupportedChannelId 						= ViewUtil.getId("llSupportedChannel");
	private final int mImgPlatformId = ViewUtil.getId("imgPlatform");

	public static PaymentChannelsDialogFragment newInstance(int aPaymentChannels, String aSku, SMember aMember)
	{
		PaymentChannelsDialogFragment dialog = new PaymentChannelsDialogFragment();
		Bundle args = new Bundle();
		// The layout id goes under the base class key so that the base onCreateView inflates this
		// popup layout.
		args.putInt(KLayoutResourceKey, mPopupPaymentLayoutId);
    args.putInt(mPaymentChannelsKey, aPaymentChannels);
    args.putString(mSkuKey, aSku);
    args.putParcelable(mMemberKey, aMember);
		dialog.setArguments(args);
		
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments, the channel count, SKU and member keep their defaults of 0, null and
		// null.
		Bundle bundle = this.getArguments();
		if( bundle != null )
		{
			mPaymentChannels = bundle.getInt(mPaymentChannelsKey);
			mSku = bundle.getString(mSkuKey);
			mMember = bundle.getParcelable(mMemberKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    NLog.d(KTag, "onCreateView");
		
    // The base call must come first because the lookups below read mView, which this class never
    // assigns itself.
    super.onCreateView(inflater, container, savedInstanceState);
    
    mImgPlatform = (ImageView) mView.findViewById(mImgPlatformId);
    mLlSupportedChannel = (LinearLayout) mView.findViewById(llSupportedChannelId);
    // Clears any children the layout already holds, so only the generated channel buttons appear.
    mLlSupportedChannel.removeAllViews();
    
    LayoutParams params = (LayoutParams) mLlSupportedChannel.getLayoutParams();
    
    // With three or more channels the row starts at the left edge; with one or two it is centered,
    // so two buttons sit in the middle.
    if (mSupportedChannels.size() > 2) {
      params.gravity = Gravity.LEFT;
    } else {
      params.gravity = Gravity.CENTER_HORIZONTAL;      
    }
    
    mLlSupportedChannel.setLayoutParams(params);
    setGameLogo(mImgPlatform);
    
    // Buttons are added in list order, so the list order is the on-screen order.
    for(SSupportedChannel channel : mSupportedChannels) {
      FrameLayout fl = createNewChannelButton(channel);
      mLlSupportedChannel.addView(fl);
    }
		
    return mView;
	}
	
	
	/**
	 * Inflates one channel button and picks its icon. A bitmap on the channel is shown alone with
	 * the label hidden. Without a bitmap, the default platform type gets a fixed drawable, and any
	 * other type gets a drawable named after the manifest platform key, with the label shown
	 * beneath it.
	 */
	private FrameLayout createNewChannelButton(SSupportedChannel channel)
	{
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    FrameLayout ll = (FrameLayout) inflater.inflate(flSupportedChannelTemplateId, null);
    FrameLayout fl = (FrameLayout) ll.findViewById(flBtnPaymentChannelId);

    // this will be used to convert from dp to pixel
    final float scale = getResources().getDisplayMetrics().density;

    ImageView img = (ImageView) ll.findViewById(flChannelImageTemplateId);
    if (channel.getIconBitmap() == null) {
      if (channel.getType().equals(Constants.KSPlatformDefault)) {
        // load default payment channel icon
        String imgName = "ic_google_long";
        // getIdentifier returns 0 when no drawable of that name exists in the app package, and the
        // check below relies on that.
        int imageId = getResources().getIdentifier(imgName, "drawable", getActivity().getApplicationContext().getPackageName());
        if (imageId != 0) {
          img.setImageDrawable(getResources().getDrawable(imageId));
        } else {
          img.setImageBitmap(channel.getIconBitmap());
        }
      } else {
        // The drawable name is built at run time: a platform key of abc looks up a drawable named
        // ic_abc.
        String imgName = "ic_" + ManifestData.getPlatform(getActivity()).getKey(); 
        int imageId = getResources().getIdentifier(imgName, "drawable", getActivity().getApplicationContext().getPackageName());
  
        NLog.d(KTag, "imgName: " + imgName + "\n, imageId: " + imageId);
  
        if (imageId != 0) {
          img.setImageDrawable(getResources().getDrawable(imageId));
          
          // increase the bottom margin of the image
          ViewGroup.MarginLayoutParams imgML = new ViewGroup.MarginLayoutParams(img.getLayoutParams());
          // The dp-to-pixel conversion adds 0.5 before truncating to round to the nearest pixel;
          // at density 1.5, 9dp becomes 9*1.5+0.5 = 14 pixels.
          imgML.setMargins(0, 0, 0, (int) (9 * scale + 0.5f)); // left, top, right, bottom
          LayoutParams imgParams = new LayoutParams(imgML);
          img.setLayoutParams(imgParams);
          
          // The label is made visible only in this branch, when the platform-named drawable was
          // found.
          TextView tv = (TextView) ll.findViewById(flChannelTextTemplateId);
          tv.setText(channel.getLabel());
          tv.setVisibility(View.VISIBLE);
        }
      }
    } else {
      img.setImageBitmap(channel.getIconBitmap());
      ll.findViewById(flChannelTextTemplateId).setVisibility(View.GONE);
    }

    // calculate padding and margin value
    int margin_5dp = (int) (5 * scale + 0.5f);
    int p10dp = (int) (10 * scale + 0.5f);

    // set the margin of the button
    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(fl.getLayoutParams());
    marginParams.setMargins(margin_5dp, margin_5dp, margin_5dp, margin_5dp); // left, top, right, bottom

    // Each button is fixed at 125dp wide by 75dp high, which is 250 by 150 pixels at density 2.0,
    // with 5dp margins (10 pixels at that density).
    LayoutParams layoutParams = new LayoutParams(marginParams);
    layoutParams.gravity = Gravity.NO_GRAVITY;
    layoutParams.height = (int) (75 * scale + 0.5f);
    layoutParams.width = (int) (125 * scale + 0.5f);
    fl.setLayoutParams(layoutParams);

    // set the padding of the button
    fl.setPadding(p10dp, p10dp, p10dp, p10dp); // left, top, right, bottom
		
    // set the click listener of the button
		fl.setOnClickListener(new View.OnClickListener() {		
		  @Override
			public void onClick(View v) {
			  // The lambda-free anonymous class captures this call's channel, so each button
			  // reports its own channel.
			  mListener.onChannelSelected(channel);
			}
		});

		// Returns the inflated template root, not the inner button whose size, margins and click
		// listener were set above.
		return ll;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling by back press or outside touch ends the host activity rather than only
		// closing the dialog.
		getActivity().finish();
	}

	@Override
	public void onDestroy() 
	{
		// Drops the list reference; building the view again on this instance would need the setter
		// to be called first.
		mSupportedChannels = null;
		super.onDestroy();
	}
	
	
	public void setSupportedChannelList(List<SSupportedChannel> aList)
	{
		mSupportedChannels = aList;
	}

	
	public void setPaymentChannelsDialogFragmentListener(PaymentChannelsDialogFragmentListener aListener)
	{
		mListener = aListener;
	}
	

	/**
	 * Shows under KTag, so the fragment can be found by that tag in the manager.
	 */
	public void showDialog(FragmentManager aFrgMgr)
	{
		show(aFrgMgr, KTag);
	}
}
