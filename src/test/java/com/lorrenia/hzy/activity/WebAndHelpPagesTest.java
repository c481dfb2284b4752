/*
 * Robolectric tests that open the web and help pages from the screens that link to them. The
 * about-us link is checked from both the settings screen and the splash, through the URL last
 * loaded into the WebView, and the page is then fetched over HTTP to confirm its title. The
 * agreement link on registration must open HelpActivity showing the agreement text.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.Contants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job A7: the web page (WapActivity) and the help / agreement pages (HelpActivity), from where the app opens them. */
@RunWith(AppTestRunner.class)
public class WebAndHelpPagesTest {

    @Test
    public void aboutUsOpensTheServersPageFromSettingsAndFromTheSplash() throws Exception {
        String about = Contants.HOST + "webapp/aboutus.jsp";
        // Both screens use the same view id for the about-us row, so one loop covers them.
        for (Class<? extends Activity> from : new Class[]{SettingActivity.class, StartActivity.class}) {
            Activity a = Robolectric.buildActivity(from).setup().get();
            AppRun.click(a.findViewById(R.id.rl_aboutus));
            Activity wap = AppRun.next(a);
            assertTrue(wap instanceof WapActivity);
            // The Robolectric WebView shadow records the last loaded URL, which is compared
            // instead of rendered content.
            assertEquals(about, shadowOf((WebView) wap.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        // This is a real HTTP connection, so the page must be served at Contants.HOST while the
        // test runs.
        HttpURLConnection c = (HttpURLConnection) new URL(about).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>关于我们</title>"));
        }
    }

    @Test
    public void theUserAgreementOpensFromRegistration() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        AppRun.click(register.findViewById(R.id.register_agreement_tv));
        Activity help = AppRun.next(register);
        assertTrue(help instanceof HelpActivity);
        assertTrue(((TextView) help.findViewById(R.id.tv_help_content)).getText().toString().contains("注册即表示您同意本协议"));
    }
}
