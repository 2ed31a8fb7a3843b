package id.co.raltatec.android.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import local.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JHttpTaskManagerTest implements MHttpTaskManagerListener {

    private final List<String> mEvents = new ArrayList<String>();
    private Context mContext;
    private PlatformServer mServer;
    private JHttpTaskManager mManager;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServer = PlatformServer.start(mContext);
        // Echoes the method and the parameters it was sent.
        PlatformServer.Handler echo = request -> PlatformServer.Reply.json(
                request.method + " " + request.params.toString());
        mServer.on("/game/server/list", echo);
        mServer.on("/member/profile", echo);
        mManager = new JHttpTaskManager(3, this);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Override
    public void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse) {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        mEvents.add(aIndex + " " + aResponse.StatusCode() + " " + new String(aResponse.Content(), StandardCharsets.UTF_8));
    }

    @Override
    public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
        mEvents.add(aIndex + " cancelled");
    }

    @Override
    public void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage) {
    }

    private String await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (mEvents.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, mEvents.size());
        return mEvents.get(0);
    }

    @Test
    public void postFormReachesTheServerAndTheReplyComesBack() throws Exception {
        mManager.SetPckg(2, MgSdkRequestFactory.GetServerListRequestPckg(mContext, "tok en&1"));
        mManager.Execute(2, true, 10000, 10000);
        String event = await();
        assertTrue(event, event.startsWith("2 200 \"POST {product_id=P1001, token=tok en&1, app_id=A2002, timestamp="));
    }

    @Test
    public void getParamsTravelInTheQuery() throws Exception {
        mManager.SetPckg(1, MgSdkRequestFactory.GetUserProfileWebUrl(mContext, ManifestData.getPlatform(mContext), null));
        mManager.Execute(1, true, 10000, 10000);
        String event = await();
        assertTrue(event, event.startsWith("1 200 \"GET {site=" + ManifestData.getPlatform(mContext).getKey()
                + ", product_id=P1001, token=null, app_id=A2002, timestamp="));
    }

    @Test
    public void aStatusOutside200To399GivesNoBody() throws Exception {
        mManager.SetPckg(0, new JHttpGetRequest(mServer.baseUrl() + "/nowhere"));
        mManager.Execute(0, true, 10000, 10000);
        assertEquals("0 404 \u0000", await());
    }

    @Test
    public void anUnfollowedRedirectGivesNoBody() throws Exception {
        mServer.onUnsigned("/moved", request -> new PlatformServer.Reply(302, "text/plain", "moved".getBytes(StandardCharsets.UTF_8)));
        mManager.SetPckg(0, new JHttpGetRequest(mServer.baseUrl() + "/moved"));
        mManager.Execute(0, true, 10000, 10000);
        assertEquals("0 302 \u0000", await());
    }

    @Test
    public void aClosedPortGivesCouldNotConnect() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MgSdkRequestFactory.setHost("http://127.0.0.1:" + port + "/v1");
        mManager.SetPckg(0, MgSdkRequestFactory.GetServerListRequestPckg(mContext, "t"));
        mManager.Execute(0, true, 10000, 10000);
        assertEquals("0 " + TError.KErrCouldNotConnect.Number() + " \u0000", await());
    }

    @Test
    public void cancelledSlotReportsOnCancelled() throws Exception {
        mManager.SetPckg(2, MgSdkRequestFactory.GetServerListRequestPckg(mContext, "t"));
        mManager.Execute(2, true, 10000, 10000);
        mManager.CancelAll();
        assertEquals("2 cancelled", await());
    }
}
