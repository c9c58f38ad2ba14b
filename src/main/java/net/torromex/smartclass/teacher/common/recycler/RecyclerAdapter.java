package net.torromex.smartclass.teacher.common.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of Data. A subclass names each row's layout id as its view
 * type and makes the ViewHolder for the inflated row; a tap on a row reaches the listener.
 */
public abstract class RecyclerAdapter<Data> extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder<Data>> {
    private final List<Data> mDataList;
    private AdapterListenerImpl<Data> mListener;

    public RecyclerAdapter() {
        this(new ArrayList<Data>());
    }

    /**
     * The adapter shows this list itself, so changes made to it show after a notify call.
     */
    public RecyclerAdapter(List<Data> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(position, mDataList.get(position));
    }

    /**
     * The layout id of the row at position.
     */
    protected abstract int getItemViewType(int position, Data data);

    protected abstract ViewHolder<Data> onCreateViewHolder(View root, int viewType);

    @Override
    public ViewHolder<Data> onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final ViewHolder<Data> holder = onCreateViewHolder(root, viewType);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(holder, mDataList.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<Data> holder, int position) {
        holder.onBind(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Shows dataList in place of the rows before.
     */
    public void replace(Collection<Data> dataList) {
        mDataList.clear();
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void setListener(AdapterListenerImpl<Data> listener) {
        mListener = listener;
    }

    /**
     * Row tap listener; a subclass overrides onItemClick.
     */
    public static class AdapterListenerImpl<Data> {
        public void onItemClick(RecyclerAdapter.ViewHolder holder, Data data) {
        }
    }

    public abstract static class ViewHolder<Data> extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void onBind(Data data);
    }
}
