/*
 * Builds one evaluation form for each good in the order passed in the intent, then posts every
 * form in a single request that carries both JSON and files. initListData creates one row per good
 * and appends that row's EvaluateView, PhotoAdapter and photo path list at the same index in three
 * parallel lists. Tapping a row's add tile records the row in positionTag, picks new file names in
 * myPath and cameraPath, and shows Photo_Dialog_Fragment. onActivityResult later crops the chosen
 * image into myPath and inserts it into that row's list. sendEvaluate reads the values the
 * listeners last stored, not the widgets themselves. It adds one JSON object per row and every
 * picked file under a single key.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Order_Detail_Bean;
import com.lorrenia.hzy.bean.Order_Detail_Good_Bean;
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
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.Photo_Take_Util;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.AppTitleBar;
import com.lorrenia.hzy.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluateActivity extends BaseFragmentActivity implements View.OnClickListener {
    private AppTitleBar jsonObjectpTitleBar;
    private LinearLayout linerContanier;
    /**
     * One entry per good, in the order of the goods list. getJsonArr pairs entry i with mPaths
     * entry i, so the two lists must stay aligned.
     */
    private List<EvaluateView> evaluateViewList = new ArrayList<>();
    private List<PhotoAdapter> photoAdapterList = new ArrayList<>();
    /**
     * Holds one path list per row. Picked photos come first and the "add_upload_pic" sentinel
     * comes last, which the grid draws as the add tile.
     */
    private List<List<String>> mPaths = new ArrayList<>();
    /**
     * Holds the row whose add tile was tapped last. The photo result carries no row of its own, so
     * onActivityResult uses this index to choose the list that gets the new image.
     */
    private int positionTag;
    private Photo_Dialog_Fragment photo_dialog_fragment;
    private TextView mTvFaBu;
    private String type;
    /**
     * The camera output file handed to the dialog. The 51 result branch crops from this file.
     */
    private String cameraPath;
    /**
     * The crop output file. After the 69 result it becomes a photo path in the tapped row's list.
     */
    private String myPath;
    private Order_Detail_Bean mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending photo state so a result delivered after the activity was recreated
        // still knows its row and files.
        if (savedInstanceState != null) {
            positionTag = savedInstanceState.getInt("positionTag");
            cameraPath = savedInstanceState.getString("cameraPath");
            myPath = savedInstanceState.getString("myPath");
        }
        setContentView(R.layout.activity_order_evaluate);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fa_bu:
                sendEvaluate();
                break;
            default:
                break;
        }
    }

    private void initView() {
        // Reads the intent's type field as a marker of the caller. sendEvaluate uses it to choose
        // which order id to send.
        type = getIntent().getType();
        // The intent must carry a "bean" with a goods list, because initListData dereferences
        // both.
        mOrder = (Order_Detail_Bean) getIntent().getSerializableExtra("bean");
        jsonObjectpTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);
        jsonObjectpTitleBar.setTitle("评价");
        jsonObjectpTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvFaBu = (TextView) findViewById(R.id.tv_fa_bu);
        mTvFaBu.setOnClickListener(this);

        linerContanier = (LinearLayout) findViewById(R.id.evaluate_container);
        initListData(linerContanier, mOrder.getGoods());

    }

    private void initListData(LinearLayout container, List<Order_Detail_Good_Bean> list) {
        container.removeAllViews();
        for(int i = 0; i < list.size(); i++) {
            LinearLayout itemView = (LinearLayout) myActivity.getLayoutInflater().inflate(R.layout.item_evaluate_goods, null);
            Order_Detail_Good_Bean bean = list.get(i);
            ImageView goodsImg = (ImageView) itemView.findViewById(R.id.iv_img);
            String goods_image = bean.getGoods_image();
            RequestManager manager = Glide.with(myActivity);
            // A relative image path is prefixed with Contants.IMAGE_HOST, and a path starting with
            // "http" is loaded as is. For example, "g/1.jpg" becomes IMAGE_HOST + "g/1.jpg". On a
            // load failure the view shows default_grid_img.
            if(!goods_image.startsWith("http")) {
               goods_image = Contants.IMAGE_HOST + goods_image;
            }
            manager.load(goods_image)
                    .error(R.drawable.default_grid_img).into(goodsImg);
            EditText contentEt = (EditText)itemView.findViewById(R.id.et_evaluate_content);

            // Each row gets its own listener instances, which keep the chosen values. EvaluateView
            // stores these listeners rather than the widgets, so submit reads the latest change
            // events.
            RgClickListener levelListener = new RgClickListener();
            RadioGroup levelRv = (RadioGroup)itemView.findViewById(R.id.evaluate_rg);
            levelRv.setOnCheckedChangeListener(levelListener);

            RatingListener decListener = new RatingListener();
            RatingListener logisticsListener = new RatingListener();
            RatingListener serviceListener = new RatingListener();

            RatingBar decStar = (RatingBar)itemView.findViewById(R.id.dec_star);
            decStar.setOnRatingBarChangeListener(decListener);

            RatingBar logisticsStar = (RatingBar)itemView.findViewById(R.id.logistics_star);
            logisticsStar.setOnRatingBarChangeListener(logisticsListener);

            RatingBar serviceStar = (RatingBar)itemView.findViewById(R.id.service_star);
            serviceStar.setOnRatingBarChangeListener(serviceListener);

            CbClickListener isanonyListener = new CbClickListener();
            CheckBox isanony = (CheckBox)itemView.findViewById(R.id.cb_anonymity);
            isanony.setOnCheckedChangeListener(isanonyListener);

            MyGridView recyclerView = (MyGridView)itemView.findViewById(R.id.rv_evaluate_pic);
            // A new row's list starts with only the sentinel, so the grid first shows just the add
            // tile. Because this runs once with an empty mPaths, add(i, ...) appends.
            List<String> tempPath = new ArrayList<>();
            tempPath.add("add_upload_pic");
            mPaths.add(i,tempPath);
            // The row index becomes the adapter's flag, which addresses mPaths and is copied into
            // positionTag on an add tap.
            PhotoAdapter photoAdapter = new PhotoAdapter(i);
            recyclerView.setAdapter(photoAdapter.mAdapter);
            photoAdapter.mAdapter.resetData(tempPath);
            photoAdapterList.add(photoAdapter);
            container.addView(itemView);

            EvaluateView view = new EvaluateView();
            // The good's id is sent as recId, which ties each evaluation to its item in the order.
            view.recId = String.valueOf(bean.getId());
            view.mCommentET = contentEt;
            view.mLevelRG = levelListener;
            view.mIsanonyCB = isanonyListener;
            view.mDescribeScore = decListener;
            view.mExpressScore =  logisticsListener;
            view.mServiceScore = serviceListener;
            evaluateViewList.add(view);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("positionTag", positionTag);
        outState.putString("cameraPath", cameraPath);
        outState.putString("myPath", myPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled pick or crop leaves every list
        // unchanged.
        if (resultCode == RESULT_OK) {
            // The 51 branch crops the file at cameraPath into myPath.
            if (requestCode == 51) {
                Photo_Take_Util.startPhotoZoomUcrop(myActivity, cameraPath, myPath);
            }else if (requestCode == 52) {
                // The 52 branch resolves the returned Uri to a file path. If the path is null or
                // the file is missing, a toast is shown and nothing is cropped.
                String imgPath = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
                if (imgPath != null && new File(imgPath).exists()) {
                    Photo_Take_Util.startPhotoZoomUcrop(myActivity, imgPath, myPath);
                } else {
                    AAToast.toastShow(myActivity, "图片在本地不存在");
                }
            }else if(requestCode == 69) {
                // The 69 branch inserts myPath at the front of the tapped row's list, so the
                // sentinel stays last. For example, ["a.jpg", "add_upload_pic"] becomes [myPath,
                // "a.jpg", "add_upload_pic"].
                List<String> temp = mPaths.get(positionTag);
                temp.add(0,myPath);
                photoAdapterList.get(positionTag).refreshList(temp);
            }
        }
    }

    /**
     * Wraps the grid adapter for one row. flag is that row's index into mPaths and
     * photoAdapterList.
     */
    private class PhotoAdapter {
        private AAComAdapter<String> mAdapter;
        private int flag;

        PhotoAdapter(final int flag) {
            this.flag = flag;
            mAdapter = new AAComAdapter<String>(myActivity,R.layout.item_uploiad_img) {
                @Override
                public void convert(AAViewHolder holder, final String mt) {
                    // The sentinel entry is the add tile, so its delete button is hidden. Real
                    // photos show the button.
                    if("add_upload_pic".equals(mt)) {
                        holder.getView(R.id.iv_delete).setVisibility(View.GONE);
                    }else {
                        holder.getView(R.id.iv_delete).setVisibility( View.VISIBLE);
                    }
                    ImageView imgView = (ImageView) holder.getView(R.id.up_img);
                    int screenWidth = AAMethod.getScreenWidth(myActivity);
                    ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
                    // Tiles are square and fit three across the screen width less 24dp. For
                    // example, a 1080px screen at 3x density gives (1080 - 72) / 3 = 336px.
                    layoutParams.width = (int) ((screenWidth - Tool.dip2px(myActivity, 24)) / 3.0);
                    layoutParams.height = layoutParams.width;
                    imgView.setLayoutParams(layoutParams);
                    // Paths ending in ".jpg" fall back to default_goods. Any other entry, such as
                    // the sentinel, falls back to the add_upload_pic drawable.
                    if(mt.endsWith(".jpg")) {
                        Tool.displayImage(mt, imgView, R.drawable.default_goods, myActivity);
                    }else {
                        Tool.displayImage(mt, imgView, R.drawable.add_upload_pic, myActivity);
                    }
                    holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the entry at the tapped tile's position from this row's
                            // list. The sentinel is appended again if the new last entry is not
                            // the sentinel, so the add tile stays in place.
                            int position = holder.getPosition();
                            List<String> list = mPaths.get(flag);
                            list.remove(position);
                            if(!list.get(list.size() - 1).equals("add_upload_pic")) {
                                list.add("add_upload_pic");
                            }
                            mAdapter.resetData(list);
                        }
                    });

                    holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the add tile opens the photo dialog. Taps on photos do nothing.
                            if("add_upload_pic".equals(mt)) {
                                // The row must be recorded before the dialog opens, because its
                                // result later arrives in onActivityResult with no row attached.
                                positionTag = flag;
                                photo_dialog_fragment = new Photo_Dialog_Fragment();
                                // The name includes the row index, a date string and a random
                                // number, so each picked photo gets its own file.
                                myPath = AAPath.getPhotoPath() + "-" + flag + "_" + AADate.getDateStrName() + new Random().nextInt() + ".jpg";
                                // The camera file goes into the cache files directory and is named
                                // from a date string and a random number.
                                cameraPath = AAPath.getCacheFilesPath() + File.separator + AADate.getDateStrName() + new Random().nextInt() + ".jpg";
                                photo_dialog_fragment.setCameraPath(cameraPath);
                                photo_dialog_fragment.setUpdatePath(myPath);
                                photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
                            }
                        }
                    });
                }
            };

        }

        /**
         * Puts temp back at this row's index in mPaths and redraws the grid. From
         * onActivityResult, temp is already the same list object, so the row keeps its place.
         */
        private void refreshList(List<String> temp) {
            mPaths.remove(flag);
            mPaths.add(flag, temp);
            mAdapter.resetData(temp);
        }
    }

    /**
     * Builds the evalMap array, with one object per EvaluateView in list order. fileCnt is taken
     * from mPaths at the same index, which is how the files in the flat upload are split back into
     * rows.
     */
    private JSONArray getJsonArr() throws JSONException {
        JSONArray typeJsonArray = new JSONArray();
        for(int i = 0; i < evaluateViewList.size(); i++) {
            JSONObject json = new JSONObject();
            EvaluateView evaluateView = evaluateViewList.get(i);
            json.put("recId", evaluateView.recId);
            // The three scores are whole star counts as strings. A bar that never changed sends
            // "0".
            json.put("describeScore", evaluateView.mDescribeScore.getCount());
            json.put("expressScore", evaluateView.mExpressScore.getCount());
            json.put("serviceScore", evaluateView.mServiceScore.getCount());
            json.put("comment", evaluateView.mCommentET.getText().toString());
            // Subtracts one for the sentinel. Example: two photos plus the sentinel gives "2".
            // This relies on the sentinel staying in every list.
            json.put("fileCnt", "" + (mPaths.get(i).size() - 1));
            // isanony is "1" or "0". level is "1", "2" or "3", and defaults to "1" when no radio
            // change fired.
            json.put("isanony", evaluateView.mIsanonyCB.getIsanony());
            json.put("level", evaluateView.mLevelRG.getLevel());

            typeJsonArray.put(json);
            Log.i("OrderEvaluateActivity", "品论参数" + json.toString());
        }

        return typeJsonArray;
    }

    private void sendEvaluate() {
        try{
            JSONObject data = new JSONObject();
            // When type is "ddxq" the order id comes from getOrder_id; for any other type,
            // including null, it comes from getId. Either way it is sent as a string.
            data.put("orderId", "ddxq".equals(type) ? mOrder.getOrder_id() + "" : mOrder.getId() + "");
            // The sentinel stays in every list, so every fileCnt counts correctly.
            data.put("evalMap", getJsonArr());
            final Ahttp httpRequest;
            // Sends the JSON body to ConInterface.OrderEvals together with the user token from
            // SpUtils.
            httpRequest = new Ahttp(myActivity, ConInterface.OrderEvals, data.toString(), SpUtils.getUserToken(myActivity));
            httpRequest.hasFile();
            // Files are added row by row in list order, so newest first within a row, and all
            // share the "gevalImgs" key. Rows are told apart only by the fileCnt values in
            // evalMap.
            for (int i = 0; i < mPaths.size(); i++) {
                List<String> paths = mPaths.get(i);
                // Skips the sentinel, so the live lists and grids keep the add tile.
                for(String path: paths) {
                    if ("add_upload_pic".equals(path)) {
                        continue;
                    }
                    Log.i("OrderEvaluateActivity", "评论图片：" + path);
                    httpRequest.addFile("gevalImgs", path);
                }
            }
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String responseInfo) {
                    super.onSuccess(responseInfo);
                    Log.i("OrderEvaluateActivity", "评论结果：" + responseInfo);
                    // The base callback's isError decides whether the message is shown, RESULT_OK
                    // is set and the screen closes. If the success body is not valid JSON, only a
                    // stack trace is printed and the screen stays open.
                    if (!isError) {
                        try {
                            JSONObject json = new JSONObject(responseInfo);
                            AAToast.toastShow(myActivity, json.getString("msg"));
                            setResult(RESULT_OK);
                            animFinish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface DeleteImg {
        void delete(int position);
    }

    private class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ImageHolder> {
        private ArrayList<String> list;
        private int flag;
        private DeleteImg deleteImg;

        public void setDeleteImg(DeleteImg deleteImg) {
            this.deleteImg = deleteImg;
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            RelativeLayout relativeLayout;
            ImageView img;
            ImageView deleteImg;

            ImageHolder(View itemView) {
                super(itemView);
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.item);
                img = (ImageView) itemView.findViewById(R.id.up_img);
                deleteImg = (ImageView) itemView.findViewById(R.id.iv_delete);
            }

        }

        public CommentAdapter(ArrayList<String> list, int flag) {
            this.list = list;
            this.flag = flag;
        }

        @Override
        public CommentAdapter.ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentAdapter.ImageHolder(LayoutInflater.from(myActivity).inflate(R.layout.item_uploiad_img, parent, false));
        }

        @Override
        public void onBindViewHolder(CommentAdapter.ImageHolder holder, final int position) {
            String path = list.get(position);
            ImageView imageView = holder.img;
            int windowWidth = Tool.getwindowWidth(myActivity);
            ViewGroup.LayoutParams layoutParams = holder.relativeLayout.getLayoutParams();
            layoutParams.width = windowWidth / 3;
            holder.relativeLayout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            lp.width = (int) (windowWidth / 3.5);
            lp.height = (int) ((windowWidth / 3.5));
            imageView.setLayoutParams(lp);
            ImageView deleteIv = holder.deleteImg;
            deleteIv.setVisibility(View.GONE);
            if (position == list.size() - 1) {
                deleteIv.setVisibility(View.GONE);
                imageView.setBackgroundResource(R.drawable.add_upload_pic);
                imageView.setVisibility(list.size() == 10 ? View.GONE : View.VISIBLE);
            } else {
                deleteIv.setVisibility(View.GONE);
                Glide.with(myActivity).load(path).into(imageView);
            }
            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != list.size() - 1) {
                        Log.i("position", list.get(position));
                        list.remove(list.get(position));
                        mPaths.remove(flag);
                        mPaths.add(flag, list);
                        notifyDataSetChanged();
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == list.size() - 1) {
                        positionTag = flag;
                        photo_dialog_fragment = new Photo_Dialog_Fragment();
                        // The name includes the row index, a date string and a random number, so
                        // each picked photo gets its own file.
                        myPath = AAPath.getPhotoPath() + "-" + positionTag + "_" + AADate.getDateStrName() + new Random().nextInt() + ".jpg";
                        cameraPath = AAPath.getCacheFilesPath() + File.separator + AADate.getDateStrName() + new Random().nextInt() + ".jpg";
                        photo_dialog_fragment.setCameraPath(cameraPath);
                        photo_dialog_fragment.setUpdatePath(myPath);
                        photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


    }


    /**
     * Holds one row's input sources, which getJsonArr reads at submit time.
     */
    private class EvaluateView {
        EditText mCommentET;
        RgClickListener mLevelRG;
        CbClickListener mIsanonyCB;
        RatingListener  mDescribeScore, mExpressScore, mServiceScore;
        String recId;
    }

    /**
     * Maps the checked radio id to a level string: good is "1", middle is "2", bad is "3". Any
     * other id keeps the previous value.
     */
    private class RgClickListener implements RadioGroup.OnCheckedChangeListener {

        private String level = "1";

        String getLevel() {
            return level;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

            switch (checkedId) {
                case R.id.rb_hao_pin:
                    level = "1";
                    break;
                case R.id.rb_zhong_pin:
                    level = "2";
                    break;
                case R.id.rb_cha_pin:
                    level = "3";
                    break;
            }

        }
    }

    /**
     * Stores "1" while the anonymity box is checked and "0" otherwise, starting at "0".
     */
    private class CbClickListener implements CompoundButton.OnCheckedChangeListener {

        private String isanony = "0";

        String getIsanony() {
            return isanony;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isanony = isChecked ? "1" : "0";
        }
    }


    /**
     * Stores the rating cut to a whole number as a string. For example, 3.5 stars becomes "3".
     */
    private class RatingListener implements RatingBar.OnRatingBarChangeListener {
        private String count = "0";

        public String getCount() {
            return count;
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            ratingBar.setRating(rating);
            Log.i("OrderEvaluateActivity", "rating___________________：" + rating);
            count = String.valueOf((int)rating);
        }
    }

}
