/*
 * Shows one design work's detail screen. onCreate reads the myId, userId and mystatus extras,
 * makes the banner a square and starts initData, which posts the id to the design-works detail
 * endpoint. Its success callback stores works_detail_bean and from it fills the name, remark,
 * introduction, the stacked draft images and the banner. The callback's onFinished then starts
 * getHttpDataGuess, whose page-1 list setGuessGift draws as tappable rows. The share button and
 * the status-6 buy label read works_detail_bean, which stays null until the detail request
 * succeeds, and reqZb sends the dzId that the same callback stores.
 */
package com.lorrenia.hzy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Design_Works_Detail_Bean;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.dialog.DemandBuyDialog;
import com.lorrenia.hzy.fragment.New_Demand_Zb_Fragment;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewCom;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.AppManager;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;
import com.lorrenia.hzy.widget.NotifyingScrollView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_custom_made_product_show_new_demand)
public class CustomMade_Product_Show_New_Demand_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.myscroll)
    NotifyingScrollView myscroll;
    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;
    @ViewInject(R.id.app_title_action)
    ImageView app_title_action;
    @ViewInject(R.id.ban_test)
    Banner banner;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_introduce)
    TextView tv_introduce;
    @ViewInject(R.id.line_goods_detail)
    LinearLayout line_goods_detail;
    @ViewInject(R.id.top_bar)
    LinearLayout top_bar;
    @ViewInject(R.id.tv_remark)
    TextView tv_remark;
    @ViewInject(R.id.btn_wydz)
    Button btn_wydz;
    @ViewInject(R.id.refresh_custom_made_product_show)
    TwinklingRefreshLayout refresh_custom_made_product_show;
    @ViewInject(R.id.guess_gift_ly)
    LinearLayout mGuessGiftLy;
    @ViewInject(R.id.tv_dzcp)
    TextView tv_dzcp;

    /**
     * Replaced by each successful detail response; it is null before then, which the share handler
     * checks for.
     */
    Design_Works_Detail_Bean works_detail_bean;
    ImageOptions imageOptions;
    /**
     * Replaced as a whole by each successful guess response; setGuessGift and the row click
     * handlers index into it by position.
     */
    private ArrayList<GoodBean> mGuessList = new ArrayList<>();

    private String myId;//作品id
    /**
     * Filled from the detail response by string concatenation and posted by reqZb together with
     * myId.
     */
    private String dzId;//订制id
    private String userId;//用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The top bar starts fully transparent so the banner shows through it, and the scroll
        // listener below raises the alpha.
        top_bar.getBackground().setAlpha(0);
        myscroll.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                if (t >= 0) {
                    int lHeight = banner.getHeight();
                    if (t <= lHeight) {
                        // Alpha grows linearly from 0 to 125 over the banner's height; for
                        // example, with a 1080-pixel banner a scroll of t=540 gives 540/1080*125 =
                        // 62.
                        int progress = (int) (new Float(t) / new Float(lHeight) * 125);
                        top_bar.getBackground().setAlpha(progress);
                        app_title_back.setImageResource(R.drawable.back1);
                        app_title_action.setImageResource(R.drawable.share1);
                    } else {
                        top_bar.getBackground().setAlpha(125);
                        app_title_back.setImageResource(R.drawable.back_detail);
                        app_title_action.setImageResource(R.drawable.share);
                    }
                }


            }
        });

        myId = getIntent().getStringExtra("myId");
        userId = getIntent().getStringExtra("userId");
        initView();

        // The status label appears only when a mystatus extra exists and the userId extra equals
        // the stored user's id; userId is null-checked first because the extra may be absent.
        if (userId != null && getIntent().getStringExtra("mystatus") != null&&userId.equals(SpUtils.getUserInfo(myActivity).getId())) {

            // Status 5 only shows a label, while status 6 also makes the label open
            // DemandBuyDialog with the loaded work.
            if (getIntent().getStringExtra("mystatus").equals("5")) {
                tv_dzcp.setVisibility(View.VISIBLE);
                tv_dzcp.setText("审核中");
            } else if (getIntent().getStringExtra("mystatus").equals("6")) {
                tv_dzcp.setVisibility(View.VISIBLE);
                tv_dzcp.setText("定制成品");
                tv_dzcp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Any exception while building or showing the dialog is printed and
                        // swallowed, so a failed show leaves the screen as it was.
                        try {
                            DemandBuyDialog dialog = new DemandBuyDialog();
                            dialog.setData(works_detail_bean);
                            dialog.show(myActivity.getFragmentManager(), "DemandBuyDialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // The detail request is asynchronous, so the fields it fills are still empty when onCreate
        // returns.
        initData();
    }

    private void initView() {

        // The banner is forced to a square as wide as the screen, which also sets the scroll
        // distance over which the top bar fades.
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = AAMethod.getScreenWidth(myActivity);
        layoutParams.height = AAMethod.getScreenWidth(myActivity);
        banner.setLayoutParams(layoutParams);
        // Pure scroll mode keeps the overscroll bounce but offers no refresh or load-more action.
        refresh_custom_made_product_show.setPureScrollModeOn(true);

    }

    /**
     * xUtils binds this handler to the share and back buttons only.
     */
    @Event(value = {R.id.app_title_action, R.id.app_title_back}, type = View.OnClickListener.class)
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.app_title_action:
                // Sharing does nothing until the detail has loaded.
                if (works_detail_bean == null) {
                    break;
                }
                String shareImg = null;
                // The loop breaks after its first pass, so only the first comma-separated draft
                // entry is examined; "a/b.jpg" becomes IMAGE_HOST + "a/b.jpg", while an entry
                // without a dot leaves no image.
                String[] myimgs = works_detail_bean.getDesignDraft().split(",");
                for (int i = 0; i < myimgs.length; i++) {
                    String myurl = myimgs[i];
                    if (myurl.contains(".")) {
                        shareImg = Contants.IMAGE_HOST + myurl;
                    }
                    break;
                }
                if (shareImg != null) {
                    if (!shareImg.contains(".")) {
                        shareImg = null;
                    }
                }
                // The share link is built from HOST, the work id and a .cs suffix, and when there
                // is no image an empty string is passed in place of a URL.
                if (shareImg != null) {
                    AACom.showShare(myActivity, works_detail_bean.getWorksName(), works_detail_bean.getRemark(), Contants.HOST + "/share/works/" + works_detail_bean.getId() + ".cs", shareImg);
                } else {
                    AACom.showShare(myActivity, works_detail_bean.getWorksName(), works_detail_bean.getRemark(), Contants.HOST + "/share/works/" + works_detail_bean.getId() + ".cs", "");
                }
                break;


            case R.id.app_title_back:
                animFinish();
                break;
        }
    }

    private String getdata() {
        String data = "";
        try {
            AssetManager am = getAssets();
            // Any failure while opening or reading the asset is printed and swallowed.
            InputStream ins = am.open("goods_detail.html");
            byte[] bytes = readInputStream(ins);
            new String(bytes);
        } catch (Exception e) {


            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads the stream to its end in 4096-byte chunks, writing only the len bytes that each read
     * returned, and then closes both streams, so callers must not reuse inStream afterwards.
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Posts {"id": myId} to the detail endpoint without a user token. The guess request is started
     * from onFinished, so it follows this request instead of running alongside it.
     */
    public void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", myId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Id=====================" + myId);
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.DesignWorksDetail,jsonObject.toString(), null);
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // isError and data come from the ArequestCallBack base and are read only after
                // super.onSuccess has processed the response.
                if (!isError) {

                    System.out.println("结果----" + data);
                    works_detail_bean = AACom.getGson().fromJson(data, Design_Works_Detail_Bean.class);

                    // For status 6 the designer row is shown with the designer's name and an
                    // underlined phone number that opens the dialer.
                    if (getIntent().getStringExtra("mystatus") != null && getIntent().getStringExtra("mystatus").equals("6")) {
                        AAViewCom.getView(myActivity, R.id.line_designer_info).setVisibility(View.VISIBLE);
                        setStrToTv(R.id.tv_designer, works_detail_bean.getUserName() + "设计师：");
                        //电话
                        TextView tv_phone = AAViewCom.getTv(myActivity, R.id.tv_phone);
                        tv_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        tv_phone.getPaint().setAntiAlias(true);//抗锯齿

                        tv_phone.setText(works_detail_bean.getPhone());
                        tv_phone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // ACTION_DIAL only fills in the number in the dialer, and if
                                    // no app can handle it the exception is caught and a toast is
                                    // shown.
                                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
                                            + works_detail_bean.getPhone()));
                                    myActivity.startActivity(intent);
                                } catch (Exception e) {
                                    toastShow("无法调起通话功能");
                                    e.printStackTrace();
                                }
                            }
                        });


                    }


                    // For status 3 seen by the owner, btn_wydz opens New_Demand_Zb_Fragment; reqZb
                    // relies on the dzId stored just below.
                    if (getIntent().getStringExtra("mystatus") != null && getIntent().getStringExtra("mystatus").equals("3") && userId != null && userId.equals(SpUtils.getUserInfo(myActivity).getId())) {

                        btn_wydz.setVisibility(View.VISIBLE);
                        btn_wydz.setText("中标");
                        btn_wydz.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                New_Demand_Zb_Fragment dialog_fragment = new New_Demand_Zb_Fragment();
                                dialog_fragment.show(myActivity.getFragmentManager(), "New_Demand_Zb_Fragment");
                            }
                        });


                    }

                    dzId = works_detail_bean.getDzId() + "";


                    tv_remark.setText(works_detail_bean.getRemark());


                    tv_name.setText(works_detail_bean.getWorksName());
                    tv_introduce.setText(works_detail_bean.getIntroduce());
                    // The container is cleared before it is rebuilt, so a repeated load does not
                    // add the images twice.
                    line_goods_detail.removeAllViews();

                    if (!AACom.isEmpty(works_detail_bean.getDesignDraft())) {
                        // Each non-empty draft path becomes a full-width image whose height
                        // follows its aspect ratio through adjustViewBounds, and empty pieces such
                        // as the one in "a.jpg,,b.jpg" are skipped.
                        String[] myimgs = works_detail_bean.getDesignDraft().split(",");
                        for (String myurl : myimgs) {
                            ImageView imageView = new ImageView(myActivity);
                            if (!AACom.isEmpty(myurl)) {
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imageView.setLayoutParams(params);
                                imageView.setAdjustViewBounds(true);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                                imageOptions = new ImageOptions.Builder()
                                        .setFailureDrawableId(R.drawable.default_image)
                                        .setLoadingDrawableId(R.drawable.default_image)
                                        .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                        .build();

                                x.image().bind(imageView, Contants.IMAGE_HOST + myurl, imageOptions);
                                line_goods_detail.addView(imageView);
                            }
                        }
                    }

                    List<String> urls = new ArrayList<>();
                    // Empty entries are filtered out, so "a.jpg,,b.jpg" gives the banner two full
                    // URLs.
                    for (String str : works_detail_bean.getImage().split(",")) {
                        if (!AACom.isEmpty(str)) {
                            urls.add(Contants.IMAGE_HOST + str);
                        }
                    }
                    System.out.println("图片地址---------------------------" + getGson().toJson(urls));
                    // The loader receives each URL string from urls and binds it with the default
                    // image for both loading and failure.
                    banner.setImages(urls)
                            .setImageLoader(new ImageLoader() {
                                @Override
                                public void displayImage(Context context, Object path, ImageView imageView) {
                                    ImageOptions imageOptions = new ImageOptions.Builder()
                                            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                            .setLoadingDrawableId(R.drawable.default_image)
                                            .setFailureDrawableId(R.drawable.default_image)
                                            .build();
                                    x.image().bind(imageView, (String) path, imageOptions);

                                }
                            })
                            .start();

                    // Focus goes to the banner so that another child taking focus after the
                    // rebuild does not scroll the view away from the top; any failure here is
                    // ignored.
                    try {
                        banner.setFocusable(true);
                        banner.setFocusableInTouchMode(true);
                        banner.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                getHttpDataGuess();
            }
        });

    }

    /**
     * Sends myId and dzId with the user token. dzId is set only after initData's request has
     * succeeded. On success an alert appears, and its button leads back to PMActivity.
     */
    public void reqZb() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", myId);
            jsonObject.put("dzId", dzId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.ConfirmShopCustomOrder, jsonObject.toString(), SpUtils.getUserToken(myActivity));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    AAMyAlertDialog myAlertDialog = new AAMyAlertDialog(myActivity);
                    myAlertDialog.setMessage("设置当前作品中标成功，请前往我的作品查看");
                    myAlertDialog.setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Existing instances are closed first, so the new PMActivity opened
                            // with bundleData 1 replaces them instead of stacking on top of them.
                            AppManager.getInstance().killActivity(Find_New_Demand_Detail_Activity.class);
                            AppManager.getInstance().killActivity(PMActivity.class);
                            Intent intent = new Intent(myActivity, PMActivity.class);
                            intent.putExtra("bundleData", 1);
                            animStartActivity(intent);
                            myActivity.finish();
                        }
                    });
                    myAlertDialog.show();
                }
            }
        });
    }


    /**
     * Always asks for page 1 with the user token and clears the inherited noReq flag before
     * sending.
     */
    public void getHttpDataGuess() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("page", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        Ahttp httpRequest = new Ahttp(myActivity, Contants.NEXT, ob.toString(), SpUtils.getUserToken(myActivity));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {

                        // Only results is used from the paged response, and a parse error is
                        // printed and leaves mGuessList unchanged.
                        GuessLike guessLike = getGson().fromJson(data, GuessLike.class);
                        mGuessList = guessLike.results;

                        setGuessGift();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Inflates one row per good in mGuessList into the cleared container, so an empty list leaves
     * the container empty.
     */
    public void setGuessGift() {
        mGuessGiftLy.removeAllViews();
        LayoutInflater factory = LayoutInflater.from(myActivity);
        View v0;
        ImageView mStarGift;//礼品图片
        TextView mStarName;//礼品名称
        TextView mStarPrice;//礼品价钱
        TextView mStarContent;//礼品内容
        int indexStar = 0;
        for (int i = 0; i < mGuessList.size(); i++) {
            v0 = factory.inflate(R.layout.item_gift_detail_guess, null);
            mStarGift = (ImageView) v0.findViewById(R.id.lift_iv);
            mStarName = (TextView) v0.findViewById(R.id.name_tv);
            mStarPrice = (TextView) v0.findViewById(R.id.price_tv);
            mStarContent = (TextView) v0.findViewById(R.id.content_tv);
            // The row's index is stored as its tag so the shared click logic can find which good
            // was tapped.
            v0.setTag(i);
            mGuessGiftLy.addView(v0);
            mStarName.setText(mGuessList.get(i).getGoodsName());
            //拿权限
            if (SpUtils.getBool(myActivity, "is_login")) {
                UserBean mUserBean = SpUtils.getUserInfo(myActivity);
                if ((mUserBean.getRole().equals("2") && mUserBean.getAuthStatus() == 2)) {
                    mStarPrice.setText("¥ " + Tool.priceFormat(mGuessList.get(i).getGoodsPromisePrice()));
                } else {
                    mStarPrice.setText("¥ " + Tool.priceFormat(mGuessList.get(i).getGoodsPrice()));
                }
            } else {
                mStarPrice.setText("¥ " + Tool.priceFormat(mGuessList.get(i).getGoodsPrice()));
            }
            mStarContent.setText("积分：" + mGuessList.get(i).getGoodsPoints());

            XutilsImageLoader loader = new XutilsImageLoader();
            loader.displayImage(myActivity, Contants.IMAGE_HOST + mGuessList.get(i).getGoodsImage(), mStarGift);
            v0.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The loop matches j against the tag, so each tap opens
                            // GiftDetailActivity once for the good in that row.
                            int tag = (int) view.getTag();
                            for (int j = 0; j < mGuessList.size(); j++) {
                                if (j == tag) {
                                    Intent intent = new Intent(myActivity, GiftDetailActivity.class);
                                    intent.putExtra("good_id", mGuessList.get(j).getId());
                                    animStartActivity(intent);
                                }
                            }

                        }
                    }
            );
            indexStar++;
        }
    }

    /**
     * Gson target for the paged guess response; fields bind by name, and only results is read.
     */
    class GuessLike {
        public int end;
        public int page;
        public int pageTotal;
        public ArrayList<GoodBean> results;
        public int start;
        public int total;
    }
}
