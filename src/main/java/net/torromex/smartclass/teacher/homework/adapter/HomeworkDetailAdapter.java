/*
 * Fills one list row per homework submission with the student name, the submit time, a status
 * label and an action label. convert derives the status text, the status color and the action text
 * from the same commentStatus code, and hides the action view whenever getDoStr returns an empty
 * string.
 */
package net.torromex.smartclass.teacher.homework.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.HomeworkStatusBean;

import java.util.List;

import net.torromex.smartclass.teacher.R;

public class HomeworkDetailAdapter extends BaseQuickAdapter<HomeworkStatusBean, BaseViewHolder> {

    public HomeworkDetailAdapter(int layoutResId, @Nullable List<HomeworkStatusBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeworkStatusBean item) {
        helper.setText(R.id.tv_homework_student_name, item.name);
        helper.setText(R.id.tv_homework_commit_time, item.submitTime);
        helper.setText(R.id.tv_homework_student_status,getStatusStr(item.commentStatus));
        // Color follows the code: 1 uses text_ok, 0 and 4 use text_warning, and any other code,
        // including 2 and unlisted values, uses text_default.
        if(item.commentStatus==1){
            helper.setTextColor(R.id.tv_homework_student_status,mContext.getResources().getColor(R.color.text_ok));
        }else if(item.commentStatus==0||item.commentStatus==4){
            helper.setTextColor(R.id.tv_homework_student_status,mContext.getResources().getColor(R.color.text_warning));
        }else {
            helper.setTextColor(R.id.tv_homework_student_status,mContext.getResources().getColor(R.color.text_default));
        }
        helper.setText(R.id.tv_homework_student_do,getDoStr(item.commentStatus));
        // Codes 2 and 4 give "" and so hide the action view; an unlisted code gives "未知", which
        // stays visible.
        helper.setVisible(R.id.tv_homework_student_do,!getDoStr(item.commentStatus).isEmpty());
    }

    /**
     * Maps 1 to graded, 2 to not submitted, 0 to not graded and 4 to returned; any other value
     * falls through to the unknown label.
     */
    private String getStatusStr(int status){
        String statusStr;
        if(status==1){
            statusStr="已批改";
        }else if(status==2){
            statusStr="未提交";
        }else if(status==0){
            statusStr="未批改";
        }else if(status==4){
            statusStr="退回";
        }else {
            statusStr="未知";
        }
        return statusStr;
    }

    /**
     * Uses the same codes as getStatusStr: 1 gives the view action, 0 the grade action, 2 and 4 an
     * empty string (no action), and anything else the unknown label.
     */
    private String getDoStr(int status){
        String doStr;
        if(status==1){
            doStr="查看";
        }else if(status==2){
            doStr="";
        }else if(status==0){
            doStr="批改";
        }else if(status==4){
            doStr="";
        }else {
            doStr="未知";
        }
        return doStr;
    }
}
