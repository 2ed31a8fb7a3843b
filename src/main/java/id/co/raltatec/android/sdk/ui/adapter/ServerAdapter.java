/*
 * Wraps the server list and builds a new ServerItemView for each position without reusing the
 * recycled view. isEnabled makes servers under maintenance unselectable.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.ui.component.ServerItemView;

import java.util.List;

/**
 * Grid cells of the game servers; a server under maintenance cannot be chosen.
 */
public class ServerAdapter extends ArrayAdapter<SGameServer> {

	public ServerAdapter(Activity aActivity, List<SGameServer> aServers) {
		super(aActivity, 0, aServers);
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		// No click handler is passed, so the cell stays non-clickable and the grid gets the item
		// clicks.
		return new ServerItemView(getContext(), getItem(aPosition), null);
	}

	@Override
	public boolean isEnabled(int aPosition) {
		return !getItem(aPosition).isUnderMaintenance();
	}
}
