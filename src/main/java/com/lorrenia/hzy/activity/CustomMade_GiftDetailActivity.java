/*
 * Shows the detail screen for one custom-made gift and keeps it in step with the server. onCreate
 * reads the goods id from the intent and starts the detail request. The detail reply fills mBean,
 * the spec list, the evaluation list and the SKU object. setDetailData then fills the header,
 * banner and web body and starts the guess-you-like request, and setmEvaluateData builds the
 * comment rows. Click handlers read that same shared state to share, open the spec chooser, open
 * comments or the cart, or toggle the collected flag, so most of them do real work only once the
 * detail reply has arrived.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.EvaluateBean;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.SpecNameBean;
import com.lorrenia.hzy.bean.UserBean;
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
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_custommade_gift_detail)
public class CustomMade_GiftDetailActivity extends BaseFragmentActivity implements OnBannerClickListener {

    @ViewInject(R.id.banner)
    Banner banner;

    @ViewInject(R.id.name_tv)
    TextView name_tv;

    @ViewInject(R.id.price_tv)
    TextView mpriceTv;

    @ViewInject(R.id.spec_tv)
    TextView spec_tv;

    @ViewInject(R.id.point_tv)
    TextView point_tv;

    @ViewInject(R.id.spec_rl)
    RelativeLayout spec_rl;

    @ViewInject(R.id.more_tv)
    TextView more_tv;

    @ViewInject(R.id.all_comment)
    TextView all_comment;

    @ViewInject(R.id.mode_tv)
    TextView mode_tv;


    @ViewInject(R.id.scrollview)
    NotifyingScrollView scrollview;

    @ViewInject(R.id.top_bar)
    RelativeLayout top_bar;

    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;

    @ViewInject(R.id.app_title_action)
    ImageView app_title_action;

    @ViewInject(R.id.guess_gift_ly)
    LinearLayout mGuessGiftLy;

    @ViewInject(R.id.comment_ly)
    LinearLayout comment_ly;

    @ViewInject(R.id.no_comment)
    TextView no_comment;

    @ViewInject(R.id.collect_iv)
    ImageView collect_iv;

    @ViewInject(R.id.shopping_fl)
    FrameLayout shopping_fl;

    @ViewInject(R.id.spec_name)
    TextView spec_name;

    @ViewInject(R.id.gift_detail_webview)
    WebView mWebView;

    @ViewInject(R.id.count_textview)
    TextView countTextview;

    @ViewInject(R.id.buy_textview)
    TextView buy_textview;

    @ViewInject(R.id.add_shopcar_textview)
    TextView add_shopcar_textview;

    /**
     * Goods id from the "good_id" intent extra, or 0 when the extra is missing; it is sent as
     * goodsId in the detail request and passed on to the spec and comment screens.
     */
    private int mGoodId;
    /**
     * Total evaluation count reported by the server, shown in the "view all comments" label; it
     * can be larger than the number of rows in mEvaluateList.
     */
    private int mEvaluateCount;
    private XutilsImageLoader loader;
    private ArrayList<EvaluateBean> mEvaluateList = new ArrayList<>();       //评价列表
    private ArrayList<SpecNameBean> mSpecList = new ArrayList<>();           //规格列表;
    private ArrayList<GoodBean> mGuessList = new ArrayList<>();              //猜你喜欢列表;
    /**
     * Holds the goodsSku object from the detail reply; it starts as an empty object, so the spec
     * screen receives "{}" if opened before the reply arrives.
     */
    private JSONObject goodskuJsonobject = new JSONObject();
    /**
     * Parsed goodsDetail; it stays null until the detail request succeeds, and the share, collect
     * and spec-screen paths depend on it.
     */
    private GoodBean mBean;
    /**
     * Full banner image addresses built in setDetailData; the first entry is reused as the share
     * image, and the array stays null until then.
     */
    private String[] mGoodImage;
    /**
     * 1 means the goods is collected and any other value means not collected; it is seeded from
     * mBean.isCollection() and then flipped only by the collect and cancel replies.
     */
    private int isCollect;                                                   //判断收藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before getHttpData runs, because the request body is built from this id.
        mGoodId = this.getIntent().getIntExtra("good_id", 0);
        // The title bar starts fully transparent over the banner and fades in as the page scrolls.
        top_bar.getBackground().setAlpha(0);

        scrollview.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                if (banner == null)
                    return;
                // Negative offsets, such as during overscroll, leave the alpha unchanged.
                if (t >= 0) {
                    int lHeight = banner.getHeight();
                    if (t <= lHeight) {
                        // Scales the offset across the banner height to an alpha of 0 to 125. For
                        // example, with a 500 px banner and t = 200, 200 / 500 * 125 = 50. Float
                        // division keeps partial progress, which integer division would truncate
                        // to 0.
                        int progress = (int) (new Float(t) / new Float(lHeight) * 125);
                        top_bar.getBackground().setAlpha(progress);
                        app_title_back.setImageResource(R.drawable.top_title_bar_back);
                        app_title_action.setImageResource(R.drawable.share);
                    } else {
                        // Past the banner the bar stays capped at alpha 125 and never becomes
                        // fully opaque.
                        top_bar.getBackground().setAlpha(125);
                        app_title_back.setImageResource(R.drawable.top_title_bar_back);
                        app_title_action.setImageResource(R.drawable.share);
                    }
                }
            }
        });
        loader = new XutilsImageLoader();
        // Only the detail request starts here; the guess-you-like request is chained from
        // setDetailData because it needs mBean's class id.
        getHttpData();
    }

    /**
     * The argument is loaded as HTML markup through loadDataWithBaseURL with a null base URL, not
     * fetched as an address; setDetailData passes the goods body here.
     */
    public void initWebView(String url) {
        // Re-binds the same view id that injection already set, so the field points to the
        // layout's WebView.
        mWebView = (WebView) findViewById(R.id.gift_detail_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Wide viewport together with overview mode lays the page out at its full width and zooms
        // it out to fit the screen.
        mWebView.getSettings().setUseWideViewPort(true); //加载进来的页面自适应手机屏幕
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
    }

    /**
     * Some of the registered ids, such as the buy, add-to-cart and top-bar views, have no case in
     * the switch, so their clicks get only the base class's onClick handling.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.app_title_action,
            R.id.app_title_back, R.id.mode_tv, R.id.all_comment, R.id.shopping_fl,
            R.id.collect_iv,
            R.id.add_shopcar_textview, R.id.buy_textview, R.id.top_bar})
    private void getEvent(View view) {
        // The base class sees every click first, before the screen-specific handling in the
        // switch.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.app_title_action:
                // Sharing does nothing until the detail reply has set mBean. The share link is
                // HOST + "/share/goods/" + id + ".cs", with the first banner image or an empty
                // string as the picture.
                if (mBean != null) {
                    if (mGoodImage != null) {
                        AACom.showShare(myActivity, mBean.getGoodsName(), mBean.getGoodsMsg(), Contants.HOST+"/share/goods/"+mBean.getId()+".cs",
                                mGoodImage[0]);
                    }else{
                        AACom.showShare(myActivity, mBean.getGoodsName(), mBean.getGoodsMsg(), Contants.HOST+"/share/goods/"+mBean.getId()+".cs"
                                , "");
                    }
                }
                break;
            case R.id.app_title_back:
                animFinish();
                break;
            case R.id.mode_tv:
                Intent intent0 = new Intent();
                // The SKU JSON is passed as a string so the spec screen can rebuild it.
                intent0.putExtra("str", goodskuJsonobject.toString());
                // Any exception while serializing or reading mBean is caught and printed. The
                // screen still opens with good_id and with whatever extras were put before the
                // failure.
                try {
                    intent0.putExtra("mSpecList", getGson().toJson(mSpecList));
                    intent0.putExtra("GoodBean", getGson().toJson(mBean));
                    intent0.putExtra("GoodsImage", mBean.getGoodsImage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent0.putExtra("good_id", mGoodId);
                intent0.setClass(myActivity, CustomMade_Product_Activity.class);
                animStartActivity(intent0);
                break;
            case R.id.all_comment:
                Intent intent = new Intent();
                intent.putExtra("good_id", mGoodId);
                intent.setClass(myActivity, AllConmentActivity.class);
                animStartActivity(intent);
                break;
            case R.id.shopping_fl:
                // The cart needs a login; without one the user is sent to the login screen
                // instead.
                if (SpUtils.getBool(myActivity, "is_login")) {
                    animStartActivity(ShoppingCarActivity.class);
                } else {
                    animStartActivity(LoginActivity.class);
                }
                break;
            case R.id.collect_iv:
                if (SpUtils.getBool(myActivity, "is_login")) {
                    // Chooses the request from the current flag. The flag changes only in the
                    // reply handlers, so a second tap before the reply arrives sends the same
                    // request again.
                    if (isCollect == 1) {
                        cancelcollectGood();
                    } else {
                        collectGood();
                    }
                } else {
                    animStartActivity(LoginActivity.class);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Banner auto-play runs only while the activity is visible and is paused again in onStop.
        banner.startAutoPlay();

    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    /**
     * Shows the cart badge. A count of 1 to 99 is shown as the number itself, for example 42 shows
     * "42", while 100 or more shows "99+". Zero or a negative count hides the badge entirely.
     */
    public void setShopingcarCount(int count) {
        if (count > 0) {
            countTextview.setVisibility(View.VISIBLE);
            if (count < 10) {
                countTextview.setText(count + "");
            } else if (count >= 10 && count < 100) {
                countTextview.setText("" + count);
            } else if (count >= 100) {
                countTextview.setText("99+");
            }
        } else {
            countTextview.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the guess-you-like strip from mGuessList. Clearing the old views first stops a
     * repeat call from duplicating rows, but the list itself is never cleared, so rows already in
     * the list are drawn again.
     */
    public void setGuessGift() {
        mGuessGiftLy.removeAllViews();
        LayoutInflater factory = LayoutInflater.from(myActivity);
        int indexStar = 0;
        for (int i = 0; i < mGuessList.size(); i++, indexStar++) {
            View v0 = factory.inflate(R.layout.item_gift_detail_guess, null);
            ImageView mStarGift = (ImageView) v0.findViewById(R.id.lift_iv);
            TextView mStarName = (TextView) v0.findViewById(R.id.name_tv);
            TextView mStarPrice = (TextView) v0.findViewById(R.id.price_tv);
            TextView mStarContent = (TextView) v0.findViewById(R.id.content_tv);
            // The row index is stored as the tag so the shared click logic can find the matching
            // goods later.
            v0.setTag(i);
            mGuessGiftLy.addView(v0);
            mStarName.setText(mGuessList.get(i).getGoodsName());
            mStarPrice.setText("¥ "+mGuessList.get(i).getGoodsPrice());
            mStarContent.setText("积分" + mGuessList.get(i).getGoodsPoints());
            // Guess images are prefixed with IMAGE_HOST, whereas the banner images use HOST.
            loader.displayImage(myActivity, Contants.IMAGE_HOST + mGuessList.get(i).getGoodsImage(), mStarGift);
            v0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the tapped row by its tag and opens another instance of this same
                    // activity for that goods id, which stacks a new detail screen on top of the
                    // current one.
                    int tag = (Integer) view.getTag();
                    for (int j = 0; j < mGuessList.size(); j++) {
                        if (j == tag) {
                            Intent intent = new Intent(myActivity, CustomMade_GiftDetailActivity.class);
                            intent.putExtra("good_id", mGuessList.get(j).getId());
                            animStartActivity(intent);
                        }
                    }
                }
            });
        }
    }

    public void setBanner(List<String> url) {
        // Each call passes a fresh image loader and this activity as the click listener before
        // starting the banner.
        banner.setImages(url).setImageLoader(new BannerImageLoader()).setOnBannerClickListener(this).start();
    }


    @Override
    public void OnBannerClick(int position) {


    }


    /*
     * 定制品详情
     * */
    public void getHttpData() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("goodsId", mGoodId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the detail request sets this inherited flag to true; the follow-up requests set it
        // to false.
        noReq = true;
        Ahttp httpRequest = new Ahttp(myActivity, Contants.GOOD_DETAIL, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        mEvaluateList = new ArrayList<>();
                        JSONObject object = (JSONObject) ob.get("data");
                        // The "data" object must hold goodsEvaluateCount, goodsDetail, goodsSpeci,
                        // goodsEvaluate and goodsSku; a missing key throws and skips all view
                        // updates.
                        mEvaluateCount = object.getInt("goodsEvaluateCount");

                        JSONObject jsonObject1 = object.getJSONObject("goodsDetail");
                        mBean = new Gson().fromJson(jsonObject1.toString(), GoodBean.class);

                        JSONArray jsonArray0 = (JSONArray) object.get("goodsSpeci");
                        for (int i = 0; i < jsonArray0.length(); i++) {
                            JSONObject jsonObject = jsonArray0.getJSONObject(i);
                            SpecNameBean bean = null;
                            bean = new SpecNameBean();
                            bean = new Gson().fromJson(jsonObject.toString(), SpecNameBean.class);
                            mSpecList.add(bean);
                        }
                        JSONArray jsonArray = (JSONArray) object.get("goodsEvaluate");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            EvaluateBean bean = null;
                            bean = new EvaluateBean();
                            bean = new Gson().fromJson(jsonObject.toString(), EvaluateBean.class);
                            mEvaluateList.add(bean);
                        }
                        goodskuJsonobject = (JSONObject) object.get("goodsSku");

                        // isCollection must be read after mBean is parsed, and before
                        // setDetailData picks the collect icon from this flag.
                        isCollect = mBean.isCollection();

                        setDetailData();
                        setmEvaluateData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /*
     * 猜你喜欢
     * */
    public void getHttpDataGuess() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("classId", mBean.getClassId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        Ahttp httpRequest = new Ahttp(myActivity, Contants.GUESS_YOUR_FAVOURITE, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        JSONArray jsonArray0 = (JSONArray) ob.get("data");
                        for (int i = 0; i < jsonArray0.length(); i++) {
                            JSONObject jsonObject = jsonArray0.getJSONObject(i);
                            GoodBean bean = null;
                            bean = new GoodBean();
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

    /*
     * 根据类型获取 说有规格
     * */
    public void getHttpDataSKU() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("properties", mBean.getClassId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        Ahttp httpRequest = new Ahttp(myActivity, Contants.GET_SKU, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        JSONArray jsonArray0 = (JSONArray) ob.get("data");
                        for (int i = 0; i < jsonArray0.length(); i++) {
                            JSONObject jsonObject = jsonArray0.getJSONObject(i);
                            GoodBean bean = null;
                            bean = new GoodBean();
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

    /*
     * 收藏
     * */
    public void collectGood() {
        if (mBean == null) {
            return;
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("goodsId", mBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        // The fourth argument carries the stored userToken; the click path reaches this method
        // only when the "is_login" flag is true.
        Ahttp httpRequest = new Ahttp(myActivity, Contants.COLLECT, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    isCollect = 1;
                    collect_iv.setImageResource(R.drawable.collect_check);
                    AAToast.toastShow(myActivity, "已收藏");
                }
            }
        });
    }

    /*
     * 取消收藏
     * */
    public void cancelcollectGood() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("goodsId", mBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        Ahttp httpRequest = new Ahttp(myActivity, Contants.COLLECT_CANCLE, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    isCollect = 0;
                    collect_iv.setImageResource(R.drawable.collect);
                    AAToast.toastShow(myActivity, "已取消收藏");
                }
            }
        });
    }

    /**
     * Fills the header from mBean, which must be non-null because it is dereferenced without a
     * check. It also chains the guess-you-like request and loads the banner and the HTML body.
     */
    public void setDetailData() {
        // Only madeType "2" shows the customisation entry that opens the spec screen.
        if (mBean.getMadeType().equals("2")) {
            mode_tv.setVisibility(View.VISIBLE);
        } else {
            mode_tv.setVisibility(View.GONE);
        }
        getHttpDataGuess();
        name_tv.setText(mBean.getGoodsName());
        // A logged-in user whose stored role is "2" sees the promise price. Everyone else,
        // including guests, sees the normal goods price.
        if(SpUtils.getBool(myActivity,"is_login")) {
            if (getUserInfo().getRole().equals("2")) {
                mpriceTv.setText(Tool.priceFormat(mBean.getGoodsPromisePrice()));
            } else {
                mpriceTv.setText(Tool.priceFormat(mBean.getGoodsPrice()));
            }
        }else{
            mpriceTv.setText(Tool.priceFormat(mBean.getGoodsPrice()));
        }
        point_tv.setText("积分" + mBean.getGoodsPoints());
        // A shipping fee of 0 is shown as free shipping text instead of the number.
        if (mBean.getExpFee() == 0) {
            more_tv.setText("收藏：" + mBean.getCollectNum() + "   销量：" + mBean.getSaleNum() + "  运费：包邮");
        } else {
            more_tv.setText("收藏：" + mBean.getCollectNum() + "   销量：" + mBean.getSaleNum() + "  运费：" + mBean.getExpFee());
        }
        // Splits the comma-separated image list and prefixes each name with HOST. For example,
        // "a.jpg,b.jpg" becomes [HOST+"a.jpg", HOST+"b.jpg"], which feeds both the banner and the
        // share picture.
        mGoodImage = mBean.getGoodsImage().split(",");
        for (int i = 0; i < mGoodImage.length; i++) {
            mGoodImage[i] = Contants.HOST + mGoodImage[i];
        }
        StringBuilder sb = new StringBuilder();
        sb.append("选择");
        for (int i = 0; i < mSpecList.size(); i++) {
            sb.append(" " + mSpecList.get(i).getName());
        }
        // The icon follows the server's initial collected flag: 0 shows the plain icon and any
        // other value shows the checked one.
        if (isCollect == 0) {
            collect_iv.setImageResource(R.drawable.collect);
        } else {
            collect_iv.setImageResource(R.drawable.collect_check);
        }
        setBanner(Arrays.asList(mGoodImage));
        initWebView(mBean.getGoodsBody());
    }

    /**
     * Rebuilds the comment area from mEvaluateList. With no evaluations it shows only the
     * empty-state text and hides the list and the "view all" link.
     */
    public void setmEvaluateData() {
        if (mEvaluateList.size() > 0) {
            no_comment.setVisibility(View.GONE);
            all_comment.setVisibility(View.VISIBLE);
            comment_ly.setVisibility(View.VISIBLE);
            comment_ly.removeAllViews();
            // The label uses the server's total count rather than the number of rows drawn here.
            all_comment.setText("查看全部评论（" + mEvaluateCount + "）");
            LayoutInflater factory = LayoutInflater.from(myActivity);
            for (int i = 0; i < mEvaluateList.size(); i++) {
                View v0 = factory.inflate(R.layout.item_gift_detail_comment, null);
                LinearLayout good_image_ly = (LinearLayout) v0.findViewById(R.id.good_image_ly);
                TextView time_tv = (TextView) v0.findViewById(R.id.time_tv);
                TextView comtent_tv = (TextView) v0.findViewById(R.id.comtent_tv);
                View line = (View) v0.findViewById(R.id.line);
                CheckBox star_checkbox = (CheckBox) v0.findViewById(R.id.star_checkbox);
                CheckBox star_checkbox1 = (CheckBox) v0.findViewById(R.id.star_checkbox1);
                CheckBox star_checkbox2 = (CheckBox) v0.findViewById(R.id.star_checkbox2);
                CheckBox star_checkbox3 = (CheckBox) v0.findViewById(R.id.star_checkbox3);
                CheckBox star_checkbox4 = (CheckBox) v0.findViewById(R.id.star_checkbox4);
                // Each row shows the reviewer name and a formatted time. The add time must be a
                // numeric string, because Long.valueOf throws on anything else.
                time_tv.setText(mEvaluateList.get(i).getName() + "/" + Tool.getTimeString(Long.valueOf(mEvaluateList.get(i).getGevalAddtime())));
                comtent_tv.setText(mEvaluateList.get(i).getGevalContent());
                int start = Integer.parseInt(mEvaluateList.get(i).getGevalScores());
                // Review images come as one comma-separated string. Each piece becomes its own
                // thumbnail, prefixed with IMAGE_HOST.
                String[] imageurl = mEvaluateList.get(i).getGevalImage().split(",");
                for (int j = 0; j < imageurl.length; j++) {
                    View v1 = factory.inflate(R.layout.evalue_good_image, null);
                    ImageView iv = (ImageView) v1.findViewById(R.id.good_image);
                    v1.setTag(j);
                    loader.displayImage(myActivity, Contants.IMAGE_HOST + imageurl[j], iv);
                    good_image_ly.addView(v1);
                }

                // A score of "1" to "5" shows that many of the five star boxes, left to right, as
                // INVISIBLE rather than GONE so the row width stays fixed; for example "3" shows
                // the first three. Any other string hides all five.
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
                // The divider is hidden under the last row, so no line trails after the list.
                if (i == mEvaluateList.size() - 1) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                comment_ly.addView(v0);
            }
        } else {
            no_comment.setVisibility(View.VISIBLE);
            all_comment.setVisibility(View.GONE);
            comment_ly.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the cart size only for logged-in users, sending an empty JSON body with the user
     * token. The reply's integer "data" value is passed to setShopingcarCount.
     */
    public void getShoppingcarCount() {
        if (SpUtils.getBool(myActivity, "is_login")) {
            noReq = false;
            JSONObject ob = new JSONObject();
            Ahttp httpRequest = new Ahttp(myActivity, Contants.SHOPPING_CAR_COUNT, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String responseInfo) {
                    super.onSuccess(responseInfo);
                    if (!isError) {
                        try {
                            JSONObject ob = new JSONObject(responseInfo);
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
     * Rebuilds the user from the JSON string stored under "userInfo". It returns null when nothing
     * is stored, so callers must handle that case.
     */
    private UserBean getUserInfo() {
        UserBean userBean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return userBean;

    }
}
