/*
 * Shows a paged list of posts loaded from Contants.getDesignhesaidList in two modes chosen by type
 * ("" or "gz"), with pull-to-refresh and load-more paging. getHttpData sends page, a page size of
 * 10, type and status, then replaces or appends the adapter data depending on page, and rolls page
 * back when a load-more brings nothing. Each row can toggle a like through hesaidPrise, follow or
 * unfollow through designFollow, and open a detail or designer screen. Follow labels are kept per
 * row position in actionlist and cancelactionlist, which are cleared whenever the list is reloaded
 * from page 1. A receiver registered in onViewCreated and unregistered in onDestroy adds like and
 * comment deltas to the row last opened, tracked by clickPostion.
 */
package com.lorrenia.hzy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.Designer_Center_Activity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.Push_Article_Activity;
import com.lorrenia.hzy.activity.ZuoPin_InfoActivity;
import com.lorrenia.hzy.bean.ShopClassSubData;
import com.lorrenia.hzy.bean.TaSayBean;
import com.lorrenia.hzy.bean.TaSayListBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class CustomMade_MadeFragment extends BaseFragment {

    @ViewInject(R.id.refresh_custom_made)
    TwinklingRefreshLayout refresh_custom_made;
    @ViewInject(R.id.lv_custom_made)
    ListView lv_custom_made;
    @ViewInject(R.id.top_ll)
    LinearLayout top_ll;

    /**
     * Tag values that designFollow compares: ACTION for the action button shown when type is "",
     * ACTION_CANCEL for the cancel_action button shown when type is "gz".
     */
    private static int ACTION = 1;
    private static int ACTION_CANCEL = 2;
    /**
     * Row positions, stored as decimal strings such as "3", whose action button should read
     * "取消关注"; convert shows "   +关注  " for any position not in it, and designFollow adds or
     * removes a position on each successful tap.
     */
    private ArrayList<String> actionlist;
    /**
     * Row positions, as strings, whose cancel_action button should read "   +关注  " with the
     * textview_concer background; positions not listed get the "取消关注" label on bind.
     */
    private ArrayList<String> cancelactionlist;
    /**
     * One-based page number; onLoadMore raises it before requesting, and getHttpData's onFinished
     * lowers it again when that load-more brought nothing.
     */
    private int page = 1;
    List<String> list = new ArrayList<>();

    /**
     * Set by casting getActivity() in onViewCreated; used as the context for row intents and
     * avatar loading.
     */
    MainActivity mainActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_made_made, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the hosting activity is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        initView();
        // Created after initView so that adapter is already assigned when onReceive reads
        // adapter.mDatas and calls adapter.getItem.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast adds its deltas to the row last opened from this list; before a
                // row is clicked (clickPostion -1), or once the list is shorter, nothing is changed.
                if (clickPostion < 0 || clickPostion >= adapter.mDatas.size()) return;
                // Missing extras default to 0, so a broadcast that carries only one of the two
                // counts leaves the other count unchanged.
                int add = intent.getIntExtra("add", 0);
                int comment = intent.getIntExtra("comment", 0);
                TaSayBean item = adapter.getItem(clickPostion);
                item.prise_num+=add;
                item.comment_num+=comment;
                adapter.notifyDataSetChanged();
            }
        };
        // Registered on the activity, and onDestroy unregisters it from the same activity.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.lorrenia.hzy.tasay");
        getActivity().registerReceiver(receiver, filter2);
        
        
    }

    /**
     * -1 until a row is tapped; the row click listener stores that row's position, and the
     * receiver uses it to pick which item to update.
     */
    int clickPostion = -1;
    /**
     * "" for the find tab and "gz" for the action tab; sent as the request's type field, passed on
     * to ZuoPin_InfoActivity, and used in convert to choose which follow button rows show.
     */
    String type = "";

    private void initView() {
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refresh_custom_made.setHeaderView(headerView);
        refresh_custom_made.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Raised before the request; if the request fails or cannot be parsed, onFinished
                // lowers it again, so the next load-more asks for the same page.
                page++;
                myActivity.noReq = false;
                getHttpData();
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                page = 1;
                myActivity.noReq = false;
                // The stored positions refer to the list being replaced, so they are cleared
                // before page 1 reloads; otherwise follow labels from the old rows would appear on
                // new rows at the same positions.
                if (actionlist != null){
                    actionlist.clear();
                }
                if (cancelactionlist != null){
                    cancelactionlist.clear();
                }
                getHttpData();

            }
        });
        // The lists must exist before the adapter binds, because convert calls contains on both
        // for every row.
        actionlist = new ArrayList<>();
        cancelactionlist = new ArrayList<>();
        adapter = new AAComAdapter<TaSayBean>(myActivity, R.layout.item_design_tasay_action) {
            @Override
            public void convert(AAViewHolder holder, final TaSayBean mt) {
                ImageView view = holder.getImage(R.id.ta_say_img);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The image is screen width minus 20dp wide and three fifths of the screen width
                // tall; for example, a 1080px screen gives a height of 648px.
                layoutParams.width = AAMethod.getScreenWidth(myActivity) - DensityUtil.dip2px(20);
                layoutParams.height = AAMethod.getScreenWidth(myActivity) * 3 / 5;
                view.setLayoutParams(layoutParams);
                ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                // Only the first of the comma-separated paths is shown, prefixed with IMAGE_HOST;
                // for example, "a.jpg,b.jpg" loads IMAGE_HOST + "a.jpg". An empty imgs value hides
                // the image.
                if(!TextUtils.isEmpty(mt.imgs) && mt.imgs!=null){
                view.setVisibility(View.VISIBLE);
                String[] split = mt.imgs.split(",");
                    Tool.displayImage(Contants.IMAGE_HOST + split[0], view,R.drawable.default_tasay_img,getActivity());
                }else {
                    view.setVisibility(View.GONE);
                }

                //顶部 姓名信息
                ImageView head_img = holder.getImage(R.id.head_img);
                ImageView vip_img = holder.getImage(R.id.vip_img);
                holder.setText(R.id.name_tv, mt.name);
                holder.setText(R.id.title, mt.title);
                holder.setText(R.id.discrib, mt.content);
                holder.setText(R.id.message, "" + mt.comment_num);
                holder.setText(R.id.hint_good, "" + mt.prise_num);
                holder
                        .setText(R.id.design_trade, mt.rolename);
                // The role name picks the default avatar and the badge: the three named roles hide
                // the badge, and any other role gets the designer default with the badge shown,
                // whose image is set from rank only when rank is non-empty.
                if("普通用户".equals(mt.rolename)){
                    displayThreeHeadImg(mt.avatar, R.drawable.default_person, head_img);
                    vip_img.setVisibility(View.GONE);
                }else
                    if("企业用户".equals(mt.rolename)){
                        vip_img.setVisibility(View.GONE);
                        displayThreeHeadImg(mt.avatar, R.drawable.default_company, head_img);
                    }else
                        if("大客户".equals(mt.rolename)){
                            vip_img.setVisibility(View.GONE);
                            displayThreeHeadImg(mt.avatar, R.drawable.default_company, head_img);
                        }else {
                            displayThreeHeadImg(mt.avatar,R.drawable.default_designer, head_img);
                            vip_img.setVisibility(View.VISIBLE);
                            if (mt.rank != null && !TextUtils.isEmpty(mt.rank))
                                setImageVip(mt.rank, vip_img);
                        }
                holder.setText(R.id.time, AADate.getMDTStrFroDate(mt.create_date));
                // Only one of the two follow buttons is visible per row, chosen by the current
                // mode.
                if(type.equals("")){
                    holder.getView(R.id.action).setVisibility(View.VISIBLE);
                    holder.getView(R.id.cancel_action).setVisibility(View.GONE);
                }else {
                    holder.getView(R.id.action).setVisibility(View.GONE);
                    holder.getView(R.id.cancel_action).setVisibility(View.VISIBLE);
                }
                // Stores the tapped row's position so that a later broadcast updates that row's
                // counts.
                holder.getLine(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mainActivity, ZuoPin_InfoActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("id", mt.id);
                        clickPostion = holder.getPosition();
                        animStartActivity(intent);
                    }
                });
                // The position is captured at bind time. The follow handlers read
                // holder.getPosition() again when the button is tapped.
                final int position = holder.getPosition();
                // Captured so the like handler can write the new count straight into this row's
                // view without a rebind.
                final TextView textView = holder.getTextView(R.id.hint_good);
                holder.getView(R.id.hint_good).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hesaidPrise(mt.id,textView,mt);
                    }
                });
                holder.getView(R.id.designer_center).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mainActivity,Designer_Center_Activity.class);
                        intent.putExtra("UserId",mt.userId);
                        animStartActivity(intent);
                    }
                });

                holder.getView(R.id.action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        designFollow(mt.userId,ACTION,holder,R.id.action);
                    }
                });

                holder.getView(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        designFollow(mt.userId,ACTION_CANCEL,holder,R.id.cancel_action);
                    }
                });

                // Labels are set again from the lists on every bind because the views are reused
                // across positions; without this, a reused view would keep the label of the row it
                // showed before.
                if (actionlist.contains(""+position)){
                    holder.setText(R.id.action, "取消关注");
                }else
                {
                    holder.setText(R.id.action, "   +关注  ");
                }

                if (cancelactionlist.contains(""+position)){
                    holder.setText(R.id.cancel_action, "   +关注  ");
                    holder.getView(R.id.cancel_action).setBackgroundResource(R.drawable.textview_concer);
                }else
                {
                    holder.setText(R.id.cancel_action, "取消关注");

                }

            }

        };
        lv_custom_made.setAdapter(adapter);
        
       // The first load runs with page 1 and type "".
       getHttpData();


    }

    /**
     * An empty path shows the given drawable. A path starting with "http" is loaded as is, and any
     * other path is prefixed with IMAGE_HOST, so "u/1.png" loads IMAGE_HOST + "u/1.png". The
     * drawable is also passed as the fallback image to Tool.displayImage.
     */
    private void displayThreeHeadImg(String path,int drawable, ImageView head_img) {
        if (TextUtils.isEmpty(path)) {
            head_img.setImageResource(drawable);
        } else {
            if (path.startsWith("http")) {
                Tool.displayImage(path, head_img, drawable, mainActivity);
            } else {
                Tool.displayImage(Contants.IMAGE_HOST + path, head_img, drawable, mainActivity);
            }
        }
    }

    AAComAdapter<TaSayBean> adapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onViewCreated.
        getActivity().unregisterReceiver(receiver);
    }

    @Event(value = {R.id.find_tv,R.id.action_tv,R.id.pulish},type = View.OnClickListener.class)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.find_tv:
                top_ll.setBackgroundResource(R.drawable.sy_select);
                // A mode switch restarts at page 1 and clears the stored positions, since they
                // refer to the rows of the previous mode.
                if("gz".equals(type)){
                    type = "";
                    page = 1;
                    actionlist.clear();
                    cancelactionlist.clear();
                    getHttpData();
                }
                break;
            case R.id.action_tv:
                top_ll.setBackgroundResource(R.drawable.sy_norml);
                if("".equals(type)){
                    type = "gz";
                    page = 1;
                    actionlist.clear();
                    cancelactionlist.clear();
                    getHttpData();
                }
                break;
            case R.id.pulish:
                animStartActivity(Push_Article_Activity.class);
                break;
        }
    }
    private BroadcastReceiver receiver;
    /**
     * Posts hesaid_id with the stored user token. When the base callback reports no error, a msg
     * containing "点赞成功" raises prise_num by one and any other msg lowers it by one, and the count
     * is written into both the bean and the row's TextView; for example, 5 becomes 6 or 4.
     */
    public void hesaidPrise(String hesaid_id,final TextView tv,final TaSayBean mt) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("hesaid_id", hesaid_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Ahttp httpRequest = new Ahttp(myActivity, Contants.hesaid_prise, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        final JSONObject jsonObject = new JSONObject(responseInfo);
                        String msg = jsonObject.optString("msg");
                        if(msg.contains("点赞成功")){
                            mt.prise_num+=1;
                            tv.setText(""+mt.prise_num);
                        }else {
                            mt.prise_num-=1;
                            tv.setText(""+mt.prise_num);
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
    
    
    @Override
    public void onResume() {
        super.onResume();
    }

    public void getHttpData() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("page", page);
            // The page size is fixed at 10, and the server's pageTotal is compared with page below
            // to decide whether load-more stays enabled.
            ob.put("pageSize", 10);
            ob.put("type", type);
            ob.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Ahttp httpRequest = new Ahttp(myActivity, Contants.getDesignhesaidList, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            // Per-request flag that stays false when isError is set or parsing throws; onFinished
            // reads it to decide whether to roll page back.
            private boolean loaded;

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        TaSayListBean taSayListBean = AACom.getGson().fromJson(responseInfo, TaSayListBean.class);
                        // Page 1 replaces the rows, covering the first load, refresh and mode
                        // switch, while later pages are appended.
                        if (page == 1) {
                            adapter.resetData(taSayListBean.data.list);
                        } else {
                            adapter.addData(taSayListBean.data.list);
                        }
                        loaded = true;
                        // Load-more stops once the current page reaches pageTotal, which also
                        // covers pageTotal 0 for an empty result.
                        if (page >= taSayListBean.data.pageTotal) {
                            refresh_custom_made.setEnableLoadmore(false);
                        } else {
                            refresh_custom_made.setEnableLoadmore(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // For example, if a load-more for page 2 fails, page returns to 1 and the next
                // load-more asks for page 2 again; a failed page 1 is left as is, so page never
                // drops below 1.
                if (!loaded && page > 1) {
                    page--;
                }
                // Both indicators are stopped on every outcome, success or failure, so whichever
                // gesture started the request ends.
                refresh_custom_made.finishRefreshing();
                refresh_custom_made.finishLoadmore();
            }
        });
    }

    /**
     * Both follow and unfollow use the same design_follow endpoint, sending only follow_userId.
     * The position is read from the holder when the button is tapped. On success, tag picks which
     * button to update: its label flips based on the text it currently shows, the position is
     * added to or removed from the matching list, and a rebind then restores labels from the
     * lists.
     */
    public void designFollow(String follow_userId,final int tag,final AAViewHolder holder,final int id) {
        final int position = holder.getPosition();
        JSONObject ob = new JSONObject();
        try {
            ob.put("follow_userId", follow_userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Ahttp httpRequest = new Ahttp(myActivity, Contants.design_follow, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // In both branches the list membership toggles the same way; only the label
                    // and background written depend on the current text.
                    if (tag == ACTION_CANCEL){
                        String cancelactiontext = holder.getTextView(R.id.cancel_action).getText().toString();
                        if ("取消关注".equals(cancelactiontext)){
                            holder.setText(R.id.cancel_action, "   +关注  ");
                            holder.getView(R.id.cancel_action).setBackgroundResource(R.drawable.textview_concer);
                            if (cancelactionlist.contains(""+position)){
                                cancelactionlist.remove(""+position);
                            }else
                            {
                                cancelactionlist.add(""+position);
                            }

                        }else {
                            holder.setText(R.id.cancel_action, "取消关注");
                            holder.getView(R.id.cancel_action).setBackgroundResource(R.drawable.textview_concer);
                            if (cancelactionlist.contains("" + position)) {
                                cancelactionlist.remove("" + position);
                            } else {
                                cancelactionlist.add("" + position);
                            }
                        }

                    }else
                        if (tag == ACTION){
                            String actiontext = holder.getTextView(R.id.action).getText().toString();
                            if (!"取消关注".equals(actiontext)) {
                                holder.setText(R.id.action, "取消关注");
                                if (actionlist.contains("" + position)) {
                                    actionlist.remove("" + position);
                                } else {
                                    actionlist.add("" + position);
                                }

                            } else {
                                holder.setText(R.id.action, "   +关注  ");
                                if (actionlist.contains("" + position)) {
                                    actionlist.remove("" + position);
                                } else {
                                    actionlist.add("" + position);
                                }
                            }
                        }
                    // Rebinding makes convert set each row's labels again from actionlist and
                    // cancelactionlist.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Maps rank strings "1" to "16" to badge drawables, with "15" and "16" sharing one image; any
     * other value leaves the ImageView's current image unchanged.
     */
    private void setImageVip(String mt,ImageView image_vp) {
        switch (mt) {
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
     * Plain data holder with public fields and a package-private subData list. As a non-static
     * inner class, each instance needs an enclosing CustomMade_MadeFragment.
     */
    public class ShopClass {
        public int id;
        public String gcName;
        public String gcIcon;
        public String gcShow;
        public int gcParentId;
        public int gcSort;
        public String isRed;

        List<ShopClassSubData> subData;
    }
}
