/*
 * Supplies a one-tab drop-down filter that lists course types, titled with the first type's name.
 * Building the view clicks the row at currIndex programmatically. Every selection, including that
 * one, goes to the OnFilterDoneListener as tab 0 with the type name and its id as a string. The
 * list passed in is copied, so later changes to it don't affect the menu.
 */
package net.torromex.smartclass.teacher.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.quamenix.info.libraryapi.net.bean.CourseTypeBean;
import com.welsania.libraryui.filter.adapter.MenuAdapter;
import com.welsania.libraryui.filter.adapter.SimpleTextRightAdapter;
import com.welsania.libraryui.filter.interfaces.OnFilterDoneListener;
import com.welsania.libraryui.filter.interfaces.OnFilterItemClickListener;
import com.welsania.libraryui.filter.typeview.SingleListView;
import com.welsania.libraryui.filter.util.UIUtil;
import com.welsania.libraryui.filter.view.FilterRightCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public class MyStudyDropMenuAdapter implements MenuAdapter {
    /**
     * Index of the row clicked when the list view is built.
     */
    private int mCurrIndex = 0;
    private final Context mContext;
    int dp;
    int dp_h;
    public List<CourseTypeBean> mCourseTypeList = new ArrayList<>();
    // 顶部菜单标题
    private String mTitles;

    private OnFilterDoneListener onFilterDoneListener;

    public MyStudyDropMenuAdapter(Context context, List<CourseTypeBean> courseTypeList, int currIndex, OnFilterDoneListener onFilterDoneListener) {
        mContext = context;
        mCurrIndex = currIndex;
        this.onFilterDoneListener = onFilterDoneListener;
        // The first element is read here, so courseTypeList must be non-null and non-empty.
        this.mTitles = courseTypeList.get(0).courseTypeName;
        // Replaces the list from the field initializer with a fresh copy.
        mCourseTypeList = new ArrayList<>();
        if (courseTypeList != null) {
            mCourseTypeList.addAll(courseTypeList);
        }

        dp = UIUtil.dp(mContext, 15);
        dp_h = UIUtil.dp(mContext, 10);
    }

    @Override
    public int getMenuCount() {
        return 1;
    }

    @Override
    public String getMenuTitle(int position) {
        return mTitles;
    }

    @Override
    public int getBottomMargin(int position) {
        // Position 1 gets 0 and any other position, including 0, gets 60dp.
        return position == 1 ? 0 : UIUtil.dp(mContext, 60);
    }


    /**
     * 创建内容列表
     */
    @Override
    public View getView(int position, FrameLayout parentContainer) {
        // The position is ignored, and a new list is built on every call because there is only one
        // menu.
        View view;
        view = createCourseTypesListView();
        return view;
    }

    private View createCourseTypesListView() {
        final SingleListView<CourseTypeBean> singleListView = new SingleListView<CourseTypeBean>(mContext)
                .adapter(new SimpleTextRightAdapter<CourseTypeBean>(null, mContext) {
                    @Override
                    public String provideText(CourseTypeBean courseTypeBean) {
                        return courseTypeBean.courseTypeName;
                    }

                    // An empty body leaves the row text views unchanged from the base adapter.
                    @Override
                    protected void initCheckedRightTextView(FilterRightCheckedTextView checkedTextView) {
                    }
                })
                .onItemClick(new OnFilterItemClickListener<CourseTypeBean>() {
                    @Override
                    public void onItemClick(CourseTypeBean item) {
                        // There is no gate here, unlike the notes menu: every click is reported,
                        // including the programmatic one made on build.
                        onFilterDone(0, item.courseTypeName, ""+item.courseTypeId);
                    }
                });
        singleListView.setList(mCourseTypeList, 0);
        if (mCourseTypeList != null && mCourseTypeList.size() > 0) {
            // Clicks the row at mCurrIndex, so the listener receives the initial filter as soon as
            // the view is built.
            singleListView.performItemClick(singleListView.getChildAt(mCurrIndex), mCurrIndex, singleListView.getItemIdAtPosition(mCurrIndex));
        }

        return singleListView;
    }

    /**
     * 回调筛选结果
     */
    private void onFilterDone(int position, String positionTitle, String urlValue) {
        if (onFilterDoneListener != null) {
            onFilterDoneListener.onFilterDone(position, positionTitle, urlValue);
        }
    }
}
