/*
 * Shows designers in a three-column grid, filtered by class tabs or by a search phrase that
 * another screen returns. onCreate reads an optional start class and calls reqData. Each response
 * fills or extends the adapter and rebuilds the tab bar through setClassify. strsearch decides
 * which request a pull-to-refresh or load-more runs. reqData sends the class in myClassId, while
 * reqSearchData sends the phrase with the class frozen in searchClassId. adapter.nextpage is the
 * page cursor shared by both request paths, and both parse the same AllDesigner shape.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设计师列表
 */
@ContentView(R.layout.activity_designer_all)
public class Designer_All_Activity extends BaseFragmentActivity {

    /**
     * Holds the grid rows and the page cursor nextpage, which the listeners set before a request
     * and the response handlers read to choose between replacing and appending.
     */
    AAComAdapter<Designer_Index_Bean_Sjs> adapter;

    @ViewInject(R.id.line_tab)
    LinearLayout line_tab;
    /**
     * One label per tab, rebuilt on every response; position 0 is the inserted "全部" entry, so
     * indices match the class list after insertion.
     */
    TextView[] classifyText;
    @ViewInject(R.id.gridview)
    GridView gridview;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    /**
     * Side length in pixels of each square cell image, fixed once in onCreate.
     */
    int gridWidth = 0;
    private final int ReqSearch = 11;
    /**
     * Class filter for reqData. -1 means all classes, and -2 is set after search results so no tab
     * matches it.
     */
    private int myClassId;
    /**
     * Non-null puts the screen in search mode, so refresh and load-more call reqSearchData instead
     * of reqData.
     */
    public String strsearch;
    /**
     * Class that was active when the search started, so later search pages keep the same filter.
     */
    private int searchClassId = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A caller that passes no "classId" gets -1, which shows all classes with the first tab
        // highlighted.
        myClassId=getIntent().getIntExtra("classId",-1);
        // 50dp is taken from the screen width before it is split into three; e.g. 1080px at
        // density 3 gives (1080 - 150) / 3 = 310px per cell.
        gridWidth=(AAMethod.getScreenWidth(myActivity)-DensityUtil.dip2px(50))/3;
        initView();
        initListener();
        reqData();
    }

    private void initView() {

        TextView tv = mTitleBar.getAction();
        Drawable drawable= ContextCompat.getDrawable(myActivity, R.drawable.search_white);
        drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phrase typed on the search screen comes back through onActivityResult under
                // ReqSearch.
                animStartActivityForResult(Designer_All_Activity_Search.class,ReqSearch);
            }
        });


        try {
            gridview.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter=new AAComAdapter<Designer_Index_Bean_Sjs>(myActivity,R.layout.activity_designer_all_item) {
            @Override
            public void convert(AAViewHolder holder, Designer_Index_Bean_Sjs mt) {
                ImageOptions imageOptions = new ImageOptions.Builder().setSize(gridWidth, gridWidth).setRadius(DensityUtil.dip2px(10))
                        .setLoadingDrawableId(R.drawable.default_image).setFailureDrawableId(R.drawable.default_image).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                ImageView imageView=holder.getImage(R.id.iv_header);
                // Forces the cell image to gridWidth square so every row lines up whatever the
                // source image size.
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height=gridWidth;
                layoutParams.width=gridWidth;
                imageView.setLayoutParams(layoutParams);
                try {
                    // A relative image path gets IMAGE_HOST in front. A null path throws here and
                    // is swallowed, so the placeholder is shown.
                    if (mt.getImage().startsWith("http")) {
                        x.image().bind(imageView, mt.getImage(), imageOptions);
                    } else {
                        x.image().bind(imageView, Contants.IMAGE_HOST+mt.getImage(), imageOptions);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    imageView.setImageResource(R.drawable.default_image);
                }
                holder.setText(R.id.tv_bottom, mt.getName());
                //显示设计师分数
                RatingBar rb_star = (RatingBar) holder.getView(R.id.rb_star);
                // Only the last three digits count, then the value is capped at five stars; e.g.
                // 2003 shows 3 stars, 1008 shows 5 and 2000 hides the bar.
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
                // The target screen reads UserId as a string, so the numeric id is turned into
                // text.
                intent.putExtra("UserId", adapter.getItem(i).getUserId() + "");
                animStartActivity(intent);
            }
        });
        gridview.setAdapter(adapter);
        // Load-more stays off until a response shows there is a page beyond the current one.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The cursor moves forward before the request so the response handler sees a page
                // other than 1 and appends instead of replacing.
                adapter.nextpage++;
                noReq = false;
                if(strsearch==null) {
                    reqData();
                }else {
                    reqSearchData();
                }
            }
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Going back to page 1 makes the handler replace the whole list.
                adapter.nextpage=1;
                noReq = false;
                if(strsearch==null) {
                    reqData();
                }else {
                    reqSearchData();
                }
            }
        });
    }

    private void initListener() {

    }

    public void reqData() {
        JSONObject jsonObject=new JSONObject();
        try {
            // The page goes as a string; classId is left out for -1 and -2, so the server returns
            // all classes.
            jsonObject.put("page",adapter.nextpage+"");
            if(myClassId>-1) {
                jsonObject.put("classId", myClassId);
            }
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
                    AllDesigner allDesigner= AACom.getGson().fromJson(data,AllDesigner.class);
                    List<Designer_Index_Bean_Sjs> list= allDesigner.desinger.results;
                    // Page 1 replaces the grid; any later page is appended to the rows already
                    // shown.
                    if(adapter.nextpage==1){
                        adapter.resetData(list);
                    }else {
                        adapter.addData(list);
                    }
                    // Paging stops once the current page reaches pageTotal.
                    if(adapter.nextpage>=allDesigner.desinger.pageTotal){
                        refresh.setEnableLoadmore(false);
                    }else {
                        refresh.setEnableLoadmore(true);
                    }
                    // The tab bar is rebuilt from every response, so the highlight follows
                    // myClassId as it is now.
                    setClassify(allDesigner.designerClass);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Both indicators are stopped, because either a pull-down or a load-more may have
                // started this request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * Counts labels as they are created; it always equals i, so classifyText[index] and
     * classifyText[i] are the same label.
     */
    int index=0;
    Designer_Index_Bean_Sjs_Class selected=null;
    /**
     * Rebuilds the tab bar from scratch. It highlights in red the tab whose id equals myClassId,
     * or the first tab when myClassId is -1. A tap on any tab resets to page 1, leaves search mode
     * and reloads through reqData.
     */
    public void setClassify(final List<Designer_Index_Bean_Sjs_Class> sjs_classes) {
        Designer_Index_Bean_Sjs_Class myall=new Designer_Index_Bean_Sjs_Class();
        myall.setClass_name("全部");
        myall.setId(-1);
        // The "全部" entry is inserted into the list from the response itself, with id -1 so
        // choosing it clears the class filter.
        sjs_classes.add(0,myall);
        line_tab.removeAllViews();
        index = 0;
        LayoutInflater factory = LayoutInflater.from(myActivity);
        classifyText = new TextView[sjs_classes.size()];
        for (int i = 0; i < sjs_classes.size(); i++) {
            View v1 = factory.inflate(R.layout.item_classify_two, null);
            classifyText[index] = (TextView) v1.findViewById(R.id.name_tv);
            classifyText[index].setTag(i);
            classifyText[index].setText(sjs_classes.get(i).getClass_name());
            line_tab.addView(v1);
            // With no class chosen the "全部" tab is red; otherwise the tab whose id matches is red
            // and the rest are black.
            if(myClassId==-1) {
                if (i == 0) {
                    classifyText[i].setTextColor(getResources().getColor(R.color.red));
                } else {
                    classifyText[i].setTextColor(getResources().getColor(R.color.black_main));
                }
            }else {
                if(myClassId ==sjs_classes.get(i).getId()){
                    classifyText[i].setTextColor(getResources().getColor(R.color.red));
                }else {
                    classifyText[i].setTextColor(getResources().getColor(R.color.black_main));
                }
            }
            index++;
            classifyText[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the tab's position in the list, which indexes both sjs_classes
                    // and classifyText.
                    int tag = (int) view.getTag();
                    selected=sjs_classes.get(tag);
                    myClassId=selected.getId();
                    adapter.nextpage=1;
                    // Clearing the phrase before reqData means later refreshes stay in class
                    // browsing rather than repeating the old search.
                    strsearch=null;
                    reqData();
                    for(int j=0;j<sjs_classes.size();j++){
                        if(j==tag){
                            classifyText[j].setTextColor(getResources().getColor(R.color.red));
                        }else {
                            classifyText[j].setTextColor(getResources().getColor(R.color.black_main));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search screen returns no result, so the current list stays as it is.
        if(resultCode==RESULT_OK) {
            if(requestCode==ReqSearch){
                // The old rows are cleared at once, so results from the previous filter are not
                // shown while the search runs.
                adapter.resetData(new ArrayList<Designer_Index_Bean_Sjs>());
                strsearch=data.getStringExtra("strsearch");
                // The class is frozen here because reqSearchData later sets myClassId to -2.
                searchClassId=myClassId;
                adapter.nextpage=1;
                refresh.setEnableLoadmore(false);
                reqSearchData();
            }
        }
    }

    public void reqSearchData() {
        JSONObject jsonObject=new JSONObject();
        try {
            // searchContent is combined with classId only when a real class id was selected as the
            // search started.
            jsonObject.put("searchContent",strsearch);
            jsonObject.put("page",adapter.nextpage+"");
            if(searchClassId>-1) {
                jsonObject.put("classId", searchClassId);
            }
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
                    AllDesigner allDesigner= AACom.getGson().fromJson(data,AllDesigner.class);
                    List<Designer_Index_Bean_Sjs> list= allDesigner.desinger.results;
                    // Pages are handled the same way as in reqData: page 1 replaces the list and
                    // later pages are appended.
                    if(adapter.nextpage==1){
                        adapter.resetData(list);
                    }else {
                        adapter.addData(list);
                    }
                    if(adapter.nextpage>=allDesigner.desinger.pageTotal){
                        refresh.setEnableLoadmore(false);
                    }else {
                        refresh.setEnableLoadmore(true);
                    }
                    // After search results arrive, no tab is highlighted. Later search pages keep
                    // the class chosen when the search started.
                    myClassId=-2;
                    setClassify(allDesigner.designerClass);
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

    /**
     * Gson fills fields by name, so designerClass and desinger must match the response keys
     * exactly as spelled. The search screen reuses this class too.
     */
    public class AllDesigner   {
        public List<Designer_Index_Bean_Sjs_Class> designerClass;
        public MyDesigner desinger;
    }

    /**
     * Paging block of the response; only pageTotal and results are read on these screens.
     */
    public class MyDesigner   {
        public int pageTotal;
        public int page;
        public int start;
        public int end;
        public int total;
        public List<Designer_Index_Bean_Sjs> results;
    }
}
