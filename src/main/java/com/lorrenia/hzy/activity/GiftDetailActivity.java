/*
 * Shows one goods item by id: it fetches the item from the server, then fills a square image
 * banner, price, points and shipping text, an HTML description in a WebView, a list of reviews and
 * a row of similar goods. onCreate reads the id and starts getHttpData; its callback fills mBean,
 * mSpecList, mEvaluateList and goodskuJsonobject, then calls setDetailData, which renders the page
 * and starts the similar-goods request. Click handlers for cart, buy, spec, share and favorite do
 * nothing while mBean is still null. The cart badge is refreshed on every onResume.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.ImageBrowse.ImagePagerActivity;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.EvaluateBean;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.GoodSkuBean;
import com.lorrenia.hzy.bean.SpecContentBean;
import com.lorrenia.hzy.bean.SpecNameBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.dialog.SpecDialog;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.BannerImageLoader;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;
import com.lorrenia.hzy.widget.NotifyingScrollView;
import com.umeng.socialize.UMShareAPI;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_gift_detail)
public class GiftDetailActivity extends BaseFragmentActivity implements OnBannerClickListener {
    @ViewInject(R.id.banner)
    Banner banner;// 广告滚动栏
    @ViewInject(R.id.gift_detail_webview)
    WebView mWebView;
    // 商品名称
    @ViewInject(R.id.name_tv)
    TextView name_tv;
    @ViewInject(R.id.price_tv)
    public TextView mpriceTv;
    @ViewInject(R.id.point_tv)
    TextView point_tv;
    @ViewInject(R.id.more_tv)
    TextView more_tv;

    /**
     * Created in onCreate and shared by the similar-goods list and the review images.
     */
    private XutilsImageLoader loader;

    @ViewInject(R.id.bottom_ly)
    LinearLayout bottom_ly;
    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;
    @ViewInject(R.id.app_title_action)
    ImageView app_title_action;
    @ViewInject(R.id.top_bar)
    LinearLayout top_bar;

    /***********
     * 规格
     ************/
    @ViewInject(R.id.spec_rl)
    RelativeLayout spec_rl;
    @ViewInject(R.id.spec_name)
    TextView spec_name;
    @ViewInject(R.id.spec_tv)
    public TextView spec_tv;
    /***********
     * 搭配
     ************/
    @ViewInject(R.id.mode_tv)
    TextView mode_tv;
    @ViewInject(R.id.guess_gift_ly)
    LinearLayout mGuessGiftLy;
    /***********
     * 评论
     ************/
    @ViewInject(R.id.all_comment)
    TextView all_comment;
    @ViewInject(R.id.no_comment)
    TextView no_comment;
    @ViewInject(R.id.comment_ly)
    LinearLayout comment_ly;

    // 购物车、加入购物车、购买
    @ViewInject(R.id.count_textview)
    TextView countTextview;
    @ViewInject(R.id.add_shopcar_textview)
    TextView add_shopcar_textview;
    @ViewInject(R.id.buy_textview)
    TextView buy_textview;
    @ViewInject(R.id.shopping_fl)
    FrameLayout shopping_fl;
    @ViewInject(R.id.collect_iv)
    ImageView collect_iv;
    //vip
    @ViewInject(R.id.tv_old_price)
    TextView tv_old_price;
    @ViewInject(R.id.tv_zsj)
    TextView tv_zsj;

    @ViewInject(R.id.scrollview)
    NotifyingScrollView scrollview;


    // 商品VO类
    private GoodBean mBean;
    /**
     * Public and not set anywhere in this class, so anything that writes it does so from outside.
     */
    public GoodSkuBean goodSkuBean;

    // 商品id
    private int mGoodId;
    /**
     * Null when no user info is stored; see getUserInfo.
     */
    private UserBean mUserBean;
    // 收藏或关注是否已收藏或关注
    // 数字 0 未收藏
    // 数字 1 已收藏
    private int isCollect;
    // 分享的图片
    private String[] mGoodImage;

    //选择的规格信息
    public ArrayList<SpecContentBean> selectSpecList = new ArrayList<SpecContentBean>();
    // 评论list
    private ArrayList<EvaluateBean> mEvaluateList = new ArrayList<>();
    // 规格list
    private ArrayList<SpecNameBean> mSpecList = new ArrayList<>();
    // 猜你喜欢 list
    private ArrayList<GoodBean> mGuessList = new ArrayList<>();

    // 评论总数
    private int mEvaluateCount;
    /**
     * Starts as an empty object, so the spec dialog and the custom-made screen get "{}" if they
     * open before the detail response has replaced it.
     */
    private JSONObject goodskuJsonobject = new JSONObject();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the caller put no "good_id" extra; that 0 is still sent as goodsId.
        mGoodId = getIntent().getIntExtra("good_id", 0);
        try {
            // The top bar starts fully transparent and fades in as the user scrolls over the
            // banner.
            final Drawable drawable = top_bar.getBackground();
            if (drawable != null) {
                drawable.setAlpha(0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            scrollview.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(final ScrollView who, final int l, final int t, final int oldl, final int oldt) {
                    // Ignores negative offsets from overscroll so the alpha math never goes below
                    // zero.
                    if (t >= 0) {
                        final int lHeight = banner.getHeight();
                        if (t <= lHeight) {
                            // Alpha grows in proportion to how much of the banner has scrolled
                            // past, up to 125 of the possible 255; for example t = 200 with a
                            // banner 800 px high gives 200 / 800 * 125 = 31.
                            int progress = (int) (new Float(t) / new Float(lHeight)
                                    * 125);
                            top_bar.getBackground().setAlpha(progress);
                            app_title_back.setImageResource(R.drawable.back1);
                            app_title_action.setImageResource(R.drawable.share1);
                        } else {
                            // Once the banner is fully scrolled past, alpha stays at 125 and the
                            // back and share icons switch to their other drawables.
                            top_bar.getBackground().setAlpha(125);
                            app_title_back.setImageResource(R.drawable.back_detail);
                            app_title_action.setImageResource(R.drawable.share);
                        }
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
        }
        bottom_ly.setBackgroundColor(getResources().getColor(R.color.black));
        mUserBean = getUserInfo();
        // The banner's height is set to the screen width, which makes it square.
        final double height = mScreenWith;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWith, (int) height);
        banner.setLayoutParams(lp);
        loader = new XutilsImageLoader();
        // Only one detail request is made per activity instance; mSpecList and mGuessList are
        // appended to, not cleared, so a second call would add duplicate entries.
        getHttpData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("执行onResume=========================");
        // Runs on every return to this screen, so the badge reflects changes made in the cart or
        // by the spec dialog.
        getShoppingcarCount();
    }

    /**
     * 初始化详情html数据
     */
    private void initMyWebView(final String mycontent) {
        // JavaScript is turned on and caching is off, so the description template is rendered
        // fresh on each load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // A null base URL means relative links in the description have no origin to resolve
        // against.
        mWebView.loadDataWithBaseURL(null, getdata(mycontent), "text/html", "utf-8", null);
    }

    /**
     * 获取替换后的详情内容
     */
    private String getdata(final String mycontent) {
        // If the asset cannot be read, the empty string is returned and the WebView shows a blank
        // page.
        String data = "";
        try {
            final InputStream ins = getAssets().open("goods_detail.html");
            // 将html的内容转成String
            final byte[] bytes = readInputStream(ins);
            // Decoded with the platform default charset.
            data = new String(bytes);
            // Fills the template's "@content" placeholder with the goods body HTML from the
            // server; for example, a body of "<p>x</p>" replaces that marker in goods_detail.html.
            data = data.replace("@content", mycontent);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads the whole stream in 4 KB chunks until read returns -1, then closes both streams and
     * returns the collected bytes.
     */
    public byte[] readInputStream(final InputStream inStream) throws Exception {
        final ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024 * 4];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * xUtils binds this method as the click listener for every id listed here.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.app_title_back, R.id.add_shopcar_textview, R.id.app_title_action,
            R.id.buy_textview, R.id.spec_rl, R.id.all_comment, R.id.collect_iv,
            R.id.hotline_imageview, R.id.mode_tv, R.id.shopping_fl})
    private void getEvent(final View view) {
        // The base class handles the click first, then the switch acts on the view id.
        super.onClick(view);
        switch (view.getId()) {

            case R.id.app_title_back://返回
                animFinish();
                break;

            case R.id.mode_tv://定制

                // Custom-made ordering needs a logged-in user, so a guest is sent to login
                // instead.
                if (!SpUtils.getBool(myActivity, "is_login")) {
                    animStartActivity(LoginActivity.class);
                    return;
                }

                if (mBean != null) {
                    Intent intent = new Intent();
                    // The SKU object, spec list and goods bean travel as JSON strings, so the
                    // target screen has to parse them again.
                    intent.putExtra("str", goodskuJsonobject.toString());//putExtra(String name, 要传递的数据)
                    intent.putExtra("mSpecList", getGson().toJson(mSpecList));//putExtra(String name, 要传递的数据)
                    intent.putExtra("GoodsImage", mBean.getGoodsImage());
                    intent.putExtra("GoodBean", getGson().toJson(mBean));
                    intent.putExtra("good_id", mGoodId);//putExtra(String name, 要传递的数据)
                    intent.setClass(myActivity, CustomMade_Product_Activity.class);
                    animStartActivity(intent);
                }
                break;

            case R.id.spec_rl://规格
                if (mBean != null) {
                    // The int passed to showSpec tells the dialog where it was opened from: 0 for
                    // the spec row, 1 for buy now and 2 for add to cart.
                    showSpec(0);
                }
                break;

            case R.id.all_comment://评价
                // Viewing all reviews needs only the goods id and works without login.
                Intent intent = new Intent();
                intent.putExtra("good_id", mGoodId);//putExtra(String name, 要传递的数据)
                intent.setClass(myActivity, AllConmentActivity.class);
                animStartActivity(intent);
                break;

            case R.id.shopping_fl://购物车
                if (SpUtils.getBool(myActivity, "is_login")) {
                    animStartActivity(ShoppingCarActivity.class);
                } else {
                    animStartActivity(LoginActivity.class);
                }
                break;

            case R.id.collect_iv://收藏
                if (mBean != null) {
                    if (SpUtils.getBool(myActivity, "is_login")) {
                        // 收藏 商品
                        if (isCollect == 1) {
                            cancelcollectGood();
                        } else {
                            collectGood();
                        }
                    } else {
                        animStartActivity(LoginActivity.class);
                    }
                }
                break;

            case R.id.app_title_action:
                if (mBean != null) {
                    // mGoodImage is null until setDetailData has run; in that case the share goes
                    // out with an empty image URL, otherwise the first banner image is used.
                    if (mGoodImage != null) {
                        // The share link is built from the host plus "/share/goods/" plus the
                        // goods id plus ".cs".
                        AACom.showShare(myActivity, mBean.getGoodsName(), mBean.getGoodsMsg(), Contants.HOST
                                + "/share/goods/" + mBean.getId() + ".cs", mGoodImage[0]);
                    } else {
                        AACom.showShare(myActivity, mBean.getGoodsName(), mBean.getGoodsMsg(), Contants.HOST
                                + "/share/goods/" + mBean.getId() + ".cs", "");
                    }
                }
                break;


            case R.id.hotline_imageview://打开qq
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
                    // If no installed app can open this URI, startActivity throws, and the catch
                    // shows a toast asking the user to install QQ.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    toastShow("请安装QQ客户端");
                    e.printStackTrace();
                }
                break;

            case R.id.add_shopcar_textview://加入购物车
                if (mBean != null) {
                    showSpec(2);
                }
                break;

            case R.id.buy_textview://立即购买
                if (mBean != null) {
                    showSpec(1);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 开始
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 结束
        banner.stopAutoPlay();
    }

    /**
     * 提示购物车有几件商品
     */
    public void setShopingcarCount(final int count) {
        // Zero or a negative count hides the badge.
        if (count > 0) {
            countTextview.setVisibility(View.VISIBLE);
            // Counts from 1 to 99 are shown as they are, and anything from 100 up shows "99+"; for
            // example 150 displays "99+".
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
     * 设置猜你喜欢
     */
    public void setGuessGift() {
        // Clears the row first, so calling this again after mGuessList grows redraws the whole
        // list rather than adding to it.
        mGuessGiftLy.removeAllViews();
        final LayoutInflater factory = LayoutInflater.from(myActivity);
        int indexStar = 0;
        for (int i = 0; i < mGuessList.size(); i++) {
            indexStar++;
            final View v = factory.inflate(R.layout.item_gift_detail_guess, null);
            final ImageView mStarGift = (ImageView) v.findViewById(R.id.lift_iv);

            final TextView mStarName = (TextView) v.findViewById(R.id.name_tv);
            final TextView mStarPrice = (TextView) v.findViewById(R.id.price_tv);
            final TextView mStarContent = (TextView) v.findViewById(R.id.content_tv);
            // The tag stores the item's index, which the click listener below uses to find the
            // goods entry to open.
            v.setTag(i);
            mGuessGiftLy.addView(v);
            mStarName.setText(mGuessList.get(i).getGoodsName());
            // Verified members (role "2" with authStatus 2) see the promise price, while guests
            // and all other users see the normal price.
            if (SpUtils.getBool(myActivity, "is_login")) {
                if (mUserBean.getRole().equals("2") && mUserBean.getAuthStatus() == 2) {
                    mStarPrice.setText("¥ " + Tool.priceFormat(mGuessList.get(i).getGoodsPromisePrice()));

                } else {
                    mStarPrice.setText("¥ " + Tool.priceFormat(mGuessList.get(i).getGoodsPrice()));
                }
            } else {
                mStarPrice.setText("¥ " + Tool.priceFormat(mGuessList.get(i).getGoodsPrice()));
            }

            mStarContent.setText("积分：" + mGuessList.get(i).getGoodsPoints());
            // Server image paths are relative, so IMAGE_HOST is put in front of them.
            loader.displayImage(myActivity, Contants.IMAGE_HOST + mGuessList.get(i).getGoodsImage(), mStarGift);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final int tag = (Integer) view.getTag();
                    // Walks the list to find the entry whose index equals the tag, then opens
                    // another detail screen for that goods id on top of this one.
                    for (int j = 0; j < mGuessList.size(); j++) {
                        if (j == tag) {
                            final Intent intent = new Intent(myActivity, GiftDetailActivity.class);
                            intent.putExtra("good_id", mGuessList.get(j).getId());//putExtra(String name, 要传递的数据)
                            animStartActivity(intent);
                        }
                    }
                }
            });
        }
    }

    public void setBanner(final List<String> url) {
        // BannerImageLoader loads each URL, and this activity handles banner clicks.
        banner.setImages(url).setImageLoader(new BannerImageLoader()).setOnBannerClickListener(this).start();
    }

    @Override
    public void OnBannerClick(final int position) {
        // The index given to the image viewer is one less than the position the banner reports;
        // for example, position 1 opens mGoodImage[0].
        imageBrower(position - 1, mGoodImage);
    }

    protected void imageBrower(final int position, final String[] urls2) {
        final Intent intent = new Intent(myActivity, ImagePagerActivity.class);
        // ImagePagerActivity receives the whole URL array along with the index to open first.
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * 获取商品
     */

    public void getHttpData() {
        final JSONObject ob = new JSONObject();
        try {
            // The request body is {"goodsId": id}, and the user token is attached only when logged
            // in.
            ob.put("goodsId", mGoodId);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        noReq = true;
        Ahttp ahttp;
        if (SpUtils.getBool(myActivity, "is_login")) {
            ahttp = new Ahttp(myActivity, Contants.GOOD_DETAIL, ob.toString(),
                    SpUtils.getStr(myActivity, "userToken"));
        } else {
            ahttp = new Ahttp(myActivity, Contants.GOOD_DETAIL, ob.toString(), "");
        }
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

            @Override
            public void onSuccess(final String responseInfo) {
                super.onSuccess(responseInfo);
                // isError is set by the base callback; on error nothing is parsed and the page
                // stays empty.
                if (!isError) {
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        // The review list is replaced each time, while mSpecList below keeps what
                        // it already holds.
                        mEvaluateList = new ArrayList<EvaluateBean>();
                        JSONObject object = (JSONObject) ob.get("data");
                        mEvaluateCount = object.getInt("goodsEvaluateCount");
                        JSONObject jsonObject1 = (JSONObject) object.getJSONObject("goodsDetail");
                        mBean = new Gson().fromJson(jsonObject1.toString(), GoodBean.class);
                        // 规格
                        if (!object.get("goodsSpeci").toString().equals("null")) {
                            JSONArray jsonArray0 = (JSONArray) object.get("goodsSpeci");
                            for (int i1 = 0; i1 < jsonArray0.length(); i1++) {
                                JSONObject jsonObject = jsonArray0.getJSONObject(i1);
                                SpecNameBean bean1 = new SpecNameBean();
                                bean1 = new Gson().fromJson(jsonObject.toString(), SpecNameBean.class);
                                mSpecList.add(bean1);
                            }
                        }

                        // 评论
                        JSONArray jsonArray = (JSONArray) object.get("goodsEvaluate");
                        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i1);
                            EvaluateBean bean1 = new EvaluateBean();
                            bean1 = new Gson().fromJson(jsonObject.toString(), EvaluateBean.class);
                            mEvaluateList.add(bean1);
                        }
                        //获取sku码
                        goodskuJsonobject = (JSONObject) object.get("goodsSku");

                        isCollect = mBean.isCollection();
                        // Runs only when every field above parsed; a JSONException partway through
                        // skips rendering the page.
                        setDetailData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取相似商品
     *
     */

    public void getHttpDataGuess() {
        final JSONObject ob = new JSONObject();
        try {
            // Similar goods are looked up by the current item's classId, so mBean must already be
            // set; setDetailData calls this only after the detail response has set it.
            ob.put("classId", mBean.getClassId());
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        Ahttp ahttp;
        if (SpUtils.getBool(myActivity, "is_login")) {
            ahttp = new Ahttp(myActivity, Contants.GUESS_YOUR_FAVOURITE, ob.toString(),
                    SpUtils.getStr(myActivity, "userToken"));
        } else {
            ahttp = new Ahttp(myActivity, Contants.GUESS_YOUR_FAVOURITE, ob.toString(), "");
        }
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

            @Override
            public void onSuccess(final String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        JSONArray jsonArray0 = (JSONArray) ob.get("data");
                        for (int i = 0; i < jsonArray0.length(); i++) {
                            JSONObject jsonObject = jsonArray0.getJSONObject(i);
                            GoodBean bean = new GoodBean();
                            bean = new Gson().fromJson(jsonObject.toString(), GoodBean.class);
                            // Results are added to mGuessList, and then setGuessGift redraws the
                            // row from the whole list.
                            mGuessList.add(bean);
                        }
                        setGuessGift();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取sku码
     *
     */

    public void getHttpDataSKU() {
        final JSONObject ob = new JSONObject();
        try {
            // Sends mBean's classId under "properties", and the response is handled like the
            // similar-goods list, adding to mGuessList and redrawing it.
            ob.put("properties", mBean.getClassId());
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        Ahttp ahttp;
        ahttp = new Ahttp(myActivity, Contants.GET_SKU, ob.toString(), "");
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

            @Override
            public void onSuccess(final String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        JSONArray jsonArray0 = (JSONArray) ob.get("data");
                        for (int i = 0; i < jsonArray0.length(); i++) {
                            JSONObject jsonObject = jsonArray0.getJSONObject(i);
                            GoodBean bean = new GoodBean();
                            bean = new Gson().fromJson(jsonObject.toString(), GoodBean.class);
                            mGuessList.add(bean);
                        }
                        setGuessGift();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 商品收藏
     */
    public void collectGood() {
        final JSONObject ob = new JSONObject();
        try {
            // mBean must already be loaded; the caller checks mBean != null and login before this
            // runs.
            ob.put("goodsId", mBean.getId());
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        Ahttp ahttp = new Ahttp(myActivity, Contants.COLLECT, ob.toString(),
                SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

            @Override
            public void onSuccess(final String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // Local favorite state and the icon change only after the server reports
                    // success.
                    isCollect = 1;
                    collect_iv.setImageResource(R.drawable.collect_check);
                    AAToast.toastShow(myActivity, "已收藏");
                }
            }
        });
    }

    /**
     * 商品取消收藏
     */
    public void cancelcollectGood() {
        final JSONObject ob = new JSONObject();
        try {
            ob.put("goodsId", mBean.getId());
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        Ahttp ahttp = new Ahttp(myActivity, Contants.COLLECT_CANCLE, ob.toString(),
                SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

            @Override
            public void onSuccess(final String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // Mirrors collectGood, setting the state back to 0 and the icon back to
                    // unfilled.
                    isCollect = 0;
                    collect_iv.setImageResource(R.drawable.collect);
                    AAToast.toastShow(myActivity, "已取消收藏");
                }
            }
        });
    }

    public void setDetailData() {
        //是否隐藏定制按钮
        if (mBean.getMadeType().equals("2")) {
            mode_tv.setVisibility(View.VISIBLE);
        } else {
            mode_tv.setVisibility(View.GONE);
        }


        // The similar-goods request starts here, before the rest of the page is drawn, and its
        // result is rendered later in its own callback.
        getHttpDataGuess();

        name_tv.setText(mBean.getGoodsName());

        //区分会员价格
        if (SpUtils.getBool(myActivity, "is_login")) {
            // Verified members get the promise price with the normal price struck through beside
            // it, but only when the two prices differ; otherwise the normal price is shown.
            if (mUserBean.getRole().equals("2") && mUserBean.getAuthStatus() == 2 && mBean.getGoodsPrice() != mBean.getGoodsPromisePrice()) {
                mpriceTv.setText(Tool.priceFormat(mBean.getGoodsPromisePrice()));
                tv_old_price.setVisibility(View.VISIBLE);
                tv_zsj.setVisibility(View.VISIBLE);
                tv_old_price.setText("￥" + Tool.priceFormat(mBean.getGoodsPrice()));
                tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mpriceTv.setText(Tool.priceFormat(mBean.getGoodsPrice()));
            }

        } else {
            mpriceTv.setText(Tool.priceFormat(mBean.getGoodsPrice()));
        }

        point_tv.setText("积分：" + mBean.getGoodsPoints());
        //0:包邮 1:收运费 2:收运费，满额包邮
        if ("0".equals(mBean.getExpType())) {
            more_tv.setText("收藏：" + mBean.getCollectNum() + "   销量：" + mBean.getSaleNum() + "  运费：包邮");

        } else if ("1".equals(mBean.getExpType())) {
            more_tv.setText("收藏：" + mBean.getCollectNum() + "   销量：" + mBean.getSaleNum() + "  运费："
                    + Tool.priceFormat(mBean.getExpFee()));

        } else if ("2".equals(mBean.getExpType())) {
            more_tv.setText("收藏：" + mBean.getCollectNum() + "   销量：" + mBean.getSaleNum() + "  运费："
                    + Tool.priceFormat(mBean.getExpFee()) + " (满" + mBean.getExpLimit() + "元包邮）");

        }
        // goodsImage is a comma-separated list of relative paths; for example "a.jpg,b.jpg"
        // becomes [IMAGE_HOST + "a.jpg", IMAGE_HOST + "b.jpg"], which feeds both the banner and
        // the share thumbnail.
        mGoodImage = mBean.getGoodsImage().split(",");
        for (int i = 0; i < mGoodImage.length; i++) {
            mGoodImage[i] = Contants.IMAGE_HOST + mGoodImage[i];
        }

        StringBuilder sb = new StringBuilder();
        sb.append("请选择规格");
        // The spec row is shown only when the item has specs, and it starts out showing the prompt
        // text.
        if (mSpecList.size() > 0) {
            spec_rl.setVisibility(View.VISIBLE);
            spec_tv.setText(sb.toString());
        } else {
            spec_rl.setVisibility(View.GONE);
        }

        // Any value other than 0 counts as favorited.
        if (isCollect == 0) {
            collect_iv.setImageResource(R.drawable.collect);
        } else {
            collect_iv.setImageResource(R.drawable.collect_check);
        }
        setBanner(Arrays.asList(mGoodImage));

        // The body HTML goes into the asset template through getdata.
        initMyWebView(mBean.getGoodsBody());
        setmEvaluateData();
    }

    /**
     * 设置商品评价信息
     */
    public void setmEvaluateData() {

        // Only the reviews that came with the detail response are drawn here; the button label
        // uses the server's total count, which can be larger.
        if (mEvaluateList.size() > 0) {
            no_comment.setVisibility(View.GONE);
            all_comment.setVisibility(View.VISIBLE);
            comment_ly.setVisibility(View.VISIBLE);
            comment_ly.removeAllViews();
            all_comment.setText("查看全部评论（" + mEvaluateCount + "）");
            final LayoutInflater factory = LayoutInflater.from(myActivity);
            for (int i = 0; i < mEvaluateList.size(); i++) {
                final View v = factory.inflate(R.layout.item_gift_detail_comment, null);
                LinearLayout good_image_ly = (LinearLayout) v.findViewById(R.id.good_image_ly);
                TextView time_tv = (TextView) v.findViewById(R.id.time_tv);
                TextView comtent_tv = (TextView) v.findViewById(R.id.comtent_tv);
                View line = v.findViewById(R.id.line);
                CheckBox star_checkbox = (CheckBox) v.findViewById(R.id.star_checkbox);
                CheckBox star_checkbox1 = (CheckBox) v.findViewById(R.id.star_checkbox1);
                CheckBox star_checkbox2 = (CheckBox) v.findViewById(R.id.star_checkbox2);
                CheckBox star_checkbox3 = (CheckBox) v.findViewById(R.id.star_checkbox3);
                CheckBox star_checkbox4 = (CheckBox) v.findViewById(R.id.star_checkbox4);
                try {
                    // A review with a name shows "name/time"; without a name, the account is shown
                    // instead.
                    if (!TextUtils.isEmpty(mEvaluateList.get(i).getName())) {

                        time_tv.setText(mEvaluateList.get(i).getName() + "/"
                                + Tool.getTimeString(Long.valueOf(mEvaluateList.get(i).getGevalAddtime())));
                    } else {
                        // 11位手机号中间四位打码
                        if (mEvaluateList.get(i).getAccount().matches("^\\d{11}$")) {
                            String myphone = mEvaluateList.get(i).getAccount();
                            myphone = myphone.substring(0, 3) + "****" + myphone.substring(7);

                            time_tv.setText(myphone + "/" + Tool.getTimeString(Long.valueOf(
                                    mEvaluateList.get(i).getGevalAddtime())));

                        } else {
                            time_tv.setText(mEvaluateList.get(i).getAccount() + "/" + Tool.getTimeString(Long.valueOf(
                                    mEvaluateList.get(i).getGevalAddtime())));
                        }

                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                comtent_tv.setText(mEvaluateList.get(i).getGevalContent());
                Integer.parseInt(mEvaluateList.get(i).getGevalScores());

                try {
                    if (mEvaluateList.get(i).getGevalImage() != null) {
                        // Review images also come as a comma-separated list of relative paths,
                        // each given the image host prefix.
                        final String[] imageurl = mEvaluateList.get(i).getGevalImage().split(",");
                        for (int j = 0; j < imageurl.length; j++) {
                            imageurl[j] = Contants.IMAGE_HOST + imageurl[j];
                            final View v1 = factory.inflate(R.layout.evalue_good_image, null);
                            final ImageView iv = (ImageView) v1.findViewById(R.id.good_image);
                            // The tag holds the image's index so the click opens the viewer at
                            // that image, with all of this review's images in the pager.
                            v1.setTag(j);
                            loader.displayImage(myActivity, imageurl[j], iv);
                            v1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View clickedView) {
                                    final int tag = (Integer) clickedView.getTag();
                                    for (int j = 0; j < imageurl.length; j++) {
                                        if (j == tag) {
                                            imageBrower(j, imageurl);
                                        }
                                    }

                                }
                            });
                            good_image_ly.addView(v1);
                        }
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // The star checkboxes are disabled, so they only display the score and cannot be
                // changed.
                star_checkbox.setEnabled(false);
                star_checkbox1.setEnabled(false);
                star_checkbox2.setEnabled(false);
                star_checkbox3.setEnabled(false);
                star_checkbox4.setEnabled(false);
                // A score of "1" to "5" shows that many stars from the left, and any other value
                // hides all five; for example "3" shows the first three.
                if (mEvaluateList.get(i).getGevalScores().equals("1")) {
                    star_checkbox.setVisibility(View.VISIBLE);
                    star_checkbox1.setVisibility(View.INVISIBLE);
                    star_checkbox2.setVisibility(View.INVISIBLE);
                    star_checkbox3.setVisibility(View.INVISIBLE);
                    star_checkbox4.setVisibility(View.INVISIBLE);
                } else if (mEvaluateList.get(i).getGevalScores().equals("2")) {
                    star_checkbox.setVisibility(View.VISIBLE);
                    star_checkbox1.setVisibility(View.VISIBLE);
                    star_checkbox2.setVisibility(View.INVISIBLE);
                    star_checkbox3.setVisibility(View.INVISIBLE);
                    star_checkbox4.setVisibility(View.INVISIBLE);
                } else if (mEvaluateList.get(i).getGevalScores().equals("3")) {
                    star_checkbox.setVisibility(View.VISIBLE);
                    star_checkbox1.setVisibility(View.VISIBLE);
                    star_checkbox2.setVisibility(View.VISIBLE);
                    star_checkbox3.setVisibility(View.INVISIBLE);
                    star_checkbox4.setVisibility(View.INVISIBLE);
                } else if (mEvaluateList.get(i).getGevalScores().equals("4")) {
                    star_checkbox.setVisibility(View.VISIBLE);
                    star_checkbox1.setVisibility(View.VISIBLE);
                    star_checkbox2.setVisibility(View.VISIBLE);
                    star_checkbox3.setVisibility(View.VISIBLE);
                    star_checkbox4.setVisibility(View.INVISIBLE);
                } else if (mEvaluateList.get(i).getGevalScores().equals("5")) {
                    star_checkbox.setVisibility(View.VISIBLE);
                    star_checkbox1.setVisibility(View.VISIBLE);
                    star_checkbox2.setVisibility(View.VISIBLE);
                    star_checkbox3.setVisibility(View.VISIBLE);
                    star_checkbox4.setVisibility(View.VISIBLE);
                } else {
                    star_checkbox.setVisibility(View.INVISIBLE);
                    star_checkbox1.setVisibility(View.INVISIBLE);
                    star_checkbox2.setVisibility(View.INVISIBLE);
                    star_checkbox3.setVisibility(View.INVISIBLE);
                    star_checkbox4.setVisibility(View.INVISIBLE);
                }

                // The divider is hidden under the last review only.
                if (i == mEvaluateList.size() - 1) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                comment_ly.addView(v);
            }
        } else {
            no_comment.setVisibility(View.VISIBLE);
            all_comment.setVisibility(View.GONE);
            comment_ly.setVisibility(View.GONE);
        }
    }

    /**
     * 获取购物车数量
     */
    public void getShoppingcarCount() {
        // Guests get no request, and the badge keeps its current state.
        if (SpUtils.getBool(myActivity, "is_login")) {
            noReq = false;
            // The request body is an empty JSON object; the token alone identifies the cart.
            final JSONObject ob = new JSONObject();
            final Ahttp ahttp = new Ahttp(myActivity, Contants.SHOPPING_CAR_COUNT, ob.toString(),
                    SpUtils.getStr(myActivity, "userToken"));
            ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                @Override
                public void onSuccess(final String responseInfo) {
                    super.onSuccess(responseInfo);
                    if (!isError) {
                        try {
                            final JSONObject ob = new JSONObject(responseInfo);
                            // data must be an integer, otherwise the JSONException is caught and
                            // the badge is not updated.
                            setShopingcarCount(ob.getInt("data"));
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void showSpec(int index) {
        SpecDialog dialog = new SpecDialog();
        // Hands the dialog the spec list, the goods bean, this activity, the SKU object and the
        // entry-point index; the dialog is built fresh on every click.
        dialog.setData(mSpecList, mBean, this, goodskuJsonobject, index);
        dialog.show(myActivity.getFragmentManager(), "SpecDialog");
    }

    /**
     * Rebuilds the user from the JSON string stored under "userInfo", or returns null when nothing
     * is stored.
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
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the UMeng share SDK so it can finish share flows it
        // started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
