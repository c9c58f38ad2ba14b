/*
 * Fills one row per question with an "author:title" heading, a preview of the newest answer, the
 * answer and view counts, and a new-info marker shown only when teacherNoRead is above zero.
 */
package net.torromex.smartclass.teacher.homework.adapter;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.QuestionBean;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.HtmlFilterUtil;

public class QuestionListAdapter extends BaseQuickAdapter<QuestionBean, BaseViewHolder> {
    public QuestionListAdapter(int layoutResId, @Nullable List<QuestionBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuestionBean item) {
        helper.setText(R.id.tv_question_name,item.createName+":"+item.title);
        TextView textView = helper.getView(R.id.tv_question_content);
        // When an answer exists, the preview is its author name, the reply label, and then the
        // content run through HtmlFilterUtil and reduced to plain text by Html.fromHtml. If the
        // content is empty, only the name and label are shown. When there is no answer, the
        // no-reply placeholder is shown instead.
        if(item.newestAnswer!=null){
            textView.setText(item.newestAnswer.answerName+"回复："+
                    (TextUtils.isEmpty(item.newestAnswer.content)?"":
                            Html.fromHtml(HtmlFilterUtil.filterMutitext(item.newestAnswer.content)).toString()));
        }else {
            textView.setText("暂无回复");
        }
        // Counts are joined to "" so setText gets text and not an int that would be read as a
        // string resource id.
        helper.setText(R.id.tv_answer_count,""+item.answerCount);
        helper.setText(R.id.tv_vice_count,""+item.viewCount);
        helper.setVisible(R.id.v_is_has_new_info,item.teacherNoRead>0);
    }
}
