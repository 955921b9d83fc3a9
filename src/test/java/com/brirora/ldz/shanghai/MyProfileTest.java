/*
 * Robolectric tests for the profile screen UserActivity and the screens it opens: name, sex,
 * school search and adding a school, grade, class code, mobile, password, avatar and logout. setUp
 * logs student01 in and grants location, phone-state and storage permissions, so every test starts
 * with a session. Each child screen is started from the intent its parent recorded, driven, and
 * its result handed back through back(), which delivers it as onActivityResult would. Checks read
 * texts by id through MyTest.text and row, toasts, dialogs, and the student rows on the StubServer
 * through student().
 */
package com.brirora.ldz.shanghai;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.shanghai.activity.HomeActivity3;
import com.brirora.ldz.shanghai.activity.ListGrade;
import com.brirora.ldz.shanghai.activity.LoginActivity;
import com.brirora.ldz.shanghai.activity.SchoolActivity;
import com.brirora.ldz.shanghai.activity.SchoolActivity2;
import com.brirora.ldz.shanghai.activity.SchoolActivity3;
import com.brirora.ldz.shanghai.activity.UpdateMobile;
import com.brirora.ldz.shanghai.activity.UpdateName;
import com.brirora.ldz.shanghai.activity.UpdatePassword;
import com.brirora.ldz.shanghai.activity.UserActivity;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.LoginApi;
import stub.Robo;
import stub.StubServer;

import static com.brirora.ldz.shanghai.MyTest.row;
import static com.brirora.ldz.shanghai.MyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen: its fields, school, grade and class, mobile, password, avatar, logout. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        // Each test starts logged in as student01, whose school is 上海市第一中学 and whose class is
        // 七年级(1)班.
        Robo.login("student01", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void profileShowsTheStudentAndSavesRealNameAndSex() {
        UserActivity user = Robo.start(UserActivity.class, null);
        assertEquals("student01", text(user, R.id.nickName));
        assertEquals("男", text(user, R.id.sex));
        assertEquals("上海市第一中学", text(user, R.id.schoolName));
        assertEquals("七年级(1)班", text(row(user.findViewById(R.id.listview), 0), R.id.name));
        // The click handlers are called directly with a null view; they do not read it here.
        user.RealName(null);
        Intent ask = shadowOf(user).getNextStartedActivity();
        UpdateName name = Robo.start(UpdateName.class, ask);
        ((EditText) name.findViewById(R.id.Name)).setText("Li");
        name.findViewById(R.id.Update).performClick();
        // "Li" is refused: the name must be two to four Chinese characters, and the
        // three-character name below passes.
        assertEquals("请输入2-4个汉字", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.Name)).setText("李小华");
        name.findViewById(R.id.Update).performClick();
        back(user, ask, name);
        assertEquals("李小华", text(user, R.id.realName));
        // A saved real name also replaces the nickname shown.
        assertEquals("李小华", text(user, R.id.NickName));

        user.UpdateSex(null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Robo.settle();
        assertEquals("女", text(user, R.id.sex));
        assertEquals("0", student("S20180001").get("sex").getAsString());
    }

    @Test
    public void schoolByLocationThenGradeThenClassCodeForAStudentWithoutClass() {
        // Logging in as student02 replaces student01's session for this test; this account has no
        // class yet.
        Robo.login("student02", "654321");
        TencentLocationManager.setLocation(31.2301, 121.4701, "上海市", "上海市", "黄浦区");
        UserActivity user = Robo.start(UserActivity.class, null);
        user.updateSchool(null);
        Intent pickSchool = shadowOf(user).getNextStartedActivity();
        SchoolActivity school = Robo.start(SchoolActivity.class, pickSchool);
        // The location line is province, city and district joined with no separator: 上海市 + 上海市 +
        // 黄浦区.
        assertEquals("上海市上海市黄浦区", text(school, R.id.location));
        ListView schools = school.findViewById(R.id.listview);
        assertEquals("上海市第一中学", text(row(schools, 0), R.id.schoolName));
        schools.performItemClick(null, 0, 0);
        back(user, pickSchool, school);
        assertEquals("上海市第一中学", text(user, R.id.schoolName));

        // Once a school is chosen, UserActivity goes on by itself to the grade list.
        Intent pickGrade = shadowOf(user).getNextStartedActivity();
        ListGrade grade = Robo.start(ListGrade.class, pickGrade);
        ListView grades = grade.findViewById(R.id.listview2);
        assertEquals(3, grades.getCount());
        // The list has three grades; position 2, the last, is 九年级.
        grades.performItemClick(null, 2, 2);
        back(user, pickGrade, grade);
        assertEquals("九年级", text(user, R.id.gradeName));

        // After the grade, a dialog asks for the class invitation code.
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.code)).setText("CLS0002");
        code.findViewById(R.id.positiveButton).performClick();
        // The seven-character CLS0002 is refused before any request; the eight-character code
        // below is sent.
        assertEquals("请输入8位邀请码", ShadowToast.getTextOfLatestToast());
        ((EditText) code.findViewById(R.id.code)).setText("CLS00002");
        code.findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        assertEquals("七年级(2)班", text(user, R.id.classesName));
    }

    @Test
    public void noLocationFailsThenSearchFindsASchoolOrAddsOne() {
        TencentLocationManager.clearLocation();
        SchoolActivity school = Robo.start(SchoolActivity.class, new Intent());
        // With no location set, the location text shows the failure and the list stays empty.
        assertEquals("定位失败...", text(school, R.id.location));
        school.onSearch(null);
        Intent search = shadowOf(school).getNextStartedActivity();
        SchoolActivity2 near = Robo.start(SchoolActivity2.class, search);
        ((EditText) near.findViewById(R.id.search)).setText("实验");
        near.onSearch(null);
        Robo.settle();
        ListView found = near.findViewById(R.id.listview);
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);
        // Picking a search result returns its schoolId, here "2", in the result intent.
        assertEquals("2", shadowOf(near).getResultIntent().getStringExtra("schoolId"));
        back(school, search, near);
        // SchoolActivity passes a chosen search result on with result code 4.
        assertEquals(4, shadowOf(school).getResultCode());

        // A new search screen is started, because the first one has finished.
        near = Robo.start(SchoolActivity2.class, search);
        near.onAdd(null);
        Intent add = shadowOf(near).getNextStartedActivity();
        SchoolActivity3 adding = Robo.start(SchoolActivity3.class, add);
        ((EditText) adding.findViewById(R.id.name)).setText("上海市新华中学");
        adding.onFinish(null);
        // A school with no 学段 checked is refused before sending.
        assertEquals("学段不能为空", ShadowToast.getTextOfLatestToast());
        adding.findViewById(R.id.checkBox1).performClick();
        adding.findViewById(R.id.checkBox2).performClick();
        adding.onFinish(null);
        Robo.settle();
        assertEquals("您添加的学校已提交", ShadowToast.getTextOfLatestToast());
        back(near, add, adding);
        // After a school request is submitted, the search screen finishes with result code 2.
        assertEquals(2, shadowOf(near).getResultCode());
        JsonObject sent = server.data.getAsJsonObject("my").getAsJsonArray("schoolRequests").get(0).getAsJsonObject();
        // The two checked boxes are sent as their ids joined by a comma: "1,2".
        assertEquals("1,2", sent.get("type_ids").getAsString());
    }

    @Test
    public void classRowIsReboundByCodeAndAJoinedCodeAsksAgain() {
        UserActivity user = Robo.start(UserActivity.class, null);
        user.findViewById(R.id.addClass).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.code)).setText("CLS00001");
        code.findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        // Entering the code of the class the student is already in keeps the dialog and asks, in
        // its title, for another code.
        assertEquals("您已在七年级(1)班，请输入其他班级邀请码", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());

        ((ListView) user.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.code)).setText("CLS00002");
        code.findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        assertEquals("七年级(2)班", text(user, R.id.classesName));
    }

    @Test
    public void mobileIsBoundWithItsCodeAndPasswordNeedsTheOldOne() {
        UserActivity user = Robo.start(UserActivity.class, null);
        user.bindPhone(null);
        Intent bind = shadowOf(user).getNextStartedActivity();
        UpdateMobile mobile = Robo.start(UpdateMobile.class, bind);
        ((EditText) mobile.findViewById(R.id.mobile)).setText("13900000009");
        mobile.findViewById(R.id.smsbtn).performClick();
        Robo.settle();
        ((EditText) mobile.findViewById(R.id.code)).setText(LoginApi.checkCodes.get("13900000009"));
        mobile.onFinish(null);
        Robo.settle();
        back(user, bind, mobile);
        assertEquals("13900000009", text(user, R.id.mobile));

        user.UpdatePassword(null);
        // UpdatePassword is started by UserActivity itself, so Robo.next can pick it up.
        UpdatePassword password = Robo.next(user);
        ((EditText) password.findViewById(R.id.password)).setText("000000");
        ((EditText) password.findViewById(R.id.newPassword)).setText("abcdef");
        ((EditText) password.findViewById(R.id.confirmPassword)).setText("abcdef");
        password.ChangePassword(null);
        Robo.settle();
        // A wrong old password is rejected by the server; the new password is only stored once the
        // old one matches.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.password)).setText("123456");
        password.ChangePassword(null);
        Robo.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(com.brirora.ldz.shanghai.utils.Utils.getMD5("abcdef"), student("S20180001").get("password").getAsString());
    }

    @Test
    public void galleryPictureBecomesTheAvatarAndLogoutGoesToLogin() throws Exception {
        // before any upload 我的 shows the bundled default icon
        Bitmap standard = avatarOnMy();
        UserActivity user = Robo.start(UserActivity.class, null);
        user.UpdatePicture(null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        Intent pick = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A successful pick is handed back with MyTest.photo() as its data, which starts the
        // upload.
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MyTest.photo()));
        Robo.settle();
        // The server stores the avatar under a path built from the studentId.
        assertTrue(student("S20180001").get("head_pic").getAsString().contains("/headPic/S20180001.jpg"));
        // 我的 shows it instead, fetched by Glide's own connection
        assertNotEquals(standard.getWidth(), avatarOnMy().getWidth());

        user.exit(null);
        // Logout needs the confirm button; afterwards the session is gone and studentId is blank.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Robo.settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.sessions.isEmpty());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(user).getString("studentId", "x"));
    }

    /** The bitmap that Glide puts in 我的's avatar, waited for. */
    private static Bitmap avatarOnMy() throws InterruptedException {
        ImageView avatar = Robo.start(HomeActivity3.class, null).findViewById(R.id.PictureUrl);
        // Glide loads the image off the main thread, so this polls up to 500 times 10 ms, about
        // five seconds, idling the main looper each turn so Glide's result is posted; it stops at
        // the first non-null drawable.
        for (int i = 0; i < 500 && avatar.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(avatar.getDrawable() != null && avatar.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // getCurrent() gives the drawable currently shown, whose bitmap width the caller compares.
        return ((GlideBitmapDrawable) avatar.getDrawable().getCurrent()).getBitmap();
    }

    /** The child screen has finished: its result goes back to the parent, as the system would. */
    private static void back(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        // The child's result code and intent are delivered to the parent with the intent that
        // started the child, then settled so any request the parent sends has finished.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Robo.settle();
    }

    private JsonObject student(String id) {
        // Looks up the row in the server's "students" table whose "id" is the given studentId.
        return server.find("students", "id", id);
    }
}
