/*
 * Edits a custom order by filling a form from a JSON-encoded Shop_Custom_Order_Bean passed in the
 * launching intent, then hands the collected values to Find_New_Demand_Add_2_Activity on submit.
 * onCreate parses the bean first, because initData, the visibility rules, and both network loads
 * all read it. The network loads merge server data into the form: the detail call lists existing
 * attachments, and the class list call preselects the category. Attachments live in two groups:
 * server file names in httpPaths, and locally picked files in fjPaths/fjPathsName. Both groups
 * share a combined cap of five rows in line_fj.
 */
package com.lorrenia.hzy.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Attach_Bean;
import com.lorrenia.hzy.bean.ShopClassSubData;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Bean;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.fragment.Photo_Dialog_Fragment;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAImageUtil;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Photo_Take_Util;
import com.lorrenia.hzy.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布或编辑定制订单
 */
@ContentView(R.layout.activity_find_new_demand_edit)
public class Find_New_Demand_Edit_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.lin_choice_dkh)
    LinearLayout lin_choice_dkh;
    @ViewInject(R.id.lin_fbqd)
    LinearLayout lin_fbqd;
    @ViewInject(R.id.et_bond)
    EditText et_bond;
    @ViewInject(R.id.et_price)
    EditText et_price;
    @ViewInject(R.id.cb_xy)
    CheckBox cb_xy;
    @ViewInject(R.id.line_fj)
    LinearLayout line_fj;
    @ViewInject(R.id.rel_xsj)
    RelativeLayout rel_xsj;
    @ViewInject(R.id.iv_logo)
    ImageView iv_logo;
    @ViewInject(R.id.tv_xsj)
    TextView tv_xsj;
    @ViewInject(R.id.tv_yzfje)
    TextView tv_yzfje;
    @ViewInject(R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(R.id.rb_dzxq)
    RadioButton rb_dzxq;
    @ViewInject(R.id.rb_tbxq)
    RadioButton rb_tbxq;

    /**
     * Created only when the logo row is clicked; onActivityResult reads its camera and update
     * paths for the photo request codes, so those branches rely on this click having happened
     * first.
     */
    Photo_Dialog_Fragment photo_dialog_fragment;

    /**
     * Chosen category; null until either an EventBus post or initTypeData finds the bean's
     * classId, and submit refuses to continue while it is null.
     */
    ShopClassSubData subData;
    public final int FILE_SELECT_CODE = 3;

    /**
     * File names of attachments already stored on the server, filled by initDetailData and shrunk
     * by deleteAttach after a successful delete.
     */
    public List<String> httpPaths = new ArrayList<>();
    /**
     * Absolute local paths of files picked in this session; kept parallel to fjPathsName by adding
     * and removing both together.
     */
    public List<String> fjPaths = new ArrayList<>();
    public List<String> fjPathsName = new ArrayList<>();

    Shop_Custom_Order_Bean bean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before everything below, since the role check aside, every branch reads bean; a
        // missing extra leaves bean null.
        bean = getGson().fromJson(getIntent().getStringExtra("Shop_Custom_Order_Bean"), Shop_Custom_Order_Bean.class);

        if (SpUtils.getUserInfo(myActivity).getRole().equals("2")) {
            lin_choice_dkh.setVisibility(View.VISIBLE);
        }

        // Type "1" hides the reward row and the fbqd section and selects the second radio; any
        // other type selects the first.
        if (bean.getType().equals("1")) {
            rel_xsj.setVisibility(View.GONE);
            lin_fbqd.setVisibility(View.GONE);
            rb_dzxq.setChecked(false);
            rb_tbxq.setChecked(true);


        } else {
            rb_dzxq.setChecked(true);
            rb_tbxq.setChecked(false);
        }
        //发布状态
        if (bean.getStatus().equals("2") || bean.getStatus().equals("4")) {
            et_bond.setEnabled(false);
        }


        // Runs before the TextWatcher is attached, so initData sets the two amount labels itself
        // instead of relying on the watcher.
        initData();


        // Removes any file left at the logo crop path, so the crop step and the iv_logo load read
        // a fresh file for this screen.
        AAMethod.deleteFile(AAPath.getPathNewDemandLogoPhoto());


        TextView tv = mTitleBar.getAction();
        tv.setText("定制帮助");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myActivity, HelpActivity.class);
                intent.putExtra("bundleData", "发布需求帮助");
                animStartActivity(intent);
            }
        });

        // Registered here and unregistered in onDestroy, so onEventBus only receives posts while
        // this activity exists.
        EventBus.getDefault().register(this);

        //悬赏金转应付金额时间赋值
        et_bond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Double.parseDouble accepts decimals like "12.5"; input that does not parse
                    // throws here and is caught, leaving both labels at their previous text. Input like
                    // "-3" fails the > -1 test and clears the amounts, while "0" still shows an
                    // amount.
                    if (!AACom.isEmpty(et_bond.getText().toString()) &&
                            Double.parseDouble(et_bond.getText().toString()) > -1) {
                        tv_xsj.setText("悬赏金：￥" + AAMethod.get2price(et_bond.getText().toString()) + "元");
                        tv_yzfje.setText("应支付金额：￥" + AAMethod.get2price(et_bond.getText().toString()) + "元");
                    } else {
                        tv_xsj.setText("悬赏金：");
                        tv_yzfje.setText("应支付金额：");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both requests are sent without waiting for each other; their callbacks fill line_fj and
        // the category label in whatever order they return.
        initDetailData();
        initTypeData();
    }


    private void initData() {
        setStrToEdit(R.id.et_name, bean.getOrderName());
        setStrToEdit(R.id.et_remark, bean.getRemark());
        setStrToEdit(R.id.et_circle, bean.getCircle() + "");
        // Assigning the bond text here happens before the watcher exists, so it does not fire
        // onTextChanged.
        setStrToEdit(R.id.et_bond, bean.getBond());
        setStrToEdit(R.id.et_price, bean.getPrice());

        // get2price is applied to the raw bond text from the bean, shown identically as both the
        // reward and the amount to pay.
        tv_xsj.setText("悬赏金：￥" + AAMethod.get2price(et_bond.getText().toString()) + "元");
        tv_yzfje.setText("应支付金额：￥" + AAMethod.get2price(et_bond.getText().toString()) + "元");

    }


    /**
     * EventBus回调
     *
     * @param subData
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ShopClassSubData subData) {
        // Overrides any category found by initTypeData, because whichever assignment runs last
        // wins.
        this.subData = subData;
        setStrToTv(R.id.tv_type_choiced, subData.gcName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Event({R.id.tv_submit, R.id.rel_choice_type, R.id.rel_upload_logo, R.id.btn_update_fj, R.id.tv_xieyi})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.tv_xieyi:
                Intent xyintent = new Intent(myActivity, HelpActivity.class);
                xyintent.putExtra("bundleData", "恒之源发布协议");
                animStartActivity(xyintent);
                break;
            case R.id.btn_update_fj:
                // The cap counts server attachments plus new local ones, e.g. 3 in httpPaths and 2
                // in fjPathsName gives 5, so the picker is not opened.
                if (httpPaths.size() + fjPathsName.size() >= 5) {
                    toastShow("最多只能上传5个附件");
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                try {
                    startActivityForResult(Intent.createChooser(intent, "选择附件"), FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    toastShow("请安装文件管理器");
                }
                break;
            case R.id.rel_upload_logo:
                photo_dialog_fragment = new Photo_Dialog_Fragment();
                photo_dialog_fragment.setUpdatePath(AAPath.getPathNewDemandLogoPhoto());
                photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;
            case R.id.rel_choice_type:
                animStartActivity(new Intent(myActivity, Demand_Add_Choice_Type_Activity.class));
                break;

            case R.id.tv_submit:
                // Checks run in a fixed order and stop at the first failure, so the user sees one
                // toast at a time.
                if (checkHaveEditEmpty(R.id.et_name, R.id.et_remark, R.id.et_circle)) {
                    return;
                }
                // The bond is required and checked only when type is "0"; for other types an empty
                // bond passes through to the JSON.
                if (bean.getType().equals("0") && isEditEmpty(R.id.et_bond)) {
                    toastShow("请输入设计悬赏金");
                    return;
                }
                if (isEditEmpty(R.id.et_price)) {
                    toastShow("请输入产品预算");
                    return;
                }
                if (subData == null) {
                    toastShow("请选择分类");
                    return;
                }

                // Runs only after the emptiness checks above, so parseDouble never sees an empty
                // bond or price here; non-numeric text is not guarded.
                if (bean.getType().equals("0") && (Double.parseDouble(getStrFrEdit(R.id.et_bond)) <= 0)) {
                    toastShow("悬赏金必须大于0");
                    return;
                }
                if (Double.parseDouble(getStrFrEdit(R.id.et_price)) <= 0) {
                    toastShow("产品预算必须大于0");
                    return;
                }
                if (!cb_xy.isChecked()) {
                    toastShow("请先确认您同意《示例平台发布协议》");
                    return;
                }
                JSONObject json = new JSONObject();
                String resName = "";
                // Joins the local file names with commas and no trailing comma, e.g.
                // ["a.pdf","b.doc"] gives "a.pdf,b.doc"; no picks gives "".
                for (int i = 0; i < fjPathsName.size(); i++) {
                    if (i == fjPathsName.size() - 1) {
                        resName = resName + fjPathsName.get(i);
                    } else {
                        resName = resName + fjPathsName.get(i) + ",";
                    }

                }
                try {
                    json.put("name", getStrFrEdit(R.id.et_name));
                    json.put("remark", getStrFrEdit(R.id.et_remark));
                    json.put("cricle", getStrFrEdit(R.id.et_circle));
                    json.put("price", getStrFrEdit(R.id.et_price));
                    json.put("bond", getStrFrEdit(R.id.et_bond));
                    json.put("fileNames", resName);
                    json.put("type", bean.getType());
                    // subData was already proven non-null above, so classId is always written when
                    // this point is reached.
                    if (subData != null) {
                        json.put("classId", subData.id + "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The next screen receives the form JSON plus both attachment groups as JSON
                // arrays, and the untouched original bean string from this activity's own intent.
                Intent intent2 = new Intent(myActivity, Find_New_Demand_Add_2_Activity.class);
                intent2.putExtra("reqdata", json.toString());
                intent2.putExtra("strtype", subData.gcName);
                intent2.putExtra("fjPaths", getGson().toJson(fjPaths));
                // The bond extra is added only for type "0", matching the validation above.
                if (bean.getType().equals("0")) {
                    intent2.putExtra("bond", getStrFrEdit(R.id.et_bond));
                }
                intent2.putExtra("httpPaths", getGson().toJson(httpPaths));
                intent2.putExtra("Shop_Custom_Order_Bean", getIntent().getStringExtra("Shop_Custom_Order_Bean"));
                animStartActivity(intent2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FILE_SELECT_CODE:
                    // A null path means the picked content could not be resolved to a local file,
                    // so nothing is added to the lists.
                    final String path = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                    if (path == null) {
                        toastShow("附件在本地不存在");
                        break;
                    }

                    // The path and its file name are added together; the delete listener below
                    // removes both, keeping the two lists the same length.
                    fjPaths.add(path);
                    fjPathsName.add(new File(path).getName());
                    // add到父容器
                    final View view = LayoutInflater.from(myActivity).inflate(R.layout.activity_find_new_demand_add_fj_item, null);
                    TextView tv_fj_name = (TextView) view.findViewById(R.id.tv_fj_name);
                    File myfile = new File(path);
                    tv_fj_name.setText(myfile.getName());
                    try {
                        String type = "*";
                        try {
                            String fName = myfile.getName();
                            // Only the text after the last dot becomes the label, e.g.
                            // "report.v2.pdf" gives "PDF"; "notes" or ".hidden" (dot at index 0)
                            // keep "*".
                            int dotIndex = fName.lastIndexOf(".");
                            if (dotIndex > 0) {
                                type = fName.substring(dotIndex + 1, fName.length()).toUpperCase();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((TextView) view.findViewById(R.id.tv_type)).setText(type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                    iv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            line_fj.removeView(view);
                            // List.remove(Object) drops the first equal entry, so two picks with
                            // the same file name lose their first name entry, not necessarily this
                            // row's.
                            fjPaths.remove(path);
                            fjPathsName.remove(new File(path).getName());
                        }
                    });
                    line_fj.addView(view);
                    break;
            }
            // These codes are checked after the switch; a FILE_SELECT_CODE result matches none of
            // them, so only the photo flow reaches these branches.
            if (requestCode == 51) {
                // Sends the camera capture file to the crop step, which writes into the fragment's
                // update path.
                Photo_Take_Util.startPhotoZoom(myActivity, photo_dialog_fragment.getCameraPath(), photo_dialog_fragment.getUpdatePath());
            } else if (requestCode == 52) {
                // Resolves the gallery pick to a file and crops it only if it exists locally.
                String imgPath = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                if (imgPath != null && new File(imgPath).exists()) {
                    Photo_Take_Util.startPhotoZoom(myActivity, imgPath, photo_dialog_fragment.getUpdatePath());
                } else {
                    AAToast.toastShow(myActivity, "图片在本地不存在");
                }
            } else if (requestCode == 53) {
                // Loads the cropped image from the update path, the same path cleared in onCreate.
                iv_logo.setImageBitmap(BitmapFactory.decodeFile(photo_dialog_fragment.getUpdatePath()));
            }
        }
    }


    /**
     * Loads the order detail by id and turns each server attachment into a row whose delete asks
     * for confirmation and then calls deleteAttach.
     */
    public void initDetailData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", bean.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.ShopCustomOrderDetail, jsonObject.toString(), SpUtils.getUserToken(myActivity));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // isError and data come from the ArequestCallBack base after super.onSuccess, so
                // they must be read after that call.
                if (!isError) {
                    Find_New_Demand_Detail_Activity.Shop_Custom_Order_Detail detail = AACom.getGson()
                            .fromJson(data, Find_New_Demand_Detail_Activity.Shop_Custom_Order_Detail.class);
                    for (final Attach_Bean attach : detail.bean.getAttach()) {
                        // Server attachments are tracked by file name only, which is also the text
                        // deleteAttach later uses to remove them.
                        httpPaths.add(attach.getFile_name());

                        final View view = LayoutInflater.from(myActivity).
                                inflate(R.layout.activity_find_new_demand_add_fj_item, null);
                        TextView tv_fj_name = (TextView) view.findViewById(R.id.tv_fj_name);
                        tv_fj_name.setText(attach.getFile_name());
                        try {
                            String type = "*";
                            try {
                                String fName = attach.getFile_name();
                                int dotIndex = fName.lastIndexOf(".");
                                if (dotIndex > 0) {
                                    type = fName.substring(dotIndex + 1, fName.length()).toUpperCase();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((TextView) view.findViewById(R.id.tv_type)).setText(type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                        iv_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final AAMyAlertDialog mad = new AAMyAlertDialog(myActivity);
                                mad.setMessage("你确定要删除此附件吗");
                                mad.setPositiveButton("删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mad.dismiss();
                                        // Uses the server attach id for the request and passes the
                                        // row so it can be removed once the server confirms.
                                        deleteAttach(attach.getAttachId(), view);
                                    }
                                });
                                mad.setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mad.dismiss();
                                    }
                                });
                                mad.show();
                            }
                        });
                        line_fj.addView(view);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    //我发布的定制的分类数据
    public void initTypeData() {
        noReq = true;
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.ShopClassList);
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    List<Demand_Add_Choice_Type_Activity.ShopClass> list = AACom.getGson().
                            fromJson(data, new TypeToken<List<Demand_Add_Choice_Type_Activity.ShopClass>>() {
                            }.getType());
                    for (Demand_Add_Choice_Type_Activity.ShopClass shopClass : list) {
                        for (ShopClassSubData mysub : shopClass.subData) {
                            // ids are compared as numbers; when none matches, subData stays null
                            // unless an EventBus post already set it.
                            if (mysub.id == bean.getClassId()) {
                                subData = mysub;
                                setStrToTv(R.id.tv_type_choiced, subData.gcName);
                                // This break only leaves the inner loop, so the scan continues
                                // through the remaining top-level classes.
                                break;
                            }
                        }
                    }
                }
            }

        });
    }


    /**
     * Deletes one server attachment; the row and its httpPaths entry are removed only after a
     * response without error, so a failed delete leaves both in place.
     */
    public void deleteAttach(int attachId, final View view) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("attachId", attachId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.DeleteCustomAttach, jsonObject.toString(), SpUtils.getUserToken(myActivity));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    line_fj.removeView(view);
                    // Recovers the file name from the row's label, which initDetailData set to the
                    // attachment name, and removes the first matching entry from httpPaths.
                    httpPaths.remove(((TextView) view.findViewById(R.id.tv_fj_name)).getText().toString());
                    toastShow("删除成功");
                }
            }
        });
    }
}
