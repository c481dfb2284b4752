/*
 * Robolectric tests for a user's own design content: publishing a 他说 post with a picture, an
 * attachment and a two-step category, deleting it, listing follows and fans, and uploading a work.
 * Each test logs in through AppRun, drives the screens by clicks and supplies picture picks
 * through DesignJobsTest.picture. Results are checked twice, in the in-process server's store
 * (AppRun.SERVER.store) and in the lists of freshly built screens. followsAndFans is
 * package-visible, so other tests in the package can set up the same follow graph.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs F7, F10, F11, F12: publish a post with a picture and a category, manage my posts, fans and follows. */
@RunWith(AppTestRunner.class)
public class MineDesignJobsTest {

    /**
     * Returns the first post in the server's hesaid list whose title matches exactly, or null when
     * none does; the check after deletion relies on that null.
     */
    private static JsonObject post(String title) {
        for (JsonObject h : AppRun.SERVER.store.list("hesaid")) if (title.equals(h.get("title").getAsString())) return h;
        return null;
    }

    /** Waits until the list shows text (a RecyclerView lays out its rows on the next frame: lay it out now). */
    private static void listShows(Activity a, int list, String text, boolean shown) {
        // A RecyclerView only creates its rows on layout, so each poll measures it at an exact
        // 1080 by 1920 and lays it out before reading its texts. shown chooses whether the text
        // must be present or absent.
        AppRun.await(() -> {
            android.view.View rv = a.findViewById(list);
            rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            return AppRun.texts(rv).contains(text) == shown;
        });
    }

    /** Follows the user userId from his page, as the user by (logged in). */
    private static void follow(String userId, String by) {
        // On a user's page cancel_action is the follow toggle. The store records follows as
        // "follower>followed" ids, and the wait ends once that entry exists.
        Designer_Center_Activity page = DesignJobsTest.open(Designer_Center_Activity.class, "UserId", userId);
        AppRun.settle();
        AppRun.click(page.findViewById(R.id.cancel_action));
        AppRun.await(() -> AppRun.SERVER.store.follows.contains(by + ">" + userId));
    }

    /**
     * A new account logs in, follows the designer from his page and publishes a 他说 post, whose row in the
     * 他说 feed opens the account's page; each seed account of fans logs in and follows it there. Ends
     * logged in as account.
     */
    static void followsAndFans(String account, String password, String designer, String... fans) {
        AppRun.login(account, password);
        // Follows are keyed by user id, so the id is looked up from the account in the store.
        String me = AppRun.SERVER.store.userByAccount(account).get("id").getAsString();
        follow(designer, me);
        MinePublishActivity mine = Robolectric.buildActivity(MinePublishActivity.class).setup().get();
        // The title bar action of my posts opens the publishing screen.
        AppRun.click(((com.lorrenia.hzy.widget.AppTitleBar) mine.findViewById(R.id.app_title_bar)).getAction());
        Push_Article_Activity push = (Push_Article_Activity) AppRun.next(mine);
        ((TextView) push.findViewById(R.id.article_title)).setText("你好");
        ((TextView) push.findViewById(R.id.article_content)).setText("新人报到");
        AppRun.click(push.findViewById(R.id.tv_submit));
        // The publishing screen finishes only once the post has been accepted, so this wait
        // guarantees the post exists before the fans look for the account.
        AppRun.await(push::isFinishing);
        for (String fan : fans) {
            AppRun.login(fan, "hzy123456");
            follow(me, AppRun.SERVER.store.userByAccount(fan).get("id").getAsString());
        }
        // Each fan's login replaced the session, so the account logs in again before returning.
        AppRun.login(account, password);
    }

    @Test
    public void aPostWithAPictureAndATwoStepCategoryIsPublishedThenDeleted() throws Exception {
        AppRun.login("13966000011", "abc123");
        MinePublishActivity mine = Robolectric.buildActivity(MinePublishActivity.class).setup().get();
        AppRun.click(((com.lorrenia.hzy.widget.AppTitleBar) mine.findViewById(R.id.app_title_bar)).getAction());
        Push_Article_Activity push = (Push_Article_Activity) AppRun.next(mine);

        // The category is chosen over two screens: the first list's top class, taken once 原创定制
        // shows, and then the top subclass on the second screen. The publishing screen shows 手绘礼品
        // and later stores classId 2.
        AppRun.click(push.findViewById(R.id.rel_choice_type));
        Activity step1 = AppRun.next(push);
        AdapterView<?> classes = step1.findViewById(R.id.listview);
        DesignJobsTest.waitFor(step1, "原创定制");
        classes.performItemClick(classes.getChildAt(0), 0, 0);
        Activity step2 = AppRun.next(step1);
        AdapterView<?> subs = step2.findViewById(R.id.listview);
        subs.performItemClick(DesignJobsTest.child(subs, 0), 0, 0);
        AppRun.await(() -> "手绘礼品".equals(DesignJobsTest.text(push, R.id.tv_type_choiced)));

        AdapterView<?> grid = push.findViewById(R.id.upload_grid);
        DesignJobsTest.child(grid, 0).findViewById(R.id.item).performClick();
        // The picker writes to the private path in mypath; reading it by reflection lets the test
        // put a picture there and then feed the crop result back.
        Field f = Push_Article_Activity.class.getDeclaredField("mypath");
        f.setAccessible(true);
        DesignJobsTest.picture((String) f.get(push));
        push.onActivityResult(69, Activity.RESULT_OK, null);
        // A three-byte PDF in the cache dir is the attachment. Earlier started intents are skipped
        // until the chooser's, and the file's URI is returned as that chooser's result.
        java.io.File plan = new java.io.File(push.getCacheDir(), "plan.pdf");
        java.nio.file.Files.write(plan.toPath(), new byte[]{1, 2, 3});
        AppRun.click(push.findViewById(R.id.btn_update_fj));
        android.content.Intent pick;
        do pick = org.robolectric.Shadows.shadowOf(push).getNextStartedActivity(); while (!android.content.Intent.ACTION_CHOOSER.equals(pick.getAction()));
        org.robolectric.Shadows.shadowOf(push).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(plan)));

        ((TextView) push.findViewById(R.id.article_title)).setText("我的第一篇");
        AppRun.click(push.findViewById(R.id.tv_submit));
        // A title without content is refused with a toast, and nothing is sent.
        assertEquals("请填写发布内容", ShadowToast.getTextOfLatestToast());
        ((TextView) push.findViewById(R.id.article_content)).setText("2019");
        AppRun.click(push.findViewById(R.id.tv_submit));
        AppRun.await(push::isFinishing);
        // imgs holds the uploads comma-separated, the picture first and then the attachment, so
        // two parts ending .jpg and .pdf are expected.
        String[] sent = post("我的第一篇").get("imgs").getAsString().split(",");
        assertTrue(sent.length == 2 && sent[0].endsWith(".jpg") && sent[1].endsWith(".pdf"));
        assertEquals(2, post("我的第一篇").get("classId").getAsInt());

        MinePublishActivity again = Robolectric.buildActivity(MinePublishActivity.class).setup().get();
        listShows(again, R.id.rv_publish_list, "我的第一篇", true);
        // tv_delete_item of the first row deletes the post, which then leaves both the list and
        // the store.
        AppRun.click(again.findViewById(R.id.tv_delete_item));
        listShows(again, R.id.rv_publish_list, "我的第一篇", false);
        assertEquals(null, post("我的第一篇"));
    }

    @Test
    public void myFollowsAndFansAreListedAndUnfollowingRemovesARow() {
        // I follow 许晴, and 林一 follows me
        followsAndFans("13966000012", "abc123", "104", "13900000001");

        // The intent's type picks the list: "1" lists the accounts followed, and "0" lists the
        // fans. The first row's cancel_action unfollows, which drops that row.
        Activity follows = Robolectric.buildActivity(ConcernFansActivity.class, new Intent().setType("1")).setup().get();
        listShows(follows, R.id.rv_concern_fan, "许晴", true);
        AppRun.click(follows.findViewById(R.id.cancel_action));
        listShows(follows, R.id.rv_concern_fan, "许晴", false);

        Activity fans = Robolectric.buildActivity(ConcernFansActivity.class, new Intent().setType("0")).setup().get();
        listShows(fans, R.id.rv_concern_fan, "林一", true);
        // A fan who is not followed back shows 关注 on the row's button.
        assertEquals("关注", DesignJobsTest.text(fans, R.id.cancel_action));
    }

    @Test
    public void aWorkWithACategoryAndAPictureIsUploadedToMyWorks() throws Exception {
        AppRun.login("13966000013", "abc123");
        Mine_Production_Activity works = Robolectric.buildActivity(Mine_Production_Activity.class).setup().get();
        // On my works, tv_delete opens the upload screen.
        AppRun.click(works.findViewById(R.id.tv_delete));
        TuBiao_Article_Activity up = (TuBiao_Article_Activity) AppRun.next(works);

        AppRun.click(up.findViewById(R.id.rel_choice_type));
        // The category comes from a popup list; its third row is 包装设计, which the server stores as
        // classId 3.
        AdapterView<?> kinds = org.robolectric.Shadows.shadowOf(up.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.trade_list);
        DesignJobsTest.child(kinds, 2).findViewById(R.id.item).performClick();
        assertEquals("包装设计", DesignJobsTest.text(up, R.id.zuopin_leibie));

        AdapterView<?> grid = up.findViewById(R.id.upload_grid);
        DesignJobsTest.child(grid, 0).findViewById(R.id.item).performClick();
        Field f = TuBiao_Article_Activity.class.getDeclaredField("mypath");
        f.setAccessible(true);
        DesignJobsTest.picture((String) f.get(up));
        up.onActivityResult(69, Activity.RESULT_OK, null);

        ((TextView) up.findViewById(R.id.article_title)).setText("茶礼盒");
        AppRun.click(up.findViewById(R.id.tv_submit));
        // Without an introduction the upload is refused with a toast.
        assertEquals("请输入作品简介", ShadowToast.getTextOfLatestToast());
        ((TextView) up.findViewById(R.id.article_content)).setText("竹编外盒");
        AppRun.click(up.findViewById(R.id.tv_submit));
        AppRun.await(up::isFinishing);

        JsonObject w = null;
        // Finds the uploaded work by its worksName; if several match, the last one is kept.
        for (JsonObject o : AppRun.SERVER.store.list("works")) if ("茶礼盒".equals(o.get("worksName").getAsString())) w = o;
        assertEquals(3, w.get("classId").getAsInt());
        assertEquals(1, w.get("image").getAsString().split(",").length);
        Mine_Production_Activity again = Robolectric.buildActivity(Mine_Production_Activity.class).setup().get();
        listShows(again, R.id.lv_list, "茶礼盒", true);
    }
}
