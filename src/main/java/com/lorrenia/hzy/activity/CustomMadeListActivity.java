/*
 * Lists the custom-made cart items passed in the intent under "good" as a List<ShoppingCarBean>.
 * Each row shows the SKU name, description and logo. Tapping a row opens CustomMadeDetailActivity
 * with that item under the same "good" key, which is the key the detail screen reads. The back
 * button closes with animFinish.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ShoppingCarBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Contants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_custom_made_list)
public class CustomMadeListActivity extends BaseFragmentActivity {
    @ViewInject(R.id.listview)
    private ListView listView;
    /**
     * The empty list is replaced in initView by the intent extra, which becomes the adapter's
     * data.
     */
    private List<ShoppingCarBean> goods = new ArrayList<>();
    private AAComAdapter<ShoppingCarBean> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the listview field and the back handler before initView sets the adapter.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Unchecked cast; the extra must have been put as a serializable list of ShoppingCarBean.
        goods = (List<ShoppingCarBean>) getIntent().getSerializableExtra("good");
        // The list is handed to the adapter when it is built, so the rows come straight from the
        // intent.
        adapter = new AAComAdapter<ShoppingCarBean>(myActivity, R.layout.custom_made_list_item, goods) {
            @Override
            public void convert(AAViewHolder holder, final ShoppingCarBean mt) {
                holder.setText(R.id.name_tv, mt.getSku_name());
                holder.setText(R.id.content_tv, mt.getDescrib());
                Picasso.with(myActivity).load(Contants.IMAGE_HOST + mt.getLogo())
                        .placeholder(R.drawable.default_image).error(R.drawable.default_image).into(holder.getImage(R.id.logo_iv));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, CustomMadeDetailActivity.class);
                        // Passes the tapped item under "good", matching the key
                        // CustomMadeDetailActivity reads.
                        intent.putExtra("good", mt);
                        animStartActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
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
