/*
 * Shows one lecture video by the id passed in the launching intent. onCreate loads the video
 * details and the first page of users who liked it, and onResume reloads the first comments each
 * time the screen is shown. Each request goes through Ahttp with a JSON body, and its callback
 * fills the views and the two list adapters once the base callback reports no error. The loaded
 * VideoInfoBean is kept in a field and read later by the author click and by the like toggle, and
 * both check it for null first. Toggling a like updates the button and count locally, reloads the
 * liker row and sends a broadcast carrying +1 or -1.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ApiHttpResult;
import com.lorrenia.hzy.bean.CommentBean;
import com.lorrenia.hzy.bean.CommentListBean;
import com.lorrenia.hzy.bean.VideoInfoBean;
import com.lorrenia.hzy.bean.ZanUserBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.views.HorizontalListView;
import com.lorrenia.hzy.widget.MyListView;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设计详情
 */
@ContentView(R.layout.activity_video_info)
public class Video_InfoActivity extends BaseFragmentActivity {

    @ViewInject(R.id.my_videoplayer)
    JCVideoPlayerStandard videoplayer;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.look_num)
    TextView look_num;
    @ViewInject(R.id.design_trade)
    TextView design_trade;
    @ViewInject(R.id.head_img)
    ImageView head_img;
    @ViewInject(R.id.vip_img)
    ImageView vip_img;
    @ViewInject(R.id.name_tv)
    TextView name_tv;
    @ViewInject(R.id.original_author)
    TextView original_author;
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.discrib)
    TextView discrib;
    @ViewInject(R.id.hint_good)
    TextView hint_good;
    @ViewInject(R.id.comment)
    TextView comment;
    @ViewInject(R.id.designer_hlist)
    HorizontalListView designer_hlist;
    @ViewInject(R.id.report)
    TextView report;
    @ViewInject(R.id.comment_list)
    MyListView comment_list;
    @ViewInject(R.id.myscroll)
    ScrollView myscroll;
    @ViewInject(R.id.dianzan)
    CheckedTextView dianzan;
    @ViewInject(R.id.comment_tv)
    CheckedTextView comment_tv;
    private String type;
    AAComAdapter<CommentBean> cm_adapter;
    AAComAdapter<ZanUserBean> hl_adapter;
    int gridWidth = 0;
    /**
     * The comment request always asks for page 1 with 3 items, so this screen shows only a short
     * preview of the comments.
     */
    int page = 1;
    int pageSize = 3;
    /**
     * Paging for the liker row: page 1 with up to 12 avatars per request.
     */
    int mpage = 1;
    int mpageSize = 12;
    private int position;
    /**
     * The lecture id read from the intent; every request and click handler here keys on it, and it
     * is null if the extra is absent.
     */
    private String videoId;
    /**
     * Null until getVideoInfo succeeds, so any handler that reads it must check for null first.
     */
    private VideoInfoBean videoInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width of one of three columns after 30dp of margin: on a 1080px screen at density 3,
        // 30dp is 90px and (1080 - 90) / 3 = 330px.
        gridWidth = (AAMethod.getScreenWidth(myActivity) - DensityUtil.dp2px(myActivity, 30)) / 3;
        // initView must run before the requests below because it sets videoId, which they send.
        initView();
        initdata();

        // Comments are not requested here because onResume, which follows onCreate, fetches them.
        getVideoInfo(videoId);
        getDesignHesaidPraiseList(videoId);

    }

    private void initView() {

        Intent intent = getIntent();
        videoId = intent.getStringExtra("videoId");
        // Defaults to -1 when the caller passes no position.
        position = intent.getIntExtra("position", -1);
    }

    private void initdata() {
        hl_adapter = new AAComAdapter<ZanUserBean>(this, R.layout.item_hori_img) {
            @Override
            public void convert(AAViewHolder holder, ZanUserBean mt) {
                ImageView image = holder.getImage(R.id.small_img);
                // An empty avatar falls back to the default image; a value starting with http is
                // used as is, and any other value is treated as a path under IMAGE_HOST.
                if (!TextUtils.isEmpty(mt.avatar) && mt.avatar != null) {
                    if (mt.avatar.startsWith("http")) {
                        Tool.displayImage(mt.avatar, image, R.drawable.default_person, Video_InfoActivity.this);
                    } else {
                        Tool.displayImage(Contants.IMAGE_HOST + mt.avatar, image, R.drawable.default_person, Video_InfoActivity.this);
                    }
                } else {
                    image.setImageResource(R.drawable.default_person);
                }

            }
        };

        cm_adapter = new AAComAdapter<CommentBean>(this, R.layout.item_comment) {
            @Override
            public void convert(AAViewHolder holder, CommentBean mt) {
                ImageView image = holder.getImage(R.id.small_img);
                if (mt.avatar != null && !TextUtils.isEmpty(mt.avatar)) {
                    if (mt.avatar.startsWith("http")) {
                        Tool.displayImage(mt.avatar, image, R.drawable.default_person, Video_InfoActivity.this);
                    } else {
                        Tool.displayImage(Contants.IMAGE_HOST + mt.avatar, image, R.drawable.default_person, Video_InfoActivity.this);
                    }
                } else {
                    image.setImageResource(R.drawable.default_person);
                }
                // Commenters with no name are shown by their phone number instead.
                if (!TextUtils.isEmpty(mt.name)) {
                    holder.setText(R.id.nice_name, mt.name);
                } else {
                    holder.setText(R.id.nice_name, mt.phone);
                }
                holder.setText(R.id.comment_info, mt.comment_content);
                holder.setText(R.id.creat_time, AADate.getMDTStrFroDate(mt.create_date));

            }
        };
        designer_hlist.setAdapter(hl_adapter);
        comment_list.setAdapter(cm_adapter);
        // Keeps the nested list from taking focus, so it does not pull the enclosing ScrollView
        // away from its position when its data arrives.
        comment_list.setFocusable(false);
        myscroll.smoothScrollTo(0, 20);
    }


    /**
     * Report and item_auto are registered here but fall to the default branch, so tapping them
     * does nothing.
     */
    @Event(value = {R.id.original_author,R.id.comment, R.id.look_more, R.id.dianzan, R.id.report, R.id.comment_tv, R.id.item_auto}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.original_author:
                Intent intent_center = new Intent(myActivity, Designer_Center_Activity.class);
                // The author id comes from the async video request, so a tap before that request
                // returns is ignored.
                if (videoInfoBean == null) {
                    break;
                }
                intent_center.putExtra("UserId", videoInfoBean.data.userId);
                animStartActivity(intent_center);
                break;
            case R.id.comment:
            // The comment count and the look-more link open the same full comment screen; the
            // comment_tv branch below differs only by also passing from = 1.
            case R.id.look_more:
                Intent intent1 = new Intent(this, VideoAllConmentActivity.class);
                intent1.putExtra("id", videoId);
                animStartActivity(intent1);
                break;
            case R.id.dianzan:
                hesaidPrise(videoId);
                break;
            case R.id.comment_tv:
                Intent intent = new Intent(this, VideoAllConmentActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("id", videoId);
                animStartActivity(intent);
                break;

            default:
                break;
        }
    }


    /**
     * The request body uses the videoId field; the parameter is not read.
     */
    public void getVideoInfo(String follow_userId) {

        JSONObject ob = new JSONObject();
        try {
            ob.put("id", videoId);//设计讲堂id
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ahttp ahttp = new Ahttp(myActivity, Contants.getDesignLecture, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(
                new ArequestCallBack<String>(myActivity, ahttp) {
                    public void onSuccess(String responseInfo) {
                        super.onSuccess(responseInfo);
                        // isError is inherited from ArequestCallBack and is read only after
                        // super.onSuccess has handled the response.
                        if (isError == false) {
                            videoInfoBean = AACom.getGson().fromJson(responseInfo, VideoInfoBean.class);

                            videoplayer.setUp(videoInfoBean.data.videopath,
                                    1, "");

                            // The thumbnail path is always prefixed with IMAGE_HOST, unlike
                            // avatars, which may already be full URLs.
                            Glide.with(Video_InfoActivity.this)
                                    .load(Contants.IMAGE_HOST + videoInfoBean.data.imgs)
                                    .into(videoplayer.thumbImageView);

                            title.setText(videoInfoBean.data.title);
                            discrib.setText(videoInfoBean.data.content);
                            look_num.setText("浏览 " + videoInfoBean.data.browse_num);
                            original_author.setText("@"+videoInfoBean.data.truename);
                            time.setText(AADate.getMDTStrFroDate(videoInfoBean.data.createDate));
                            hint_good.setText("赞(" + videoInfoBean.data.prise_num + ")");
                            // This count may be overwritten by the comment list total, whichever
                            // response arrives last.
                            comment.setText("评论(" + videoInfoBean.data.comment_num + ")");
                           //是否已赞
                            if (videoInfoBean.data.isPrise) {
                                dianzan.setChecked(true);
                                dianzan.setText("已赞");
                            }

                        }

                    }

                    public void onFinished() {
                        super.onFinished();

                    }

                });
    }

    /**
     * Runs after onCreate and on every return to this screen, so comments posted from the full
     * comment screen appear in the preview.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //评论接口
        getDesignHesaidCommentList(videoId);
    }

    public void getDesignHesaidCommentList(String follow_userId) {

        JSONObject ob = new JSONObject();
        try {
            ob.put("lecture_id", follow_userId);
            ob.put("page", page);
            ob.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent without a user token, unlike the other requests in this class.
        Ahttp ahttp = new Ahttp(myActivity, Contants.getDesignLectureCommentList, ob.toString(), null);
        ahttp.send(
                new ArequestCallBack<String>(myActivity, ahttp) {
                    public void onSuccess(String responseInfo) {
                        super.onSuccess(responseInfo);
                        if (isError == false) {

                            CommentListBean commentListBean = AACom.getGson().fromJson(responseInfo, CommentListBean.class);
                            // Replaces the adapter contents rather than appending, since only the
                            // first page is ever loaded.
                            cm_adapter.resetData(commentListBean.data.list);
                            // total is the full comment count, not the size of the page shown.
                            comment.setText("评论(" + commentListBean.data.total + ")");
                        }

                    }

                    public void onFinished() {
                        super.onFinished();

                    }

                });
    }


    /**
     * 设计讲堂点赞记录
     */
    public void getDesignHesaidPraiseList(String follow_userId) {

        JSONObject ob = new JSONObject();
        noReq = false;
        try {
            ob.put("lecture_id", follow_userId);
            ob.put("page", mpage);
            ob.put("pageSize", mpageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ahttp ahttp = new Ahttp(myActivity, Contants.getDesignLecturePraiseList, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(
                new ArequestCallBack<String>(myActivity, ahttp) {
                    public void onSuccess(String responseInfo) {
                        super.onSuccess(responseInfo);
                        if (isError == false) {
                            ApiHttpResult apiHttpResult = AACom.getGson().fromJson(responseInfo, ApiHttpResult.class);
                            // Replaces the liker row with the returned list instead of appending
                            // to it.
                            hl_adapter.resetData(apiHttpResult.data.list);
                        }

                    }

                    public void onFinished() {
                        super.onFinished();

                    }

                });

    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player consumed the key, for example by leaving full
        // screen, and the activity then stays open.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * Toggles the current user's like; the server decides the outcome, and the msg field of its
     * reply tells which way it went.
     */
    public void hesaidPrise(String hesaid_id) {

        JSONObject ob = new JSONObject();
        try {
            ob.put("lecture_id", hesaid_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ahttp ahttp = new Ahttp(myActivity, Contants.lecture_prise, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(
                new ArequestCallBack<String>(myActivity, ahttp) {
                    public void onSuccess(String responseInfo) {
                        super.onSuccess(responseInfo);
                        if (isError == false) {
                            try {
                                // optString yields an empty string when msg is missing, and such a
                                // reply is handled as an unlike.
                                String msg = new JSONObject(responseInfo).optString("msg");
                                // The liker row is reloaded on either outcome so the user's avatar
                                // appears or disappears.
                                getDesignHesaidPraiseList(videoId);
                                Intent intent = new Intent("com.lorrenia.hzy.ishesaidPrise");
                                // Only a message containing the like-success text counts as a
                                // like; every other message takes the unlike branch.
                                if (msg.contains("点赞成功")) {
                                    dianzan.setChecked(true);
                                    dianzan.setText("已赞");
                                    // The count is adjusted locally instead of refetching the
                                    // video, and this is skipped while videoInfoBean is not loaded.
                                    if (videoInfoBean != null) {
                                        videoInfoBean.data.prise_num = videoInfoBean.data.prise_num + 1;
                                        hint_good.setText("赞(" + videoInfoBean.data.prise_num + ")");
                                    }
                                    // add carries +1 or -1 so a receiver can adjust its own count
                                    // without refetching.
                                    intent.putExtra("add", 1);
                                } else {
                                    dianzan.setChecked(false);
                                    dianzan.setText("赞一个");
                                    if (videoInfoBean != null) {
                                        videoInfoBean.data.prise_num = videoInfoBean.data.prise_num - 1;
                                        hint_good.setText("赞(" + videoInfoBean.data.prise_num + ")");
                                    }
                                    intent.putExtra("add", -1);
                                }

                                // Sent in both branches, after the local update.
                                sendBroadcast(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    public void onFinished() {
                        super.onFinished();

                    }

                });
    }

}
