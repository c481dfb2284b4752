/*
 * Robolectric tests that log in with `AppRun`, drive the Me tab of `MainActivity` and the
 * certification and profile screens through their views, and then check toasts, the local user
 * cache in `SpUtils` and the record in `AppRun.SERVER.store`. Screens started for a result are
 * answered by hand through `answer`, which also drains the main looper so that `onActivityResult`
 * work has run before the next assertion. Each test logs in with its own account number, and a
 * test reopens the Me tab with `meTab` to see what a freshly built page shows after its edits.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs B5 (certify), B6 (edit the profile) and B9 (the Me page). */
@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

    /**
     * Builds a new `MainActivity`, lets pending work settle, checks the Me radio button and
     * settles again so the `MyFragment` page exists before `me` reads it; every call returns a
     * separate instance.
     */
    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle();
        ((RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        AppRun.settle();
        return main;
    }

    /** A text of the Me page (other tabs reuse its ids). */
    private static String me(MainActivity main, int id) {
        // The page is found by fragment tag, so this throws `NullPointerException` if the Me tab
        // has not been attached yet.
        View page = main.getSupportFragmentManager().findFragmentByTag("MyFragment").getView();
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Uses `setText` directly, so focus and key events are skipped, although any `TextWatcher` on
     * the field still fires.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The next screen started for a result, answered with RESULT_OK and data. */
    private static Intent answer(Activity a, Intent data) {
        // Pops started-for-result entries until one has a component or an action. If the queue
        // runs out first, `r` is null and `r.intent` throws, so call this only after a click that
        // starts such a screen.
        ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(a).getNextStartedActivityForResult();
        } while (r.intent.getComponent() == null && r.intent.getAction() == null);
        // Delivers `RESULT_OK` with `data`, which may be null, to the activity and then idles the
        // main looper so work posted from `onActivityResult` completes.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the intent that was answered, so callers can assert its action, for example
        // `ACTION_IMAGE_CAPTURE` or `ACTION_PICK`.
        return r.intent;
    }

    /**
     * Creates or overwrites a small fixed file at `path` so the screen finds a file where it
     * expects the photo or crop output; try-with-resources closes the stream even if `write`
     * throws.
     */
    private static void photo(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
    }

    private static View photoDialogButton(Activity a, int id) {
        // Idling first lets the click's dialog transaction commit; the lookup uses the platform
        // fragment manager, not the support one, and `f` is null if no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag("Photo_Dialog_Fragment");
        return f.getDialog().findViewById(id);
    }

    private static String toastAfter(View v) {
        // Clearing old toasts makes `await` wait for one caused by this click; if the click raises
        // several toasts, only the last is returned.
        ShadowToast.reset();
        AppRun.click(v);
        AppRun.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void certifyAsADesignerFromTheMePageAndSeeItPendingAndLocked() throws IOException {
        AppRun.login("13702100001", "pass123");
        MainActivity main = meTab();
        assertEquals("未认证", me(main, R.id.auth_tv));
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Grid position 6 is the shortcut that the next assertion shows opens `EditAuthActivity`.
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        Activity auth = AppRun.next(main);
        assertTrue(auth instanceof EditAuthActivity);
        AppRun.settle();

        type(auth, R.id.name_et, "王小二");
        type(auth, R.id.phone_et, "13702100099");
        type(auth, R.id.ID_et, "11010519491231002X");
        type(auth, R.id.qq_et, "123456");
        AppRun.click(auth.findViewById(R.id.classic_tv));
        // Tapping the type field opens a wheel popup; confirming without spinning keeps the first
        // entry, `平面设计`.
        View wheels = shadowOf(auth.getApplication()).getLatestPopupWindow().getContentView();
        AppRun.click(wheels.findViewById(R.id.tv_sure));
        assertEquals("平面设计", text(auth, R.id.classic_tv));

        AppRun.click(auth.findViewById(R.id.iv_license));
        AppRun.click(photoDialogButton(auth, R.id.tv_take_photo));
        // The camera intent is answered with no data, and the crop output file is then written at
        // the photo path plus `-auth.jpg` before the crop screen is answered.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(auth, null).getAction());
        photo(AAPath.getPhotoPath() + "-auth.jpg");
        answer(auth, null); // 裁剪

        // With the photo set but no payout account, submit is refused; tapping `license_et` starts
        // a screen whose `no` extra fills the field.
        assertEquals("请填写收款账号", toastAfter(auth.findViewById(R.id.submit_tv)));
        AppRun.click(auth.findViewById(R.id.license_et));
        answer(auth, new Intent().putExtra("no", "6222020000000001"));
        assertEquals("6222020000000001", text(auth, R.id.license_et));

        AppRun.click(auth.findViewById(R.id.submit_tv));
        AppRun.click(AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
        // `u` is the server's live record object, so `await` sees it change once the upload
        // finishes, and status 1 goes with the `认证中` label asserted below.
        JsonObject u = AppRun.SERVER.store.userByAccount("13702100001");
        AppRun.await(() -> u.get("authStatus").getAsInt() == 1);
        assertEquals("1", u.get("role").getAsString());
        assertEquals("6222020000000001", u.get("payAccount").getAsString());
        assertTrue(u.get("idCardImg").getAsString().startsWith("upload/"));
        AppRun.await(auth::isFinishing);
        // The local cache must carry the same status, since the fresh Me page built next shows
        // `认证中` and `设计师`.
        assertEquals(1, SpUtils.getUserInfo(auth).getAuthStatus());

        MainActivity again = meTab();
        assertEquals("认证中", me(again, R.id.auth_tv));
        assertEquals("设计师", me(again, R.id.lever_tv));
        assertEquals("13702100001", me(again, R.id.name_tv));

        // pending: the certification screen shows it and locks its fields
        GridView grid2 = (GridView) again.findViewById(R.id.gridview);
        // Reopening certification while it is pending relabels submit as `认证中` and disables the
        // name field while still showing the saved name.
        grid2.performItemClick(grid2.getChildAt(6), 6, 6);
        Activity pending = AppRun.next(again);
        AppRun.await(() -> "认证中".equals(text(pending, R.id.submit_tv)));
        assertFalse(pending.findViewById(R.id.name_et).isEnabled());
        assertEquals("王小二", text(pending, R.id.name_et));
    }

    @Test
    public void certificationChecksItsFieldsAndACompanyNeedsNoPayoutAccount() throws Exception {
        AppRun.login("13702100002", "pass123");
        EditAuthActivity auth = Robolectric.buildActivity(EditAuthActivity.class).setup().get();
        AppRun.settle();
        View submit = auth.findViewById(R.id.submit_tv);
        // Checks run in a fixed order: required name, phone and QQ first, then an ID number length
        // of 15 or 18 (`123` fails), then a chosen type.
        assertEquals("姓名、电话、qq为必填项", toastAfter(submit));
        type(auth, R.id.name_et, "李四");
        type(auth, R.id.phone_et, "13702100002");
        type(auth, R.id.qq_et, "654321");
        type(auth, R.id.ID_et, "123");
        assertEquals("身份证号码长度应该为15位或18位", toastAfter(submit));
        type(auth, R.id.ID_et, "11010519491231002X");
        assertEquals("请选择认证类型", toastAfter(submit));

        // 企业用户 (a row below 设计师 on the wheel): no payout account row, and none is stored
        AppRun.click(auth.findViewById(R.id.classic_tv));
        View wheels = shadowOf(auth.getApplication()).getLatestPopupWindow().getContentView();
        // Spins the left wheel one row from its default, which selects `企业用户`.
        AppRun.spin((com.lorrenia.hzy.pickerview.LoopView) ((android.view.ViewGroup) wheels.findViewById(R.id.rel_rz_left)).getChildAt(0), 1);
        AppRun.click(wheels.findViewById(R.id.tv_sure));
        assertEquals("企业用户", text(auth, R.id.classic_tv));
        AppRun.click(auth.findViewById(R.id.iv_license));
        AppRun.click(photoDialogButton(auth, R.id.tv_choose_photo));
        String picked = AAPath.getCacheFilesPath() + "/licence.jpg";
        photo(picked);
        // Choosing from the album is answered with a file `Uri`; the crop step that follows needs
        // its own output file, written next.
        answer(auth, new Intent().setData(Uri.fromFile(new File(picked))));
        photo(AAPath.getPhotoPath() + "-auth.jpg");
        answer(auth, null); // 裁剪
        AppRun.click(submit);
        AppRun.click(AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
        JsonObject u = AppRun.SERVER.store.userByAccount("13702100002");
        AppRun.await(() -> u.get("authStatus").getAsInt() == 1);
        // A company is stored with role 2 and an empty payout account, and no account was asked
        // for before submit.
        assertEquals("2", u.get("role").getAsString());
        assertEquals("", u.get("payAccount").getAsString());
    }

    @Test
    public void editAvatarNameSignatureAndPhoneThenTheMePageShowsThem() throws IOException {
        AppRun.login("13702100003", "pass123");
        MainActivity main = meTab();
        AppRun.click(main.findViewById(R.id.head_iv));
        Activity info = AppRun.next(main);
        assertTrue(info instanceof UserInfoActivity);
        assertEquals("13702100003", text(info, R.id.phone_tv));

        // 头像：相册选图、裁剪、上传
        AppRun.click(info.findViewById(R.id.rl_head));
        AppRun.click(photoDialogButton(info, R.id.tv_choose_photo));
        String picked = AAPath.getCacheFilesPath() + "/picked.jpg";
        photo(picked);
        // Picking from the album starts `ACTION_PICK`; then the `-user.jpg` crop output is written
        // and the crop screen answered.
        assertEquals(Intent.ACTION_PICK, answer(info, new Intent().setData(Uri.fromFile(new File(picked)))).getAction());
        photo(AAPath.getPhotoPath() + "-user.jpg");
        answer(info, null);
        JsonObject u = AppRun.SERVER.store.userByAccount("13702100003");
        // The avatar is uploaded to the server first and then copied into the local cache, so the
        // test waits for both.
        AppRun.await(() -> u.get("avatar").getAsString().startsWith("upload/"));
        AppRun.await(() -> u.get("avatar").getAsString().equals(SpUtils.getUserInfo(info).getAvatar()));

        // 手机号：EditUserInfoActivity
        AppRun.click(info.findViewById(R.id.rl_phone));
        // Peeks rather than pops, so the later `answer(info, null)` consumes this same entry after
        // the editor, built from its intent, has finished.
        Intent edit = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity phone = Robolectric.buildActivity(EditUserInfoActivity.class, edit).setup().get();
        type(phone, R.id.et_content, "13702100033");
        AppRun.click(AppRun.withText(phone.getWindow().getDecorView(), "完成"));
        AppRun.await(phone::isFinishing);
        // The result carries no data, yet `phone_tv` shows the new number, and looking up the new
        // account returns the same server record as `u`.
        answer(info, null);
        assertEquals("13702100033", text(info, R.id.phone_tv));
        assertEquals(u, AppRun.SERVER.store.userByAccount("13702100033"));

        type(info, R.id.name_tv, "小白");
        type(info, R.id.sign_tv, "做有温度的礼物");
        // Saving name and signature toasts `修改成功` and finishes the screen, and the server name
        // changes on the same object `u`.
        assertEquals("修改成功", toastAfter(AppRun.withText(info.getWindow().getDecorView(), "保存")));
        assertTrue(info.isFinishing());
        assertEquals("小白", u.get("name").getAsString());

        MainActivity again = meTab();
        assertEquals("小白", me(again, R.id.name_tv));
        assertEquals("做有温度的礼物", me(again, R.id.motto_tv));
    }

    @Test
    public void profileEditorsRefuseEmptyInput() {
        AppRun.login("13702100004", "pass123");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Emptying both fields makes save refuse with one message.
        type(info, R.id.name_tv, "");
        type(info, R.id.sign_tv, "");
        assertEquals("请输入要修改的内容", toastAfter(AppRun.withText(info.getWindow().getDecorView(), "保存")));
        // The editor is built from a `bundleData` extra; empty input and input with a trailing
        // letter each give their own toast, and the screen stays open.
        Activity phone = Robolectric.buildActivity(EditUserInfoActivity.class,
                new Intent().putExtra("bundleData", "修改手机号")).setup().get();
        assertEquals("手机号不能为空", toastAfter(AppRun.withText(phone.getWindow().getDecorView(), "完成")));
        type(phone, R.id.et_content, "13702100004x");
        assertEquals("手机号格式错误", toastAfter(AppRun.withText(phone.getWindow().getDecorView(), "完成")));
        assertFalse(phone.isFinishing());
    }

    @Test
    public void mePageShowsCountsAndCertificationAndItsShortcutsOpenTheirScreens() {
        // I follow 许晴, and 苏小墨 and 陈木 follow me
        MineDesignJobsTest.followsAndFans("13702100005", "pass123", "104", "13900000002", "13900000003");
        MainActivity main = meTab();
        assertEquals("关注:1", me(main, R.id.concern_tv));
        assertEquals("粉丝:2", me(main, R.id.fans_tv));
        assertEquals("个人用户", me(main, R.id.lever_tv));
        assertEquals("13702100005", me(main, R.id.name_tv));
        // the points mall is reached from its own places, not from a row here
        assertFalse(AppRun.texts(main.getSupportFragmentManager().findFragmentByTag("MyFragment").getView()).contains("积分商城"));

        // The `ids` and `screens` arrays are matched by index; after each click, `AppRun.started`
        // gives the intent just started, compared by class name.
        int[] ids = {R.id.message_iv, R.id.setting_iv, R.id.fans_tv, R.id.rl_pay};
        Class<?>[] screens = {MessageActivity.class, SettingActivity.class, ConcernFansActivity.class, MyOrderActivity.class};
        for (int i = 0; i < ids.length; i++) {
            AppRun.click(main.findViewById(ids[i]));
            Intent started = AppRun.started(main);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // Grid position 0 opens the shopping cart screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(ShoppingCarActivity.class.getName(), AppRun.started(main).getComponent().getClassName());
    }
}
