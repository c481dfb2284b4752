/*
 * Lets a user fill in a work's title, category and introduction, attach up to nine cropped photos,
 * and post them as a multipart upload to one of two endpoints. Photos enter through a picker
 * dialog, then come back through onActivityResult as a camera, gallery or crop result, and land in
 * imgPaths, which the grid adapter shows with a trailing "add_upload_pic" tile. The category comes
 * from a popup list filled by getHttpData; the chosen name and id are kept in styleName and
 * classId until submit. cameraPath and mypath are saved and restored across recreation because the
 * result callbacks depend on them.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.DesignClassBean;
import com.lorrenia.hzy.bean.ShopClassSubData;
import com.lorrenia.hzy.fragment.Photo_Dialog_Fragment;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAImageUtil;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.DensityUtil;
import com.lorrenia.hzy.utils.Photo_Take_Util;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_upload_zuopin)
public class TuBiao_Article_Activity extends BaseFragmentActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_logo)
    ImageView iv_logo;

    private EditText article_title;
    private EditText article_content;
    private MyGridView upload_grid;
    private TextView tv_submit;
    private TextView zuopin_upload;
    private RelativeLayout rel_choice_type;
    private TextView zuopin_leibie;

    /**
     * Camera capture target in the cache directory, built when the add tile is tapped and read
     * again when request 51 returns.
     */
    private String cameraPath;
    /**
     * Crop output path; a crop result (request 69) adds this exact path to imgPaths, so it must
     * still hold the value set when the pick began.
     */
    private String mypath;
    private Photo_Dialog_Fragment photo_dialog_fragment;
    private AAComAdapter<String> adapter;
    private AAComAdapter<DesignClassBean> pop_adapter;
    private LinearLayout activity_main;
    private ShopClassSubData subData;
    private int screenWidth;
    private int classId;

    /**
     * 从文件里选择的资料
     */
    public final int FILE_SELECT_CODE = 3;
    /**
     * Kept in step with fjPathsName: each file-picker result adds the full path here and its bare
     * file name there.
     */
    public List<String> fjPaths = new ArrayList<>();
    public List<String> fjPathsName = new ArrayList<>();
    /**
     * Grid data source. It holds image paths plus the sentinel "add_upload_pic" as the last entry
     * while there is room for more, so the add tile stays the last cell.
     */
    ArrayList<String> imgPaths = new ArrayList<>();
    private String dzId;
    /**
     * Read from the launching intent's MIME type slot, not from an extra; the value "mine" sends
     * submit to publishzuopin, and anything else, including null, sends it to publishSay.
     */
    private String type;
    private ArrayList<DesignClassBean> mList;
    /**
     * Shared by the category popup, which highlights the row equal to it, and by both submit
     * methods, which reload it from the category text view.
     */
    String styleName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the two paths before anything else, so a result that arrives after the activity
        // was recreated still finds its capture and crop files.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
            mypath = savedInstanceState.getString("mypath");
        }
        dzId = getIntent().getStringExtra("dzId");
        type = getIntent().getType();
        screenWidth = AAMethod.getScreenWidth(this);
        initView();
        initListener();
    }

    private void initListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
        outState.putString("mypath", mypath);
    }

    /**
     * Runs on the main thread. It stores the posted sub-class and shows its gcName in
     * tv_type_choiced; the submit methods do not read subData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ShopClassSubData subData) {
        this.subData = subData;
        setStrToTv(R.id.tv_type_choiced, subData.gcName);
    }

    @Event({R.id.tv_submit, R.id.rel_choice_type, R.id.zuopin_leibie, R.id.rel_upload_logo, R.id.iv_add})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // Both publish paths need the stored login flag and user token; without the flag
                // the login screen opens instead.
                if (SpUtils.getBool(myActivity, "is_login")) {
                    if ("mine".equals(type)) {
                        publishzuopin();
                    } else {
                        publishSay();
                    }
                } else {
                    animStartActivity(LoginActivity.class);
                }
                break;
            case R.id.rel_choice_type:
                // Each tap builds a fresh popup and adapter. The adapter must be created before
                // getHttpData runs, because the response callback fills pop_adapter.
                View contentView = View.inflate(this, R.layout.fragment_desiger_trade, null);
                ListView trade_list = (ListView) contentView.findViewById(R.id.trade_list);
                pop_adapter = new AAComAdapter<DesignClassBean>(this, R.layout.item_designer_trade_dialog) {
                    @Override
                    public void convert(AAViewHolder holder, final DesignClassBean mt) {
                        holder.setText(R.id.trade_check, mt.getClass_name());
                        TextView chectxt = holder.getView(R.id.trade_check);
                        final String class_name = mt.getClass_name();
                        // The row whose name matches the current styleName gets the white
                        // background, and every other row gets the normal background, so the last
                        // pick stays marked when the popup opens again.
                        if (class_name.equals(styleName)) {
                            chectxt.setBackgroundColor(ContextCompat.getColor(TuBiao_Article_Activity.this, R.color.white));
                        } else {
                            chectxt.setBackgroundColor(ContextCompat.getColor(TuBiao_Article_Activity.this, R.color.background));
                        }
                        holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Picking a row records both the display name and the numeric id;
                                // publishSay sends the id as class_id and publishzuopin sends it
                                // as classId.
                                styleName = class_name;
                                classId = mt.getId();
                                Tool.dismissPopWindow();
                                zuopin_leibie.setText(styleName);
                            }
                        });
                    }
                };
                trade_list.setAdapter(pop_adapter);
                Tool.creatPopWindowSearch(this, contentView, activity_main, -1);
                getHttpData();
                break;
            case R.id.rel_upload_logo:
                photo_dialog_fragment = new Photo_Dialog_Fragment();
                photo_dialog_fragment.setUpdatePath(AAPath.getPathNewDemandLogoPhoto());
                photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A file pick adds its path to the attachment lists; requestCode 3 matches none of the
            // branches below, so nothing else runs for it.
            if (requestCode == FILE_SELECT_CODE) {
                // Get the Uri of the selected file
                String path = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                fjPaths.add(path);
                adapter.notifyDataSetChanged();
                File file = new File(path);
                fjPathsName.add(file.getName());
            }
            // 51 is treated as a camera result: the captured file at cameraPath goes to cropping,
            // with the output written to mypath.
            if (requestCode == 51) {
                Photo_Take_Util.startPhotoZoomUcrop(this, cameraPath, mypath);
            } else if (requestCode == 52) {
                // 从相册选择 返回的uri
                String imgPath = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                if (imgPath != null && new File(imgPath).exists()) {
                    Photo_Take_Util.startPhotoZoomUcrop(this, imgPath, mypath);
                } else {
                    AAToast.toastShow(myActivity, "图片在本地不存在");
                }
            } else if (requestCode == 69) {
                // Inserting just before the last entry keeps the add tile at the end. Example: [a,
                // b, add] has size 3, so mypath goes in at index 2, giving [a, b, mypath, add].
                imgPaths.add(imgPaths.size() - 1, mypath);
                // Once nine images plus the tile make 10 entries, index 9 is the add tile, so
                // removing it caps the grid at nine images with no add cell.
                if (imgPaths.size() == 10) {
                    imgPaths.remove(9);
                }
                adapter.resetData(imgPaths);
            }
        }

    }

    private void initView() {

        mTitleBar.setTitle("上传作品");
        activity_main = (LinearLayout) findViewById(R.id.activity_main);
        article_title = (EditText) findViewById(R.id.article_title);
        article_content = (EditText) findViewById(R.id.article_content);
        upload_grid = (MyGridView) findViewById(R.id.upload_grid);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        zuopin_upload = (TextView) findViewById(R.id.zuopin_upload);
        zuopin_leibie = (TextView) findViewById(R.id.zuopin_leibie);

        adapter = new AAComAdapter<String>(this, R.layout.item_upload_img) {

            @Override
            public void convert(AAViewHolder holder, final String mt) {
                // The sentinel entry is the add tile, so it hides the delete icon; every real
                // image shows it.
                if ("add_upload_pic".equals(mt)) {
                    holder.getView(R.id.iv_delete).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
                }

                ImageView imgView = holder.getView(R.id.up_img);

                holder.getView(R.id.item);
                ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();

                // 每个图片占网格宽度的三分之一，且为正方形
                layoutParams.width = upload_grid.getWidth() / 3;
                layoutParams.height = layoutParams.width;

                imgView.setLayoutParams(layoutParams);
                imgView.invalidate();
                // Paths ending in ".jpg" load as images with the goods placeholder; the sentinel
                // takes the other branch and shows the add-picture drawable.
                if (mt.endsWith(".jpg")) {
                    Tool.displayImage(mt, imgView, R.drawable.default_goods, TuBiao_Article_Activity.this);
                } else {
                    Tool.displayImage(mt, imgView, R.drawable.add_upload_pic, TuBiao_Article_Activity.this);
                }
                // The position is captured when the cell is bound, and the delete listener removes
                // that index from imgPaths.
                final int position = holder.getPosition();
                holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgPaths.remove(position);
                        // After removing a photo, the add tile comes back if it had been dropped
                        // at the nine-image cap. Example: nine photos with no tile, delete one,
                        // and eight photos plus the tile remain.
                        if (!imgPaths.get(imgPaths.size() - 1).equals("add_upload_pic")) {
                            imgPaths.add("add_upload_pic");
                        }
                        adapter.resetData(imgPaths);
                    }
                });
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ("add_upload_pic".equals(mt)) {
                            photo_dialog_fragment = new Photo_Dialog_Fragment();
                            // The date string plus a random int gives each capture its own file
                            // name in the cache directory.
                            cameraPath = AAPath.getCacheFilesPath() + File.separator + AADate.getDateStrName() + new Random().nextInt() + ".jpg";
                            photo_dialog_fragment.setCameraPath(cameraPath);
                            // Each pick gets its own crop target from the date string plus a
                            // random int, which keeps earlier images from being overwritten.
                            mypath = AAPath.getPhotoPath() + "-" + AADate.getDateStrName() + new Random().nextInt() + ".jpg";
                            photo_dialog_fragment.setUpdatePath(mypath);
                            photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
                        }
                    }
                });
            }
        };
        // The grid starts with only the add tile, which the crop handler and delete handler depend
        // on as the last entry.
        imgPaths.add("add_upload_pic");
        upload_grid.setAdapter(adapter);
        adapter.resetData(imgPaths);

        rel_choice_type = (RelativeLayout) findViewById(R.id.rel_choice_type);
    }

    /**
     * Sets the grid's height to the sum, over every adapter item, of one third of the item's
     * measured height plus 3 dp. Items are measured with unspecified size specs, and nothing
     * happens if the adapter is null.
     */
    public void getGridViewSelfhetght(MyGridView gridView) {
        gridView.getAdapter();
        if (adapter != null) {
// 列表项的总高度
            int totalHeight = 0;
// 列表项的个数
            int len = adapter.getCount();
// 步骤一、累加每一个列表项的高
            for (int i = 0; i < len; i++) {
                //获取GridView的每一个Item
                View listItem = adapter.getView(i, null, gridView);
                //计算GridView Item的高
                listItem.measure(0, 0);
                //累加GridView的每一个Item的高
                totalHeight += listItem.getMeasuredHeight() / 3 + DensityUtil.dp2px(this, 3.0F);
            }
//步骤二、获取整个gridView控件对象的参数对象
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
//步骤三、设置gridView布局参数的高
            params.height = totalHeight;
//步骤四、gridView设置完高度后
            gridView.setLayoutParams(params);
        }
    }

    private void publishSay() {
        String worksName = article_title.getText().toString();
        String introduce = article_content.getText().toString();
        // The category is read back from the text view, not taken from the list selection.
        // An empty category or introduction shows its toast.
        styleName = zuopin_leibie.getText().toString();
        // Checks run in order (name, category, introduction), and only the first empty field gets
        // a toast.
        if (TextUtils.isEmpty(worksName)) {
            AAToast.toastShow(myActivity, "请输入作品名称");
        } else if (TextUtils.isEmpty(styleName)) {
            AAToast.toastShow(myActivity, "请选择作品类别");
        } else if (TextUtils.isEmpty(introduce)) {
            AAToast.toastShow(myActivity, "请输入作品简介");
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // The body carries the stored user's id and the dzId from the launching intent
                // along with the form fields.
                jsonObject.put("userId", SpUtils.getUserInfo(this).getId());
                jsonObject.put("dzId", dzId);//项目 ID
                jsonObject.put("worksName", worksName);//作品名称
                jsonObject.put("introduce", introduce);//作品简介
                jsonObject.put("styleName", styleName);//作品风格
                jsonObject.put("class_id", "" + classId);//作品分类 ID

                // The user token goes with the request; hasFile makes it a file upload before any
                // files are attached.
                Ahttp ahttp = new Ahttp(myActivity, Contants.saveDesignWorks, jsonObject.toString(),
                        SpUtils.getUserToken(myActivity));


                ahttp.hasFile();

                // Strips the trailing "add" entry before the rest are attached as files. The
                // removal works on a copy, so imgPaths and the grid keep the add tile.
                ArrayList<String> files = new ArrayList<>(imgPaths);
                if ("add_upload_pic".equals(files.get(files.size() - 1))) {
                    files.remove(files.size() - 1);
                }

                // Every remaining image is attached under the same "designDraft" field name, so
                // the server gets them as repeated parts in list order.
                for (int i = 0; i < files.size(); i++)
                    ahttp.addFile("designDraft", files.get(i));


                ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        Log.i("TuBiao_Article_Activity", "提交发布说说：" + res);
                        try {
                            JSONObject j = new JSONObject(res);
                            // ret equal to 1 closes the screen. The server's msg is shown as a
                            // toast either way, and a body that is not valid JSON is only logged.
                            if (j.getInt("ret") == 1) {
                                finish();
                            }
                            AAToast.toastShow(myActivity, j.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 上传作品
     */
    private void publishzuopin() {
        String worksName = article_title.getText().toString();
        String introduce = article_content.getText().toString();
        styleName = zuopin_leibie.getText().toString();
        if (TextUtils.isEmpty(worksName)) {
            AAToast.toastShow(myActivity, "请输入作品名称");
        } else if (TextUtils.isEmpty(styleName)) {
            AAToast.toastShow(myActivity, "请选择作品类别");
        } else if (TextUtils.isEmpty(introduce)) {
            AAToast.toastShow(myActivity, "请输入作品简介");
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("classId", classId);//作品分类 ID
                jsonObject.put("works_name", worksName);//作品名称
                jsonObject.put("introduce", introduce);//作品简介
                Ahttp ahttp = new Ahttp(myActivity, Contants.saveWorks, jsonObject.toString(),
                        SpUtils.getUserToken(myActivity));
                ahttp.hasFile();
                // Copies imgPaths so dropping the trailing add tile for the upload leaves the
                // grid's list untouched.
                ArrayList<String> files = new ArrayList<>(imgPaths);
                if ("add_upload_pic".equals(files.get(files.size() - 1))) {
                    files.remove(files.size() - 1);
                }

                for (int i = 0; i < files.size(); i++)
                    ahttp.addFile("designDraft", files.get(i));
                Log.i("TuBiao_Article_Activity", "输入参数：" + jsonObject.toString());
                ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        Log.i("TuBiao_Article_Activity", "提交发布说说：" + res);
                        try {
                            JSONObject j = new JSONObject(res);
                            if (j.getInt("ret") == 1) {
                                finish();
                            }
                            AAToast.toastShow(myActivity, j.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads the category list for the popup. It sends an empty JSON object with no token, and on
     * success replaces the popup's rows with the entries from the "data" array.
     */
    public void getHttpData() {
        JSONObject ob = new JSONObject();
        Ahttp ahttp = new Ahttp(this, Contants.DESIGN_CLASS, ob.toString(), "");
        ahttp.send(new ArequestCallBack<String>(this, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // isError comes from the base callback; when it is set, the popup keeps whatever
                // rows it already had.
                if (!isError) {
                    try {
                        JSONObject object = new JSONObject(responseInfo);
                        mList = new ArrayList<DesignClassBean>();
                        // A response without a "data" key throws JSONException, which is only
                        // logged, so the list stays as it was.
                        JSONArray jsonArray = (JSONArray) object.get("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            new DesignClassBean();
                            // Each array element is turned back into text and mapped onto
                            // DesignClassBean by Gson, so its field names must match the JSON
                            // keys.
                            DesignClassBean bean = new Gson().fromJson(jsonObject.toString(), DesignClassBean.class);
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


}
