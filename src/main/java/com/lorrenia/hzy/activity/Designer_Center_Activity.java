/*
 * Shows one designer's profile page. The page has a header filled from a profile request, plus two
 * paged lists that a radio group switches between: works in a grid and "他说" posts in a list.
 * onCreate reads the "UserId" extra, builds the adapters and listeners in initView, then loads
 * page one of works through reqData. onResume calls initData each time to reload the header and
 * follow state. Both lists share one page counter, and each list has its own
 * TwinklingRefreshLayout. reqData drives refresh_layout and getHttpData drives refresh. The type
 * value ("gz" when followed, otherwise empty) is passed to the detail screens opened from either
 * list.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.TaSayBean;
import com.lorrenia.hzy.bean.TaSayListBean;
import com.lorrenia.hzy.bean.UserDetail;
import com.lorrenia.hzy.bean.WorkBean;
import com.lorrenia.hzy.bean.WorkListBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设计师中心
 */
@ContentView(R.layout.activity_designer_center)
public class Designer_Center_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;
    @ViewInject(R.id.tasay_list)
    ListView tasay_list;
    @ViewInject(R.id.head_img)
    ImageView head_img;
    @ViewInject(R.id.gridview)
    GridView gridview;
    @ViewInject(R.id.vip_img)
    ImageView vip_img;
    @ViewInject(R.id.niceName)
    TextView nice_name;
    @ViewInject(R.id.designer_trade)
    TextView designer_trade;
    @ViewInject(R.id.sex_img)
    ImageView sex_img;
    @ViewInject(R.id.hint_and_others)
    TextView hint_and_others;
    @ViewInject(R.id.cancel_action)
    TextView cancel_action;
    @ViewInject(R.id.discrib)
    TextView discrib;
    @ViewInject(R.id.tv_introduce)
    TextView tv_introduce;
    @ViewInject(R.id.radio_group)
    RadioGroup radio_group;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    @ViewInject(R.id.refresh_layout)
    TwinklingRefreshLayout refresh_layout;
    /**
     * Adapter for the works grid; reqData replaces its rows on page 1 and appends to them on later
     * pages.
     */
    AAComAdapter<WorkBean> adapter;
    /**
     * Adapter for the "他说" list; getHttpData fills it with the same replace-or-append rule as the
     * works grid.
     */
    AAComAdapter<TaSayBean> tasayadapter;
    /**
     * Holds "gz" while the viewed user is followed and "" otherwise; initData and designFollow set
     * it, and both item click handlers forward it as the "type" extra.
     */
    String type = "";
    /**
     * Sent as "id" to the profile and works requests, as "userId" to the posts request and as
     * "follow_userId" to the follow request.
     */
    private String userId;
    /**
     * Stays null until initData succeeds; designFollow checks it before adjusting the fan count.
     */
    UserDetail.User user;
    private int allzan = 0;
    /**
     * Single page counter shared by both lists: it starts at 1, goes back to 1 on pull-to-refresh
     * or on a tab switch, and grows by one on each load-more, whichever list triggered it.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent this is null, and JSONObject.put with a null value removes the
        // key, so the requests are sent without an id field.
        userId = getIntent().getStringExtra("UserId");
        initView();
        reqData();
    }

    private void initView() {
        // Pull handlers for the works grid: load-more requests the next page, refresh starts again
        // from page 1, and both go through reqData.
        refresh_layout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                page++;
                noReq = false;
                reqData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                page = 1;
                noReq = false;
                reqData();
            }
        });
        // Same pull handling for the posts list, but these call getHttpData so only that list's
        // data and spinner are affected.
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                page++;
                noReq = false;
                getHttpData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                page = 1;
                noReq = false;
                getHttpData();
            }
        });
        app_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        adapter = new AAComAdapter<WorkBean>(myActivity, R.layout.item_zuopin) {

            @Override
            public void convert(final AAViewHolder holder, final WorkBean mt) {
                ImageView view = holder.getImage(R.id.product_img);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each cell takes half of the screen width minus 30dp, and the height is a third
                // of that same width, giving a 3:2 image. For example, a 1080px screen at density
                // 3 gives (1080 − 90) / 2 = 495px wide and 990 / 3 = 330px high.
                layoutParams.width = (AAMethod.getScreenWidth(myActivity) - DensityUtil.dip2px(30)) / 2;
                layoutParams.height = (AAMethod.getScreenWidth(myActivity) - DensityUtil.dip2px(30)) / 3;
                view.setLayoutParams(layoutParams);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The image field can hold several comma-separated paths, but only the first is
                // shown. A value starting with "http" is loaded as is; anything else is prefixed
                // with Contants.IMAGE_HOST.
                if (!TextUtils.isEmpty(mt.image)) {
                    String[] split = mt.image.split(",");
                    if (split[0].startsWith("http")) {
                        Tool.displayImage(split[0], view, R.drawable.default_tasay_img, Designer_Center_Activity.this);
                    } else {
                        Tool.displayImage(Contants.IMAGE_HOST + split[0], view, R.drawable.default_grid_img, Designer_Center_Activity.this);
                    }
                } else {
                    view.setImageResource(R.drawable.default_grid_img);
                }
                holder.setText(R.id.zuopin_name, mt.worksName);
                holder.setText(R.id.design_trade, mt.class_name);
                holder.setText(R.id.message, mt.comment_num + "");
                holder.setText(R.id.hint_good, mt.praise + "");
                holder.getLine(R.id.item).setOnClickListener(new View.OnClickListener() {
                    /**
                     * 审核状态为1或3时可以查看作品信息，否则提示审核中
                     */
                    @Override
                    public void onClick(View v) {
                        if ("1".equals(mt.check_state) || "3".equals(mt.check_state)) {
                            Intent intent = new Intent(Designer_Center_Activity.this, Artil_InfoActivity.class);
                            intent.putExtra("type", type);
                            // Prefixing with "" turns the id into a String extra, whatever its
                            // field type.
                            intent.putExtra("id", "" + mt.id);
                            animStartActivity(intent);
                        } else {
                            AAToast.toastShow(Designer_Center_Activity.this, "该作品审核中暂无法查看");
                        }
                    }
                });
            }
        };
        gridview.setAdapter(adapter);
        // 他说
        tasayadapter = new AAComAdapter<TaSayBean>(myActivity, R.layout.item_tasay_center) {

            @Override
            public void convert(AAViewHolder holder, final TaSayBean mt) {
                holder.setText(R.id.tv_publish_title, mt.title);
                holder.setText(R.id.tv_publish_content, mt.content);
                holder.setText(R.id.tv_pl_num, mt.comment_num + "");
                holder.setText(R.id.tv_dz_num, mt.prise_num + "");
                holder.setText(R.id.creat_date, AADate.getMDTStrFroDate(mt.create_date));
                ImageView image = holder.getImage(R.id.iv_publish_img);
                // Rows without images hide the view with GONE so the row collapses; the other
                // branch sets VISIBLE again, so a hidden state left from an earlier item does not
                // carry over if the row view is reused.
                if (!TextUtils.isEmpty(mt.imgs)) {
                    image.setVisibility(View.VISIBLE);
                    String[] split = mt.imgs.split(",");
                    if (split[0].startsWith("http")) {
                        Tool.displayImage(split[0], image, R.drawable.default_tasay_img, Designer_Center_Activity.this);
                    } else {
                        Tool.displayImage(Contants.IMAGE_HOST + split[0], image, R.drawable.default_tasay_img, Designer_Center_Activity.this);
                    }

                } else {
                    image.setVisibility(View.GONE);
                }
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Designer_Center_Activity.this, ZuoPin_InfoActivity.class);
                        intent.putExtra("type", type);
                        // Unlike the works grid, the id is put into the intent with its own field
                        // type, and the post opens ZuoPin_InfoActivity with no check on review
                        // state.
                        intent.putExtra("id", mt.id);
                        animStartActivity(intent);
                    }
                });
            }
        };
        tasay_list.setAdapter(tasayadapter);
        // Switching tabs resets page to 1 and reloads only the selected list, then shows that
        // list's refresh layout and hides the other. The hidden list keeps the rows it already
        // had.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.zuopin:
                        page = 1;
                        reqData();
                        refresh_layout.setVisibility(View.VISIBLE);
                        refresh.setVisibility(View.GONE);
                        break;
                    case R.id.ta_say:
                        page = 1;
                        getHttpData();
                        refresh_layout.setVisibility(View.GONE);
                        refresh.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * xUtils binds this method to clicks on tv_back and cancel_action. The follow button always
     * calls designFollow whatever the current state, and the server reply decides the new state.
     */
    @Event(value = {R.id.tv_back, R.id.cancel_action}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                animFinish();
                break;
            case R.id.cancel_action:
                designFollow(userId);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the profile is fetched here rather than in onCreate, the header, follow button
        // and counts are reloaded each time the screen comes back to the front, for example after
        // returning from a detail screen.
        initData();
    }

    /**
     * 从输入流中获取数据
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Posts {"id": userId} to ConInterface.DesignerDetail with the saved user token; on success it
     * parses UserDetail and fills every header view from data.bean.
     */
    public void initData() {
        // 设计师简介
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, ConInterface.DesignerDetail, jsonObject.toString(),
                SpUtils.getUserToken(myActivity));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // The inherited isError flag gates all parsing; when it is true the header keeps
                // its previous content.
                if (!isError) {
                    UserDetail allCase = AACom.getGson().fromJson(res, UserDetail.class);
                    user = allCase.data.bean;
                    // The role name picks the avatar placeholder and the badge. 普通用户 and 企业用户 use
                    // the person or company default with no badge. 大客户 always prefixes IMAGE_HOST,
                    // with no http or empty check. Any other value, null included, is treated as a
                    // designer: it shows the badge and uses the designer default.
                    if ("普通用户".equals(user.rolename)) {
                        displayThreeHeadImg(user.image, R.drawable.default_person);
                        vip_img.setVisibility(View.GONE);
                    } else if ("企业用户".equals(user.rolename)) {
                        vip_img.setVisibility(View.GONE);
                        displayThreeHeadImg(user.image, R.drawable.default_company);
                    } else if ("大客户".equals(user.rolename)) {
                        vip_img.setVisibility(View.GONE);
                        Tool.displayImage(Contants.IMAGE_HOST + user.image, head_img, R.drawable.default_company,
                                Designer_Center_Activity.this);
                    } else {
                        vip_img.setVisibility(View.VISIBLE);
                        displayThreeHeadImg(user.image, R.drawable.default_designer);
                        // The rank badge is set only for a non-empty rank; otherwise vip_img stays
                        // visible with whatever image it already holds.
                        if (user.rank != null && !TextUtils.isEmpty(user.rank)) {
                            setImageVip(user.rank, vip_img);
                        }
                    }
                    // An empty or missing name falls back to the phone number.
                    if (!TextUtils.isEmpty(user.name)) {
                        nice_name.setText(user.name);
                    } else {
                        nice_name.setText(user.phone);
                    }
                    designer_trade.setText(user.rolename);
                    // "1" shows the male icon, "2" the female icon and "0" makes the icon
                    // INVISIBLE. Any other value, or an empty one, leaves sex_img as it was.
                    if (!TextUtils.isEmpty(user.sex)) {
                        switch (user.sex) {
                            case "1":
                                sex_img.setImageResource(R.drawable.man);
                                break;
                            case "2":
                                sex_img.setImageResource(R.drawable.woman);
                                break;
                            case "0":
                                sex_img.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                    // Builds the summary line from the fan, following and works counts, e.g. 12, 3
                    // and 5 give "粉丝 12  关注 3  作品 5". designFollow rebuilds it in the same format.
                    hint_and_others.setText(
                            "粉丝 " + user.vermicelliNum + "  关注 " + user.followNum + "  作品 " + user.des_num);
                    // The follow flag sets both the type value forwarded to detail screens and the
                    // button label, so the two always change together.
                    if (user.isfollow) {// 是否已关注
                        type = "gz";
                        cancel_action.setText("取消关注");
                    } else {
                        type = "";
                        cancel_action.setText("  +关注  ");
                    }
                    if (!TextUtils.isEmpty(user.signature) && user.signature != null) {
                        discrib.setText("简介:" + user.signature);
                    } else {
                        discrib.setText("简介:");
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
     * Shared avatar loader: an empty path shows the given placeholder resource directly. A path
     * starting with "http" is loaded as is. Any other path, e.g. "a/b.jpg", becomes IMAGE_HOST +
     * "a/b.jpg", with the same placeholder used while loading.
     */
    private void displayThreeHeadImg(String path, int drawable) {
        if (TextUtils.isEmpty(path)) {
            head_img.setImageResource(drawable);
        } else if (path.startsWith("http")) {
            Tool.displayImage(path, head_img, drawable,
                    Designer_Center_Activity.this);
        } else {
            Tool.displayImage(Contants.IMAGE_HOST + path, head_img, drawable,
                    Designer_Center_Activity.this);
        }
    }

    /**
     * Maps rank strings to badge images: "1"–"5" gray, "6"–"10" blue and "11"–"14" yellow of the
     * same number, while "15" and "16" share vp_yellow15. Any other string leaves the image
     * unchanged. The badge is written to the vip_img field, which is also the view the only caller
     * passes.
     */
    private void setImageVip(String rank, ImageView image_vp) {
        switch (rank) {
            case "1":
                vip_img.setImageResource(R.drawable.vp_gray1);
                break;
            case "2":
                vip_img.setImageResource(R.drawable.vp_gray2);
                break;
            case "3":
                vip_img.setImageResource(R.drawable.vp_gray3);
                break;
            case "4":
                vip_img.setImageResource(R.drawable.vp_gray4);
                break;
            case "5":
                vip_img.setImageResource(R.drawable.vp_gray5);
                break;
            case "6":
                vip_img.setImageResource(R.drawable.vp_blue6);
                break;
            case "7":
                vip_img.setImageResource(R.drawable.vp_blue7);
                break;
            case "8":
                vip_img.setImageResource(R.drawable.vp_blue8);
                break;
            case "9":
                vip_img.setImageResource(R.drawable.vp_blue9);
                break;
            case "10":
                vip_img.setImageResource(R.drawable.vp_blue10);
                break;
            case "11":
                vip_img.setImageResource(R.drawable.vp_yellow11);
                break;
            case "12":
                vip_img.setImageResource(R.drawable.vp_yellow12);
                break;
            case "13":
                vip_img.setImageResource(R.drawable.vp_yellow13);
                break;
            case "14":
                vip_img.setImageResource(R.drawable.vp_yellow14);
                break;
            case "15":
            case "16":
                vip_img.setImageResource(R.drawable.vp_yellow15);
                break;
        }
    }

    /**
     * Posts {"id", "page"} to ConInterface.MyDesignerList with the user token and feeds the works
     * grid.
     */
    public void reqData() {
        // 设计师详情 作品列表
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", userId);
            jsonObject.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, ConInterface.MyDesignerList, jsonObject.toString(),
                SpUtils.getUserToken(myActivity));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    WorkListBean workListBean = AACom.getGson().fromJson(res, WorkListBean.class);
                    // Page 1 replaces the grid's rows, so a refresh or tab switch discards earlier
                    // pages; any later page appends.
                    if (page == 1) {
                        adapter.resetData(workListBean.data.results);
                    } else {
                        adapter.addData(workListBean.data.results);
                    }
                    // Load-more is switched off only when the current page equals pageTotal. For
                    // example, with pageTotal 3, pages 1 and 2 keep it on and page 3 turns it off.
                    // If pageTotal is 0, page 1 does not match and load-more stays on.
                    if (page == workListBean.data.pageTotal) {
                        refresh_layout.setEnableLoadmore(false);
                    } else {
                        refresh_layout.setEnableLoadmore(true);
                    }
                }

            }

            // The spinners are stopped here rather than in onSuccess, so they also stop when
            // isError is true. Both refresh and load-more are finished because either gesture may
            // have started the request.
            @Override
            public void onFinished() {
                super.onFinished();
                refresh_layout.finishRefreshing();
                refresh_layout.finishLoadmore();
            }

        });

    }

    /**
     * 获取他说的数据
     */
    public void getHttpData() {
        // Requests ten posts per page for this user with status "1". No token is passed, unlike
        // the other requests.
        JSONObject ob = new JSONObject();
        try {
            ob.put("page", page);
            ob.put("pageSize", 10);
            ob.put("userId", userId);
            ob.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.getDesignhesaidListByUserID, ob.toString(), null);
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // Parsing is wrapped so that a malformed or unexpected body only prints a
                    // stack trace; the list and the load-more state then stay as they were.
                    try {
                        TaSayListBean taSayListBean = AACom.getGson().fromJson(responseInfo, TaSayListBean.class);
                        if (page == 1) {
                            tasayadapter.resetData(taSayListBean.data.list);
                        } else {
                            tasayadapter.addData(taSayListBean.data.list);
                        }
                        // Same rule as the works grid: load-more turns off once page reaches
                        // pageTotal.
                        if (page == taSayListBean.data.pageTotal) {
                            refresh.setEnableLoadmore(false);
                        } else {
                            refresh.setEnableLoadmore(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });

    }

    /**
     * Sends a follow toggle for the given user, with the token read from the "userToken"
     * preference, and updates the button, type and fan count from the reply.
     */
    public void designFollow(String follow_userId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("follow_userId", follow_userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.design_follow, ob.toString(),
                SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        String string = jsonObject.optString("msg");
                        // The new state is decided only by the reply's msg text: a message
                        // containing 关注成功 means now followed. Any other message, including an
                        // empty or missing one, is treated as unfollowed and lowers the count by
                        // one, e.g. 12 becomes 11.
                        if (string.contains("关注成功")) {
                            type = "gz";
                            cancel_action.setText("取消关注");
                            // The fan count shown is adjusted by one locally, without
                            // requesting the profile again, and the summary line is rebuilt in the
                            // same format initData uses.
                            if (user != null) {
                                user.vermicelliNum = user.vermicelliNum + 1;
                            }
                        } else {
                            type = "";
                            cancel_action.setText(" +关注 ");
                            if (user != null) {
                                user.vermicelliNum = user.vermicelliNum - 1;
                            }
                        }
                        // The summary line is rebuilt only when a profile has been loaded; before
                        // that, the button text and type still change but the counts are left
                        // alone.
                        if (user != null) {
                            hint_and_others.setText(
                                    "粉丝 " + user.vermicelliNum + "  关注 " + user.followNum + "  作品 " + user.des_num);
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
}
