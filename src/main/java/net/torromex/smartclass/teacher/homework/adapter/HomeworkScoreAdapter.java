/*
 * Fills BaseQuickAdapter cells from a list of strings. Each item's text goes unchanged into
 * tv_score of the cell layout passed to the constructor, with no number formatting.
 */
package net.torromex.smartclass.teacher.homework.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.torromex.smartclass.teacher.R;

/**
 * Preset scores offered when correcting homework, one per cell.
 */
public class HomeworkScoreAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HomeworkScoreAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_score, item);
    }
}
