/*
 * Collects a new demand (name, remark, cycle, budget, an optional bond, a category and up to nine
 * cropped photos) and posts it as a multipart request to SaveShopCustomOrder. The two radio
 * buttons set the mode: rb_tbxq sends type "1" with no bond, while rb_dzxq sends type "0" with the
 * bond and then opens a PayDialog for that amount. Category lists are fetched the first time a
 * popup opens and are then cached in mList or classBeanList. Photos go through
 * Photo_Dialog_Fragment, then onActivityResult, then the index-aligned fjPaths/fjPathsName lists,
 * and then the grid adapter. cameraPath and mypath are kept in the saved state so a recreated
 * activity still knows where the camera and crop steps write.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ClassBeanList;
import com.lorrenia.hzy.bean.DesignClassBean;
import com.lorrenia.hzy.bean.ShopClassSubData;
import com.lorrenia.hzy.dialog.PayDialog;
import com.lorrenia.hzy.fragment.Photo_Dialog_Fragment;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAImageUtil;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.AppManager;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.Photo_Take_Util;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.ZZComAdapter;
import com.lorrenia.hzy.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_find_new_demand_add)
public class Find_New_Demand_Add_Activity extends BaseFragmentActivity {
    /**
     * Request code that onActivityResult handles as a picked attachment file; the file becomes a
     * row in line_fj instead of a grid cell.
     */
    public final int FILE_SELECT_CODE = 3;
    @ViewInject(R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(R.id.cb_xy)
    CheckBox cb_xy;
    /**
     * Id of the chosen category, sent as "classId"; it is reset to 0 whenever the mode radio
     * changes, so a stale id from the other category list is never submitted.
     */
    private int classId;
    /**
     * Name of the chosen category. Submit refuses while it is null or empty, and the popups use it
     * to decide which row to highlight.
     */
    private String styleName;
    @ViewInject(R.id.et_bond)
    EditText et_bond;
    @ViewInject(R.id.et_price)
    EditText et_price;
    @ViewInject(R.id.tv_xsj)
    TextView tv_xsj;
    @ViewInject(R.id.tv_yzfje)
    TextView tv_yzfje;
    @ViewInject(R.id.scrollview)
    ScrollView scrollview;
    @ViewInject(R.id.tv_type_choiced)
    TextView tv_type_choiced;
    @ViewInject(R.id.iv_logo)
    ImageView iv_logo;
    @ViewInject(R.id.rel_choice_type)
    RelativeLayout rel_choice_type;
    /**
     * Used to size the square grid cells and to compute how much height the category popup may
     * take below its anchor row.
     */
    private int screenWidth, screenHeight;
    /**
     * Window coordinates of rel_choice_type; index 1 (its top y) feeds the popup height.
     */
    private int[] mlocation;
    @ViewInject(R.id.rel_xsj)
    RelativeLayout rel_xsj;
    @ViewInject(R.id.upload_grid)
    MyGridView upload_grid;
    @ViewInject(R.id.tv_xieyi)
    TextView tv_xieyi;
    Photo_Dialog_Fragment photo_dialog_fragment;
    @ViewInject(R.id.lin_choice_dkh)
    LinearLayout lin_choice_dkh;
    @ViewInject(R.id.lin_fbqd)
    LinearLayout lin_fbqd;

    /**
     * Last ShopClassSubData received on the EventBus; its gcName is shown in tv_type_choiced.
     */
    ShopClassSubData subData;
    private ZZComAdapter<String> adapter;
    /**
     * Destination of the cropped image for the current pick; it gets a fresh timestamped name
     * ending in "-xq.jpg" each time, so earlier crops already listed in fjPaths are not
     * overwritten.
     */
    private String mypath;
    private String reqType; //0 悬赏  1 特比需求
    /**
     * Name of the selected first-level goods category; compared with each row's gcName to keep
     * that row highlighted when the list rebinds.
     */
    private String first_class_name = "";
    /**
     * Index of the selected first-level category, or -1 when none is chosen yet; in that case row
     * 0 is highlighted and its children are shown.
     */
    private int firstposition = -1;
    /**
     * Cached two-level goods category tree; null until getClassList succeeds once.
     */
    private ClassBeanList classBeanList;
    private AAComAdapter<DesignClassBean> pop_adapter;
    private AAComAdapter<ClassBeanList.ClassBean> pop_first_adapter;
    private AAComAdapter<ClassBeanList.ClassBean> pop_second_adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera and crop targets so an onActivityResult that arrives after
        // recreation can still find the files.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
            mypath = savedInstanceState.getString("mypath");
        }
        //获取手机屏幕宽度
        screenHeight = AAMethod.getScreenHeight(this);
        screenWidth = AAMethod.getScreenWidth(this);
        // Removes any leftover logo image at the fixed logo path before the user can pick a new
        // one.
        AAMethod.deleteFile(AAPath.getPathNewDemandLogoPhoto());
        lin_choice_dkh.setVisibility(View.VISIBLE);

        // Puts a 20dp help icon on the title bar action, which opens HelpActivity with the demand
        // help topic.
        TextView tv = mTitleBar.getAction();
        Drawable drawable = ContextCompat.getDrawable(myActivity, R.drawable.help);
        drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myActivity, HelpActivity.class);
                intent.putExtra("bundleData", "发布需求帮助");
                animStartActivity(intent);
            }
        });
        // Needed for onEventBus to receive ShopClassSubData; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        et_bond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Mirrors the bond field into the two amount labels on every keystroke. Empty text
                // or a value of -1 or less clears them, and unparsable text such as a lone "." is
                // caught here, which leaves the labels as they were.
                try {
                    if (!AACom.isEmpty(et_bond.getText().toString()) && Double.parseDouble(et_bond.getText().toString()) > -1) {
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
            public void afterTextChanged(Editable editable) {

            }
        });
        // This runs before initListener attaches the listeners, so no listener fires for the
        // default mode; that is why the submit label is set by hand on the next line.
        rb_tbxq.setChecked(true);
        tv_submit.setText("确认发布");
        initListener();
    }

    private void initListener() {
        // The two radio buttons are unchecked by hand in each other's listeners. Switching mode
        // clears the category, because each mode picks from a different category list.
        rb_dzxq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tv_submit.setText("付款发布");
                    rb_tbxq.setChecked(false);
                    styleName = null;
                    classId = 0;
                    tv_type_choiced.setText("");
                }
            }
        });
        rb_tbxq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tv_submit.setText("确认发布");
                    rb_dzxq.setChecked(false);
                    styleName = null;
                    classId = 0;
                    tv_type_choiced.setText("");
                }
            }
        });
        // Grid of the chosen photo paths, each cell shown with a delete button.
        adapter = new ZZComAdapter<String>(this, R.layout.item_uploiad_img) {
            @Override
            public void convert(AAViewHolder holder, String s) {
                holder.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
                ImageView imgView = (ImageView) holder.getView(R.id.up_img);
                // Three square cells per row after 12dp of spacing. For example, with a 1080px
                // screen at density 3, 12dp is 36px, so each cell is (1080 - 36) / 3 = 348px.
                int gridWidth = (screenWidth - com.lorrenia.hzy.utils.DensityUtil.dp2px(Find_New_Demand_Add_Activity.this, 12)) / 3;
                ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
                layoutParams.width = gridWidth;
                layoutParams.height = gridWidth;
                imgView.setLayoutParams(layoutParams);
                // Paths ending in ".jpg" load with the goods placeholder; any other string uses
                // the add-picture drawable.
                if (s.endsWith(".jpg")) {
                    Tool.displayImage(s, imgView, R.drawable.default_goods, Find_New_Demand_Add_Activity.this);
                } else {
                    Tool.displayImage(s, imgView, R.drawable.add_upload_pic, Find_New_Demand_Add_Activity.this);
                }
                // The position is captured at bind time. Delete removes that same index from both
                // lists so paths and names stay aligned, then rebinds the grid.
                final int position = holder.getPosition();
                holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fjPaths.remove(position);
                        fjPathsName.remove(position);
                        adapter.resetData(fjPaths);
                    }
                });
            }

        };
        upload_grid.setAdapter(adapter);
        adapter.resetData(fjPaths);
    }


    /**
     * Delivered on the main thread because it writes to a TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ShopClassSubData mDate) {
        subData = mDate;
        setStrToTv(R.id.tv_type_choiced, mDate.gcName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Single xUtils click handler for the submit button, the category row, logo upload, photo
     * upload and the agreement link.
     */
    @Event({R.id.tv_submit, R.id.rel_choice_type, R.id.rel_upload_logo, R.id.btn_update_fj, R.id.tv_xieyi})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.rel_choice_type:
                // The design list (flat) serves rb_dzxq and the goods list (two-level) serves
                // rb_tbxq, matching the mode.
                if (rb_dzxq.isChecked()) {
                    selectDesignTrade();
                } else {
                    selectGoodsTrade();
                }
                break;
            case R.id.tv_submit:
                // Checks run in this order and the first failure shows its toast: name, remark and
                // cycle not empty; bond present (rb_dzxq only); budget present; category chosen;
                // bond above 0 (rb_dzxq only); budget above 0; agreement checked.
                if (!checkHaveEditEmpty(new Integer[]{R.id.et_name, R.id.et_remark, R.id.et_circle})) {
                    if (!rb_tbxq.isChecked() && isEditEmpty(R.id.et_bond)) {
                        toastShow("请输入设计悬赏金");
                    } else if (isEditEmpty(R.id.et_price)) {
                        toastShow("请输入产品预算");
                    } else if (TextUtils.isEmpty(styleName)) {
                        toastShow("请选择分类");
                    } else if (!rb_tbxq.isChecked() && Double.parseDouble(getStrFrEdit(R.id.et_bond)) <= 0) {
                        toastShow("悬赏金必须大于0");
                    } else if (Double.parseDouble(getStrFrEdit(R.id.et_price)) <= 0) {
                        toastShow("产品预算必须大于0");
                    } else {
                        if (!cb_xy.isChecked()) {
                            toastShow("请先确认您同意《云帆发布协议》");
                        } else {
                            JSONObject json = new JSONObject();
                            String resName = "";
                            // Joins the photo names with commas; for example ["a.jpg","b.jpg"]
                            // gives "a.jpg,b.jpg", and no photos gives "".
                            for (int i = 0; i < fjPathsName.size(); i++) {
                                if (i == fjPathsName.size() - 1) {
                                    resName += fjPathsName.get(i);
                                } else {
                                    resName += fjPathsName.get(i) + ",";
                                }
                            }
                            try {
                                json.put("name", getStrFrEdit(R.id.et_name));
                                json.put("remark", getStrFrEdit(R.id.et_remark));
                                json.put("cricle", getStrFrEdit(R.id.et_circle));
                                json.put("price", getStrFrEdit(R.id.et_price));
                                // reqType is set here together with "type" because the success
                                // callback in initClick reads it to decide whether a payment
                                // follows.
                                if (rb_tbxq.isChecked()) {
                                    json.put("type", "1");
                                    reqType = "1";
                                } else {
                                    json.put("type", "0");
                                    reqType = "0";
                                    json.put("bond", getStrFrEdit(R.id.et_bond));
                                }
                                json.put("fileNames", resName);
                                json.put("classId", classId + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            initClick(json);
                        }
                    }
                }
                break;
            case R.id.rel_upload_logo:
                // The logo goes to the fixed logo path that onCreate clears.
                photo_dialog_fragment = new Photo_Dialog_Fragment();
                photo_dialog_fragment.setUpdatePath(AAPath.getPathNewDemandLogoPhoto());
                photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;
            case R.id.btn_update_fj:
                // The limit is counted on fjPathsName, which grows with fjPaths.
                if (fjPathsName.size() >= 9) {
                    toastShow("最多只能上传9张图片");
                } else {
                    // The camera always writes the same demand.jpg, while each crop target is
                    // unique, so only the cropped copies are kept.
                    cameraPath = AAPath.getPhotoPath() + "demand.jpg";
                    photo_dialog_fragment = new Photo_Dialog_Fragment();
                    mypath = AAPath.getPhotoPath() + System.currentTimeMillis() + "-xq.jpg";
                    photo_dialog_fragment.setCameraPath(cameraPath);
                    photo_dialog_fragment.setUpdatePath(mypath);
                    photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
                }
                break;
            case R.id.tv_xieyi:
                Intent xyintent = new Intent(myActivity, HelpActivity.class);
                xyintent.putExtra("bundleData", "恒之源发布协议");
                animStartActivity(xyintent);
                break;
        }
    }

    /**
     * Shows a two-column popup: tapping a parent fills the right list with its children, and
     * tapping a child sets the category.
     */
    private void selectGoodsTrade() {
        mlocation = new int[2];
        rel_choice_type.getLocationInWindow(mlocation);
        View contentView = View.inflate(this, R.layout.pop_wheel, null);
        ListView first_class = (ListView) contentView.findViewById(R.id.first_class);
        ListView second_class = (ListView) contentView.findViewById(R.id.second_class);
        pop_first_adapter = new AAComAdapter<ClassBeanList.ClassBean>(this, R.layout.item_designer_trade_dialog) {
            @Override
            public void convert(AAViewHolder holder, final ClassBeanList.ClassBean item) {
                holder.setText(R.id.trade_check, item.gcName);
                final TextView chectxt = (TextView) holder.getView(R.id.trade_check);
                if (item.gcName.equals(first_class_name)) {
                    chectxt.setBackgroundColor(ContextCompat.getColor(Find_New_Demand_Add_Activity.this, R.color.white));
                } else {
                    chectxt.setBackgroundColor(ContextCompat.getColor(Find_New_Demand_Add_Activity.this, R.color.background));
                }
                final int position = holder.getPosition();
                // With nothing chosen yet, row 0 is highlighted to match the right list, which
                // shows parent 0's children.
                if (firstposition == -1 && position == 0) {
                    chectxt.setBackgroundColor(ContextCompat.getColor(Find_New_Demand_Add_Activity.this, R.color.white));
                }
                //点击
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the chosen parent and rebinds both lists, so the old highlight
                        // clears and the children of that parent appear.
                        firstposition = position;
                        first_class_name = item.gcName;
                        chectxt.setBackgroundColor(ContextCompat.getColor(Find_New_Demand_Add_Activity.this, R.color.white));
                        pop_first_adapter.resetData(classBeanList.data.parentClassList);
                        pop_second_adapter.resetData(classBeanList.data.parentClassList.get(firstposition).classList);
                    }
                });
            }
        };
        pop_second_adapter = new AAComAdapter<ClassBeanList.ClassBean>(this, R.layout.item_designer_trade_dialog) {
            @Override
            public void convert(AAViewHolder holder, final ClassBeanList.ClassBean item) {
                holder.setText(R.id.trade_check, item.gcName);
                final TextView chectxt = (TextView) holder.getView(R.id.trade_check);
                if (item.gcName.equals(styleName)) {
                    chectxt.setBackgroundColor(ContextCompat.getColor(Find_New_Demand_Add_Activity.this, R.color.white));
                } else {
                    chectxt.setBackgroundColor(ContextCompat.getColor(Find_New_Demand_Add_Activity.this, R.color.background));
                }
                //点击
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A child tap commits the category: the name is used for validation and
                        // display, and the id is sent as classId.
                        styleName = item.gcName;
                        classId = item.id;
                        Tool.dismissPopWindow();
                        tv_type_choiced.setText(styleName);
                    }
                });
            }
        };
        first_class.setAdapter(pop_first_adapter);
        second_class.setAdapter(pop_second_adapter);
        // The popup fills the space below the row. For example, with a 1920px screen, the row top
        // at 600 and a row height of 120, the height is 1920 - 600 - 120 = 1200.
        Tool.creatPopWindowSearch(this, contentView, rel_choice_type, screenHeight - mlocation[1] - rel_choice_type.getHeight());
        // The first opening fetches type "2" classes, and getClassList fills the adapters. Later
        // openings reuse the cache and restore the previously chosen parent.
        if (classBeanList == null) {
            getClassList("2");
        } else {
            pop_first_adapter.resetData(classBeanList.data.parentClassList);
            if (firstposition == -1) {
                pop_second_adapter.resetData(classBeanList.data.parentClassList.get(0).classList);
            } else {
                pop_second_adapter.resetData(classBeanList.data.parentClassList.get(firstposition).classList);
            }
        }
    }

    /**
     * Shows a single list of design categories; a tap sets styleName and classId and closes the
     * popup.
     */
    private void selectDesignTrade() {
        mlocation = new int[2];
        rel_choice_type.getLocationInWindow(mlocation);
        View contentView = View.inflate(this, R.layout.fragment_desiger_demand, null);
        ListView trade_list = (ListView) contentView.findViewById(R.id.trade_list);
        pop_adapter = new AAComAdapter<DesignClassBean>(this, R.layout.item_designer_trade_dialog) {

            @Override
            public void convert(AAViewHolder holder, final DesignClassBean item) {
                holder.setText(R.id.trade_check, item.getClass_name());
                final TextView chectxt = (TextView) holder.getView(R.id.trade_check);
                final String class_name = item.getClass_name();
                if (class_name.equals(styleName)) {
                    chectxt.setBackgroundColor(ContextCompat.getColor(Find_New_Demand_Add_Activity.this, R.color.white));
                } else {
                    chectxt.setBackgroundColor(ContextCompat.getColor(Find_New_Demand_Add_Activity.this, R.color.background));
                }
                //点击
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        styleName = class_name;
                        classId = item.getId();
                        Tool.dismissPopWindow();
                        tv_type_choiced.setText(styleName);
                    }
                });
            }
        };
        trade_list.setAdapter(pop_adapter);
        Tool.creatPopWindowSearch(this, contentView, rel_choice_type, screenHeight - mlocation[1] - rel_choice_type.getHeight());
        // Fetches only while mList is empty, so an empty server result is fetched again on each
        // opening.
        if (mList.size() == 0) {
            getHttpData();
        } else {
            pop_adapter.resetData(mList);
        }
    }

    // >>>>>>>>>>>>>上传附件
    private String cameraPath;
    @ViewInject(R.id.line_fj)
    LinearLayout line_fj;
    @ViewInject(R.id.rb_dzxq)
    RadioButton rb_dzxq;
    @ViewInject(R.id.rb_tbxq)
    RadioButton rb_tbxq;

    /**
     * Parallel lists where the same index refers to the same file: paths are uploaded as files,
     * and names are joined into "fileNames".
     */
    public List<String> fjPaths = new ArrayList<>();
    public List<String> fjPathsName = new ArrayList<>();


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
        outState.putString("mypath", mypath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled pick leaves both lists unchanged.
        if (resultCode == RESULT_OK && resultCode == -1) {
            // 用户进入相册选择图片
            if (requestCode == FILE_SELECT_CODE) {
                // Adds the picked file to both lists and inflates a row showing its name and
                // upper-cased extension.
                final String path = AAImageUtil.getImageAbsolutePath(myActivity,
                        data.getData());
                fjPaths.add(path);
                File pathFile = new File(path);
                fjPathsName.add(pathFile.getName());
                final View view = LayoutInflater.from(myActivity).inflate(R.layout.activity_find_new_demand_add_fj_item, null);
                TextView tv_fj_name = (TextView) view.findViewById(R.id.tv_fj_name);

                File myfile = new File(path);
                tv_fj_name.setText(myfile.getName());

                try {
                    String type = "*";
                    try {
                        String fName = myfile.getName();
                        // Takes the text after the last dot. "plan.v2.pdf" gives "PDF", while a
                        // name with no dot or with only a leading dot such as ".cfg" keeps "*".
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
                        // Removes by value, not index: the first equal path and the first equal
                        // name, along with the row view.
                        fjPaths.remove(path);
                        fjPathsName.remove(new File(path).getName());
                    }
                });
                line_fj.addView(view);
            }


            // 51 crops the file at cameraPath into mypath; 52 resolves the returned URI and crops
            // it only if the file exists on disk; 69 treats mypath as the finished image.
            if (requestCode == 51) {
                Photo_Take_Util.startPhotoZoomUcrop(myActivity, cameraPath, mypath);
            } else if (requestCode == 52) {
                String img_path = null;
                img_path = AAImageUtil.getImageAbsolutePath(myActivity,
                        data.getData());
                if (img_path != null && new File(img_path).exists()) {
                    Photo_Take_Util.startPhotoZoomUcrop(myActivity, img_path, mypath);
                } else {
                    AAToast.toastShow(myActivity, "图片在本地不存在");
                }
            } else if (requestCode == 69) {
                // Appends to both lists together to keep them aligned, then refreshes the grid.
                fjPaths.add(mypath);
                File cropFile = new File(mypath);
                fjPathsName.add(cropFile.getName());
                adapter.resetData(fjPaths);
                upload_grid.requestFocus();
            }
        }
    }

    /**
     * Cached design categories; empty means not yet loaded.
     */
    private ArrayList<DesignClassBean> mList = new ArrayList<>();

    /**
     * Posts an empty JSON body to DESIGN_CLASS, maps each element of the "data" array to a
     * DesignClassBean with Gson, replaces mList and refreshes pop_adapter. It is called only from
     * selectDesignTrade, after pop_adapter is created. JSON errors leave the old list in place.
     */
    public void getHttpData() {
        final JSONObject ob = new JSONObject();
        final Ahttp httpRequest = new Ahttp(this, Contants.DESIGN_CLASS, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(this, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject object = new JSONObject(responseInfo);

                        mList = new ArrayList<>();
                        JSONArray jsonArray = (JSONArray) object.get("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DesignClassBean bean = new DesignClassBean();
                            bean = new Gson().fromJson(jsonObject.toString(), DesignClassBean.class);
                            mList.add(bean);
                        }
                        pop_adapter.resetData(mList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * A logged-out user is sent to LoginActivity and the form stays as it is. Otherwise the body
     * gets userId, and the request is sent with the user token and the photos attached.
     */
    private void initClick(JSONObject json) {
        if (!SpUtils.getBool(myActivity, "is_login")) {
            animStartActivity(LoginActivity.class);
        } else {
            try {
                json.put("userId", SpUtils.getUserInfo(this).getId() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Ahttp httpRequest = new Ahttp(myActivity, ConInterface.SaveShopCustomOrder, json.toString(), SpUtils.getUserToken(myActivity));
            httpRequest.hasFile();
            // Each path that exists on disk is attached under "attach"; missing files are skipped,
            // though their names stay in "fileNames".
            for (String path : fjPaths) {
                if (AAMethod.isFileExist(path)) {
                    httpRequest.addFile("attach", path);
                }
            }
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(final String res) {
                    super.onSuccess(res);
                    if (!isError) {
                        // Announces the new demand on the EventBus as soon as the server accepts
                        // it, before any payment.
                        EventBus.getDefault().post("PMActivity");
                        try {
                            toastShow("提交成功");
                            // In the bond mode, the response "data" is the order number. PayDialog
                            // charges the bond parsed again from et_bond with order type "2", and
                            // closing it finishes this activity. The other mode just finishes.
                            if (reqType.equals("0")) {//悬赏
                                String ordersn = new JSONObject(res).getString("data");
                                PayDialog payDialog = new PayDialog();
                                payDialog.setOrderType("2");
                                payDialog.setData(myActivity, Double.parseDouble(getStrFrEdit(R.id.et_bond)), ordersn);
                                payDialog.addMyDismiss(new PayDialog.OnMyDismiss() {
                                    @Override
                                    public void toDismiss() {
                                        animFinish();
                                        AppManager.getInstance().killActivity(Find_New_Demand_Add_Activity.class);
                                    }
                                });
                                payDialog.show(myActivity.getFragmentManager(), "PayDialog");
                            } else {//推比需求
                                animFinish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts the given type to getClassList, parses the reply into classBeanList and shows parent
     * 0's children. It relies on both popup adapters already existing, which selectGoodsTrade
     * ensures before calling it.
     */
    public void getClassList(final String type) {
        final JSONObject ob = new JSONObject();
        try {
            ob.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.getClassList, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    classBeanList = AACom.getGson().fromJson(responseInfo, ClassBeanList.class);
                    pop_first_adapter.resetData(classBeanList.data.parentClassList);
                    pop_second_adapter.resetData(classBeanList.data.parentClassList.get(0).classList);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }
}
