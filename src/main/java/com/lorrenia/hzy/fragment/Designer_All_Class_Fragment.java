/*
 * Shows designers in a three-column grid with pull-to-refresh and paging, optionally narrowed to
 * one category set through setClass_bean and to a search text held in strsearch. reqData and
 * reqSearchData both post to the same DesignerList endpoint with the adapter's nextpage, so the
 * adapter holds the paging state; page 1 replaces the grid and later pages append. Refresh and
 * load-more choose the search request only when strsearch is non-null, while the first load in
 * onViewCreated always uses reqData. Tapping a cell opens the designer center screen with that
 * designer's user id.
 */
package com.lorrenia.hzy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.Designer_All_Activity;
import com.lorrenia.hzy.activity.Designer_Center_Activity;
import com.lorrenia.hzy.bean.Designer_Index_Bean_Sjs;
import com.lorrenia.hzy.bean.Designer_Index_Bean_Sjs_Class;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.widget.RatingBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 所有设计师
 */
public class Designer_All_Class_Fragment  extends BaseFragment{

    @ViewInject(R.id.gridview)
    GridView gridview;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    AAComAdapter<Designer_Index_Bean_Sjs> adapter;

    /**
     * When non-null, refresh and load-more send this text as searchContent through reqSearchData.
     */
    public String strsearch;
    /**
     * Category filter: it must be set before onViewCreated for the first request to include its
     * classId, and while it is null no classId is sent.
     */
    private Designer_Index_Bean_Sjs_Class class_bean;
    /**
     * Side length in pixels of each square cell, computed once the view exists and used by every
     * bind.
     */
    int gridWidth=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container ,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designer_all_class, container , false);
    }
    public Designer_Index_Bean_Sjs_Class getClass_bean() {
        return class_bean;
    }

    public void setClass_bean(Designer_Index_Bean_Sjs_Class class_bean) {
        this.class_bean = class_bean;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Screen width minus 50dp of spacing, split over three columns; a 1080px screen at density
        // 3 gives (1080 - 150) / 3 = 310px.
        gridWidth=(AAMethod.getScreenWidth(myActivity)-DensityUtil.dip2px(50))/3;

        initView();

        reqData();
    }
    /***
     *
     * 初始化控件
     */
    private void initView() {

        try {
            gridview.setFocusable(false);

        }catch (Exception e){
            e.printStackTrace();
        }
        adapter=new AAComAdapter<Designer_Index_Bean_Sjs>(myActivity,R.layout.activity_designer_all_item) {
            @Override
            public void convert(AAViewHolder holder, Designer_Index_Bean_Sjs mt) {



                // Images load at the cell size with 10dp rounded corners, stretched to fill, and
                // show the default image while loading and after a failure.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setSize(gridWidth, gridWidth)
                        .setRadius(DensityUtil.dip2px(10))
                        .setLoadingDrawableId(R.drawable.default_image)
                        .setFailureDrawableId(R.drawable.default_image)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .build();

                ImageView imageView = holder.getImage(R.id.iv_header);

                // The view's layout size is forced to the same square on each bind, so every cell
                // matches the computed width whatever the item layout declares.
                ViewGroup.LayoutParams params = imageView.getLayoutParams();

                //修改高度属性
                params.height = gridWidth;

                params.width = gridWidth;

                imageView.setLayoutParams(params);

                // The bean's image path is appended to Contants.IMAGE_HOST.
                x.image().bind(imageView, Contants.IMAGE_HOST+mt.getImage(), imageOptions);
                holder.setText(R.id.tv_bottom,mt.getName());
                RatingBar rb_star=(RatingBar)  holder.getView(R.id.rb_star);
                // Stars come from the last three digits of the contribution value, capped at five
                // and hidden at zero: 1003 gives 3 stars, 2008 gives 8 so 5 are shown, and 3000
                // gives 0 so the bar is hidden.
                int startCount=mt.getContribut()%1000;
                rb_star.setStar(startCount> 5?5.0F:startCount);
                if (startCount==0){
                    rb_star.setVisibility(View.GONE);
                }else{
                    rb_star.setVisibility(View.VISIBLE);
                }
            }
        };

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent=new Intent(myActivity,Designer_Center_Activity.class);
                // The user id is sent as a string under the key "UserId".
                intent.putExtra("UserId",""+adapter.getItem(position).getUserId());

                animStartActivity(intent);

            }
        });
        gridview.setAdapter(adapter);

        // Load-more stays off until a response reports that more pages exist.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The adapter's nextpage is the shared page counter for both request methods; it
                // is raised before the request and is not lowered when a request fails.
                adapter.nextpage++;
                myActivity.noReq=false;
                if(strsearch == null){
                    reqData();
                }else{
                    reqSearchData();
                }
            }
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Page 1 makes the success handler replace the grid instead of appending.
                adapter.nextpage=1;
                myActivity.noReq=false;
                if(strsearch == null){
                    reqData();
                }else{
                    reqSearchData();
                }

            }
        });
    }
    /**
     * 获取数据
     */
    public void reqData(){
        JSONObject jsonObject = new JSONObject();
        try {
            // The page number is sent as a string.
            jsonObject.put("page",""+adapter.nextpage);
            if (class_bean!=null){
                jsonObject.put("classId",class_bean.getId());
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.DesignerList, jsonObject.toString(), null);
        httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    System.out.println("结果----"+data);
                    // Parsed from data, set by the callback base class, rather than from res;
                    // results and pageTotal come from the desinger object.
                    Designer_All_Activity.AllDesigner bean=  AACom.getGson().fromJson(data, Designer_All_Activity.AllDesigner.class);
                    List<Designer_Index_Bean_Sjs> list=  bean.desinger.results;

                    if(adapter.nextpage == 1){
                        adapter.resetData(list);

                    }else{
                        adapter.addData(list);
                    }
                    // Load-more is disabled once the page just loaded reaches pageTotal.
                    if(adapter.nextpage >= bean.desinger.pageTotal){
                        refresh.setEnableLoadmore(false);
                    }else{
                        refresh.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Both indicators are closed after each request, whichever gesture started it.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * 获取数据
     */
    public void reqSearchData(){
        JSONObject jsonObject = new JSONObject();
        try {
            // Same body as reqData plus searchContent; the category filter still applies when
            // class_bean is set.
            jsonObject.put("searchContent",strsearch);
            jsonObject.put("page",""+adapter.nextpage);
            if (class_bean!=null){
                jsonObject.put("classId",class_bean.getId());
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.DesignerList, jsonObject.toString(), null);
        httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    System.out.println("结果----"+data);
                    Designer_All_Activity.AllDesigner bean=  AACom.getGson().fromJson(data, Designer_All_Activity.AllDesigner.class);
                    List<Designer_Index_Bean_Sjs> list=  bean.desinger.results;

                    if(adapter.nextpage == 1){
                        adapter.resetData(list);

                    }else{
                        adapter.addData(list);
                    }
                    // With pageTotal 2, page 1 keeps load-more on and page 2 turns it off.
                    if(adapter.nextpage >= bean.desinger.pageTotal){
                        refresh.setEnableLoadmore(false);
                    }else{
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
