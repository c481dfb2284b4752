/*
 * Shows a pageable list of designers, optionally filtered by a class id from the intent, and lets
 * the user follow or unfollow each one. onCreate reads the intent, builds the list adapter and
 * loads page 1. Pull-to-refresh and load-more then change the shared page counter and call reqData
 * again, whose response either replaces or appends rows depending on that counter. Each row's
 * follow buttons call designFollow, which flips the bean's isfollow flag on success and redraws
 * the list. reqSearchData builds a similar request from a search text and the adapter's own page
 * counter.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Designer_Index_Bean_Sjs;
import com.lorrenia.hzy.bean.Designer_Index_Bean_Sjs_Class;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_designer_trade)
public class Designer_Trade_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;

    int gridWidth = 0;
    @ViewInject(R.id.lv_designer)
    ListView designerlistview;
    AAComAdapter<Designer_Index_Bean_Sjs> adapter;
    /**
     * Page sent by reqData, starting at 1. onRefresh resets it, onLoadMore advances it, and a
     * load-more that brings nothing moves it back in onFinished.
     */
    int page = 1;
    /**
     * Class filter from the intent's classId extra. It is -1 when the extra is absent, and then
     * reqData and reqSearchData send no classId.
     */
    private int myClassId;
    /**
     * Sent as searchContent by reqSearchData; nothing in this class assigns it.
     */
    public String strsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myClassId = getIntent().getIntExtra("classId", -1);
        String className = getIntent().getStringExtra("className");
        mTitleBar.setTitle(className);
        // initView must run before reqData, since the response handler writes into the adapter
        // created there.
        initView();
        reqData();
    }

    private void initView() {
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {

                // The page is advanced before the request so reqData sends the next page number;
                // onFinished undoes this if nothing loaded.
                page++;
                reqData();
                refresh.finishLoadmore();

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

                // Resetting to 1 makes the response replace the adapter's rows instead of
                // appending to them.
                page = 1;
                reqData();
                refresh.finishRefreshing();

            }
        });


        adapter = new AAComAdapter<Designer_Index_Bean_Sjs>(myActivity, R.layout.item_designer_list) {
            @Override
            public void convert(AAViewHolder holder, final Designer_Index_Bean_Sjs mt) {
                final ImageView imageView = holder.getImage(R.id.head_img);
                //头像
                if (TextUtils.isEmpty(mt.getImage())) {
                    imageView.setImageResource(R.drawable.default_designer);
                } else {
                    // Absolute URLs are used as given; any other path is treated as relative and
                    // prefixed with Contants.IMAGE_HOST.
                    if (mt.getImage().startsWith("http")) {
                        Tool.displayImage(mt.getImage(), imageView, R.drawable.default_designer, Designer_Trade_Activity.this);
                    } else {
                        Tool.displayImage(Contants.IMAGE_HOST + mt.getImage(), imageView, R.drawable.default_designer, Designer_Trade_Activity.this);
                    }
                }
                //vip等级
                ImageView image_vp = holder.getImage(R.id.vip_img);
                setImageVip(mt, image_vp);

                //名字
                holder.setText(R.id.name_tv, mt.getName());
                //角色
                holder.setText(R.id.design_trade, mt.rolename);

                //性别
                ImageView sex_img = holder.getImage(R.id.sex_img);
                // "0" hides the icon, while "1" and "2" show it and set the image. An empty or unknown
                // value leaves the view as it is.
                if (!TextUtils.isEmpty(mt.sex)) {
                    switch (mt.sex) {
                        case "0":
                            sex_img.setVisibility(View.INVISIBLE);
                            break;
                        case "1":
                            sex_img.setVisibility(View.VISIBLE);
                            sex_img.setImageResource(R.drawable.man);
                            break;
                        case "2":
                            sex_img.setVisibility(View.VISIBLE);
                            sex_img.setImageResource(R.drawable.woman);
                            break;
                    }
                }
                //内容
                holder.setText(R.id.content_tv, "粉丝 " + mt.vermicelliNum + "  关注 " + mt.followNum + "  作品" + mt.des_num);


                // isfollow decides which of the two buttons shows: followed rows show
                // cancel_action, others show action.
                if (mt.isfollow) {
                    holder.setVisiable(R.id.cancel_action, View.VISIBLE);
                    holder.setVisiable(R.id.action, View.GONE);
                } else {
                    holder.setVisiable(R.id.cancel_action, View.GONE);
                    holder.setVisiable(R.id.action, View.VISIBLE);
                }

                holder.getLine(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, Designer_Center_Activity.class);
                        // The user id is turned into a string with + "" and sent as a string extra
                        // under UserId.
                        intent.putExtra("UserId", mt.getUserId() + "");
                        animStartActivity(intent);
                    }
                });
                // Both buttons call designFollow with the same bean, and the request body is
                // identical for both, holding only follow_userId.
                holder.getView(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        designFollow(mt);
                    }
                });
                holder.getView(R.id.action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        designFollow(mt);
                    }
                });
            }
        };
        designerlistview.setAdapter(adapter);

    }


    // VIP图标
    private void setImageVip(Designer_Index_Bean_Sjs mt, ImageView image_vp) {
        // Maps rank strings 1 to 16 to badge drawables, with 15 and 16 sharing one; any other
        // value leaves the image as it was. rank must not be null, since a switch on a null String
        // throws NullPointerException.
        switch (mt.rank) {
            case "1":
                image_vp.setImageResource(R.drawable.vp_gray1);
                break;
            case "2":
                image_vp.setImageResource(R.drawable.vp_gray2);
                break;
            case "3":
                image_vp.setImageResource(R.drawable.vp_gray3);
                break;
            case "4":
                image_vp.setImageResource(R.drawable.vp_gray4);
                break;
            case "5":
                image_vp.setImageResource(R.drawable.vp_gray5);
                break;
            case "6":
                image_vp.setImageResource(R.drawable.vp_blue6);
                break;
            case "7":
                image_vp.setImageResource(R.drawable.vp_blue7);
                break;
            case "8":
                image_vp.setImageResource(R.drawable.vp_blue8);
                break;
            case "9":
                image_vp.setImageResource(R.drawable.vp_blue9);
                break;
            case "10":
                image_vp.setImageResource(R.drawable.vp_blue10);
                break;
            case "11":
                image_vp.setImageResource(R.drawable.vp_yellow11);
                break;
            case "12":
                image_vp.setImageResource(R.drawable.vp_yellow12);
                break;
            case "13":
                image_vp.setImageResource(R.drawable.vp_yellow13);
                break;
            case "14":
                image_vp.setImageResource(R.drawable.vp_yellow14);
                break;
            case "15":
            case "16":
                image_vp.setImageResource(R.drawable.vp_yellow15);
                break;
        }
    }

    /**
     * Posts the designer's user id to the follow endpoint with the stored user token. On a
     * response without error it flips designer.isfollow and calls notifyDataSetChanged, so that
     * row swaps its visible button.
     */
    public void designFollow(final Designer_Index_Bean_Sjs designer) {
        JSONObject ob = new JSONObject();
        // A JSONException here only leaves follow_userId out of the body; the request is still
        // sent.
        try {
            ob.put("follow_userId", designer.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.design_follow, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject o = new JSONObject(responseInfo);
                        String msg = o.optString("msg");

                        //切换关注状态并刷新列表
                        designer.isfollow = !designer.isfollow;
                        adapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * 请求接口
     */
    public void reqData() {
        // Builds the body from page and, when set, classId, then posts it to the designer list
        // endpoint. Whether the response uses resetData or addData is decided by the value of page
        // when the response arrives.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("page", page);
            if (myClassId > -1)
                jsonObject.put("classId", myClassId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.DesignerList, jsonObject.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            // Set only when a response without error is parsed; onFinished reads it to decide
            // whether to roll the page back.
            boolean loaded = false;

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    loaded = true;
                    // Parses the data field of the base callback, not the raw res string, into
                    // AllDesigner.
                    AllDesigner allDesigner = AACom.getGson().fromJson(data, AllDesigner.class);
                    List<Designer_Index_Bean_Sjs> list = allDesigner.desinger.results;
                    if (page == 1)

                    {
                        adapter.resetData(list);
                    } else {
                        adapter.addData(list);
                    }
                    // Load-more is turned off once page reaches pageTotal. For example, with
                    // pageTotal 3, pages 1 and 2 leave it on and page 3 turns it off.
                    if (page >= allDesigner.desinger.pageTotal) {
                        refresh.setEnableLoadmore(false);
                    } else {
                        refresh.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Both animations are ended whatever the outcome, since this callback cannot tell
                // whether it came from a refresh or a load-more.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                // A failed load-more gives back the page it advanced.
                if (!loaded && page > 1) {
                    // Example: page 3 fails, page drops back to 2, and the next load-more asks for
                    // page 3 again.
                    page--;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Sends searchContent, the adapter's nextpage as a string, and classId when set, to the same
     * list endpoint as reqData but without a user token.
     */
    public void reqSearchData() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("searchContent", strsearch);
            jsonObject.put("page", adapter.nextpage + "");
            if (myClassId > -1)
                jsonObject.put("classId", myClassId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.DesignerList, jsonObject.toString(), null);
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    System.out.println("结果----" + data);
                    AllDesigner allDesigner = AACom.getGson().fromJson(data, AllDesigner.class);

                    List<Designer_Index_Bean_Sjs> results = allDesigner.desinger.results;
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
     * Mirrors the list response body that reqData and reqSearchData parse with Gson; only
     * desinger.results and desinger.pageTotal are read here.
     */
    public class AllDesigner {
        public MyDesigner desinger;
        public List<Designer_Index_Bean_Sjs_Class> designerClass;
    }

    /**
     * Paging block of the response; reqData compares pageTotal with page to switch load-more on or
     * off.
     */
    public class MyDesigner {
        public List<Designer_Index_Bean_Sjs> results;
        public int total;
        public int page;
        public int start;
        public int end;
        public int pageTotal;
    }
}
