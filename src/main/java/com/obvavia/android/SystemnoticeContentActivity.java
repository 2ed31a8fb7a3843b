package com.obvavia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ikags.util.loader.TextBaseParser;
import com.obvavia.database.DataActionManager;
import com.obvavia.database.DataBaseManager;
import com.obvavia.datainfo.SystemnoticeInfo;
import com.obvavia.util.DialogUtil;
import com.obvavia.util.ExitManager;
import com.obvavia.util.MResource;
import com.obvavia.util.ToastUtil;

/**
 * 系统公告内容
 * Shows the title and date handed over by the list at once, then loads the notice's content.
 */
public class SystemnoticeContentActivity extends Activity {

	TextView text_title, text_addtime, text_content;
	Button btn_return = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		setContentView(MResource.getIdByName(this, "layout", "sdk_systemnoticecontent"));

		text_title = (TextView) findViewById(MResource.getIdByName(this, "id", "sdk_content_title"));
		text_addtime = (TextView) findViewById(MResource.getIdByName(this, "id", "sdk_content_addtime"));
		text_content = (TextView) findViewById(MResource.getIdByName(this, "id", "sdk_content_text"));
		btn_return = (Button) findViewById(MResource.getIdByName(this, "id", "sdk_btn_return"));
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		text_title.setText(getIntent().getStringExtra("title"));
		text_addtime.setText(getIntent().getStringExtra("addtime"));
		DialogUtil.showRoundProcessDialog(this, MResource.getIdByName(this, "layout", "sdk_loading1"));
		DataActionManager.getInstance(this).getSystemNoticeContent(parserContent, getIntent().getIntExtra("sysid", 0));
	}

	TextBaseParser parserContent = new TextBaseParser() {

		public void parsetTextData(String url, String data, String tag, boolean isNetdata) {
			SystemnoticeInfo info = null;
			if (data != null && data.length() != 0)
				info = DataBaseManager.getInstance(SystemnoticeContentActivity.this).explainSelectNoticeContent(data);
			DialogUtil.dismissRoundProcessDialog();
			if (info != null && info.content != null) {
				text_content.setText(info.content);
			} else {
				ToastUtil.toast(getApplicationContext(), "网络异常");
			}
		}
	};
}
