/*
 * Drives the earnings screens through Robolectric against the in-process test server. Each test
 * logs in as a seeded designer, opens the earnings screen and waits until the balance text matches
 * what the seed implies, then taps into child screens. The shared Store handle ST lets the
 * withdrawal test read the SMS code the server issued, so it can enter a wrong code first and then
 * the right one.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import hzyserver.Store;

/** Jobs E6 (a designer's earnings and project counts) and E7 (a withdrawal with an SMS check, and its history), as README's seed designers. */
@RunWith(AppTestRunner.class)
public class EarningJobsTest {

    /**
     * The same store object the app's server works on, read directly to learn issued SMS codes
     * without going through any screen.
     */
    private static final Store ST = AppRun.SERVER.store;

    @Test
    public void aDesignerSeesEarningsAndProjectCountsThatAgreeWithTheProjectLists() {
        AppRun.login("13900000004", "hzy123456");
        // The hub is built here so the earnings screen is reached by tapping its entry, the way a
        // designer would reach it.
        PMDesignerActivity hub = Robolectric.buildActivity(PMDesignerActivity.class).setup().get();
        AppRun.click(hub.findViewById(R.id.tv_mine_earning));
        Earning_Manage_Activity earning = (Earning_Manage_Activity) AppRun.next(hub);
        // the seed's bids: two open, one won (awaiting payment), one finished with a reward of 2600
        AppRun.await(() -> "￥2600.00".equals(text(earning, R.id.tv_balance)));
        // Each pair is a row to tap and the count label beside it, in the same order as the lists
        // below.
        int[][] rows = {{R.id.rel_jxz, R.id.tv_csum}, {R.id.rel_zb, R.id.tv_asum}, {R.id.rel_ywc, R.id.tv_bsum}};
        // Element 0 is the expected count label, with a tab before the bracket. The rest are
        // project names that must appear in that row's list, so want.length - 1 is the expected
        // row count: 3 - 1 = 2 for the in-progress list.
        String[][] lists = {{"进行中\t(2)", "茶叶包装设计", "企业年会礼品设计"}, {"中标\t(1)", "中秋月饼礼盒采购"}, {"已完成\t(1)", "新年礼盒包装设计"}};
        for (int k = 0; k < 3; k++) {
            String[] want = lists[k];
            assertEquals(want[0], text(earning, rows[k][1]));
            AppRun.click(earning.findViewById(rows[k][0]));
            // AppRun.next gives the screen the tap opened; only its list view is read.
            ListView lv = (ListView) AppRun.next(earning).findViewById(R.id.lv_pm);
            AppRun.await(() -> lv.getAdapter().getCount() == want.length - 1 && lv.getAdapter().getItem(0) != null); // not the one row of an empty list
            // Adapter row i - 1 is checked against want[i] because want[0] holds the count label.
            for (int i = 1; i < want.length; i++) assertTrue(AppRun.texts(lv.getAdapter().getView(i - 1, null, lv)).contains(want[i]));
        }
    }

    @Test
    public void aWithdrawalPassesTheSmsCheckAndShowsInTheHistory() {
        AppRun.login("13900000002", "hzy123456");
        Earning_Manage_Activity earning = Robolectric.buildActivity(Earning_Manage_Activity.class).setup().get();
        // The balance seeded for this designer. The 300 withdrawn below brings it to 1200, which
        // is checked after reopening.
        AppRun.await(() -> "￥1500.00".equals(text(earning, R.id.tv_balance)));
        AppRun.click(earning.findViewById(R.id.rel_sqtx));
        Earning_Manage_Txsq_Activity apply = (Earning_Manage_Txsq_Activity) AppRun.next(earning);
        set(apply, R.id.et_bank, "招商银行");
        set(apply, R.id.et_bank_account, "6225880233334444");
        set(apply, R.id.et_bank_name, "苏小墨");
        // typed: the amount keeps only what a decimal number may hold, and a lone "." is refused
        ((EditText) apply.findViewById(R.id.et_amount)).getText().append("abc.");
        // Appending "abc." leaves only ".": the letters are dropped, and submit must then refuse
        // the lone point.
        assertEquals(".", text(apply, R.id.et_amount));
        AppRun.click(apply.findViewById(R.id.btn_submit));
        assertEquals("提现金额格式错误", ShadowToast.getTextOfLatestToast());
        set(apply, R.id.et_amount, "2000");
        AppRun.click(apply.findViewById(R.id.btn_submit));
        // 2000 is more than the 1500 balance.
        assertEquals("提现金额不能大于余额", ShadowToast.getTextOfLatestToast());
        set(apply, R.id.et_amount, "300");
        AppRun.click(apply.findViewById(R.id.btn_submit));
        // Lets the SMS dialog fragment attach before its dialog is read.
        AppRun.settle();
        Dialog sms = apply.fragment.getDialog();
        AppRun.click(sms.findViewById(R.id.get_code_tv));
        AppRun.await(() -> ST.codes.containsKey("13900000002"));
        AppRun.settle();
        ((EditText) sms.findViewById(R.id.phone_et)).setText("000000".equals(ST.codes.get("13900000002")) ? "111111" : "000000");
        // The code typed just above always differs from the stored one: 111111 if the server
        // stored 000000, otherwise 000000.
        AppRun.click(sms.findViewById(R.id.btn_ok));
        // the server, which alone knows the code, refuses it; the dialog stays for another try
        AppRun.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sms.isShowing());
        ((EditText) sms.findViewById(R.id.phone_et)).setText(ST.codes.get("13900000002"));
        AppRun.click(sms.findViewById(R.id.btn_ok));
        // The apply screen finishing is the sign that the server accepted the code and the
        // withdrawal.
        AppRun.await(apply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

        // A fresh screen reloads the balance from the server: 1500 - 300 = 1200.
        Earning_Manage_Activity again = Robolectric.buildActivity(Earning_Manage_Activity.class).setup().get();
        AppRun.await(() -> "￥1200.00".equals(text(again, R.id.tv_balance)));
        AppRun.click(again.mTitleBar.getAction());
        Earning_Manage_Txjl_Activity history = (Earning_Manage_Txjl_Activity) AppRun.next(again);
        ListView rows = (ListView) history.findViewById(R.id.lv_list);
        // Two rows: the new 300 request, still in progress, first, then a seeded 500 that already
        // succeeded.
        AppRun.await(() -> rows.getAdapter().getCount() == 2);
        assertTrue(AppRun.texts(rows.getAdapter().getView(0, null, rows)).containsAll(List.of("300元", "提现中")));
        assertTrue(AppRun.texts(rows.getAdapter().getView(1, null, rows)).containsAll(List.of("500元", "提现成功", "已存入招商银行账号")));
    }

    @Test
    public void aWithdrawalNeedsABalanceOfAHundred() {
        AppRun.login("13900000003", "hzy123456");
        Earning_Manage_Activity earning = Robolectric.buildActivity(Earning_Manage_Activity.class).setup().get();
        // This designer's seeded balance is zero, below the 100 needed to apply.
        AppRun.await(() -> "￥0.00".equals(text(earning, R.id.tv_balance)));
        AppRun.click(earning.findViewById(R.id.rel_sqtx));
        assertEquals("余额不足100", ShadowToast.getTextOfLatestToast());
        // The refusal opens no screen, so nothing was started.
        assertNull(AppRun.started(earning));
    }

    /**
     * Reads the current text of the TextView with this id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }
}
