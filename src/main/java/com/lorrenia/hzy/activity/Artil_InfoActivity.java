/*
 * Shows the detail screen for one design work. At creation it reads the work id and an optional
 * "type" extra from the launching Intent, sets up three list adapters, and then requests the work
 * detail and the first page of users who praised it. Each time the screen resumes it reloads the
 * first page of comments. Server replies arrive in ArequestCallBack.onSuccess, which fills the
 * shared workInfo field and feeds the adapters. The follow and praise handlers post back to the
 * server and switch buttons and counts according to the returned msg text.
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

import com.lorrenia.hzy.ImageBrowse.BigImageActivity;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ApiHttpResult;
import com.lorrenia.hzy.bean.CommentBean;
import com.lorrenia.hzy.bean.CommentListBean;
import com.lorrenia.hzy.bean.WorkInfo;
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
import com.lorrenia.hzy.widget.MyGridView;
import com.lorrenia.hzy.widget.MyListView;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The injected fields below are read right after super.onCreate in onCreate, so they must already
 * be bound to this layout by then.
 */
@ContentView(R.layout.activity_zuopin_info)
public class Artil_InfoActivity extends BaseFragmentActivity {
    /**
     * Work id taken from the "id" extra; it is sent as id, works_id or worksId in the requests
     * here and passed on to the comment screen.
     */
    private String id;
    /**
     * Follow and unfollow buttons: a click on either one calls designFollow with the author's
     * userId, and the server's msg decides which of the two is shown afterwards.
     */
    @ViewInject(R.id.action) TextView action;
    @ViewInject(R.id.cancel_action) TextView cancel_action;
    @ViewInject(R.id.head_img) ImageView head_img; //头像
    @ViewInject(R.id.myscroll) ScrollView myscroll;
    @ViewInject(R.id.vip_img) ImageView vip_img; //vip标识
    /**
     * The checked state and the text "已赞" mark the work as praised; they are set from
     * workInfo.isPaise and toggled by hesaidPrise.
     */
    @ViewInject(R.id.dianzan) CheckedTextView dianzan; //点赞
    @ViewInject(R.id.comment_tv) CheckedTextView comment_tv;
    @ViewInject(R.id.name_tv) TextView name_tv;
    @ViewInject(R.id.design_trade) TextView design_trade;
    @ViewInject(R.id.title) TextView title;
    @ViewInject(R.id.look_num) TextView look_num;
    @ViewInject(R.id.time) TextView  time;
    @ViewInject(R.id.discrib) TextView discrib;
    @ViewInject(R.id.designer_hlist) HorizontalListView designer_hlist;
    /**
     * Shows the praise count as "赞(n)", first from the detail reply and then adjusted locally by
     * hesaidPrise.
     */
    @ViewInject(R.id.hint_good) TextView hint_good;
    @ViewInject(R.id.report) TextView report;
    /**
     * Its "评论(n)" text is written both by the detail reply (comment_num) and by the comment list
     * reply (total), so whichever reply arrives last decides the number shown.
     */
    @ViewInject(R.id.comment) TextView comment; //评论按钮
    @ViewInject(R.id.ta_say_img) MyGridView ta_say_img;
    @ViewInject(R.id.comment_list) MyListView comment_list; //评论列表
    AAComAdapter<String> adapter;
    AAComAdapter<CommentBean> cm_adapter;
    AAComAdapter<ZanUserBean> hl_adapter; //点赞用户列表适配器
    /**
     * Null until getSayInfo succeeds; the follow handlers skip their request while it is null, and
     * the image click reads its image field.
     */
    private WorkInfo workInfo;
    /**
     * Empty shows the follow button, "gz" shows the unfollow button, and any other value hides
     * both.
     */
    private String type;
    ArrayList datas = new ArrayList();
    /**
     * Width of one of three grid columns after 30dp of padding, e.g. a 1080px screen at density 3
     * gives (1080 - 90) / 3 = 330px.
     */
    int gridWidth = 0;
    /**
     * Replaced by the fixed-size list that Arrays.asList returns over the split image string.
     */
    List<String> gridImgPaths = new ArrayList<>();
    /**
     * Comments are always requested as page 1 with 3 items, because nothing in this class changes
     * page or pageSize.
     */
    int page = 1;
    int pageSize = 3;
    /**
     * The praising-user list is always requested as page 1 with 12 items.
     */
    int mpage = 1;
    int mpageSize = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridWidth = ((AAMethod.getScreenWidth(myActivity)- DensityUtil.dp2px(myActivity,30))/3);
        // initView must run first because it sets id, which both requests below send; initdata
        // must run before them so the adapters exist when a reply calls resetData.
        initView();
        initdata();
        getSayInfo(id);
        // The comment list is not requested here because onResume, which follows onCreate, loads
        // it.
        getDesignHesaidPraiseList(id);
    }

    private void initView() {
        Intent intent=getIntent();
       type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        // Picks which follow button to show before the detail loads; designFollow can change this
        // later.
        if(TextUtils.isEmpty(type)){
            action.setVisibility(View.VISIBLE);
            cancel_action.setVisibility(View.GONE);
        }else if("gz".equals(type)){
            action.setVisibility(View.GONE);
            cancel_action.setVisibility(View.VISIBLE);
        }else {
            action.setVisibility(View.GONE);
            cancel_action.setVisibility(View.GONE);
        }
        // The report entry is hidden on this screen.
        report.setVisibility(View.GONE);
    }

    private void initdata() {
        adapter=new AAComAdapter<String>(this,R.layout.item_grid_img) {
            @Override
            public void convert(final AAViewHolder holder, String item) {
               // The position is captured when the cell is bound, and the click sends it as
               // image_index into the full list of image URLs.
               final int position = holder.getPosition();
                ImageView image= holder.getImage(R.id.small_img);
                // Grid items are relative paths, so IMAGE_HOST is always prefixed, unlike
                // displayThreeHeadImg, which keeps full http URLs.
                Tool.displayImage(Contants.IMAGE_HOST + item,image,R.drawable.default_grid_img,Artil_InfoActivity.this);
                holder.getView(R.id.small_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, BigImageActivity.class);
                        // The URLs are re-split from workInfo.image in the same comma order as the
                        // grid data, so the index points at the same picture; the grid is filled
                        // only after workInfo is set.
                        intent.putExtra("image_urls", workInfo.image.split(","));
                        intent.putExtra("image_index", position);
                        startActivity(intent);
                    }
                });
            }
        };

        hl_adapter = new AAComAdapter<ZanUserBean>(this,R.layout.item_hori_img) {
            @Override
            public void convert(AAViewHolder holder, ZanUserBean item) {
                ImageView image= holder.getImage(R.id.small_img);
                displayThreeHeadImg(item.avatar,R.drawable.default_person,image);
            }
        };

        cm_adapter=new AAComAdapter<CommentBean>(this,R.layout.item_comment) {
            @Override
            public void convert(AAViewHolder holder, CommentBean item) {
                ImageView image= holder.getImage(R.id.small_img);
                displayThreeHeadImg(item.avatar,R.drawable.default_person,image);
                // Falls back to the commenter's phone when the name is empty.
                if(!TextUtils.isEmpty(item.name)) {
                    holder.setText(R.id.nice_name, item.name);
                }else {
                    holder.setText(R.id.nice_name, item.phone);
                }
                holder.setText(R.id.comment_info, item.comment_content);
                holder.setText(R.id.creat_time, AADate.getMDTStrFroDate(item.create_date));
            }
        };
        ta_say_img.setAdapter(adapter);
        designer_hlist.setAdapter(hl_adapter);
        comment_list.setAdapter(cm_adapter);
        // The expanded grid and list are made non-focusable so they do not take focus inside the
        // ScrollView, which would otherwise scroll to them when they fill.
        ta_say_img.setFocusable(false);
        comment_list.setFocusable(false);
        myscroll.smoothScrollTo(0,20);
    }

    /**
     * comment and look_more open the same comment screen with the same extras; comment_tv also
     * adds from=1.
     */
    @Event(value = {R.id.cancel_action,R.id.action,R.id.comment,R.id.look_more,R.id.back,R.id.dianzan,R.id.comment_tv}, type = View.OnClickListener.class)
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.cancel_action:
                // A tap before the detail reply has arrived does nothing, because the author's
                // userId is not known yet.
                if (workInfo == null) break;
                designFollow(workInfo.userId);
                break;
            case R.id.action:
                if (workInfo == null) break;
                designFollow(workInfo.userId);
                break;
            case R.id.comment:
                Intent intent2= new Intent(Artil_InfoActivity.this,ArticleAllConmentActivity.class);
                intent2.putExtra("id",id);
                // The value 11 tells the comment screen which kind of item the id refers to.
                intent2.putExtra("article_or_works",11);
                animStartActivity(intent2);
                break;
            case R.id.look_more:
                Intent intent1=new Intent(Artil_InfoActivity.this,ArticleAllConmentActivity.class);
                intent1.putExtra("id",id);
                intent1.putExtra("article_or_works",11);
                animStartActivity(intent1);
                break;
            case R.id.dianzan:
                hesaidPrise(id);
                break;
                case R.id.comment_tv:
                Intent intent=new Intent(Artil_InfoActivity.this,ArticleAllConmentActivity.class);
                intent.putExtra("from",1);
                intent.putExtra("id",id);
                intent.putExtra("article_or_works",11);
                animStartActivity(intent);
                break;
            case R.id.report:
                Intent intent3=new Intent(Artil_InfoActivity.this,Report_Activity.class);
                intent3.putExtra("ihesaid_id",id);
                animStartActivity(intent3);
                break;
        }
    }

    /**
     * Sends follow_userId to the single follow endpoint; a msg containing "关注成功" shows the
     * unfollow button, and any other msg shows the follow button again.
     */
    public void designFollow(String follow_userId){
        JSONObject ob = new JSONObject();
        try {
            ob.put("follow_userId",follow_userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity,Contants.design_follow,ob.toString(), SpUtils.getStr(myActivity,"userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity,ahttp){
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // isError comes from the base callback after super.onSuccess; an error reply
                // leaves the buttons unchanged.
                if (!isError) {
                    try {
                        JSONObject jsonObject=new JSONObject(responseInfo);
                        String follow_staus=jsonObject.optString("msg");
                        if(follow_staus.contains("关注成功")){
                            action.setVisibility(View.GONE);
                            cancel_action.setVisibility(View.VISIBLE);
                        }else{
                            action.setVisibility(View.VISIBLE);
                            cancel_action.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Despite its name, the parameter receives the work id, which is sent as "id".
     */
    public void getSayInfo(String follow_userId){
        JSONObject ob = new JSONObject();
        try {
            ob.put("id",follow_userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity,Contants.getDesignWorksDetail,ob.toString(),SpUtils.getStr(myActivity,"userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity,ahttp){
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // Parses the data field prepared by the base callback, not responseInfo, into
                    // WorkInfo; the comment and praise lists instead parse the whole responseInfo.
                    workInfo = AACom.getGson().fromJson(data, WorkInfo.class);
                    // The three named roles hide the level badge and use a person or company
                    // placeholder; any other role shows the badge with the designer placeholder
                    // and a level image from rank.
                    if("普通用户".equals(workInfo.rolename)){
                        vip_img.setVisibility(View.GONE);
                        displayThreeHeadImg(workInfo.avatar,R.drawable.default_person,head_img);
                    }else if("企业用户".equals(workInfo.rolename)){
                        vip_img.setVisibility(View.GONE);
                        displayThreeHeadImg(workInfo.avatar,R.drawable.default_company,head_img);
                    }else if("大客户".equals(workInfo.rolename)){
                        vip_img.setVisibility(View.GONE);
                        displayThreeHeadImg(workInfo.avatar,R.drawable.default_company,head_img);
                    }else{
                        vip_img.setVisibility(View.VISIBLE);
                        displayThreeHeadImg(workInfo.avatar,R.drawable.default_designer,head_img);
                        // When rank is empty, the badge stays visible with whatever image the
                        // layout gave it.
                        if(workInfo.rank!=null&&!TextUtils.isEmpty(workInfo.rank)) {
                            setImageVip(workInfo.rank,vip_img);
                        }
                    }
                    name_tv.setText(workInfo.userName);
                    design_trade.setText(workInfo.rolename);
                    title.setText(workInfo.worksName);
                    if(!TextUtils.isEmpty(workInfo.image)) {
                        // For example, "a.jpg,b.jpg" fills two grid cells; an empty image string
                        // leaves the grid empty.
                        gridImgPaths= Arrays.asList(workInfo.image.split(","));
                        adapter.resetData(gridImgPaths);
                    }
                    discrib.setText(workInfo.introduce);
                    look_num.setText("浏览 "+workInfo.browse_num);
                    time.setText(AADate.getMDTStrFroDate(workInfo.addTime));
                    hint_good.setText("赞("+workInfo.praise+")");
                    comment.setText("评论("+workInfo.comment_num+")");
                    // A positive isPaise marks the work as praised; otherwise the button keeps its
                    // layout state rather than being unchecked.
                    if(workInfo.isPaise>0){
                        dianzan.setChecked(true);
                        dianzan.setText("已赞");
                    }
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Empty path shows the given placeholder directly; a path starting with "http" is loaded as
     * is; anything else is prefixed with IMAGE_HOST, e.g. "a/1.png" becomes IMAGE_HOST +
     * "a/1.png". The same placeholder is passed to Tool.displayImage.
     */
    private void  displayThreeHeadImg(String path, int drawable, ImageView head_img){
        if(TextUtils.isEmpty(path)){
            head_img.setImageResource(drawable);
        }else if(path.startsWith("http")){
            Tool.displayImage(path,head_img,drawable,Artil_InfoActivity.this);
        }else {
            Tool.displayImage(Contants.IMAGE_HOST + path, head_img, drawable, Artil_InfoActivity.this);
        }
    }

    //设置个人等级图标
    private void setImageVip(String level,ImageView image_vp) {
        // Levels 1–5 map to gray images, 6–10 to blue, 11–14 to yellow, and 15 and 16 share the
        // level-15 image; any other string leaves the image unchanged. The caller skips null and
        // empty ranks, which keeps the null switch out.
        switch (level) {
            case "1":
                image_vp.setImageResource(R.drawable.vp_gray1);
                break;
            case "2":
                image_vp.setImageResource(R.drawable.vp_gray2);
                break;
            case "3":
                image_vp.setImageResource(R.drawable.vp_gray3);
                break;
            case "4":
                image_vp.setImageResource(R.drawable.vp_gray4);
                break;
            case "5":
                image_vp.setImageResource(R.drawable.vp_gray5);
                break;
            case "6":
                image_vp.setImageResource(R.drawable.vp_blue6);
                break;
            case "7":
                image_vp.setImageResource(R.drawable.vp_blue7);
                break;
            case "8":
                image_vp.setImageResource(R.drawable.vp_blue8);
                break;
            case "9":
                image_vp.setImageResource(R.drawable.vp_blue9);
                break;
            case "10":
                image_vp.setImageResource(R.drawable.vp_blue10);
                break;
            case "11":
                image_vp.setImageResource(R.drawable.vp_yellow11);
                break;
            case "12":
                image_vp.setImageResource(R.drawable.vp_yellow12);
                break;
            case "13":
                image_vp.setImageResource(R.drawable.vp_yellow13);
                break;
            case "14":
                image_vp.setImageResource(R.drawable.vp_yellow14);
                break;
            case "15":
            case "16":
                image_vp.setImageResource(R.drawable.vp_yellow15);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the comments each time the screen comes back into view,
        // including after posting on the comment screen and on first display.
        getDesignHesaidCommentList(id);
    }

    /**
     * The parameter receives the work id, which is sent as works_id together with the fixed page
     * and pageSize.
     */
    public void getDesignHesaidCommentList(String follow_userId){
        JSONObject ob = new JSONObject();
        try {
            ob.put("works_id",follow_userId);
            ob.put("page",page);
            ob.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity,Contants.getDesignWorksCommentList,ob.toString(),SpUtils.getStr(myActivity,"userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity,ahttp){
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // resetData replaces the shown comments with this page (at most pageSize, i.e.
                    // 3), while total updates the comment count on the button.
                    CommentListBean commentListBean=AACom.getGson().fromJson(responseInfo,CommentListBean.class);
                    cm_adapter.resetData(commentListBean.data.list);
                    comment.setText("评论("+commentListBean.data.total+")");
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    public void getDesignHesaidPraiseList(String follow_userId){
        JSONObject ob = new JSONObject();
        noReq = false;
        try {
            ob.put("works_id",follow_userId);
            ob.put("page",mpage);
            ob.put("pageSize",mpageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity,Contants.getDesignWorksPraiseList,ob.toString(),SpUtils.getStr(myActivity,"userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity,ahttp){
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    ApiHttpResult apiHttpResult=AACom.getGson().fromJson(responseInfo,ApiHttpResult.class);

                    // Replaces the whole avatar row with the returned page instead of appending to
                    // it.
                    hl_adapter.resetData(apiHttpResult.data.list);

                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }
    /**
     * Sends hesaid_id to the same endpoint designFollow uses and switches the follow buttons by
     * the same "关注成功" test on msg.
     */
    public void publish_report(String hesaid_id){
        JSONObject ob = new JSONObject();
        try {
            ob.put("hesaid_id",hesaid_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity,Contants.design_follow,ob.toString(),SpUtils.getStr(myActivity,"userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity,ahttp){
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject jsonObject=new JSONObject(responseInfo);
                        String follow_staus=jsonObject.optString("msg");
                        if(follow_staus.contains("关注成功")){
                            action.setVisibility(View.GONE);
                            cancel_action.setVisibility(View.VISIBLE);
                        }else{
                            action.setVisibility(View.VISIBLE);
                            cancel_action.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Sends the work id as worksId; after a successful reply it reloads the praising-user list so
     * the avatar row matches the new state.
     */
    public void hesaidPrise(String hesaid_id){
        JSONObject ob = new JSONObject();
        try {
            ob.put("worksId",hesaid_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity,Contants.worksPaise,ob.toString(),SpUtils.getStr(myActivity,"userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity,ahttp){
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // The user list is reloaded before the msg is parsed, so the reload happens
                    // even if parsing fails.
                    getDesignHesaidPraiseList(id);
                  try {
                      JSONObject jsonObject=new JSONObject(responseInfo);
                      String data=jsonObject.optString("msg");
                      getDesignHesaidPraiseList(id);
                      // "点赞成功" marks the work as praised and adds one to the count. Any other msg
                      // clears the mark and subtracts one. The count is changed locally rather
                      // than reloaded, and only once workInfo has been loaded.
                      if(data.contains("点赞成功")){
                          dianzan.setChecked(true);
                          dianzan.setText("已赞");
                          if (workInfo != null) {
                              workInfo.praise=workInfo.praise+1;
                              hint_good.setText("赞("+workInfo.praise+")");
                          }
                      }else {
                          dianzan.setChecked(false);
                          dianzan.setText("赞一个");
                          if (workInfo != null) {
                              workInfo.praise=workInfo.praise-1;
                              hint_good.setText("赞("+workInfo.praise+")");
                          }
                      }
                      getDesignHesaidPraiseList(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }
}
