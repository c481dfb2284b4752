/*
 * Builds the shop home screen and keeps it filled from the server. initView binds the widgets,
 * sets up pull-to-refresh and the grid adapter, then calls getHttpData, which posts the user id to
 * the mall endpoint; setHttpData parses the reply into the per-category MallGoodBean lists and
 * updates the cart badge. setStartGift then draws each horizontal category strip and the byjx
 * grid, and also the cover-flow carousel when jrtjList has items. Load-more asks a second endpoint
 * for further pages and appends them to byjxList. Category buttons open FirstClassFragment with an
 * index, and a tap on any good opens GoodDetailActivity with its id.
 */
package com.lorrenia.hzy.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.GoodDetailActivity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.MessageActivity;
import com.lorrenia.hzy.activity.SearchActivity;
import com.lorrenia.hzy.activity.ShoppingCarActivity;
import com.lorrenia.hzy.adapter.ImageAdapter;
import com.lorrenia.hzy.adapter.ImagesAdapter;
import com.lorrenia.hzy.bean.BaseBean;
import com.lorrenia.hzy.bean.DragBaseBean;
import com.lorrenia.hzy.bean.MallGoodBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.fancycoverflow.FancyCoverFlow;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.GalleryFlow;
import com.lorrenia.hzy.widget.MyGridView;
import com.lorrenia.hzy.widget.ObservableScrollView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;

/**
 * Implements FancyCoverFlow.goStartActivity so the cover flow can hand a tap back here, where it
 * is turned into the detail page of the jrtj item at cur_index.
 */
public class ShoppingMallFragment extends BaseFragment implements OnBannerClickListener, FancyCoverFlow.goStartActivity {

    private static final String TAG = "ShoppingMallFragment";
    /**
     * What-code that AutoPlayTask posts and the handler checks for.
     */
    private static int MSG_UPDATE = 0x01;

    /**
     * Host activity, cast in onAttach. It is used for showFragment navigation and for clearing its
     * noReq flag before each request.
     */
    public  MainActivity mActivity;
    private TextView shop_car_img;
    private TextView search_et;
    private ImageView message;
    private TextView count_textview;
    private TextView cart_count_tv;
    private RelativeLayout search_rl;
    private TextView sy_tv, pd_tv;
    private ObservableScrollView myhome_scroll;
    private Banner banner;
    private LinearLayout yc_listview, cydz_listview, yhwlx_listview, znbg_listview, sbcj_listview, znjj_listview;
    private MyGridView gridview;
    private TwinklingRefreshLayout refresh_mall;


    private RadioButton znjj_radio,znbg_radio,sbcj_radio;
    private RelativeLayout main_layout;
    private FancyCoverFlow fancyCoverFlow;
    private ImageAdapter madapter;
    PopupWindow popupWindow;

    /**
     * The category lists are replaced whole by setHttpData on each full load, and only when the
     * reply has the matching key; a missing key keeps the previous list on screen.
     */
    private List<MallGoodBean> jrtjList = new ArrayList<MallGoodBean>();//今日推荐
    private List<MallGoodBean> byjxList = new ArrayList<MallGoodBean>();//本月精选
    private List<MallGoodBean> ycdzList = new ArrayList<MallGoodBean>();
    private List<MallGoodBean> cydzList = new ArrayList<MallGoodBean>();
    private List<MallGoodBean> hwlyList = new ArrayList<MallGoodBean>();//户外旅游
    private List<MallGoodBean> znjjList = new ArrayList<MallGoodBean>();//智能家居
    private List<MallGoodBean> znbgList = new ArrayList<MallGoodBean>();//智能办公
    private List<MallGoodBean> sbcjList = new ArrayList<MallGoodBean>();//设备采集
    private int mcartNumber;
    private AAComAdapter<MallGoodBean> adapter7;
    private UserBean mUserBean;
    private int nextPage = 2;
    private GalleryFlow galleryFlow;
    private ImagesAdapter adapter;
    private int chooseIndex = 0;
    /**
     * page is the page sent by load-more. A refresh resets it to 1, and load-more only advances
     * while it is below totalPage. With totalPage at 2, one refresh allows one load-more request
     * for page 2, and later pulls just show the no-more toast.
     */
    private int page = 1, totalPage = 2;

    /**
     * Receives MSG_UPDATE from AutoPlayTask on the thread that created the fragment. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_UPDATE) {
            }
            return false;
        }
    });
    MainActivity mainActivity;
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any host other than
        // MainActivity.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_shopping_mall, container, false);
        // initView ends by sending the first data request, so loading starts while the view is
        // still being created.
        initView(view);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Second handle on the same host, set once the view exists.
        mainActivity = (MainActivity) getActivity();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * xUtils registers getEvent as the click listener for each listed view id. A view handled in
     * the switch below receives clicks only if its id is also in this list.
     */
    @Event(value = {2131690426, 2131690546, 2131690538, 2131690548, 2131690539,
                    2131690550, 2131690540, 2131690552, 2131690542, 2131690556, 2131690554, 2131689773, 2131690558, 2131689728,
                    2131690193, 2131690543, 2131690544},
            type = View.OnClickListener.class)
    private void getEvent(View v) {
        // Each category's radio button and its "all" entry share one case and open
        // FirstClassFragment with the same index: ycdz 0, cydz 1, hwlx 2, znbg 3, sbcj 4, znjj 5.
        switch (v.getId()) {
            case R.id.hwlx_radio:
            case R.id.all_hwlx:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("index", 2);
                mActivity.showFragment(FirstClassFragment.class, "FirstClassFragment", bundle2, true);
                break;
            case R.id.cydz_radio:
            case R.id.all_cydz:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("index", 1);
                mActivity.showFragment(FirstClassFragment.class, "FirstClassFragment", bundle1, true);
                break;
            case R.id.znbg_radio:
            case R.id.all_znbg:
                Bundle bundle3 = new Bundle();
                bundle3.putInt("index", 3);
                mActivity.showFragment(FirstClassFragment.class, "FirstClassFragment", bundle3, true);
                break;
            case R.id.ycdz_radio:
            case R.id.all_ycdz:
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                mActivity.showFragment(FirstClassFragment.class, "FirstClassFragment", bundle, true);
                break;
            case R.id.sbcj_radio:
            case R.id.all_sbcj:
                Bundle bundle4 = new Bundle();
                bundle4.putInt("index", 4);
                mActivity.showFragment(FirstClassFragment.class, "FirstClassFragment", bundle4, true);
                break;
            case R.id.znjj_radio:
            case R.id.all_znjj:
                Bundle bundle5 = new Bundle();
                bundle5.putInt("index", 5);
                mActivity.showFragment(FirstClassFragment.class, "FirstClassFragment", bundle5, true);
                break;
            case R.id.shop_car_img:
                animStartActivity(ShoppingCarActivity.class);
                break;
            case R.id.message:
                Intent intent7 = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent7);
                break;
            case R.id.search_et:
                Intent intent6 = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent6);
                break;
            case R.id.to_top_iv:
                // The back-to-top button scrolls the page to its origin.
                myhome_scroll.smoothScrollTo(0,0);
                break;
        }
    }

    //隐藏fragment
    private void hideFragment(String tag) {
        FragmentManager manager = getFragmentManager();
        Fragment searchFragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(searchFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*获取首页全部数据*/
    public void getHttpData() {
        // Request body is a JSON object holding only userId. A logged-out user sends an empty
        // userId, so the server can still answer with public data.
        JSONObject ob = new JSONObject();
        try {
            if (SpUtils.getBool(myActivity, "is_login")) {
                ob.put("userId", SpUtils.getStr(myActivity, "userId"));
            } else {
                ob.put("userId", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the body to the SHOPPING_MALL endpoint. The reply is handled in the callback
        // below, not in this method.
        Ahttp httpRequest = new Ahttp(myActivity, Contants.SHOPPING_MALL, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @TargetApi(19)
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // The reply is parsed only when the base callback's isError flag is clear after
                // super.onSuccess.
                if (!isError) {
                    setHttpData(responseInfo);
                }
            }

            @Override
            public void onFinished() {
                // Stops both the refresh and load-more indicators once the callback reports the
                // request finished, because either gesture can lead here.
                super.onFinished();
                refresh_mall.finishRefreshing();
                refresh_mall.finishLoadmore();
            }
        });
    }

    private void setHttpData(String json) {
        try {
            // Re-reads the cached user profile from SpUtils on every reply.
            mUserBean = getUserInfo();
            JSONObject ob = new JSONObject(json);
            // ret equal to 1 marks success. Any other ret shows the server's msg as a toast, and
            // if msg is missing the JSONException is caught below.
            if (ob.has("ret") && ob.getInt("ret") == 1) {
                JSONObject object = (JSONObject) ob.get("data");
                if (object.has("cartNum")) {
                    int cartNum = object.getInt("cartNum");
                    // The badge shows the count only when it is positive: cartNum 3 shows "3",
                    // while 0 hides the badge.
                    if (cartNum > 0) {
                        cart_count_tv.setVisibility(View.VISIBLE);
                        cart_count_tv.setText(cartNum + "");
                    } else {
                        cart_count_tv.setVisibility(View.GONE);
                    }
                }
                if (object.has("jrtj")) {
                    jrtjList = getList(object.getString("jrtj"));
                }
                if (object.has("byjx")) {
                    byjxList = getList(object.getString("byjx"));
                }
                if (object.has("ycdzPage")) {
                    ycdzList = getList(object.getString("ycdzPage"));
                }
                if (object.has("cydzPage")) {
                    cydzList = getList(object.getString("cydzPage"));
                }
                if (object.has("hwlyPage")) {
                    hwlyList = getList(object.getString("hwlyPage"));
                }
                if (object.has("znjjPage")) {
                    znjjList = getList(object.getString("znjjPage"));
                }
                if (object.has("znbgPage")) {
                    znbgList = getList(object.getString("znbgPage"));
                }
                if (object.has("sbcjPage")) {
                    sbcjList = getList(object.getString("sbcjPage"));
                }
            } else {
                AAToast.toastShow(myActivity, ob.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These steps run even after a parse error, so the screen is redrawn from whatever lists
        // are currently held.
        refresh_mall.finishRefreshing();
        setStartGift();
    }

    /**
     * Parses a JSON array string into ArrayList<MallGoodBean>. The TypeToken carries the generic
     * element type, which Gson cannot read from the erased List class. Gson's result replaces the
     * empty list created first.
     */
    private List<MallGoodBean> getList(String Json) {
        Gson gson = new Gson();
        List<MallGoodBean> rs = new ArrayList<>();
        Type type = new TypeToken<ArrayList<MallGoodBean>>() {
        }.getType();
        rs = gson.fromJson(Json, type);
        return rs;
    }

    private void setBanner() {
        madapter = new ImageAdapter(getContext(),jrtjList);
        // Negative spacing makes neighbouring covers overlap by 120/720 of the screen width: -120
        // px on a 720 px screen, -180 px on 1080 px.
        fancyCoverFlow.setSpacing(-Tool.getwindowWidth(myActivity) * 120 / 720);
        fancyCoverFlow.setAdapter(madapter);
        fancyCoverFlow.setUnselectedScale(0.9f); // 未被选中的item的缩放值
        fancyCoverFlow.setMaxRotation(40); // 未被选中的item的最大旋转角度
        // Starts at position Integer.MAX_VALUE / 2 = 1073741823, leaving room to scroll both ways.
        fancyCoverFlow.setSelection(Integer.MAX_VALUE / 2); // 滚动到中间的位置
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // 参数i即是选中的item在adapter中的位置
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the adapter position back to a list index. With 5 items, position
                // 1073741823 gives 1073741823 % 5 = 3.
                cur_index = i % jrtjList.size();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * 启动自动轮播任务，1秒后开始，每4秒执行一次
     */
    private void startPlay() {
        // A single-thread scheduler runs AutoPlayTask first after 1 second and then every 4
        // seconds. Each run happens off the main thread, which is why it posts to the handler.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new AutoPlayTask(), 1, 4, TimeUnit.SECONDS);
    }
    private int cur_index = 0;
    private int index = Integer.MAX_VALUE / 2;
    private class AutoPlayTask implements Runnable {
        @Override
        public void run() {
            // Each tick moves the shared index on from the middle value and mirrors it into
            // cur_index. With 4 items, 1073741823 % 4 = 3, and the next tick gives 0.
            cur_index = index % ShoppingMallFragment.this.jrtjList.size();
            Message msg = handler.obtainMessage(MSG_UPDATE);
            handler.sendMessage(msg);
            index++;
        }
    }
    @Override
    public void goStartActivity() { // 开启商品详情页

        // Opens the jrtj item at cur_index, the index last set by the selection listener or by
        // AutoPlayTask.
        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
        intent.putExtra("good_id", jrtjList.get(cur_index).getId());
        animStartActivity(intent);
    }

    private void setStartGift() {

        // Each strip is rebuilt from its own list; see initTypeGoodLayout for why repeat calls do
        // not stack items.
        initTypeGoodLayout(ycdzList, yc_listview);
        initTypeGoodLayout(cydzList, cydz_listview);
        initTypeGoodLayout(hwlyList, yhwlx_listview);
        initTypeGoodLayout(znbgList, znbg_listview);
        initTypeGoodLayout(sbcjList, sbcj_listview);
        initTypeGoodLayout(znjjList, znjj_listview);

        // The grid shows byjxList. A full load replaces this list, while load-more appends to it.
        gridview.setAdapter(adapter7);
        adapter7.resetData(byjxList);
        adapter7.notifyDataSetChanged();
        myhome_scroll.smoothScrollTo(0,0);

        // The carousel needs at least one jrtj item because its listener divides by the list size.
        // It is built only while no auto-play scheduler exists.
        if (jrtjList == null || jrtjList.size() == 0) return;
        if (scheduledExecutorService == null) {
            setBanner();
        }
    }


    /**
     * Returns null when SpUtils holds no userInfo string. Otherwise the stored JSON is parsed into
     * a UserBean.
     */
    private UserBean getUserInfo() {
        UserBean userBean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return userBean;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void OnBannerClick(int position) {
        //点击宣传图
    }
    private void initView(View view) {

        shop_car_img = (TextView) view.findViewById(R.id.shop_car_img);
        search_et = (TextView) view.findViewById(R.id.search_et);
        message = (ImageView) view.findViewById(R.id.message);
        count_textview = (TextView) view.findViewById(R.id.count_textview);
        cart_count_tv = (TextView) view.findViewById(R.id.cart_count_tv);
        search_rl = (RelativeLayout) view.findViewById(R.id.search_rl);
        sy_tv = (TextView) view.findViewById(R.id.sy_tv);
        pd_tv = (TextView) view.findViewById(R.id.pd_tv);
        myhome_scroll = (ObservableScrollView) view.findViewById(R.id.myhome_scroll);
        banner = (Banner) view.findViewById(R.id.banner);
        yc_listview = (LinearLayout) view.findViewById(R.id.yc_listview);
        cydz_listview = (LinearLayout) view.findViewById(R.id.cydz_listview);
        yhwlx_listview = (LinearLayout) view.findViewById(R.id.yhwlx_listview);
        znbg_listview = (LinearLayout) view.findViewById(R.id.znbg_listview);
        sbcj_listview = (LinearLayout) view.findViewById(R.id.sbcj_listview);
        znjj_listview = (LinearLayout) view.findViewById(R.id.znjj_listview);
        gridview = (MyGridView) view.findViewById(R.id.gridview);
        refresh_mall = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_mall);
        // Over-scroll is turned off; only the refresh and load-more gestures remain.
        refresh_mall.setEnableOverScroll(false);
        refresh_mall.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Each request first clears MainActivity's noReq flag.
                mActivity.noReq = false;
                // A refresh restarts paging at 1 and reloads every section, which replaces
                // byjxList instead of appending to it.
                page = 1;
                getHttpData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                mActivity.noReq = false;
                if (page < totalPage) {
                    page++;
                    getGoodData();
                } else {
                    // With no page left, a delayed post on the main thread stops the load-more
                    // indicator after 2 seconds and shows the no-more toast.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh_mall.finishLoadmore();
                            AAToast.toastShow(getActivity(), "没有更多了");
                        }
                    }, 2000);
                }
            }
        });
        main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
        // 下面是滚动切换的图片
        fancyCoverFlow= (FancyCoverFlow) view.findViewById(R.id.fancyCoverFlow);
        // Routes cover-flow taps to goStartActivity on this fragment.
        fancyCoverFlow.setStartActivityListner(this); // 设置点击事件，
        adapter7 = new AAComAdapter<MallGoodBean>(getContext(), R.layout.mall_good_item) {
            @Override
            public void convert(AAViewHolder holder, final MallGoodBean mt) {
                // Two square covers fit per row after 30 dp of margins. On a 1080 px screen at
                // density 3, this gives (1080 - 90) / 2 = 495 px.
                int width = (Tool.getwindowWidth(myActivity) - Tool.dip2px(myActivity, 30)) / 2;
                // Image URL is IMAGE_HOST followed by the good's image path. The default image
                // shows while loading and on error.
                Picasso.with(myActivity).load(Contants.IMAGE_HOST + mt.getGoodsImage()).placeholder(R.drawable.default_image).error(R.drawable.default_image).resize(width, width).into((ImageView) holder.getImage(R.id.cover_iv));
                holder.setText(R.id.name_tv, mt.getGoodsName());
                holder.setText(R.id.price_tv, "￥" + Tool.priceFormat(mt.getGoodsPrice()));
                holder.setText(R.id.coin_tv, "积分 " + mt.getGoodsPoints());
                holder.setText(R.id.sale_num_tv, "销量: " + mt.getSaleNum());
                // The listener is set again on each bind, so a recycled row always opens the good
                // it currently shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        // The first request is sent only here, after refresh_mall and adapter7 exist, because the
        // reply callbacks use both.
        getHttpData();
    }

    /**
     * 加载更多商品
     */
    private void getGoodData() {
        mActivity.noReq = false;

        JSONObject ob = new JSONObject();
        try {
            if (SpUtils.getBool(myActivity, "is_login")) {
                ob.put("userId", SpUtils.getStr(myActivity, "userId"));
            } else {
                ob.put("userId", "");
            }
            // Unlike the full load, this body also carries the page number set by onLoadMore.
            ob.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.SHOPPING_MALL_MORE, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @TargetApi(19)
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (!isError) {
                    // The reply is read through BaseBean. A null result means it could not be
                    // parsed, and ret 1 means success.
                    BaseBean bean = BaseBean.praseJSONObject(json);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            // The data field is parsed by DragBaseBean, whose list string holds
                            // the new goods.
                            DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                            List<MallGoodBean> rs = new ArrayList<>();
                            rs = getList(bean1.getList());
                            // New goods are appended, so the grid grows page by page until the
                            // next refresh replaces the list.
                            byjxList.addAll(rs);
                            adapter7.resetData(byjxList);
                            adapter7.notifyDataSetChanged();
                        } else {
                            AAToast.toastShow(myActivity, bean.getMsg());
                        }
                    } else {
                        AAToast.toastShow(myActivity, "数据解析失败");
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refresh_mall.finishRefreshing();
                refresh_mall.finishLoadmore();
            }
        });
    }

    private void initTypeGoodLayout(List<MallGoodBean> goodBeen, LinearLayout layout) {
        // Old children are removed first so rebuilding after a refresh does not stack duplicates.
        // A null list leaves the strip empty.
        if (layout.getChildCount() > 0) layout.removeAllViews();
        for (int i = 0; goodBeen != null && i < goodBeen.size(); i++) {
            final MallGoodBean bean = goodBeen.get(i);
            // Inflated with a null root, so the item gets the default layout params that addView
            // supplies.
            View view = LayoutInflater.from(myActivity).inflate(R.layout.mall_good_item, null);

            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            TextView priceTv = (TextView) view.findViewById(R.id.price_tv);
            TextView pointsTv = (TextView) view.findViewById(R.id.coin_tv);
            TextView saleNumTv = (TextView) view.findViewById(R.id.sale_num_tv);
            ImageView coverIv = (ImageView) view.findViewById(R.id.cover_iv);
            // Each strip item is at least 150 dp wide, with a 150 dp square cover and 10 dp of
            // right padding that separates neighbours.
            int width = Tool.dip2px(myActivity, 150);
            view.setPadding(0, 0, Tool.dip2px(myActivity, 10), 0);
            view.setMinimumWidth(width);
            Picasso.with(myActivity).load(Contants.IMAGE_HOST + bean.getGoodsImage()).placeholder(R.drawable.default_image).error(R.drawable.default_image).resize(width, width).into(coverIv);
            nameTv.setText(bean.getGoodsName());
            priceTv.setText("￥" + Tool.priceFormat(bean.getGoodsPrice()));
            pointsTv.setText("积分 " + bean.getGoodsPoints());
            saleNumTv.setText("销量: " + bean.getSaleNum());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                    intent.putExtra("good_id", bean.getId());
                    // Each item captures its own bean, so a tap opens that good's detail page.
                    animStartActivity(intent);
                }
            });
            layout.addView(view);
        }
    }
}
