/*
 * Drives the welcome and login dialogs end to end against a local platform server. Each test seeds
 * server.store with members, secret questions or tokens, types into and clicks the dialogs' views,
 * and then checks both the member handed back to the game and the server's stored state. Flows
 * start from an SDK call passed to open and move from the WelcomeDialogFragment to the login
 * dialog. From there they go on to the registration, account list, password reset or verify
 * dialogs. Each flow ends in either a member read through awaitMember or a status message read
 * through awaitStatus.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.Spinner;

import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter;
import id.co.raltatec.android.sdk.ui.dialogfragment.ForgotPasswordDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

import java.util.ArrayList;
import java.util.List;

import local.platform.PlatformStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RaltatecWelcomeActivityTest extends LoginTestBase {

    /**
     * Shared first steps for most tests: start sdk.login, press the welcome dialog's login button
     * and return the login dialog found by its tag, so callers begin on an empty login form.
     */
    private RaltatecLoginDialogFragment openLoginDialog() {
        open(sdk -> sdk.login());
        WelcomeDialogFragment welcomeDialog = dialog("WelcomeDialogFragment");
        click(welcomeDialog.getBtnMgLogin());
        return dialog("RaltatecLoginDialogFragment");
    }

    /**
     * Fills all four registration fields and submits in one step; every call overwrites each
     * field, so a test can resubmit the same dialog with one value changed and read the next
     * validation message.
     */
    private static void fillRegistration(RegistrationDialogFragment aDialog, String aUsername, String aPassword,
            String aPasswordConf, String aEmail) {
        type(aDialog, "edtUsername", aUsername);
        type(aDialog, "edtPassword", aPassword);
        type(aDialog, "edtPasswordConf", aPasswordConf);
        type(aDialog, "edtEmail", aEmail);
        click(aDialog.getBtnCompleteRegistration());
    }

    @Test
    public void platformLoginReturnsTheStandInsMemberToTheGame() {
        // The member is created on the server before the dialog opens, so the id and token
        // compared below are the ones the store issued, not values made on the device.
        PlatformStore.Member alice = server.store.addMember("alice", "secret1", "Alice Anders", "alice@example.com");
        RaltatecLoginDialogFragment login = openLoginDialog();
        type(login, "edtUsername", "alice");
        type(login, "edtPassword", "secret1");
        click(login.getBtnLogin());

        SMember member = awaitMember();
        assertEquals(alice.id, member.getId());
        assertEquals("Alice Anders", member.getFullname());
        assertEquals(alice.token, member.getToken());
        assertEquals("Platform", member.getLoginSource());
        // Scans every captured log line for the session token, so the login must not write the
        // token to the log at any level.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(member.getToken())));
    }

    @Test
    public void fullScreenLoginTellsTheGameItIsReadyAndBackKeepsTheWelcome() {
        List<Constants.UIType> ready = new ArrayList<>();
        // The callback collects each UI type it is told about; exactly one LoginUI must arrive
        // before any button is pressed.
        open(sdk -> sdk.fullScreenLogin(ready::add));
        assertEquals(List.of(Constants.UIType.LoginUI), ready);

        WelcomeDialogFragment welcomeDialog = dialog("WelcomeDialogFragment");
        // In full screen mode the welcome dialog is not cancelable, and a back press followed by
        // an idle looper must leave the activity running and the very same dialog instance in
        // place.
        assertFalse(welcomeDialog.isCancelable());
        welcome.onBackPressed();
        idle();
        assertFalse(welcome.isFinishing());
        assertSame(welcomeDialog, dialog("WelcomeDialogFragment"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessageAndTheLoginStays() {
        server.store.addMember("alice", "secret1", "Alice Anders", "alice@example.com");
        RaltatecLoginDialogFragment login = openLoginDialog();
        type(login, "edtUsername", "alice");
        // Only the username is filled, so the blank-fields message comes first; a wrong password
        // is then added to reach the server's rejection.
        click(login.getBtnLogin());
        assertEquals(text("mg_blank_username_and_password"), awaitStatus());

        type(login, "edtPassword", "secret2");
        click(login.getBtnLogin());
        assertEquals(text("mg_wrong_password"), awaitStatus());
        assertFalse(welcome.isFinishing());
        // assertSame shows that both failed attempts kept the open login dialog instead of
        // replacing it.
        assertSame(login, dialog("RaltatecLoginDialogFragment"));
    }

    @Test
    public void registrationChecksTheFieldsThenCreatesTheAccountAndLogsIn() {
        click(openLoginDialog().getBtnLoginRegistration());
        RegistrationDialogFragment registration = dialog("RegistrationDialogFragment");
        // Each submission changes one field: an empty email gives the required-fields message,
        // "carol-at-example" gives the invalid-email message, and mismatched passwords with a
        // valid email give the mismatch message.
        fillRegistration(registration, "carol_1", "pass1234", "pass1234", "");
        assertEquals(text("label_all_fields_required"), awaitStatus());
        fillRegistration(registration, "carol_1", "pass1234", "pass1234", "carol-at-example");
        assertEquals(text("label_email_is_not_valid"), awaitStatus());
        fillRegistration(registration, "carol_1", "pass1234", "pass9999", "carol@example.com");
        assertEquals(text("label_password_do_not_match"), awaitStatus());

        fillRegistration(registration, "carol_1", "pass1234", "pass1234", "carol@example.com");
        SMember member = awaitMember();
        assertEquals("carol_1", member.getUsername());
        // The password is read from the server store to show that registration sent it exactly as
        // typed.
        assertEquals("pass1234", server.store.members.get("carol_1").password);
        assertEquals("carol@example.com", member.getEmail());
    }

    @Test
    public void playNowMakesAGuestThatTheSavedAccountListLogsInAgain() {
        open(sdk -> sdk.login());
        click(((WelcomeDialogFragment) dialog("WelcomeDialogFragment")).getBtnPlayNow());
        SMember guest = awaitMember();
        // A Play Now guest is flagged as a temporary guest, and its token must already be known to
        // the server.
        assertTrue(guest.getIsTemporaryGuest());
        assertNotNull(server.store.memberForToken(guest.getToken()));

        // A second account from another game is saved with timestamp 1, older than the guest's, so
        // with the newest first it sits at position 1 in the grid.
        SharedSettingsManager.getInstance(game).saveSharedAccount(
                new SAccount("olduser", "stale", "Other Game", 1L, false, false, "Platform"));
        click(openLoginDialog().getBtnAccountList());
        GridView grid = (GridView) dialog("AccountListDialogFragment").getView().findViewById(ViewUtil.getId("gvAccountList"));
        AccountListAdapter adapter = (AccountListAdapter) grid.getAdapter();
        // Two entries: the guest saved by Play Now and the account saved above.
        assertEquals(2, adapter.getCount());

        // The newest first: the guest, then the old account, which is deleted after confirming.
        click(adapter.getView(1, null, grid).findViewById(ViewUtil.getId("btnDeleteAccount")));
        // Deleting takes effect only after the ConfirmDialogFragment's OK; then both the adapter
        // and the shared store must hold only the guest.
        click(dialog("ConfirmDialogFragment").getView().findViewById(ViewUtil.getId("btnOk")));
        assertEquals(1, adapter.getCount());
        List<SAccount> saved = SharedSettingsManager.getInstance(welcome).loadSharedAccount(true);
        assertEquals(1, saved.size());
        assertEquals(guest.getUsername(), saved.get(0).getUsername());

        // Tapping the remaining row logs in with that saved account, and the member returned must
        // be the guest.
        click(adapter.getView(0, null, grid));
        assertEquals(guest.getId(), awaitMember().getId());
    }

    @Test
    public void forgotPasswordAsksTheSecretQuestionAndSendsTheAnswer() {
        PlatformStore.Member bob = server.store.addMember("bob_b", "secret1", "Bob", "bob@example.com");
        // A first question is added without an answer so the answered one comes second, which is
        // why spinner position 1 is selected below.
        server.store.addSecretQuestion("Name of your first pet?");
        server.store.setSecretAnswer(bob, server.store.addSecretQuestion("Name of your first school?"), "Elm Street");
        click(openLoginDialog().getTxtForgotPassword());
        ForgotPasswordDialogFragment forgot = dialog("ForgotPasswordDialogFragment");
        type(forgot, "edtEmail", "bob@example.com");
        click(forgot.getSubmitButton());

        // The first submit only looks up the email and fetches its question, so no reset may be
        // recorded yet.
        await(() -> forgot.getSecretQuestionId() != null);
        assertTrue(server.store.passwordResets.isEmpty());
        ((Spinner) forgot.getView().findViewById(ViewUtil.getId("spnSecretQuestion"))).setSelection(1);
        // The answer differs in case from "Elm Street", so the reset succeeds only if the answer
        // check ignores case.
        type(forgot, "edtSecretAnswer", "elm street");
        click(forgot.getSubmitButton());

        assertEquals(text("label_successful_reset_password"), awaitStatus());
        assertEquals(List.of("bob@example.com"), server.store.passwordResets);
        // After a successful reset the flow returns to the login dialog.
        assertNotNull(dialog("RaltatecLoginDialogFragment"));
    }

    @Test
    public void verifyingAGuestWithEmailAndPasswordUpdatesTheAccount() {
        // Builds a temporary guest whose username is also its fullname and part of its email, then
        // saves it on the device with loginSource "PlayNow" and the temporary-guest flag set.
        PlatformStore.Member guest = server.store.addMember("PN00001111", "rnd12345", "PN00001111", "PN00001111@PN00001111.com");
        guest.is_temporary_guest = true;
        String token = server.store.issueToken(guest);
        SharedPreferencesManager.getInstance(game).saveMember(new SMember(guest.id, guest.username, guest.fullname,
                token, false, guest.email, true, "PlayNow", 0, null));

        // verifyGuestAccount must return true for the stored guest; the verify dialog's email
        // button leads to the same registration form that new accounts use.
        open(sdk -> assertTrue(sdk.verifyGuestAccount()));
        click(dialog("VerifyDialogFragment").getView().findViewById(ViewUtil.getId("btnVerifyEmail")));
        fillRegistration(dialog("RegistrationDialogFragment"), "dave_d", "pass1234", "pass1234", "dave@example.com");

        SMember member = awaitMember();
        // Verification turns the existing server member into a full account in place. It keeps the
        // same id, takes the new username and clears the guest flag on both the device and the
        // server. The store's entry for dave_d is the same object as the guest.
        assertEquals(guest.id, member.getId());
        assertEquals("dave_d", member.getUsername());
        assertFalse(member.getIsTemporaryGuest());
        assertFalse(guest.is_temporary_guest);
        assertSame(guest, server.store.members.get("dave_d"));
    }
}
