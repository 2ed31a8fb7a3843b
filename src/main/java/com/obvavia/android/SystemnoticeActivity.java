/*
 * Shows a paged, pull-to-refresh list of system notices. onCreate logs in with the Def values;
 * handlerLogin stores the login data in Def.sinfo and only then requests page 1. parserNotice
 * replaces the whole list and handlerNotice rebuilds the adapter. The footer requests the next
 * page through parsersecondNotice, whose items are appended to the list. A refresh requests page 1
 * again, while NewDataTask ends the refresh indicator after about a second, whether or not the
 * request has finished. Tapping an item opens SystemnoticeContentActivity with that notice's
 * sysid, title and addtime.
 */
package com.obvavia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ikags.util.loader.TextBaseParser;
import com.obvavia.database.DataActionManager;
import com.obvavia.database.DataBaseManager;
import com.obvavia.database.Def;
import com.obvavia.datainfo.LoginInfo;
import com.obvavia.datainfo.SystemnoticeInfo;
import com.obvavia.util.DialogUtil;
import com.obvavia.util.ExitManager;
import com.obvavia.util.MResource;
import com.obvavia.util.RefreshableListView;
import com.obvavia.util.ToastUtil;
import com.obvavia.view.SystemnoticeAdapter;

import java.util.Vector;

/**
 * 系统公告
 * SystemnoticeActivity
 */
public class SystemnoticeActivity extends Activity {

	

	SystemnoticeAdapter adapter;
	RefreshableListView listview_systemnotice;
	TextView nullView,msgtext;
	/**
	 * Replaced whole by each page-1 load and appended to by "load more"; the item click listener
	 * indexes into it by position.
	 */
	Vector<SystemnoticeInfo> systemnoticeinfos=null;

	Button btn_return=null;
	/**
	 * Inflated apart from the layout and added as the list footer at most once.
	 */
	View loadMoreView;

	int step = 10;
	int add = 10;
	/**
	 * The last page shown: 1 after the first load or a refresh. "Load more" requests the page after
	 * it, and the count advances only when that page arrives.
	 */
	int count = 1;
	
	
	LoginInfo loginfo=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		setContentView(MResource.getIdByName(this, "layout",
				"sdk_systemnotice"));

		initLayout();
		DialogUtil.showRoundProcessDialog(this, MResource.getIdByName(
				getApplicationContext(), "layout", "sdk_loading1"));
		DataActionManager.getInstance(this).getLogin(parserLogin,
				Def.uname, Def.sid, Def.time, Def.uid, Def.openid, Def.cid);
	}

	public void initLayout() {

		loadMoreView = getLayoutInflater().inflate(MResource.getIdByName(this, "layout", "sdk_child_more"), null);
		msgtext = (TextView) loadMoreView.findViewById(MResource.getIdByName(this, "id", "sdk_msg"));
		nullView = (TextView) findViewById(MResource.getIdByName(this, "id", "sdk_nullView"));
		listview_systemnotice=(RefreshableListView) findViewById(MResource
				.getIdByName(this, "id", "sdk_listview_systemnotice"));

		btn_return=(Button) findViewById(MResource.getIdByName(this, "id", "sdk_btn_return"));
		loadMoreView.setOnClickListener(myClickListener);
		// nullView shows whenever the list's adapter is empty.
		listview_systemnotice.setEmptyView(nullView);
		listview_systemnotice.setOnItemClickListener(itemClickListener);
		btn_return.setOnClickListener(myClickListener);
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (v == loadMoreView) {
				msgtext.setText("loading...");
				// count does not change here, so repeated taps before a reply arrives all request
				// the same page.
				DataActionManager.getInstance(SystemnoticeActivity.this).getSystemNotice(parsersecondNotice, count + 1);
			}
			
			if(v==btn_return){
				ExitManager.getInstance().exit();
			}

		}
	};

	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try {
				// position is used directly as the vector index. An out-of-range position throws,
				// and the exception is only logged.
				int sysid = systemnoticeinfos.get(position).sysid;
				String title = systemnoticeinfos.get(position).title;
				String addtime = systemnoticeinfos.get(position).addtime;

				Intent intent = new Intent();
				intent.setClass(SystemnoticeActivity.this,
						SystemnoticeContentActivity.class);
				intent.putExtra("sysid", sysid);
				intent.putExtra("title", title);
				intent.putExtra("addtime", addtime);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	
	TextBaseParser parserLogin = new TextBaseParser() {

		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {

			
			if (data != null && data.length() != 0) {
				// Dismissed here on success because handlerLogin case 1 opens a new dialog for the
				// notice request.
				DialogUtil.dismissRoundProcessDialog();
				loginfo = DataBaseManager.getInstance(SystemnoticeActivity.this).explainSelectLogin(data);				
				Message msg1 = new Message();
				msg1.what = 1;
				msg1.obj = loginfo;
				handlerLogin.sendMessage(msg1);

			} else {

				handlerLogin.sendEmptyMessage(0);
			}
		}
	};
	
	Handler handlerLogin = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
					DialogUtil.dismissRoundProcessDialog();
					ToastUtil.toast(getApplicationContext(), "网络异常");
					break;

			case 1:

				try {
					// Stored before the page-1 request is made. A null LoginInfo throws here, is
					// logged, and no list is loaded.
					Def.sinfo=((LoginInfo) msg.obj).data;
					DialogUtil.showRoundProcessDialog(SystemnoticeActivity.this, MResource.getIdByName(
							SystemnoticeActivity.this, "layout", "sdk_loading1"));
					DataActionManager.getInstance(SystemnoticeActivity.this).getSystemNotice(parserNotice, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;

			}

			super.handleMessage(msg);
		}

	};
	
	TextBaseParser parserNotice = new TextBaseParser() {

		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {

			
			if (data != null && data.length() != 0) {
				// The dialog is dismissed here on success; on failure it is dismissed by
				// handlerNotice case 0.
				systemnoticeinfos = DataBaseManager.getInstance(SystemnoticeActivity.this).explainSelectNotice(data);
				DialogUtil.dismissRoundProcessDialog();
				handlerNotice.sendEmptyMessage(1);

			} else {

				handlerNotice.sendEmptyMessage(0);
			}
		}
	};
	

	TextBaseParser parsersecondNotice = new TextBaseParser() {

		public void parsetTextData(String url, String data, String tag,
				boolean isNetdata) {

			
			if (data != null && data.length() != 0) {

				Vector<SystemnoticeInfo> sysinfo=DataBaseManager.getInstance(SystemnoticeActivity.this).explainSelectSecondNotice(data);
				
				// A null parse result is taken to mean there are no more pages, and message 3
				// changes the footer text.
				if(sysinfo==null){
					handlerNotice.sendEmptyMessage(3);
				}else{
					Message msg1 = new Message();
					msg1.what = 2;
					msg1.obj = sysinfo;
					handlerNotice.sendMessage(msg1);
				}
				
				
			} else {

				handlerNotice.sendEmptyMessage(0);
			}
		}
	};
	
	

	Handler handlerNotice = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				
						DialogUtil.dismissRoundProcessDialog();
						ToastUtil.toast(SystemnoticeActivity.this, "网络异常");
						// Restores the footer label after a failed "load more".
						msgtext.setText("查看更多");
					break;

			case 1:
				

				try {
					// The footer appears only when the first page has more than 10 items, so "load
					// more" is unreachable otherwise. A refresh comes here again, keeps the one footer
					// and starts "load more" again from page 2.
					count = 1;
					if(systemnoticeinfos.size()>10 && listview_systemnotice.getFooterViewsCount()==0){
						listview_systemnotice.addFooterView(loadMoreView);
					}				

					getData(systemnoticeinfos);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 2:
				
				// getData installs a new adapter, which resets the scroll position, so the
				// position is saved first. Example: with item 7 first visible, the list is
				// scrolled back to 8 after the append.
				int see=listview_systemnotice.getFirstVisiblePosition()+1;
				msgtext.setText("查看更多");
				Vector<SystemnoticeInfo> sysinfo=(Vector<SystemnoticeInfo>) msg.obj;

				for(int i=0;i<sysinfo.size();i++){
					systemnoticeinfos.add(sysinfo.get(i));
				}
				
				// After page 2 is appended, count becomes 2 and the next tap requests page 3.
				count++;
				getData(systemnoticeinfos);
				listview_systemnotice.setSelection(see);
				break;
				
			case 3:
				msgtext.setText("没有更多");
				break;	
				
				

			default:
				break;

			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Builds a new adapter over the same vector on every load, and registers the refresh listener
	 * again each time.
	 */
	public void getData(Vector<SystemnoticeInfo> systemnoticeinfos){

	adapter=new SystemnoticeAdapter(this, systemnoticeinfos);
	listview_systemnotice.setAdapter(adapter);
	
	listview_systemnotice.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
        @Override
        public void onRefresh(RefreshableListView listView) {
        	// The task only delays and then completes the indicator. The reload goes through
        	// parserNotice into handler case 1, which resets count.
        	new NewDataTask().execute();
        	DataActionManager.getInstance(SystemnoticeActivity.this).getSystemNotice(parserNotice, 1);
        }
    });
	}
	/**
	 * Sleeps for one second in the background, then calls completeRefreshing on the UI thread in
	 * onPostExecute.
	 */
	private class NewDataTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        	listview_systemnotice.completeRefreshing();
            super.onPostExecute(result);
        }
    }
	
	
	
	
	
}
