/*
 * Shows an order-confirmation screen for one custom-made works item, read as JSON from the
 * launching Intent, with the quantity in the "num" extra. onCreate parses the item, fills the
 * price, quantity and shipping views, and asks the server for the user's default address. Address
 * and invoice choices come back through onActivityResult from AddrassManagerActivity and
 * InvoiceActivity, keyed by request codes 1 to 3. myAddressBean and mIncoiceBean hold those
 * choices for submit, which will not send an order without an address. After the order is created,
 * a PayDialog opens for the total, and dismissing it closes both this screen and
 * CustomMade_Product_Show_New_Demand_Activity.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Design_Works_Detail_Bean;
import com.lorrenia.hzy.bean.InvoiceBean;
import com.lorrenia.hzy.bean.MyAddressBean;
import com.lorrenia.hzy.dialog.PayDialog;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.AppManager;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_demand_order)
public class Demand_Order_Activity extends BaseFragmentActivity{

    @ViewInject(R.id.iv_wc_header)
    ImageView iv_wc_header;
    @ViewInject(R.id.tv_tag)
    TextView tv_tag;
    @ViewInject(R.id.sum_count_tv)
    TextView sum_count_tv;
    @ViewInject(R.id.sum_goods_price_tv)
    TextView sum_goods_price_tv;
    @ViewInject(R.id.sum_ems_rl)
    RelativeLayout sum_ems_rl;
    @ViewInject(R.id.sum_goodprice_rl)
    RelativeLayout sum_goodprice_rl;
    @ViewInject(R.id.add_address_ly)
    LinearLayout add_address_ly;
    @ViewInject(R.id.address_ly)
    RelativeLayout address_ly;
    @ViewInject(R.id.name_tv)
    TextView address_name_tv;
    @ViewInject(R.id.address_tv)
    TextView address_tv;
    @ViewInject(R.id.remark_et)
    EditText remark_et;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.tv_sum_price)
    TextView tv_sum_price;
    @ViewInject(R.id.sure_tv)
    TextView sure_tv;

    private XutilsImageLoader loader;
    /**
     * Null means no address is chosen yet; submit checks this before sending, and onActivityResult
     * clears it when the chosen address leaves the saved list.
     */
    private MyAddressBean myAddressBean;
    /**
     * Unit price taken from bean.getDzPrice(); it is multiplied by the "num" extra for the
     * subtotal here and again for the amount passed to PayDialog.
     */
    private double myCurrentPrice;


    private Design_Works_Detail_Bean bean;

    @ViewInject(R.id.invoice_rl)
    RelativeLayout invoice_rl;
    @ViewInject(R.id.invoice_type_tv)
    TextView invoice_type_tv;

    /**
     * Null means no invoice is wanted; submit then sends an empty string for "invoice".
     */
    private InvoiceBean mIncoiceBean;

    @ViewInject(R.id.cb_sfdy)
    CheckBox cb_sfdy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setUiData, which reads the price, names, fee and images from bean.
        bean = getGson().fromJson(getIntent().getStringExtra("Design_Works_Detail_Bean"), Design_Works_Detail_Bean.class);
        mTitleBar.setTitle("确认订单");
        refreshLayout.setPureScrollModeOn(true);
        loader = new XutilsImageLoader();
        setUiData();
        getAddrHttpData();

        try {
            // The listener only shows a notice; submit reads the checkbox state directly when it
            // sends "sample".
            cb_sfdy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        AAToast.toastShow(myActivity,"打样可能会根据实际情况产生费用");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clicks are bound by numeric resource ids while the switch below matches R.id constants, so a
     * new clickable view needs both an entry here and a case below.
     */
    @Event(value = {2131690192, 2131689874, 2131689876, 2131689906, 2131689916,
            2131690282, 2131690282, 2131690280}, type = View.OnClickListener.class)
    private void getEvent(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.add_address_ly:
                Intent intentdd = new Intent();
                intentdd.setClass(myActivity,AddrassManagerActivity.class);
                // Request codes 1 and 2 are handled the same way in onActivityResult; they only
                // record whether an address was already shown.
                animStartActivityForResult(intentdd, 1);
                break;
            case R.id.address_ly:
                Intent intent = new Intent();
                intent.setClass(myActivity,AddrassManagerActivity.class);
                animStartActivityForResult(intent,2);
                break;
            case R.id.invoice_rl:
                Intent intentass = new Intent();
                intentass.setClass(myActivity,InvoiceActivity.class);
                // Request code 3 routes the result to the invoice branch of onActivityResult.
                animStartActivityForResult(intentass,3);
                break;
            case R.id.sure_tv:
                submit();
                break;
            case R.id.top_back_iv:
                animFinish();
                break;
        }
    }


    public void setUiData() {
        myCurrentPrice = bean.getDzPrice();
        // A missing "num" extra gives 0, so the subtotal is 0 and the total equals the shipping
        // fee alone.
        sum_count_tv.setText("共" + getIntent().getIntExtra("num",0)  + "件礼品");
        tv_tag.setText("合计：");
        // Subtotal is the unit price times the quantity, e.g. 25.0 × 3 = 75.0.
        sum_goods_price_tv.setText("¥ " +  Tool.priceFormat(myCurrentPrice * getIntent().getIntExtra("num", 0)));
        setStrToTv(R.id.tv_zp_name, bean.getWorksName());
        setStrToTv(R.id.tv_zp_js, bean.getRemark());
        setStrToTv(R.id.tv_zp_price, "¥ " + myCurrentPrice);
        setStrToTv(R.id.tv_zp_state, "X"+getIntent().getIntExtra("num",0));

        setStrToTv(R.id.sum_ems_tv, "+ ¥ " + bean.getExpFee());

        // Total adds the shipping fee, e.g. 75.0 + 10.0 = 85.0; submit repeats this formula for
        // the PayDialog amount, so both places must change together.
        tv_sum_price.setText("¥ " +  Tool.priceFormat(myCurrentPrice * getIntent().getIntExtra("num", 0)+bean.getExpFee()));

        String myImg=bean.getImage();

        List<String> urls=new ArrayList<>();
        // The image field is a comma-separated list of relative paths; empty pieces are skipped,
        // e.g. "a.jpg,,b.jpg" gives two URLs, and only the first one is displayed.
        for (String s:myImg.split(",")) {
            if(!AACom.isEmpty(s)) {
                urls.add(Contants.IMAGE_HOST+s);
            }
        }
        if(urls.size()>0) {
            AAMethod.displayImage(iv_wc_header,urls.get(0));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries the chosen address. Result code 3 carries the manager's full list,
        // which is used to check that the current choice still exists.
        if (requestCode == 1||requestCode==2) {
            if(resultCode==1){
                myAddressBean=(MyAddressBean) data.getSerializableExtra("bean");
                add_address_ly.setVisibility(View.GONE);
                address_ly.setVisibility(View.VISIBLE);
                address_name_tv.setText(myAddressBean.getName() + "     " + myAddressBean.getMob_phone());
                address_tv.setText(myAddressBean.getArea_info() + myAddressBean.getAddress());
            }else if(resultCode==3) {
                // With nothing selected there is nothing to check against the returned list.
                if(myAddressBean==null){
                    return;
                }
                List<MyAddressBean> list=new ArrayList<>();
                list = (ArrayList<MyAddressBean>) data.getSerializableExtra("list");
                // An empty list means every address is gone, so the add-address prompt is shown
                // again.
                if(list.size()==0){
                    myAddressBean=null;
                    add_address_ly.setVisibility(View.VISIBLE);
                    address_ly.setVisibility(View.GONE);
                }else{
                    boolean hadAddr=false;
                    for (MyAddressBean item:list) {
                        if(myAddressBean.getAddress_id()==item.getAddress_id()){
                            hadAddr=true;
                            break;
                        }
                    }
                    // The selected address_id was not found in the returned list, so the selection
                    // is dropped and the add prompt comes back.
                    if(!hadAddr){
                        myAddressBean=null;
                        add_address_ly.setVisibility(View.VISIBLE);
                        address_ly.setVisibility(View.GONE);
                    }
                }
            }
        }else if(requestCode == 3){
            // Result code 2 carries an InvoiceBean. Inv_state 0, 1 and 2 map to the personal,
            // company and VAT labels; any other value leaves the previous label. Result code 3
            // means no invoice.
            if(resultCode == 2) {
                mIncoiceBean = (InvoiceBean) data.getSerializableExtra("bean");
                if(mIncoiceBean.getInv_state() == 0){
                    invoice_type_tv.setText("个人普通发票");
                } else if(mIncoiceBean.getInv_state() == 1){
                    invoice_type_tv.setText("单位发票");
                } else if(mIncoiceBean.getInv_state() == 2){
                    invoice_type_tv.setText("增值税发票");
                }
            } else if (resultCode == 3) {
                mIncoiceBean = null;
                invoice_type_tv.setText("不需要");
            }
        }

    }

    public void submit() {
        JSONObject ob = new JSONObject();
        try {
            if(myAddressBean==null){
                AAToast.toastShow(myActivity, "请选择收货地址");
                return;
            }
            // The address id goes as a string and "from" is always 2; "worksId" and "num" identify
            // the item and quantity.
            ob.put("addressId", myAddressBean.getAddress_id() + "");
            ob.put("from",2);

            ob.put("worksId",bean.getId());
            ob.put("num", getIntent().getIntExtra("num",0));

            if(cb_sfdy.isChecked()){
                ob.put("sample", "1");
            }else{
                ob.put("sample", "0");
            }

            if (mIncoiceBean == null) {
                // An invoice, when present, is nested as a Gson JSON string rather than as a JSON
                // object.
                ob.put("invoice", "");
            } else {
                // 包含invoice中的字段
                ob.put("invoice", getGson().toJson(mIncoiceBean));
            }
        } catch (JSONException e) {
        }
        Ahttp ahttp = new Ahttp(myActivity, ConInterface.CreateDzOrder, ob.toString(),SpUtils.getStr(myActivity,"userToken") );
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // Continues only when the inherited isError flag is false after super.onSuccess
                // has processed the response.
                if (!isError) {
                    try {
                        toastShow("生成订单成功！");
                        JSONObject object = new JSONObject(responseInfo);
                        // The response's "data" field is the order number that PayDialog uses for
                        // payment.
                        String ordersn=object.getString("data");
                        PayDialog payDialog= new PayDialog();
                        payDialog.setData(myActivity,myCurrentPrice * getIntent().getIntExtra("num", 0)+bean.getExpFee(),ordersn);
                        payDialog.show(myActivity.getFragmentManager(), "PayDialog");
                        payDialog.addMyDismiss(new PayDialog.OnMyDismiss() {
                            @Override
                            public void toDismiss() {
                                // Once the dialog is dismissed, both the product screen and this
                                // screen are closed.
                                AppManager.getInstance().killActivity(CustomMade_Product_Show_New_Demand_Activity.class);
                                animFinish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public void getAddrHttpData() {
        JSONObject ob = new JSONObject();
        // Sends an empty JSON body with the user token; the server works out the default address
        // from the token.
        Ahttp ahttp = new Ahttp(myActivity, Contants.GET_DEFAULT_ADDRESS, ob.toString(),SpUtils.getStr(myActivity,"userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // A missing default comes back as null or the text "null", and in that case
                    // the add-address prompt stays visible.
                    if(data!=null&&!data.equals("null")){
                        MyAddressBean bean=new MyAddressBean();
                        bean=new Gson().fromJson(data,MyAddressBean.class);
                        myAddressBean=bean;
                        add_address_ly.setVisibility(View.GONE);
                        address_ly.setVisibility(View.VISIBLE);
                        address_name_tv.setText(myAddressBean.getName() + "     " + myAddressBean.getMob_phone());
                        address_tv.setText(myAddressBean.getArea_info() + myAddressBean.getAddress());
                    }
                }
            }
        });
    }
}
