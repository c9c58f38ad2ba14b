/*
 * Side-by-side lists: the adapters are set through the chained builders first, then setLeftList
 * fills the left column. A left click lets the ListView check that row, asks
 * OnLeftItemClickListener for the matching right list and shows it with nothing checked. A right
 * click reads the left column's checked row and reports both items.
 */
package com.welsania.libraryui.filter.typeview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welsania.libraryui.R;
import com.welsania.libraryui.filter.adapter.SimpleTextAdapter;

import java.util.List;

/**
 * Two-column filter: a click on the left fills the right column with the left item's list, and a
 * click on the right reports both items.
 */
public class DoubleListView<LEFT, RIGHT> extends LinearLayout {

    private final ListView leftListView;
    private final ListView rightListView;
    private SimpleTextAdapter<LEFT> leftAdapter;
    private SimpleTextAdapter<RIGHT> rightAdapter;
    private OnLeftItemClickListener<LEFT, RIGHT> onLeftItemClickListener;
    private OnRightItemClickListener<LEFT, RIGHT> onRightItemClickListener;

    public DoubleListView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        leftListView = createListView(context, R.color.lib_filter_bg_gray);
        rightListView = createListView(context, R.color.lib_filter_white);
        // Weight 1 with width 0 on both lists splits the width in half.
        addView(leftListView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightListView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without this listener the left row is still checked, but the right column keeps
                // its old list.
                if (onLeftItemClickListener != null) {
                    // Passing -1 clears any earlier right-hand check, since the new list may have
                    // other rows.
                    setRightList(onLeftItemClickListener.provideRightList(leftAdapter.getItem(position), position), -1);
                }
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-choice mode keeps the left row last clicked or set by setLeftList; with
                // no left row checked this is INVALID_POSITION and no report is made.
                int leftPosition = leftListView.getCheckedItemPosition();
                if (onRightItemClickListener != null && leftPosition != ListView.INVALID_POSITION) {
                    onRightItemClickListener.onRightItemClick(leftAdapter.getItem(leftPosition), rightAdapter.getItem(position));
                }
            }
        });
    }

    /**
     * Single choice makes a click check its row and uncheck the others, which the left-column
     * lookup relies on.
     */
    private static ListView createListView(Context context, int colorRes) {
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);
        listView.setBackgroundResource(colorRes);
        return listView;
    }

    /**
     * Returns this so the builder calls chain; an adapter must be set before the matching
     * setLeftList or setRightList.
     */
    public DoubleListView<LEFT, RIGHT> leftAdapter(SimpleTextAdapter<LEFT> adapter) {
        leftAdapter = adapter;
        leftListView.setAdapter(adapter);
        return this;
    }

    public DoubleListView<LEFT, RIGHT> rightAdapter(SimpleTextAdapter<RIGHT> adapter) {
        rightAdapter = adapter;
        rightListView.setAdapter(adapter);
        return this;
    }

    public DoubleListView<LEFT, RIGHT> onLeftItemClickListener(OnLeftItemClickListener<LEFT, RIGHT> listener) {
        onLeftItemClickListener = listener;
        return this;
    }

    public DoubleListView<LEFT, RIGHT> onRightItemClickListener(OnRightItemClickListener<LEFT, RIGHT> listener) {
        onRightItemClickListener = listener;
        return this;
    }

    /** Shows list on the left with the row at checkedPosition checked (-1: none). */
    public void setLeftList(List<LEFT> list, int checkedPosition) {
        setList(leftListView, leftAdapter, list, checkedPosition);
    }

    /** Shows list on the right with the row at checkedPosition checked (-1: none). */
    public void setRightList(List<RIGHT> list, int checkedPosition) {
        setList(rightListView, rightAdapter, list, checkedPosition);
    }

    /**
     * The adapter is replaced before the choices, so checkedPosition refers to the new list.
     */
    private static <T> void setList(ListView listView, SimpleTextAdapter<T> adapter, List<T> list, int checkedPosition) {
        adapter.setList(list);
        // Clearing first keeps a check from the old list off the new one.
        listView.clearChoices();
        if (checkedPosition != -1) {
            listView.setItemChecked(checkedPosition, true);
        }
    }

    /**
     * Gives the right column its rows for a left item.
     */
    public interface OnLeftItemClickListener<LEFT, RIGHT> {
        /** The list to show on the right for the left item at position. */
        List<RIGHT> provideRightList(LEFT leftItem, int position);
    }

    public interface OnRightItemClickListener<LEFT, RIGHT> {
        void onRightItemClick(LEFT leftItem, RIGHT rightItem);
    }
}
