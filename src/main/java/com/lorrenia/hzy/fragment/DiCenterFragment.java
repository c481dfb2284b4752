/*
 * Builds the home shopping-mall screen from one home-data request and keeps it updated on refresh.
 * After the view is created it sets up the refresh header, a banner half as tall as the screen is
 * wide, a cover-flow strip and the star-goods block, then calls getHttpData. getHttpData posts the
 * user id (with the token when logged in), parses the reply and hands it to setHttpData.
 * setHttpData fills the six star images, the banner, the recommended-goods grid and one inflated
 * section per cpls entry, each with its own row of goods. Banner URLs and banner beans are kept in
 * two parallel lists so a tapped position maps back to its bean. onResume refreshes the cart
 * badge, and onStart and onStop start and stop banner autoplay.
 */
package com.lorrenia.hzy.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.GiftActivity;
import com.lorrenia.hzy.activity.GoodDetailActivity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.MessageActivity;
import com.lorrenia.hzy.activity.New_GiftActivity;
import com.lorrenia.hzy.activity.SearchActivity;
import com.lorrenia.hzy.activity.SearchResultActivity;
import com.lorrenia.hzy.activity.WapActivity;
import com.lorrenia.hzy.adapter.MyAdapter;
import com.lorrenia.hzy.bean.CaoPinZSList;
import com.lorrenia.hzy.bean.DiyBean;
import com.lorrenia.hzy.bean.MainResultList;
import com.lorrenia.hzy.bean.NewGoodsBean;
import com.lorrenia.hzy.bean.StarGood;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.dialog.ClassifyGiftDialog;
import com.lorrenia.hzy.fancycoverflow.FancyCoverFlow;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.BannerImageLoader;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.MyGridView;
import com.lorrenia.hzy.widget.ObservableScrollView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements the banner click listener so that OnBannerClick receives the tapped banner position
 * once setBanner has registered this fragment.
 */
public class DiCenterFragment extends BaseFragment implements OnBannerClickListener {

    private static final String TAG = "ShoppingMallFragment";
    /**
     * Set in onAttach by casting the host activity, so the host must be a MainActivity or the cast
     * throws ClassCastException; used for the refresh header and for starting most other screens.
     */
    public MainActivity mActivity;

    @ViewInject(R.id.cnxh)
    MyGridView cnxh;
    /**
     * Grid adapter for cnxh, created in onViewCreated; each load hands it new data through
     * resetData in setHttpData.
     */
    private AAComAdapter<NewGoodsBean> adapter;
    @ViewInject(R.id.banner)
    Banner banner;

    /**
     * Full image URLs (IMAGE_HOST plus each banner's content path) that setBanner hands to the
     * banner; index i matches index i of mLunboList.
     */
    private ArrayList<String> lunbolist = new ArrayList<>();
    @ViewInject(R.id.red_package)
    ImageView red_package;
    /**
     * Banner height in pixels, set in initView to half the screen width.
     */
    double bannerHeight;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    @ViewInject(R.id.fancyCoverFlow)
    FancyCoverFlow fancyCoverFlow;
    @ViewInject(R.id.star1)
    ImageView star1;
    @ViewInject(R.id.star2)
    ImageView star2;
    @ViewInject(R.id.star3)
    ImageView star3;
    @ViewInject(R.id.star4)
    ImageView star4;
    @ViewInject(R.id.star5)
    ImageView star5;
    @ViewInject(R.id.star6)
    ImageView star6;
    @ViewInject(R.id.cpzs)
    LinearLayout cpzs;
    @ViewInject(R.id.star_layout)
    LinearLayout star_layout;


    @ViewInject(R.id.count_textview)
    TextView countTextview;
    @ViewInject(R.id.refresh_mall)
    TwinklingRefreshLayout refresh_mall;
    @ViewInject(R.id.myhome_scroll)
    ObservableScrollView myhome_scroll;

    /**
     * Banner beans from the last load that had banners, read by OnBannerClick to decide where a
     * tap leads.
     */
    private ArrayList<DiyBean> mLunboList = new ArrayList<>();
    /**
     * Two-decimal format for prices and points, for example 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    MainActivity mainActivity;
    /**
     * Star goods from the last response; disPlayStarImg places images by each item's rank, while
     * the star1 to star6 clicks read list indexes 0 to 5.
     */
    ArrayList<StarGood> mxlw = new ArrayList<>();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast depends on the fragment living inside MainActivity.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework, not here.
        View view = inflater.inflate(R.layout.fragment_di_center, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same host as mActivity, taken again here; it is passed to Tool.displayImage for every
        // image load.
        this.mainActivity = (MainActivity) this.getActivity();
        initView();
        // Each grid cell gets a square cover image, the name, sales, price and points labels, and
        // a click that opens the goods detail screen.
        adapter = new AAComAdapter<NewGoodsBean>(getContext(), R.layout.my_mall_good_item) {
            @Override
            public void convert(AAViewHolder holder, final NewGoodsBean mt) {
                ImageView cover_iv = holder.getImage(R.id.cover_iv);
                ViewGroup.LayoutParams layoutParams = cover_iv.getLayoutParams();
                // Two cells share the screen width minus 15dp; for a 1080px screen at density 3
                // that is (1080 - 45) / 2 = 517px, and the height is set equal to it.
                layoutParams.width = (AAMethod.getScreenWidth(myActivity) - DensityUtil.dip2px(15)) / 2;
                layoutParams.height = layoutParams.width;
                cover_iv.setLayoutParams(layoutParams);
                cover_iv.setScaleType(ImageView.ScaleType.FIT_XY);

                if (!TextUtils.isEmpty(mt.goodsImage)) {
                    // Image paths that already start with "http" are used as given; other paths
                    // get IMAGE_HOST prepended; an empty path shows the default goods drawable.
                    if (mt.goodsImage.startsWith("http")) {
                        Tool.displayImage(mt.goodsImage, cover_iv, R.drawable.default_goods, mainActivity);
                    } else {
                        Tool.displayImage(Contants.IMAGE_HOST + mt.goodsImage, cover_iv, R.drawable.default_goods, mainActivity);
                    }

                } else {
                    cover_iv.setImageResource(R.drawable.default_goods);
                }

                holder.setText(R.id.zan_tv, "销量：" + mt.saleNum);
                holder.setText(R.id.name_tv, mt.goodsName);
                holder.setText(R.id.price_tv, "¥" + df.format(mt.goodsPrice));
                holder.setText(R.id.coin_tv, "积分:" + df.format(mt.goodsPoints));
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mt is final so this listener reads the bean of the cell it was bound
                        // with, passing its id as "good_id".
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", mt.id);
                        animStartActivity(intent);
                    }
                });
            }
        };
        cnxh.setAdapter(adapter);
        AADate.getTimeToNowSec(SpUtils.getStr(myActivity, "initMainData_Time"));
        // The first load runs here, after initView has configured the views that setHttpData and
        // the refresh callback use.
        getHttpData();

        // The grid is made non-focusable, and the scroll view is then moved to 20px from the top.
        cnxh.setFocusable(false);
        myhome_scroll.smoothScrollTo(0, 20);
    }

    private void initView() {
        // The refresh header is built on the host activity captured in onAttach.
        GiftRefreshView headerView = new GiftRefreshView(mActivity);
        refresh_mall.setHeaderView(headerView);
        refresh_mall.setOverScrollRefreshShow(false);
        // Only pull-down refresh is enabled, which is why onLoadMore below is empty.
        refresh_mall.setEnableLoadmore(false);
        refresh_mall.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Clears the host's noReq flag before every pull-to-refresh request, as
                // getShoppingcarCount also does before its request.
                myActivity.noReq = false;
                getHttpData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
            }
        });


        // The banner is half as tall as it is wide, for example 1080px wide gives a 540px height.
        bannerHeight = mScreenWith * 1.0 / 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mScreenWith, (int) bannerHeight);
        banner.setLayoutParams(lp);


        // The cover-flow adapter receives this two-entry list, so it has two items.
        ArrayList<String> strings = new ArrayList<>();
        strings.add("aa");
        strings.add("aa");
        fancyCoverFlow.setSpacing(-72);
        // The same drawable is shown while loading, for an empty URI and on failure; images are
        // cached in memory and on disc and decoded as RGB_565.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ycdz_pic)
                .showImageForEmptyUri(R.drawable.ycdz_pic)
                .showImageOnFail(R.drawable.ycdz_pic).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        MyAdapter adapter = new MyAdapter(getContext(), strings, options, imageLoader);
        fancyCoverFlow.setSpacing(-72);
        fancyCoverFlow.setAdapter(adapter);

        //修改星商品的layout 控件大小
        int screenWidth = AAMethod.getScreenWidth(mainActivity) - DensityUtil.dip2px(28);
        // The star block keeps a 688:412 width-to-height ratio on the screen width minus 28dp; for
        // 1080px at density 3, (1080 - 84) * 412 / 688 = 596px.
        int star_hight = (screenWidth * 412) / 688;
        ViewGroup.LayoutParams layoutParams1 = star_layout.getLayoutParams();
        layoutParams1.height = star_hight;
        star_layout.setLayoutParams(layoutParams1);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart badge is re-requested every time the fragment resumes, so changes made on other
        // screens show up on return.
        getShoppingcarCount();
    }


    /**
     * The annotation binds click listeners on the listed view ids to this method, which then
     * dispatches on the clicked view's id.
     */
    @Event(type = View.OnClickListener.class, value = {2131690426, 2131690522, 2131689773, 2131689728, 2131689768,
            2131690518, 2131690525, 2131690428, 2131690438, 2131690429, 2131690430, 2131690431, 2131690432, 2131690433,
            2131690101})
    private void getEvent(View view) {
        // The base fragment's click handling runs before the per-view cases below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.message:
                animStartActivity(MessageActivity.class);
                break;
            case R.id.search_rl:
                // Search opens through the host activity's animStartActivity, not the fragment's
                // own.
                mActivity.animStartActivity(SearchActivity.class);
                break;
            case R.id.star_rl:
                // The star section opens New_GiftActivity with "from" 0, while the new section
                // below opens GiftActivity with "from" 1.
                Intent intents = new Intent();
                intents.putExtra("from", 0);
                intents.setClass(mActivity, New_GiftActivity.class);
                mActivity.animStartActivity(intents);
                break;
            case R.id.new_rl:
                Intent intent = new Intent();
                intent.putExtra("from", 1);
                intent.setClass(mActivity, GiftActivity.class);
                mActivity.animStartActivity(intent);
                break;
            case R.id.star1:
                // Opens the goods at index 0 only when the list has it and its goodsId is not 0;
                // disPlayStarImg places images by rank, so the tapped image and the opened goods
                // match when rank 1 sits at index 0.
                if (mxlw.size() > 0) {
                    if (mxlw.get(0).goodsId != 0) {
                        Intent intent4 = new Intent(myActivity, GoodDetailActivity.class);
                        intent4.putExtra("good_id", mxlw.get(0).goodsId);
                        animStartActivity(intent4);
                    }
                }
                break;
            case R.id.star2:
                // Same rule as star1, for index 1; the remaining stars use indexes 2 to 5 in the
                // same way.
                if (mxlw.size() > 1) {
                    if (mxlw.get(1).goodsId != 0) {
                        Intent intent5 = new Intent(myActivity, GoodDetailActivity.class);
                        intent5.putExtra("good_id", mxlw.get(1).goodsId);
                        animStartActivity(intent5);
                    }
                }
                break;
            case R.id.star3:
                if (mxlw.size() > 2) {
                    if (mxlw.get(2).goodsId != 0) {
                        Intent intent6 = new Intent(myActivity, GoodDetailActivity.class);
                        intent6.putExtra("good_id", mxlw.get(2).goodsId);
                        animStartActivity(intent6);
                    }
                }
                break;
            case R.id.star4:
                if (mxlw.size() > 3) {
                    if (mxlw.get(3).goodsId != 0) {
                        Intent intent7 = new Intent(myActivity, GoodDetailActivity.class);
                        intent7.putExtra("good_id", mxlw.get(3).goodsId);
                        animStartActivity(intent7);
                    }
                }
                break;
            case R.id.star5:
                if (mxlw.size() > 4) {
                    if (mxlw.get(4).goodsId != 0) {
                        Intent intent8 = new Intent(myActivity, GoodDetailActivity.class);
                        intent8.putExtra("good_id", mxlw.get(4).goodsId);
                        animStartActivity(intent8);
                    }
                }
                break;
            case R.id.star6:
                if (mxlw.size() > 5) {
                    if (mxlw.get(5).goodsId != 0) {
                        Intent intent9 = new Intent(myActivity, GoodDetailActivity.class);
                        intent9.putExtra("good_id", mxlw.get(5).goodsId);
                        animStartActivity(intent9);
                    }
                }
                break;
            case R.id.to_top:
                // Returns to the same 20px offset that onViewCreated scrolls to.
                myhome_scroll.smoothScrollTo(0, 20);
                break;
            case R.id.classify_tv:
                ClassifyGiftDialog dialog = new ClassifyGiftDialog();
                // The dialog is shown through the host activity's fragment manager under the tag
                // "ClassifyGiftDialog".
                dialog.show(myActivity.getFragmentManager(), "ClassifyGiftDialog");
                break;


        }
    }


    //开启轮播
    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    //设置轮播
    public void setBanner() {
        // Must be called after lunbolist has been rebuilt, because it passes the current list
        // object; it also registers this fragment as the click listener and starts the banner.
        banner.setImages(lunbolist)
                .setImageLoader(new BannerImageLoader())
                .setOnBannerClickListener(this)
                .start();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    //首页数据
    public void getHttpData() {
        // Logged in: the stored user id goes in the body and the stored token is sent. Otherwise:
        // the userId is an empty string and the token is empty.
        Ahttp ahttp = null;
        JSONObject ob = new JSONObject();
        try {
            if (SpUtils.getBool(myActivity, "is_login")) {
                ob.put("userId", SpUtils.getUserInfo(mActivity).getId());
                ahttp = new Ahttp(myActivity, Contants.HOME_SHOPPING_MALL, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
            } else {
                ob.put("userId", "");
                ahttp = new Ahttp(myActivity, Contants.HOME_SHOPPING_MALL, ob.toString(), "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The reply is parsed into a MainResultList only when the base callback's isError flag is
        // false after its own onSuccess has run.
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    MainResultList mainResultList = AACom.getGson().fromJson(responseInfo, MainResultList.class);
                    setHttpData(mainResultList);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs once the request ends, so the refresh header is closed after both
                // successful and failed loads.
                refresh_mall.finishRefreshing();
                refresh_mall.finishLoadmore();
            }
        });
    }


    private void setHttpData(final MainResultList mainResultList) {
        int cartNum = mainResultList.data.cartNum;
        // The star list is replaced before disPlayStarImg reads it; stars whose rank is missing
        // from the new list keep the image they showed before.
        mxlw = mainResultList.data.mxlw;
        disPlayStarImg();
        // When lbt is null or empty, setBanner is not called, so the banner keeps showing its
        // previous images, and the lists keep the banners that those images stand for.
        if (mainResultList.data.lbt != null && mainResultList.data.lbt.size() > 0) {
            // New lists on every load with banners keep them from piling up across refreshes.
            // Index i in lunbolist and in mLunboList describe the same banner, and OnBannerClick
            // depends on that.
            mLunboList = new ArrayList<>();
            lunbolist = new ArrayList<>();
            //bean数组
            mLunboList.addAll(mainResultList.data.lbt);
            //图片地址数组
            for (int i = 0; i < mainResultList.data.lbt.size(); i++) {
                // Each URL is IMAGE_HOST followed by the banner's advContent, in the same order as
                // mLunboList.
                lunbolist.add(Contants.IMAGE_HOST + mainResultList.data.lbt.get(i).getAdvContent());
            }
            setBanner();
        }
        //猜您喜欢
        adapter.resetData(mainResultList.data.cnxhGoods);
        // Old sections are removed first so a refresh does not add a second copy of every section.
        cpzs.removeAllViews();
        for (int i = 0; i < mainResultList.data.cpls.size(); i++) {
            final CaoPinZSList caoPinZSList = mainResultList.data.cpls.get(i);
            View view = LayoutInflater.from(myActivity).inflate(R.layout.item_cpzs, null);
            ImageView imgview = (ImageView) view.findViewById(R.id.imageView);
            LinearLayout cpzs_layout = (LinearLayout) view.findViewById(R.id.cpzs_layout);

            ViewGroup.LayoutParams layoutParams = imgview.getLayoutParams();
            // Section cover width is the screen width minus 20dp, with a 79:50 ratio; for 1080px
            // at density 3, width 1020px and height 1020 * 50 / 79 = 645px.
            layoutParams.width = AAMethod.getScreenWidth(myActivity) - DensityUtil.dip2px(20);
            layoutParams.height = (layoutParams.width * 50) / 79;
            imgview.setLayoutParams(layoutParams);
            imgview.setScaleType(ImageView.ScaleType.FIT_XY);

            Tool.displayImage(Contants.IMAGE_HOST + caoPinZSList.gcIcon, imgview, R.drawable.default_tasay_img, mainActivity);
            // Each goods item in the section's cplwPage becomes one child view inside that
            // section's cpzs_layout.
            for (int j = 0; j < caoPinZSList.cplwPage.size(); j++) {
                View childView = LayoutInflater.from(myActivity).inflate(R.layout.item_cpzs_hori, null);
                // Held in a final local so each child's click listener opens the goods it was
                // built for.
                final NewGoodsBean newGoodsBean = caoPinZSList.cplwPage.get(j);

                ImageView childImg = (ImageView) childView.findViewById(R.id.cover_iv);
                CheckedTextView childText_zan = (CheckedTextView) childView.findViewById(R.id.zan_tv);
                TextView childText_name_tv = (TextView) childView.findViewById(R.id.name_tv);
                TextView childText_price_tv = (TextView) childView.findViewById(R.id.price_tv);
                TextView childText_coin_tv = (TextView) childView.findViewById(R.id.coin_tv);

                if (!TextUtils.isEmpty(newGoodsBean.goodsImage)) {
                    // Same image rule as the grid: absolute URLs as given, relative paths prefixed
                    // with IMAGE_HOST, empty paths shown as the default drawable.
                    if (newGoodsBean.goodsImage.startsWith("http")) {
                        Tool.displayImage(newGoodsBean.goodsImage, childImg, R.drawable.default_goods, mainActivity);
                    } else {
                        Tool.displayImage(Contants.IMAGE_HOST + newGoodsBean.goodsImage, childImg, R.drawable.default_goods, mainActivity);
                    }

                } else {
                    childImg.setImageResource(R.drawable.default_goods);
                }

                childText_zan.setText("销量" + newGoodsBean.saleNum);
                childText_name_tv.setText(newGoodsBean.goodsName);
                childText_price_tv.setText("¥" + df.format(newGoodsBean.goodsPrice));
                childText_coin_tv.setText("积分:" + df.format(newGoodsBean.goodsPoints));
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", newGoodsBean.id);
                        animStartActivity(intent);
                    }
                });

                cpzs_layout.addView(childView);
            }

            // Tapping the section outside its goods opens New_GiftActivity with "from" 1 and the
            // section id passed as the string "classId".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("from", 1);
                    intent.putExtra("classId", "" + caoPinZSList.id);
                    intent.setClass(mActivity, New_GiftActivity.class);
                    mActivity.animStartActivity(intent);
                }
            });
            cpzs.addView(view);
        }

    }

    private void disPlayStarImg() {
        // Ranks 1 to 6 map to star1 to star6; any other rank is skipped, and if two items share a
        // rank, the later one's image wins.
        for (int i = 0; i < mxlw.size(); i++) {
            StarGood starGood = mxlw.get(i);
            switch (starGood.rank) {
                case 1:
                    Tool.displayImage(Contants.IMAGE_HOST + starGood.goodsImage, star1, R.drawable.default_goods, mainActivity);
                    break;
                case 2:
                    Tool.displayImage(Contants.IMAGE_HOST + starGood.goodsImage, star2, R.drawable.default_goods, mainActivity);
                    break;
                case 3:
                    Tool.displayImage(Contants.IMAGE_HOST + starGood.goodsImage, star3, R.drawable.default_goods, mainActivity);
                    break;
                case 4:
                    Tool.displayImage(Contants.IMAGE_HOST + starGood.goodsImage, star4, R.drawable.default_goods, mainActivity);
                    break;
                case 5:
                    Tool.displayImage(Contants.IMAGE_HOST + starGood.goodsImage, star5, R.drawable.default_goods, mainActivity);
                    break;
                case 6:
                    Tool.displayImage(Contants.IMAGE_HOST + starGood.goodsImage, star6, R.drawable.default_goods, mainActivity);
                    break;
            }
        }

    }

    /**
     * Returns null when no user info string is stored; otherwise parses the stored JSON into a
     * UserBean with Gson.
     */
    private UserBean getUserInfo() {
        UserBean userBean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return userBean;
    }

    /**
     * 点击banner item的回调
     */
    @Override
    public void OnBannerClick(int position) {
        // Positions are treated as 1-based: position 1 reads mLunboList index 0. Banners with an
        // empty advType do nothing.
        if (!TextUtils.isEmpty(mLunboList.get(position - 1).getAdvType())) {
            if (mLunboList.get(position - 1).getAdvType().equals("goods")) {
                Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                // For "goods", advSrc must be a decimal integer, or Integer.parseInt throws
                // NumberFormatException.
                intent.putExtra("good_id", Integer.parseInt(mLunboList.get(position - 1).getAdvSrc()));
                animStartActivity(intent);
            } else if (mLunboList.get(position - 1).getAdvType().equals("link")) {
                Intent intent = new Intent();
                // For "link", advSrc is passed to WapActivity as "str" together with "from" 2; a
                // "keyword" banner instead opens the search results with advSrc as "SearchKey",
                // and any other type does nothing.
                intent.putExtra("str", mLunboList.get(position - 1).getAdvSrc());
                intent.putExtra("from", 2);
                intent.setClass(mActivity, WapActivity.class);
                animStartActivity(intent);
            } else if (mLunboList.get(position - 1).getAdvType().equals("keyword")) {
                Intent intent = new Intent();
                intent.putExtra("SearchKey", mLunboList.get(position - 1).getAdvSrc());
                intent.setClass(mActivity, SearchResultActivity.class);
                animStartActivity(intent);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //收藏商品
    public void collectGood(final NewGoodsBean good, final CheckedTextView chtv) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("goodsId", good.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fragment's own noReq flag is set before this request, unlike the refresh and cart
        // paths, which clear the host activity's flag.
        noReq = true;
        Ahttp ahttp = new Ahttp(myActivity, Contants.COLLECT, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    good.isfollow = true;
                    chtv.setChecked(true);

                    String trim = chtv.getText().toString().trim();
                    if (TextUtils.isEmpty(trim)) {
                        chtv.setText("1");
                    } else {
                        chtv.setText("" + (Integer.valueOf(trim) + 1));
                    }
                    AAToast.toastShow(myActivity, "已收藏");
                }
            }
        });
    }

    /**
     * 获取购物车数量
     */
    public void getShoppingcarCount() {
        // Logged-out users send no request, so the badge keeps whatever it last showed.
        if (SpUtils.getBool(myActivity, "is_login")) {
            //根据读取是否进行请求
            myActivity.noReq = false;
            JSONObject ob = new JSONObject();
            // The cart count request sends an empty JSON object with the stored token.
            Ahttp ahttp = new Ahttp(myActivity, Contants.SHOPPING_CAR_COUNT,
                    ob.toString(), SpUtils.getStr(myActivity, "userToken"));
            ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                @Override
                public void onSuccess(String responseInfo) {
                    super.onSuccess(responseInfo);
                    if (!isError) {
                        JSONObject ob;
                        try {
                            ob = new JSONObject(responseInfo);
                            // The count is read from the integer "data" field of the reply; a
                            // missing or non-integer field raises JSONException, which is caught
                            // and printed.
                            setShopingcarCount(ob.getInt("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置购物车数量
     */
    public void setShopingcarCount(int count) {
        // Zero or negative counts hide the badge; 1 to 99 show the number, for example 42 shows
        // "42", and 100 or more show "99+", so 150 shows "99+".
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

}
