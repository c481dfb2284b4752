/*
 * Shows a paged grid of design works under a row of category tabs, both loaded from the
 * DesignWorksList request. onCreate sizes each cell, builds the adapter and the pull-to-refresh
 * listeners, then asks for page one. Each successful response either replaces or appends the
 * adapter data, depending on adapter.nextpage. It also turns load-more on or off against pageTotal
 * and rebuilds the tabs from the returned categories. The fields adapter.nextpage and mystyle
 * carry the current page and the selected category between the refresh listener, the tab clicks
 * and reqData.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Designer_Index_Bean_Sjszp;
import com.lorrenia.hzy.bean.Designer_Works_Style;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 查看全部案例
 *
 */
@ContentView(R.layout.activity_designer_case)
public class Designer_Case_Activity extends BaseFragmentActivity {


    @ViewInject(R.id.gridview)
    GridView gridview;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    @ViewInject(R.id.line_tab)
    LinearLayout line_tab;

    AAComAdapter<Designer_Index_Bean_Sjszp> adapter;
    int gridWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cells are square, a third of the screen width after 50dp is removed. For example, on a
        // 1080px screen at density 3, 50dp is 150px, so each cell is (1080 - 150) / 3 = 310px.
        gridWidth = (AAMethod.getScreenWidth(myActivity) - DensityUtil.dip2px(50)) / 3;
        initView();
        initListener();
        reqData();
    }

    private void initView() {
        try {
            gridview.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Load-more stays off until a response shows that a further page exists.
        refresh.setEnableLoadmore(false);
        adapter = new AAComAdapter<Designer_Index_Bean_Sjszp>(myActivity,
                R.layout.fragment_find_designer_case_item) {

            @Override
            public void convert(AAViewHolder holder, final Designer_Index_Bean_Sjszp mt) {
                ImageOptions imageOptions;
                // Fixes the decode size to the cell square and uses the default image while
                // loading and on failure.
                imageOptions = new ImageOptions.Builder()
                        .setSize(gridWidth, gridWidth)
                        .setLoadingDrawableId(R.drawable.default_image)
                        .setFailureDrawableId(R.drawable.default_image)// 加载失败图片
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .build();
                try {
                    ImageView imageView = holder.getImage(R.id.iv_des_good);
                    // Overrides the item layout so the image view is a gridWidth square, matching
                    // the decode size set above.
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = gridWidth;
                    layoutParams.height = gridWidth;
                    imageView.setLayoutParams(layoutParams);
                    // Image paths from the server are joined onto IMAGE_HOST.
                    x.image().bind(imageView, Contants.IMAGE_HOST + mt.getImage(), imageOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.setText(R.id.tv_des_good_name,
                        mt.getWorksName());
                holder.setText(R.id.tv_des_name, "设计者：" + mt.getUserName());
                // The item layout is shared, and its style label is hidden in this list.
                holder.getTextView(R.id.tv_style_name).setVisibility(View.GONE);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(myActivity, CustomMade_Product_Show_New_Demand_Activity.class);
                        // The work id is passed as a string extra under "myId".
                        intent.putExtra("myId", "" + mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        gridview.setAdapter(adapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page is raised before the request is sent; onFinished lowers it again if
                // this page fails to load.
                adapter.nextpage++;
                noReq = false;
                reqData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Going back to page 1 makes onSuccess replace the grid instead of appending to
                // it.
                adapter.nextpage = 1;
                noReq = false;
                reqData();
            }
        });
    }

    /**
     * 监听
     */
    private void initListener() {
    }

    public void reqData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The page number is sent as a string. classId is added only when a real category is
            // chosen, because -1 stands for "全部".
            jsonObject.put("page", "" + adapter.nextpage);
            if (mystyle != -1) {
                jsonObject.put("classId", mystyle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The requested page is captured so onFinished can tell whether nextpage has moved since
        // this request, through a refresh or a tab click.
        final int page = adapter.nextpage;
        Ahttp request = new Ahttp(myActivity,
                ConInterface.DesignWorksList, jsonObject.toString(), null);

        request.send(new ArequestCallBack<String>(myActivity, request) {
            // Set only after a response parses without error; onFinished reads it to decide on the
            // rollback.
            boolean loaded = false;

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // isError and data are read only after super.onSuccess has handled res.
                if (!isError) {
                    System.out.println("结果----" + data);
                    AllCase allCase = AACom.getGson().fromJson(data, AllCase.class);
                    List<Designer_Index_Bean_Sjszp> list = allCase.works.results;
                    if (adapter.nextpage == 1) {
                        adapter.resetData(list);
                    } else {
                        adapter.addData(list);
                    }
                    // For example, with pageTotal 3, pages 1 and 2 leave load-more on, and
                    // reaching page 3 turns it off.
                    if (adapter.nextpage == allCase.works.pageTotal) {
                        refresh.setEnableLoadmore(false);
                    } else {
                        refresh.setEnableLoadmore(true);
                    }

                    // The tabs are rebuilt on every successful response, including load-more
                    // pages.
                    setClassify(allCase.designClass);
                    loaded = true;

                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Both spinners are stopped whichever gesture started the request, and on failure
                // too.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                // A failed later page is asked for again on the next load more.
                if (!loaded && page > 1 && adapter.nextpage == page) {
                    // Page 1 is never rolled back, and no rollback happens when a refresh or tab
                    // click has already reset nextpage.
                    adapter.nextpage--;
                }
            }
        });
    }


    /**
     * These fields are rebuilt by setClassify. While the tabs are filled, index advances in step
     * with i, so both address the same slot.
     */
    TextView[] classifyText;
    Designer_Works_Style selected = null;
    int index = 0;

    public void setClassify(final List<Designer_Works_Style> styles) {
        Designer_Works_Style myall = new Designer_Works_Style();
        myall.setGcName("全部");
        myall.setId(-1);
        // Inserts a "全部" entry with id -1 at the front of the received list itself, so each tab
        // position matches its index in styles.
        styles.add(0, myall);
        line_tab.removeAllViews();
        index = 0;
        LayoutInflater factory = LayoutInflater.from(myActivity);
        classifyText = new TextView[styles.size()];
        for (int i = 0; i < styles.size(); i++) {
            View itemView = factory.inflate(R.layout.item_classify_two, null);
            classifyText[index] = (TextView) itemView.findViewById(R.id.name_tv);
            // The tag stores the position in styles, and the click handler reads it back.
            classifyText[index].setTag(i);
            classifyText[index].setText(styles.get(i).getGcName());
            line_tab.addView(itemView);
            // With no filter, only the first tab ("全部") is red. Otherwise, the tab whose id equals
            // mystyle is red.
            if (mystyle == -1) {
                if (i == 0) {
                    classifyText[i].setTextColor(getResources().getColor(R.color.red));
                } else {
                    classifyText[i].setTextColor(getResources().getColor(R.color.black_main));
                }
            } else {
                if (mystyle == styles.get(i).getId()) {
                    classifyText[i].setTextColor(getResources().getColor(R.color.red));
                } else {
                    classifyText[i].setTextColor(getResources().getColor(R.color.black_main));
                }
            }
            index++;
            classifyText[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int tag = (int) view.getTag();
                    selected = styles.get(tag);
                    mystyle = selected.getId();
                    // A new category starts again at page 1. The tab colours change at once, and
                    // the response later rebuilds the tabs again.
                    adapter.nextpage = 1;
                    reqData();
                    for (int j = 0; j < styles.size(); j++) {
                        if (j == tag) {
                            classifyText[j].setTextColor(getResources().getColor(R.color.red));
                        } else {
                            classifyText[j].setTextColor(getResources().getColor(R.color.black_main));
                        }
                    }
                }
            });


        }
    }

    /**
     * Gson target for the response data: the page of works plus the category list used for the
     * tabs.
     */
    public class AllCase {
        public Designer_Works works;
        public List<Designer_Works_Style> designClass;
    }

    /**
     * Page wrapper for the works; this activity reads only results and pageTotal.
     */
    public class Designer_Works {
        public List<Designer_Index_Bean_Sjszp> results;
        public int page;
        public int pageTotal;
        public int start;
        public int end;
        public int total;
    }

    /**
     * -1 means no category filter. Tab clicks set it, and reqData and setClassify read it.
     */
    private int mystyle = -1;
}
