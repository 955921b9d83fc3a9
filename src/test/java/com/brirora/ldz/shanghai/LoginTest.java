package com.brirora.ldz.shanghai;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.brirora.ldz.shanghai.activity.HomeActivity;
import com.brirora.ldz.shanghai.activity.LoginActivity;
import com.brirora.ldz.shanghai.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Robo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Robo.server();
    }

    @Test
    public void startWithNothingStoredShowsLogin() {
        MainActivity main = Robo.start(MainActivity.class, null);
        LoginActivity login = Robo.next(main);
        assertTrue(Robo.texts(login).contains("和教育登录"));
    }

    @Test
    public void passwordLoginReachesHome() {
        LoginActivity login = Robo.start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.Login_Id)).setText("student01");
        ((EditText) login.findViewById(R.id.Login_PassWord)).setText("123456");
        login.findViewById(R.id.Btn_Login).performClick();
        Robo.settle();
        HomeActivity home = Robo.next(login);
        assertTrue(home != null);
        assertEquals("S20180001", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("studentId", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = Robo.start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.Login_Id)).setText("student01");
        ((EditText) login.findViewById(R.id.Login_PassWord)).setText("999999");
        login.findViewById(R.id.Btn_Login).performClick();
        Robo.settle();
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
