/*
 * Checks the payout-account step of the auth form. Tapping license_et on EditAuthActivity opens
 * AddBankCardActivity, which refuses an empty Alipay account or card number, and whatever is
 * entered comes back into license_et. The test builds each form from the intent the tap started,
 * then passes the finished form's result back to the auth screen by hand. Two rounds run, one for
 * each account kind.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job E8: a payout account (Alipay or bank card) entered from the auth form. */
@RunWith(AppTestRunner.class)
public class AddBankCardTest {

    @Test
    public void aPayoutAccountIsEnteredAsAlipayOrBankCardIntoTheAuthForm() {
        AppRun.login("15705000008", "e8pass");
        EditAuthActivity auth = Robolectric.buildActivity(EditAuthActivity.class).setup().get();
        AppRun.settle();

        Intent alipay = open(auth);
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class, alipay).setup().get();
        // the Alipay form shows alone until the bank card is chosen
        assertEquals(View.GONE, add.findViewById(R.id.liner_two).getVisibility());
        // Confirming with the Alipay field empty is refused with a toast and no result.
        AppRun.click(add.findViewById(R.id.tv_sure));
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_zfb_account)).setText("e8@alipay.test");
        AppRun.click(add.findViewById(R.id.tv_sure));
        returned(auth, alipay, add);
        assertEquals("e8@alipay.test", ((TextView) auth.findViewById(R.id.license_et)).getText().toString());

        // A second tap gives a fresh form. add_bank reveals the card section liner_two, after
        // which confirming refuses an empty card number instead.
        Intent bank = open(auth);
        add = Robolectric.buildActivity(AddBankCardActivity.class, bank).setup().get();
        AppRun.click(add.findViewById(R.id.add_bank));
        assertEquals(View.VISIBLE, add.findViewById(R.id.liner_two).getVisibility());
        AppRun.click(add.findViewById(R.id.tv_sure));
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_bank_no)).setText("6222020200112233");
        AppRun.click(add.findViewById(R.id.tv_sure));
        returned(auth, bank, add);
        assertEquals("6222020200112233", ((TextView) auth.findViewById(R.id.license_et)).getText().toString());
    }

    /**
     * Fails unless the tap started AddBankCardActivity. The intent it returns is needed both to
     * build the form and to match the form's result to this request.
     */
    private static Intent open(EditAuthActivity auth) {
        AppRun.click(auth.findViewById(R.id.license_et));
        Intent i = AppRun.started(auth);
        assertEquals(AddBankCardActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Hands the finished screen's result back to the auth form, as Android would. */
    private static void returned(EditAuthActivity auth, Intent started, Activity done) {
        // The form must already be finishing. receiveResult delivers its result code and data to
        // the auth screen under the original request intent.
        assertEquals(true, done.isFinishing());
        shadowOf(auth).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
