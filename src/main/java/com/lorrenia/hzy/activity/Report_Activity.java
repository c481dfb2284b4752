/*
 * Collects a report about an item named in the launch intent: a description of up to 200
 * characters, an optional category, up to four cropped photos and up to four picked files, all
 * sent in one multipart request. Photos move through photo dialog, camera or gallery, crop, then
 * the grid, with the shared fields mypath and cameraPath carrying each path between those steps.
 * The category arrives by EventBus from the type-choice screen. imgPaths always ends with the
 * "add_upload_pic" marker until four photos are held. Submit strips that marker and uploads the
 * rest.
 */
package com.lorrenia.hzy.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrenia.hzy.R;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_report)
public class Report_Activity extends BaseFragmentActivity implements View.OnClickListener {


  /**
   * Injected by xUtils and not read anywhere in this class.
   */
  @ViewInject(R.id.iv_logo) ImageView iv_logo;

  private Photo_Dialog_Fragment photo_dialog_fragment;
  /**
   * Null until a category is chosen. While null, publishReport leaves out "classId".
   */
  private ShopClassSubData subData;
  private MyGridView upload_grid;
  private EditText discrib;
  private TextView title;
  private TextView count_tv;
  private TextView tv_submit;
  private ImageView tasay_img;
  private String ihesaid_id;
  /**
   * Side length in pixels of each square photo tile, computed once in initView.
   */
  private int gridWidth;
  /**
   * Camera output file for the next capture. It is kept in the saved state so a recreated activity
   * can still crop it.
   */
  private String cameraPath;
  /**
   * Target file of the next crop. It is also what case 69 inserts into the grid, so whoever set it
   * last decides the inserted path.
   */
  private String mypath;
  private AAComAdapter<String> adapter;
  public final int FILE_SELECT_CODE = 3;
  /**
   * Absolute paths of picked attachments, appended to the upload after the photos.
   */
  public List<String> fjPaths = new ArrayList<>();
  /**
   * File names parallel to fjPaths. Only its size is checked, to enforce the four-file limit.
   */
  public List<String> fjPathsName = new ArrayList<>();
  /**
   * Grid model: cropped photo paths followed by the "add_upload_pic" marker, which acts as the add
   * tile.
   */
  ArrayList<String> imgPaths = new ArrayList<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores both paths after the process is recreated while the camera or cropper was open.
    // Without this, the crop result would carry null paths.
    if (savedInstanceState != null) {
      cameraPath = savedInstanceState.getString("cameraPath");
      mypath = savedInstanceState.getString("mypath");
    }
    // Paired with the unregister in onDestroy so events stop reaching a destroyed activity.
    EventBus.getDefault().register(this);
    initView();
    initListener();
  }

  private void initListener() {
    //监听edittext的变化知道数字
    //获得输入框的内容改变实时监听
    discrib.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Beyond 200 characters the counter stops updating and a toast appears on every further
      // change. The text itself is not trimmed.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        if (length <= 200) {
          count_tv.setText(length + "/200");
        } else {
          AAToast.toastShow(Report_Activity.this, "\u60a8\u7684\u4e3e\u62a5\u63cf\u8ff0\u8d85\u8fc7\u5b57\u6570\u9650\u5236");
        }
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("cameraPath", cameraPath);
    outState.putString("mypath", mypath);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventBus(ShopClassSubData shopClassSubData) {
    // Keeps the whole object so publishReport can read its id, and shows its gcName in the type
    // row.
    this.subData = shopClassSubData;
    setStrToTv(R.id.tv_type_choiced, subData.gcName);
  }

  @Event({ 2131689811, 2131689869, 2131690000, 2131689864, 2131690007 })
  private void setClick(View view) {
    switch (view.getId()) {
      case R.id.tv_submit:
        publishReport();
        break;
      case R.id.rel_choice_type:
        animStartActivity(new Intent(myActivity, Demand_Add_Choice_Type_Activity.class));
        break;
      case R.id.rel_upload_logo:
        photo_dialog_fragment = new Photo_Dialog_Fragment();
        // This also overwrites mypath. A crop finished from this dialog is therefore inserted into
        // the photo grid by case 69.
        mypath = AAPath.getPathNewDemandLogoPhoto();
        photo_dialog_fragment.setUpdatePath(mypath);
        photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
        break;
      case R.id.btn_update_fj:
        // The limit counts picked files, not photos. The fifth pick only shows a toast.
        if (fjPathsName.size() >= 4) {
          toastShow("\u6700\u591a\u53ea\u80fd\u4e0a\u4f204\u4e2a\u9644\u4ef6");
          break;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
        try {
          startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u9644\u4ef6"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
          toastShow("\u8bf7\u5b89\u88c5\u6587\u4ef6\u7ba1\u7406\u5668");
        }
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are ignored entirely.
    if (resultCode == RESULT_OK) {
      if (requestCode == FILE_SELECT_CODE) {
        // Path resolution can return null, for example for content with no local file, and then
        // the pick is dropped silently.
        String imagePath = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
        if (imagePath != null) {
          fjPaths.add(imagePath);
          adapter.notifyDataSetChanged();
          fjPathsName.add(new File(imagePath).getName());
        }
      }

      // The crop writes to mypath, which is set when the add tile or the picture row is tapped. mypath must not
      // change between starting the crop and receiving its result.
      if (requestCode == 51) {
        // 拍照返回，裁剪照片
        Photo_Take_Util.startPhotoZoomUcrop(myActivity, cameraPath, mypath);
      } else if (requestCode == 52) {
        // 从相册选图返回，裁剪所选图片
        String imagePathFromLocal = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
        // The gallery path is used only if it resolves to an existing file. Otherwise a toast is
        // shown and no crop starts.
        if (imagePathFromLocal != null && (new File(imagePathFromLocal)).exists()) {
          Photo_Take_Util.startPhotoZoomUcrop(myActivity, imagePathFromLocal, mypath);
        } else {
          AAToast.toastShow(myActivity, "\u56fe\u7247\u5728\u672c\u5730\u4e0d\u5b58\u5728");
        }
      } else if (requestCode == 69) {
        // 裁剪完成，插到添加按钮前面，最多保留4项
        imgPaths.add(imgPaths.size() - 1, mypath);
        // With four photos the list is [p1,p2,p3,p4,marker], size 5, so the marker at index 4 is
        // removed. This hides the add tile and caps the grid at four.
        if (imgPaths.size() == 5) {
          imgPaths.remove(4);
        }
        adapter.resetData(imgPaths);
      }
    }
  }

  private void initView() {
    // Two columns across the screen minus 20dp. Example: 1080px wide at density 3 gives (1080 −
    // 60) / 2 = 510px per tile.
    gridWidth = (AAMethod.getScreenWidth(myActivity) - DensityUtil.dip2px(20)) / 2;
    upload_grid = (MyGridView) findViewById(R.id.upload_grid);
    title = (TextView) findViewById(R.id.title);
    discrib = (EditText) findViewById(R.id.discrib);
    count_tv = (TextView) findViewById(R.id.count);
    tv_submit = (TextView) findViewById(R.id.tv_submit);
    tasay_img = (ImageView) findViewById(R.id.tasay_img);
    Intent intent = getIntent();
    ihesaid_id = intent.getStringExtra("ihesaid_id");
    String mytitle = intent.getStringExtra("title");
    String img = intent.getStringExtra("img");
    title.setText(mytitle);
    Tool.displayImage(Contants.IMAGE_HOST + img, tasay_img, R.drawable.default_tasay_img, this);
    adapter = new AAComAdapter<String>(this, R.layout.item_uploiad_repot_img) {

      @Override
      public void convert(final AAViewHolder holder, final String item) {
        // The add tile hides its delete button, so the marker can never be deleted.
        if ("add_upload_pic".equals(item)) {
          holder.getView(R.id.iv_delete).setVisibility(View.GONE);
        } else {
          holder.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
        }
        ImageView up_img = (ImageView) holder.getView(R.id.up_img);

        ViewGroup.LayoutParams linearParams = up_img.getLayoutParams(); //取图片控件当前的布局参数
        linearParams.width = gridWidth;// 宽高都设为格子宽度
        linearParams.height = gridWidth;

        up_img.setLayoutParams(linearParams);
        // Real photos end in ".jpg" and get a goods placeholder. The marker falls to the add-tile
        // drawable.
        if (item.endsWith(".jpg")) {
          Tool.displayImage(item, up_img, R.drawable.default_goods, Report_Activity.this);
        } else {
          Tool.displayImage(item, up_img, R.drawable.add_upload_pic, Report_Activity.this);
        }
        // The position is captured when the row is bound. The list is rebuilt by resetData after
        // every delete, so the index stays aligned.
        final int position = holder.getPosition();
        holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            imgPaths.remove(position);
            // Brings back the add tile if it had been dropped at four photos. Example:
            // [p1,p2,p3,p4], delete index 1, gives [p1,p3,p4] and then appends the marker.
            if (imgPaths.get(imgPaths.size() - 1).equals("add_upload_pic")) {
            } else {
              imgPaths.add("add_upload_pic");
            }
            adapter.resetData(imgPaths);
          }
        });

        holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {

          @Override public void onClick(View v) {
            // Only the add tile reacts to taps. Tapping a photo does nothing.
            if ("add_upload_pic".equals(item)) {
              photo_dialog_fragment = new Photo_Dialog_Fragment();
              // Each crop writes to its own uniquely named file.
              // The random cache name keeps camera captures from overwriting each other.
              mypath = AAPath.getPhotoPath() + "-" + AADate.getDateStrName() + new Random().nextInt() + ".jpg";
              photo_dialog_fragment.setUpdatePath(mypath);
              cameraPath = AAPath.getCacheFilesPath()
                  + File.separator
                  + AADate.getDateStrName()
                  + new Random().nextInt()
                  + ".jpg";
              photo_dialog_fragment.setCameraPath(cameraPath);
              photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
            }
          }
        });
      }
    };
    // Seeds the marker so the grid starts with just the add tile.
    imgPaths.add("add_upload_pic");
    upload_grid.setAdapter(adapter);
    adapter.resetData(imgPaths);
  }

  private void publishReport() {
    String repot_discrib = discrib.getText().toString();
    // An empty description only shows a toast, and no request is sent.
    if (TextUtils.isEmpty(repot_discrib)) {
      AAToast.toastShow(this, "\u8bf7\u8f93\u5165\u4e3e\u62a5\u5185\u5bb9");
    } else {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hesaid_id", ihesaid_id);
        jsonObject.put("report_content", repot_discrib);
        if (subData != null) jsonObject.put("classId", subData.id + "");
        Ahttp ahttp = new Ahttp(myActivity, Contants.publish_report, jsonObject.toString(),
            SpUtils.getUserToken(myActivity));
        ahttp.hasFile();
        //把附件的那个添加号去掉
        List<String> files = new ArrayList<>(imgPaths);
        if ("add_upload_pic".equals(files.get(files.size() - 1))) {
          files.remove(files.size() - 1);
        }
        files.addAll(fjPaths);

        for (int i = 0; i < files.size(); i++) {
          // Every image and attachment is sent under the same "attach" field name.
          ahttp.addFile("attach", files.get(i));
        }
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
          @Override public void onSuccess(String responseInfo) {
            super.onSuccess(responseInfo);
            try {
              JSONObject j = new JSONObject(responseInfo);
              // ret == 1 counts as success. A popup anchored on the title opens, and the activity
              // closes when that popup is dismissed. Any other ret shows the server's "msg".
              if (j.getInt("ret") == 1) {
                final View view = View.inflate(Report_Activity.this, R.layout.aa_toast_white_big, null);
                View screen = view.findViewById(R.id.screen);
                screen.setOnClickListener(new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    Tool.dismissPopWindow();
                  }
                });
                PopupWindow popupWindow = Tool.creatPopWindow(view, title);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                  @Override public void onDismiss() {
                    Report_Activity.this.finish();
                  }
                });
              } else {
                AAToast.toastShow(myActivity, j.getString("msg"));
              }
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
}
