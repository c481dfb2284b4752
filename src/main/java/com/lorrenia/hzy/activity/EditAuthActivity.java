/*
 * Lets the user view and submit an identity certification: name, phone, ID number, QQ, a payout
 * account, a role with an optional designer class, and one uploaded photo. onCreate builds the
 * fixed role list and fires two requests. One fills the designer class list; the other merges the
 * server's certification record into the "userInfo" JSON kept by SpUtils, after which refreshUi
 * redraws the form from it. Auth status drives the form: 0 and 3 leave the fields editable, and
 * other values show the stored data read-only. The role popup fills roleBean and classifyBean,
 * which checkAuth needs before submitAuth uploads mypath with the form and, on success, writes the
 * result back to "userInfo", shows a notice and closes the screen after two seconds.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.AddressBean;
import com.lorrenia.hzy.bean.DesignClassBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.dialog.AAShowDialog;
import com.lorrenia.hzy.dialog.ZZMyAlertDialog;
import com.lorrenia.hzy.fragment.Photo_Dialog_Fragment;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAImageUtil;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.Photo_Take_Util;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.wheel.LoopView;
import com.lorrenia.hzy.widget.wheel.OnItemSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_auth)
public class EditAuthActivity extends BaseFragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;
    @ViewInject(R.id.app_title_text)
    TextView app_title_text;
    @ViewInject(R.id.app_title_action)
    ImageView app_title_action;
    @ViewInject(R.id.top_bar)
    LinearLayout top_bar;
    @ViewInject(R.id.name_et)
    EditText    name_et;    // 姓名
    @ViewInject(R.id.phone_et)
    EditText    phone_et;   // 电话
    @ViewInject(R.id.ID_et)
    EditText    ID_et;      // 身份证
    /**
     * Declared as a TextView, not an EditText; its text comes from the stored account or from the
     * "no" extra returned for request 100.
     */
    @ViewInject(R.id.license_et)
    TextView  license_et; // 账号
    @ViewInject(R.id.qq_et)
    EditText  qq_et; // QQ
    @ViewInject(R.id.classic_tv)
    TextView  classic_tv;   // 编辑身份和分类
    /**
     * Read from the launching intent's "str" extra; refreshUi works from a local role taken from
     * the stored user record instead.
     */
    private String role;
    /**
     * noticePop is the post-submit notice and popupWindow the role picker; both restore the window
     * alpha through PopupDismissListener when dismissed.
     */
    private PopupWindow noticePop, popupWindow;
    private RelativeLayout layoutOne, layoutTwo;
    private TextView sureTv, cancelTv;
    private RelativeLayout.LayoutParams lps;
    private LoopView loopViewOne, loopViewTwo;
    /**
     * Current picks from the two wheels. roleBean stays null until the picker is opened, which
     * makes checkAuth refuse to submit, while a null classifyBean is sent as an empty classId.
     */
    private AddressBean roleBean, classifyBean;
    /**
     * roleList is built once in intiRoleList with the designer at index 1; classifyList is
     * appended to by the class request and stays empty if that request fails.
     */
    private ArrayList<AddressBean> roleList = new ArrayList<>(), classifyList = new ArrayList<>();
    @ViewInject(R.id.iv_license)
    ImageView iv_license;       // 营业执照/身份证
    @ViewInject(R.id.rl3)
    RelativeLayout rl3;         // 编辑机构名称
    @ViewInject(R.id.rl4)
    RelativeLayout rl4;         // 上传身份证/营业执照
    Photo_Dialog_Fragment photo_dialog_fragment;
    /**
     * Crop target and the file submitAuth uploads; it gets the same "-auth.jpg" name on every
     * photo pick.
     */
    private String mypath;
    /**
     * Random-named capture file in the cache directory; both paths go into the saved state so
     * onActivityResult still has them if the activity is recreated while the camera or gallery is
     * open.
     */
    private String cameraPath;
    @ViewInject(R.id.submit_tv)
    TextView submit_tv;         // 提交
    @ViewInject(R.id.rl5)
    RelativeLayout rl5;
    @ViewInject(R.id.all_activity)
    RelativeLayout relativeLayout;
    @ViewInject(R.id.rel_add_pic)
    RelativeLayout rel_add_pic;
    /**
     * Rebuilt from "userInfo" on every refreshUi; an empty store yields a fresh UserBean.
     */
    private UserBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
            mypath = savedInstanceState.getString("mypath");
        }
        role = getIntent().getStringExtra("str");
        top_bar.setBackgroundColor(getResources().getColor(R.color.top_title_bar_bg));
        app_title_text.setText("我的认证");
        // intiRoleList runs before any request so roleList is ready for the picker. The two
        // requests may complete in either order, and only getAuthInfo's success path calls
        // refreshUi, so until then the form shows its layout defaults.
        intiRoleList();
        getSjsClassify();   //获得设计师分类数据
        getAuthInfo();      //获得用户认证信息并刷新ui
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only drops the references; the delayed task in showNotice checks noticePop for null
        // before dismissing it.
        if (popupWindow != null)
            popupWindow = null;
        if (noticePop != null)
            noticePop = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
        outState.putString("mypath", mypath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 51, 52 and 53 form one chain: a camera shot or gallery pick is cropped into
        // mypath, and the crop result (53) shows that local file in rl4.
        if (resultCode == RESULT_OK) {
            if (requestCode == 51) {    //照相
                Photo_Take_Util.startPhotoZoom(myActivity, cameraPath, mypath);
            } else if (requestCode == 52) {     //相册
                // The gallery returns a content Uri. It is resolved to a file path and checked for
                // existence before cropping; otherwise a toast is shown and nothing is cropped.
                String absolutePath = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                if (absolutePath != null && new File(absolutePath).exists()) {
                    Photo_Take_Util.startPhotoZoomRz(myActivity, absolutePath, mypath);
                } else {
                    AAToast.toastShow(myActivity, "图片在本地不存在");
                }
            } else if (requestCode == 53) {     //从选取照片调过来了显示照片
                showAddPic(mypath, 0);
            }
        }
        // Request 100 is the account picker opened from license_et; its "no" extra becomes the
        // text sent as "account".
        if (resultCode == RESULT_OK && requestCode == 100) { // 添加银行卡
            String no = data.getStringExtra("no");
            license_et.setText(no);
        }
    }

    //根据保存的用户信息刷新界面
    public void refreshUi() {
        // The stored string is the JSON merged in getAuthInfo and submitAuth.
        if (TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))){
            mUserBean= new UserBean();
        }else{
            mUserBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        // Deletes the file at getPathLicensePhoto on every refresh; checkAuth tests that same path
        // before submitting.
        AAMethod.deleteFile(AAPath.getPathLicensePhoto());
        int status = mUserBean.getAuthStatus();
        final String role = mUserBean.getRole();
        Log.i("EditAuthActivity", "role________"+role);
        // Editing is allowed only for status 0 (not certified) and 3 (failed). For 1 and higher
        // values, every control is disabled, including iv_license and submit_tv. The `|` on two
        // booleans evaluates both sides and gives the same result as `||`.
        name_et.setEnabled(status == 0 | status == 3);
        phone_et.setEnabled(status == 0 | status == 3);
        ID_et.setEnabled(status == 0 | status == 3);
        qq_et.setEnabled(status == 0 | status == 3);
        classic_tv.setEnabled(status == 0 | status == 3);
        license_et.setEnabled(status == 0 | status == 3);
        iv_license.setEnabled(status == 0 | status == 3);
        submit_tv.setEnabled(status == 0 | status == 3);

        // Status 0 leaves the fields blank for a first entry; every other status fills them from
        // the stored record.
        if (status == 0) {// 0．未认证
            rl5.setBackgroundResource(R.drawable.relativity);  // 提交按钮
            submit_tv.setClickable(true);
            submit_tv.setText("提交");
        } else {
            name_et.setText(mUserBean.getContactUser());
            phone_et.setText(mUserBean.getPhone());
            ID_et.setText(mUserBean.getIdCard());
            qq_et.setText(mUserBean.getQq());
            license_et.setText(mUserBean.getAccount());
            // A role starting with "1" is the designer role: the class row is shown and its text
            // is the stored class name. Otherwise the label comes from "2".startsWith(role) and
            // "3".startsWith(role). Role "2" gives 企业用户, "3" gives 普通用户, and for example "4" falls
            // through to 大客户.
            rl3.setVisibility(role.startsWith("1") ? View.VISIBLE : View.GONE);  // 编辑身份和分类
            String str = role.startsWith("1")?mUserBean.getClassName()
                    :("2".startsWith(role))? "企业用户":("3".startsWith(role))? "普通用户" :"大客户";
            classic_tv.setText(str);
            // Status 3 gives 认证失败, 1 gives 认证中, and any other non-zero value gives 认证通过; only
            // status 3 keeps the clickable background.
            rl5.setBackgroundResource(status == 3 ? R.drawable.relativity : R.color.white);  // 提交按钮
            submit_tv.setText(status == 3 ? "认证失败" :
                    (status == 1) ? "认证中" : "认证通过");
            // 显示营业执照或者身份证
            String path = mUserBean.getLicenseImg()!=null?mUserBean.getLicenseImg():"";
            String fan_id = mUserBean.getIdCardImg()!=null?mUserBean.getIdCardImg():"";
            // Role "2" shows licenseImg and every other role shows idCardImg. Type 1 lets
            // showAddPic prefix the image host when the value is a relative path.
            String str_=!"2".equals(role)? fan_id:path;
            showAddPic(str_, 1);
        }
    }

    /**
     * xUtils binds these ids to getEvent. tv_sure and tv_cancel belong to the popup layout, whose
     * buttons get their own listeners in showPop.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.app_title_back, R.id.classic_tv, R.id.license_et,R.id.iv_license,R.id.submit_tv
                    ,R.id.tv_sure,R.id.tv_cancel})
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.app_title_back: // 左上
                animFinish();
                break;
            case R.id.classic_tv: // 编辑身份和分类
                showPop();
                break;
            case R.id.license_et: // 账号
                animStartActivityForResult(AddBankCardActivity.class, 100);
                break;
            case R.id.iv_license: // 营业执照或者身份证  选择照片
                photo_dialog_fragment = new Photo_Dialog_Fragment();
                // mypath gets the same name on every pick, while cameraPath adds a random int to
                // the date string so repeated shots go to different files.
                mypath = AAPath.getPhotoPath() + "-auth.jpg";
                photo_dialog_fragment.setUpdatePath(mypath);
                cameraPath = AAPath.getCacheFilesPath() + File.separator
                        + AADate.getDateStrName() + new Random().nextInt() + ".jpg";
                photo_dialog_fragment.setCameraPath(cameraPath);
                photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;
            case R.id.submit_tv: // 提交 认证
                checkAuth();
                break;
            default:
                break;
        }
    }

    // 显示营业执照，身份证 小图
    private void showAddPic(String uploadPath, int type) {

        // rel_add_pic takes the left half and the new image the right half, each screen width
        // minus 20 dp, halved. On a 1080 px screen where 20 dp is 60 px, both are (1080 - 60) / 2
        // = 510 px wide.
        RelativeLayout.LayoutParams lps2 = (RelativeLayout.LayoutParams) rel_add_pic.getLayoutParams();
        lps2.width = (AAMethod.getScreenWidth(myActivity) - AAMethod.dip2px(this, 20)) / 2;
        lps2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        rel_add_pic.setLayoutParams(lps2);

        // Each call adds another ImageView to rl4 without removing earlier ones, so a newer image
        // is drawn over the previous one, right-aligned and 150 dp high.
        ImageView image = new ImageView(this);
        rl4.addView(image);
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) image.getLayoutParams();
        lps.width = (AAMethod.getScreenWidth(myActivity) - AAMethod.dip2px(this, 20)) / 2;
        lps.height = AAMethod.dip2px(this, 150);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        lps.setMargins(0, 0, 2, 0);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setLayoutParams(lps);
        // An empty path, such as the "" that refreshUi passes when the stored image is null, shows
        // the default rectangle and stops.
        if (TextUtils.isEmpty(uploadPath)) {
            Glide.with(this).load(R.drawable.rect_default).into(image);
            return;
        }
        // Type 0 is a local crop path and is loaded as is. Type 1 is a server value, prefixed with
        // IMAGE_HOST unless it starts with "http", so "a/b.jpg" becomes IMAGE_HOST + "a/b.jpg".
        String str = type == 0 ? uploadPath : (!uploadPath.startsWith("http")) ? Contants.IMAGE_HOST + uploadPath : uploadPath;
        Glide.with(this).load(str).error(R.drawable.rect_default).placeholder(R.drawable.rect_default).into(image);
    }

    // 提交认证前检测
    private void checkAuth() {
        // Checks run in order and stop at the first failure with one toast. The order is: required
        // fields, an 11-character phone, the ID check (which returns "ok" or the message to show),
        // a chosen role, the license photo path, the uploaded photo file, and, for role "1", an
        // account other than the placeholder text.
        if (checkHaveEditEmpty(new Integer[]{R.id.name_et, R.id.phone_et, R.id.ID_et, R.id.qq_et}))
            AAToast.toastShow(myActivity, "姓名、电话、qq为必填项");
        else if (phone_et.getText().toString().length() != 11)
            AAToast.toastShow(myActivity, "电话号码格式不正确");
        else if (!Tool.IDCardValidate(ID_et.getText().toString()).equals("ok"))
            AAToast.toastShow(myActivity, Tool.IDCardValidate(ID_et.getText().toString()));
        else if (roleBean == null)
            AAToast.toastShow(myActivity, "请选择认证类型");
        else if (AAMethod.isFileExist(AAPath.getPathLicensePhoto()))  // 确定是否有营业执照
            AAToast.toastShow(myActivity, "请拍摄营业执照合影");
        else if (TextUtils.isEmpty(mypath) || !new File(mypath).exists()) // 确定是否有身份证
            AAToast.toastShow(myActivity, "请上传身份证合影");
        else if ("1".equals(roleBean.getArea_id()) && TextUtils.isEmpty(license_et.getText().toString()) |
                "支付宝账号/银行卡号".equals(license_et.getText().toString()))
            AAToast.toastShow(myActivity, "请填写收款账号");
        else {
            // In this dialog the positive button is labelled 取消 and only dismisses; the negative
            // one, 确认, dismisses and then calls submitAuth.
            final ZZMyAlertDialog dialog = new ZZMyAlertDialog(this);
            dialog.setMessage("是否认证？");
            dialog.setPositiveButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setNegativeButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    submitAuth();
                }
            });
            dialog.show();
        }
    }

    // 提交认证 将图片路径和参数传出去
    private void submitAuth() {
        JSONObject ob = new JSONObject();
        try {
            // Role falls back to "3" and classId to "" when nothing was picked.
            ob.put("role", (roleBean != null) ? roleBean.getArea_id() : "3");
            ob.put("name", getStrFrEdit(R.id.name_et));
            ob.put("phone", getStrFrEdit(R.id.phone_et));
            ob.put("qq", getStrFrEdit(R.id.qq_et));
            ob.put("idCard", getStrFrEdit(R.id.ID_et));
            ob.put("account", license_et.getText().toString());
            ob.put("classId", (classifyBean != null) ? classifyBean.getArea_id() : "");
            System.out.println("上传信息：" + ob);
            Ahttp httpRequest = new Ahttp(myActivity, ConInterface.AuthUser,
                    ob.toString(), SpUtils.getUserToken(myActivity));
            // Marks the request as multipart so the image at mypath is sent as "file" alongside
            // the JSON.
            httpRequest.hasFile();
            httpRequest.addFile("file", mypath);
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String responseInfo) {
                    super.onSuccess(responseInfo);
                    Log.i("EditAuthActivity", "提交认证返回信息："  + responseInfo);
                    // isError and data are read after super.onSuccess has handled the raw
                    // response; data is the payload merged below.
                    if (!isError) {
                        try {
                            JSONObject res = new JSONObject(responseInfo);
                            // ret 1 means accepted: the notice is shown first, then the returned
                            // fields overwrite the stored record. getString throws when a key is
                            // missing, which skips the save and the EventBus post, but the notice
                            // still closes the activity.
                            if (res.getInt("ret") == 1) {
                                showNotice();   // 显示我们的认证已提交
                                JSONObject object = new JSONObject(SpUtils.getStr(myActivity, "userInfo"));
                                JSONObject ob = new JSONObject(data);
                                object.put("authStatus", ob.getString("authStatus"));
                                object.put("role", ob.getString("role"));
                                object.put("phone", ob.getString("phone"));
                                object.put("idCard", ob.getString("idCard"));
                                object.put("account", ob.getString("account"));
                                object.put("qq", ob.getString("qq"));
                                // idCardImg is copied from the stored record into itself, so it
                                // keeps the value from the last getAuthInfo; licenseImg is
                                // replaced only when the server sends a non-empty one.
                                object.put("idCardImg", object.getString("idCardImg"));
                                object.put("className", ob.getString("className"));
                                object.put("rank", ob.getString("rank"));
                                if(!TextUtils.isEmpty(ob.getString("licenseImg")))
                                    object.put("licenseImg", ob.getString("licenseImg"));
                                SpUtils.setStr(myActivity, "userInfo", object.toString());
                                // Subscribers to String events on the default EventBus receive
                                // "RefreshAuthState" once the new record is saved.
                                EventBus.getDefault().post("RefreshAuthState");

                            }else {
                                // Any other ret shows the server's msg in an alert.
                                AAShowDialog.showAlert(myActivity,res.getString("msg"));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            Log.i("Tag",e.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("EditAuthActivity", "Exception"  + e.toString());
        }
    }

    // 获取用户认证信息
    public void getAuthInfo(){
        JSONObject jsonObject = new JSONObject();
        Ahttp httpRequest = new Ahttp(myActivity, Contants.AUTH_INFO,
                jsonObject.toString(), SpUtils.getStr(myActivity,"userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.i("EditAuthActivity", "获取个人认证信息:" + responseInfo);
                if (!isError) {
                    try {
                        // Starts from the stored record, or "{}" if there is none, so the server
                        // fields are merged without dropping keys this screen does not touch.
                        JSONObject object = new JSONObject(
                         (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo")) ? SpUtils.getStr(myActivity,
                                "userInfo") : "{}"));
                        JSONObject ob = new JSONObject(data);
                        object.put("role", ob.getString("role"));
                        // authStatus is stored as a number, which refreshUi reads back as an int
                        // through getAuthStatus.
                        object.put("authStatus", ob.getInt("authStatus"));
                        object.put("contactUser", ob.getString("contactUser"));
                        object.put("contactPhone", ob.getString("contactPhone"));
                        object.put("idCard", ob.getString("idCard"));
                        object.put("account", ob.getString("account"));
                        object.put("className", ob.getString("className"));
                        object.put("qq", ob.getString("qq"));
                        object.put("idCardImg", ob.getString("idCardImg"));
                        object.put("licenseImg", ob.getString("licenseImg"));
                        SpUtils.setStr(myActivity, "userInfo", object.toString());
                        // Reached only when every key is present; a JSONException leaves both the
                        // store and the UI unchanged.
                        refreshUi(); //刷新UI
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The order matters: index 1 is the designer ("1"), which setRole picks by default and the
     * wheel listener uses to show the class wheel.
     */
    private void intiRoleList() {
        AddressBean addressBean1 = new AddressBean();
        addressBean1.setArea_name("普通用户");
        addressBean1.setArea_id("3");
        roleList.add(addressBean1);
        AddressBean addressBean2 = new AddressBean();
        addressBean2.setArea_name("设计师");
        addressBean2.setArea_id("1");
        roleList.add(addressBean2);
        AddressBean addressBean3 = new AddressBean();
        addressBean3.setArea_name("企业用户");
        addressBean3.setArea_id("2");
        roleList.add(addressBean3);
    }

    // 获得设计师分类数据
    public void getSjsClassify() {
        JSONObject ob = new JSONObject();
        // Sent with an empty token.
        Ahttp httpRequest = new Ahttp(this, Contants.DESIGN_CLASS,
                ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(this, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.i("EditAuthActivity", "获取设计师二级分类:" + responseInfo);
                if (isError)
                    return;
                try {
                    // Each item becomes an AddressBean with id as area id and class_name as name,
                    // so both wheels share one item type. Items are only appended; an error
                    // response leaves the list as it was.
                    JSONArray jsonArray = (JSONArray) new JSONObject(responseInfo).get("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        DesignClassBean bean = new Gson().fromJson(jsonObject.toString(), DesignClassBean.class);
                        AddressBean addressBean = new AddressBean();
                        addressBean.setArea_id(String.valueOf(bean.getId()));
                        addressBean.setArea_name(bean.getClass_name());
                        classifyList.add(addressBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    // 显示编辑身份对话框
    private void showPop() {
        // Builds a new full-screen picker each time it opens and dims the window to half alpha
        // until PopupDismissListener restores it.
        final View view = LayoutInflater.from(this).inflate(R.layout.edit_auth_dialog,
                null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        backgroundAlpha(0.5f);
        popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupDismissListener());
        popupWindow.showAtLocation(relativeLayout, Gravity.BOTTOM, 0, 0);
        lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The views are looked up twice, and sureTv and cancelTv first get this activity as their
        // listener; the anonymous listeners set further down replace those.
        layoutOne = (RelativeLayout) view.findViewById(R.id.rel_rz_left);
        layoutTwo = (RelativeLayout) view.findViewById(R.id.rel_rz_right);
        sureTv = (TextView) view.findViewById(R.id.tv_sure);
        sureTv.setOnClickListener(this);
        cancelTv = (TextView) view.findViewById(R.id.tv_cancel);
        cancelTv.setOnClickListener(this);
        layoutOne = (RelativeLayout) view.findViewById(R.id.rel_rz_left);
        layoutTwo = (RelativeLayout) view.findViewById(R.id.rel_rz_right);
        loopViewOne = new LoopView(this);
        loopViewTwo = new LoopView(this);
        sureTv = (TextView) view.findViewById(R.id.tv_sure);
        cancelTv = (TextView) view.findViewById(R.id.tv_cancel);
        lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object centres each wheel in its half of the popup.
        lps.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        layoutOne.addView(loopViewOne, lps);
        layoutTwo.addView(loopViewTwo, lps);

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // A designer with a class shows the class name; any other pick shows the role
                // name, such as 企业用户. rl3 appears only for the designer.
                classic_tv.setText(("1".equals(roleBean.getArea_id()) && classifyBean != null) ? classifyBean.getArea_name() : roleBean.getArea_name());
                // 对话框我的认证为设计师 则显示机构名称
                rl3.setVisibility("1".equals(roleBean.getArea_id()) ? View.VISIBLE : View.GONE);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // setRole runs last, after both wheels exist, and sets roleBean to the designer right
        // away, so confirming without scrolling selects the designer.
        setRole();
    }

    /**
     * Changes the alpha of the whole window: 0.5 dims it behind a popup and 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    // popupWindow显示用户身份和分类
    public void setRole() {
        // roleBean is assigned before the class wheel is touched. An IndexOutOfBoundsException
        // from an empty classifyList therefore still leaves the designer picked, while
        // classifyBean keeps its previous value, which is null on the first open.
        try {
            loopViewOne.setItems(roleList);
            loopViewOne.setInitPosition(1);
            loopViewOne.setTextSize(13f);
            loopViewOne.setNotLoop();
            roleBean = roleList.get(1);
            loopViewTwo.setItems(classifyList);
            loopViewTwo.setInitPosition(0);
            loopViewTwo.setTextSize(13f);
            loopViewTwo.setNotLoop();
            classifyBean = classifyList.get(0);
        } catch (IndexOutOfBoundsException ignored) {
        }
        loopViewOne.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                roleBean = roleList.get(index);
                // The class wheel is shown only for index 1, the designer. Switching roles leaves
                // classifyBean set; sureTv ignores it for other roles, but submitAuth still sends
                // its id as classId.
                loopViewTwo.setVisibility((index == 1) ? View.VISIBLE : View.GONE);
            }
        });
        loopViewTwo.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                classifyBean = classifyList.get(index);
            }
        });
    }

    /**
     * Shown after a successful submit; it is not focusable, so it takes no input.
     */
    private void showNotice() {
        View view = LayoutInflater.from(this).inflate(R.layout.rz_notice_pop,
                null);
        backgroundAlpha(0.5f);
        noticePop = new PopupWindow(view);
        noticePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        noticePop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        noticePop.setFocusable(false);
        noticePop.update();
        noticePop.setOnDismissListener(new PopupDismissListener());
        noticePop.showAtLocation(relativeLayout, Gravity.BOTTOM, 0, 0);
        // A background thread waits two seconds, then on the UI thread dismisses the notice if it
        // is still showing and finishes the activity in either case.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (noticePop != null && noticePop.isShowing()) {
                                noticePop.dismiss();
                            }
                            finish();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shared by both popups so that any dismissal restores full window alpha.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
}
