/*
 * Offers two role choices and opens a SelectRoleTipDialog for the one tapped. The dialog gets
 * myActivity, 0 and a role code: "10" for two_auth_btn and "2" for three_auth_btn. The back icon
 * closes the screen, and so does any result that comes back for request code 1.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.dialog.SelectRoleTipDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_select_auth)
public class SelectAuthActivity extends BaseFragmentActivity {
    @ViewInject(R.id.top_bar)
    RelativeLayout top_bar;
    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;
    @ViewInject(R.id.app_title_text)
    TextView app_title_text;
    @ViewInject(R.id.app_title_action)
    ImageView app_title_action;
    @ViewInject(R.id.two_auth_btn)
    Button two_auth_btn;
    @ViewInject(R.id.auth_btn)
    Button auth_btn;
    private String role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The top bar colour is set in code from top_title_bar_bg after the layout has been bound.
        top_bar.setBackgroundColor(getResources().getColor(R.color.top_title_bar_bg));
    }

    /**
     * three_auth_btn has no injected field; it is matched here only by its id.
     */
    @Event(type = View.OnClickListener.class
            , value = {R.id.app_title_back, R.id.two_auth_btn, R.id.three_auth_btn})
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.app_title_back:
                animFinish();
                break;
            case R.id.two_auth_btn:
                role = "10";
                SelectRoleTipDialog dialog_fragment = new SelectRoleTipDialog();
                dialog_fragment.setData(myActivity, 0, role);
                dialog_fragment.show(myActivity.getFragmentManager(), "SelectRoleTipDialog");
                break;
            case R.id.three_auth_btn:
                role = "2";
                SelectRoleTipDialog dialog_fragment1 = new SelectRoleTipDialog();
                dialog_fragment1.setData(myActivity, 0, role);
                dialog_fragment1.show(myActivity.getFragmentManager(), "SelectRoleTipDialog");
                break;

        }
    }

    /**
     * Only request code 1 is handled, and it closes the screen whatever the result code or data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (requestCode == 1) {
                animFinish();
            }
        }
    }

}
