/*
 * Binds a list of VideoBean rows to item layouts that each hold a video player, a thumbnail and
 * text fields. resetData and addData fill the shared datas list and refresh the list. An empty
 * reset stores a single null marker, which getView detects and answers with a no-data layout. Rows
 * are cached through a tagged ViewHolder, and a pager value of -1 makes binding read fixed arrays
 * in VideoConstant instead of datas. Taps on the praise count are passed to an optional listener,
 * together with the row's bean.
 */
package com.lorrenia.hzy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.VideoBean;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.Contants;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表适配器
 */
public class VideoListAdapter extends BaseAdapter {

    Context context;
    /**
     * Chooses the binding source in getView: -1 reads the VideoConstant arrays by position, and
     * any other value reads datas.
     */
    int pager = 0;
    public static final String TAG = "JieCaoVideoPlayer";
    //数据源
    public List<VideoBean> datas = new ArrayList<>();
    private View emptyView;
    private boolean showNoData = true;

    public VideoListAdapter(Context context) {
        this.context = context;
        datas.clear();
        emptyView = LayoutInflater.from(context).inflate(R.layout.sl_list_nodata, null);
    }

    /**
     * Only the context and the pager are kept.
     */
    public VideoListAdapter(Context context,int pager) {
        this.context = context;
        this.pager = pager;

    }

    /**
     * Replaces all rows. For an empty list with showNoData set, datas becomes [null], so getCount
     * is 1 and getView shows the no-data layout.
     */
    public void resetData(List<VideoBean> data) {
        datas.clear();
        datas.addAll(data);
        if(showNoData && datas.size() == 0)datas.add(null);
        notifyDataSetChanged();
    }

    /**
     * Appends rows. A null marker is dropped when there are rows to append.
     */
    public void addData(List<VideoBean> mDatas) {

        // Example: datas is [null] and two beans arrive, so the marker is cleared and datas holds
        // just the two beans. An empty append keeps the marker.
        if (mDatas.size() > 0 && datas.size() == 1 && datas.get(0) == null) datas.clear();
        datas.addAll(mDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        //返回数据源list个数
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //任何一个itemview都需要使用一个viewhold

        View view ;
        // A lone null entry is the no-data marker, so no bean is read.
        if(datas.size() == 1 && datas.get(0) == null){
            LayoutInflater mInflater = LayoutInflater.from(context);
            view = mInflater.inflate(R.layout.sl_list_nodata,null);
        }else {
            ViewHolder viewHolder;

            // The no-data view carries no tag, so a recycled one is never reused as a video row; a
            // fresh item layout replaces it.
            if (convertView == null || convertView.getTag() == null) {
                //缓存相关
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_videoview, null);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.jcVideoPlayer = (JCVideoPlayerStandard) convertView.findViewById(R.id.my_videoplayer);
            viewHolder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
            viewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.design_trade = (TextView) convertView.findViewById(R.id.design_trade);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.discrib = (TextView) convertView.findViewById(R.id.discrib);
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);
            viewHolder.hint_good = (TextView) convertView.findViewById(R.id.hint_good);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);


            if( pager == -1){
                // Indexes row 0 of the constant arrays by position, so the list must not have more
                // rows than those arrays have entries.
                viewHolder.jcVideoPlayer.setUp(VideoConstant.videoUrls[0][position],
                        1, VideoConstant.videoTitles[0][position]);
                System.out.println("fdsfdsfdsfdsfa setup "+position);
                Glide.with(convertView.getContext())
                        .load(VideoConstant.videoThumbs[0][position])
                        .into(viewHolder.jcVideoPlayer.thumbImageView);
            }
            else {
                if(datas.size() == 1 && datas.get(0) == null){
                    LayoutInflater mInflater = LayoutInflater.from(context);
                    return mInflater.inflate(R.layout.sl_list_nodata,null);
                }
                final VideoBean videoBean = datas.get(position);
                String videoPath = "";
                // Full URLs, https ones included, are used as they are. Relative paths get
                // Contants.IMAGE_HOST in front, so /v/1.mp4 becomes IMAGE_HOST followed by
                // /v/1.mp4.
                if (videoBean.videopath.startsWith("http")) {
                    videoPath = videoBean.videopath;
                } else {
                    videoPath = Contants.IMAGE_HOST + videoBean.videopath;
                }
                viewHolder.jcVideoPlayer.setUp(videoPath,
                        1, "");
                // The thumbnail path is always prefixed with IMAGE_HOST, unlike the video path.
                Glide.with(convertView.getContext())
                        .load(Contants.IMAGE_HOST + videoBean.imgs)
                        .error(R.drawable.jiangtang_head)
                        .placeholder(R.drawable.jiangtang_head)
                        .into(viewHolder.jcVideoPlayer.thumbImageView);
                viewHolder.title.setText(videoBean.title);
                viewHolder.discrib.setText(videoBean.content);
                viewHolder.message.setText(videoBean.comment_num+"");
                viewHolder.hint_good.setText(videoBean.prise_num+"");
                viewHolder.time.setText(AADate.getMDTStrFroDate(videoBean.create_date));

                final ViewHolder holder = viewHolder;

                // The listener is set anew on each bind, so a recycled row reports the bean it now
                // shows rather than the one it showed before.
                viewHolder.hint_good.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, taps do nothing.
                        if(onHintGoodClickListener != null){
                            onHintGoodClickListener.onHintGoodClickListener(videoBean,holder.hint_good);
                        }
                    }
                });

            }
            view = convertView;
            }


        return view;
    }
    /**
     * Caches the child views of one item layout and is stored as that layout's tag.
     */
    class ViewHolder {//新建viewhold
        //viewhold 数据就是item 小控件对应
        ImageView head_img;
        JCVideoPlayerStandard jcVideoPlayer;
        TextView name_tv;
        TextView design_trade;
        TextView title;
        TextView discrib;
        TextView message;
        TextView hint_good;
        TextView time;
    }

    /**
     * Receives the tapped row's bean and the praise TextView shown for it.
     */
    public interface OnHintGoodClickListener {
        void onHintGoodClickListener(VideoBean item, TextView hintGood);
    }

    public OnHintGoodClickListener onHintGoodClickListener;

    public void setOnHintGoodClickListener(OnHintGoodClickListener onHintGoodClickListener) {
        this.onHintGoodClickListener = onHintGoodClickListener;
    }
}
