/*
 * Shows one custom order with its attachments and bids, and lets the viewer act on them: agree to
 * a bid, pay, call a bidder, or see a bidder's design. onResume resets page and calls getDetail.
 * Its response fills the shared bean, status and attach fields and calls showBidInfo, which binds
 * the header and attachment strip and, unless the order's own type is "1", calls getBidList to
 * page bids into list for mAdapter. The intent's type and status extras, together with the server
 * status, pick each bid row's buttons. A successful agreeBidding calls getDetail again, so the
 * whole screen reloads.
 */
package com.lorrenia.hzy.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.BidBean;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Bean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.AppTitleBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMPublishDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private AppTitleBar app_title_bar;
    private ImageView img_product;
    private ImageView img_vip;
    private TextView name;
    private TextView trade;
    private LinearLayout left_ly;
    private TextView caigouzhaobaio;
    private ImageView buy_img;
    private TextView zhaobiao_count;
    private TextView company;
    private TextView xq_content;
    private TextView yusuan;
    private TextView gongqi;
    private TextView look_info;
    private LinearLayout item;

    private RecyclerView rv_fj_list;
    private TextView tv_cy_num;
    private RecyclerView rv_tb_list;
    private TextView tv_bid_pay;

    private TwinklingRefreshLayout refresh;

    /**
     * Bid rows backing mAdapter; page 1 replaces the contents and later pages append to them.
     */
    private ArrayList<BidBean> list = new ArrayList<>();
    private SimpleAdapter<BidBean> mAdapter;
    /**
     * Order id from the intent's "id" extra, 0 when absent; sent as "id" in every detail and
     * bid-list request.
     */
    private int id;
    /**
     * Intent "type" extra: "wdtb" gives the bidder's view and also adds userId to the bid-list
     * request, while "wdfb" gives the publisher's view.
     */
    private String type;
    /**
     * Order returned by the latest getDetail; stays null until the first successful response, and
     * the row click handlers read it.
     */
    Shop_Custom_Order_Bean bean;
    private DecimalFormat formatter = new DecimalFormat("0.00");
    UserBean userBean;
    private SimpleAdapter<String> photoAdapter;
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Raw "attach" JSON text from the detail response, turned into image paths by getPaths.
     */
    private String attach;
    /**
     * Server-side order status copied from bean; "5" switches row buttons from agree to contact
     * and shows the pay button.
     */
    private String status;
    /**
     * Bid-list page number: reset to 1 on resume and pull-to-refresh, and incremented on
     * load-more.
     */
    private int page = 1;

    /**
     * Intent "status" extra. In the "wdtb" view it takes "jx", "zb" or "wc"; in the "wdfb" view it
     * takes "2" or "3".
     */
    private String wdtbStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmpublish_detail);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bid_pay:
                // The order id goes to the pay dialog as a string and is sent as "dzId".
                surePayDialog(id + "");
                break;
        }
    }

    private void initView() {
        // Logged-in user parsed from the "userInfo" preference; only its id is used, for the
        // "wdtb" bid-list filter.
        userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        id = getIntent().getIntExtra("id", 0);
        type = getIntent().getStringExtra("type");
        wdtbStatus = getIntent().getStringExtra("status");
        app_title_bar = (AppTitleBar) findViewById(R.id.app_title_bar);
        img_product = (ImageView) findViewById(R.id.img_product);
        img_vip = (ImageView) findViewById(R.id.img_vip);
        name = (TextView) findViewById(R.id.name);
        trade = (TextView) findViewById(R.id.trade);
        left_ly = (LinearLayout) findViewById(R.id.left_ly);
        buy_img = (ImageView) findViewById(R.id.buy_img);
        caigouzhaobaio = (TextView) findViewById(R.id.caigouzhaobaio);
        zhaobiao_count = (TextView) findViewById(R.id.zhaobiao_count);
        company = (TextView) findViewById(R.id.company);
        xq_content = (TextView) findViewById(R.id.xq_content);
        yusuan = (TextView) findViewById(R.id.yusuan);
        gongqi = (TextView) findViewById(R.id.gongqi);
        look_info = (TextView) findViewById(R.id.look_info);
        item = (LinearLayout) findViewById(R.id.item);


        rv_fj_list = (RecyclerView) findViewById(R.id.rv_fj_list);
        tv_cy_num = (TextView) findViewById(R.id.tv_cy_num);
        rv_tb_list = (RecyclerView) findViewById(R.id.rv_tb_list);
        tv_bid_pay = (TextView) findViewById(R.id.tv_bid_pay);
        tv_bid_pay.setOnClickListener(this);
        app_title_bar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        // An "isPay" extra of 5 in the publisher view opens the pay confirmation right away,
        // before any detail has loaded.
        if ("wdfb".equals(type) && getIntent().getIntExtra("isPay", 0) == 5) {
            surePayDialog(id + "");
        }
        rv_fj_list.setHasFixedSize(true);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        // Attachments scroll horizontally in one row.
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_fj_list.setLayoutManager(layout);
        photoAdapter = new SimpleAdapter<String>(this, paths, R.layout.item_fu_jian) {
            @Override
            protected void onBindViewHolder(ViewHolder holder, String data) {
                ImageView view = (ImageView) holder.getView(R.id.iv_fu_jian);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each thumbnail is a square a third of Tool.getwindowWidth wide, less Tool.dip2px
                // of 30. For example, if those return 1080 and 90, the side is 360 - 90 = 270 px.
                int i = (Tool.getwindowWidth(myActivity) / 3);
                int px = i - Tool.dip2px(myActivity,30);
                layoutParams.width = px;
                layoutParams.height = px;
                view.setLayoutParams(layoutParams);
                String picPath = "";
                // Values beginning with "http" are full URLs and are used as they are; any other
                // value is treated as a relative path and prefixed with Contants.IMAGE_HOST.
                if (data.startsWith("http")) {
                    picPath = data;
                } else {
                    picPath = Contants.IMAGE_HOST + data;
                }
                Glide.with(myActivity)
                        .load(picPath)
                        .error(R.drawable.default_grid_img)
                        .placeholder(R.drawable.default_grid_img)
                        .centerCrop()
                        .into(view);
            }
        };
        rv_fj_list.setAdapter(photoAdapter);
        rv_tb_list.setLayoutManager(new LinearLayoutManager(this));
        rv_tb_list.setHasFixedSize(true);
        mAdapter = new SimpleAdapter<BidBean>(myActivity, list, R.layout.item_pm_bid_detail) {
            @Override
            protected void onBindViewHolder(ViewHolder holder, final BidBean data) {
                ImageView imageView = (ImageView) holder.getView(R.id.iv_bid_logo);
                String avatar = data.avatar;
                String picPath = "";
                // With no avatar the default image loads directly, so no URL is built.
                if (TextUtils.isEmpty(avatar)) {
                    Glide.with(myActivity)
                            .load(R.drawable.default_grid_img)
                            .into(imageView);
                } else {
                    if (avatar.startsWith("http")) {
                        picPath = avatar;
                    } else {
                        picPath = Contants.IMAGE_HOST + avatar;
                    }
                    Glide.with(myActivity)
                            .load(picPath)
                            .error(R.drawable.default_grid_img)
                            .placeholder(R.drawable.default_grid_img)
                            .into(imageView);
                }
                TextView seeDesignerTv = (TextView) holder.getView(R.id.tv_see_designer);
                TextView bidTv = (TextView) holder.getView(R.id.tv_see_contact);
                final String winBidding = data.winBidding;
                // In the bidder view the row's buttons follow wdtbStatus: "jx" and "wc" show a
                // disabled grey button, and "zb" swaps in a centred button.
                if ("wdtb".equals(type)) {
                    if ("jx".equals(wdtbStatus)) {
                        seeDesignerTv.setText("查看我的设计");
                        bidTv.setText("已投标");
                        bidTv.setEnabled(false);
                        bidTv.setBackgroundResource(R.drawable.gray_bg11100);
                    }
                    // The two original views are removed from the row's RelativeLayout and a fresh
                    // TextView is added. Any earlier button tagged "zbBtn" is removed first,
                    // because a recycled holder would otherwise pile up one extra button per bind.
                    if ("zb".equals(wdtbStatus)) {
                        int font_padding = Tool.dip2px(myActivity, 10);
                        RelativeLayout rel = (RelativeLayout) holder.getView(R.id.rel_parent_con);
                        rel.removeView(seeDesignerTv);
                        rel.removeView(bidTv);
                        bidTv = new TextView(myActivity);
                        bidTv.setBackgroundResource(R.drawable.shape_rect_yellow_btn);
                        bidTv.setTextColor(ContextCompat.getColor(myActivity, R.color.common_color));
                        bidTv.setPadding(font_padding,font_padding/2,font_padding,font_padding/2);
                        View oldBtn = rel.findViewWithTag("zbBtn");
                        if (oldBtn != null) rel.removeView(oldBtn);
                        bidTv.setTag("zbBtn");
                        rel.addView(bidTv);
                        // addView gave the new child RelativeLayout params, so the cast holds and
                        // CENTER_IN_PARENT can be added to them.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bidTv.getLayoutParams();
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        bidTv.setLayoutParams(lp);
                        bidTv.setText("查看客户联系方式");
                    }
                    if ("wc".equals(wdtbStatus)) {
                        seeDesignerTv.setText("查看我的设计");
                        bidTv.setText("已完成");
                        bidTv.setEnabled(false);
                        bidTv.setBackgroundResource(R.drawable.gray_bg11100);
                    }
                }
                if ("wdfb".equals(type)) {
                    seeDesignerTv.setText("查看他的设计");
                    // In the publisher view with status "2", once the order status is "5" only the
                    // bid whose winBidding is "1" shows the button, for contacts. Before that
                    // every row shows the agree button.
                    if ("2".equals(wdtbStatus)) {
                        if ("5".equals(status)) {
                            bidTv.setVisibility("1".equals(winBidding)?View.VISIBLE:View.GONE);
                            bidTv.setText("查看联系方式");
                        } else {
                            bidTv.setVisibility(View.VISIBLE);
                            bidTv.setText("同意");
                        }
                    }
                    if ("3".equals(wdtbStatus)) {
                        bidTv.setText("已完成");
                        bidTv.setEnabled(false);
                        bidTv.setBackgroundResource(R.drawable.gray_bg11100);
                    }
                }
                // Status "5" and not "5" never hold together, so a click either opens the agree
                // dialog or, for the winning bid after status "5", opens the phone dialog. A
                // non-winning row at status "5" does nothing. The bidder view dials the order's
                // phone and the publisher view dials the bidder's phone.
                bidTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"5".equals(status)) showDialog(bean.getId(), data.id);
                        if ("1".equals(winBidding) && "5".equals(status)) {
                            connectPhone("wdtb".equals(type) ? bean.getPhone() : data.phone);
                        }
                    }
                });
                seeDesignerTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.putExtra("id", data.id);
                        // The design page also gets this screen's status and the bid's win flag,
                        // as text.
                        i.putExtra("extra", wdtbStatus);
                        i.putExtra("isBid", winBidding + "");
                        i.setClass(myActivity, PMDesignerDetailActivity.class);
                        animStartActivity(i);
                    }
                });
            }
        };
        rv_tb_list.setAdapter(mAdapter);
        // Both gestures call getBidList; its onFinished stops both the refresh and the load-more
        // indicators.
        refresh.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getBidList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                getBidList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("PMPublishDetailActivity", "id:==" + id + "***********"+"onResume=======被执行");
        // Every return to the foreground reloads the detail from page 1, and through showBidInfo
        // the first bid page as well.
        page = 1;
        getDetail();
    }

    private void getDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            Ahttp httpRequest = new Ahttp(myActivity, ConInterface.ShopCustomOrderDetail, jsonObject.toString(), "");
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("PMPublishDetailActivity", "个人作品详情" + res);
                    // isError and data are inherited from ArequestCallBack and are read only after
                    // super.onSuccess(res) has run.
                    if (!isError) {
                        try {
                            JSONObject j = new JSONObject(data);
                            Gson gson = new Gson();
                            String beanStr = j.getString("bean");
                            bean = gson.fromJson(beanStr, Shop_Custom_Order_Bean.class);
                            JSONObject json = new JSONObject(beanStr);
                            // getString throws when "attach" is missing, so status is left as it
                            // was and showBidInfo is skipped even though bean was already
                            // replaced.
                            attach = json.getString("attach");
                            status = bean.getStatus();
                            showBidInfo(bean);


                            // A bidder whose intent status is "zb" sees the notice dialog after
                            // each successful detail load, so again on every resume.
                            if ("zb".equals(wdtbStatus) && "wdtb".equals(type)) {
                                showNoticeDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getBidList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("page", page);
            if ("wdtb".equals(type)) {
                // The bidder view sends its own user id with the list request.
                jsonObject.put("userId", userBean.getId());
            }
            Ahttp httpRequest = new Ahttp(myActivity, ConInterface.ShopCustomOrderPage, jsonObject.toString(), "");
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("PMPublishDetailActivity", "投標人列表" + res);
                    if (!isError) {
                        try {
                            JSONObject j = new JSONObject(data);
                            String dzList = j.getString("results");
                            int total = j.getInt("total");
                            Gson gson = new Gson();
                            ArrayList<BidBean> temp = gson.fromJson(dzList, new TypeToken<ArrayList<BidBean>>() {
                            }.getType());
                            // Page 1 replaces the list, so a refresh leaves no stale rows.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(temp);
                            // Load-more stays enabled while page is not above total. With total 3,
                            // page 3 leaves it on (3 > 3 is false) and page 4 turns it off.
                            refresh.setEnableLoadmore(page > total ? false : true);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    refresh.finishLoadmore();
                    refresh.finishRefreshing();
                }


            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showBidInfo(Shop_Custom_Order_Bean bean) {
        String logo = bean.getAvatar();
        if (TextUtils.isEmpty(logo)) {
            Glide.with(myActivity).load(R.drawable.default_grid_img).into(img_product);
        } else {
            Glide.with(myActivity)
                    .load(logo.startsWith("http") ? logo : Contants.IMAGE_HOST + logo)
                    .error(R.drawable.default_grid_img)
                    .into(img_product);
        }
        // The VIP badge shows only for roles beginning with "1", and Tool.setImageVip then sets it
        // from the rank.
        img_vip.setVisibility(bean.getRole().startsWith("1") ? View.VISIBLE : View.GONE);
        Tool.setImageVip(bean.getRank(), img_vip);
        name.setText(bean.getUserName());
        company.setText(bean.getOrderName());
        String strRole = this.bean.getRole();
        // Picks a label from the first character of the role: "3", "1" and "2" each have their own
        // text, and any other value falls through to the last label.
        trade.setText(strRole.startsWith("3") ? "普通用户"
                : strRole.startsWith("1") ? "设计师"
                : strRole.startsWith("2") ? "企业用户"
                : "大客户");
        xq_content.setText("需求：" + bean.getRemark());
        yusuan.setText("预算：" + bean.getPrice());
        gongqi.setText("工期：" + bean.getCircle() + "天");
        look_info.setText("查看详情");
        look_info.setVisibility(View.GONE);
        ImageView imageView = (ImageView) findViewById(R.id.buy_img);
        imageView.setBackgroundResource(R.drawable.dollor);
        caigouzhaobaio.setText("悬赏金：" + bean.getBond());
        // Pay button shows only when the order status is "5" and the viewer is not in the bidder
        // view.
        tv_bid_pay.setVisibility("5".equals(bean.getStatus()) && !"wdtb".equals(type) ? View.VISIBLE : View.GONE);
        zhaobiao_count.setText(this.bean.getNum() + "人参与投标");
        tv_cy_num.setText("已有" + this.bean.getNum() + "人参与投标");
        // The attachment strip is rebuilt from attach on every detail load; paths is cleared first
        // so images are not duplicated.
        ArrayList<String> t = getPaths(attach);
        paths.clear();
        paths.addAll(t);
        photoAdapter.notifyDataSetChanged();
        // This local type is the order's own type and hides the intent-derived field of the same
        // name.
        String type = this.bean.getType();
        // Order type "1" hides the bid list and the pay button and never requests bids; any other
        // value loads the first bid page.
        if ("1".equals(type)) {
            tv_bid_pay.setVisibility(View.GONE);
            rv_tb_list.setVisibility(View.GONE);
            refresh.setEnableLoadmore(false);
        } else {
            getBidList();
        }
    }

    /**
     * Parses a JSON array of attachment objects and collects each file_path in order. On a
     * JSONException it returns whatever was collected before the failure, which may be an empty
     * list.
     */
    private ArrayList<String> getPaths(String path) {
        ArrayList<String> list = new ArrayList<>();
        Gson gson = new Gson();
        try {
            JSONArray jsonArray = new JSONArray(path);
            for (int i = 0; i < jsonArray.length(); i++) {
                ImageBean imageBean = gson.fromJson(jsonArray.getString(i), ImageBean.class);
                list.add(imageBean.file_path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Gson target for one attachment entry; getPaths reads only file_path.
     */
    class ImageBean {
        int id;
        String file_path;
        String file_name;
    }

    /**
     * Sends "id" and "dzId" to ConInterface.ConfirmShopCustomOrder and shows the server's "msg".
     * On success it reloads the detail, which also reloads the bid list.
     */
    private void agreeBidding(int id, int dzId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("dzId", dzId);
            Ahttp httpRequest = new Ahttp(myActivity, ConInterface.ConfirmShopCustomOrder, jsonObject.toString(), "");
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("PMPublishDetailActivity", "同意投标" + res);
                    if (!isError) {
                        try {
                            // The message is parsed from the raw res string, not from the
                            // inherited data field.
                            JSONObject j = new JSONObject(res);
                            AAToast.toastShow(myActivity, j.getString("msg"));
                            getDetail();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog for agreeing to a bid; cancel only dismisses it.
     */
    private void showDialog(final int id, final int dzId) {
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        // Content is set after show(), because showing the AlertDialog installs its default
        // layout, and that layout would replace a view set earlier.
        window.setContentView(R.layout.dialog_tong_yi);
        TextView c = (TextView) window.findViewById(R.id.tv_cancel);
        TextView s = (TextView) window.findViewById(R.id.tv_sure);

        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                agreeBidding(dzId, id);
            }
        });
    }

    /**
     * Shows the phone number, or a placeholder when it is empty. The dial button does nothing for
     * an empty number.
     */
    private void connectPhone(final String phone) {
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(R.layout.phone_dialog);
        TextView tv_phone = (TextView) window.findViewById(R.id.tv_phone);
        TextView btn_dial = (TextView) window.findViewById(R.id.btn_dial);
        tv_phone.setText(TextUtils.isEmpty(phone) ? "该投标人暂无联系方式" : phone);
        btn_dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(phone)) {
                    // The number is kept in tel so onRequestPermissionsResult can dial it once
                    // CALL_PHONE is granted. Request code 100 links the two.
                    tel = phone;
                    if (ContextCompat.checkSelfPermission(myActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(myActivity, new String[]{Manifest.permission.CALL_PHONE}, 100);
                    } else {
                        daliPhone(phone);
                    }
                }
            }
        });


    }

    /**
     * Last number the user tried to dial, read back after the permission prompt.
     */
    private String tel;

    private void daliPhone(String phone) {
        Intent intent = new Intent();
        // ACTION_CALL places the call without the dialer confirming it, which is why CALL_PHONE is
        // checked first.
        intent.setAction(Intent.ACTION_CALL);
        Uri parse = Uri.parse("tel://" + phone);
        intent.setData(parse);
        startActivity(intent);
    }

    /**
     * Pay confirmation dialog; confirming dismisses it and calls pay with the given id.
     */
    private void surePayDialog(final String id) {
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.show();
        Window window = builder.getWindow();
        window.setWindowAnimations(R.style.aa_dialogWindowAnim);
        window.setContentView(R.layout.dialog_sure_pay);
        TextView right = (TextView) window.findViewById(R.id.right_tv);
        TextView left = (TextView) window.findViewById(R.id.left_tv);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                pay(id);
            }
        });
    }

    /**
     * Posts "dzId" with the user token to ConInterface.Affirm_Pay. A "ret" of 1 opens
     * ProjectFinishActivity, and the server's "msg" is shown as a toast either way.
     */
    public void pay(String dzId) {
        try {
            JSONObject j = new JSONObject();
            j.put("dzId", dzId);
            Ahttp httpRequest = new Ahttp(myActivity, ConInterface.Affirm_Pay, j.toString(), SpUtils.getUserToken(myActivity));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    if (!isError) {
                        try {
                            JSONObject j = new JSONObject(res);
                            int status = j.getInt("ret");
                            if (status == 1) {
                                Intent i = new Intent();
                                i.setClass(myActivity, ProjectFinishActivity.class);
                                animStartActivity(i);
                            }
                            AAToast.toastShow(myActivity, j.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    daliPhone(tel);
                } else {
                    AAToast.toastShow(myActivity, "拨打权限被拒绝");
                }
                break;
        }
    }

    /**
     * Notice dialog with a transparent window background and the same window animation as the pay
     * dialog; its only button dismisses it.
     */
    private void showNoticeDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        Window window = alertDialog.getWindow();
        window.setWindowAnimations(R.style.aa_dialogWindowAnim);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        window.setContentView(R.layout.item_notice_bidded);
        window.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
