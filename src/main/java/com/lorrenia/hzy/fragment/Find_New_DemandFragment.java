/*
 * Shows a paged, pull-to-refresh list of published demand orders and lets the user open one or
 * start publishing a new one. initView builds the row adapter and the refresh listeners, and
 * reqData posts the adapter's current page number with an optional type filter. Its callback then
 * replaces or extends the adapter's rows. The adapter's nextpage counter is the shared paging
 * state: load-more raises it, refresh resets it to 1, and a load that never parses rolls it back.
 * The to_top button routes by login and authentication status to publishing, an authentication
 * prompt, a toast or login.
 */
package com.lorrenia.hzy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.Demand_Detail_Activity;
import com.lorrenia.hzy.activity.EditAuthActivity;
import com.lorrenia.hzy.activity.Find_New_Demand_Add_Activity;
import com.lorrenia.hzy.activity.LoginActivity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Bean;
import com.lorrenia.hzy.dialog.ZZMyAlertDialog;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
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
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class Find_New_DemandFragment extends BaseFragment {

    @ViewInject(R.id.refresh_new_demand)
    TwinklingRefreshLayout refresh_new_demand;
    @ViewInject(R.id.lv_new_demand)
    ListView lv_new_demand;

    /**
     * Holds the rows; its nextpage field is the page number reqData sends and that both refresh
     * callbacks change.
     */
    public AAComAdapter<Shop_Custom_Order_Bean> adapter;
    MainActivity mainActivity;

    /**
     * Filter sent as the request's type field; it stays null until setReqType is called, and while
     * null an empty type is sent.
     */
    private String reqType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_new_demand,container,false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a MainActivity or this cast throws ClassCastException; the reference is
        // later used to load avatars and read user info.
        mainActivity= (MainActivity)getActivity();
        initView();
        // initView must run first, because reqData reads adapter.nextpage and its callback writes
        // into the adapter and the refresh layout.
        reqData();
    }

    private void initView() {

        GiftRefreshView headerView=new GiftRefreshView(myActivity);
        refresh_new_demand.setHeaderView(headerView);

        // Binds one demand order to a row: role label and avatar, name, tender kind, bidder count,
        // budget, duration and description, plus two click targets that open the detail page.
        adapter=new AAComAdapter<Shop_Custom_Order_Bean>(myActivity, R.layout.item_demand_product) {
            @Override
            public void convert(AAViewHolder holder, final Shop_Custom_Order_Bean order) {
                String strRole="";
                ImageView img_vip = holder.getImage(R.id.img_vip);
                ImageView iv_customer_avatar = holder.getImage(R.id.img_product);

                // The role's first character picks the label, the VIP badge visibility and the
                // default avatar; roles starting with 0 or 3 share one look, and any other first
                // character leaves the label empty and loads no avatar.
                if(order.getRole().startsWith("0")||order.getRole().startsWith("3")){
                    strRole="普通用户";
                    img_vip.setVisibility(View.GONE);
                    displayThreeHeadImg(order.getAvatar(), R.drawable.default_person, iv_customer_avatar);
                }
                // Only designers show the VIP badge, with the image chosen from the rank by
                // setImageVip.
                if(order.getRole().startsWith("1")){
                    strRole="设计师";
                    img_vip.setVisibility(View.VISIBLE);
                    setImageVip(order.getRank(), img_vip);
                    displayThreeHeadImg(order.getAvatar(), R.drawable.default_designer, iv_customer_avatar);
                }
                if(order.getRole().startsWith("2")){
                    strRole="企业用户";
                    img_vip.setVisibility(View.GONE);
                    displayThreeHeadImg(order.getAvatar(), R.drawable.default_company, iv_customer_avatar);
                }
                if(order.getRole().startsWith("4")){
                    strRole="大客户";
                    img_vip.setVisibility(View.GONE);
                    displayThreeHeadImg(order.getAvatar(), R.drawable.default_company, iv_customer_avatar);
                }
                holder.setText(R.id.trade, strRole);

                if(AACom.isEmpty(order.getUserName())){
                    // no user name: show the masked phone number instead
                    try {
                        String myphone=order.getPhone();
                        // Keeps the first three characters and everything from the eighth on, so
                        // 13812345678 becomes 138****5678; a null phone or one shorter than seven
                        // characters throws, is caught, and the name text is not set.
                        myphone=myphone.substring(0,3)+"****"+myphone.substring(7);
                        holder.setText(R.id.name, myphone);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else{
                    holder.setText(R.id.name, order.getUserName());
                }

                // Type "0" gets the design-tender label; every other value, null included, gets
                // the purchase-tender label.
                holder.setText(R.id.caigouzhaobaio, "0".equals(order.getType()) ? "设计招标" : "采购招标");
                holder.getImage(R.id.buy_img).setBackgroundResource(R.drawable.buy_img);
                holder.setText(R.id.zhaobiao_count,  order.getNum()+"人参与投标");
                holder.setText(R.id.company, order.getOrderName());

                // The price is formatted by AAMethod.get2price, and a null remark prints as an
                // empty description instead of the word null.
                holder.setText(R.id.yusuan, "预算："+AAMethod.get2price(order.getPrice()));
                holder.setText(R.id.gongqi, "工期："+order.getCircle()+"天");

                holder.setText(R.id.xq_content, "需求："+(order.getRemark()==null?"":order.getRemark()));
                holder.getTextView(R.id.look_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This button needs the stored login flag and otherwise opens the login
                        // screen; the whole-row click below opens the same detail page with no
                        // login check.
                        if(SpUtils.getBool(myActivity,"is_login")){
                            Intent intent=new Intent(myActivity, Demand_Detail_Activity.class);
                            // The detail page receives the marker "demand" and the order id as a
                            // string, the same extras the row click sends.
                            intent.putExtra("newDemand","demand");
                            intent.putExtra("myId",""+order.getId());
                            animStartActivity(intent);
                        }else{
                            animStartActivity(LoginActivity.class);
                        }
                    }
                });
                holder.getLine(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(myActivity, Demand_Detail_Activity.class);
                        intent.putExtra("newDemand","demand");
                        intent.putExtra("myId",""+order.getId());
                        animStartActivity(intent);
                    }
                });

            }
        };

        lv_new_demand.setAdapter(adapter);

        refresh_new_demand.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Advances the page before requesting; if that load never parses, onFinished in
                // reqData steps it back.
                adapter.nextpage++;
                myActivity.noReq=false;
                reqData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resets to page 1 so the response replaces the rows instead of appending to them.
                adapter.nextpage=1;
                myActivity.noReq=false;
                reqData();

            }
        });
    }

    /**
     * Maps ranks 1 to 5 to gray badges, 6 to 10 to blue and 11 to 14 to yellow, with 15 and 16
     * sharing one yellow badge; any other rank leaves the image as it was.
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
        }
    }

    /**
     * An empty or null path shows the default drawable directly, a path starting with http is used
     * as is, and any other path is prefixed with Contants.IMAGE_HOST, so avatar/1.jpg becomes
     * IMAGE_HOST followed by avatar/1.jpg; the default drawable is also handed to
     * Tool.displayImage.
     */
    private void displayThreeHeadImg(String path, int drawable, ImageView head_img) {
        if(TextUtils.isEmpty(path)){
            head_img.setImageResource(drawable);
        }else{
            if(path.startsWith("http")) {
                Tool.displayImage(path, head_img, drawable, mainActivity);
            }else {
                Tool.displayImage(Contants.IMAGE_HOST + path, head_img, drawable, mainActivity);
            }
        }
    }

    /**
     * Takes effect on the next reqData call; if set before the view is created, it also applies to
     * the first load made from onViewCreated.
     */
    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    /**
     * Gson target for the response's data; only results and pageTotal are read here.
     */
    public class ShopCustom{
        public int end;
        public int page;
        public int pageSize;
        public int pageTotal;
        public List<Shop_Custom_Order_Bean> results;
        public int start;
        public int total;
    }
    /**
     * Posts to the order list endpoint with null in the token slot; a JSON error while building
     * the body is printed and the request still goes out.
     */
    public void reqData(){
        JSONObject jsonObject=new JSONObject();
        try {
            // The page number is sent as a string, for example "2".
            jsonObject.put("page",""+adapter.nextpage);
            // A null or empty reqType ("全部") sends an empty type. Otherwise the value is sent as
            // the string it was set to.
            if(AACom.isEmpty(reqType)){
                jsonObject.put("type","");
            }else{
                jsonObject.put("type",reqType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest=new Ahttp(myActivity, ConInterface.ShopCustomOrderList,jsonObject.toString(),null);
        httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest){
            // Set only after a successful parse; onFinished reads it to decide whether the page
            // advance stands.
            private boolean loaded;
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if(!isError){
                    // isError and data are read from the ArequestCallBack base after
                    // super.onSuccess has handled the raw response.
                    ShopCustom shopCustom= AACom.getGson().fromJson(data,ShopCustom.class);
                    loaded=true;
                    // Page 1 replaces the rows, as after a refresh; later pages are appended.
                    if(adapter.nextpage==1){
                        adapter.resetData(shopCustom.results);
                    }else{
                        adapter.addData(shopCustom.results);
                    }

                    // Load-more is turned off once the current page reaches or passes the reported
                    // page total.
                    if(adapter.nextpage>=shopCustom.pageTotal){
                        refresh_new_demand.setEnableLoadmore(false);
                    }else{
                        refresh_new_demand.setEnableLoadmore(true);
                    }

                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // A load-more that failed or returned an error undoes its increment, for example
                // from 3 back to 2, so the next pull asks for the same page again; page 1 is never
                // lowered.
                if(!loaded&&adapter.nextpage>1){
                    adapter.nextpage--;
                }
                // Both animations are stopped, whichever gesture started the request.
                refresh_new_demand.finishLoadmore();
                refresh_new_demand.finishRefreshing();
            }
        });
    }


    /**
     * xUtils binds this method as the click handler of to_top.
     */
    @Event(value = R.id.to_top, type = View.OnClickListener.class)
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.to_top:
                // Logged-in users are routed by auth status: 2 opens the publish page, 0 or 3
                // shows a prompt to authenticate, and any other value shows a wait-for-review
                // toast; logged-out users go to login.
                if (SpUtils.getBool(getContext(), "is_login")) {
                    if (SpUtils.getUserInfo(mainActivity).getAuthStatus() == 2) {
                        animStartActivity(Find_New_Demand_Add_Activity.class);
                    } else if (SpUtils.getUserInfo(mainActivity).getAuthStatus() == 0 || SpUtils.getUserInfo(mainActivity).getAuthStatus() == 3) {
                        final ZZMyAlertDialog ad = new ZZMyAlertDialog(getActivity());
                        ad.setMessage("认证心意礼物专属身份证\n一键发布需求");
                        ad.setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ad.dismiss();
                            }
                        });
                        // The negative button carries the authenticate action, opening
                        // EditAuthActivity with extra str set to "1" before closing the dialog;
                        // the positive button only dismisses.
                        ad.setNegativeButton("认证", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), EditAuthActivity.class);
                                intent.putExtra("str", "1");
                                animStartActivity(intent);
                                ad.dismiss();
                            }
                        });
                        ad.show();
                    } else {
                        AAToast.toastShow(getActivity(), "请耐心等待平台审核！");
                    }
                } else {
                    animStartActivity(LoginActivity.class);
                }
                break;
        }
    }
}
