/*
 * Shows a paged list of design tender requests in a pull-to-refresh list, and lets a logged-in,
 * verified user post a new one. initView builds the row adapter and wires the refresh layout:
 * pulling down resets to page 1, pulling up moves to the next page, and both then call reqData.
 * reqData posts the page number and type filter. When the response arrives, it either replaces or
 * appends the rows and turns load-more on or off from pageTotal. The adapter's nextpage counter is
 * the page state shared by all of these steps; its finish handler rolls that counter back after a
 * failed load-more and stops both refresh animations.
 */
package com.lorrenia.hzy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class Find_DesignerFragment extends BaseFragment {

    @ViewInject(R.id.lv_new_demand)
    ListView lv_new_demand;
    @ViewInject(R.id.refresh_new_demand)
    TwinklingRefreshLayout refresh_new_demand;

    /**
     * Holds the rows and the nextpage counter. reqData sends nextpage as the page to fetch;
     * refresh sets it to 1 and load more increments it before each request.
     */
    public AAComAdapter<Shop_Custom_Order_Bean> adapter;
    /**
     * Filter sent as the request's type field; reqData sends the number 0 when this is null or
     * empty.
     */
    private String reqType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Host activity, set in onViewCreated and used to load avatars and read stored user info.
     */
    MainActivity mainActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_new_demand, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        mainActivity = (MainActivity) getActivity();
        initView();
    }


    /**
     * Builds the list adapter and refresh listeners only. No request is made here, so rows appear
     * only once reqData runs from a refresh callback or an outside caller.
     */
    private void initView() {
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refresh_new_demand.setHeaderView(headerView);

        adapter = new AAComAdapter<Shop_Custom_Order_Bean>(myActivity, R.layout.item_demand_product) {
            @Override
            public void convert(AAViewHolder holder, final Shop_Custom_Order_Bean item) {

                ImageView img_vip = holder.getImage(R.id.img_vip);
                ImageView iv_customer_avatar = holder.getImage(R.id.img_product);
                String strRole = "";

                // Each role prefix picks a label, an avatar fallback and the badge visibility.
                // Prefixes 2 and 4 share the company fallback. A role matching no prefix leaves
                // the label empty and does not touch the recycled avatar or badge views.
                if (item.getRole().startsWith("0") || item.getRole().startsWith("3")) {
                    strRole = "普通用户";
                    img_vip.setVisibility(View.GONE);
                    displayThreeHeadImg(item.getAvatar(), R.drawable.default_person, iv_customer_avatar);
                }
                if (item.getRole().startsWith("1")) {
                    strRole = "设计师";
                    img_vip.setVisibility(View.VISIBLE);
                    displayThreeHeadImg(item.getAvatar(), R.drawable.default_designer, iv_customer_avatar);
                    // Only designer rows get a level badge, and only when a rank string is
                    // present.
                    if (item.getRank() != null && !TextUtils.isEmpty(item.getRank())) {
                        setImageVip(item.getRank(), img_vip);
                    }
                }
                if (item.getRole().startsWith("2")) {
                    strRole = "企业用户";
                    img_vip.setVisibility(View.GONE);
                    displayThreeHeadImg(item.getAvatar(), R.drawable.default_company, iv_customer_avatar);

                }
                if (item.getRole().startsWith("4")) {
                    strRole = "大客户";
                    img_vip.setVisibility(View.GONE);
                    displayThreeHeadImg(item.getAvatar(), R.drawable.default_company, iv_customer_avatar);
                }
                holder.setText(R.id.trade,  strRole);

                // An empty user name falls back to the masked phone number, so every row still
                // shows some identity.
                if (AACom.isEmpty(item.getUserName())) {
                    try {
                        String myphone = item.getPhone();
                        // Keeps the first three and last four characters of an 11-digit phone,
                        // e.g. "12345678901" becomes "123****8901". A null phone or one shorter
                        // than 7 characters throws here; the exception is caught and the name text
                        // is cleared for this row.
                        myphone = myphone.substring(0, 3) + "****" + myphone.substring(7);
                        holder.setText(R.id.name,  myphone);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.setText(R.id.name,  "");
                    }
                } else {
                    holder.setText(R.id.name,  item.getUserName());
                }
                holder.setText(R.id.caigouzhaobaio, "设计招标");
                holder.setText(R.id.zhaobiao_count, item.getNum() + "人参与投标");
                holder.setText(R.id.company, item.getOrderName());
                holder.setText(R.id.yusuan,  "预算："+AAMethod.get2price(item.getPrice()));
                holder.setText(R.id.gongqi,  "工期："+item.getCircle()+"天");
                // A null remark shows the label alone instead of the text null.
                holder.setText(R.id.xq_content,  "需求："+(item.getRemark() == null ? "" : item.getRemark()));

                holder.getImage(R.id.buy_img).setBackgroundResource(R.drawable.dollor);
                // Both the detail link and the whole row open the same detail screen, passing the
                // fixed mode design and the order id turned into a string.
                holder.getTextView(R.id.look_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, Demand_Detail_Activity.class);
                        intent.putExtra("newDemand", "design");
                        intent.putExtra("myId", "" + item.getId());
                        animStartActivity(intent);
                    }
                });
                holder.getLine(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, Demand_Detail_Activity.class);
                        intent.putExtra("newDemand", "design");
                        intent.putExtra("myId", "" + item.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        lv_new_demand.setAdapter(adapter);

        lv_new_demand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        refresh_new_demand.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The counter moves before reqData because reqData reads it to build the request.
                // A failed load-more is undone in onFinished.
                adapter.nextpage++;
                myActivity.noReq = false;
                reqData();
            }
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Page 1 makes onSuccess replace the rows instead of appending to them.
                adapter.nextpage = 1;
                myActivity.noReq = false;
                reqData();
            }
        });
    }

    /**
     * 根据等级设置对应图标
     */
    private void setImageVip(String code, ImageView image_vp) {

        // Ranks 1 to 5, 6 to 10 and 11 to 14 map to three icon sets, and 15 and 16 share one icon.
        // Any other code leaves the image as it was, which may be a badge from a recycled row.
        switch (code) {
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

    private void displayThreeHeadImg(String path, int error, ImageView head_img){
            // An empty or null path shows the fallback drawable directly and skips the loader.
            if (TextUtils.isEmpty(path)) {
                head_img.setImageResource(error);
            } else {
                // Full URLs are used as they are. A relative path such as a/b.jpg is prefixed with
                // IMAGE_HOST, giving IMAGE_HOST plus a/b.jpg.
                if (path.startsWith("http")) {
                    Tool.displayImage(path, head_img, error,mainActivity);
                } else {
                    Tool.displayImage(Contants.IMAGE_HOST+path, head_img, error,mainActivity);
                }
            }
    }
    /**
     * Call this before reqData; the value is read only when the next request is built.
     */
    public void setReqType(String reqType){
        this.reqType = reqType;
    }

    /**
     * Posts the current page and filter as JSON to the order list endpoint. Success fills the
     * adapter, and onFinished always ends the refresh animations.
     */
    public void reqData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", ""+adapter.nextpage);
            if(AACom.isEmpty(reqType)){
                // With no filter, type goes out as the number 0; otherwise it goes out as the
                // stored string.
                jsonObject.put("type", 0);
            }else{
                jsonObject.put("type", reqType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Captures the page this request asked for, so onFinished can tell whether the counter
        // changed while the request was in flight.
        final int reqPage = adapter.nextpage;
        Ahttp ahttp = new Ahttp(myActivity, ConInterface.ShopCustomOrderList, jsonObject.toString(), null);
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            // Set only when a successful, non-error response was parsed. It belongs to this one
            // callback, so each request tracks its own outcome.
            private boolean loaded;

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // isError and data are read only after super.onSuccess has handled the raw
                // response.
                if (!isError) {
                    loaded = true;
                    ShopCustom shopCustom = AACom.getGson().fromJson(data,ShopCustom.class);

                    // This check reads the counter at response time. If a refresh reset nextpage
                    // to 1 while a later page was loading, that late page replaces the rows
                    // instead of being appended.
                    if (adapter.nextpage == 1)
                        adapter.resetData(shopCustom.results);
                    else adapter.addData(shopCustom.results);

                    // Load more is turned off once the page just loaded reaches pageTotal.
                    if (adapter.nextpage >= shopCustom.pageTotal) {
                        refresh_new_demand.setEnableLoadmore(false);
                    } else {
                        refresh_new_demand.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Undoes the increment from a failed load-more. For example, page 3 fails,
                // nextpage goes back to 2, and the next pull-up asks for page 3 again. Page 1 is
                // never rolled back, and neither is a counter that a newer refresh or load-more
                // has already moved.
                if (!loaded && reqPage > 1 && adapter.nextpage == reqPage) {
                    adapter.nextpage--;
                }
                // Both animations are stopped whatever the outcome, so a failed request cannot
                // leave the header or footer spinning.
                refresh_new_demand.finishLoadmore();
                refresh_new_demand.finishRefreshing();
            }
        });
    }

    @Event(
            value = {R.id.to_top},
            type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.to_top:
                // Posting needs a login. Users who are not logged in are sent to the login screen.
                if (SpUtils.getBool(getContext(), "is_login")) {
                    // Only auth status 2 opens the new-demand screen directly. Statuses 0 and 3
                    // get a prompt offering verification, and any other status gets a
                    // pending-review toast.
                    if (SpUtils.getUserInfo(mainActivity).getAuthStatus() == 2) {
                        animStartActivity(Find_New_Demand_Add_Activity.class);
                    }else if(SpUtils.getUserInfo(mainActivity).getAuthStatus() == 0||
                            SpUtils.getUserInfo(mainActivity).getAuthStatus() == 3){
                        // The positive button only closes the dialog. The negative button opens
                        // the verification editor with the extra str set to 1, then closes.
                        final ZZMyAlertDialog ad = new ZZMyAlertDialog(getActivity());
                        ad.setMessage("认证心意礼物专属身份证\n一键发布需求");
                        ad.setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ad.dismiss();
                            }
                        });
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
                    }else{
                        // Reached for every logged-in auth status other than 0, 2 and 3.
                        AAToast.toastShow(getActivity(), "您的认证正在平台审核中！");
                    }
                } else {
                    animStartActivity(LoginActivity.class);
                }
                break;

        }

    }

    /**
     * Gson maps the response data onto this class. Only results and pageTotal are read, to fill
     * the list and to decide whether load-more stays enabled.
     */
    public class ShopCustom {
        public List<Shop_Custom_Order_Bean> results;
        public int page;
        public int pageSize;
        public int pageTotal;
        public int start;
        public int end;
        public int total;
    }
}
