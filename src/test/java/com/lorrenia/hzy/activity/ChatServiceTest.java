/*
 * Checks the online-service row of SettingActivity. Clicking it fetches a chat token from the
 * server, passes it to RongIM's connect, and on success opens the customer-service conversation.
 * RongIM's static lastToken and connectedUserIdForTests are shared across tests, so both are
 * cleared before each test and the connected id is cleared again after it. lastToken records
 * whether connect was called and with which token. Setting connectedUserIdForTests to the
 * logged-in user's id is what lets the first test's connect succeed; left null, the connect
 * reports an error.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.rongyun.activity.ConversationActivity;
import com.lorrenia.hzy.utils.SpUtils;

import hzyserver.ChatApi;
import io.rong.imkit.RongIM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job H1: from the settings, fetch the chat token, connect through the chat stand-in and open customer service. */
@RunWith(AppTestRunner.class)
public class ChatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        RongIM.lastToken = null;
        RongIM.connectedUserIdForTests = null;
    }

    @After
    public void disconnect() {
        RongIM.connectedUserIdForTests = null;
    }

    /**
     * Logs in, opens settings, then resets toasts so the assertions see only what the later click
     * produces.
     */
    private Activity settings(String phone) {
        AppRun.login(phone, "chat123");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowToast.reset();
        return settings;
    }

    @Test
    public void onlineServiceConnectsWithTheServersTokenAndOpensCustomerService() {
        Activity settings = settings("13800080001");
        String userId = SpUtils.getUserInfo(app).getId();
        RongIM.connectedUserIdForTests = userId;
        AppRun.click(settings.findViewById(R.id.rl_online_service));
        AppRun.await(() -> RongIM.lastToken != null);
        // The token given to connect must be exactly the one ChatApi issues for this user id.
        assertEquals(ChatApi.tokenOf(userId), RongIM.lastToken);
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());

        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("rong://com.lorrenia.hzy/conversation/private?targetId=1&title=%E5%AE%A2%E6%9C%8D",
                chat.getDataString());
        assertEquals(ConversationActivity.class.getName(),
                app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        Activity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        assertEquals("客服", conversation.getTitle().toString());
    }

    @Test
    public void withoutAChatServiceOrASessionNothingOpens() throws Exception {
        Activity settings = settings("13800080002");
        // the stand-in has no chat service: connect reports an error, which the app only logs
        AppRun.click(settings.findViewById(R.id.rl_online_service));
        // lastToken is set but there is no toast and no started activity: connect was called and
        // its failure produced nothing visible.
        AppRun.await(() -> RongIM.lastToken != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // a session the server no longer knows (the account logged in on another phone) gets no chat token, so no connect
        String userId = SpUtils.getUserInfo(app).getId();
        // Once the account logs in elsewhere, this click fetches no token, so lastToken stays null
        // even though ChatApi still issues a token for the user id. settle is used instead of
        // await because nothing is expected to change.
        HomeShellJobsTest.loginElsewhere("13800080002", "chat123");
        RongIM.lastToken = null;
        AppRun.click(settings.findViewById(R.id.rl_online_service));
        AppRun.settle();
        assertNull(RongIM.lastToken);
        assertNotNull(ChatApi.tokenOf(userId));
    }
}
