/*
 * Round-trips a login through the local platform server. A member is stored, the authentication
 * request built by MgSdkRequestFactory is answered through JHttpResponseProducer, and the raw
 * reply body is parsed by MgSdkResponseParser. Every stored field, including the VIP flag, wallet
 * balance and issued token, must come back on the SMember. Truncated JSON must parse to null
 * rather than throw.
 */
package id.co.raltatec.android.sdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import id.co.raltatec.android.net.http.JHttpResponseProducer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;

import java.nio.charset.StandardCharsets;

import local.platform.PlatformServer;
import local.platform.PlatformStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MgSdkResponseParserTest {

    @Test
    public void loginReplyParsesToTheMember() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlatformServer server = PlatformServer.start(context);
        try {
            PlatformStore.Member stored = server.store.addMember("alice", "secret", "Alice Liddell", "alice@example.com");
            stored.is_vip = true;
            stored.wallet_balance = 250;
            // The producer runs the packaged request against the running server, and its Content
            // bytes are exactly what the parser receives below.
            byte[] body = new JHttpResponseProducer(
                    MgSdkRequestFactory.GetMgAuthenticationRequestPckg(context, "alice", "secret"), null)
                    .generatePostResponse(false).Content();

            AuthenticationResponse response = MgSdkResponseParser.ToAuthenticationResponse(body);
            assertEquals(0, response.getError());
            SMember member = response.getMember();
            assertEquals(stored.id, member.getId());
            assertEquals("alice", member.getUsername());
            assertEquals("Alice Liddell", member.getFullname());
            assertEquals("alice@example.com", member.getEmail());
            assertEquals(stored.token, member.getToken());
            assertEquals(true, member.getIsVip());
            assertEquals(250, member.getWalletBalance());
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // running into later tests.
            server.stop();
        }
        assertNull(MgSdkResponseParser.ToAuthenticationResponse("{\"member\":".getBytes(StandardCharsets.UTF_8)));
    }
}
