/*
 * Robolectric tests of the gift-centre home, the custom-made cases page and the 他说 feed inside
 * MainActivity. They find fragments by tag or by position in a child fragment manager and wait on
 * server-loaded content. Each check clicks an item and compares the intent MainActivity starts,
 * including its goods, class or user extras. The refresh case edits the shared server's adverts
 * and restores them in a finally block so later tests see the original data.
 */
package com.lorrenia.hzy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.Designer_Center_Activity;
import com.lorrenia.hzy.activity.Designer_All_Activity;
import com.lorrenia.hzy.activity.GoodDetailActivity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.New_GiftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Jobs G1 (gift-centre home), G2 (custom-made cases, designers of a trade), G3 (他说 feed: discover / following, publish). */
@RunWith(AppTestRunner.class)
public class CustomMadeHomeJobsTest {

    @Test
    public void theGiftCentreHomeShowsStarGoodsCategoryBlocksAndGuessYouLike() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DiCenterFragment home = (DiCenterFragment) main.getSupportFragmentManager().findFragmentByTag("myDiCenterFragment");
        GridView guess = home.getView().findViewById(R.id.cnxh);
        ViewGroup blocks = home.getView().findViewById(R.id.cpzs);
        AppRun.await(() -> blocks.getChildCount() > 0);
        // Guess-you-like is expected to list six goods.
        assertEquals(6, guess.getAdapter().getCount());

        AppRun.click(home.getView().findViewById(R.id.star3));
        Intent star = AppRun.started(main);
        assertEquals(GoodDetailActivity.class.getName(), star.getComponent().getClassName());
        assertEquals(3, star.getIntExtra("good_id", 0));

        // The first category block sends classId as the string "1", while a trade below sends
        // classId as the int 2.
        blocks.getChildAt(0).performClick();
        Intent block = AppRun.started(main);
        assertEquals(New_GiftActivity.class.getName(), block.getComponent().getClassName());
        assertEquals("1", block.getStringExtra("classId"));

        // a pull-to-refresh that brings no banners keeps the shown ones, and a tap on one still opens its goods
        com.google.gson.JsonArray ads = AppRun.SERVER.store.db.getAsJsonArray("adverts");
        // A deep copy keeps the original adverts for the restore in the finally block.
        com.google.gson.JsonArray all = ads.deepCopy();
        // Removing from the end keeps the remaining indices valid while adverts with apId 1 are
        // dropped.
        for (int n = ads.size() - 1; n >= 0; n--) {
            if (ads.get(n).getAsJsonObject().get("apId").getAsInt() == 1) ads.remove(n);
        }
        try {
            View pull = home.getView().findViewById(R.id.refresh_mall);
            long t = android.os.SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                // The synthetic drag presses at y 5 and moves and lifts at y 600, pulling the list
                // down about 595 pixels to start a refresh.
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, action == MotionEvent.ACTION_DOWN ? 5 : 600, 0));
            }
            // Child 1 of the refresh layout is its header: visible while refreshing, gone when
            // done.
            View header = ((ViewGroup) pull).getChildAt(1);
            assertEquals(View.VISIBLE, header.getVisibility());
            AppRun.await(() -> header.getVisibility() == View.GONE);
            ViewGroup pager = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.banner)).getChildAt(0);
            pager.getChildAt(0).performClick();
            Intent banner = AppRun.started(main);
            assertEquals(GoodDetailActivity.class.getName(), banner.getComponent().getClassName());
            assertEquals(3, banner.getIntExtra("good_id", 0));
        } finally {
            // JsonObject.add replaces the existing "adverts" member, restoring the full list.
            AppRun.SERVER.store.db.add("adverts", all);
        }
    }

    @Test
    public void theCustomMadeTabShowsRecommendedDesignersAndOpensTheDesignersOfATrade() {
        AppRun.login("13877700101", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobtn_custome_made)).setChecked(true);
        AppRun.settle();
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("CustomMadeFragment");
        // The cases page is the first child fragment of the custom-made tab.
        View cases = tabs.getChildFragmentManager().getFragments().get(0).getView();
        ViewGroup designers = cases.findViewById(R.id.lin_designer);
        GridView trades = cases.findViewById(R.id.trade_gride);
        AppRun.await(() -> designers.getChildCount() > 0 && trades.getAdapter().getItem(0) != null); // trades' rows, not the one row of an empty grid
        assertTrue(AppRun.texts(designers).contains("许晴"));

        designers.getChildAt(0).performClick();
        Intent designer = AppRun.started(main);
        assertEquals(Designer_Center_Activity.class.getName(), designer.getComponent().getClassName());
        // The designer id is passed as the string "104".
        assertEquals("104", designer.getStringExtra("UserId"));

        // The click goes to the item view inside trade row 1, which opens the designers of class
        // 2.
        trades.getAdapter().getView(1, null, trades).findViewById(R.id.item).performClick();
        Intent trade = AppRun.started(main);
        assertEquals(Designer_All_Activity.class.getName(), trade.getComponent().getClassName());
        assertEquals(2, trade.getIntExtra("classId", 0));
    }
    @Test
    public void theHeSaidFeedShowsEveryPostThenOnlyThoseOfFollowedDesigners() {
        AppRun.login("13877700102", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobtn_custome_made)).setChecked(true);
        AppRun.settle();
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("CustomMadeFragment");
        ((android.support.v4.view.ViewPager) tabs.getView().findViewById(R.id.viewpager_custom_made)).setCurrentItem(1);
        AppRun.settle();
        View feed = tabs.getChildFragmentManager().getFragments().get(1).getView();
        android.widget.ListView list = feed.findViewById(R.id.lv_custom_made);
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        int at = 0;
        while (!AppRun.texts(list.getAdapter().getView(at, null, list)).contains("新作预告")) at++;
        View post = list.getAdapter().getView(at, null, list);
        AppRun.click(post.findViewById(R.id.action)); // follows the post's designer (102)
        // The follow button's text switches to 取消关注 once the follow succeeds.
        AppRun.await(() -> AppRun.texts(post).contains("取消关注"));

        // Switching to the following view leaves only posts by followed designers, here one.
        AppRun.click(feed.findViewById(R.id.action_tv));
        AppRun.await(() -> list.getAdapter().getCount() == 1);
        assertTrue(AppRun.texts(list.getAdapter().getView(0, null, list)).contains("新作预告"));
        AppRun.click(feed.findViewById(R.id.pulish));
        assertEquals(com.lorrenia.hzy.activity.Push_Article_Activity.class.getName(), AppRun.started(main).getComponent().getClassName());
    }
}
