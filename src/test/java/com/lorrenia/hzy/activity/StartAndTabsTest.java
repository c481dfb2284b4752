package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.SpUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Jobs A1 (open the app) and A2 (switch between the six home tabs). */
@RunWith(AppTestRunner.class)
public class StartAndTabsTest {

    private static Activity splashThen(long seconds) {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return AppRun.next(start);
    }

    @Test
    public void firstRunShowsTheGuideThenHomeAndLaterRunsGoStraightHome() {
        Activity guide = splashThen(3);
        assertTrue(guide instanceof NavigationActivity);
        AppRun.click(guide.findViewById(R.id.btn_start));
        Activity main = AppRun.next(guide);
        assertTrue(main instanceof MainActivity);
        AppRun.await(() -> AppRun.texts(main.getWindow().getDecorView()).contains("猜你喜欢")
                && AppRun.texts(main.getWindow().getDecorView()).contains("真空保温杯"));

        // the guide stored this version: the next start goes home (the boot advert, once cached, adds a wait)
        Activity next = splashThen(8);
        assertTrue(String.valueOf(next), next instanceof MainActivity || next instanceof AdsActivity);
    }

    @Test
    public void tabsOpenTheirPagesAndThoseNeedingLoginAskForIt() {
        SpUtils.setBool(org.robolectric.RuntimeEnvironment.getApplication(), "is_login", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle();

        ((RadioButton) main.findViewById(R.id.radiobtn_shopping_mall)).setChecked(true);
        shown(main, "ShoppingMallFragment");
        ((RadioButton) main.findViewById(R.id.radiobtn_find)).setChecked(true);
        shown(main, "FindFragment");
        assertNull(AppRun.started(main));

        int[] needLogin = {R.id.radiobtn_custome_made, R.id.radiobtn_cart, R.id.radiobtn_mine};
        for (int tab : needLogin) {
            ((RadioButton) main.findViewById(tab)).setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
            Intent asked = AppRun.started(main);
            assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        }

        ((RadioButton) main.findViewById(R.id.radiobtn_custome_di)).setChecked(true);
        shown(main, "myDiCenterFragment");

        AppRun.login("13800000001", "abc123");
        ((RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        shown(main, "MyFragment");
        ((RadioButton) main.findViewById(R.id.radiobtn_cart)).setChecked(true);
        shown(main, "cartFragment");
        assertNull(AppRun.started(main));
    }

    private static void shown(MainActivity main, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, f != null && f.isAdded() && !f.isHidden());
    }
}
