/*
 * Lists the coupons passed in the "list" Intent extra and returns the chosen one to the caller as
 * the "bean" extra with result code 3. The "from" extra picks the mode: 0 shows electronic cards,
 * where items whose overdue flag is nonzero cannot be chosen, and any other value shows vouchers,
 * where every item can be chosen. The title action "不使用" also returns code 3 but without a "bean"
 * extra, which is how the caller can tell that nothing was chosen. Pull-to-refresh and load-more
 * are disabled, so the list is shown once from the passed data.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ElectricCouponBean_Item;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.io.Serializable;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_can_use_ecard_coupon)
public class CanUsedCouponAndEcardActivity extends BaseFragmentActivity {

    @ViewInject(R.id.coupon_listview)
    ListView coupon_listview;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;

    AAComAdapter<ElectricCouponBean_Item> adapter;
    private ArrayList<ElectricCouponBean_Item> mList=new ArrayList<>();
    /**
     * Defaults to 0 (electronic card mode) when the caller sends no "from" extra.
     */
    private int mFrom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This replaces the empty list from the field initializer and may be null when the extra
        // is missing; the null case is handled after the adapter is set up.
        mList=(ArrayList<ElectricCouponBean_Item>)getIntent().getSerializableExtra("list");
        mFrom=getIntent().getIntExtra("from",0);
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        TextView action=mTitleBar.getAction();
        action.setText("不使用");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(3, intent);
                animFinish();
            }
        });
        if(mFrom==0) {
            mTitleBar.setTitle("电子劵");
            adapter = new AAComAdapter<ElectricCouponBean_Item>(myActivity, R.layout.item_electric_coupon) {
                @Override
                public void convert(AAViewHolder holder, ElectricCouponBean_Item mt) {
                    holder.setText(R.id.price_tv, "" + mt.getBalance());
                    holder.setText(R.id.content_tv, mt.getDescs());
                    // Card dates are formatted through Tool.getTime as yyyy.MM.dd, while the
                    // voucher layout below prints start and end dates unformatted.
                    holder.setText(R.id.time_tv, "有效期" + Tool.getTime(mt.getStart_date(), "yyyy.MM.dd") + "-" + Tool.getTime(mt.getEnd_date(), "yyyy.MM.dd"));
                    TextView use_btn=holder.getTextView(R.id.use_btn);
                    // An overdue value of 0 hides the overdue icon; any other value shows it, and
                    // the click handler uses the same test to refuse selection.
                    if(mt.getOverdue()==0){
                        use_btn.setEnabled(false);
                        holder.getImage(R.id.overdue_iv).setVisibility(View.GONE);
                    }else{
                        use_btn.setEnabled(true);
                        holder.getImage(R.id.overdue_iv).setVisibility(View.VISIBLE);
                    }

                    if(mt.getState()==0){
                        //未使用
                        use_btn.setText("未使用");
                    }else{
                        use_btn.setText("已使用");
                    }
                }
            };
        }else{
            mTitleBar.setTitle("优惠劵");
            adapter = new AAComAdapter<ElectricCouponBean_Item>(myActivity, R.layout.item_coupon) {
                @Override
                public void convert(AAViewHolder holder, ElectricCouponBean_Item mt) {
                    TextView price_tv = holder.getTextView(R.id.price_tv);
                    TextView content_tv = holder.getTextView(R.id.content_tv);
                    TextView time_tv = holder.getTextView(R.id.time_tv);
                    TextView title_tv = holder.getTextView(R.id.title_tv);

                    price_tv.setText("" + mt.getVoucher_price());
                    content_tv.setText("满" + mt.getVoucher_limit() + "可用");
                    title_tv.setText(mt.getVoucher_desc());
                    time_tv.setText("有效期" + mt.getStart_date() + "-" + mt.getEnd_date());
                }
            };
        }
        adapter.setEmptyAlert("不开心，什么都没有！");
        adapter.setEmptyIcon(R.drawable.empty_coupon);
        coupon_listview.setAdapter(adapter);
        coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into mList, the same list handed to the
                // adapter by resetData.
                if(mFrom==0){
                    if(mList.get(position).getOverdue()==0) {
                        Intent intent = new Intent();
                        // The bean is cast to Serializable for the Intent extra, so the caller
                        // reads it back with getSerializableExtra.
                        intent.putExtra("bean", (Serializable) mList.get(position));
                        setResult(3, intent);
                        animFinish();
                    }else
                        showAlert("已过期，无法使用");
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("bean", (Serializable) mList.get(position));
                    setResult(3, intent);
                    animFinish();
                }

            }
        });

        // A missing "list" extra becomes an empty list, so resetData and later clicks never see
        // null and the adapter's empty alert and icon set above can show.
        if (mList == null)
            mList = new ArrayList<ElectricCouponBean_Item>();
        adapter.resetData(mList);
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
    }

}
