/*
 * Binds a course list row with its name and a cover image, falling back to a bundled default when
 * indexUrl is empty, plus an unpublished tag shown only when isRelease is false.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.CourseBean;

import java.util.List;

import net.torromex.smartclass.teacher.R;

public class MyCourseAdapter extends BaseQuickAdapter<CourseBean,BaseViewHolder> {

    public MyCourseAdapter(int layoutResId, @Nullable List<CourseBean> data) {
        super(layoutResId,data);
    }
    @Override
    protected void convert(BaseViewHolder helper, CourseBean item) {
        helper.setText(R.id.item_title,item.courseName);
        // Unlike the other course adapters here, this load keeps Glide's memory cache and sets no
        // placeholder.
        Glide.with(mContext)
                .load(TextUtils.isEmpty(item.indexUrl)?R.mipmap.bg_course_default:
                        item.indexUrl)
                .error(R.mipmap.bg_course_default)
                .into((ImageView)helper.getView(R.id.iv_item_index));

        //未发布
        if (!item.isRelease) {
            helper.setText(R.id.item_startStatus,"未发布");
            helper.setVisible(R.id.item_startStatus,true);
        } else {
            // The text is cleared as well as hidden, so a recycled row never keeps the unpublished
            // label.
            helper.setText(R.id.item_startStatus,"");
            helper.setVisible(R.id.item_startStatus,false);
        }

    }
}
