/*
 * Shows one custom-made cart item passed in the intent under "good": its logo, whether it is a
 * sample, and its description. The back button closes the screen with animFinish.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ShoppingCarBean;
import com.lorrenia.hzy.utils.Contants;
import com.squareup.picasso.Picasso;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_custom_made_detail)
public class CustomMadeDetailActivity extends BaseFragmentActivity {
    private ShoppingCarBean bean;
    @ViewInject(R.id.logo_iv)
    private ImageView logoIv;
    @ViewInject(R.id.describ_tv)
    private TextView describTv;

    @ViewInject(R.id.dayang_tv)
    private TextView daYangTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the ViewInject fields and the Event handler to this activity before initView reads
        // them.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        bean = (ShoppingCarBean) getIntent().getSerializableExtra("good");
        // With no extra, the views keep their layout defaults.
        if (bean != null) {
            Picasso.with(myActivity).load(Contants.IMAGE_HOST + bean.getLogo())
                    .placeholder(R.drawable.default_image).error(R.drawable.default_image).into(logoIv);
            // Sample "1" shows "是"; any other value shows "否".
            if (bean.getSample().equals("1")) {
                daYangTv.setText("是");
            } else {
                daYangTv.setText("否");
            }
            describTv.setText(bean.getDescrib());
        }
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                animFinish();
                break;
            default:

                break;
        }
    }
}
