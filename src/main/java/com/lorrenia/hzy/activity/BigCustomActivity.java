/*
 * Shows a member page made of a top banner, three middle banners and two goods lists, all filled
 * from a single server request. initView sizes the banners to the window width and builds two
 * adapters over listOne and listTwo, then calls getBigCustomData. The success handler parses
 * logoImg into bigCustomImg, hands the four banner paths to showImg, and splits vipGoodsList
 * between a horizontal top row and a two-column grid before notifying both adapters. Clicks on the
 * first two middle banners read goods ids from bigCustomImg, so they do nothing until a response
 * has set it.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.BigCustomGoodsBean;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

/**
 * 会员个性化首页
 */
public class BigCustomActivity extends BaseFragmentActivity implements View.OnClickListener {


    private ImageView mLeft;
    private TextView mRight;
    private RelativeLayout mSearch;

    /**
     * Each adapter is built over one of the two lists, which the response handler fills in place
     * before calling notifyDataSetChanged on both adapters.
     */
    private SimpleAdapter<BigCustomGoodsBean> mAdapter;
    private SimpleAdapter<BigCustomGoodsBean> mAdapterTwo;

    private ArrayList<BigCustomGoodsBean> listOne = new ArrayList<>();
    private ArrayList<BigCustomGoodsBean> listTwo = new ArrayList<>();

    private RecyclerView mRvTop;
    private RecyclerView mRvBottom;
    private ImageView mIvTopOne;
    private ImageView mIvMiddleOne;
    private ImageView mIvMiddleTwo;
    private ImageView mIvMiddleThree;
    private TextView emptyTv;
    /**
     * Stays null until a successful response is parsed; onClick checks for null so banner clicks
     * made before then are ignored.
     */
    private BigCustomImg bigCustomImg;
    private TextView countTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_custom);
        
        initView();
    }

    private void initView() {
        mLeft = (ImageView) findViewById(R.id.back_iv);
        mLeft.setOnClickListener(this);
        mRight = (TextView) findViewById(R.id.shop_car_img);
        mRight.setOnClickListener(this);
        mSearch = (RelativeLayout) findViewById(R.id.search_rl);
        mSearch.setOnClickListener(this);

        mIvTopOne = (ImageView) findViewById(R.id.iv_big_custom_top);
        mIvMiddleOne = (ImageView) findViewById(R.id.iv_big_custom_middle1);
        mIvMiddleTwo = (ImageView) findViewById(R.id.iv_big_custom_middle2);
        countTextView = (TextView) findViewById(R.id.count_textview);
        emptyTv = (TextView) findViewById(R.id.tv_empty);

        countTextView.setOnClickListener(this);
        mIvMiddleOne.setOnClickListener(this);
        mIvMiddleTwo.setOnClickListener(this);

        mIvMiddleThree = (ImageView) findViewById(R.id.iv_big_custom_middle3);
        mRvTop = (RecyclerView) findViewById(R.id.rv_big_list_top);
        mRvBottom = (RecyclerView) findViewById(R.id.rv_big_list_bottom);
        mIvTopOne.requestFocus();
        mIvTopOne.setFocusable(true);
        mIvTopOne.setFocusableInTouchMode(true);

        // Each banner takes the full window width with height = width × rate; on a 1080 px wide
        // window the heights are 1080, 720, 720 and 288 (1080 × 4/15).
        countImageWH(mIvTopOne, 1f);
        countImageWH(mIvMiddleOne, 2f / 3f);
        countImageWH(mIvMiddleTwo, 2f / 3f);
        countImageWH(mIvMiddleThree, 4f / 15f);


        mAdapter = new SimpleAdapter<BigCustomGoodsBean>(myActivity, listOne, R.layout.item_big_custom_goods) {
            @Override
            protected void onBindViewHolder(final ViewHolder holder, final BigCustomGoodsBean data) {

                ImageView imageView = (ImageView) holder.getView(R.id.iv_big_custom_img);
                TextView name = (TextView) holder.getView(R.id.tv_goods_name);
                TextView price = (TextView) holder.getView(R.id.tv_price);
                TextView point = (TextView) holder.getView(R.id.tv_jf);
                price.setVisibility(View.GONE);
                point.setVisibility(View.GONE);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Top items are squares of window width / 2.5, e.g. 1080 / 2.5 = 432 px, so about
                // two and a half items fit across the horizontal row.
                int w = (int) (Tool.getwindowWidth(myActivity) / 2.5);
                lp.width = w;
                lp.height = w;
                lp.setMargins(0, 5, 15, 0);
                imageView.setLayoutParams(lp);
                // The goods image goes through the same showImg as the banners, so a goods item
                // with an empty image path has its image hidden.
                showImg(imageView, data.getGoodsImage());

                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) name.getLayoutParams();
                lp1.setMargins(0, 5, 15, 0);
                name.setLayoutParams(lp1);
                name.setText(data.getGoodsName());

                // The click listener is set on every bind, so a recycled view always opens the
                // goods of the item it currently shows.
                holder.getView(R.id.iv_big_custom_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(myActivity, GoodDetailActivity.class);
                        i.putExtra("good_id", data.getGoods_id());

                        Log.i("BigCustomActivity", "_____________" + data.getGoods_id());
                        animStartActivity(i);

                    }
                });

            }
        };

        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvTop.setLayoutManager(layout);
        mRvTop.setHasFixedSize(true);
        mRvTop.setAdapter(mAdapter);

        mAdapterTwo = new SimpleAdapter<BigCustomGoodsBean>(myActivity, listTwo, R.layout.item_big_custom_goods) {
            @Override
            protected void onBindViewHolder(final ViewHolder holder, final BigCustomGoodsBean data) {

                ImageView imageView = (ImageView) holder.getView(R.id.iv_big_custom_img);
                TextView name = (TextView) holder.getView(R.id.tv_goods_name);
                TextView price = (TextView) holder.getView(R.id.tv_price);
                TextView point = (TextView) holder.getView(R.id.tv_jf);
                price.setVisibility(View.GONE);
                point.setVisibility(View.GONE);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Bottom items are squares sized so two fit per row of the 2-span grid: (window
                // width − 10 dp in px − 20) / 2; on a 1080 px window at density 3 this is (1080 −
                // 30 − 20) / 2 = 515 px.
                int w = (Tool.getwindowWidth(myActivity) - DensityUtil.dip2px(10) - 10 * 2) / 2;
                lp.width = w;
                lp.height = w;
                // The 10 px right padding inside the square leaves a gap between the two grid
                // columns without changing the cell width.
                imageView.setPadding(0, 0, 10, 0);
                imageView.setLayoutParams(lp);
                showImg(imageView, data.getGoodsImage());


                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) name.getLayoutParams();
                lp1.setMargins(0, 5, 10, 0);

                name.setLayoutParams(lp1);
                name.setText(data.getGoodsName());

                holder.getView(R.id.iv_big_custom_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(myActivity, GoodDetailActivity.class);
                        i.putExtra("good_id", data.getGoods_id());

                        Log.i("BigCustomActivity", "_____________" + data.getGoods_id());


                        animStartActivity(i);

                    }
                });

            }
        };

        GridLayoutManager manager = new GridLayoutManager(myActivity, 2);
        mRvBottom.setLayoutManager(manager);
        mRvBottom.setHasFixedSize(true);
        mRvBottom.setAdapter(mAdapterTwo);


        getBigCustomData();
    }

    /**
     * Only listOne is checked: it receives the first goods of the response, so it is empty exactly
     * when vipGoodsList had no items or was never parsed.
     */
    private void showEmpty() {
        emptyTv.setText("什么都没有哦！");
        emptyTv.setVisibility(listOne.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.search_rl:
                animStartActivity(SearchActivity.class);
                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.shop_car_img:
                animStartActivity(BigCoustomMoreActivity.class);
                break;

            case R.id.iv_big_custom_middle1:
                // A response whose logoImg is empty yields a blank BigCustomImg, whose goods id
                // field stays at its default of 0, so that 0 is what gets sent in that case.
                if (bigCustomImg == null) break;
                i.setClass(myActivity, GoodDetailActivity.class);
                i.putExtra("good_id", bigCustomImg.log_img_two_goodsid);

                animStartActivity(i);
                break;
            case R.id.iv_big_custom_middle2:
                if (bigCustomImg == null) break;
                i.setClass(myActivity, GoodDetailActivity.class);
                i.putExtra("good_id", bigCustomImg.log_img_three_goodsid);

                animStartActivity(i);
                break;
        }
    }

    private void getBigCustomData() {
        // The request body is an empty JSON object; only the user token tells the server whose
        // page to return.
        Ahttp httpRequest = new Ahttp(myActivity, Contants.BIG_CUSTOM, "{}", SpUtils.getUserToken(myActivity));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                Log.i("BigCustomActivity", "大客户数据" + res);
                // isError and data belong to ArequestCallBack and are read only after
                // super.onSuccess(res) has run.
                if (!isError) {
                    try {

                        JSONObject j = new JSONObject(data);

                        Gson gson = new Gson();

                        String logoImg = j.getString("logoImg");
                        // A JSON null comes back from getString as the text "null", so that and an
                        // empty string both give a blank BigCustomImg whose null paths make
                        // showImg hide every banner.
                        if ((!TextUtils.isEmpty(logoImg)) && (!"null".equals(logoImg))) {
                            bigCustomImg = gson.fromJson(logoImg, BigCustomImg.class);
                        } else {
                            bigCustomImg = new BigCustomImg();
                        }
                        showImg(mIvTopOne, bigCustomImg.log_img_one);
                        showImg(mIvMiddleOne, bigCustomImg.log_img_two);
                        showImg(mIvMiddleTwo, bigCustomImg.log_img_three);
                        showImg(mIvMiddleThree, bigCustomImg.log_img_four);
                        // A missing vipGoodsList key throws JSONException, which skips the adapter
                        // notifications; a JSON null parses to null, which the loop's temp != null
                        // check handles.
                        ArrayList<BigCustomGoodsBean> temp = gson.fromJson(j.getString("vipGoodsList"), new TypeToken<ArrayList<BigCustomGoodsBean>>() {
                        }.getType());

                        // the first six goods go to the top list, the rest to the bottom grid
                        for (int i = 0; temp != null && i < temp.size(); i++) {
                            BigCustomGoodsBean bigCustomGoodsBean = temp.get(i);
                            // With 10 goods, indices 0–5 go to the top row and 6–9 to the grid;
                            // items are appended, so a second call would add to what is already
                            // there.
                            if (i < 6) {
                                listOne.add(bigCustomGoodsBean);
                            } else {
                                listTwo.add(bigCustomGoodsBean);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mAdapterTwo.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // showEmpty runs in onFinished rather than onSuccess so the empty text also
                // appears when the request reports an error.
                showEmpty();
            }
        });
    }

    /**
     * Shows an image, or hides the view when the path is null or empty; paths not starting with
     * "http" are treated as relative to Contants.IMAGE_HOST, and default_grid_img serves as both
     * placeholder and error image.
     */
    private void showImg(ImageView img, String path) {
        if (TextUtils.isEmpty(path)) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            if (!path.startsWith("http")) {
                path = Contants.IMAGE_HOST + path;
            }
            Glide.with(myActivity).load(path).error(R.drawable.default_grid_img).placeholder(R.drawable.default_grid_img).centerCrop().into(img);
        }


    }

    private void countImageWH(ImageView image, float rate) {
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        int w = Tool.getwindowWidth(myActivity);
        layoutParams.width = w;
        layoutParams.height = (int) (w * rate);
        image.setLayoutParams(layoutParams);
    }

    /**
     * Gson target for the logoImg JSON, mapped by field name, so these names must match the server
     * keys; log_img_one to four are banner paths, and the two goods id fields feed the middle1 and
     * middle2 clicks.
     */
    class BigCustomImg {
        public int id;
        public int userId;
        public String log_img_one;
        public String log_img_two;
        public String log_img_three;
        public String log_img_four;

        public int log_img_two_goodsid;
        public String log_img_two_goodsname;

        public int log_img_three_goodsid;
        public String log_img_three_goodsname;
    }
}
