/*
 * Adds a new delivery address or edits an existing one; edit mode is chosen by the "from" extra
 * being 1 and is prefilled from a serialized MyAddressBean. The region lists come from the text
 * loaded as address.json, which AddressUtil parses into provinces, then cities of a province, then
 * districts of a province and city. A lazily built popup holds three LoopView wheels: changing the
 * province rebuilds the city and district lists, and changing the city rebuilds the districts.
 * Confirming copies the selected names and codes into fields and the region text. Saving validates
 * the form and posts a JSON body to the add or update URL with the stored user token.
 */
package com.lorrenia.hzy.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.AddressBean;
import com.lorrenia.hzy.bean.MyAddressBean;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AddressUtil;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.wheel.LoopView;
import com.lorrenia.hzy.widget.wheel.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加收货地址页面
 */
@ContentView(R.layout.activity_add_address)
public class AddAddressActivity extends BaseFragmentActivity {
    @ViewInject(R.id.name_et)
    EditText name_et;
    @ViewInject(R.id.rl2)
    RelativeLayout rl2;
    @ViewInject(R.id.select_address_tv)
    TextView select_address_tv;
    @ViewInject(R.id.address_detail_et)
    EditText address_detail_et;
    @ViewInject(R.id.submit_tv)
    TextView submit_tv;
    @ViewInject(R.id.phone_et)
    EditText phone_et;
    @ViewInject(R.id.iv_default)
    ImageView iv_default;
    /**
     * Sent as isDefault in the request body; tapping iv_default flips it and swaps the icon to
     * match.
     */
    private int isDefault;//0:不是  1:是

    /**
     * These come from the popup layout and are assigned once, when the popup is first built.
     */
    TextView tv_cancel = null;
    TextView tv_sure = null;

    private MyAddressBean myAddressBean;

    /**
     * Only the district and city codes are sent on save, as areaId and cityId; the names build the
     * text shown in select_address_tv.
     */
    private String mprovinceName, mprovinceCode;// 省名称，编码
    private String mCityName, mCityCode;// 市
    private String mDistricName, mDistricCode;// 区

    /**
     * Raw region JSON kept so each wheel change can parse the child list again for the new
     * selection.
     */
    private String addressjson;
    /**
     * The confirm handler indexes these lists with each wheel's selected position, so each list
     * must be the one currently shown on its wheel.
     */
    private List<AddressBean> mPrivceList = new ArrayList<>();
    private List<AddressBean> mCityList = new ArrayList<>();
    private List<AddressBean> mDistricList = new ArrayList<>();


    /**
     * Created on the first tap of rl2 and reused afterwards, so the wheels keep their positions
     * between openings.
     */
    private PopupWindow popupWindowAddress;
    private LoopView loopView1, loopView2, loopView3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar action becomes the save button, which runs validation and the request in
        // getHttpData.
        TextView submitTv = mTitleBar.getAction();
        submitTv.setText("保存");
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getHttpData();
            }
        });

        // These must be set before any popup is built, because every wheel is added to its column
        // with them.
        mlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A value of 1 means edit; a missing extra defaults to 0 and means add.
        mFrom = getIntent().getIntExtra("from",0);
        addressjson = AddressUtil.getTxtString(myActivity, "address.json");
        // Preloads the first province's cities and that first city's districts so the wheels have
        // content when first shown; this needs at least one province and one city, since entry 0
        // is read.
        mPrivceList = AddressUtil.parseProvinceJSONObject(addressjson); //省
        mCityList = AddressUtil.parseCityJSONObject(addressjson, mPrivceList.get(0).getArea_name());//市
        mDistricList = AddressUtil.parseCountyJSONObject(addressjson, mPrivceList.get(0).getArea_name(), mCityList.get(0).getArea_name());

        // In edit mode the bean's ids are kept as the codes sent on save unless the picker is
        // confirmed. A non-empty mCityCode also stops setwheelCity from replacing it with the
        // first city's id.
        if(mFrom==1){
            mTitleBar.setTitle("编辑收货地址");
            myAddressBean = (MyAddressBean) getIntent().getSerializableExtra("bean");
            name_et.setText(myAddressBean.getName());
            phone_et.setText(myAddressBean.getMob_phone());
            select_address_tv.setText(myAddressBean.getArea_info());
            address_detail_et.setText(myAddressBean.getAddress());
             mDistricCode=myAddressBean.getArea_id()+"";
             mCityCode=myAddressBean.getCity_id()+"";
            mprovinceCode=myAddressBean.getArea_id()+"";
            mCityCode=myAddressBean.getCity_id()+"";
            // Only the exact string "0" counts as not default; any other value shows the checked
            // icon.
            if(myAddressBean.getIs_default().equals("0")){
                isDefault=0;
                iv_default.setImageResource(R.drawable.default_check);
            }else{
                isDefault=1;
                iv_default.setImageResource(R.drawable.select_check);
            }
        }else{
            // In add mode the codes stay unset until the picker is confirmed, and the empty region
            // text check in getHttpData blocks saving before that.
            mTitleBar.setTitle("添加收货地址");
            isDefault=0;
        }

    }






    /**
     * 1 编辑，其他 添加
     */
    private int mFrom;


    /**
     * xUtils routes clicks on rl2 and iv_default here; the base class's onClick runs first.
     */
    @Event(type = View.OnClickListener.class, value = {
            R.id.rl2,R.id.iv_default})
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl2:
                // Hides the soft keyboard from the decor window before the popup opens so it does
                // not stay over the wheels.
                InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                }
                showAddressWindow(rl2);
                break;
            case R.id.iv_default:
                if(isDefault==0){
                    isDefault=1;
                    iv_default.setImageResource(R.drawable.select_check);
                }else{
                    isDefault=0;
                    iv_default.setImageResource(R.drawable.default_check);
                }
                break;

        }

    }

    /**
     * Checks run in order and only the first failure is shown; nothing is sent until all pass.
     * Lengths are measured after trimming, so a 51-character name is rejected and a 50-character
     * one passes.
     */
    public void  getHttpData(){
        if(TextUtils.isEmpty(name_et.getText().toString().trim())){
            AAToast.toastShow(myActivity,"请填写收货人姓名");
        }else if(name_et.getText().toString().trim().length()>50){
            AAToast.toastShow(myActivity,"收货人姓名15个字以内");
        }else if(TextUtils.isEmpty(phone_et.getText().toString().trim())){
            AAToast.toastShow(myActivity,"请填写手机号");
        }else if(!Tool.isMobileNO(phone_et.getText().toString().trim())){
            AAToast.toastShow(myActivity,"手机号格式不正确");
        }else if(TextUtils.isEmpty(select_address_tv.getText().toString().trim())){
            AAToast.toastShow(myActivity,"请填写省市区");
        } else if(TextUtils.isEmpty(address_detail_et.getText().toString().trim())){
            AAToast.toastShow(myActivity,"请填写详细地址");
        }else if(address_detail_et.getText().toString().trim().length()>50){
            AAToast.toastShow(myActivity,"详细地址100个字以内");
        }else{
            // Edit mode adds addressId; both modes send isDefault and the same address fields.
            JSONObject ob = new JSONObject();
            String url="";
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were already put.
            try {
                if(mFrom==1) {
                    url = Contants.UPDATE_ADDRESS;
                    ob.put("addressId", myAddressBean.getAddress_id());
                    ob.put("isDefault", isDefault);
                }else {
                    url=Contants.ADD_ADDRESS;
                    ob.put("isDefault", isDefault);
                }
                // areaId carries the district code and cityId the city code.
                ob.put("areaId", mDistricCode);
                ob.put("cityId",  mCityCode);
                // Text is sent as typed, without the trimming used by the checks above.
                ob.put("name", name_et.getText().toString());
                ob.put("areaInfo", select_address_tv.getText().toString());
                ob.put("address", address_detail_et.getText().toString());
                // The one phone field fills both telPhone and mobPhone.
                ob.put("telPhone", phone_et.getText().toString());
                ob.put("mobPhone", phone_et.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Ahttp httpRequest = new Ahttp(myActivity, url, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
            httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
                @Override
                public void onSuccess(String responseInfo) {
                    super.onSuccess(responseInfo);
                    // isError is set by the base callback's onSuccess; the success toast, result
                    // and close happen only when it is false.
                    if(!isError) {
                        if(mFrom==1) {
                            AAToast.toastShow(myActivity, "修改成功");
                        }else{
                            AAToast.toastShow(myActivity, "添加成功");
                        }
                        // Result code 1 tells the caller the address list changed.
                        setResult(1);
                        animFinish();
                    }
                }
            });
        }
    }

    private void showAddressWindow(View parent) {
        //获取显示的设备的一些信息
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The wheels must exist before the setwheel methods run, because each one attaches a
        // listener to them.
        if (popupWindowAddress == null) {// 创建PupupWinwod对象
            loopView1 = new LoopView(this);
            loopView2 = new LoopView(this);
            loopView3 = new LoopView(this);

            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.pop_address, null, true);
            tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_sure = (TextView) view.findViewById(R.id.tv_sure);
            LinearLayout l1 = (LinearLayout) view.findViewById(R.id.l1);
            LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
            LinearLayout l3 = (LinearLayout) view.findViewById(R.id.l3);


            // Each call loads its wheel from the current list; setwheelCity also fills mCityName
            // from the first city.
            setwheelPrivince(l1, l2, l3);
            setwheelCity(l1, l2, l3);
            setwheelDistrict(l1, l2, l3);


            l1.addView(loopView1, mlayoutParams);
            l2.addView(loopView2, mlayoutParams);
            l3.addView(loopView3, mlayoutParams);


            // 设置布局的大小
            popupWindowAddress = new PopupWindow(view, wm.getDefaultDisplay()
                    .getWidth(), wm.getDefaultDisplay().getHeight());
        }
        // 设置PopupWindow是否可获得焦点
        popupWindowAddress.setFocusable(true);
        // 设置PopupWindow是否能响应外部点击事件
        popupWindowAddress.setOutsideTouchable(true);
        // 设置背景并显示PopupWindow
        popupWindowAddress.setBackgroundDrawable(new BitmapDrawable());
        // A background drawable is set so that, together with outside touch, a tap outside the
        // popup can dismiss it.
        popupWindowAddress.showAtLocation(parent, Gravity.CENTER, 0, 0);

        // Both listeners are set again on every show, replacing the ones from the previous
        // opening.
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel clears every picked name and code, and the text field with them, so a
                // later save asks for the region again.
                select_address_tv.setText("");
                mprovinceName = "";
                mprovinceCode = "";
                mCityCode = "";
                mCityName = "";
                mDistricCode = "";
                mDistricName = "";

                if (popupWindowAddress != null) {
                    popupWindowAddress.dismiss();
                }

            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A level is read only when its list is non-empty; otherwise its earlier name and
                // code are kept.
                if (mPrivceList.size() > 0) {
                    mprovinceName = mPrivceList.get(loopView1.getSelectedItem()).getArea_name();
                    mprovinceCode = mPrivceList.get(loopView1.getSelectedItem()).getArea_id();
                }

                if (mCityList.size() > 0) {
                    mCityName = mCityList.get(loopView2.getSelectedItem()).getArea_name();
                    mCityCode = mCityList.get(loopView2.getSelectedItem()).getArea_id();
                }

                if (mDistricList.size() > 0) {
                    mDistricName = mDistricList.get(loopView3.getSelectedItem()).getArea_name();
                    mDistricCode = mDistricList.get(loopView3.getSelectedItem()).getArea_id();
                }


                // With no district name the text is just province and city, for example "A B"
                // instead of "A B C".
                if (TextUtils.isEmpty(mDistricName)) {
                    select_address_tv.setText(mprovinceName + " " + mCityName);
                } else {
                    select_address_tv.setText(mprovinceName + " " + mCityName + " " + mDistricName);
                }

                if (popupWindowAddress != null) {
                    popupWindowAddress.dismiss();
                }

            }
        });
    }

    /**
     * Set in onCreate; it gives each wheel full column width and wrap-content height.
     */
    LinearLayout.LayoutParams mlayoutParams;

    /**
     * A province change resets the city wheel to the new province's first city and the district
     * wheel to that city's districts. A negative index skips the reparse.
     */
    public void setwheelPrivince(LinearLayout linearLayout1, LinearLayout linearLayout2,
                                 LinearLayout linearLayout3) {
        loopView1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mCityList = new ArrayList<>();
                mDistricList = new ArrayList<>();

                if (index >= 0) {
                    mprovinceName = mPrivceList.get(index).getArea_name();

                    mCityList = AddressUtil.parseCityJSONObject(addressjson, mprovinceName);
                    loopView2.setItems(mCityList);
                    loopView2.setInitPosition(0);

                    // A province with no cities leaves the district list empty, so the district
                    // wheel is cleared.
                    if (mCityList.size() > 0)
                        mDistricList = AddressUtil.parseCountyJSONObject(addressjson, mprovinceName, mCityList.get(0).getArea_name());

                    loopView3.setItems(mDistricList);
                    loopView3.setInitPosition(0);
                }
            }
        });

        loopView1.setItems(mPrivceList);
        loopView1.setInitPosition(0);
        loopView1.setInitPosition(0);
        loopView1.setTextSize(13);
        loopView1.setNotLoop();
    }

    /**
     * When the city changes, it re-parses districts for the current province and the new city. On
     * first build, the city name is taken from the first entry, and the code too when none is set.
     */
    public void setwheelCity(LinearLayout linearLayout1, LinearLayout linearLayout2,
                             LinearLayout linearLayout3) {

        // The province name is read from loopView1's selected position rather than from
        // mprovinceName.
        loopView2.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                mDistricList = new ArrayList<>();

                if (index >= 0) {
                    mCityName = mCityList.get(index).getArea_name();
                    mDistricList = AddressUtil.parseCountyJSONObject(addressjson, mPrivceList.get(loopView1.getSelectedItem()).getArea_name(), mCityName);
                    loopView3.setItems(mDistricList);
                    loopView3.setInitPosition(0);
                }
            }
        });
        loopView2.setItems(mCityList);
        loopView2.setInitPosition(0);
        loopView2.setTextSize(13);
        loopView2.setNotLoop();

        if (mCityList.size() > 0) {
            mCityName = mCityList.get(0).getArea_name();
            if (TextUtils.isEmpty(mCityCode)) {
                mCityCode = mCityList.get(0).getArea_id();
            }
        }


    }

    /**
     * The district listener does nothing; the district is read from loopView3's selected position
     * only when the popup is confirmed.
     */
    public void setwheelDistrict(LinearLayout linearLayout1, LinearLayout linearLayout2,
                                 LinearLayout linearLayout3) {
        loopView3.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {


            }
        });
        loopView3.setItems(mDistricList);
        loopView3.setInitPosition(0);
        loopView3.setTextSize(13);
        loopView3.setNotLoop();


    }




}
