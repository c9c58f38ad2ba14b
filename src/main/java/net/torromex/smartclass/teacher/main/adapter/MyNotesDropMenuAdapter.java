/*
 * Supplies a drop-down filter menu for notes. It reports the menu titles and builds the content
 * for the first tab as a single-choice list of courses. A chosen course goes to the
 * OnFilterDoneListener as tab 1, with its name and its id as a string. The course list is held by
 * reference, so addMenu inserts an all-courses entry straight into the caller's list. addMenu must
 * run before the view is built for that entry to appear.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.quamenix.info.libraryapi.net.bean.NoteCourseBean;
import com.welsania.libraryui.filter.adapter.MenuAdapter;
import com.welsania.libraryui.filter.adapter.SimpleTextRightAdapter;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;
import com.welsania.libraryui.filter.interfaces.OnFilterItemClickListener;
import com.welsania.libraryui.filter.typeview.SingleListView;
import com.welsania.libraryui.filter.util.UIUtil;
import com.welsania.libraryui.filter.view.FilterRightCheckedTextView;

import java.util.List;

public class MyNotesDropMenuAdapter implements MenuAdapter {
    private final Context mContext;
    private boolean isTab = false;
    /**
     * Left padding (dp) and top/bottom padding (dp_h), in pixels, for each list row; both are
     * 15dp.
     */
    int dp;
    int dp_h;
    // 专业
    public List<NoteCourseBean> mSpecialtyList;

    /**
     * isAllSpecialty stays false until the course list has been built once, and until then item
     * clicks are not reported.
     */
    private boolean isAllSpecialty, isAllType, isAllTerm;
    // 顶部菜单标题
    private String[] mTitles;

    private OnFilterDoneListener onFilterDoneListener;

    public MyNotesDropMenuAdapter(Context context, String[] titles, List<NoteCourseBean> courseTypeList
            , OnFilterDoneListener onFilterDoneListener) {
        mContext = context;
        mTitles = titles;
        this.onFilterDoneListener = onFilterDoneListener;
        this.mSpecialtyList = courseTypeList;

        dp = UIUtil.dp(mContext, 15);
        dp_h = UIUtil.dp(mContext, 15);
    }

    @Override
    public int getMenuCount() {
        return mTitles.length;
    }

    @Override
    public String getMenuTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getBottomMargin(int position) {
        // Every menu except the last gets a 60dp bottom margin; with 3 titles, positions 0 and 1
        // get 60dp and position 2 gets 0.
        return position == mTitles.length - 1 ? 0 : UIUtil.dp(mContext, 60);
    }

    /**
     * 增加课程类别筛选项
     */
    public void addMenu() {
        // Inserts at index 0 of the shared list, so the list passed in must support add. Calling
        // this twice inserts two all-courses entries.
        NoteCourseBean nCourseBean = new NoteCourseBean();
        nCourseBean.courseName = "所有课程" ;
        nCourseBean.courseId = "-1545";
        mSpecialtyList.add(0, nCourseBean);
    }

    /**
     * 创建内容列表
     */
    @Override
    public View getView(int position, FrameLayout parentContainer) {
        // Position 0 always gets a freshly built list. Any other position returns the container's
        // existing child at that index, which is null when there is none.
        View view = parentContainer.getChildAt(position);
        switch (position) {
            case 0:
                view = createSpecialtyListView();
                break;
            default:
                break;
        }
        return view;
    }

    private View createSpecialtyListView() {
        final SingleListView<NoteCourseBean> singleListView = new SingleListView<NoteCourseBean>(mContext)
                .adapter(new SimpleTextRightAdapter<NoteCourseBean>(null, mContext) {
                    @Override
                    public String provideText(NoteCourseBean specialtyBean) {
                        return specialtyBean.courseName;
                    }

                    @Override
                    protected void initCheckedRightTextView(FilterRightCheckedTextView checkedTextView) {
                        // Only left, top and bottom padding are applied; right padding is 0.
                        checkedTextView.setPadding(dp, dp_h, 0, dp_h);
                    }
                })
                .onItemClick(new OnFilterItemClickListener<NoteCourseBean>() {
                    @Override
                    public void onItemClick(NoteCourseBean item) {
                        // Drops clicks that happen before isAllSpecialty is set at the end of
                        // building the list.
                        if (isAllSpecialty) {
                            onFilterDone(1, item.courseName, ""+item.courseId);
                        }
                    }
                });

        singleListView.setList(mSpecialtyList, -1);
        if (mSpecialtyList != null && mSpecialtyList.size() > 0) {
            // Selects the first row when the list is built. On the first build isAllSpecialty is
            // still false here, so any callback this click causes is dropped. On a later rebuild
            // the flag is already true, and the click is reported.
            singleListView.performItemClick(singleListView.getChildAt(0), 0, singleListView.getItemIdAtPosition(0));
            isAllSpecialty = true;
        }
        return singleListView;
    }


    /**
     * 回调筛选结果
     */
    private void onFilterDone(int position, String positionTitle, String urlValue) {
        // With no listener the result is discarded.
        if (onFilterDoneListener != null) {
            onFilterDoneListener.onFilterDone(position, positionTitle, urlValue);
        }
    }
}
