/*
 * Lets the user pick an invoice type and fill in its details: no invoice (state -1), personal (0),
 * company title (1), or the added-tax form with six company fields (2). onCreate reads a mode from
 * the "from" extra and an optional InvoiceBean from the "bean" extra, then sets the shared state
 * field and each view's visibility and enabled flag from the bean's inv_state. getEvent updates
 * state and the layouts when a type tab is tapped. On tv_ok it calls saveInvoice, which checks the
 * fields for the current state and writes them into the bean, and then finishes with a result for
 * the caller. Mode 1 shows only the stored type, read-only; mode 2 hides the type picker and
 * confirm button and locks the filled fields; any other mode is fully editable.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.InvoiceBean;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_invoice)
public class InvoiceActivity extends BaseFragmentActivity {
    @ViewInject(R.id.top_tv)
    TextView topTv;
    @ViewInject(R.id.type_scroll)
    HorizontalScrollView typeScroll;
    @ViewInject(R.id.tv_no_need)
    TextView tv_no_need;
    @ViewInject(R.id.tv_personal)
    TextView tv_personal;
    @ViewInject(R.id.tv_company)
    TextView tv_company;
    @ViewInject(R.id.remark_et)
    EditText remark_et;
    @ViewInject(R.id.company_ly)
    RelativeLayout company_ly;
    @ViewInject(R.id.addedtax_company_et)
    EditText addedtax_company_et;
    @ViewInject(R.id.addedtax_code_et)
    EditText addedtax_code_et;
    @ViewInject(R.id.addedtax_address_et)
    EditText addedtax_address_et;
    @ViewInject(R.id.addedtax_tel_et)
    EditText addedtax_tel_et;
    @ViewInject(R.id.addedtax_bank_et)
    EditText addedtax_bank_et;
    @ViewInject(R.id.addedtax_bank_code_et)
    EditText addedtax_bank_code_et;
    @ViewInject(R.id.added_tax_ly)
    LinearLayout added_tax_ly;
    @ViewInject(R.id.tv_added_tax)
    TextView tv_added_tax;
    @ViewInject(R.id.tv_ok)
    TextView tv_ok;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    /**
     * Edited in place by saveInvoice and handed back to the caller under the same "bean" key it
     * was read from.
     */
    private InvoiceBean bean;
    private int mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent, which falls into the editable else-branch below.
        mFrom = getIntent().getIntExtra("from", 0);
        // May be null; each branch below replaces null with a new bean, so saveInvoice can always
        // write into it.
        bean = (InvoiceBean) getIntent().getSerializableExtra("bean");
        // Puts the refresh layout in pure scroll mode, so here it only scrolls the form.
        refresh.setPureScrollModeOn(true);
        mTitleBar.setTitle("发票信息");
        // The title bar action opens the help screen and passes the label as "bundleData".
        TextView action = mTitleBar.getAction();
        action.setText("发票说明");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myActivity, HelpActivity.class);
                intent.putExtra("bundleData", "发票说明");
                animStartActivity(intent);
            }
        });
        // Mode 1 hides tv_ok, so the save path in getEvent can't run and the screen is view-only.
        if (mFrom == 1) {
            tv_ok.setVisibility(View.GONE);
            // With a fresh bean, state stays -1 and every view keeps the visibility the layout
            // gives it.
            if (bean == null) {
                bean = new InvoiceBean();
            } else {
                // Shows only the stored type's tab; an inv_state outside 0..2 leaves state at -1
                // and the layout defaults.
                if (bean.getInv_state() == 0) {
                    state = 0;
                    tv_personal.setBackgroundResource(R.drawable.invoic_check);
                    tv_personal.setVisibility(View.VISIBLE);
                    tv_no_need.setVisibility(View.GONE);
                    tv_company.setVisibility(View.GONE);
                    tv_added_tax.setVisibility(View.GONE);
                    company_ly.setVisibility(View.GONE);
                    added_tax_ly.setVisibility(View.GONE);
                } else if (bean.getInv_state() == 1) {
                    state = 1;
                    tv_personal.setVisibility(View.GONE);
                    tv_company.setBackgroundResource(R.drawable.invoic_check);
                    tv_company.setVisibility(View.VISIBLE);
                    tv_no_need.setVisibility(View.GONE);
                    tv_added_tax.setVisibility(View.GONE);
                    company_ly.setVisibility(View.VISIBLE);
                    added_tax_ly.setVisibility(View.GONE);
                    remark_et.setText(bean.getInv_title());
                    // Disabled so the displayed title can't be changed in view-only mode.
                    remark_et.setEnabled(false);
                } else if (bean.getInv_state() == 2) {
                    state = 2;
                    tv_personal.setVisibility(View.GONE);
                    tv_company.setVisibility(View.GONE);
                    tv_added_tax.setBackgroundResource(R.drawable.invoic_check);
                    tv_added_tax.setVisibility(View.VISIBLE);
                    tv_no_need.setVisibility(View.GONE);
                    company_ly.setVisibility(View.GONE);
                    added_tax_ly.setVisibility(View.VISIBLE);
                    addedtax_company_et.setText(bean.getInv_company());
                    addedtax_code_et.setText(bean.getInv_code());
                    addedtax_address_et.setText(bean.getInv_reg_addr());
                    addedtax_tel_et.setText(bean.getInv_reg_phone());
                    addedtax_bank_et.setText(bean.getInv_reg_bname());
                    addedtax_bank_code_et.setText(bean.getInv_reg_baccount());
                    addedtax_company_et.setEnabled(false);
                    addedtax_code_et.setEnabled(false);
                    addedtax_address_et.setEnabled(false);
                    addedtax_tel_et.setEnabled(false);
                    addedtax_bank_et.setEnabled(false);
                    addedtax_bank_code_et.setEnabled(false);
                }
            }
        } else {
            // Editable modes show the personal, company and added-tax tabs; tv_no_need keeps its
            // layout visibility.
            tv_ok.setVisibility(View.VISIBLE);
            tv_personal.setVisibility(View.VISIBLE);
            tv_company.setVisibility(View.VISIBLE);
            tv_added_tax.setVisibility(View.VISIBLE);
            // Mode 2 also hides the header and type picker, so the bean's type can't be switched;
            // its fields are disabled further down.
            if (mFrom == 2) {
                tv_ok.setVisibility(View.GONE);
                topTv.setVisibility(View.GONE);
                typeScroll.setVisibility(View.GONE);
            }
            if (bean == null) {
                bean = new InvoiceBean();
            } else {
                // Unlike mode 1, only the tab backgrounds change here, so every tab stays tappable
                // and the user can switch type.
                if (bean.getInv_state() == 0) {
                    state = 0;
                    tv_personal.setBackgroundResource(R.drawable.invoic_check);
                    tv_no_need.setBackgroundResource(R.drawable.clear_bg);
                    tv_company.setBackgroundResource(R.drawable.clear_bg);
                    tv_added_tax.setBackgroundResource(R.drawable.clear_bg);
                    company_ly.setVisibility(View.GONE);
                    added_tax_ly.setVisibility(View.GONE);
                } else if (bean.getInv_state() == 1) {
                    state = 1;
                    tv_personal.setBackgroundResource(R.drawable.clear_bg);
                    tv_company.setBackgroundResource(R.drawable.invoic_check);
                    tv_added_tax.setBackgroundResource(R.drawable.clear_bg);
                    tv_no_need.setBackgroundResource(R.drawable.clear_bg);
                    company_ly.setVisibility(View.VISIBLE);
                    added_tax_ly.setVisibility(View.GONE);
                    remark_et.setText(bean.getInv_title());
                    if (mFrom == 2) {
                        remark_et.setEnabled(false);
                    }
                } else if (bean.getInv_state() == 2) {
                    state = 2;
                    tv_personal.setBackgroundResource(R.drawable.clear_bg);
                    tv_company.setBackgroundResource(R.drawable.clear_bg);
                    tv_no_need.setBackgroundResource(R.drawable.clear_bg);
                    tv_added_tax.setBackgroundResource(R.drawable.invoic_check);
                    company_ly.setVisibility(View.GONE);
                    added_tax_ly.setVisibility(View.VISIBLE);
                    addedtax_company_et.setText(bean.getInv_company());
                    addedtax_code_et.setText(bean.getInv_code());
                    addedtax_address_et.setText(bean.getInv_reg_addr());
                    addedtax_tel_et.setText(bean.getInv_reg_phone());
                    addedtax_bank_et.setText(bean.getInv_reg_bname());
                    addedtax_bank_code_et.setText(bean.getInv_reg_baccount());
                    if (mFrom == 2) {
                        addedtax_company_et.setEnabled(false);
                        addedtax_code_et.setEnabled(false);
                        addedtax_address_et.setEnabled(false);
                        addedtax_tel_et.setEnabled(false);
                        addedtax_bank_et.setEnabled(false);
                        addedtax_bank_code_et.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Selected invoice type shared by onCreate, getEvent and saveInvoice; -1 stands for "no
     * invoice". Field initialisers run before onCreate, so the assignments there win.
     */
    private int state = -1;

    /**
     * xUtils binds this private method to clicks on the listed ids. iv_back has no case below, so
     * only the super.onClick call reacts to it.
     */
    @Event(value = {R.id.tv_no_need, R.id.tv_personal, R.id.tv_company, R.id.tv_added_tax, R.id.tv_ok, R.id.iv_back}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        // Runs the base class click handling first, for every bound id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_no_need:
                // Each tab case sets state, marks exactly one tab with invoic_check, clears the
                // other three and shows only the matching form. Text already typed in the hidden
                // forms is kept.
                state = -1;
                tv_no_need.setBackgroundResource(R.drawable.invoic_check);
                tv_personal.setBackgroundResource(R.drawable.clear_bg);
                tv_company.setBackgroundResource(R.drawable.clear_bg);
                tv_added_tax.setBackgroundResource(R.drawable.clear_bg);
                company_ly.setVisibility(View.GONE);
                added_tax_ly.setVisibility(View.GONE);
                break;
            case R.id.tv_personal:
                state = 0;
                tv_personal.setBackgroundResource(R.drawable.invoic_check);
                tv_company.setBackgroundResource(R.drawable.clear_bg);
                tv_added_tax.setBackgroundResource(R.drawable.clear_bg);
                tv_no_need.setBackgroundResource(R.drawable.clear_bg);
                company_ly.setVisibility(View.GONE);
                added_tax_ly.setVisibility(View.GONE);
                break;
            case R.id.tv_company:
                state = 1;
                tv_personal.setBackgroundResource(R.drawable.clear_bg);
                tv_company.setBackgroundResource(R.drawable.invoic_check);
                tv_added_tax.setBackgroundResource(R.drawable.clear_bg);
                tv_no_need.setBackgroundResource(R.drawable.clear_bg);
                company_ly.setVisibility(View.VISIBLE);
                added_tax_ly.setVisibility(View.GONE);
                break;
            case R.id.tv_added_tax:
                state = 2;
                tv_personal.setBackgroundResource(R.drawable.clear_bg);
                tv_company.setBackgroundResource(R.drawable.clear_bg);
                tv_added_tax.setBackgroundResource(R.drawable.invoic_check);
                tv_no_need.setBackgroundResource(R.drawable.clear_bg);
                company_ly.setVisibility(View.GONE);
                added_tax_ly.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_ok:
                // Returns null after showing a toast when a required field is empty; for state -1
                // it returns the bean unchanged, and that bean is not sent back.
                InvoiceBean saveInvoice = saveInvoice();
                // Example: state 1 with an empty title gives null, so the screen stays open; state
                // -1 goes on to result 3 whatever saveInvoice returned.
                if (saveInvoice == null && state != -1) {
                    return;
                }
                if (state == -1) {
                    // Result code 3 with no data tells the caller that no invoice was chosen.
                    setResult(3);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("bean", saveInvoice);
                    // Result code 2 carries the filled bean back to the caller.
                    setResult(2, intent);
                }
                // Only reached once the result is set, so the caller always receives code 2 or 3
                // from this path.
                animFinish();
                break;
        }
    }

    /**
     * Checks the form for the current state and copies its fields into the shared bean, returning
     * that same object. Fields from another type stay in the bean: switching from 2 to 1 keeps the
     * company data stored but sets inv_state to 1. State -1 writes nothing.
     */
    public InvoiceBean saveInvoice() {
        if (state == 0) {
            // The personal type needs no text, so only the state is stored.
            bean.setInv_state(state);
        } else if (state == 1) {
            String remark = remark_et.getText().toString();
            // getText().toString() gives "" for an empty field, which isEmpty rejects; a title of
            // only spaces still passes.
            if (TextUtils.isEmpty(remark)) {
                Toast.makeText(getApplicationContext(), "单位名称不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }
            bean.setInv_state(state);
            bean.setInv_title(remark);
        } else if (state == 2) {
            String company = addedtax_company_et.getText().toString();
            String code = addedtax_code_et.getText().toString();
            String address = addedtax_address_et.getText().toString();
            String tel = addedtax_tel_et.getText().toString();
            String bankName = addedtax_bank_et.getText().toString();
            String bankAccount = addedtax_bank_code_et.getText().toString();
            // The fields are checked in on-screen order, and only the first empty one gets a
            // toast.
            if (TextUtils.isEmpty(company)) {
                Toast.makeText(getApplicationContext(), "公司名称不能为空", Toast.LENGTH_SHORT).show();
                return null;
            } else if (TextUtils.isEmpty(code)) {
                Toast.makeText(getApplicationContext(), "纳税人识别号不能为空", Toast.LENGTH_SHORT).show();
                return null;
            } else if (TextUtils.isEmpty(address)) {
                Toast.makeText(getApplicationContext(), "注册地址不能为空", Toast.LENGTH_SHORT).show();
                return null;
            } else if (TextUtils.isEmpty(tel)) {
                Toast.makeText(getApplicationContext(), "注册电话不能为空", Toast.LENGTH_SHORT).show();
                return null;
            } else if (TextUtils.isEmpty(bankName)) {
                Toast.makeText(getApplicationContext(), "开户银行不能为空", Toast.LENGTH_SHORT).show();
                return null;
            } else if (TextUtils.isEmpty(bankAccount)) {
                Toast.makeText(getApplicationContext(), "开户账号不能为空", Toast.LENGTH_SHORT).show();
                return null;
            } else {
                // The bean is written only after all six fields pass, so a failed check leaves it
                // untouched.
                bean.setInv_state(state);
                bean.setInv_company(company);
                bean.setInv_code(code);
                bean.setInv_reg_addr(address);
                bean.setInv_reg_phone(tel);
                bean.setInv_reg_bname(bankName);
                bean.setInv_reg_baccount(bankAccount);
            }
        }
        return bean;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen is left, for example on finishing or when
        // the help screen opens.
        closeKeyboard();
    }

    public void closeKeyboard() {
        // getSystemService can return null, so the call below is guarded.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //隐藏软键盘
        if (imm != null) {
            // Uses the decor view's window token, so the keyboard opened from any field in this
            // window is hidden; the flags argument 0 sets no options.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
