/*
 * Fills one item_topup_denomination cell per STopUpDenomination, reusing the recycled cell when
 * given one. Each cell shows the item name, the price formatted for the device's default locale by
 * toDenominationString, and the in-game value followed by the points label.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.util.List;
import java.util.Locale;

/**
 * Grid cells of the top-up denominations: the item, its price and its in-game value. The
 * caller's list is kept, so rates added to it show after notifyDataSetChanged.
 */
public class TopupDenominationAdapter extends ArrayAdapter<STopUpDenomination> {

	private static final int mItemDenominationLayoutId = ViewUtil.getLayoutId("item_topup_denomination");

	private final int txtItemId = ViewUtil.getId("txtDenominationItem");
	private final int txtPriceId = ViewUtil.getId("txtDenominationPrice");
	private final int txtValueId = ViewUtil.getId("txtDenominationValue");

	public TopupDenominationAdapter(Context aContext, List<STopUpDenomination> aRates) {
		super(aContext, 0, aRates);
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		// A recycled cell is safe to reuse because all three texts are rewritten on every call.
		View cell = aConvertView != null ? aConvertView
				: LayoutInflater.from(getContext()).inflate(mItemDenominationLayoutId, aParent, false);
		// The value line joins number and label with one space, so a value of 100 reads "100 "
		// plus the points string.
		STopUpDenomination rate = getItem(aPosition);
		((TextView) cell.findViewById(txtItemId)).setText(rate.getItem());
		((TextView) cell.findViewById(txtPriceId)).setText(rate.toDenominationString(Locale.getDefault()));
		((TextView) cell.findViewById(txtValueId)).setText(rate.getInGameValue() + " " + getContext().getString(SdkUtils.lblPoints));
		return cell;
	}
}
