/*
 * Shows one product's detail page inside its host GoodDetailActivity. The page has a square image
 * banner that advances on its own, with dot indicators, plus the name, price, points, shipping fee
 * and sales count. Below these sit an HTML description in a WebView, a two-tab switch between that
 * description and buyer reviews, and a grid of recommended goods. Once the view exists, initView
 * builds the adapters and the activity is asked for data; initListData then fills every section
 * and finally requests the recommendations over HTTP. A Timer drives the banner through the
 * handler, and the page listener writes swiped positions back into the same counter.
 */
package com.lorrenia.hzy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.GoodDetailActivity;
import com.lorrenia.hzy.adapter.MyPagerAdapter;
import com.lorrenia.hzy.bean.EvaluateBean;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.GoodDetailAdsBean;
import com.lorrenia.hzy.bean.GoodSkuBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.CircleTransform;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.MyGridView;
import com.lorrenia.hzy.widget.MyListView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GoodDetailFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the host, so this fragment can only be attached to a
     * GoodDetailActivity; any other host throws ClassCastException there.
     */
    private GoodDetailActivity activity;
    @ViewInject(R.id.scrollimg)
    private ViewPager banner;
    @ViewInject(R.id.pointline)
    private LinearLayout pointLineLayout;
    @ViewInject(R.id.good_name_tv)
    private TextView goodNameTv;
    @ViewInject(R.id.price_tv)
    private TextView priceTv;
    @ViewInject(R.id.point_tv)
    private TextView pointTv;
    @ViewInject(R.id.express_pay_tv)
    private TextView expressPayTv;
    @ViewInject(R.id.sale_num_tv)
    private TextView saleNumTv;
    @ViewInject(R.id.gridview)
    private MyGridView gridView;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.good_detail_layout)
    private LinearLayout goodDetailLayout;
    @ViewInject(R.id.comment_layout)
    private LinearLayout commentLayout;
    @ViewInject(R.id.webview)
    private WebView mWebView;
    @ViewInject(R.id.comment_listview)
    private MyListView commentListView;

    /**
     * Banner entries, one per comma-separated path in the goods image string; replaced with a
     * fresh list on each initListData so earlier images do not pile up.
     */
    private List<GoodDetailAdsBean> adsBeen = new ArrayList<>();
    private List<GoodBean> mGuessList = new ArrayList<>();
    private List<EvaluateBean> mEvaluateList = new ArrayList<>();
    private AAComAdapter<GoodBean> adapter1;
    private AAComAdapter<EvaluateBean> adapter;
    /**
     * Copied from the activity in initListData; only used to decide whether a step-price range
     * replaces the plain goods price.
     */
    private GoodSkuBean firstSkuBean;

    private static final int SET_VIEWPAGER = 3;
    /**
     * Index of the banner page currently shown, shared by the handler's auto-advance and the page
     * listener, both of which run on the main thread.
     */
    private int viewPagerCount = 0;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_good_detail, container, false);
        x.view().inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView must run first: it creates both adapters, and initListData dereferences them,
        // so data arriving earlier would hit a null adapter.
        initView();
        activity.getFragmentData1();
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before the superclass call so the reference is ready before any later lifecycle
        // step.
        this.activity = (GoodDetailActivity) activity;
        super.onAttach(activity);
    }

    private void initView() {
        adapter1 = new AAComAdapter<GoodBean>(getActivity(), R.layout.mall_good_item, mGuessList) {
            @Override
            public void convert(AAViewHolder holder, final GoodBean mt) {
                // Two columns share the screen width minus 30dp of spacing; for example, a 1080px
                // screen where 30dp is 90px gives (1080 - 90) / 2 = 495px square covers.
                int width = (Tool.getwindowWidth(myActivity) - Tool.dip2px(myActivity, 30)) / 2;
                Picasso.with(myActivity).load(Contants.IMAGE_HOST + mt.getGoodsImage()).placeholder(R.drawable.default_image).error(R.drawable.default_image).resize(width, width).into(holder.getImage(R.id.cover_iv));
                holder.setText(R.id.name_tv, mt.getGoodsName());
                holder.setText(R.id.price_tv, "￥" + Tool.priceFormat(mt.getGoodsPrice()));
                holder.setText(R.id.coin_tv, "积分 " + mt.getGoodsPoints());
                holder.setText(R.id.sale_num_tv, "销量: " + mt.getSaleNum());

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", mt.getId());
                        // Opens a new detail screen for the tapped recommendation, passing its id
                        // under "good_id".
                        animStartActivity(intent);
                    }
                });
            }
        };
        gridView.setAdapter(adapter1);

        adapter = new AAComAdapter<EvaluateBean>(getActivity(), R.layout.evaluate_item_layout, mEvaluateList) {
            @Override
            public void convert(AAViewHolder holder, EvaluateBean mt) {
                // Comparing against the literal keeps a null anonymity flag safe; anything other
                // than "1", null included, shows the reviewer's name.
                if ("1".equals(mt.getGevalIsanony())) {
                    holder.setText(R.id.name_tv, "匿名");
                } else {
                    holder.setText(R.id.name_tv, mt.getName());

                }
                holder.setText(R.id.time_tv, Tool.getTimeString(mt.getGevalAddtime()));
                if (!TextUtils.isEmpty(mt.getAvatar())) {
                    String url;
                    if (!mt.getAvatar().startsWith("http")) {
                        url = Contants.IMAGE_HOST + mt.getAvatar();
                    } else {
                        url = mt.getAvatar();
                    }
                    Picasso.with(getActivity()).load(url).placeholder(R.drawable.default_head).error(R.drawable.default_head).transform(new CircleTransform()).into(holder.getImage(R.id.head_iv));
                } else {
                    // Rows are recycled, so a pending load for the previous row's avatar is
                    // cancelled first; otherwise it could land on this row after the default head
                    // is set.
                    Picasso.with(getActivity()).cancelRequest(holder.getImage(R.id.head_iv));
                    holder.getImage(R.id.head_iv).setImageResource(R.drawable.default_head);
                }

                holder.setText(R.id.content_tv, mt.getGevalContent());
                if (!TextUtils.isEmpty(mt.getGevalImage())) {
                    // split drops trailing empty strings, so "a.jpg,b.jpg" yields two thumbnails,
                    // while a value of only commas such as "," yields length 0 and takes the hide
                    // branch.
                    String[] images = mt.getGevalImage().split(",");
                    if (images.length != 0) {
                        holder.setVisiable(R.id.image_layout, View.VISIBLE);
                        holder.setVisiable(R.id.bottom_line, View.VISIBLE);
                        LinearLayout imageLayout = (LinearLayout) holder.getView(R.id.image_layout);
                        // The row layout may be recycled from another review, and clearing it
                        // stops that review's thumbnails from stacking with these.
                        if (imageLayout.getChildCount() != 0) {
                            imageLayout.removeAllViews();
                        }

                        // Sized so five thumbnails fit across the screen after 80dp is set aside;
                        // each also gets a 10dp left margin.
                        int width = (Tool.getwindowWidth(getActivity()) - Tool.dip2px(getActivity(), 80)) / 5;
                        LinearLayout.LayoutParams lp;
                        for (int i = 0; i < images.length; i++) {
                            ImageView imageView = new ImageView(getActivity());
                            lp = new LinearLayout.LayoutParams(width, width);
                            lp.setMargins(Tool.dip2px(getActivity(), 10), 0, 0, 0);
                            imageView.setLayoutParams(lp);
                            Picasso.with(getActivity()).load(Contants.IMAGE_HOST + images[i]).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(imageView);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            imageLayout.addView(imageView);
                        }
                    } else {
                        holder.setVisiable(R.id.image_layout, View.GONE);
                        holder.setVisiable(R.id.bottom_line, View.GONE);
                    }
                } else {
                    holder.setVisiable(R.id.image_layout, View.GONE);
                    holder.setVisiable(R.id.bottom_line, View.GONE);
                }

            }
        };
        commentListView.setAdapter(adapter);

        // Makes the banner a square as wide as the window.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        lp.width = Tool.getwindowWidth(getContext());
        lp.height = lp.width;

        // The two radio buttons switch between the description panel and the review panel, one
        // visible at a time.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.radio_01:
                        goodDetailLayout.setVisibility(View.VISIBLE);
                        commentLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio_02:
                        goodDetailLayout.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }


    /**
     * Must be called after onViewCreated, because it uses the adapters and views that initView
     * prepares. It replaces the review list, fills the header fields, rebuilds the banner and web
     * view, and then fetches recommendations.
     */
    public void initListData(GoodBean bean, List<EvaluateBean> list) {
        mEvaluateList = list;
        adapter.resetData(mEvaluateList);
        adapter.notifyDataSetChanged();


        goodNameTv.setText(bean.getGoodsName());
        // The SKU is read from the activity at this moment, so it should be set there before this
        // call.
        firstSkuBean = activity.firstSkuBean;
        // The step price range is used only when the SKU has a step price string of at least two
        // characters with at least one entry; otherwise the goods price is shown.
        String priceArea = null;
        if (firstSkuBean != null && firstSkuBean.getStepPrice() != null && firstSkuBean.getStepPrice().length() >= 2) {
            priceArea = getPriceArea(firstSkuBean);
        }
        if (priceArea != null) {
            // getPriceArea returns only the numbers (with "~ ￥" between the two ends of a range),
            // so the leading currency sign is added here.
            priceTv.setText("￥" + priceArea);
        } else {
            priceTv.setText("￥" + bean.getGoodsPrice());
        }

        pointTv.setText(getString(R.string.good_point, bean.getGoodsPoints()));
        // The fee is turned into a string by appending "" before formatting.
        expressPayTv.setText("运费  " + AAMethod.get2price(bean.getExpFee() + ""));
        saleNumTv.setText(getString(R.string.sale_num, bean.getSaleNum()));

        if (adsBeen.size() != 0) {
            adsBeen = new ArrayList<>();
        }

        // Each comma-separated path becomes one banner entry whose id is its index; for
        // "a.jpg,b.jpg" the ids are 0 and 1.
        String[] images = bean.getGoodsImage().split(",");
        for (int i = 0; i < images.length; i++) {
            GoodDetailAdsBean bean1 = new GoodDetailAdsBean();
            bean1.setId(i);
            bean1.setImg(images[i]);
            adsBeen.add(bean1);
        }

        initMyWebView(bean.getGoodsBody());

        // The banner is rebuilt only after adsBeen holds the new entries, because
        // InitTopNewsImages reads that list.
        InitTopNewsImages(banner);

        getHttpDataGuess(bean);
    }

    /**
     * Step price is a JSON object whose values are price strings. Values "20.5", "18" and "19"
     * give a range from 18 to 20.5. A single entry gives one price. No entries give null.
     */
    private String getPriceArea(GoodSkuBean bean) {
        // Gson parses the JSON object into string-to-string pairs; a value that cannot be parsed
        // as a number makes the sort below throw NumberFormatException.
        HashMap<String, String> numPrices = new HashMap<>();
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        numPrices = gson.fromJson(bean.getStepPrice(), type);
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(numPrices.entrySet());
        if (infoIds.isEmpty()) {
            return null;
        }
        // Sorting ascending by numeric value puts the lowest price at index 0 and the highest at
        // the end, so a range reads from low to high.
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                return Double.valueOf(o1.getValue().toString()).compareTo(Double.valueOf(o2.getValue().toString()));
            }
        });
        if (infoIds.size() > 1) {
            return Tool.priceFormat(Double.valueOf(infoIds.get(0).getValue())) + " ~ ￥" + Tool.priceFormat(Double.valueOf(infoIds.get(infoIds.size() - 1).getValue()));
        } else {
            return Tool.priceFormat(Double.valueOf(infoIds.get(0).getValue()));
        }
    }

    /**
     * Configures the WebView with JavaScript on, no cache and no zoom, and then loads the product
     * body wrapped in the local HTML template.
     */
    private void initMyWebView(String mycontent) {
        mWebView.getSettings().setJavaScriptEnabled(true);//设置是否支持js脚本
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置不缓存
        mWebView.getSettings().setSupportZoom(false);//不支持缩放
        mWebView.getSettings().setBuiltInZoomControls(false);//设置是否出现缩放工具
        //自适应屏幕
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // With a null base URL, the content is not tied to any host, so relative links in the body
        // do not resolve against the image host.
        mWebView.loadDataWithBaseURL(null, getdata(mycontent), "text/html", "utf-8", null);


    }

    private String getdata(String mycontent) {
        String data = "";
        try {

            InputStream ins = getActivity().getAssets().open("goods_detail.html");
            byte[] bytes = readInputStream(ins);
            data = new String(bytes).replace("@content", mycontent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Copies the stream to the end in 4 KB chunks and then closes both streams, so the caller must
     * not reuse the input stream.
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Rebuilds the banner pages and dots from adsBeen; both are added in the same loop, so dot i
     * matches page i, which the page listener relies on.
     */
    protected void InitTopNewsImages(ViewPager viewPager) {
        pointLineLayout.removeAllViews();
        List<View> listViews = new ArrayList<>();
        // A new adapter wraps the list, which is filled after setAdapter, so notifyDataSetChanged
        // is called after each added page to keep the pager's count current.
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        //给ViewPager设置适配器
        viewPager.setAdapter(mPagerAdapter);
        //给ViewPager设置滑动监听事件
        viewPager.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(pointLineLayout));

        try {
            for (int i = 0; i < adsBeen.size(); i++) {
                View topImages = getActivity().getLayoutInflater().inflate(R.layout.banner_img, null);
                GoodDetailAdsBean bean = adsBeen.get(i);

                ImageView item_image = (ImageView) topImages.findViewById(R.id.famousImg);
                item_image.setTag(i);

                ImageView pointImage = new ImageView(getContext());
                pointImage.setPadding(Tool.dip2px(getContext(), 4), 0, 0, 0);
                // The first dot starts with the selected image to match the pager opening on page
                // 0.
                if (i == 0) {
                    pointImage.setImageResource(R.mipmap.point0);
                } else {
                    pointImage.setImageResource(R.mipmap.point1);
                }

                pointImage.setTag(i);

                // Appending "" turns a null path into the text "null", so loading is skipped only
                // for an empty path.
                if (!TextUtils.isEmpty(bean.getImg() + "")) {
                    Picasso.with(myActivity).load(Contants.IMAGE_HOST + bean.getImg()).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(item_image);
                }

                pointLineLayout.addView(pointImage);

                topImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                listViews.add(topImages);
                mPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs on the Timer's background thread, so it only posts a message; the page change
        // itself happens in the handler on the thread that owns it.
        TimerTask task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(SET_VIEWPAGER);
            }
        };
        // Only a call with no running timer creates and schedules one, so reloading the data does
        // not stack extra timers; later tasks are built but never scheduled.
        if (timer == null) {
            timer = new Timer(true);
            // The first advance comes 1 second after scheduling and repeats every 4 seconds; true
            // makes it a daemon thread.
            timer.schedule(task, 1000, 4000);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling and nulling the timer lets the next InitTopNewsImages schedule a fresh one.
        // Removing queued messages stops a tick from moving a banner whose view is being
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeMessages(SET_VIEWPAGER);
        super.onDestroyView();
    }

    /**
     * Binds the four layouts to this method; each click is handed to the matching action on the
     * host activity.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.service_layout, R.id.custom_made_layout, R.id.good_gui_ge_layout, R.id.good_canshu_layout})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.service_layout:
                activity.showServiceWindow();
                break;
            case R.id.custom_made_layout:
                activity.startCustomMade();
                break;
            case R.id.good_gui_ge_layout:
                activity.showSpec(0);
                break;
            case R.id.good_canshu_layout:
                activity.showCanShuWindow();
                break;
        }
    }

    /**
     * Created when the fragment is constructed, so it handles messages on that thread's looper,
     * which is where the banner may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SET_VIEWPAGER:
                        // With one image, 0 + 1 < 1 is false, so each tick just re-selects page 0;
                        // an empty list also lands on page 0.
                        if (adsBeen == null)
                            return;

                        // The counter holds the shown page; each tick moves to the next one and
                        // after page N-1 jumps back to page 0, so with 3 images the pages go 0, 1, 2, 0.
                        if (viewPagerCount + 1 < adsBeen.size()) {
                            viewPagerCount++;
                            banner.setCurrentItem(viewPagerCount, true); //将viewPager的当前位置设置下一页
                        } else {
                            viewPagerCount = 0;
                            banner.setCurrentItem(0, true); //将viewPager的当前位置设置为第一页
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private LinearLayout ll = null;

        public MyHeadViewOnPageChangeListener(LinearLayout dots) {
            ll = dots;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is reset to the unselected image first, then only the selected one is
            // marked, so exactly one dot shows as selected.
            for (int i = 0; i < ll.getChildCount(); i++) {
                ((ImageView) ll.getChildAt(i)).setImageResource(R.mipmap.point1);
            }
            ((ImageView) ll.getChildAt(position)).setImageResource(R.mipmap.point0);

            // Writing the position back means that after a manual swipe the next timer tick
            // continues from that page instead of the old count.
            viewPagerCount = position;

        }
    }


    /**
     * Requests recommendations for the product's category and fills the grid. A JSONException
     * while adding classId is only logged, so the request is still sent without it.
     */
    public void getHttpDataGuess(GoodBean mBean) {

        JSONObject ob = new JSONObject();
        try {
            ob.put("classId", mBean.getClassId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = false;
        Ahttp httpRequest;
        // Logged-in users send their stored token; others send an empty one.
        if (SpUtils.getBool(myActivity, "is_login")) {
            httpRequest = new Ahttp(myActivity, Contants.GUESS_YOUR_FAVOURITE, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        } else {
            httpRequest = new Ahttp(myActivity, Contants.GUESS_YOUR_FAVOURITE, ob.toString(), "");
        }

        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // isError comes from the callback base class and is checked only after
                // super.onSuccess has handled the response.
                if (!isError) {
                    try {
                        JSONArray jsonArray = (JSONArray) new JSONObject(responseInfo).get("data");
                        // Cleared before parsing, so each successful response replaces the grid
                        // contents rather than adding to them.
                        mGuessList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            GoodBean mFlowBean = new GoodBean();
                            mFlowBean = new Gson().fromJson(jsonObject.toString(), GoodBean.class);
                            mGuessList.add(mFlowBean);
                        }

                        // The adapter is re-pointed at the refilled list before being told to
                        // redraw.
                        adapter1.resetData(mGuessList);
                        adapter1.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
