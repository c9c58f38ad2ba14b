/*
 * Fills BaseQuickAdapter rows from ToolBean items. For each item, convert puts the icon resource
 * and the name and hint texts into the row layout given to the constructor, which must contain
 * iv_tool_icon, tv_tool_name and tv_tool_hint.
 */
package net.torromex.smartclass.teacher.homework.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.homework.bean.ToolBean;

/**
 * Course tools list: each row shows a tool's icon, name and hint.
 */
public class CourseToolAdapter extends BaseQuickAdapter<ToolBean, BaseViewHolder> {

    /**
     * layoutResId names the row layout inflated for each item.
     */
    public CourseToolAdapter(int layoutResId, @Nullable List<ToolBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ToolBean item) {
        helper.setImageResource(R.id.iv_tool_icon, item.iconId)
                .setText(R.id.tv_tool_name, item.name)
                .setText(R.id.tv_tool_hint, item.hint);
    }
}
