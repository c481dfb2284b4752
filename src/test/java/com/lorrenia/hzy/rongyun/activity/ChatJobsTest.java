package com.lorrenia.hzy.rongyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;

import io.rong.imkit.RongIM;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs H2-H4 on the chat home (HomeActivity): conversations, contacts by letter, a new discussion. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ChatJobsTest {
    /**
     * Robolectric's application, used to read started activities and to resolve intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void disconnect() {
        // The field is static, so without this reset a later test would start already connected.
        RongIM.connectedUserIdForTests = null;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due, such as
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The chat screen that the stand-in asked Android to open (a rong:// intent), built as Android would. */
    private Activity openedChat(String expectedUri) {
        // Takes the started intents in order, so each call consumes one; if nothing was started,
        // the next line fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expectedUri, intent.getDataString());
        try {
            Class<? extends Activity> cls = Class.forName(app.getPackageManager().resolveActivity(intent, 0)
                    .activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search giving the first RecyclerView found, or null when the tree has none.
     */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Whether v is an image view showing a loaded picture. */
    private static boolean shows(View v) {
        // Any other drawable, or none, counts as no loaded picture.
        return v instanceof android.widget.ImageView
                && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
    }

    /** Rows of the contact list as "stick-if-shown name". */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read. Each row's texts are joined with a space, so a group's
        // first row reads "G 郭靖" and later rows only the name.
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join(" ", AppRun.texts(list.getChildAt(i))));
        return out;
    }

    /** The chat hub, opened from its own launcher entry (聊天), as a phone's launcher opens it. */
    private static HomeActivity home() {
        HomeActivity home = (HomeActivity) AppRun.launch("聊天");
        // Gives the hub 300 ms of looper time to finish its startup work.
        idle(300);
        return home;
    }

    @Test
    public void conversationsTabOpensTheListAndAConversation() {
        HomeActivity home = home();
        AppRun.click(home.findViewById(R.id.list));
        // The list button must open the conversation list, and nothing else must have been started
        // before it.
        Activity conversations = openedChat("rong://com.lorrenia.hzy/conversationlist");
        assertTrue(conversations instanceof ConversationListActivity);

        AppRun.click(home.findViewById(R.id.friend1));
        // friend1 opens a private chat with target 120, titled 120.
        Activity chat = openedChat("rong://com.lorrenia.hzy/conversation/private?targetId=120&title=120");
        assertTrue(chat instanceof ConversationActivity);
        assertEquals("120", chat.getTitle().toString());
    }

    @Test
    public void contactsByLetterOpenAProfileWhoseAvatarZooms() {
        HomeActivity home = home();
        AppRun.click(home.findViewById(R.id.tv_printphoto));
        idle(500);
        // The list is found by walking the window, since the test has no id to look it up.
        RecyclerView list = list(home.getWindow().getDecorView());
        // grouped by the first letter of the pinyin; the letter shows on the first of each group only
        assertEquals(List.of("G 郭靖", "H 黄蓉", "黄药师", "L 令狐冲", "R 任盈盈", "X 小龙女", "Y 杨过", "杨康"),
                rows(list));

        // each contact's picture, the app's own placeholder, shows in the list, the profile and the zoom
        AppRun.await(() -> shows(list.getChildAt(2).findViewById(R.id.iv_header)));
        list.getChildAt(2).performClick();
        Intent profile = AppRun.started(home);
        FriendDetailActivity friend = Robolectric.buildActivity(FriendDetailActivity.class, profile).setup().get();
        assertEquals("黄药师", ((android.widget.TextView) friend.findViewById(R.id.name)).getText().toString());
        AppRun.await(() -> shows(friend.findViewById(R.id.headimg)));

        ViewGroup viewPager = friend.findViewById(R.id.viewpager);
        // Tapping the avatar shows the zoom pager and hides checkarea.
        friend.findViewById(R.id.headimg).performClick();
        idle(400);
        assertEquals(View.VISIBLE, viewPager.getVisibility());
        AppRun.await(() -> shows(viewPager.getChildAt(0)));
        assertEquals(View.GONE, friend.findViewById(R.id.checkarea).getVisibility());
        // Back must close the zoom and keep the profile open, rather than finishing the activity.
        friend.onBackPressed();
        idle(400);
        assertEquals(View.GONE, viewPager.getVisibility());
        assertEquals(View.VISIBLE, friend.findViewById(R.id.checkarea).getVisibility());
        assertFalse(friend.isFinishing());

        friend.findViewById(R.id.startconvercation).performClick();
        // The title in the URI is percent-encoded, so the expected string is built with
        // Uri.encode.
        Activity chat = openedChat("rong://com.lorrenia.hzy/conversation/private?targetId=1007&title="
                + Uri.encode("黄药师"));
        assertEquals("黄药师", chat.getTitle().toString());
    }

    @Test
    public void aDiscussionIsMadeFromTheChosenContactsUnderAName() {
        HomeActivity home = home();
        AppRun.click(home.findViewById(R.id.tv_me));
        CreateGroupActivity create = (CreateGroupActivity) AppRun.next(home);
        idle(500);
        RecyclerView list = list(create.getWindow().getDecorView());

        // nothing chosen: no dialog
        shadowOf(create).clickMenuItem(R.id.confirm);
        assertEquals("请至少选择一个", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        list.getChildAt(0).findViewById(R.id.isselected).performClick();
        list.getChildAt(4).findViewById(R.id.isselected).performClick();
        shadowOf(create).clickMenuItem(R.id.confirm);
        // Checks that choosing rows 0 and 4 fills targetids with exactly these ids, in this order.
        assertEquals(List.of("1001", "1006"), create.targetids);

        // an empty name is refused
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing 确定 with the field left empty must be refused with a toast.
        clickButton(dialog, "确定");
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());

        // without a chat service the discussion is not made and the screen stays
        shadowOf(create).clickMenuItem(R.id.confirm);
        nameAndConfirm("江湖");
        assertFalse(create.isFinishing());
        // Nothing is started while no user is connected.
        assertNull(shadowOf(app).getNextStartedActivity());

        RongIM.connectedUserIdForTests = "h4";
        shadowOf(create).clickMenuItem(R.id.confirm);
        nameAndConfirm("江湖");
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
        Intent chat = shadowOf(app).getNextStartedActivity();
        // The discussion id is not checked exactly, only the prefix of the URI.
        assertTrue(chat.getDataString(), chat.getDataString().startsWith("rong://com.lorrenia.hzy/conversation/discussion?targetId="));
        assertEquals("江湖", chat.getData().getQueryParameter("title"));
    }

    private static void nameAndConfirm(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Types into the first EditText of the latest dialog's tree.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        clickButton(dialog, "确定");
    }

    private static void clickButton(Dialog dialog, String text) {
        for (View v : all(dialog.getWindow().getDecorView())) {
            // Matches a Button by its exact text; the first match in tree order is clicked.
            if (v instanceof android.widget.Button && text.equals(((android.widget.Button) v).getText().toString())) {
                v.performClick();
                // Runs 50 ms of looper time so the click's follow-up work is done before the
                // caller checks toasts or dialogs.
                idle(50);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Returns the first view of the given type in depth-first order, or fails the test when there
     * is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        for (View v : all(root)) if (type.isInstance(v)) return type.cast(v);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Recursive depth-first order, parent before its children, unlike the breadth-first walk in
     * MallJobsTest.
     */
    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
