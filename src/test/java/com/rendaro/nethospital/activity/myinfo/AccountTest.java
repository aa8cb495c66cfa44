/*
 * Robolectric tests run the account flows against the stub server: SMS-code login, the country
 * calling code, WeChat and QQ binding, the real-name check on a new device, registration, password
 * reset and change, profile edits, logout and the older bind step. Each test starts from a fresh
 * install with READ_PHONE_STATE granted, and newMobile hands out mobile numbers that no other test
 * in the class uses. Codes the app asks for are read from the server with getSmsCode and typed
 * back in. Assertions check both sides: the server's users, sessions and password hashes, and the
 * app's stored user id and session.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.PhotoSelectActivity;
import com.rendaro.nethospital.activity.SelectCountryActivity;
import com.rendaro.nethospital.activity.thirdlogin.UniteLoginActivity;
import com.rendaro.nethospital.activity.thirdlogin.UniteLoginTwoActivity;
import com.rendaro.nethospital.data.Country;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in by SMS code or third-party account, verify, register, passwords, profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Shared by every test in the class and set once, before the first test.
     */
    private static StubServer server;
    /**
     * Post-incremented by newMobile, so the first number handed out is 13900000000.
     */
    private static int nextMobile = 0;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
        // what a user allows when the app asks (the device id of registration)
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** A mobile no other test uses. */
    private static String newMobile() {
        // %04d keeps the result at 11 digits for the first 10000 calls.
        return String.format("1390000%04d", nextMobile++);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each click settles pending work, so toasts and server replies exist before the next
        // assertion.
        AppHost.settle();
    }

    /** The login screen as the app opens it when a job needs a login. */
    private static UserLogonActivity openLogon() {
        // With nobody logged in, checkLogin(true) returns false and starts the login screen, which
        // is taken from the next started intent.
        assertFalse(MyApplication.checkLogin(true));
        Intent intent = AppHost.nextStarted();
        assertEquals(UserLogonActivity.class.getName(), intent.getComponent().getClassName());
        UserLogonActivity logon = (UserLogonActivity) AppHost.start(intent);
        AppHost.settle();
        return logon;
    }

    /** Asks for a code on the login screen and types the one the server sent. */
    private static void typeSmsCode(Activity activity, String mobile, int mobileId, int sendId, int codeId) {
        type(activity, mobileId, mobile);
        click(activity, sendId);
        // The toast is checked first, so the code is only read from the server after the app
        // reports it was sent.
        assertEquals("验证码已经发送", ShadowToast.getTextOfLatestToast());
        type(activity, codeId, server.getSmsCode(mobile));
    }

    private static void smsLogin(UserLogonActivity logon, String mobile) {
        // On the login screen, the SMS code goes into the included password input.
        typeSmsCode(logon, mobile, R.id.et_user_logon_mobile, R.id.tv_login_send_message, R.id.et_include_layout_inputpwd_pwd);
        click(logon, R.id.btn_user_logon_submit);
    }

    /** A logged-in user of the app: the server's user with the app's session and stored user. */
    private static Account loggedIn() {
        // The user exists on the server before logging in, so the SMS login reaches an existing
        // account; the stored id proves the app now holds it.
        Account user = server.createUser("86", newMobile());
        UserLogonActivity logon = openLogon();
        smsLogin(logon, user.mobile);
        assertEquals(user.userId, PreferenceHelper.getString("key_user_id"));
        return user;
    }

    @Test
    public void smsCodeLogsInANewUserAndTellsTheWaitingJob() {
        String mobile = newMobile();
        final boolean[] back = new boolean[1];
        // The callback stores the login outcome in an array so the lambda can write it;
        // registering it also starts the login screen taken just below.
        MyApplication.doAfterLogin(loggedIn -> back[0] = loggedIn);
        UserLogonActivity logon = (UserLogonActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();

        // a wrong code keeps the screen and logs nobody in
        type(logon, R.id.et_user_logon_mobile, mobile);
        click(logon, R.id.tv_login_send_message);
        // The ternary picks a code that always differs from the one the server sent.
        type(logon, R.id.et_include_layout_inputpwd_pwd, "000000".equals(server.getSmsCode(mobile)) ? "111111" : "000000");
        click(logon, R.id.btn_user_logon_submit);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(logon.isFinishing());
        assertFalse(MyApplication.checkLogin(false));

        type(logon, R.id.et_include_layout_inputpwd_pwd, server.getSmsCode(mobile));
        click(logon, R.id.btn_user_logon_submit);
        // The mobile was unknown before, so the successful login created the user under country
        // code 86.
        Account user = server.findUser("86", mobile);
        assertNotNull(user);
        assertEquals(user.userId, PreferenceHelper.getString("key_user_id"));
        assertEquals(mobile, PreferenceHelper.getString("key_user_mobile"));
        // The app's session id must map to this user on the server.
        assertEquals(user.userId, server.getSession(MyApplication.getSessionId()).getUserId());
        assertTrue(logon.isFinishing());
        assertTrue(back[0]);
    }

    @Test
    public void aBadMobileGetsNoCode() {
        UserLogonActivity logon = openLogon();
        // A 7-digit mobile is refused: no code is recorded for it, and the send button stays
        // enabled.
        type(logon, R.id.et_user_logon_mobile, "1380000");
        click(logon, R.id.tv_login_send_message);
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        assertNull(server.getSmsCode("1380000"));
        assertTrue(logon.findViewById(R.id.tv_login_send_message).isEnabled());
    }

    @Test
    public void thePickedCountrysCodeGoesWithTheMobile() {
        UserLogonActivity logon = openLogon();
        click(logon, R.id.ll_user_country);
        ShadowActivity.IntentForResult pick = shadowOf(logon).getNextStartedActivityForResult();
        assertEquals(SelectCountryActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectCountryActivity select = (SelectCountryActivity) AppHost.start(pick.intent);
        AppHost.settle();
        type(select, R.id.et_select_country_search, "日本");
        // The country list sits as the first child of its container.
        ExpandableListView list = (ExpandableListView) ((ViewGroup) select.findViewById(R.id.lv_select_country_list)).getChildAt(0);
        // Searching for 日本 leaves a single group.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        // After expanding, the packed position of child 0 in group 0 is turned into a flat list
        // position so performItemClick hits that country.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("81", ((Country) result.getSerializableExtra("country")).getCountryCallingCode());

        // Hands the picked country back to the login screen as the picker's result.
        shadowOf(logon).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("日本", ((TextView) logon.findViewById(R.id.tv_user_country)).getText().toString());
        // Drops the 139 prefix and puts 90 in front; for example, 13900000005 becomes 9000000005.
        String mobile = "90" + newMobile().substring(3);
        smsLogin(logon, mobile);
        Account user = server.findUser("81", mobile);
        assertNotNull(user);
        // The account is stored under calling code 81 only, with no copy under 86.
        assertNull(server.findUser("86", mobile));
        assertEquals(user.userId, PreferenceHelper.getString("key_user_id"));
    }

    @Test
    public void wechatLoginBindsAMobileOnceThenLogsStraightIn() {
        UserLogonActivity logon = openLogon();
        click(logon, R.id.img_login_weixin);
        Intent bind = AppHost.nextStarted();
        assertEquals(UniteLoginActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("Wechat", bind.getStringExtra("channelName"));
        // Tapping WeChat opens the bind screen but logs nobody in yet.
        assertFalse(MyApplication.checkLogin(false));

        UniteLoginActivity unite = (UniteLoginActivity) AppHost.start(bind);
        AppHost.settle();
        String mobile = newMobile();
        typeSmsCode(unite, mobile, R.id.et_user_register1_mobile, R.id.btn_user_register1_get_sms_code, R.id.et_user_register1_smscode);
        click(unite, R.id.btn_user_register1_submit);
        Account user = server.findUser("86", mobile);
        assertEquals(user.userId, PreferenceHelper.getString("key_user_id"));
        // The bound account takes its nickname from the WeChat account on the stub server.
        assertEquals("Wechat user", user.nickname);
        assertEquals("帐号绑定成功", ShadowToast.getTextOfLatestToast());
        // onResume is called directly so the login screen notices the new login and finishes.
        logon.onResume();
        assertTrue(logon.isFinishing());

        // logged out, the same WeChat account now logs in without binding
        MyApplication.clearLoginInfo();
        UserLogonActivity again = openLogon();
        click(again, R.id.img_login_weixin);
        assertEquals(user.userId, PreferenceHelper.getString("key_user_id"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void anAccountWithARealNameIsCheckedOnANewDevice() {
        String mobile = newMobile();
        Account user = server.createUser("86", mobile);
        // A real name on the account makes the server ask for the name check on a device it has
        // not seen.
        user.realName = "李四";
        // a QQ account bound to it: the bind screen waits for the check
        click(openLogon(), R.id.img_login_qq);
        UniteLoginActivity unite = (UniteLoginActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        typeSmsCode(unite, mobile, R.id.et_user_register1_mobile, R.id.btn_user_register1_get_sms_code, R.id.et_user_register1_smscode);
        click(unite, R.id.btn_user_register1_submit);
        assertFalse(MyApplication.checkLogin(false));
        ShadowActivity.IntentForResult check = shadowOf(unite).getNextStartedActivityForResult();
        assertEquals(UserVerifyActivity.class.getName(), check.intent.getComponent().getClassName());
        // The check screen is started for a result with request code 100.
        assertEquals(100, check.requestCode);

        UserVerifyActivity verify = (UserVerifyActivity) AppHost.start(check.intent);
        AppHost.settle();
        TextView error = (TextView) verify.findViewById(R.id.tv_user_verify_error);
        type(verify, R.id.et_user_verify, "张三");
        click(verify, R.id.btn_user_verify_submit);
        // A wrong name shows the error text and still logs nobody in.
        assertEquals("您输入的姓名有误，请重新输入", error.getText().toString());
        assertFalse(MyApplication.checkLogin(false));

        type(verify, R.id.et_user_verify, "李四");
        click(verify, R.id.btn_user_verify_submit);
        assertEquals(user.userId, PreferenceHelper.getString("key_user_id"));
        assertTrue(verify.isFinishing());
        // Returning the check's result to the bind screen makes it finish as well.
        AppHost.returnResult(unite, check.intent, verify);
        assertTrue(unite.isFinishing());

        // this device is known now: no check at the next login
        MyApplication.clearLoginInfo();
        // The device passed the check, so a plain SMS login now succeeds without it.
        smsLogin(openLogon(), mobile);
        assertEquals(user.userId, PreferenceHelper.getString("key_user_id"));
    }

    @Test
    public void registerByMobileThenPasswordLogsIn() {
        UserRegisterMobileActivity first = (UserRegisterMobileActivity) AppHost.start(new Intent(AppHost.app(), UserRegisterMobileActivity.class));
        AppHost.settle();
        String mobile = newMobile();
        typeSmsCode(first, mobile, R.id.et_user_register1_mobile, R.id.btn_user_register1_get_sms_code, R.id.et_user_register1_smscode);
        // Submit stays disabled until the agreement row is tapped.
        assertFalse(first.findViewById(R.id.btn_user_register1_submit).isEnabled());
        click(first, R.id.ll_agree);
        click(first, R.id.btn_user_register1_submit);
        Intent next = AppHost.nextStarted();
        assertEquals(UserRegisterPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("mobile"));

        UserRegisterPwdActivity second = (UserRegisterPwdActivity) AppHost.start(next);
        type(second, R.id.et_include_layout_inputpwd_pwd, "12");
        click(second, R.id.btn_user_register2_submit);
        assertEquals("密码格式错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A password that fails the format check creates no user on the server.
        assertNull(server.findUser("86", mobile));

        type(second, R.id.et_include_layout_inputpwd_pwd, "secret88");
        click(second, R.id.btn_user_register2_submit);
        Account user = server.findUser("86", mobile);
        // The server keeps the SHA-256 of the password, which is compared here.
        assertEquals(CommonUtils.sha256("secret88"), user.password);
        assertEquals(user.userId, PreferenceHelper.getString("key_user_id"));
        assertEquals(user.userId, server.getSession(MyApplication.getSessionId()).getUserId());
        assertEquals(MainDrawerActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        // the mobile is taken now
        UserRegisterMobileActivity again = (UserRegisterMobileActivity) AppHost.start(new Intent(AppHost.app(), UserRegisterMobileActivity.class));
        type(again, R.id.et_user_register1_mobile, mobile);
        click(again, R.id.btn_user_register1_get_sms_code);
        // The same mobile is now refused at the code request.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    /** The new-password screen the code check opened (from: which flow) sets the user's password. */
    private static void setNewPassword(int from, String password, Account user) {
        Intent next = AppHost.nextStarted();
        // The "from" extra tells which flow opened the screen; the reset test expects 2002 and the
        // change test 2003.
        assertEquals(from, next.getIntExtra("from", 0));
        ModifyPasswordActivity modify = (ModifyPasswordActivity) AppHost.start(next);
        type(modify, R.id.et_include_layout_inputpwd_pwd, password);
        click(modify, R.id.btn_modify_password_submit);
        assertEquals(CommonUtils.sha256(password), user.password);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAfterTheCodeAndName() {
        String mobile = newMobile();
        Account user = server.createUser("86", mobile);
        user.realName = "王五";
        UserResetPwdActivity reset = (UserResetPwdActivity) AppHost.start(
                new Intent(AppHost.app(), UserResetPwdActivity.class).putExtra("mobile", mobile));
        AppHost.settle();
        click(reset, R.id.btn_user_resetpwd1_get_sms_code);
        String code = server.getSmsCode(mobile);
        assertNotNull(code);
        type(reset, R.id.et_user_resetpwd1_sms_code, code);
        type(reset, R.id.et_user_resetpwd1_name, "赵六");
        click(reset, R.id.btn_user_resetpwd1_submit);
        // A name that does not match the account's real name keeps the reset screen open.
        assertEquals("姓名与账号不符", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());

        type(reset, R.id.et_user_resetpwd1_name, "王五");
        click(reset, R.id.btn_user_resetpwd1_submit);
        setNewPassword(2002, "newpass1", user);
    }

    @Test
    public void changePasswordFromTheWebPage() {
        Account user = loggedIn();
        // the page's bridge, in the screen that shows the page
        Activity page = AppHost.start(new Intent(AppHost.app(), MyInfoActivity.class));
        // The web page's bridge, built on MyInfoActivity with a null second argument, opens the
        // change-password screen for the user's mobile.
        new JavaScriptObject(page, null).startActivity(JavaScriptObject.CHANGE_PASSWORD, user.mobile);
        AppHost.settle();
        UserChangePwdActivity change = (UserChangePwdActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        click(change, R.id.btn_user_check_get_sms_code);
        String code = server.getSmsCode(user.mobile);
        // As in the login test, the typed code always differs from the one sent, so the check must
        // fail.
        type(change, R.id.et_user_check_smscode, "000000".equals(code) ? "111111" : "000000");
        click(change, R.id.btn_usercheck_submit);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(change, R.id.et_user_check_smscode, code);
        click(change, R.id.btn_usercheck_submit);
        setNewPassword(2003, "changed9", user);
    }

    @Test
    public void profileNicknameAndCroppedAvatarGoToTheServer() throws IOException {
        Account user = loggedIn();
        MyInfoActivity info = (MyInfoActivity) AppHost.start(new Intent(AppHost.app(), MyInfoActivity.class));
        AppHost.settle();

        click(info, R.id.layout_my_info_nickname);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The nickname dialog's first EditText is found by searching its view tree.
        findEdit(nameDialog.getWindow().getDecorView()).setText("小明");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("小明", user.nickname);
        assertEquals("小明", ((TextView) info.findViewById(R.id.tv_my_info_nickname)).getText().toString());

        // a photo from the album, then the crop screen, then the upload
        click(info, R.id.layout_my_info_headimg);
        // Item 1 of the photo-source dialog is the album choice, which opens PhotoSelectActivity
        // for a result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), album.intent.getComponent().getClassName());
        File photo = new File(info.getCacheDir(), "album.jpg");
        writeJpeg(photo);
        // The shared PhotoSelectModel is cleared first, so only this test's photo is the chosen
        // one.
        PhotoSelectModel.getInstance().clear();
        PhotoSelectModel.getInstance().addPhoto("1", photo.getPath());
        // The result intent is empty because the screen reads the chosen photo from
        // PhotoSelectModel.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The crop request names its output file in EXTRA_OUTPUT; the test writes a JPEG there to
        // act as the crop.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(cropped.getPath()));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        AppHost.settle();
        assertNotNull(user.userIcon);
        // The upload sets the user's icon, and the server holds a non-empty file under it.
        assertTrue(server.getFile(user.userIcon).size() > 0);
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheUser() {
        Account user = loggedIn();
        String session = MyApplication.getSessionId();
        MyInfoActivity info = (MyInfoActivity) AppHost.start(new Intent(AppHost.app(), MyInfoActivity.class));
        AppHost.settle();
        // Only the first three digits of the shown mobile are compared.
        assertTrue(((TextView) info.findViewById(R.id.tv_my_info_mobile)).getText().toString().startsWith(user.mobile.substring(0, 3)));
        click(info, R.id.btn_my_info_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Logout removes the session on the server as well as the app's login.
        assertNull(server.getSession(session));
        assertFalse(MyApplication.checkLogin(false));
        assertTrue(info.isFinishing());
    }

    @Test
    public void oldBindStepSetsThePasswordOfTheBoundAccount() {
        Account user = loggedIn();
        UniteLoginTwoActivity two = (UniteLoginTwoActivity) AppHost.start(
                new Intent(AppHost.app(), UniteLoginTwoActivity.class).putExtra("mobile", user.mobile));
        AppHost.settle();
        // The agreement must be accepted before the password can be submitted.
        click(two, R.id.ll_agree);
        type(two, R.id.et_include_layout_inputpwd_pwd, "bound123");
        click(two, R.id.btn_user_register2_submit);
        assertEquals(CommonUtils.sha256("bound123"), user.password);
        assertEquals(MainDrawerActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(two.isFinishing());
    }

    /**
     * Searches depth first and returns the first EditText found, or null if there is none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void writeJpeg(File file) throws IOException {
        // Creates parent directories, since the crop output file may live in one that does not
        // exist yet.
        file.getParentFile().mkdirs();
        // A 40×40 bitmap in a single colour, saved as JPEG at quality 90, gives a small non-empty
        // image file.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
