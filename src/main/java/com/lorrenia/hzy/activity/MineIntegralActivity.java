/*
 * Shows the user's points-redemption records as a paged, pull-to-refresh list and lets them select
 * several records and delete them through a server request. initView wires the views, binds an
 * adapter to the shared list, loads the first page and registers refresh and load-more listeners.
 * Those listeners reset or advance page before calling getData again. The edit action sets
 * isVisibleDelete so each row shows a checkbox, and checking rows fills deltetList.
 * deleteRecodList sends the selected ids and, on success, removes the same records from list.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.RecordBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.widget.AppTitleBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我兑换的积分
 */
public class MineIntegralActivity extends BaseFragmentActivity implements View.OnClickListener {

    private AppTitleBar mAppTitleBar;
    private RecyclerView mRvJfList;
    private TextView mTvEmpty;
    private TextView mTvDeleteRecord;
    private SimpleAdapter<RecordBean> mAdapter;
    /**
     * Rows shown by the adapter; a page-1 response replaces them and later pages append to them.
     */
    private ArrayList<RecordBean> list = new ArrayList<>();
    private TwinklingRefreshLayout mTwlRefresh;
    private boolean isEdit=false;
    /**
     * 1-based page number sent to the server; refresh resets it to 1 and load-more increments it.
     */
    private int page = 1;
    /**
     * Read during binding to decide whether each row's checkbox is visible.
     */
    private boolean isVisibleDelete=false;
    /**
     * pageTotal from the last successful response, compared with page to decide whether load-more
     * stays enabled.
     */
    private int total;
    /**
     * Holds the same RecordBean instances that are in list, so list.removeAll(deltetList) can drop
     * exactly the selected rows after a delete.
     */
    private ArrayList<RecordBean> deltetList = new ArrayList<>();
    private TextView mQx;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_integral);
        initView();

    }

    private void showEmpty() {
        // The empty hint is visible only while list has no records, so call this after list
        // changes.
        mTvEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        mTvEmpty.setText("什么都没有哦");
    }

    private void initView() {
        mAppTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);
        mRvJfList = (RecyclerView) findViewById(R.id.rv_jf_list);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        mTvDeleteRecord = (TextView) findViewById(R.id.tv_delete_record);
        mTwlRefresh = (TwinklingRefreshLayout) findViewById(R.id.twl_refresh);
        mQx = (TextView) findViewById(R.id.tv_qx_record);
        linearLayout= (LinearLayout) findViewById(R.id.ll_qx_delete);
        mAppTitleBar.setTitle("兑换记录");
        linearLayout.setVisibility(View.GONE);
        viewClickListener();
        mRvJfList.setHasFixedSize(true);
        mRvJfList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SimpleAdapter<RecordBean>(this, list, R.layout.iitem_record_detail) {
            @Override
            protected void onBindViewHolder(ViewHolder holder, final RecordBean data) {
                ImageView img = (ImageView) holder.getView(R.id.iv_dh_img);
                String goodsImage = data.getGoodsImage();
                if (!TextUtils.isEmpty(goodsImage)) {
                    // Values starting with "http" load as-is and other paths get
                    // Contants.IMAGE_HOST prefixed; the default grid image covers loading and
                    // failure.
                    Glide.with(myActivity).load(goodsImage.startsWith("http") ? goodsImage : Contants.IMAGE_HOST + goodsImage).error(R.drawable.default_grid_img).placeholder(R.drawable.default_grid_img).into(img);
                } else {
                    Glide.with(myActivity).load(R.drawable.default_grid_img).into(img);
                }
                holder.setText(R.id.tv_dh_name, data.getPl_desc());
                // The points value is negated for display, so 50 shows as "-50积分" and -50 as
                // "50积分".
                holder.setText(R.id.tv_dh_xf_num, -data.getPoints() + "积分");
                CheckBox cb = (CheckBox) holder.getView(R.id.cb_is_select);
                cb.setVisibility(isVisibleDelete ? View.VISIBLE : View.GONE);
                // The old listener is removed before setChecked because a recycled view may still
                // carry a listener for another record, which would otherwise add or remove the
                // wrong entry.
                cb.setOnCheckedChangeListener(null);
                // The checked state comes from the bean's delete flag, so a selection survives
                // scrolling and view recycling.
                cb.setChecked(data.isDelete());
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking adds the record to deltetList and flags it; unchecking removes
                        // it and clears the flag, keeping both in step.
                        if (isChecked) {
                            deltetList.add(data);
                            data.setDelete(true);
                        } else {
                            deltetList.remove(data);
                            data.setDelete(false);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }


        };
        mRvJfList.setAdapter(mAdapter);
        // The first page is requested once at setup with page still 1.
        getData();
        mTwlRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts from page 1, which makes getData clear list and deltetList when
                // the response arrives.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is advanced before the request, and getData does not undo the increment if
                // the request fails.
                page++;
                getData();
            }
        });
    }

    private void viewClickListener() {
        mAppTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView action = mAppTitleBar.getAction();
        action.setText("编辑");

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode only reveals the checkboxes and the delete bar; any earlier
                // selection is kept.
                isVisibleDelete = true;
                linearLayout.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();

            }
        });
        mTvDeleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and no request is sent.
                if (deltetList.size() == 0) {
                    AAToast.toastShow(myActivity,"请选择要删除的记录");
                } else {
                    deleteRecodList();
                }
            }
        });
        mQx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling hides the checkboxes and bar but leaves deltetList and the beans'
                // delete flags as they were, so reopening edit mode shows the same selection.
                isEdit =false;
                isVisibleDelete = false;
                linearLayout.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getData() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is {"page": n, "stage": "order"}, sent with the stored userToken.
            jsonObject.put("page", page);
            jsonObject.put("stage", "order");
            Ahttp httpRequest = new Ahttp(myActivity, Contants.RECORD, jsonObject.toString(), SpUtils.getStr(myActivity, "userToken"));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("MineIntegralActivity", "积分兑换记录：" + res);
                    // The callback parses its own data field, not the raw res string, once isError
                    // is false.
                    if (!isError) {
                        try {
                            JSONObject json = new JSONObject(data);
                            total = json.getInt("pageTotal");
                            List<RecordBean> recordBeanList = AACom.getGson().fromJson(json.getString("results"), new TypeToken<List<RecordBean>>() {
                            }.getType());
                            // A page-1 response replaces the whole list and drops the selection,
                            // because the old records no longer belong to the list.
                            if (page == 1) {
                                list.clear();
                                deltetList.clear();
                            }
                            list.addAll(recordBeanList);
                            // Load-more stays enabled until page reaches the server's pageTotal.
                            mTwlRefresh.setEnableLoadmore(page >= total ? false : true);
                            mAdapter.notifyDataSetChanged();
                            showEmpty();
                        } catch (JSONException e) {
                            // A malformed response leaves list, page and the load-more state
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFinished() {
                    super.onFinished();
                    // Both indicators are stopped because either a refresh or a load-more may have
                    // started this request.
                    mTwlRefresh.finishLoadmore();
                    mTwlRefresh.finishRefreshing();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void deleteRecodList() {
        StringBuilder sb = new StringBuilder();
        // Comma-separated ids of every selected record
        for (int i = 0; i < deltetList.size(); i++) {
            // For ids 3 and 7 this builds "3,7,", with a trailing comma after the last id.
            sb.append(deltetList.get(i).getId()).append(",");
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", sb.toString());

            Ahttp httpRequest = new Ahttp(myActivity, Contants.deleteRecordList, jsonObject.toString(), SpUtils.getStr(myActivity, "userToken"));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("MineIntegralActivity", "删除积分兑换记录：" + res);
                    // On a server error nothing local changes, so the rows stay selected for
                    // another try.
                    if (isError) {
                        return;
                    }
                    // Selected rows are removed locally only after the server reports success.
                    list.removeAll(deltetList);
                    deltetList.clear();
                    mAdapter.notifyDataSetChanged();
                    // When the last record is deleted, the empty hint appears and the delete bar
                    // is hidden, but isVisibleDelete stays true.
                    if (list.size() == 0) {
                        showEmpty();
                        linearLayout.setVisibility(View.GONE);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
