/*
 * Shows a paged list of video lectures in a pull-to-refresh ListView and keeps each row's like and
 * comment counts current. Pull-down resets page to 1 and load-more raises it; both go through
 * reqData, whose callback replaces or appends adapter data and turns load-more on or off from the
 * server's pageTotal. Tapping a row opens Video_InfoActivity and records clickposition, which the
 * broadcast receiver later uses to apply like and comment changes to that same row. The
 * accelerometer listener for automatic fullscreen is registered in onResume and removed in
 * onPause, which also stops any playing video.
 */
package com.lorrenia.hzy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.Video_InfoActivity;
import com.lorrenia.hzy.adapter.VideoListAdapter;
import com.lorrenia.hzy.bean.VideoBean;
import com.lorrenia.hzy.bean.VideoListBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class DesignMadeFragment extends BaseFragment{
    @ViewInject(R.id.lv_custom_made)
    ListView lv_custom_made;
    @ViewInject(R.id.refresh_custom_made)
    TwinklingRefreshLayout refresh_custom_made;
    /**
     * Fullscreen listener from the video player library; it only receives accelerometer events
     * between onResume and onPause.
     */
    private JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;

    private SensorManager sensorManager;
    List<String> list=new ArrayList<String>();
    AAComAdapter<String> adapter;
    /**
     * One-based page number sent with each list request; load-more raises it before the request,
     * and a load-more that does not load lowers it again in onFinished.
     */
    int page=1;
    private VideoListAdapter adapterVideoList;
    MainActivity mainActivity;
    /**
     * Adapter position of the last row opened; it starts at 0 and is read by receiver2 to choose
     * which row the broadcast counts apply to.
     */
    int clickposition;
    /**
     * Registered through getActivity() rather than on the fragment, so it is removed explicitly in
     * onDestroy.
     */
    private BroadcastReceiver receiver2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container ,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_desgin, container , false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes MainActivity hosts this fragment; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back presses that reach this root view stop every video and are consumed by
                // returning true; repeats from a held key are ignored.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    JCVideoPlayer.releaseAllVideos();
                    return true;
                }
                return false;
            }
        });

        // initView must run before reqData because the request callback writes into
        // adapterVideoList and refresh_custom_made.
        initView();

        reqData();
    }
    private void initView(){
        GiftRefreshView headerView=new GiftRefreshView(myActivity);
        refresh_custom_made.setHeaderView(headerView);
        refresh_custom_made.setOverScrollRefreshShow(false);
        refresh_custom_made.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page is raised before the request; if nothing loads, onFinished steps it
                // back so the same page is requested next time.
                page++;
                myActivity.noReq=false;
                reqData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Restarting at page 1 makes the success handler replace the list instead of
                // appending to it.
                page=1;
                myActivity.noReq=false;
                reqData();
            }
        });
        adapterVideoList = new VideoListAdapter(getActivity());
        adapterVideoList.setOnHintGoodClickListener(new VideoListAdapter.OnHintGoodClickListener() {
            @Override
            public void onHintGoodClickListener(VideoBean videoBean, TextView tv) {
                // Like taps on a row arrive here with that row's bean and the TextView that shows
                // its count.
                hesaidPrise(videoBean,tv);
            }
        });
        lv_custom_made.setAdapter(adapterVideoList);
        // onResume reads both the manager and the listener; in the fragment lifecycle it runs
        // after onViewCreated has created them.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorEventListener=new JCVideoPlayer.JCAutoFullscreenListener();
        lv_custom_made.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoBean bean = (VideoBean) adapterVideoList.getItem(position);
                if(bean != null) {
                    Intent intent = new Intent(mainActivity, Video_InfoActivity.class);
                    intent.putExtra("videoId", bean.id);
                    intent.putExtra("position", position);
                    // Stored so a later broadcast from the detail screen can be applied to this
                    // row.
                    clickposition = position;
                    animStartActivity(intent);
                }
            }
        });

        // If initView runs again on the same fragment instance, for example after its view is
        // recreated, the earlier receiver is removed first so only one receiver applies each
        // broadcast.
        if (receiver2 != null) {
            getActivity().unregisterReceiver(receiver2);
        }
        receiver2 = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent intent) {
                // Missing extras default to 0 and leave the counts unchanged; for example add 1
                // and comment 2 turn a row with 10 likes and 4 comments into 11 and 6.
                int add = intent.getIntExtra("add", 0);
                int comment = intent.getIntExtra("comment", 0);
                VideoBean bean = (VideoBean) adapterVideoList.getItem(clickposition);
                bean.prise_num+=add;
                bean.comment_num+=comment;
                adapterVideoList.notifyDataSetChanged();
            }
        };
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.lorrenia.hzy.ishesaidPrise");
        getActivity().registerReceiver(receiver2, filter2);

    }
    @Override
    public void onResume() {
        super.onResume();
        Sensor accelerometerSensor  = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener,accelerometerSensor,SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorEventListener);
        // Playback is stopped whenever the fragment leaves the foreground, together with removing
        // the sensor listener.
        JCVideoPlayer.releaseAllVideos();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        getActivity().unregisterReceiver(receiver2);
    }
    /**
     * 获取数据
     */
    public void reqData(){
        // The request body carries the page number and a fixed page size of 10.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page",page);
            jsonObject.put("pageSize",10);
        }catch (Exception e){
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.getDesignLectureList, jsonObject.toString(), null);
        httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
            // Each reqData call builds a new callback, so this flag starts false for every request
            // and is set only after a successful response is parsed.
            boolean loaded;
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    VideoListBean videoListBean = AACom.getGson().fromJson(res, VideoListBean.class);
                    loaded = true;
                    if(page == 1){
                        // Page 1 comes from the first load or a pull refresh, so the list is
                        // replaced; later pages are appended.
                        adapterVideoList.resetData(videoListBean.data.list);
                    }else{
                        adapterVideoList.addData(videoListBean.data.list);
                    }
                    // Load-more turns off once page reaches pageTotal. With pageTotal 3, loading
                    // page 3 turns it off, and pages 1 and 2 keep it on.
                    if(page >= videoListBean.data.pageTotal){
                        refresh_custom_made.setEnableLoadmore(false);
                    }else{
                        refresh_custom_made.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Example: a load-more for page 3 that fails leaves loaded false, so page drops
                // back to 2 and the next load-more asks for 3 again; page 1 is never lowered.
                if(!loaded && page > 1){
                    page--;
                }
                // Both the refresh and the load-more indicators are closed here, whichever gesture
                // started the request.
                refresh_custom_made.finishRefreshing();
                refresh_custom_made.finishLoadmore();
            }
        });
    }

    //点击赞
    public void hesaidPrise(final VideoBean videoBean, final TextView tv){
        JSONObject ob = new JSONObject();
        try {
            ob.put("lecture_id",videoBean.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The saved user token is passed to Ahttp alongside a body holding only the lecture id.
        Ahttp httpRequest=new Ahttp(myActivity,Contants.lecture_prise,ob.toString(), SpUtils.getStr(myActivity,"userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if(!isError){
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        String msg = ob.optString("msg");
                        // The reply's msg sets the direction: text containing the like-success
                        // message adds one, and any other successful reply subtracts one.
                        if(msg.contains("点赞成功")){
                            videoBean.prise_num++;
                            // The bean is changed as well as the TextView, so the new count is
                            // kept when the row is rebound.
                            tv.setText(""+videoBean.prise_num);
                        }else{
                            videoBean.prise_num--;
                            tv.setText(""+videoBean.prise_num);
                        }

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
