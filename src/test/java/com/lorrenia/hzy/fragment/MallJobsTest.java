/*
 * Runs the mall home screen of MainActivity and follows it into one category. The strips, the
 * featured grid and the cover flow are checked once the znjj strip has drawn children. Its "all"
 * link must then open FirstClassFragment on the 创意定制 tab with two goods. The sub-category popup
 * must lead to SecondClassActivity with typeId 7, which is then built from that intent and must
 * page its goods. names() renders popup rows, gridOf() finds the grid of the pager's current tab,
 * and all() flattens a view tree to find the cover flow.
 */
package com.lorrenia.hzy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.GoodDetailActivity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.SecondClassActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs C1 (mall home) and C2 (one category, its sub-categories and paged goods). */
@RunWith(AppTestRunner.class)
public class MallJobsTest {

    /**
     * Builds every row afresh (null convertView) and collects all their texts in row order, so it
     * also covers rows that are not laid out on screen.
     */
    private static List<String> names(ListAdapter a, View parent) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.addAll(AppRun.texts(a.getView(i, null, (android.view.ViewGroup) parent)));
        return out;
    }

    @Test
    public void mallHomeShowsCoverFlowStripsAndFeaturedThenOneCategoryAndItsSubCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobtn_shopping_mall)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Children in the znjj strip are taken as the sign that the mall data has arrived and
        // every strip is filled.
        AppRun.await(() -> ((LinearLayout) main.findViewById(R.id.znjj_listview)).getChildCount() > 0);
        // each strip holds the goods of its class, best sellers first; the featured grid all goods by sales
        List<String> strip = AppRun.texts(main.findViewById(R.id.cydz_listview));
        // The >= 0 test is needed because indexOf gives -1 for a missing item, which would be less
        // than any real index. The message prints the whole strip when the check fails.
        assertTrue(strip.toString(), strip.indexOf("刻字钢笔") >= 0 && strip.indexOf("刻字钢笔") < strip.indexOf("木质刻字相框"));
        assertFalse(strip.contains("手绘马克杯"));
        GridView featured = main.findViewById(R.id.gridview);
        // The featured grid is ordered by sales, so item 0 must be the best seller.
        assertEquals("真空保温杯", ((com.lorrenia.hzy.bean.MallGoodBean) featured.getAdapter().getItem(0)).getGoodsName());
        // the cover flow shows today's picks and opens the one chosen
        com.lorrenia.hzy.fancycoverflow.FancyCoverFlow flow = null;
        // Scans every view under the window and keeps the last FancyCoverFlow found. If there is
        // none, flow stays null and the next line fails.
        for (View v : all(main.getWindow().getDecorView())) {
            if (v instanceof com.lorrenia.hzy.fancycoverflow.FancyCoverFlow) flow = (com.lorrenia.hzy.fancycoverflow.FancyCoverFlow) v;
        }
        assertTrue(flow.getAdapter() != null && flow.getAdapter().getCount() > 0);
        ShoppingMallFragment mall = (ShoppingMallFragment) main.getSupportFragmentManager().findFragmentByTag("ShoppingMallFragment");
        // Calls the fragment's own launch method directly, so the intent comes from whichever pick
        // is current.
        mall.goStartActivity();
        Intent detail = AppRun.started(main);
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Any of these goods ids is accepted, since the current pick may be any of today's picks.
        assertTrue(List.of(1, 3, 5, 9, 11).contains(detail.getIntExtra("good_id", 0)));

        // "all" of the 创意定制 strip opens that tab of the category page
        AppRun.click(main.findViewById(R.id.all_cydz));
        shadowOf(Looper.getMainLooper()).idle();
        FirstClassFragment first = (FirstClassFragment) main.getSupportFragmentManager().findFragmentByTag("FirstClassFragment");
        assertTrue(first != null && first.isAdded());
        // Waits until the pager exists and its current tab's grid holds exactly the two goods of
        // that class.
        AppRun.await(() -> first.getView().findViewById(R.id.viewpager_coupon) != null
                && gridOf(first).getAdapter() != null && gridOf(first).getAdapter().getCount() == 2);
        assertEquals(List.of("刻字钢笔", "木质刻字相框").toString(), List.of(
                ((com.lorrenia.hzy.bean.MallGoodBean) gridOf(first).getAdapter().getItem(0)).getGoodsName(),
                ((com.lorrenia.hzy.bean.MallGoodBean) gridOf(first).getAdapter().getItem(1)).getGoodsName()).toString());

        // the sub-category popup: "全部" first, then 刻字礼品, which opens its goods page
        AppRun.click(first.getView().findViewById(R.id.second_type_btn));
        // The popup is not in the activity's view tree, so it is fetched as the application's
        // latest PopupWindow.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView types = pop.getContentView().findViewById(R.id.type_gv);
        assertEquals(List.of("全部", "刻字礼品"), names(types.getAdapter(), types));
        // Clicks a freshly built row 1; this works only if the adapter sets the click handler
        // inside getView.
        types.getAdapter().getView(1, null, types).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent second = AppRun.started(main);
        assertEquals(SecondClassActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(7, second.getIntExtra("typeId", 0));
        // Builds the activity from the started intent, as Android would, so typeId reaches the
        // page.
        Activity page = Robolectric.buildActivity(SecondClassActivity.class, second).setup().get();
        GridView grid = page.findViewById(R.id.gridview);
        AppRun.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
    }

    /**
     * A child fragment counts only if it is the very instance the pager adapter returns for the
     * current item and it already has a view.
     */
    private static GridView gridOf(FirstClassFragment first) {
        android.support.v4.view.ViewPager pager = first.getView().findViewById(R.id.viewpager_coupon);
        for (android.support.v4.app.Fragment f : first.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f == ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())) {
                return f.getView().findViewById(R.id.gridview);
            }
        }
        // Reached when no added child fragment matches the current page.
        throw new AssertionError("no current tab");
    }

    /**
     * Breadth-first walk: out grows while it is read, so an index loop is used, which visits
     * appended children without a ConcurrentModificationException. For example, root, then its two
     * children, then their children.
     */
    private static List<View> all(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof android.view.ViewGroup) {
                android.view.ViewGroup g = (android.view.ViewGroup) out.get(i);
                for (int n = 0; n < g.getChildCount(); n++) out.add(g.getChildAt(n));
            }
        }
        return out;
    }
}
