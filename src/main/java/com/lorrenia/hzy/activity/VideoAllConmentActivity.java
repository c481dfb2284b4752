/*
 * Lists the comments for one item whose id comes from the "id" extra, paging them from the server
 * into an adapter inside a pull-to-refresh layout, and posts a new comment from the bottom input
 * bar. page holds the last requested page. Refresh resets it to 1 and replaces the list, load-more
 * increments it and appends, and a failed load-more rolls it back. Posting sends the id together
 * with the trimmed text, broadcasts on success and finishes. When the activity is opened with from
 * == 1, the input bar starts in its active look with focus and the keyboard shown.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.ImageBrowse.ImagePagerActivity;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.CommentBean;
import com.lorrenia.hzy.bean.CommentListBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.MyListView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 视频评论
 */
@ContentView(R.layout.activity_article_all_comment)
public class VideoAllConmentActivity extends BaseFragmentActivity {
    @ViewInject(R.id.listview)
    MyListView mListView;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.bottom)
    LinearLayout bottom;
    @ViewInject(R.id.post)
    TextView post;
    @ViewInject(R.id.img_bq)
    ImageView img_bq;
    @ViewInject(R.id.comment_edit)
    EditText comment_edit;
    /**
     * page counts from 1; each request asks for pageSize (10) rows.
     */
    int page = 1;
    int pageSize = 10;
    private AAComAdapter<CommentBean> adapter;
    private String id;
    /**
     * Trimmed text from the last post attempt, which publishComment reads.
     */
    private String myComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("评论");
        id = getIntent().getStringExtra("id");
        // Defaults to 0; only the value 1 changes the startup state.
        int from = getIntent().getIntExtra("from",0);
        final GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        adapter = new AAComAdapter<CommentBean>(this, R.layout.item_comment) {
            @Override
            public void convert(AAViewHolder holder, CommentBean mt) {
                ImageView image = holder.getImage(R.id.small_img);
                // The avatar URL is IMAGE_HOST followed by the stored avatar value, with
                // default_person as the fallback image.
                Tool.displayImage(Contants.IMAGE_HOST + mt.avatar, image, R.drawable.default_person, VideoAllConmentActivity.this);
                // The phone number is shown when the name is null or empty.
                if (!TextUtils.isEmpty(mt.name)) {
                    holder.setText(R.id.nice_name, mt.name);
                } else {
                    holder.setText(R.id.nice_name, mt.phone);
                }
                holder.setText(R.id.comment_info, mt.comment_content);
                holder.setText(R.id.creat_time, AADate.getMDTStrFroDate(mt.create_date));
            }
        };
        mListView.setAdapter(adapter);
        // Both callbacks change page before requesting, because getDesignHesaidCommentList reads
        // page when it builds the request body.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                page++;
                noReq = false;
                getDesignHesaidCommentList(id);
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                page = 1;
                noReq = false;
                getDesignHesaidCommentList(id);
            }
        });
        // The first load runs with page 1 as soon as the activity is created.
        getDesignHesaidCommentList(id);
        if(from==1){
            // This is the same active-bar setup as the img_bq click, without moving the cursor.
            bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
            img_bq.setVisibility(View.GONE);
            post.setTextColor(ContextCompat.getColor(this, R.color.app_blue_press));
            comment_edit.setFocusable(true);
            comment_edit.setFocusableInTouchMode(true);
            comment_edit.requestFocus();
            VideoAllConmentActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Opens ImagePagerActivity on the given URL array, starting at position.
     */
    protected void imageBrower(int position, String[] urls2) {
        Intent intent = new Intent(myActivity,
                ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * The id passed in is sent as lecture_id, together with the current page and pageSize. No user
     * token is attached.
     */
    public void getDesignHesaidCommentList(final String follow_userId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("lecture_id", follow_userId);
            ob.put("page", page);
            ob.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.getDesignLectureCommentList, ob.toString(), null);
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            // Each call creates a new callback, so pageLoaded belongs to a single request and
            // starts out false.
            private boolean pageLoaded;

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    pageLoaded = true;
                    CommentListBean commentListBean = AACom.getGson().fromJson(responseInfo, CommentListBean.class);
                    // Page 1 replaces the adapter's data, and any later page is appended to it.
                    if (page == 1) {
                        adapter.resetData(commentListBean.data.list);
                    } else {
                        adapter.addData(commentListBean.data.list);
                    }
                    // With pageTotal 3, loading page 3 turns load-more off; a refresh back to page
                    // 1 turns it on again.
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
                // Rolls back a failed load-more. If page 2 is showing and page 3 fails, page
                // returns to 2, so the next pull retries 3. Page 1 is never decremented.
                if (!pageLoaded && page > 1) {
                    page--;
                }
                // Both indicators are stopped, because the same request serves refresh and
                // load-more.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }

        });
    }

    /**
     * xUtils routes clicks on these three views here.
     */
    @Event(value = {R.id.img_bq, R.id.comment_edit, R.id.post}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.post:
                hideSoftKeyboard();
                // The keyboard is hidden first, and trimming means whitespace-only input is
                // rejected with a toast.
                myComment = comment_edit.getText().toString().trim();
                if (TextUtils.isEmpty(myComment)) {
                    AAToast.toastShow(this, "请输入评论内容");
                    break;
                }
                publishComment();
                break;
            // Switches the bar to its active look, focuses the input with the cursor at the start
            // and forces the keyboard visible.
            case R.id.img_bq:
                bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
                img_bq.setVisibility(View.GONE);
                post.setTextColor(ContextCompat.getColor(this, R.color.app_blue_press));
                comment_edit.setFocusable(true);
                comment_edit.setFocusableInTouchMode(true);
                comment_edit.requestFocus();
                comment_edit.setSelection(0);
                VideoAllConmentActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            // Only restyles the bar; the tap already gives the input its focus.
            case R.id.comment_edit:
                bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
                img_bq.setVisibility(View.GONE);
                post.setTextColor(ContextCompat.getColor(this, R.color.app_blue_press));
                break;
        }
    }

    public void publishComment() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("lecture_id", id);
            ob.put("comment_content", myComment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token is read under the raw key "userToken", unlike the list request, which sends
        // none.
        Ahttp httpRequest = new Ahttp(myActivity, Contants.publishComment, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // Broadcasts with the extra comment=1 before finishing, so listeners for this
                    // action can react to the new comment; nothing is sent on error.
                    Intent intent = new Intent("com.lorrenia.hzy.ishesaidPrise");
                    intent.putExtra("comment",1);
                    VideoAllConmentActivity.this.sendBroadcast(intent);
                    VideoAllConmentActivity.this.finish();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

        });
    }
}
