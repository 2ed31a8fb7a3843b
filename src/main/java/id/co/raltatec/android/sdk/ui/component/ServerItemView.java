package id.co.raltatec.android.sdk.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SGameServer;

/**
 * One game server: its number and name, tagged with the server so a click handler can read it
 * back. A server under maintenance is shown disabled.
 */
public class ServerItemView extends LinearLayout {

	private static final int mItemServerLayoutId = ViewUtil.getLayoutId("item_server");

	private final int txtServerNumberId = ViewUtil.getId("txtServerNumber");
	private final int txtServerNameId = ViewUtil.getId("txtServerName");
	private final int txtServerMaintenanceId = ViewUtil.getId("txtServerMaintenance");

	public ServerItemView(Context aContext, SGameServer aServer, View.OnClickListener aClickHandler) {
		super(aContext);
		// Inflates into this view itself, so the layout's views become children of this
		// LinearLayout.
		inflate(aContext, mItemServerLayoutId, this);

		((TextView) findViewById(txtServerNumberId)).setText(String.valueOf(aServer.getNumber()));
		((TextView) findViewById(txtServerNameId)).setText(aServer.getName());

		setTag(aServer);
		// Only a given handler is set: a listener makes the view clickable, and a clickable cell
		// would take the grid's item clicks.
		if (aClickHandler != null) {
			setOnClickListener(aClickHandler);
		}

		if (aServer.isUnderMaintenance()) {
			findViewById(txtServerMaintenanceId).setVisibility(View.VISIBLE);
			// A disabled view takes no clicks, so a given handler never fires for a server under
			// maintenance.
			setEnabled(false);
			// Half alpha dims the whole cell, its text included.
			setAlpha(0.5f);
		}
	}
}
