/*
 * Builds a screen with an ad banner, a list of recommended designer cards and a two-column grid of
 * design categories, each filled from its own server request. After the view is created, initView
 * wires the pull-to-refresh listener and the grid adapter, then getDiscoverIndex and getHttpData
 * run. Pull-to-refresh runs both requests again. getDiscoverIndex rebuilds the designer cards and
 * fills two parallel lists: banner image URLs and the matching DiyBean records that OnBannerClick
 * reads. getHttpData replaces the grid data and stops the refresh indicators when it finishes.
 */
package com.lorrenia.hzy.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.Designer_Center_Activity;
import com.lorrenia.hzy.activity.Designer_All_Activity;
import com.lorrenia.hzy.activity.GiftDetailActivity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.SearchResultActivity;
import com.lorrenia.hzy.activity.WapActivity;
import com.lorrenia.hzy.bean.DesignClassBean;
import com.lorrenia.hzy.bean.Designer;
import com.lorrenia.hzy.bean.DiyBean;
import com.lorrenia.hzy.bean.TuiJianDesigners;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.BannerImageLoader;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.DensityUtil;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.XutilsImageLoader;
import com.lorrenia.hzy.widget.MyGridView;
import com.lorrenia.hzy.widget.ObservableScrollView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**定制 案例 fragment
 */
public class CustomMade_CaseFragment extends BaseFragment implements OnBannerClickListener {

    @ViewInject(R.id.banner)
    Banner banner;
    /**
     * Cached cast of the host activity, set in onViewCreated; its noReq flag is cleared before
     * requests and it is the context for several intents.
     */
    MainActivity mainActivity;

    @ViewInject(R.id.refresh_custom_made_case)
    TwinklingRefreshLayout refresh_custom_made_case;
    @ViewInject(R.id.myhome_scroll)
    ObservableScrollView myhome_scroll;
    @ViewInject(R.id.lin_designer)
    LinearLayout lin_designer;
    @ViewInject(R.id.trade_gride)
    MyGridView trade_gride;
    /**
     * Full banner image URLs, index-aligned with mLunboList so a banner position maps to the ad
     * record at the same index.
     */
    private ArrayList<String> lunbolist = new ArrayList<>();
    private UserBean mUserBean;
    private AAComAdapter<DesignClassBean> gridadapter;
    private XutilsImageLoader loader;
    /**
     * Replaced by a new list on every successful category response rather than appended to.
     */
    private ArrayList<DesignClassBean> mList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_made_case, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes this fragment is always hosted by MainActivity; the listeners and
        // requests below rely on that.
        mainActivity= (MainActivity) getActivity();
        initView();
        getDiscoverIndex();
        getHttpData();
    }

    /**
     * Set to true by the first pull-to-refresh; getHttpData reads it to decide whether to clear
     * mainActivity.noReq.
     */
    boolean isrefresh=false;
    private void initView() {
        // Only pull-down refresh is enabled, so onLoadMore below is never expected to do work.
        refresh_custom_made_case.setEnableLoadmore(false);
        refresh_custom_made_case.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Clears the host flag and marks a refresh before both requests are reissued; the
                // grid request's onFinished ends the refresh animation.
                mainActivity.noReq=false;
                isrefresh=true;
                getDiscoverIndex();
                getHttpData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {

            }
        });
        loader=new XutilsImageLoader();
        // Each grid cell shows a category image sized to half the screen width, and tapping it
        // opens the designer list for that category.
        gridadapter = new AAComAdapter<DesignClassBean>(getContext(),R.layout.item_designer_trade) {
            @Override
            public void convert(AAViewHolder holder,final DesignClassBean bean) {
                ImageView image=holder.getImage(R.id.trade_img);
                ViewGroup.LayoutParams paras = image.getLayoutParams();
                // Two columns share the screen width minus 24dp of spacing; for example, a 1080px
                // screen at density 3 gives (1080 - 72) / 2 = 504px per cell.
                paras.width=(AAMethod.getScreenWidth(myActivity)- DensityUtil.dp2px(getContext(),24))/2;
                // Keeps a 345:257 width-to-height ratio; a 504px width gives 504 * 257 / 345 =
                // 375px after integer division.
                paras.height=paras.width*257/345;
                image.setLayoutParams(paras);

                // The placeholder drawable is shown while loading, for an empty URI and on
                // failure; RGB_565 uses less memory per bitmap than ARGB_8888.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.default_grid_img).showImageForEmptyUri(R.drawable.default_grid_img)
                        .showImageOnFail(R.drawable.default_grid_img).cacheInMemory(true).cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader imageLoader= ImageLoader.getInstance();
                // With no image path the request is skipped, so a recycled cell may keep whatever
                // bitmap it showed before.
                if (!TextUtils.isEmpty(bean.getClass_image()))
                imageLoader.displayImage(Contants.IMAGE_HOST+ bean.getClass_image(),image,options);
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the category id and name so the next screen can show designers
                        // for that category.
                        Intent intent = new Intent(mainActivity, Designer_All_Activity.class);
                        intent.putExtra("classId",bean.getId());
                        intent.putExtra("className",bean.getClass_name());
                        animStartActivity(intent);
                    }
                });
            }
        };
        trade_gride.setAdapter(gridadapter);
    }

    /**
     * Maps rank strings "1" to "16" onto badge drawables: 1-5 grey, 6-10 blue, 11-15 yellow. Any
     * other value leaves the ImageView unchanged.
     */
    private void setImageVip(String rank,ImageView image_vp) {
        switch (rank){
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
            // Ranks 15 and 16 share the same yellow badge.
            case "15":
            case "16":
                image_vp.setImageResource(R.drawable.vp_yellow15);
                break;
        }
    }


    @Event(value = {}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {

        }
    }
    /**
     * The position is treated as 1-based, so position - 1 indexes mLunboList; the advType decides
     * whether a goods page, a web page or a search opens.
     */
    @Override
    public void OnBannerClick(int position) {
        if (!TextUtils.isEmpty(mLunboList.get(position - 1).getAdvType())) {
            if (mLunboList.get(position - 1).getAdvType().equals("goods")) {
                Intent intent = new Intent(myActivity, GiftDetailActivity.class);
                // For goods ads, advSrc must be a numeric string; otherwise Integer.parseInt
                // throws NumberFormatException.
                intent.putExtra("good_id", Integer.parseInt(mLunboList.get(position - 1).getAdvSrc()));
                animStartActivity(intent);
            } else if (mLunboList.get(position - 1).getAdvType().equals("link")) {
                Intent intent = new Intent();
                intent.putExtra("str", mLunboList.get(position - 1).getAdvSrc());
                intent.putExtra("from", 2);
                intent.setClass(mainActivity, WapActivity.class);
                animStartActivity(intent);
            } else if (mLunboList.get(position - 1).getAdvType().equals("keyword")) {
                Intent intent = new Intent();
                intent.putExtra("SearchKey", mLunboList.get(position - 1).getAdvSrc());
                intent.setClass(mainActivity, SearchResultActivity.class);
                animStartActivity(intent);
            }
        }
    }
    public void setBanner() {

        // Restarts the banner with the current contents of lunbolist and registers this fragment
        // for clicks.
        banner.setImages(lunbolist).setImageLoader(new BannerImageLoader()).setOnBannerClickListener(this).start();
    }
    /**
     * Returns null when no "userInfo" string is stored; otherwise returns the stored JSON parsed
     * by Gson. The first UserBean is replaced right away.
     */
    private UserBean getUserInfo() {
        UserBean bean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            bean = new UserBean();
            bean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return bean;
    }
    public void getHttpData(){
        JSONObject ob = new JSONObject();
       // The host flag is cleared here only during a refresh, whereas getDiscoverIndex clears it
       // on every call.
       if (isrefresh)
        mainActivity.noReq=false;
        Ahttp request = new Ahttp(myActivity, Contants.DESIGN_CLASS,ob.toString(), "");
        request.send(new ArequestCallBack<String>(myActivity, request){
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // isError comes from ArequestCallBack after super.onSuccess has checked the
                // response; only then is the "data" array parsed.
                if (!isError) {
                    try {
                        JSONObject object = new JSONObject(responseInfo);
                        mList = new ArrayList<>();
                        // The cast assumes "data" is a JSON array; a missing key makes get throw
                        // JSONException, which is caught below and leaves the grid unchanged.
                        JSONArray jsonArray = (JSONArray) object.get("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DesignClassBean bean=new DesignClassBean();
                            bean= new Gson().fromJson(jsonObject.toString(),DesignClassBean.class);
                            mList.add(bean);
                        }
                        // Replaces the adapter contents with the freshly parsed list.
                        gridadapter.resetData(mList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the refresh and load-more indicators whether the request succeeded or
                // failed, since this runs after either outcome.
                refresh_custom_made_case.finishRefreshing();
                refresh_custom_made_case.finishLoadmore();
            }
        });
    }
    public class ItemObj {
        public int id;
        public String image;
        public int goodsId;
        public String name;
    }
    /**
     * Fetches the recommended designers and banner ads together. The designer row is rebuilt in
     * full, and the banner is restarted only when the ad list is non-empty.
     */
    public void getDiscoverIndex(){
        JSONObject ob = new JSONObject();
       mainActivity.noReq=false;
        Ahttp request = new Ahttp(myActivity, Contants.getDiscoverIndex,ob.toString(), "");
        request.send(new ArequestCallBack<String>(myActivity, request){
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    final TuiJianDesigners tuiJianDesigners= AACom.getGson().fromJson(responseInfo, TuiJianDesigners.class);

                    // Clearing old cards first stops repeated refreshes from stacking duplicate
                    // designer views.
                    lin_designer.removeAllViews();
                    for (int i = 0; i < tuiJianDesigners.data.tjsjs.size(); i++) {
                       final Designer designer = tuiJianDesigners.data.tjsjs.get(i);
                        View view = LayoutInflater.from(myActivity).inflate(R.layout.item_designer_tj, null);
                        ImageView image = (ImageView) view.findViewById(R.id.lift_iv);
                        // Full http(s) URLs are used as they are; relative paths get IMAGE_HOST
                        // prefixed; a missing image falls back to the default designer drawable.
                        if (!TextUtils.isEmpty(designer.image)&&designer.image != null) {
                            if (designer.image.startsWith("http")) {
                                loader.displayImage(getContext(), designer.image, image);
                            } else {
                                loader.displayImage(getContext(), Contants.IMAGE_HOST + designer.image, image);
                            }
                        } else {
                            image.setImageResource(R.drawable.default_designer);
                        }
                        ImageView image_vp = (ImageView) view.findViewById(R.id.vip_img);
                        // An empty rank is written back as "1" on the designer object, so the
                        // lowest grey badge is shown.
                        if (TextUtils.isEmpty(designer.rank)){
                            designer.rank="1";
                        }
                        setImageVip(designer.rank, image_vp);
                        TextView name_tv= (TextView) view.findViewById(R.id.name_tv);
                        name_tv.setText(designer.name);
                        TextView design_trade= (TextView) view.findViewById(R.id.design_trade);
                        // An empty class name becomes three spaces, so the text view still gets
                        // placeholder text instead of nothing.
                        if (TextUtils.isEmpty(designer.class_name)){
                            design_trade.setText("   ");
                        }else {
                            design_trade.setText(designer.class_name);
                        }


                        TextView content_tv= (TextView) view.findViewById(R.id.content_tv);
                        // Shows the follower count and the works count, for example "粉丝 12  作品 5".
                        content_tv.setText("粉丝 "+designer.follow_num+"  作品 "+designer.des_num);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(myActivity, Designer_Center_Activity.class);
                                // The user id is converted to a String extra by concatenating it
                                // with "".
                                intent.putExtra("UserId", "" + designer.userId);
                                animStartActivity(intent);
                            }
                        });
                        lin_designer.addView(view);
                    }
                    // Both banner lists are cleared together so their indexes stay aligned; they
                    // are refilled in the same order from data.lbt.
                    mLunboList.clear();
                    lunbolist.clear();
                    // Each image URL is built from IMAGE_HOST plus the ad's advContent, at the
                    // same index as its DiyBean in mLunboList.
                    if (tuiJianDesigners.data.lbt != null && tuiJianDesigners.data.lbt.size() > 0) {
                        mLunboList.addAll(tuiJianDesigners.data.lbt);
                        for (int i = 0; i < tuiJianDesigners.data.lbt.size(); i++) {
                            lunbolist.add(Contants.IMAGE_HOST + tuiJianDesigners.data.lbt.get(i).getAdvContent());
                        }
                        setBanner();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }
    /**
     * Ad records behind the banner, read by OnBannerClick using the banner position minus one.
     */
    private ArrayList<DiyBean> mLunboList = new ArrayList<>();
    @Override
    public void onResume() {
        super.onResume();
        // The grid is made non-focusable and the scroll view is moved to y = 20 each time the
        // fragment resumes, so the screen reopens near the top.
        trade_gride.setFocusable(false);
        myhome_scroll.smoothScrollTo(0,20);
    }
}
