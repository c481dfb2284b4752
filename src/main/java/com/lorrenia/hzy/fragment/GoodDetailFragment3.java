/*
 * Lists a goods item's evaluations, one row per EvaluateBean. Each row shows the reviewer name or
 * an anonymous label, the time, an avatar, the text, and a strip of thumbnails for the attached
 * images. onCreateView injects the ListView, and onViewCreated builds the adapter. initListData
 * replaces the data and redraws, so it has to run after the view is created.
 */
package com.lorrenia.hzy.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.EvaluateBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.CircleTransform;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.Tool;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GoodDetailFragment3 extends BaseFragment {

    @ViewInject(value = R.id.comment_listview)
    private ListView listView;
    private AAComAdapter<EvaluateBean> adapter;
    /**
     * This starts empty and is swapped for the caller's list by initListData.
     */
    private ArrayList<EvaluateBean> mEvaluateList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_good_detail_3, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        adapter = new AAComAdapter<EvaluateBean>(getActivity(), R.layout.evaluate_item_layout, mEvaluateList) {
            @Override
            public void convert(AAViewHolder holder, EvaluateBean mt) {
                // Only the string "1" marks an evaluation as anonymous; null or any other value
                // shows the reviewer's name.
                if ("1".equals(mt.getGevalIsanony())) {
                    holder.setText(R.id.name_tv, "匿名");
                } else {
                    holder.setText(R.id.name_tv, mt.getName());
                }
                holder.setText(R.id.time_tv, Tool.getTimeString(mt.getGevalAddtime()));
                if (!TextUtils.isEmpty(mt.getAvatar())) {
                    String url;
                    // Relative avatar paths are resolved against the image host
                    if (!mt.getAvatar().startsWith("http")) {
                        url = Contants.IMAGE_HOST + mt.getAvatar();
                    } else {
                        url = mt.getAvatar();
                    }
                    Picasso.with(getActivity()).load(url).placeholder(R.drawable.default_head).error(R.drawable.default_head)
                            .transform(new CircleTransform()).into(holder.getImage(R.id.head_iv));
                } else {
                    // Cancelling any pending load into this ImageView stops an avatar requested
                    // for an earlier binding from later replacing the default head.
                    Picasso.with(getActivity()).cancelRequest(holder.getImage(R.id.head_iv));
                    holder.getImage(R.id.head_iv).setImageResource(R.drawable.default_head);
                }
                holder.setText(R.id.content_tv, mt.getGevalContent());
                if (!TextUtils.isEmpty(mt.getGevalImage())) {
                    // gevalImage holds comma-separated relative paths: "a.jpg,b.jpg" gives two
                    // thumbnails. A value made only of commas, such as ",,", splits to length 0
                    // because trailing empty strings are dropped, so the else branch hides the
                    // strip.
                    String[] images = mt.getGevalImage().split(",");
                    if (images.length != 0) {
                        holder.setVisiable(R.id.image_layout, View.VISIBLE);
                        holder.setVisiable(R.id.bottom_line, View.VISIBLE);
                        LinearLayout imageLayout = (LinearLayout) holder.getView(R.id.image_layout);
                        // Clearing first stops the strip from growing each time the same row view
                        // is bound again.
                        if (imageLayout.getChildCount() != 0) {
                            imageLayout.removeAllViews();
                        }
                        // Up to five thumbnails per row: with getwindowWidth 1080 and dip2px(80)
                        // 240, each is (1080 - 240) / 5 = 168 pixels square.
                        int imageWidth = (Tool.getwindowWidth(getActivity()) - Tool.dip2px(getActivity(), 80)) / 5;
                        for (int i = 0; i < images.length; i++) {
                            ImageView imageView = new ImageView(getActivity());
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    imageWidth,
                                    imageWidth
                            );
                            // Each thumbnail gets a 10dp left margin and no other margins.
                            lp.setMargins(Tool.dip2px(getActivity(), 10), 0, 0, 0);
                            imageView.setLayoutParams(lp);
                            // Unlike avatars, image paths are always prefixed with IMAGE_HOST.
                            Picasso.with(getActivity()).load(Contants.IMAGE_HOST + images[i]).placeholder(R.drawable.default_image)
                                    .error(R.drawable.default_image).into(imageView);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            imageLayout.addView(imageView);
                        }
                    } else {
                        holder.setVisiable(R.id.image_layout, View.GONE);
                        holder.setVisiable(R.id.bottom_line, View.GONE);
                    }
                } else {
                    holder.setVisiable(R.id.image_layout, View.GONE);
                    holder.setVisiable(R.id.bottom_line, View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * The adapter is created in initView, so calling this before onViewCreated throws on a null
     * adapter. Both the field and the adapter get the new list before the redraw is requested.
     */
    public void initListData(ArrayList<EvaluateBean> mEvaluateList) {
        this.mEvaluateList = mEvaluateList;
        adapter.resetData(mEvaluateList);
        adapter.notifyDataSetChanged();
    }

}
