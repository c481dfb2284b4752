/*
 * Loads a paged grid of goods from the server and lets the user sort it by sales or price, or
 * filter it by category and price range, through popups anchored under the tab row. The fields
 * rank, foot, ceil and sx_classId hold the shared query state. Each popup writes them, and its
 * dismiss listener calls doSlected, which syncs the tab checks and arrow icons and reloads page
 * one through getHttpData. mFrom comes from the launching intent and picks the request types and
 * whether categories arrive as a two-level parent list or a flat list. Pull-to-refresh and
 * load-more drive adapter.nextpage, and onResume refreshes the cart badge.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ClassBeanList;
import com.lorrenia.hzy.bean.MoreGoodsList;
import com.lorrenia.hzy.bean.NewGoodsBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * 积分商城
 *
 *
 */
@ContentView(R.layout.activity_new_gift)
public class New_GiftActivity extends BaseFragmentActivity {

    @ViewInject(R.id.top_back_iv)
    TextView top_back_iv;

    @ViewInject(R.id.shop_car)
    ImageView top_title_text;

    @ViewInject(R.id.shoping_fl)
    FrameLayout shoping_fl;

    @ViewInject(R.id.count_textview)
    TextView countTextview;

    @ViewInject(R.id.top_search)
    ImageView top_search;


    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;

    @ViewInject(R.id.gridview)
    GridView mGridView;

    /**
     * Grid adapter for goods; its nextpage counter is the page number sent with every goods
     * request and decides whether a response replaces or extends the list.
     */
    private AAComAdapter<NewGoodsBean> adapter;
    /**
     * Rebuilt each time a sort popup opens, so it always reflects the option list of the popup
     * currently shown.
     */
    private AAComAdapter<String> pop_adapter;

    @ViewInject(R.id.chtxt1)
    CheckedTextView chtxt1;

    @ViewInject(R.id.chtxt2)
    CheckedTextView chtxt2;

    @ViewInject(R.id.chtxt3)
    CheckedTextView chtxt3;

    @ViewInject(R.id.chtxt4)
    CheckedTextView chtxt4;

    @ViewInject(R.id.radio_ll)
    LinearLayout radio_ll;

    @ViewInject(R.id.radio_bt2)
    LinearLayout radio_bt2;

    @ViewInject(R.id.radio_bt3)
    LinearLayout radio_bt3;

    @ViewInject(R.id.radio_bt4)
    LinearLayout radio_bt4;

    /**
     * Formats price and points with exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Height handed to the sort popups: the grid's measured height plus 20dp, taken at the moment
     * the tab is tapped.
     */
    private int measurHeight;

    @ViewInject(R.id.img_price)
    ImageView img_price;

    @ViewInject(R.id.img_sell_count)
    ImageView img_sell_count;

    /**
     * Sort or filter mode sent as "rank": "1" is the default, "2"/"3" are the sales options,
     * "4"/"5" the price options, and "6" is set when the filter popup is confirmed with some
     * criterion.
     */
    String rank = "1";
    /**
     * Lower and upper price bounds typed in the filter popup, sent as "foot" and "ceil" exactly as
     * trimmed text; empty until the user enters them.
     */
    String foot = "";
    String ceil = "";
    /**
     * Category id sent as "classId"; seeded from the intent's classId when that is non-empty.
     */
    String sx_classId = "";
    /**
     * Name of the last picked category; when non-empty, the filter popup reopens showing that
     * choice instead of the top-level grid.
     */
    private String gcName;
    /**
     * Categories shown for the current pick: a parent's children when mFrom is 0, otherwise the
     * flat list from the response.
     */
    private List<ClassBeanList.ClassBean> classList;
    private AAComAdapter<ClassBeanList.ClassBean> first_class_adapter;
    private AAComAdapter<ClassBeanList.ClassBean> pop_class_adapter;
    /**
     * Cached category response; null until getClassList succeeds, so the filter tab only fetches
     * categories the first time.
     */
    private ClassBeanList classBeanList;
    /**
     * Category id from the launching intent, kept so confirming an empty filter can restore it
     * when mFrom is not 0.
     */
    private String cp_classId;
    /**
     * Defaults to 0 when the intent has no "from" extra. Goods requests use type "1" for 0 and "2"
     * otherwise; category requests use "1" only for 1 and "2" otherwise.
     */
    private int mFrom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFrom = getIntent().getIntExtra("from", 0);
        cp_classId = getIntent().getStringExtra("classId");

        // An incoming category pre-filters the very first goods request.
        if(!TextUtils.isEmpty(cp_classId)){
            sx_classId = cp_classId;
        }

        // Uses the gift-styled refresh header and hides the header during overscroll so only an
        // explicit pull shows it.
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);

        adapter = new AAComAdapter<NewGoodsBean>(this, R.layout.my_mall_good_item) {

            @Override
            public void convert(AAViewHolder holder, final NewGoodsBean goods) {

                ImageView cover_iv = holder.getImage(R.id.cover_iv);
                android.view.ViewGroup.LayoutParams layoutParams = cover_iv.getLayoutParams();
                // Makes each cover a square half of the screen after 15dp of gaps, e.g. 1080px
                // wide at density 3: 15dp = 45px, (1080 − 45) / 2 = 517px.
                layoutParams.width = (AAMethod.getScreenWidth(myActivity) - DensityUtil.dip2px(15f)) / 2;
                layoutParams.height = layoutParams.width;
                cover_iv.setLayoutParams(layoutParams);
                cover_iv.setScaleType(ImageView.ScaleType.FIT_XY);

                if (!TextUtils.isEmpty(goods.goodsImage)) {

                    // Absolute URLs are loaded as given; relative paths are prefixed with
                    // Contants.IMAGE_HOST. Goods with no image get the default drawable, which
                    // also clears a recycled view's old picture.
                    if (goods.goodsImage.startsWith("http")) {
                        Tool.displayImage(goods.goodsImage, cover_iv, R.drawable.default_goods, New_GiftActivity.this);
                    } else {
                        Tool.displayImage(Contants.IMAGE_HOST + goods.goodsImage, cover_iv, R.drawable.default_goods, New_GiftActivity.this);
                    }

                } else {
                    cover_iv.setImageResource(R.drawable.default_goods);
                }

                holder.setText(R.id.zan_tv, "销量：" + goods.saleNum);
                holder.setText(R.id.name_tv, goods.goodsName);
                holder.setText(R.id.price_tv, "¥" + df.format(goods.goodsPrice));
                holder.setText(R.id.coin_tv, "积分:" + df.format(goods.goodsPoints));


                // Tapping a cell opens the detail screen with the goods id passed as "good_id".
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", goods.id);
                        animStartActivity(intent);
                    }
                });

            }
        };

        // Empty-state setup is wrapped so that any exception only gets logged and the grid is
        // still attached below.
        try {
            adapter.setEmptyAlert("不开心，什么都没有！");
            adapter.setEmptyIcon(R.drawable.empty_coupon);
            adapter.setEmptyTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGridView.setAdapter(adapter);

        // Load-more advances one page and appends; refresh returns to page 1 so the response
        // replaces the list. Both clear noReq before requesting.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                adapter.nextpage++;
                noReq = false;
                getHttpData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                adapter.nextpage = 1;
                noReq = false;
                getHttpData();
            }
        });
        getHttpData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-queried on every resume so the badge reflects changes made on other screens, such as
        // the cart.
        getShoppingcarCount();
    }


    /**
     * xUtils binds this to clicks on the listed ids; the base onClick runs first for every one of
     * them.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.top_search, R.id.top_back_iv, R.id.shoping_fl, R.id.chtxt1, R.id.radio_bt2, R.id.radio_bt3, R.id.radio_bt4})
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.top_search:
                animStartActivity(SearchActivity.class);
                break;
            case R.id.top_back_iv:
                animFinish();
                break;
            case R.id.shoping_fl:
                // The cart needs the stored login flag; without it the user is sent to log in
                // instead.
                if (SpUtils.getBool(myActivity, "is_login")) {
                    animStartActivity(ShoppingCarActivity.class);
                } else {
                    animStartActivity(LoginActivity.class);
                }
                break;
            // The default tab resets rank to "1" and reloads at once, with no popup.
            case R.id.chtxt1:
                chtxt1.setChecked(true);
                chtxt2.setChecked(false);
                chtxt3.setChecked(false);
                chtxt4.setChecked(false);
                rank = "1";
                doSlected();
                break;
            case R.id.radio_bt2:
                // Measured before the popup is built so the popup gets the grid's current height.
                measurHeight = mGridView.getMeasuredHeight() + com.lorrenia.hzy.utils.DensityUtil.dp2px(this, 20);

                chtxt1.setChecked(false);
                chtxt2.setChecked(true);
                chtxt3.setChecked(false);
                chtxt4.setChecked(false);

                // Closes any open popup first, so switching tabs never leaves two popups stacked.
                Tool.dismissPopWindow();
                View contentView = View.inflate(this, R.layout.pop_layout_price, null);
                ListView list_view = (ListView) contentView.findViewById(R.id.pop_list);
                View view_others = contentView.findViewById(R.id.view_others);
                view_others.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tool.dismissPopWindow();
                    }
                });

                // Each option is "code:label": split[0] is the rank code and split[1] the label,
                // and the option is checked when its code equals the current rank.
                pop_adapter = new AAComAdapter<String>(this, R.layout.item_pop) {
                    @Override
                    public void convert(AAViewHolder holder, String option) {
                        final String[] split = option.split(":");
                        holder.setText(R.id.form_down_to_up, split[1]);

                        CheckedTextView checkTxt = (CheckedTextView) holder.getView(R.id.form_down_to_up);

                        if (rank.equals(split[0])) {
                            checkTxt.setChecked(true);
                        } else {
                            checkTxt.setChecked(false);
                        }

                        holder.getPosition();
                        checkTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap only stores the rank and closes the popup; the reload
                                // happens in the dismiss listener, so tapping the backdrop also
                                // reloads, with the rank unchanged.
                                rank = split[0];
                                Tool.dismissPopWindow();
                            }
                        });

                    }
                };

                list_view.setAdapter(pop_adapter);
                ArrayList<String> strings = new ArrayList<>();
                strings.add("2:销量从低到高");
                strings.add("3:销量从高到低");
                pop_adapter.resetData(strings);
                // Anchored to the tab row; any way of dismissing it runs doSlected to sync the
                // tabs and reload.
                PopupWindow popupWindow = Tool.creatPopWindowSearch(this, contentView, radio_ll, measurHeight);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        doSlected();
                    }
                });
                break;
            // Same flow as the sales popup, but offering the price codes "4" and "5".
            case R.id.radio_bt3:
                chtxt1.setChecked(false);
                chtxt2.setChecked(false);
                chtxt3.setChecked(true);
                chtxt4.setChecked(false);
                measurHeight = mGridView.getMeasuredHeight() + com.lorrenia.hzy.utils.DensityUtil.dp2px(this, 20);
                Tool.dismissPopWindow();
                View contentView_price = View.inflate(this, R.layout.pop_layout_price, null);
                ListView list = (ListView) contentView_price.findViewById(R.id.pop_list);
                View view_other = contentView_price.findViewById(R.id.view_others);
                view_other.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tool.dismissPopWindow();
                    }
                });
                pop_adapter = new AAComAdapter<String>(this, R.layout.item_pop) {
                    @Override
                    public void convert(AAViewHolder holder, String option) {
                        final String[] split = option.split(":");
                        holder.setText(R.id.form_down_to_up, split[1]);
                        CheckedTextView checkTxt = (CheckedTextView) holder.getView(R.id.form_down_to_up);
                        if (rank.equals(split[0])) {
                            checkTxt.setChecked(true);
                        } else {
                            checkTxt.setChecked(false);
                        }
                        holder.getPosition();
                        checkTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rank = split[0];
                                Tool.dismissPopWindow();
                            }
                        });
                    }
                };
                list.setAdapter(pop_adapter);
                ArrayList<String> prices = new ArrayList<>();
                prices.add("4:价格从低到高");
                prices.add("5:价格从高到低");
                pop_adapter.resetData(prices);
                PopupWindow popupWindowp = Tool.creatPopWindowSearch(this, contentView_price, radio_ll, measurHeight);
                popupWindowp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        doSlected();
                    }
                });
                break;
            case R.id.radio_bt4:
                chtxt1.setChecked(false);
                chtxt2.setChecked(false);
                chtxt3.setChecked(false);
                chtxt4.setChecked(true);
                // The popup is built first so first_class_adapter exists before it is filled,
                // either from the cache below or from the getClassList callback.
                doClassPop();
                if (classBeanList == null) {
                    if(mFrom == 1){
                        getClassList("1");

                    }else {
                        getClassList("2");

                    }
                } else {
                    // With cached data, mFrom 0 shows the two-level parent list and any other
                    // value shows the flat list.
                    if (mFrom == 0) {
                        first_class_adapter.resetData(classBeanList.data.parentClassList);
                    } else {
                        first_class_adapter.resetData(classBeanList.data.classList);
                    }
                }
                break;
        }
    }

    /**
     * Builds the filter popup with a category picker and a price range, and restores the previous
     * choices into it. Its buttons only change state and dismiss; the reload comes from the
     * dismiss listener.
     */
    private void doClassPop() {
        Tool.dismissPopWindow();
        final View contentView_sx = View.inflate(this, R.layout.activity_selected, null);

        final View view_left = contentView_sx.findViewById(R.id.view_others);
        final TextView chongzhi = (TextView) contentView_sx.findViewById(R.id.chongzhi);
        final TextView go_to = (TextView) contentView_sx.findViewById(R.id.go_to);
        final TextView first_class_name = (TextView) contentView_sx.findViewById(R.id.first_class_name);


        final EditText foot_price = (EditText) contentView_sx.findViewById(R.id.foot_price);
        final EditText ceil_price = (EditText) contentView_sx.findViewById(R.id.ceil_price);
        final GridView frist_class = (GridView) contentView_sx.findViewById(R.id.frist_class);
        final GridView second_class = (GridView) contentView_sx.findViewById(R.id.second_class);

        first_class_adapter = new AAComAdapter<ClassBeanList.ClassBean>(this, R.layout.item_pop_sx) {
            @Override
            public void convert(AAViewHolder holder, final ClassBeanList.ClassBean classBean) {
                holder.setText(R.id.class_name, classBean.gcName);
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position indexes parentClassList to find the children of the
                        // tapped parent.
                        final int position = holder.getPosition();
                        first_class_name.setText(classBean.gcName);
                        sx_classId = "" + classBean.id;
                        gcName = classBean.gcName;
                        // With mFrom 0, picking a parent swaps the parent grid for its children;
                        // otherwise the flat grid stays visible and the choice is only echoed in
                        // the name label.
                        if (mFrom == 0) {
                            classList = classBeanList.data.parentClassList.get(position).classList;
                            first_class_name.setVisibility(View.VISIBLE);
                            frist_class.setVisibility(View.GONE);
                            second_class.setVisibility(View.VISIBLE);
                            pop_class_adapter.resetData(classList);
                        } else {
                            first_class_name.setVisibility(View.VISIBLE);
                            classList = classBeanList.data.classList;
                        }
                    }
                });
            }
        };

        // A child pick overrides the parent's id and name but keeps the child grid open.
        pop_class_adapter = new AAComAdapter<ClassBeanList.ClassBean>(this, R.layout.item_pop_sx) {
            @Override
            public void convert(AAViewHolder holder, final ClassBeanList.ClassBean classBean) {
                holder.setText(R.id.class_name, classBean.gcName);
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sx_classId = "" + classBean.id;
                        gcName = classBean.gcName;
                        first_class_name.setText(classBean.gcName);
                    }
                });
            }
        };

        frist_class.setAdapter(first_class_adapter);
        second_class.setAdapter(pop_class_adapter);


        // Reopens at the point the user left: the child grid of the chosen parent for mFrom 0, or
        // the flat grid otherwise.
        if (!TextUtils.isEmpty(gcName)) {
            if (mFrom == 0) {
                first_class_name.setText(gcName);
                first_class_name.setVisibility(View.VISIBLE);
                frist_class.setVisibility(View.GONE);
                second_class.setVisibility(View.VISIBLE);
                pop_class_adapter.resetData(classList);
            } else {
                first_class_name.setText(gcName);
                first_class_name.setVisibility(View.VISIBLE);
                frist_class.setVisibility(View.VISIBLE);
                second_class.setVisibility(View.GONE);
                first_class_adapter.resetData(classList);
            }
        }
        // Restores the price bounds last confirmed or reset.
        foot_price.setText(foot);
        ceil_price.setText(ceil);

        // Reset clears every filter field and returns the picker to the top grid but leaves the
        // popup open; the cleared state takes effect when the popup is dismissed.
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rank = "1";
                foot = "";
                ceil = "";
                sx_classId = "";
                gcName = "";
                ceil_price.setText("");
                foot_price.setText("");
                first_class_name.setText("");
                first_class_name.setVisibility(View.GONE);
                frist_class.setVisibility(View.VISIBLE);
                second_class.setVisibility(View.GONE);

            }
        });
        // Confirm switches to filter mode "6" and captures the trimmed bounds before closing.
        go_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rank = "6";
                foot = foot_price.getText().toString().trim();
                ceil = ceil_price.getText().toString().trim();

                // With no bounds and no category, mode falls back to "1", e.g. both boxes blank
                // after a reset. When mFrom is not 0, the intent's category is also restored.
                if (TextUtils.isEmpty(foot) && TextUtils.isEmpty(ceil) && TextUtils.isEmpty(sx_classId)) {
                    rank = "1";
                    if(mFrom != 0){
                        sx_classId = cp_classId;
                    }
                }
                Tool.dismissPopWindow();
            }
        });

        view_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.dismissPopWindow();
            }
        });
        // Passes −1 as the height, unlike the sort popups, which get the measured grid height.
        PopupWindow popupWindow_sx = Tool.creatPopWindowSearch(this, contentView_sx, radio_ll, -1);
        popupWindow_sx.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Every dismissal, whether by confirm, backdrop or otherwise, syncs the tabs and
                // reloads.
                doSlected();
            }
        });
    }

    /**
     * Maps rank to the checked tab and the sales and price arrow icons, then reloads from page 1.
     * Ranks "1" and "6" leave the arrow icons as they were.
     */
    private void doSlected() {
        switch (rank) {
            case "1":
                chtxt1.setChecked(true);
                chtxt2.setChecked(false);
                chtxt3.setChecked(false);
                chtxt4.setChecked(false);
                break;
            case "2":
                chtxt1.setChecked(false);
                chtxt2.setChecked(true);
                chtxt3.setChecked(false);
                chtxt4.setChecked(false);
                img_sell_count.setImageResource(R.drawable.select_up);
                img_price.setImageResource(R.drawable.select_normol);

                break;
            case "3":
                chtxt1.setChecked(false);
                chtxt2.setChecked(true);
                chtxt3.setChecked(false);
                chtxt4.setChecked(false);
                img_sell_count.setImageResource(R.drawable.select_down);
                img_price.setImageResource(R.drawable.select_normol);

                break;
            case "4":
                chtxt1.setChecked(false);
                chtxt2.setChecked(false);
                chtxt3.setChecked(true);
                chtxt4.setChecked(false);

                img_sell_count.setImageResource(R.drawable.select_normol);
                img_price.setImageResource(R.drawable.select_up);
                break;
            case "5":
                chtxt1.setChecked(false);
                chtxt2.setChecked(false);
                chtxt3.setChecked(true);
                chtxt4.setChecked(false);
                img_sell_count.setImageResource(R.drawable.select_normol);
                img_price.setImageResource(R.drawable.select_down);
                break;
            case "6":
                chtxt1.setChecked(false);
                chtxt2.setChecked(false);
                chtxt3.setChecked(false);
                chtxt4.setChecked(true);
                break;
        }

        // The page is reset before the request so the response replaces the grid rather than
        // appending to it.
        adapter.nextpage = 1;
        getHttpData();
    }


    //    设置购物车数量
    public void setShopingcarCount(int count) {
        // Zero or negative counts hide the badge; 1 to 99 are shown as the number; 100 or more
        // show "99+", e.g. 150 gives "99+".
        if (count > 0) {
            countTextview.setVisibility(View.VISIBLE);
            if (count < 10) {
                countTextview.setText(count + "");
            } else if (count >= 10 && count < 100) {
                countTextview.setText(count + "");
            } else if (count >= 100) {
                countTextview.setText("99+");
            }
        } else {
            countTextview.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current query state (type, user, page, classId, rank, bounds) to the goods list
     * endpoint and feeds the result into the grid.
     */
    public void getHttpData() {
        JSONObject ob = new JSONObject();
        try {
            if (mFrom == 0) {
                ob.put("type", "1");
            } else {
                ob.put("type", "2");
            }
            // Logged-out users send an empty userId instead of omitting the key.
            if (SpUtils.getBool(this, "is_login")) {
                ob.put("userId", SpUtils.getUserInfo(this).getId());
            } else {
                ob.put("userId", "");
            }
            ob.put("page", adapter.nextpage);
            ob.put("classId", sx_classId);
            ob.put("rank", rank);
            ob.put("foot", foot);
            ob.put("ceil", ceil);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with an empty token string, so the list loads whether or not the user is logged in.
        Ahttp httpRequest = new Ahttp(myActivity, Contants.getMoreGoodsList, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // isError is set by the base callback's onSuccess, which must run first.
                if (!isError) {
                    MoreGoodsList moreGoodsList = AACom.getGson().fromJson(responseInfo, MoreGoodsList.class);
                    // Page 1 replaces the data; later pages are appended to it.
                    if (adapter.nextpage == 1) {
                        adapter.resetData(moreGoodsList.data.mxlwMore.results);
                    } else {
                        adapter.addData(moreGoodsList.data.mxlwMore.results);
                    }

                    //没有下一页
                    if (adapter.nextpage == moreGoodsList.data.mxlwMore.pageTotal) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                // Both the refresh and load-more animations are stopped once the request finishes,
                // whatever the outcome.
                super.onFinished();
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }


    /**
     * Fetches categories of the given type, caches the response in classBeanList and fills the
     * top-level grid of the open filter popup.
     */
    public void getClassList(String type) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("type", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ahttp httpRequest = new Ahttp(myActivity, Contants.getClassList, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    classBeanList = AACom.getGson().fromJson(responseInfo, ClassBeanList.class);
                    // The same mFrom rule as the cached path: parentClassList for 0, classList
                    // otherwise.
                    if (mFrom == 0) {
                        first_class_adapter.resetData(classBeanList.data.parentClassList);
                    } else {
                        first_class_adapter.resetData(classBeanList.data.classList);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    public void getShoppingcarCount() {
        // Logged-out users get no request, and the badge is left as it was.
        if (SpUtils.getBool(myActivity, "is_login")) {
            noReq = false;
        } else {
            return;
        }
        JSONObject ob = new JSONObject();

        // Sends an empty JSON body, authenticated with the stored userToken.
        Ahttp httpRequest = new Ahttp(myActivity, Contants.SHOPPING_CAR_COUNT, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {

                    JSONObject ob = null;
                    try {
                        ob = new JSONObject(responseInfo);
                        // The response's "data" field is read as an int; a missing or non-numeric
                        // value is only logged.
                        setShopingcarCount(ob.getInt("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private UserBean getUserInfo() {
        UserBean userBean = null;
        // Returns null when no user JSON is stored; otherwise parses the stored string with Gson
        // into a UserBean.
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = (new Gson()).fromJson(SpUtils.getStr(myActivity, "userInfo"), userBean.getClass());
        }

        return userBean;
    }


    //    收藏
    public void collectGood(final NewGoodsBean good, final CheckedTextView chtv) {
        // Posts the goods id to the collect endpoint with the user token, and on success marks the
        // goods as followed and bumps the counter shown in chtv.
        JSONObject ob = new JSONObject();

        try {
            ob.put("goodsId", good.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set to true here, unlike the list and refresh paths, which set it to false before
        // requesting.
        noReq = true;
        Ahttp httpRequest = new Ahttp(myActivity, Contants.COLLECT, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {

                    //收藏成功
                    good.isfollow = true;
                    // The counter text is read as an integer and incremented, with blank treated
                    // as zero: "" becomes "1" and "7" becomes "8".
                    chtv.setChecked(true);
                    String trim = chtv.getText().toString().trim();
                    if (TextUtils.isEmpty(trim)) {
                        chtv.setText("1");
                    } else {
                        chtv.setText(Integer.valueOf(trim) + 1 + "");
                    }
                    AAToast.toastShow(myActivity, "已收藏");

                }
            }
        });
    }


}
