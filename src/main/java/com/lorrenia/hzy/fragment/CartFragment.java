/*
 * Shows the shopping cart fetched from the server with the stored userToken, keeps track of which
 * rows are ticked, and either checks out or deletes the picked rows. The text of the title bar's
 * action button is the only mode flag: "编辑" means checkout mode and "取消" means edit mode, and
 * nearly every handler branches on it. Ticked valid rows live in misCheckMap and ticked invalid
 * rows in mInvalideCheckMap, both keyed by cart id. The row checkboxes, the select-all box and the
 * reload in onResume all update those maps and then recompute the total through updateSumPrice.
 * The bottom button sends the picked ids to the buy endpoint in checkout mode, or to the delete
 * endpoint in edit mode after a confirmation dialog.
 */
package com.lorrenia.hzy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.GoodDetailActivity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.ShoppingCarSubmitActivity;
import com.lorrenia.hzy.bean.ShoppingCarBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;
import com.lorrenia.hzy.widget.AppTitleBar;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 购物车
 */
public class CartFragment extends BaseFragment {


    /**
     * Like the other injected views, this field is assigned again by findViewById in onCreateView,
     * so it ends up pointing into the view inflated there.
     */
    @ViewInject(R.id.listview)
    ListView listview;

    @ViewInject(R.id.delect_tv)
    TextView delect_tv;
    private UserBean mUserBean;

    @ViewInject(R.id.sum_ly)
    RelativeLayout sum_ly;

    /**
     * Loads each row's goods image inside the adapter's convert.
     */
    private XutilsImageLoader loader;
    private AAComAdapter<ShoppingCarBean> adapter;

    /**
     * Rows in the order the server returns them; getHttpData replaces the whole list on each
     * successful load.
     */
    private ArrayList<ShoppingCarBean> mList = new ArrayList<>();
    /**
     * Keys are cart ids from ShoppingCarBean.getId(). Every put in this class stores true, so a
     * key's presence means ticked and the map's size is the pick count.
     */
    private Map<Integer, Boolean> misCheckMap = new HashMap<>();//是否选中checkbox
    /**
     * Filled only in edit mode, with the same key and value rules as misCheckMap. Rows that are
     * off-shelf or out of stock land here.
     */
    private Map<Integer, Boolean> mInvalideCheckMap =new HashMap<>();//是否选中失效商品的checkbox

    RelativeLayout rl_edit; // 右上角编辑布局


    private Button go_hang;//空view跳转主页

    /**
     * Sum of quantity times price over the rows in misCheckMap. Invalid picks never add to it.
     */
    double mSumPrice; // 合计价钱

    CheckBox mallCheckbox;

    private TextView submitTv;

    TwinklingRefreshLayout refreshLayout;

    /**
     * Both labels come from splitting Tool.priceFormat's output at its first dot. For example, a
     * string "12.50" shows "12." here and "50" in tv_sum_after.
     */
    TextView tv_sum;//合计小数点前

    TextView tv_sum_after;//合计小数点后


    /**
     * Returns the live map rather than a copy, so a caller's changes show up in the adapter and in
     * the totals.
     */
    public Map<Integer, Boolean> getIsCheckMap() {
        return misCheckMap;
    }

    /**
     * Replaces the map reference. The adapter reads the field each time a row binds, so the new
     * map only shows once the list is redrawn.
     */
    public void setIsCheckMap(Map<Integer, Boolean> isCheckMap) {
        misCheckMap = isCheckMap;
    }

    public Map<Integer, Boolean> getmInvalideCheckMap() {
        return mInvalideCheckMap;
    }

    public void setmInvalideCheckMap(Map<Integer, Boolean> mInvalideCheckMap) {
        this.mInvalideCheckMap = mInvalideCheckMap;
    }

    /**
     * Reads the user stored in preferences; the result is null when none is stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mUserBean = getUserInfo();

    }


    /**
     * Inflates the cart layout, wires the title action, the bottom bar, the list and select-all,
     * and hides the edit controls until a load returns rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shoppingcar, container, false);


        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        delect_tv = (TextView) view.findViewById(R.id.delect_tv);
        sum_ly = (RelativeLayout) view.findViewById(R.id.sum_ly);

        mallCheckbox = (CheckBox) view.findViewById(R.id.all_checkbox);

        AppTitleBar mTitleBar = (AppTitleBar) view.findViewById(R.id.app_title_bar);
        tv_sum = (TextView) view.findViewById(R.id.tv_sum);
        tv_sum_after = (TextView) view.findViewById(R.id.tv_sum_after);

        mTitleBar.setTitle("购物车");
        mTitleBar.getBack().setVisibility(View.GONE);
        // From here on this button's text is the mode flag that the rest of the class reads.
        submitTv = mTitleBar.getAction();
        submitTv.setText("编辑");

        submitTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Entering edit mode: the total row is hidden and the bottom button becomes a
                // delete button.
                if (submitTv.getText().toString().equals("编辑")) {

                    submitTv.setText("取消");

                    sum_ly.setVisibility(View.GONE);

                    delect_tv.setText("删除");

                    // The row test below marks off-shelf (state "1" or "3") or zero-storage items,
                    // the same rows the select-all loop leaves out of misCheckMap in edit mode.
                    // Rows short of stock, left out in checkout mode, join misCheckMap here.
                    if(mallCheckbox.isChecked())//如果全选状态，点击编辑，已经选中失效商品需要勾选
                    {
                        // A fresh map, so invalid picks left over from an earlier edit session are
                        // replaced.
                        Map<Integer, Boolean> isValideCheckMap =new HashMap<>();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getGoods_state().equals("1") || mList.get(i).getGoods_state().equals("3") || mList.get(i).getStorage() <=0) {

                                // This test always passes here, because the label was set to "取消"
                                // just above.
                                if(submitTv.getText().toString().equals("取消")){
                                    isValideCheckMap.put(mList.get(i).getId(), true);
                                }

                            } else if (mList.get(i).getStorage() < Integer.parseInt(mList.get(i).getNum())) {
                                misCheckMap.put(mList.get(i).getId(), true);
                            }
                        }

                        setmInvalideCheckMap(isValideCheckMap);

                    }
                    // Redraws rows so their checkboxes become enabled and take their ticks from
                    // the maps in edit mode.
                    adapter.notifyDataSetChanged();


                } else if (submitTv.getText().toString().equals("取消")) {
                    submitTv.setText("编辑");


                    sum_ly.setVisibility(View.VISIBLE);

                    // Leaving edit mode keeps mInvalideCheckMap but the label counts only the
                    // valid picks in misCheckMap; rows short of stock cannot be bought, so their
                    // picks are dropped and the total is summed again.
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getStorage() < Integer.parseInt(mList.get(i).getNum())) {
                            misCheckMap.remove(mList.get(i).getId());
                        }
                    }
                    updateSumPrice();
                    delect_tv.setText("结算（" + misCheckMap.size() + "）");
                    adapter.notifyDataSetChanged();
                }

            }
        });






        loader = new XutilsImageLoader();
        mUserBean = getUserInfo();
        // Pull-to-refresh and load-more are both off; onFinished still closes the layout's refresh
        // states after each load.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);

        // Must run first, because the next lines and setAdapter use the adapter field, which is
        // null until now.
        initAdapter();
        adapter.setEmptyIcon(R.drawable.empty_shopping_cart);
        adapter.setShowShoppingCartEmpty();
        // The button on the adapter's empty-cart view, shown when the list has no rows.
        go_hang = adapter.getAction("去逛逛");
        go_hang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                animStartActivity(MainActivity.class);
            }
        });
        // The edit controls stay hidden until onFinished sees a non-empty list.
        rl_edit = (RelativeLayout) view.findViewById(R.id.rl_edit);
        rl_edit.setVisibility(View.GONE);

        submitTv.setVisibility(View.GONE);
        listview = (ListView) view.findViewById(R.id.listview);

        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Fires both when the user taps select-all and when row listeners call setChecked on it.
        // The unticked branch uses the pick count to tell those two cases apart.
        mallCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    //勾选全选
                    allCheck = true;
                }

                // New maps replace the old ones, so rows that no longer qualify drop out of the
                // picks.
                Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
                Map<Integer, Boolean> isValideCheckMap = new HashMap<Integer, Boolean>();

                mSumPrice = 0;

                if (isChecked) {
                    //勾选全选
                    for (int i = 0; i < mList.size(); i++) {
                        // A row counts as valid only when its state is neither "1" nor "3" and its
                        // storage is above zero (in checkout mode, at least its quantity); only
                        // valid rows enter misCheckMap and the total.
                        if (!mList.get(i).getGoods_state().equals("1")
                                && !mList.get(i).getGoods_state().equals("3") && mList.get(i).getStorage()>0
                                && (submitTv.getText().toString().equals("取消") || mList.get(i).getStorage() >= Integer.parseInt(mList.get(i).getNum()))) {
                            isCheckMap.put(mList.get(i).getId(), isChecked);

                            double tempprice = mList.get(i).getPrice();
                            // The quantity is a string parsed on each use. For example, num "2" at
                            // price 9.9 adds 19.8.
                            mSumPrice += Integer.parseInt(mList.get(i).getNum()) * tempprice;

                        } else {
                            //失效商品

                            if (submitTv.getText().toString().equals("取消")) {
                                isValideCheckMap.put(mList.get(i).getId(), isChecked);
                            }

                        }
                    }

                    setIsCheckMap(isCheckMap);

                    // In checkout mode the invalid map is left exactly as it was.
                    if (submitTv.getText().toString().equals("取消")) {

                        setmInvalideCheckMap(isValideCheckMap);
                    }


                    adapter.notifyDataSetChanged();

                } else {
                    //取消全选
                    if (submitTv.getText().toString().equals("取消")) {

                        // Fewer picks than rows means a row listener unticked select-all after one
                        // row was unticked. The remaining picks are kept and only the total is
                        // recomputed.
                        if (misCheckMap.size() + mInvalideCheckMap.size() < mList.size()) {
                            adapter.notifyDataSetChanged();
                            updateSumPrice();
                        } else if (misCheckMap.size() + mInvalideCheckMap.size() == mList.size()) {

                            Map<Integer, Boolean> isValideCheckMap1 = new Hashtable<Integer, Boolean>();
                            setmInvalideCheckMap(isValideCheckMap1);
                            Map<Integer, Boolean> isCheckMap1 = new Hashtable<Integer, Boolean>();
                            setIsCheckMap(isCheckMap1);
                            adapter.notifyDataSetChanged();


                            // The zero total is written straight to the two labels.
                            mSumPrice = 0;
                            String price = Tool.priceFormat(mSumPrice);
                            int index = price.indexOf(".");
                            tv_sum.setText(price.substring(0, index) + ".");
                            tv_sum_after.setText(price.substring(index + 1));

                        }
                    } else {
                        // Checkout mode compares against isAllSelect, the number of buyable rows,
                        // instead of the list size, because invalid rows cannot be ticked here.
                        if (misCheckMap.size() < isAllSelect()) {
                            adapter.notifyDataSetChanged();
                            updateSumPrice();
                        } else if (misCheckMap.size() == isAllSelect()) {
                            Map<Integer, Boolean> isCheckMap1 = new Hashtable<Integer, Boolean>();
                            setIsCheckMap(isCheckMap1);
                            adapter.notifyDataSetChanged();


                            mSumPrice = 0;
                            String price = Tool.priceFormat(mSumPrice);
                            int index = price.indexOf(".");
                            tv_sum.setText(price.substring(0, index) + ".");
                            tv_sum_after.setText(price.substring(index + 1));
                        }
                    }

                }

                allCheck = false;

                // Runs on every path, so the total and the checkout label end up matching
                // misCheckMap.
                updateSumPrice();


            }


        });



        return view;
    }

    /**
     * Reloads the cart each time the fragment resumes, for example on coming back from the detail
     * or submit screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        getHttpData();


    }

    /**
     * Builds the list adapter; convert binds one cart row to a recycled item view and rewires its
     * listeners on each bind.
     */
    public void initAdapter() {
        adapter = new AAComAdapter<ShoppingCarBean>(myActivity,
                R.layout.item_shopping_car) {

            @Override
            public void convert(AAViewHolder holder, final ShoppingCarBean bean) {
                holder.getPosition();
                ImageView iv = holder.getImage(R.id.lift_iv);
                TextView name_tv = holder.getTextView(R.id.name_tv);
                TextView content_tv = holder.getTextView(R.id.content_tv);
                TextView price_tv = holder.getTextView(R.id.price_tv);
                final TextView et_textnum = holder.getTextView(R.id.et_textnum);
                final TextView state_nostroage_tv = holder.getTextView(R.id.state_nostroage_tv);
                final TextView state_invilaid_tv = holder.getTextView(R.id.state_invilaid_tv);
                final TextView delect_tv = holder.getTextView(R.id.delect_tv);

                // The image URL is Contants.IMAGE_HOST followed by the bean's image path.
                loader.displayImage(myActivity, Contants.IMAGE_HOST + bean.getGoods_image(), iv);

                // sku_name is split at its first space: the part before is the name, the rest
                // (with its leading space) the content. A name with no space is all name and no
                // content.
                int spaceIndex = bean.getSku_name().indexOf(" ");
                if (spaceIndex < 0) {
                    spaceIndex = bean.getSku_name().length();
                }
                // For example, "Tea 500g" gives the name "Tea" and the content " 500g".
                content_tv.setText(bean.getSku_name().substring(spaceIndex));
                name_tv.setText(bean.getSku_name().substring(0, spaceIndex));
                price_tv.setText("¥ " + Tool.priceFormat(bean.getPrice()));
                et_textnum.setText("x" + bean.getNum());


                // Tapping the image, name, content or price opens the goods detail. These four
                // listeners pass goods_id, not the cart id.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", bean.getGoods_id());
                        animStartActivity(intent);
                    }
                });
                name_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", bean.getGoods_id());
                        animStartActivity(intent);
                    }
                });
                content_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", bean.getGoods_id());
                        animStartActivity(intent);
                    }
                });
                price_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", bean.getGoods_id());
                        animStartActivity(intent);
                    }
                });

                // The checkbox may come from a recycled row. Its listener is replaced before the
                // tick is restored at the end of convert, so a change made there runs this bean's
                // listener against the maps.
                final CheckBox checkbox = holder.getCheckBox(R.id.checkbox);

                checkbox.setButtonDrawable(R.drawable.check);

                // The tag carries the cart id that the listener reads back as the map key.
                checkbox.setTag(bean.getId());
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        int radiaoId = Integer.parseInt(buttonView.getTag().toString());

                        // Unlike select-all, this test does not compare storage with the quantity.
                        // A ticked row that is short of stock therefore goes into misCheckMap, and
                        // only edit mode lets it be ticked.
                        if (!bean.getGoods_state().equals("1")
                                && !bean.getGoods_state().equals("3") && bean.getStorage()>0) {

                            state_invilaid_tv.setVisibility(View.GONE);
                            state_nostroage_tv.setVisibility(View.GONE);
                            if (isChecked) {
                                misCheckMap.put(radiaoId, isChecked);
                            } else {
                                misCheckMap.remove(radiaoId);
                            }

                            updateSumPrice();

                            // Keeps the select-all box in step: checked when every valid row (every
                            // row in edit mode) is picked; when it is unchecked here, its own
                            // listener sees fewer picks than rows and keeps the rest.
                            boolean editMode = submitTv.getText().toString().equals("取消");
                            if (editMode ? mList.size() == misCheckMap.size() + mInvalideCheckMap.size() : isAllSelect() == misCheckMap.size()) {
                                mallCheckbox.setChecked(true);
                            } else if (editMode ? mList.size() > misCheckMap.size() + mInvalideCheckMap.size() : isAllSelect() > misCheckMap.size()) {
                                if (mallCheckbox.isChecked())
                                    mallCheckbox.setChecked(false);
                            }

                        } else if (submitTv.getText().toString().equals("取消")) {//失效商品

                            if (isChecked) {
                                mInvalideCheckMap.put(radiaoId, isChecked);
                            } else {
                                mInvalideCheckMap.remove(radiaoId);
                            }

                            if (mList.size() == misCheckMap.size() + mInvalideCheckMap.size()) {
                                mallCheckbox.setChecked(true);
                            } else if (mList.size() > misCheckMap.size() + mInvalideCheckMap.size()) {
                                if (mallCheckbox.isChecked())
                                    mallCheckbox.setChecked(false);

                            }

                        }


                    }
                });





                // Off-shelf rows can be ticked only in edit mode, so they can be deleted but never
                // bought.
                if (bean.getGoods_state().equals("1") || bean.getGoods_state().equals("3")) { //商品下架
                    if (submitTv.getText().toString().equals("取消")) {
                        checkbox.setEnabled(true);
                        checkbox.setButtonDrawable(R.drawable.check);
                    } else {
                        checkbox.setButtonDrawable(R.drawable.check_no_stack);
                        checkbox.setEnabled(false);
                    }

                    state_invilaid_tv.setVisibility(View.GONE);
                    state_nostroage_tv.setVisibility(View.VISIBLE);
                    state_nostroage_tv.setText("已下架");
                    delect_tv.setVisibility(View.GONE);
                    content_tv.setVisibility(View.GONE);

                } else {// 已上架

                    // Out-of-stock rows follow the same rule as off-shelf ones: enabled only in
                    // edit mode, and labelled "缺货".
                    if (bean.getStorage() <= 0) { //缺货
                        if (submitTv.getText().toString().equals("取消")) {
                            checkbox.setButtonDrawable(R.drawable.check);
                            checkbox.setEnabled(true);
                        } else {
                            checkbox.setButtonDrawable(R.drawable.check_no_stack);
                            checkbox.setEnabled(false);
                        }
                        state_invilaid_tv.setVisibility(View.GONE);
                        state_nostroage_tv.setVisibility(View.VISIBLE);
                        state_nostroage_tv.setText("缺货");
                        content_tv.setVisibility(View.GONE);
                        delect_tv.setVisibility(View.GONE);

                    } else if (bean.getStorage() < Integer.parseInt(bean.getNum())) { //库存不足

                        if (submitTv.getText().toString().equals("取消")) {

                            checkbox.setButtonDrawable(R.drawable.check);
                            checkbox.setEnabled(true);
                        } else {
                            checkbox.setButtonDrawable(R.drawable.check_no_stack);
                            checkbox.setEnabled(false);
                        }
                        state_invilaid_tv.setVisibility(View.GONE);
                        state_nostroage_tv.setVisibility(View.VISIBLE);
                        state_nostroage_tv.setText("库存不足");
                        content_tv.setVisibility(View.GONE);
                        delect_tv.setVisibility(View.GONE);
                    } else {
                        state_invilaid_tv.setVisibility(View.GONE);
                        state_nostroage_tv.setVisibility(View.GONE);
                        delect_tv.setVisibility(View.GONE);
                    }

                }

                // In edit mode the tick is restored from the invalid map first and then from the
                // valid map; a row in neither map is unticked.
                if (submitTv.getText().toString().equals("取消")) {
                    if (mInvalideCheckMap != null && mInvalideCheckMap.containsKey(bean.getId())) {
                        checkbox.setChecked(mInvalideCheckMap.get(bean.getId()));
                    } else if (misCheckMap != null && misCheckMap.containsKey(bean.getId())) {
                        checkbox.setChecked(misCheckMap.get(bean.getId()));
                    } else {
                        checkbox.setChecked(false);
                    }
                } else {

                    // In checkout mode only valid picks count, so invalid rows show unticked even
                    // when mInvalideCheckMap holds them.
                    if (misCheckMap != null && misCheckMap.containsKey(bean.getId())) {
                        checkbox.setChecked(misCheckMap.get(bean.getId()));
                    } else {
                        checkbox.setChecked(false);
                    }
                }


            }
        };
    }

    /**
     * xUtils binds this to clicks on the bottom button and the back icon. The bottom button checks
     * out in checkout mode and deletes in edit mode.
     */
    @Event(value = {R.id.delect_tv, R.id.top_back_iv}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.top_back_iv:
                animFinish();
                break;
            case R.id.delect_tv:

                // Collects the picked cart ids as a comma-joined string.
                StringBuilder sb = new StringBuilder();

                if (submitTv.getText().toString().equals("编辑")) {
                    // Checkout needs at least one valid pick; edit mode accepts picks from either
                    // map.
                    if (misCheckMap.size() == 0) {
                        AAToast.toastShow(myActivity, "至少选择一个商品");
                        return;
                    }
                } else if (submitTv.getText().toString().equals("取消")) {

                    if (misCheckMap.size() + mInvalideCheckMap.size() == 0) {
                        AAToast.toastShow(myActivity, "至少选择一个商品");
                        return;
                    }
                }


                // In edit mode the invalid ids come first, followed by the valid ones. Within each
                // map the order follows HashMap iteration, not list order.
                if (submitTv.getText().toString().equals("取消")) {

                    for (Map.Entry<Integer, Boolean> entry : mInvalideCheckMap.entrySet()) {
                        int key = entry.getKey();

                        sb.append(key).append(",");
                    }
                }

                for (Map.Entry<Integer, Boolean> entry : misCheckMap.entrySet()) {
                    int key = entry.getKey();

                    sb.append(key).append(",");
                }

                String s = sb.toString();

                Log.d("delect", "ssssssss=  " + s);
                if (!TextUtils.isEmpty(s)) {
                    // Drops the trailing comma. For example, picks 12 and 7 give "12,7," and then
                    // "12,7".
                    s = s.substring(0, s.length() - 1);

                    // A final copy of the id string, for use inside the dialog's click listener.
                    final String s1 = s;
                    if (submitTv.getText().toString().equals("编辑")) {
                        goBuy(s);
                    } else if (submitTv.getText().toString().equals("取消")) {

                        final AAMyAlertDialog alertDialog = new AAMyAlertDialog(myActivity);
                        alertDialog.setTitle("提示");
                        alertDialog.setMessage("您确认要删除选中的商品么？");
                        alertDialog.setMustAlert();
                        // The delete request is sent only from this button; cancelling just closes
                        // the dialog.
                        alertDialog.setPositiveButton("删除", new View.OnClickListener() {// 确定回调
                            @Override
                            public void onClick(View v) {

                                delShopping(s1);

                                alertDialog.dismiss();

                            }
                        });
                        alertDialog.setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.show();
                        alertDialog.btn_ok
                                .setBackgroundResource(R.drawable.shape_rect_yellow_btn_pressed);
                        alertDialog.btn_ok.setTextColor(getResources().getColor(
                                R.color.white));
                    }

                }

                break;
        }
    }

    /**
     * Posts the comma-joined cart ids to the delete endpoint with the stored token. Nothing
     * happens when the base callback flags isError.
     */
    public void delShopping(String cartIds) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("cartIds", cartIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ahttp httpRequest = new Ahttp(myActivity,
                Contants.SHOPPING_CAR_DEL, ob.toString(), SpUtils.getStr(myActivity, "userToken"));

        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (isError) {
                } else {

                    AAToast.toastShow(myActivity, "已删除");
                    // 删除的购物车 id 不再留在勾选里，否则会被算进结算数和全选判断
                    misCheckMap.clear();
                    mInvalideCheckMap.clear();
                    // The maps are already empty, so if this unticks select-all, its listener's
                    // unticked branch has no picks left to keep.
                    mallCheckbox.setChecked(false);
                    // Reloads the list so the deleted rows disappear and the total is recomputed.
                    getHttpData();
                }
            }

        });

    }

    /**
     * Posts the picked cart ids with type 1 to the buy endpoint. On success it opens the submit
     * screen with the raw response, from set to 1 and the same id string.
     */
    public void goBuy(String cartIds) {
        JSONObject ob = new JSONObject();

        try {
            ob.put("cartIds", cartIds);
            ob.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ahttp httpRequest = new Ahttp(myActivity,
                Contants.SUBMIT_BUY, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (isError) {
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("bean", responseInfo);
                    intent.putExtra("from", 1);
                    intent.putExtra("str", cartIds);
                    intent.setClass(myActivity, ShoppingCarSubmitActivity.class);
                    animStartActivity(intent);
                }
            }
        });

    }

    /**
     * Counts the rows select-all would tick in the current mode. For example, rows with state "3",
     * storage 0, storage 2 with num "5", and storage 10 with num "1" give 1 in checkout mode and 2
     * in edit mode.
     */
    public int isAllSelect() {
        int count = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (!mList.get(i).getGoods_state().equals("1") && !mList.get(i).getGoods_state().equals("3") && mList.get(i).getStorage() > 0
                    && (submitTv.getText().toString().equals("取消") || mList.get(i).getStorage() >= Integer.parseInt(mList.get(i).getNum()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Requests the cart list with an empty JSON body and the stored token, parses each element of
     * the "data" array into a bean with Gson, and replaces mList.
     */
    public void getHttpData() {

        JSONObject ob = new JSONObject();


        Ahttp httpRequest = new Ahttp(myActivity,
                Contants.SHOPPING_CAR_LIST, ob.toString(), SpUtils.getStr(myActivity, "userToken"));

        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (isError) {
                } else {

                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        mList = new ArrayList<ShoppingCarBean>();

                        JSONArray jsonArray = (JSONArray) ob.get("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ShoppingCarBean bean = new ShoppingCarBean();
                            bean = new Gson().fromJson(jsonObject + "", ShoppingCarBean.class);
                            mList.add(bean);
                            adapter.resetData(mList);
                        }
                        // Removes picks whose cart id is no longer in the list. Removing keys
                        // through keySet().retainAll also removes them from the map, so stale ids
                        // drop out of the totals and counts.
                        Set<Integer> ids = new HashSet<>();
                        for (ShoppingCarBean item : mList) {
                            ids.add(item.getId());
                        }
                        misCheckMap.keySet().retainAll(ids);
                        mInvalideCheckMap.keySet().retainAll(ids);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFinished() {
                super.onFinished();

                updateSumPrice();


                if (mList.size() == 0) {
                    rl_edit.setVisibility(View.GONE);
                    submitTv.setVisibility(View.GONE);
                } else {
                    rl_edit.setVisibility(View.VISIBLE);
                    submitTv.setVisibility(View.VISIBLE);

                }


                // Hands the current list to the adapter so the rows and the empty view match it.
                adapter.resetData(mList);

                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });

    }

    /**
     * Set only by the select-all listener, and used by updateSumPrice to skip its work.
     */
    boolean allCheck = false; // 是否全选

    /**
     * Sums quantity times price by matching each picked id against every row, so the cost is picks
     * times rows. For example, id 5 at price 3.5 with num "2" and id 9 at price 10 with num "1"
     * give 17.0.
     */
    public void updateSumPrice() {


        if (!allCheck) {
            // 计算金额
            mSumPrice = 0;
            for (Map.Entry<Integer, Boolean> entry : misCheckMap.entrySet()) {
                int key = entry.getKey();

                for (int n = 0; n < mList.size(); n++) {
                    if (mList.get(n).getId() == key) {
                        double tempprice = mList.get(n).getPrice();

                        mSumPrice += Integer.parseInt(mList.get(n).getNum()) * tempprice;
                    }

                }
            }

            String price = Tool.priceFormat(mSumPrice);
            int index = price.indexOf(".");
            tv_sum.setText(price.substring(0, index) + ".");
            tv_sum_after.setText(price.substring(index + 1));

            // The pick count is written to the bottom button only in checkout mode; in edit mode
            // the button keeps its delete label.
            if (submitTv.getText().toString().equals("编辑")) {
                delect_tv.setText("结算（" + misCheckMap.size() + "）");
            }

        }
    }

    /**
     * Returns null when no "userInfo" string is stored; otherwise parses that JSON string with
     * Gson.
     */
    private UserBean getUserInfo() {
        UserBean userBean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }

        return userBean;
    }
}
