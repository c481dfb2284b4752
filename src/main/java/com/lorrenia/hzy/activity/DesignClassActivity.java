/*
 * Lists designer classes fetched from the DESIGN_CLASS endpoint and returns the tapped one to the
 * caller under "bean" with result code 1. The incoming "str" extra marks the class currently
 * selected by showing an icon on the row whose id matches it. mList holds the last fetched list
 * and is used both for item clicks and by the back key, which returns the whole list under "list"
 * with result code 3. Pull-to-refresh and load-more are turned off, so the list reloads only on
 * create, after the AddAddressActivity result, and after a successful delete or set-default call.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.DesignClassBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_design_class)
public class DesignClassActivity extends BaseFragmentActivity {
    @ViewInject(R.id.listview)
    ListView mListView;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;

    private AAComAdapter<DesignClassBean> adapter;
    /**
     * Replaced with a new list on each successful fetch and passed to the adapter, so click
     * positions index the same rows that are shown.
     */
    private ArrayList<DesignClassBean>mList=new ArrayList<>();

    private String mId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("选择分类");
        // May be null or empty, and then no row shows the selection icon.
        mId=getIntent().getStringExtra("str");
        //头
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setPureScrollModeOn(false);
        adapter = new AAComAdapter<DesignClassBean>(myActivity, R.layout.item_design_class) {
            @Override
            public void convert(AAViewHolder holder, DesignClassBean bean) {
                TextView name_tv=holder.getTextView(R.id.name_tv);
                ImageView iv = holder.getImage(R.id.iv);
                name_tv.setText(bean.getClass_name());

                if(!TextUtils.isEmpty(mId)){
                    // The numeric id is turned into text before comparing, e.g. id 5 becomes "5"
                    // and matches a "str" extra of "5".
                    if(mId.equals(bean.getId() + "")){
                        iv.setVisibility(View.VISIBLE);
                    }else{
                        iv.setVisibility(View.GONE);
                    }
                }else{
                    iv.setVisibility(View.GONE);
                }

            }
        };
        adapter.setEmptyIcon(R.drawable.empty_addr);
        adapter.setEmptyAlert("还没有设计师分类哟~");
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent= new Intent();
                intent.putExtra("bean",mList.get(position));
                // Result code 1 tells the caller that a class was picked; the back key uses 3
                // instead.
                setResult(1,intent);
                animFinish();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                noReq=false;
                getHttpData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
            }
        });
        getHttpData();
    }
    @Event(value = {R.id.add_tv}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add_tv:
                animStartActivityForResult(AddAddressActivity.class, 1);
                break;
        }
    }

    public void getHttpData() {
        JSONObject ob = new JSONObject();
        // This list is requested without a user token.
        Ahttp ahttp = new Ahttp(myActivity, Contants.DESIGN_CLASS, ob.toString(),"");
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject object = new JSONObject(responseInfo);
                        mList=new ArrayList<>();
                        // "data" must be an array; each element is mapped to a DesignClassBean
                        // through Gson.
                        final JSONArray jsonArray = (JSONArray) object.get("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DesignClassBean bean=new DesignClassBean();
                            bean=new Gson().fromJson(jsonObject.toString(),DesignClassBean.class);
                            mList.add(bean);
                        }
                        adapter.resetData(mList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the refresh header once the request has finished.
                refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * Posts the address id with the user token to DEL_ADDRESS and reloads the class list on
     * success.
     */
    public void delateHttpData(int addressid) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("addressId", addressid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.DEL_ADDRESS, ob.toString(),SpUtils.getStr(myActivity,"userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    getHttpData();
                }
            }
        });
    }

    /**
     * Posts the address id to SET_DEFAULT_ADDRESS and reloads the class list on success.
     */
    public void setDefaultHttpData(int addressid) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("addressId", addressid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.SET_DEFAULT_ADDRESS, ob.toString(),SpUtils.getStr(myActivity,"userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    getHttpData();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after returning from AddAddressActivity, whatever its result code.
        if (requestCode == 1) {
            getHttpData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back returns the current mList with result code 3 and consumes the event; every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("list", mList);
            setResult(3, intent);
            finish();
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
