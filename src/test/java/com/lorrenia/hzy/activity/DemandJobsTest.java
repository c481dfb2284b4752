/*
 * Drives the demand workflow end to end through real activities under Robolectric against the
 * in-process server SRV, asserting on both the screens and the JSON records in SRV.store. The
 * static helpers chain into each other: publish logs in, fills the add form and stops at the pay
 * dialog; paidDemand pays through AppRun.pay; bid logs a designer in, opens the demand through
 * demand and uploads a phone bid; finish logs the publisher back in, agrees the bid and confirms
 * payment. Records come from last and are read again after later steps, so the tests expect each
 * object to reflect the server's updates. PayTask.paidForTests is static state shared by every
 * test and is reset by unpaid after each one.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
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

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import hzyserver.HzyServer;

/** Jobs G6 (publish a demand, pay its reward), G7 (edit it), G8 (its detail), G9 (bid), G11 (award, confirm payment, finish). */
@RunWith(AppTestRunner.class)
public class DemandJobsTest {
    /**
     * The server every AppRun call in these tests talks to; its store is read directly to check
     * what the app sent.
     */
    private static final HzyServer SRV = AppRun.SERVER;

    @After
    public void unpaid() {
        // Reset so a test that turned payment on cannot leak into the next, where publish expects
        // a new demand to stay at status 1.
        PayTask.paidForTests = false;
    }

    @Test
    public void aBuyerPublishesARewardDemandPaysTheRewardAndADesignerBidsOnIt() {
        // The returned form is still open and showing PayDialog, so it can be paid from later in
        // the test.
        Activity add = publish("13877700001", "公司周年礼盒设计");
        // The newest customOrders record is the demand just published, as long as nothing else was
        // stored in between.
        JsonObject o = last("customOrders");
        assertEquals("公司周年礼盒设计", o.get("orderName").getAsString());
        // publish picks the row at position 1 of the class list, which the app is expected to
        // store as classId 2.
        assertEquals("2", o.get("classId").getAsString());
        assertEquals("1", o.get("status").getAsString()); // 悬赏金未付，不公开

        // Must be set before AppRun.pay so the payment reports success rather than failure.
        PayTask.paidForTests = true;
        assertEquals("耶~支付成功喽~", ((TextView) AppRun.pay(add).findViewById(R.id.tv_alert)).getText().toString());
        // The same object o, not re-read, now shows the paid status that opens the demand to bids.
        assertEquals("2", o.get("status").getAsString()); // 付清，公开投标
        bid("13900000003", o.get("id").getAsInt()); // README's designer 陈木
        assertEquals(o.get("id").getAsInt(), last("bids").get("orderId").getAsInt());
    }

    @Test
    public void aDesignerOpensADesignDemandAndBidsFromThePhone() {
        // Demand 1 is a seeded design demand; bid returns its detail screen, which is still open
        // after the upload screen finishes.
        Activity detail = bid("13900000001", 1); // README's designer 林一
        assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("企业年会礼品设计"));
        // The reward is shown with two decimals, e.g. 500 becomes 500.00.
        assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("悬赏金：500.00元"));
        JsonObject bid = last("bids");
        assertEquals("年会礼盒方案", bid.get("worksName").getAsString());
        assertEquals(1, bid.get("orderId").getAsInt());
        // The bid is stored under the logged-in designer's id as looked up in the store.
        assertEquals(SRV.store.userByAccount("13900000001").get("id").getAsInt(), bid.get("userId").getAsInt());
    }

    @Test
    public void thePublisherEditsHisUnpaidDemandFromHisListThenPaysTheReward() throws Exception {
        publish("13877700007", "旧的需求名");
        JsonObject o = last("customOrders");
        // editForm relies on the newly published demand being at position 0 of the publisher's
        // list.
        Activity form = editForm("旧的需求名");
        text(form, R.id.et_name, "新的需求名");
        // A small real file in the form's cache dir stands as the attachment that the chooser
        // returns.
        java.io.File plan = new java.io.File(form.getCacheDir(), "plan.pdf");
        java.nio.file.Files.write(plan.toPath(), new byte[]{1, 2, 3});
        AppRun.click(form.findViewById(R.id.btn_update_fj));
        android.content.Intent pick;
        // Drains started intents until the chooser one, discarding any started before it.
        do pick = shadowOf(form).getNextStartedActivity(); while (!android.content.Intent.ACTION_CHOOSER.equals(pick.getAction()));
        // Hands the file URI back to the form as if it had been picked in the chooser.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(plan)));
        ((CheckBox) form.findViewById(R.id.cb_xy)).setChecked(true);
        AppRun.click(form.findViewById(R.id.tv_submit));
        // Submitting the edit form opens a second step that still offers payment, because the
        // reward is unpaid.
        Activity step2 = AppRun.next(form);
        AppRun.click(step2.findViewById(R.id.submit_money));
        AppRun.await(() -> step2.getFragmentManager().findFragmentByTag("PayDialog") != null);
        // By the time the pay dialog shows, the server holds the new name and the uploaded
        // attachment's file name.
        assertEquals("新的需求名", o.get("orderName").getAsString());
        assertEquals("plan.pdf", o.getAsJsonArray("attach").get(0).getAsJsonObject().get("file_name").getAsString());

        // edited again: the attachment deleted there is gone from the server and from the second step
        Activity again = editForm("新的需求名");
        // Attachments load into line_fj asynchronously, so the delete icon exists only after this
        // wait.
        AppRun.await(() -> AppRun.texts(again.findViewById(R.id.line_fj)).contains("plan.pdf"));
        AppRun.click(again.findViewById(R.id.iv_delete));
        // The delete icon asks for confirmation in a dialog; the button with that label confirms.
        AppRun.click(AppRun.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        // Waits for both the server record and the form's attachment row to be empty, since either
        // can lag.
        AppRun.await(() -> o.getAsJsonArray("attach").size() == 0 && AppRun.texts(again.findViewById(R.id.line_fj)).isEmpty());
        ((CheckBox) again.findViewById(R.id.cb_xy)).setChecked(true);
        AppRun.click(again.findViewById(R.id.tv_submit));
        Activity step2again = AppRun.next(again);
        // The second step builds its attachment list from the server, so the deletion must not
        // reappear there.
        assertTrue(AppRun.texts(step2again.findViewById(R.id.line_fj)).isEmpty());

        // 未付的悬赏金在修改后付清
        PayTask.paidForTests = true;
        // Pays from the first second-step screen, which is still open, and still moves the status
        // to 2.
        AppRun.pay(step2);
        assertEquals("2", o.get("status").getAsString());
    }

    /** The publisher's newest demand, named name, opened for editing from his 我发布的 list. */
    private static Activity editForm(String name) {
        // Opens the logged-in user's own list; the caller must already be logged in as the
        // publisher.
        Activity mine = myDemands();
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) mine.findViewById(R.id.rv_RecyclerView);
        AppRun.await(() -> AppRun.texts(rv).contains(name));
        // Position 0 is taken as the newest demand; its look_info button must read as edit for an
        // unpaid demand.
        TextView edit = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.look_info);
        assertEquals("编辑", edit.getText().toString());
        AppRun.click(edit);
        Activity form = AppRun.next(mine);
        assertTrue(form instanceof Find_New_Demand_Edit_Activity);
        // The class label is filled only once the form has loaded the demand, so its fields are
        // set after this wait.
        AppRun.await(() -> ((TextView) form.findViewById(R.id.tv_type_choiced)).length() > 0);
        return form;
    }

    @Test
    public void thePublisherAgreesABidThenConfirmsPaymentAndTheProjectIsFinished() {
        // A paid demand is needed here because only paid demands are open to bids.
        JsonObject order = paidDemand("13877700003", "书签设计");
        bid("13900000001", order.get("id").getAsInt());
        // finish logs the publisher back in after bid has logged the designer in.
        finish("13877700003", order);
    }

    /** account (logged in, made if new) publishes a reward demand from the Find tab; returns the form, which shows PayDialog. */
    static Activity publish(String account, String name) {
        // Publishers all share this password, designers use a different one in bid.
        AppRun.login(account, "abc123");
        // A fresh MainActivity each call, so no earlier screen's state carries over.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobtn_find)).setChecked(true);
        // Idles the main looper so the tab switch's fragment work runs before the add button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.click(main.findViewById(R.id.view_new_demand_add_left));
        Activity add = AppRun.next(main);
        assertTrue(add instanceof Find_New_Demand_Add_Activity);

        text(add, R.id.et_name, name);
        text(add, R.id.et_remark, "礼盒外观与标志");
        text(add, R.id.et_circle, "20");
        text(add, R.id.et_price, "30");
        ((RadioButton) add.findViewById(R.id.rb_dzxq)).setChecked(true);
        text(add, R.id.et_bond, "200");
        // The first submit has no class chosen yet, so validation stops it with the class prompt
        // before anything is sent.
        AppRun.click(add.findViewById(R.id.tv_submit));
        assertEquals("请选择分类", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        AppRun.click(add.findViewById(R.id.rel_choice_type));
        // The class list is shown in a popup window, so it is found through the application's
        // latest popup rather than the activity.
        ListView classes = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.trade_list);
        AppRun.await(() -> classes.getAdapter().getItem(0) != null); // its rows, not the one row of an empty list
        // Builds the adapter's view for position 1 directly and clicks its item, which fills the
        // form's class label.
        View row = classes.getAdapter().getView(1, null, classes);
        row.findViewById(R.id.item).performClick();
        assertEquals("产品设计", ((TextView) add.findViewById(R.id.tv_type_choiced)).getText().toString());
        ((CheckBox) add.findViewById(R.id.cb_xy)).setChecked(true);
        AppRun.click(add.findViewById(R.id.tv_submit));
        // Payment is offered in a dialog fragment on the framework fragment manager, tagged
        // PayDialog.
        AppRun.await(() -> add.getFragmentManager().findFragmentByTag("PayDialog") != null);
        return add;
    }

    /** A reward demand that account published and paid through the app (now open for bids). */
    static JsonObject paidDemand(String account, String name) {
        Activity add = publish(account, name);
        PayTask.paidForTests = true;
        AppRun.pay(add);
        // Turned off again so steps later in the same test see unpaid behaviour until they set it
        // themselves.
        PayTask.paidForTests = false;
        return last("customOrders");
    }

    /** designer (a seed designer of README) bids on demand id by phone from the Find tab's design list; returns the demand's screen. */
    static Activity bid(String designer, int id) {
        // Designer accounts share this password, unlike the publishers' in publish.
        AppRun.login(designer, "hzy123456");
        Activity detail = demand(id);
        // tv_dzcp opens a dialog fragment of bidding modes; tv_phone in it picks the phone upload
        // screen.
        AppRun.click(detail.findViewById(R.id.tv_dzcp));
        DialogFragment mode = (DialogFragment) detail.getFragmentManager().findFragmentByTag("tuBiao_Dialog_Fragment");
        mode.getDialog().findViewById(R.id.tv_phone).performClick();
        Activity upload = AppRun.next(detail);
        assertTrue(upload instanceof TuBiao_Article_Activity);
        text(upload, R.id.article_title, "年会礼盒方案");
        text(upload, R.id.article_content, "红金配色");
        AppRun.click(upload.findViewById(R.id.rel_choice_type));
        ListView classes = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.trade_list);
        // Waits until the class popup has a real first row before clicking it.
        AppRun.await(() -> classes.getAdapter().getView(0, null, classes).findViewById(R.id.item) != null);
        classes.getAdapter().getView(0, null, classes).findViewById(R.id.item).performClick();
        AppRun.click(upload.findViewById(R.id.tv_submit));
        // The upload screen finishes only when the bid is accepted, so this wait marks a stored
        // bid.
        AppRun.await(upload::isFinishing);
        return detail;
    }

    /** Demand id opened from the Find tab's design list, as the logged-in user. */
    static Activity demand(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobtn_find)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager_find)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment designs = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The fragment is matched by simple class name; if several match, the last one found
            // is used.
            if (f.getClass().getSimpleName().equals("Find_DesignerFragment")) designs = f;
        }
        ListView list = (ListView) designs.getView().findViewById(R.id.lv_new_demand);
        // The list loads asynchronously; an adapter alone may still be empty.
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getItem(0) != null);
        int at = 0;
        while (((com.lorrenia.hzy.bean.Shop_Custom_Order_Bean) list.getAdapter().getItem(at)).getId() != id) at++;
        list.getAdapter().getView(at, null, list).findViewById(R.id.item).performClick();
        Activity detail = AppRun.next(main);
        assertTrue(detail instanceof Demand_Detail_Activity);
        // The reward label appears only after the detail has loaded from the server.
        AppRun.await(() -> AppRun.texts(detail.getWindow().getDecorView()).toString().contains("悬赏金："));
        return detail;
    }

    /** The logged-in user's 我发布的 screen, opened from the Mine tab. */
    static Activity myDemands() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        // Settles pending work so the Mine tab's views exist before rl_project is clicked.
        AppRun.settle();
        AppRun.click(main.findViewById(R.id.rl_project));
        Activity mine = AppRun.next(main);
        assertTrue(mine instanceof PMPublishActivity);
        return mine;
    }

    /** The publisher (account) agrees the one bid on his newest demand, order, then confirms payment: the project is finished. */
    static void finish(String account, JsonObject order) {
        AppRun.login(account, "abc123");
        Activity mine = myDemands();
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) mine.findViewById(R.id.rv_RecyclerView);
        // Waits for the demand's name, since the list loads asynchronously; position 0 is then
        // taken as that demand.
        AppRun.await(() -> AppRun.texts(rv).contains(order.get("orderName").getAsString()));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        Activity detail = AppRun.next(mine);
        assertTrue(detail instanceof PMPublishDetailActivity);
        View bids = detail.findViewById(R.id.rv_tb_list);
        // The agree button appears only once the bid list has loaded.
        AppRun.await(() -> AppRun.texts(bids).contains("同意"));
        detail.findViewById(R.id.tv_see_contact).performClick();
        android.app.Dialog agree = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirms in the dialog opened by tv_see_contact; the pay button then becomes visible and
        // the status becomes 5.
        agree.findViewById(R.id.tv_sure).performClick();
        AppRun.await(() -> detail.findViewById(R.id.tv_bid_pay).getVisibility() == View.VISIBLE);
        assertEquals("5", order.get("status").getAsString());

        AppRun.click(detail.findViewById(R.id.tv_bid_pay));
        // right_tv confirms payment; the status then becomes 3 and the finish screen is started.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
        AppRun.await(() -> "3".equals(order.get("status").getAsString()));
        // The finish screen starts after the server answers, so this waits before reading the
        // started intent.
        AppRun.await(() -> AppRun.hasStarted(detail));
        assertEquals(ProjectFinishActivity.class.getName(), AppRun.started(detail).getComponent().getClassName());
    }

    @Test
    public void onlyDesignersMayBidAndMyProjectsReopenOnTheInProgressTab() {
        // A company account, not a designer, so the app refuses its bid.
        AppRun.login("13900000011", "hzy123456"); // README's company account: demands 1 and 5 (in progress), 6 (finished)
        AppRun.click(demand(1).findViewById(R.id.tv_dzcp));
        assertEquals("您不是设计师,无法投标", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        Activity mine = myDemands();
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.viewpager_pm)).setCurrentItem(1);
        AppRun.await(() -> AppRun.texts(mine.getWindow().getDecorView()).contains("新年礼盒包装设计"));
        mine.finish();
        // A freshly opened screen's list is expected to show one seeded demand and not the one
        // seen on page 1.
        Activity again = myDemands();
        View rv = again.findViewById(R.id.rv_RecyclerView);
        AppRun.await(() -> AppRun.texts(rv).contains("中秋月饼礼盒采购"));
        assertTrue(!AppRun.texts(rv).contains("新年礼盒包装设计"));
    }

    /**
     * Returns the newest record of the store list named key; an empty list makes get(-1) throw.
     */
    static JsonObject last(String key) {
        List<JsonObject> l = SRV.store.list(key);
        return l.get(l.size() - 1);
    }

    /**
     * Sets the text directly, without key events, so text watchers still fire but no keyboard is
     * involved.
     */
    private static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }
}
