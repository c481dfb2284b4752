/*
 * Shows the goods of a first-level category, passed in the intent as "bean", in a two-column grid,
 * with a strip of second-level category labels above it. onCreate builds the grid adapter and
 * pull-to-refresh, then calls getHttpData. That call loads goods under the parent id together with
 * the second-level classes, fills the adapter, and rebuilds the label strip through setClassify.
 * Tapping a label stores twobean and calls getHttpData1 to load that class's goods; refresh and
 * load-more fetch nothing until twobean is set. Both requests share paging through
 * adapter.nextpage: page 1 replaces the adapter's data and later pages append to it.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.CLassifyOneBean;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;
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

@ContentView(R.layout.activity_classification)
public class ClassificationActivity extends BaseFragmentActivity {

    @ViewInject(R.id.classification_ly)
    LinearLayout classification_ly;

    @ViewInject(R.id.gridview)
    GridView mGridView;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    /**
     * Created in onCreate before the adapter, because convert uses it for every cell image.
     */
    private XutilsImageLoader loader;
    //传递过来的一级列表
    private CLassifyOneBean bean;
    // 二级搜索的商品数据
    private ArrayList<GoodBean> mList = new ArrayList<>();
    private AAComAdapter<GoodBean> adapter;
    //二级分类
    private ArrayList<CLassifyOneBean> mClassifyTwoList = new ArrayList<>();
    //点击分类三级
    private CLassifyOneBean twobean;

    /**
     * Parallel to mClassifyTwoList, so the same index names the same category in both.
     */
    TextView[] classifyText;
    /**
     * Reset to 0 in setClassify and incremented once per label, so it equals the loop index in
     * each pass.
     */
    int index = 0;

    /**
     * Null when no "userInfo" string is stored; convert reads its role only when "is_login" is
     * true.
     */
    private UserBean mUserBean;
    private int index1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set only when the extra is present and has a non-empty name.
        bean = (CLassifyOneBean) getIntent().getSerializableExtra("bean");
        if (bean != null && !TextUtils.isEmpty(bean.getGcName())) {
            mTitleBar.setTitle(bean.getGcName());
        }
        mUserBean = getUserInfo();
        loader = new XutilsImageLoader();
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        // Two square cells per row after 30 dp of spacing; if 30 dp comes to 90 px on a 1080
        // px-wide screen, each cell is (1080 - 90) / 2 = 495 px square.
        double ww = (mScreenWith - AAMethod.dip2px(myActivity, 30)) / 2.0;
        // One params object is shared by every cell and is final so the anonymous adapter can use
        // it.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) ww, (int) ww);
        adapter = new AAComAdapter<GoodBean>(myActivity, R.layout.item_gift) {

            @Override
            public void convert(AAViewHolder holder, final GoodBean bean) {
                ImageView iv = holder.getImage(R.id.lift_iv);
                iv.setLayoutParams(lp);
                holder.getPosition();
                ImageView lift_iv = holder.getImage(R.id.lift_iv);
                TextView salse_num_tv = holder.getTextView(R.id.salse_num_tv);
                TextView name_tv = holder.getTextView(R.id.name_tv);
                TextView price_tv = holder.getTextView(R.id.price_tv);
                TextView point_tv = holder.getTextView(R.id.point_tv);
                TextView mode_tv = holder.getTextView(R.id.mode_tv);
                // Only made type "2" shows the mode label; the else branch hides it so a recycled
                // cell does not keep it.
                if (bean.getMadeType().equals("2")) {
                    mode_tv.setVisibility(View.VISIBLE);
                } else {
                    mode_tv.setVisibility(View.GONE);
                }
                loader.displayImage(myActivity, Contants.IMAGE_HOST + bean.getGoodsImage(),
                        lift_iv);
                name_tv.setText(bean.getGoodsName());
                // The promise price shows only for a logged-in user whose role is "2" and whose
                // auth status is 2; every other case shows the regular price.
                if (SpUtils.getBool(myActivity, "is_login")) {
                    if (mUserBean.getRole().equals("2") && mUserBean.getAuthStatus() == 2) {
                        price_tv.setText(Tool.priceFormat(bean.getGoodsPromisePrice()));
                    } else {
                        price_tv.setText(Tool.priceFormat(bean.getGoodsPrice()));
                    }
                } else {
                    price_tv.setText(Tool.priceFormat(bean.getGoodsPrice()));
                }
                point_tv.setText("积分：" + bean.getGoodsPoints());
                salse_num_tv.setText("销量：" + bean.getSaleNum());
                // Clicking the whole cell opens GiftDetailActivity with this good's id under
                // "good_id".
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, GiftDetailActivity.class);
                        intent.putExtra("good_id", bean.getId());
                        animStartActivity(intent);
                    }
                });

            }
        };
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                AAToast.toastShow(myActivity, "显示" + String.valueOf(adapter.mDatas));
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more advances the page only when a second-level class is chosen; otherwise
                // it ends the spinner at once so it does not hang.
                noReq = false;
                if (twobean != null) {
                    adapter.nextpage++;
                    getHttpData1();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Refresh always restarts at page 1, so the response replaces the grid rather than
                // appending to it.
                adapter.nextpage = 1;
                noReq = false;
                if (twobean != null) {
                    getHttpData1();
                } else {
                    refreshLayout.finishRefreshing();
                }
            }

        });
        // Initial load of the parent category's goods and its second-level classes.
        getHttpData();
    }

    @Event(value = {R.id.top_back_iv}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Only the top back icon is bound here, and it closes the screen with animFinish.
            case R.id.top_back_iv:
                animFinish();
                break;
        }
    }

    /**
     * 全部分类
     */
    public void getHttpData() {

        JSONObject ob = new JSONObject();
        try {
            // Body is {"parentId": first-level id, "page": current page}.
            ob.put("parentId", bean.getId());
            ob.put("page", adapter.nextpage);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.CLASSIFY_TWO_SEARCH_GOODS_LIST, ob.toString(), "");
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // Parses only when the callback's isError flag is false.
                if (!isError) {
                    mList = new ArrayList<GoodBean>();
                    mClassifyTwoList = new ArrayList<CLassifyOneBean>();
                    try {
                        JSONObject ob = new JSONObject(res);
                        GoodBean cc = null;
                        mList = new ArrayList<GoodBean>();
                        JSONObject object = (JSONObject) ob.get("data");
                        JSONArray jsonArray = (JSONArray) object.get("goodsList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            cc = new GoodBean();
                            Gson gson = new Gson();
                            // Each element of "goodsList" is mapped by Gson straight into a
                            // GoodBean.
                            GoodBean bean = gson.fromJson(jsonObject.toString(), GoodBean.class);
                            mList.add(bean);
                        }
                        // Page 1 replaces the grid contents; any higher page appends.
                        if (adapter.nextpage == 1)
                            adapter.resetData(mList);
                        else
                            adapter.addData(mList);
                        // The class list is read after the goods, so a JSONException while parsing
                        // goods also skips rebuilding the label strip.
                        JSONArray jsonArray1 = (JSONArray) object.get("classList");
                        CLassifyOneBean bb = null;
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject = jsonArray1.getJSONObject(i);
                            bb = new CLassifyOneBean();
                            Gson gson = new Gson();
                            CLassifyOneBean bean = gson.fromJson(jsonObject.toString(), CLassifyOneBean.class);
                            mClassifyTwoList.add(bean);
                        }
                        setClassify();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops both spinners whatever the outcome, since either gesture may have started
                // this request.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * 三级商品的搜索
     */
    public void getHttpData1() {

        JSONObject ob = new JSONObject();
        try {
            // Body is {"classId": chosen second-level id, "page": current page}; callers set
            // twobean before calling.
            ob.put("classId", twobean.getId());
            ob.put("page", adapter.nextpage);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.SEARCH_GOODS_LIST1, ob.toString(), "");
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            // Per-request flag, set only after the adapter has actually received the page.
            private boolean pageLoaded = false;

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    mList = new ArrayList<GoodBean>();
                    try {
                        JSONObject ob = new JSONObject(res);
                        GoodBean cc = null;
                        mList = new ArrayList<GoodBean>();
                        JSONObject object = (JSONObject) ob.get("data");
                        // This endpoint returns its goods under "results" rather than "goodsList".
                        JSONArray jsonArray = (JSONArray) object.get("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            cc = new GoodBean();
                            Gson gson = new Gson();
                            GoodBean bean = gson.fromJson(jsonObject.toString(), GoodBean.class);
                            mList.add(bean);
                        }
                        if (adapter.nextpage == 1)
                            adapter.resetData(mList);
                        else
                            adapter.addData(mList);
                        pageLoaded = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Rolls back a failed load-more so the next one retries the same page; for
                // example, if page 3 fails, nextpage drops to 2, and the next load-more asks for 3
                // again. Page 1 is never decremented.
                if (!pageLoaded && adapter.nextpage > 1) {
                    adapter.nextpage--;
                }
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });

    }

    public void setClassify() {
        // Clears the old labels so repeated responses do not stack duplicates.
        classification_ly.removeAllViews();
        index = 0;
        LayoutInflater factory = LayoutInflater.from(myActivity);
        classifyText = new TextView[mClassifyTwoList.size()];
        for (int i = 0; i < mClassifyTwoList.size(); i++) {
            View v1 = factory.inflate(R.layout.item_classify_two, null);
            classifyText[index] = (TextView) v1.findViewById(R.id.name_tv);
            // The tag carries the list index that the click listener uses to look up the category.
            classifyText[index].setTag(i);
            classifyText[index].setText(mClassifyTwoList.get(i).getGcName());
            classification_ly.addView(v1);
            /* 设置第一个分类为选中 */
            if (i == 0) {
                classifyText[i].setTextColor(getResources().getColor(R.color.red));
            }
            index++;
            classifyText[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a label resets to page 1, loads that class, then paints the tapped
                    // label red and all others black_main.
                    int tag = (Integer) v.getTag();
                    twobean = mClassifyTwoList.get(tag);
                    adapter.nextpage = 1;
                    getHttpData1();
                    for (int j = 0; j < mClassifyTwoList.size(); j++) {
                        if (j == tag)
                            classifyText[j].setTextColor(getResources().getColor(R.color.red));
                        else
                            classifyText[j].setTextColor(getResources().getColor(R.color.black_main));
                    }
                }
            });
        }
    }

    /**
     * Returns null when the stored "userInfo" string is empty; otherwise Gson parses it into a
     * UserBean.
     */
    private UserBean getUserInfo() {
        UserBean userBean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            Gson gson = new Gson();
            userBean = gson.fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return userBean;
    }
}
