/*
 * Shows a paged list of one user's fans, or of the users they follow, with a follow or unfollow
 * button on each row. Which list, whose list and which token are read from static fields of
 * ConcernFansActivity (TYPE, userId, userTk), so that activity must set them before getData runs.
 * getData posts the page request and fills `list`, replacing it on page 1 and appending otherwise.
 * designFollow posts the follow toggle, then either reloads page 1 (followed list) or flips the
 * row's flag locally (fans list).
 */
package com.lorrenia.hzy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.ConcernFansActivity;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.ConcernFanBean;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人粉丝与关注列表
 */

public class ConcernFansFragment extends BaseFragment{

    /**
     * Shown by showEmpty only while `list` is empty.
     */
    private TextView mEmpty;
    private TwinklingRefreshLayout mRefresh;
    private RecyclerView mRecyclerView;
    private SimpleAdapter<ConcernFanBean> mAdapter;
    /**
     * Rows bound by mAdapter: cleared by a page-1 reply, extended by later pages, and the adapter
     * is notified after each change.
     */
    private ArrayList<ConcernFanBean> list = new ArrayList<>();

    /**
     * Page requested next: reset to 1 on refresh, raised on load-more, and lowered again when that
     * request fails.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Holds the server's pageTotal, which getData treats as an item count and divides by pageSize.
     */
    private int total;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_concern_fans, container, false);
        mEmpty = (TextView) inflate.findViewById(R.id.tv_empty);
        mRefresh = (TwinklingRefreshLayout) inflate.findViewById(R.id.twl_refresh);
        mRecyclerView = (RecyclerView) inflate.findViewById(R.id.rv_concern_fan);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new SimpleAdapter<ConcernFanBean>(getActivity(), list, R.layout.item_concern_fan) {

            @Override
            protected void onBindViewHolder(ViewHolder holder, final ConcernFanBean data) {

                ImageView headImg = (ImageView) holder.getView(R.id.head_img);
                // A non-empty image path without an http prefix is joined to Contants.IMAGE_HOST;
                // an empty one loads the default image through Glide.
                String s = data.image;
                if (!TextUtils.isEmpty(s)){
                    String s1 = data.image;
                    String url = s1;
                    if (!data.image.startsWith("http")){
                        url = Contants.IMAGE_HOST + data.image;
                    }
                    Tool.displayImage(url,headImg,R.drawable.default_grid_img,myActivity);
                }else{
                    Glide.with(myActivity).load(R.drawable.default_grid_img).into(headImg);
                }
                holder.setText(R.id.name_tv, data.name);
                holder.setText(R.id.design_trade, data.rolename);

                ImageView imageVip = (ImageView) holder.getView(R.id.vip_img);
                // An empty rank is passed on as "0".
                Tool.setImageVip(TextUtils.isEmpty(data.rank) ? "0" : data.rank, imageVip);

                ImageView ivGender = (ImageView) holder.getView(R.id.iv_gender);
                ivGender.setImageResource("0".equals(data.sex) ? R.drawable.man :
                        "1".equals(data.sex)?R.drawable.man:R.drawable.woman);

                holder.setText(R.id.content_tv, "粉丝 " + data.vermicelliNum + " 关注 " + data.followNum + " 作品 " + data.des_num);
                boolean isFollow = data.isFollow;

                TextView textView = (TextView) holder.getView(R.id.cancel_action);
                //关注列表中，自己的条目不展示动作
                if (ConcernFansActivity.TYPE == 1){
                    // The button is hidden for the list owner's own row only in the followed list
                    // (TYPE 1). Integer.valueOf boxes data.userId, so equals matches only if
                    // ConcernFansActivity.userId holds an equal Integer.
                    textView.setVisibility(ConcernFansActivity.userId.equals(Integer.valueOf(data.userId)) ? View.GONE : View.VISIBLE);
                }
                // Button text and background follow isFollow: true shows the unfollow label with
                // cancel_action_bg, and false shows the follow label with action_bg; the text
                // color is the same in both cases.
                if (isFollow) {
                    //已关注  显示取消关注bg
                    textView.setText("取消关注");
                    textView.setTextColor(ContextCompat.getColor(myActivity, R.color.black_l));
                    textView.setBackgroundResource(R.drawable.cancel_action_bg);
                } else {
                    //未关注  显示关注bg
                    textView.setText("关注");
                    textView.setTextColor(ContextCompat.getColor(myActivity, R.color.black_l));
                    textView.setBackgroundResource(R.drawable.action_bg);
                }
                // Each tap posts designFollow for this row's bean, and the reply updates the list.
                holder.getView(R.id.cancel_action).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //调取关注／取消关注接口
                                designFollow(data);
                            }
                        }
                );
            }

        };
        mRecyclerView.setAdapter(mAdapter);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-down asks for page 1, and that reply clears `list`.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before the request; a failed reply lowers it again.
                page++;
                getData();
            }
        });
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    /**
     * Sets the message and shows it only when `list` has no rows, for example after a page-1 reply
     * with an empty list.
     */
    private void showEmpty() {
        mEmpty.setText("什么都没有哦");
        mEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Posts page, pageSize and the activity's userId to getDesignFans for TYPE 0 or to
     * getDesignFollowed otherwise, with ConcernFansActivity.userTk as the token.
     */
    public void getData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("userId", ConcernFansActivity.userId);
            Log.i("ConcernFansFragment","请求参数=" + (ConcernFansActivity.TYPE == 0 ?
                    Contants.getDesignFans : Contants.getDesignFollowed) + jsonObject.toString()
            +"__tk="+ConcernFansActivity.userTk);
            final Ahttp ahttp = new Ahttp(myActivity, ConcernFansActivity.TYPE == 0 ?
                    Contants.getDesignFans : Contants.getDesignFollowed,jsonObject.toString(),ConcernFansActivity.userTk);
            ahttp.send(new ArequestCallBack<String>(myActivity,ahttp){
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.i("ConcernFansFragment",(ConcernFansActivity.TYPE == 0? "个人粉丝列表" : "个人关注列表") + result+"***********");
                    if (!isError) {
                        try {
                            // The loading dialog is dismissed here, before parsing.
                            if(ahttp.loadingDialog != null){
                                ahttp.loadingDialog.dismiss();
                            }
                            // Parses the raw result string and reads pageTotal and list from its
                            // data object.
                            JSONObject object = new JSONObject(result);
                            JSONObject data = new JSONObject(object.getString("data"));
                            total = data.getInt("pageTotal");
                            // pageTotal is divided by pageSize and rounded up to a page count: 23
                            // with pageSize 10 gives 3, so the reply for page 3 turns load-more
                            // off.
                            int size = (int) Math.ceil(total / (double) pageSize);
                            String listStr = data.getString("list");
                            List<ConcernFanBean> temp = new Gson().fromJson(listStr,
                                    new TypeToken<List<ConcernFanBean>>() {
                                    }.getType());
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(temp);
                            // Load-more stays enabled while page < size.
                            mRefresh.setEnableLoadmore(page < size);
                            mAdapter.notifyDataSetChanged();
                            showEmpty();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply only updates the empty text; page is not rolled
                            // back here.
                            showEmpty();
                            Log.i("ConcernFansFragment", "JSONException:" + e.toString());
                        }
                    } else if (page > 1) {
                        // An error reply on a load-more page steps page back, so the next pull-up
                        // asks for that page again.
                        page--;
                    }
                }

                @Override
                public void onError(Throwable arg0, boolean arg1) {
                    super.onError(arg0, arg1);
                    // A failed request also steps a load-more page back and refreshes the empty
                    // text from the rows already present.
                    if (page > 1) {
                        page--;
                    }
                    showEmpty();
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Both indicators are stopped whatever the outcome.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the row's userId as follow_userId to the same design_follow endpoint for follow and
     * unfollow, using the logged-in user's stored token rather than userTk.
     */
    public void designFollow(final ConcernFanBean concernFanBean){
        JSONObject ob = new JSONObject();
        try {
            ob.put("follow_userId", concernFanBean.userId);//关注人id
        } catch (JSONException e) {
            // If put fails, the request is still sent, with an empty body object.
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.design_follow, ob.toString(), SpUtils.getStr(myActivity,
                "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity,ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if(!isError){
                    try {
                        JSONObject jO = new JSONObject(responseInfo);
                        String msg = jO.optString("msg");
                        if (ConcernFansActivity.TYPE == 1) {
                            //关注列表多了个取消关注功能，取消后需要重新请求
                            page = 1;
                            getData();
                        }else{
                            // The fans list does not refetch: the bean's flag is inverted and the
                            // rows are redrawn, so the button label changes at once.
                            concernFanBean.isFollow = !concernFanBean.isFollow;
                            mAdapter.notifyDataSetChanged();
                        }
                        // The server's msg, or an empty string when it is absent (optString), is
                        // toasted after either branch.
                        AAToast.toastShow(myActivity,msg);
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
}
