/*
 * Lets the user place a logo as a draggable sticker over a background picture, pick one of two
 * radio options and type a request, then uploads the logo with a snapshot of the composed area and
 * returns the server's answer to the caller. onCreate either starts a fresh design, adding the
 * sticker at once over the bg image, or shows an earlier CustomMadeBean passed as "bean" and hides
 * the submit bar until the title action is tapped. Tapping the sticker or the logo view opens a
 * photo dialog; camera and gallery results are cropped into mypath, and the crop is decoded back
 * into the first sticker. Submitting saves logo_rel to xgPath, checks the inputs and posts both
 * files; when ret is 1 the activity finishes with result 101 and a "custom" extra.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.CustomMadeBean;
import com.lorrenia.hzy.fragment.Photo_Dialog_Fragment;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAImageUtil;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.Photo_Take_Util;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.views.StickerItem;
import com.lorrenia.hzy.views.StickerView;
import com.lorrenia.hzy.widget.ObservableScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 定制界面
 */
@ContentView(R.layout.activity_good_custom_made)
public class GoodCustomMadeActivity extends BaseFragmentActivity {

    private TextView time_tv;
    private RadioButton radio_01, radio_02;
    /**
     * Tracks the checked radio: true for radio_01, false for radio_02. It starts true, is kept in
     * sync by the group listener and the incoming bean, and is copied into the returned bean.
     */
    private boolean isDayang = true;

    private RadioGroup my_radio_group;
    private EditText request_et;
    private ImageView img1;//做背景
    private ImageView logo_iv;
    /**
     * Built only after a successful upload and sent back as the "custom" extra; mBean is the bean
     * received from the caller.
     */
    private CustomMadeBean bean;//请求数据
    private StickerView logo_img;//拖动定制的图片

    private Photo_Dialog_Fragment photo_dialog_fragment;
    /**
     * Crop destination for the logo. The first pick sets it, and later picks, the crop decode and
     * the upload all reuse that same path.
     */
    private String mypath;
    /**
     * Camera output file for the latest pick. It gets a new date-plus-random name each time the
     * dialog opens.
     */
    private String cameraPath;
    private CustomMadeBean mBean;
    /**
     * Relative image path from the "bg" extra, prefixed with Contants.IMAGE_HOST when displayed.
     */
    private String bg;
    /**
     * In edit mode, lets the title action add the sticker and reload bg only on its first tap.
     */
    private boolean reset = true;
    /**
     * Stays 1 until the first pick, then becomes 2 so mypath is never reassigned.
     */
    int count = 1;

    private ObservableScrollView my_ob_scroll;

    private RelativeLayout logo_rel;

    private TextView app_title_action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring both paths keeps the camera file and the crop target known if the activity is
        // recreated while a pick is in progress.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
            mypath = savedInstanceState.getString("mypath");
        }
        // xUtils injection sets the @ContentView layout, so it must run before initView looks up
        // views.
        x.view().inject(this);
        Intent intent = getIntent();
        mBean = (CustomMadeBean) intent.getSerializableExtra("bean");
        bg = intent.getStringExtra("bg");
        initView();
        screenWidth = AAMethod.getScreenWidth(this);
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_upload_ic);
        app_title_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this reveals the submit bar that onCreate hid.
                bottom_layout.setVisibility(View.VISIBLE);
                if (mBean == null) {
                    if(logo_img.getBank().size() > 0){
                        // Fresh design: fuWei gets the same start position used when the sticker
                        // was first added, but only if a sticker exists.
                        logo_img.fuWei(bitmap, screenWidth / 2 - bitmap.getWidth() / 2, screenWidth / 3 - bitmap.getWidth() / 2);
                    }
                }else{
                    if (reset) {
                        reset = false;
                        // Worked position: with screenWidth 1080 and a 200 px wide bitmap, x = 540
                        // - 100 = 440 and y = 360 - 100 = 260. The y centre of 360 is the middle
                        // of the 720 px high area set below; both offsets subtract half the bitmap
                        // width.
                        logo_img.addBitImage(bitmap, screenWidth / 2 - bitmap.getWidth() / 2, screenWidth / 3 - bitmap.getWidth() / 2);
                        Tool.displayImage(Contants.IMAGE_HOST + bg, img1, R.drawable.designer_center_header, GoodCustomMadeActivity.this);
                    }

                }
            }
        });
        //设置图片的显示位置
        ViewGroup.LayoutParams layoutParams = img1.getLayoutParams();
        // Background and sticker area both get a height of two thirds of the screen width (720 px
        // on a 1080 px screen), so sticker coordinates line up with the picture.
        layoutParams.height = screenWidth * 2 / 3;
        img1.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams pramas = logo_img.getLayoutParams();
        pramas.height = screenWidth * 2 / 3;
        logo_img.setLayoutParams(pramas);
        if (mBean == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_upload_ic);
            logo_img.addBitImage(bitmap, screenWidth / 2 - bitmap.getWidth() / 2, screenWidth / 3 - bitmap.getWidth() / 2);
            Tool.displayImage(Contants.IMAGE_HOST + bg, img1, R.drawable.designer_center_header, this);
        } else {
            // Edit mode shows the previously uploaded example image instead of bg and restores the
            // radio choice and request text.
            bottom_layout.setVisibility(View.GONE);
            Tool.displayImage(Contants.IMAGE_HOST + mBean.getExample(), img1, R.drawable.designer_center_header, this);

            if (mBean.isDayang()) {
                radio_01.setChecked(true);
                radio_02.setChecked(false);
                isDayang = true;
            } else {
                radio_01.setChecked(false);
                radio_02.setChecked(true);
                isDayang = false;
            }
            request_et.setText(mBean.getCustom_request());
        }
        // Moving initial focus to the radio group keeps it off request_et when the screen opens.
        my_radio_group.setFocusable(true);
        my_radio_group.setFocusableInTouchMode(true);
        my_radio_group.requestFocus();


        // Tapping a sticker runs the same dialog setup as the logo_iv branch of onBtnClick.
        logo_img.setOnSelectImgListener(new StickerView.SelectImgListener() {
            @Override
            public void OnSelectImgListener() {
                if (count == 1) {
                    mypath = AAPath.getPathCustomMadeLogoPhoto();
                    count++;
                }
                photo_dialog_fragment = new Photo_Dialog_Fragment();
                photo_dialog_fragment.setUpdatePath(mypath);
                // nextInt can be negative, which puts a '-' into the name. A fresh name on each
                // open keeps earlier camera files from being reused.
                cameraPath = AAPath.getCacheFilesPath() + File.separator + AADate.getDateStrName() + new Random().nextInt() + ".jpg";
                photo_dialog_fragment.setCameraPath(cameraPath);
                photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
            }
        });
    }

    /**
     * 实例化控件
     */
    private void initView() {
        img1 = (ImageView) findViewById(R.id.img1);
        logo_iv = (ImageView) findViewById(R.id.logo_iv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        radio_01 = (RadioButton) findViewById(R.id.radio_01);
        radio_02 = (RadioButton) findViewById(R.id.radio_02);
        my_radio_group = (RadioGroup) findViewById(R.id.my_radio_group);
        request_et = (EditText) findViewById(R.id.request_et);
        logo_img = (StickerView) findViewById(R.id.logo_img);
        my_ob_scroll = (ObservableScrollView) findViewById(R.id.my_ob_scroll);
        logo_rel = (RelativeLayout) findViewById(R.id.logo_rel);
        app_title_action = (TextView) findViewById(R.id.app_title_action);

        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);

        //单选按钮的监听事件
        my_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other id leaves isDayang unchanged.
                switch (checkedId) {
                    case R.id.radio_01:
                        isDayang = true;
                        break;
                    case R.id.radio_02:
                        isDayang = false;
                        break;
                }
            }
        });
    }

    /**
     * Current logo image. It starts as the upload placeholder, is replaced by each decoded crop
     * result, and is used whenever the sticker is added or reset.
     */
    private Bitmap bitmap;
    private int screenWidth;
    /**
     * Snapshot file of logo_rel, written on each submit and uploaded as "example".
     */
    private String xgPath;

    /**
     * 点击执行的方法
     */
    @Event(value = {2131689731, 2131689793, 2131689875, 2131689735}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        // Runs before the switch, so alginDraw is applied ahead of the snapshot taken for
        // bottom_layout.
        if(logo_img.getBank().size() > 0 && ((StickerItem) logo_img.getBank().get(0)).isDrawHelpTool){
            logo_img.alginDraw();
        }

        switch (v.getId()) {
            case R.id.logo_iv://弹窗
                if (count == 1) {
                    mypath = AAPath.getPathCustomMadeLogoPhoto();
                    count++;
                }
                photo_dialog_fragment = new Photo_Dialog_Fragment();
                photo_dialog_fragment.setUpdatePath(mypath);
                cameraPath = AAPath.getCacheFilesPath() + File.separator + AADate.getDateStrName() + new Random().nextInt() + ".jpg";
                photo_dialog_fragment.setCameraPath(cameraPath);
                photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;
            case R.id.bottom_layout:
                // The snapshot is written before validation, so it exists even when a check below
                // fails; uploadMakd requires this file.
                xgPath = AAPath.getPhotoPath() + "-logo.jpg";
                viewSaveToImage(logo_rel, xgPath);
                if (TextUtils.isEmpty(AAPath.getPathCustomMadeLogoPhoto())) {
                    AAToast.toastShow(myActivity, getString(R.string.custom_logo_hint));
                } else {
                    if (TextUtils.isEmpty(request_et.getText().toString())) {
                        AAToast.toastShow(myActivity, getString(R.string.custom_made_request_hint));
                    } else {
                        uploadMakd();
                    }

                }
                break;
            case R.id.back://回退
                // Result 0 tells the caller nothing was submitted; the same code is used for the
                // system back key.
                setResult(0);
                finish();
                overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
        outState.putString("mypath", mypath);
    }

    /**
     * 处理拍照、相册和裁剪的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled picks or crops leave mypath and the
        // sticker unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == 51) { //拍照
                try {
                    // The camera shot is cropped into mypath, which was set on the first sticker
                    // or logo pick.
                    Photo_Take_Util.startPhotoZoomUcrop(myActivity, cameraPath, mypath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 52) { //相册
                try {
                    // The gallery Uri is resolved to a file path. A null path or a missing file
                    // shows a toast and stops before cropping.
                    String imgPath = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                    if (imgPath == null || !new File(imgPath).exists()) {
                        AAToast.toastShow(myActivity, "图片在本地不存在");
                        return;
                    }
                    Photo_Take_Util.startPhotoZoomUcrop(myActivity, imgPath, mypath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 69) { //裁剪
                // The crop result replaces the bitmap of the first sticker. Without a sticker yet,
                // the bitmap is kept and used when the sticker is added.
                bitmap = BitmapFactory.decodeFile(mypath);
                if (logo_img.getBank().size() > 0) {
                    ((StickerItem) logo_img.getBank().get(0)).addBitMap(bitmap);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理系统返回键
     */
    @Override
    public void onBackPressed() {
        setResult(0);
        super.onBackPressed();
    }

    private RelativeLayout bottom_layout;

    /**
     * @param view
     * @param logoPath
     * @功能描述：保存view视图为图片
     */
    public static void viewSaveToImage(View view, String logoPath) {
        // These drawing-cache settings do not feed the image; loadBitmapFromView draws the view
        // itself onto a new bitmap.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);

        // Rendering happens outside the try, so only storage and write failures are caught.
        Bitmap bitmap = loadBitmapFromView(view);
        try {
            // If external storage is not mounted, the thrown exception is caught and printed and
            // no file is written. Submit then stops at the xgPath check in uploadMakd.
            boolean mExternalStorageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (!mExternalStorageAvailable) {
                throw new Exception("创建文件失败!");
            }
            File file = new File(logoPath);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the drawing cache enabled above, whether or not the write succeeded.
        view.destroyDrawingCache();
    }

    // 加载位图
    private static Bitmap loadBitmapFromView(View v) {
        // Size comes from the current layout. The view must already be laid out, because
        // Bitmap.createBitmap rejects a width or height of zero.
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // The white fill makes transparent parts of the view come out white in the saved image.
        c.drawColor(Color.WHITE);
        v.draw(c);
        return bmp;
    }

    /**
     * 请求网络数据
     */
    private void uploadMakd() {
        // Checks run in order: an empty or missing mypath shows the logo toast, and a missing
        // xgPath shows another toast. Only when both files exist is the request sent.
        if (TextUtils.isEmpty(mypath)) {
            AAToast.toastShow(myActivity, "请上传Logo");
        } else {
            File file = new File(mypath);
            if (!file.exists()) {
                AAToast.toastShow(myActivity, "请上传Logo");
            } else {
                File file1 = new File(xgPath);
                if (!file1.exists()) {
                    AAToast.toastShow(myActivity, "请填写定制要求");
                } else {
                    try {
                        // An empty JSON object is sent as the body; the content goes in the two
                        // file parts.
                        JSONObject jsonObject = new JSONObject();

                        Ahttp httpRequest = new Ahttp(myActivity, Contants.uploadMakd, jsonObject.toString(), "");
                        httpRequest.hasFile();
                        // Part names "logo" and "example" carry the cropped logo and the snapshot.
                        httpRequest.addFile("logo", mypath);
                        httpRequest.addFile("example", xgPath);
                        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

                            @Override
                            public void onSuccess(String res) {
                                super.onSuccess(res);

                                try {
                                    JSONObject j = new JSONObject(res);
                                    // Only ret 1 counts as success. The bean's final logo and
                                    // example values are the server paths from "data", and the
                                    // caller receives it with result 101.
                                    if (j.getInt("ret") == 1) {
                                        JSONObject data = j.optJSONObject("data");
                                        String logo = data.optString("logo");
                                        String example = data.optString("example");

                                        bean = new CustomMadeBean();
                                        bean.setCustom_request(request_et.getText().toString());//顾客要求
                                        bean.setLogo(AAPath.getPathCustomMadeLogoPhoto());//logo地址
                                        bean.setDate(time_tv.getText().toString());
                                        bean.setDayang(isDayang);
                                        bean.setLogo(logo);
                                        bean.setExample(example);

                                        Intent intent = new Intent();
                                        intent.putExtra("custom", bean);
                                        GoodCustomMadeActivity.this.setResult(101, intent);
                                        GoodCustomMadeActivity.this.finish();
                                        GoodCustomMadeActivity.this.overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                                    }
                                    // The server's msg is toasted for every ret value, after
                                    // finishing on success.
                                    AAToast.toastShow(myActivity, j.getString("msg"));
                                } catch (JSONException e) {
                                    // A malformed response or a missing ret or msg is only
                                    // printed; no result is set and the activity stays open.
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
