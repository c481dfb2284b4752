/*
 * Shows the signed-in user's own published posts in a paged list with two tabs: the first requests
 * status "1" and the second requests status "3". initView wires up the title bar, the adapter,
 * pull-to-refresh and the tab listener. Each reload path (onResume, refresh, load more, tab
 * switch) sets page and status and then calls getData. getData posts those values with the stored
 * user id and merges the reply into the list the adapter renders. Each row can open a detail
 * screen or call deleteSs, which removes the row locally once the server answers ret 1.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.MinePublishBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.AppTitleBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description :作品-我发布的
 */
public class MinePublishActivity extends BaseFragmentActivity {

    private AppTitleBar mAtb;
    private RadioButton mRbPublishOne, mRbPublishTwo;
    private RadioGroup mRgPublish;
    private RecyclerView mRvPublishList;
    private SimpleAdapter<MinePublishBean> mAdapter;
    /**
     * Backing list shared with mAdapter. getData clears it on page 1 and appends to it otherwise,
     * and deleteSs removes from it; each change is followed by notifyDataSetChanged.
     */
    private ArrayList<MinePublishBean> list = new ArrayList<>();
    private TwinklingRefreshLayout mTelRefresh;
    /**
     * page starts at 1 and every full reload resets it to 1. total holds the server's pageTotal
     * from the last accepted response.
     */
    private int page = 1, pageSize = 10, total;
    private UserBean mUserBean;
    /**
     * Status sent with each list request, "1" for the first tab and "3" for the second. Row
     * binding also reads it to pick icons, colors and visibility.
     */
    private String status = "1";
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_publish);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the foreground, for example after publishing
        // or closing a detail page. It reloads from the first page with the current status.
        page = 1;
        getData();
    }

    private void initView() {
        // The user is parsed from the JSON stored under "userInfo". getData reads its id, so this
        // must run before the first request that onResume triggers.
        mUserBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        mAtb = findViewById(R.id.app_title_bar);
        mEmpty = findViewById(R.id.tv_empty);
        mTelRefresh = findViewById(R.id.tel_refresh);
        mAtb.setTitle("我发布的");
        TextView submitTv = mAtb.getAction();
        submitTv.setBackgroundResource(R.drawable.publish_edit);
        mAtb.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(Push_Article_Activity.class);
            }
        });

        mRbPublishOne = findViewById(R.id.rb_publish_one);
        mRbPublishTwo = findViewById(R.id.rb_publish_two);
        mRgPublish = findViewById(R.id.rg_publish);
        mRgPublish.setOnClickListener(this);
        mRvPublishList = findViewById(R.id.rv_publish_list);

        mRvPublishList.setLayoutManager(new LinearLayoutManager(this));
        mRvPublishList.setHasFixedSize(true);
        mAdapter = new SimpleAdapter<MinePublishBean>(this, list, R.layout.item_publish_layout) {

            @Override
            protected void onBindViewHolder(ViewHolder holder, MinePublishBean data) {
                // The left pane takes half the window width, and the image takes that half minus
                // Tool.dip2px of 15. On a 1080 px wide window the pane is 540 px.
                int width = Tool.getwindowWidth(MinePublishActivity.this);
                RelativeLayout mRelLeft = (RelativeLayout) holder.getView(R.id.rel_left);
                ViewGroup.LayoutParams relLp = mRelLeft.getLayoutParams();
                relLp.width = (int) (width / 2.0);
                mRelLeft.setLayoutParams(relLp);

                ImageView mIvPubImg = (ImageView) holder.getView(R.id.iv_publish_img);
                ViewGroup.LayoutParams ivLp = mIvPubImg.getLayoutParams();
                ivLp.width = (int) (width / 2.0 - Tool.dip2px(MinePublishActivity.this, 15));
                mIvPubImg.setLayoutParams(ivLp);

                // imgs holds a comma-separated list and only its first entry is shown. An entry
                // starting with http is used as is, and any other is prefixed with
                // Contants.IMAGE_HOST, so "a.jpg,b.jpg" loads IMAGE_HOST + "a.jpg". Rows with
                // empty imgs hide the image view.
                if (!TextUtils.isEmpty(data.imgs)) {
                    mIvPubImg.setVisibility(View.VISIBLE);
                    String s = data.imgs.split(",")[0];
                    Tool.displayImage(s.startsWith("http") ? s : Contants.IMAGE_HOST + s,
                            mIvPubImg, R.drawable.sbcj_pic, myActivity);
                } else {
                    mIvPubImg.setVisibility(View.GONE);
                }
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd");
                // create_date is passed to Date and shown as month and day with the "MM月dd"
                // pattern.
                Date d = new Date(data.create_date);
                holder.setText(R.id.tv_publish_time, sdf.format(d));
                holder.setText(R.id.tv_publish_title, data.title);
                holder.setText(R.id.tv_publish_content, data.content);

                TextView plTv = (TextView) holder.getView(R.id.tv_pl_num);
                //不通过，审核中或通过
                Drawable drawable = ContextCompat.getDrawable(myActivity, R.drawable.pinglun);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // The comment icon and text color follow the selected tab, not the row. With
                // status "1" the icon stays and the text uses pl_text; on the other tab the icon
                // is dropped and the text uses blue_wl.
                drawable = "1".equals(status) ? drawable : null;
                plTv.setCompoundDrawables(drawable, null, null, null);
                // A row status of "1" shows the comment count, "0" shows awaiting-review text, and
                // any other value shows review-not-passed text.
                plTv.setText("1".equals(data.status) ? data.comment_num + "" : "0".equals(data.status) ? "等待审核" : "审核未通过");
                int color = "1".equals(status) ? R.color.pl_text : R.color.blue_wl;
                plTv.setTextColor(ContextCompat.getColor(myActivity, color));

                TextView dzTv = (TextView) holder.getView(R.id.tv_dz_num);
                dzTv.setText(data.prise_num + "");
                // Like counts are visible only on the first tab.
                dzTv.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);

                holder.getView(R.id.tv_delete_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSs(data);
                    }
                });
                holder.getView(R.id.item_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(myActivity, ZuoPin_InfoActivity.class);
                        i.putExtra("type", "self");
                        // The detail screen gets type "self" and the post id as a string.
                        i.putExtra("id", data.id + "");
                        animStartActivity(i);
                    }
                });
            }
        };
        mRvPublishList.setAdapter(mAdapter);

        mTelRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh restarts at page 1, so the reply replaces the list instead of
                // extending it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load more advances page before requesting, so the reply is appended because page
                // is no longer 1.
                ++page;
                getData();
            }
        });

        mRgPublish.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_publish_one:
                        mRbPublishOne.setBackgroundResource(R.color.white);
                        mRbPublishTwo.setBackgroundResource(R.drawable.shape_gray_radius_left_bottom);
                        // Switching tabs clears the list immediately, so rows of the other status
                        // do not stay visible while the new page loads.
                        page = 1;
                        status = "1";
                        list.clear();
                        mAdapter.notifyDataSetChanged();
                        getData();
                        break;
                    case R.id.rb_publish_two:
                        mRbPublishOne.setBackgroundResource(R.drawable.shape_gray_radius_rigtht_bottom);
                        mRbPublishTwo.setBackgroundResource(R.color.white);
                        page = 1;
                        status = "3";
                        list.clear();
                        mAdapter.notifyDataSetChanged();
                        getData();
                        break;
                }
            }
        });
    }

    private void showEmpty() {
        // The empty view carries no text. It is visible only while the list holds no items after a
        // reply has been merged.
        mEmpty.setText("");
        mEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void getData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", String.valueOf(mUserBean.getId()));
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("page", page);
            jsonObject.put("status", status);
            // The requested status is captured so that the reply can be matched against the tab
            // that asked for it.
            final String reqStatus = status;
            Log.i("MinePublishActivity", "请求参数：" + jsonObject.toString());
            Ahttp httpRequest = new Ahttp(myActivity, Contants.getSsList,
                    jsonObject.toString(), SpUtils.getUserToken(myActivity));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("MinePublishActivity", "个人发布列表：" + res);
                    // A reply is dropped when the callback's isError flag is set or when the tab
                    // has changed since the request. Without the second check, a slow reply for
                    // the previous tab could fill the list after a switch.
                    if (!isError && reqStatus.equals(MinePublishActivity.this.status)) {
                        try {
                            JSONObject data = new JSONObject(this.data);
                            total = data.getInt("pageTotal");
                            // size is derived from pageTotal and pageSize. Load more stays enabled
                            // while page is not above size.
                            int size = (int) Math.ceil(total / pageSize);
                            String listStr = data.getString("list");
                            List<MinePublishBean> temp = new Gson().fromJson(listStr, new TypeToken<List<MinePublishBean>>() {
                            }.getType());
                            // A page 1 reply replaces the list, and later pages are added after
                            // the existing items.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(temp);
                            mTelRefresh.setEnableLoadmore(page > size ? false : true);
                            mAdapter.notifyDataSetChanged();
                            showEmpty();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Both the refresh and load-more indicators are stopped after every request,
                    // whichever gesture started it.
                    mTelRefresh.finishLoadmore();
                    mTelRefresh.finishRefreshing();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //删除说说
    private void deleteSs(final MinePublishBean minePublishBean) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The server identifies the post by hesaid_id, which carries the bean's id as a
            // string.
            jsonObject.put("hesaid_id", String.valueOf(minePublishBean.id));
            Ahttp httpRequest = new Ahttp(myActivity, Contants.deleteShuoShuo,
                    jsonObject.toString(), SpUtils.getUserToken(myActivity));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("MinePublishActivity", "删除说说：" + res);
                    if (!isError) {
                        try {
                            JSONObject resJson = new JSONObject(res);
                            // The row is removed only when ret is 1. The server's msg is toasted
                            // whenever the response parses and isError is not set.
                            if (resJson.getInt("ret") == 1) {
                                list.remove(minePublishBean);
                                mAdapter.notifyDataSetChanged();
                            }
                            AAToast.toastShow(myActivity, resJson.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
