/*
 * Tests the MainActivity shell: the version check and download run by AppUpdateService, the red
 * packet button, the session-expiry and logged-elsewhere alerts, and Back twice to exit.
 * Robolectric does not run started services, so runService takes the last started service intent
 * and builds the service by hand with create and startCommand. alert scans the shown dialogs for
 * an AAMyAlertDialog with a given message. Tests set login state through SpUtils and change server
 * records directly; the version test restores its record in finally.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.dialog.BootPackDialog;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A3 (new version), A4 (red packet), A5 (session end), A6 (Back twice) on MainActivity. */
@RunWith(AppTestRunner.class)
public class HomeShellJobsTest {

    @Test
    public void aNewerVersionIsOfferedAndDownloadedAndAForcedOneBlocksBack() {
        JsonObject v = AppRun.SERVER.store.db.getAsJsonObject("version");
        // Kept so finally can put back the shared version record for later tests.
        JsonObject was = v.deepCopy();
        // The shared record is changed in place, so the app's next version check sees code 18, the
        // new remark and the forced flag.
        v.addProperty("code", 18);
        v.addProperty("remark", "新增私人定制");
        v.addProperty("compel", true);
        try {
            SpUtils.setBool(RuntimeEnvironment.getApplication(), "is_login", false);
            Robolectric.buildActivity(MainActivity.class).setup();
            // Runs the service MainActivity started, which performs the version check.
            runService();
            AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof AAMyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AAMyAlertDialog d = (AAMyAlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(AppRun.texts(d.getWindow().getDecorView()).contains("新增私人定制"));
            // A full Back press, down and up, on the forced dialog must leave it showing.
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(d.isShowing());

            AppRun.click(d.btn_ok);
            assertFalse(d.isShowing());
            // peekNextStartedService leaves the intent in place, so the following runService can
            // still take it.
            assertEquals(AppRun.SERVER.url() + "/upload/app/hzy-2.1.2.apk",
                    shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getStringExtra("updateurl"));
            // The second run of the service performs the download.
            AppUpdateService download = runService();
            Intent[] install = new Intent[1];
            // The array slot lets the lambda keep the intent it found.
            AppRun.await(() -> (install[0] = shadowOf(download).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(install[0].getAction()));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertTrue(install[0].getData().getPath().endsWith("update.apk"));
        } finally {
            // Restored even when an assertion fails.
            AppRun.SERVER.store.db.add("version", was);
        }
    }

    @Test
    public void theRedPacketButtonGrantsTheVouchersOnceAndLeadsToMyCoupons() {
        SpUtils.setBool(RuntimeEnvironment.getApplication(), "is_login", false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        AppRun.settle();
        // Logged out, the red packet button stays hidden.
        assertEquals(View.GONE, main.red_package.getVisibility());

        // Pausing, logging in and resuming makes the resume run with a logged-in user.
        c.pause();
        AppRun.login("13800004401", "abc123");
        c.resume();
        AppRun.await(() -> main.red_package.getVisibility() == View.VISIBLE);
        AppRun.click(main.red_package);
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof BootPackDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView vouchers = d.findViewById(R.id.lv_voucher);
        assertEquals(2, vouchers.getAdapter().getCount());
        assertTrue(AppRun.texts(vouchers.getAdapter().getView(1, null, vouchers)).contains("满199可用"));
        // Tapping the first voucher closes the dialog and opens My Coupons.
        vouchers.performItemClick(null, 0, 0);
        assertFalse(d.isShowing());
        assertEquals(CouponActivity.class.getName(), AppRun.started(main).getComponent().getClassName());

        // granted once: the button stays hidden afterwards
        c.pause().resume();
        AppRun.settle();
        assertEquals(View.GONE, main.red_package.getVisibility());
    }

    @Test
    public void aLoggedInStartClaimsThePacketAndALaterTapIsToldItIsGone() {
        AppRun.login("13800004402", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> main.red_package.getVisibility() == View.VISIBLE);
        // Runs the service MainActivity started while logged in, which claims the packet and shows
        // its dialog.
        runService();
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof BootPackDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // A tap after the claim gets the sold-out toast instead of the dialog.
        AppRun.click(main.red_package);
        AppRun.await(() -> "您来晚啦,优惠券已领完".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSessionEndsSevenDaysAfterLogin() {
        AppRun.login("13800004501", "abc123");
        long day = 24 * 60 * 60 * 1000L;
        // Six days after login is inside the seven-day limit, so no expiry alert is shown.
        SpUtils.setLong(RuntimeEnvironment.getApplication(), "login_success_time", System.currentTimeMillis() - 6 * day);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, alert("账号登录已过期，是否重新登录？"));

        // Seven days and one minute is past the limit.
        SpUtils.setLong(RuntimeEnvironment.getApplication(), "login_success_time", System.currentTimeMillis() - 7 * day - 60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AAMyAlertDialog d = alert("账号登录已过期，是否重新登录？");
        AppRun.click(d.btn_ok);
        assertEquals(LoginActivity.class.getName(), AppRun.started(main).getComponent().getClassName());
        // Confirming the alert clears the login flag.
        assertFalse(SpUtils.getBool(main, "is_login"));
    }

    @Test
    public void aLoginElsewhereEndsThisSessionAndOffersToLogInAgain() throws Exception {
        AppRun.login("13800004502", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A direct login for the same account from outside the app ends this session on the
        // server.
        loginElsewhere("13800004502", "abc123");

        main.<android.widget.RadioButton>findViewById(R.id.radiobtn_mine).setChecked(true);
        Intent[] again = new Intent[1];
        // The relaunch of MainActivity is awaited after the tab switch.
        AppRun.await(() -> (again[0] = AppRun.started(main)) != null);
        // The relaunch intent carries the loginout flag.
        assertTrue(again[0].getBooleanExtra("loginout", false));
        // Built from that intent so the logged-elsewhere alert can be checked on it.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, again[0]).setup().get();
        assertFalse(SpUtils.getBool(fresh, "is_login"));
        AAMyAlertDialog d = alert("您的账号已在别处登录，若不是本人操作，请注意");
        AppRun.click(d.btn_ok);
        assertEquals(LoginActivity.class.getName(), AppRun.started(fresh).getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first Back only shows the toast.
        assertEquals("再按一次退出心意礼物", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms passes, beyond the two-second window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // So this Back counts as a first press again and only toasts.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // Right after the previous press, so the app finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** The shown alert with this message, or null. */
    private static AAMyAlertDialog alert(String message) {
        // The shown-dialog list can hold dialogs that are no longer showing, hence the isShowing
        // check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AAMyAlertDialog && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(message)) {
                return (AAMyAlertDialog) d;
            }
        }
        return null;
    }

    /** Runs the AppUpdateService that the app started last, as Android would. */
    private static AppUpdateService runService() {
        // getNextStartedService consumes the intent; a null means the app started no service.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotEquals(null, i);
        // startCommand is called with flags 0 and start id 1.
        return Robolectric.buildService(AppUpdateService.class, i).create().startCommand(0, 1).get();
    }

    /** The same account logs in on another phone. */
    static void loginElsewhere(String account, String password) throws Exception {
        // Posts to the app's login endpoint, encrypting the password with Tool.Encrypt as the JSON
        // body requires.
        HttpURLConnection c = (HttpURLConnection) new URL(Contants.LOGIN).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"account\":\"" + account + "\",\"password\":\"" + Tool.Encrypt(password) + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // A 200 reply means the server accepted the second login.
        assertEquals(200, c.getResponseCode());
    }
}
