/*
 * Robolectric tests for the sign-in paths: password login, automatic login from stored
 * preferences, mobile binding and setting a password, password recovery by SMS or by class code,
 * check-code login, two WebView-redirect logins, and entry with a token from outside the app. Each
 * test starts screens through Robo against the StubServer taken in setUp, drives views by id, and
 * calls Robo.settle() after any step that talks to the server. It then checks the next started
 * activity, toasts, dialogs, the default SharedPreferences and the rows the server holds. The
 * helpers login and typeCheckCode bundle the sequences that several tests repeat.
 */
package com.brirora.ldz.shanghai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brirora.ldz.shanghai.activity.CompoentActivity;
import com.brirora.ldz.shanghai.activity.HomeActivity;
import com.brirora.ldz.shanghai.activity.HomeActivity1;
import com.brirora.ldz.shanghai.activity.HomeActivity3;
import com.brirora.ldz.shanghai.activity.LoginActivity;
import com.brirora.ldz.shanghai.activity.LoginBind;
import com.brirora.ldz.shanghai.activity.LoginFindPwd;
import com.brirora.ldz.shanghai.activity.LoginHeEdu;
import com.brirora.ldz.shanghai.activity.LoginPoverty;
import com.brirora.ldz.shanghai.activity.LoginRegister;
import com.brirora.ldz.shanghai.activity.LoginSetPwd;
import com.brirora.ldz.shanghai.activity.MainActivity;
import com.brirora.ldz.shanghai.activity.MyVipActivity;
import com.brirora.ldz.shanghai.activity.ResetPassword;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MyApplication;
import com.brirora.ldz.shanghai.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.LoginApi;
import stub.Robo;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Taken fresh in setUp; tests read its sessions, data and find(...) rows to see what the app
     * sent or stored.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        // HttpBase.token is static, so it is reset here to keep a token set by one test (the HeEdu
        // logins, or the visit-report test) from carrying into the next.
        HttpBase.token = "";
    }

    private SharedPreferences prefs() {
        // The same default preferences the app's login code fills; asserts read studentId,
        // accounts and password back from here.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the text directly, as typing would; on the login screen this is enough to toggle
     * Btn_Login's enabled state, as loginButtonNeedsSixCharacters shows.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Starts a new LoginActivity with no intent, fills both fields and clicks Btn_Login. It
     * settles before returning, so callers can check toasts or call Robo.next on the result at
     * once.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity login = Robo.start(LoginActivity.class, null);
        type(login, R.id.Login_Id, user);
        type(login, R.id.Login_PassWord, password);
        login.findViewById(R.id.Btn_Login).performClick();
        Robo.settle();
        return login;
    }

    /** Asks for a check code on the screen and types the one the "SMS" brought. */
    private void typeCheckCode(Activity screen, String mobile) {
        type(screen, R.id.mobile, mobile);
        // The mobile must be typed before smsbtn is clicked, and settle must run before the
        // lookup, because LoginApi.checkCodes is keyed by the exact mobile string typed here.
        screen.findViewById(R.id.smsbtn).performClick();
        Robo.settle();
        type(screen, R.id.code, LoginApi.checkCodes.get(mobile));
    }

    @Test
    public void startWithNothingStoredShowsLogin() {
        MainActivity main = Robo.start(MainActivity.class, null);
        // With no stored account, MainActivity goes straight on to the login screen.
        LoginActivity login = Robo.next(main);
        assertTrue(Robo.texts(login).contains("和教育登录"));
    }

    @Test
    public void startWithStoredAccountLogsInByItself() {
        // apply() updates the in-memory preferences at once, so the MainActivity started next
        // already sees both values.
        prefs().edit().putString("username", "student01").putString("password", "123456").apply();
        assertTrue(Robo.next(Robo.start(MainActivity.class, null)) instanceof HomeActivity);
        // a stored password that no longer works leads to the login screen
        prefs().edit().putString("password", "000000").apply();
        // Only the password is replaced; the username stays "student01", so the stored login now
        // fails and MainActivity falls back to the login screen.
        assertTrue(Robo.next(Robo.start(MainActivity.class, null)) instanceof LoginActivity);
    }

    @Test
    public void passwordLoginReachesHome() {
        LoginActivity login = login("student01", "123456");
        HomeActivity home = Robo.next(login);
        // HomeActivity hosts the tabs; homeOpensTheTabTabtagNamesAndClosesByName sets TABTAG back
        // to 1 afterwards, which keeps the first tab, HomeActivity1, current here.
        assertTrue(home.getCurrentActivity() instanceof HomeActivity1);
        assertTrue(Robo.texts(home).containsAll(java.util.Arrays.asList("拍照搜题", "拍题", "订正", "我的")));
        assertTrue(login.isFinishing());
        assertEquals("S20180001", prefs().getString("studentId", ""));
        // The accounts entry starts with studentId, username and real name joined by "-", then the
        // plain password between "%" marks: S20180001-student01-张小明%123456%.
        assertTrue(prefs().getString("accounts", "").startsWith("S20180001-student01-张小明%123456%"));
    }

    @Test
    public void homeOpensTheTabTabtagNamesAndClosesByName() {
        // TABTAG is static and is read when HomeActivity starts, so it must be set before
        // Robo.start; with 3 the third tab is current.
        HomeActivity.TABTAG = 3;
        HomeActivity home = Robo.start(HomeActivity.class, null);
        assertTrue(home.getCurrentActivity() instanceof HomeActivity3);
        // Closing by the name "HomeActivity" finishes the running instance without touching the
        // activity object itself.
        MyApplication.destoryActivity("HomeActivity");
        assertTrue(home.isFinishing());
        // Restores the value the other tests expect, because the static field outlives this test.
        HomeActivity.TABTAG = 1;
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = login("student01", "999999");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A null next intent means the rejected login opened no other screen.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginButtonNeedsSixCharacters() {
        LoginActivity login = Robo.start(LoginActivity.class, null);
        type(login, R.id.Login_Id, "student01");
        // Five characters leave the button disabled; the sixth enables it, so six is the minimum
        // length.
        type(login, R.id.Login_PassWord, "12345");
        assertFalse(login.findViewById(R.id.Btn_Login).isEnabled());
        type(login, R.id.Login_PassWord, "123456");
        assertTrue(login.findViewById(R.id.Btn_Login).isEnabled());
    }

    @Test
    public void notLoggedInReplyOpensReloginDialog() {
        prefs().edit().putString("password", "123456").apply();
        // no session on this device: binding a mobile answers status 8
        LoginBind bind = Robo.start(LoginBind.class, null);
        server.sessions.clear();
        // The code is put into the stub directly, without pressing smsbtn, because only the
        // missing session matters in this test.
        LoginApi.checkCodes.put("13900000000", "111111");
        type(bind, R.id.mobile, "13900000000");
        type(bind, R.id.code, "111111");
        bind.findViewById(R.id.next).performClick();
        Robo.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录过期，请重新登录。", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        // The default "x" tells a cleared password ("") apart from a key that was never written.
        assertEquals("", prefs().getString("password", "x"));
        assertTrue(Robo.next(bind) instanceof LoginActivity);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void unboundAccountBindsMobileThenSetsPassword() {
        // student02 has no bound mobile, so a correct login leads to LoginBind instead of home.
        LoginActivity login = login("student02", "654321");
        LoginBind bind = Robo.next(login);
        typeCheckCode(bind, "13900000002");
        bind.findViewById(R.id.next).performClick();
        Robo.settle();
        LoginSetPwd setPwd = Robo.next(bind);
        type(setPwd, R.id.password, "abcdef");
        type(setPwd, R.id.newPassword, "abcdef");
        setPwd.findViewById(R.id.updatePassword).performClick();
        Robo.settle();
        assertTrue(Robo.next(setPwd) instanceof HomeActivity);
        // LoginSetPwd sets result code 1 when it opens home after binding.
        assertEquals(1, Shadows.shadowOf(setPwd).getResultCode());
        assertEquals("13900000002", server.find("students", "id", "S20180002").get("mobile").getAsString());
        // The server keeps the MD5 of the new password, not the plain text.
        assertEquals(Utils.getMD5("abcdef"), server.find("students", "id", "S20180002").get("password").getAsString());
    }

    @Test
    public void profileSetsAPasswordWhereNoneWas() {
        // Logging in first gives the session that ResetPassword's request needs.
        Robo.next(login("student01", "123456"));
        ResetPassword reset = Robo.start(ResetPassword.class, null);
        type(reset, R.id.password, "abcdef");
        type(reset, R.id.newPassword, "abcdeg");
        reset.findViewById(R.id.updatePassword).performClick();
        // The mismatch is caught before any request, so the toast is there without a settle.
        assertEquals("两次密码不一致，请确认", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.newPassword, "abcdef");
        reset.findViewById(R.id.updatePassword).performClick();
        Robo.settle();
        // On success ResetPassword sets result code 6, and the plain new password replaces the
        // stored one so later automatic logins use it.
        assertEquals(6, Shadows.shadowOf(reset).getResultCode());
        assertEquals("abcdef", prefs().getString("password", ""));
        assertEquals(Utils.getMD5("abcdef"), server.find("students", "id", "S20180001").get("password").getAsString());
    }

    @Test
    public void findPasswordBySmsResetsIt() {
        LoginFindPwd find = Robo.start(LoginFindPwd.class, null);
        typeCheckCode(find, "13800000003");
        find.findViewById(R.id.next).performClick();
        Robo.settle();
        LoginSetPwd setPwd = Robo.next(find);
        type(setPwd, R.id.password, "newpass1");
        type(setPwd, R.id.newPassword, "newpass1");
        setPwd.findViewById(R.id.updatePassword).performClick();
        Robo.settle();
        // Reached from password recovery, LoginSetPwd only finishes and starts nothing; the new
        // password is then shown to work by logging in with the mobile as the account.
        assertTrue(setPwd.isFinishing());
        assertNull(Shadows.shadowOf(setPwd).getNextStartedActivity());
        assertTrue(Robo.next(login("13800000003", "newpass1")) instanceof HomeActivity);
    }

    @Test
    public void findPasswordByClassCodeChecksTheClass() {
        LoginFindPwd find = Robo.start(LoginFindPwd.class, null);
        ((android.widget.RadioButton) find.findViewById(R.id.title2)).setChecked(true);
        type(find, R.id.account, "student02");
        type(find, R.id.classCode, "CLS00001");
        find.findViewById(R.id.next).performClick();
        Robo.settle();
        // CLS00001 is the class of student01, not of student02, so the pair is refused.
        assertEquals("账号与班级码不匹配", ShadowToast.getTextOfLatestToast());
        type(find, R.id.account, "student01");
        find.findViewById(R.id.next).performClick();
        Robo.settle();
        Intent next = Shadows.shadowOf(find).getNextStartedActivity();
        assertEquals("student01", next.getStringExtra("account"));
        // On a match the next screen gets the account and the findPwd flag, which mark this as
        // password recovery.
        assertTrue(next.getBooleanExtra("findPwd", false));
    }

    @Test
    public void mobileLoginWithCheckCode() {
        LoginRegister register = Robo.start(LoginRegister.class, null);
        type(register, R.id.mobile, "13800000001");
        // A code that was never sent is refused with a toast before the real one is asked for.
        type(register, R.id.code, "000000");
        register.findViewById(R.id.next).performClick();
        Robo.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        typeCheckCode(register, "13800000001");
        register.findViewById(R.id.next).performClick();
        Robo.settle();
        assertTrue(Robo.next(register) instanceof HomeActivity);
        // A successful check-code login sets result code 1, as the other logins that reach home
        // do.
        assertEquals(1, Shadows.shadowOf(register).getResultCode());
    }

    @Test
    public void heEduLoginTakesTheCodeFromTheRedirect() {
        LoginHeEdu heEdu = heEduLogin("hjy-code-1");
        // The code from the redirect is exchanged for a 36-character access token stored in
        // HttpBase.token.
        assertEquals(36, HttpBase.token.length());
        assertEquals(1, Shadows.shadowOf(heEdu).getResultCode());
    }

    @Test
    public void firstHeEduLoginGetsTheTrialOnce() {
        heEduLogin("hjy-code-2");
        // The first HeEdu login of an account shows the trial toast and adds a package running
        // from today to 30 days later, both dates formatted as yyyy.MM.dd.
        assertEquals("您获得了30天的全学科试用体验套餐", ShadowToast.getTextOfLatestToast());
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("yyyy.MM.dd");
        assertTrue(Robo.texts(Robo.start(MyVipActivity.class, null)).contains("全学科体验套餐("
                + java.time.LocalDate.now().format(day) + " - " + java.time.LocalDate.now().plusDays(30).format(day) + ")"));
        // Clearing the recorded toasts lets the next check see only toasts from the second login
        // with the same code.
        ShadowToast.reset();
        heEduLogin("hjy-code-2");
        assertFalse(ShadowToast.showedToast("您获得了30天的全学科试用体验套餐"));
    }

    /**
     * Calls the WebView client's shouldOverrideUrlLoading with the redirect URL as the page would,
     * so the code query parameter reaches LoginHeEdu without a real page load. Every caller
     * expects it to end on HomeActivity.
     */
    private LoginHeEdu heEduLogin(String code) {
        LoginHeEdu heEdu = Robo.start(LoginHeEdu.class, null);
        WebView webview = heEdu.findViewById(R.id.webview);
        Shadows.shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "https://api.lesson.example/back?code=" + code);
        Robo.settle();
        assertTrue(Robo.next(heEdu) instanceof HomeActivity);
        return heEdu;
    }

    @Test
    public void leavingAPageOfAHeEduSessionReportsTheVisit() {
        // A 36-character token like the one a HeEdu login leaves, marking the session as a HeEdu
        // one.
        HttpBase.token = "hjy-token-0123456789abcdef0123456789";
        // Pausing and stopping the login screen is what sends the visit report, so the activity is
        // built by hand to reach those steps.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop();
        Robo.settle();
        JsonArray reports = server.data.getAsJsonArray("reports");
        // Only the newest report is checked, since earlier tests or steps may have added others.
        JsonObject visit = reports.get(reports.size() - 1).getAsJsonObject();
        assertEquals("userVisit", visit.get("kind").getAsString());
        assertEquals("乐冲刺辅导_登录", visit.get("pageTitle").getAsString());
        assertEquals(HttpBase.token, visit.get("access_token").getAsString());
    }

    @Test
    public void povertyLoginTakesTheCodeFromTheRedirect() {
        LoginPoverty poverty = Robo.start(LoginPoverty.class, null);
        WebView webview = poverty.findViewById(R.id.webview);
        // The redirect with code "bad" gives the 授权失败 toast and no new screen; the second redirect
        // carries a valid code.
        Shadows.shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "https://api.lesson.example?code=bad");
        Robo.settle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "https://api.lesson.example?code=fp-code-1");
        Robo.settle();
        assertTrue(Robo.next(poverty) instanceof HomeActivity);
        // The poverty login stores the studentId of the account behind that code, S20180003.
        assertEquals("S20180003", prefs().getString("studentId", ""));
    }

    @Test
    public void outsideAppEntryLogsInWithItsToken() {
        CompoentActivity entry = Robo.start(CompoentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompoentActivity.class).putExtra("token", "hxy-token-1"));
        assertTrue(Robo.next(entry) instanceof HomeActivity);
        // Started again without a token, CompoentActivity finishes at once.
        assertTrue(Robo.start(CompoentActivity.class, null).isFinishing());
    }

    @Test
    public void outsideAppEntryWithAnExpiredTokenLeadsToLogin() {
        CompoentActivity entry = Robo.start(CompoentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompoentActivity.class).putExtra("token", "hxy-token-old"));
        // An expired token shows the relogin dialog while the screen is being started, with no
        // click needed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录过期，请重新登录。", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(Robo.next(entry) instanceof LoginActivity);
        assertTrue(entry.isFinishing());
    }
}
