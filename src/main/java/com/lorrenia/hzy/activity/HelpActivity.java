/*
 * Shows a help or agreement text picked by the title passed in "bundleData". The same string
 * becomes the title bar text and the switch key. Only the six exact titles below have text, and
 * any other title leaves the body empty.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lorrenia.hzy.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 帮助与协议：标题由 "bundleData" 传入，并按标题显示对应说明
 */
@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_help_content)
    TextView tv_help_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be present: a switch on a null String throws NullPointerException.
        String title = getIntent().getStringExtra("bundleData");
        mTitleBar.setTitle(title);
        tv_help_content.setText(getHelpText(title));
    }

    private String getHelpText(String title) {
        // Matches whole strings exactly, so a title with an extra space falls through to default.
        switch (title) {
            case "微定制说明":
                return "1. 选择商品规格和数量，数量越多单价越低，可查看阶梯价格。\n"
                        + "2. 选择交货日期，填写定制要求，上传LOGO，选择是否需要样品。\n"
                        + "3. 选择发票和收货地址后提交订单，支付完成后按要求制作并发货。";
            case "发布需求帮助":
                return "1. 填写需求名称、需求描述、周期和产品预算，选择需求分类。\n"
                        + "2. 可上传图片和附件，帮助设计师了解您的需求。\n"
                        + "3. 设计招标需支付悬赏金，采购招标直接发布。\n"
                        + "4. 发布后可在我的发布中查看投标情况并选择中标作品。";
            case "恒之源发布协议":
                return "1. 发布的需求内容须真实、合法，不得侵犯他人的合法权益。\n"
                        + "2. 设计招标须在发布时支付悬赏金。\n"
                        + "3. 发布需求即表示您同意本协议。";
            case "私人定制流程":
                return "1. 发布需求：填写需求并发布。\n"
                        + "2. 设计师投标：设计师查看需求后上传作品投标。\n"
                        + "3. 选择中标：从投标作品中选择满意的作品中标。\n"
                        + "4. 下单生产：确认数量、样品和发票后下单支付，按作品制作并发货。";
            case "发票说明":
                return "1. 发票类型分为不开发票、个人、单位和增值税专用发票。\n"
                        + "2. 个人或单位发票须填写发票抬头；增值税专用发票须填写单位名称、纳税人识别号、注册地址、注册电话、开户银行和银行账号。";
            case "用户协议":
                return "1. 注册时请提供真实的手机号码，并妥善保管账号和密码。\n"
                        + "2. 请遵守法律法规，不得发布违法或侵权的内容。\n"
                        + "3. 我们依法保护您的个人信息，仅在提供服务时使用。\n"
                        + "4. 注册即表示您同意本协议。";
            default:
                return "";
        }
    }
}
