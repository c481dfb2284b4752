/*
 * Robolectric tests for the order flow: cart ticking and editing, checkout confirmation, payment
 * through PayTypeWindow, the order tabs and detail, reviews, the address book, invoices, coupons,
 * e-cards and points. Helpers build each state through the app itself: userWithCart logs in and
 * adds an address and cart rows, checkout and opened move from one screen to the next, payWith
 * pays, and shippedOrder adds the server-side shipment. Screens are then compared with the
 * server's store ST. PayTask.paidForTests decides whether Alipay reports success, and the @After
 * hook resets it so a test that sets it cannot pass success on to the next one.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.widget.PayTypeWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import hzyserver.Store;

/** Jobs of area D: cart, order confirmation, payment, orders, reviews, addresses. */
@RunWith(AppTestRunner.class)
public class OrderJobsTest {

    /**
     * The in-process server's data. The tests read it to check what the app sent and hold its
     * JsonObjects to watch them change.
     */
    private static final Store ST = AppRun.SERVER.store;

    @After
    public void unpaid() {
        PayTask.paidForTests = false;
    }

    /** A new user, logged in, with an address and the given cart rows {goodsId, num, spec values...}, all added in the app; returns the user. */
    private static JsonObject userWithCart(String phone, Object[]... rows) {
        AppRun.login(phone, "abc123");
        addAddress("王小明", "文三路 1 号");
        for (Object[] r : rows) {
            // Each row is {goodsId, num, specs...}, and the specs are copied from index 2 on; for
            // example {8, 1, "白色"} adds one of goods 8 with the single spec 白色.
            String[] specs = new String[r.length - 2];
            for (int i = 2; i < r.length; i++) specs[i - 2] = (String) r[i];
            GoodsJobsTest.addToCart((int) r[0], (int) r[1], specs);
        }
        return ST.userByAccount(phone);
    }

    /** Adds an address from the address book (添加地址 while it is empty, 新增 below its rows), in the region wheel's first place (北京市 北京市 东城区). */
    static void addAddress(String name, String detail) {
        Activity book = Robolectric.buildActivity(AddrassManagerActivity.class).setup().get();
        ListView rows = book.findViewById(R.id.listview);
        // An empty book shows a 添加地址 text, while a filled one has rows and an add_tv below them;
        // the wait accepts either, and the click takes whichever is present.
        AppRun.await(() -> find(book.getWindow().getDecorView(), "添加地址") != null || rows.getChildCount() > 0);
        View empty = find(book.getWindow().getDecorView(), "添加地址");
        AppRun.click(empty != null ? empty : book.findViewById(R.id.add_tv));
        // Robolectric does not launch started activities, so the intent the book started is built
        // into a real AddAddressActivity.
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, AppRun.started(book)).setup().get();
        ((TextView) add.findViewById(R.id.name_et)).setText(name);
        ((TextView) add.findViewById(R.id.phone_et)).setText("13712345678");
        ((TextView) add.findViewById(R.id.address_detail_et)).setText(detail);
        // rl2 opens the region wheel; 确定 is then pressed without spinning it, so the wheel's first
        // region is kept.
        AppRun.click(add.findViewById(R.id.rl2));
        // the wheel's 确定 and the title bar's 保存 are plain listeners (no @Event pause)
        add.tv_sure.performClick();
        ((com.lorrenia.hzy.widget.AppTitleBar) add.findViewById(R.id.app_title_bar)).getAction().performClick();
        AppRun.await(add::isFinishing);
    }

    private static Fragment cartTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling lets the main screen finish loading before the tab switch. The wait after it
        // holds until real goods rows replace the empty-cart row.
        AppRun.settle();
        ((RadioButton) main.findViewById(R.id.radiobtn_cart)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment cart = main.getSupportFragmentManager().findFragmentByTag("cartFragment");
        AppRun.await(() -> goodsShown(cart.getView()));
        return cart;
    }

    /** Ticks "select all" in the cart tab and waits for the total. */
    private static void selectAll(Fragment cart, String total) {
        AppRun.settle();
        ((CheckBox) cart.getView().findViewById(R.id.all_checkbox)).setChecked(true);
        // tv_sum holds only the yuan with its point (for example "167."), with the cents in a
        // separate view, so total is passed in that form.
        AppRun.await(() -> total.equals(text(cart.getView(), R.id.tv_sum)));
    }

    /** Waits for the next screen that from starts, and builds it. */
    @SuppressWarnings("unchecked")
    static Activity opened(Activity from) throws Exception {
        Intent[] got = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. The class named in that
        // intent is then built with the same intent, so callers get the real next screen whatever
        // its type.
        AppRun.await(() -> (got[0] = AppRun.started(from)) != null);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(got[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, got[0]).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Checkout from the cart tab: the confirmation screen, with its PayTypeWindow's pay button. */
    private static ShoppingCarSubmitActivity checkout(Fragment cart) throws Exception {
        View v = cart.getView();
        // Inside the rl_edit bar, delect_tv is the checkout button; outside edit mode its text
        // reads 结算（n）.
        AppRun.click(v.findViewById(R.id.rl_edit).findViewById(R.id.delect_tv));
        return (ShoppingCarSubmitActivity) opened(cart.getActivity());
    }

    static void payWith(ShoppingCarSubmitActivity submit, int row) throws Exception {
        // sure_tv shows the payment window. That window is a private field, reached by reflection;
        // row picks the payment method on it and pay_tv pays.
        AppRun.click(submit.findViewById(R.id.sure_tv));
        java.lang.reflect.Field f = ShoppingCarSubmitActivity.class.getDeclaredField("payTypeWindow");
        f.setAccessible(true);
        View win = ((PayTypeWindow) f.get(submit)).getContentView();
        win.findViewById(row).performClick();
        AppRun.click(win.findViewById(R.id.pay_tv));
    }

    private static List<JsonObject> orders(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        // The user ids are compared as JsonElements with equals, so an order matches only if its
        // userId has the same JSON form as the user's id.
        for (JsonObject o : ST.orders) if (o.get("userId").equals(u.get("id"))) out.add(o);
        return out;
    }

    /** 我的 → 购物车 (the Me page's first shortcut): the cart screen, once its rows show. */
    private static Activity meCart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle();
        ((RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        AppRun.settle();
        android.widget.GridView grid = main.findViewById(R.id.gridview);
        // The first cell of the Me page's shortcut grid opens the cart screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity car = AppRun.next(main);
        AppRun.await(() -> goodsShown(car.getWindow().getDecorView()));
        return car;
    }

    /** Whether the cart list under root shows goods rows, not only the empty cart's row. */
    private static boolean goodsShown(View root) {
        ListView rows = root.findViewById(R.id.listview);
        // Only goods rows contain a name_tv, so a first row without one is the empty cart's row.
        return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.name_tv) != null;
    }

    /** The tick box of the cart row (of the cart tab or screen under root) showing the goods named name. */
    private static CheckBox tick(View root, String name) {
        ListView rows = root.findViewById(R.id.listview);
        // Only rows that have been laid out are searched; a goods name with no laid-out row ends
        // in an AssertionError.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(text(rows.getChildAt(i), R.id.name_tv))) return rows.getChildAt(i).findViewById(R.id.checkbox);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void cartToCheckoutToAlipayUnpaidThenPaidOnRetry() throws Exception {
        // Four rows: the box, the frame, the bag and two mugs.
        JsonObject u = userWithCart("13703000001", new Object[]{8, 1, "白色"}, new Object[]{4, 1, "标准版"}, new Object[]{2, 1, "标准版"}, new Object[]{1, 2, "红色"});
        // 我的 → 购物车: tick the box and the frame, then in edit mode untick the frame and delete the box
        Activity car = meCart();
        View root = car.getWindow().getDecorView(), bar = car.findViewById(R.id.rl_edit);
        // The box and the frame are ticked. In edit mode the frame is unticked, so delete removes
        // only the box, after the confirm dialog, leaving three rows.
        tick(root, "桌面收纳盒").setChecked(true);
        tick(root, "木质刻字相框").setChecked(true);
        View carEdit = ((com.lorrenia.hzy.widget.AppTitleBar) car.findViewById(R.id.app_title_bar)).getAction();
        AppRun.click(carEdit);
        tick(root, "木质刻字相框").setChecked(false);
        AppRun.click(bar.findViewById(R.id.delect_tv));
        confirm();
        AppRun.await(() -> ((ListView) car.findViewById(R.id.listview)).getAdapter().getCount() == 3);
        AppRun.click(carEdit);
        // Leaving edit mode clears every tick, so the button counts 0.
        assertEquals("结算（0）", text(bar, R.id.delect_tv));
        tick(root, "木质刻字相框").setChecked(true);
        // the total reads as one figure beside the orange checkout button
        assertEquals(List.of("合计：¥", "49.", "00"), AppRun.texts(car.findViewById(R.id.sum_ly)));
        assertTrue(bar.findViewById(R.id.delect_tv).getBackground() != null);
        AppRun.click(bar.findViewById(R.id.delect_tv));
        assertEquals("共1件礼品", text(opened(car), R.id.sum_count_tv));
        Fragment cart = cartTab();
        // delete the bag in edit mode: nothing stays ticked, and ticking one row checks out that row only
        View edit = ((com.lorrenia.hzy.widget.AppTitleBar) cart.getView().findViewById(R.id.app_title_bar)).getAction();
        AppRun.click(edit);
        // In the cart tab, edit mode plus a tick on the bag deletes the bag alone. After leaving
        // edit mode nothing stays ticked, and ticking the frame checks out one row.
        tick(cart.getView(), "手绘帆布包").setChecked(true);
        AppRun.click(cart.getView().findViewById(R.id.rl_edit).findViewById(R.id.delect_tv));
        confirm();
        AppRun.await(() -> ((ListView) cart.getView().findViewById(R.id.listview)).getChildCount() == 2);
        AppRun.click(edit);
        assertEquals("结算（0）", text(cart.getView().findViewById(R.id.rl_edit), R.id.delect_tv));
        tick(cart.getView(), "木质刻字相框").setChecked(true);
        assertEquals("结算（1）", text(cart.getView().findViewById(R.id.rl_edit), R.id.delect_tv));
        assertTrue(!tick(cart.getView(), "手绘马克杯").isChecked());
        ShoppingCarSubmitActivity one = checkout(cart);
        assertEquals("¥ 59.00", text(one, R.id.tv_sum_price)); // 49 + 10 shipping
        assertEquals("共1件礼品", text(one, R.id.sum_count_tv));
        tick(cart.getView(), "木质刻字相框").setChecked(false);
        // 59 x 2 + 49 = 167
        selectAll(cart, "167.");
        ShoppingCarSubmitActivity submit = checkout(cart);
        assertEquals("¥ 167.00", text(submit, R.id.tv_sum_price));
        assertTrue(text(submit, R.id.address_tv).contains("文三路 1 号"));

        ((TextView) submit.findViewById(R.id.remark_et)).setText("请包装好");
        // paidForTests is false here, so Alipay fails and the result screen shows the failure
        // text. The order still exists with state 10 and the message from the remark, and the cart
        // is empty.
        payWith(submit, R.id.ali_pay_layout);
        Activity result = opened(submit);
        assertTrue(result instanceof PayResultActivity);
        assertEquals("啊欧,没有支付成功!", text(result, R.id.tv_alert));

        assertEquals(1, orders(u).size());
        JsonObject order = orders(u).get(0);
        assertEquals("10", order.get("order_state").getAsString());
        assertEquals(167.0, order.get("order_amonnt").getAsDouble(), 0.001);
        assertEquals("请包装好", order.get("order_message").getAsString());
        assertTrue(ST.cartOf(u).isEmpty());

        // With the flag set, btn_action retries payment on the same order. The JsonObject held is
        // the one in ST.orders, so its state is seen turning 20.
        PayTask.paidForTests = true;
        AppRun.click(result.findViewById(R.id.btn_action));
        AppRun.await(() -> "耶~支付成功喽~".equals(text(result, R.id.tv_alert)));
        assertEquals("20", order.get("order_state").getAsString());
    }

    @Test
    public void selectAllLeavesARowShortOfStockOutOfTheCountTotalAndCheckout() throws Exception {
        // all 8 tea sets in stock go in the cart, then one is bought now: 7 left, the row is short of stock
        userWithCart("13703000011", new Object[]{1, 1, "红色"}, new Object[]{10, 8, "礼盒版"});
        GoodDetailActivity goods = GoodsJobsTest.detail(10);
        GoodsJobsTest.plain(goods, R.id.buy_tv, "礼盒版").getDialog().findViewById(R.id.one_buy_tv).performClick();
        AppRun.await(() -> AppRun.hasStarted(goods));
        ShoppingCarSubmitActivity now = (ShoppingCarSubmitActivity) AppRun.next(goods);
        payWith(now, R.id.ali_pay_layout);
        opened(now);
        Fragment cart = cartTab();
        AppRun.await(() -> AppRun.texts(cart.getView()).contains("库存不足"));
        // The row short of stock has its checkbox disabled, so select all ticks only the mug:
        // total 59, one row, 69 with shipping.
        assertTrue(!tick(cart.getView(), "陶瓷茶具套装").isEnabled());
        selectAll(cart, "59.");
        assertEquals("结算（1）", text(cart.getView().findViewById(R.id.rl_edit), R.id.delect_tv));
        ShoppingCarSubmitActivity submit = checkout(cart);
        assertEquals("¥ 69.00", text(submit, R.id.tv_sum_price)); // 59 + 10 shipping
        assertEquals("共1件礼品", text(submit, R.id.sum_count_tv));
    }

    /** One 刻字钢笔 (红色 标准版: sku 301, 128, free shipping) bought now from its goods page: the confirmation screen. */
    static ShoppingCarSubmitActivity buyPen() {
        GoodDetailActivity goods = GoodsJobsTest.detail(3);
        // plain picks the specs in the buy dialog, and one_buy_tv buys now; the confirmation
        // screen is built once the goods page has started it.
        GoodsJobsTest.plain(goods, R.id.buy_tv, "红色", "标准版").getDialog().findViewById(R.id.one_buy_tv).performClick();
        AppRun.await(() -> AppRun.hasStarted(goods));
        return (ShoppingCarSubmitActivity) AppRun.next(goods);
    }

    /** A pen bought now and paid with Alipay (the e-card first taken off if withEcard), then shipped by the seller's back office. */
    private static String shippedOrder(JsonObject u, boolean withEcard) throws Exception {
        ShoppingCarSubmitActivity submit = buyPen();
        if (withEcard) pick(submit, R.id.ecard_rl);
        PayTask.paidForTests = true;
        payWith(submit, R.id.ali_pay_layout);
        opened(submit);
        // The user's latest order is the last one in the store list.
        JsonObject order = orders(u).get(orders(u).size() - 1);
        AppRun.await(() -> "20".equals(order.get("order_state").getAsString()));
        String sn = order.get("order_sn").getAsString();
        // The flag is reset before returning, so later payments in the same test fail unless it is
        // set again.
        PayTask.paidForTests = false;
        // The shipment is added directly through the server's OrderApi, with the carrier's code
        // and name and a tracking number of "SF" plus the order sn.
        hzyserver.OrderApi.ship(ST, sn, "shunfeng", "顺丰速运", "SF" + sn);
        return sn;
    }

    @Test
    public void shippedTabTracksTheParcelAndConfirmsReceipt() throws Exception {
        JsonObject u = userWithCart("13703000002");
        shippedOrder(u, false);
        JsonObject order = orders(u).get(0);

        // from 3 opens the tab of orders to receive, whose rows offer 确认收货 and 查看物流.
        Activity list = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("from", 3)).setup().get();
        AppRun.await(() -> AppRun.texts(list.getWindow().getDecorView()).contains("确认收货"));
        View row = find(list.getWindow().getDecorView(), "查看物流");
        AppRun.click(row);
        Activity track = opened(list);
        assertTrue(track instanceof LogisticsActivity);
        // The tracking screen lists the carrier's pick-up line for this parcel.
        AppRun.await(() -> AppRun.texts(track.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("顺丰速运揽收")));

        // Confirming receipt after the dialog turns the order to state 40, and its button leaves
        // the tab.
        AppRun.click(find(list.getWindow().getDecorView(), "确认收货"));
        confirm();
        AppRun.await(() -> "40".equals(order.get("order_state").getAsString()));
        AppRun.await(() -> !AppRun.texts(list.getWindow().getDecorView()).contains("确认收货"));
    }

    /** Opens the first order of the orders tab from, once a row shows text, on its detail screen. */
    private static Activity detail(int from, String shows) throws Exception {
        Activity list = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("from", from)).setup().get();
        AppRun.await(() -> AppRun.texts(list.getWindow().getDecorView()).contains(shows));
        // vg_liner is the first order row's body, and clicking it opens that order's detail.
        AppRun.click(list.findViewById(R.id.vg_liner));
        Activity detail = opened(list);
        assertTrue(detail instanceof MyOrderDetailActivity);
        return detail;
    }

    @Test
    public void orderDetailFromTheListShowsTheOrderAndTracksIt() throws Exception {
        JsonObject u = userWithCart("13703000003");
        CouponJobsTest.bind("XJQ20190003", "418305"); // a cash card of 10.5
        // withEcard makes shippedOrder apply the bound cash card before paying, so the card covers
        // 10.5 of the 128.
        String sn = shippedOrder(u, true);
        // the cash card paid all it held: the coupon screen no longer counts it as unused
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        AppRun.await(() -> "现金券（0）".equals(CouponJobsTest.tab(coupon, 2)));
        Activity detail = detail(0, "查看物流");
        AppRun.await(() -> AppRun.texts(detail.getWindow().getDecorView()).contains(sn));
        List<String> shown = AppRun.texts(detail.getWindow().getDecorView());
        assertTrue(shown.contains("待收货"));
        assertTrue(shown.contains("物流单号\tSF" + sn));
        assertTrue(shown.contains("商品金额") && shown.contains("￥128.00"));
        // The card's share shows as a deduction line.
        assertTrue(shown.toString(), shown.contains("- ¥ 10.5"));
        // a shipped order: order, payment and shipping time each on a row of its own, labelled once
        for (String label : new String[]{"下单时间：", "付款时间：", "发货时间："}) {
            // Each time label must appear in exactly one text and be followed by a date beginning
            // with a four-digit year.
            assertEquals(shown.toString(), 1, shown.stream().filter(t -> t.contains(label)).count());
            assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches(label + "\\d{4}-.*")));
        }

        AppRun.click(detail.findViewById(R.id.logistic_rl));
        Activity track = opened(detail);
        assertTrue(track instanceof LogisticsActivity);
        AppRun.await(() -> AppRun.texts(track.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("SF" + sn)));
    }

    @Test
    public void buyAgainFromAnOrderOpensCheckoutWithItsGoodsAndMakesANewOrder() throws Exception {
        JsonObject u = userWithCart("13703000010");
        shippedOrder(u, false);
        // The detail is opened from the tab of orders to receive.
        Activity detail = detail(3, "确认收货");
        // the layout's own 再次购买 (btn4) has no action until the order arrives and makes it 确认收货
        AppRun.await(() -> find(detail.getWindow().getDecorView(), "确认收货") != null);
        AppRun.click(find(detail.getWindow().getDecorView(), "再次购买"));
        ShoppingCarSubmitActivity submit = (ShoppingCarSubmitActivity) opened(detail);
        assertEquals("¥ 128.00", text(submit, R.id.tv_sum_price));
        assertTrue(AppRun.texts(submit.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("刻字钢笔")));
        // paidForTests was reset in shippedOrder, so the repeat purchase makes a second order that
        // stays unpaid at state 10.
        payWith(submit, R.id.ali_pay_layout);
        assertTrue(opened(submit) instanceof PayResultActivity);
        assertEquals(2, orders(u).size());
        assertEquals("10", orders(u).get(1).get("order_state").getAsString());
    }

    @Test
    public void aReviewWithStarsTextAndAPhotoTakesTheOrderOffTheToReviewTab() throws Exception {
        JsonObject u = userWithCart("13703000004");
        shippedOrder(u, false);
        JsonObject order = orders(u).get(0);
        MyOrderActivity shipped = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("from", 3)).setup().get();
        AppRun.await(() -> find(shipped.getWindow().getDecorView(), "确认收货") != null);
        AppRun.click(find(shipped.getWindow().getDecorView(), "确认收货"));
        confirm();
        // Receipt is confirmed first, since only an order in state 40 is listed on the review tab.
        AppRun.await(() -> "40".equals(order.get("order_state").getAsString()));

        // from 4 opens the tab of orders to review.
        MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("from", 4)).setup().get();
        AppRun.await(() -> find(list.getWindow().getDecorView(), "去评价") != null);
        AppRun.click(find(list.getWindow().getDecorView(), "去评价"));
        Intent asked = AppRun.started(list);
        OrderEvaluateActivity review = Robolectric.buildActivity(OrderEvaluateActivity.class, asked).setup().get();
        ((RadioButton) review.findViewById(R.id.rb_zhong_pin)).setChecked(true);
        ((android.widget.RatingBar) review.findViewById(R.id.dec_star)).setRating(4);
        ((TextView) review.findViewById(R.id.et_evaluate_content)).setText("做工很好");
        android.widget.AdapterView<?> grid = review.findViewById(R.id.rv_evaluate_pic);
        DesignJobsTest.child(grid, 0).findViewById(R.id.item).performClick();
        // The review screen keeps its picture path in the private field myPath; a picture is
        // written there before the crop result is fed back.
        java.lang.reflect.Field crop = OrderEvaluateActivity.class.getDeclaredField("myPath");
        crop.setAccessible(true);
        DesignJobsTest.picture((String) crop.get(review));
        review.onActivityResult(69, Activity.RESULT_OK, null);
        AppRun.click(review.findViewById(R.id.tv_fa_bu));
        AppRun.await(review::isFinishing);

        JsonObject ev = order.getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonObject("evaluation");
        assertEquals("做工很好", ev.get("comment").getAsString());
        assertEquals("2", ev.get("level").getAsString());
        assertEquals("4", ev.get("describeScore").getAsString());
        assertEquals(1, ev.getAsJsonArray("images").size());
        // Returning RESULT_OK to the list for the intent it started makes the list reload, and the
        // reviewed order's 去评价 button disappears.
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, null);
        AppRun.await(() -> find(list.getWindow().getDecorView(), "去评价") == null);
    }

    private static JsonObject address(JsonObject u, String name, String detail) {
        // Matches the user id, the name and the detail exactly; null once the address is gone.
        for (JsonObject a : ST.addresses) if (a.get("userId").equals(u.get("id")) && a.get("name").getAsString().equals(name) && a.get("address").getAsString().equals(detail)) return a;
        return null;
    }

    private static View row(Activity a, int i) {
        // The i-th row of the screen's listview, taken through DesignJobsTest.child.
        return DesignJobsTest.child((android.widget.AdapterView<?>) a.findViewById(R.id.listview), i);
    }

    @Test
    public void addressesAreSetDefaultDeletedEditedAndOneIsPickedAtCheckout() throws Exception {
        JsonObject u = userWithCart("13703000005", new Object[]{1, 1, "红色"});
        addAddress("李四", "天目山路 2 号");
        JsonObject second = address(u, "李四", "天目山路 2 号");
        Fragment cart = cartTab();
        selectAll(cart, "59.");
        ShoppingCarSubmitActivity submit = checkout(cart);
        AppRun.click(submit.findViewById(R.id.address_ly));
        // The book opened from checkout returns a pick to the confirmation screen, which is fed
        // back by hand further down.
        Intent toList = AppRun.started(submit);
        Activity book = Robolectric.buildActivity(AddrassManagerActivity.class, toList).setup().get();
        AppRun.await(() -> ((ListView) book.findViewById(R.id.listview)).getChildCount() == 2);

        // Defaulting the second address sets its is_default to "1" and moves it to the top row.
        // Deleting the other row then removes the first address from the store.
        AppRun.click(row(book, 1).findViewById(R.id.iv_default));
        AppRun.await(() -> "1".equals(second.get("is_default").getAsString()));
        AppRun.await(() -> "李四".equals(text(row(book, 0), R.id.name_tv)));
        AppRun.click(row(book, 1).findViewById(R.id.delete_tv));
        AppRun.await(() -> ((ListView) book.findViewById(R.id.listview)).getChildCount() == 1);
        assertEquals(null, address(u, "王小明", "文三路 1 号"));

        AppRun.click(row(book, 0).findViewById(R.id.edit_tv));
        Intent toEdit = AppRun.started(book);
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, toEdit).setup().get();
        // The edit screen shows the stored region, so the detail alone is changed.
        assertEquals("北京市 北京市 东城区", text(edit, R.id.select_address_tv));
        ((TextView) edit.findViewById(R.id.address_detail_et)).setText("天目山路 8 号");
        AppRun.click(((com.lorrenia.hzy.widget.AppTitleBar) edit.findViewById(R.id.app_title_bar)).getAction());
        AppRun.await(edit::isFinishing);
        // Result code 1 returned to the book makes it reload the edited row.
        shadowOf(book).receiveResult(toEdit, 1, null);
        AppRun.await(() -> text(row(book, 0), R.id.address_tv).endsWith("天目山路 8 号"));

        ListView rows = book.findViewById(R.id.listview);
        // In pick mode a row click finishes the book with a result. Replaying it into the
        // confirmation shows the region followed directly by the detail, with no space between
        // them.
        rows.performItemClick(row(book, 0), 0, 0);
        assertTrue(book.isFinishing());
        shadowOf(submit).receiveResult(toList, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertEquals("北京市 北京市 东城区天目山路 8 号", text(submit, R.id.address_tv));
        payWith(submit, R.id.ali_pay_layout);
        opened(submit);
        assertTrue(orders(u).get(0).get("reciver_info").getAsString().contains("天目山路 8 号"));
    }

    /** Taps the address screen's wheel rows rows below its middle (AppRun.spin). */
    private static void spin(AddAddressActivity a, String wheel, int rows) throws Exception {
        // wheel names a private LoopView field of the address screen, read by reflection and
        // turned with AppRun.spin.
        java.lang.reflect.Field f = AddAddressActivity.class.getDeclaredField(wheel);
        f.setAccessible(true);
        AppRun.spin((com.lorrenia.hzy.pickerview.LoopView) f.get(a), rows);
    }

    @Test
    public void anAddressIsAddedWithTheRegionWheelAfterTheFieldChecks() throws Exception {
        AppRun.login("13703000006", "abc123");
        JsonObject u = ST.userByAccount("13703000006");
        Activity book = Robolectric.buildActivity(AddrassManagerActivity.class).setup().get();
        AppRun.await(() -> find(book.getWindow().getDecorView(), "添加地址") != null);
        AppRun.click(find(book.getWindow().getDecorView(), "添加地址"));
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, AppRun.started(book)).setup().get();
        View save = ((com.lorrenia.hzy.widget.AppTitleBar) add.findViewById(R.id.app_title_bar)).getAction();

        // Each step fills one more field and saves, and the toast names the next check that fails:
        // a name of two spaces counts as blank, then the missing phone, then a seven-digit phone,
        // then the missing region.
        String[][] steps = {{"name_et", "  ", "请填写收货人姓名"}, {"name_et", "赵六", "请填写手机号"},
                {"phone_et", "1370000", "手机号格式不正确"}, {"phone_et", "13712345678", "请填写省市区"}};
        for (String[] st : steps) {
            ((TextView) add.findViewById(R.id.class.getField(st[0]).getInt(null))).setText(st[1]);
            AppRun.click(save);
            assertEquals(st[2], ShadowToast.getTextOfLatestToast());
        }
        AppRun.click(add.findViewById(R.id.rl2));
        // Moving the first wheel two rows and the third wheel one row lands on 浙江省 杭州市 西湖区.
        spin(add, "loopView1", 2);
        spin(add, "loopView3", 1);
        AppRun.click(add.tv_sure);
        assertEquals("浙江省 杭州市 西湖区", text(add, R.id.select_address_tv));
        AppRun.click(save);
        assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.address_detail_et)).setText("古墩路 3 号");
        AppRun.click(save);
        AppRun.await(add::isFinishing);
        JsonObject a = address(u, "赵六", "古墩路 3 号");
        // The wheel's area and city ids are saved with the address, and it is marked default.
        assertEquals("330106", a.get("area_id").getAsString());
        assertEquals("330100", a.get("city_id").getAsString());
        assertEquals("1", a.get("is_default").getAsString());

        // edited with the region wheel opened and closed by a tap outside: the address keeps its city
        Activity again = Robolectric.buildActivity(AddrassManagerActivity.class).setup().get();
        AppRun.await(() -> row(again, 0).findViewById(R.id.edit_tv) != null);
        AppRun.click(row(again, 0).findViewById(R.id.edit_tv));
        AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, AppRun.started(again)).setup().get();
        AppRun.click(edit.findViewById(R.id.rl2));
        // The wheel's popup is dismissed without 确定; saving afterwards must keep the stored
        // city_id unchanged.
        shadowOf(edit.getApplication()).getLatestPopupWindow().dismiss();
        AppRun.click(((com.lorrenia.hzy.widget.AppTitleBar) edit.findViewById(R.id.app_title_bar)).getAction());
        AppRun.await(edit::isFinishing);
        assertEquals("330100", a.get("city_id").getAsString());
    }

    @Test
    public void aVatInvoiceIsChosenAtCheckoutAfterItsFieldChecksAndGoesWithTheOrder() throws Exception {
        JsonObject u = userWithCart("13703000007", new Object[]{1, 1, "红色"});
        Fragment cart = cartTab();
        selectAll(cart, "59.");
        ShoppingCarSubmitActivity submit = checkout(cart);
        AppRun.click(submit.findViewById(R.id.invoice_rl));
        Intent toInvoice = AppRun.started(submit);
        Activity inv = Robolectric.buildActivity(InvoiceActivity.class, toInvoice).setup().get();
        // tv_added_tax switches to the VAT form, whose tv_ok button then shows.
        AppRun.click(inv.findViewById(R.id.tv_added_tax));
        assertTrue(inv.findViewById(R.id.tv_ok).isShown());
        ((TextView) inv.findViewById(R.id.addedtax_company_et)).setText("杭州某某有限公司");
        AppRun.click(inv.findViewById(R.id.tv_ok));
        assertEquals("纳税人识别号不能为空", ShadowToast.getTextOfLatestToast());
        int[] rest = {R.id.addedtax_code_et, R.id.addedtax_address_et, R.id.addedtax_tel_et, R.id.addedtax_bank_et, R.id.addedtax_bank_code_et};
        // The other five fields get distinct texts ending in each id's last digit.
        for (int id : rest) ((TextView) inv.findViewById(id)).setText("91330100X" + id % 10);
        AppRun.click(inv.findViewById(R.id.tv_ok));
        assertTrue(inv.isFinishing());
        shadowOf(submit).receiveResult(toInvoice, shadowOf(inv).getResultCode(), shadowOf(inv).getResultIntent());
        assertEquals("增值税发票", text(submit, R.id.invoice_type_tv));

        payWith(submit, R.id.ali_pay_layout);
        opened(submit);
        // invoice_info is stored as a JSON string; the VAT choice is recorded as inv_state 2 along
        // with the company name.
        JsonObject invoice = new com.google.gson.JsonParser().parse(orders(u).get(0).get("invoice_info").getAsString()).getAsJsonObject();
        assertEquals(2, invoice.get("inv_state").getAsInt());
        assertEquals("杭州某某有限公司", invoice.get("inv_company").getAsString());
    }

    /** Picks row 0 of the coupon (ecard_rl / coupon_rl) list opened from the confirmation screen; returns what the row showed. */
    static List<String> pick(ShoppingCarSubmitActivity submit, int rowId) throws Exception {
        AppRun.click(submit.findViewById(rowId));
        Intent asked = AppRun.started(submit);
        Activity list = Robolectric.buildActivity(CanUsedCouponAndEcardActivity.class, asked).setup().get();
        ListView rows = list.findViewById(R.id.coupon_listview);
        // The row's texts are read before the click, since picking finishes the list. Its result
        // is then replayed into the confirmation screen.
        List<String> shown = AppRun.texts(DesignJobsTest.child(rows, 0));
        rows.performItemClick(DesignJobsTest.child(rows, 0), 0, 0);
        shadowOf(submit).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return shown;
    }

    @Test
    public void aCouponAndAnECardAreTakenOffTheTotalByAppAndServerAlike() throws Exception {
        // Three night lights at 35 each.
        JsonObject u = userWithCart("13703000008", new Object[]{11, 3, "白色"});
        // the home's red packet (满99减10 and 满199减30), and a cash card of 50
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle();
        // The home screen's red packet gives the user vouchers and shows a BootPackDialog; the
        // cash card is bound after it.
        main.red_package.performClick();
        AppRun.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.lorrenia.hzy.dialog.BootPackDialog);
        JsonObject uv = ST.userVouchers.stream().filter(v -> v.get("userId").equals(u.get("id")) && v.get("voucherId").getAsInt() == 1).findFirst().get();
        CouponJobsTest.bind("XJQ20190002", "275514");
        JsonObject card = ST.userEcards.stream().filter(c -> c.get("userId").equals(u.get("id"))).findFirst().get();
        Fragment cart = cartTab();
        selectAll(cart, "105.");
        ShoppingCarSubmitActivity submit = checkout(cart);
        // 105 is at least 99, so no shipping is charged before any deduction.
        assertEquals("+ ¥ 0.00", text(submit, R.id.sum_ems_tv));
        // the coupon's dates read as dates, the unused card as unused
        List<String> coupon = pick(submit, R.id.coupon_rl);
        assertTrue(coupon.toString(), coupon.stream().anyMatch(t -> t.matches("有效期\\d{8}-\\d{8}")));
        List<String> ecard = pick(submit, R.id.ecard_rl);
        assertTrue(ecard.toString(), ecard.contains("未使用"));
        // night lights 35 x 3 = 105 ships free; less 10 (满99减10) it is 95, under 99: 10 shipping, 105 in all; 50 of it from the e-card
        assertEquals("+ ¥ 10.00", text(submit, R.id.sum_ems_tv));
        assertEquals("¥ 55.00", text(submit, R.id.tv_sum_price));

        PayTask.paidForTests = true;
        payWith(submit, R.id.ali_pay_layout);
        assertTrue(opened(submit) instanceof PayResultActivity);
        JsonObject order = orders(u).get(0);
        // Alipay's notice carries the 55 the app asked for: the server's due must match to turn it paid
        assertEquals("20", order.get("order_state").getAsString());
        // The order amount stays 105, rcb_amount records the card's 50, the voucher's state
        // becomes "2" and the card's balance drops to 0.
        assertEquals(105.0, order.get("order_amonnt").getAsDouble(), 0.001);
        assertEquals("50", order.get("rcb_amount").getAsString());
        assertEquals("2", uv.get("state").getAsString());
        assertEquals(0.0, card.get("balance").getAsDouble(), 0.001);
    }

    private static void confirm() {
        // Clicks btn_ok on the latest AAMyAlertDialog, which the delete, cancel and
        // confirm-receipt actions show before acting.
        AppRun.click(((com.lorrenia.hzy.dialog.AAMyAlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).btn_ok);
    }

    @Test
    public void anUnpaidOrderIsCancelledOnTheToPayTabThenDeletedFromAll() throws Exception {
        JsonObject u = userWithCart("13703000009");
        ShoppingCarSubmitActivity submit = buyPen();
        payWith(submit, R.id.ali_pay_layout);
        opened(submit);
        JsonObject order = orders(u).get(0);

        // from 1 opens the tab of unpaid orders. Cancelling turns the order to state 0, and its
        // button leaves the tab.
        Activity toPay = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("from", 1)).setup().get();
        AppRun.await(() -> find(toPay.getWindow().getDecorView(), "取消订单") != null);
        AppRun.click(find(toPay.getWindow().getDecorView(), "取消订单"));
        confirm();
        AppRun.await(() -> "0".equals(order.get("order_state").getAsString()));
        AppRun.await(() -> find(toPay.getWindow().getDecorView(), "取消订单") == null);

        // from 0 lists all orders. Deleting sets the order's deleted flag, and the order object
        // stays in the store.
        Activity all = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("from", 0)).setup().get();
        AppRun.await(() -> find(all.getWindow().getDecorView(), "删除订单") != null);
        AppRun.click(find(all.getWindow().getDecorView(), "删除订单"));
        confirm();
        AppRun.await(() -> order.get("deleted").getAsBoolean());
        AppRun.await(() -> find(all.getWindow().getDecorView(), "删除订单") == null);
    }

    @Test
    public void pointsPayForGoodsAndShippingOnlyWhenTheServerFindsEnough() throws Exception {
        // 59 points for the mug, and 10 yuan shipping (under 99) at 100 points a yuan: 1059 in all
        // README's designer 陈木 holds 500 points, its personal account more (2713 in the seed)
        for (String account : new String[]{"13900000003", "13900000012"}) {
            AppRun.login(account, "hzy123456");
            JsonObject u = ST.userByAccount(account);
            int had = orders(u).size();
            GoodsJobsTest.addToCart(1, 1, "红色");
            Fragment cart = cartTab();
            selectAll(cart, "59.");
            ShoppingCarSubmitActivity submit = checkout(cart);
            ((RadioButton) submit.findViewById(R.id.radiogroup_point)).setChecked(true);
            payWith(submit, R.id.points_pay_layout);
            java.lang.reflect.Field f = ShoppingCarSubmitActivity.class.getDeclaredField("payTypeWindow");
            f.setAccessible(true);
            PayTypeWindow win = (PayTypeWindow) f.get(submit);
            // The first account holds too few points: the label marks points unusable, a toast
            // refuses, and no order is made.
            if (account.equals("13900000003")) {
                assertEquals("积分（不可用）", text(submit, R.id.radiogroup_point));
                assertEquals("积分不足，无法支付", ShadowToast.getTextOfLatestToast());
                assertEquals(had, orders(u).size());
            } else {
                // before is read from the window's own balance label, with 积分 stripped, so the
                // check holds whatever the account starts with.
                int before = Integer.parseInt(win.account_point_tv.getText().toString().replace("积分", ""));
                assertEquals("1059", text(submit, R.id.tv_sum_price));
                assertEquals("-1059积分", win.pay_point_tv.getText().toString());
                // What is left equals before minus 1059; for example 2713 gives 1654.
                assertEquals((before - 1059) + "积分", win.last_point_tv.getText().toString());
                AppRun.click(win.getContentView().findViewById(R.id.pay_tv));
                assertTrue(opened(submit) instanceof PayResultActivity);
                assertEquals(before - 1059, u.get("points").getAsInt());
                assertEquals(had + 1, orders(u).size());
                assertEquals("points", orders(u).get(had).get("payment_code").getAsString());
                assertEquals("20", orders(u).get(had).get("order_state").getAsString());
                // the next points payment in the same session holds the points left after this one
                ShoppingCarSubmitActivity pen = buyPen();
                ((RadioButton) pen.findViewById(R.id.radiogroup_point)).setChecked(true);
                payWith(pen, R.id.points_pay_layout);
                PayTypeWindow penWin = (PayTypeWindow) f.get(pen);
                assertEquals((before - 1059) + "积分", penWin.account_point_tv.getText().toString());
                assertEquals((before - 1059 - 128) + "积分", penWin.last_point_tv.getText().toString());
            }
        }
    }

    /** The first visible TextView showing text. */
    private static View find(View v, String text) {
        // An invisible view hides its whole subtree, so a hidden button is never returned. The
        // search is depth-first, and the first match wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
