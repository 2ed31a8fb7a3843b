/*
 * Shows a vector of FaqInfo entries as list rows, one per entry, with the entry's title as the
 * question line and its reply as the answer line. The row layout and view ids are looked up by
 * name through MResource.
 */
package com.obvavia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavia.datainfo.FaqInfo;
import com.obvavia.util.MResource;

import java.util.Vector;

public class FaqAdapter extends BaseAdapter {
    /**
     * The vector is held by reference. After the caller changes it, notifyDataSetChanged is needed
     * for the list to update, and a null vector makes getCount throw.
     */
    Vector<FaqInfo> faqinfo = null;
    private LayoutInflater inflater;
    private Context context;  

    public FaqAdapter(Context context, Vector<FaqInfo> objects) {
        this.context = context;
        this.faqinfo = objects;
        inflater = LayoutInflater.from(this.context);
    }


	@Override
	public int getCount() {
		return faqinfo.size();
	}

	@Override
	public Object getItem(int position) {
		return faqinfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View viewFinal = null;
		viewFinal = inflater.inflate(MResource.getIdByName(context, "layout", "sdk_child_faq"), null);
		
		TextView txtViewQuestion = (TextView) viewFinal.findViewById(MResource.getIdByName(context, "id", "sdk_textviewquestion"));
		// Both texts get a fixed label prefix; a null title or reply is shown as the text null.
		txtViewQuestion.setText("问："+faqinfo.get(position).title);
		
		TextView txtViewAnswer = (TextView) viewFinal.findViewById(MResource.getIdByName(context, "id", "sdk_textviewanswer"));
		txtViewAnswer.setText("GM回复："+faqinfo.get(position).reply);
		
		return viewFinal;
	}
	


}
