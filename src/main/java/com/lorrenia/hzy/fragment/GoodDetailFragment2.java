/*
 * Renders a goods description as HTML in a WebView and fills a grid with recommended goods from
 * the same class. onCreateView inflates the layout and injects mWebView and gridView, and
 * onViewCreated builds the grid adapter over mGuessList. Because of that order, initListData may
 * only be called after the view exists. It merges the bean's body into an asset template, loads
 * the result, and sends the recommendation request. That request's success callback refills
 * mGuessList and refreshes the grid, and tapping a cell opens GoodDetailActivity for that goods
 * id.
 */
package com.lorrenia.hzy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.GoodDetailActivity;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.MyGridView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GoodDetailFragment2 extends BaseFragment {

    /**
     * Both views stay null until x.view().inject runs in onCreateView.
     */
    @ViewInject(value = R.id.webview)
    private WebView mWebView;
    @ViewInject(value = R.id.gridview)
    private MyGridView gridView;
    private AAComAdapter<GoodBean> adapter1;
    /**
     * The grid adapter shares this list; each successful recommendation response clears it and
     * fills it again.
     */
    private List<GoodBean> mGuessList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_good_detail_2, container, false);
        // Injection must finish before initView in onViewCreated, and before any initListData
        // call, uses gridView or mWebView.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        adapter1 = new AAComAdapter<GoodBean>(getActivity(), R.layout.mall_good_item, mGuessList) {
            @Override
            public void convert(AAViewHolder holder, final GoodBean mt) {
                // Two square covers per row: if getwindowWidth returns 1080 and dip2px returns 90,
                // each cover is resized to (1080 - 90) / 2 = 495 pixels square.
                int imageWidth = (Tool.getwindowWidth(myActivity) - Tool.dip2px(myActivity, 30)) / 2;
                Picasso.with(myActivity).load(Contants.IMAGE_HOST + mt.getGoodsImage()).placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image).resize(imageWidth, imageWidth).into(holder.getImage(R.id.cover_iv));

                holder.setText(R.id.name_tv, mt.getGoodsName());
                holder.setText(R.id.price_tv, "￥" + Tool.priceFormat(mt.getGoodsPrice()));
                holder.setText(R.id.coin_tv, "积分 " + mt.getGoodsPoints());
                holder.setText(R.id.sale_num_tv, "销量: " + mt.getSaleNum());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        // mt is final so the listener can read the id of the bean bound to this
                        // cell when it is tapped.
                        intent.putExtra("good_id", mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        gridView.setAdapter(adapter1);
    }

    /**
     * Needs onViewCreated to have run, since it uses mWebView at once and adapter1 in the request
     * callback.
     */
    public void initListData(GoodBean mBean) {
        initMyWebView(mBean.getGoodsBody());
        //猜你喜欢
        getHttpDataGuess(mBean);
    }

    private void initMyWebView(String mycontent) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // With no base URL, the merged template is passed in as a UTF-8 HTML string rather than
        // fetched.
        mWebView.loadDataWithBaseURL(null, getdata(mycontent),
                "text/html", "utf-8", null);
    }

    /**
     * Reads the goods_detail.html asset whole and swaps the bean's HTML in for its placeholder. If
     * opening or reading throws, the empty initial value is returned. If mycontent is null,
     * replace throws after data already holds the template, so the template is returned without
     * substitution.
     */
    private String getdata(String mycontent) {
        String data = "";
        try {
            InputStream ins = getActivity().getAssets().open("goods_detail.html");
            byte[] bytes = readInputStream(ins);
            data = new String(bytes);
            // String.replace substitutes every occurrence of the marker, not only the first.
            data = data.replace("@content", mycontent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then closes both streams and
     * returns the gathered bytes.
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Posts a JSON body holding only classId, so the recommendations follow the class of the goods
     * being shown.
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
        // A logged-in user's stored token goes with the request; otherwise an empty token is sent.
        if (SpUtils.getBool(myActivity, "is_login")) {
            httpRequest = new Ahttp(myActivity, Contants.GUESS_YOUR_FAVOURITE, ob.toString(),
                    SpUtils.getStr(myActivity, "userToken"));
        } else {
            httpRequest = new Ahttp(myActivity, Contants.GUESS_YOUR_FAVOURITE, ob.toString(),
                    "");
        }
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // The callback only parses when the base callback did not flag an error.
                if (!isError) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                        // The list is cleared only after the response parses, so a malformed reply
                        // throws before this point and leaves the earlier recommendations in
                        // place.
                        mGuessList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            GoodBean mGood = new GoodBean();
                            // Each array element is mapped by Gson onto a GoodBean using its JSON
                            // field names.
                            mGood = new Gson().fromJson(jsonObject1.toString(), GoodBean.class);
                            mGuessList.add(mGood);
                        }
                        // The adapter is reset with the refilled list and then told to redraw.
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
