/*
 * Binds courseware entries into a strip of thumbnails where one row at a time is highlighted; each
 * row shows a cover image, a type label and its 1-based index. The highlight lives in
 * selectPosition. A tap goes through MyOnClickListener, which stores the tapped position, redraws
 * every row and then tells the registered ItemOnClickListener. setSelectPosition can also be
 * called directly to move the highlight without firing that listener.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.net.bean.JWTeacherCourseware;

/**
 * 用接收课程试题的item适配器
 *
 */

public class CourseItemAdapter extends BaseQuickAdapter<JWTeacherCourseware.Coursewares, BaseViewHolder> {

    /**
     * Adapter position of the highlighted row. It starts at 0, so the first item is highlighted
     * before any tap, and it is not checked against the data size.
     */
    private int selectPosition = 0;
    private ItemOnClickListener itemOnClickListener;

    public CourseItemAdapter(int layoutResId, @Nullable List<JWTeacherCourseware.Coursewares> data) {
        super(layoutResId, data);
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    /**
     * Redraws every row, since both the old and the new highlighted row must change background.
     */
    public void setSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return this.selectPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, JWTeacherCourseware.Coursewares item) {
        // 图片、标题、序号、选中位置
        // item的封面
        Glide.with(mContext)
                .load(TextUtils.isEmpty(item.ossPath)? R.mipmap.course_supersition_item_bg
                        :item.ossPath + "@" + 240+"w")
                .asBitmap()
                .skipMemoryCache(true)
                .placeholder(R.mipmap.course_supersition_item_bg)
                .error(R.mipmap.course_supersition_item_bg)
                .into((ImageView) helper.getView(R.id.iv_course_item_image));
        // Both branches set both backgrounds because holders are recycled; without the else branch
        // a reused row would keep a stale highlight.
        if (selectPosition == helper.getAdapterPosition() ) {
            helper.getView(R.id.layout_course_item).setBackgroundResource(R.drawable.shape_ring_orange_bg);
            helper.getView(R.id.tv_course_item_index).setBackgroundResource(R.color.common_course_select);
        } else {
            helper.getView(R.id.layout_course_item).setBackgroundResource(R.color.transparent);
            helper.getView(R.id.tv_course_item_index).setBackgroundResource(R.color.__picker_item_photo_border_n);
        }
        // item的标题
        helper.setText(R.id.tv_course_title, getTypeName(item));
        // The label is 1-based, so adapter position 0 shows "1".
        helper.setText(R.id.tv_course_item_index,(helper.getAdapterPosition() + 1) + "");
        // A new listener is attached on each bind, capturing the position at that moment, so a
        // recycled holder reports its current row.
        helper.getView(R.id.layout_course_item).setOnClickListener(new MyOnClickListener(helper.getAdapterPosition()));
    }

    /**
     * Maps sourceType to the title text. Types 6, 7 and 8 use the item's own subjectJson title, 3
     * and 11 give an empty label, and any code not listed, such as 0 or 12, falls to the default
     * objective-question label.
     */
    private String getTypeName(JWTeacherCourseware.Coursewares item) {
        String typeName;
        switch (item.sourceType) {
            case 1:
                typeName = "SWF";
                break;
            case 2:
                typeName = "视频";
                break;
            case 3:
            case 11:
                typeName = "";
                break;
            case 4:
                typeName = "测验";
                break;
            case 5:
                typeName = "投票";
                break;
            case 6:
            case 7:
            case 8:
                typeName = item.subjectJson.title;
                break;
            case 9:
                typeName = "主观题";
                break;
            case 10:
                typeName = "超链接";
                break;
            default:
                typeName = "客观题";
                break;
        }

        return typeName;
    }

    public interface ItemOnClickListener {
        void itemOnClick(int position);
    }

    public class MyOnClickListener implements View.OnClickListener {

        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The highlight is updated before the external listener runs, so inside itemOnClick
            // getSelectPosition() already returns the tapped position.
            setSelectPosition(position);
            notifyDataSetChanged();
            if (itemOnClickListener != null) {
                itemOnClickListener.itemOnClick(position);
            }
        }
    }
}
