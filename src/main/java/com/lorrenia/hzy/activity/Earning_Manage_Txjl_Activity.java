/*
 * Shows the user's withdrawal records as a paged list with pull-to-refresh and load-more. onCreate
 * builds the adapter and refresh listeners, then requests the first page. reqData posts the
 * adapter's nextpage with the user token, parses the reply into Record, then either replaces or
 * appends rows and turns load-more on or off from pageTotal. adapter.nextpage is the shared page
 * cursor: the listeners set it before calling reqData, the success callback reads it, and
 * onFinished rolls it back when a later page fails.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.SpUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_earning_manage_txjl)
public class Earning_Manage_Txjl_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    @ViewInject(R.id.lv_list)
    ListView lv_list;

    AAComAdapter<RecordItem> adapter;

    // 集合数据================
    public class Record {
        public int start;
        public int end;
        public int pageSize;
        public int total;
        public int page;
        /**
         * reqData reads pageTotal to decide whether load-more stays on, and results to fill the
         * rows.
         */
        public int pageTotal;
        public List<RecordItem> results;
    }

    /**
     * One withdrawal row. convert reads amount, create_time, status and user_name, and treats
     * status "2" as completed.
     */
    public class RecordItem {
        public String type;
        public String amount;
        public int id;
        public String designer_id;
        public String user_name;
        public String bank;
        public String bank_account;
        public String bank_name;
        public String create_time;
        public String status;
        public String use_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        reqData();
    }


    private void initView() {

        // The adapter's nextpage field holds the page to request next, so paging state lives in
        // the adapter rather than in this activity.
        adapter = new AAComAdapter<RecordItem>(myActivity, R.layout.activity_earning_manage_txjl_item) {
            @Override
            public void convert(AAViewHolder holder, RecordItem mt) {
                // Any status other than "2" is shown as still in progress. tv_wc is cleared
                // unless the status is "2".
                holder.setText(R.id.tv_amount, mt.amount + "元");
                // create_time is passed to AADate as the raw string from the server.
                holder.setText(R.id.tv_create_time, AADate.getPointStrFroLongDataHm(mt.create_time));
                String mystatus = "提现中";
                holder.setText(R.id.tv_wc, "");
                if ("2".equals(mt.status)) {
                    mystatus = "提现成功";
                    holder.setText(R.id.tv_wc, "已存入" + mt.user_name + "账号");
                }
                holder.setText(R.id.tv_status, mystatus);

            }
        };
        lv_list.setAdapter(adapter);

        // Load-more starts off and is switched on only by a successful page whose number is below
        // pageTotal.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // nextpage is incremented before the request; if that page fails, onFinished steps
                // it back so the same page is asked for again.
                adapter.nextpage++;
                noReq = false;
                reqData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resetting to 1 makes onSuccess replace the list rather than append to it.
                adapter.nextpage = 1;
                noReq = false;
                reqData();
            }
        });

    }

    public void reqData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The page number is sent as a string value.
            jsonObject.put("page", "" + adapter.nextpage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.UserDesignerRecordList, jsonObject.toString(), SpUtils.getUserToken(myActivity));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            // Set only when a page is parsed without error; onFinished reads it to tell a failed
            // load from a good one.
            boolean pageLoaded = false;

            @Override
            public void onSuccess(String res) {
                // isError and data are inherited from ArequestCallBack and are read only after
                // super.onSuccess has run.
                super.onSuccess(res);
                if (!isError) {
                    pageLoaded = true;

                    Record record = AACom.getGson().fromJson(data, Record.class);
                    List<RecordItem> list = record.results;
                    // Page 1 comes from a refresh or the first load, so it replaces the rows; any
                    // later page is appended.
                    if (adapter.nextpage == 1) {
                        adapter.resetData(list);
                    } else {
                        adapter.addData(list);
                    }

                    // Load-more is turned off once the page just loaded reaches pageTotal. For
                    // example, page 3 of pageTotal 3 turns it off, and page 2 of 3 keeps it on.
                    if (adapter.nextpage >= record.pageTotal) {
                        refresh.setEnableLoadmore(false);
                    } else {
                        refresh.setEnableLoadmore(true);
                    }


                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Example: a load-more raises nextpage from 2 to 3 and the request fails, so it
                // drops back to 2 and the next load-more asks for page 3 again. A failed page 1 is
                // left unchanged.
                if (!pageLoaded && adapter.nextpage > 1) {
                    adapter.nextpage--;
                }
                // Both are ended because either gesture could have started this request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });

    }


}
