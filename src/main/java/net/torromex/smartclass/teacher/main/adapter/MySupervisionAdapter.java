/*
 * Binds live supervision course rows: a live tag shown only when snapshotId is positive, the room
 * and building names, and a cover image sized to a share of the screen width. Cover loading and
 * sizing follow the same steps as the emotion-classroom adapter. The tablet height comes from a
 * base height cached in the view's tag.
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
import com.quamenix.info.libraryapi.net.bean.LiveCourseBean;
import com.welsania.libraryutils.ScreenUtil;
import com.welsania.libraryutils.ZZScreenUtil;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.utils.DateUtil;
import net.torromex.smartclass.teacher.utils.ImageUtil;

public class MySupervisionAdapter extends BaseQuickAdapter<LiveCourseBean,BaseViewHolder> {

    public MySupervisionAdapter(int layoutResId, @Nullable List<LiveCourseBean> data) {
        super(layoutResId,data);
    }
    @Override
    protected void convert(BaseViewHolder helper, LiveCourseBean myCourseBean) {
        // Visibility is set on every bind, so a recycled row drops the tag when snapshotId is 0 or
        // below.
        helper.setVisible(R.id.item_course_live_tag,myCourseBean.snapshotId > 0);
        //教室
        TextView textView = helper.getView(R.id.item_room_name);
        // Room and building text is only written when non-empty; otherwise the TextView keeps its
        // current text.
        if (!TextUtils.isEmpty(myCourseBean.roomName)) {
            textView.setText(myCourseBean.roomName);
        }
        //学院
        textView = helper.getView(R.id.item_acdemy_name);
        if (!TextUtils.isEmpty(myCourseBean.buildingName)) {
            textView.setText(myCourseBean.buildingName);
        }
        //封面
        ImageView indexImage = ((ImageView) helper.getView(R.id.iv_item_index));

        if (!TextUtils.isEmpty(myCourseBean.picture)) {
            // The width query is a quarter of ImageUtil.imageWidth, so 720 becomes "?width=180".
            Glide.with(mContext)
                    .load(DateUtil.getRealPath(myCourseBean.picture)+ String.format("?width=%s", ImageUtil.imageWidth  / 4))
                    .error(R.mipmap.bg_course_default)
                    .into(indexImage);
        } else {
            indexImage.setBackgroundResource(R.mipmap.bg_course_default);
        }
        // Tablet is a third of the screen wide plus 10dp on the layout's original height; phone is
        // half the screen wide.
        if (TeacherApplication.isTablet()) {
            // The cast requires mContext to be an Activity.
            indexImage.getLayoutParams().width = ZZScreenUtil.getScreenW((Activity) mContext) / 3;
            Object baseHeight = indexImage.getTag(R.id.iv_item_index);
            // A missing or non-Integer tag falls back to the current layout height, which is then
            // stored as the base. A base of 180px with 10dp at 3x density gives 210px on every
            // bind.
            int height = baseHeight instanceof Integer ? (Integer) baseHeight : indexImage.getLayoutParams().height;
            indexImage.setTag(R.id.iv_item_index, height);
            indexImage.getLayoutParams().height = height + ScreenUtil.dip2px(mContext,10);
        } else {
            indexImage.getLayoutParams().width = ZZScreenUtil.getScreenW((Activity) mContext) / 2;
        }
    }


}
