package com.lorrenia.hzy.activity;

import android.os.Bundle;

import com.lorrenia.hzy.bean.Order_Detail_Bean;
import com.lorrenia.hzy.utils.AACom;

/**
 * 订单列表、订单详情的"评价"：订单以 JSON 放在 "myorder" 里传入，
 * 转成 OrderEvaluateActivity 读取的 "bean" 后由它评价（提交成功后 RESULT_OK 关闭）
 */
public class Goods_Evaluate_Activity extends OrderEvaluateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("bean", AACom.getGson().fromJson(getIntent().getStringExtra("myorder"), Order_Detail_Bean.class));
        super.onCreate(savedInstanceState);
    }
}
