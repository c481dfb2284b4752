/*
 * A dialog that shows a list of Voucher_Dialog_Bean rows inside a panel whose size is computed
 * from the screen width. For each voucher it shows the date range, description, price and spend
 * threshold. The cancel view closes the dialog. Tapping any row closes it and asks the host
 * activity to open CouponActivity.
 */
package com.lorrenia.hzy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.BaseFragmentActivity;
import com.lorrenia.hzy.activity.CouponActivity;
import com.lorrenia.hzy.bean.Voucher_Dialog_Bean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class BootPackDialog extends Dialog {
    /**
     * Starts as an empty list, so a dialog built with the one-argument constructor shows no rows.
     */
    List<Voucher_Dialog_Bean> mylist=new ArrayList<Voucher_Dialog_Bean>();
    /**
     * These four sizes are all computed in onCreate: the panel's width and height, and the list's
     * left and top margins.
     */
    private int contentW=0;
    private int contentH=0;
    private int wWith=0;
    private int hHeight=0;

    Activity context;
    public BootPackDialog(Activity context) {
        super(context);
        this.context=context;
    }
    /**
     * The list is stored by reference, so rows come from the caller's list when the adapter is
     * built in onCreate.
     */
    public BootPackDialog(Activity context, int theme,List<Voucher_Dialog_Bean> mylist) {
        super(context, theme);
        this.context=context;
        this.mylist=mylist;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bootpack);
        // The panel is the screen width minus 11dp, and its height keeps an 814:773 ratio. For
        // example, a 1080px screen at density 3 gives 1080-33=1047 wide and 1047*814/773=1102
        // high. Multiplying before dividing keeps integer precision.
        contentW= DensityUtil.getScreenWidth()- DensityUtil.dip2px(11f);
        contentH=contentW*814/773;
        // Worked from the 1047x1102 example, the left margin is 1047*9/37=254 and the top margin
        // is 1102*112/410=301. These place the list inside the panel artwork.
        wWith=contentW*9/37;
        hHeight=contentH*112/410;

        // Tapping outside does not close the dialog. Only the cancel view or a row tap closes it.
        setCanceledOnTouchOutside(false);

        TextView cancel = (TextView) findViewById(R.id.iv_cancle);
        ImageView package_bottom=(ImageView)findViewById(R.id.package_bottom);
        RelativeLayout line_top=(RelativeLayout)findViewById(R.id.line_top);
        ListView lv_voucher=(ListView)findViewById(R.id.lv_voucher);
        ViewGroup.LayoutParams layoutParams = line_top.getLayoutParams();
        layoutParams.height=contentH;
        layoutParams.width=contentW;
        line_top.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) lv_voucher.getLayoutParams();
        // The list is half the panel's width. In the example that is 523.
        tempLayoutParams.width=contentW/2;
        tempLayoutParams.topMargin=hHeight;
        tempLayoutParams.leftMargin=wWith;
        lv_voucher.setLayoutParams(tempLayoutParams);
        ViewGroup.LayoutParams imglayoutParams = package_bottom.getLayoutParams();
        // The bottom image is 268/370 of the panel width. In the example that is 758.
        imglayoutParams.width=contentW*268/370;
        package_bottom.setLayoutParams(imglayoutParams);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //初始化数据
        AAComAdapter mAdapter = new AAComAdapter<Voucher_Dialog_Bean>(context, R.layout.bootpackdialog_item, mylist) {
            @Override
            public void convert(AAViewHolder holder, Voucher_Dialog_Bean Voucher_Dialog_Bean) {
                // A row reads as the start date, "至", the end date and "可用", both dates formatted
                // by AADate. The threshold line reads "满" followed by the limit and "可用".
                holder.setText(R.id.time_tv, AADate.getStrFroDateYmd(Voucher_Dialog_Bean.getStart_date()) + "至" + AADate.getStrFroDateYmd(Voucher_Dialog_Bean.getEnd_date()) + "可用");
                holder.setText(R.id.title_tv, Voucher_Dialog_Bean.getDescs());
                holder.setText(R.id.price_tv, AAMethod.get2nopointprice(Voucher_Dialog_Bean.getPrice() + ""));
                holder.setText(R.id.content_tv, "满" + Voucher_Dialog_Bean.getLimits() + "可用");
            }
        };
        lv_voucher.setAdapter(mAdapter);
        lv_voucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before navigating. The cast requires the constructor's
                // activity to be a BaseFragmentActivity; otherwise a ClassCastException is thrown.
                dismiss();
                ((BaseFragmentActivity)context).animStartActivity(CouponActivity.class);

            }
        });

    }

}
