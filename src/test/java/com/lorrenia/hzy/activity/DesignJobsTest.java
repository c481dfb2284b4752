/*
 * Exercises designer screens under Robolectric against AppRun's server: designer lists by trade
 * and by search, a designer's page and following, praising works, posts and videos, commenting and
 * reporting. Screens are opened directly through open with one string extra, or by clicks followed
 * by AppRun.next, and each test waits with waitFor or AppRun.await for data that loads
 * asynchronously before asserting. Server state is checked through AppRun.SERVER.store. Counts
 * such as praises and fans are asserted as exact numbers, so each test works on its own seeded
 * item and its own account.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.ImageBrowse.BigImageActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/** Jobs F2-F6, F9: designers, their works and posts, comments, videos, reports. */
@RunWith(AppTestRunner.class)
public class DesignJobsTest {

    static boolean shows(Activity a, String text) {
        // True when the text is contained in the texts AppRun collects from the whole window.
        return AppRun.texts(a.getWindow().getDecorView()).contains(text);
    }

    static void waitFor(Activity a, String text) {
        // Blocks through AppRun.await until the text appears, for screens that fill in after a
        // server reply.
        AppRun.await(() -> shows(a, text));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> cls, String key, String value) {
        // Builds the activity with one string extra and runs setup, so it is created, started and
        // resumed.
        return Robolectric.buildActivity(cls, new Intent().putExtra(key, value)).setup().get();
    }

    @Test
    public void designersOfATradeAndSearchOpenTheDesignersPage() {
        // 案例页的行业格子打开设计师列表（classId 3 = 包装设计）
        Designer_All_Activity all = Robolectric.buildActivity(Designer_All_Activity.class,
                new Intent().putExtra("classId", 3)).setup().get();
        waitFor(all, "许晴");
        assertTrue(!shows(all, "林一"));

        // 先回到"全部"，再搜索
        AppRun.click(((android.view.ViewGroup) all.findViewById(R.id.line_tab)).getChildAt(0).findViewById(R.id.name_tv));
        waitFor(all, "林一");
        // The title bar action opens the search screen.
        AppRun.click(all.mTitleBar.getAction());
        Designer_All_Activity_Search search = (Designer_All_Activity_Search) AppRun.next(all);
        ((TextView) search.findViewById(R.id.et_search)).setText("苏");
        ((TextView) search.findViewById(R.id.et_search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Robolectric does not deliver the search screen's result, so the test hands its result
        // code and intent back to the list as if it had returned.
        shadowOf(all).receiveResult(new Intent(all, Designer_All_Activity_Search.class),
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(all, "苏小墨");
        assertTrue(!shows(all, "许晴"));

        AdapterView<?> grid = all.findViewById(R.id.gridview);
        // Clicking the first grid item starts a designer page; the user id travels as the string
        // extra UserId.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent page = AppRun.started(all);
        assertEquals(Designer_Center_Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("102", page.getStringExtra("UserId"));
    }

    @Test
    public void designersPageShowsWorksAndPostsAndFollowingChangesItsFans() {
        AppRun.login("13966000001", "abc123");
        Designer_Center_Activity page = open(Designer_Center_Activity.class, "UserId", "101");
        waitFor(page, "春节礼盒海报");
        assertTrue(!shows(page, "暂无数据"));
        // Fans show as a prefix of hint_and_others; this account starts not following designer
        // 101.
        AppRun.await(() -> text(page, R.id.hint_and_others).startsWith("粉丝 0"));

        // The same button follows and unfollows; after following, fans go from 0 to 1 and its
        // label switches.
        AppRun.click(page.findViewById(R.id.cancel_action));
        AppRun.await(() -> text(page, R.id.hint_and_others).startsWith("粉丝 1"));
        assertEquals("取消关注", text(page, R.id.cancel_action));
        assertTrue(AppRun.SERVER.store.isFollowing(AppRun.SERVER.store.userByAccount("13966000001"), "101"));
        // 关注后打开的作品显示"取消关注"
        child(page.findViewById(R.id.gridview), 0).findViewById(R.id.item).performClick();
        Activity work = AppRun.next(page);
        waitFor(work, "取消关注");
        assertTrue(!shows(work, "+关注"));

        ((android.widget.RadioButton) page.findViewById(R.id.ta_say)).setChecked(true);
        waitFor(page, "谈谈留白");

        AppRun.click(page.findViewById(R.id.cancel_action));
        // A second click unfollows, taking the fans back to 0.
        AppRun.await(() -> text(page, R.id.hint_and_others).startsWith("粉丝 0"));
        // 不能关注自己：服务端拒绝
        Designer_Center_Activity mine = open(Designer_Center_Activity.class, "UserId",
                AppRun.SERVER.store.userByAccount("13966000001").get("id").getAsString());
        AppRun.settle();
        // Following oneself is refused by the server, and the app shows its message as a toast.
        AppRun.click(mine.findViewById(R.id.cancel_action));
        AppRun.await(() -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWorkIsPraisedAndItsPicturesOpen() {
        AppRun.login("13966000002", "abc123");
        Artil_InfoActivity work = open(Artil_InfoActivity.class, "id", "3");
        waitFor(work, "手绘猫咪");
        waitFor(work, "赞(30)");
        // Praise toggles: the first click takes the count from 30 to 31 and labels the button as
        // praised, the second takes it back to 30.
        AppRun.click(work.findViewById(R.id.dianzan));
        waitFor(work, "赞(31)");
        assertEquals("已赞", text(work, R.id.dianzan));
        AppRun.click(work.findViewById(R.id.dianzan));
        waitFor(work, "赞(30)");

        AdapterView<?> pics = work.findViewById(R.id.ta_say_img);
        AppRun.await(() -> pics.getChildCount() > 0);
        // Clicking the first thumbnail starts the big image screen with the pictures' relative
        // paths.
        pics.getChildAt(0).findViewById(R.id.small_img).performClick();
        Intent big = AppRun.started(work);
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("upload/works/3.jpg", big.getStringArrayExtra("image_urls")[0]);
    }

    @Test
    public void aPostIsPraisedAndCommentedAndTheCommentShowsOnThePost() {
        AppRun.login("13966000003", "abc123");
        // 定制页的他说列表已打开过（它收听点赞、评论的广播），再从设计师主页打开说说
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.RadioButton) main.findViewById(R.id.radiobtn_custome_made)).setChecked(true);
        AppRun.settle();
        Designer_Center_Activity page = open(Designer_Center_Activity.class, "UserId", "102");
        ((android.widget.RadioButton) page.findViewById(R.id.ta_say)).setChecked(true);
        waitFor(page, "新作预告");
        // Opens the first post on the page's post list.
        child(page.findViewById(R.id.tasay_list), 0).findViewById(R.id.item).performClick();
        ZuoPin_InfoActivity post = (ZuoPin_InfoActivity) AppRun.next(page);
        waitFor(post, "新作预告");
        AppRun.click(post.findViewById(R.id.dianzan));
        // The praise takes the post's count up by one to 12.
        waitFor(post, "赞(12)");

        AppRun.click(post.findViewById(R.id.comment_tv));
        ArticleAllConmentActivity comments = (ArticleAllConmentActivity) AppRun.next(post);
        AppRun.click(comments.findViewById(R.id.post));
        // An empty comment is refused with a toast before anything is sent.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((TextView) comments.findViewById(R.id.comment_edit)).setText("期待猫咪");
        AppRun.click(comments.findViewById(R.id.post));
        // The comment screen finishes only once the server accepts the comment.
        AppRun.await(comments::isFinishing);

        // A freshly opened post shows the new comment and a count of 1.
        ZuoPin_InfoActivity again = open(ZuoPin_InfoActivity.class, "id", "2");
        waitFor(again, "期待猫咪");
        waitFor(again, "评论(1)");
    }

    @Test
    public void commentsOnAWorkAreCountedInFull() {
        AppRun.login("13966000004", "abc123");
        // Posts four comments through separate comment screens with the same extras, each waiting
        // until its screen finishes.
        for (int k = 0; k < 4; k++) {
            ArticleAllConmentActivity c = Robolectric.buildActivity(ArticleAllConmentActivity.class,
                    new Intent().putExtra("id", "5").putExtra("article_or_works", 11)).setup().get();
            ((TextView) c.findViewById(R.id.comment_edit)).setText("好看" + k);
            AppRun.click(c.findViewById(R.id.post));
            AppRun.await(c::isFinishing);
        }
        Artil_InfoActivity work = open(Artil_InfoActivity.class, "id", "5");
        // k runs 0 to 3, so the last comment shown is the one with 3 and the count is 4.
        waitFor(work, "好看3");
        waitFor(work, "评论(4)");
    }

    @Test
    public void aLectureVideoIsSetUpWithItsUrlAndPraised() {
        AppRun.login("13966000005", "abc123");
        Video_InfoActivity video = open(Video_InfoActivity.class, "videoId", "2");
        waitFor(video, "礼盒结构设计");
        JCVideoPlayerStandard player = video.findViewById(R.id.my_videoplayer);
        // The player's URL is the server's base URL joined to the lecture's relative path.
        assertEquals(AppRun.SERVER.url() + "/upload/lecture/2.mp4", player.url);
        AppRun.click(video.findViewById(R.id.dianzan));
        waitFor(video, "赞(5)");

        AppRun.click(video.findViewById(R.id.comment_tv));
        VideoAllConmentActivity comments = (VideoAllConmentActivity) AppRun.next(video);
        ((TextView) comments.findViewById(R.id.comment_edit)).setText("讲得清楚");
        AppRun.click(comments.findViewById(R.id.post));
        AppRun.await(comments::isFinishing);
        Video_InfoActivity again = open(Video_InfoActivity.class, "videoId", "2");
        waitFor(again, "讲得清楚");
    }

    @Test
    public void aPostIsReportedAndAnEmptyReportIsRefused() {
        // Each test logs in with its own account, so praise and comment counts are not shared
        // between tests.
        AppRun.login("13966000006", "abc123");
        ZuoPin_InfoActivity post = open(ZuoPin_InfoActivity.class, "id", "1");
        waitFor(post, "谈谈留白");
        AppRun.click(post.findViewById(R.id.report));
        Report_Activity report = (Report_Activity) AppRun.next(post);
        assertEquals("谈谈留白", text(report, R.id.title));
        AppRun.click(report.findViewById(R.id.tv_submit));
        // An empty report is refused with a toast before anything is sent.
        assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
        int before = AppRun.SERVER.store.reports.size();
        ((TextView) report.findViewById(R.id.discrib)).setText("内容抄袭");
        AppRun.click(report.findViewById(R.id.tv_submit));
        // Waits for exactly one new stored report.
        AppRun.await(() -> AppRun.SERVER.store.reports.size() == before + 1);
    }

    static File picture(String path) throws Exception {
        File f = new File(path);
        // Creates the parent folders so the stream can open; mkdirs does nothing when they already
        // exist.
        f.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            // Writes four bytes, so the file exists and has some content.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return f;
    }

    static View child(AdapterView<?> list, int i) {
        // Waits until the list has more than i children; a list that never gets them leaves the
        // wait to AppRun.await.
        AppRun.await(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }
}
