/*
 * Shows one top-up denomination under a title chosen by a TopupDialogEnum state, with a buy and a
 * cancel button that both go to the inherited click handler; callers match the clicked view
 * through getBtnBuyNow and getBtnCancel. newInstance packs the state, item and member into the
 * arguments, onCreate unpacks them and onCreateView formats the two text lines from the item. The
 * instance is retained, so the unpacked values survive rotation without the arguments being read
 * again.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.util.Locale;

/**
 * Shows a top-up item with its price and in-game value under the title of its state, with
 * "Buy now" and a closing button. Both go to the click handler; the activity removes the dialog.
 */
public class TopupDialogFragment extends BaseDialogFragment {

	public static final String KTag = "TopupDialogFragment";

	/** The state the dialog shows, each with its title. */
	public enum TopupDialogEnum {
		PurchaseSuccess(SdkUtils.lblPurchaseSuccess);

		/**
		 * Passed to TextView.setText(int), so it is read as a string resource id.
		 */
		private final int mTitleId;

		TopupDialogEnum(int aTitleId) {
			mTitleId = aTitleId;
		}
	}

	private static final int mPopupTopupLayoutId = ViewUtil.getLayoutId("popup_topup");

	private static final String mTopupEnumKey = "id.co.raltatec.android.sdk.ui.dialogfragment.topup_enum";
	private static final String mItemKey = "id.co.raltatec.android.sdk.ui.dialogfragment.item";
	private static final String mMemberKey = "id.co.raltatec.android.sdk.ui.dialogfragment.member";

	private final int txtLabelId = ViewUtil.getId("txtLabel");
	private final int txtTopupItemId = ViewUtil.getId("txtTopupItem");
	private final int txtTopupValueId = ViewUtil.getId("txtTopupValue");
	private final int btnBuyNowId = ViewUtil.getId("btnBuyNow");
	private final int btnCancelId = ViewUtil.getId("btnCancel");

	private TopupDialogEnum mTopupEnum;
	private STopUpDenomination mItem;
	private SMember mMember;

	private Button mBtnBuyNow;
	private Button mBtnCancel;

	public static TopupDialogFragment newInstance(TopupDialogEnum aTopupEnum, STopUpDenomination aItem, SMember aMember) {
		TopupDialogFragment dialog = new TopupDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupTopupLayoutId);
		// Stored as a Serializable, which every Java enum is; onCreate casts it back.
		args.putSerializable(mTopupEnumKey, aTopupEnum);
		args.putParcelable(mItemKey, aItem);
		args.putParcelable(mMemberKey, aMember);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// onCreateView reads the state and the item with no null check, so the dialog must be
			// built through newInstance.
			mTopupEnum = (TopupDialogEnum) bundle.getSerializable(mTopupEnumKey);
			mItem = bundle.getParcelable(mItemKey);
			mMember = bundle.getParcelable(mMemberKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		TextView txtLabel = (TextView) mView.findViewById(txtLabelId);
		TextView txtItem = (TextView) mView.findViewById(txtTopupItemId);
		TextView txtValue = (TextView) mView.findViewById(txtTopupValueId);
		mBtnBuyNow = (Button) mView.findViewById(btnBuyNowId);
		mBtnCancel = (Button) mView.findViewById(btnCancelId);

		txtLabel.setText(mTopupEnum.mTitleId);
		// Joins the item name and its price text with ' - '; the price is formatted for the
		// device's default locale, so the same item can read differently under another language
		// setting.
		txtItem.setText(mItem.getItem() + " - " + mItem.toDenominationString(Locale.getDefault()));
		// The in-game value is followed by one space and the points label read from resources, so
		// a value of 100 reads as '100 ' plus that label.
		txtValue.setText(mItem.getInGameValue() + " " + getString(SdkUtils.lblPoints));

		mBtnBuyNow.setOnClickListener(mClickHandler);
		mBtnCancel.setOnClickListener(mClickHandler);

		return mView;
	}

	public Button getBtnBuyNow() {
		return mBtnBuyNow;
	}

	public Button getBtnCancel() {
		return mBtnCancel;
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
}
