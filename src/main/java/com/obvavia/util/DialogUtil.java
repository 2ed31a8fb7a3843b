package com.obvavia.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The one progress dialog showing at a time (dismissing when none shows does nothing), and a
 * plain message dialog.
 */
public class DialogUtil {

	private static Dialog dialog;

	public static void showRoundProcessDialog(Context context, int layoutResId) {
		dismissRoundProcessDialog();
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(layoutResId);
		dialog.show();
	}

	public static void dismissRoundProcessDialog() {
		Dialog showing = dialog;
		dialog = null;
		if (showing != null)
			showing.dismiss();
	}

	public static void showDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
	}
}
