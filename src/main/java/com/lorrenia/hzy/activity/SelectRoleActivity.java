/*
 * Lets the user pick one of three role images or skip the choice. onCreate makes the three images
 * equal squares. A tap on an image opens a SelectRoleTipDialog with myActivity, 1 and that image's
 * role code. Skip posts the "RefreshAuthState" string on the default EventBus and finishes the
 * screen.
 */
package com.lorrenia.hzy.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.dialog.SelectRoleTipDialog;
import com.lorrenia.hzy.utils.AAMethod;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**选择角色
 */
@ContentView(R.layout.activity_select_role)
public class SelectRoleActivity extends BaseFragmentActivity {
    @ViewInject(R.id.one_iv)
    ImageView one_iv;
    @ViewInject(R.id.two_iv)
    ImageView two_iv;
    @ViewInject(R.id.three_iv)
    ImageView three_iv;
    @ViewInject(R.id.skip_tv)
    TextView skip_tv;
    private String role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each side is a third of mScreenWith after AAMethod.dip2px(80) is taken off; e.g. 1080 -
        // 240 = 840 gives 280px squares. The three images share one LayoutParams object.
        double height = (mScreenWith - AAMethod.dip2px(myActivity, 80)) / 3.0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) height, (int) height);
        one_iv.setLayoutParams(lp);
        two_iv.setLayoutParams(lp);
        three_iv.setLayoutParams(lp);
        // setFlags replaces the whole flag set of the paint with just the underline flag.
        skip_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Event(type = View.OnClickListener.class
            , value = {R.id.two_iv, R.id.one_iv, R.id.three_iv, R.id.skip_tv})
    private void getEvent(View view) {
        super.onClick(view);
        // A new dialog is built on every tap; only the three image cases set it up and show it.
        SelectRoleTipDialog dialog = new SelectRoleTipDialog();
        switch (view.getId()) {
            case R.id.two_iv:
                role = "10";
                dialog.setData(myActivity, 1, role);
                dialog.show(myActivity.getFragmentManager(), "SelectRoleTipDialog");
                break;
            case R.id.one_iv:
                role = "0";
                dialog.setData(myActivity, 1, role);
                dialog.show(myActivity.getFragmentManager(), "SelectRoleTipDialog");
                break;
            case R.id.three_iv:
                role = "2";
                dialog.setData(myActivity, 1, role);
                dialog.show(myActivity.getFragmentManager(), "SelectRoleTipDialog");
                break;
            case R.id.skip_tv:
                // Skip opens no dialog; it posts the event, then closes with finish instead of
                // animFinish.
                EventBus.getDefault().post("RefreshAuthState");
                finish();
                break;
        }
    }
}
