/*
 * Binds course cards for the teaching screen. A row with a positive courseId shows its cover,
 * course name, level name and status icon. Any other row hides that info block and the status icon
 * and shows a fixed bundled background instead. Both branches centre-crop the bitmap and round its
 * corners through one shared transform.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.CourseTeachingBean;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.GlideRoundTransform;
import net.torromex.smartclass.teacher.utils.Utils;

public class CourseListAdapter extends BaseQuickAdapter<CourseTeachingBean, BaseViewHolder> {

    /**
     * Corner-rounding transform shared by all rows, with a 4dp radius converted to pixels.
     */
    private GlideRoundTransform cornerTransform;

    public CourseListAdapter(int layoutResId, @Nullable List<CourseTeachingBean> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, CourseTeachingBean item) {
        // Built on the first bind because it needs a Context, which the constructor does not take;
        // every later row reuses the same instance.
        if(cornerTransform == null) {
            cornerTransform = new GlideRoundTransform(mContext, Utils.dip2px(mContext,4));
        }
        // A courseId of 0 or below is treated as no course.
        if (item.courseId > 0) {
            //有课
            Glide.with(mContext)
                    .load(TextUtils.isEmpty(item.indexUrl)?R.mipmap.bg_course_default:
                            item.indexUrl)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .placeholder(R.mipmap.bg_course_default)
                    .error(R.mipmap.bg_course_default)
                    .transform(new BitmapTransformation[]{new CenterCrop(mContext), cornerTransform})
                    .into((ImageView) helper.getView(R.id.iv_current_course_icon));
            // Visibility is set in both branches so a recycled card coming from the other state is
            // reset.
            helper.setVisible(R.id.rl_current_course_info,true);
            helper.setVisible(R.id.iv_course_status,true);
            helper.setText(R.id.tv_current_course_name,item.courseName);
            helper.setText(R.id.tv_current_course_step,item.level2Name);
        } else {
            //无课
            helper.setVisible(R.id.iv_course_status,false);
            helper.setVisible(R.id.rl_current_course_info,false);
            // The no-course state always shows a fixed bundled image, with the same crop and
            // corner rounding as real covers.
            Glide.with(mContext)
                    .load(R.mipmap.hdgj_bj)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .transform(new BitmapTransformation[]{new CenterCrop(mContext), cornerTransform})
                    .into((ImageView)helper.getView(R.id.iv_current_course_icon));
        }
    }
}
