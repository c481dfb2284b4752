/*
 * Shows the comment list for one item and lets the user post a comment on it. The item id and the
 * article_or_works flag come from the launching Intent, and the flag picks one of two pairs of
 * endpoints: works when it is 11, hesaid otherwise. The shared page and pageSize fields drive
 * paging. The refresh layout's refresh and load-more callbacks change page before calling the list
 * request, and that request's onFinished undoes a failed load-more. Posting reads the trimmed edit
 * text into myComment, calls the matching publish method and closes the screen once the server
 * accepts it.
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

@ContentView(R.layout.activity_article_all_comment)
public class ArticleAllConmentActivity extends BaseFragmentActivity {

    /**
     * Item id from the "id" extra; it is sent as hesaid_id or works_id, depending on
     * article_or_works.
     */
    private String id;

    @ViewInject(R.id.listview)
    MyListView mListView;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    private AAComAdapter<CommentBean> adapter;
    @ViewInject(R.id.bottom)
    LinearLayout bottom;
    @ViewInject(R.id.img_bq)
    ImageView img_bq;
    /**
     * The value 11 selects the works endpoints; any other value selects the hesaid endpoints,
     * including the default 0 when the extra is absent.
     */
    private int article_or_works;
    @ViewInject(R.id.post)
    TextView post;
    @ViewInject(R.id.comment_edit)
    EditText comment_edit;

   /**
    * Trimmed comment text captured when post is tapped; the publish methods read this field
    * instead of taking a parameter, so it must be set before they run.
    */
   private String myComment;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("评论");  
     id = getIntent().getStringExtra("id");
     article_or_works = getIntent().getIntExtra("article_or_works", 0);
     // A value of 1 opens the screen with the comment box already in editing state; any other
     // value leaves the idle bottom bar.
     int from = getIntent().getIntExtra("from", 0);

        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        // Pull-down refresh is still enabled; only the header display when scrolling past the top
        // is turned off.
        refreshLayout.setOverScrollRefreshShow(false);

        adapter = new AAComAdapter<CommentBean>(this, R.layout.item_comment) {
            @Override
            public void convert(AAViewHolder holder, CommentBean mt) {
                ImageView image = holder.getImage(R.id.small_img);
                Tool.displayImage(Contants.IMAGE_HOST + mt.avatar, image, R.drawable.default_person, ArticleAllConmentActivity.this);
                // Users with an empty name are shown by their phone field instead.
                if ((!TextUtils.isEmpty(mt.name))) {
                    holder.setText(R.id.nice_name, mt.name);
                } else {
                    holder.setText(R.id.nice_name, mt.phone);
                }
                holder.setText(R.id.comment_info, mt.comment_content);
                // The raw create_date is formatted by AADate before display.
                holder.setText(R.id.creat_time, AADate.getMDTStrFroDate(mt.create_date));

            }
        };
        mListView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // page is advanced before the request so the body asks for the next page; if that
                // request fails, its onFinished steps page back down.
                page++;
                noReq = false;
                if (article_or_works == 11) {
                    getDesignWorksCommentList(id);
                } else {
                    getDesignHesaidCommentList(id);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh restarts at page 1, so the list callback replaces the adapter data
                // instead of appending.
                page = 1;
                noReq = false;
                if (article_or_works == 11) {
                    getDesignWorksCommentList(id);
                } else {
                    getDesignHesaidCommentList(id);
                }
            }
        });
        
        // The first load uses page 1 from the field initializer.
        if(article_or_works == 11){
            getDesignWorksCommentList(id);
        }else{
            getDesignHesaidCommentList(id);
        }
        
        // Puts the bottom bar into the same editing state as a tap on img_bq, minus setSelection,
        // and forces the soft keyboard open.
        if(from == 1){
            bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
            img_bq.setVisibility(View.GONE);
            post.setTextColor(ContextCompat.getColor(this, R.color.app_blue_press));
            comment_edit.setFocusable(true);
            comment_edit.setFocusableInTouchMode(true);
            comment_edit.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
           
        }
        
       
    }

    /**
     * 图片预览
     */
    protected void imageBrower(int position, String[] urls2) {
        // Opens the image pager on the given URL array, starting at index position.
        Intent intent = new Intent(myActivity, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
    
    
    /**
     * Requests one page of hesaid comments for the given id, using page and pageSize as they stand
     * at call time, and merges the result into the shared adapter.
     */
    public  void getDesignHesaidCommentList(String follow_userId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("hesaid_id", follow_userId);
            ob.put("page", page);
            ob.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request carries the token stored under "userToken" in SpUtils.
        Ahttp httpRequest = new Ahttp(myActivity, Contants.getDesignHesaidCommentList, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            // Set only once a response is parsed; onFinished uses it to tell a failed request from
            // a successful one.
            private boolean pageLoaded;

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // Only a response that the base callback did not flag through isError is parsed;
                // an error leaves the list unchanged.
                if (!isError) {
                    pageLoaded = true;
                    CommentListBean commentListBean = AACom.getGson().fromJson(responseInfo, CommentListBean.class);
                    // Page 1 replaces the list, and later pages append to it, so the order of
                    // pages depends on page being updated only by the refresh callbacks.
                    if (page == 1) {
                        adapter.resetData(commentListBean.data.list);
                    } else {
                        adapter.addData(commentListBean.data.list);
                    }
                    // Load-more is turned off exactly on the last page, e.g. pageTotal 3 with page
                    // 3; an exact match is needed, so page 4 against pageTotal 3 would leave it
                    // on.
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
                // Undoes a failed load-more, e.g. page went 2 to 3, the request failed, and page
                // returns to 2 so the next pull asks for page 3 again; page 1 is never
                // decremented.
                if (!pageLoaded && page > 1) {
                    page--;
                }
                // Both spinners are stopped whatever the outcome, since this callback serves
                // refresh and load-more alike.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        });
    }    
    
    
    /**
     * Paging state shared by both list requests and the refresh callbacks; field initializers run
     * before onCreate, so the initial load sees page 1.
     */
    int page = 1;
    int pageSize = 10;
    
     
    /**
     * xUtils binds this one handler to clicks on all three views.
     */
    @Event(value = {R.id.img_bq,R.id.comment_edit,R.id.post}, type = View.OnClickListener.class)
    private void getEvent(View view) {
    
        switch (view.getId()) {
        case R.id.img_bq:
            // Tapping img_bq switches the bar to editing look, focuses the edit box, puts the
            // cursor at the start and keeps the keyboard shown.
            bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
            img_bq.setVisibility(View.GONE);
            post.setTextColor(ContextCompat.getColor(this, R.color.app_blue_press));
            comment_edit.setFocusable(true);
            comment_edit.setFocusableInTouchMode(true);
            comment_edit.requestFocus();
            comment_edit.setSelection(0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            break;
        case R.id.comment_edit:
            // Tapping the edit box only restyles the bar; focus comes from the tap itself.
            bottom.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
            img_bq.setVisibility(View.GONE);
            post.setTextColor(ContextCompat.getColor(this, R.color.app_blue_press));
            break;
        case R.id.post:
            hideSoftKeyboard();
            // Whitespace-only input trims to empty and gets the toast instead of a request.
            myComment =   comment_edit.getText().toString().trim();
            if (TextUtils.isEmpty(myComment)) {  
                AAToast.toastShow(this, "请输入评论内容");
            }else{
                if(article_or_works == 11){
                    publishWorkComment();
                }else{
                    publishComment();
                }
            }
        break;
        }
    }
    
    
    public void publishComment() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("hesaid_id", id);
            ob.put("comment_content", myComment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.publish_comment, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    
                    // On success, a broadcast with action com.lorrenia.hzy.tasay and extra
                    // comment=1 goes out before the screen closes, so receivers can react to the
                    // new hesaid comment.
                    Intent intent = new Intent("com.lorrenia.hzy.tasay");
                     intent.putExtra("comment", 1);
                     sendBroadcast(intent);
                    
                    finish();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });

    }       
    
    
    /**
     * Works variant of the hesaid list request: same body shape with works_id, same paging,
     * adapter and rollback rules.
     */
    public  void getDesignWorksCommentList(String follow_userId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("works_id", follow_userId);
            ob.put("page", page);
            ob.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.getDesignWorksCommentList, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            private boolean pageLoaded;

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    pageLoaded = true;
                    CommentListBean commentListBean = AACom.getGson().fromJson(responseInfo, CommentListBean.class);
                    if (page == 1) {
                        adapter.resetData(commentListBean.data.list);
                    } else {
                        adapter.addData(commentListBean.data.list);
                    }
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
                if (!pageLoaded && page > 1) {
                    page--;
                }
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        });
    }       
    
    /**
     * Posts myComment on a works item; on success it closes the screen without sending a
     * broadcast.
     */
    public void publishWorkComment() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("works_id", id);
            ob.put("comment_content", myComment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.publish_work_comment, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                   
                    finish();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });

    }      
    
    
    
    
    /**
     * Returns true as soon as any char fails isEmojiCharacter, so the result is true for a string
     * holding any char outside the accepted ranges; an empty string returns false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmojiCharacter(char codePoint) {
        // Accepts 0, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. A char is one UTF-16 unit, so a
        // character beyond 0xFFFF arrives as a surrogate pair in 0xD800–0xDFFF and fails; e.g.
        // "a😀" passes 'a', fails on the high surrogate, and containsEmoji returns true.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }    

}
