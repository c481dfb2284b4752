/*
 * Shows the signed-in user's shipping addresses in a pull-to-refresh list, where each address can
 * be made the default, deleted, edited, or a new one added. getHttpData fetches the list with the
 * stored user token, rebuilds mList and hands it to the adapter. The delete and set-default
 * requests call getHttpData again when they succeed, and so does every return from the add/edit
 * screen opened with request code 1. Tapping a row sends that one address back to the caller with
 * result code 1. The title-bar back arrow and the hardware back key both send back the whole
 * current list with result code 3.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.MyAddressBean;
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

/**
 * 收货地址管理
 *
 */
@ContentView(R.layout.activity_address_manager)
public class AddrassManagerActivity extends BaseFragmentActivity {

    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;

    private AAComAdapter<MyAddressBean> adapter;
    /**
     * Holds the addresses from the last successful load. The back handlers and row clicks read
     * from this list, so it must stay in step with what the adapter shows.
     */
    private ArrayList<MyAddressBean> mList = new ArrayList<MyAddressBean>();
    /**
     * Shown only when at least one address exists. When the list is empty, the adapter's empty
     * view supplies its own add button instead.
     */
    @ViewInject(R.id.add_tv)
    TextView add_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("收货地址");
        // Returns the current list with result code 3, the same as onKeyDown does. The caller
        // therefore sees any deletions or default changes made here.
        mTitleBar.getBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ArrayList implements Serializable, so this picks the Serializable overload of
                // putExtra.
                intent.putExtra("list", mList);
                setResult(3, intent);
                finish();
            }
        });
        // Only pull-down refresh is enabled. Load-more is turned off because getHttpData brings
        // the whole list in one request.
        GiftRefreshView refreshView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(refreshView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPureScrollModeOn(false);


        // convert fills one row per address and wires the row's default icon, delete button and
        // edit button to that row's bean.
        adapter = new AAComAdapter<MyAddressBean>(myActivity, R.layout.item_address_manager) {

            @Override
            public void convert(AAViewHolder holder, final MyAddressBean bean) {


                holder.getPosition();
                TextView name_tv = holder.getTextView(R.id.name_tv);
                TextView phone_tv = holder.getTextView(R.id.phone_tv);
                TextView address_tv = holder.getTextView(R.id.address_tv);
                TextView edit_tv = holder.getTextView(R.id.edit_tv);
                TextView delete_tv = holder.getTextView(R.id.delete_tv);
                ImageView iv_default = holder.getImage(R.id.iv_default);
                // An is_default value of "0" means the address is not the default: it shows
                // default_check and the icon becomes actionable. Any other value shows
                // select_check.
                if (bean.getIs_default().equals("0")) {
                    iv_default.setImageResource(R.drawable.default_check);
                } else {
                    iv_default.setImageResource(R.drawable.select_check);
                }

                name_tv.setText(bean.getName());
                phone_tv.setText(bean.getMob_phone());
                // Area text and street address are joined by two spaces.
                address_tv.setText(bean.getArea_info() + "  " + bean.getAddress());
                iv_default.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only a non-default address sends the set-default request. The reload
                        // after success then redraws every row's icon.
                        if (bean.getIs_default().equals("0"))
                            setDefaultHttpData(bean.getAddress_id());
                    }
                });
                delete_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The delete request is sent straight away with no confirmation, and the
                        // list reloads on success.
                        delateHttpData(bean.getAddress_id());


                    }
                });
                edit_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(myActivity, AddAddressActivity.class);
                        // The bean and a from value of 1 go to AddAddressActivity. Request code 1
                        // makes onActivityResult reload the list when that screen returns.
                        intent.putExtra("bean", bean);
                        intent.putExtra("from",1);
                        animStartActivityForResult(intent, 1);
                    }
                });
            }

        };

        // Empty state: an icon, a message, and an action button that opens the add screen under
        // the same request code 1.
        adapter.setEmptyIcon(R.drawable.empty_addr);
        adapter.setEmptyAlert("还没有添加收货地址哟~");
        Button action = adapter.getAction("添加地址");
        action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animStartActivityForResult(AddAddressActivity.class, 1);
            }
        });
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(myActivity, AddAddressActivity.class);
                // The position is used to index mList, so the picked address is correct only while
                // mList matches the adapter's data.
                intent.putExtra("bean", mList.get(position));
                setResult(1, intent);
                animFinish();

            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // noReq is an inherited field and is cleared before each pull-to-refresh load.
                noReq = false;
                getHttpData();
            }
        });
        // First load when the screen opens; after that, loads come from refresh, actions and
        // returns.
        getHttpData();
    }

    /**
     * xUtils binds this to clicks on add_tv. The base onClick runs first, then the add screen
     * opens with request code 1.
     */
    @Event(value = {R.id.add_tv}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add_tv:
                animStartActivityForResult(AddAddressActivity.class, 1);
                break;
        }
    }

    // 请求网络
    public void getHttpData() {
        // The body is an empty JSON object, so the server identifies the user only by the
        // "userToken" value stored through SpUtils.
        JSONObject ob = new JSONObject();
        Ahttp httpRequest = new Ahttp(myActivity, Contants.MY_ADDRESS, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // isError is set by super.onSuccess; when it is true, mList and the adapter keep
                // their previous contents.
                if (!isError) {
                    try {
                        JSONObject jObject = new JSONObject(responseInfo);
                        mList = new ArrayList<>();
                        // The "data" field is cast to an array, and each element is converted to a
                        // MyAddressBean through Gson.
                        JSONArray jsonArray = (JSONArray) jObject.get("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            MyAddressBean myAddressBean = new MyAddressBean();
                            myAddressBean = new Gson().fromJson(object.toString(), MyAddressBean.class);
                            mList.add(myAddressBean);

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
                refreshLayout.finishRefreshing();
                if (mList.size() == 0) {
                    add_tv.setVisibility(View.GONE);
                } else {
                    add_tv.setVisibility(View.VISIBLE);
                }


            }
        });
    }

    // 请求网络
    public void delateHttpData(int  addressid) {
        // The body is {"addressId": id}. Putting an int cannot fail here; the catch only covers
        // the checked exception.
        JSONObject ob = new JSONObject();
        try {
            ob.put("addressId",addressid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.DEL_ADDRESS, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    getHttpData();
                }

            }
        });
    }

    // 请求网络
    public void setDefaultHttpData(int  addressid) {
        // Same body shape as the delete request, sent to the set-default endpoint.
        JSONObject ob = new JSONObject();
        try {
            ob.put("addressId",addressid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.SET_DEFAULT_ADDRESS, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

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
        // resultCode is not checked, so the list reloads whether the add/edit screen saved or was
        // cancelled.
        if (requestCode == 1) {
            getHttpData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title-bar back arrow and returns true, so the base class does not also
        // handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("list", mList);
            setResult(3, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
