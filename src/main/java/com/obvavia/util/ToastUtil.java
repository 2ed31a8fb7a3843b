/*
 * Shows a short toast, centered and shifted 17 pixels on each axis, using a custom layout whose
 * text view gets the message; the layout and view ids are looked up by name through MResource, and
 * each call replaces the stored view.
 */
package com.obvavia.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	private static View view;

	public static void toast(Context context, String content) {
		view = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", "sdk_toast_item"),
				null);
		((TextView) view.findViewById(MResource.getIdByName(context, "id",
				"sdk_toast_shap"))).setText(content);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 17, 17);
		toast.setView(view);
		toast.show();
	}
}
