/*
 * Robolectric tests for the saved-account feature, driven through the home strip, the account
 * screen and the add screen against the stub server. Accounts are created only through the add()
 * helper, which fills in and submits AccountAddActivity. The tests then read the stored state from
 * the "accounts", "studentId" and "username" preferences. Each test starts with an empty token and
 * cleared preferences, so the accounts a test adds are the only ones present.
 */
package com.brirora.ldz.shanghai;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.activity.AccountActivity;
import com.brirora.ldz.shanghai.activity.AccountAddActivity;
import com.brirora.ldz.shanghai.activity.HomeActivity1;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.Robo;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        HttpBase.token = "";
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the clear is done before any activity reads
        // preferences.
        prefs.edit().clear().commit();
    }

    @Test
    public void homeStripSwitchesAndOffersReAddWhenPasswordChanged() {
        add("student01", "123456");
        add("student02", "654321");
        HomeActivity1 home = Robo.start(HomeActivity1.class, null);
        GridView grid = home.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The first tap on item 0 changes the grid to 4 columns. The second tap logs that account
        // in, after which studentId is S20180001 and the grid has 8 columns.
        grid.performItemClick(null, 0, 0);
        Robo.settle();
        assertEquals(4, grid.getNumColumns());
        grid.performItemClick(null, 0, 0);
        Robo.settle();
        assertEquals("S20180001", prefs.getString("studentId", ""));
        assertEquals(8, grid.getNumColumns());

        // The stub keeps the MD5 of each password, so storing the hash of a new one makes the
        // saved "654321" stop matching on the server side.
        server.find("students", "loginName", "student02").addProperty("password", Utils.getMD5("999999"));
        grid.performItemClick(null, 1, 1);
        Robo.settle();
        grid.performItemClick(null, 1, 1);
        Robo.settle();
        // Two taps on item 1 get past the first step, and the login fails with the dialog that
        // offers to add the account again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该账号的登录信息已被修改，请重新添加!", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(AccountAddActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchingLogsInTheOtherAccount() {
        add("student01", "123456");
        add("student02", "654321");
        AccountActivity accounts = Robo.start(AccountActivity.class, null);
        GridView grid = accounts.findViewById(R.id.gridview);
        // student02 was added last and is the account in use, so tapping it neither finishes the
        // screen nor switches accounts.
        grid.performItemClick(grid.getChildAt(1), 1, 1); // the current one: nothing happens
        assertFalse(accounts.isFinishing());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Robo.settle();
        assertTrue(accounts.isFinishing());
        // A switch finishes the screen with result code 1 and stores the new username.
        assertEquals(1, shadowOf(accounts).getResultCode());
        assertEquals("student01", prefs.getString("username", ""));
    }

    @Test
    public void deleteModeRemovesOtherAccounts() {
        add("student01", "123456");
        add("student02", "654321");
        AccountActivity accounts = Robo.start(AccountActivity.class, null);
        accounts.findViewById(R.id.delBtn).performClick();
        Robo.settle();
        GridView grid = accounts.findViewById(R.id.gridview);
        // The delete mark is hidden on the account in use, so only other accounts can be removed.
        assertFalse(grid.getChildAt(1).findViewById(R.id.delete).isShown());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Both checks read the comma-joined "accounts" preference, which has student01 gone and
        // student02 kept.
        assertFalse(prefs.getString("accounts", "").contains("student01"));
        assertTrue(prefs.getString("accounts", "").contains("student02"));
    }

    @Test
    public void deletingTheLastSavedAccountEmptiesTheGrid() {
        add("student01", "123456");
        // Setting a different studentId makes the only saved account no longer the one in use, so
        // it can be deleted.
        prefs.edit().putString("studentId", "S20180002").commit(); // since signed in another way
        AccountActivity accounts = Robo.start(AccountActivity.class, null);
        accounts.findViewById(R.id.delBtn).performClick();
        Robo.settle();
        GridView grid = accounts.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("", prefs.getString("accounts", ""));
        // The grid may be left with no adapter at all or with an empty one, and either is
        // accepted.
        assertTrue(grid.getAdapter() == null || grid.getAdapter().getCount() == 0);
    }

    @Test
    public void atMostEightAccountsAreKept() {
        StringBuilder eight = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            // Each entry has the stored form id-loginName-name%password%headPic followed by a
            // comma. Eight of them fill the list to its limit.
            eight.append("S90").append(i).append("-user").append(i).append("-同学").append(i).append("%pass").append(i).append("%headPic,");
        }
        prefs.edit().putString("accounts", eight.toString()).commit();
        AccountActivity accounts = Robo.start(AccountActivity.class, null);
        accounts.findViewById(R.id.addBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.notice)).getText().toString().startsWith("常用账号数目已达上限(8个)"));
        dialog.findViewById(R.id.positiveButton).performClick();
        // After the limit notice is confirmed, the add screen still opens for a result.
        assertEquals(AccountAddActivity.class.getName(), shadowOf(accounts).getNextStartedActivityForResult().intent.getComponent().getClassName());
        add("student02", "654321");
        // split drops the trailing empty string left by the final comma, so eight entries give
        // length 8.
        String[] saved = prefs.getString("accounts", "").split(",");
        assertEquals(8, saved.length);
        // The added account pushed out the oldest entry, S901, so S902 is now first and the new
        // entry is last. Its name field repeats the login name, and the password is stored as
        // typed.
        assertTrue(saved[0].startsWith("S902-"));
        assertTrue(saved[7].startsWith("S20180002-student02-student02%654321%"));
    }

    /** Adds an account as the user does on AccountAddActivity. */
    private static void add(String username, String password) {
        AccountAddActivity add = Robo.start(AccountAddActivity.class, null);
        ((EditText) add.findViewById(R.id.Login_Id)).setText(username);
        ((EditText) add.findViewById(R.id.Login_PassWord)).setText(password);
        add.findViewById(R.id.Btn_Login).performClick();
        Robo.settle();
        // The add screen finishes only when the account was added, so a failed add stops the
        // calling test here.
        assertTrue(add.isFinishing());
    }
}
