/*
 * Shows one designer post in detail: its author, text, image grid, view, like and comment counts,
 * a row of liker avatars and a short comment preview, with buttons to follow the author, like,
 * comment and report. The post id and a type flag come from the launching intent. onCreate reads
 * them, builds the three adapters, then fires the post-detail and liker-list requests, and
 * onResume fetches the comment preview each time the screen becomes visible. Each request posts a
 * JSON body with the stored user token. taSayInfoBean holds the loaded post and is later read by
 * the click handlers, the like handler and the image viewer.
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
import com.lorrenia.hzy.bean.TaSayInfoBean;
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

@ContentView(R.layout.activity_zuopin_info)
public class ZuoPin_InfoActivity extends BaseFragmentActivity {
    @ViewInject(R.id.head_img)
    ImageView head_img;
    @ViewInject(R.id.name_tv)
    TextView name_tv;
    @ViewInject(R.id.design_trade)
    TextView design_trade;
    @ViewInject(R.id.action)
    TextView action;
    @ViewInject(R.id.cancel_action)
    TextView cancel_action;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.look_num)
    TextView look_num;
    @ViewInject(R.id.discrib)
    TextView discrib;
    @ViewInject(R.id.ta_say_img)
    MyGridView ta_say_img;
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.hint_good)
    TextView hint_good;
    @ViewInject(R.id.comment)
    TextView comment;
    @ViewInject(R.id.vip_img)
    ImageView vip_img;
    @ViewInject(R.id.dianzan)
    CheckedTextView dianzan;
    @ViewInject(R.id.designer_hlist)
    HorizontalListView designer_hlist;
    @ViewInject(R.id.comment_list)
    MyListView comment_list;
    @ViewInject(R.id.comment_tv)
    CheckedTextView comment_tv;
    @ViewInject(R.id.report)
    TextView report;
    @ViewInject(R.id.myscroll)
    ScrollView myscroll;
    AAComAdapter<String> adapter;
    ArrayList datas = new ArrayList();
    int gridWidth = 0;
    private String type;
    /**
     * Null until the post-detail request succeeds, so handlers that read it before then either
     * check for null or depend on the response having arrived.
     */
    TaSayInfoBean taSayInfoBean;
    /**
     * Post id taken from the intent extra "id" and reused as the key for every request and for the
     * comment and report screens.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the requests because it is what fills id from the intent.
        // initdata must run before them because their callbacks push data into the adapters it
        // creates.
        super.onCreate(savedInstanceState);
        gridWidth = (AAMethod.getScreenWidth(myActivity) - DensityUtil.dp2px(myActivity, 30)) / 3;
        initView();
        initdata();
        getSayInfo(id);
        getDesignHesaidPraiseList(id);
    }


    /**
     * Chooses the starting follow-button state from the "type" extra: no type shows the follow
     * button, "gz" shows the cancel button, and any other value hides both. designFollow later
     * flips the two buttons from the server reply.
     */
    private void initView() {

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        if (TextUtils.isEmpty(type)) {
            action.setVisibility(View.VISIBLE);
            cancel_action.setVisibility(View.GONE);
        } else if ("gz".equals(type)) {
            action.setVisibility(View.GONE);
            cancel_action.setVisibility(View.VISIBLE);
        } else {
            action.setVisibility(View.GONE);
            cancel_action.setVisibility(View.GONE);
        }
    }

    /**
     * Image paths split from the post's comma-separated imgs field; a value such as "a.jpg,b.jpg"
     * gives two grid cells.
     */
    List<String> gridImgPaths;

    /**
     * Creates the adapters for the image grid, the liker avatar row and the comment list, and
     * attaches them to their views. All three start empty and are filled by resetData in the
     * request callbacks.
     */
    private void initdata() {
        adapter = new AAComAdapter<String>(this, R.layout.item_grid_img) {
            @Override
            public void convert(AAViewHolder holder, final String item) {
                // The position is captured at bind time so the click opens the viewer at the
                // tapped image. The viewer receives the whole split imgs array, which is the same
                // list the grid shows.
                final int position = holder.getPosition();
                ImageView image = holder.getImage(R.id.small_img);
                // Grid items are relative paths and always get Contants.IMAGE_HOST prepended.
                // Avatars instead go through displayThreeHeadImg, which also accepts absolute
                // URLs.
                Tool.displayImage(Contants.IMAGE_HOST + item, image, R.drawable.default_grid_img, ZuoPin_InfoActivity.this);
                holder.getView(R.id.small_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, BigImageActivity.class);
                        intent.putExtra("image_urls", taSayInfoBean.data.designHesaid.imgs.split(","));
                        intent.putExtra("image_index", position);
                        startActivity(intent);
                    }
                });
            }
        };
        //designer_hlist
        hl_adapter = new AAComAdapter<ZanUserBean>(this, R.layout.item_hori_img) {
            @Override
            public void convert(AAViewHolder holder, ZanUserBean item) {
                ImageView image = holder.getImage(R.id.small_img);
                displayThreeHeadImg(item.avatar, R.drawable.default_person, image);
            }
        };
        //comment_list
        cm_adapter = new AAComAdapter<CommentBean>(this, R.layout.item_comment) {
            @Override
            public void convert(AAViewHolder holder, CommentBean item) {
                ImageView image = holder.getImage(R.id.small_img);
                displayThreeHeadImg(item.avatar, R.drawable.default_person, image);
                // When a commenter has no name, their phone value is shown in its place.
                if (!TextUtils.isEmpty(item.name)) {
                    holder.setText(R.id.nice_name, item.name);
                } else {
                    holder.setText(R.id.nice_name, item.phone);

                }
                holder.setText(R.id.comment_info, item.comment_content);
                holder.setText(R.id.creat_time, AADate.getMDTStrFroDate(item.create_date));
            }
        };
        ta_say_img.setAdapter(adapter);
        designer_hlist.setAdapter(hl_adapter);
        comment_list.setAdapter(cm_adapter);
        // Keeps the grid and list inside the ScrollView from taking focus, which would otherwise
        // scroll the page down to them once they lay out.
        ta_say_img.setFocusable(false);
        comment_list.setFocusable(false);
        myscroll.smoothScrollTo(0, 20);


    }

    AAComAdapter<ZanUserBean> hl_adapter;

    /**
     * xUtils binds this single handler to clicks on every listed id and dispatches on the view id.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.cancel_action, R.id.action, R.id.comment, R.id.look_more,
            R.id.dianzan, R.id.comment_tv, R.id.report})
    private void getEvent(View view) {
        switch (view.getId()) {
            // Follow and unfollow call the same endpoint; the reply message decides which button
            // is shown afterwards. Nothing happens until the post has loaded, because the author
            // id comes from taSayInfoBean.
            case R.id.cancel_action://取消关注
                if (taSayInfoBean != null) {
                    designFollow(taSayInfoBean.data.designHesaid.userId);
                }
                break;
            case R.id.action://加关注
                if (taSayInfoBean != null) {
                    designFollow(taSayInfoBean.data.designHesaid.userId);
                }
                break;

            // The comment count label and "look more" open the same full comment screen. Only
            // comment_tv adds the "from" extra set to 1.
            case R.id.comment://评论
            {
                Intent intent2 = new Intent(this, ArticleAllConmentActivity.class);
                intent2.putExtra("id", id);
                animStartActivity(intent2);
            }
            break;
            case R.id.look_more://查看更多
            {
                Intent intent1 = new Intent(this, ArticleAllConmentActivity.class);
                intent1.putExtra("id", id);
                animStartActivity(intent1);
            }
            break;
            // Liking needs only the intent id, so it works even before the post details have
            // loaded.
            case R.id.dianzan://点赞
                hesaidPrise(id);
                break;
            case R.id.comment_tv://评论
            {
                Intent intent = new Intent(this, ArticleAllConmentActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("id", id);
                animStartActivity(intent);
            }
            break;
            case R.id.report://举报
            {
                // Passes the post id, its title and, when images exist, only the first path of
                // imgs as the report's preview image.
                Intent intent = new Intent(this, Report_Activity.class);
                intent.putExtra("ihesaid_id", id);
                intent.putExtra("title", taSayInfoBean.data.designHesaid.title);
                if (!TextUtils.isEmpty(taSayInfoBean.data.designHesaid.imgs)) {
                    intent.putExtra("img", taSayInfoBean.data.designHesaid.imgs.split(",")[0]);
                }
                animStartActivity(intent);
            }
            break;
            default:

                break;
        }
    }

    /**
     * Sends the author's id to the follow endpoint, which acts as a toggle. If the reply msg
     * contains "关注成功" (followed), the cancel button is shown; any other message shows the follow
     * button again. A JSON parse failure leaves both buttons as they were.
     */
    public void designFollow(String follow_userId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("follow_userId", follow_userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.design_follow, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // isError is set by the base callback's onSuccess, so super.onSuccess must run
                // first.
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        if ((jsonObject.optString("msg")).contains("关注成功")) {
                            action.setVisibility(View.GONE);
                            cancel_action.setVisibility(View.VISIBLE);
                        } else {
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
     * Loads the post and its author. The argument is sent under the key "id" and is the post id
     * from the intent. On success it parses the reply into taSayInfoBean and fills every header
     * and body view.
     */
    public void getSayInfo(String follow_userId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("id", follow_userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.getDesignHesaid, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    taSayInfoBean = AACom.getGson().fromJson(responseInfo, TaSayInfoBean.class);
                    // Ordinary users get the person placeholder, while enterprise users and major
                    // clients get the company placeholder; all three hide the badge. Any other
                    // role name shows the badge and uses the designer placeholder.
                    if ("普通用户".equals(taSayInfoBean.data.user.rolename)) {
                        vip_img.setVisibility(View.GONE);
                        displayThreeHeadImg(taSayInfoBean.data.user.getAvatar(), R.drawable.default_person, head_img);
                    } else if ("企业用户".equals(taSayInfoBean.data.user.rolename)) {
                        vip_img.setVisibility(View.GONE);
                        displayThreeHeadImg(taSayInfoBean.data.user.getAvatar(), R.drawable.default_company, head_img);
                    } else if ("大客户".equals(taSayInfoBean.data.user.rolename)) {
                        vip_img.setVisibility(View.GONE);
                        displayThreeHeadImg(taSayInfoBean.data.user.getAvatar(), R.drawable.default_company, head_img);
                    } else {
                        vip_img.setVisibility(View.VISIBLE);
                        displayThreeHeadImg(taSayInfoBean.data.user.getAvatar(), R.drawable.default_designer, head_img);

                        // The rank badge image is set only for a non-empty rank. Otherwise the
                        // badge stays visible with whatever image the layout gives it.
                        if (taSayInfoBean.data.user.getRank() != null && !TextUtils.isEmpty(taSayInfoBean.data.user.getRank())) {//等级
                            setImageVip(taSayInfoBean.data.user.getRank(), vip_img);
                        }
                    }
                    name_tv.setText(taSayInfoBean.data.user.getName());
                    design_trade.setText(taSayInfoBean.data.user.rolename);
                    title.setText(taSayInfoBean.data.designHesaid.title);
                    // An empty imgs field leaves the grid unchanged, so a post without images
                    // shows no cells.
                    if (!TextUtils.isEmpty(taSayInfoBean.data.designHesaid.imgs)) {
                        gridImgPaths = Arrays.asList(taSayInfoBean.data.designHesaid.imgs.split(","));
                        adapter.resetData(gridImgPaths);
                    }
                    discrib.setText(taSayInfoBean.data.designHesaid.content);
                    look_num.setText("浏览 " + taSayInfoBean.data.designHesaid.browse_num);
                    time.setText(AADate.getMDTStrFroDate(taSayInfoBean.data.designHesaid.createDate));
                    hint_good.setText("赞(" + taSayInfoBean.data.designHesaid.prise_num + ")");
                    // The comment preview request also writes this label from its own total, so
                    // whichever reply arrives last decides the number shown.
                    comment.setText("评论(" + taSayInfoBean.data.designHesaid.comment_num + ")");
                    // Only the liked case is applied here; an unliked post keeps the button's
                    // layout defaults.
                    if (taSayInfoBean.data.designHesaid.isPrise) {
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
     * Picks the avatar source. An empty path shows the placeholder drawable directly. A path
     * starting with "http" (which includes https) is loaded as is. Anything else is treated as
     * relative: "avatar/a.jpg" becomes Contants.IMAGE_HOST + "avatar/a.jpg". The placeholder is
     * also passed to the loader as its default.
     */
    private void displayThreeHeadImg(String path, int drawable, ImageView head_img) {
        if (TextUtils.isEmpty(path)) {
            head_img.setImageResource(drawable);
        } else {
            if (path.startsWith("http")) {
                Tool.displayImage(path, head_img, drawable, this);
            } else {
                Tool.displayImage(Contants.IMAGE_HOST + path, head_img, drawable, this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again when returning from the comment screen, so a newly
        // posted comment appears in the preview and count.
        getDesignHesaidCommentList(id);
    }

    /**
     * Maps the rank string to a badge: ranks 1–5 use gray images, 6–10 blue, and 11–14 yellow,
     * while 15 and 16 share the yellow15 image. Any other string leaves the image unchanged. A
     * null rank would throw in the string switch, so callers check it first.
     */
    private void setImageVip(String rank, ImageView image_vp) {
        switch (rank) {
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
            default:
                break;
        }
    }


    AAComAdapter<CommentBean> cm_adapter;
    /**
     * The page stays fixed at 1 with a size of 3, so only the first three comments are shown as a
     * preview; the full list lives on the comment screen.
     */
    int page = 1;
    int pageSize = 3;

    /**
     * Requests the first page of comments for the post, replaces the list contents and sets the
     * comment label from the server total. For example, a total of 14 shows "评论(14)" while the
     * list holds at most 3 rows.
     */
    public void getDesignHesaidCommentList(String follow_userId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("hesaid_id", follow_userId);
            ob.put("page", page);
            ob.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.getDesignHesaidCommentList, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    CommentListBean commentListBean = AACom.getGson().fromJson(responseInfo, CommentListBean.class);
                    cm_adapter.resetData(commentListBean.data.list);
                    comment.setText("评论(" + commentListBean.data.total + ")");

                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * The liker row asks for one page of up to 12 users and never advances the page.
     */
    int mpage = 1;
    int mpageSize = 12;

    /**
     * Fetches the users who liked the post and replaces the avatar row with them. It is called at
     * startup and again after every like toggle, so the row reflects the server's current list.
     */
    public void getDesignHesaidPraiseList(String follow_userId) {
        JSONObject ob = new JSONObject();
        noReq = false;
        try {
            ob.put("hesaid_id", follow_userId);
            ob.put("page", mpage);
            ob.put("pageSize", mpageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.getDesignHesaidPraiseList, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    ApiHttpResult apiHttpResult = AACom.getGson().fromJson(responseInfo, ApiHttpResult.class);
                    hl_adapter.resetData(apiHttpResult.data.list);//更新头像列表


                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /*点赞*/
    public void hesaidPrise(String hesaid_id) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("hesaid_id", hesaid_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.hesaid_prise, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        String msg = jsonObject.optString("msg");
                        // The avatar row is refreshed for both outcomes, before the local views
                        // are updated.
                        getDesignHesaidPraiseList(id);
                        // Broadcast on the "com.lorrenia.hzy.tasay" action with "add" set to 1 or
                        // -1, so any receiver registered for it can adjust its own like count
                        // without reloading.
                        Intent intent = new Intent("com.lorrenia.hzy.tasay");
                        if (msg.contains("点赞成功")) {
                            dianzan.setChecked(true);
                            dianzan.setText("已赞");
                            if (taSayInfoBean != null) {
                                taSayInfoBean.data.designHesaid.prise_num = taSayInfoBean.data.designHesaid.prise_num + 1;
                                hint_good.setText("赞(" + taSayInfoBean.data.designHesaid.prise_num + ")");
                            }
                            intent.putExtra("add", 1);
                        } else {
                            dianzan.setChecked(false);
                            dianzan.setText("赞一个");
                            if (taSayInfoBean != null) {
                                taSayInfoBean.data.designHesaid.prise_num = taSayInfoBean.data.designHesaid.prise_num - 1;
                                hint_good.setText("赞(" + taSayInfoBean.data.designHesaid.prise_num + ")");
                            }
                            intent.putExtra("add", -1);
                        }
                        sendBroadcast(intent);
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
