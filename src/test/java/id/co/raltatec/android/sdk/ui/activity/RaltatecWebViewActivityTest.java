/*
 * Robolectric test that opens the web view activity with a URL extra and follows the screen from
 * start to close. The address must be loaded into the wvContent web view. The pbWebview progress
 * bar must follow the chrome client's progress callbacks. The btnClose button must finish the
 * activity.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaltatecWebViewActivityTest {

    @Test
    public void showsThePageWithItsProgressAndClosesOnClose() {
        // The activity reads the address to show from the Constants.KMgWebviewUrl extra, and the
        // query string is kept so the assertion below compares the full address the web view
        // received.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaltatecWebViewActivity.class)
                .putExtra(Constants.KMgWebviewUrl, "http://127.0.0.1:8080/profile?token=abc");
        RaltatecWebViewActivity activity = Robolectric.buildActivity(RaltatecWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(ViewUtil.getId("wvContent"));
        ProgressBar progress = (ProgressBar) activity.findViewById(ViewUtil.getId("pbWebview"));
        assertEquals("http://127.0.0.1:8080/profile?token=abc", shadowOf(webView).getLastLoadedUrl());

        // Calls the chrome client that the activity installed directly, the way a loading page
        // would: a partial value such as 40 must be copied into the bar and leave it visible,
        // while 100 must hide it with GONE.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // isFinishing turns true as soon as finish has been requested, so the click alone is
        // enough to show that close ends the screen.
        activity.findViewById(ViewUtil.getId("btnClose")).performClick();
        assertTrue(activity.isFinishing());
    }
}
