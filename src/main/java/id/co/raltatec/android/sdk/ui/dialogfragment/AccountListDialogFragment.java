/*
 * Shows the saved accounts in a grid. Its adapter must be handed in through
 * setGvAccountListAdapter before the view is created, and the adapter's own listener handles login
 * and delete. The play-now flag from newInstance decides whether the create-new-account button is
 * shown. That button's clicks go to the click handler set on the base class.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter;

/**
 * The accounts saved on this device; the adapter's rows log in or delete. Opened from Play now,
 * it also offers a new guest account.
 */
public class AccountListDialogFragment extends BaseDialogFragment {

	private static final String KTag = "AccountListDialogFragment";

	private static final int mPopupAccountListId = ViewUtil.getLayoutId("popup_account_list");

	private static final String mPlayNowKey = "id.co.raltatec.android.sdk.ui.dialogfragment.play_now";

	private final int gridAccountListId = ViewUtil.getId("gvAccountList");
	private final int buttonCreateNewAccountId = ViewUtil.getId("btnCreateNewAccount");

	private boolean mPlayNow;
	private AccountListAdapter mAdapter;

	private Button mBtnCreateNewAccount;

	public static AccountListDialogFragment newInstance(boolean aPlayNow) {
		AccountListDialogFragment dialog = new AccountListDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupAccountListId);
		args.putBoolean(mPlayNowKey, aPlayNow);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		// The flag is read from the arguments so it survives re-creation; without arguments it
		// stays false.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mPlayNow = bundle.getBoolean(mPlayNowKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		GridView gvAccountList = (GridView) mView.findViewById(gridAccountListId);
		mBtnCreateNewAccount = (Button) mView.findViewById(buttonCreateNewAccountId);

		// An adapter set after this point never reaches the grid, so an unset adapter leaves the
		// grid empty.
		gvAccountList.setAdapter(mAdapter);
		mBtnCreateNewAccount.setVisibility(mPlayNow ? View.VISIBLE : View.GONE);
		// The handler must be set before the view is created; a null handler leaves the button
		// without action.
		mBtnCreateNewAccount.setOnClickListener(mClickHandler);

		return mView;
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}

	public void setGvAccountListAdapter(AccountListAdapter aAdapter) {
		mAdapter = aAdapter;
	}

	/**
	 * Null until onCreateView has run.
	 */
	public Button getBtnCreateNewAccount() {
		return mBtnCreateNewAccount;
	}
}
