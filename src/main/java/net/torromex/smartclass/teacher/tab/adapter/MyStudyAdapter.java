/*
 * Supplies the rows of a course list, one per MyCourseBean in dataList, and reuses inflated row
 * views through a ViewHolder stored as each view's tag. mCourseCategory, fixed in the constructor,
 * selects what a row shows: in mode 1 a status icon for status 1 and a source title or level-2
 * name on the second line, in mode 2 the learned percentage. The cover image width follows the
 * screen width, one third on tablets and one half otherwise. getItem and getItemId return fixed
 * placeholders, so callers read dataList directly.
 */
package net.torromex.smartclass.teacher.tab.adapter;

import android.app.Activity;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamenix.info.libraryapi.net.bean.MyCourseBean;
import com.welsania.libraryutils.ZZScreenUtil;

import java.util.List;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;
import net.torromex.smartclass.teacher.main.view.PercentProgressBar;
import net.torromex.smartclass.teacher.utils.CommonStudyUtil;
import net.torromex.smartclass.teacher.utils.ImageUtil;

/**
 * 我的学习Adapter
 */
public class MyStudyAdapter extends BaseAdapter {

    /**
     * A null list gives zero rows through getCount, so getView is then never asked for a position.
     */
    public List<MyCourseBean> dataList;
    private View mView;
    private Activity mContext;
    /**
     * 1：所有课程；2：未学完
     */
    private int mCourseCategory = 1;
    private PointF focusPoint = new PointF(0.5f, 0.5f);

    public MyStudyAdapter(Activity context, List<MyCourseBean> userList,int courseCategory) {
        mContext = context;
        dataList = userList;
        mCourseCategory = courseCategory;
    }

    /**
     * Only the reference is swapped; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setmDataList(List<MyCourseBean> userList) {
        this.dataList = userList;
    }
    @Override
    public int getCount() {
        return dataList!=null?dataList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; row data comes from dataList, as getView reads it.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflating with a null root ignores the layout params of the row's root element, and
        // children are looked up once here and cached in the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_my_study_item, null);

            viewHolder = new ViewHolder();

            viewHolder.layoutItem = convertView.findViewById(R.id.layout_item_my_study);

            viewHolder.ivStatus = convertView.findViewById(R.id.item_status);
            viewHolder.ivLeft = convertView.findViewById(R.id.iv_left);

            viewHolder.tvTitle = convertView.findViewById(R.id.item_title);
            viewHolder.tvTitle2 = convertView.findViewById(R.id.item_title2);
            viewHolder.tvStartStatus = convertView.findViewById(R.id.item_startStatus);
            viewHolder.ImvindexImage = (ImageView) convertView
                    .findViewById(R.id.iv_item_index);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MyCourseBean myCourseBean = dataList.get(position);

        // Both branches set the visibility explicitly because a recycled row still carries the
        // previous row's state.
        if(1 == mCourseCategory && 1 == myCourseBean.status){
            viewHolder.ivStatus.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ivStatus.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(myCourseBean.courseName);

        if (!TextUtils.isEmpty(myCourseBean.indexUrl)) {
            // The suffix is "@" plus a quarter of ImageUtil.imageWidth plus "w"; with an
            // imageWidth of 1080 the integer division gives "…@270w".
            String imgUrl = myCourseBean.indexUrl + String.format("@%sw", (ImageUtil.imageWidth / 4));
            Uri uri = Uri.parse(imgUrl);
            viewHolder.ImvindexImage.setImageURI(uri);
        } else {
            // 默认封面图
            Uri uri = Uri.parse("res:///2130903045");
            viewHolder.ImvindexImage.setImageURI(uri);
        }

        // A 1200-pixel-wide tablet screen gives a 400-pixel cover, and a 1080-pixel phone screen
        // gives 540.
        if (TeacherApplication.isTablet()){
            viewHolder.ImvindexImage.getLayoutParams().width = ZZScreenUtil.getScreenW(mContext)/3;
        }else{
            viewHolder.ImvindexImage.getLayoutParams().width = ZZScreenUtil.getScreenW(mContext)/2;
        }

        viewHolder.tvStartStatus.setText(CommonStudyUtil.getStartStatus(myCourseBean.startStatus));

        // INVISIBLE keeps the label's space, so released courses with startStatus 1 keep the same
        // row layout without the text.
        if (myCourseBean.isRelease && 1 == myCourseBean.startStatus){
            viewHolder.tvStartStatus.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.tvStartStatus.setVisibility(View.VISIBLE);
        }
        // When both texts are present, sourceTitle wins over level2Name.
        if (1 == mCourseCategory){//1所有课程
            if(TextUtils.isEmpty(myCourseBean.level2Name) && TextUtils.isEmpty(myCourseBean.sourceTitle)){
                viewHolder.ivLeft.setVisibility(View.INVISIBLE);
                viewHolder.tvTitle2.setText("");
            }else if(!TextUtils.isEmpty(myCourseBean.sourceTitle)){
                viewHolder.ivLeft.setVisibility(View.VISIBLE);
                viewHolder.tvTitle2.setText(myCourseBean.sourceTitle);
            }else if(!TextUtils.isEmpty(myCourseBean.level2Name)){
                viewHolder.ivLeft.setVisibility(View.VISIBLE);
                viewHolder.tvTitle2.setText(myCourseBean.level2Name);
            }else{//两者都不存在
                viewHolder.ivLeft.setVisibility(View.INVISIBLE);
                viewHolder.tvTitle2.setText("");
            }
        }else{//2 未学完
            // A percent of 40 shows as "已学习 ： 40%".
            viewHolder.tvTitle2.setText("已学习 ： " + myCourseBean.percent + "%");
        }


        // Setting a listener makes the layout clickable, so taps on the row are taken by this
        // empty handler.
        viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views found at inflation so recycled rows skip findViewById.
     */
    public final class ViewHolder {
         LinearLayout layoutItem;
         PercentProgressBar percentProgressBar;
        ImageView ImvindexImage;
        TextView tvTitle;
        TextView tvTitle2;
        ImageView ivStatus;
        ImageView ivLeft;
        TextView tvStartStatus;
        TextView tvNotRelease;
    }

}
