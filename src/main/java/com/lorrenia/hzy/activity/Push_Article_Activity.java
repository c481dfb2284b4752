/*
 * A form for publishing a post with a required title and content, an optional category received as
 * an EventBus event, pictures and up to 5 file attachments. Pictures sit in imgPaths, whose last
 * entry is the "add_upload_pic" placeholder while there is room. Tapping the placeholder opens
 * Photo_Dialog_Fragment with fresh cameraPath and mypath values. Results 51 and 52 are cropped
 * into mypath, and result 69 inserts mypath into the grid. Submitting sends every picture and then
 * every attachment under "attach". cameraPath and mypath survive recreation through the
 * saved-instance bundle.
 */
package com.lorrenia.hzy.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ShopClassSubData;
import com.lorrenia.hzy.fragment.Photo_Dialog_Fragment;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAImageUtil;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_push_article)
public class Push_Article_Activity extends BaseFragmentActivity implements
		View.OnClickListener {
	private EditText article_title, article_content;
	@ViewInject(R.id.iv_logo)
	ImageView iv_logo;
	private AAComAdapter<String> adapter;
	private TextView tv_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The restored paths let a camera or crop result that arrives after recreation still find
		// its source and target files.
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
			mypath = savedInstanceState.getString("mypath");
		}
		// This registration pairs with unregister in onDestroy, and category choices arrive as
		// ShopClassSubData events.
		EventBus.getDefault().register(this);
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

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(ShopClassSubData subData) {
		// The value is kept for publishSay, which sends its id as classId only when a category has
		// been chosen.
		this.subData = subData;
		setStrToTv(R.id.tv_type_choiced, subData.gcName);
	}

	private ShopClassSubData subData;

	private String cameraPath;

	private String mypath;

	private Photo_Dialog_Fragment photo_dialog_fragment;

	@Event({ R.id.tv_submit, R.id.rel_choice_type, R.id.rel_upload_logo,
			R.id.iv_logo, R.id.btn_update_fj })
	private void setClick(View view) {
		switch (view.getId()) {

		case R.id.tv_submit: // 发布

			publishSay();
			break;
		case R.id.rel_choice_type:
			Intent intent = new Intent(myActivity,
					Demand_Add_Choice_Type_Activity.class);
			animStartActivity(intent);
			break;
		// Only an update path is set here, with no camera path. A crop result arriving as request
		// 69 still goes into imgPaths.
		case R.id.rel_upload_logo:
			this.photo_dialog_fragment = new Photo_Dialog_Fragment();
			mypath = AAPath.getPathNewDemandLogoPhoto();
			photo_dialog_fragment.setUpdatePath(mypath);
			photo_dialog_fragment.show(myActivity.getFragmentManager(),
					"Photo_Dialog_Fragment");

			break;

			case R.id.btn_update_fj:
				// The limit counts the names recorded in onActivityResult, so the sixth attempt is
				// refused.
				if (fjPathsName.size() >= 5) {
					toastShow("最多只能上传5个附件");
					return;
				}

				Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
				intent1.setType("*/*");
				try {
					startActivityForResult(Intent.createChooser(intent1, "选择附件"),
							FILE_SELECT_CODE);
				} catch (ActivityNotFoundException ex) {
					toastShow("请安装文件管理器");
				}
				break;

		default:
			break;
		}
	}

	/**
	 * onActivityResult tests the literal 3 rather than this field.
	 */
	public final int FILE_SELECT_CODE = 3;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
		outState.putString("mypath", mypath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A path that cannot be resolved is dropped without a message, and fjPaths and
			// fjPathsName grow together. The adapter only holds imgPaths, so attachments are not
			// listed in the grid.
			if (requestCode == 3) {
				String path = AAImageUtil.getImageAbsolutePath(myActivity,
						data.getData());
				if (path != null) {
					fjPaths.add(path);
					adapter.notifyDataSetChanged();
					File file = new File(path);
					fjPathsName.add(file.getName());
				}
			}
			// Result 51 crops the file at cameraPath. Result 52 crops the picked image only if it
			// exists locally. Both write their output to mypath.
			if (requestCode == 51) {
				Photo_Take_Util.startPhotoZoomUcrop(this, cameraPath, mypath);
			} else if (requestCode == 52) {
				String imgPath = AAImageUtil.getImageAbsolutePath(myActivity,
						data.getData());
				if (imgPath != null && new File(imgPath).exists()) {
					Photo_Take_Util.startPhotoZoomUcrop(this, imgPath, mypath);
				} else {
					AAToast.toastShow(myActivity, "图片在本地不存在");
				}
			} else if (requestCode == 69) {
				// The crop goes before the last item, which is the placeholder while there is
				// room. For example, 8 pictures plus the placeholder make 9 items; adding one
				// makes 10, so the placeholder at index 9 is dropped, leaving 9 pictures.
				imgPaths.add(imgPaths.size() - 1, mypath);
				if (imgPaths.size() == 10) {
					imgPaths.remove(9);
				}
				adapter.resetData(imgPaths);
			}
		}
	}

	public List<String> fjPaths = new ArrayList<String>();
	public List<String> fjPathsName = new ArrayList<String>();
	private MyGridView upload_grid;

	private void initView() {
		article_title = (EditText) findViewById(R.id.article_title);
		article_content = (EditText) findViewById(R.id.article_content);
		upload_grid = (MyGridView) findViewById(R.id.upload_grid);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		adapter = new AAComAdapter<String>(this,
				R.layout.item_upload_img) {
			@Override
			public void convert(final AAViewHolder holder, final String mt) {

				if ("add_upload_pic".equals(mt)) {
					holder.getView(R.id.iv_delete).setVisibility(View.GONE);
				} else {
					holder.getView(R.id.iv_delete)
							.setVisibility(View.VISIBLE);
				}

				final ImageView imgView = (ImageView) holder
						.getView(R.id.up_img);

				// Each square cell is one third of the grid width after 6dp is subtracted. For
				// example, a 1086px grid at density 3 gives (1086 - 18) / 3 = 356px.
				int gridWidth = (upload_grid.getWidth() -
						DensityUtil.dp2px(Push_Article_Activity.this,
								6)) / 3;
				ViewGroup.LayoutParams layoutParams = imgView
						.getLayoutParams();
				layoutParams.width = gridWidth;
				layoutParams.height = gridWidth;
				imgView.setLayoutParams(layoutParams);
				// Only .jpg entries are loaded as pictures, and the placeholder string shows the
				// add icon.
				if (mt.endsWith(".jpg")) {
					Tool.displayImage(mt, imgView,
							R.drawable.default_goods,
							Push_Article_Activity.this);
				} else {
					Tool.displayImage(mt, imgView, R.drawable.add_upload_pic,
							Push_Article_Activity.this);
				}
				// The position is captured at bind time. Delete removes that index and re-appends
				// the placeholder if the list no longer ends with it, so deleting from a full grid
				// of 9 brings the add cell back.
				final int position = holder.getPosition();
				holder.getView(R.id.iv_delete).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								imgPaths.remove(position);
								if (!imgPaths.get(imgPaths.size() - 1)
										.equals("add_upload_pic")) {
									imgPaths.add("add_upload_pic");
								}
								adapter.resetData(imgPaths);
							}
						});
				holder.getView(R.id.item).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if ("add_upload_pic".equals(mt)) {
									photo_dialog_fragment = new Photo_Dialog_Fragment();
									// Each tap gets new random file names: mypath is the crop
									// output and cameraPath is the camera capture. Both are saved
									// in onSaveInstanceState.
									mypath = AAPath.getPhotoPath() + "-"
											+ AADate.getDateStrName()
											+ new Random().nextInt() + ".jpg";
									photo_dialog_fragment.setUpdatePath(mypath);
									cameraPath = AAPath.getCacheFilesPath()
											+ File.separator
											+ AADate.getDateStrName()
											+ new Random().nextInt() + ".jpg";
									photo_dialog_fragment.setCameraPath(cameraPath);
									photo_dialog_fragment.show(
											myActivity.getFragmentManager(),
											"Photo_Dialog_Fragment");
								}
							}
						});
			}
		};
		// The grid starts with only the placeholder cell.
		imgPaths.add("add_upload_pic");
		upload_grid.setAdapter(adapter);
		adapter.resetData(imgPaths);
	}

	ArrayList<String> imgPaths = new ArrayList<String>();

	/**
	 * Title and content are required. If either is empty, a toast is shown and nothing is sent.
	 */
	private void publishSay() {
		String title = article_title.getText().toString();
		String content = article_content.getText().toString();
		if (TextUtils.isEmpty(title)) {
			AAToast.toastShow(myActivity, "请填写发布标题");
		} else if (TextUtils.isEmpty(content)) {
			AAToast.toastShow(myActivity, "请填写发布内容");
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("title", title);
				jsonObject.put("content", content);
				if (subData != null) jsonObject.put("classId", subData.id + "");
				final Ahttp ahttp = new Ahttp(myActivity,
						Contants.publishSay, jsonObject.toString(),
						SpUtils.getUserToken(myActivity));
				ahttp.hasFile();
				// 去掉末尾的添加图片占位项
				boolean hasAddItem = !imgPaths.isEmpty()
						&& "add_upload_pic".equals(imgPaths.get(imgPaths.size() - 1));
				if (hasAddItem) {
					imgPaths.remove(imgPaths.size() - 1);
				}
				for (int i = 0; i < imgPaths.size(); i++) {
					ahttp.addFile("attach", imgPaths.get(i));
				}
				// Picked attachments go after the pictures, under the same field name.
				for (String path : fjPaths) {
					ahttp.addFile("attach", path);
				}
				// The placeholder is restored so the grid stays usable if the post fails and the
				// user keeps editing.
				if (hasAddItem) {
					imgPaths.add("add_upload_pic");
				}
				ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						Log.i("Push_Article_Activity", "提交发布说说：" + res);
						try {
							JSONObject j = new JSONObject(res);
							// A ret of 1 closes the screen. The server msg is shown as a toast
							// whenever the reply parses, whether the post succeeded or not.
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

}
