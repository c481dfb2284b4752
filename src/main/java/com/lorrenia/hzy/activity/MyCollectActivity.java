/*
 * Shows the signed-in user's favourited goods in a paged, pull-to-refresh list and lets them
 * remove favourites one at a time or in bulk. getHttpData fetches the page held in
 * adapter.nextpage. It replaces the list on page 1 and appends on later pages, while refresh and
 * load-more only change that number before calling it. An edit toggle in the title bar switches
 * each row from share and cancel buttons to a checkbox. Checked rows gather in mCancelList, which
 * the delete button joins into a comma-separated id string for cancelcollectGood, and a successful
 * cancel reloads the list from page 1.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.CollectBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_collect)
public class MyCollectActivity extends BaseFragmentActivity {


    @ViewInject(R.id.listview)
    ListView mListView;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.delect_tv)
    TextView delect_tv;
    @ViewInject(R.id.all_tv)
    TextView all_tv;
    @ViewInject(R.id.all_checkbox)
    CheckBox all_checkbox;

    @ViewInject(R.id.rl_edit)
    RelativeLayout rl_edit;
    private AAComAdapter<CollectBean> adapter;
    public static final int Collect = 19;

    /**
     * Every row loaded so far across pages; it is rebuilt on page 1 and extended on later pages,
     * so its size is what the select-all check compares against.
     */
    private ArrayList<CollectBean> mList = new ArrayList<CollectBean>();
    /**
     * Rows checked for bulk removal in edit mode; filled by row checkboxes or select-all, and
     * emptied when edit mode ends or after a cancel made in edit mode.
     */
    private ArrayList<CollectBean> mCancelList = new ArrayList<CollectBean>();
    /**
     * True while the list shows checkboxes; convert reads it on every bind to choose which row
     * controls are visible and the image margin.
     */
    private boolean isEdit = false;
    private TextView submitTv;
    private UserBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("我的收藏");
        submitTv = mTitleBar.getAction();
        submitTv.setText("编辑");
        // Null when no user info string is stored; the price choice in convert reads it when the
        // is_login flag is set.
        mUserBean = getUserInfo();

        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        initAdapter();
        // Paging starts at 1; getHttpData sends this number and treats 1 as a full reload.
        adapter.nextpage = 1;
        mListView.setAdapter(adapter);

        getHttpData();


        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips edit mode, and notifyDataSetChanged rebinds all rows so convert
                // swaps the controls; leaving edit mode drops the pending selection.
                if (!isEdit) {
                    isEdit = true;
                    submitTv.setText("取消");
                    rl_edit.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();

                } else {
                    isEdit = false;
                    submitTv.setText("编辑");
                    rl_edit.setVisibility(View.GONE);
                    mCancelList.clear();

                    adapter.notifyDataSetChanged();

                }


            }
        });


        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Requests the next page; if that request fails, onError steps the number back so
                // a later load-more asks for the same page again.
                adapter.nextpage = adapter.nextpage + 1;
                getHttpData();
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                adapter.nextpage = 1;
                getHttpData();

            }
        });


        all_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking select-all marks every loaded row and makes mCancelList a full copy of
                // mList, so a later delete covers all loaded rows.
                if (isChecked) {
                    for (int i = 0; i < mList.size(); i++) {
                        CollectBean collectBean = mList.get(i);
                        collectBean.setCollect(true);
                        // Removing and reinserting at index i keeps the row at the same position.
                        mList.remove(i);
                        mList.add(i, collectBean);
                    }
                    mCancelList.clear();
                    mCancelList.addAll(mList);
                } else {
                    // The flags and the selection are cleared only when every item was selected. A row uncheck,
                    // which lowers mCancelList first, leaves the other rows checked.
                    if (mList.size() == mCancelList.size()) {
                        for (int i = 0; i < mList.size(); i++) {
                            CollectBean collectBean = mList.get(i);
                            collectBean.setCollect(false);
                            mList.remove(i);
                            mList.add(i, collectBean);
                        }
                        mCancelList.clear();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Event(type = View.OnClickListener.class, value = {R.id.delect_tv, R.id.top_back_iv})
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.top_back_iv:
                animFinish();
                break;

            case R.id.delect_tv:
                // An empty selection shows a toast asking for at least one item and sends no
                // request.
                if (mCancelList.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (CollectBean entry : mCancelList) {
                        builder.append(entry.getId()).append(",");
                    }
                    String s = builder.toString();
                    if (!TextUtils.isEmpty(s)) {
                        // Drops the trailing comma: ids 5 and 9 build 5,9, and are sent as 5,9.
                        s = s.substring(0, s.length() - 1);
                        cancelcollectGood(s);
                    }


                } else {
                    AAToast.toastShow(myActivity, "至少选择一个商品");
                }

                break;

        }
    }

    private void initAdapter() {
        // Binds one favourite row; it runs for each visible row and again on every
        // notifyDataSetChanged, so it sets every per-row view state and listener each time.
        adapter = new AAComAdapter<CollectBean>(myActivity, R.layout.item_collect) {
            @Override
            public void convert(final AAViewHolder holder, final CollectBean bean) {


                long fav_time = bean.getFav_time();
                // fav_time is passed to Date as milliseconds and shown as month and day only.
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd");
                holder.setText(R.id.time_tv, sdf.format(new Date(fav_time)));

                TextView name_tv = holder.getTextView(R.id.name_tv);

                name_tv.setText(TextUtils.isEmpty(bean.getGoods_name()) ? "" : bean.getGoods_name());


                TextView price_tv = holder.getTextView(R.id.price_tv);

                // Logged-in users whose role is "2" and whose authStatus is 2 see the promise
                // price; everyone else sees the regular goods price.
                if (SpUtils.getBool(myActivity, "is_login")) {
                    if (mUserBean.getRole().equals("2") && mUserBean.getAuthStatus() == 2) {
                        price_tv.setText("¥" + Tool.priceFormat(bean.getGoodsPromisePrice()));
                    } else {
                        price_tv.setText("¥" + Tool.priceFormat(bean.getGoodsPrice()));
                    }
                } else {
                    price_tv.setText("¥" + Tool.priceFormat(bean.getGoodsPrice()));
                }


                ImageView iv = holder.getImage(R.id.lift_iv);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                // In edit mode the image loses its 10dp left margin while the ly area becomes
                // visible beside it.
                lp.setMargins(isEdit ? 0 : Tool.dip2px(myActivity, 10), 0, 0, 0);
                iv.setLayoutParams(lp);
                String goods_image = bean.getGoods_image();

                if (TextUtils.isEmpty(goods_image)) {
                    Glide.with(myActivity).load(R.drawable.default_grid_img).centerCrop().into(iv);
                } else {
                    // Relative image paths get IMAGE_HOST prefixed; anything starting with http,
                    // https included, is used as it is.
                    if (!goods_image.startsWith("http")) {
                        goods_image = Contants.IMAGE_HOST + bean.getGoods_image();
                    }
                    Glide.with(myActivity).load(goods_image).centerCrop().error(R.drawable.login_logo).placeholder(R.drawable.login_logo)
                            .into(iv);
                }

                holder.getView(R.id.tv_cancel_collect).setVisibility(isEdit ? View.GONE : View.VISIBLE);
                holder.getView(R.id.iv_share).setVisibility(isEdit ? View.GONE : View.VISIBLE);
                holder.getView(R.id.ly).setVisibility(isEdit ? View.VISIBLE : View.GONE);


                CheckBox checkbox = holder.getCheckBox(R.id.checkbox);

                // The old listener is detached first because rows are recycled; otherwise
                // setChecked would fire it with this row's state and change another bean and
                // mCancelList.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(bean.isCollect());
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            bean.setCollect(true);
                            mCancelList.add(bean);
                            // Select-all is checked only when every loaded row is selected, e.g. 3
                            // of 3; its own listener then re-marks all rows and copies mList into
                            // mCancelList.
                            all_checkbox.setChecked(!(mList.size() != mCancelList.size()));


                        } else {
                            bean.setCollect(false);
                            mCancelList.remove(bean);
                            all_checkbox.setChecked(false);
                        }
                        adapter.notifyDataSetChanged();

                    }
                });


                // Captures the possibly host-prefixed URL for use in the share click.
                final String finalGoods_image = goods_image;
                holder.getView(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (finalGoods_image != null) {
                            // The share link is built from HOST plus /share/goods/ and the goods
                            // id with a .cs ending.
                            AACom.showShare(myActivity, bean.getGoods_name(), "", Contants.HOST + "/share/goods/" + bean.getGoods_id() + ".cs", finalGoods_image);

                        } else {
                            AACom.showShare(myActivity, bean.getGoods_name(), "", Contants.HOST + "/share/goods/" + bean.getGoods_id() + ".cs", "");

                        }
                    }
                });
                holder.getView(R.id.tv_cancel_collect).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes just this favourite by its favourite id, not its goods id.
                        cancelcollectGood(bean.getId() + "");
                    }
                });

                holder.getView(R.id.lift_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the image opens the goods detail screen with the goods id under
                        // the key good_id.
                        Intent intent = new Intent(myActivity, GiftDetailActivity.class);
                        intent.putExtra("good_id", bean.getGoods_id());
                        animStartActivity(intent);
                    }
                });

            }
        };
        // Shown by the adapter when the list has no rows.
        adapter.setEmptyIcon(R.drawable.empty_collect);
        adapter.setEmptyAlert("还没有收藏内容哟~");
    }


    /**
     * Posts the page number with the stored user token; the callback merges the result into mList
     * and the adapter and decides whether load-more stays enabled.
     */
    public void getHttpData() {
        JSONObject ob = new JSONObject();

        try {

            ob.put("page", adapter.nextpage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp request = new Ahttp(myActivity, Contants.MY_COLLECT_LIST, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        request.send(new ArequestCallBack<String>(myActivity, request) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.i("MyCollectActivity", "获取个人收藏商品列表" + responseInfo);
                // isError is read after the base callback has handled the response; when it is
                // set, the list is left unchanged.
                if (isError)
                    return;
                try {
                    JSONObject ob = new JSONObject(responseInfo);
                    // pageList holds the page just fetched, and mList keeps every loaded row.
                    // Select-all and the all-selected checks work on mList.
                    ArrayList<CollectBean> pageList = new ArrayList<CollectBean>();
                    JSONObject object = (JSONObject) ob.get("data");
                    int total = object.getInt("total");
                    int pageTotal = object.getInt("pageTotal");
                    JSONArray jsonArray = (JSONArray) object.get("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CollectBean bean = new CollectBean();
                        bean = new Gson().fromJson(jsonObject.toString(), CollectBean.class);
                        pageList.add(bean);
                    }
                    // Page 1 replaces both mList and the adapter data, with mList built as a
                    // separate copy of pageList; later pages append the same rows to both.
                    if (adapter.nextpage == 1) {
                        mList = new ArrayList<CollectBean>(pageList);
                        adapter.resetData(pageList);
                    } else {
                        mList.addAll(pageList);
                        adapter.addData(pageList);
                    }
                    // Load-more stays on while the fetched page is at most pageTotal; with
                    // pageTotal 2 it is still on after page 2 and turns off after a page 3
                    // request.
                    refreshLayout.setEnableLoadmore(adapter.nextpage <= pageTotal);


                    // The header shows the server total, not the count of rows loaded, and is
                    // hidden when that total is 0.
                    all_tv.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
                    all_tv.setText(Html.fromHtml(getColorHtmlText(R.color.black_main, "全部宝贝(") + getColorHtmlText(R.color.red, total + "") + getColorHtmlText(R.color.black_main, ")")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Both are ended because the same request serves pull-to-refresh and load-more.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();

            }

            @Override
            public void onError(Throwable throwable, boolean onCallback) {
                super.onError(throwable, onCallback);
                // A failed page 1 refills the adapter from a copy of mList; a failed later page
                // rolls nextpage back by one.
                if (adapter.nextpage == 1) {
                    adapter.resetData(new ArrayList<CollectBean>(mList));
                } else {
                    adapter.nextpage = adapter.nextpage - 1;
                }

            }

        });

    }


    /**
     * Sends one favourite id or a comma-separated list of them as favIds; on success it toasts,
     * resets paging to 1 and reloads the whole list.
     */
    public void cancelcollectGood(String s) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("favIds", s);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        noReq = false;

        Ahttp request = new Ahttp(myActivity, Contants.COLLECT_CANCLE, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        request.send(new ArequestCallBack<String>(myActivity, request) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (isError)
                    return;
                AAToast.toastShow(myActivity, "取消收藏成功");
                adapter.nextpage = 1;
                // The removed rows are gone after the reload, so the pending selection is dropped
                // while in edit mode.
                if (isEdit)
                    mCancelList.clear();
                getHttpData();
            }
        });
    }

    /**
     * Parses the userInfo string saved through SpUtils with Gson, returning null when none is
     * stored.
     */
    private UserBean getUserInfo() {
        UserBean userBean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return userBean;
    }


}
