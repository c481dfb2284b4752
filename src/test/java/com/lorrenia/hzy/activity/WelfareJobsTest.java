package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import hzyserver.CouponApi;
import hzyserver.Store;

/** Job E5: my points, the points rules and details, the redemption records and deleting them. */
@RunWith(AppTestRunner.class)
public class WelfareJobsTest {

    private static final Store ST = AppRun.SERVER.store;

    @Test
    public void myPointsRulesDetailsAndRedemptionRecordsWhichCanBeDeleted() {
        AppRun.login("15705000005", "e5pass");
        JsonObject u = ST.userByAccount("15705000005");
        CouponApi.addPoints(ST, u, 300, "订单奖励积分", "", "");
        CouponApi.addPoints(ST, u, -100, "积分兑换 手绘马克杯", "upload/goods/1.jpg", "order");
        CouponApi.addPoints(ST, u, -50, "积分兑换 智能感应夜灯", "upload/goods/11.jpg", "order");

        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        TextView points = (TextView) welfare.findViewById(R.id.tv_jf_num);
        AppRun.await(() -> "150积分".equals(points.getText().toString()));
        AppRun.click(welfare.findViewById(R.id.rl_electronics));
        assertEquals(IntegralRuleActivity.class.getName(), AppRun.started(welfare).getComponent().getClassName());
        AppRun.click(welfare.findViewById(R.id.point_tv));
        DetailedActivity detail = (DetailedActivity) AppRun.next(welfare);
        ListView all = (ListView) detail.findViewById(R.id.listview);
        AppRun.await(() -> all.getAdapter().getCount() == 3);
        assertTrue(AppRun.texts(all.getAdapter().getView(2, null, all)).containsAll(List.of("订单奖励积分", "300")));

        AppRun.click(welfare.findViewById(R.id.rl_coupon));
        MineIntegralActivity records = (MineIntegralActivity) AppRun.next(welfare);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.rv_jf_list);
        AppRun.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("积分兑换 智能感应夜灯", "50积分"), AppRun.texts(row(list, 0).itemView));

        AppRun.click(records.findViewById(R.id.tv_delete_record));
        assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
        AppRun.click(records.mTitleBar.getAction());
        ((CheckBox) row(list, 0).itemView.findViewById(R.id.cb_is_select)).setChecked(true);
        AppRun.click(records.findViewById(R.id.tv_delete_record));
        AppRun.await(() -> list.getAdapter().getItemCount() == 1);
        ((CheckBox) row(list, 0).itemView.findViewById(R.id.cb_is_select)).setChecked(true);
        AppRun.click(records.findViewById(R.id.tv_delete_record));
        AppRun.await(() -> list.getAdapter().getItemCount() == 0);
        // the points detail stays
        assertEquals(1, ST.pointRecords.stream().filter(r -> r.get("userId").equals(u.get("id"))).count());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(h, i);
        return h;
    }
}
