/*
 * Tests the support centre screens against a local SupportServer: the notice list with
 * pull-to-refresh and paged load more, the notice content screen, and the question form with its
 * category spinner and optional picture. setUp points the static DefUrl.URL at the server and
 * resets the static session and user fields in Def, so each test starts from the same login state.
 * Replies arrive off the main thread, so every check that needs one goes through await, which
 * keeps polling and idling the main looper until a condition holds or it gives up. The other
 * helpers read row text and the custom toast view by resource name.
 */
package com.obvavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.database.Def;
import com.obvavia.database.DefUrl;
import com.obvavia.datainfo.SystemnoticeInfo;
import com.obvavia.util.MResource;
import com.obvavia.util.RefreshableListView;

import local.support.SupportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SupportCentreTest {

    private SupportServer server;

    @Before
    public void setUp() throws Exception {
        server = new SupportServer(Def.MD5KEY, 11);
        // DefUrl.URL is static, so every screen's request goes to this test's server.
        DefUrl.URL = server.url();
        // Def fields are static, so the session is cleared and the user is set again before each
        // test.
        Def.sinfo = null;
        Def.uname = "player1";
        Def.uid = "42";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noticeListShowsTheFirstPageOrItsEmptyView() {
        SystemnoticeActivity empty = Robolectric.setupActivity(SystemnoticeActivity.class);
        // With no notices the first page is empty, and the empty view shows once the adapter is
        // set.
        await(() -> empty.adapter != null);
        assertEquals(View.VISIBLE, empty.nullView.getVisibility());

        server.addNotice("Maintenance", "2024-05-01", "Servers restart at 02:00.");
        server.addNotice("New event", "2024-05-02", "Fishing event.");
        SystemnoticeActivity list = Robolectric.setupActivity(SystemnoticeActivity.class);
        await(() -> list.adapter != null);
        assertEquals(View.GONE, list.nullView.getVisibility());
        assertEquals(2, list.listview_systemnotice.getCount());
        // Rows follow the order the notices were added, so row 1 is the second notice.
        assertEquals("New event", text(row(list.listview_systemnotice, 1), "sdk_notice_title"));
        assertEquals("2024-05-02", text(row(list.listview_systemnotice, 1), "sdk_notice_addtime"));
    }

    /** A notice list whose first page (11 rows) leaves the twelfth notice for "load more". */
    private SystemnoticeActivity listOfTwelveNotices() {
        // Twelve notices, one more than the first page shows.
        for (int i = 1; i <= 12; i++) server.addNotice("Notice " + i, "2024-05-" + i, "Body " + i);
        SystemnoticeActivity list = Robolectric.setupActivity(SystemnoticeActivity.class);
        await(() -> list.adapter != null);
        return list;
    }

    private void pullToRefresh(SystemnoticeActivity list) {
        // Holds the adapter from before the pull; a refresh shows up as a new adapter replacing
        // it.
        Object shown = list.adapter;
        RefreshableListView lv = list.listview_systemnotice;
        // A touch down at y 10 and an up at y 400, 50 ms later, make a 390-pixel downward drag,
        // which the wait below expects to trigger a reload.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 400, 0));
        await(() -> list.adapter != shown);
    }

    private void loadMoreShowsTheLastNotice(SystemnoticeActivity list) {
        list.loadMoreView.performClick();
        // The footer reads "loading..." while the request runs, so any other label means the reply
        // was handled.
        await(() -> !"loading...".equals(list.msgtext.getText().toString()));
        assertEquals(12, list.adapter.getCount());
        // The appended page holds the twelfth notice at index 11.
        assertEquals("Notice 12", ((SystemnoticeInfo) list.adapter.getItem(11)).title);
    }

    @Test
    public void aPullReloadsTheFirstPageAndTheFooterAppendsTheNext() {
        SystemnoticeActivity list = listOfTwelveNotices();
        assertEquals(11, list.adapter.getCount());

        RefreshableListView lv = list.listview_systemnotice;
        pullToRefresh(list);
        // A refresh reloads only the first page and keeps a single footer view.
        assertEquals(11, list.adapter.getCount());
        assertEquals(1, lv.getFooterViewsCount());

        loadMoreShowsTheLastNotice(list);
        // The footer label returns to its idle text after a load.
        assertEquals("查看更多", list.msgtext.getText().toString());
    }

    @Test
    public void aPullStartsLoadMoreAgainFromPageTwo() {
        SystemnoticeActivity list = listOfTwelveNotices();
        list.loadMoreView.performClick();
        await(() -> list.adapter.getCount() == 12);

        RefreshableListView lv = list.listview_systemnotice;
        // setSelection, applied by the idle, puts the list back at its top before the pull.
        lv.setSelection(0); // back at the top, where a pull refreshes
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh(list);
        // After the pull the list is back to the first page, so the next load more must fetch page
        // two again and reach 12 rows.
        assertEquals(11, list.adapter.getCount());

        loadMoreShowsTheLastNotice(list);
    }

    @Test
    public void aFailedLoadMoreCanBeTappedAgain() {
        SystemnoticeActivity list = listOfTwelveNotices();
        String session = Def.sinfo;
        // A bad session makes the load more request fail and shows the network-error toast.
        Def.sinfo = "expired";
        list.loadMoreView.performClick();
        await(() -> "网络异常".equals(toast()));
        // The footer is back to its idle label, so it can be tapped again; once the session is
        // restored, the retry loads the twelfth notice.
        assertEquals("查看更多", list.msgtext.getText().toString());

        Def.sinfo = session;
        loadMoreShowsTheLastNotice(list);
    }

    @Test
    public void aRowOpensItsNoticeContent() {
        server.addNotice("Maintenance", "2024-05-01", "Servers restart at 02:00.");
        server.addNotice("New event", "2024-05-02", "Fishing event on Friday.");
        SystemnoticeActivity list = Robolectric.setupActivity(SystemnoticeActivity.class);
        await(() -> list.adapter != null);
        ListView lv = list.listview_systemnotice;
        // Clicks row 1 with id 1, which must start the content screen for that notice.
        lv.performItemClick(row(lv, 1), 1, 1);

        Intent opened = shadowOf(list).getNextStartedActivity();
        SystemnoticeContentActivity content = Robolectric.buildActivity(SystemnoticeContentActivity.class, opened).setup().get();
        // Title and time are shown at once from the opening intent, while the body arrives by its
        // own request, hence the await.
        assertEquals("New event", content.text_title.getText().toString());
        assertEquals("2024-05-02", content.text_addtime.getText().toString());
        await(() -> content.text_content.length() > 0);
        assertEquals("Fishing event on Friday.", content.text_content.getText().toString());
    }

    @Test
    public void aQuestionIsCheckedAndSent() {
        // Two categories with ids 7 and 9; the spinner lists them in that order.
        server.addType(7, "Account", 1);
        server.addType(9, "Payment", 1);
        QuestionaskActivity ask = Robolectric.setupActivity(QuestionaskActivity.class);
        await(() -> ask.Spinnered.getAdapter() != null);
        assertEquals(View.VISIBLE, ask.Spinnered.getVisibility());
        assertEquals("Payment", ask.Spinnered.getAdapter().getItem(1));

        ask.edit_content.setText("My top-up is missing");
        ask.btn_submit.performClick();
        // Submitting without a title is stopped by an alert dialog, and nothing reaches the
        // server.
        assertEquals("请完善信息再提交", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ask.edit_title.setText("Top-up");
        ask.Spinnered.setSelection(1);
        ask.btn_submit.performClick();
        await(() -> "提交成功".equals(toast()));
        Map<String, String> sent = server.questions.get(0);
        assertEquals("Top-up", sent.get("title"));
        assertEquals("My top-up is missing", sent.get("content"));
        // Spinner index 1 sends the second category's id, 9, not the index.
        assertEquals("9", sent.get("sysid"));
        // With no picture picked, pic is sent as an empty string, and both fields are cleared
        // after success.
        assertEquals("", sent.get("pic"));
        assertEquals("", ask.edit_title.getText().toString());
        assertEquals("", ask.edit_content.getText().toString());
    }

    @Test
    public void aPictureGoesOnlyWithItsOwnQuestion() throws Exception {
        server.addType(7, "Account", 1);
        QuestionaskActivity ask = Robolectric.setupActivity(QuestionaskActivity.class);
        await(() -> ask.Spinnered.getAdapter() != null);
        File pic = File.createTempFile("shot", ".jpg");
        pic.deleteOnExit();
        // Three bytes are enough, since the test only checks the stored name and the picture
        // count.
        Files.write(pic.toPath(), new byte[] {1, 2, 3});
        ask.picPath = pic.getPath(); // as a picked picture leaves it
        ask.edit_title.setText("Top-up");
        ask.edit_content.setText("Receipt attached");
        ask.btn_submit.performClick();
        await(() -> "提交成功".equals(toast()));
        // The question's pic field names the uploaded file.
        assertEquals("pic/1_" + pic.getName(), server.questions.get(0).get("pic"));

        // Reset so the next await sees this submit's toast and not the earlier one with the same
        // text.
        ShadowToast.reset();
        ask.edit_title.setText("Login");
        ask.edit_content.setText("Cannot log in");
        ask.btn_submit.performClick();
        await(() -> "提交成功".equals(toast()));
        // The second question carries no picture, and the server holds a single upload, so picPath
        // does not carry over to the next question.
        assertEquals("", server.questions.get(1).get("pic"));
        assertEquals(1, server.pictures.size());
    }

    @Test
    public void aFailedRequestShowsNetworkError() {
        // With the server stopped, loading the categories fails as soon as the screen starts.
        server.stop();
        QuestionaskActivity ask = Robolectric.setupActivity(QuestionaskActivity.class);
        await(() -> "网络异常".equals(toast()));
        // submitting without the categories still reaches the server (and fails) instead of crashing
        ShadowToast.reset();
        ask.edit_title.setText("Top-up");
        ask.edit_content.setText("Missing");
        ask.btn_submit.performClick();
        await(() -> "网络异常".equals(toast()));
    }

    private static View row(ListView lv, int position) {
        // Builds a fresh row view with nothing to recycle, so it reflects the adapter's data at
        // that position.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View v, String id) {
        // The view id is looked up by name through MResource rather than through a generated
        // constant.
        return ((TextView) v.findViewById(MResource.getIdByName(v.getContext(), "id", id))).getText().toString();
    }

    private static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        // Null when no toast was shown; otherwise the text of the toast's custom view.
        return text(ShadowToast.getLatestToast().getView(), "sdk_toast_shap");
    }

    /** Runs the main looper until the replies the condition waits for have arrived. */
    static void await(BooleanSupplier done) {
        // At most 200 rounds, each waiting up to 50 ms for posted messages and then running them,
        // about 10 seconds in all before it fails with "no reply".
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) fail("no reply");
    }
}
