/*
 * Base activity for the app's screens. onCreate records the instance in myActivity and AppManager.
 * When the class or any parent below this one carries @ContentView, xUtils inflates the layout and
 * injects fields right there; otherwise injection waits until the subclass calls setContentView,
 * which also looks up the title bar. Other members wrap starting and finishing activities with the
 * app's slide animations, toasts and alerts, a lazily created Gson, and reading or writing the
 * text of views found by id. onDestroy takes the activity back out of AppManager.
 */
package com.lorrenia.hzy.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.dialog.AAShowDialog;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AppManager;
import com.lorrenia.hzy.widget.AppTitleBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 所有页面的基类：xUtils注入、标题栏、带动画的跳转和常用的控件读写方法
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    protected BaseFragmentActivity myActivity;
    /** 布局中id为app_title_bar的标题栏，没有时为null */
    protected AppTitleBar mTitleBar;
    public boolean noReq;
    /**
     * Screen width in pixels, read once in onCreate.
     */
    protected int mScreenWith;
    private Gson gson;

    /** 屏蔽返回键，用于不能取消的对话框（如强制更新） */
    protected DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true for BACK events with no repeat, which swallows them so the dialog stays
            // open. Other keys pass through.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myActivity = this;
        mScreenWith = getResources().getDisplayMetrics().widthPixels;
        AppManager.getInstance().addActivity(this);
        // 有@ContentView的页面由xUtils设置布局并注入，其余页面在setContentView之后注入
        if (hasContentView()) {
            // Runs before the subclass's own onCreate body, so @ViewInject fields are ready as
            // soon as super.onCreate returns.
            x.view().inject(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);
        // For @ContentView pages, xUtils calls this method itself from inject, so the title bar is
        // found here too. This check prevents a second injection in that case.
        if (!hasContentView()) {
            x.view().inject(this);
        }
    }

    private boolean hasContentView() {
        // Walks from the runtime class up to, but not including, this class. That way an
        // annotation on a parent counts: BigImageActivity uses ImagePagerActivity's @ContentView.
        for (Class<?> c = getClass(); c != BaseFragmentActivity.class; c = c.getSuperclass()) {
            if (c.getAnnotation(ContentView.class) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removed from AppManager before the framework's own teardown runs.
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** 子类按id处理点击，先调用super.onClick */
    @Override
    public void onClick(View v) {
    }

    public void animStartActivity(Class<?> cls) {
        animStartActivity(new Intent(this, cls));
    }

    public void animStartActivity(Intent intent) {
        startActivity(intent);
        // overridePendingTransition takes effect only when called right after startActivity or
        // finish, so the order here matters.
        overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
    }

    public void animStartActivityForResult(Class<?> cls, int requestCode) {
        animStartActivityForResult(new Intent(this, cls), requestCode);
    }

    public void animStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
    }

    public void animFinish() {
        finish();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * Created on first use and reused for the life of the activity.
     */
    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public void toastShow(String msg) {
        AAToast.toastShow(this, msg);
    }

    public void showAlert(String msg) {
        AAShowDialog.showAlert(this, msg);
    }

    public void setStrToTv(int id, String str) {
        ((TextView) findViewById(id)).setText(str);
    }

    public void setStrToEdit(int id, String str) {
        ((EditText) findViewById(id)).setText(str);
    }

    public String getStrFrEdit(int id) {
        // Trimmed, so a field holding only spaces counts as empty in isEditEmpty. getStrFrTv does
        // not trim.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    public String getStrFrTv(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    public boolean isEditEmpty(int id) {
        return TextUtils.isEmpty(getStrFrEdit(id));
    }

    /** 有未填写的输入框时提示它的hint并返回true */
    public boolean checkHaveEditEmpty(Integer... ids) {
        // Checks ids in argument order and stops at the first empty one, so at most one toast
        // appears. The toast shows that field's hint, or "请填写完整" when it has none.
        for (Integer id : ids) {
            if (isEditEmpty(id)) {
                CharSequence hint = ((EditText) findViewById(id)).getHint();
                toastShow(TextUtils.isEmpty(hint) ? "请填写完整" : hint.toString());
                return true;
            }
        }
        return false;
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // When no view has focus, the decor view's window token is used instead.
            imm.hideSoftInputFromWindow((focus != null ? focus : getWindow().getDecorView()).getWindowToken(), 0);
        }
    }

    /** 返回用颜色资源着色的html片段，配合Html.fromHtml使用 */
    public String getColorHtmlText(int colorRes, String text) {
        // getColor returns ARGB, and the mask drops the alpha byte: 0xFF3F51B5 becomes "#3F51B5".
        return String.format("<font color='#%06X'>%s</font>", 0xFFFFFF & ContextCompat.getColor(this, colorRes), text);
    }
}
