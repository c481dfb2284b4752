/*
 * Builds a pull-to-refresh list inside a given view, backed by an adapter that holds its own data.
 * The constructor creates a RecyclerView, puts it in a SwipeRefreshLayout, stacks that under an
 * optional head view, attaches the result to the container, and then calls beforeLoad and
 * loadList. Subclasses fetch data in loadList and pass it to addDatas, which appends it and stops
 * the refresh spinner. A pull clears the data and calls loadList again. Coming to rest at the
 * bottom calls loadList again while shouldLoadMore is true.
 */
package com.lorrenia.hzy.rongyun.viewhelper;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 在 rootView 里放一个可下拉刷新的 RecyclerView 列表（可带头部视图），每行用 layoutRes 布局，
 * 由子类 convertView 填充；数据由 loadList 取得后 addDatas 加入
 */
public abstract class RecyclerViewHelper<T> {

    /** 滑到底部时是否再调用 loadList 加载更多 */
    protected boolean shouldLoadMore = true;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Inner adapter that uses this helper's layoutRes, convertView and onItemClick for every row.
     */
    protected QuickAdapter adapter;
    private final LinearLayoutManager layoutManager;
    private final int layoutRes;

    public RecyclerViewHelper(View rootView, int layoutRes) {
        this(rootView, null, layoutRes, null);
    }

    /** layoutManager 为 null 时用纵向 LinearLayoutManager */
    public RecyclerViewHelper(View rootView, LinearLayoutManager layoutManager, int layoutRes, View headView) {
        Context context = rootView.getContext();
        this.layoutRes = layoutRes;
        this.layoutManager = layoutManager != null ? layoutManager : new LinearLayoutManager(context);
        adapter = new QuickAdapter();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(recyclerView);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        if (headView != null) {
            box.addView(headView);
        }
        // Height 0 with weight 1 makes the refreshing list fill the space below the head view.
        box.addView(refreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        getContainer(rootView).addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 下拉刷新：清空后重新加载
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old rows are cleared before reloading, so the new results replace them
                // rather than follow them.
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                loadList();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // canScrollVertically(1) is false once the list cannot move further down, so this
                // fires each time scrolling stops at the bottom.
                if (shouldLoadMore && newState == RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(1)) {
                    loadList();
                }
            }
        });
        // These run inside the superclass constructor, before a subclass's own field initializers
        // and constructor body, so loadList cannot rely on fields set there.
        beforeLoad();
        loadList();
    }

    /** 传入整个窗口时，列表放进页面布局的根视图里 */
    private static ViewGroup getContainer(View rootView) {
        // A window's decor view holds android.R.id.content; its first child, the page layout's
        // root, receives the list. Any other rootView must itself be a ViewGroup.
        View content = rootView.findViewById(android.R.id.content);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof ViewGroup) {
            return (ViewGroup) ((ViewGroup) content).getChildAt(0);
        }
        return (ViewGroup) rootView;
    }

    /** 首次加载前调用，子类在这里设置 shouldLoadMore、refreshLayout 等 */
    protected void beforeLoad() {
    }

    public abstract void loadList();

    public abstract void convertView(BaseViewHolder helper, T item);

    public void onItemClick(BaseViewHolder helper, T item) {
    }

    public void addDatas(List<T> datas) {
        adapter.getData().addAll(datas);
        adapter.notifyDataSetChanged();
        // Stops the pull spinner after every load, whether a pull or a scroll to the bottom
        // started it.
        refreshLayout.setRefreshing(false);
    }

    /** 把第 position 行滚到列表顶部 */
    public void scrollTop(int position) {
        // An offset of 0 puts the top edge of that row at the top of the list.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public class QuickAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private final List<T> data = new ArrayList<>();

        public List<T> getData() {
            return data;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates the same layoutRes; the adapter has only one view type.
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, int position) {
            final T item = data.get(position);
            convertView(holder, item);
            // The listener is set on each bind, so a recycled row reports the item it currently
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(holder, item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
