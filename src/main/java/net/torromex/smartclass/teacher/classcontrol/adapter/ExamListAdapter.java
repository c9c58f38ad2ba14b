/*
 * Binds each ExamBean to a list row through BaseQuickAdapter's convert hook: a type icon, a
 * difficulty badge, the title, and optional source and knowledge-point lines. Two private switch
 * helpers turn the numeric type and difficulty codes into resources. Any code outside their listed
 * cases falls to a default icon or to the "简单" difficulty style.
 */
package net.torromex.smartclass.teacher.classcontrol.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.ExamBean;

import java.util.List;

import net.torromex.smartclass.teacher.R;

public class ExamListAdapter extends BaseQuickAdapter<ExamBean, BaseViewHolder> {

    //构造方法
    public ExamListAdapter(int layoutResId, @Nullable List<ExamBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExamBean item) {
        // The icon is set as the view's background, not as an image source.
        helper.setBackgroundRes(R.id.iv_exam_type_icon, getTypeIcon(item.type));

        getFacilityString((TextView)helper.getView(R.id.tv_exam_facility), item.facilityValue);

        // A null or empty title shows as blank text.
        helper.setText(R.id.tv_exam_name, TextUtils.isEmpty(item.title)?"":item.title);

        TextView examFrom = helper.getView(R.id.tv_exam_from);
        // INVISIBLE rather than GONE keeps this line's space in the layout. The text is set only
        // when the line is shown.
        if(TextUtils.isEmpty(item.relatedCourseName))examFrom.setVisibility(View.INVISIBLE);
        else {
            examFrom.setText("来源：" + item.relatedCourseName);
            examFrom.setVisibility(View.VISIBLE);
        }

        TextView examContent = helper.getView(R.id.tv_exam_content);
        // Same rule as the source line: hidden but still taking space when there are no knowledge
        // points.
        if(TextUtils.isEmpty(item.knowledgePoints))examContent.setVisibility(View.INVISIBLE);
        else {
            examContent.setText("知识点：" + item.knowledgePoints);
            examContent.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets text, background and text colour together. 1 gives the "一般" style, 2 the "困难" style,
     * and 0, 3 or any other value the "简单" style. Colours are read through the adapter's inherited
     * mContext.
     */
    private void getFacilityString(TextView tv, int facility) {
        switch(facility){
            case 1:
                tv.setText("一般");
                tv.setBackgroundResource(R.drawable.shape_exam_facility_2_bg);
                tv.setTextColor(mContext.getResources().getColor(R.color.common_exam_facility_2));
                break;
            case 2:
                tv.setText("困难");
                tv.setBackgroundResource(R.drawable.shape_exam_facility_3_bg);
                tv.setTextColor(mContext.getResources().getColor(R.color.common_exam_facility_3));
                break;
            default:
                tv.setText("简单");
                tv.setBackgroundResource(R.drawable.shape_exam_facility_1_bg);
                tv.setTextColor(mContext.getResources().getColor(R.color.common_exam_facility_1));
                break;
        }
    }

    /**
     * Type codes 1 to 5 each get their own icon. Any other code, including 0 or a negative value,
     * gets ic_zdyn.
     */
    private int getTypeIcon(int type) {
        int icon;
        switch (type) {
            case 1:
                icon = R.mipmap.ic_dxn;
                break;
            case 2:
                icon = R.mipmap.ic_dx;
                break;
            case 3:
                icon = R.mipmap.ic_pd;
                break;
            case 4:
                icon = R.mipmap.ic_tpn;
                break;
            case 5:
                icon = R.mipmap.ic_zgn;
                break;
            default:
                icon = R.mipmap.ic_zdyn;
                break;
        }
        return icon;
    }
}
