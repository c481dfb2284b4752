/*
 * Robolectric tests that drive the settings, feedback, messages and share screens by clicks. They
 * check the intents each screen starts, the toasts and dialogs it shows, the login preferences and
 * the records kept by the in-process AppRun.SERVER. Three private helpers wrap the usual step:
 * click a view, then read the resulting toast, dialog button or started intent. The server store
 * is shared across tests, so assertions read the newest feedback or filter messages by the
 * logged-in user's id instead of relying on totals.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs B7 (settings), B8 (feedback), B10 (messages), B11 (share). */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {

    private static String toastAfter(View v) {
        // The toast shadow is reset first so a toast from an earlier step cannot satisfy the wait;
        // the returned text is the latest toast once any toast has appeared.
        ShadowToast.reset();
        AppRun.click(v);
        AppRun.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void dialogButton(String text) {
        // The button is found by its visible text inside the window of the most recently shown
        // dialog, so this must run right after the click that opened that dialog.
        AppRun.click(AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static Intent tap(Activity a, int id) {
        AppRun.click(a.findViewById(id));
        // This pops the next queued started intent, so it is null when the click starts nothing
        // and callers that dereference it would then throw.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void settingsOpenTheirScreensAndServicesThenLogOut() {
        AppRun.login("13702200001", "pass123");
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(AddrassManagerActivity.class.getName(), tap(set, R.id.rl_address_manager).getComponent().getClassName());
        Intent about = tap(set, R.id.rl_aboutus);
        assertEquals(WapActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(Contants.HOST + "webapp/aboutus.jsp", about.getStringExtra("bundleData"));
        assertEquals("已是最新版本", toastAfter(set.findViewById(R.id.rl_check_version)));

        Intent dial = tap(set, R.id.rl_hotline);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getData().toString());
        // Each tap on the QQ row is read separately; the test requires only the scheme prefix and
        // that the two URIs differ.
        String first = tap(set, R.id.rl_qq).getData().toString();
        String second = tap(set, R.id.rl_qq).getData().toString();
        assertTrue(first.startsWith("mqqwpa://im/chat"));
        assertNotEquals(first, second);

        // Logging out is confirmed in a dialog; after confirming, the activity finishes with
        // result code 1 and the login flag and token are cleared from preferences.
        AppRun.click(set.findViewById(R.id.login_exit_btn));
        dialogButton("确定");
        assertTrue(set.isFinishing());
        assertEquals(1, shadowOf(set).getResultCode());
        assertFalse(SpUtils.getBool(set, "is_login"));
        assertEquals("", SpUtils.getStr(set, "userToken"));
    }

    @Test
    public void clearCacheShowsTheSizeThenEmptiesIt() throws IOException {
        // The file goes into the app cache directory before the activity is built, because the
        // size label is filled during setup; 300 × 1024 = 307200 bytes, so the label should begin
        // with 300 when shown in units of 1024 bytes.
        File cached = new File(AAPath.getCacheFilesPath(), "big.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        }
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) set.findViewById(R.id.tv_data_size);
        String before = size.getText().toString();
        assertTrue(before, before.startsWith("300"));
        AppRun.click(set.findViewById(R.id.rl_clear_cache));
        // Cancelling leaves the file in place; only the clear button deletes it and changes the
        // label.
        dialogButton("取消");
        assertTrue(cached.exists());
        AppRun.click(set.findViewById(R.id.rl_clear_cache));
        dialogButton("清除");
        assertFalse(cached.exists());
        assertNotEquals(before, size.getText().toString());
    }

    @Test
    public void sendFeedbackFromSettingsAndTheServerKeepsIt() {
        AppRun.login("13702200002", "pass123");
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppRun.click(set.findViewById(R.id.feedback));
        // AppRun.next returns the activity that the settings screen started, here the feedback
        // screen.
        Activity fb = AppRun.next(set);
        assertTrue(fb instanceof FeedBackActivity);
        AppRun.click(AppRun.withText(fb.getWindow().getDecorView(), "功能建议"));
        assertTrue(((android.widget.RadioButton) AppRun.withText(fb.getWindow().getDecorView(), "功能建议")).isChecked());
        // Submitting with empty content only prompts for a question and keeps the screen open.
        assertEquals("请输入反馈问题", toastAfter(fb.findViewById(R.id.submit)));
        ((TextView) fb.findViewById(R.id.feedback_content)).setText("希望增加更多木质礼物");
        ((TextView) fb.findViewById(R.id.contanct_type)).setText("13702200002");
        assertEquals("提交成功，感谢您的反馈", toastAfter(fb.findViewById(R.id.submit)));
        assertTrue(fb.isFinishing());
        // The feedback just sent is the last entry in the server's list, and it is linked to the
        // server-side id of the logged-in account.
        JsonObject f = AppRun.SERVER.store.feedbacks.get(AppRun.SERVER.store.feedbacks.size() - 1);
        assertEquals("功能建议", f.get("type").getAsString());
        assertEquals("希望增加更多木质礼物", f.get("content").getAsString());
        assertEquals(AppRun.SERVER.store.userByAccount("13702200002").get("id"), f.get("userId"));
    }

    @Test
    public void readMessagesThenDeleteOne() {
        AppRun.login("13702200003", "pass123");
        JsonObject u = AppRun.SERVER.store.userByAccount("13702200003");
        // signing up brought a welcome; two feedbacks from the settings: the server answers each with a message
        for (String type : new String[]{"功能建议", "BUG反馈"}) {
            SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
            AppRun.click(set.findViewById(R.id.feedback));
            Activity fb = AppRun.next(set);
            AppRun.click(AppRun.withText(fb.getWindow().getDecorView(), type));
            ((TextView) fb.findViewById(R.id.feedback_content)).setText("希望增加更多木质礼物");
            AppRun.click(fb.findViewById(R.id.submit));
            // Each submit is awaited before the next loop pass so the server's replies arrive in
            // sending order.
            AppRun.await(fb::isFinishing);
        }
        MessageActivity msgs = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = (ListView) msgs.findViewById(R.id.listview);
        // Three messages: the welcome plus one reply per feedback.
        AppRun.await(() -> list.getAdapter().getCount() == 3);
        // Row 0 holds the newest message, the reply to the second feedback sent (BUG反馈).
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("反馈已收到", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("感谢您的反馈（BUG反馈），我们会尽快处理。", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());

        // Deleting row 0 removes the newest reply; the remaining rows are the reply to the first
        // feedback, then the welcome.
        assertEquals("已删除", toastAfter(row.findViewById(R.id.tv_delete)));
        AppRun.await(() -> list.getAdapter().getCount() == 2);
        View left = list.getAdapter().getView(0, null, list);
        assertEquals("感谢您的反馈（功能建议），我们会尽快处理。", ((TextView) left.findViewById(R.id.content_tv)).getText().toString());
        assertEquals("欢迎加入心意礼物", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name_tv)).getText().toString());
        // Messages are counted only for this user's id because the server store holds messages of
        // every test account.
        assertEquals(2, AppRun.SERVER.store.messages.stream().filter(m -> m.get("userId").equals(u.get("id"))).count());
    }

    @Test
    public void theShareBoardReportsItsResultToTheAppsListener() {
        T_ShareActivity share = Robolectric.buildActivity(T_ShareActivity.class).setup().get();
        ShadowToast.reset();
        AppRun.click(share.findViewById(R.id.btn_share));
        // showedToast matches any toast since the reset, not only the latest; the share result is
        // reported as a cancel for the WEIXIN_CIRCLE platform.
        assertTrue(ShadowToast.showedToast("WEIXIN_CIRCLE 分享取消了"));
    }
}
