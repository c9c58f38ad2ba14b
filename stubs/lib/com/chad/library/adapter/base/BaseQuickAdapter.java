// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.BaseQuickAdapter),
// written from this app's calls: one item layout bound through convert(), item clicks, an optional
// header and empty view, and load-more requested when the last item is bound.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 0x10000111;
    private static final int TYPE_EMPTY = 0x10000555;

    protected Context mContext;
    private final int mLayoutResId;
    private final List<T> mData;
    private FrameLayout mHeaderLayout;
    private FrameLayout mEmptyLayout;
    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mRecyclerView;
    private boolean mLoadMoreEnable;
    private boolean mLoading;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Turns load-more on; the list is used to post the request outside the bind pass. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mRecyclerView = recyclerView;
        mLoadMoreEnable = true;
        mLoading = false;
    }

    public void setEnableLoadMore(boolean enable) {
        mLoadMoreEnable = enable;
    }

    /** The current page has arrived: binding the last item may request the next one again. */
    public void loadMoreComplete() {
        mLoading = false;
    }

    /** Shown in place of the items while the data list is empty. */
    public void setEmptyView(View emptyView) {
        mEmptyLayout = wrap(mEmptyLayout, emptyView, ViewGroup.LayoutParams.MATCH_PARENT);
        notifyDataSetChanged();
    }

    /** Shown above the items; item positions reported to listeners do not count it. */
    public void setHeaderView(View header) {
        mHeaderLayout = wrap(mHeaderLayout, header, ViewGroup.LayoutParams.WRAP_CONTENT);
        notifyDataSetChanged();
    }

    private FrameLayout wrap(FrameLayout layout, View view, int height) {
        if (layout == null) {
            layout = new FrameLayout(view.getContext());
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        layout.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layout.addView(view);
        return layout;
    }

    private int getHeaderCount() {
        return mHeaderLayout == null ? 0 : 1;
    }

    private boolean isEmptyShown() {
        return mEmptyLayout != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        // This stub counts the header together with the empty view, so both rows show;
        // BaseRecyclerViewAdapterHelper by default hides the header while its empty view is
        // showing, unless setHeaderAndEmpty(true) is called.
        return getHeaderCount() + (isEmptyShown() ? 1 : mData.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        return isEmptyShown() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == TYPE_HEADER || viewType == TYPE_EMPTY) {
            FrameLayout layout = viewType == TYPE_HEADER ? mHeaderLayout : mEmptyLayout;
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            return (K) new BaseViewHolder(layout);
        }
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        final K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition() - getHeaderCount();
                if (mOnItemClickListener != null && index >= 0 && index < mData.size()) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, index);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() != TYPE_ITEM) {
            return;
        }
        int index = position - getHeaderCount();
        convert(holder, mData.get(index));
        // Load-more here adds no footer row to the list; the library shows a load-more view as an
        // extra last item while load-more is enabled.
        if (index == mData.size() - 1 && mLoadMoreEnable && !mLoading && mLoadMoreListener != null) {
            mLoading = true;
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    mLoadMoreListener.onLoadMoreRequested();
                }
            };
            if (mRecyclerView != null) {
                mRecyclerView.post(request);
            } else {
                request.run();
            }
        }
    }

    /** Header and empty view take a whole row of a grid. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_ITEM ? 1 : manager.getSpanCount();
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
