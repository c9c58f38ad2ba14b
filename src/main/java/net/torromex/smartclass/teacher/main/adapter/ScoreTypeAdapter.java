/*
 * Binds evaluation item names as a tab-like list in which the row at selectPosition is drawn in
 * fake bold and marked selected. setSelectPosition redraws all rows to move the mark.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.EvaluationItem;

import java.util.List;

import net.torromex.smartclass.teacher.R;

public class ScoreTypeAdapter extends BaseQuickAdapter<EvaluationItem, BaseViewHolder> {

    /**
     * Starts at 0, so the first item is marked before any call.
     */
    private int selectPosition = 0;

    public ScoreTypeAdapter(int layoutResId, @Nullable List<EvaluationItem> data) {
        super(layoutResId, data);
    }

    public void setSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, EvaluationItem item) {
        TextView titleView = helper.getView(R.id.course_type_tv_title);
        titleView.setText(item.itemName);
        TextPaint tp = titleView.getPaint();
        tp.setFakeBoldText(true);
        // The TextPaint belongs to the view, so bold and the selected state are set in both
        // branches to reset a recycled row.
        if (selectPosition == helper.getAdapterPosition()) {
            tp.setFakeBoldText(true);
            titleView.setSelected(true);
        } else {
            tp.setFakeBoldText(false);
            titleView.setSelected(false);
        }
    }
}
