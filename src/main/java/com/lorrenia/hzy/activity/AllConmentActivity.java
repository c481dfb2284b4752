/*
 * Lists the comments for one item in pages of three, with pull-to-refresh and load-more. The item
 * id comes from the "good_id" extra and is sent as "hesaid_id" along with the shared page and
 * pageSize fields. Pulling down resets page to 1 and replaces the adapter's data, while load-more
 * advances page and appends. After each response, load-more is switched off once page equals the
 * server's pageTotal. A failed load-more steps page back so the same page is requested again.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorrenia.hzy.ImageBrowse.ImagePagerActivity;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.CommentBean;
import com.lorrenia.hzy.bean.CommentListBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 全部评论
 *
 */
@ContentView(R.layout.activity_all_comment)
public class AllConmentActivity extends BaseFragmentActivity {
    private XutilsImageLoader loader;
    private int goodid;
    private AAComAdapter<CommentBean> adapter;
    private ArrayList<String> mList = new ArrayList<String>();
    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleBar.setTitle("评论");
        // Defaults to 0 when the extra is absent.
        goodid = getIntent().getIntExtra("good_id", 0);
        loader = new XutilsImageLoader();

        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        adapter = new AAComAdapter<CommentBean>(this,  R.layout.item_comment) {
            @Override
            public void convert(AAViewHolder holder, CommentBean mt) {
                ImageView image = holder.getImage(R.id.small_img);
                // Avatar path is appended to IMAGE_HOST, with default_person as the fallback
                // image.
                Tool.displayImage(Contants.IMAGE_HOST + mt.avatar, (ImageView) image,R.drawable.default_person, AllConmentActivity.this);
                holder.setText(R.id.nice_name, mt.name);
                holder.setText(R.id.comment_info, mt.comment_content);
                holder.setText(R.id.creat_time, AADate.getMDTStrFroDate(mt.create_date));

            }
        };
        mListView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page counter moves first; the request reads it when building its body.
                page++;
                getDesignHesaidCommentList(String.valueOf(goodid));
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                page = 1;
                getDesignHesaidCommentList(String.valueOf(goodid));
            }
        });
    }

    /**
     * Opens ImagePagerActivity over urls2, starting at index position.
     */
    protected void imageBrower(int position, String[] urls2) {
        Intent intent = new Intent(myActivity, ImagePagerActivity.class);

        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Shared between the refresh listener and the response callback. The callback reads it when
     * the response arrives, not when the request was sent.
     */
    int page = 1;
    int pageSize = 3;

    public void getDesignHesaidCommentList(String follow_userId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("hesaid_id", follow_userId);
            ob.put("page", page);
            ob.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.getDesignHesaidCommentList, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            // Each request gets a new callback, so this flag records whether that particular
            // request returned without error.
            private boolean pageLoaded;

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    pageLoaded = true;
                    CommentListBean commentListBean = AACom.getGson().fromJson(responseInfo, CommentListBean.class);
                    // Page 1 replaces the adapter's data; later pages are appended to it.
                    if (page == 1) {
                        adapter.resetData(commentListBean.data.list);
                    } else {
                        adapter.addData(commentListBean.data.list);
                    }

                    // Example: with pageTotal 4, pages 1 to 3 leave load-more on and page 4 turns
                    // it off.
                    if (page == commentListBean.data.pageTotal) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }

                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Example: load-more raises page from 1 to 2 and the request fails, so page drops
                // back to 1 and the next load-more asks for page 2 again. Page 1 is never
                // decremented.
                if (!pageLoaded && page > 1) {
                    page--;
                }
                // Both are called because either a refresh or a load-more may have started this
                // request.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }
}
