package id.co.raltatec.android.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedStateTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void lastMemberAndServerComeBack() {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mContext);
        // Argument order is id, username, full name, token, then the remaining fields down to the
        // image URL.
        prefs.saveMember(new SMember(42L, "bob", "Bob B", "tok-1", true, "bob@example.com", false, "Platform", 0, "http://img/bob.png"));
        prefs.saveLastServer(new SGameServer(3L, 77L, 2, "Server Two", false, "10.0.0.2", 5));

        SMember member = prefs.loadLastMember();
        assertEquals(42L, member.getId());
        assertEquals("bob", member.getUsername());
        assertEquals("tok-1", member.getToken());
        assertEquals("Platform", member.getLoginSource());
        assertEquals("http://img/bob.png", member.getImageUrl());
        SGameServer server = prefs.loadLastServer();
        assertEquals(77L, server.getServerId());
        assertEquals("Server Two", server.getName());
        // The saved server id is the second field, 77, not the first field, 3.
        assertEquals("77", prefs.loadLastServerId());
    }

    @Test
    public void savedAccountsListNewestFirstAndOneIsRemoved() {
        SharedSettingsManager settings = SharedSettingsManager.getInstance(mContext);
        long now = System.currentTimeMillis();
        // 30 days is 2,592,000,000 ms, past the int maximum of 2,147,483,647. The 30L keeps the
        // whole product in long.
        long aMonth = 30L * 24 * 60 * 60 * 1000;
        settings.saveSharedAccount(new SAccount("older", "t1", "Game", now - aMonth, false, false, "Platform"));
        settings.saveSharedAccount(new SAccount("newer", "t2", "Game", now, true, true, "PlayNow"));

        List<SAccount> accounts = settings.loadSharedAccount(true);
        assertEquals(2, accounts.size());
        // The account with the later time comes first even though it was saved second.
        assertEquals("newer", accounts.get(0).getUsername());
        assertEquals("older", accounts.get(1).getUsername());

        // Removal is done with the object just loaded.
        settings.removeSharedAccount(accounts.get(0));
        accounts = settings.loadSharedAccount(true);
        assertEquals(1, accounts.size());
        assertEquals("older", accounts.get(0).getUsername());
    }

    @Test
    public void savedTextComesBackWholeAndItsFileIsClosed() {
        String text = "Zoë".repeat(150); // a 4-byte unit: the 255-byte read cuts an ë in two
        // 150 units of 4 bytes make 600 bytes. 255 = 63 × 4 + 3, so the first 255-byte read ends
        // on the first byte of the 64th ë.
        NFileUtils.SaveToInternalStorage(mContext, "text", text);
        NFileUtils.SaveToExternalStorage("test", "text", text);
        assertEquals(text, NFileUtils.LoadFromInternalStorage(mContext, "text"));
        assertEquals(text, NFileUtils.LoadFromExternalStorage("test", "text"));

        // This counts the process's open descriptors through /proc, so it runs only on Linux.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            NFileUtils.LoadFromInternalStorage(mContext, "text");
            NFileUtils.LoadFromExternalStorage("test", "text");
        }
        // 40 loads that each leaked a descriptor would add at least 40. The bound of 20 leaves
        // room for descriptors opened elsewhere.
        assertTrue(new File("/proc/self/fd").list().length < open + 20);
    }

    @Test
    public void aSharedAccountFileThatCannotBeReadIsNotOverwritten() {
        // This is the folder the shared-account file lives in, e.g. "Bluefin Games_SDK".
        String folder = ManifestData.getPlatform(mContext).getName() + "_SDK";
        NFileUtils.SaveToExternalStorage(folder, "shared_acc.json", "damaged");
        // A file that does not parse must stay as it was after a save.
        SharedSettingsManager.getInstance(mContext).saveSharedAccount(new SAccount("newer", "t2", "Game", 1L, false, false, "Platform"));
        assertEquals("damaged", NFileUtils.LoadFromExternalStorage(folder, "shared_acc.json"));
    }
}
