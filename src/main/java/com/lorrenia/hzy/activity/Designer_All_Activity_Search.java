/*
 * Shows an unfiltered first page of designers under a search box and returns the typed phrase to
 * the screen that started it. The search itself runs on that calling screen. Pressing the keyboard
 * search action puts the text in "strsearch" on the result intent and finishes with RESULT_OK. The
 * cancel button finishes without a result. The grid renders cells the same way as the list screen
 * and opens the designer's page on a tap.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Designer_Index_Bean_Sjs;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.widget.RatingBar;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设计师搜索页面
 */
@ContentView(R.layout.activity_designer_all_search)
public class Designer_All_Activity_Search extends BaseFragmentActivity {

    /**
     * Its nextpage is only ever 1 here, since no refresh listener ever changes it.
     */
    AAComAdapter<Designer_Index_Bean_Sjs> adapter;
    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.tv_cancle)
    TextView tv_cancle;
    @ViewInject(R.id.gridview)
    GridView gridview;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    /**
     * Same sizing as the list screen: screen width minus 50dp, split into three square cells.
     */
    int gridWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridWidth = (AAMethod.getScreenWidth(myActivity) - DensityUtil.dip2px(50)) / 3;
        initView();
        initListener();
        noReq=true;
        reqData();
    }

    private void initView() {
        try {
            gridview.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a pull effect is shown here; no refresh listener is attached, so pulling loads
        // nothing.
        refresh.setPureScrollModeOn(true);
        adapter = new AAComAdapter<Designer_Index_Bean_Sjs>(myActivity, R.layout.activity_designer_all_item) {
            @Override
            public void convert(AAViewHolder holder, Designer_Index_Bean_Sjs mt) {
                ImageOptions imageOptions = new ImageOptions.Builder().setSize(gridWidth, gridWidth).setRadius(DensityUtil.dip2px(10))
                        .setLoadingDrawableId(R.drawable.default_image).setFailureDrawableId(R.drawable.default_image).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                ImageView imageView = holder.getImage(R.id.iv_header);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = gridWidth;
                layoutParams.width = gridWidth;
                imageView.setLayoutParams(layoutParams);
                try {
                    // Full URLs are used as they are, and relative paths get IMAGE_HOST in front.
                    // A null path throws, and the placeholder is shown instead.
                    if (mt.getImage().startsWith("http")) {
                        x.image().bind(imageView, mt.getImage(), imageOptions);
                    } else {
                        x.image().bind(imageView, Contants.IMAGE_HOST + mt.getImage(), imageOptions);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    imageView.setImageResource(R.drawable.default_image);
                }
                holder.setText(R.id.tv_bottom, mt.getName());
                //显示设计师分数
                RatingBar rb_star = (RatingBar) holder.getView(R.id.rb_star);
                // Stars come from the last three digits of contribut, capped at 5; e.g. 3004 gives
                // 4 stars and a zero hides the bar.
                int startCount = mt.getContribut() % 1000;
                rb_star.setStar(startCount > 5 ? 5 : startCount);
                if (startCount == 0) {
                    rb_star.setVisibility(View.GONE);
                } else {
                    rb_star.setVisibility(View.VISIBLE);
                }
            }
        };
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(myActivity, Designer_Center_Activity.class);
                intent.putExtra("UserId", adapter.getItem(i).getUserId() + "");
                animStartActivity(intent);
            }
        });
        gridview.setAdapter(adapter);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action ends the screen; other editor actions are
                // ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The launching intent is reused to carry the result, and the caller reads it
                    // as "strsearch".
                    Intent intent = getIntent();
                    intent.putExtra("strsearch", getStrFrEdit(R.id.et_search));
                    setResult(RESULT_OK, intent);
                    animFinish();
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
    }

    private void initListener() {

    }

    @Event(R.id.tv_cancle)
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle:
                animFinish();
                break;
        }
    }

    public void reqData() {
        JSONObject jsonObject=new JSONObject();
        try {
            // Only the page is sent, with no class or search text, so this list is unfiltered.
            jsonObject.put("page",adapter.nextpage+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp ahttp=new Ahttp(myActivity, ConInterface.DesignerList,jsonObject.toString(),null);
        ahttp.send(new ArequestCallBack<String>(myActivity,ahttp) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if(!isError){
                    System.out.println("结果----"+data);
                    // The response has the same shape as on the list screen, so that screen's
                    // AllDesigner is reused for parsing.
                    Designer_All_Activity.AllDesigner allDesigner= AACom.getGson().fromJson(data,Designer_All_Activity.AllDesigner.class);
                    List<Designer_Index_Bean_Sjs> list= allDesigner.desinger.results;
                    if(adapter.nextpage==1){
                        adapter.resetData(list);
                    }else {
                        adapter.addData(list);
                    }
                    // Load-more turns off when the current page equals pageTotal; e.g. a
                    // single-page result (pageTotal 1) turns it off.
                    if(adapter.nextpage==allDesigner.desinger.pageTotal){
                        refresh.setEnableLoadmore(false);
                    }else {
                        refresh.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

}
