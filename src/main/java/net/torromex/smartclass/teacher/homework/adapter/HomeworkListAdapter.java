/*
 * Fills one list row per homework with its title, a deadline and a source placed into formatted
 * string resources, three counts, a new-info marker and the names of its publish targets. The
 * deadline and source values pass through HomeworkUtils.getRealString before formatting.
 */
package net.torromex.smartclass.teacher.homework.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.HomeworkBean;
import com.quamenix.info.libraryapi.net.bean.TargetInfo;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.homework.HomeworkUtils;

public class HomeworkListAdapter extends BaseQuickAdapter<HomeworkBean, BaseViewHolder> {

    public HomeworkListAdapter(int layoutResId, @Nullable List<HomeworkBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeworkBean item) {
        helper.setText(R.id.tv_homework_name,item.title);
        helper.setText(R.id.tv_homework_time,mContext.getResources().getString(R.string.homework_last_time, HomeworkUtils.getRealString(item.endTime)));
        helper.setText(R.id.tv_homework_source,mContext.getResources().getString(R.string.from_source, HomeworkUtils.getRealString(item.level2Name)));
        // Prefixing "" turns the int count into text. BaseViewHolder.setText also has an overload
        // that takes an int as a string resource id, and a bare int would go there.
        helper.setText(R.id.tv_count,""+item.unCommentCount);
        helper.setText(R.id.tv_commit_count,""+item.unSubmitCount);
        helper.setText(R.id.tv_total_count,""+item.sumCount);
        // The marker shows only when teacherNoRead is above zero; zero or a negative value hides
        // it.
        helper.setVisible(R.id.v_is_has_new_info,item.teacherNoRead>0);
        // Joins target names with "、", placing it only between names: A and B give "A、B". With a
        // null or empty target list the class text is cleared.
        if(item.publishTarget!=null&&item.publishTarget.size()>0){
            StringBuilder className =new StringBuilder();
            for (TargetInfo targetInfo : item.publishTarget) {
                if (!TextUtils.isEmpty(className)) {
                    className.append("、");
                }
                className.append(targetInfo.name);
            }
            helper.setText(R.id.tv_homework_class, className.toString());
        }else{
            helper.setText(R.id.tv_homework_class, "");
        }
    }
}
