/*
 * Drives the login, register, password-reset and role-choice screens under Robolectric the way a
 * user would, by typing into fields and clicking. Each outcome is checked in three places: the
 * latest toast, whether the screen is finishing, and either the shared-preference flags or the
 * server's store reached through the static AppRun.SERVER. The helpers chain together:
 * loginFromMeTab reaches the login screen through MainActivity's Me tab, and toastAfter turns a
 * click into the toast text it produced. register runs a whole signup for tests that need an
 * existing account. Each test works with a phone number that no other test in this class uses.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs B1 (log in), B2 (register), B3 (reset the password), B4 (choose a role). */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    /**
     * Clears is_login first so that checking the Me tab's radio button treats the user as logged
     * out. settle lets MainActivity's startup work finish before the tab changes. Idling the main
     * looper then runs the tab-change handling, and AppRun.next returns the activity it started,
     * which the first test asserts is the login screen.
     */
    private static Activity loginFromMeTab() {
        SpUtils.setBool(RuntimeEnvironment.getApplication(), "is_login", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle();
        ((RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        return AppRun.next(main);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * ShadowToast is reset first because a toast left over from an earlier click would otherwise
     * satisfy the wait at once and be returned. Two clicks that show the same text could then not
     * be told apart. The method returns only after this click has produced a toast.
     */
    private static String toastAfter(View v) {
        ShadowToast.reset();
        AppRun.click(v);
        AppRun.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs up on the register screen with the code the SMS stand-in sent. */
    private static void register(String phone, String password) {
        // The steps must run in this order. The code request has to reach the server's codes map
        // before the code field can be filled from it. Waiting for isFinishing means the caller
        // continues only after the screen has closed, which in the register test happens after the
        // success toast.
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.phone_et, phone);
        AppRun.click(reg.findViewById(R.id.get_code_tv));
        AppRun.await(() -> AppRun.SERVER.store.codes.containsKey(phone));
        type(reg, R.id.code_et, AppRun.SERVER.store.codes.get(phone));
        type(reg, R.id.psw_et, password);
        AppRun.click(reg.findViewById(R.id.register_btn));
        AppRun.await(reg::isFinishing);
    }

    /**
     * Logs in with a seeded account. Success is shown four ways: the toast, the screen finishing,
     * is_login being set, and the stored userId matching the id the server keeps for that phone.
     */
    @Test
    public void logInFromTheMeTabWithPhoneAndPassword() {
        // README's company account
        Activity login = loginFromMeTab();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.phone_et, "13900000011");
        type(login, R.id.psw_et, "hzy123456");
        assertEquals("登录成功", toastAfter(login.findViewById(R.id.login_btn)));
        assertTrue(login.isFinishing());
        assertTrue(SpUtils.getBool(login, "is_login"));
        assertEquals(AppRun.SERVER.store.userByAccount("13900000011").get("id").getAsString(), SpUtils.getStr(login, "userId"));
    }

    @Test
    public void loginChecksItsFieldsAndTheServerRefusesAWrongPassword() {
        // Each click meets the next check in turn: an empty phone, an empty password, and a
        // three-character password below the minimum of six. Next come a password containing a
        // space, which fails the character rule, and finally a well-formed password that the
        // server refuses. The screen stays open throughout and is_login stays false.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View btn = login.findViewById(R.id.login_btn);
        assertEquals("手机号不能为空", toastAfter(btn));
        type(login, R.id.phone_et, "13900000012"); // README's personal account
        assertEquals("密码不能为空", toastAfter(btn));
        type(login, R.id.psw_et, "abc");
        assertEquals("密码不能小于6个字符", toastAfter(btn));
        type(login, R.id.psw_et, "abc 123");
        assertEquals("密码是6-20位字母、数字、特殊符号", toastAfter(btn));
        type(login, R.id.psw_et, "pass124");
        assertEquals("账号或密码错误", toastAfter(btn));
        assertFalse(login.isFinishing());
        assertFalse(SpUtils.getBool(login, "is_login"));
    }

    /**
     * Both social sign-in buttons end in the same failed-authorisation toast. Neither logs the
     * user in nor closes the screen.
     */
    @Test
    public void qqAndWechatSignInEndAsAFailedAuthorisation() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("授权失败", toastAfter(login.findViewById(R.id.qq_login_iv)));
        assertEquals("授权失败", toastAfter(login.findViewById(R.id.weixin_login_iv)));
        assertFalse(login.isFinishing());
        assertFalse(SpUtils.getBool(login, "is_login"));
    }

    @Test
    public void registerWithAnSmsCodeThenLogInWithTheNewAccount() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.click(login.findViewById(R.id.register_btn));
        Activity reg = AppRun.next(login);
        assertTrue(reg instanceof RegisterActivity);

        // The agreement link opens HelpActivity and passes the page title in the bundleData extra.
        AppRun.click(reg.findViewById(R.id.register_agreement_tv));
        Intent agreement = AppRun.started(reg);
        assertEquals(HelpActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户协议", agreement.getStringExtra("bundleData"));

        type(reg, R.id.phone_et, "13702000003");
        AppRun.click(reg.findViewById(R.id.get_code_tv));
        // The wait is needed because the code appears in the server's map only after the request
        // completes. The field is then filled with exactly that code.
        AppRun.await(() -> AppRun.SERVER.store.codes.containsKey("13702000003"));
        type(reg, R.id.code_et, AppRun.SERVER.store.codes.get("13702000003"));
        type(reg, R.id.psw_et, "newpass1");
        // A successful signup shows the success toast, starts SelectRoleActivity, finishes the
        // register screen and leaves the new account's id in userId.
        assertEquals("注册成功", toastAfter(reg.findViewById(R.id.register_btn)));
        assertEquals(SelectRoleActivity.class.getName(), AppRun.started(reg).getComponent().getClassName());
        assertTrue(reg.isFinishing());
        assertEquals(AppRun.SERVER.store.userByAccount("13702000003").get("id").getAsString(), SpUtils.getStr(reg, "userId"));

        // is_login is cleared so that the check after AppRun.login reflects this login with the
        // new password, not state left behind by the signup.
        SpUtils.setBool(reg, "is_login", false);
        AppRun.login("13702000003", "newpass1");
        assertTrue(SpUtils.getBool(reg, "is_login"));
    }

    @Test
    public void registerRefusesAKnownPhoneAndAWrongCode() {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.phone_et, "13900000013"); // README's big customer
        // A phone that is already registered is refused at the code request itself.
        assertEquals("该手机号已注册", toastAfter(reg.findViewById(R.id.get_code_tv)));
        // After one simulated second the button shows the retry label, so a refused request leaves
        // it usable again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("重新获取", ((TextView) reg.findViewById(R.id.get_code_tv)).getText().toString());

        type(reg, R.id.phone_et, "13702000005");
        type(reg, R.id.psw_et, "pass123");
        // Phone and password are filled, so the code is the only check left. An empty code is
        // refused, then a code that doesn't match. No account is created for this phone.
        assertEquals("验证码不能为空", toastAfter(reg.findViewById(R.id.register_btn)));
        type(reg, R.id.code_et, "000000x");
        assertEquals("验证码错误", toastAfter(reg.findViewById(R.id.register_btn)));
        assertNull(AppRun.SERVER.store.userByAccount("13702000005"));
    }

    @Test
    public void resetAForgottenPasswordThenOnlyTheNewOneWorks() {
        // Creates the account with oldpass1 first. The reset screen is then reached through the
        // login screen's forgotten-password link.
        register("13702000006", "oldpass1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.click(login.findViewById(R.id.froget_psw_tv));
        Activity reset = AppRun.next(login);
        assertTrue(reset instanceof FrogetPswActivity);
        type(reset, R.id.phone_et, "13702000006");
        AppRun.click(reset.findViewById(R.id.get_code_tv));
        AppRun.await(() -> AppRun.SERVER.store.codes.containsKey("13702000006"));
        type(reset, R.id.code_et, AppRun.SERVER.store.codes.get("13702000006"));
        type(reset, R.id.psw_et, "newpass3");
        type(reset, R.id.psw_sure_et, "newpass2");
        // Mismatched new and confirm passwords are refused and the screen stays open. Logging in
        // with the first of them then fails, which shows the mismatch changed nothing.
        assertEquals("两次输入的密码不一致", toastAfter(reset.findViewById(R.id.register_btn)));
        assertFalse(reset.isFinishing());
        type(login, R.id.phone_et, "13702000006");
        type(login, R.id.psw_et, "newpass3");
        assertEquals("账号或密码错误", toastAfter(login.findViewById(R.id.login_btn)));
        type(reset, R.id.psw_et, "newpass2");
        type(reset, R.id.psw_sure_et, "newpass2");
        // Once both fields agree, the reset succeeds and the screen finishes.
        assertEquals("密码设置成功", toastAfter(reset.findViewById(R.id.register_btn)));
        assertTrue(reset.isFinishing());

        // The login screen from before is reused. The old password now fails and only the new one
        // logs in.
        type(login, R.id.phone_et, "13702000006");
        type(login, R.id.psw_et, "oldpass1");
        assertEquals("账号或密码错误", toastAfter(login.findViewById(R.id.login_btn)));
        type(login, R.id.psw_et, "newpass2");
        assertEquals("登录成功", toastAfter(login.findViewById(R.id.login_btn)));
    }

    @Test
    public void chooseTheDesignerRoleAfterSigningUpAndSeeItOnTheMePage() {
        AppRun.login("13702000007", "pass123");
        SelectRoleActivity select = Robolectric.buildActivity(SelectRoleActivity.class).setup().get();
        // Every role image must have a drawable. two_iv is identified as the designer choice by
        // its content description.
        for (int id : new int[]{R.id.one_iv, R.id.two_iv, R.id.three_iv}) {
            assertNotNull(((ImageView) select.findViewById(id)).getDrawable());
        }
        assertEquals("设计师", select.findViewById(R.id.two_iv).getContentDescription());
        // Tapping a role shows SelectRoleTipDialog naming that role. Its auth_btn saves the role,
        // which the server records as "10" for the designer.
        AppRun.click(select.findViewById(R.id.two_iv));
        DialogFragment tip = (DialogFragment) select.getFragmentManager().findFragmentByTag("SelectRoleTipDialog");
        Dialog d = tip.getDialog();
        assertEquals("设计师", ((TextView) d.findViewById(R.id.lever_name)).getText().toString());
        AppRun.click(d.findViewById(R.id.auth_btn));
        AppRun.await(() -> "10".equals(AppRun.SERVER.store.userByAccount("13702000007").get("role").getAsString()));
        // After saving, a second dialog asks whether to start verification. Choosing cancel still
        // opens MainActivity, finishes the role screen and keeps role "10" in the cached user
        // info.
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null && AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您是否要进行认证") != null);
        AppRun.click(AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertEquals(MainActivity.class.getName(), AppRun.started(select).getComponent().getClassName());
        assertTrue(select.isFinishing());
        assertEquals("10", SpUtils.getUserInfo(select).getRole());

        // A fresh MainActivity's Me tab shows the role name in lever_tv once its data loads, hence
        // the await rather than an immediate assert.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        AppRun.await(() -> "设计师".equals(((TextView) main.findViewById(R.id.lever_tv)).getText().toString()));
    }

    @Test
    public void theOrdinaryUserRoleGoesStraightHome() {
        // Confirming the first role, one_iv, is enough on its own: the screen finishes and
        // MainActivity opens, with no verification prompt to answer. The server stores role "0"
        // and sets firstLogin to "0".
        AppRun.login("13702000008", "pass123");
        SelectRoleActivity select = Robolectric.buildActivity(SelectRoleActivity.class).setup().get();
        AppRun.click(select.findViewById(R.id.one_iv));
        DialogFragment tip = (DialogFragment) select.getFragmentManager().findFragmentByTag("SelectRoleTipDialog");
        AppRun.click(tip.getDialog().findViewById(R.id.auth_btn));
        AppRun.await(select::isFinishing);
        assertEquals(MainActivity.class.getName(), AppRun.started(select).getComponent().getClassName());
        JsonObject u = AppRun.SERVER.store.userByAccount("13702000008");
        assertEquals("0", u.get("role").getAsString());
        assertEquals("0", u.get("firstLogin").getAsString());
        assertNotNull(SpUtils.getUserInfo(select));
    }
}
