/*
 * Shows a paged list of point or exchange records, choosing the title, row content and request URL
 * from the intent's from extra, which is 1, 2 or 3 and defaults to 1. onCreate sets up the adapter
 * and refresh layout, then loads page 1. Refresh resets adapter.nextpage to 1 and load-more
 * increments it before calling getHttpData. The callback of getHttpData replaces the rows for page
 * 1, appends non-empty later pages, and rolls nextpage back when a later page brings nothing.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.RecordBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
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
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_detailed)
public class DetailedActivity extends BaseFragmentActivity {
    /**
     * Record kind from the intent. Kinds 1 and 2 both use the RECORD endpoint, with 1 adding stage
     * order, and kind 3 uses RECHANGE_ECARD_RECODE.
     */
    private int mFrom;
    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;

    /**
     * Holds the last page parsed; getHttpData replaces it with a new list on each response rather
     * than growing it.
     */
    private ArrayList<RecordBean> mList = new ArrayList<>();
    private AAComAdapter<RecordBean> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrom = getIntent().getIntExtra("from", 1);
        if (mFrom == 1) {
            mTitleBar.setTitle("积分兑换记录");
        } else if (mFrom == 2) {
            mTitleBar.setTitle("明细");
        } else if (mFrom == 3) {
            mTitleBar.setTitle("兑换明细");
        }
        adapter = new AAComAdapter<RecordBean>(myActivity, R.layout.item_detailed) {
            @Override
            public void convert(AAViewHolder holder, RecordBean recordBean) {
                TextView title_tv = holder.getTextView(R.id.title_tv);
                TextView content_tv = holder.getTextView(R.id.content_tv);
                TextView point_tv = holder.getTextView(R.id.point_tv);

                // Kinds 1 and 2 show pl_desc and the point count; kind 3 shows description and
                // hides the point column.
                if (mFrom == 1 || mFrom == 2) {
                    title_tv.setText(recordBean.getPl_desc());
                    point_tv.setText(recordBean.getPoints() + "");
                } else {
                    title_tv.setText(recordBean.getDescription());
                    point_tv.setVisibility(View.GONE);
                }
                try {
                    // -1 marks add_time as not numeric. For example "12345" parses and is shown
                    // through AADate.getStrFroDate, while "abc" throws, stays -1 and is shown as
                    // it is.
                    long ltime = -1;
                    try {
                        ltime = Long.parseLong(recordBean.getAdd_time());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ltime == -1) {
                        content_tv.setText(recordBean.getAdd_time());
                    } else {
                        content_tv.setText(AADate.getStrFroDate(recordBean.getAdd_time()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPureScrollModeOn(false);
        adapter.setEmptyAlert("什么都没有哟~");
        adapter.setEmptyIcon(R.drawable.empty_jfdh);
        mListView.setAdapter(adapter);
        // Binds the empty list first so the adapter has data before the first response.
        adapter.resetData(mList);

        //积分兑换数据
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {


            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                noReq = false;
                adapter.nextpage++;
                getHttpData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshLayout.finishRefreshing();
                adapter.nextpage = 1;
                noReq = false;
                getHttpData();
            }
        });
        // noReq is set to true only for this first load; both user-triggered loads set it to
        // false.
        adapter.nextpage = 1;
        noReq = true;
        getHttpData();

    }



    public void getHttpData() {
        JSONObject ob = new JSONObject();
        String url = "";
        try {
            // Any from value other than 1, 2 or 3 leaves url empty.
            if (mFrom == 2) {
                url = Contants.RECORD;
            } else if (mFrom == 1) {
                url = Contants.RECORD;
                ob.put("stage", "order");
            } else if (mFrom == 3) {
                url = Contants.RECHANGE_ECARD_RECODE;
            }

            ob.put("page", adapter.nextpage);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, url, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            private boolean loaded;

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {

                        JSONObject ob = new JSONObject(responseInfo);
                        // Each response builds a fresh list. An empty later page changes nothing,
                        // while page 1 always replaces the old rows.
                        mList = new ArrayList<>();
                        // A missing data or results key throws JSONException, which is caught
                        // below and leaves the adapter unchanged.
                        JSONArray jsonArray = (JSONArray) ((JSONObject) ob.get("data")).get("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            RecordBean bean = new RecordBean();
                            bean = new Gson().fromJson(jsonObject.toString(), RecordBean.class);

                            mList.add(bean);
                        }
                        // Example: nextpage 3 with an empty array skips both branches, loaded
                        // stays false, and onFinished moves nextpage back to 2, so the next
                        // load-more asks for page 3 again.
                        if (jsonArray.length() > 0 || adapter.nextpage == 1) {
                            loaded = jsonArray.length() > 0;
                            if (adapter.nextpage == 1) {
                                adapter.resetData(mList);
                            } else {
                                adapter.addData(mList);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Page 1 is never rolled back, so an empty or failed first load keeps nextpage at
                // 1.
                if (!loaded && adapter.nextpage > 1) {
                    adapter.nextpage--;
                }
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }


}
