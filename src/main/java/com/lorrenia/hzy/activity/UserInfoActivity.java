/*
 * Shows the signed-in user's cached profile (name, signature, phone, id, avatar) read through
 * SpUtils, saves edited name and signature to the server, and replaces the avatar. The avatar flow
 * runs from the rl_head click, which fixes cameraPath and myPath and opens the photo dialog,
 * through onActivityResult, which sends a camera (51) or album (52) result into a crop that writes
 * myPath, and then to uploadPic once the crop result (69) arrives. Both paths are saved in
 * onSaveInstanceState and restored in onCreate, so a result delivered to a recreated instance
 * still finds its files. After a successful save or upload the cached "userInfo" JSON is rewritten
 * with the new values. setUsrImage and GlideCircleTransform are static and take the view and
 * context as arguments.
 */
package com.lorrenia.hzy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.fragment.Photo_Dialog_Fragment;
import com.lorrenia.hzy.utils.AAImageUtil;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.Photo_Take_Util;
import com.lorrenia.hzy.utils.SpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 编辑用户信息
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseFragmentActivity {
    @ViewInject(R.id.ID_tv)
    TextView ID_tv;
    @ViewInject(R.id.phone_tv)
    TextView phone_tv;
    @ViewInject(R.id.name_tv)
    EditText name_tv;
    @ViewInject(R.id.sign_tv)
    EditText sign_tv;
    @ViewInject(R.id.head_iv)
    ImageView head_iv;
    @ViewInject(R.id.rl_head)
    RelativeLayout rl_head;
    @ViewInject(R.id.rl_name)
    RelativeLayout rl_name;
    @ViewInject(R.id.rl_sign)
    RelativeLayout rl_sign;
    @ViewInject(R.id.rl_phone)
    RelativeLayout rl_phone;
    Photo_Dialog_Fragment photo_dialog_fragment;
    /**
     * File the camera result is read from when cropping starts.
     */
    private String cameraPath;
    /**
     * File the crop writes and uploadPic sends; like cameraPath it is built from
     * AAPath.getPhotoPath() plus a fixed suffix.
     */
    private String myPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here matters because onActivityResult can run on a recreated instance whose
        // rl_head click never happened, which would leave both paths null.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
            myPath = savedInstanceState.getString("myPath");
        }
        mTitleBar.setTitle("个人资料");
        mTitleBar.getAction().setText("保存");
        mTitleBar.getAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存
                modifyUserInfo();
            }
        });
        rl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更换头像
                photo_dialog_fragment = new Photo_Dialog_Fragment();

                photo_dialog_fragment = new Photo_Dialog_Fragment();

                // The names are fixed, so each new attempt overwrites the files of the previous
                // one.
                myPath = AAPath.getPhotoPath() + "-user.jpg";
                cameraPath = AAPath.getPhotoPath() + "head.jpg";

                // Both paths have to be set before show(), because the dialog is given no other
                // way to learn them.
                photo_dialog_fragment.setCameraPath(cameraPath);
                photo_dialog_fragment.setUpdatePath(myPath);
                photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
            }
        });
        rl_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改手机号
                Intent intent = new Intent(myActivity, EditUserInfoActivity.class);
                intent.putExtra("bundleData", "修改手机号");
                // Request code 2 matches the onActivityResult branch that refreshes phone_tv.
                startActivityForResult(intent, 2);
            }
        });
        setUserInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
        outState.putString("myPath", myPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for every request code, so a cancelled
        // camera, album or crop leaves the current avatar unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 51) {
                //相机返回后
                Photo_Take_Util.startPhotoZoomUcrop(myActivity, cameraPath, myPath);
            } else if (requestCode == 52) {
                //相册返回
                String imgPath = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                // The album URI is resolved to a local path, and cropping starts only if a file
                // exists there; otherwise the user gets a toast.
                if (imgPath != null && new File(imgPath).exists()) {
                    Photo_Take_Util.startPhotoZoomUcrop(myActivity, imgPath, myPath);
                } else {
                    AAToast.toastShow(myActivity, "图片在本地不存在");
                }
            }
            else if (requestCode == 69) {
                // 裁剪完成后上传
                uploadPic(myPath);
            } else if (requestCode == 2) {
                // The new phone number comes from the cached profile rather than from data, so
                // this branch needs the cache to have been updated before it returns.
                phone_tv.setText(SpUtils.getUserInfo(myActivity).getPhone());
            }
        }
    }

    private void uploadPic(String myPath) {
        // The request carries an empty body string and the user token; the cropped image travels
        // as a file part named avatarImg.
        final Ahttp httpRequest = new Ahttp(myActivity, ConInterface.Upload_Avatar, "", SpUtils.getUserToken(myActivity));
        httpRequest.hasFile();
        httpRequest.addFile("avatarImg", myPath);
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // The response is parsed only when ret is not "0"; its "data" string is taken as
                // the new avatar path.
                if (!aresult.ret.equals("0")) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        String headImage = jsonObject.getString("data");
                        Log.i("UserInfoActivity", headImage + "_____________" + jsonObject.toString());
                        // The new avatar is shown at once and then written into the cached
                        // profile, so setUserInfo picks it up the next time this screen opens.
                        setUsrImage(headImage, UserInfoActivity.this.head_iv, UserInfoActivity.this.myActivity);
                        UserBean userBean = SpUtils.getUserInfo(UserInfoActivity.this.myActivity);
                        userBean.setAvatar(headImage);
                        SpUtils.setStr(UserInfoActivity.this.myActivity, "userInfo", UserInfoActivity.this.getGson().toJson(userBean));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Leaves the view untouched when path is null or empty. A path not starting with "http" (which
     * also covers "https") is treated as relative: "avatar/1.jpg" becomes IMAGE_HOST +
     * "avatar/1.jpg". default_head shows while loading and on error, and the loaded image is cut
     * into a circle.
     */
    public static void setUsrImage(String path, ImageView head_iv, Context myActivity) {
        if (!TextUtils.isEmpty(path)) {
            if (!path.startsWith("http")) {
                path = Contants.IMAGE_HOST + path;
            }
            Glide.with(myActivity)
                    .load(path)
                    .error(R.drawable.default_head)
                    .placeholder(R.drawable.default_head)
                    .transform(new GlideCircleTransform(myActivity))
                    .into(head_iv);
        }
    }

    /**
     * 圆形
     */
    public static class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        /**
         * outWidth and outHeight are ignored; the output side equals the shorter side of the
         * source.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        /**
         * Takes the centred square of the source. For a 200x300 source, size is 200, x is 0 and y
         * is 50, so rows 50 to 249 are kept. That square is then painted as a circle of radius 100
         * centred at (100,100), and the corners outside the circle are not painted.
         */
        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // A pooled bitmap of the same size and config is reused when one is available;
            // otherwise a new one is allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // With the shader anchored at the origin and the square exactly matching the canvas,
            // each point in the circle takes the square's pixel at that point.
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        /**
         * The cache key is only the class name; this works because the transformation takes no
         * parameters that would change its output.
         */
        @Override
        public String getId() {
            return getClass().getName();
        }
    }

    /**
     * Fills every field from the cached profile; onCreate calls it once, after the listeners are
     * set.
     */
    private void setUserInfo() {
        UserBean userBean = SpUtils.getUserInfo(myActivity);
        name_tv.setText(userBean.getName());
        sign_tv.setText(userBean.getSignature());
        phone_tv.setText(userBean.getPhone());
        ID_tv.setText(userBean.getId());
        setUsrImage(userBean.getAvatar(), head_iv, myActivity);
    }

    /**
     * Blocks only when both fields are empty. If just one is empty it is sent as an empty string,
     * while the cache stores "匿名" for an empty name and " " for an empty signature. For example,
     * name "" with signature "hi" sends name "" but caches the name 匿名.
     */
    private void modifyUserInfo() {
        final String name = name_tv.getText().toString();
        final String sing = sign_tv.getText().toString();

        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(sing)) {
            AAToast.toastShow(myActivity, "请输入要修改的内容");
            return;
        }
        try {

            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("signature", sing);
            Ahttp httpRequest = new Ahttp(myActivity, ConInterface.EditUserInfo, json.toString(), SpUtils.getUserToken(myActivity));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("UserInfoActivity", "修改信息" + res);
                    if (!this.isError) {
                        UserBean userBean = SpUtils.getUserInfo(UserInfoActivity.this.myActivity);
                        try {
                            JSONObject j = new JSONObject(res);
                            // Success is decided by the response's own "ret" field equalling 1,
                            // checked separately from the isError flag in the base callback.
                            int code = j.getInt("ret");
                            if (code == 1) {
                                userBean.setName(TextUtils.isEmpty(name) ? "匿名" : name);
                                userBean.setSignature(TextUtils.isEmpty(sing) ? " " : sing);
                                SpUtils.setStr(UserInfoActivity.this.myActivity, "userInfo", UserInfoActivity.this.getGson().toJson(userBean));
                                UserInfoActivity.this.finish();
                            }
                            // The server's msg is shown whether or not code is 1, also after
                            // finish() has been requested.
                            AAToast.toastShow(UserInfoActivity.this.myActivity, j.getString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
