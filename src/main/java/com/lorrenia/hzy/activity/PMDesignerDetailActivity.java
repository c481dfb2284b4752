/*
 * Shows one design work: its author's avatar, name, role, rank badge and introduction, plus a
 * three-column grid of draft images. The work id and two status strings arrive as Intent extras.
 * initView reads the extras, paints the status label from them with no network call, builds the
 * grid adapter over the shared list, and then calls getDetail. getDetail posts the id to the
 * DesignWorksDetail endpoint. When the reply is not an error, it is parsed into a WorkInfo, and
 * showDesignerInfo fills the header and appends the draft paths to list before redrawing the grid.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.WorkInfo;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.AppTitleBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设计的详细界面
 */
public class PMDesignerDetailActivity extends BaseFragmentActivity {

    private AppTitleBar mAppTitleBar;
    private ImageView mIvLogoName;
    private ImageView mIvCzz;
    private TextView mTvNiChen;
    private TextView mTvSjsName;
    private TextView tv_introduce;
    private RecyclerView mRvSjList;
    private TextView tv_state;
    //布局管理器
    private GridLayoutManager gridLayoutManager;
    //适配器
    private SimpleAdapter<String> mAdapter;
    //封装好图片集合
    private ArrayList<String> list = new ArrayList<>();
    //作品ID
    private int id;
    //状态
    private String extra;
    private String isBid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmdesigner_detail);
        initView();
    }

    private void initView() {
        // With no "id" extra this is 0, and that 0 is still sent to the server by getDetail.
        id = getIntent().getIntExtra("id", 0);
        extra = getIntent().getStringExtra("extra");
        isBid = getIntent().getStringExtra("isBid");
        mAppTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);
        mAppTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvLogoName = (ImageView) findViewById(R.id.iv_logo_name);
        mIvCzz = (ImageView) findViewById(R.id.iv_czz);
        mTvNiChen = (TextView) findViewById(R.id.tv_ni_chen);
        mTvSjsName = (TextView) findViewById(R.id.tv_sjs_name);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        mRvSjList = (RecyclerView) findViewById(R.id.rv_sj_list);
        tv_state = (TextView) findViewById(R.id.tv_state);
        // The status label depends only on the Intent extras, so it is painted before the request
        // and stays the same whatever the server returns.
        showState();
        mAppTitleBar.setOnClickListener(this);
        //设置固定大小
        mRvSjList.setHasFixedSize(true);
        //创建布局管理器
        gridLayoutManager = new GridLayoutManager(myActivity, 3);
        //设置布局管理器
        mRvSjList.setLayoutManager(gridLayoutManager);
        //创建适配器
        mAdapter = new SimpleAdapter<String>(myActivity, list, R.layout.item_zuo_pin_layout) {
            @Override
            protected void onBindViewHolder(ViewHolder holder, String data) {
                int width = Tool.getwindowWidth(myActivity);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_grid_item);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Square cells: screen width less 40dp of spacing, split in three. For example,
                // 1080px wide at a 3x density gives (1080 - 120) / 3 = 320px per side.
                layoutParams.width = (width - Tool.dip2px(myActivity, 40)) / 3;
                layoutParams.height = (width - Tool.dip2px(myActivity, 40)) / 3;
                imageView.setLayoutParams(layoutParams);
                // An empty path shows the default grid image instead of making a request.
                if (TextUtils.isEmpty(data)) {
                    Glide.with(myActivity).load(R.drawable.default_grid_img).into(imageView);
                } else {
                    // Relative paths get Contants.IMAGE_HOST prepended; anything starting with
                    // "http", https included, loads as is. Reassigning data only changes this
                    // local copy, not the list entry.
                    if (!data.startsWith("http")) {
                        data = Contants.IMAGE_HOST + data;
                    }
                    Glide.with(myActivity)
                            .load(data)
                            .error(R.drawable.default_grid_img)
                            .placeholder(R.drawable.default_grid_img)
                            .into(imageView);
                }
            }
        };
        mRvSjList.setAdapter(mAdapter);
        getDetail();
    }

    /**
     * 读取状态
     */
    private void showState() {
        // Mapping: "2" with isBid "1" shows 同意, "2" with any other isBid shows 未中标 on a gray
        // background, "3" or "wc" shows 已完成, and "jx" shows 已投标. Any other extra leaves the label
        // as the layout set it. The values are distinct, so at most one branch applies.
        if ("2".equals(extra)) {
            if ("1".equals(isBid)) {
                tv_state.setText("同意");
            } else {
                tv_state.setText("未中标");
                tv_state.setBackgroundResource(R.drawable.gray_bg11100);
            }
        }
        if ("3".equals(extra) | "wc".equals(extra)) {
            tv_state.setText("已完成");
            tv_state.setBackgroundResource(R.drawable.gray_bg11100);
        }
        if ("jx".equals(extra)) {
            tv_state.setText("已投标");
            tv_state.setBackgroundResource(R.drawable.gray_bg11100);
        }
    }

    /**
     * 访问服务器
     */
    private void getDetail() {
        try {
            JSONObject j = new JSONObject();
            j.put("id", id);
            // Request body is just {"id": id}.
            Ahttp ahttp = new Ahttp(myActivity, ConInterface.DesignWorksDetail, j.toString(), "");
            ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("PMDesignerDetail", res);
                    // isError and data are filled in by the base callback's onSuccess, which is
                    // why super.onSuccess runs first.
                    if (!isError) {
                        WorkInfo workInfo = AACom.getGson().fromJson(data, WorkInfo.class);
                        showDesignerInfo(workInfo);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充数据
     */
    private void showDesignerInfo(WorkInfo workInfo) {
        // The avatar uses the same empty-or-relative URL rules as the grid cells.
        String image = workInfo.avatar;
        if (TextUtils.isEmpty(image)) {
            Glide.with(myActivity).load(R.drawable.default_grid_img).into(mIvLogoName);
        } else {
            if (!image.startsWith("http")) {
                image = Contants.IMAGE_HOST + image;
            }
            Glide.with(myActivity)
                    .load(image)
                    .error(R.drawable.default_grid_img)
                    .placeholder(R.drawable.default_grid_img)
                    .into(mIvLogoName);
        }

        mTvNiChen.setText(workInfo.userName);
        mTvSjsName.setText(workInfo.rolename);
        tv_introduce.setText(workInfo.introduce);
        // The VIP badge shows the designer's rank beside the avatar.
        Tool.setImageVip(workInfo.rank, mIvCzz);
        // String.split drops trailing empty pieces and the loop skips inner ones, so
        // "a.jpg,,b.jpg," yields two grid entries. The entries are appended, not replacing what
        // list already holds.
        String[] split = workInfo.designDraft.split(",");
        for (String s : split) {
            if (!TextUtils.isEmpty(s)) {
                list.add(s);
            }
        }
        // The grid is redrawn only once, after every path has been added.
        mAdapter.notifyDataSetChanged();
    }
}
