/*
 * A bottom-sheet DialogFragment that lets the user pick one value for each spec group of a
 * product. setData must run before the dialog is created, because onCreateDialog builds every row
 * at once from the spec list, the product and the SKU JSON. Each group gets a row of tappable text
 * views. A tap highlights the chosen value, records it in mapSelectSpec and mSelectSpecList, and
 * refreshes the spec label. Once every group has been tapped, the selection is turned into a
 * "nameId:valueId;..." key and matched, ignoring order, against the SKU JSON keys to show that
 * SKU's image. The confirm button hands mapSelectSpec to CustomMade_Product_Activity only if
 * toastNoselectSpec finds no group left untapped.
 */
package com.lorrenia.hzy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.CustomMade_Product_Activity;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.GoodSkuBean;
import com.lorrenia.hzy.bean.SpecContentBean;
import com.lorrenia.hzy.bean.SpecNameBean;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewCom;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.widget.WrapLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:定制--》选择产品
 */
public class CustomMadeSpecDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Spec groups supplied by setData. Each group has an id, a name and a list of SpecContentBean
     * values.
     */
    private ArrayList<SpecNameBean> mSpecList = new ArrayList<SpecNameBean>();
    /**
     * Maps each group id to its chosen value. It is prefilled with the first value of every
     * non-empty group, overwritten on each tap, and passed back on confirm.
     */
    Map<Integer, SpecContentBean> mapSelectSpec = new HashMap<>();

    private LinearLayout spec_ly;
    /**
     * Values the user has actually tapped, at most one per group id (nameid). The defaults placed
     * in mapSelectSpec are never added here.
     */
    private ArrayList<SpecContentBean> mSelectSpecList = new ArrayList<>();
    /**
     * After the first tap, this field and mSelectSpecList refer to the same list. An index found
     * in one is therefore valid for set on the other.
     */
    ArrayList<SpecContentBean> mSelectSpecListTemp = new ArrayList<>();
    private Activity activity;
    /**
     * Parsed from the SKU JSON entry matching the full selection. In this class it is only used to
     * show that SKU's image.
     */
    private GoodSkuBean mGoodSkuBean;
    ImageView good_img;
    TextView tv_gg;
    /**
     * SKU lookup object. Each key is split on ";" and its parts are compared with "nameid:valueid"
     * parts built from the selection.
     */
    private JSONObject goodskuJsonobject;
    private GoodBean goodBean;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // The window is a full-width sheet pinned to the bottom with a transparent background.
        // Views are bound on the dialog's decor view because the content is set on the Dialog
        // itself.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_made_spec);
        dialog.setCanceledOnTouchOutside(true);// 点击外部关闭dialog
        Window window = dialog.getWindow();
        //设置位置
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        initView(dialog.getWindow().getDecorView());
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 传入商品规格数据
     *
     * @param specList
     * @param goodskuJsonobject
     * @param goodBean
     * @param activity
     */
    public  void setData(ArrayList<SpecNameBean>  specList, JSONObject goodskuJsonobject, GoodBean goodBean, Activity activity) {
        // Stores references only. It must be called before the dialog is shown, because initView
        // reads all of them. If activity is null, initView falls back to getActivity().
        mSpecList=specList;
        this.activity = activity;
        this.goodskuJsonobject = goodskuJsonobject;
        this.goodBean = goodBean;
    }

    /**
     * 初始化
     *
     * @param view
     */
    private void initView(View view) {
        good_img = AAViewCom.getIv(view, R.id.good_img);
        tv_gg = AAViewCom.getTv(view, R.id.tv_gg);
        try {
            // Shows the first comma-separated path prefixed with IMAGE_HOST, so "a.jpg,b.jpg"
            // loads IMAGE_HOST + "a.jpg". Any exception, such as a null goodBean, is logged and
            // the image is left empty.
            if (!TextUtils.isEmpty(goodBean.getGoodsImage())) {
                String[] image = goodBean.getGoodsImage().split(",");
                if (image.length > 0)
                    AAMethod.displayImage(good_img, Contants.IMAGE_HOST + image[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button btn_ok = AAViewCom.getBtn(view, R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirms only when no group is missing a tapped value. Otherwise a toast is
                // shown and the dialog stays open. The host activity must be a
                // CustomMade_Product_Activity.
                if (toastNoselectSpec() == 0) {
                    ((CustomMade_Product_Activity) activity).setSpecContent(mapSelectSpec);
                    dismiss();
                }
            }
        });
        ImageView back = AAViewCom.getIv(view, R.id.cancel_iv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        spec_ly = (LinearLayout) AAViewCom.getLine(view, R.id.spec_ly);
        if (activity == null) {
            activity = getActivity();
        }
        LayoutInflater factory = LayoutInflater.from(activity);

        final StringBuilder sb = new StringBuilder();
        sb.append("请选择");
        //addview
        for (int myi = 0; myi < mSpecList.size(); myi++) {
            sb.append(" " + mSpecList.get(myi).getName());
            // Final copies of the group's position, id, name and values, so each click listener
            // refers to its own group.
            final int mypos = myi;
            LinearLayout v = (LinearLayout) factory.inflate(R.layout.item_spec_dialog, spec_ly, false);
            TextView name_textview = (TextView) v.findViewById(R.id.name_textview);
            final WrapLayout spect_layout = (WrapLayout) v.findViewById(R.id.spect_layout);
            name_textview.setText(mSpecList.get(myi).getName());
            final ArrayList<SpecContentBean> specContentList = mSpecList.get(myi).getData();
            final int nameId = mSpecList.get(myi).getId();
            final String namname = mSpecList.get(myi).getName();
            // radiobtn is indexed in the same order as specContentList, which is how the listener
            // resets the views it does not select.
            final TextView[] radiobtn = new TextView[specContentList.size()];
            int index = 0;
            //默认选中第一个
            if(specContentList.size()>0){
                // This default only fills the map. It is not highlighted and not added to
                // mSelectSpecList, so confirming still requires a tap in every group.
                mapSelectSpec.put(mSpecList.get(myi).getId(),specContentList.get(0));
            }
            for (int m = 0; m < specContentList.size(); m++) {
                LinearLayout linearLayout = (LinearLayout) factory.inflate(R.layout.item_spec_tv, spect_layout, false);
                radiobtn[index] = (TextView) linearLayout.findViewById(R.id.spec_radiobutton);
                radiobtn[index].setText(specContentList.get(m).getName());
                // The tag holds the value id. The listener unboxes it and compares it with each
                // value's id to find the tapped one.
                radiobtn[index].setTag(specContentList.get(m).getId());
                spect_layout.addView(linearLayout);
                radiobtn[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int tag = (int) view.getTag();
                        // The tapped id is highlighted in white and recorded, and every other
                        // value in the group is reset to black. If two values share an id, both
                        // are highlighted and the later one ends up in the map.
                        for (int x = 0; x < specContentList.size(); x++) {
                            if (specContentList.get(x).getId() == tag) {
                                radiobtn[x].setSelected(true);
                                radiobtn[x].setTextColor(ContextCompat.getColor(activity, R.color.white));
                                // Stamping the group id and name onto the value lets the duplicate
                                // check below match it by group, and lets toastNoselectSpec match
                                // it by name.
                                specContentList.get(x).setNameid(nameId);
                                specContentList.get(x).setNamename(namname);
                                //规格选择结果
                                mapSelectSpec.put(mSpecList.get(mypos).getId(), specContentList.get(x));

                                if (mSelectSpecList.size() == 0) {
                                    mSelectSpecListTemp.add(specContentList.get(x));
                                } else {
                                    int temp = -1;
                                    //判断是否有重复的规格
                                    for (int q = 0; q < mSelectSpecList.size(); q++) {
                                        if (mSelectSpecList.get(q).getNameid() == specContentList.get(x).getNameid()) {
                                            temp = q;
                                        }
                                    }
                                    if (temp > -1) {
                                        mSelectSpecListTemp.set(temp, specContentList.get(x));
                                    } else {
                                        mSelectSpecListTemp.add(specContentList.get(x));
                                    }

                                }

                                mSelectSpecList = mSelectSpecListTemp;

                                //如果已选数量等于总数就取到对应的SPEC
                                if (mSelectSpecList.size() == mSpecList.size()) {
                                    StringBuilder sb = new StringBuilder();
                                    for (int n = 0; n < mSelectSpecList.size(); n++) {
                                        if (n != 0) {
                                            sb.append(";" + mSelectSpecList.get(n).getNameid() + ":" + mSelectSpecList.get(n).getId());
                                        } else {
                                            sb.append(mSelectSpecList.get(n).getNameid() + ":" + mSelectSpecList.get(n).getId());
                                        }
                                    }

                                    // Each SKU key is compared part by part with equalsList, so
                                    // "2:20;1:11" also matches. If several keys match, the last
                                    // one's SKU and image win. A JSONException is logged and that
                                    // key is skipped.
                                    Iterator<String> keys = goodskuJsonobject.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        String[] keyarray = key.split(";");
                                        String[] sbArray = sb.toString().split(";");
                                        ArrayList<String> keylist = new ArrayList<String>(Arrays.asList(keyarray));
                                        ArrayList<String> sblist = new ArrayList<String>(Arrays.asList(sbArray));
                                        if (equalsList(keylist, sblist)) {
                                            try {
                                                JSONObject obj = goodskuJsonobject.getJSONObject(key);
                                                mGoodSkuBean = new GoodSkuBean();

                                                mGoodSkuBean = new Gson().fromJson(obj.toString(), GoodSkuBean.class);
                                                AAMethod.displayImage(good_img, Contants.IMAGE_HOST + mGoodSkuBean.getGoodsImage());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }


                                        }
                                    }
                                }

                            } else {
                                radiobtn[x].setSelected(false);
                                radiobtn[x].setTextColor(ContextCompat.getColor(activity, R.color.black_main));
                            }

                        }

                        // The label joins the chosen names in group order with no separator, for
                        // example "规格：blueL". A group that has no entry in the map throws, the
                        // exception is logged, and only that group is skipped.
                        try {
                            String show = "";
                            for (int i = 0; i < mSpecList.size(); i++) {
                                try {
                                    show += mapSelectSpec.get(mSpecList.get(i).getId()).getName();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            tv_gg.setText("规格："+show);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
                index++;
            }
            spec_ly.addView(v);

        }

    }

    /**
     * Returns 0 when every group name appears among the tapped values' namename. Otherwise it
     * toasts the first missing group and returns 1. For example, with groups colour and size and
     * only colour tapped, it shows "请选择size" and returns 1. An empty spec list returns 0.
     */
    public int toastNoselectSpec() {
        List<String> nameList = new ArrayList<String>();
        List<String> selectnameList = new ArrayList<>();
        for (int m = 0; m < mSelectSpecList.size(); m++) {
            selectnameList.add(mSelectSpecList.get(m).getNamename());
        }
        for (int n = 0; n < mSpecList.size(); n++) {
            nameList.add(mSpecList.get(n).getName());
        }
        int index = 0;
        for (int n = 0; n < nameList.size(); n++) {
            if (!selectnameList.contains(nameList.get(n))) {
                AAToast.toastShow(this.activity,"请选择" + nameList.get(n));
                index++;
                break;
            }
        }
        return index;
    }


    /**
     * 判断key中的元素是否都包含在sb中，这里不需要判断元素位置
     */
    public boolean equalsList(ArrayList<String> key, ArrayList<String> sb) {
        int index = 0;
        for (int i = 0; i < key.size(); i++)
            if (sb.contains(key.get(i)))
                index++;
        return index == key.size() ? true : false;
    }

    @Override
    public void onClick(View view) {
        view.getId();

    }

    @Override
    public void onStop() {
        // The keyboard is hidden while the activity is still available, before the fragment stops.
        hideSoftKeyboard(getActivity());
        super.onStop();
    }

    protected void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Does nothing when the window's soft input mode is already the hidden state or when
            // no view has focus. Any exception is logged and not rethrown.
            if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                if (activity.getCurrentFocus() != null)
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
