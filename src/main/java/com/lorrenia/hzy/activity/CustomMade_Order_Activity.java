/*
 * Shows a confirmation screen for a custom-made order and, on submit, creates the order and opens
 * payment. onCreate fills the screen from intent extras: the request JSON, the address and goods
 * JSON, spec text, date, invoice type and an optional step-price table. It also computes the total
 * into myPrice. Submitting posts the unchanged "reqData" extra, plus the logo file when it exists.
 * A success response carries the order number, which goes with myPrice into PayDialog. Closing
 * that dialog finishes this screen and CustomMade_Product_Activity.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.view.View;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.MyAddressBean;
import com.lorrenia.hzy.dialog.PayDialog;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.AppManager;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.SpUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Description:定制订单
 */
@ContentView(R.layout.activity_custom_made_order)
public class CustomMade_Order_Activity extends BaseFragmentActivity {
    /**
     * Parsed copy of the "reqData" extra, used only to read display values; the request itself
     * sends the raw extra string.
     */
    JSONObject jsonObject;
    private double myCurrentPrice;
    private MyAddressBean myAddressBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

    }

    @Event(value = R.id.tv_submit)
    private void setClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                reqData();
                break;
        }
    }

    private GoodBean goodBean;

    private void initData() {
        System.out.println("是否打样-----" + getIntent().getStringExtra("sample"));
        String data = getIntent().getStringExtra("reqData");
        // All filling shares one try, so a missing extra or bad JSON stops at that step and leaves
        // later views unset and myPrice as "".
        try {
            jsonObject = new JSONObject(data);
            myAddressBean = getGson().fromJson(getIntent().getStringExtra("addr"), MyAddressBean.class);
            goodBean = getGson().fromJson(getIntent().getStringExtra("GoodBean"), GoodBean.class);
            setStrToTv(R.id.tv_addr_name, myAddressBean.getName() + "     " + myAddressBean.getMob_phone());
            setStrToTv(R.id.tv_addr_detail, myAddressBean.getArea_info() + myAddressBean.getAddress());
            setStrToTv(R.id.tv_name, goodBean.getGoodsName());
            setStrToTv(R.id.tv_guige, getIntent().getStringExtra("guige"));
            setStrToTv(R.id.tv_num, jsonObject.getString("num"));
            setStrToTv(R.id.tv_date, getIntent().getStringExtra("mydate"));
            setStrToTv(R.id.tv_remark, jsonObject.getString("remark"));
            // Only the string "1" counts as sampled; any other value shows the "no" label.
            setStrToTv(R.id.tv_dy, jsonObject.getString("sample").equals("1") ? "是" : "否");
            String myStepPrice = getIntent().getStringExtra("stepPrice");

            String nowPrice = null;
            // A non-numeric "num" throws here and skips the price and everything after it.
            int num = Integer.parseInt(jsonObject.getString("num"));
            // Picks a tiered unit price in JSON order. An "a-b" key matches a <= num <= b (as the
            // goods spec dialog reads "10-49") and ends the search. A single "a" or "a-" key
            // matches num >= a, but the loop goes on, so a later match overrides it. For example,
            // with {"1-9":"5","10-49":"4.5","50-":"4"}, num 15 gives 4.5 and num 60 gives 4. The
            // server charges by the same table (CustomApi.stepPrice).
            if (myStepPrice != null) {
                // Parsing into a LinkedHashMap keeps the JSON key order, which the tier loop below
                // depends on.
                LinkedHashMap<String, String> map = AACom.getGson().fromJson(myStepPrice, LinkedHashMap.class);
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String[] counts = entry.getKey().split("-");
                    if (counts.length == 2) {
                        if (num >= Integer.parseInt(counts[0]) && num <= Integer.parseInt(counts[1])) {
                            nowPrice = entry.getValue();
                            break;
                        }
                    } else if (counts.length == 1) {
                        if (num >= Integer.parseInt(counts[0])) {
                            nowPrice = entry.getValue();
                        }
                    }
                }
            }
            // Without a table or a matching tier, the goods' own price is used.
            double goodsPrice = goodBean.getGoodsPrice();
            if (nowPrice != null) {
                goodsPrice = Double.parseDouble(nowPrice);
            }
            // The total is quantity times unit price before formatting, e.g. num 15 at 4.5 gives
            // "67.5" passed to get2price.
            myPrice = AAMethod.get2price("" + (Integer.parseInt(jsonObject.getString("num")) * Double.parseDouble(goodsPrice + "")));
            setStrToTv(R.id.tv_money, "￥" + myPrice);
            setStrToTv(R.id.tv_show, "共" + jsonObject.getString("num") + "件商品");
            setStrToTv(R.id.tv_fp_type, getIntent().getStringExtra("invoiceType"));
            // The same file-exists check in reqData decides whether the logo is uploaded, so this
            // label matches what gets sent.
            if (AAMethod.isFileExist(AAPath.getPathCustomMadeLogoPhoto())) {
                setStrToTv(R.id.tv_logo, "已上传");
            } else {
                setStrToTv(R.id.tv_logo, "未上传");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set only by initData; reqData parses it for the payment amount.
     */
    String myPrice = "";

    public void reqData() {
        System.out.println("数据" + getIntent().getStringExtra("reqData"));
        // The request carries the user token from SpUtils.
        Ahttp ahttp = new Ahttp(myActivity, ConInterface.CreateWdzOrder, getIntent().getStringExtra("reqData"), SpUtils.getUserToken(myActivity));
        // Called even when no logo file will be attached.
        ahttp.hasFile();
        if (AAMethod.isFileExist(AAPath.getPathCustomMadeLogoPhoto())) {
            ahttp.addFile("logoImg", AAPath.getPathCustomMadeLogoPhoto());
        }
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // isError is read after the base handler has processed the response.
                if (!isError) {
                    try {
                        toastShow("生成订单成功！");
                        // The order number is the "data" string of the response.
                        String ordersn = new JSONObject(res).getString("data");
                        PayDialog payDialog = new PayDialog();
                        // If initData failed, myPrice is "" and parsing throws; the catch below
                        // then skips the dialog.
                        payDialog.setData(myActivity, Double.parseDouble(myPrice), ordersn);
                        payDialog.show(myActivity.getFragmentManager(), "PayDialog");
                        payDialog.addMyDismiss(new PayDialog.OnMyDismiss() {
                            @Override
                            public void toDismiss() {
                                // Both screens close only when the payment dialog is dismissed,
                                // not when the order is created.
                                AppManager.getInstance().killActivity(CustomMade_Product_Activity.class);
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

}
