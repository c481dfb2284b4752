/*
 * Shows the user's messages in a pull-to-refresh list whose rows can be swiped open to reveal a
 * delete button, fetched from the server one page at a time. onCreate builds the adapter, wires
 * the scroll and refresh listeners, then requests page 1. getHttpData sends adapter.nextpage and
 * either replaces or appends rows depending on whether that page is 1. Deleting a row goes through
 * delect, which on success resets to page 1 and reloads. The set of open swipe rows is shared by
 * the scroll listener and MyOnSlipStatusListener, so opening a row or starting a drag closes the
 * others.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.MessageBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.SwipeListLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseFragmentActivity {
    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;//刷新控件
    /**
     * The adapter owns the displayed rows (mDatas) and the paging counter nextpage, which both
     * refresh callbacks and getHttpData read and change.
     */
    private AAComAdapter<MessageBean> adapter;
    /**
     * Rebuilt on each successful response so it holds only that page's rows before they are handed
     * to the adapter.
     */
    private ArrayList<MessageBean> mList = new ArrayList<>();
    /**
     * Swipe rows that are currently open; the scroll listener and MyOnSlipStatusListener close and
     * drop entries here so open rows shut when another opens or the list is dragged.
     */
    private Set<SwipeListLayout> sets = new HashSet();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("消息");
        refreshLayout.setHeaderView(new GiftRefreshView(myActivity));
        refreshLayout.setOverScrollRefreshShow(false);
        adapter = new AAComAdapter<MessageBean>(myActivity, R.layout.slip_list_item) {
            @Override
            public void convert(final AAViewHolder holder, final MessageBean b) {
                // The row's position in the adapter decides which timeline connector dots are
                // shown below.
                int position = holder.getPosition();
                final SwipeListLayout sll_main = holder.getSwipeListLayout(R.id.sll_main);
                final TextView tv_delete = holder.getTextView(R.id.tv_delete);
                TextView name_tv = holder.getTextView(R.id.name_tv);
                TextView time_tv = holder.getTextView(R.id.time_tv);
                TextView content_tv = holder.getTextView(R.id.content_tv);
                ImageView iv_dot_top = holder.getImage(R.id.iv_dot_top);
                ImageView iv_dot_middle = holder.getImage(R.id.iv_dot_middle);
                ImageView iv_dot_bottom = holder.getImage(R.id.iv_dot_bottom);
                final RelativeLayout leftLayout = holder.getRela(R.id.left_rl);
                final RelativeLayout flLayout = holder.getRela(R.id.rl);
                final RelativeLayout flLayout1 = holder.getRela(R.id.rl1);
                // Heights are known only after layout, so this listener waits for the first layout
                // pass of rl1, copies its height onto the left column, then removes itself so it
                // runs once per registration.
                ViewTreeObserver vto = flLayout1.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        flLayout1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int popHeight = flLayout1.getHeight();
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, popHeight);
                        leftLayout.setLayoutParams(lp);
                    }
                });

                // The same one-shot wait on rl makes the delete button 80dp wide and exactly as
                // tall as the row content.
                ViewTreeObserver vto1 = flLayout.getViewTreeObserver();
                vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        flLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int popHeight = flLayout.getHeight();
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(AAMethod.dip2px(myActivity, 80), popHeight);
                        tv_delete.setLayoutParams(lp1);
                    }
                });
                name_tv.setText(b.getMessage_title());
                content_tv.setText(b.getMessage_body());
                // message_time is parsed as a long, so a non-numeric value throws
                // NumberFormatException here.
                time_tv.setText(Tool.getTimeString1(Long.valueOf(b.getMessage_time())));
                // Hides the connector dots at the ends of the list: a single row hides both. With
                // three rows, position 0 hides the top dot, position 2 hides the bottom dot, and
                // position 1 shows both.
                if (position == 0 && adapter.mDatas.size() == 1) {
                    iv_dot_top.setVisibility(View.GONE);
                    iv_dot_bottom.setVisibility(View.GONE);
                } else if (adapter.mDatas.size() > 1) {
                    if (position == 0) {
                        iv_dot_top.setVisibility(View.GONE);
                        iv_dot_bottom.setVisibility(View.VISIBLE);
                    } else if (position == adapter.mDatas.size() - 1) {
                        iv_dot_top.setVisibility(View.VISIBLE);
                        iv_dot_bottom.setVisibility(View.GONE);
                    } else {
                        iv_dot_top.setVisibility(View.VISIBLE);
                        iv_dot_bottom.setVisibility(View.VISIBLE);
                    }
                }
                //设置滑动监听
                sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(sll_main));
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the message id as text; the list is reloaded from page 1 once the
                        // server confirms the delete.
                        delect(b.getId()+"");
                    }
                });
            }
        };
        // Empty-state setup is wrapped in a try block, so a failure there does not stop the list
        // from being attached.
        try {
            adapter.setEmptyAlert("不开心，什么都没有！");
            adapter.setEmptyIcon(R.drawable.empty_coupon);
            adapter.setEmptyTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    // Starting a finger drag closes any swiped-open row with animation and removes
                    // it from the set.
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (sets.size() > 0) {
                            for (SwipeListLayout s : sets) {
                                s.setStatus(SwipeListLayout.Status.Close, true);
                                sets.remove(s);
                            }
                        }
                        break;
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                noReq = false;
                // Load more advances the page before requesting; onFinished steps it back if
                // nothing was loaded.
                adapter.nextpage++;
                getHttpData();
            }
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Refresh restarts from page 1, which makes the response replace the rows rather
                // than append to them.
                adapter.nextpage = 1;
                noReq = false;
                getHttpData();
            }
        });
        // Loads the first page when the screen opens.
        adapter.nextpage = 1;
        getHttpData();
    }

    /**
     * xUtils injects this click handler for the back arrow, which closes the screen through
     * animFinish.
     */
    @Event(value = R.id.top_back_iv, type = View.OnClickListener.class)
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.top_back_iv:
                animFinish();
                break;
        }
    }

    /**
     * Requests page adapter.nextpage with the saved userToken; that page number decides in
     * onSuccess whether rows replace or extend the list.
     */
    public void getHttpData() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("pageNo", adapter.nextpage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.MESSAGE_LIST, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            // Set only after a page has been parsed and applied; onFinished uses it to undo a page
            // advance.
            private boolean loaded = false;

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        MessageBean b;
                        mList = new ArrayList<>();
                        // Expects a body shaped {"data":{"results":[...]}}. A missing key raises a
                        // JSONException, which is caught below, and a value of the wrong type
                        // raises a ClassCastException.
                        JSONArray jsonArray = ((JSONArray) ((JSONObject) ob.get("data")).get("results"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            b = new MessageBean();
                            // Gson maps each array entry to a MessageBean.
                            b = new Gson().fromJson(jsonObject.toString(), MessageBean.class);
                            mList.add(b);
                        }
                        // Page 1 replaces all rows; later pages are appended.
                        if (adapter.nextpage == 1) {
                            adapter.resetData(mList);
                        } else {
                            adapter.addData(mList);
                        }
                        loaded = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Both spinners are stopped whichever action started the request.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
                // Rolls back a failed page advance: if loading page 3 fails, nextpage returns to
                // 2, so the next load more asks for page 3 again.
                if (!loaded && adapter.nextpage > 1) {
                    adapter.nextpage--;
                }
            }
        });
    }

    /**
     * Asks the server to delete the message with the given id. On success it shows a toast and
     * reloads page 1, which drops any further pages already on screen.
     */
    public void delect(String s) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("id", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        Ahttp httpRequest = new Ahttp(myActivity, Contants.DEL_MESSAGE, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    AAToast.toastShow(myActivity, "已删除");
                    adapter.nextpage = 1;
                    getHttpData();
                }
            }
        });
    }

    /**
     * Tracks one row's swipe state in the shared set.
     */
    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {
        private SwipeListLayout slipListLayout;

        public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
            this.slipListLayout = slipListLayout;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {
            // Opening a row closes the other tracked rows before this one is recorded, so normally
            // only one row stays open.
            if (status == SwipeListLayout.Status.Open) {
                //若有其他的item的状态为Open，则Close，然后移除
                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }
                }
                sets.add(slipListLayout);
            } else {
                if (sets.contains(slipListLayout))
                    sets.remove(slipListLayout);
            }
        }

        @Override
        public void onStartCloseAnimation() {
        }

        @Override
        public void onStartOpenAnimation() {
        }
    }
}
