/*
 * Binds rows of the emotion-classroom course list: title, start date, room, building, teacher and
 * cover image, then sizes the cover to a share of the screen width. The start time is parsed as
 * "yyyy-MM-dd HH:mm:ss" and shown as "yyyy-MM-dd". A parse failure shows "--:--" and an empty
 * value shows nothing. On tablets the cover height comes from a base cached in the view's tag, so
 * repeated binds of a recycled view don't keep adding to it.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamenix.info.libraryapi.net.bean.EmotionCourseBean;
import com.welsania.libraryutils.ScreenUtil;
import com.welsania.libraryutils.ZZScreenUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.utils.DateUtil;
import net.torromex.smartclass.teacher.utils.ImageUtil;

/**
 * 情感课堂列表adapter
 */

public class MyRecordCourseAdapter extends BaseQuickAdapter<EmotionCourseBean, BaseViewHolder> {


    public MyRecordCourseAdapter(int layoutResId, @Nullable List<EmotionCourseBean> data) {
        super(layoutResId, data);
    }

    /**
     * Shared output format. SimpleDateFormat keeps internal state, so this instance relies on
     * convert always running on the same thread.
     */
    private SimpleDateFormat simpleDateFormat2 =  new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Builds a new parser on each call and throws ParseException when the text doesn't match; a
     * value with only a date and no time fails and ends up as "--:--".
     */
    private Date strToDate(String strTime) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = formatter.parse(strTime);
        return date;
    }


    @Override
    protected void convert(BaseViewHolder helper, EmotionCourseBean myCourseBean) {

        //课程名称
        TextView view = helper.getView(R.id.item_course_title);
        // Title, room and building are only written when non-empty; otherwise the view keeps
        // whatever text it already holds.
        if (!TextUtils.isEmpty(myCourseBean.level2Name)) {
            helper.setText(R.id.item_course_title, myCourseBean.level2Name);
        }
        //开始时间
        if (!TextUtils.isEmpty(myCourseBean.beginTime)) {
            try {
                helper.setText(R.id.item_course_time, simpleDateFormat2.format(strToDate(myCourseBean.beginTime)));
            } catch (Exception e) {
                e.printStackTrace();
                helper.setText(R.id.item_course_time, "--:--");
            }
        } else {
            helper.setText(R.id.item_course_time, "");
        }
        //教室
        if (!TextUtils.isEmpty(myCourseBean.roomName)) {
            helper.setText(R.id.item_room_name, myCourseBean.roomName);
        }
        //学院
        if (!TextUtils.isEmpty(myCourseBean.buildingName)) {
            helper.setText(R.id.item_acdemy_name, myCourseBean.buildingName);
        }
        //老师
        if (!TextUtils.isEmpty(myCourseBean.teacherName)) {
            helper.setText(R.id.item_course_teacher, myCourseBean.teacherName);
        } else {
            // An empty teacher name falls back to a generic teacher label.
            helper.setText(R.id.item_course_teacher, "老师");
        }

        //封面
        ImageView indexImage = ((ImageView) helper.getView(R.id.iv_item_index));

        // The path goes through DateUtil.getRealPath and gets a width query of a quarter of
        // ImageUtil.imageWidth; an imageWidth of 1080 gives "?width=270".
        if (!TextUtils.isEmpty(myCourseBean.picture)) {
            Glide.with(mContext)
                    .load(DateUtil.getRealPath(myCourseBean.picture)+ String.format("?width=%s", ImageUtil.imageWidth  / 4))
                    .error(R.mipmap.bg_course_default)
                    .into(indexImage);
        } else {
            // The default is set as the view's background, not as its image source.
            indexImage.setBackgroundResource(R.mipmap.bg_course_default);
        }
        // Tablets use a third of the screen width and add 10dp to the height the params held
        // at first bind.
        if (TeacherApplication.isTablet()) {
            // The cast requires mContext to be an Activity.
            indexImage.getLayoutParams().width = ZZScreenUtil.getScreenW((Activity) mContext) / 3;
            // With a base height of 200px and 10dp at 3x density (30px), every bind sets 230px,
            // not 230 then 260 and so on.
            int height = indexImage.getTag(R.id.iv_item_index) == null ? indexImage.getLayoutParams().height : (Integer) indexImage.getTag(R.id.iv_item_index);
            indexImage.setTag(R.id.iv_item_index, height);
            indexImage.getLayoutParams().height = height + ScreenUtil.dip2px(mContext,10);
        } else {
            // Phone rows take half the screen width; the height is left as laid out.
            indexImage.getLayoutParams().width = ZZScreenUtil.getScreenW((Activity) mContext) / 2;
        }

    }
}
