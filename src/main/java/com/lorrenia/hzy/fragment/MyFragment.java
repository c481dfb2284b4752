/*
 * Shows the signed-in user's profile page: name, signature, role, verification state, follow and
 * fan counts, a shortcut grid and order rows. It works from the user-info JSON string kept in
 * SpUtils. onViewCreated builds the grid only when a login flag and that string are both present,
 * and otherwise opens LoginActivity. Every onResume calls getAuthInfo, which merges fresh
 * verification fields into the stored string and then calls setAuthState. setAuthState parses the
 * string into mUserBean and redraws the views. getEvent routes clicks, and its "my project" row
 * reads mUserBean, so it sends the user to LoginActivity until the first setAuthState has run.
 */
package com.lorrenia.hzy.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.BigCustomActivity;
import com.lorrenia.hzy.activity.ConcernFansActivity;
import com.lorrenia.hzy.activity.CouponActivity;
import com.lorrenia.hzy.activity.EditAuthActivity;
import com.lorrenia.hzy.activity.LoginActivity;
import com.lorrenia.hzy.activity.MessageActivity;
import com.lorrenia.hzy.activity.MineFootPrintActivity;
import com.lorrenia.hzy.activity.MinePublishActivity;
import com.lorrenia.hzy.activity.Mine_Production_Activity;
import com.lorrenia.hzy.activity.MyCollectActivity;
import com.lorrenia.hzy.activity.MyOrderActivity;
import com.lorrenia.hzy.activity.PMDesignerActivity;
import com.lorrenia.hzy.activity.PMPublishActivity;
import com.lorrenia.hzy.activity.SettingActivity;
import com.lorrenia.hzy.activity.ShoppingCarActivity;
import com.lorrenia.hzy.activity.UserInfoActivity;
import com.lorrenia.hzy.activity.WelfareActivity;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.MyGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Describe:  我的
 */
public class MyFragment extends BaseFragment {

    @ViewInject(R.id.head_iv)
    ImageView head_iv;//头像
    @ViewInject(R.id.head_iv0)
    ImageView head_iv0;
    @ViewInject(R.id.name_tv)
    TextView name_tv;//用户名称
    @ViewInject(R.id.auth_tv)
    TextView tv_auth_state;//认证状态
    @ViewInject(R.id.lever_tv)
    TextView lever_tv;//用户类型
    @ViewInject(R.id.concern_tv)
    TextView concern_tv;//关注
    @ViewInject(R.id.fans_tv)
    TextView fans_tv;//粉丝
    @ViewInject(R.id.pb_bar)
    ProgressBar pb;//进度
    @ViewInject(R.id.gridview)
    MyGridView gridview;//功能列表
    @ViewInject(R.id.outer_scroll)
    ScrollView scrollView;//外层滚动
    @ViewInject(R.id.motto_tv)
    TextView motto_tv;//签名
    @ViewInject(R.id.rel_pb)
    RelativeLayout pbRel;//进度条

    @ViewInject(R.id.iv_rank)
    ImageView rankIv;//等级图标
    @ViewInject(R.id.top_bg_iv)
    ImageView top_bg_iv;//背景
    @ViewInject(R.id.rl_project)
    RelativeLayout rl_project;//我的项目
    @ViewInject(R.id.rl_big_custom)
    RelativeLayout rl_big_custom;//大客户
    @ViewInject(R.id.rl_works)
    RelativeLayout rl_works;//我的作品
    @ViewInject(R.id.rl_all_order)
    RelativeLayout rl_all_order;//所有订单
    @ViewInject(R.id.rl_integral_mall)
    RelativeLayout rl_integral_mall;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the boolean flag and a non-empty userInfo string are required; a flag left true
        // with cleared info still goes to login.
        boolean isLogin = SpUtils.getBool(myActivity, "is_login");
        String userInfo = SpUtils.getStr(myActivity, "userInfo");
        if (isLogin && !TextUtils.isEmpty(userInfo)) {
            initTool();
        } else {
            // initTool is skipped on this branch, so the grid gets no adapter while onResume still
            // starts the auth request.
            animStartActivity(LoginActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from settings, user info or verification screens
        // redraws the header with server data.
        getAuthInfo();
    }

    /**
     * 我的tool初始化
     */
    AAComAdapter<String> adapter;
    /**
     * The labels are the only key shared by convert and the click listener, so a label must be
     * spelled identically in the list, the icon chain and the navigation chain.
     */
    ArrayList<String> list;

    private void initTool() {
        list = new ArrayList<>();
        list.add("购物车");
        list.add("我发布的");
        list.add("我的积分");
        list.add("优惠劵");
        list.add("我的足迹");
        list.add("我的收藏");
        list.add("我的认证");
        //顶部背景按 1125:600 比例适配
        double height = mScreenWith * 600.0 / 1125.0;
        // The header image keeps a 1125:600 ratio; a 1080 px wide screen gives 1080 × 600 / 1125 =
        // 576 px high.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mScreenWith, (int) height);
        top_bg_iv.setLayoutParams(lp);
        // The icon is picked by comparing the label text; a label that matches none of the
        // branches gets no setImageResource call.
        adapter = new AAComAdapter<String>(myActivity, R.layout.item_mine_util) {
            @Override
            public void convert(AAViewHolder holder, String mt) {
                holder.setText(R.id.name_tv, mt);
                ImageView iv = holder.getImage(R.id.image);
                if (mt.equals("购物车")) {
                    iv.setImageResource(R.drawable.mine_shopping);
                } else if (mt.equals("我发布的")) {
                    iv.setImageResource(R.drawable.mine_publish);
                } else if (mt.equals("我的积分")) {
                    iv.setImageResource(R.drawable.mine_point);
                } else if (mt.equals("优惠劵")) {
                    iv.setImageResource(R.drawable.mine_voucher);
                } else if (mt.equals("我的足迹")) {
                    iv.setImageResource(R.drawable.mine_track);
                } else if (mt.equals("我的收藏")) {
                    iv.setImageResource(R.drawable.mine_collect);
                } else if (mt.equals("我的认证")) {
                    iv.setImageResource(R.drawable.mine_auth);
                }
            }
        };
        gridview.setAdapter(adapter);
        // The item is resolved through list.get(position), so the order of the list above decides
        // which screen each cell opens.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.get(position).equals("购物车")) {
                    animStartActivity(ShoppingCarActivity.class);
                } else if (list.get(position).equals("我发布的")) {
                    animStartActivity(MinePublishActivity.class);
                } else if (list.get(position).equals("我的积分")) {
                    animStartActivity(WelfareActivity.class);
                } else if (list.get(position).equals("优惠劵")) {
                    animStartActivity(CouponActivity.class);
                } else if (list.get(position).equals("我的足迹")) {
                    animStartActivity(MineFootPrintActivity.class);
                } else if (list.get(position).equals("我的收藏")) {
                    animStartActivity(MyCollectActivity.class);
                } else if (list.get(position).equals("我的认证")) {
                    animStartActivity(EditAuthActivity.class);
                }
            }
        });
        // The data is handed over after the adapter is attached to the grid.
        adapter.resetData(list);
    }

    /**
     * xUtils binds this method as the click listener for each listed view id, and the switch below
     * routes on view.getId(); an id handled by a case but absent from this list never reaches it.
     */
    @Event(value = {
            2131690513, 2131690499, 2131690515, 2131690493, 2131690484,
            2131690483, 2131690293, 2131690496, 2131690497, 2131690501, 2131690503, 2131690505, 2131690507, 2131690507,
            2131690509, 2131690516, 2131690514
    }, type = View.OnClickListener.class)
    private void getEvent(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.head_iv://头像
                // The user-info screen starts through the host activity's helper with request code
                // 1, not through the fragment.
                myActivity.animStartActivityForResult(UserInfoActivity.class, 1);
                break;
            case R.id.setting_iv://设置
                intent.setClass(myActivity, SettingActivity.class);
                // The fragment's startActivityForResult is used with request code 1, followed by
                // an explicit transition animation because this path skips animStartActivity.
                startActivityForResult(intent, 1);
                myActivity.overridePendingTransition(R.anim.fragment_enter,
                        R.anim.fragment_exit);
                break;
            case R.id.message_iv://消息
                animStartActivity(MessageActivity.class);
                break;
            case R.id.auth_tv:
                showGrowthValue();
                break;
            case R.id.concern_tv:
                // The follow and fan branches open the same screen and differ only in the intent
                // type, "1" here and "0" for fans.
                intent.setType("1");
                intent.setClass(getActivity(), ConcernFansActivity.class);
                animStartActivity(intent);
                break;
            case R.id.fans_tv:
                intent.setType("0");
                intent.setClass(getActivity(), ConcernFansActivity.class);
                animStartActivity(intent);
                break;
            case R.id.rl_all_order://所有订单
                // The "from" extra runs 0 to 4 across all orders, awaiting payment, awaiting
                // shipment, awaiting receipt and awaiting review, using the same MyOrderActivity.
                intent.putExtra("from", 0);
                intent.setClass(myActivity, MyOrderActivity.class);
                animStartActivity(intent);
                break;
            case R.id.rl_pay://待付款
                intent.putExtra("from", 1);
                intent.setClass(myActivity, MyOrderActivity.class);
                animStartActivity(intent);
                break;
            case R.id.rl_send://待发货
                intent.putExtra("from", 2);
                intent.setClass(myActivity, MyOrderActivity.class);
                animStartActivity(intent);
                break;
            case R.id.rl_recept://待收货
                intent.putExtra("from", 3);
                intent.setClass(myActivity, MyOrderActivity.class);
                animStartActivity(intent);
                break;
            case R.id.rl_comment://待评价
                intent.putExtra("from", 4);
                intent.setClass(myActivity, MyOrderActivity.class);
                animStartActivity(intent);
                break;
            case R.id.rl_works://我的作品
                animStartActivity(Mine_Production_Activity.class);
                break;
            case R.id.rl_big_custom://大客户自定义
                animStartActivity(BigCustomActivity.class);
                break;
            case R.id.rl_project://我的项目
                // Example: role "1…" with authStatus 2 opens PMDesignerActivity; the same role
                // with authStatus 1, or any other role, opens PMPublishActivity. A null mUserBean,
                // which is the case before the first setAuthState, opens login instead.
                if (mUserBean != null) {
                    String role = mUserBean.getRole() == null ? "" : mUserBean.getRole();
                    int authStatus = mUserBean.getAuthStatus();
                    if (authStatus == 2 && role.startsWith("1")) {
                        animStartActivity(PMDesignerActivity.class);
                    } else {
                        animStartActivity(PMPublishActivity.class);
                    }
                } else {
                    animStartActivity(LoginActivity.class);
                }
                break;
        }
    }

    /**
     * 获取认证信息
     */
    public void getAuthInfo() {
        // The stored token goes with an empty JSON body; when no token is stored, SpUtils supplies
        // whatever its default is.
        String token = SpUtils.getStr(myActivity, "userToken");
        Ahttp httpRequest = new Ahttp(myActivity, Contants.AUTH_INFO, "{}", token);
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.i("EditAuthActivity", "获取个人认证信息:" + responseInfo);
                // isError and data are inherited from ArequestCallBack and are read only after
                // super.onSuccess has processed the response.
                if (!isError) {
                    try {
                        // The merge starts from the stored JSON, or from "{}" when none is stored,
                        // so fields this response lacks (name, avatar, role, phone and others)
                        // survive and only the keys below are overwritten.
                        JSONObject object = new JSONObject(!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo")) ? SpUtils.getStr(myActivity, "userInfo") : "{}");
                        JSONObject ob = new JSONObject(data);
                        // getInt and getString throw when a key is missing, which aborts the whole
                        // merge: nothing is saved and the views are not refreshed. The two
                        // optString keys fall back to "" instead.
                        object.put("authStatus", ob.getInt("authStatus"));
                        object.put("contactUser", ob.getString("contactUser"));
                        object.put("contactPhone", ob.getString("contactPhone"));
                        object.put("idCard", ob.getString("idCard"));
                        object.put("account", ob.getString("account"));
                        object.put("className", ob.getString("className"));
                        object.put("qq", ob.getString("qq"));
                        object.put("licenseImg", ob.getString("licenseImg"));
                        object.put("followNum", ob.getString("followNum"));
                        object.put("vermicelliNum", ob.getString("vermicelliNum"));
                        object.put("pointRank", ob.getString("pointRank"));
                        object.put("rank", ob.getString("rank"));
                        object.put("user_point", ob.optString("user_point"));
                        object.put("rank_point", ob.optString("rank_point"));
                        // The merged JSON is saved before setAuthState, because setAuthState reads
                        // the stored string back rather than the response.
                        SpUtils.setStr(myActivity, "userInfo", object.toString());
                        setAuthState();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                // A failed request is only logged, and the header keeps whatever the last
                // setAuthState drew.
                Log.i("EditAuthActivity", throwable.toString());
            }
        });
    }

    /**
     * @desc 个人认证状态：0=未认证 1=审核中 2=审核通过 其他=审核失败
     */
    public void setAuthState() {
        // Parsing replaces the shared mUserBean, which getEvent later uses to route the project
        // row.
        mUserBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        if (mUserBean != null) {
            int state = mUserBean.getAuthStatus();
            String role = mUserBean.getRole() == null ? "" : mUserBean.getRole();
            String follow = mUserBean.getFollowNum();
            String vermicell = mUserBean.getVermicelliNum();
            String name = mUserBean.getName();
            String rank = mUserBean.getRank();
            String pointRank = mUserBean.getPointRank();
            if (!TextUtils.isEmpty(pointRank) && Integer.parseInt(pointRank) <= 7000) {
                Integer.parseInt(pointRank);

            }
            lever_tv.setVisibility(View.VISIBLE);
            lever_tv.setBackgroundResource(R.drawable.shape_rect_circle_boder_yellow);
            // Visibility rules, where state 2 means approved: an approved role starting "1" shows
            // the progress bar, rank icon and works row, and an approved role starting "4" shows
            // the big-customer row and hides the verification text.
            pbRel.setVisibility(role.startsWith("1") && state == 2 ? View.VISIBLE : View.GONE);
            rankIv.setVisibility(role.startsWith("1") && state == 2 ? View.VISIBLE : View.GONE);
            rl_big_custom.setVisibility(role.startsWith("4") && state == 2 ? View.VISIBLE : View.GONE);
            rl_works.setVisibility(role.startsWith("1") && 2 == state ? View.VISIBLE : View.GONE);
            tv_auth_state.setVisibility(role.startsWith("4") && 2 == state ? View.GONE : View.VISIBLE);
            // Only approved "1" roles get an enabled verification label, and a disabled view
            // delivers no clicks, so the growth-value popup opens only for them.
            tv_auth_state.setEnabled(role.startsWith("1") && state == 2);
            ViewGroup.LayoutParams lp = pb.getLayoutParams();
            if (!TextUtils.isEmpty(mUserBean.getUser_point()) && !TextUtils.isEmpty(mUserBean.getRank_point())) {
                if (Float.valueOf(mUserBean.getRank_point()) > 0) {
                    // The bar width is the share of user_point in rank_point, scaled to 50 dp. For
                    // example, 300 of 1200 points gives 0.25 × 50 dp = 12.5 dp in pixels. The
                    // rank_point > 0 check above prevents a division by zero.
                    lp.width = (int) ((Float.valueOf(mUserBean.getUser_point()) / Float.valueOf(mUserBean.getRank_point())) * Tool.dip2px(myActivity, 50.0F));
                    pb.setLayoutParams(lp);
                }
            }
            UserInfoActivity.setUsrImage(mUserBean.getAvatar(), head_iv, myActivity);
            // An empty rank is drawn as rank "1".
            rank = TextUtils.isEmpty(rank) ? "1" : rank;
            Tool.setImageVip(rank, rankIv);
            // Roles starting "1" get the question-mark icon beside the verification text. Others
            // get the white color resource, whose drawable reports no minimum size and so draws
            // nothing.
            int pic = role.startsWith("1") ? R.drawable.ask_iv : R.color.white;
            setDrawRight(pic, tv_auth_state);
            motto_tv.setText(!TextUtils.isEmpty(mUserBean.getSignature()) ? mUserBean.getSignature() : "您什么都没留下");
            // The status maps as 0 to 未认证, 1 to 认证中, 2 to 成长值 for "1" roles or 已认证 for others, and
            // any other value to 认证失败.
            tv_auth_state.setText(state == 0 ? "未认证" : state == 1 ? "认证中" : state == 2 ? role.startsWith("1") ? "成长值" : "已认证" : "认证失败");
            // The role is read only by its first character: "1" is designer, "2" is enterprise,
            // "4" is big customer, and anything else, including an empty role, is personal user.
            lever_tv.setText(role.startsWith("1") ? "设计师" : role.startsWith("2") ? "企业用户" : role.startsWith("4") ? "大客户" : "个人用户");
            // The phone number stands in when no name is set.
            name_tv.setText(!TextUtils.isEmpty(name) ? name : mUserBean.getPhone());
            concern_tv.setText(TextUtils.isEmpty(follow) ? "关注：0" : "关注:" + follow);
            fans_tv.setText(TextUtils.isEmpty(vermicell) ? "粉丝:0" : "粉丝:" + vermicell);
        } else {
            // A null parse result is treated as signed out.
            animStartActivity(LoginActivity.class);
        }
    }
    /**
     * Holds the parsed user between setAuthState and getEvent; it stays null until the first
     * successful setAuthState.
     */
    private UserBean mUserBean;


    private void showGrowthValue() {
        View v = LayoutInflater.from(myActivity).inflate(R.layout.item_auth_pop, null);
        v.setFocusable(true);
        // A full-screen popup with outside touches off can be closed only by tapping the image
        // inside it or by a dismiss from the system.
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView imageView = (ImageView) v.findViewById(R.id.cheng_zhang_zhi);
        // The window is dimmed before the popup is shown, and PopupDismissListener sets it back to
        // 1 on any dismissal.
        backgroundAlpha(0.5f);
        popupWindow.update();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupDismissListener());
        // The scroll view only supplies a window token for the popup, which fills the screen and
        // is pinned to the bottom.
        popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
    }

    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, so the fragment's host screen dims, not
        // just this fragment's views.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * PopupWindow关闭时恢复背景亮度
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    public void setDrawRight(int rid, TextView textView) {
        Drawable drawable = ContextCompat.getDrawable(myActivity, rid);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // setCompoundDrawables draws using the drawable's current bounds, which is why they are
        // set from its minimum size first; only the right slot is filled and the other three are
        // cleared.
        textView.setCompoundDrawables(null, null, drawable, null);
    }
}
