/*
 * Shows a two-column grid of goods fetched page by page from the server, with pull-to-refresh,
 * load-more and a pop-up filter by category and price range. initView builds the grid adapter,
 * sends the first request and wires the refresh gestures, which reset or advance page before
 * calling getData. getData posts page together with the shared filter fields sx_classId, foot and
 * ceil, and its callback either replaces or extends mList. showSelect opens the filter pop-up,
 * fills its first grid from getClassList and routes its buttons to onClick, where reset and
 * confirm change those filter fields and reload from page 1.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.BigCustomGoodsBean;
import com.lorrenia.hzy.bean.ClassBeanList;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

public class BigCoustomMoreActivity extends BaseFragmentActivity implements View.OnClickListener {
    public ImageView mBackIv;
    public RelativeLayout mRelsearch;
    public ImageView mIvClassify;
    public RelativeLayout mSearchRl;
    public RecyclerView mRvList;
    private SimpleAdapter<BigCustomGoodsBean> mAdapter;
    /**
     * Backing list handed to mAdapter; getData clears it for page 1 and appends later pages, then
     * notifies the adapter.
     */
    private ArrayList<BigCustomGoodsBean> mList = new ArrayList<BigCustomGoodsBean>();
    public TwinklingRefreshLayout mRefresh;
    //    页码
    private int page = 1;
    private String search;
    public RelativeLayout relativeLayout;
    public PopupWindow popupWindow;
    public AAComAdapter<ClassBeanList.ClassBean> first_class_adapter;
    public AAComAdapter<ClassBeanList.ClassBean> second_class_adapter;
    public GridView first_class_gr;
    public GridView second_class_gr;
    /**
     * Category id sent as classId; stays an empty string until a class is tapped in the pop-up,
     * and the reset button sets it back to empty.
     */
    public String sx_classId = "";
    /**
     * Lower and upper price bounds as trimmed raw text, copied from the pop-up only when go_to is
     * pressed, so typing without confirming changes no request; no numeric check is made.
     */
    public String foot = "", ceil = "";
    /**
     * These views are rebound each time showSelect inflates the pop-up, so they are null until it
     * has been opened once; the chongzhi and go_to cases rely on that, as those buttons exist only
     * inside the pop-up.
     */
    public TextView first_class_name;
    public EditText foot_price, ceil_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_coustom_more);
        initView();
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the screen's own views and the pop-up's views, because
        // showSelect registers this activity on the pop-up buttons too.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.rel_search:
                animStartActivity(SearchActivity.class);
                break;
            case R.id.iv_classify:
                showSelect();
                break;
            case R.id.view_others:
                Tool.dismissPopWindow();
                break;
            case R.id.chongzhi:
                // Reset clears the filter fields and the pop-up inputs, returns to the first-level
                // grid and reloads page 1 at once, while the pop-up stays open.
                foot=ceil=sx_classId="";
                ceil_price.setText("");
                foot_price.setText("");
                first_class_name.setText("");
                first_class_name.setVisibility(View.GONE);
                first_class_gr.setVisibility(View.VISIBLE);
                second_class_gr.setVisibility(View.GONE);
                page = 1;
                getData();
                break;
            case R.id.go_to:
                // Bounds are taken as typed, the pop-up is closed, and the list restarts from page
                // 1 so the filtered results replace the old ones.
                foot=foot_price.getText().toString().trim();
                ceil=ceil_price.getText().toString().trim();
                Tool.dismissPopWindow();
                page = 1;
                getData();
                break;
        }
    }

    public void initView() {
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mBackIv.setOnClickListener(this);
        mRelsearch = (RelativeLayout) findViewById(R.id.rel_search);
        mRelsearch.setOnClickListener(this);
        mIvClassify = (ImageView) findViewById(R.id.iv_classify);
        mIvClassify.setOnClickListener(this);
        mSearchRl = (RelativeLayout) findViewById(R.id.search_rl);
        mRvList = (RecyclerView) findViewById(R.id.rv_list);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        relativeLayout = (RelativeLayout) findViewById(R.id.rel_parent);
        mRvList.setHasFixedSize(true);
        mRvList.setLayoutManager(new GridLayoutManager(this, 2));

        mAdapter = new SimpleAdapter<BigCustomGoodsBean>(myActivity, mList, R.layout.item_big_custom_goods) {
            @Override
            protected void onBindViewHolder(ViewHolder holder, final BigCustomGoodsBean data) {
                View itemView = holder.getView(R.id.liner_outer);
                ViewGroup.LayoutParams layoutParams1 = itemView.getLayoutParams();
                // Each cell is half the window width less 10dp; on a 1080px-wide window at density
                // 3 that is (1080 - 30) / 2 = 525px.
                layoutParams1.width = (Tool.getwindowWidth(myActivity) - DensityUtil.dip2px(10)) / 2;
                itemView.setLayoutParams(layoutParams1);
                ImageView iv_img = (ImageView) holder.getView(R.id.iv_big_custom_img);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iv_img.getLayoutParams();
                // The image is a square half the window width less 30dp; with the same numbers
                // (1080 - 90) / 2 = 495px on each side.
                lp.width=(Tool.getwindowWidth(myActivity) - DensityUtil.dip2px(30)) / 2;
                lp.height=(Tool.getwindowWidth(myActivity) - DensityUtil.dip2px(30)) / 2;
                iv_img.setLayoutParams(lp);
                TextView tv_goodname = (TextView) holder.getView(R.id.tv_goods_name);
                tv_goodname.setBackgroundResource(R.color.item_background);
                TextView price = (TextView) holder.getView(R.id.tv_price);
                price.setBackgroundResource(R.color.item_background);
                TextView product_num = (TextView) holder.getView(R.id.tv_jf);
                product_num.setBackgroundResource(R.color.item_background);

                String goodsImage = data.getGoodsImage();
                if (!TextUtils.isEmpty(goodsImage)) {
                    RequestManager with = Glide.with(myActivity);
                    // Relative paths get IMAGE_HOST prefixed; any path beginning with "http",
                    // including https, is loaded as is.
                    if (!goodsImage.startsWith("http")) {
                        goodsImage = Contants.IMAGE_HOST + goodsImage;
                    }
                    with.load(goodsImage).error(R.drawable.default_grid_img).placeholder(R.drawable.default_grid_img).into(iv_img);
                }
                tv_goodname.setText(data.getGoodsName());
                price.setText("￥"+data.getGoodsPrice());
                product_num.setText("积分："+data.getGoodsPoints());
                // Only the image opens the goods detail, passing the goods id under the key
                // "good_id".
                holder.getView(R.id.iv_big_custom_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
//                        进入商品详情
                        Intent intent = new Intent();
                        intent.setClass(myActivity,GoodDetailActivity.class);
                        intent.putExtra("good_id",data.getGoods_id());
                        animStartActivity(intent);

                    }
                });
            }
        };
        mRvList.setAdapter(mAdapter);
        // The first fetch runs with page 1 before the refresh listener is attached.
        getData();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Restarting at page 1 makes onSuccess clear mList instead of appending.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request; onFinished moves it back if this
                // response did not load.
                page++;
                getData();
            }
        });
    }

    /**
     * Builds the request body from page and the filter fields and posts it with the user token; a
     * new callback is created per call, so each request has its own loaded flag.
     */
    private void getData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("search", "");
            // 筛选条件，键名与 New_GiftActivity 的筛选相同
            jsonObject.put("classId", sx_classId);
            jsonObject.put("foot", foot);
            jsonObject.put("ceil", ceil);
            Ahttp ahttp = new Ahttp(myActivity, Contants.BIG_CUSTOM_MORE, jsonObject.toString(), SpUtils.getUserToken(myActivity));
            ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                // Set only after the response has been parsed into mList; onFinished reads it to
                // decide whether to undo a load-more.
                private boolean loaded;

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("BigCoustomMoreActivity", "大客户商品" + res);
                    if (!isError) {
                        try {
                            // Parsing reads data, not the raw res passed in.
                            JSONObject j = new JSONObject(data);
                            // getString followed by a new JSONObject works whether vipGoodsList
                            // arrives as a nested object or as a JSON-encoded string.
                            JSONObject jStr = new JSONObject(j.getString("vipGoodsList"));
                            int pageTotal = jStr.getInt("pageTotal");
                            ArrayList<BigCustomGoodsBean> temp = new Gson().fromJson(jStr.getString("results"),
                                    new TypeToken<ArrayList<BigCustomGoodsBean>>() {
                                    }.getType());
                            if (page == 1) {
                                mList.clear();
                            }
                            mList.addAll(temp);
                            // Load-more stays enabled while the requested page is below
                            // pageTotal. With pageTotal 3, page 2 leaves it on and page 3 turns it
                            // off.
                            mRefresh.setEnableLoadmore(page < pageTotal);
                            mAdapter.notifyDataSetChanged();
                            loaded = true;
                        } catch (JSONException e) {
                            // A parse error leaves loaded false, so a failed load-more page is
                            // rolled back in onFinished.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // If page 3 was requested and did not load, page goes back to 2 so the next
                    // load-more asks for 3 again; page 1 is never decremented, so page stays at
                    // least 1.
                    if (!loaded && page > 1) {
                        page--;
                    }
                    // Both indicators are finished whichever gesture started the request, and this
                    // runs on success and failure alike.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh pop-up is inflated on every call, so its inputs are prefilled from the last
     * confirmed foot and ceil; a chosen sx_classId is kept, but its name label starts empty.
     */
    public void showSelect() {
        Tool.dismissPopWindow();
        View contentView_sx = View.inflate(this, R.layout.activity_selected, null);
        contentView_sx.findViewById(R.id.view_others).setOnClickListener(this);
        contentView_sx.findViewById(R.id.chongzhi).setOnClickListener(this);
        contentView_sx.findViewById(R.id.go_to).setOnClickListener(this);
        first_class_name=( TextView)contentView_sx.findViewById(R.id.first_class_name);
        foot_price=(EditText)contentView_sx.findViewById(R.id.foot_price);
        ceil_price=(EditText) contentView_sx.findViewById(R.id.ceil_price);
        first_class_gr = (GridView) contentView_sx.findViewById(R.id.frist_class);
        second_class_gr = (GridView) contentView_sx.findViewById(R.id.second_class);
        foot_price.setText(foot);
        ceil_price.setText(ceil);
        // 从分类按钮所在的顶栏下方弹出
        popupWindow = Tool.creatPopWindowSearch(this, contentView_sx, (View) mIvClassify.getParent(), -1);

        // The adapters are recreated on each opening and must exist before getClassList's callback
        // calls resetData on first_class_adapter.
        initAdapter();
        first_class_gr.setAdapter(first_class_adapter);
        second_class_gr.setAdapter(second_class_adapter);
        getClassList();
    }

    /**
     * 一级分类填进弹窗的第一个格子，各自带着二级分类。
     */
    private void getClassList() {
        // The class list request uses a fixed body with type "2" and an empty token instead of the
        // user token, and its response is parsed from res directly.
        Ahttp ahttp = new Ahttp(myActivity, Contants.getClassList, "{\"type\":\"2\"}", "");
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    // Only the parent classes fill the first grid; each one's classList is kept to
                    // fill the second grid when it is tapped.
                    first_class_adapter.resetData(AACom.getGson().fromJson(res, ClassBeanList.class).data.parentClassList);
                }
            }
        });
    }

    public void initAdapter() {
        first_class_adapter = new AAComAdapter<ClassBeanList.ClassBean>(this, R.layout.item_pop_sx) {
            @Override
            public void convert(AAViewHolder holder, final ClassBeanList.ClassBean mt) {
                holder.setText(R.id.class_name, mt.gcName);
                // Tapping a first-level class chooses it, shows its name, hides the first-level
                // grid and shows its second-level classes.
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The numeric id is turned into a string because classId is sent as a
                        // string alongside the other filter values.
                        sx_classId = "" + mt.id;
                        first_class_name.setText(mt.gcName);
                        first_class_name.setVisibility(View.VISIBLE);
                        second_class_gr.setVisibility(View.VISIBLE);
                        first_class_gr.setVisibility(View.GONE);
                        // The second grid's content is replaced on each first-level tap, so it
                        // always shows the children of the last class chosen.
                        second_class_adapter.resetData(mt.classList);
                    }
                });
            }
        };
        // Stays empty until a first-level class is tapped; both grids share the item_pop_sx
        // layout.
        second_class_adapter = new AAComAdapter<ClassBeanList.ClassBean>(this, R.layout.item_pop_sx) {
            @Override
            public void convert(AAViewHolder holder, final ClassBeanList.ClassBean mt) {
                holder.setText(R.id.class_name, mt.gcName);
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A second-level class replaces the first-level one; 确定 applies it.
                        sx_classId = "" + mt.id;
                        // Neither grid changes and the pop-up stays open; the new id is used only
                        // once go_to reloads the list.
                        first_class_name.setText(mt.gcName);
                    }
                });
            }
        };

    }

}
