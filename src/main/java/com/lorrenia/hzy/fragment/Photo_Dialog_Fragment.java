/*
 * Bottom sheet built from fragment_photo_dialog with three actions: take a photo, pick one from
 * the gallery, or cancel. Both picture actions start the other app from the host activity and then
 * close the sheet. The host sets the paths before showing. cameraPath is where the camera writes,
 * and updatePath is only stored for the host to read back.
 */
package com.lorrenia.hzy.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAPath;

import java.io.File;

/**
 * 选择图片对话框：拍照或从相册选取。
 * 结果回到宿主 Activity 的 onActivityResult：51 拍照（图片写到 cameraPath），52 相册（data.getData()）；
 * 宿主再用 Photo_Take_Util 裁剪到 updatePath。
 */
public class Photo_Dialog_Fragment extends DialogFragment {

    /** 裁剪后图片的保存路径 */
    private String updatePath;
    /** 拍照图片的保存路径；未设置时拍照前取缓存目录下的 camera.jpg */
    private String cameraPath;

    public String getUpdatePath() {
        return updatePath;
    }

    public void setUpdatePath(String updatePath) {
        this.updatePath = updatePath;
    }

    /**
     * Also returns the default path once takePhoto has filled it in, so the host can find the
     * photo in onActivityResult.
     */
    public String getCameraPath() {
        return cameraPath;
    }

    public void setCameraPath(String cameraPath) {
        this.cameraPath = cameraPath;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the BottomDialog theme. The attributes below pin the window to the bottom edge at
        // full width.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_photo_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // The decor view already holds the inflated layout, so findViewById works before show.
        initView(window.getDecorView());
        return dialog;
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        view.findViewById(R.id.tv_choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** 拍照，请求码 51；由宿主 Activity 发起，结果才会回到宿主。输出地址经 BuglyFileProvider 交给相机 */
    private void takePhoto() {
        // A preset path is kept. The default is chosen at most once per fragment instance.
        if (cameraPath == null) {
            cameraPath = AAPath.getCacheFilesPath() + File.separator + "camera.jpg";
        }
        // The authority is the package name plus ".fileProvider". getUriForFile throws if no
        // provider with that authority covers cameraPath.
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", new File(cameraPath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        getActivity().startActivityForResult(intent, 51);
        // Dismissing right after the launch is possible because the result is delivered to the
        // activity, not to this fragment.
        dismiss();
    }

    /** 从相册选取，请求码 52 */
    private void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images in the external media store.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        getActivity().startActivityForResult(intent, 52);
        dismiss();
    }
}
