/*
 * Exercises the goods detail page, its spec dialog with price tiers, cart and buy-now, favourites,
 * footprints and the customer service link against the test server. The helpers detail, spec,
 * choose, plain and addToCart are package-private static, usable from other test classes in the
 * package. detail opens a goods page and waits until it has loaded, spec fetches the spec dialog
 * fragment, plain opens that dialog in plain-order mode and picks values, and addToCart adds a
 * quantity and confirms on top of plain. choose and the tier taps search the dialog's whole view
 * tree through all and match views by their text. Most tests log in as their own account, so cart
 * and favourite rows they assert on are theirs.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.dialog.NewSpecDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs C4 (goods detail), C5 (spec, tier, cart / buy now), C6 (favourites), C10 (footprints), C12 (QQ service). */
@RunWith(AppTestRunner.class)
public class GoodsJobsTest {

    /**
     * Opens the goods page for goodsId and waits on three things: the name view exists, it has
     * text, and the guess-you-like grid has at least one item. Tests that count the grid rely on
     * that last check.
     */
    static GoodDetailActivity detail(int goodsId) {
        Intent i = new Intent().putExtra("good_id", goodsId);
        GoodDetailActivity a = Robolectric.buildActivity(GoodDetailActivity.class, i).setup().get();
        AppRun.await(() -> a.findViewById(R.id.good_name_tv) != null
                && ((TextView) a.findViewById(R.id.good_name_tv)).length() > 0
                && ((GridView) a.findViewById(R.id.gridview)).getCount() > 0);
        return a;
    }

    /** Taps the entry named name in the grid of the "mine" tab; returns the screen it opened. */
    private static Activity mineItem(String name) {
        // Each call builds a fresh MainActivity and switches it to the mine tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        // Runs the pending fragment transaction so MyFragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.getSupportFragmentManager().findFragmentByTag("MyFragment").getView().findViewById(R.id.gridview);
        for (int n = 0; n < grid.getAdapter().getCount(); n++) {
            // Adapter items are compared to name with equals, so they must be the entry labels;
            // every match is clicked.
            if (name.equals(grid.getAdapter().getItem(n))) grid.performItemClick(null, n, n);
        }
        return AppRun.next(main);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static NewSpecDialog spec(Activity a) {
        // The dialog is shown through a fragment transaction, so the main looper is idled before
        // looking it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (NewSpecDialog) a.getFragmentManager().findFragmentByTag("SpecDialog");
    }

    /** Taps the spec value named name in the open dialog. */
    static void choose(DialogFragment d, String name) {
        // Searches the whole dialog window, so a value in any spec group matches; the first match
        // is clicked and the search ends.
        for (View v : all(d.getDialog().getWindow().getDecorView())) {
            if (v.getId() == R.id.spec_radiobutton && name.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        // A misspelt or missing value fails the test here rather than at a later, less clear
        // assertion.
        throw new AssertionError("no spec " + name);
    }

    /** On a goods page, taps button (加入购物车 / 立即购买) and picks a plain order of the SKU with the spec values specs: the dialog. */
    static NewSpecDialog plain(GoodDetailActivity a, int button, String... specs) {
        AppRun.click(a.findViewById(button));
        NewSpecDialog d = spec(a);
        ((android.widget.RadioButton) d.getDialog().getWindow().getDecorView().findViewById(R.id.radio_02)).setChecked(true);
        for (String s : specs) choose(d, s);
        return d;
    }

    /** Adds num of a goods' SKU with the spec values specs to the cart from its goods page. */
    static void addToCart(int goodsId, int num, String... specs) {
        NewSpecDialog d = plain(detail(goodsId), R.id.add_to_cart_tv, specs);
        View win = d.getDialog().getWindow().getDecorView();
        ((TextView) win.findViewById(R.id.et_textnum)).setText(String.valueOf(num));
        // The quantity is typed into the box rather than reached with the plus button, then the
        // add is confirmed.
        win.findViewById(R.id.one_shopping_add_tv).performClick();
        // The dialog leaving the fragment manager marks the add as finished.
        AppRun.await(() -> !d.isAdded());
    }

    /**
     * Breadth-first walk with a queue: the root first, then its children level by level.
     * ViewGroups are included too, so callers filter by id or type.
     */
    private static View[] all(View root) {
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>();
        q.add(root);
        while (!q.isEmpty()) {
            View v = q.poll();
            out.add(v);
            if (v instanceof android.view.ViewGroup) {
                for (int n = 0; n < ((android.view.ViewGroup) v).getChildCount(); n++) q.add(((android.view.ViewGroup) v).getChildAt(n));
            }
        }
        return out.toArray(new View[0]);
    }

    @Test
    public void detailShowsPicturesPricePointsBodyReviewsParametersAndShares() {
        // Goods 3 is the seeded pen with step-priced SKUs.
        GoodDetailActivity a = detail(3);
        assertEquals("刻字钢笔", text(a, R.id.good_name_tv));
        // the step price tiers of the first SKU: 128 down to 90 % of it
        assertTrue(text(a, R.id.price_tv), text(a, R.id.price_tv).contains("115.20") && text(a, R.id.price_tv).contains("128.00"));
        // The points shown equal the top price, 128.
        assertTrue(text(a, R.id.point_tv), text(a, R.id.point_tv).contains("128"));
        String html = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // Also checks that the placeholder in the body template was replaced by the goods' text.
        assertTrue(html, html.contains("笔身可刻字") && !html.contains("@content"));
        assertEquals(2, ((ListView) a.findViewById(R.id.comment_listview)).getCount());
        // guess you like: six goods, the same class first, not doubled on returning to the first tab
        ViewPager pager = a.findViewById(R.id.viewpager_coupon);
        // Moving to tab 1 and back, then settling, makes the first tab load again before the grid
        // is counted.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        AppRun.settle();
        assertEquals(6, ((GridView) a.findViewById(R.id.gridview)).getCount());

        AppRun.click(a.findViewById(R.id.good_canshu_layout));
        // The latest popup of the application is the parameter sheet just opened.
        PopupWindow params = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(AppRun.texts(params.getContentView()).containsAll(List.of("材质", "黄铜")));
        // Dismissed so the next latest-popup check refers to the service popup.
        params.dismiss();
        AppRun.click(a.findViewById(R.id.service_layout));
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        AppRun.click(a.findViewById(R.id.app_title_action));
        // The share stub reports a cancel; the toast shows the share flow ran to its end.
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        // the share carried the goods' first picture beside its name
        assertTrue(com.umeng.socialize.ShareAction.lastOpened.text.startsWith("刻字钢笔"));
        // The expected picture is the image host followed by the upload path of goods 3.
        assertEquals(com.lorrenia.hzy.utils.Contants.IMAGE_HOST + "upload/goods/3.jpg", com.umeng.socialize.ShareAction.lastOpened.image.url);
    }

    @Test
    public void customerServiceOpensQqChatWithTheTwoAccountsInTurn() {
        GoodDetailActivity a = detail(1);
        AppRun.click(a.findViewById(R.id.custom_service_tv));
        // getNextStartedActivity consumes the intent, so the second call returns the second
        // launch.
        String first = shadowOf(a).getNextStartedActivity().getDataString();
        AppRun.click(a.findViewById(R.id.custom_service_tv));
        String second = shadowOf(a).getNextStartedActivity().getDataString();
        assertTrue(first, first.startsWith("mqqwpa://im/chat?chat_type=wpa&uin="));
        // The two taps must open chats with different accounts.
        assertFalse(first.equals(second));
    }

    @Test
    public void chooseSpecAndTierThenAddToCartOrBuyNow() throws Exception {
        AppRun.login("13811000001", "abc123");
        // An address is added so the buy-now checkout later in the test can be paid.
        OrderJobsTest.addAddress("王小明", "文三路 1 号");
        GoodDetailActivity a = detail(3);
        // The cart badge stays hidden until something is added.
        assertEquals(View.GONE, a.findViewById(R.id.count_textview).getVisibility());

        AppRun.click(a.findViewById(R.id.add_to_cart_tv));
        NewSpecDialog d = spec(a);
        View win = d.getDialog().getWindow().getDecorView();
        // a spec not chosen yet: asked for
        ((android.widget.RadioButton) win.findViewById(R.id.radio_02)).setChecked(true);
        // Submitting before any spec value is chosen makes the dialog ask for the colour.
        win.findViewById(R.id.one_shopping_add_tv).performClick();
        assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
        choose(d, "红色");
        choose(d, "礼盒版");
        // Stock is shown only once both values are picked; this SKU has 20.
        assertTrue(((TextView) win.findViewById(R.id.describ_tv)).getText().toString().startsWith("库存20件"));
        // the 10-49 tier: quantity starts at 10, price 95 % of 168
        for (View v : all(win.findViewById(R.id.num_price_layout))) {
            // Tier labels are found by text anywhere inside the tier layout.
            if (v instanceof TextView && "10-49".equals(((TextView) v).getText().toString())) v.performClick();
        }
        assertEquals("10", ((TextView) win.findViewById(R.id.et_textnum)).getText().toString());
        // 95 % of 168 is 159.60.
        assertEquals("¥ 159.60", ((TextView) win.findViewById(R.id.price_tv)).getText().toString());
        // The plus button takes the quantity from 10 to 11, the count the server row holds below.
        win.findViewById(R.id.btn_add).performClick();
        win.findViewById(R.id.one_shopping_add_tv).performClick();
        AppRun.await(() -> a.findViewById(R.id.count_textview).getVisibility() == View.VISIBLE);
        // The badge shows 1 while the added row holds 11 pieces.
        assertEquals("1", text(a, R.id.count_textview));
        // The last cart row is the one just added.
        assertEquals(11, AppRun.SERVER.store.carts.get(AppRun.SERVER.store.carts.size() - 1).get("num").getAsInt());

        // buy now reopens the dialog with the chosen SKU and opens checkout with it
        AppRun.click(a.findViewById(R.id.buy_tv));
        NewSpecDialog b = spec(a);
        View w2 = b.getDialog().getWindow().getDecorView();
        ((android.widget.RadioButton) w2.findViewById(R.id.radio_02)).setChecked(true);
        // The tier is tapped again, then the quantity is overwritten with 15, which stays inside
        // 10-49.
        for (View v : all(w2.findViewById(R.id.num_price_layout))) {
            if (v instanceof TextView && "10-49".equals(((TextView) v).getText().toString())) v.performClick();
        }
        ((TextView) w2.findViewById(R.id.et_textnum)).setText("15");
        // 15 is still in the 10-49 tier, so the unit price is unchanged.
        assertEquals("¥ 159.60", ((TextView) w2.findViewById(R.id.price_tv)).getText().toString());
        w2.findViewById(R.id.one_buy_tv).performClick();
        AppRun.await(() -> AppRun.hasStarted(a));
        // The activity started from buy-now, which must be checkout.
        Intent checkout = AppRun.started(a);
        assertEquals(ShoppingCarSubmitActivity.class.getName(), checkout.getComponent().getClassName());
        // The bean extra is JSON that must carry SKU 302, the red gift-box SKU chosen earlier.
        assertTrue(checkout.getStringExtra("bean"), checkout.getStringExtra("bean").contains("\"sku_id\":302"));
        // the tier the dialog showed is what checkout and the order charge: 15 x 159.60, free shipping
        ShoppingCarSubmitActivity submit = Robolectric.buildActivity(ShoppingCarSubmitActivity.class, checkout).setup().get();
        // 15 x 159.60 = 2394.00.
        assertEquals("¥ 2394.00", text(submit, R.id.tv_sum_price));
        OrderJobsTest.payWith(submit, R.id.ali_pay_layout);
        AppRun.await(() -> AppRun.hasStarted(submit));
        com.google.gson.JsonObject order = AppRun.SERVER.store.orders.get(AppRun.SERVER.store.orders.size() - 1);
        // The field name is read as the server stores it.
        assertEquals(2394.0, order.get("order_amonnt").getAsDouble(), 0.001);
    }

    @Test
    public void guestsAreSentToLoginAndAPartChoiceSurvivesReopeningAndStockCapsTheCart() {
        // Opened before any login, so collecting sends the user to the login screen.
        GoodDetailActivity guest = detail(3);
        AppRun.click(guest.findViewById(R.id.collect_tv));
        assertEquals(LoginActivity.class.getName(), AppRun.started(guest).getComponent().getClassName());

        AppRun.login("13811000005", "abc123");
        GoodDetailActivity a = detail(3);
        AppRun.click(a.findViewById(R.id.add_to_cart_tv));
        choose(spec(a), "白色");
        // Only the colour is chosen, then the dialog is closed with its cancel icon.
        spec(a).getDialog().getWindow().getDecorView().findViewById(R.id.cancel_iv).performClick();
        AppRun.click(a.findViewById(R.id.add_to_cart_tv));
        NewSpecDialog d = spec(a);
        View win = d.getDialog().getWindow().getDecorView();
        ((android.widget.RadioButton) win.findViewById(R.id.radio_02)).setChecked(true);
        win.findViewById(R.id.one_shopping_add_tv).performClick();
        // The colour survived reopening, so only the spec is asked for.
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        choose(d, "标准版");
        // 白色 标准版 has 12 in stock: the 10-49 tier goes no higher than 12
        for (View v : all(win.findViewById(R.id.num_price_layout))) {
            if (v instanceof TextView && "10-49".equals(((TextView) v).getText().toString())) v.performClick();
        }
        // Five taps would take 10 to 15, but the quantity stops at the stock of 12.
        for (int n = 0; n < 5; n++) win.findViewById(R.id.btn_add).performClick();
        assertEquals("12", ((TextView) win.findViewById(R.id.et_textnum)).getText().toString());
        win.findViewById(R.id.one_shopping_add_tv).performClick();
        AppRun.await(() -> "已加入".equals(ShadowToast.getTextOfLatestToast()));

        // the server keeps count: ten more of the same SKU is more than its stock
        AppRun.click(a.findViewById(R.id.add_to_cart_tv));
        View w2 = spec(a).getDialog().getWindow().getDecorView();
        ((android.widget.RadioButton) w2.findViewById(R.id.radio_02)).setChecked(true);
        // Submitted without picking again, so the SKU and quantity come from the previous choice.
        w2.findViewById(R.id.one_shopping_add_tv).performClick();
        AppRun.await(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refused add created no row, so the badge still shows 1.
        assertEquals("1", text(a, R.id.count_textview));
    }

    @Test
    public void giftDetailSpecReopensAfterAPartChoiceThenAddsTheChosenSku() {
        AppRun.login("13811000006", "abc123");
        // The gift page has its own name view and add button, so detail is not used.
        GiftDetailActivity a = Robolectric.buildActivity(GiftDetailActivity.class, new Intent().putExtra("good_id", 12)).setup().get();
        AppRun.await(() -> ((TextView) a.findViewById(R.id.name_tv)).length() > 0);
        AppRun.click(a.findViewById(R.id.add_shopcar_textview));
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag("SpecDialog");
        choose(d, "礼盒版");
        // Dismissed after a partial choice; reopening must keep the gift box, so adding white
        // completes SKU 1202.
        d.dismiss();
        AppRun.click(a.findViewById(R.id.add_shopcar_textview));
        // Attaches the reopened dialog before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment again = (DialogFragment) a.getFragmentManager().findFragmentByTag("SpecDialog");
        choose(again, "白色");
        again.getDialog().getWindow().getDecorView().findViewById(R.id.one_shopping_add_tv).performClick();
        AppRun.await(() -> a.findViewById(R.id.count_textview).getVisibility() == View.VISIBLE);
        com.google.gson.JsonObject row = AppRun.SERVER.store.carts.get(AppRun.SERVER.store.carts.size() - 1);
        assertEquals(1202, row.get("skuId").getAsInt());
    }

    @Test
    public void collectListShareAndRemoveFavourites() {
        AppRun.login("13811000002", "abc123");
        // Collects goods 9 and then goods 5, each time waiting for the confirming toast.
        for (int id : new int[]{9, 5}) {
            GoodDetailActivity a = detail(id);
            AppRun.click(a.findViewById(R.id.collect_tv));
            AppRun.await(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        }
        // un-collect 5 on its page: only 9 stays
        GoodDetailActivity five = detail(5);
        AppRun.click(five.findViewById(R.id.collect_tv));
        AppRun.await(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // the server tells a goods page it is collected: 9 opens red, 5 white
        int red = org.robolectric.RuntimeEnvironment.getApplication().getResources().getColor(R.color.red_bg);
        assertEquals(red, ((TextView) detail(9).findViewById(R.id.collect_tv)).getCurrentTextColor());
        assertFalse(red == ((TextView) detail(5).findViewById(R.id.collect_tv)).getCurrentTextColor());

        Activity mine = mineItem("我的收藏");
        ListView list = mine.findViewById(R.id.listview);
        // Both the row count and the header total must read one.
        AppRun.await(() -> list.getAdapter().getCount() == 1 && text(mine, R.id.all_tv).equals("全部宝贝(1)"));
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(AppRun.texts(row).toString() + list.getAdapter().getItem(0), AppRun.texts(row).contains("真空保温杯"));
        row.findViewById(R.id.iv_share).performClick();
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.tv_cancel_collect).performClick();
        // An emptied list may show zero rows or one null placeholder row.
        AppRun.await(() -> list.getAdapter().getCount() == 0 || list.getAdapter().getItem(0) == null);
        // The header is hidden once nothing is left.
        assertEquals(View.GONE, mine.findViewById(R.id.all_tv).getVisibility());
    }

    @Test
    public void footprintsOfANewlyRegisteredUserListTheGoodsViewedNewestFirst() {
        // Registering gives a new account, so its footprints hold only the goods viewed below.
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) reg.findViewById(R.id.phone_et)).setText("13811000003");
        AppRun.click(reg.findViewById(R.id.get_code_tv));
        // The code is read from the server's store once it has been issued.
        AppRun.await(() -> AppRun.SERVER.store.codes.containsKey("13811000003"));
        ((TextView) reg.findViewById(R.id.code_et)).setText(AppRun.SERVER.store.codes.get("13811000003"));
        ((TextView) reg.findViewById(R.id.psw_et)).setText("abc123");
        AppRun.click(reg.findViewById(R.id.register_btn));
        // The register screen finishing means registration succeeded.
        AppRun.await(reg::isFinishing);
        // Goods 2 is viewed before goods 7, so newest-first puts goods 7 first.
        detail(2);
        detail(7);
        Activity foot = mineItem("我的足迹");
        AppRun.await(() -> AppRun.texts(foot.getWindow().getDecorView()).contains("手绘帆布包"));
        List<String> t = AppRun.texts(foot.getWindow().getDecorView());
        // Both titles must be present, with the notebook before the canvas bag.
        assertTrue(t.toString(), t.indexOf("皮质笔记本") >= 0 && t.indexOf("皮质笔记本") < t.indexOf("手绘帆布包"));
    }
}
