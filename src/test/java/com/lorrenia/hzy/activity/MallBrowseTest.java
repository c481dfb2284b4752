/*
 * Robolectric tests that drive the mall screens through their real widgets: search, the points
 * mall's sort and filter popups, the new and star gift lists, the VIP home with its "more" page,
 * and full-screen gift pictures. Most tests start on MainActivity through fromTab, which checks a
 * home tab, clicks a view on that tab's fragment and returns whichever activity the click started,
 * built by AppRun.next. Data comes from the in-process test server and arrives later than the
 * click, so every check on a list or a toast is polled with AppRun.await. Adapter contents are
 * read as goods names through names, and rendered text through AppRun.texts.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.ImageBrowse.ImagePagerActivity;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.NewGoodsBean;
import com.lorrenia.hzy.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs C3 (search), C7 (points mall), C8 (star / new gifts), C9 (VIP home and more), C11 (pictures full screen). */
@RunWith(AppTestRunner.class)
public class MallBrowseTest {

    /**
     * The search runs from the field's Enter key handling, so setting the text alone would submit
     * nothing; the key event is sent to the EditText itself.
     */
    private static void search(SearchActivity s, String word) {
        EditText et = s.findViewById(R.id.search_et);
        et.setText(word);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * An item is read through the goodsName field if it is a NewGoodsBean, and through
     * getGoodsName otherwise; any item of another type fails the GoodBean cast.
     */
    private static List<String> names(ListAdapter a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            out.add(o instanceof NewGoodsBean ? ((NewGoodsBean) o).goodsName : ((GoodBean) o).getGoodsName());
        }
        return out;
    }

    /** Opens a home tab and clicks one of its views; returns the screen that click opened. */
    static Activity fromTab(int tab, String tag, int view) {
        // A fresh MainActivity per call, so each test starts on the default home tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.RadioButton) main.findViewById(tab)).setChecked(true);
        // Idling the main looper lets the tab switch's fragment transaction run; without it
        // findFragmentByTag could return null. The tag must match the one MainActivity gives the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        // The fragment's view exists before its content is shown, so the click waits until the
        // target view is visible.
        AppRun.await(() -> root.findViewById(view).getVisibility() == View.VISIBLE);
        AppRun.click(root.findViewById(view));
        return AppRun.next(main);
    }

    private static GridView grid(Activity a) {
        return a.findViewById(R.id.gridview);
    }

    @Test
    public void searchWithHotWordsAndHistoryFindsMatchingGoods() {
        SearchActivity s = (SearchActivity) fromTab(R.id.radiobtn_shopping_mall, "ShoppingMallFragment", R.id.search_et);
        ViewGroup hot = s.findViewById(R.id.hot_layout);
        AppRun.await(() -> hot.getChildCount() > 0);
        assertTrue(AppRun.texts(hot).contains("原创定制"));
        // A blank word and a word carrying an escaped extra character are each refused with their
        // own toast, and neither starts a screen, which AppRun.started returning null confirms.
        search(s, " ");
        assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());
        search(s, "杯\uD83D\uDE00");
        assertEquals("搜索词不支持表情符", ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppRun.started(s));

        // A valid word opens the results screen; the word travels as the SearchKey extra, and the
        // grid fills with the three goods that match it.
        search(s, "杯");
        Activity result = AppRun.next(s);
        assertEquals("杯", result.getIntent().getStringExtra("SearchKey"));
        AppRun.await(() -> grid(result).getAdapter().getCount() == 3);
        assertEquals(List.of("真空保温杯", "手绘马克杯", "陶瓷茶具套装"), names(grid(result).getAdapter()));

        // history: newest first, no repeats, at most ten; the searched word becomes a hot word
        for (int i = 0; i < 11; i++) search(s, "词" + i);
        // Eleven distinct words and then a repeat of 词10: the stored history has to drop the
        // oldest entry to stay at ten, and the repeat moves to the front instead of being stored
        // twice.
        search(s, "词10");
        // A new SearchActivity reads the history from SpUtils storage, so these checks see what
        // was saved, not what the first screen held in memory.
        s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListAdapter history = ((android.widget.ListView) s.findViewById(R.id.history_list)).getAdapter();
        assertEquals(10, history.getCount());
        assertEquals("词10", ((com.lorrenia.hzy.bean.SearchTagBean) history.getItem(0)).getName());
        ViewGroup hot2 = s.findViewById(R.id.hot_layout);
        AppRun.await(() -> hot2.getChildCount() > 0);
        // The first hot word from the server is now 杯, the word this test searched before the run
        // of 词 words.
        assertEquals("杯", AppRun.texts(hot2).get(0));
        // Clearing empties the very adapter read above, and saves the SearchHistory key as an
        // empty string.
        AppRun.click(s.findViewById(R.id.clear_history_tv));
        assertEquals(0, history.getCount());
        assertEquals("", SpUtils.getStr(s, "SearchHistory"));
    }

    @Test
    public void pointsMallSortsAndFiltersByPriceAndClass() {
        // "明星礼物" of the gift centre tab opens the points mall
        New_GiftActivity a = (New_GiftActivity) fromTab(R.id.radiobtn_custome_di, "myDiCenterFragment", R.id.star_rl);
        // The grid starts with six goods in their default order, with the mug first.
        AppRun.await(() -> grid(a).getAdapter() != null && grid(a).getAdapter().getCount() == 6);
        assertEquals("手绘马克杯", names(grid(a).getAdapter()).get(0));

        // price, low to high
        AppRun.click(a.findViewById(R.id.radio_bt3));
        // The sort choice shows a PopupWindow; the application shadow hands back the latest one.
        // Row 0's view is built straight from the adapter, so its low-to-high button can be
        // clicked without a layout pass.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView options = pop.getContentView().findViewById(R.id.pop_list);
        options.getAdapter().getView(0, null, options).findViewById(R.id.form_down_to_up).performClick();
        // Sorted by price ascending, the night light comes first.
        AppRun.await(() -> "智能感应夜灯".equals(names(grid(a).getAdapter()).get(0)));
        // the default tab goes back to the default order
        AppRun.click(a.findViewById(R.id.chtxt1));
        // chtxt1 is the default tab, and clicking it restores the original order.
        AppRun.await(() -> "手绘马克杯".equals(names(grid(a).getAdapter()).get(0)));

        // filter: 智能家居 goods between 100 and 300
        AppRun.click(a.findViewById(R.id.radio_bt4));
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView parents = panel.findViewById(R.id.frist_class);
        AppRun.await(() -> parents.getAdapter().getCount() == 6);
        // Each parent-class cell is rendered from the adapter and its texts are searched; at ends
        // as the index of the last cell showing 智能家居, or -1 when none does.
        int at = -1;
        for (int n = 0; n < parents.getAdapter().getCount(); n++) {
            if (AppRun.texts(parents.getAdapter().getView(n, null, parents)).contains("智能家居")) at = n;
        }
        parents.getAdapter().getView(at, null, parents).findViewById(R.id.item).performClick();
        ((EditText) panel.findViewById(R.id.foot_price)).setText("100");
        ((EditText) panel.findViewById(R.id.ceil_price)).setText("300");
        // go_to applies the chosen class and both price bounds at once; only the aroma diffuser
        // falls within 100 to 300 in that class.
        panel.findViewById(R.id.go_to).performClick();
        AppRun.await(() -> grid(a).getAdapter().getCount() == 1);
        assertEquals(List.of("智能香薰机"), names(grid(a).getAdapter()));
    }

    @Test
    public void newGiftsAreNewestFirstAndStarGiftsByRank() {
        // new_rl opens the new gifts, newest first. Its intent is reused below with from set to 0
        // to build GiftActivity, which lists the star gifts by rank.
        Activity a = fromTab(R.id.radiobtn_custome_di, "myDiCenterFragment", R.id.new_rl);
        Intent i = a.getIntent();
        AppRun.await(() -> grid(a).getAdapter() != null && grid(a).getAdapter().getCount() == 6);
        assertEquals("智能香薰机", names(grid(a).getAdapter()).get(0));
        Activity star = Robolectric.buildActivity(GiftActivity.class, new Intent(i).putExtra("from", 0)).setup().get();
        AppRun.await(() -> grid(star).getAdapter() != null && grid(star).getAdapter().getCount() == 6);
        assertEquals(List.of("手绘马克杯", "手绘帆布包", "刻字钢笔"), names(grid(star).getAdapter()).subList(0, 3));
    }

    @Test
    public void vipHomeShowsBannersAndCustomGoodsAndMorePages() {
        // The first account is not a certified big customer: opening BigCustomActivity only brings
        // the server's refusal toast.
        AppRun.login("13811000004", "abc123");
        // not a big customer: the server refuses the VIP goods
        Activity no = Robolectric.buildActivity(BigCustomActivity.class).setup().get();
        AppRun.await(() -> "仅限认证大客户".equals(ShadowToast.getTextOfLatestToast()));
        // README's big customer, certified by the platform
        AppRun.login("13900000013", "hzy123456");
        Activity a = fromTab(R.id.radiobtn_mine, "MyFragment", R.id.rl_big_custom);
        RecyclerView top = a.findViewById(R.id.rv_big_list_top);
        // For the certified account, the top list fills with six goods.
        AppRun.await(() -> top.getAdapter().getItemCount() == 6);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_big_custom_middle1).getVisibility());
        // The middle picture leads to the goods detail screen for good_id 9.
        AppRun.click(a.findViewById(R.id.iv_big_custom_middle1));
        Intent best = AppRun.started(a);
        assertEquals(GoodDetailActivity.class.getName(), best.getComponent().getClassName());
        assertEquals(9, best.getIntExtra("good_id", 0));

        // The bottom list holds six goods as well. search_rl opens the search screen and
        // shop_car_img opens the "more" page.
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.rv_big_list_bottom)).getAdapter().getItemCount());
        AppRun.click(a.findViewById(R.id.search_rl));
        assertEquals(SearchActivity.class.getName(), AppRun.started(a).getComponent().getClassName());
        AppRun.click(a.findViewById(R.id.shop_car_img));
        Activity more = AppRun.next(a);
        RecyclerView list = more.findViewById(R.id.rv_list);
        AppRun.await(() -> list.getAdapter().getItemCount() == 6);

        // the 分类 button's filter: 水杯茶具 under 100 leaves the 99 yuan cup; 重置 brings all back
        AppRun.click(more.findViewById(R.id.iv_classify));
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView parents = panel.findViewById(R.id.frist_class);
        AppRun.await(() -> parents.getAdapter().getCount() == 6);
        // Every cell whose text contains 水杯茶具 is clicked, and only the ceiling price is set, so
        // the floor stays empty.
        for (int n = 0; n < parents.getAdapter().getCount(); n++) {
            View cell = parents.getAdapter().getView(n, null, parents);
            if (AppRun.texts(cell).contains("水杯茶具")) cell.findViewById(R.id.item).performClick();
        }
        ((EditText) panel.findViewById(R.id.ceil_price)).setText("100");
        panel.findViewById(R.id.go_to).performClick();
        // Under 100 in that class only the 99 yuan cup is left; chongzhi in the reopened panel
        // clears the filter and all six return.
        AppRun.await(() -> list.getAdapter().getItemCount() == 1);
        AppRun.click(more.findViewById(R.id.iv_classify));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chongzhi).performClick();
        AppRun.await(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void giftPicturesOpenFullScreenAtTheTappedOne() {
        // The detail screen is built directly with good_id 9. A filled name_tv shows the goods
        // have loaded, so the banner holds its pictures by then.
        Activity a = Robolectric.buildActivity(GiftDetailActivity.class, new Intent().putExtra("good_id", 9)).setup().get();
        AppRun.await(() -> ((TextView) a.findViewById(R.id.name_tv)).length() > 0);
        ViewGroup banner = a.findViewById(R.id.banner);
        List<ImageView> pics = new ArrayList<>();
        // A depth-first walk over the banner's children collects its ImageViews in view order, so
        // index 1 is the second picture.
        for (int n = 0; n < banner.getChildCount(); n++) collectImages(banner.getChildAt(n), pics);
        pics.get(1).performClick();
        Activity pager = AppRun.next(a);
        assertTrue(pager instanceof ImagePagerActivity);
        assertEquals(3, pager.getIntent().getStringArrayExtra("image_urls").length);
        // The pager gets all three image URLs, and its one-based indicator shows the tapped
        // picture as 2 of 3.
        assertEquals("2/3", ((TextView) pager.findViewById(R.id.tv_indicator)).getText().toString());
    }

    /**
     * Adds v if it is an ImageView, then recurses into every child if it is a ViewGroup, giving
     * depth-first order.
     */
    private static void collectImages(View v, List<ImageView> out) {
        if (v instanceof ImageView) out.add((ImageView) v);
        if (v instanceof ViewGroup) for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) collectImages(((ViewGroup) v).getChildAt(n), out);
    }
}
