/*
 * Fills one row per answer with an avatar loaded through ImageUtil, the author name, the answer
 * time and the HTML content. The content is shown in a JWRichEditor that is set up as read-only
 * each time the row is bound.
 */
package net.torromex.smartclass.teacher.homework.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.AnswerBean;

import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.homework.view.JWRichEditor;
import net.torromex.smartclass.teacher.utils.HtmlFilterUtil;
import net.torromex.smartclass.teacher.utils.ImageUtil;

public class QuestionAnswerAdapter extends BaseQuickAdapter<AnswerBean, BaseViewHolder> {

    public QuestionAnswerAdapter(int layoutResId, @Nullable List<AnswerBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AnswerBean item) {
        ImageUtil.loadHeadImg((ImageView)helper.getView(R.id.item_answer_head_icon), item.headImageUrl);
        helper.setText(R.id.item_answer_name,item.answerName);
        helper.setText(R.id.item_answer_time,item.answerTime);
        JWRichEditor editor = helper.getView(R.id.jwr_answer_content);
        editor.setEditorFontSize(13);
        editor.setTextColor(-11379090);
        // Both calls are needed to keep the view read-only: setEnabled acts on the view, and
        // setInputEnabled turns off editing inside the editor's page.
        editor.setEnabled(false);
        editor.setInputEnabled(false);
        editor.setJWWebViewClient();
        editor.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {
            @Override
            public void onAfterInitialLoad(boolean isReady) {
            }
        });
        // Non-empty content is filtered and loaded into the editor; empty content clears it.
        if(!TextUtils.isEmpty(item.content)){
            editor.setHtml(HtmlFilterUtil.getNewContent(item.content,80));
        } else {
            // Recycled rows reuse the same editor, so clearing it stops a previous answer's HTML
            // from showing under an answer that has no content.
            editor.setHtml("");
        }
    }
}
