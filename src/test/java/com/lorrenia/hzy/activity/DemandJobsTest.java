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

import com.google.gson.JsonObject;
import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.Tool;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import hzyserver.HzyServer;

/** Jobs G6 (publish a demand), G8 (its detail), G9 (bid), G11 (award, confirm payment, finish). */
@RunWith(AppTestRunner.class)
public class DemandJobsTest {
    private static final HzyServer SRV = AppRun.SERVER;

    @Test
    public void aBuyerPublishesARewardDemandAndIsAskedToPayTheReward() {
        AppRun.login("13877700001", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobtn_find)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.click(main.findViewById(R.id.view_new_demand_add_left));
        Activity add = AppRun.next(main);
        assertTrue(add instanceof Find_New_Demand_Add_Activity);

        text(add, R.id.et_name, "公司周年礼盒设计");
        text(add, R.id.et_remark, "礼盒外观与标志");
        text(add, R.id.et_circle, "20");
        text(add, R.id.et_price, "3000");
        ((RadioButton) add.findViewById(R.id.rb_dzxq)).setChecked(true);
        text(add, R.id.et_bond, "200");
        AppRun.click(add.findViewById(R.id.tv_submit));
        assertEquals("请选择分类", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        AppRun.click(add.findViewById(R.id.rel_choice_type));
        ListView classes = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.trade_list);
        AppRun.await(() -> classes.getAdapter().getCount() > 0);
        View row = classes.getAdapter().getView(1, null, classes);
        row.findViewById(R.id.item).performClick();
        assertEquals("产品设计", ((TextView) add.findViewById(R.id.tv_type_choiced)).getText().toString());
        ((CheckBox) add.findViewById(R.id.cb_xy)).setChecked(true);
        AppRun.click(add.findViewById(R.id.tv_submit));
        AppRun.await(() -> add.getFragmentManager().findFragmentByTag("PayDialog") != null);

        JsonObject o = last("customOrders");
        assertEquals("公司周年礼盒设计", o.get("orderName").getAsString());
        assertEquals("2", o.get("classId").getAsString());
        assertEquals("1", o.get("status").getAsString()); // 悬赏金未付，不公开
    }


    @Test
    public void aDesignerOpensADesignDemandAndBidsFromThePhone() {
        designer("13877700002");
        AppRun.login("13877700002", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobtn_find)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager_find)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment designs = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("Find_DesignerFragment")) designs = f;
        }
        ListView list = (ListView) designs.getView().findViewById(R.id.lv_new_demand);
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getItem(0) != null);
        int at = 0;
        while (((com.lorrenia.hzy.bean.Shop_Custom_Order_Bean) list.getAdapter().getItem(at)).getId() != 1) at++;
        list.getAdapter().getView(at, null, list).findViewById(R.id.item).performClick();
        Activity detail = AppRun.next(main);
        assertTrue(detail instanceof Demand_Detail_Activity);
        AppRun.await(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("企业年会礼品设计"));
        assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("悬赏金：500.00元"));

        AppRun.click(detail.findViewById(R.id.tv_dzcp));
        DialogFragment mode = (DialogFragment) detail.getFragmentManager().findFragmentByTag("tuBiao_Dialog_Fragment");
        mode.getDialog().findViewById(R.id.tv_phone).performClick();
        Activity upload = AppRun.next(detail);
        assertTrue(upload instanceof TuBiao_Article_Activity);
        text(upload, R.id.article_title, "年会礼盒方案");
        text(upload, R.id.article_content, "红金配色");
        AppRun.click(upload.findViewById(R.id.rel_choice_type));
        ListView classes = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.trade_list);
        AppRun.await(() -> classes.getAdapter().getView(0, null, classes).findViewById(R.id.item) != null);
        classes.getAdapter().getView(0, null, classes).findViewById(R.id.item).performClick();
        AppRun.click(upload.findViewById(R.id.tv_submit));
        AppRun.await(upload::isFinishing);

        JsonObject bid = last("bids");
        assertEquals("年会礼盒方案", bid.get("worksName").getAsString());
        assertEquals(1, bid.get("orderId").getAsInt());
        assertEquals(SRV.store.userByAccount("13877700002").get("id").getAsInt(), bid.get("userId").getAsInt());
    }

    @Test
    public void thePublisherAgreesABidThenConfirmsPaymentAndTheProjectIsFinished() {
        AppRun.login("13877700003", "abc123");
        JsonObject buyer = SRV.store.userByAccount("13877700003");
        JsonObject order = order(buyer, "书签设计", "2");
        int id = order.get("id").getAsInt();
        JsonObject bid = new JsonObject();
        bid.addProperty("id", SRV.store.nextId());
        bid.addProperty("orderId", id);
        bid.addProperty("userId", 101);
        bid.addProperty("worksName", "竹韵书签");
        bid.addProperty("winBidding", "0");
        bid.addProperty("addTime", 1L);
        SRV.store.db.getAsJsonArray("bids").add(bid);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        AppRun.settle();
        AppRun.click(main.findViewById(R.id.rl_project));
        Activity mine = AppRun.next(main);
        assertTrue(mine instanceof PMPublishActivity);
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) mine.findViewById(R.id.rv_RecyclerView);
        AppRun.await(() -> AppRun.texts(rv).contains("书签设计"));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        Activity detail = AppRun.next(mine);
        assertTrue(detail instanceof PMPublishDetailActivity);
        View bids = detail.findViewById(R.id.rv_tb_list);
        AppRun.await(() -> AppRun.texts(bids).contains("同意"));
        detail.findViewById(R.id.tv_see_contact).performClick();
        android.app.Dialog agree = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        agree.findViewById(R.id.tv_sure).performClick();
        AppRun.await(() -> detail.findViewById(R.id.tv_bid_pay).getVisibility() == View.VISIBLE);
        assertEquals("1", bid.get("winBidding").getAsString());

        AppRun.click(detail.findViewById(R.id.tv_bid_pay));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
        AppRun.await(() -> "3".equals(order.get("status").getAsString()));
        AppRun.await(() -> AppRun.hasStarted(detail));
        assertEquals(ProjectFinishActivity.class.getName(), AppRun.started(detail).getComponent().getClassName());
    }


    @Test
    public void onlyDesignersMayBidAndMyProjectsReopenOnTheInProgressTab() {
        AppRun.login("13877700004", "abc123");
        JsonObject buyer = SRV.store.userByAccount("13877700004");
        android.content.Intent open = new android.content.Intent().putExtra("myId", "1").putExtra("newDemand", "design");
        Activity detail = Robolectric.buildActivity(Demand_Detail_Activity.class, open).setup().get();
        AppRun.click(detail.findViewById(R.id.tv_dzcp));
        assertEquals("您不是设计师,无法投标", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        order(buyer, "进行中的需求", "2");
        order(buyer, "完成的需求", "3");
        Activity mine = Robolectric.buildActivity(PMPublishActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.viewpager_pm)).setCurrentItem(1);
        AppRun.await(() -> AppRun.texts(mine.getWindow().getDecorView()).contains("完成的需求"));
        mine.finish();
        Activity again = Robolectric.buildActivity(PMPublishActivity.class).setup().get();
        View rv = again.findViewById(R.id.rv_RecyclerView);
        AppRun.await(() -> AppRun.texts(rv).contains("进行中的需求"));
        assertTrue(!AppRun.texts(rv).contains("完成的需求"));
    }

    private static JsonObject order(JsonObject owner, String name, String status) {
        JsonObject order = new JsonObject();
        order.addProperty("id", SRV.store.nextId());
        order.add("userId", owner.get("id"));
        order.addProperty("orderName", name);
        order.addProperty("remark", "古风");
        order.addProperty("price", "900");
        order.addProperty("circle", 7);
        order.addProperty("type", "0");
        order.addProperty("bond", "100");
        order.addProperty("status", status);
        SRV.store.db.getAsJsonArray("customOrders").add(order);
        return order;
    }

    private static void designer(String account) {
        if (SRV.store.userByAccount(account) == null) {
            JsonObject u = SRV.store.addUser(account, Tool.Encrypt("abc123"));
            u.addProperty("role", "1");
            u.addProperty("authStatus", 2);
            u.addProperty("name", "设计师小G");
        }
    }

    private static JsonObject last(String key) {
        List<JsonObject> l = SRV.store.list(key);
        return l.get(l.size() - 1);
    }

    private static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }
}
