/*
 * Shows each notice of the given vector as one list row holding its title and add time. The
 * adapter keeps the caller's vector itself, so later changes to it are what getCount and getView
 * read, and the vector must not be null. getView reuses a recycled row when there is one and
 * otherwise inflates the row layout, finding layout and view ids by name through MResource.
 */
package com.obvavia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavia.datainfo.SystemnoticeInfo;
import com.obvavia.util.MResource;

import java.util.Vector;

/**
 * Notice list rows: each shows one notice's title and date; the position is the vector index.
 */
public class SystemnoticeAdapter extends BaseAdapter {
	Vector<SystemnoticeInfo> systemnoticeinfos = null;
	private LayoutInflater inflater;
	private Context context;

	public SystemnoticeAdapter(Context context, Vector<SystemnoticeInfo> objects) {
		this.context = context;
		this.systemnoticeinfos = objects;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return systemnoticeinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return systemnoticeinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// No stable ids: the id is just the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: inflater.inflate(MResource.getIdByName(context, "layout", "sdk_child_systemnotice"), parent, false);
		((TextView) row.findViewById(MResource.getIdByName(context, "id", "sdk_notice_title")))
				.setText(systemnoticeinfos.get(position).title);
		((TextView) row.findViewById(MResource.getIdByName(context, "id", "sdk_notice_addtime")))
				.setText(systemnoticeinfos.get(position).addtime);
		return row;
	}
}
