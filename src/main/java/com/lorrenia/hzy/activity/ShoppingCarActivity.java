/*
 * Shows the user's shopping cart as a list, tracks which cart entries are ticked, totals their
 * price, and sends the ticked entries either to checkout or to deletion. The title-bar action's
 * text doubles as the mode flag: "编辑" means checkout mode and "取消" means delete mode, and the row
 * binding, the select-all handler, isAllSelect and updateSumPrice all branch on it. Two maps keyed
 * by cart id hold the selection: misCheckMap for buyable entries and mInvalideCheckMap for
 * delisted or out-of-stock ones, which can be ticked only in delete mode. onResume reloads the
 * list from the server, and the completion callback prunes both maps to the ids still present
 * before the total is recomputed.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the ContentView annotation, and the ViewInject fields below are filled
 * from it; onCreate uses them right after super.onCreate, so that injection must have happened by
 * then.
 */
@ContentView(R.layout.activity_shoppingcar)
public class ShoppingCarActivity extends BaseFragmentActivity {
    @ViewInject(R.id.listview)
    ListView listview;
    //右侧按钮
    private TextView submitTv;


    @ViewInject(R.id.tv_sum)
    TextView tv_sum;
    @ViewInject(R.id.tv_sum_after)
    TextView tv_sum_after;
    @ViewInject(R.id.delect_tv)
    TextView delect_tv;
    @ViewInject(R.id.all_checkbox)
    CheckBox mallCheckbox;  //底部的全选checkbox
    @ViewInject(R.id.rl_edit)
    RelativeLayout rl_edit;     //底部去结算的RelativeLayout

    @ViewInject(R.id.sum_ly)
    RelativeLayout sum_ly; //显示合计部分的RelativeLayout
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    /**
     * Holds the current cart entries and is replaced by a new list on each successful load, so
     * code must read it through this field rather than keep an older reference.
     */
    private ArrayList<ShoppingCarBean> mList = new ArrayList<ShoppingCarBean>();
    private Button go_hang;
    /**
     * Sum of num times price over the ticked buyable entries; both updateSumPrice and the
     * select-all handler write it.
     */
    double mSumPrice;//购物车商品的总价格.
    private AAComAdapter<ShoppingCarBean> adapter;
    //选中的有效商品
    private Map<Integer, Boolean> misCheckMap = new HashMap<Integer, Boolean>();
    //无效商品列表
    private Map<Integer, Boolean> mInvalideCheckMap = new HashMap<Integer, Boolean>();

    /**
     * The setters below swap in a whole new map, which the binding code, the click handler and
     * updateSumPrice pick up on their next read because they read the fields directly.
     */
    public Map<Integer, Boolean> getIsCheckMap() {
        return misCheckMap;

    }

    public void setIsCheckMap(Map<Integer, Boolean> isCheckMap) {
        this.misCheckMap = isCheckMap;
    }


    public Map<Integer, Boolean> getmInvalideCheckMap() {
        return mInvalideCheckMap;
    }

    public void setmInvalideCheckMap(Map<Integer, Boolean> mInvalideCheckMap) {
        this.mInvalideCheckMap = mInvalideCheckMap;
    }

    private XutilsImageLoader loader;
    /**
     * Read from saved preferences in onCreate and again in onResume; null when no user info is
     * stored.
     */
    private UserBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("购物车");
        // The title bar's action view is reused as the edit/cancel toggle, and its text is the
        // only record of the current mode.
        submitTv = mTitleBar.getAction();
        submitTv.setText("编辑");
        submitTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (submitTv.getText().toString().equals("编辑")) {//编辑变取消
                    submitTv.setText("取消");
                    sum_ly.setVisibility(View.GONE);
                    delect_tv.setText("删除");
                    if (mallCheckbox.isChecked()) {//原来全选的时候点击编辑
                        Map<Integer, Boolean> isValideCheckMap = new HashMap<Integer, Boolean>();
                        for (int i = 0; i<mList.size(); i++) {
                            // A delisted entry (state "1" or "3") or one with no storage goes into
                            // the invalid selection; one with storage above 0 but below its
                            // quantity counts as selectable in delete mode, so it joins
                            // misCheckMap.
                            if (mList.get(i).getGoods_state().equals("1") || mList.get(i).getGoods_state().equals("3") || mList.get(i).getStorage() <= 0) {
                                if (submitTv.getText().toString().equals("取消"))
                                    isValideCheckMap.put(mList.get(i).getId(), true);
                            } else if (mList.get(i).getStorage() < Integer.parseInt(mList.get(i).getNum())) {
                                misCheckMap.put(mList.get(i).getId(), true);
                            }
                        }
                        // Entering delete mode with everything selected also marks the invalid
                        // items and those short of stock, so the selection stays complete.
                        setmInvalideCheckMap(isValideCheckMap);
                    }
                    adapter.notifyDataSetChanged();
                } else if (submitTv.getText().toString().equals("取消")) {//变成编辑
                    submitTv.setText("编辑");
                    sum_ly.setVisibility(View.VISIBLE);

                    // mInvalideCheckMap is left as is. Checkout mode ignores it when binding, and
                    // the button counts only valid selections; items short of stock cannot be
                    // bought, so they are unselected and the total is summed again.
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
        // Pull-to-refresh and load-more are both off, so the list is reloaded only from onResume
        // and after a delete.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        initAdapter();
        // The adapter's empty view shows a cart icon and a "去逛逛" button that opens MainActivity.
        adapter.setEmptyIcon(R.drawable.empty_shopping_cart);
        adapter.setShowShoppingCartEmpty();
        go_hang = adapter.getAction("去逛逛");
        /**
         * 空图标的去逛逛按钮
         */
        go_hang.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                animStartActivity(MainActivity.class);
            }
        });
        // The bottom bar and the edit action stay hidden until a load finishes with a non-empty
        // list.
        rl_edit.setVisibility(View.GONE);
        submitTv.setVisibility(View.GONE);

        listview.setAdapter(adapter);
        // Row taps do nothing; the image, name, content and price views open the goods page
        // instead.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mallCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Fires both on a user tap and whenever code calls setChecked on the select-all box,
            // including from a row listener when the last eligible entry is ticked or one is
            // unticked.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//全选的时候在编辑按钮下两种情况下会出现
                    // While allCheck is true, updateSumPrice returns without touching mSumPrice,
                    // so it cannot overwrite the total built below; the flag is reset before the
                    // final recompute.
                    allCheck = true;

                }


                Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

                Map<Integer, Boolean> isValideCheckMap = new HashMap<Integer, Boolean>();


                mSumPrice = 0;
                if (isChecked) {
                    for (int i = 0; i<mList.size(); i++) {//清空原来选中的记录
                        // Ticking all selects each entry that isAllSelect would count and adds num
                        // times price, e.g. entries with num 2 at 3.5 and num 1 at 10 give 17.0;
                        // in delete mode the remaining entries go into the invalid map.
                        if (!(mList.get(i).getGoods_state().equals("1") || mList.get(i).getGoods_state().equals("3")) &&
                                mList.get(i).getStorage() > 0 && (submitTv.getText().toString().equals("取消") ||
                                mList.get(i).getStorage() >= Integer.parseInt(mList.get(i).getNum()))) {
                            isCheckMap.put(mList.get(i).getId(), isChecked);
                            double tempprice = mList.get(i).getPrice();
                            mSumPrice += Integer.parseInt(mList.get(i).getNum()) * tempprice;
                        } else {
                            if (submitTv.getText().toString().equals("取消"))
                                isValideCheckMap.put(mList.get(i).getId(), isChecked);
                        }

                    }


                    // Fresh maps replace the old ones, so earlier unticked state is dropped; in
                    // checkout mode the invalid map is left untouched.
                    setIsCheckMap(isCheckMap);
                    if (submitTv.getText().toString().equals("取消"))
                        setmInvalideCheckMap(isValideCheckMap);
                    adapter.notifyDataSetChanged();

                } else {//全取消时,考虑到只有选有效商品的时候清空
                    // Unticking has two causes. A row listener unticks the box after one entry was
                    // cleared, which leaves fewer selected than the total, so the rest are kept. A
                    // user tap with everything selected clears the selection and zeroes the total.
                    if (submitTv.getText().toString().equals("取消")) {//编辑按钮下


                        // With 5 entries, 3 valid and 1 invalid selected gives 4 < 5, so only the
                        // view and total refresh; 4 valid and 1 invalid gives 5 == 5, so
                        // everything is cleared.
                        if ((misCheckMap.size() + mInvalideCheckMap.size()) < mList.size()) {
                            adapter.notifyDataSetChanged();
                            updateSumPrice();
                        } else if ((misCheckMap.size() + mInvalideCheckMap.size()) == mList.size()) {

                            // New empty maps replace the old ones before the refresh, so every row
                            // rebinds as unchecked.
                            Map<Integer, Boolean> isValideCheckMap1 = new Hashtable<Integer, Boolean>();
                            setmInvalideCheckMap(isValideCheckMap1);
                            Map<Integer, Boolean> isCheckMap1 = new Hashtable<Integer, Boolean>();
                            setIsCheckMap(isCheckMap1);

                            adapter.notifyDataSetChanged();

                            // The total is zeroed and split at the dot here in the same way
                            // updateSumPrice displays it.
                            mSumPrice = 0;
                            String price = Tool.priceFormat(mSumPrice);
                            int index = price.indexOf(".");
                            tv_sum.setText(price.substring(0, index) + ".");
                            tv_sum_after.setText(price.substring(index + 1));


                        }
                    } else {

                        // In checkout mode the comparison uses the count of buyable entries
                        // instead of the list size, because invalid entries cannot be selected
                        // there.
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
                // Cleared after both branches so the closing updateSumPrice recomputes from the
                // maps; after a select-all this gives the same total as built above and also
                // refreshes the checkout count label.
                allCheck = false;
                updateSumPrice();//总价格更新.
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up cart changes made while the activity was in the
        // background.
        getHttpData();
        mUserBean = getUserInfo();
    }

    /**
     * Handles the bottom button and the back arrow after passing the view to the base class's
     * onClick.
     */
    @Event(value = {R.id.delect_tv, R.id.top_back_iv}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.delect_tv://结算     删除
                StringBuilder sb = new StringBuilder();
                if (submitTv.getText().toString().equals("编辑")) {
                    // In checkout mode only buyable selections count; in delete mode invalid ones
                    // count too.
                    if (misCheckMap.size() == 0) {
                        AAToast.toastShow(myActivity, "至少选择一个商品");
                        return;
                    }
                } else if (submitTv.getText().toString().equals("取消")) {
                    if ((misCheckMap.size() + mInvalideCheckMap.size()) == 0) {
                        AAToast.toastShow(myActivity, "至少选择一个商品");
                        return;
                    }
                }

                //右侧编辑键把无效的checkbox取消的情况会删除掉
                if (submitTv.getText().toString().equals("取消"))
                    for (final Map.Entry<Integer, Boolean> entry : mInvalideCheckMap.entrySet()) {

                        int goodid = entry.getKey();
                        sb.append(goodid).append(",");
                    }
                for (final Map.Entry<Integer, Boolean> entry : misCheckMap.entrySet()) {

                    int goodid = entry.getKey();
                    sb.append(goodid).append(",");

                }
                String s = sb.toString();
                Log.d("delect", "ssssssss=  " + s);

                if (!TextUtils.isEmpty(s)) {
                    s = s.substring(0, s.length() - 1);
                    // A separate final copy is needed because s is reassigned above, and the
                    // dialog's anonymous listener can only capture a final variable.
                    final String s1 = s;
                    //先判断是编辑 还是取消
                    if (submitTv.getText().toString().equals("编辑")) {
                        goBuy(s);
                    } else if (submitTv.getText().toString().equals("取消")) {
                        // In delete mode the request goes out only from the dialog's positive
                        // button.
                        final AAMyAlertDialog alertDialog = new AAMyAlertDialog(myActivity);
                        alertDialog.setTitle("提示");
                        alertDialog.setMessage("您确认要删除选中的商品么？");
                        alertDialog.setMustAlert();
                        alertDialog.setPositiveButton("删除", new View.OnClickListener() {
                            public void onClick(View v) {

                                delShopping(s1);
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        alertDialog.btn_ok.setBackgroundResource(R.drawable.shape_rect_yellow_btn_pressed);
                        alertDialog.btn_ok.setTextColor(getResources().getColor(R.color.white));
                    }
                }
                break;
            case R.id.top_back_iv:
                animFinish();
                break;

        }
    }

    boolean allCheck = false; //false 默认条件的情况下  true代表全选情况的变化


    public void initAdapter() {
        // Binds one cart entry per row. Rows are reused, so each binding resets the labels, the
        // click listeners and the checkbox state from the bean and the two maps.
        adapter = new AAComAdapter<ShoppingCarBean>(myActivity, R.layout.item_shopping_car) {
            public void convert(final AAViewHolder holder, final ShoppingCarBean bean) {

                holder.getPosition();
                final ImageView iv = holder.getImage(R.id.lift_iv);
                final TextView name_tv = holder.getTextView(R.id.name_tv);
                final TextView content_tv = holder.getTextView(R.id.content_tv);
                final TextView price_tv = holder.getTextView(R.id.price_tv);
                final TextView et_textnum = holder.getTextView(R.id.et_textnum);
                final TextView state_nostroage_tv = holder.getTextView(R.id.state_nostroage_tv);
                final TextView state_invilaid_tv = holder.getTextView(R.id.state_invilaid_tv);
                final TextView delect_tv = holder.getTextView(R.id.delect_tv);
                // The image URL is the configured image host followed by the bean's relative image
                // path.
                loader.displayImage(myActivity, Contants.IMAGE_HOST + bean.getGoods_image(), iv);

                // This assumes sku_name contains a space. The part before the first space is the
                // name, and the rest, starting with the space, is the content. Without a space,
                // the whole sku_name is the name and the content is empty.
                int spaceIndex = bean.getSku_name().indexOf(" ");
                if (spaceIndex < 0) spaceIndex = bean.getSku_name().length();
                content_tv.setText(bean.getSku_name().substring(spaceIndex));
                name_tv.setText(bean.getSku_name().substring(0, spaceIndex));
                price_tv.setText("¥ " + Tool.priceFormat(bean.getPrice()));
                et_textnum.setText("x" + bean.getNum());
                iv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Opens the goods page with goods_id, a separate field from the cart id
                        // getId() that the maps and requests use.
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", bean.getGoods_id());
                        animStartActivity(intent);
                    }
                });
                name_tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", bean.getGoods_id());
                        animStartActivity(intent);

                    }
                });


                content_tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", bean.getGoods_id());
                        animStartActivity(intent);
                    }
                });
                price_tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", bean.getGoods_id());
                        animStartActivity(intent);
                    }
                });
                final CheckBox checkbox = holder.getCheckBox(R.id.checkbox);
                checkbox.setButtonDrawable(R.drawable.check);
                // The tag carries the cart id so the listener can read it back from the view;
                // setting this listener replaces the one left by an earlier binding of the reused
                // row.
                checkbox.setTag(bean.getId());
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        int radiaoId = Integer.parseInt(buttonView.getTag().toString());
                        // Unlike isAllSelect, this test ignores quantity, so an entry whose
                        // storage is below its quantity is recorded in misCheckMap here.
                        if (!(bean.getGoods_state().equals("1") || bean.getGoods_state().equals("3")) &&
                                bean.getStorage() > 0) {

                            state_invilaid_tv.setVisibility(View.GONE);
                            state_nostroage_tv.setVisibility(View.GONE);


                            if (isChecked) {
                                misCheckMap.put(radiaoId, isChecked);
                            } else {
                                misCheckMap.remove(radiaoId);
                            }
                            updateSumPrice();//总价格更新,这种商品
                            //核查全部的商品中选中的等于有效商品的数量即列表中的全部商品

                            if (isAllSelect() == misCheckMap.size() && (!submitTv.getText().toString().equals("取消") ||
                                    mList.size() == (misCheckMap.size() + mInvalideCheckMap.size()))) {
                                // Ticking select-all runs its handler, which rebuilds the
                                // selection with every eligible entry and recomputes the total; in
                                // delete mode this waits until the invalid entries are ticked too.
                                mallCheckbox.setChecked(true);
                            } else if (isAllSelect() > misCheckMap.size()) {
                                // Unticking it here takes the handler's partial path, since fewer
                                // entries than the full count are selected, so the other
                                // selections survive.
                                if (mallCheckbox.isChecked())
                                    mallCheckbox.setChecked(false);
                            }
                        } else {//无效商品要在取消按钮下
                            // An invalid entry's tick is recorded only in delete mode; in checkout
                            // mode its box is disabled and any change is ignored.
                            if (submitTv.getText().toString().equals("取消")) {
                                if (isChecked)
                                    mInvalideCheckMap.put(radiaoId, isChecked);
                                else
                                    mInvalideCheckMap.remove(radiaoId);

                                // In delete mode the select-all box follows every list entry,
                                // valid and invalid together.
                                if (mList.size() == (misCheckMap.size() + mInvalideCheckMap.size())) {

                                    mallCheckbox.setChecked(true);

                                } else if ((mList.size() > (misCheckMap.size() + mInvalideCheckMap.size()))) {
                                    if (mallCheckbox.isChecked())
                                        mallCheckbox.setChecked(false);
                                }


                            }
                        }
                    }
                });

                // Delisted is tested first, then no stock, then stock below quantity, and only the
                // first match sets the label; each of these boxes is enabled only in delete mode
                // and gets a different drawable otherwise.
                if (bean.getGoods_state().equals("1") || bean.getGoods_state().equals("3")) {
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

                } else if (bean.getStorage() <= 0) {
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
                } else if (bean.getStorage() < Integer.parseInt(bean.getNum())) {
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


                /**
                 * 根据编辑按钮区分状态
                 */
                if (submitTv.getText().toString().equals("取消")) {
                    // The listener above is already attached, so when the restored state differs
                    // from the reused checkbox's current one, the listener fires and keeps the
                    // maps, the total and the select-all box in step.
                    if (mInvalideCheckMap != null && mInvalideCheckMap.containsKey(bean.getId())) {
                        checkbox.setChecked(mInvalideCheckMap.get(bean.getId()));
                    } else if (misCheckMap != null && misCheckMap.containsKey(bean.getId())) {
                        checkbox.setChecked(misCheckMap.get(bean.getId()));
                    } else {
                        checkbox.setChecked(false);
                    }

                } else {
                    // Checkout mode ignores mInvalideCheckMap, so invalid entries show unchecked
                    // here even if they were ticked in delete mode.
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
     * Returns the number of valid items, those not in state "1" or "3" and with storage above 0
     * (in checkout mode, at least their quantity). It never returns a boolean.
     */
    public int isAllSelect() {
        int count = 0;
        for (int i = 0; i < mList.size(); i++) {
            // The mode is read for each entry, so the same list can give a larger count in delete
            // mode; e.g. an entry with storage 2 and num 5 is counted only there.
            if (!(mList.get(i).getGoods_state().equals("1") || mList.get(i).getGoods_state().equals("3")) &&
                    mList.get(i).getStorage() > 0 && (submitTv.getText().toString().equals("取消") ||
                    mList.get(i).getStorage() >= Integer.parseInt(mList.get(i).getNum()))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Drops selected ids that are no longer in mList, and removing through keySet() edits the maps
     * themselves. Without this, stale ids would inflate the counts compared with mList.size() and
     * the checkout label, and would be sent with the next request.
     */
    private void keepSelectionInList() {
        Set<Integer> ids = new HashSet<Integer>();
        for (int i = 0; i < mList.size(); i++) {
            ids.add(mList.get(i).getId());
        }
        misCheckMap.keySet().retainAll(ids);
        mInvalideCheckMap.keySet().retainAll(ids);
    }

    public void getHttpData() {
        JSONObject ob = new JSONObject();
        // Fetches the cart with an empty JSON body and the stored user token.
        Ahttp httpRequest = new Ahttp(myActivity, Contants.SHOPPING_CAR_LIST, ob.toString(), SpUtils.getStr(myActivity, "userToken"));

        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // When the error flag is set, the previous list stays in place.
                if (isError) return;
                //完成，数据请求成功后处理
                try {
                    JSONObject ob = new JSONObject(responseInfo);
                    // A new list replaces the old one, so an empty data array leaves the cart
                    // empty; Gson maps each element to a ShoppingCarBean.
                    mList = new ArrayList<ShoppingCarBean>();

                    JSONArray jsonArray = (JSONArray) ob.get("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ShoppingCarBean bean = new ShoppingCarBean();
                        bean = new Gson().fromJson(jsonObject.toString(), ShoppingCarBean.class);
                        mList.add(bean);
                        adapter.resetData(mList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Order matters: stale selections are pruned before the total is summed, and the
            // bottom bar and edit action are shown only for a non-empty list.
            public void onFinished() {
                super.onFinished();
                keepSelectionInList();
                updateSumPrice();
                if (mList.size() == 0) {
                    rl_edit.setVisibility(View.GONE);
                    submitTv.setVisibility(View.GONE);
                } else {
                    rl_edit.setVisibility(View.VISIBLE);
                    submitTv.setVisibility(View.VISIBLE);
                }
                // resetData runs here as well, so an empty result also reaches the adapter,
                // because the loop above calls it only once per element.
                adapter.resetData(mList);
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }

        });
    }

    /**
     * 修改购物车的数量
     */
    public void updateShoppingCount(final int count, int cartId, final ShoppingCarBean bean) {
        // Sends cartId and the new quantity. The bean's num changes only after the server accepts
        // the request, and then the row and the total refresh.
        JSONObject ob = new JSONObject();
        try {
            ob.put("cartId", cartId);
            ob.put("num", count);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.SHOPPING_CAR_UPDATE, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (isError) return;
                AAToast.toastShow(myActivity, "已修改");
                // num is stored as a string, so the count is converted here and parsed back with
                // parseInt wherever totals are computed.
                bean.setNum(count + "");
                adapter.notifyDataSetChanged();
                updateSumPrice();
            }
        });
    }

    /**
     * 删除购物车的商品
     */
    public void delShopping(String cartIds) {
        JSONObject ob = new JSONObject();
        try {
            // cartIds is the comma-joined id string built in getEvent.
            ob.put("cartIds", cartIds);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.SHOPPING_CAR_DEL, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (isError) return;
                AAToast.toastShow(myActivity, "已删除");
                // 删除的购物车 id 不再留在勾选里，否则会被算进结算数和全选判断
                misCheckMap.clear();
                mInvalideCheckMap.clear();
                // If the box was ticked, unticking it with both maps empty runs the handler's
                // partial path, which only refreshes the rows and zeroes the total before the
                // reload.
                mallCheckbox.setChecked(false);
                // The reload replaces the list, and the deleted entries are no longer in it.
                getHttpData();
            }
        });
    }

    /**
     * 前往结算及提交购物车或商品
     */

    public void goBuy(String cartIds) {
        JSONObject ob = new JSONObject();
        try {
            // The ids are sent with type 1. On success, the raw response body, from = 1 and the
            // same id string are passed to ShoppingCarSubmitActivity.
            ob.put("cartIds", cartIds);
            ob.put("type", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String cartId = cartIds;

        Ahttp httpRequest = new Ahttp(myActivity, Contants.SUBMIT_BUY, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);

                // On an error flag nothing happens and the cart stays as it was.
                if (!isError) {
                    Intent intent = new Intent();

                    intent.putExtra("bean", responseInfo);
                    intent.putExtra("from", 1);

                    intent.putExtra("str", cartId);
                    intent.setClass(myActivity, ShoppingCarSubmitActivity.class);
                    animStartActivity(intent);
                }

            }
        });
    }


    /**
     * Recomputes the total by matching each selected cart id against mList, so ids no longer
     * listed add nothing; e.g. selected entries with num 2 at 4.5 and num 1 at 1.0 give 10.0. It
     * does nothing while allCheck is true, and it updates the count label only in checkout mode,
     * since in delete mode the button reads 删除.
     */
    public void updateSumPrice() {
        if (allCheck == false) {
            mSumPrice = 0;
            for (final Map.Entry<Integer, Boolean> entry : misCheckMap.entrySet()) {

                int id = entry.getKey();
                for (int n = 0; n < mList.size(); n++) {
                    if (mList.get(n).getId() == id) {
                        double tempprice = mList.get(n).getPrice();
                        // num must parse as an int, or Integer.parseInt throws
                        // NumberFormatException.
                        mSumPrice += Integer.parseInt(mList.get(n).getNum()) * tempprice;
                    }
                }
            }
            // The formatted price must contain a dot: the text up to and including it goes to
            // tv_sum and the rest to tv_sum_after, so "10.00" shows as "10." and "00".
            String price = Tool.priceFormat(mSumPrice);
            int index = price.indexOf(".");
            tv_sum.setText(price.substring(0, index) + ".");
            tv_sum_after.setText(price.substring(index + 1));
            if (submitTv.getText().toString().equals("编辑"))
                delect_tv.setText("结算" + "（" + misCheckMap.size() + "）");

        }
    }


    /**
     * Reads the user JSON saved under "userInfo" and maps it with Gson; returns null when nothing
     * is stored.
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
