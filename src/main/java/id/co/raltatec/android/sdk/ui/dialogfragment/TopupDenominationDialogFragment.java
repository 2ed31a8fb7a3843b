/*
 * Hosts a grid whose adapter and item click listener come in through the two setters and are
 * attached when the view is built. Both are kept in fields of a retained instance, so each time
 * onCreateView runs, including after rotation, the new grid gets the same adapter and listener.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.adapter.TopupDenominationAdapter;

/**
 * Grid of the top-up denominations; the adapter and the item click listener are the activity's.
 */
public class TopupDenominationDialogFragment extends BaseDialogFragment {

	public static final String KTag = "TopupDenominationDialogFragment";

	private static final int mPopupDenominationLayoutId = ViewUtil.getLayoutId("popup_topup_denomination");

	private final int gvDenominationId = ViewUtil.getId("gvDenomination");

	private TopupDenominationAdapter mAdapter;
	private AdapterView.OnItemClickListener mItemClickListener;

	public static TopupDenominationDialogFragment newInstance() {
		TopupDenominationDialogFragment dialog = new TopupDenominationDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KLayoutResourceKey, mPopupDenominationLayoutId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		GridView gvDenomination = (GridView) mView.findViewById(gvDenominationId);
		// Read only here: a setter called after the view exists does not reach the current grid. A
		// null adapter leaves the grid empty.
		gvDenomination.setAdapter(mAdapter);
		gvDenomination.setOnItemClickListener(mItemClickListener);

		return mView;
	}

	public void setGvDenominationAdapter(TopupDenominationAdapter aAdapter) {
		mAdapter = aAdapter;
	}

	public void setGvDenominationItemClickListener(AdapterView.OnItemClickListener aListener) {
		mItemClickListener = aListener;
	}

	@Override
	public void onDestroy() {
		// With a retained instance onDestroy runs only when the fragment is really removed, not on
		// rotation; the listener is dropped then, while the adapter stays referenced.
		mItemClickListener = null;
		super.onDestroy();
	}

	public void showDialog(FragmentManager aFrgMgr) {
		show(aFrgMgr, KTag);
	}
}
