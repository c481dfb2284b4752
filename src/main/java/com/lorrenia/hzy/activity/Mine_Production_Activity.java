/*
 * Shows the user's own works in a two-column grid, loaded page by page from the server with the
 * stored user token, and lets the user select works and delete them. onResume and pull-to-refresh
 * set page to 1 and call reqData, while load-more increments page first. The reply is appended
 * into list, which the adapter renders, and page is stepped back if a later page did not load. The
 * title action toggles isEdit, which shows the check boxes and switches the bottom button between
 * deleting and starting an upload. Selection is kept both as each ZuoPin's isDelete flag and in
 * deleteList, whose ids deleteProductions sends; a delete reply with a msg clears the selection
 * and reloads page 1.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.AppTitleBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Mine_Production_Activity extends BaseFragmentActivity implements View.OnClickListener {
    private AppTitleBar mAppTitleBar;
    private RecyclerView mLvList;
    private TwinklingRefreshLayout refresh;
    private CheckBox mCbIsSelect;
    private TextView mTvDelete, mTvEmpty;
    private SimpleAdapter<ZuoPin> mAdapter;
    /**
     * Read when binding rows, to show each item's check box, and by the bottom button, to choose
     * between delete and upload.
     */
    private boolean isEdit = false;// 是否处于编辑（选择）状态
    /**
     * One-based page sent with each list request; a successful reply for page 1 replaces list
     * instead of appending to it.
     */
    private int page = 1;
    /**
     * The same list object is the adapter's data, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ZuoPin> list = new ArrayList<>();
    /**
     * Holds the same ZuoPin references as list, and its size is compared with list.size() to keep
     * the select-all box in step.
     */
    private ArrayList<ZuoPin> deleteList = new ArrayList<>();//被选中等待删除的作品集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_production);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first included, so the list is always rebuilt from page 1
        // rather than appended to.
        page = 1;
        reqData();
    }

    private void initView() {
        mAppTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);
        mLvList = (RecyclerView) findViewById(R.id.lv_list);
        refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mCbIsSelect = (CheckBox) findViewById(R.id.cb_is_select);
        mCbIsSelect.setOnClickListener(this);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvDelete.setOnClickListener(this);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        TextView action = mAppTitleBar.getAction();
        action.setText("编辑");
        initAdapter();

        mAppTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Leaving edit mode hides the check boxes but keeps deleteList and every isDelete flag as
        // they were.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEdit) {
                    isEdit = true;
                    mTvDelete.setText("删除");
                    mCbIsSelect.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    isEdit = false;
                    mTvDelete.setText("上传作品");
                    mCbIsSelect.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {//当前是选择状态，下面是删除
                    if (deleteList.size() > 0) {//有作品被选中，走删除作品
                        showDeleteDialog();
                    } else {//没有作品被选中
                        AAToast.toastShow(myActivity, "请选择要删除的作品");
                    }
                } else {//当前非选择状态，下面是发布作品
                    // Outside edit mode the button opens TuBiao_Article_Activity, passing "mine"
                    // in the intent's type field.
                    Intent i = new Intent(myActivity, TuBiao_Article_Activity.class);
                    i.setType("mine");
                    animStartActivity(i);
                }
            }
        });
        mCbIsSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//所有的作品都被选中
                    for (int i = 0; i < list.size(); i++) {
                        ZuoPin bean = list.get(i);
                        bean.isDelete = true;
                    }
                    // Cleared before addAll so items already picked one by one are not held twice.
                    deleteList.clear();
                    deleteList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {//取消全选
                    // The item listener unchecks this box when one item is unchecked; this guard
                    // keeps the rest selected. Example: 5 selected, one unchecked, deleteList
                    // holds 4, so 4 != 5 and nothing more is cleared.
                    if (deleteList.size() == list.size()) {//之前是全选,现在取消全选，清空deleteList
                        for (int i = 0; i < list.size(); i++) {
                            ZuoPin bean = list.get(i);
                            bean.isDelete = false;
                        }
                        deleteList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void showEmpty() {
        mTvEmpty.setText("什么都没有哦");
        // Called from onFinished after every list request, so the hint follows the list whether
        // the request succeeded or not.
        mTvEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initAdapter() {
        mLvList.setHasFixedSize(true);
        mLvList.setLayoutManager(new GridLayoutManager(myActivity, 2));
        mAdapter = new SimpleAdapter<ZuoPin>(myActivity, list, R.layout.item_designer_product) {
            @Override
            protected void onBindViewHolder(ViewHolder holder, final ZuoPin data) {
                CheckBox cb = holder.getView(R.id.item_is_select);
                // The listener is removed before setChecked so binding a recycled row does not
                // fire the previous item's listener and change its selection.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(data.isDelete);
                cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            data.isDelete = true;
                            deleteList.add(data);
                            // Once every item is picked by hand, the select-all box is checked to
                            // match.
                            if (deleteList.size() == list.size()) {
                                mCbIsSelect.setChecked(true);
                            }
                        } else {
                            data.isDelete = false;
                            // ZuoPin does not override equals, so this removes the exact object
                            // that was added.
                            deleteList.remove(data);
                            if (deleteList.size() < list.size()) {
                                mCbIsSelect.setChecked(false);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
                ImageView imageView = holder.getView(R.id.product_img);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Each cell takes half of the window width minus 40dp. Example: 1080px wide at
                // density 3 gives (1080 - 120) / 2 = 480 wide and (int)(480 * 0.6420...) = 308
                // high.
                int i = (Tool.getwindowWidth(myActivity) - Tool.dip2px(myActivity, 40)) / 2;
                layoutParams.width = i;
                layoutParams.height = (int) ((double) i * 0.6420454545454546);
                imageView.setLayoutParams(layoutParams);

                String img = data.image;
                if (!TextUtils.isEmpty(img)) {
                    RequestManager manager = Glide.with(myActivity);
                    // Relative paths get IMAGE_HOST in front; values already starting with "http"
                    // are used as given. An empty image skips Glide entirely.
                    if (!img.startsWith("http")) {
                        img = Contants.IMAGE_HOST + img;
                    }
                    manager.load(img)
                            .error(R.drawable.default_grid_img)
                            .placeholder(R.drawable.default_grid_img)
                            .into(imageView);
                }
                holder.setText(R.id.zuopin_name, data.worksName);
                holder.setText(R.id.message, data.comment_num + "");
                holder.setText(R.id.hint_good, data.praise + "");

                imageView.setOnClickListener(new View.OnClickListener() {//跳转到作品详情

                    @Override
                    public void onClick(View v) {

                        //审核状态为1或3时可查看详情
                        String s = data.check_state;
                        // Only check_state "1" or "3" opens the detail screen, with the id as a
                        // string and type "self"; any other value, null included, shows the toast.
                        if ("1".equals(s) | "3".equals(s)) {//审核通过
                            Intent i = new Intent();
                            i.setClass(myActivity, Artil_InfoActivity.class);
                            i.putExtra("type", "self");
                            i.putExtra("id", data.id + "");
                            animStartActivity(i);
                        } else {
                            AAToast.toastShow(myActivity, "审核未通过，暂不能查看详情");
                        }
                    }
                });
            }
        };
        mLvList.setAdapter(mAdapter);
        // Refresh restarts at page 1; load-more asks for the next page, and onFinished in reqData
        // steps page back if that request did not load.
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                reqData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                reqData();
            }
        });
    }

    /**
     * Filled by Gson from the "results" array, so field names must match the JSON keys; isDelete
     * stays false for parsed items unless the JSON carries that key.
     */
    class ZuoPin {
        public int id;//作品ID
        public String check_state;//审核状态

        public String worksName;//作品名称
        public String class_name;
        public String addTime;
        public String type;
        public String image;//作品图片
        public String dzPrice;
        public int dzId;
        public int userId;//用户ID
        public String userName;//用户名
        public int isPaise;
        public int praise;//作品点赞数
        public int comment_num;//评论数
        public boolean isDelete;
    }

    private void showDeleteDialog() {
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定要删除？删除后将不能恢复");
        // The button labelled cancel only dismisses the dialog; the one labelled confirm dismisses
        // it and then starts the delete.
        dialog.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                deleteProductions();
            }
        });
        dialog.show();
    }

    private void deleteProductions() {
        StringBuilder sb = new StringBuilder();
        // Joins the selected ids with commas and none after the last. Example: ids 12, 15 and 20
        // give "12,15,20". This runs only when deleteList is not empty.
        for (int i = 0; i < deleteList.size(); i++) {
            sb.append(deleteList.get(i).id).
                    append(i == deleteList.size() - 1 ? "" : ",");
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("works_id", sb.toString());
            Ahttp ahttp = new Ahttp(myActivity, Contants.DelMyWork, jsonObject.toString(), SpUtils.getUserToken(myActivity));
            ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    try {
                        JSONObject j = new JSONObject(res);
                        // A reply without "msg" throws here, so the selection is kept and no
                        // reload happens.
                        AAToast.toastShow(myActivity, j.getString("msg"));
                        // After a delete reply, the selection is emptied and the list is reloaded from page 1.
                        deleteList.clear();
                        page = 1;
                        reqData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void reqData() {//作品信息列表
        try {
            JSONObject jb = new JSONObject();
            // The page number is sent as a string value, not a JSON number.
            jb.put("page", page + "");

            Ahttp http = new Ahttp(myActivity, Contants.MyWorksList, jb.toString(), SpUtils.getUserToken(myActivity));
            http.send(new ArequestCallBack<String>(myActivity, http) {
                // Set only once a reply is fully parsed; onFinished reads it to decide whether to
                // undo a page increment.
                private boolean loaded;

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("MineProductionActivity", "设计师作品：" + res);
                    // The body parsed below is data, not the res argument, and nothing is parsed
                    // when isError is set.
                    if (!isError) {
                        JSONObject j;
                        try {
                            j = new JSONObject(data);
                            int pageTotal = j.getInt("pageTotal");
                            ArrayList<ZuoPin> temp = new Gson().fromJson(j.getString("results"), new TypeToken<ArrayList<ZuoPin>>() {
                            }.getType());
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(temp);
                            // Load-more stays on while page is below pageTotal.
                            refresh.setEnableLoadmore(page >= pageTotal ? false : true);
                            loaded = true;
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // A failed later page is rolled back. Example: load-more raises page to 3, the
                    // request fails, page returns to 2, so the next load-more asks for 3 again.
                    if (!loaded && page > 1) {
                        page--;
                    }
                    // Both calls are made because the same callback serves refresh and load-more,
                    // and either gesture's indicator must stop.
                    refresh.finishRefreshing();
                    refresh.finishLoadmore();
                    showEmpty();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
