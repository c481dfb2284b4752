/*
 * Shows a list of top-level shop categories loaded from the server. Tapping a row opens
 * Demand_Add_Choice_Type2_Activity with that category's name and its sub-category list sent as
 * JSON under "mydata". onCreate builds the adapter before initData runs, because initData reads
 * the adapter's data list to decide whether to make a request.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ShopClassSubData;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_demand_add_choice_type)
public class Demand_Add_Choice_Type_Activity extends BaseFragmentActivity {


    @ViewInject(R.id.listview)
    ListView lv_custom_made;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh_custom_made;

    AAComAdapter<ShopClass> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        // Pure scroll mode gives the refresh layout only its over-scroll bounce; no refresh or
        // load-more handling is attached here.
        refresh_custom_made.setPureScrollModeOn(true);
        adapter = new AAComAdapter<ShopClass>(myActivity, R.layout.demand_add_choice_type_item) {
            @Override
            public void convert(AAViewHolder holder, ShopClass item) {
                holder.setText(R.id.tv_name,item.gcName);
                // Every row hides its default-marker image, so no category appears preselected.
                holder.getImage(R.id.iv_default).setVisibility(View.INVISIBLE);
            }
        };
        lv_custom_made.setAdapter(adapter);
        lv_custom_made.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(myActivity, Demand_Add_Choice_Type2_Activity.class);
                // The sub-category list travels as a JSON string, so the receiving activity must
                // parse it back into ShopClassSubData items.
                intent.putExtra("mydata",getGson().toJson(adapter.getItem(position).subData));
                intent.putExtra("gcName",adapter.getItem(position).gcName);
                animStartActivity(intent);
            }
        });
    }

    public void initData(){
        // The request is made only while the list is empty, so a call after data has arrived does
        // nothing.
        if(adapter.mDatas.size()<=0){
            Ahttp ahttp=new Ahttp(myActivity, ConInterface.ShopClassList);
            ahttp.send(new ArequestCallBack<String>(myActivity,ahttp) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    // isError and data are inherited from ArequestCallBack; the data string is
                    // parsed into categories only when isError is false.
                    if(!isError){
                        List<ShopClass> list=AACom.getGson().fromJson(data,new TypeToken<List<ShopClass>>(){}.getType());
                        adapter.resetData(list);
                    }
                }
            });
        }

    }

    /**
     * Gson target for one category; subData has no access modifier, but Gson still fills it by
     * field name.
     */
    public class ShopClass {
        public int id;
        public String gcName;
        public int gcParentId;
        public String gcIcon;
        public int gcSort;
        public String gcShow;
        public String isRed;

        List<ShopClassSubData> subData;
    }

}
