package com.lorrenia.hzy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.NavigationActivity;
import com.lorrenia.hzy.activity.StartActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xutils.image.AsyncDrawable;

/**
 * The start: opens the app at its launcher activity (StartActivity, through BaseApplication) against the
 * stand-in server, lets the splash timer run, follows the screens it opens to MainActivity, waits for its
 * pictures, prints what that shows and saves a screenshot as target/start.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppStart.class);
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + AppRun.SERVER.url());
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        report(screen);
        runStartedServices();
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen = AppRun.next(screen);
        while (screen instanceof NavigationActivity) {
            report(screen);
            ViewPager pages = screen.findViewById(R.id.vp_navigation);
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            AppRun.click(screen.findViewById(R.id.btn_start));
            screen = AppRun.next(screen);
        }
        assertTrue("reached " + screen, screen instanceof MainActivity);
        AppRun.settle();
        View home = screen.getWindow().getDecorView();
        AppRun.await(() -> loading(home) == 0);
        report(screen);
        File png = AppRun.screenshot(screen, "start.png");
        System.out.println("screenshot: " + png.getPath());
    }

    /** The chat part's own start: its launcher entry 聊天 (rongyun HomeActivity). Run: mvn -q test -Dtest=AppStart#chat */
    @Test
    public void chat() throws Exception {
        Activity hub = AppRun.launch("聊天");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        report(hub);
        System.out.println("screenshot: " + AppRun.screenshot(hub, "chat.png").getPath());
    }

    private static void runStartedServices() {
        Intent service;
        while ((service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> cls =
                        (Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                System.out.println("service: " + cls.getSimpleName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** How many image views under v still wait for their picture (xUtils shows an AsyncDrawable meanwhile). */
    private static int loading(View v) {
        int n = v instanceof ImageView && ((ImageView) v).getDrawable() instanceof AsyncDrawable ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += loading(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    private static void report(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("  shows: " + AppRun.texts(screen.getWindow().getDecorView()));
    }
}
