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
import com.lorrenia.hzy.utils.Tool;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import hzyserver.Store;

/** Jobs E6 (a designer's earnings and project counts) and E7 (a withdrawal with an SMS check, and its history). */
@RunWith(AppTestRunner.class)
public class EarningJobsTest {

    private static final Store ST = AppRun.SERVER.store;

    @Test
    public void aDesignerSeesEarningsAndProjectCountsFromTheDesignHub() {
        designer("13900000004", "e6pass");
        PMDesignerActivity hub = Robolectric.buildActivity(PMDesignerActivity.class).setup().get();
        AppRun.click(hub.findViewById(R.id.tv_mine_earning));
        Earning_Manage_Activity earning = (Earning_Manage_Activity) AppRun.next(hub);
        AppRun.await(() -> "￥2600.00".equals(text(earning, R.id.tv_balance)));
        assertEquals("进行中\t(0)", text(earning, R.id.tv_csum));
        assertEquals("中标\t(0)", text(earning, R.id.tv_asum));
        assertEquals("已完成\t(1)", text(earning, R.id.tv_bsum));
        AppRun.click(earning.findViewById(R.id.rel_ywc));
        assertEquals("已完成", AppRun.started(earning).getStringExtra("bundleData"));
    }

    @Test
    public void aWithdrawalPassesTheSmsCheckAndShowsInTheHistory() {
        designer("13900000001", "e7pass");
        Earning_Manage_Activity earning = Robolectric.buildActivity(Earning_Manage_Activity.class).setup().get();
        AppRun.await(() -> "￥1500.00".equals(text(earning, R.id.tv_balance)));
        AppRun.click(earning.findViewById(R.id.rel_sqtx));
        Earning_Manage_Txsq_Activity apply = (Earning_Manage_Txsq_Activity) AppRun.next(earning);
        set(apply, R.id.et_amount, "2000");
        set(apply, R.id.et_bank, "招商银行");
        set(apply, R.id.et_bank_account, "6225880233334444");
        set(apply, R.id.et_bank_name, "林一");
        AppRun.click(apply.findViewById(R.id.btn_submit));
        assertEquals("提现金额不能大于余额", ShadowToast.getTextOfLatestToast());
        set(apply, R.id.et_amount, "300");
        AppRun.click(apply.findViewById(R.id.btn_submit));
        AppRun.settle();
        Dialog sms = apply.fragment.getDialog();
        ST.codes.remove("13900000001");
        AppRun.click(sms.findViewById(R.id.get_code_tv));
        AppRun.await(() -> ST.codes.containsKey("13900000001"));
        AppRun.settle();
        ((EditText) sms.findViewById(R.id.phone_et)).setText("000000".equals(ST.codes.get("13900000001")) ? "111111" : "000000");
        AppRun.click(sms.findViewById(R.id.btn_ok));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) sms.findViewById(R.id.phone_et)).setText(ST.codes.get("13900000001"));
        AppRun.click(sms.findViewById(R.id.btn_ok));
        AppRun.await(apply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

        Earning_Manage_Activity again = Robolectric.buildActivity(Earning_Manage_Activity.class).setup().get();
        AppRun.await(() -> "￥1200.00".equals(text(again, R.id.tv_balance)));
        AppRun.click(again.mTitleBar.getAction());
        Earning_Manage_Txjl_Activity history = (Earning_Manage_Txjl_Activity) AppRun.next(again);
        ListView rows = (ListView) history.findViewById(R.id.lv_list);
        AppRun.await(() -> rows.getAdapter().getCount() == 2);
        assertTrue(AppRun.texts(rows.getAdapter().getView(0, null, rows)).containsAll(List.of("300元", "提现中")));
        assertTrue(AppRun.texts(rows.getAdapter().getView(1, null, rows)).containsAll(List.of("500元", "提现成功", "已存入招商银行账号")));
    }

    @Test
    public void aWithdrawalNeedsABalanceOfAHundred() {
        designer("13900000002", "e7pass");
        Earning_Manage_Activity earning = Robolectric.buildActivity(Earning_Manage_Activity.class).setup().get();
        AppRun.await(() -> "￥90.00".equals(text(earning, R.id.tv_balance)));
        AppRun.click(earning.findViewById(R.id.rel_sqtx));
        assertEquals("余额不足100", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.started(earning));
    }

    /** Signs in as a seed designer (seed users have no password: one is set first). */
    private static void designer(String account, String password) {
        ST.userByAccount(account).addProperty("password", Tool.Encrypt(password));
        AppRun.login(account, password);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }
}
