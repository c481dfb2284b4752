/*
 * Shows one custom order, identified by the "myId" intent extra, together with its bids and
 * attachments. initData posts the id to ShopCustomOrderDetail, fills the header views from the
 * reply, and then either shows one work card (status 7, 5 or 6) or gives the bid list to the grid
 * adapter. reqData loads further bid pages from ShopCustomOrderPage; the refresh layout's
 * callbacks drive it through adapter.nextpage. Load-more starts disabled, and only reqData turns
 * it back on. Tapping an attachment row resolves a path under the cache directory with
 * getLocalPath, then either opens the existing file or downloads it through updateFile, and
 * openChoice and openFile hand the file to another app. mystatus and userId are set only by a
 * successful detail reply and are read later by the click handlers.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Attach_Bean;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Detail_Bean;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Detail_Dzlist;
import com.lorrenia.hzy.dialog.AALoadingDialog;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.dialog.AAShowDialog;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewCom;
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

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_find_new_demand_detail)
public class Find_New_Demand_Detail_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.gridview)
    GridView gridview;
    /**
     * Grid adapter for bid entries; its nextpage counter is the page number that reqData sends and
     * compares with pageTotal.
     */
    AAComAdapter<Shop_Custom_Order_Detail_Dzlist> adapter;

    /**
     * Side length in pixels of each square grid cell: a third of the screen width after 50dp is
     * taken off. For example, a 1080px screen at density 3 gives (1080 - 150) / 3 = 310.
     */
    private int gridW;
    /**
     * Order id from the launching intent, sent as "id" by both initData and reqData.
     */
    private String myId;
    /**
     * Created again for each download in updateFile; the progress, error and finish callbacks all
     * update or dismiss this same instance.
     */
    AALoadingDialog loadingDialog;
    @ViewInject(R.id.refresh_new_demand_detail)
    TwinklingRefreshLayout refresh_new_demand;
    @ViewInject(R.id.lin_bzj)
    LinearLayout lin_bzj;//保证金布局
    @ViewInject(R.id.lin_tbxq)
    LinearLayout lin_tbxq;//投标详情
    @ViewInject(R.id.view_empty)
    View view_empty;//空白占位

    @ViewInject(R.id.rel_zb_zp)//中标作品
    RelativeLayout rel_zb_zp;
    @ViewInject(R.id.iv_wc_header)
    ImageView iv_wc_header;
    @ViewInject(R.id.tv_zp_name)//作品名称
            TextView tv_zp_name;
    @ViewInject(R.id.tv_zp_js)//作品介绍
            TextView tv_zp_js;
    @ViewInject(R.id.tv_zp_price)//作品价格
            TextView tv_zp_price;
    @ViewInject(R.id.tv_zp_state)
            TextView tv_zp_state;
    @ViewInject(R.id.tv_zp_reason)
            TextView tv_zp_reason;
    @ViewInject(R.id.iv_customer_avatar)//用户头像
            ImageView iv_customer_avatar;
    @ViewInject(R.id.tv_made_gift)
    TextView tv_made_gift;
    /**
     * Status string of the order from the last successful detail reply; forwarded to the product
     * show screen and null until that reply arrives.
     */
    String mystatus;
    /**
     * Owner id of the order from the detail reply, forwarded alongside mystatus.
     */
    String userId;
    @ViewInject(R.id.tv_role)//定制标签
            TextView tv_role;
    @ViewInject(R.id.line_fj)
    LinearLayout line_fj;//附件列表
    @ViewInject(R.id.tv_dzcp)
    TextView tv_dzcp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the title bar action into a 20dp help icon. setCompoundDrawables draws with the
        // drawable's own bounds, so setBounds must come first or nothing is drawn.
        TextView tv = mTitleBar.getAction();
        Drawable drawable = ContextCompat.getDrawable(myActivity, R.drawable.help);
        drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent xyintent = new Intent(myActivity, HelpActivity.class);
                xyintent.putExtra("bundleData", "私人定制流程");
                animStartActivity(xyintent);
            }
        });
        myId = getIntent().getStringExtra("myId");
        // Must be computed before initView, because the adapter's convert reads gridW for every
        // cell.
        gridW = (AAMethod.getScreenWidth(myActivity) - com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(myActivity, 50)) / 3;
        // Order matters: initView creates the adapter that the success path of initData fills
        // through resetData.
        initView();
        initListener();
        initData();

        // The extra button appears only when the screen was opened with newDemand=true and the
        // stored user's role starts with "1"; tapping it only shows a toast.
        if (getIntent().getBooleanExtra("newDemand", false)
                && SpUtils.getUserInfo(myActivity) != null
                && SpUtils.getUserInfo(myActivity).getRole().startsWith("1")) {
            tv_dzcp.setVisibility(View.VISIBLE);
            tv_dzcp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toastShow("请到电脑端进行操作");
                }
            });
        }
    }

    /**
     * Shows the network error panel and wires its retry button to reload the full detail with
     * initData.
     */
    private void setNetError() {
        AAViewCom.getView(myActivity, R.id.line_net_error).setVisibility(View.VISIBLE);
        AAViewCom.getBtn(myActivity, R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    /**
     * Called on a successful detail reply to reveal the content and hide any earlier error panel.
     */
    private void setShowData() {
        refresh_new_demand.setVisibility(View.VISIBLE);
        AAViewCom.getView(myActivity, R.id.line_net_error).setVisibility(View.GONE);
    }

    private void initView() {
        try {
            gridview.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new AAComAdapter<Shop_Custom_Order_Detail_Dzlist>(myActivity, R.layout.activity_find_new_demand_detail_item) {
            @Override
            public void convert(AAViewHolder holder, final Shop_Custom_Order_Detail_Dzlist mt) {
                // Image requests are sized to the square cell and use the default image while
                // loading and on failure.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .setSize(gridW, gridW)
                        .setLoadingDrawableId(R.drawable.default_image)
                        .setFailureDrawableId(R.drawable.default_image)
                        .build();
                ImageView iv_header = holder.getImage(R.id.iv_header);
                // Forces the cell image to gridW by gridW so the three columns stay square
                // whatever the layout file sets.
                ViewGroup.LayoutParams layoutParams = iv_header.getLayoutParams();
                layoutParams.height = gridW;
                layoutParams.width = gridW;
                iv_header.setLayoutParams(layoutParams);
                try {
                    // Relative image paths get Contants.IMAGE_HOST prepended. A null image makes
                    // startsWith throw; the catch then skips binding, so the cell keeps its
                    // previous content.
                    if (mt.getImage().startsWith("http")) {
                        x.image().bind(iv_header, mt.getImage(), imageOptions);
                    } else {
                        x.image().bind(iv_header, Contants.IMAGE_HOST + mt.getImage(), imageOptions);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.setText(R.id.tv_bottom, "设计师：" + mt.getUserName());

                // Only the winning bid ("1") shows the state badge. INVISIBLE rather than GONE
                // keeps the space, so every cell keeps the same height.
                if (mt.getWinBidding().equals("1")) {//是中标者显示
                    holder.getTextView(R.id.tv_state).setVisibility(View.VISIBLE);
                } else {
                    holder.getTextView(R.id.tv_state).setVisibility(View.INVISIBLE);
                }
                // Opens the product show screen for this bid, passing the order's status and owner
                // id together with the bid's own id.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, CustomMade_Product_Show_New_Demand_Activity.class);
                        intent.putExtra("mystatus", mystatus);
                        intent.putExtra("userId", userId);
                        intent.putExtra("myId", mt.getId() + "");
                        animStartActivity(intent);
                    }
                });
            }
        };
        adapter.setEmptyAlert("还没有人投标呦！");
        adapter.setEmptyIcon(R.drawable.empty_error_network);
        gridview.setAdapter(adapter);

        // Load-more starts disabled; only a reqData reply whose page differs from pageTotal
        // enables it.
        refresh_new_demand.setEnableLoadmore(false);
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refresh_new_demand.setHeaderView(headerView);
        refresh_new_demand.setOverScrollRefreshShow(false);
        // Load-more advances nextpage and fetches that page. Pull-to-refresh sets nextpage back to
        // 1 and reloads the whole detail through initData, not reqData. Both clear noReq before
        // the request.
        refresh_new_demand.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                adapter.nextpage++;
                noReq = false;
                reqData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                adapter.nextpage = 1;
                noReq = false;
                initData();
            }
        });
    }

    private void initListener() {
    }

    /**
     * Posts {"id": myId} to the detail endpoint. super.onSuccess must run first, because the
     * isError and data fields read below are only meaningful after it.
     */
    public void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", myId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.ShopCustomOrderDetail,
                jsonObject.toString(), null);
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    view_empty.setVisibility(View.GONE);
                    setShowData();
                    // The reply body is parsed into the inner envelope: bean holds the order
                    // header and dzList holds the bids.
                    Shop_Custom_Order_Detail detail = AACom.getGson().fromJson(data, Shop_Custom_Order_Detail.class);
                    try {//设置用户头像
                        // The avatar follows the same host-prefix rule as the grid images; a null
                        // avatar throws inside the try, and the avatar is then left as it was.
                        if (detail.bean.getAvatar().startsWith("http")) {
                            AACom.displayHeaderImage(iv_customer_avatar, detail.bean.getAvatar());
                        } else {
                            AACom.displayHeaderImage(iv_customer_avatar, Contants.IMAGE_HOST + detail.bean.getAvatar());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With no nickname, the phone number is masked by keeping chars 0-2 and
                    // everything from index 7. For an 11-char "abcdefghijk" this gives
                    // "abc****hijk". A number shorter than 7 chars throws, is caught, and
                    // tv_username stays unchanged.
                    if (AACom.isEmpty(detail.bean.getUserName())) {//没有昵称显示手机号
                        try {
                            String myphone = detail.bean.getPhone();
                            myphone = myphone.substring(0, 3) + "****" + myphone.substring(7);//处理手机号
                            setStrToTv(R.id.tv_username, myphone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        setStrToTv(R.id.tv_username, detail.bean.getUserName());
                    }
                    setStrToTv(R.id.tv_num_tb, detail.bean.getNum() + "人参与" + "\t|\t" + "投标");
                    setStrToTv(R.id.tv_product_name, detail.bean.getOrderName());
                    // A null remark is shown as an empty requirement instead of the text "null".
                    setStrToTv(R.id.tv_introduce, "要求：" + (
                            detail.bean.getRemark() == null ? "" : detail.bean.getRemark()
                    ));
                    setStrToTv(R.id.tv_ys, "预算：" + AAMethod.get2price(detail.bean.getPrice()));
                    setStrToTv(R.id.tv_gq, "工期：" + detail.bean.getCircle() + "天");
                    setStrToTv(R.id.tv_tb_num, "已有" + detail.bean.getNum() + "人参与投标");
                    // The first char of the role picks the label (0, 1 or 2). Any other value
                    // leaves the label empty. The three prefixes exclude one another, so at most
                    // one branch assigns.
                    String strRole = "";
                    if (detail.bean.getRole().startsWith("0")) {
                        strRole = "普通用户";
                    }
                    if (detail.bean.getRole().startsWith("1")) {
                        strRole = "设计师";
                    }
                    if (detail.bean.getRole().startsWith("2")) {
                        strRole = "大客户";
                    }
                    // Type "0" shows the amount panel with the formatted bond and hides the
                    // bid-detail panel; any other type does the reverse.
                    if (detail.bean.getType().equals("0")) {//悬赏
                        setStrToTv(R.id.tv_bzj, "悬赏金：" + AAMethod.get2price(detail.bean.getBond()) + "元");
                        lin_bzj.setVisibility(View.VISIBLE);
                        lin_tbxq.setVisibility(View.GONE);
                    } else {
                        lin_bzj.setVisibility(View.GONE);
                        lin_tbxq.setVisibility(View.VISIBLE);
                    }
                    setStrToTv(R.id.tv_role, strRole);//加入定制标签

                    // Stored before the branches so that the click listeners set up below and in
                    // the grid read the current values.
                    mystatus = detail.bean.getStatus();
                    userId = detail.bean.getUserId();
                    // Statuses 7, 5 and 6 replace the grid with a single work card built from the
                    // first dzList entry, so they rely on dzList holding at least one entry. Pure
                    // scroll mode turns the pull refresh off for these views.
                    if (mystatus.equals("7")) {//审核失败
                        refresh_new_demand.setPureScrollModeOn(true);
                        gridview.setVisibility(View.GONE);
                        rel_zb_zp.setVisibility(View.VISIBLE);
                        final Shop_Custom_Order_Detail_Dzlist dz = detail.dzList.get(0);
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                .setSize(gridW, gridW)
                                .setLoadingDrawableId(R.drawable.default_image)
                                .setFailureDrawableId(R.drawable.default_image)
                                .build();
                        // A null or relative image path is prefixed with the host; only a path
                        // starting with "http" is used as is.
                        x.image().bind(iv_wc_header, dz.getImage() != null && dz.getImage().startsWith("http") ? dz.getImage() : Contants.IMAGE_HOST + dz.getImage(), imageOptions);
                        setStrToTv(R.id.tv_zp_name, dz.getWorksName());
                        setStrToTv(R.id.tv_zp_js, dz.getWorksName());

                        // Status 7 shows only the reason text. This branch gives the card no price
                        // and no click listener.
                        setStrToTv(R.id.tv_zp_reason, "审核失败");

                    } else if (mystatus.equals("5")) {
                        // Status 5 shows the card's state label, the price and a click-through to
                        // the work.
                        refresh_new_demand.setPureScrollModeOn(true);
                        gridview.setVisibility(View.GONE);
                        rel_zb_zp.setVisibility(View.VISIBLE);
                        tv_zp_state.setVisibility(View.VISIBLE);
                        final Shop_Custom_Order_Detail_Dzlist dz = detail.dzList.get(0);
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                .setSize(gridW, gridW)
                                .setLoadingDrawableId(R.drawable.default_image)
                                .setFailureDrawableId(R.drawable.default_image)
                                .build();
                        x.image().bind(iv_wc_header, dz.getImage() != null && dz.getImage().startsWith("http") ? dz.getImage() : Contants.IMAGE_HOST + dz.getImage(), imageOptions);
                        setStrToTv(R.id.tv_zp_name, dz.getWorksName());
                        setStrToTv(R.id.tv_zp_js, dz.getWorksName());
                        // A price of 0 is shown as "￥待定"; any other value is shown formatted by
                        // Tool.priceFormat.
                        if (dz.getDzPrice() == 0) {
                            setStrToTv(R.id.tv_zp_price, "￥待定");
                        } else {
                            setStrToTv(R.id.tv_zp_price, "￥" + Tool.priceFormat(dz.getDzPrice()));
                        }
                        tv_zp_price.setVisibility(View.VISIBLE);
                        tv_zp_reason.setVisibility(View.GONE);

                        // The card opens the same show screen as a grid cell, using the first
                        // bid's id.
                        rel_zb_zp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(myActivity, CustomMade_Product_Show_New_Demand_Activity.class);
                                intent.putExtra("mystatus", mystatus);
                                intent.putExtra("userId", userId);
                                intent.putExtra("myId", dz.getId() + "");
                                animStartActivity(intent);
                            }
                        });
                    } else if (mystatus.equals("6")) {
                        // Status 6 is the same as status 5, except that it shows tv_made_gift
                        // instead of the state label.
                        refresh_new_demand.setPureScrollModeOn(true);
                        gridview.setVisibility(View.GONE);
                        rel_zb_zp.setVisibility(View.VISIBLE);
                        tv_made_gift.setVisibility(View.VISIBLE);
                        final Shop_Custom_Order_Detail_Dzlist dz = detail.dzList.get(0);
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                .setSize(gridW, gridW)
                                .setLoadingDrawableId(R.drawable.default_image)
                                .setFailureDrawableId(R.drawable.default_image)
                                .build();
                        x.image().bind(iv_wc_header, dz.getImage() != null && dz.getImage().startsWith("http") ? dz.getImage() : Contants.IMAGE_HOST + dz.getImage(), imageOptions);
                        setStrToTv(R.id.tv_zp_name, dz.getWorksName());
                        setStrToTv(R.id.tv_zp_js, dz.getWorksName());
                        if (dz.getDzPrice() == 0) {
                            setStrToTv(R.id.tv_zp_price, "￥待定");
                        } else {
                            setStrToTv(R.id.tv_zp_price, "￥" + Tool.priceFormat(dz.getDzPrice()));
                        }
                        tv_zp_price.setVisibility(View.VISIBLE);
                        tv_zp_reason.setVisibility(View.GONE);

                        rel_zb_zp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(myActivity, CustomMade_Product_Show_New_Demand_Activity.class);
                                intent.putExtra("mystatus", mystatus);
                                intent.putExtra("userId", userId);
                                intent.putExtra("myId", dz.getId() + "");
                                animStartActivity(intent);
                            }
                        });
                    } else {
                        // Every other status sends the bids to the grid as a fresh list; nextpage
                        // is not changed here.
                        adapter.resetData(detail.dzList);
                    }

                    // This check runs after the status branches, so for a viewer whose role starts
                    // with "1" it hides the price and gift views even if status 5 or 6 just showed
                    // them.
                    if (SpUtils.getUserInfo(myActivity) != null
                            && SpUtils.getUserInfo(myActivity).getRole().startsWith("1")) {
                        tv_zp_price.setVisibility(View.GONE);//去掉中标价格
                        tv_made_gift.setVisibility(View.GONE);
                    }
                    // Clears earlier rows so a pull refresh does not add a second copy of the
                    // attachments.
                    line_fj.removeAllViews();
                    for (final Attach_Bean attach : detail.bean.getAttach()) {
                        View view = LayoutInflater.from(myActivity).inflate(R.layout.activity_find_new_demand_add_fj_item, null);
                        TextView tv_fj_name = (TextView) view.findViewById(R.id.tv_fj_name);
                        tv_fj_name.setText(attach.getFile_name());
                        try {
                            // The badge shows the text after the last dot, upper-cased, and "*"
                            // otherwise. "plan.v2.pdf" gives "PDF". "readme" and ".hidden" give
                            // "*", because the dot has to be past index 0.
                            String type = "*";
                            try {
                                String fName = attach.getFile_name();
                                int dotIndex = fName.lastIndexOf(".");
                                if (dotIndex > 0) {//有文件格式
                                    type = fName.substring(dotIndex + 1, fName.length()).toUpperCase();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            ((TextView) view.findViewById(R.id.tv_type)).setText(type);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // The shared row layout has a delete icon, which is hidden here because
                        // the attachments are read-only on this screen.
                        view.findViewById(R.id.iv_delete).setVisibility(View.GONE);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A null path means the file name resolves outside the cache
                                // directory or cannot be resolved, so nothing is opened or
                                // downloaded.
                                final String localPath = getLocalPath(attach.getFile_name());
                                if (localPath == null) {
                                    AAShowDialog.showAlert(myActivity, "下载失败");
                                    return;
                                }
                                // A file already on disk skips the download and goes straight to
                                // the open prompt; otherwise the user must confirm first.
                                if (AAMethod.isFileExist(localPath)) {//判断文件是否存在，存在打开，不存在下载
                                    openChoice(new File(localPath));
                                } else {
                                    final AAMyAlertDialog mad = new AAMyAlertDialog(myActivity);
                                    mad.setMessage("你确定要下载此附件吗");
                                    mad.setPositiveButton("下载", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            updateFile(attach.getFile_path(), attach.getFile_name());
                                            mad.dismiss();
                                        }
                                    });
                                    mad.setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mad.dismiss();
                                        }
                                    });
                                    mad.show();
                                }
                            }
                        });
                        line_fj.addView(view);
                    }
                }
            }

            // A cancelled or failed detail request shows the retry panel; onFinished still stops
            // the spinners.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
                setNetError();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                setNetError();
            }

            // Runs after both success and failure and stops both indicators, so neither pull nor
            // load-more stays spinning.
            @Override
            public void onFinished() {
                super.onFinished();
                refresh_new_demand.finishLoadmore();
                refresh_new_demand.finishRefreshing();
            }
        });
    }

    /**
     * Posts the id and nextpage as a string. Page 1 replaces the grid contents and later pages are
     * appended. Load-more stays on until nextpage equals pageTotal; with pageTotal 3, it turns off
     * once page 3 has loaded.
     */
    public void reqData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", myId);
            jsonObject.put("page", adapter.nextpage + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.ShopCustomOrderPage,
                jsonObject.toString(), null);
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    // Only results and pageTotal are read from the page envelope.
                    ShopCustom_Order_Page shopCustom = getGson().fromJson(data, ShopCustom_Order_Page.class);
                    if (adapter.nextpage == 1) {
                        adapter.resetData(shopCustom.results);
                    } else {
                        adapter.addData(shopCustom.results);
                    }
                    if (adapter.nextpage == shopCustom.pageTotal) {
                        refresh_new_demand.setEnableLoadmore(false);
                    } else {
                        refresh_new_demand.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refresh_new_demand.finishLoadmore();
                refresh_new_demand.finishRefreshing();
            }
        });
    }

    /**
     * Downloads Contants.IMAGE_HOST + serverPath into the cache file for fName and shows a
     * percentage in a loading dialog. The name is checked with getLocalPath again here, so this
     * method holds the same rule when called on its own.
     */
    private void updateFile(String serverPath, String fName) {
        final String updateUrl = serverPath;
        final String localPath = getLocalPath(fName);
        if (localPath == null) {
            AAShowDialog.showAlert(myActivity, "下载失败");
            return;
        }
        System.out.println("下载地址----------" + updateUrl);
        loadingDialog = new AALoadingDialog(myActivity);
        loadingDialog.setTitle("文件下载");
        loadingDialog.setMsg("正在下载，请稍后..." + "\t\t" + 0 + "%");
        loadingDialog.show();
        RequestParams params = new RequestParams(Contants.IMAGE_HOST + updateUrl);
        params.setConnectTimeout(60 * 1000);
        // Auto-resume continues a partial file. Auto-rename may change the saved name from the
        // response headers, so onSuccess opens the File it is given rather than localPath.
        params.setAutoResume(true);//断点下载
        params.setAutoRename(true);//根据响应重命名
        params.setSaveFilePath(localPath);
        // Gives this download its own two-thread executor; setCancelFast lets cancellation stop
        // the request promptly.
        params.setExecutor(new PriorityExecutor(2, true));
        params.setCancelFast(true);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Multiplies by 100 before dividing in long arithmetic so small fractions don't
                // truncate to 0. For 512000 of 2048000 bytes the dialog shows 25%.
                int tmp = (int) (100 * current / total);
                loadingDialog.setMsg("正在下载，请稍后..." + "\t\t" + tmp + "%");
            }

            @Override
            public void onSuccess(File result) {
                // The loading dialog is closed in onFinished, not here.
                openChoice(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Dismisses before showing the alert so the two dialogs don't overlap; onFinished
                // dismisses again, which has no further visible effect.
                loadingDialog.dismiss();
                AAShowDialog.showAlert(myActivity, "下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Joins the cache directory and the file name, then compares canonical paths. It returns null
     * when the resolved file does not lie under the directory, for example a name like "../x", or
     * when resolution throws IOException. The separator is added to the base so that a sibling
     * folder whose name merely starts with the base name does not match.
     */
    private String getLocalPath(String fName) {
        String base = AAPath.getCacheFilesPath();
        String localPath = base + File.separator + fName;
        try {
            String basePath = new File(base + File.separator).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!new File(localPath).getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return localPath;
    }

    /**
     * Gson target for one bid page; start, end, pageSize, page and total are parsed but not used
     * here.
     */
    public class ShopCustom_Order_Page {
        public int start;
        public int end;
        public int pageSize;
        public int page;
        public int pageTotal;
        public int total;
        public List<Shop_Custom_Order_Detail_Dzlist> results;
    }

    /**
     * Gson target for the detail reply: the order header plus its bid list.
     */
    public class Shop_Custom_Order_Detail {
        public Shop_Custom_Order_Detail_Bean bean;
        public List<Shop_Custom_Order_Detail_Dzlist> dzList;
    }

    /**
     * Tells the user where the file is and offers to open it; the open button closes the dialog
     * before handing the file to openFile.
     */
    public void openChoice(final File file) {//打开文件
        final AAMyAlertDialog myAlertDialog = new AAMyAlertDialog(myActivity);
        myAlertDialog.setMessage("文件已下载，位置：" + getShowPath(file.getPath()));
        myAlertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myAlertDialog.dismiss();
            }
        });
        myAlertDialog.setPositiveButton("打开文件", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myAlertDialog.dismiss();
                openFile(file);
            }
        });
        myAlertDialog.show();
    }

    /**
     * Shortens the path to a root label plus everything from the fixed folder marker on. If the
     * marker is missing, indexOf returns -1, substring throws, and the full path is returned
     * unchanged.
     */
    public String getShowPath(String path) {
        try {
            path = "根目录" + File.separator + path.substring(path.indexOf("HengZhiYuan"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Sends an ACTION_VIEW intent with a file Uri and the MIME type chosen by
     * AAMethod.getMIMEType. Any exception, such as no app handling the type, is reported with a
     * toast.
     */
    public void openFile(File file) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = AAMethod.getMIMEType(file);
            intent.setDataAndType(Uri.fromFile(file), type);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AAToast.toastShow(myActivity, "没有可打开此文件的应用");
        }
    }
}
