/*
 * Lets the user pick one subcategory from a list handed over by the previous screen. onCreate sets
 * the title from the gcName extra, builds the adapter and row touch handling in initView, and then
 * initData parses the mydata JSON extra into ShopClassSubData rows. Tapping a row posts that item
 * on the default EventBus, closes Demand_Add_Choice_Type_Activity and finishes this screen.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ShopClassSubData;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.AppManager;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/*
   选择类别
 */
@ContentView(value = R.layout.activity_demand_add_choice_type)
public class Demand_Add_Choice_Type2_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.listview)
    ListView lv_custom_made;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh_custom_made;


    AAComAdapter<ShopClassSubData> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing title or a failure while setting it is printed and swallowed, so the list
            // still loads.
            mTitleBar.setTitle(getIntent().getStringExtra("gcName"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
        initData();
    }

    private void initView() {
        refresh_custom_made.setPureScrollModeOn(true);


        adapter = new AAComAdapter<ShopClassSubData>(myActivity, R.layout.demand_add_choice_type_item) {
            @Override
            public void convert(final AAViewHolder holder, ShopClassSubData mt) {
                holder.setText(R.id.tv_name, mt.gcName);
                // Each bind resets the icon to unchecked, because a recycled row may still show
                // the pressed icon.
                holder.getImage(R.id.iv_default).setImageResource(R.drawable.default_check);
                // Shows the checked icon only while the finger is down; any other action,
                // including a move or a cancel, restores the default icon. The press is consumed
                // so the row gets the later events, and a release is passed to the ListView as an item click.
                holder.getConvertView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            holder.getImage(R.id.iv_default).setImageResource(R.drawable.select_check);
                        } else {
                            holder.getImage(R.id.iv_default).setImageResource(R.drawable.default_check);
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                int position = lv_custom_made.getPositionForView(v);
                                if (position != AdapterView.INVALID_POSITION) {
                                    lv_custom_made.performItemClick(v, position, lv_custom_made.getItemIdAtPosition(position));
                                }
                            }
                        }
                        return true;
                    }
                });

            }
        };
        lv_custom_made.setAdapter(adapter);
        lv_custom_made.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected ShopClassSubData is itself the event, so subscribers receive it by
                // type; the earlier type screen is closed so that going back skips it.
                EventBus.getDefault().post(adapter.getItem(position));
                AppManager.getInstance().killActivity(Demand_Add_Choice_Type_Activity.class);
                animFinish();
            }
        });


    }

    public void initData() {
        // The extra is parsed only while the adapter is empty, so calling initData again keeps the
        // rows it already has.
        if (adapter.mDatas .size() <= 0) {
            // The TypeToken keeps the element type of the generic List, so Gson builds
            // ShopClassSubData objects instead of plain maps.
            List<ShopClassSubData> list = AACom.getGson().fromJson(getIntent().getStringExtra("mydata"),
                    new TypeToken<List<ShopClassSubData>>() {
                    }.getType());
            adapter.resetData(list);
        }


    }


}
