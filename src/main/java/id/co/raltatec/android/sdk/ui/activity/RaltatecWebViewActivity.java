package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ViewUtil;

import java.nio.charset.StandardCharsets;

/**
 * Shows a web page (profile, support, EULA, web top-up) with a progress bar. Extras: the URL
 * (KMgWebviewUrl), whether to use the cache (KMgWebviewEnableCache, default true), "POST" with its
 * body (KMgWebviewHttpMethod, KMgWebviewData) or else a GET, and whether to reload the page when
 * the screen comes back (KMgWebviewReload). Close or back on the first page finishes it, and the
 * caller hears of it in onActivityResult.
 */
public class RaltatecWebViewActivity extends FragmentActivity {
	private static final String KTag = "RaltatecWebViewActivity";

	private static final int mWebviewLayoutId = ViewUtil.getLayoutId("activity_webview");
	private static final int mWebViewId = ViewUtil.getId("wvContent");
	private static final int mProgressBarId = ViewUtil.getId("pbWebview");
	private static final int mBtnCloseId = ViewUtil.getId("btnClose");

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private boolean mReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mWebviewLayoutId);
		mWebView = (WebView) findViewById(mWebViewId);
		mProgressBar = (ProgressBar) findViewById(mProgressBarId);

		Intent lIntent = getIntent();
		String lUrl = lIntent.getStringExtra(Constants.KMgWebviewUrl);
		// The cache is on unless the caller turns it off. LOAD_NO_CACHE fetches everything from
		// the network.
		boolean lEnableCache = lIntent.getBooleanExtra(Constants.KMgWebviewEnableCache, true);
		String lHttpMethod = lIntent.getStringExtra(Constants.KMgWebviewHttpMethod);
		String lData = lIntent.getStringExtra(Constants.KMgWebviewData);
		// Default false: coming back from another screen keeps the page as it was.
		mReload = lIntent.getBooleanExtra(Constants.KMgWebviewReload, false);
		NLog.d(KTag, "Opening " + lUrl);

		WebSettings lSettings = mWebView.getSettings();
		lSettings.setJavaScriptEnabled(true);
		lSettings.setDomStorageEnabled(true);
		lSettings.setCacheMode(lEnableCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView aView, int aProgress) {
				mProgressBar.setProgress(aProgress);
				// The bar hides only at 100, so it stays visible until the page has fully loaded.
				mProgressBar.setVisibility(aProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});

		findViewById(mBtnCloseId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Any other method, null included, loads as a GET, and the data extra is then ignored.
		if ("POST".equalsIgnoreCase(lHttpMethod)) {
			// A missing body posts zero bytes. Otherwise the string is sent as its UTF-8 bytes.
			mWebView.postUrl(lUrl, lData == null ? new byte[0] : lData.getBytes(StandardCharsets.UTF_8));
		} else {
			mWebView.loadUrl(lUrl);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only after onStop, so a reload happens on return from the background,
		// never on first start.
		if (mReload) {
			mWebView.reload();
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history before it closes the screen.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is unusable after this call, so nothing may touch mWebView once onDestroy
		// starts.
		mWebView.destroy();
		super.onDestroy();
	}
}
