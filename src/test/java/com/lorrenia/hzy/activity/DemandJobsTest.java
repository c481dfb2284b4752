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

    private static JsonObject last(String key) {
        List<JsonObject> l = SRV.store.list(key);
        return l.get(l.size() - 1);
    }

    private static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }
}
