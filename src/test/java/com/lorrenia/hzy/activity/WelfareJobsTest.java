/*
 * An end-to-end points test. It buys goods 11 with points: it picks a spec in the SpecDialog
 * fragment, pays 1035 points through the payment popup, and records the points held from that
 * popup. It then checks the same change in three places: the welfare screen total, the points
 * detail list (newest first, the initial 3000 last) and the redemption records. Two records are
 * deleted, and the detail list must still sum to the points held.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.widget.PayTypeWindow;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job E5: my points, the points rules and details, points spent at checkout in the redemption records, deleting them. */
@RunWith(AppTestRunner.class)
public class WelfareJobsTest {

    @Test
    public void pointsSpentAtCheckoutShowInMyPointsAndTheRedemptionRecordsWhichCanBeDeleted() throws Exception {
        // README's personal account: 3000 points at first, then two redemptions (159, 128); others may spend more
        AppRun.login("13900000012", "hzy123456");
        GoodDetailActivity goods = Robolectric.buildActivity(GoodDetailActivity.class, new Intent().putExtra("good_id", 11)).setup().get();
        // The buy button is used only after the goods name has loaded.
        AppRun.await(() -> goods.findViewById(R.id.good_name_tv) != null && ((TextView) goods.findViewById(R.id.good_name_tv)).length() > 0);
        AppRun.click(goods.findViewById(R.id.buy_tv));
        AppRun.settle();
        // The spec picker is a DialogFragment found by its tag; its views live in the dialog's
        // window, not the activity's.
        View spec = ((DialogFragment) goods.getFragmentManager().findFragmentByTag("SpecDialog")).getDialog().getWindow().getDecorView();
        ((RadioButton) spec.findViewById(R.id.radio_02)).setChecked(true);
        // The colour option is found by scanning the touchable views for a spec button whose text
        // is 白色, then clicked.
        for (View v : spec.getTouchables()) if (v.getId() == R.id.spec_radiobutton && "白色".contentEquals(((TextView) v).getText())) v.performClick();
        spec.findViewById(R.id.one_buy_tv).performClick();
        AppRun.await(() -> AppRun.hasStarted(goods));
        ShoppingCarSubmitActivity submit = (ShoppingCarSubmitActivity) AppRun.next(goods);
        AppRun.settle();
        ((RadioButton) submit.findViewById(R.id.radiogroup_point)).setChecked(true);
        // 35 points for the night light, and 10 yuan shipping (under 99) at 100 points a yuan
        assertEquals("1035", ((TextView) submit.findViewById(R.id.tv_sum_price)).getText().toString());
        AppRun.click(submit.findViewById(R.id.sure_tv));
        // The payment popup is read through reflection from the activity's payTypeWindow field,
        // since the test has no other handle on it.
        java.lang.reflect.Field f = ShoppingCarSubmitActivity.class.getDeclaredField("payTypeWindow");
        f.setAccessible(true);
        PayTypeWindow win = (PayTypeWindow) f.get(submit);
        View pay = win.getContentView();
        pay.findViewById(R.id.points_pay_layout).performClick();
        // the first tap shows the points held and those it takes, the second pays
        AppRun.click(pay.findViewById(R.id.pay_tv));
        // The points held are parsed from the popup label by stripping the 积分 suffix, then used as
        // the baseline for every later total.
        int before = Integer.parseInt(win.account_point_tv.getText().toString().replace("积分", ""));
        assertEquals("-1035积分", win.pay_point_tv.getText().toString());
        // The second tap on the pay button pays and starts the result screen.
        AppRun.click(pay.findViewById(R.id.pay_tv));
        AppRun.await(() -> AppRun.hasStarted(submit));
        assertEquals(PayResultActivity.class.getName(), AppRun.started(submit).getComponent().getClassName());

        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        TextView points = (TextView) welfare.findViewById(R.id.tv_jf_num);
        // The welfare total must fall to before − 1035.
        AppRun.await(() -> ((before - 1035) + "积分").equals(points.getText().toString()));
        AppRun.click(welfare.findViewById(R.id.rl_electronics));
        assertEquals(IntegralRuleActivity.class.getName(), AppRun.started(welfare).getComponent().getClassName());
        AppRun.click(welfare.findViewById(R.id.point_tv));
        DetailedActivity detail = (DetailedActivity) AppRun.next(welfare);
        ListView all = (ListView) detail.findViewById(R.id.listview);
        AppRun.await(() -> all.getAdapter().getItem(0) != null); // its rows, not the one row of an empty list
        assertTrue(AppRun.texts(all.getAdapter().getView(0, null, all)).containsAll(List.of("积分兑换 智能感应夜灯", "-1035")));
        // The detail list runs newest first, so its last row is the account's initial 3000 points.
        assertTrue(AppRun.texts(all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all)).containsAll(List.of("账户初始积分", "3000")));

        AppRun.click(welfare.findViewById(R.id.rl_coupon));
        MineIntegralActivity records = (MineIntegralActivity) AppRun.next(welfare);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.rv_jf_list);
        AppRun.await(() -> list.getAdapter().getItemCount() > 0);
        int n = list.getAdapter().getItemCount();
        // Redemption records also run newest first: this purchase at row 0, the 159-point
        // redemption at the end.
        assertEquals(List.of("积分兑换 智能感应夜灯", "1035积分"), AppRun.texts(row(list, 0).itemView));
        assertEquals(List.of("积分兑换 智能香薰机", "159积分"), AppRun.texts(row(list, n - 1).itemView));

        // Deleting with nothing selected only shows a prompt.
        AppRun.click(records.findViewById(R.id.tv_delete_record));
        assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
        // The title bar's action is tapped before any checkbox is ticked.
        AppRun.click(records.mTitleBar.getAction());
        ((CheckBox) row(list, 0).itemView.findViewById(R.id.cb_is_select)).setChecked(true);
        AppRun.click(records.findViewById(R.id.tv_delete_record));
        // Each delete removes the ticked row 0, so the count drops by one each time and the oldest
        // record ends up at index n − 3.
        AppRun.await(() -> list.getAdapter().getItemCount() == n - 1);
        ((CheckBox) row(list, 0).itemView.findViewById(R.id.cb_is_select)).setChecked(true);
        AppRun.click(records.findViewById(R.id.tv_delete_record));
        AppRun.await(() -> list.getAdapter().getItemCount() == n - 2);
        assertEquals(List.of("积分兑换 智能香薰机", "159积分"), AppRun.texts(row(list, n - 3).itemView));

        // deleted from the redemption records only: 明细 still lists every change, adding up to the points held
        AppRun.click(welfare.findViewById(R.id.point_tv));
        DetailedActivity again = (DetailedActivity) AppRun.next(welfare);
        ListView changes = (ListView) again.findViewById(R.id.listview);
        AppRun.await(() -> changes.getAdapter().getItem(0) != null);
        assertTrue(AppRun.texts(changes.getAdapter().getView(0, null, changes)).containsAll(List.of("积分兑换 智能感应夜灯", "-1035")));
        // Every row's signed value, including +3000 and each −1035, is added up; deleting
        // redemption records leaves these rows untouched.
        int sum = 0;
        for (int i = 0; i < changes.getAdapter().getCount(); i++) {
            sum += Integer.parseInt(((TextView) changes.getAdapter().getView(i, null, changes).findViewById(R.id.point_tv)).getText().toString());
        }
        assertEquals(before - 1035, sum);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        // A fresh holder is created and bound for position i, so rows can be read without waiting
        // for the RecyclerView to lay out its children.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(h, i);
        return h;
    }
}
