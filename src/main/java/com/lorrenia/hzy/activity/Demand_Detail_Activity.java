/*
 * Displays one custom order, identified by the "myId" extra, and lets a logged-in user whose role
 * starts with "1" start a bid. onCreate fetches the order detail once, while onResume refetches
 * the first page of bidders each time the screen comes to the foreground, including its first
 * showing, to update the avatar strip and the bidder counts. The detail response fills the header
 * and the attachment grid and is kept in a field that the grid's image click handler reads later.
 * Tapping tv_dzcp shows TuBiao_Dialog_Fragment, and this activity's SelectModeListener methods
 * then open either the article bid screen or PC_Dialog. A separate download path saves a server
 * file to the cache folder and then offers to open it.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrenia.hzy.ImageBrowse.BigImageActivity;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Attach_Bean;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Detail_Bean;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Detail_Dzlist;
import com.lorrenia.hzy.dialog.AALoadingDialog;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.dialog.AAShowDialog;
import com.lorrenia.hzy.dialog.PC_Dialog;
import com.lorrenia.hzy.fragment.TuBiao_Dialog_Fragment;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewCom;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.views.HorizontalListView;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_demand_detail)
public class Demand_Detail_Activity extends BaseFragmentActivity implements TuBiao_Dialog_Fragment.SelectModeListener {

    @ViewInject(R.id.img_product)
    ImageView img_product;

    @ViewInject(R.id.designer_hlist)
    HorizontalListView designer_hlist;

    @ViewInject(R.id.gridview)
    GridView gridview;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.trade)
    TextView trade;

    @ViewInject(R.id.caigouzhaobaio)
    TextView caigouzhaobaio;
    @ViewInject(R.id.gongqi)
    TextView gongqi;
    @ViewInject(R.id.zhaobiao_count)
    TextView zhaobiao_count;
    @ViewInject(R.id.img_vip)
    ImageView img_vip;
    @ViewInject(R.id.company)
    TextView company;
    @ViewInject(R.id.xq_content)
    TextView xq_content;
    @ViewInject(R.id.yusuan)
    TextView yusuan;

    @ViewInject(R.id.tv_dzcp)
    TextView tv_dzcp;
    @ViewInject(R.id.count_info)
    TextView count_info;
    @ViewInject(R.id.buy_img)
    ImageView buy_img;
    private AAComAdapter<Shop_Custom_Order_Detail_Dzlist> hl_adapter;
    private String myId;
    AALoadingDialog loadingDialog;
    AAComAdapter<Attach_Bean> adapter;
    private int gridW;
    private Shop_Custom_Order_Detail detail;
    String mystatus;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.getAction();
        myId=getIntent().getStringExtra("myId");
        // The value "demand" hides the bid button; any other value, including a missing extra,
        // keeps the button and swaps buy_img's background.
        String newDemand=getIntent().getStringExtra("newDemand");
        //判断是要竞标 还是悬赏
        if("demand".equals(newDemand)){
            tv_dzcp.setVisibility(View.GONE);
        }else {
            buy_img.setBackgroundResource(R.drawable.dollor);
        }
        // Three square grid cells share the screen width minus 50dp; for example, a 1080px screen
        // at density 3 gives (1080-150)/3 = 310px per side.
        gridW=(AAMethod.getScreenWidth(myActivity)-DensityUtil.dp2px(myActivity,50))/3;
        initView();
        initListener();
        initData();
    }

    private void setNetError() {

    }
    private void setShowData() {
        AAViewCom.getView(myActivity, R.id.line_net_error).setVisibility(View.GONE);
    }
    private void initView() {
        try {
            // The grid is made unfocusable so it does not take focus; an exception here is only
            // logged.
            gridview.setFocusable(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        //悬赏动态图像：
        hl_adapter = new AAComAdapter<Shop_Custom_Order_Detail_Dzlist>(this, R.layout.item_hori_img) {
            @Override
            public void convert(AAViewHolder holder, Shop_Custom_Order_Detail_Dzlist item) {
                ImageView image = holder.getImage(R.id.small_img);
                // 动态图像
                displayThreeHeadImg(item.avatar, R.drawable.default_designer, image);
            }
        };

        //设计详情：效果图列表：
        adapter = new AAComAdapter<Attach_Bean>(this, R.layout.item_grid_img) {
            @Override
            public void convert(final AAViewHolder holder, Attach_Bean item) {
                // The position is captured at each bind so the click opens the tapped image in the
                // full-screen viewer.
                final int position = holder.getPosition();
                ImageView image = holder.getImage(R.id.small_img);

                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                // Each cell is forced to a gridW square, overriding the size set in the item
                // layout.
                layoutParams.width=gridW;
                layoutParams.height=gridW;
                image.setLayoutParams(layoutParams);
                Tool.displayImage(Contants.IMAGE_HOST+item.getFile_path(), image, R.drawable.default_grid_img, Demand_Detail_Activity.this);
                holder.getView(R.id.small_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer receives the raw file paths from detail.bean, not the
                        // IMAGE_HOST-prefixed URLs used for the thumbnails, plus the index of the
                        // tapped cell.
                        List<Attach_Bean> attach = detail.bean.getAttach();
                        String[] urls =new String[attach.size()];
                        for (int i = 0; i < attach.size(); i++) {
                            urls[i]=attach.get(i).getFile_path();
                        }
                        Intent intent = new Intent(Demand_Detail_Activity.this, BigImageActivity.class);
                        intent.putExtra("image_urls", urls);
                        intent.putExtra("image_index", position);
                        startActivity(intent);
                    }
                });
            }
        };
        gridview.setAdapter(adapter);
        designer_hlist.setAdapter(hl_adapter);
    }

    private void initListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate on the first show and again on every return, so the bidder list
        // and counts refresh while the order detail does not.
        getShopCustomOrderPage();
    }

    public void initData() {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",myId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts {"id": myId} as the JSON body; a failure in put is only logged and leaves the
        // object empty.
        Ahttp ahttp=new Ahttp(myActivity,ConInterface.ShopCustomOrderDetail,jsonObject.toString(),null);
        ahttp.send(new ArequestCallBack<String>(myActivity,ahttp) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if(!isError){

                    // detail is kept in a field because the attachment click handler reads it
                    // later.
                    detail = AACom.getGson().fromJson(data, Shop_Custom_Order_Detail.class);

                    // An empty attachment list leaves the grid's previous contents in place.
                    if(detail.bean.getAttach().size()>0){
                        adapter.resetData(detail.bean.getAttach());
                    }
                    // Without a user name, the phone number is masked: "13812345678" keeps its
                    // first 3 characters and everything from index 7, giving "138****5678". A null
                    // phone or one shorter than 7 characters throws; the exception is logged and
                    // the name view is left as it was.
                    if(AACom.isEmpty(detail.bean.getUserName())){
                        try {
                            String myphone = detail.bean.getPhone();
                            myphone=myphone.substring(0,3)+"****"+ myphone.substring(7);
                            setStrToTv(R.id.name, myphone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        setStrToTv(R.id.name, detail.bean.getUserName());
                    }

                    setStrToTv(R.id.company, detail.bean.getOrderName());
                    setStrToTv(R.id.xq_content, "需求："+(detail.bean.getRemark()==null?"":detail.bean.getRemark()));
                    setStrToTv(R.id.yusuan, "预算："+AAMethod.get2price(detail.bean.getPrice()));
                    setStrToTv(R.id.gongqi,"工期："+ detail.bean.getCircle()+"天");

                    // The role is matched by its first character. The prefixes are distinct, so at
                    // most one branch runs; a role that matches none leaves the label empty and
                    // the avatar and VIP views untouched.
                    String strRole="";
                    if(detail.bean.getRole().startsWith("0") || detail.bean.getRole().startsWith("3") ){
                        strRole="普通用户";
                        img_vip.setVisibility(View.GONE);
                        displayThreeHeadImg(detail.bean.getAvatar(), R.drawable.default_person, img_product);
                    }
                    if(detail.bean.getRole().startsWith("1")){
                        strRole="设计师";
                        img_vip.setVisibility(View.VISIBLE);
                        displayThreeHeadImg(detail.bean.getAvatar(), R.drawable.default_designer, img_product);
                        // Only a role starting with "1" shows the rank badge, which setImageVip
                        // chooses from bean.rank.
                        setImageVip(detail.bean.rank, img_vip);
                    }
                    if(detail.bean.getRole().startsWith("2")){
                        strRole="企业用户";
                        displayThreeHeadImg(detail.bean.getAvatar(), R.drawable.default_company, img_product);
                        img_vip.setVisibility(View.GONE);
                    }
                    if(detail.bean.getRole().startsWith("4")){
                        strRole="大客户";
                        displayThreeHeadImg(detail.bean.getAvatar(), R.drawable.default_company, img_product);
                        img_vip.setVisibility(View.GONE);
                    }
                    // Type "0" shows the bond amount formatted by get2price with a currency
                    // suffix; every other type shows the tender label.
                    if(detail.bean.getType().equals("0")){
                        setStrToTv(R.id.caigouzhaobaio, "悬赏金："+AAMethod.get2price(detail.bean.getBond())+"元");
                    }else{
                        setStrToTv(R.id.caigouzhaobaio, "采购招标");
                    }
                    setStrToTv(R.id.trade,strRole);

                    mystatus = detail.bean.getStatus();//获取status
                    //get userId
                    userId = detail.bean.getUserId();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {
                super.onCancelled(cancelled);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }
    //新订单设计师动态图像
    public void getShopCustomOrderPage() {
        JSONObject jsonObject=new JSONObject();
        noReq=false;
        try {
            jsonObject.put("id",myId);
            // Always requests page 1, so the strip shows only the first page of bidders while the
            // counts show the full total.
            jsonObject.put("page",1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp ahttp=new Ahttp(myActivity,Contants.getShopCustomOrderPage,jsonObject.toString(),null);
        ahttp.send(new ArequestCallBack<String>(myActivity,ahttp) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if(!isError){
                    ShopCustom_Order_Page shopCustom_order_page = AACom.getGson().fromJson(data, ShopCustom_Order_Page.class);
                    hl_adapter.resetData(shopCustom_order_page.results);
                    shopCustom_order_page.results.size();

                    // Both count views read total from the page response, not the size of results.
                    setStrToTv(R.id.count_info, "已有"+shopCustom_order_page.total+"人参与投标");
                    setStrToTv(R.id.zhaobiao_count, shopCustom_order_page.total+"人参与投标");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {
                super.onCancelled(cancelled);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                super.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * An empty or null path shows the placeholder. A path starting with "http" is used as is, and
     * anything else gets IMAGE_HOST as a prefix; for example, "a/b.jpg" becomes IMAGE_HOST +
     * "a/b.jpg". The placeholder is also passed to Tool.displayImage as its default image.
     */
    private void displayThreeHeadImg(String photoPath, int drawble_id, ImageView head_img) {
        if(TextUtils.isEmpty(photoPath)){
            head_img.setImageResource(drawble_id);
        }else {
            if (photoPath.startsWith("http")) {
                Tool.displayImage(photoPath, head_img, drawble_id, this);
            } else {
                Tool.displayImage(Contants.IMAGE_HOST + photoPath, head_img, drawble_id, this);
            }
        }
    }

    /**
     * Ranks "1" to "16" map to badge images, with "15" and "16" sharing one; any other string
     * leaves the current image unchanged.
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
     * Downloads IMAGE_HOST + updateUrl into the cache folder under fileName while a loading dialog
     * shows the percent progress; on success, openChoice offers to open the file.
     */
    private void updateFile(String updateUrl, String fileName) {
        String localPath=AAPath.getCacheFilesPath()+File.separator+fileName;
        System.out.println("下载地址----------"+updateUrl);
        loadingDialog =new AALoadingDialog(myActivity);
        loadingDialog.setTitle("文件下载");
        loadingDialog.setMsg("正在下载，请稍后...\t\t0%");
        loadingDialog.show();
        RequestParams params=new RequestParams(Contants.IMAGE_HOST+updateUrl);
        params.setConnectTimeout(60000);
        // Auto-resume lets an interrupted download continue from the partial file. Auto-rename
        // allows the library to rename the saved file, so the File passed to onSuccess is the one
        // to use rather than localPath.
        params.setAutoResume(true);
        params.setAutoRename(true);
        params.setSaveFilePath(localPath);
        // The transfer runs on a priority executor with 2 threads.
        params.setExecutor(new PriorityExecutor(2, true));
        params.setCancelFast(true);
        x.http().get(params, new Callback.ProgressCallback<File>(){
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the dialog is dismissed and an alert is shown; onFinished then
                // dismisses the dialog as well.
                loadingDialog.dismiss();
                AAShowDialog.showAlert(myActivity, "下载失败");
            }
            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
            @Override
            public void onSuccess(File result) {
                openChoice(result);
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {// 下载进度
                // Progress is (100*current)/total in integer math; for example, 512 of 2048 bytes
                // gives 25%. Multiplying before dividing keeps the percentage from truncating to
                // 0.
                int tmp=(int)((100* current)/total);
                loadingDialog.setMsg("正在下载，请稍后...\t\t"+tmp+"%");
            }
            @Override
            public void onStarted() {
            }
            @Override
            public void onWaiting() {
            }
        });
    }

    public void openChoice(final File file) {
        final AAMyAlertDialog myAlertDialog=new AAMyAlertDialog(myActivity);
        // The message shows the shortened location produced by getShowPath.
        myAlertDialog.setMessage("文件已下载，位置："+getShowPath(file.getPath()));
        myAlertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertDialog.dismiss();
            }
        });
        myAlertDialog.setPositiveButton("打开文件", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertDialog.dismiss();
                openFile(file);
            }
        });
        myAlertDialog.show();
    }
    public String getShowPath(String path){
        try {
            // Keeps the path from the first occurrence of that folder name and adds a root label
            // in front. If the name is absent, indexOf returns -1, substring throws, and the full
            // path is returned unchanged.
            path="根目录"+File.separator+path.substring(path.indexOf("HengZhiYuan"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return path;
    }
    /**
     * 打开文件
     */
    public void openFile(File file) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置intent的Action属性
            intent.setAction(Intent.ACTION_VIEW);
            // The MIME type decides which apps can handle the VIEW intent; when none can,
            // startActivity throws and the toast reports that no app can open the file.
            String type = AAMethod.getMIMEType(file);
            // 设置intent的data和Type属性。
            intent.setDataAndType(/* uri */Uri.fromFile(file), type);
            // 跳转
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AAToast.toastShow(myActivity, "没有可打开此文件的应用");
        }
    }

    @Event(type = View.OnClickListener.class, value = { R.id.tv_dzcp })
    private void getEvent(View view) {
        // super.onClick runs the base class's click handling before the bid logic.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_dzcp:
                // The login flag comes from SpUtils. A user who is not logged in goes to
                // LoginActivity, and a logged-in user whose role does not start with "1" gets a
                // toast; only the remaining users see the bid mode dialog.
                if(SpUtils.getBool(this,"is_login")){
                    if(SpUtils.getUserInfo(this).getRole().startsWith("1")){

                        TuBiao_Dialog_Fragment tuBiao_dialog_fragment = new TuBiao_Dialog_Fragment();
                        tuBiao_dialog_fragment.show(getFragmentManager(),"tuBiao_Dialog_Fragment");

                    }else{
                        AAToast.toastShow(this, "您不是设计师,无法投标");
                    }

                }else{
                    animStartActivity(LoginActivity.class);
                }
                break;
        }
    }

    @Override
    public void selectPhone() {
        Intent intent=new Intent(this,TuBiao_Article_Activity.class);
                intent.putExtra("dzId",myId);
                animStartActivity(intent);
    }

    @Override
    public void selecrtPc() {
        PC_Dialog pc_dialog = new PC_Dialog();
        pc_dialog.show(getFragmentManager(),"pc_dialog");
    }

    /**
     * Gson target for the detail response; dzList is parsed, but the bidder strip is filled from
     * the page request instead.
     */
    public class Shop_Custom_Order_Detail {
        public Shop_Custom_Order_Detail_Bean bean;
        public List<Shop_Custom_Order_Detail_Dzlist> dzList;
    }

    /**
     * Gson target for one page of bidders; only total and results are read here.
     */
    public class ShopCustom_Order_Page{
        public int end;

        public int page;

        public int pageSize;

        public int pageTotal;

        public int start;

        public int total;

        public List<Shop_Custom_Order_Detail_Dzlist> results;


    }



}
