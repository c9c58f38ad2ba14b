package com.welsania.libraryui.filter.typeview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welsania.libraryui.R;
import com.welsania.libraryui.filter.adapter.SimpleTextRightAdapter;
import com.welsania.libraryui.filter.interfaces.OnFilterItemClickListener;

import java.util.List;

/**
 * One-column filter list: a click checks the row and hands its item to the listener.
 */
public class SingleListView<DATA> extends ListView implements AdapterView.OnItemClickListener {

    private SimpleTextRightAdapter<DATA> mAdapter;
    private OnFilterItemClickListener<DATA> mOnItemClickListener;

    public SingleListView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setDivider(null);
        setBackgroundResource(R.color.lib_filter_white);
        setOnItemClickListener(this);
    }

    /**
     * Takes the row adapter; the type of its items becomes the list's (so `new SingleListView<>(c)`
     * can lead a chain).
     */
    @SuppressWarnings("unchecked")
    public <D> SingleListView<D> adapter(SimpleTextRightAdapter<D> adapter) {
        SingleListView<D> view = (SingleListView<D>) this;
        view.mAdapter = adapter;
        setAdapter(adapter);
        return view;
    }

    public SingleListView<DATA> onItemClick(OnFilterItemClickListener<DATA> listener) {
        mOnItemClickListener = listener;
        return this;
    }

    /**
     * Shows list, with the row at checkedPosition checked (-1: none).
     */
    public void setList(List<DATA> list, int checkedPosition) {
        mAdapter.setList(list);
        clearChoices();
        if (checkedPosition != -1) {
            setItemChecked(checkedPosition, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(mAdapter.getItem(position));
        }
    }
}
