/*
 * Lists the goods of one category in a grid with pull-to-refresh and load-more, and shows the cart
 * item count in a badge. initView reads "typeId" and "isAll" from the intent, and it asks for data
 * only when a typeId was given. The cart count is fetched on its own and only for logged-in users.
 * getData sends the page together with the category id, under parentId when isAll is set and under
 * classId otherwise. A reply with ret 1 updates pageTotal, which onLoadMore checks before moving
 * to the next page. The listeners and the response handler share page, pageTotal and goodList.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.BaseBean;
import com.lorrenia.hzy.bean.DragBaseBean;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_second_class)
public class SecondClassActivity extends BaseFragmentActivity {
    private static final String TAG = "SecondClassActivity";
    @ViewInject(R.id.gridview)
    private GridView gridView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.count_textview)
    private TextView cartCountTv;
    private int page = 1;
    /**
     * Starts at 1, so load-more will not move past page 1 until a reply reports the real total.
     */
    private int pageTotal =1;
    /**
     * Stays -1 when the intent has no "typeId"; initView then sends no list request.
     */
    private int classId = -1;
    private List<GoodBean> goodList = new ArrayList<>();
    private AAComAdapter<GoodBean> adapter;
    private boolean isAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and the click handler before initView uses gridView,
        // refreshLayout and cartCountTv.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        classId = getIntent().getIntExtra("typeId", -1);
        isAll = getIntent().getBooleanExtra("isAll", false);
        adapter = new AAComAdapter<GoodBean>(myActivity, R.layout.mall_good_item, goodList) {
            @Override
            public void convert(AAViewHolder holder, final GoodBean mt) {
                // Cell side is half of the window width left after Tool.dip2px(30); e.g. if that
                // gives 60px on a 720px screen, each image is resized to 330x330.
                int width = (Tool.getwindowWidth(myActivity) - Tool.dip2px(myActivity, 30)) / 2;
                // The path always gets IMAGE_HOST put in front; default_image shows while the
                // image loads and when loading fails.
                Picasso.with(myActivity).load(Contants.IMAGE_HOST + mt.getGoodsImage())
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .resize(width, width).into(holder.getImage(R.id.cover_iv));
                holder.setText(R.id.name_tv, mt.getGoodsName());
                holder.setText(R.id.price_tv, "￥" + Tool.priceFormat(mt.getGoodsPrice()));
                holder.setText(R.id.coin_tv, "积分 " + mt.getGoodsPoints());
                holder.setText(R.id.sale_num_tv, "销量: " + mt.getSaleNum());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //商品详情
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        gridView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Page 1 makes the reply replace goodList instead of adding to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // At page 2 with pageTotal 3 this asks for page 3. At page 3 no request goes out,
                // so the load-more animation has to be ended here and a no-more toast is shown.
                if (page < pageTotal) {
                    page = page + 1;
                    getData();
                } else {
                    refreshLayout.finishLoadmore();
                    AAToast.toastShow(myActivity, getString(R.string.no_more));
                }
            }
        });
        getShoppingcarCount();
        if (classId != -1) {
            getData();
        }
    }

    private void getData() {
        noReq = false;
        JSONObject ob = new JSONObject();
        try {
            ob.put("page", page);
            if (isAll) {
                ob.put("parentId", classId);
            } else {
                ob.put("classId", classId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp1 = new Ahttp(myActivity, Contants.SEARCH_GOODS_LIST1, ob.toString(), null);
        ahttp1.send(new ArequestCallBack<String>(myActivity, ahttp1) {
            // Set only for a ret 1 reply. A null parse result or any other ret leaves page
            // unchanged for the rollback in onFinished.
            private boolean pageLoaded;

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    BaseBean b = BaseBean.praseJSONObject(responseInfo);
                    if (b != null) {
                        if (b.getRet() == 1) {
                            pageLoaded = true;
                            DragBaseBean templateData = DragBaseBean.PraseJSONObject(b.getData());
                            // pageTotal is taken again from every applied reply, refreshes
                            // included.
                            pageTotal = templateData.getTotalPage();
                            Gson gson = new Gson();
                            List<GoodBean> rs = new ArrayList<>();
                            // Gson needs the TypeToken to keep the GoodBean element type of the
                            // generic list.
                            Type type = new TypeToken<ArrayList<GoodBean>>() {
                            }.getType();
                            rs = gson.fromJson(templateData.getList(), type);
                            // Page 1 swaps in the parsed list and later pages add to the current
                            // one. The whole list is then handed to the adapter and the grid is
                            // told to redraw.
                            if (page == 1) {
                                goodList = rs;
                            } else {
                                goodList.addAll(rs);
                            }
                            adapter.resetData(goodList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // For a ret other than 1, the list stays as it was and only the server
                            // message is shown.
                            AAToast.toastShow(myActivity, b.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // A page that did not arrive is asked for again by the next load-more.
                if (!pageLoaded && page > 1) {
                    page--;
                }
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * 获取购物车数量
     */
    public void getShoppingcarCount() {
        // Sent only while is_login is true; the body is an empty JSON object and the user token
        // goes as the last argument.
        if (SpUtils.getBool(myActivity, "is_login")) {
            noReq = false;
            JSONObject ob = new JSONObject();
            Ahttp ahttp = new Ahttp(myActivity, Contants.SHOPPING_CAR_COUNT, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
            ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

                @Override
                public void onSuccess(String responseInfo) {
                    super.onSuccess(responseInfo);
                    Log.e(TAG, "here is responseInfo===>" + responseInfo);
                    if (!isError) {
                        try {
                            JSONObject ob = new JSONObject(responseInfo);
                            // The integer "data" field becomes the badge. If the field is missing
                            // or not an integer, the exception is printed and the badge keeps its
                            // old state.
                            setShopingcarCount(ob.getInt("data"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * A count of 0 or less hides the badge, 1 to 99 are shown as the number itself, and 100 or
     * more is shown as "99+"; e.g. 150 gives "99+".
     */
    public void setShopingcarCount(int count) {
        if (count > 0) {
            cartCountTv.setVisibility(View.VISIBLE);
            if (count < 10) {
                cartCountTv.setText(count + "");
            } else if (count >= 10 && count < 100) {
                cartCountTv.setText(count + "");
            } else if (count >= 100) {
                cartCountTv.setText("99+");
            }
        } else {
            cartCountTv.setVisibility(View.GONE);
        }
    }

    /**
     * Back closes the screen through animFinish. The search field and the cart icon open their
     * screens with plain startActivity, with no transition call.
     */
    @Event(type = View.OnClickListener.class
            , value = {R.id.back, R.id.search_et, R.id.cart_iv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                animFinish();
                break;
            case R.id.search_et:
                Intent intent = new Intent(myActivity, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.cart_iv:
                Intent intent1 = new Intent(myActivity, ShoppingCarActivity.class);
                startActivity(intent1);
                break;

        }
    }
}
