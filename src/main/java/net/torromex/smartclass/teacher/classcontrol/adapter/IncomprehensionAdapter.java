/*
 * Fills a grid with names, one TextView per cell, styled in code rather than inflated from a
 * layout. It reads the caller's list on each call, so the caller owns that list and may change it.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.ScreenUtil;

/**
 * Grid of student names, one name per cell. The list is read live, so adding names and calling
 * notifyDataSetChanged shows them.
 */
public class IncomprehensionAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;

    public IncomprehensionAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so the grid asks for no items or views.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow places in the list, not names.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this adapter hands out is a TextView made below, so a recycled one casts
        // safely. Styling is set only once, when the view is first created.
        TextView nameView = (TextView) convertView;
        if (nameView == null) {
            nameView = new TextView(mContext);
            int padding = ScreenUtil.dip2px(mContext, 5);
            nameView.setPadding(padding, padding, padding, padding);
            nameView.setGravity(Gravity.CENTER);
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setTextColor(mContext.getResources().getColor(R.color.text_default));
        }
        // The text is set on every call because a recycled cell still shows the name it had
        // before.
        nameView.setText(mList.get(position));
        return nameView;
    }
}
