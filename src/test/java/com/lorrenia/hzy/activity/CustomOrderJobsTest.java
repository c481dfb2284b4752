/*
 * Follows custom-made purchases through the app against the server's store. The cases are buying
 * the finished product of a demand's winning work, placing a 微定制 order at a tier price and
 * cancelling it unpaid before paying another, placing a logo-sticker request, and opening two help
 * pages. Orders are checked in the store's madeOrders array, where last takes the newest entry.
 * order_state is "10" once placed, "20" once paid and "0" once cancelled. paidAndListed switches
 * on the static PayTask.paidForTests so payment succeeds, and the After method switches it off
 * again so it cannot reach later tests.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.MyAddressBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import hzyserver.HzyServer;

/** Jobs G4 (customise goods), G5 (微定制 order, paid), G10 (a design work: buy the finished product, paid), G12 (process help). */
@RunWith(AppTestRunner.class)
public class CustomOrderJobsTest {
    private static final HzyServer SRV = AppRun.SERVER;

    @After
    public void unpaid() {
        PayTask.paidForTests = false;
    }

    @Test
    public void thePublisherBuysTheFinishedProductOfTheWinningWorkAndPaysForIt() {
        // The demand goes through DemandJobsTest's steps: paid, bid on by the designer, and
        // finished by its publisher. After review its status must read "6".
        JsonObject order = DemandJobsTest.paidDemand("13877700201", "定制台历");
        DemandJobsTest.bid("13900000001", order.get("id").getAsInt()); // README's designer 林一
        DemandJobsTest.finish("13877700201", order);
        hzyserver.CustomApi.review(SRV.store, order.get("id"), true); // 平台审核中标作品（后台）
        assertEquals("6", order.get("status").getAsString());

        // The demand sits on the list's second page. Its row is found as the parent of its title
        // text.
        Activity mine = DemandJobsTest.myDemands();
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.viewpager_pm)).setCurrentItem(1);
        AppRun.await(() -> AppRun.texts(mine.getWindow().getDecorView()).contains("定制台历"));
        View row = (View) AppRun.withText(mine.getWindow().getDecorView(), "定制台历").getParent();
        AppRun.click(row.findViewById(R.id.look_info));
        Activity detail = AppRun.next(mine);
        assertTrue(detail instanceof Find_New_Demand_Detail_Activity);
        // The detail's winning-work section shows the work. Opening it must show the designer's
        // name and phone.
        AppRun.await(() -> AppRun.texts(detail.findViewById(R.id.rel_zb_zp)).contains("年会礼盒方案"));
        detail.findViewById(R.id.rel_zb_zp).performClick();
        Activity work = AppRun.next(detail);
        assertTrue(work instanceof CustomMade_Product_Show_New_Demand_Activity);
        AppRun.await(() -> AppRun.texts(work.findViewById(R.id.line_designer_info)).containsAll(java.util.List.of("林一设计师：", "13900000001")));

        assertEquals("定制成品", ((android.widget.TextView) work.findViewById(R.id.tv_dzcp)).getText().toString());
        // 定制成品 opens DemandBuyDialog. One click on btn_add raises the quantity from one to two
        // before buying.
        work.findViewById(R.id.tv_dzcp).performClick();
        AppRun.settle();
        DialogFragment buy = (DialogFragment) work.getFragmentManager().findFragmentByTag("DemandBuyDialog");
        buy.getDialog().findViewById(R.id.btn_add).performClick();
        buy.getDialog().findViewById(R.id.one_buy_tv).performClick();
        Activity confirm = AppRun.next(work);
        assertTrue(confirm instanceof Demand_Order_Activity);
        // Submitting without an address is refused.
        AppRun.click(confirm.findViewById(R.id.sure_tv));
        assertEquals("请选择收货地址", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The address picker's reply is supplied by hand, with result code 1 and a MyAddressBean
        // in the "bean" extra.
        AppRun.click(confirm.findViewById(R.id.add_address_ly));
        Intent pick = AppRun.started(confirm);
        shadowOf(confirm).receiveResult(pick, 1, new Intent().putExtra("bean", address()));
        AppRun.click(confirm.findViewById(R.id.sure_tv));
        AppRun.await(() -> confirm.getFragmentManager().findFragmentByTag("PayDialog") != null);

        // The order is read from the store while PayDialog is still open, so it must still be
        // unpaid in state "10".
        JsonObject made = last("madeOrders");
        assertEquals(2, made.get("num").getAsInt());
        assertEquals(70.0, made.get("total").getAsDouble(), 0.001); // 30 × 2 + 运费 10
        assertEquals("10", made.get("order_state").getAsString());
        paidAndListed(confirm, made, "年会礼盒方案");
    }

    @Test
    public void aBuyerFillsAMicroCustomOrderAtTheTierPriceCancelsItFromItsDetailThenPaysAnother() {
        AppRun.login("13900000012", "hzy123456"); // README's personal account, with an address
        Activity confirm = microOrder();
        JsonObject made = last("madeOrders");
        // The date chosen on the form is stored without zero padding.
        assertEquals("2099-1-5", made.get("deliveryDate").getAsString());
        assertEquals(672.6, made.get("total").getAsDouble(), 0.001); // 12 件按 "10-49" 档单价 56.05
        assertEquals("10", made.get("order_state").getAsString());

        // left unpaid, it waits in 我的订单 (待付款), whose detail shows it and cancels it
        ((DialogFragment) confirm.getFragmentManager().findFragmentByTag("PayDialog")).dismiss();
        Activity orders = orders(R.id.rl_pay, "手绘马克杯");
        View row = AppRun.withText(orders.getWindow().getDecorView(), "手绘马克杯");
        while (row.getId() != R.id.vg_liner) row = (View) row.getParent();
        AppRun.click(row);
        Activity detail = AppRun.next(orders);
        assertTrue(detail instanceof MyOrderDetailActivity);
        AppRun.await(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("待付款"));
        java.util.List<String> shown = AppRun.texts(detail.getWindow().getDecorView());
        // The detail must show the custom type, the request, the address line with name and phone
        // separated by a tab, the date and the total to two decimals.
        for (String t : new String[]{"微定制", "定制要求：", "杯身印标志", "李明\t13900000012", "2099-1-5", "￥672.60"}) assertTrue(t + " in " + shown, shown.contains(t));
        assertEquals("取消订单", ((android.widget.TextView) detail.findViewById(R.id.btn3)).getText().toString());
        AppRun.click(detail.findViewById(R.id.btn3));
        // Confirming the alert cancels the order. The wait watches the same JsonObject held in the
        // store, whose state the server changes in place.
        AppRun.click(((com.lorrenia.hzy.dialog.AAMyAlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).btn_ok);
        AppRun.await(() -> "0".equals(made.get("order_state").getAsString()));

        // A second, fresh order is then placed and paid.
        paidAndListed(microOrder(), last("madeOrders"), "手绘马克杯");
    }

    /** The 微定制 form, opened by 定制 on the goods page of goods 1 (as the mall's lists open it). */
    private static Activity microForm() {
        // The goods page must show its name before 定制 is clicked.
        Activity goods = Robolectric.buildActivity(GiftDetailActivity.class, new Intent().putExtra("good_id", 1)).setup().get();
        AppRun.await(() -> AppRun.texts(goods.getWindow().getDecorView()).contains("手绘马克杯"));
        AppRun.click(goods.findViewById(R.id.mode_tv));
        Activity form = AppRun.next(goods);
        assertTrue(form instanceof CustomMade_Product_Activity);
        return form;
    }

    /** A 微定制 order of 12 of goods 1 to the user's default address, filled on its form; returns its confirmation, which shows PayDialog. */
    private static Activity microOrder() {
        Activity form = microForm();
        // Submitting before a spec is chosen is refused.
        AppRun.click(form.findViewById(R.id.tv_commite));
        assertEquals("请选择规格", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        AppRun.click(form.findViewById(R.id.rel_choice_type));
        AppRun.settle();
        // The first spec is chosen and confirmed. A quantity of 12 puts the price in the tier that
        // gives the 672.60 total.
        android.app.Dialog spec = ((DialogFragment) form.getFragmentManager().findFragmentByTag("CustomMadeSpecDialog")).getDialog();
        spec.findViewById(R.id.spec_radiobutton).performClick();
        spec.findViewById(R.id.btn_ok).performClick();
        ((android.widget.EditText) form.findViewById(R.id.et_num)).setText("12");
        AppRun.click(form.findViewById(R.id.rel_date));
        // DatePickerDialog months count from 0, so month 0 is January and the order stores
        // 2099-1-5.
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        date.updateDate(2099, 0, 5);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ((android.widget.EditText) form.findViewById(R.id.et_made_content)).setText("杯身印标志");
        // The form is submitted only after address_ly turns visible, that is once an address is
        // shown on it.
        AppRun.await(() -> form.findViewById(R.id.address_ly).getVisibility() == View.VISIBLE);
        AppRun.click(form.findViewById(R.id.tv_commite));
        Activity confirm = AppRun.next(form);
        assertTrue(confirm instanceof CustomMade_Order_Activity);
        // The confirmation shows the total before submit. Submitting creates the order and brings
        // up PayDialog.
        assertTrue(AppRun.texts(confirm.getWindow().getDecorView()).contains("￥672.60"));
        AppRun.click(confirm.findViewById(R.id.tv_submit));
        AppRun.await(() -> confirm.getFragmentManager().findFragmentByTag("PayDialog") != null);
        return confirm;
    }

    /** 我的订单, opened from the Mine tab's row (rl_pay 待付款, rl_send 待发货), once it lists goods. */
    private static Activity orders(int tab, String goods) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        // settle lets the Mine tab finish loading before its order row is clicked.
        AppRun.settle();
        AppRun.click(main.findViewById(tab));
        Activity orders = AppRun.next(main);
        AppRun.await(() -> AppRun.texts(orders.getWindow().getDecorView()).contains(goods));
        return orders;
    }

    /** Pays made (a custom order) with Alipay in host's PayDialog; it turns paid, and the Mine tab's 待发货 list shows it. */
    private static void paidAndListed(Activity host, JsonObject made, String goods) {
        // The flag is set just before paying so the payment in AppRun.pay succeeds.
        PayTask.paidForTests = true;
        assertEquals("耶~支付成功喽~", ((android.widget.TextView) AppRun.pay(host).findViewById(R.id.tv_alert)).getText().toString());
        // The same store object must read "20" once the pay dialog reports success. The shipping
        // tab must then list the goods as waiting for the seller to ship.
        assertEquals("20", made.get("order_state").getAsString());
        assertTrue(AppRun.texts(orders(R.id.rl_send, goods).getWindow().getDecorView()).contains("等待卖家发货"));
    }

    @Test
    public void aBuyerPlacesALogoStickerWithARequestAndGetsTheUploadedDesignBack() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity goods = Robolectric.buildActivity(GoodDetailActivity.class, new Intent().putExtra("good_id", 1)).setup().get();
        // Waits until the goods name has text, which shows that the goods data has loaded.
        AppRun.await(() -> goods.findViewById(R.id.good_name_tv) != null && ((android.widget.TextView) goods.findViewById(R.id.good_name_tv)).length() > 0);
        AppRun.click(goods.findViewById(R.id.custom_made_layout));
        Activity made = AppRun.next(goods);
        assertTrue(made instanceof GoodCustomMadeActivity);
        AppRun.settle();
        com.lorrenia.hzy.views.StickerView sticker = made.findViewById(R.id.logo_img);
        int w = com.lorrenia.hzy.utils.AAMethod.getScreenWidth(made);
        // A down-then-up touch at a point inside the sticker counts as a tap on the logo and opens
        // Photo_Dialog_Fragment.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            sticker.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, w / 2f, w / 3f, 0));
        }
        AppRun.settle();
        assertTrue(made.getFragmentManager().findFragmentByTag("Photo_Dialog_Fragment") != null);
        // 裁剪后的标志图
        android.graphics.Bitmap logo = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        // The logo is written as a 40×40 PNG straight to the path the screen reads, instead of
        // going through the photo dialog.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(com.lorrenia.hzy.utils.AAPath.getPathCustomMadeLogoPhoto())) {
            logo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ((android.widget.RadioButton) made.findViewById(R.id.radio_02)).setChecked(true);
        // With radio_02 checked and no request text, submitting is refused with the request hint.
        AppRun.click(made.findViewById(R.id.bottom_layout));
        assertEquals(made.getString(R.string.custom_made_request_hint), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((android.widget.EditText) made.findViewById(R.id.request_et)).setText("标志放在正中");
        // With a request, the screen finishes with result code 101. It returns a CustomMadeBean
        // carrying the request, isDayang false, and logo and example paths under upload/.
        AppRun.click(made.findViewById(R.id.bottom_layout));
        AppRun.await(made::isFinishing);
        assertEquals(101, shadowOf(made).getResultCode());
        com.lorrenia.hzy.bean.CustomMadeBean bean = (com.lorrenia.hzy.bean.CustomMadeBean) shadowOf(made).getResultIntent().getSerializableExtra("custom");
        assertEquals("标志放在正中", bean.getCustom_request());
        assertTrue(!bean.isDayang());
        assertTrue(bean.getLogo().startsWith("upload/") && bean.getExample().startsWith("upload/"));
    }

    @Test
    public void theMicroCustomFormAndADemandOpenTheirHelp() {
        AppRun.login("13900000012", "hzy123456"); // README's personal account, publisher of demand 4 (审核失败)
        Activity form = microForm();
        ((BaseFragmentActivity) form).mTitleBar.getAction().performClick();
        Activity help = AppRun.next(form);
        assertTrue(AppRun.texts(help.getWindow().getDecorView()).toString().contains("阶梯价格"));

        Activity mine = DemandJobsTest.myDemands();
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.viewpager_pm)).setCurrentItem(1);
        // The demand sits on the list's second page; its row is found as the parent of its title
        // text.
        AppRun.await(() -> AppRun.texts(mine.getWindow().getDecorView()).contains("刻字钢笔采购"));
        AppRun.click(((View) AppRun.withText(mine.getWindow().getDecorView(), "刻字钢笔采购").getParent()).findViewById(R.id.look_info));
        Activity demand = AppRun.next(mine);
        assertTrue(demand instanceof Find_New_Demand_Detail_Activity);
        // its winning work, which failed the platform's review
        AppRun.await(() -> AppRun.texts(demand.findViewById(R.id.rel_zb_zp)).containsAll(java.util.List.of("毕业纪念钢笔", "审核失败")));
        // not also 审核中, and no 我要投标 for its publisher
        assertFalse(AppRun.texts(demand.getWindow().getDecorView()).stream().anyMatch(t -> t.equals("审核中") || t.equals("我要投标")));
        ((BaseFragmentActivity) demand).mTitleBar.getAction().performClick();
        // The demand detail's title-bar action opens the process help, which mentions choosing the
        // winning work.
        Activity process = AppRun.next(demand);
        assertTrue(AppRun.texts(process.getWindow().getDecorView()).toString().contains("选择中标"));
    }

    private static MyAddressBean address() {
        // Builds the address bean that is handed back as the address picker's result.
        return new com.google.gson.Gson().fromJson("{\"address_id\":7,\"name\":\"王芳\",\"mob_phone\":\"13877700201\",\"area_info\":\"杭州\",\"address\":\"文一路1号\"}", MyAddressBean.class);
    }

    private static JsonObject last(String key) {
        // Returns the newest element of the array stored under key. It throws if that array is
        // empty.
        com.google.gson.JsonArray a = SRV.store.db.getAsJsonArray(key);
        return a.get(a.size() - 1).getAsJsonObject();
    }
}
