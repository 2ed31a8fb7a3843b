/*
 * Binds saved SAccount entries to rows of the item_account layout and sends each row's taps to one
 * listener. getView reuses a recycled row when it is given one. It fills in the username and an
 * info line, then binds both click listeners to the row's current account. Item ids are just
 * positions, so an id is not tied to an account once the list changes.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SAccount;

import java.util.List;

/**
 * Rows of saved accounts: a tap logs in, the delete button asks to remove the account. The list
 * is the caller's own, so its removals show after notifyDataSetChanged.
 */
public class AccountListAdapter extends BaseAdapter {

	/**
	 * A row tap calls doLoginAccount, and the row's delete button calls doDeleteAccount. The
	 * delete call also passes this adapter, on which notifyDataSetChanged shows a removal from the
	 * shared list.
	 */
	public interface AccountListAdapterListener {
		void doLoginAccount(SAccount account);

		void doDeleteAccount(AccountListAdapter adapter, SAccount account);
	}

	private static final int mItemAccountId = ViewUtil.getLayoutId("item_account");
	private final int labelUsernameId = ViewUtil.getId("txtAccountUsername");
	private final int labelInfoId = ViewUtil.getId("txtAccountInfo");
	private final int buttonDeleteId = ViewUtil.getId("btnDeleteAccount");
	private final int labelGuestId = ViewUtil.getStringId("login_guest");

	private Context mContext;
	private List<SAccount> mAccounts;
	private AccountListAdapterListener mListener;

	public AccountListAdapter(Context aContext, List<SAccount> aAccounts) {
		mContext = aContext;
		mAccounts = aAccounts;
	}

	public void setAccountListAdapterListener(AccountListAdapterListener aListener) {
		mListener = aListener;
	}

	@Override
	public int getCount() {
		return mAccounts.size();
	}

	@Override
	public SAccount getItem(int aPosition) {
		return mAccounts.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		View lRow = aConvertView;
		// A recycled row keeps its old views, but every text and listener below is set again, so
		// it never shows or acts for the account it held before.
		if (lRow == null) {
			lRow = LayoutInflater.from(mContext).inflate(mItemAccountId, aParent, false);
		}
		final SAccount lAccount = getItem(aPosition);

		((TextView) lRow.findViewById(labelUsernameId)).setText(lAccount.getUsername());
		// For example, a guest account of game G from source S reads "G · S · " followed by the
		// guest label.
		String lInfo = lAccount.getGameName() + " · " + lAccount.getLoginSource();
		if (lAccount.isTempAccount()) {
			lInfo += " · " + mContext.getString(labelGuestId);
		}
		((TextView) lRow.findViewById(labelInfoId)).setText(lInfo);

		lRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (mListener != null) {
					mListener.doLoginAccount(lAccount);
				}
			}
		});
		lRow.findViewById(buttonDeleteId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.doDeleteAccount(AccountListAdapter.this, lAccount);
				}
			}
		});
		return lRow;
	}
}
