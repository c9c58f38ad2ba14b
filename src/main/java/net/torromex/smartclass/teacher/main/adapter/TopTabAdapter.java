/*
 * Binds tab labels and marks at most one as selected. The row whose adapter position equals
 * selectPosition shows its icon and a selected title, and the others hide the icon.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.torromex.smartclass.teacher.R;

public class TopTabAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int selectPosition = 0;
    public TopTabAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    public void setSelectPosition(int position) {
        this.selectPosition = position;
        // Rebinds all rows, because both the old and the new selected row must redraw.
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView ivIcon = helper.getView(R.id.course_nav_iv_icon);
        TextView tvTitle = helper.getView(R.id.course_nav_tv_title);
        tvTitle.setText(item);
        // There is no bounds check, so a position past the end of the list leaves every tab
        // unselected.
        if (selectPosition == helper.getAdapterPosition()) {
            ivIcon.setVisibility(View.VISIBLE);
            tvTitle.setSelected(true);
        } else {
            ivIcon.setVisibility(View.GONE);
            tvTitle.setSelected(false);
        }
    }
}
