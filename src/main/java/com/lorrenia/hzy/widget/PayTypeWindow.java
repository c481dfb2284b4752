/*
 * Shows a full-screen chooser for the payment method, with rows for Alipay, WeChat and points.
 * Tapping a row records type 0, 1 or 2 and moves the check icon to that row. The pay button runs
 * the caller's listener, which can read getType. The popup has two panels: the method list, shown
 * at first, and a points panel that setPointsView brings up in its place. Its public TextViews let
 * the caller fill in the points figures.
 */
package com.lorrenia.hzy.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;

public class PayTypeWindow extends PopupWindow implements View.OnClickListener
{
    private TextView payBtn;

    private ImageView cancelIv;

    private ImageView alipay_iv;

    private ImageView weixin_iv;

    private ImageView points_iv;

    private View view;

    /**
     * The chosen method, 0 Alipay, 1 WeChat, 2 points. It stays 0 until a row is tapped.
     */
    private int type = 0;

    /**
     * Panel with the three method rows. Its visibility is what isPayTypeLayoutShow reports.
     */
    public LinearLayout payTypeLayout;

    private LinearLayout payPointsLayout;

    private RelativeLayout ali_pay_layout;

    private RelativeLayout wx_pay_layout;

    private RelativeLayout points_pay_layout;

    // 积分额度文字
    public TextView point_counts_tv;

    // 账户积分
    public TextView account_point_tv;

    // 抵扣积分
    public TextView pay_point_tv;

    // 剩余积分
    public TextView last_point_tv;

    /**
     * Source value from the caller. Only 2 changes behaviour here: it hides the points row.
     */
    private int mForm = 0;

    public PayTypeWindow(Context context, View.OnClickListener onClickListener,
            int mForm)
    {
        this.mForm = mForm;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pay_type_window_layout, null);
        payBtn = (TextView) view.findViewById(R.id.pay_tv);
        cancelIv = (ImageView) view.findViewById(R.id.cancel_iv);
        alipay_iv = (ImageView) view.findViewById(R.id.alipay_iv);
        weixin_iv = (ImageView) view.findViewById(R.id.weixin_iv);
        points_iv = (ImageView) view.findViewById(R.id.points_iv);
        payTypeLayout = (LinearLayout) view.findViewById(R.id.pay_type_layout);
        payPointsLayout = (LinearLayout) view.findViewById(R.id.points_layout);
        ali_pay_layout = (RelativeLayout) view.findViewById(R.id.ali_pay_layout);
        wx_pay_layout = (RelativeLayout) view.findViewById(R.id.wx_pay_layout);
        points_pay_layout = (RelativeLayout) view
                .findViewById(R.id.points_pay_layout);
        point_counts_tv = (TextView) view.findViewById(R.id.point_counts_tv);
        account_point_tv = (TextView) view.findViewById(R.id.account_point_tv);
        pay_point_tv = (TextView) view.findViewById(R.id.pay_point_tv);
        last_point_tv = (TextView) view.findViewById(R.id.last_point_tv);
        // With mForm 2 the points row is gone, so type can never become 2 by tapping.
        if (mForm == 2)// 来源为2时隐藏积分付款
        {
            points_pay_layout.setVisibility(View.GONE);
        }
        else
        {
            points_pay_layout.setVisibility(View.VISIBLE);
        }
        // Always starts on the method list, with the points panel hidden.
        payTypeLayout.setVisibility(View.VISIBLE);
        payPointsLayout.setVisibility(View.GONE);
        // The pay button uses the caller's listener, not this class, so paying does not dismiss
        // the popup unless that listener does.
        payBtn.setOnClickListener(onClickListener);
        cancelIv.setOnClickListener(this);
        ali_pay_layout.setOnClickListener(this);
        wx_pay_layout.setOnClickListener(this);
        points_pay_layout.setOnClickListener(this);
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cancel_iv:
                dismiss();
                break;
            // Each row case sets all three icons, so only the tapped row shows as checked.
            case R.id.ali_pay_layout:
                type = 0;
                alipay_iv.setImageResource(R.drawable.point_check);
                weixin_iv.setImageResource(R.drawable.point_no_check);
                points_iv.setImageResource(R.drawable.point_no_check);
                break;
            case R.id.wx_pay_layout:
                type = 1;
                alipay_iv.setImageResource(R.drawable.point_no_check);
                weixin_iv.setImageResource(R.drawable.point_check);
                points_iv.setImageResource(R.drawable.point_no_check);
                break;
            case R.id.points_pay_layout:
                type = 2;
                alipay_iv.setImageResource(R.drawable.point_no_check);
                weixin_iv.setImageResource(R.drawable.point_no_check);
                points_iv.setImageResource(R.drawable.point_check);
                break;
            default:
                break;
        }
    }

    /**
     * 获取支付类型
     * 
     * @return 0支付宝 1微信 2积分
     */
    public int getType()
    {
        return type;
    }

    /**
     * 设置积分支付页面
     */
    public void setPointsView()
    {
        // Swaps the panels. Nothing in this class switches back to the method list.
        payPointsLayout.setVisibility(View.VISIBLE);
        payTypeLayout.setVisibility(View.GONE);
    }

    /**
     * True while the method list is visible, false after setPointsView has run.
     */
    public boolean isPayTypeLayoutShow()
    {
        return (payTypeLayout.getVisibility() == View.VISIBLE);
    }
}
