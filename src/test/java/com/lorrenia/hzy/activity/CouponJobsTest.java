/*
 * Covers the coupon screens from start to finish. Red packets are taken on the home page and one
 * is spent on an order, and an e-card is bound by serial and password. A gift card is redeemed
 * through its web pages, and its exchange then shows in the records. The assertions read the
 * server's store through ST to check what the app did, and the address, purchase and payment steps
 * are borrowed from OrderJobsTest. Small helpers read tab titles, render list rows into their
 * texts, bind a card and download the HTML a WebView was pointed at, so the checks work on what a
 * user would read.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.Contants;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import hzyserver.Store;

/** Jobs E1 (my coupons), E2 (add an e-voucher), E3 (redeem a gift card on its page) and E4 (exchange records). */
@RunWith(AppTestRunner.class)
public class CouponJobsTest {

    /**
     * This is the same Store object that the app's requests change, so its contents show the app's
     * effects directly.
     */
    private static final Store ST = AppRun.SERVER.store;

    @Test
    public void myCouponsListTheRedPacketsTakenAtHomeWithCountsAndValidity() throws Exception {
        AppRun.login("15705000001", "e1pass");
        String uid = ST.userByAccount("15705000001").get("id").getAsString();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle();
        // Clicking the home red packet asks the server to grant the packets. Once the dialog
        // shows, the user holds two vouchers.
        main.red_package.performClick();
        // the packet's dialog shows once the server has granted it
        AppRun.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.lorrenia.hzy.dialog.BootPackDialog);
        assertEquals(2, ST.userVouchers.stream().filter(v -> v.get("userId").getAsString().equals(uid)).count());
        // the 满99减10 one spent on an order of a pen (128)
        OrderJobsTest.addAddress("王五", "测试路8号");
        ShoppingCarSubmitActivity submit = OrderJobsTest.buyPen();
        OrderJobsTest.pick(submit, R.id.coupon_rl);
        OrderJobsTest.payWith(submit, R.id.ali_pay_layout);
        AppRun.await(() -> ST.userVouchers.stream().anyMatch(v -> v.get("userId").getAsString().equals(uid) && "2".equals(v.get("state").getAsString())));

        ((RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("MyFragment");
        AdapterView<?> grid = (AdapterView<?>) my.getView().findViewById(R.id.gridview);
        // The Mine grid is searched by item text rather than by a fixed position.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("优惠劵".equals(grid.getItemAtPosition(i))) grid.performItemClick(null, i, i);
        }
        CouponActivity coupon = (CouponActivity) AppRun.next(main);
        // The tab counts only usable coupons: two are held but the title reads (1), because one
        // was spent.
        AppRun.await(() -> "优惠劵(1)".equals(tab(coupon, 0)));

        List<List<String>> rows = rows(coupon.couponFragment.getView());
        assertEquals(2, rows.size());
        // The first row is the unused packet: amount 30, threshold 199, its name and scope, a date
        // range in yyyy-MM-dd form and a count of days left.
        assertTrue(rows.get(0).toString(), rows.get(0).containsAll(List.of("30", "满199可用", "新人红包", "全场通用")));
        assertTrue(rows.get(0).stream().anyMatch(t -> t.matches("20\\d\\d-\\d\\d-\\d\\d至20\\d\\d-\\d\\d-\\d\\d可用")));
        assertTrue(rows.get(0).stream().anyMatch(t -> t.matches("剩\\d+天")));
        // the used one comes last, stamped and without days left
        assertTrue(rows.get(1).contains("10") && rows.get(1).stream().noneMatch(t -> t.startsWith("剩")));
    }

    @Test
    public void anEcardIsAddedBySerialAndPasswordWhileEmptyFieldsAndAWrongPairAreRefused() {
        AppRun.login("15705000002", "e2pass");
        // The controller is kept so the screen can be paused and resumed later, which is what
        // refreshes its count below.
        ActivityController<CouponActivity> c = Robolectric.buildActivity(CouponActivity.class).setup();
        CouponActivity coupon = c.get();
        AppRun.settle();
        assertEquals("电子劵(0)", tab(coupon, 1));
        AppRun.click(coupon.ecardFragment.getView().findViewById(R.id.tv_add_card));
        AddElectricActivity add = (AddElectricActivity) AppRun.next(coupon);

        // With both fields empty, the title-bar action leaves the screen open.
        AppRun.click(add.mTitleBar.getAction());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.code_et)).setText("HZY20190001");
        ((EditText) add.findViewById(R.id.psw_et)).setText("000000");
        AppRun.click(add.mTitleBar.getAction());
        // Waits for the server's reply refusing a serial and password that don't match.
        AppRun.await(() -> "序列号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.psw_et)).setText("381726");
        AppRun.click(add.mTitleBar.getAction());
        AppRun.await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Pausing and resuming the coupon screen makes it show the new count, and the card's row
        // with value 199.
        c.pause().resume();
        AppRun.await(() -> "电子劵(1)".equals(tab(coupon, 1)));
        assertTrue(rows(coupon.ecardFragment.getView()).get(0).containsAll(List.of("199", "心意礼包卡")));
    }

    @Test
    public void aGiftCardIsRedeemedOnItsWebPageAndTheExchangeShowsInTheRecords() throws Exception {
        AppRun.login("15705000003", "e3pass");
        OrderJobsTest.addAddress("王五", "测试路8号");
        bind("HZY20190003", "904417");
        // a gift card buys its gift on its page: checkout does not offer it as cash
        assertEquals("0个可用", ((TextView) OrderJobsTest.buyPen().findViewById(R.id.ecard_tv)).getText().toString());
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        AppRun.await(() -> "电子劵(1)".equals(tab(coupon, 1)));
        ListView cards = (ListView) coupon.ecardFragment.getView().findViewById(R.id.coupon_listview);
        // The row view is built straight from the adapter and its top part clicked, which opens
        // RechangeEcardWap.
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.rel_top_coupon).performClick();
        RechangeEcardWap wap = (RechangeEcardWap) AppRun.next(coupon);

        // the card's page offers its gifts; tapping one opens that gift's page
        WebView web = (WebView) wap.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        // get downloads the HTML the WebView was told to load, because Robolectric's WebView does
        // not fetch pages. The card page must name the card and list its gifts.
        String card = get(shadow.getLastLoadedUrl());
        assertTrue(card, card.contains("臻选礼包卡") && card.contains("刻字钢笔"));
        Matcher m = Pattern.compile("xylw://active\\?type=goods&goodsId=9&skuId=(\\d+)").matcher(card);
        assertTrue(m.find());
        String sku = m.group(1);
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "xylw://active?type=goods&goodsId=9&skuId=" + sku);
        assertEquals(Contants.RECHANGE_ECARD_DETAIL + sku + ".cs", shadow.getLastLoadedUrl());
        assertTrue(get(shadow.getLastLoadedUrl()).contains("真空保温杯"));
        View rechange = wap.findViewById(R.id.rechange_tv);
        assertEquals(View.VISIBLE, rechange.getVisibility());

        // Redeeming opens the checkout in exchange mode with the bound address, and confirming
        // finishes that screen. The sku's stock is then read as a baseline for the repeat attempt.
        AppRun.click(rechange);
        AppRun.await(() -> AppRun.hasStarted(wap));
        ShoppingCarSubmitActivity submit = (ShoppingCarSubmitActivity) AppRun.next(wap);
        List<String> shown = AppRun.texts(submit.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("确认兑换") && shown.stream().anyMatch(t -> t.contains("测试路8号")));
        AppRun.click(submit.findViewById(R.id.sure_tv));
        AppRun.await(submit::isFinishing);
        int storage = ST.sku(sku)[1].get("storage").getAsInt();

        // the same card cannot be redeemed twice
        AppRun.click(rechange);
        AppRun.await(() -> "该卡已使用".equals(ShadowToast.getTextOfLatestToast()));
        // The repeat is refused by toast, starts no screen and leaves the stock unchanged.
        assertNull(AppRun.started(wap));
        assertEquals(storage, ST.sku(sku)[1].get("storage").getAsInt());

        // E4: 兑换明细 from the coupon screen
        AppRun.click(coupon.mTitleBar.getAction());
        EcardExchangeActivity records = (EcardExchangeActivity) AppRun.next(coupon);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.exchange_list);
        // The single exchange row is created and bound directly through the adapter so its texts
        // can be read. Its first text begins with the card and gift names, and its price uses the
        // yen sign with the sku's stored price.
        AppRun.await(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        List<String> texts = AppRun.texts(row.itemView);
        assertTrue(texts.toString(), texts.get(0).startsWith("臻选礼包卡兑换真空保温杯") && texts.contains("已兑换")
                && texts.contains("￥" + ST.sku(sku)[1].get("price").getAsString()));
    }

    /**
     * Casts the tab at index i to a TextView. Index 0 is the coupon tab and 1 the e-card tab, and
     * each title carries its count in brackets.
     */
    static String tab(CouponActivity a, int i) {
        return ((TextView) a.tab_head_coupon.getTabAt(i)).getText().toString();
    }

    /** The texts of each row the list's adapter makes. */
    private static List<List<String>> rows(View fragment) {
        ListView lv = (ListView) fragment.findViewById(R.id.coupon_listview);
        ListAdapter ad = lv.getAdapter();
        List<List<String>> out = new ArrayList<>();
        // getView is called with a null convertView, so each row is built fresh and can be read
        // without any layout pass.
        for (int i = 0; i < ad.getCount(); i++) out.add(AppRun.texts(ad.getView(i, null, lv)));
        return out;
    }

    /** Binds the e-card sn through AddElectricActivity (its coupon screen's 添加). */
    static void bind(String sn, String pwd) {
        // Waits for the add screen to finish. In the e-card test that happens only once the server
        // accepts the pair, so the card is bound when this returns.
        AddElectricActivity add = Robolectric.buildActivity(AddElectricActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.code_et)).setText(sn);
        ((EditText) add.findViewById(R.id.psw_et)).setText(pwd);
        AppRun.click(add.mTitleBar.getAction());
        AppRun.await(add::isFinishing);
    }

    private static String get(String url) throws Exception {
        // Reads the whole response as UTF-8; try-with-resources closes the stream even if reading
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
